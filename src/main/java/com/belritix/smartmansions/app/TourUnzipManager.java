/*
 * Extracts each .zip in assets/tours into a folder under the content storage path, named after the
 * zip without its extension. copyAndUnzipTour runs the loop on a new background thread and posts a
 * single outcome to the listener on the main thread. SmartMansion must be built first, because the
 * target folder comes from its static path.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.belritix.smartmansions.utils.FileLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips the tours embedded in assets/tours into their content folders, off the main thread.
 */
public class TourUnzipManager {

    private static final String TAG = "TourUnzipManager";
    private static final String TOURS_ASSET_FOLDER = "tours";
    private static final String ZIP_EXTENSION = ".zip";

    public interface TourInitializationListener {
        void onTourInitialized();

        void onTourInitializationFailed();
    }

    private final Application mApplication;
    private final TourInitializationListener mListener;

    public TourUnzipManager(Application application, TourInitializationListener listener) {
        mApplication = application;
        mListener = listener;
    }

    /**
     * The listener hears the outcome on the main thread; any IOException fails the whole copy.
     */
    public void copyAndUnzipTour() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as true, so an assets folder with no zips counts as success.
                boolean copied = true;
                try {
                    // list returns names relative to the folder, so the folder is prefixed again
                    // when opening each zip.
                    for (String zip : mApplication.getAssets().list(TOURS_ASSET_FOLDER)) {
                        if (!zip.endsWith(ZIP_EXTENSION)) {
                            continue;
                        }
                        // For example, tourA.zip yields tourA, so its files land in the tourA
                        // folder under the storage path.
                        String tourName = zip.substring(0, zip.length() - ZIP_EXTENSION.length());
                        try (InputStream in = mApplication.getAssets().open(TOURS_ASSET_FOLDER + "/" + zip)) {
                            unzip(in, new File(SmartMansion.getContentStoragePath(), tourName));
                        }
                    }
                } catch (IOException e) {
                    FileLog.e(TAG, "copy of embedded tours failed " + e);
                    // The first failure ends the loop, and zips already extracted stay on disk.
                    copied = false;
                }
                // The value is copied into a final local so the anonymous Runnable can capture it.
                final boolean success = copied;
                // Posting to the main looper lets the listener touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            mListener.onTourInitialized();
                        } else {
                            mListener.onTourInitializationFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes each entry of the zip stream under the folder.
     */
    public static void unzip(InputStream in, File folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // A zip need not list its folder entries before their files, so each file's parent
            // folders are created first.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // ZipInputStream.read returns -1 at the end of the current entry, which ends only
                // this file's copy; getNextEntry then moves on.
                for (int read; (read = zip.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
