/*
 * Draws a line divider after each visible RecyclerView child and reserves room for it, either
 * below each item in a vertical list or to the right of each item in a horizontal one. The
 * orientation, fixed through setOrientation, picks the drawing routine in onDraw and the offset
 * edge in getItemOffsets. The constructor loads the theme's listDivider, but each draw pass
 * replaces it with the app's line_divider_one drawable. Offsets therefore use whichever drawable
 * mDivider holds at the moment they are measured.
 */
package com.ixdario.philipstvapp2.aurora.recycleradapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.JeevesApp;
import com.ixdario.philipstvapp2.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    /**
     * A single-attribute array, so obtainStyledAttributes returns the theme's list divider at
     * index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray must be recycled once it has been read; the Drawable taken from it stays
        // usable afterwards.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only the two constants are accepted. Any other int throws before mOrientation changes,
        // so the constructor fails the same way.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // The drawable is reloaded on every draw pass, replacing the themed one for all later
        // draws and offset queries.
        mDivider = ContextCompat.getDrawable(JeevesApp.getJeevesAppContext(), R.drawable.line_divider_one);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView np = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin. A child bottom of 200, a
            // margin of 8 and a 2 px divider give bounds from 208 to 210, spanning from the left
            // padding to the width minus the right padding.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        mDivider = ContextCompat.getDrawable(JeevesApp.getJeevesAppContext(), R.drawable.line_divider_one);
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same scheme turned sideways: the strip starts right of the child's right margin
            // and is as wide as the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            // Reserves the divider's thickness under each item, so the strip drawn in drawVertical
            // lands in that gap instead of over the next item.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
