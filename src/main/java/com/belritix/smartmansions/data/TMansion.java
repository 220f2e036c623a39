/*
 * Parses one mansion object of the data file into its id, its name and its tours. Each tour is
 * built from its JSON and stored under its name.
 */
package com.belritix.smartmansions.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * A mansion of the data file with its tours, keyed by tour name in file order.
 */
public class TMansion {

    private final String mMansionId;
    private final String mName;
    /**
     * Iteration keeps the file's order. A repeated tour name replaces the earlier tour but keeps
     * the first position.
     */
    private final LinkedHashMap<String, TTour> mTourMap = new LinkedHashMap<>();

    public TMansion(JSONObject json) throws JSONException {
        mMansionId = json.getString("id");
        mName = json.getString("name");
        JSONArray tours = json.getJSONArray("tours");
        for (int i = 0; i < tours.length(); i++) {
            TTour tour = new TTour(tours.getJSONObject(i));
            mTourMap.put(tour.getName(), tour);
        }
    }

    public String getMansionId() {
        return mMansionId;
    }

    public String getName() {
        return mName;
    }

    public LinkedHashMap<String, TTour> getTourMap() {
        return mTourMap;
    }

    /**
     * Returns null when no tour has that name.
     */
    public TTour findTourByName(String tourName) {
        return mTourMap.get(tourName);
    }
}
