/*
 * Vertical scroll container that holds a table layout with one grid view, and forwards adapter,
 * spacing and column settings to that grid. When groups are enabled, addGroup creates further grid
 * views, kept in three parallel lists of views, ids and names that share one index; adapters are
 * looked up by id through that index. Layout changes are passed on to native code after the normal
 * layout.
 */
package com.midadex.library;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import java.util.ArrayList;

class LJImageSelectionList extends ScrollView {
    private GridView gridView;
    private TableLayout layout;
    private boolean bEnableGroup;
    /**
     * Entries at the same index in gridViewGroups, groupID and groupName belong to one group; the
     * add and clear methods change all three together.
     */
    private ArrayList<GridView> gridViewGroups;
    private ArrayList<Integer> groupID;
    private ArrayList<String> groupName;
    /**
     * Set by setBaseAdapter and never cleared in this class.
     */
    private boolean bBaseAdapterUsed;

    public LJImageSelectionList(Context context) {
        super(context);
        bEnableGroup = false;
        bBaseAdapterUsed = false;
        gridView = new GridView(context);
        layout = new TableLayout(context);
        gridViewGroups = new ArrayList<>();
        groupID =  new ArrayList<>();
        groupName = new ArrayList<>();
        this.setLayoutParams(new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        layout.setLayoutParams(new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        this.addView(layout);
        layout.addView(gridView);
    }

    public boolean isBaseAdapter() {
        return bBaseAdapterUsed;
    }

    public void setBaseAdapter(BaseAdapter adapter) {
        gridView.setAdapter(adapter);
        bBaseAdapterUsed = true;
    }

    public BaseAdapter getBaseAdapter() {
        // Returns null if no adapter was set; an adapter that is not a BaseAdapter throws
        // ClassCastException.
        return (BaseAdapter) gridView.getAdapter();
    }

    public void setColumnWidth(int columnWidth) {
        gridView.setColumnWidth(columnWidth);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        gridView.setVerticalSpacing(verticalSpacing);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    public void setSelection(int position) {
        gridView.setSelection(position);
    }

    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }

    public void setGravity(int gravity) {
        gridView.setGravity(gravity);
    }

    public void setScrollBarDefaultDelayBeforeFade(int scrollFadeDelay) {
        gridView.setScrollBarDefaultDelayBeforeFade(scrollFadeDelay);
    }

    public GridView getBaseView() {
        return gridView;
    }

    public void enableGroups(boolean bEnable) {
        bEnableGroup = bEnable;
    }

    public boolean isGroupEnabled() {
        return bEnableGroup;
    }

    public int getGroupCount() {
        return gridViewGroups.size();
    }

    public GridView getGroupView(int index) {
        // The index is a position in creation order, not a group id; an index out of range throws
        // IndexOutOfBoundsException.
        return gridViewGroups.get(index);
    }

    public int getGroupID(int index) {
        return groupID.get(index);
    }

    public String getGroupName(int index) {
        return groupName.get(index);
    }

    public GridView addGroup(int id, String name) {
        // With groups off, nothing is stored and the caller gets null.
        if (!bEnableGroup)
            return null;
        groupID.add(id);
        groupName.add(name);
        // The new grid is returned for the caller to place; addGroup does not add it to the
        // layout.
        gridViewGroups.add(new GridView(this.getContext()));
        return gridViewGroups.get(gridViewGroups.size()-1);
    }

    /**
     * Leaves the enable flag as it is, so groups can be added again straight away.
     */
    public void clearGroups() {
        groupID.clear();
        groupName.clear();
        gridViewGroups.clear();
    }

    public void setGroupListAdapter(BaseAdapter baseAdapter, int id) {
        // indexOf finds the first match, so with duplicate ids only the earliest group is
        // reachable; an unknown id gives -1 and the call does nothing.
        int index = groupID.indexOf(id);
        if (!bEnableGroup || index < 0 || index >= groupID.size())
            return;
        gridViewGroups.get(index).setAdapter(baseAdapter);
    }

    public BaseAdapter getGroupListAdapter(int id) {
        int index = groupID.indexOf(id);
        if (!bEnableGroup || index < 0 || index >= groupID.size())
            return null;
        return (BaseAdapter) gridViewGroups.get(index).getAdapter();
    }

    public native void nativeOnLayout(boolean changed, int l, int t, int r, int b);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the normal layout so native code sees the placed children.
        nativeOnLayout(changed, l, t, r, b);
    }
}
