package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TourMapTest {

    /**
     * The tour screen whose map button started the host; in the purchase test it receives the
     * host's result.
     */
    private TourActivity mTour;
    private Intent mMapIntent;
    /**
     * Typed with a wildcard because the host class is read from the map intent at run time;
     * findHostAndFragments casts it to FloorMapActivity.
     */
    private ActivityController<? extends Activity> mHostController;
    private FloorMapActivity mHost;
    private TourMapViewFragment mMapView;
    /**
     * Set by the getMapAsync callback, not by a getter, so it changes only when
     * findHostAndFragments runs.
     */
    private GoogleMap mMap;
    private TourListFragment mList;

    /**
     * Starts the app with its tours copied, starts the tour as the download screen does and opens
     * its map from the tour's map button (the second form starts the tour from the given intent).
     */
    private void openMap(String tourName) throws Exception {
        LaunchApp.startWithContent();
        openMap(new Intent(RuntimeEnvironment.getApplication(), TourActivity.class)
                .putExtra("extra_mansion_id", "penang").putExtra("extra_mansion_tour_name", tourName));
    }

    private void openMap(Intent start) throws Exception {
        mTour = Robolectric.buildActivity(TourActivity.class, start).setup().get();
        mTour.findViewById(R.id.button_map).performClick();
        // The intent the map button started is only recorded by the shadow; it is turned into a
        // real activity below, and its class name picks the host.
        mMapIntent = shadowOf(mTour).getNextStartedActivity();
        mHostController = Robolectric.buildActivity(Class.forName(
                mMapIntent.getComponent().getClassName()).asSubclass(Activity.class), mMapIntent).setup();
        findHostAndFragments();
    }

    /**
     * Finds the map's host, its map and its room list; again after the host is re-created.
     */
    private void findHostAndFragments() {
        mHost = (FloorMapActivity) mHostController.get();
        // Runs whatever is still posted to the main looper, such as fragment work, before the
        // fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        mMapView = (TourMapViewFragment) mHost.getSupportFragmentManager().findFragmentById(R.id.map_container);
        ((SupportMapFragment) mMapView.getChildFragmentManager().findFragmentByTag("mMapFragment"))
                .getMapAsync(map1 -> mMap = map1);
        mList = (TourListFragment) mHost.getSupportFragmentManager().findFragmentById(R.id.list_container);
    }

    /**
     * The map stand-in's view: my-location button, info window, marker rows.
     */
    private ViewGroup mapArea() {
        return (ViewGroup) mMapView.getChildFragmentManager().findFragmentByTag("mMapFragment").getView();
    }

    @Test
    public void roomListGroupsByFloorAndReturnsTheTappedRoom() throws Exception {
        openMap("Route1_Penang_Hill");
        // Re-created as after a rotation: the list and the map keep their tour.
        mHostController.recreate();
        findHostAndFragments();
        assertEquals(6, mMap.getMarkers().size());
        ExpandableListView rooms = (ExpandableListView) mList.getView().findViewById(R.id.map_floor_item_list);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        // The rooms are grouped by floor; this tour has two floors, and group 1 is the upper one.
        assertEquals(2, adapter.getGroupCount());
        View group = adapter.getGroupView(1, false, null, rooms);
        assertEquals("Upper Floor", ((TextView) group.findViewById(android.R.id.text1)).getText().toString());
        // The tour starts at its first room, so that room carries the current-audio icon while the
        // others carry the transcript icon.
        View current = adapter.getChildView(0, 0, false, null, rooms);
        assertEquals("1 Funicular Station", ((TextView) current.findViewById(R.id.room_label)).getText().toString());
        assertEquals(R.drawable.icon_current_audio_tour, shadowOf(
                ((ImageView) current.findViewById(R.id.room_icon)).getDrawable()).getCreatedFromResId());
        View other = adapter.getChildView(1, 1, false, null, rooms);
        assertEquals(R.drawable.icon_transcript, shadowOf(
                ((ImageView) other.findViewById(R.id.room_icon)).getDrawable()).getCreatedFromResId());

        // Child 0 of group 1 is the tour's room at index 2, so the list maps group and child back
        // to tour order before the host finishes with that index.
        mList.onChildItemClick(1, 0);
        assertEquals(2, shadowOf(mHost).getResultIntent().getIntExtra("extra_room_position", -1));
        assertTrue(mHost.isFinishing());
    }

    @Test
    public void demoTourFromTheMenuAsksToBuyAndOpensThePurchasePage() throws Exception {
        DownloadToursPopupActivity screen = LaunchApp.startWithContent();
        // Opens the side menu; its first item starts the demo tour, whose intent openMap(Intent)
        // then uses.
        screen.findViewById(R.id.action_bar_menu_button).performClick();
        shadowOf((ListView) screen.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView())
                .performItemClick(0);
        openMap(shadowOf(screen).getNextStartedActivity());
        // In the demo, tapping this room keeps the host open and shows the buy dialog instead of
        // returning a room.
        mList.onChildItemClick(0, 1);
        assertFalse(mHost.isFinishing());
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mHost.getString(R.string.buy_tour_message), shadowOf(buy).getMessage().toString());
        buy.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets the work posted by the neutral button run, after which the host is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mHost.isFinishing());
        // The host's result is handed to the tour screen by hand with receiveResult; the tour
        // screen answers it by viewing the purchase URL.
        shadowOf(mTour).receiveResult(mMapIntent, Activity.RESULT_OK, shadowOf(mHost).getResultIntent());
        Intent purchase = shadowOf(mTour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, purchase.getAction());
        assertEquals(mTour.getString(R.string.buy_tour_url), purchase.getDataString());
    }

    @Test
    public void roomIconOpensItsTranscriptOnce() throws Exception {
        openMap("Route1_Penang_Hill");
        ExpandableListView rooms = (ExpandableListView) mList.getView().findViewById(R.id.map_floor_item_list);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        // This room's icon starts no activity, unlike the icon of room (0, 1) below.
        adapter.getChildView(1, 1, false, null, rooms).findViewById(R.id.room_icon).performClick();
        assertNull(shadowOf(mHost).getNextStartedActivity());
        View bellevue = adapter.getChildView(0, 1, false, null, rooms).findViewById(R.id.room_icon);
        bellevue.performClick();
        Intent transcript = shadowOf(mHost).getNextStartedActivity();
        assertEquals(TranscriptPopupActivity.class.getName(), transcript.getComponent().getClassName());
        assertEquals("From the terrace the whole of George Town lies below you.",
                transcript.getStringExtra("extra_transcript"));
        // A second click on the same icon starts nothing more.
        bellevue.performClick();
        assertNull(shadowOf(mHost).getNextStartedActivity());
    }

    @Test
    public void searchFiltersTheRoomsAndKeepsTheirTourIndex() throws Exception {
        openMap("Route1_Penang_Hill");
        EditText search = (EditText) mHost.findViewById(R.id.search_field);
        ExpandableListView rooms = (ExpandableListView) mList.getView().findViewById(R.id.map_floor_item_list);
        View empty = mList.getView().findViewById(R.id.empty_view);
        String[] queries = {"GALLERY", "4", "1923", "upper", "HILL"};
        int[] groups = {1, 1, 1, 1, 2};
        // Each query is checked against the number of floor groups it leaves; mixed case such as
        // "GALLERY" and "HILL" still matches, and the query is the failure message.
        for (int i = 0; i < queries.length; i++) {
            search.setText(queries[i]);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(queries[i], groups[i], rooms.getExpandableListAdapter().getGroupCount());
        }
        assertEquals("3 Heritage Gallery", ((TextView) rooms.getExpandableListAdapter()
                .getChildView(1, 0, false, null, rooms).findViewById(R.id.room_label)).getText().toString());

        // A query matching no room shows the empty view and hides the list, and a matching query
        // reverses that.
        search.setText("no such room");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rooms.getVisibility());
        search.setText("HILL");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, rooms.getVisibility());
        search.setText("no such room");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The back button restores the full list and hides the empty view even while the query
        // matches nothing.
        mList.getView().findViewById(R.id.button_back).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, rooms.getExpandableListAdapter().getChildrenCount(1));

        search.setText("no such room");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty query also brings back every room.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, rooms.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(View.VISIBLE, rooms.getVisibility());

        search.setText("HILL");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Under the "HILL" filter, position (1, 0) is "3 Heritage Gallery", and the result is
        // still its tour index 2, not its place in the filtered list.
        mList.onChildItemClick(1, 0);
        assertEquals(2, shadowOf(mHost).getResultIntent().getIntExtra("extra_room_position", -1));
    }

    @Test
    public void mapShowsTheTourAndTogglesItsMode() throws Exception {
        openMap("Route1_Penang_Hill");
        // The tour has six markers but five circles, and its route line has three points.
        assertEquals(6, mMap.getMarkers().size());
        assertEquals(5, mMap.getCircles().size());
        Marker gallery = mMap.getMarkers().get(2);
        assertEquals("3 Heritage Gallery", gallery.getTitle());
        assertEquals("tap to open", gallery.getSnippet());
        assertEquals("2", mMap.getMarkers().get(4).getTitle());
        assertEquals("Summit viewpoint", mMap.getMarkers().get(5).getTitle());
        assertEquals(3, mMap.getPolylines().get(0).getPoints().size());
        // The camera starts centred at latitude 5.426; the toggle moves it to 5.424.
        assertEquals(5.426, mMap.getCameraPosition().target.latitude, 1e-6);

        View toggle = mHost.findViewById(R.id.extra_toggle_button);
        toggle.performClick();
        assertEquals(5.424, mMap.getCameraPosition().target.latitude, 1e-6);
        // Opening the map again keeps the toggled mode, so the camera starts at 5.424.
        openMap("Route1_Penang_Hill");
        assertEquals(5.424, mMap.getCameraPosition().target.latitude, 1e-6);
        mHost.findViewById(R.id.extra_toggle_button).performClick();
        assertEquals(5.426, mMap.getCameraPosition().target.latitude, 1e-6);
        mapArea().getChildAt(0).performClick();
        assertEquals(5.424, mMap.getCameraPosition().target.latitude, 1e-6);

        // Tapping marker row 4, titled "2", shows its info window; clicking that window returns
        // room index 0 and finishes the host.
        shadowOf((ListView) mapArea().getChildAt(2)).performItemClick(4);
        View infoWindow = mapArea().getChildAt(1);
        assertEquals("2", ((TextView) infoWindow.findViewById(R.id.title)).getText().toString());
        assertFalse(mHost.isFinishing());
        infoWindow.performClick();
        assertEquals(0, shadowOf(mHost).getResultIntent().getIntExtra("extra_room_position", -1));
        assertTrue(mHost.isFinishing());

        // Row 2, the gallery marker, returns its room index 2 through the info window.
        shadowOf((ListView) mapArea().getChildAt(2)).performItemClick(2);
        infoWindow = mapArea().getChildAt(1);
        assertEquals("3 Heritage Gallery", ((TextView) infoWindow.findViewById(R.id.title)).getText().toString());
        assertEquals("tap to open", ((TextView) infoWindow.findViewById(R.id.snippet)).getText().toString());
        infoWindow.performClick();
        assertEquals(2, shadowOf(mHost).getResultIntent().getIntExtra("extra_room_position", -1));
    }

    @Test
    public void geofencesOpenRoomsOfTheOngoingSetOnce() throws Exception {
        openMap("Route1_Penang_Hill");
        TTour tour = ((SmartMansionApplication) mHost.getApplication())
                .getSmartMansionApp().getMansion("penang").findTourByName("Route1_Penang_Hill");
        LocationManager manager = (LocationManager) mHost.getSystemService(Context.LOCATION_SERVICE);
        // Each fix is simulated on the GPS provider and the looper is idled, so the location
        // listeners run before the next assertion.
        java.util.function.BiConsumer<Double, Double> moveTo = (latitude, longitude) -> {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
        };
        // After the toggle, the camera follows each fix, and the tracker keeps the last one.
        mHost.findViewById(R.id.extra_toggle_button).performClick();
        moveTo.accept(5.4230, 100.2690);
        assertEquals(5.4230, mMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(5.4230, TourGeofenceTracker.getInstance().getLastKnownLocation().getLatitude(), 1e-6);
        // A tap on the map area stops the following, so the fix at 5.4232 leaves the camera at
        // 5.4230.
        mapArea().performClick();
        moveTo.accept(5.4232, 100.2690);
        assertEquals(5.4230, mMap.getCameraPosition().target.latitude, 1e-6);

        // Reaching 5.4270 before the cross point at 5.4260 opens nothing; once the cross point has
        // raised the set to 2, the same fix opens room 2.
        moveTo.accept(5.4270, 100.2690);
        assertFalse(mHost.isFinishing());
        moveTo.accept(5.4260, 100.2690);
        assertEquals(2, tour.getOngoingSetValue());
        moveTo.accept(5.4270, 100.2690);
        assertEquals(2, shadowOf(mHost).getResultIntent().getIntExtra("extra_room_position", -1));
        assertTrue(mHost.isFinishing());

        // With the result reset to cancelled, passing the same cross point and room again sets no
        // new result, so the room opens only once.
        mHost.setResult(Activity.RESULT_CANCELED);
        moveTo.accept(5.4260, 100.2690);
        moveTo.accept(5.4270, 100.2690);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mHost).getResultCode());
        // With the set already at 3, reaching the same cross point leaves it at 3.
        tour.setOngoingSetValue(3);
        moveTo.accept(5.4260, 100.2690);
        assertEquals(3, tour.getOngoingSetValue());
    }

    @Test
    public void unknownMarkersCrossPointsAndIndexesChangeNothingBad() throws Exception {
        openMap("Route_2_Penang_Hill");
        TTour tour = ((SmartMansionApplication) mHost.getApplication())
                .getSmartMansionApp().getMansion("penang").findTourByName("Route_2_Penang_Hill");
        // Cross point 0 raises this tour's set to 1, and geofence 5 leaves the host open.
        mMapView.onCrossPointReached(0);
        assertEquals(1, tour.getOngoingSetValue());
        mMapView.onGeofenceReached(5);
        assertFalse(mHost.isFinishing());
        // A marker whose title names no room still sets a result, with room index 0.
        mMapView.onInfoWindowClick(new Marker(new MarkerOptions().title("99 Nowhere")));
        assertEquals(0, shadowOf(mHost).getResultIntent().getIntExtra("extra_room_position", -1));
    }

    @Test
    @Config(qualifiers = "small")
    public void floorMapHostsTheMapWhenTheAdvanceMapIsOff() throws Exception {
        // With the small-screen qualifier, the host is exactly FloorMapActivity, and it still
        // shows all six markers.
        openMap("Route1_Penang_Hill");
        assertEquals(FloorMapActivity.class, mHost.getClass());
        assertEquals(6, mMap.getMarkers().size());
    }
}
