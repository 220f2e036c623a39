/*
 * Builds the app-wide objects once per process in onCreate, in an order that matters. The feature
 * flags come first because they decide whether FileLog writes to a file. The mansion data comes
 * next, and its loading logs its errors. Activities reach all three objects through the getters
 * after casting getApplication.
 */
package com.belritix.smartmansions.app;

import android.app.Application;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.utils.FileLog;

import java.io.File;

/**
 * Creates the app-wide objects once: the feature flags, the mansion data and the analytics.
 */
public class SmartMansionApplication extends Application {

    private FeatureConfiguration mFeatureConfiguration;
    private SmartMansion mSmartMansion;
    private AppInstrumentation mInstrumentation;

    @Override
    public void onCreate() {
        super.onCreate();
        mFeatureConfiguration = new FeatureConfigurationImpl(getResources());
        FileLog.setLogFile(mFeatureConfiguration.isFileDebugEnabled()
                ? new File(getFilesDir(), mFeatureConfiguration.getLogFileName()) : null);
        // This also sets the static content path that the tour data classes and the unzip code
        // read.
        mSmartMansion = new SmartMansion(this);
        mInstrumentation = new AppInstrumentation();
    }

    public FeatureConfiguration getFeatureConfiguration() {
        return mFeatureConfiguration;
    }

    public SmartMansion getSmartMansionApp() {
        return mSmartMansion;
    }

    public AppInstrumentation getInstrumentation() {
        return mInstrumentation;
    }
}
