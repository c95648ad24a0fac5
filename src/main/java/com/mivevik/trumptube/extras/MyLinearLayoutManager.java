/*
 * Measures a RecyclerView from all of its items, not only the visible ones, so the list can be
 * sized to its content. onMeasure measures each adapter item through measureItemAt. A horizontal
 * list adds up item widths and a vertical list adds up heights, and the other size comes from the
 * first item. An EXACTLY spec replaces the computed size.
 */
package com.mivevik.trumptube.extras;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MyLinearLayoutManager extends LinearLayoutManager {

	/**
	 * Reused for each item: index 0 gets width plus left and right margins, index 1 gets height
	 * plus top and bottom margins.
	 */
	private int[] childDimensions = new int[2];
	
	public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		final int widthMode = View.MeasureSpec.getMode(widthSpec);
		final int heightMode = View.MeasureSpec.getMode(heightSpec);
		final int widthSize = View.MeasureSpec.getSize(widthSpec);
		final int heightSize = View.MeasureSpec.getSize(heightSpec);
		int width = 0;
		int height = 0;
		// Every adapter item is fetched and measured, so the cost grows with the item count, and
		// with zero items both sizes stay 0. Vertical example: items 40, 60 and 50 tall, with the
		// first 300 wide, give 300 by 150.
		for (int i = 0; i < getItemCount(); i++) {
			measureItemAt(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
			        .makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childDimensions);
			if (getOrientation() == HORIZONTAL) {
				width = width + childDimensions[0];
				if (i == 0) {
					height = childDimensions[1];
				}
			} else {
				height = height + childDimensions[1];
				if (i == 0) {
					width = childDimensions[0];
				}
			}
		}
		// Only EXACTLY overrides the summed size; AT_MOST and UNSPECIFIED keep the content size as
		// computed, with no clamping to the spec size.
		switch (widthMode) {
			case View.MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
		}
		
		switch (heightMode) {
			case View.MeasureSpec.EXACTLY:
				height = heightSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
		}
		
		setMeasuredDimension(width, height);
	}
	
	/**
	 * 测量itemView的宽和高
	 * 
	 * @param recycler
	 * @param position
	 * @param widthSpec
	 * @param heightSpec
	 * @param dimensions
	 */
	private void measureItemAt(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
		
		// The view comes from the recycler and is recycled after measuring, so measuring every
		// position does not keep views out of the pool.
		final View child = recycler.getViewForPosition(position);
		if (child != null) {
			final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
			final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
			child.measure(childWidthSpec, childHeightSpec);
			dimensions[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			dimensions[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
			recycler.recycleView(child);
		}
	}
	
}
