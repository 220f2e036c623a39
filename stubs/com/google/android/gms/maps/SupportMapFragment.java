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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

/**
 * The map area holds a "My location" button while my-location is on, the info window of the
 * marker last tapped and the markers' titles as a list. A tap on a row is a tap on that marker,
 * a tap on the info window an info-window click; a tap or long press elsewhere is one on the map.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private OnMapReadyCallback mPendingCallback;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mapArea = new LinearLayout(getContext());
        mapArea.setOrientation(LinearLayout.VERTICAL);
        mapArea.setOnClickListener(view -> mMap.clickMap(false));
        mapArea.setOnLongClickListener(view -> mMap.clickMap(true));
        Button myLocationButton = new Button(getContext());
        myLocationButton.setText("My location");
        myLocationButton.setOnClickListener(view -> mMap.clickMyLocationButton());
        FrameLayout infoWindow = new FrameLayout(getContext());
        infoWindow.setOnClickListener(view -> mMap.clickInfoWindow());
        ListView markerList = new ListView(getContext());
        final ArrayAdapter<Marker> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, mMap.getMarkers());
        markerList.setAdapter(adapter);
        markerList.setOnItemClickListener((parent, view, position, id) -> mMap.clickMarker(adapter.getItem(position)));
        mapArea.addView(myLocationButton);
        mapArea.addView(infoWindow);
        mapArea.addView(markerList);
        Runnable changed = () -> {
            adapter.notifyDataSetChanged();
            myLocationButton.setVisibility(mMap.isMyLocationEnabled() ? View.VISIBLE : View.GONE);
            infoWindow.removeAllViews();
            View window = mMap.getInfoWindow();
            if (window != null) {
                infoWindow.addView(window);
            }
        };
        mMap.setOnChanged(changed);
        changed.run();
        return mapArea;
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
