/*
 * Flattens a directions response into drawable paths. parse walks the routes, their legs and each
 * leg's steps, and decodePolyline appends every step's decoded points to the single list for that
 * route. Each point is a map whose "lat" and "lng" keys hold degrees as strings. A missing key
 * throws JSONException out of parse.
 */
package com.belritix.smartmansions.maputils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a directions answer into routes, each a list of points held as "lat" and "lng" strings.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jsonRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jsonRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray legs = jsonRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String polyline = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePolyline(polyline, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Encoded polyline format: each value is a zigzag-encoded delta in 1e-5 degrees, sent in
     * 5-bit chunks offset by 63.
     */
    private void decodePolyline(String encoded, List<HashMap<String, String>> path) {
        // The running sums start at zero on each call, so the first pair decoded is taken as
        // absolute coordinates and every later pair adds to it.
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int d = 0; d < 2; d++) {
                int shift = 0;
                int result = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    // The low five bits of each chunk fill the value from the least significant
                    // end; a chunk of 0x20 or more means another chunk follows.
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Undoes the zigzag: the low bit carries the sign, so result 3 gives ~1 = -2 and
                // result 4 gives 2.
                deltas[d] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += deltas[0];
            lng += deltas[1];
            HashMap<String, String> point = new HashMap<>();
            // Dividing by 1E5 turns an integer such as 3850000 into 38.5 degrees.
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            path.add(point);
        }
    }
}
