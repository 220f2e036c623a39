package com.belritix.smartmansions.utils;

import android.content.res.Resources;

/**
 * Finds a drawable's id by its name, as the data file names the tour icons.
 */
public class IconResourceHelper {

    private final Resources mResources;
    private final String mPackageName;

    public IconResourceHelper(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    /**
     * 0 when there is no drawable of that name.
     */
    public int getDrawableIdentifier(String name) {
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }
}
