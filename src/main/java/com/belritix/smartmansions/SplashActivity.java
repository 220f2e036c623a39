package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the download screen of the app's mansion and closes when it returns.
 */
public class SplashActivity extends Activity {

    private static final int DOWNLOAD_TOURS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            DownloadToursPopupActivity.launchPopup(this, DOWNLOAD_TOURS_REQUEST_CODE,
                    getString(R.string.start_mansion_id));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
}
