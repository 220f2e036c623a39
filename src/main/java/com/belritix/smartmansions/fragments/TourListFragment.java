/*
 * Shows the rooms of one tour in an expandable list grouped by floor, lets the user filter that
 * list with a search string, and hands the chosen room back to the hosting activity as a result.
 * onViewCreated restores its arguments, looks up the tour through the application object, builds
 * the floor headers and per-floor child lists, and gives them to the adapter. Search results and
 * the back button rebuild the same two shared collections and push them into the existing adapter.
 * Tapping a row finishes the activity with that room's position, tapping its icon opens the
 * transcript popup, and unavailable rooms in a type 1 tour show a buy prompt instead.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.tools.MapExpandableListAdapter;
import com.belritix.smartmansions.tools.OnChildIconClickListener;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourListFragment extends Fragment implements OnChildIconClickListener, TourMapActivity.SearchExecuted {

    private static final String TAG = "TourListFragment";
    private ExpandableListView mExpListView;
    private MapExpandableListAdapter mListAdapter;
    /**
     * Floor headers in display order. Each header's label is the key into listChildData.
     * prepareListData replaces both collections, and a search clears them in place, so the adapter
     * must be handed them again after either one.
     */
    List<FloorListItem> listHeaderData;
    HashMap<String, List<FloorListItem>> listChildData;
    /**
     * Null when the tour name or mansion id is empty or there is no activity. prepareListData then
     * leaves both lists empty.
     */
    private TTour mTour;
    private String mTourName;
    private String mMansionId;
    /**
     * Index, in the tour's room list, of the current stop. The row built for that index gets the
     * current-audio icon instead of the transcript icon.
     */
    private int mRoomPosition;
    private String mFloorName;
    /**
     * Blocks a second transcript popup. showTranscript clears it when it launches one, and
     * onResume sets it again, so icon taps are ignored until this screen is resumed.
     */
    private boolean visitTranscript;
    private Activity mContext;
    /**
     * When this is 1, rooms whose available text is "No" open the buy prompt instead of the room
     * or its transcript. Any other value lets every room through.
     */
    private int mTourType = 0;
    private LinearLayout mEmptyView;
    private Button mBackButton;

    public TourListFragment() {

    }

    /**
     * These values are saved with the fragment's state, so a fragment re-created through the
     * empty constructor reads them back in onViewCreated.
     */
    public TourListFragment(String mansionId, String tourName, int roomPosition, String floorName, int tourType) {
        mTourName = tourName;
        mMansionId = mansionId;
        mRoomPosition = roomPosition;
        mFloorName = floorName;
        mTourType = tourType;
        visitTranscript = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read back in onViewCreated. visitTranscript is not saved here,
        // because onResume sets it.
        outState.putString("mansion_id", mMansionId);
        outState.putString("tour_name", mTourName);
        outState.putInt("room_position", mRoomPosition);
        outState.putString("floor_name", mFloorName);
        outState.putInt("tour_type", mTourType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_map_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored state overrides whatever the constructor set, which is why the fields are
        // read here rather than relied on from the constructor.
        if (savedInstanceState != null) {
            mMansionId = savedInstanceState.getString("mansion_id");
            mTourName = savedInstanceState.getString("tour_name");
            mRoomPosition = savedInstanceState.getInt("room_position");
            mFloorName = savedInstanceState.getString("floor_name");
            mTourType = savedInstanceState.getInt("tour_type");
        }
        if (getActivity() != null) {
            ((SmartMansionApplication) getActivity().getApplication()).getInstrumentation().visitScreen("TourListFragment");
            ((SmartMansionApplication) getActivity().getApplication()).getInstrumentation().event("TourListFragment", mFloorName);
        }
        if (TextUtils.isEmpty(mTourName) || TextUtils.isEmpty(mMansionId) || getActivity() == null) {
            mTour = null;
        } else {
            // mContext is assigned only in this branch. goToRoom and showTranscript both depend on
            // it, and goToRoom does nothing while it is null.
            mContext = getActivity();
            mTour = ((SmartMansionApplication) getActivity().getApplication()).
                    getSmartMansionApp().getMansion(mMansionId).findTourByName(mTourName);
        }
        ((TourMapActivity) getActivity()).setSearchExcutedListener(this);
        // These views must exist before prepareListData and showEmptyView run, because
        // showEmptyView touches both the list and the empty view.
        mExpListView = (ExpandableListView) view.findViewById(R.id.map_floor_item_list);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mBackButton = (Button) view.findViewById(R.id.button_back);
        // Discards any search filter and rebuilds the full list from the tour.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareListData();
                showEmptyView(false);
                mListAdapter.setListDataHeader(listHeaderData);
                mListAdapter.setListDataChild(listChildData);
                mListAdapter.notifyDataSetChanged();
            }
        });
        // The lists are built before the adapter is created, so the adapter never receives null
        // collections.
        prepareListData();
        mListAdapter = new MapExpandableListAdapter(getActivity(), listHeaderData, listChildData, this);
        mExpListView.setAdapter(mListAdapter);
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
                onChildItemClick(group, child);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        visitTranscript = true;
    }

    /**
     * group and child are positions within the current, possibly filtered, lists. The header label
     * leads to the child list, and the item's stored room position, not the child index,
     * identifies the room. A filtered row therefore still resolves to the right room.
     */
    public void onChildItemClick(int group, int child) {
        FileLog.d(TAG, "onChildItemClick called for Child Position " + child + "& Group Position " + group);
        FloorListItem data = null;
        if (listChildData != null && !listChildData.isEmpty() && listHeaderData != null
                && mTour != null && mTour.getRoomList() != null) {
            String key = listHeaderData.get(group).getMenuItemLabel();
            data = listChildData.get(key).get(child);
            // The purchase check runs before navigation, so a locked room in a type 1 tour never
            // reaches goToRoom.
            if (mTourType == 1
                    && data.getListItemAvailable() != null &&
                    data.getListItemAvailable().equalsIgnoreCase("No")) {
                sendEventTracking("Demo Floor List Selection", String.valueOf(child));
                showBuyTourPopup();
            } else {
                goToRoom(data.getRoomPosition());
            }
        }
    }

    /**
     * Returns the room index to the caller as a RESULT_OK extra and closes the activity.
     */
    private void goToRoom(int roomPosition) {
        if (mContext != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_room_position", roomPosition);
            mContext.setResult(Activity.RESULT_OK, intent);
            mContext.finish();
        }
    }

    /**
     * Returns false when the fragment has no context. Otherwise it returns the instrumentation's
     * own result.
     */
    protected boolean sendEventTracking(String category, String label) {
        return getContext() != null && ((SmartMansionApplication) mContext.getApplication()).getInstrumentation().event(category, label);
    }

    private void prepareListData() {
        listHeaderData = new ArrayList<FloorListItem>();
        listChildData = new HashMap<String, List<FloorListItem>>();
        if (mTour == null) {
            return;
        }
        // Adding child data
        String floorName = "";
        // A header is added each time the floor name differs from the previous room's. For
        // example, rooms on floors G, G, 1 give the headers G and 1. For each header,
        // prepareChildListData scans the whole room list.
        for (TMansionRoom room : mTour.getRoomList()) {
            if (TextUtils.isEmpty(floorName) || !floorName.equals(room.getFloorName())) {
                listHeaderData.add(new FloorListItem(room.getFloorName()));
                listChildData.put(room.getFloorName(), prepareChildListData(room.getFloorName()));
            }
            floorName = room.getFloorName();
        }
    }

    /**
     * Collects every room whose floor matches, ignoring case, and labels each one "number title".
     * The loop index is stored as the room position, so later clicks map back to the tour's room
     * list.
     */
    private List<FloorListItem> prepareChildListData(String floorName) {
        List<FloorListItem> floorListData = new ArrayList<>();
        for (int position = 0; position < mTour.getRoomList().size(); position ++) {
            TMansionRoom room = mTour.getRoomList().get(position);
            String roomTitle = room.getRoomTitle();
            String roomNumber = room.getRoomNumber();
            if (!TextUtils.isEmpty(floorName) && floorName.equalsIgnoreCase(room.getFloorName())) {
                FloorListItem item = getRoomChildItem(roomNumber + " " + roomTitle, position, room.getFloorName(), room.getTranscript(), room.getRoomStopAvailableText());
                floorListData.add(item);
            }
        }
        return floorListData;
    }

    private FloorListItem getRoomChildItem(String roomLabel, int position, String floorName, String transcript, String stopAvailableText) {
        // With mRoomPosition 3, only the item built for room index 3 gets the current-audio icon.
        // In search results this still holds, because those results also pass the original index.
        boolean isCurrentStop = (position == mRoomPosition);

        return new FloorListItem(roomLabel,
                (isCurrentStop ? R.drawable.icon_current_audio_tour : R.drawable.icon_transcript),
                floorName, transcript, position, stopAvailableText);
    }

    /**
     * Called by the adapter when a row's icon is tapped. It is ignored while a transcript popup
     * launched from here has not yet been followed by onResume.
     */
    @Override
    public void onChildIconClicked(int group, int child) {
        if (visitTranscript) {
            goToRoomTranscript(group, child);
        }
    }

    private void goToRoomTranscript(int group, int child) {
        FileLog.d(TAG, "goToRoomTranscript called for childPosition " + child + " Group Position " + group);
        FloorListItem data = null;
        // Unlike onChildItemClick, this path does not require mTour. It needs only the lists that
        // are built.
        if (listChildData != null && !listChildData.isEmpty() && listHeaderData != null) {
            String key = listHeaderData.get(group).getMenuItemLabel();
            data = listChildData.get(key).get(child);
            FileLog.d(TAG, "goToRoomTranscript for Room Number " + data.getExtraData());
            if (mTourType == 1
                    && data.getListItemAvailable() != null &&
                    data.getListItemAvailable().equalsIgnoreCase("No")) {
                sendEventTracking("Demo Floor List Selection", String.valueOf(child));
                visitTranscript = true;
                showBuyTourPopup();
            } else {
                showTranscript(data.getExtraData());
            }
        }
    }

    private void showTranscript(String transcript) {
        FileLog.d(TAG, "showTranscript with data : " + transcript);
        // For an empty transcript the flag stays set, so the icon remains usable.
        if (!TextUtils.isEmpty(transcript)) {
            visitTranscript = false;
            TranscriptPopupActivity.launchPopup(mContext, transcript);
        } else {
            FileLog.d(TAG, "transcript is empty");
        }
    }

    @Override
    public void onSearchExecuted(String searchString) {
        FileLog.d(TAG, "onSearchExecuted with query : " + searchString);
        String floorName = "";
        // The list is shown again unless this search finds no room.
        showEmptyView(false);
        // An empty search string restores the full list. This is the same result as the back
        // button, but it leaves the empty view hidden.
        if (!TextUtils.isEmpty(searchString)) {
            listHeaderData.clear();
            listChildData.clear();
            SparseArray<TMansionRoom> searchRoomMap = getSearchedRoom(searchString);
            // When nothing matches, the lists stay cleared and the empty view replaces the list.
            // The adapter is still updated below with the empty collections.
            if (searchRoomMap.size() <= 0) {
                showEmptyView(true);
            } else {
                // SparseArray iterates its keys in ascending order, so the rooms come out in
                // room-list order and are grouped by floor in the same way prepareListData groups
                // them.
                for (int i = 0; i < searchRoomMap.size(); i++) {
                    TMansionRoom room = searchRoomMap.get(searchRoomMap.keyAt(i));
                    if (TextUtils.isEmpty(floorName) || !floorName.equals(room.getFloorName())) {
                        listHeaderData.add(new FloorListItem(room.getFloorName()));
                        listChildData.put(room.getFloorName(), prepareSearchChildListData(room.getFloorName(), searchRoomMap));
                    }
                    floorName = room.getFloorName();
                }
            }
        } else {
            prepareListData();
        }
        mListAdapter.setListDataHeader(listHeaderData);
        mListAdapter.setListDataChild(listChildData);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Matches rooms whose title, number, transcript or floor name contains the search string,
     * ignoring case. Results are keyed by room index, so a room that matches several fields is
     * stored only once. For example, "hall" matches a title of "Great Hall". If mTour is null, the
     * loop throws, and the catch returns an empty map.
     */
    private SparseArray<TMansionRoom> getSearchedRoom(String str) {
        SparseArray<TMansionRoom> searchRoomMap = new SparseArray<TMansionRoom>();
        String searchStr = "";
        if (!TextUtils.isEmpty(str)) {
            searchStr = str.toLowerCase();
        }
        try {
            for (int i = 0; i < mTour.getRoomList().size() ; i++) {
                TMansionRoom room = mTour.getRoomList().get(i);
                String roomTitle = room.getRoomTitle();
                String roomNumber = room.getRoomNumber();
                String transcript = room.getTranscript();
                String floorName = room.getFloorName();
                if (!TextUtils.isEmpty(roomTitle) && roomTitle.toLowerCase().contains(searchStr)) {
                    searchRoomMap.put(i, room);
                }
                if (!TextUtils.isEmpty(roomNumber) && roomNumber.toLowerCase().contains(searchStr)) {
                    searchRoomMap.put(i, room);
                }
                if (!TextUtils.isEmpty(transcript) && transcript.toLowerCase().contains(searchStr)) {
                    searchRoomMap.put(i, room);
                }
                if (!TextUtils.isEmpty(floorName) && floorName.toLowerCase().contains(searchStr)) {
                    searchRoomMap.put(i, room);
                }
            }
        } catch (Exception e) {
            FileLog.d(TAG, "Something wend wrong while preparing search list" + e);
        }
        return searchRoomMap;
    }

    /**
     * Builds a floor's child list only from the matched rooms. It passes each room's original
     * index, so the current-stop icon and goToRoom stay correct for filtered rows.
     */
    private List<FloorListItem> prepareSearchChildListData(String floorName, SparseArray<TMansionRoom> searchRoomMap) {
        List<FloorListItem> floorListData = new ArrayList<FloorListItem>();
        for (int i = 0 ; i < searchRoomMap.size() ; i++) {
            int position = searchRoomMap.keyAt(i);
            TMansionRoom room = searchRoomMap.get(position);
            if (!TextUtils.isEmpty(floorName) && floorName.equalsIgnoreCase(room.getFloorName())) {
                floorListData.add(getRoomChildItem(room.getRoomNumber() + " " + room.getRoomTitle(), position, room.getFloorName(), room.getTranscript(), room.getRoomStopAvailableText()));
            }
        }
        return floorListData;
    }

    /**
     * Exactly one of the list and the empty view is visible at a time.
     */
    private void showEmptyView(boolean isVisible) {
        mEmptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mExpListView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void showBuyTourPopup() {
        // The dialog is built only while the fragment is attached, because it needs the activity
        // and string resources.
        if (isAdded() && getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getString(R.string.buy_tour_message));
            alertDialog.setNeutralButton(getString(R.string.popup_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands the buy request back to the caller as a boolean extra in place of a
                    // room position, then closes the activity.
                    Intent intent = new Intent();
                    intent.putExtra("extra_tour_buy_command", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }
}
