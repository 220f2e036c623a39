/*
 * Stand-in for the Google Maps SDK, which is not served for the support library: a plain map
 * that keeps what is added to it and a camera. It draws no map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

/**
 * Shows the markers' titles as a list; a tap on a row acts as a tap on that marker's info window.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private OnMapReadyCallback mPendingCallback;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView markerList = new ListView(getContext());
        final ArrayAdapter<Marker> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, mMap.getMarkers());
        markerList.setAdapter(adapter);
        mMap.setOnMarkersChanged(adapter::notifyDataSetChanged);
        markerList.setOnItemClickListener((parent, view, position, id) -> mMap.clickInfoWindow(adapter.getItem(position)));
        return markerList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPendingCallback != null) {
            OnMapReadyCallback callback = mPendingCallback;
            mPendingCallback = null;
            callback.onMapReady(mMap);
        }
    }

    /**
     * The map is handed over once this fragment's view exists.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(mMap);
        } else {
            mPendingCallback = callback;
        }
    }
}
