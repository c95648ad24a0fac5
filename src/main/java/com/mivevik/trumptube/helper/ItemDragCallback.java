/*
 * Connects a RecyclerView's ItemTouchHelper to two listeners: the required MoveListener gets each
 * step of a drag as it happens, and the optional ClearListener gets one call when the gesture
 * ends. Nothing here changes the data, so the adapter's order changes only as far as the
 * MoveListener applies each move.
 */
package com.mivevik.trumptube.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the tiles of a grid be dragged in all four directions (no swipe). Each move is handed to
 * the MoveListener; when a dragged tile is dropped, the ClearListener is told so it can store the
 * new order.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    public interface MoveListener {
        void onItemMoved(int fromPosition, int toPosition);
    }

    public interface ClearListener {
        void onCleared();
    }

    private final MoveListener moveListener;
    private ClearListener clearListener;

    public ItemDragCallback(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public ItemDragCallback setClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
        return this;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // The swipe flags are 0, so onSwiped is never called and its empty body is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper that the move took place, so the next step of the
        // drag is measured from the target's position.
        moveListener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (clearListener != null) {
            clearListener.onCleared();
        }
    }
}
