/*
 * Base for screens with the sliding menu. The subclass passes a title resource to the constructor,
 * onCreate fetches the feature flags from the application object, and initializeBaseView applies
 * the title. The two tracking methods forward to the application's instrumentation and return
 * whatever it returns.
 */
package com.belritix.smartmansions;

import android.os.Bundle;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A screen with the sliding menu, the feature flags and event tracking.
 */
public class BaseActivity extends SlidingFragmentActivity {

    private final int mTitleRes;
    protected FeatureConfiguration mFeatureConfiguration;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest to name SmartMansionApplication as the application class;
        // otherwise it throws ClassCastException.
        mFeatureConfiguration = ((SmartMansionApplication) getApplication()).getFeatureConfiguration();
    }

    protected void initializeBaseView() {
        setTitle(mTitleRes);
    }

    public boolean sendEventTracking(String view, String action) {
        return ((SmartMansionApplication) getApplication()).getInstrumentation().event(view, action);
    }

    public boolean sendClickEventTracking(String view, String action) {
        return ((SmartMansionApplication) getApplication()).getInstrumentation().buttonClick(view, action);
    }
}
