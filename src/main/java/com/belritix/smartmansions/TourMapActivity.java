/*
 * Extends the map-only screen with its own layout. The inherited onCreate places the map fragment,
 * and then a room-list fragment for the current room's floor is added. The search field forwards
 * each search submission to a single registered listener.
 */
package com.belritix.smartmansions;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belritix.smartmansions.fragments.TourListFragment;

/**
 * The tour's map with its room list below and a search field over both.
 */
public class TourMapActivity extends FloorMapActivity {

    public interface SearchExecuted {
        void onSearchExecuted(String searchString);
    }

    /**
     * Holds only one listener at a time; a later registration replaces the earlier one.
     */
    private SearchExecuted mSearchExecuted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list fragment is added only on first creation; after a re-creation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            String floorName = mTour.getRoomList().get(mRoomPosition).getFloorName();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_container, new TourListFragment(mMansionId, mTour.getName(),
                            mRoomPosition, floorName, mTourType))
                    .commit();
        }
        EditText searchField = (EditText) findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false for other actions, or when no listener is set, lets the editor's
                // default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchExecuted != null) {
                    mSearchExecuted.onSearchExecuted(view.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_tour_map;
    }

    public void setSearchExcutedListener(SearchExecuted searchExecuted) {
        mSearchExecuted = searchExecuted;
    }
}
