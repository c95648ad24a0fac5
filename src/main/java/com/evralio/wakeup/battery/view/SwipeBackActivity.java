/*
 * A base activity that puts every subclass layout inside a SwipeBackLayout under a RelativeLayout
 * root. onCreate sets the layout from getLayoutResId, turns pull-to-back off, then calls
 * initViews. Subclasses can therefore find their views in initViews and may re-enable swiping
 * there. The activity also acts as the swipe listener.
 */
package com.evralio.wakeup.battery.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class SwipeBackActivity extends AppCompatActivity
        implements SwipeBackLayout.SwipeBackListener{

    private SwipeBackLayout swipeBackLayout;
    private RelativeLayout rootLayout;

    public abstract int getLayoutResId();
    public abstract void initViews();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        getSwipeBackLayout().setEnablePullToBack(false);
        initViews();
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(wrapWithSwipeLayout());
        // Inflated with no parent, so the layout parameters on the layout's root element are not
        // applied before it is added to the swipe layout.
        final View view = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(view);
    }

    private View wrapWithSwipeLayout() {
        rootLayout = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        rootLayout.addView(swipeBackLayout);
        return rootLayout;
    }

    /**
     * swipeBackLayout exists only after setContentView has run, so this method and
     * getSwipeBackLayout are for use from initViews onward.
     */
    public void setDragEdge(final SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(final float fractionScrolled, final float fractionDragTowardsEnd) {
    }

}
