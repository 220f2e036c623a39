package com.belritix.smartmansions.fragments;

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
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

/**
 * The sliding menu's entries: the enabled menus whose screens this app holds.
 */
public class MainMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final ArrayList<String> mEntries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FeatureConfiguration features = ((SmartMansionApplication) getActivity().getApplication())
                .getFeatureConfiguration();
        mEntries.clear();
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
        // The download entry is the only one: on the download screen the menu just closes.
        if (getActivity() instanceof DownloadToursPopupActivity) {
            ((SlidingFragmentActivity) getActivity()).getSlidingMenu().toggle();
        } else {
            DownloadToursPopupActivity.launchPopup(getActivity(), 0, getString(R.string.start_mansion_id));
        }
    }
}
