package com.belritix.smartmansions.app;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Stand-in for the analytics service, which is not part of this program: each call is recorded
 * in the log and counts as sent.
 */
public class AppInstrumentation {

    private static final String TAG = "Instrumentation";

    public boolean visitScreen(String screen) {
        FileLog.i(TAG, "visit " + screen);
        return true;
    }

    public boolean event(String category, String label) {
        FileLog.i(TAG, "event " + category + " / " + label);
        return true;
    }

    public boolean buttonClick(String view, String action) {
        FileLog.i(TAG, "click " + view + " / " + action);
        return true;
    }
}
