package com.belritix.smartmansions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, from the manifest's launcher activity, and prints the first
 * screen: run with mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** The permissions the app asks for at its start. */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launch() throws Exception {
        DownloadToursPopupActivity screen = start();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Mansion: " + ((TextView) screen.findViewById(R.id.text_download_header)).getText());
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        for (int i = 0; i < tours.getChildCount(); i++) {
            System.out.println("Tour row: " + ((TextView) tours.getChildAt(i).findViewById(R.id.tour_name)).getText());
        }
    }

    /**
     * The launcher activity from the manifest, then the screen it opens.
     */
    static DownloadToursPopupActivity start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> startClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(startClass, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        DownloadToursPopupActivity screen = Robolectric.buildActivity(DownloadToursPopupActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Launched with the permissions held, so the embedded tours are copied at the start.
     */
    static DownloadToursPopupActivity startWithContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        DownloadToursPopupActivity screen = start();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        waitFor(() -> tours.getAdapter().getView(0, null, tours)
                .findViewById(R.id.button_start).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Runs the main looper until the condition holds (at most ten seconds), then asserts it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
