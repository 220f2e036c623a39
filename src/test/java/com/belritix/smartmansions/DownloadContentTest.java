/*
 * Exercises how tour content reaches storage: copying the embedded tours once the start-up
 * permissions are granted, downloading a tour zip, cancelling that download, and the
 * once-per-update handling of storage. Before each test a local HttpServer on port 8765 answers
 * every path by sending the assets file under tours with the same path. It writes half the zip,
 * then, if mHold is set, waits on that latch before sending the rest, which gives the cancel test
 * a window while the download is still running. Background work is awaited with LaunchApp.waitFor,
 * which idles the main looper between polls.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.LaunchApp.PERMISSIONS;
import static com.belritix.smartmansions.LaunchApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansion;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadContentTest {

    /**
     * One grant for each entry of LaunchApp.PERMISSIONS, in the same order.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    /**
     * A new server is made before each test and stopped after it, so the fixed port is free again
     * for the next test.
     */
    private HttpServer mServer;
    /** While set, the server sends half of a zip and waits for it before the rest. */
    private volatile CountDownLatch mHold;

    @Before
    public void startTourServer() throws Exception {
        // A backlog of 0 leaves the connection queue length to the system default.
        mServer = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        mServer.createContext("/", exchange -> {
            byte[] zip;
            // A request for /route.zip opens tours/route.zip from the assets; if no such asset
            // exists, open throws before any header is sent.
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                    .open("tours" + exchange.getRequestURI().getPath())) {
                zip = in.readAllBytes();
            }
            // The declared length is the whole zip, so a client that stops reading after the first
            // half sees a short body.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The latch is read once, so this response uses the same latch for its whole run.
                CountDownLatch hold = mHold;
                out.write(zip, 0, zip.length / 2);
                out.flush();
                // The await result is ignored, so after ten seconds without countDown the second
                // half is sent anyway.
                if (hold != null) {
                    hold.await(10, TimeUnit.SECONDS);
                }
                // The second part runs from length/2 to the end; for example, a 101-byte zip goes
                // out as 50 and then 51 bytes.
                out.write(zip, zip.length / 2, zip.length - zip.length / 2);
            } catch (InterruptedException | java.io.IOException e) {
                // Either failure, a broken write or an interrupted wait, closes the exchange
                // without the rest of the zip.
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopTourServer() {
        // Releasing the latch before stopping lets a handler still blocked in await finish,
        // instead of holding its thread for up to ten seconds.
        if (mHold != null) {
            mHold.countDown();
        }
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        mServer.stop(0);
    }

    @Test
    public void embeddedToursAreCopiedOnceThePermissionsAreGranted() throws Exception {
        // With no permissions held, start-up shows the explanation dialog, whose message has a
        // privacy-policy link.
        DownloadToursPopupActivity screen = LaunchApp.start();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) explanation.findViewById(R.id.permission_message_text);
        Spanned text = (Spanned) message.getText();
        // The first ClickableSpan must cover exactly the words privacy policy, and clicking it
        // must start an ACTION_VIEW intent for privacy_web_url.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("privacy policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(message);
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(screen.getString(R.string.privacy_web_url), privacy.getDataString());

        // Allow closes the dialog and asks for the permissions with APP_PERMISSIONS_REQUEST; the
        // answer is then passed to the screen by hand.
        explanation.findViewById(R.id.button_allow).performClick();
        assertFalse(explanation.isShowing());
        assertEquals(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST,
                shadowOf(screen).getLastRequestedPermission().requestCode);
        // With all three denied there is only the denial toast, and after idling the content
        // storage path still does not exist, so nothing was copied.
        screen.onRequestPermissionsResult(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.permission_denial_message), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(SmartMansion.getContentStoragePath()).exists());

        // Granting all three starts the copy under a ProgressDialog; once it closes, the route 1
        // KML file and the Kek Lok Si route 2 folder exist, and row 3 offers Start.
        screen.onRequestPermissionsResult(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST, PERMISSIONS, GRANTED);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertTrue(new File(screen.getMansion().findTourByName("Route1_Penang_Hill").getKmlFilePath()).isFile());
        assertTrue(new File(screen.getMansion().findTourByName("Route_2_Kek_Lok_Si").getContentPath()).isDirectory());
        assertEquals(View.VISIBLE, tours.getAdapter().getView(3, null, tours)
                .findViewById(R.id.button_start).getVisibility());
    }

    @Test
    public void withThePermissionsHeldAnUpdateCopiesTheToursOnce() throws Exception {
        // Because the permissions are held before launch, the first start copies the tours without
        // any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        File tour = new File(LaunchApp.start().getMansion().findTourByName("Route_2_Penang_Hill").getContentPath());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // delete() removes a directory only when it is empty, so this also checks that marker.png
        // was the folder's only file.
        assertTrue(new File(tour, "marker.png").delete() && tour.delete());
        // A second launch of the same build must not copy again: after a short sleep and an idle,
        // the deleted folder is still absent.
        LaunchApp.start();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tour.exists());
    }

    @Test
    public void downloadFetchesTheTourAndOpensIt() throws Exception {
        // Storage alone is granted, which is enough for a download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadToursPopupActivity screen = LaunchApp.start();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        View cancel = screen.findViewById(R.id.download_tours_cancel);
        // Row 1 is Route_2_Penang_Hill; its download shows the cancel view while it runs and hides
        // it (GONE) when done.
        tours.getAdapter().getView(1, null, tours).findViewById(R.id.button_download).performClick();
        assertEquals(View.VISIBLE, cancel.getVisibility());
        waitFor(() -> cancel.getVisibility() == View.GONE);
        assertTrue(new File(screen.getMansion().findTourByName("Route_2_Penang_Hill").getContentPath(), "marker.png").isFile());
        assertEquals(View.VISIBLE, tours.getAdapter().getView(1, null, tours)
                .findViewById(R.id.button_start).getVisibility());
        // After the download, the tour's password entry is on screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passwordEdit).isShown());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoContent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The latch is set before the click, so the server stalls halfway through the zip until
        // countDown.
        mHold = new CountDownLatch(1);
        DownloadToursPopupActivity screen = LaunchApp.start();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        View cancel = screen.findViewById(R.id.download_tours_cancel);
        tours.getAdapter().getView(0, null, tours).findViewById(R.id.button_download).performClick();
        // The sleep gives the download time to reach the stalled half before cancel is pressed.
        Thread.sleep(300);
        cancel.performClick();
        // Releasing the latch after the cancel lets the server finish or fail its write; the
        // cancelled download must still leave no Route1_Penang_Hill folder, and row 0 must offer
        // Download again.
        mHold.countDown();
        waitFor(() -> cancel.getVisibility() == View.GONE);
        assertFalse(new File(screen.getMansion().findTourByName("Route1_Penang_Hill").getContentPath()).exists());
        assertEquals(View.VISIBLE, tours.getAdapter().getView(0, null, tours)
                .findViewById(R.id.button_download).getVisibility());
    }

    @Test
    public void downloadAsksForStorageFirst() throws Exception {
        // Without storage granted, Download asks for TOUR_PERMISSIONS_REQUEST and never shows the
        // cancel view.
        DownloadToursPopupActivity screen = LaunchApp.start();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        tours.getAdapter().getView(0, null, tours).findViewById(R.id.button_download).performClick();
        assertEquals(DownloadToursPopupActivity.TOUR_PERMISSIONS_REQUEST,
                shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(View.GONE, screen.findViewById(R.id.download_tours_cancel).getVisibility());
    }

    @Test
    public void autodownloadStartsTheRowsDownload() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent built by launchPopup is replayed into a new screen; with these arguments the
        // screen starts a download by itself, and the test waits until the Route_1_Kek_Lok_Si
        // folder appears.
        DownloadToursPopupActivity.launchPopup(caller, 7, true, 2, "penang");
        DownloadToursPopupActivity screen = Robolectric.buildActivity(DownloadToursPopupActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        File tour = new File(screen.getMansion().findTourByName("Route_1_Kek_Lok_Si").getContentPath());
        waitFor(tour::isDirectory);
    }

    @Test
    @Config(application = FlagsOffApplication.class)
    public void withoutEmbeddedContentAnUpdateWipesTheStorageOnce() throws Exception {
        // With app_content_embedded off, the first launch after an update wipes content storage
        // and removes the folder made here; a second launch of the same build leaves the recreated
        // folder alone.
        File tour = new File(SmartMansion.getContentStoragePath(), "Route1_Penang_Hill");
        assertTrue(tour.mkdirs());
        LaunchApp.start();
        assertFalse(tour.exists());
        tour.mkdirs();
        LaunchApp.start();
        assertTrue(tour.isDirectory());
    }

    @Test
    @Config(application = FlagsOffApplication.class)
    public void startAsksForMissingPermissionsThenGoesToTheTour() throws Exception {
        // The folder is made by hand so that the row offers Start once onTourInitialized refreshes
        // the rows; marking the password as entered lets Start go on without the password dialog.
        DownloadToursPopupActivity screen = LaunchApp.start();
        assertTrue(new File(screen.getMansion().findTourByName("Route_2_Kek_Lok_Si").getContentPath()).mkdirs());
        screen.onTourInitialized();
        screen.setTourPasswordEntryPreference(true, "Route_2_Kek_Lok_Si");
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        tours.getAdapter().getView(3, null, tours).findViewById(R.id.button_start).performClick();
        assertEquals(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST,
                shadowOf(screen).getLastRequestedPermission().requestCode);
        // The permission request shows up as a started REQUEST_PERMISSIONS activity and nothing
        // else is started; only after the grant does the tour activity start for
        // Route_2_Kek_Lok_Si.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onRequestPermissionsResult(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST, PERMISSIONS, GRANTED);
        assertEquals("Route_2_Kek_Lok_Si", shadowOf(screen).getNextStartedActivity()
                .getStringExtra("extra_mansion_tour_name"));
    }
}
