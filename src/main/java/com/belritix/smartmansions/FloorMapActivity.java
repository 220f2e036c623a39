package com.belritix.smartmansions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.TourMapViewFragment;

/**
 * The tour's map alone. A room chosen on it goes back to the tour as the result.
 */
public class FloorMapActivity extends FragmentActivity {

    protected String mMansionId;
    protected TTour mTour;
    protected int mRoomPosition;
    protected int mTourType;
    private boolean mIgnoreMapClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        mMansionId = getIntent().getStringExtra(TourActivity.EXTRA_MANSION_ID);
        mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId)
                .findTourByName(getIntent().getStringExtra(TourActivity.EXTRA_TOUR_NAME));
        mRoomPosition = getIntent().getIntExtra(TourActivity.EXTRA_ROOM_POSITION, 0);
        mTourType = getIntent().getIntExtra(TourActivity.EXTRA_TOUR_TYPE, 0);
        // The map fragment keeps its tour only in a field, so a re-created activity replaces the
        // restored one, which has no tour, with a new one. commitNow does so before the restored
        // one builds its view.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map_container, new TourMapViewFragment(mTour, mRoomPosition, mTourType))
                .commitNow();
    }

    protected int getLayoutResource() {
        return R.layout.activity_floor_map;
    }

    /**
     * True asks the map to take its next zoom change as not made by the user.
     */
    public void setIgnoreMapClick(boolean ignoreMapClick) {
        mIgnoreMapClick = ignoreMapClick;
    }

    public boolean getIgnoreMapClick() {
        return mIgnoreMapClick;
    }
}
