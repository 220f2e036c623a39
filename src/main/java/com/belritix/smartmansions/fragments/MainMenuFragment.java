/*
 * Builds the sliding menu list from the feature flags, with a tour entry and a download entry,
 * each present only when enabled. A tap is matched back to its entry by the entry's text. The tour
 * entry starts the start mansion's first demo tour. The download entry opens the download screen,
 * or just closes the menu when already on that screen.
 */
package com.belritix.smartmansions.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TTour;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * The sliding menu's entries: the enabled menus whose screens this app holds.
 */
public class MainMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Cleared and rebuilt in each onCreateView, so it matches the flags at that moment and a
     * re-created view does not repeat entries.
     */
    private final ArrayList<String> mEntries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FeatureConfiguration features = ((SmartMansionApplication) getActivity().getApplication())
                .getFeatureConfiguration();
        mEntries.clear();
        if (features.isTourMenuEnabled()) {
            mEntries.add(getString(R.string.menu_tour));
        }
        if (features.isDownloadMenuEnabled()) {
            mEntries.add(getString(R.string.menu_download));
        }
        ListView menu = new ListView(getActivity());
        menu.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mEntries));
        menu.setOnItemClickListener(this);
        return menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries are told apart by their text rather than their position, because a disabled
        // entry shifts the positions.
        if (mEntries.get(position).equals(getString(R.string.menu_tour))) {
            openDemoTour();
        } else if (getActivity() instanceof DownloadToursPopupActivity) {
            // The download entry: on the download screen the menu just closes.
            ((SlidingFragmentActivity) getActivity()).getSlidingMenu().toggle();
        } else {
            DownloadToursPopupActivity.launchPopup(getActivity(), 0, getString(R.string.start_mansion_id));
        }
    }

    /**
     * Starts the start mansion's demo tour with the extras the download screen passes.
     */
    private void openDemoTour() {
        String mansionId = getString(R.string.start_mansion_id);
        // Takes the first tour whose type is demo, ignoring case, in the mansion's file order; if
        // there is none, nothing starts. An unknown start id makes getMansion return null, and
        // this line then throws.
        for (TTour tour : ((SmartMansionApplication) getActivity().getApplication()).getSmartMansionApp()
                .getMansion(mansionId).getTourMap().values()) {
            if ("demo".equalsIgnoreCase(tour.getTourType())) {
                // The autoplay extra is not set, so TourActivity reads it as false.
                startActivity(new Intent(getActivity(), TourActivity.class)
                        .putExtra(TourActivity.EXTRA_MANSION_ID, mansionId)
                        .putExtra(TourActivity.EXTRA_TOUR_NAME, tour.getName()));
                return;
            }
        }
    }
}
