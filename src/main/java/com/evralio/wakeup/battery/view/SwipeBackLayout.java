/*
 * Wraps its first child and lets a ViewDragHelper move it along the one axis that dragEdge
 * selects. Touches reach the helper only while pull-to-back is on and a child exists. The helper's
 * callback clamps positions, records draggingOffset, reports fractions to the listener and, on
 * release, settles the child either back home or fully off-screen. computeScroll drives that
 * settle frame by frame, and the Activity context is finished once the child rests a full range
 * away. onLayout reads draggingOffset so that a relayout during a drag keeps the child where it
 * is.
 */
package com.evralio.wakeup.battery.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one content view that the user can drag away towards the drag edge's far side. Dragged
 * past a third of the layout (or flung), the content slides out and the hosting Activity finishes;
 * otherwise it slides back.
 */
public class SwipeBackLayout extends ViewGroup {

    /**
     * The side the drag starts from: LEFT drags to the right, TOP drags down, and so on.
     */
    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface SwipeBackListener {
        /**
         * @param fractionScrolled       distance dragged over the whole size, 0..1
         * @param fractionDragTowardsEnd distance dragged over the finishing distance, 0..1
         */
        void onViewPositionChanged(float fractionScrolled, float fractionDragTowardsEnd);
    }

    /**
     * Fraction of the drag range past which a release finishes; for example, a 1080 px wide layout
     * finishes once the child is dragged beyond 360 px.
     */
    private static final float FINISH_FRACTION = 1f / 3f;
    /**
     * Release speed along the finishing direction, in pixels per second as ViewDragHelper reports
     * it, above which the swipe finishes whatever the distance.
     */
    private static final float FLING_VELOCITY = 2000f;

    private DragEdge dragEdge = DragEdge.LEFT;
    private boolean enablePullToBack = true;
    private final ViewDragHelper dragHelper;
    private SwipeBackListener swipeBackListener;
    private View target;
    /**
     * Absolute distance of the child from its rest position on the drag axis, updated on every
     * helper move; zero means the child is at rest.
     */
    private int draggingOffset;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1.0 keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.swipeBackListener = listener;
    }

    public void setEnablePullToBack(boolean enable) {
        this.enablePullToBack = enable;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int getDragRange() {
        // Full size along the drag axis; both the finish threshold and the off-screen end position
        // are taken from it.
        return isHorizontal() ? getWidth() : getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the first child is measured and dragged. The layout always takes the full size of
        // its specs and forces the child to exactly that size.
        if (getChildCount() > 0) {
            target = getChildAt(0);
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (target == null) return;
        int left = target.getLeft();
        int top = target.getTop();
        // At rest the child is pinned to the origin. During a drag its current position is kept,
        // because otherwise any layout pass would snap it back.
        if (draggingOffset == 0) {
            left = 0;
            top = 0;
        }
        target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When pull-to-back is disabled or there is no child, the layout behaves as a plain
        // ViewGroup and never intercepts touches.
        if (!enablePullToBack || target == null) return super.onInterceptTouchEvent(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enablePullToBack || target == null) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        // Every event is consumed so that the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the child one step per frame and keeps returning true until
        // the child arrives.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void finishActivity() {
        // In a non-Activity context, a finished swipe leaves the content off-screen and nothing is
        // finished.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Capture is refused while pull-to-back is off, even if a gesture began earlier.
            return child == target && enablePullToBack;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A zero range on the cross axis tells the helper not to capture drags in that
            // direction.
            return isHorizontal() ? getDragRange() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getDragRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The child may move only between 0 and the full width toward the far side; with width
            // 1080, a raw left of -50 gives 0 and 1200 gives 1080. TOP and BOTTOM lock x at 0.
            if (dragEdge == DragEdge.LEFT) return Math.min(Math.max(left, 0), getWidth());
            if (dragEdge == DragEdge.RIGHT) return Math.min(Math.max(left, -getWidth()), 0);
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) return Math.min(Math.max(top, 0), getHeight());
            if (dragEdge == DragEdge.BOTTOM) return Math.min(Math.max(top, -getHeight()), 0);
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Worked example: with range 1920 and top 480, fractionScrolled is 0.25 and
            // fractionDragTowardsEnd is 0.75; from top 640 upward the second value stays at 1.
            draggingOffset = Math.abs(isHorizontal() ? left : top);
            int range = getDragRange();
            // Before the first layout the range is 0 and the division would give a non-finite
            // fraction, so no callback fires then.
            if (swipeBackListener != null && range > 0) {
                float fractionScrolled = (float) draggingOffset / range;
                float fractionDragTowardsEnd = Math.min(1f, fractionScrolled / FINISH_FRACTION);
                swipeBackListener.onViewPositionChanged(fractionScrolled, fractionDragTowardsEnd);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int range = getDragRange();
            float velocity;
            // Velocity is turned so that a positive value always means movement toward the
            // finishing side; for RIGHT, a leftward fling with xvel -2500 becomes 2500 and
            // finishes.
            switch (dragEdge) {
                case LEFT: velocity = xvel; break;
                case RIGHT: velocity = -xvel; break;
                case TOP: velocity = yvel; break;
                default: velocity = -yvel; break;
            }
            // Either test alone is enough: with range 1080, the offset must exceed 360 px, or the
            // fling must be faster than 2000.
            boolean finish = draggingOffset > range * FINISH_FRACTION || velocity > FLING_VELOCITY;
            int finalLeft = 0;
            int finalTop = 0;
            if (finish) {
                switch (dragEdge) {
                    case LEFT: finalLeft = range; break;
                    case RIGHT: finalLeft = -range; break;
                    case TOP: finalTop = range; break;
                    default: finalTop = -range; break;
                }
            }
            // settleCapturedViewAt returns false when the child already sits at the target, and
            // only then is the Activity finished here. Otherwise, onViewDragStateChanged finishes
            // it when the animation ends.
            if (dragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            } else if (finish) {
                finishActivity();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Runs when a settle ends. Only a child that has moved the full range finishes the
            // Activity; a settle back to 0 does nothing.
            if (state == ViewDragHelper.STATE_IDLE && draggingOffset >= getDragRange() && getDragRange() > 0) {
                finishActivity();
            }
        }
    }
}
