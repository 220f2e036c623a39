/*
 * Parses one tour from JSON: its rooms in file order, its optional cross points, and a current set
 * value that starts as the smallest set among its rooms. File paths are built under the content
 * storage path, in a folder named after the tour. The set value is the only mutable field and
 * changes through setOngoingSetValue.
 */
package com.belritix.smartmansions.data;

import android.text.TextUtils;

import com.belritix.smartmansions.app.SmartMansion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * A tour: its rooms in walking order, its cross points and the set of rooms now open.
 */
public class TTour {

    private final String mName;
    private final String mDisplayName;
    private final String mTourType;
    private final String mIcon;
    private final String mKmlFile;
    private final ArrayList<TMansionRoom> mRoomList = new ArrayList<>();
    private final ArrayList<TCrossPoint> mCrossPointList = new ArrayList<>();
    /**
     * MAX_VALUE is the starting point for the minimum, so a tour with no rooms keeps MAX_VALUE.
     * For rooms with sets 2, 1 and 3, the loop leaves 1.
     */
    private int mOngoingSetValue = Integer.MAX_VALUE;

    public TTour(JSONObject json) throws JSONException {
        mName = json.getString("name");
        mDisplayName = json.getString("displayName");
        mTourType = json.getString("type");
        mIcon = json.getString("icon");
        // optString gives an empty string when kml is missing, and getKmlFilePath checks for that
        // case.
        mKmlFile = json.optString("kml");
        JSONArray rooms = json.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            TMansionRoom room = new TMansionRoom(rooms.getJSONObject(i), mName);
            mRoomList.add(room);
            mOngoingSetValue = Math.min(mOngoingSetValue, room.getSetValue());
        }
        JSONArray points = json.optJSONArray("crossPoints");
        // The null check makes crossPoints optional; without the key the list stays empty.
        for (int i = 0; points != null && i < points.length(); i++) {
            mCrossPointList.add(new TCrossPoint(points.getJSONObject(i), mName));
        }
    }

    /**
     * Used by the room and cross point constructors, so SmartMansion's static path must already be
     * set. For example, tour tourA and file m.png give the path m.png inside the tourA folder
     * under that path.
     */
    static String getContentFilePath(String tourName, String fileName) {
        return SmartMansion.getContentStoragePath() + File.separator + tourName
                + File.separator + fileName;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTourType() {
        return mTourType;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getContentPath() {
        return SmartMansion.getContentStoragePath() + File.separator + mName;
    }

    /**
     * Empty when the tour has no KML file.
     */
    public String getKmlFilePath() {
        return TextUtils.isEmpty(mKmlFile) ? "" : getContentFilePath(mName, mKmlFile);
    }

    public ArrayList<TMansionRoom> getRoomList() {
        return mRoomList;
    }

    public ArrayList<TCrossPoint> getCrossPointList() {
        return mCrossPointList;
    }

    public int getOngoingSetValue() {
        return mOngoingSetValue;
    }

    public void setOngoingSetValue(int ongoingSetValue) {
        mOngoingSetValue = ongoingSetValue;
    }
}
