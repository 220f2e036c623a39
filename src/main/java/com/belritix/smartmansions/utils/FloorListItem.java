/*
 * Immutable row data for the room list. The one-argument form makes a header with icon 0, no extra
 * data and room position -1.
 */
package com.belritix.smartmansions.utils;

/**
 * A floor header, or a room under it, in the tour's room list.
 */
public class FloorListItem {

    private final String mMenuItemLabel;
    private final int mIconRes;
    private final String mExtraData;
    /**
     * -1 on items built by the header constructor.
     */
    private final int mRoomPosition;
    private final String mListItemAvailable;

    public FloorListItem(String label) {
        this(label, 0, label, null, -1, null);
    }

    /**
     * The transcript passed here is what getExtraData returns.
     */
    public FloorListItem(String label, int iconRes, String floorName, String transcript,
            int roomPosition, String stopAvailableText) {
        mMenuItemLabel = label;
        mIconRes = iconRes;
        mExtraData = transcript;
        mRoomPosition = roomPosition;
        mListItemAvailable = stopAvailableText;
    }

    public String getMenuItemLabel() {
        return mMenuItemLabel;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public int getRoomPosition() {
        return mRoomPosition;
    }

    public String getListItemAvailable() {
        return mListItemAvailable;
    }
}
