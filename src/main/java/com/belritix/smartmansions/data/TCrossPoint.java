/*
 * Holds one cross point read from a tour's JSON: its position and radius as the file's strings,
 * the marker image path resolved into the tour's content folder, and the set number it leads to.
 * All five keys are required, and a missing one throws JSONException.
 */
package com.belritix.smartmansions.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point on the walk that opens the next set of rooms.
 */
public class TCrossPoint {

    private final String mLattitude;
    private final String mLongitude;
    private final String mMarkerRadius;
    private final String mMarkerPath;
    private final String mToSet;

    public TCrossPoint(JSONObject json, String tourName) throws JSONException {
        mLattitude = json.getString("lat");
        mLongitude = json.getString("lng");
        mMarkerRadius = json.getString("radius");
        // The marker's file name becomes a full path under the tour's content folder.
        mMarkerPath = TTour.getContentFilePath(tourName, json.getString("marker"));
        mToSet = json.getString("toSet");
    }

    public String getLattitude() {
        return mLattitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getMarkerRadius() {
        return mMarkerRadius;
    }

    public String getMarkerPath() {
        return mMarkerPath;
    }

    /**
     * The set number the point leads to.
     */
    public String getToSet() {
        return mToSet;
    }
}
