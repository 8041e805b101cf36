/*
 * Extends ScrollView with a switch that turns user scrolling on and off, and with flags telling
 * whether the content is at the top, at the bottom or has moved since the last touch. Scrolling
 * starts disabled until disableScroll(false) is called. Each call installs or clears a touch
 * listener that swallows touches, and onInterceptTouchEvent stops taking gestures from children
 * while scrolling is disabled. onScrollChanged keeps the top and bottom flags current, while a
 * touch-down clears the scrolling and bottom flags. Below API level 11 it also measures an edge
 * width and a parent center offset.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public final class Scroller extends ScrollView {

    private static final int MAXOPACITY = 255;
    private boolean mSetAlpha = false;
    private int mParentCenterOffset;
    private int mLeftOffset;

    private boolean mIsReachedBottom = false;
    private boolean mIsReachedTop = true;
    /**
     * Scrolling starts disabled: field initializers run before init, so the first
     * configureOnTouchListener call already installs the blocking listener.
     */
    private boolean mDisableScroll = true, mIsScrolling = false;

    public Scroller(final Context context) {
        super(context);
        init();
    }

    public Scroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Scroller(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * to disable the scrollview for the user's touch.
     * @param isAvailable - TRUE disables scrolling, FALSE enables it
     */
    public void disableScroll(boolean isAvailable) {
        this.mDisableScroll = isAvailable;
        configureOnTouchListener();
    }

    private void init() {
        configureOnTouchListener();
        if (Build.VERSION.SDK_INT < 11) {
            mSetAlpha = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mSetAlpha) {
            // Calculate offset
            mLeftOffset = getVisibleWidthOfPeripheralChild();
            mParentCenterOffset = (((View) getParent()).getLeft() + ((View) getParent()).getMeasuredWidth()) / 2;
        }
    }

    /**
     * Interpolates linearly between two resource edge sizes by viewport width in dp. For example,
     * with reference widths 320 and 1280 and edges 10 and 50, an 800 dp viewport gives 10 + 40 /
     * 960 * 480 = 30. Widths outside the range go past the edge values, as nothing clamps them.
     */
    private int getVisibleWidthOfPeripheralChild() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        final int viewportWidthDp = (int) (getMeasuredWidth() / displayMetrics.density);
        final int minViewportWidth = resources.getInteger(R.integer.min_screen_reference);
        final int maxViewportWidth = resources.getInteger(R.integer.max_screen_reference);
        final int minEdge = resources.getInteger(R.integer.edge_min_screen_reference);
        final int maxEdge = resources.getInteger(R.integer.edge_max_screen_reference);

        return (int) (minEdge + ((float) (maxEdge - minEdge) / (maxViewportWidth - minViewportWidth)) * (viewportWidthDp - minViewportWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSetAlpha) {
            int leftSide = getLeft();
            int rightSide = getMeasuredWidth();
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A new touch resets the scrolling and bottom flags, so isIsScrolling reports only
        // movement since the latest press.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setIsScrolling(false);
            mIsReachedBottom = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t != oldt) {
            setIsScrolling(true);
        }

        // Distance from the visible bottom to the last child's bottom. With a child bottom of
        // 1000, height 400 and scroll 600 it is 0, so the bottom counts as reached. The view must
        // have at least one child here.
        int diff = (getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY()));
        if (diff <= 0) {
            mIsReachedBottom = true;
            TLog.i("onScrollChanged", "scroll ended " + t + " " + oldt + " " + getScrollY());
        } else {
            mIsReachedBottom = false;
        }

        if (getScrollY() <= 0) {
            mIsReachedTop = true;
        } else {
            mIsReachedTop = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public boolean isRechedBottom() {
        // A view with scrolling disabled always counts as being at both ends.
        return mIsReachedBottom || !isScrollable();
    }

    public boolean isReachedTop() {
        return mIsReachedTop || !isScrollable();
    }

    private void configureOnTouchListener() {
        if (!isScrollable()) {
            // While scrolling is disabled this listener consumes every touch, so ScrollView's own
            // touch handling never runs; performClick still invokes any click listener.
            super.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    return true;
                }
            });
        } else {
            super.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves gestures with the child views instead of starting a scroll.
        if (!isScrollable())
            return false;
        return super.onInterceptTouchEvent(ev);
    }



    /**
     * @return the mIsScrolling
     */
    public boolean isIsScrolling() {
        return mIsScrolling;
    }

    /**
     * @param isScrolling the mIsScrolling to set
     */
    private void setIsScrolling(boolean isScrolling) {
        this.mIsScrolling = isScrolling;
    }

    /**
     * Check scroll availability
     * 
     * @return true scrollable
     */
    public boolean isScrollable() {
        return !mDisableScroll;
    }
}
