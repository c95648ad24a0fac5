/*
 * Acts as a header above a RecyclerView. An item decoration reserves space equal to the header's
 * size plus margins before the first items, and the header is translated by the list's scroll
 * offset so it appears to scroll with the content. ScrollHelper wraps the RecyclerView: it reads
 * scroll offset and range, pushes sizes into the decoration and forwards touches.
 * LayoutManagerHolder answers whether item 0 is visible and whether layout is reversed. Once item
 * 0 scrolls out of view the header is made invisible, while the caller's requested visibility is
 * kept apart so it comes back afterwards. Touches the RecyclerView would intercept are passed to
 * it, shifted by how far the header moved since the gesture began.
 */
package com.mivevik.trumptube;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * RecyclerView header view which honors scroll, margins and works with {@link LinearLayoutManager}
 * and {@link GridLayoutManager}.
 */
public class RecyclerViewHeader extends LinearLayout {

    // state
    private boolean vertical;
    /**
     * Visibility requested through setVisibility. While hidden is true, it differs from the view's
     * real visibility.
     */
    private int visibility = View.VISIBLE;
    /**
     * Gates both the layout work in onLayout and touch interception; while false, neither runs.
     */
    private boolean enabled;
    /**
     * Set for every event in onInterceptTouchEvent and read by onTouchEvent to decide whether to
     * forward to the RecyclerView.
     */
    private boolean intercepting;
    /**
     * computeOffset value recorded on the intercepted ACTION_MOVE, used as the reference for
     * correcting later touch coordinates.
     */
    private int touchStartOffset;
    /**
     * True when the list has items and item 0 is not visible; the header is then forced INVISIBLE
     * regardless of the requested visibility.
     */
    private boolean hidden = false;

    // helpers
    private ScrollHelper scrollHelper;
    private LayoutManagerHolder layoutHelper;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds at most one kind of manager, checked linear first. With neither set, isAtStart and
     * isReversed both report false.
     */
    private static class LayoutManagerHolder {

        @Nullable
        private LinearLayoutManager linearManager;
        @Nullable
        private GridLayoutManager gridManager;

        /**
         * True only when position 0 is the first visible item, even if partly visible. For an
         * empty list findFirstVisibleItemPosition returns -1, so the result is false.
         */
        public final boolean isAtStart() {
            final boolean atStart;
            if (linearManager != null) {
                atStart = linearManager.findFirstVisibleItemPosition() == 0;
            } else if (gridManager != null) {
                atStart = gridManager.findFirstVisibleItemPosition() == 0;
            } else {
                atStart = false;
            }
            return atStart;
        }

        public final boolean isReversed() {
            final boolean reverse;
            if (linearManager != null) {
                reverse = linearManager.getReverseLayout();
            } else if (gridManager != null) {
                reverse = gridManager.getReverseLayout();
            } else {
                reverse = false;
            }
            return reverse;
        }
    }

    private static class ScrollHelper {

        @NonNull
        private RecyclerView recyclerView;
        private HeaderItemDecoration decoration;

        /**
         * The offsets are stored at once, but invalidation is posted to a later pass of the
         * message loop. This is called from onLayout, and RecyclerView rejects decoration
         * invalidation while it is computing layout; the check in invalidateDecorations skips it
         * if layout is still in progress then.
         */
        public final void updateDecoration(int verticalOffset, int horizontalOffset) {
            if (decoration != null) {
                decoration.setVerticalOffset(verticalOffset);
                decoration.setHorizontalOffset(horizontalOffset);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidateDecorations();
                    }
                });
            }
        }

        private void invalidateDecorations() {
            if (!recyclerView.isComputingLayout()) {
                recyclerView.invalidateItemDecorations();
            }
        }

        public final int getScrollOffset(boolean vertical) {
            final int offset;
            if (vertical) {
                offset = recyclerView.computeVerticalScrollOffset();
            } else {
                offset = recyclerView.computeHorizontalScrollOffset();
            }
            return offset;
        }

        /**
         * Content extent minus the visible extent, which is the largest scroll offset. Example:
         * content 3000 px tall in a 1000 px view gives 2000.
         */
        public final int getScrollRange(boolean vertical) {
            final int range;
            if (vertical) {
                range = recyclerView.computeVerticalScrollRange() - recyclerView.getHeight();
            } else {
                range = recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth();
            }
            return range;
        }


        /**
         * A null adapter or zero items gives false, which keeps the header visible in
         * updatePosition.
         */
        public final boolean hasItems() {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            return adapter != null && adapter.getItemCount() != 0;
        }

        public boolean interceptTouch(MotionEvent event) {
            return recyclerView.onInterceptTouchEvent(event);
        }

        public boolean handleTouch(MotionEvent event) {
            return recyclerView.onTouchEvent(event);
        }
    }

    /**
     * Uses super.setVisibility so the forced INVISIBLE does not overwrite the stored request.
     * Translation is only updated while shown, so a hidden header keeps its last translation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updatePosition() {
        hidden = scrollHelper.hasItems() && !layoutHelper.isAtStart();
        super.setVisibility(hidden ? View.INVISIBLE : visibility);

        if (!hidden) {
            int offset = computeOffset();
            if (vertical) {
                setTranslationY(offset);
            } else {
                setTranslationX(offset);
            }
        }
    }

    /**
     * Normal layout returns minus the scroll offset: scrolled 120 px gives a translation of -120,
     * moving the header up with the content. Reversed layout measures from the far end: range 2000
     * and offset 1900 give 100, and at offset 2000 the header sits at 0.
     */
    private int computeOffset() {
        int offset = scrollHelper.getScrollOffset(vertical);
        int range = 0;
        if (layoutHelper.isReversed()) {
            range = scrollHelper.getScrollRange(vertical);
        }
        return range - offset;
    }

    /**
     * Only stored while hidden, so updatePosition applies it once item 0 is back in view.
     */
    @Override
    public final void setVisibility(int visibility) {
        this.visibility = visibility;
        if (!hidden) {
            // while hidden, the requested visibility is only stored
            super.setVisibility(this.visibility);
        }
    }

    /**
     * Returns the requested value, not the real one, so callers see what they set even while the
     * header is forced INVISIBLE.
     */
    @Override
    public final int getVisibility() {
        return this.visibility;
    }

    /**
     * Runs only when bounds changed and the header is enabled. Margins count only with
     * MarginLayoutParams. Example: height 200 with top margin 16 and bottom margin 8 gives a
     * vertical offset of 224. Both sizes are passed; the decoration uses the one matching the
     * orientation.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && enabled) {
            int height = 0;
            int width = 0;
            if (getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                height = params.topMargin + params.bottomMargin;
                width = params.leftMargin + params.rightMargin;
            }
            height += getHeight();
            width += getWidth();

            scrollHelper.updateDecoration(height, width);
            updatePosition();
        }
    }

    /**
     * Asks the RecyclerView whether it would intercept this event; if so the header claims the
     * gesture. On the move where that happens, the current offset is recorded for onTouchEvent.
     */
    @CallSuper
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        intercepting = enabled && scrollHelper.interceptTouch(event);
        if (intercepting && event.getAction() == MotionEvent.ACTION_MOVE) {
            touchStartOffset = computeOffset();
        }
        return intercepting || super.onInterceptTouchEvent(event);
    }

    /**
     * While intercepting, the header moves as the list scrolls, so positions in its frame drift.
     * The drift is subtracted before forwarding: start -50, now -80 gives 30, so y is reduced by
     * 30. The rebuilt event is single-pointer and keeps only times, action, position and meta
     * state. Returns false after forwarding.
     */
    @CallSuper
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        final boolean result;
        if (intercepting) {
            int offset = computeOffset();
            offset = touchStartOffset - offset;
            int yOffset = vertical ? offset : 0;
            int xOffset = vertical ? 0 : offset;
            event = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    event.getX() - xOffset,
                    event.getY() - yOffset,
                    event.getMetaState()
            );
            scrollHelper.handleTouch(event);
            result = false;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Adds leading space to items whose layout position is below headerItemCount, using the size
     * last pushed by ScrollHelper.updateDecoration.
     */
    private class HeaderItemDecoration extends RecyclerView.ItemDecoration {

        RecyclerViewHeader header;
        private int verticalOffset;
        private int horizontalOffset;
        private int headerItemCount;

        public void setHorizontalOffset(int horizontalOffset) {
            this.horizontalOffset = horizontalOffset;
        }

        public void setVerticalOffset(int verticalOffset) {
            this.verticalOffset = verticalOffset;
        }

        @Override
        public void getItemOffsets(
                Rect outRect,
                View view,
                RecyclerView parent,
                RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Layout positions below headerItemCount count as the header range; all other items
            // get zero offsets.
            boolean atHeaderRange = parent.getChildLayoutPosition(view) < headerItemCount;
            int topOffset = 0;
            int leftOffset = 0;
            if (atHeaderRange && header.vertical) {
                topOffset = verticalOffset;
            }
            if (atHeaderRange && !header.vertical) {
                leftOffset = horizontalOffset;
            }
            // In a reversed layout the first items sit at the bottom or right end, so the space
            // goes on that side. Only the two chosen sides are assigned here; the others keep what
            // the superclass call set.
            if (header.layoutHelper.isReversed()) {
                outRect.bottom = topOffset;
                outRect.right = leftOffset;
            } else {
                outRect.top = topOffset;
                outRect.left = leftOffset;
            }
        }
    }
}
