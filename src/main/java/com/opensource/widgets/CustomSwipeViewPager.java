package com.opensource.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Simple subclass of {@link ViewPager} that allows for enabling or disabling
 * swiping horizontally. This class will prevent attempts to
 * swipe the view.
 * <p>
 * Note: if the swipe is disabled, methods such as {@link #arrowScroll(int)}
 * and {@link #setCurrentItem(int)}} will still function as normal, but the
 * user will not be able to swipe the view to another page.
 */
public class CustomSwipeViewPager extends ViewPager {
    /**
     * When false, both touch hooks return false, so no swipe is started.
     */
    public boolean swipePagingEnabled = true;

    public CustomSwipeViewPager(Context context) {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, this returns false so touches still reach child views instead of being
        // taken for paging.
        if (swipePagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so dragging never moves the page.
        if (swipePagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Set whether or not the view will allow swiping.
     *
     * @param enabled {@code true} if enabled, {@code false} otherwise
     */
    public void setSwipePagingEnabled(boolean enabled) {
        swipePagingEnabled = enabled;
    }
}
