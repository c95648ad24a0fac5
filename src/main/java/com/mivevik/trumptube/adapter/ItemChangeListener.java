package com.mivevik.trumptube.adapter;

/**
 * Called with the group and child position of a history row and the index of the menu entry
 * picked for it.
 */
public interface ItemChangeListener {
    void onItemsChanged(int groupPosition, int childPosition, int menuIndex);
}
