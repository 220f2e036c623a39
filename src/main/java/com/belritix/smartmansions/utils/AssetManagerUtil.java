package com.belritix.smartmansions.utils;

import android.content.Context;

import java.io.File;

/**
 * File checks on the app's content storage.
 */
public class AssetManagerUtil {

    public AssetManagerUtil(Context context) {
    }

    public boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the file or the whole folder; true when nothing is left at the path.
     */
    public boolean deleteFile(String path) {
        delete(new File(path));
        return !new File(path).exists();
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
