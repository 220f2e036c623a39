/*
 * Wraps one private preferences file. Reads see the file's current values, while puts go to a
 * single shared editor and aren't visible to reads until apply or commit.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file with one editor: puts are kept until apply() or commit().
 */
public class SharedPreferencesManager {

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    public SharedPreferencesManager(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // One editor lasts for the object's life, so puts from several callers pile up and are
        // saved together by the next apply or commit.
        mEditor = mPreferences.edit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void apply() {
        mEditor.apply();
    }

    public boolean commit() {
        return mEditor.commit();
    }
}
