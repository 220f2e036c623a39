/*
 * Runs the app under Robolectric and checks three things: that the launcher path opens the
 * download screen with four tour rows, that every flag the FeatureConfiguration reports matches
 * the boolean resource it mirrors, and that FileLog writes into the file named by log_file_name in
 * the app's files directory. The screen is reached through LaunchApp.start, which resolves the
 * manifest's launcher activity and follows the intent it starts. The configuration comes from the
 * application object Robolectric creates for the test.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.FileLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherOpensTheDownloadScreenWithTheMansionsTours() throws Exception {
        // The screen comes back only after the main looper has been idled, so work posted during
        // start-up has already run before these checks.
        DownloadToursPopupActivity screen = LaunchApp.start();
        assertEquals("Penang Heritage Mansion",
                ((TextView) screen.findViewById(R.id.text_download_header)).getText().toString());
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        assertEquals(4, tours.getAdapter().getCount());
        assertEquals("Penang Hill, route 1",
                ((TextView) tours.getChildAt(0).findViewById(R.id.tour_name)).getText().toString());
        // In this default configuration back_button shows an empty label; under
        // FlagsOffApplication the same view reads Back, as DownloadScreenTest checks.
        assertEquals("", ((TextView) screen.findViewById(R.id.back_button)).getText().toString());
    }

    @Test
    public void featureFlagsComeFromTheResources() {
        SmartMansionApplication app = (SmartMansionApplication) RuntimeEnvironment.getApplication();
        FeatureConfiguration features = app.getFeatureConfiguration();
        Resources res = app.getResources();
        // Each row pairs the value the configuration reports with the resource it should equal, so
        // a failure names the row by index, e.g. flag 3 for the file-debug pair.
        boolean[][] flags = {
                {features.isAppContentEmbedded(), res.getBoolean(R.bool.app_content_embedded)},
                {features.shouldShowPermissionExplanationDialog(), res.getBoolean(R.bool.show_permission_needed_dialog)},
                {features.isAutoPlayAudioEnabled(), res.getBoolean(R.bool.tour_auto_play_audio_enabled)},
                {features.isFileDebugEnabled(), res.getBoolean(R.bool.enable_file_debug)},
                {features.isLocalDebugEnabled(), res.getBoolean(R.bool.enable_local_debug)},
                {features.isDownloadMenuEnabled(), res.getBoolean(R.bool.enable_download_menu)},
                {features.isAboutUsMenuEnabled(), res.getBoolean(R.bool.enable_about_us_menu)},
                {features.isCityGuideMenuEnabled(), res.getBoolean(R.bool.enable_city_guide_menu)},
                {features.isOn(FeatureConfiguration.ENABLE_RATE_US), res.getBoolean(R.bool.enable_city_guide_menu)},
                {features.isLandsOnDownloadScreenEnabled(), res.getBoolean(R.bool.enable_lands_on_download_screen)},
                {features.isDirectionsLineFeatureEnabled(), res.getBoolean(R.bool.enable_directions_feature)},
                {features.isKmlLineFeatureEnabled(), res.getBoolean(R.bool.enable_kxml_directions_feature)},
                {features.isPasswordFeatureEnabled(), res.getBoolean(R.bool.enable_password_feature)},
                {features.isSetFeatureEnabled(), res.getBoolean(R.bool.enable_set_feature)},
        };
        for (int i = 0; i < flags.length; i++) {
            // The resource value is the expected one and the configuration's value the actual one.
            assertEquals("flag " + i, flags[i][1], flags[i][0]);
        }
        assertEquals(res.getString(R.string.log_file_name), features.getLogFileName());
        // For an unknown key, isOn gives false and get gives null, but getInt throws
        // NullPointerException, so getInt must only be called with keys that exist.
        assertFalse(features.isOn("no_such_flag"));
        assertNull(features.get("no_such_flag"));
        try {
            features.getInt("no_such_flag");
            fail("getInt of a missing key has no default");
        } catch (NullPointerException expected) {
            // expected
        }
    }

    @Test
    public void fileLogWritesToTheNamedLogFile() throws Exception {
        SmartMansionApplication app = (SmartMansionApplication) RuntimeEnvironment.getApplication();
        // The test depends on file debugging being on in this build's resources and stops here if
        // it is not.
        assertTrue(app.getFeatureConfiguration().isFileDebugEnabled());
        FileLog.d("AppTest", "a line for the log file");
        File log = new File(app.getFilesDir(), app.getString(R.string.log_file_name));
        // The file is read back as UTF-8 and searched for the line in the D/tag: message form that
        // FileLog.d wrote.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("D/AppTest: a line for the log file"));
    }
}
