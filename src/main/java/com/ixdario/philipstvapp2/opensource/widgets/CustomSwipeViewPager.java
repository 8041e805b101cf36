/*
 * Lets swiping be switched off on a ViewPager. While the flag is false, both touch handlers return
 * false, so drags neither change page nor are taken from child views.
 */
package com.ixdario.philipstvapp2.opensource.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Custom view pager class for enable/disable swipe ( left/right ) in ViewPager
 * <p>
 * INTERFACE TYPE: CLASS
 */

public class CustomSwipeViewPager extends ViewPager
{
    private boolean mSwipePagingEnabled = true;

    public CustomSwipeViewPager(Context context)
    {
        super(context);
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Short-circuiting keeps ViewPager from seeing the event when disabled; when enabled,
        // ViewPager's own result is returned.
        return mSwipePagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return mSwipePagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setSwipePagingEnabled(boolean swipePagingEnabled)
    {
        this.mSwipePagingEnabled = swipePagingEnabled;
    }

}
