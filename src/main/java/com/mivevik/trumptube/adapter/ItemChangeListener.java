package com.mivevik.trumptube.adapter;

/**
 * Called with an item count and the lengths added and removed.
 */
public interface ItemChangeListener {
    void onItemsChanged(int count, int addLength, int removeLength);
}
