/*
 * Reads the mansions array of the assets JSON file once, in the constructor, into a map keyed by
 * mansion id, and records where tour content lives. The storage path is static so the data classes
 * can build file paths without a context. It is null until the first instance is built.
 */
package com.belritix.smartmansions.app;

import android.content.Context;

import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.FileLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The mansions of the data file in assets, loaded once.
 */
public class SmartMansion {

    private static final String TAG = "SmartMansion";
    private static final String DATA_FILE = "mansions.json";
    private static String sContentStoragePath;
    private final HashMap<String, TMansion> mMansions = new HashMap<>();

    public SmartMansion(Context context) {
        sContentStoragePath = new File(context.getFilesDir(), "tours").getPath();
        try (InputStream in = context.getAssets().open(DATA_FILE)) {
            // The whole asset is copied into memory before parsing, because the JSON parser needs
            // a single string.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            JSONArray mansions = new JSONObject(out.toString("UTF-8")).getJSONArray("mansions");
            for (int i = 0; i < mansions.length(); i++) {
                TMansion mansion = new TMansion(mansions.getJSONObject(i));
                // A later mansion with the same id replaces the earlier one.
                mMansions.put(mansion.getMansionId(), mansion);
            }
        } catch (IOException | JSONException e) {
            // On failure, the mansions already read are kept and the rest are dropped, so
            // getMansion returns null for the dropped ones.
            FileLog.e(TAG, "can't read " + DATA_FILE + ": " + e);
        }
    }

    /**
     * The folder holding each tour's content folder.
     */
    public static String getContentStoragePath() {
        return sContentStoragePath;
    }

    /**
     * Null when no mansion has that id.
     */
    public TMansion getMansion(String mansionId) {
        return mMansions.get(mansionId);
    }
}
