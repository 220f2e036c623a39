/*
 * Screen for one tour of one mansion, found through the mansion id and tour name extras. onCreate
 * starts the geofence tracker for the tour and shows the room at mRoomPosition, beginning with the
 * first. The map button opens a map screen for a result: a returned room position replaces the
 * shown room, and a returned buy command opens the purchase page. The switch-route button finishes
 * with a result naming this tour, and the tracker stops once the activity finishes.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.FileLog;

/**
 * A running tour: shows its current room, follows the location while it runs and opens the map.
 */
public class TourActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "TourActivity";
    public static final String EXTRA_MANSION_ID = "extra_mansion_id";
    public static final String EXTRA_TOUR_NAME = "extra_mansion_tour_name";
    public static final String EXTRA_AUTOPLAY_AUDIO = "extra_autoplay_audio";
    public static final String EXTRA_ROOM_POSITION = "extra_room_position";
    public static final String EXTRA_TOUR_TYPE = "extra_tour_type";
    public static final String EXTRA_TOUR_SWITCH_COMMAND = "extra_tour_switch_command";
    public static final String EXTRA_TOUR_BUY_COMMAND = "extra_tour_buy_command";
    /**
     * Identifies the map screen's result in onActivityResult; this screen starts no other request
     * for a result.
     */
    private static final int MAP_REQUEST_CODE = 200;

    private String mMansionId;
    private TTour mTour;
    /**
     * Index into the tour's room list. It is not saved in the instance state, so a re-created
     * activity shows the first room again.
     */
    private int mRoomPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);
        mMansionId = getIntent().getStringExtra(EXTRA_MANSION_ID);
        // Both lookups return null for an unknown id or name, and a NullPointerException follows,
        // so both extras are required.
        mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp()
                .getMansion(mMansionId).findTourByName(getIntent().getStringExtra(EXTRA_TOUR_NAME));
        FileLog.d(TAG, "tour " + mTour.getName() + " autoplay "
                + getIntent().getBooleanExtra(EXTRA_AUTOPLAY_AUDIO, false));
        findViewById(R.id.button_map).setOnClickListener(this);
        findViewById(R.id.button_switch_route).setOnClickListener(this);
        TourGeofenceTracker.start(this, mTour);
        showRoom();
    }

    private void showRoom() {
        // Throws IndexOutOfBoundsException for a tour with no rooms.
        TMansionRoom room = mTour.getRoomList().get(mRoomPosition);
        ((TextView) findViewById(R.id.room_number)).setText(room.getRoomNumber());
        ((TextView) findViewById(R.id.room_title)).setText(room.getRoomTitle());
        ((TextView) findViewById(R.id.room_transcript)).setText(room.getTranscript());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_map) {
            // The enable_advance_map_feature flag chooses between the map with room list and
            // search and the map-only screen. Both read the same extras.
            Class<?> mapHost = getResources().getBoolean(R.bool.enable_advance_map_feature)
                    ? TourMapActivity.class : FloorMapActivity.class;
            // The tour type extra is 1 when the tour's type string matches demo
            // case-insensitively, and 0 otherwise.
            Intent intent = new Intent(this, mapHost)
                    .putExtra(EXTRA_MANSION_ID, mMansionId)
                    .putExtra(EXTRA_TOUR_NAME, mTour.getName())
                    .putExtra(EXTRA_ROOM_POSITION, mRoomPosition)
                    .putExtra(EXTRA_TOUR_TYPE, "demo".equalsIgnoreCase(mTour.getTourType()) ? 1 : 0);
            startActivityForResult(intent, MAP_REQUEST_CODE);
        } else if (v.getId() == R.id.button_switch_route) {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_TOUR_SWITCH_COMMAND, true)
                    .putExtra(EXTRA_TOUR_NAME, mTour.getName()));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The room position is checked first, so a result carrying both extras only changes the
        // room.
        if (requestCode == MAP_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.hasExtra(EXTRA_ROOM_POSITION)) {
            mRoomPosition = data.getIntExtra(EXTRA_ROOM_POSITION, 0);
            showRoom();
        } else if (requestCode == MAP_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra(EXTRA_TOUR_BUY_COMMAND, false)) {
            // The map's buy prompt: the purchase page opens, as the privacy link does.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buy_tour_url))));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish stops tracking. A destroy caused by a configuration change leaves
        // tracking running.
        if (isFinishing()) {
            TourGeofenceTracker.stop();
        }
    }
}
