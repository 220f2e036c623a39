/*
 * Adapts floors and their rooms to an expandable list. Each group is a header item, and its
 * children are found by looking up the header's label in the child map. The setters replace the
 * data without notifying the list, so a caller that swaps data must call notifyDataSetChanged. Ids
 * are plain positions and are not stable. A room row's icon reports its group and child positions
 * to the listener, apart from clicks on the row itself.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FloorListItem;

import java.util.HashMap;
import java.util.List;

/**
 * Floors as groups and their rooms as children. A tap on a room's icon goes to the listener.
 */
public class MapExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private List<FloorListItem> mListDataHeader;
    /**
     * Keyed by each header's menu label; every header label needs an entry here for the child
     * lookups to work.
     */
    private HashMap<String, List<FloorListItem>> mListDataChild;
    private final OnChildIconClickListener mIconClickListener;

    public MapExpandableListAdapter(Context context, List<FloorListItem> listDataHeader,
            HashMap<String, List<FloorListItem>> listDataChild, OnChildIconClickListener listener) {
        mContext = context;
        mListDataHeader = listDataHeader;
        mListDataChild = listDataChild;
        mIconClickListener = listener;
    }

    public void setListDataHeader(List<FloorListItem> listDataHeader) {
        mListDataHeader = listDataHeader;
    }

    public void setListDataChild(HashMap<String, List<FloorListItem>> listDataChild) {
        mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    private List<FloorListItem> getChildren(int groupPosition) {
        // Two headers with the same label share one child list.
        return mListDataChild.get(mListDataHeader.get(groupPosition).getMenuItemLabel());
    }

    @Override
    public FloorListItem getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public FloorListItem getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds returning false tells the list that they change
        // when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Headers use the platform's one-line expandable item layout, with the text in text1.
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getMenuItemLabel());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_room, parent, false);
        }
        FloorListItem item = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.room_label)).setText(item.getMenuItemLabel());
        ImageView icon = (ImageView) convertView.findViewById(R.id.room_icon);
        icon.setImageResource(item.getIconRes());
        // Set on every bind, because a recycled row would otherwise report the positions of the
        // row it showed before.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIconClickListener.onChildIconClicked(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children stay selectable, so a click on the row reaches the list's child click listener
        // separately from the icon tap.
        return true;
    }
}
