package com.belritix.smartmansions.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs through android.util.Log and, once the Application has set a log file, appends each line
 * to it as well.
 */
public class FileLog {

    private static final String TAG = "FileLog";
    private static File sLogFile;

    /**
     * Called by the Application: a file turns file logging on, null turns it off.
     */
    public static void setLogFile(File logFile) {
        sLogFile = logFile;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        write("V", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (sLogFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "can't write the log file " + e);
        }
    }
}
