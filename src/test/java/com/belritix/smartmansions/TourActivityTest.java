/*
 * Drives the app end to end under Robolectric: it opens the first tour from the download list,
 * enters the password in the dialog and starts the tour screen from the intent that follows. It
 * then checks the first room, the map hand-off, a room picked on the map and the switch-route
 * answer. It also checks that the geofence tracker singleton exists while the tour screen lives
 * and is gone once the screen is destroyed.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.service.TourGeofenceTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Test
    public void tourShowsItsRoomOpensTheMapAndAsksToSwitch() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.startWithContent();
        ListView tours = (ListView) screen.findViewById(R.id.mantions_list);
        // getView is called straight on the adapter, so the row's start button is clicked without
        // laying out the list.
        tours.getAdapter().getView(0, null, tours).findViewById(R.id.button_start).performClick();
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.passwordEdit)).setText("mansion");
        password.findViewById(R.id.enter_password_ok).performClick();

        // The tour screen is built from the intent the download screen started after the password,
        // so it gets the same extras.
        ActivityController<TourActivity> controller = Robolectric.buildActivity(TourActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        TourActivity tour = controller.get();
        assertNotNull(TourGeofenceTracker.getInstance());
        assertEquals("Funicular Station", ((TextView) tour.findViewById(R.id.room_title)).getText().toString());
        tour.findViewById(R.id.button_map).performClick();
        Intent map = shadowOf(tour).getNextStartedActivity();
        assertEquals(TourMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Route1_Penang_Hill", map.getStringExtra("extra_mansion_tour_name"));
        assertEquals(0, map.getIntExtra("extra_tour_type", -1));
        // Hands back the map's result as if the room at index 2 were picked; the shown room number
        // is that index plus one, so 2 shows as "3".
        shadowOf(tour).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("extra_room_position", 2));
        assertEquals("3", ((TextView) tour.findViewById(R.id.room_number)).getText().toString());
        assertEquals("Old photographs show the hill station in colonial days.",
                ((TextView) tour.findViewById(R.id.room_transcript)).getText().toString());

        // Switching route finishes the screen with a result, read here with getResultIntent, that
        // carries the switch flag and the tour name.
        tour.findViewById(R.id.button_switch_route).performClick();
        Intent answer = shadowOf(tour).getResultIntent();
        assertTrue(answer.getBooleanExtra("extra_tour_switch_command", false));
        assertEquals("Route1_Penang_Hill", answer.getStringExtra("extra_mansion_tour_name"));
        // Destroying the activity must clear the tracker singleton for the last assertion to hold.
        controller.destroy();
        assertNull(TourGeofenceTracker.getInstance());
    }
}
