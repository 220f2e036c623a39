/*
 * Parses one room of a tour from JSON. The required keys throw JSONException when missing, while
 * the transcript is optional and becomes an empty string. The marker path is resolved into the
 * tour's content folder. Besides the parsed values, the room keeps one mutable count of how often
 * its stop was played, and canPlayStop reads it.
 */
package com.belritix.smartmansions.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stop of a tour. Coordinates and radius stay strings, as the callers parse them.
 */
public class TMansionRoom {

    private final String mRoomNumber;
    private final String mRoomTitle;
    private final String mFloorName;
    private final String mTranscript;
    private final String mRoomStopAvailableText;
    private final String mRoomLattitude;
    private final String mRoomLongitude;
    private final String mRoomMarkerRadius;
    private final String mRoomMarkerPath;
    /**
     * The set this room belongs to. TTour starts with the smallest set among its rooms as the open
     * one.
     */
    private final int mSetValue;
    /**
     * The only mutable state of a room. It is not stored, so it starts at 0 in each process,
     * because the data file is read once per process.
     */
    private int mStopPlayCount = 0;

    public TMansionRoom(JSONObject json, String tourName) throws JSONException {
        mRoomNumber = json.getString("number");
        mRoomTitle = json.getString("title");
        mFloorName = json.getString("floor");
        mTranscript = json.optString("transcript");
        mRoomStopAvailableText = json.getString("available");
        mRoomLattitude = json.getString("lat");
        mRoomLongitude = json.getString("lng");
        mRoomMarkerRadius = json.getString("radius");
        mRoomMarkerPath = TTour.getContentFilePath(tourName, json.getString("marker"));
        // getInt also accepts a numeric string such as "2"; any other text throws JSONException.
        mSetValue = json.getInt("set");
    }

    public String getRoomNumber() {
        return mRoomNumber;
    }

    public String getRoomTitle() {
        return mRoomTitle;
    }

    public String getFloorName() {
        return mFloorName;
    }

    public String getTranscript() {
        return mTranscript;
    }

    /**
     * "Yes" or "No": whether the stop is open in a demo tour.
     */
    public String getRoomStopAvailableText() {
        return mRoomStopAvailableText;
    }

    public String getRoomLattitude() {
        return mRoomLattitude;
    }

    public String getRoomLongitude() {
        return mRoomLongitude;
    }

    public String getRoomMarkerRadius() {
        return mRoomMarkerRadius;
    }

    public String getRoomMarkerPath() {
        return mRoomMarkerPath;
    }

    public int getSetValue() {
        return mSetValue;
    }

    public int getStopPlayCount() {
        return mStopPlayCount;
    }

    public void setStopPlayCount(int stopPlayCount) {
        mStopPlayCount = stopPlayCount;
    }

    /**
     * True until a geofence has opened the stop once.
     */
    public boolean canPlayStop() {
        return mStopPlayCount == 0;
    }
}
