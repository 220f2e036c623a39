/*
 * Test application whose configuration reports app_content_embedded and lands-on-download-screen
 * as off; the tests that use it select it with @Config(application = FlagsOffApplication.class).
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;

/**
 * The app as built with app_content_embedded and enable_lands_on_download_screen off.
 */
public class FlagsOffApplication extends SmartMansionApplication {

    /**
     * Built on the first call and reused, so every caller gets the same configuration object.
     */
    private FeatureConfiguration mFeatures;

    @Override
    public FeatureConfiguration getFeatureConfiguration() {
        if (mFeatures == null) {
            mFeatures = new FeatureConfigurationImpl(getResources()) {
                @Override
                public boolean isOn(String flag) {
                    // Only the two named keys are forced off; any other key falls through to the
                    // resource-backed value, so this override can turn flags off but never on.
                    return !APP_CONTENT_EMBEDDED.equals(flag) && !IS_LANDS_ON_DOWNLOAD_SCREEN.equals(flag)
                            && super.isOn(flag);
                }
            };
        }
        return mFeatures;
    }
}
