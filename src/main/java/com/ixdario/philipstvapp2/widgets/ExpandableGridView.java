/*
 * An ExpandableListView that can skip drawing the children that come after a recorded group view.
 * setClickedGroup snapshots the currently attached child views and stores the clicked one's index.
 * While escapeDraw(true) is set, drawChild draws only children at or before that index in the
 * snapshot. The snapshot is not refreshed on scroll or layout, so children attached later are not
 * in it.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableGridView is a class that extends ExpandableListView which,
 * while escaping draw, only draws the children up to the clicked group.
 */
public class ExpandableGridView extends ExpandableListView {

	private boolean mEscapeDraw = false;
	private int mClickedViewPOsition = -1;
	private final List<View> mChildren = new ArrayList<View>();

	public ExpandableGridView(Context context) {
		super(context);
	}

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void escapeDraw(boolean yeah) {
		mEscapeDraw = yeah;
	}

	public void setClickedGroup(View clicked) {
		mChildren.clear();
		int visibleCount = getChildCount();
		for (int i = 0; i < visibleCount; i++) {
			mChildren.add(getChildAt(i));
		}
		// -1 when clicked is not one of the current children.
		mClickedViewPOsition = mChildren.indexOf(clicked);
	}
	
	public int getClickedGroup() {
		return mClickedViewPOsition;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (mEscapeDraw) {
			// A child missing from the snapshot gets -1. That is at or below any found index, so
			// it is drawn. If clicked was not found, the index is -1: missing children are still
			// drawn while every snapshot child is skipped.
			int drawIndex = mChildren.indexOf(child);
			if (drawIndex <= mClickedViewPOsition) {
				return super.drawChild(canvas, child, drawingTime);
			} else {
				return true;
			}
		} else {
			return super.drawChild(canvas, child, drawingTime);
		}
	}
}
