/*
 * Drives the download screen's user paths: the tour rows and language picker, the password gate
 * before a tour, deleting with a confirmation popup and a network check, the switch command a tour
 * returns, the sliding menu, the back button, and the answers to permission requests. Popups are
 * started as intents, rebuilt here with Robolectric.buildActivity, and their results are handed
 * back through receiveResult, so each round trip is played by hand in the order the screen would
 * see it. Tests that need content use LaunchApp.startWithContent, which grants the permissions and
 * waits until row 0 offers Start.
 */
package com.belritix.smartmansions;

import static com.belritix.smartmansions.LaunchApp.PERMISSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {

    @Test
    public void listsTheToursAndPicksALanguage() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.start();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        // Row 2, Kek Lok Si route 1, is not on storage yet, so it offers Download but not Start;
        // its icon is checked by the drawable resource id the ImageView was loaded from.
        View row = tours.getAdapter().getView(2, null, tours);
        assertEquals("Kek Lok Si, route 1", ((TextView) row.findViewById(R.id.tour_name)).getText().toString());
        assertEquals(R.drawable.icon_kek_lok_si,
                shadowOf(((ImageView) row.findViewById(R.id.tour_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_download).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.button_start).getVisibility());

        // Language round trip: tapping the label starts the picker, item 1 is chosen there, and
        // the picker's result intent handed back makes the label read Bahasa Melayu.
        screen.findViewById(R.id.text_language).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(SelectLanguagePopupActivity.class, pick).setup().get();
        // The picker's list is the first child of its content view.
        ListView languages = (ListView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(languages).performItemClick(1);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        assertEquals("Bahasa Melayu", ((TextView) screen.findViewById(R.id.text_language)).getText().toString());
    }

    @Test
    public void startingATourAsksForThePasswordOnce() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.startWithContent();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        View row = tours.getAdapter().getView(0, null, tours);
        // With the content copied, row 0 shows a delete button, and Start first opens the password
        // dialog.
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_delete).getVisibility());
        row.findViewById(R.id.button_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText password = (EditText) dialog.findViewById(R.id.passwordEdit);
        View ok = dialog.findViewById(R.id.enter_password_ok);
        // With abc the OK button stays disabled; with wrong one it can be pressed, but the dialog
        // stays up, wrong_password_text is shown and nothing starts.
        password.setText("abc");
        assertFalse(ok.isEnabled());
        password.setText("wrong one");
        ok.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wrong_password_text).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The accepted password closes the dialog and starts TourActivity with the mansion id, the
        // tour name and autoplay on.
        password.setText("MANSION");
        ok.performClick();
        assertFalse(dialog.isShowing());
        Intent tour = shadowOf(screen).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("penang", tour.getStringExtra("extra_mansion_id"));
        assertEquals("Route1_Penang_Hill", tour.getStringExtra("extra_mansion_tour_name"));
        assertTrue(tour.getBooleanExtra("extra_autoplay_audio", false));

        // A second Start of the same tour opens no new dialog and starts the tour at once, so the
        // password is asked once per tour.
        row.findViewById(R.id.button_start).performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Route1_Penang_Hill", shadowOf(screen).getNextStartedActivity()
                .getStringExtra("extra_mansion_tour_name"));
    }

    @Test
    public void deleteAsksFirstAndNeedsTheNetwork() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.startWithContent();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        // Delete on row 1 starts a confirmation PopupActivity titled with the tour's name; handing
        // back its OK result removes the Route_2_Penang_Hill folder, and the row offers Download
        // again.
        tours.getAdapter().getView(1, null, tours).findViewById(R.id.button_delete).performClick();
        Intent confirm = shadowOf(screen).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(PopupActivity.class, confirm).setup().get();
        assertEquals("Delete Penang Hill, route 2?",
                ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
        popup.findViewById(R.id.popup_ok).performClick();
        shadowOf(screen).receiveResult(confirm, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        assertFalse(new File(screen.getMansion().findTourByName("Route_2_Penang_Hill").getContentPath()).exists());
        assertEquals(View.VISIBLE, tours.getAdapter().getView(1, null, tours)
                .findViewById(R.id.button_download).getVisibility());

        // With no active network, Delete starts no popup and shows a dialog with
        // network_popup_message instead.
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tours.getAdapter().getView(0, null, tours).findViewById(R.id.button_delete).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.network_popup_message), message.getText().toString());
    }

    @Test
    public void switchCommandGoesToThePairedRouteAndOkFinishes() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.startWithContent();
        // Marking the password as entered makes Start go straight to the tour, giving an intent
        // whose result can be replayed.
        screen.setTourPasswordEntryPreference(true, "Route1_Penang_Hill");
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        tours.getAdapter().getView(0, null, tours).findViewById(R.id.button_start).performClick();
        Intent tour = shadowOf(screen).getNextStartedActivity();
        // The switch command names the tour just left; the screen answers by asking for the paired
        // route's password and then starting Route_1_Kek_Lok_Si.
        Intent switchCommand = new Intent().putExtra("extra_tour_switch_command", true)
                .putExtra("extra_mansion_tour_name", "Route1_Penang_Hill");

        shadowOf(screen).receiveResult(tour, Activity.RESULT_OK, switchCommand);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.passwordEdit)).setText("mansion");
        password.findViewById(R.id.enter_password_ok).performClick();
        assertEquals("Route_1_Kek_Lok_Si", shadowOf(screen).getNextStartedActivity()
                .getStringExtra("extra_mansion_tour_name"));

        // Once the paired route's content is deleted, the same command opens the download-title
        // dialog instead, starts nothing and leaves the screen open.
        screen.deleteContent("Route_1_Kek_Lok_Si", 2);
        shadowOf(screen).receiveResult(tour, Activity.RESULT_OK, switchCommand);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(screen.getString(R.string.popup_download_title_text), title.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // A result with no data intent finishes the screen.
        shadowOf(screen).receiveResult(tour, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuButtonTogglesTheSlidingMenu() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.start();
        // The sliding menu starts out GONE; the action-bar menu button shows it, with two entries
        // in this configuration.
        View menu = screen.findViewById(R.id.menu_frame);
        assertEquals(View.GONE, menu.getVisibility());
        screen.findViewById(R.id.action_bar_menu_button).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        Fragment menuFragment = screen.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        ListView entries = (ListView) menuFragment.getView();
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals("Demo tour", entries.getAdapter().getItem(0));
        assertEquals("Download", entries.getAdapter().getItem(1));
        // Picking Download (item 1) only hides the menu; picking Demo tour (item 0) starts
        // TourActivity for Demo_Tour.
        shadowOf(entries).performItemClick(1);
        assertEquals(View.GONE, menu.getVisibility());
        shadowOf(entries).performItemClick(0);
        Intent tour = shadowOf(screen).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("Demo_Tour", tour.getStringExtra("extra_mansion_tour_name"));
    }

    @Test
    @Config(application = FlagsOffApplication.class)
    public void backButtonClosesTheScreenWhenItIsNotTheLandingScreen() throws Exception {
        // Under FlagsOffApplication the download screen is not the landing screen, so back_button
        // reads Back and clicking it finishes the activity.
        DownloadToursPopupActivity screen = LaunchApp.start();
        TextView back = (TextView) screen.findViewById(R.id.back_button);
        assertEquals("Back", back.getText().toString());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionAnswersUpdateCheckAndPasswordFlag() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.start();
        String denial = screen.getString(R.string.permission_denial_message);
        // An empty result array counts as a denial, and so does a single denial among three
        // grants; neither one opens the copy's ProgressDialog.
        screen.onRequestPermissionsResult(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST, PERMISSIONS, new int[0]);
        assertEquals(denial, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        screen.onRequestPermissionsResult(DownloadToursPopupActivity.APP_PERMISSIONS_REQUEST, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED});
        assertEquals(denial, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // TOUR_PERMISSIONS_REQUEST with one grant shows the grant toast.
        screen.onRequestPermissionsResult(DownloadToursPopupActivity.TOUR_PERMISSIONS_REQUEST, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(screen.getString(R.string.permission_grant_message), ShadowToast.getTextOfLatestToast());

        // isAppUpdated is true on its first call and false on the next, so only the first caller
        // sees the update.
        assertTrue(screen.isAppUpdated());
        assertFalse(screen.isAppUpdated());

        // The password-entered flag is kept separately for each tour name.
        screen.setTourPasswordEntryPreference(true, "Route1_Penang_Hill");
        assertTrue(screen.getTourPasswordEntryPreference("Route1_Penang_Hill"));
        assertFalse(screen.getTourPasswordEntryPreference("Route_2_Penang_Hill"));
    }
}
