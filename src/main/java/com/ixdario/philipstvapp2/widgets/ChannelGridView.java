/*
 * A header-capable grid that can block drag gestures. configureOnTouchListener installs a listener
 * that sets mCancelEvent on each move while locked and consumes that move. dispatchTouchEvent then
 * swaps the matching release for a cancel. mCancelEvent is the only state the two share, so the
 * lock applies only after the listener has been installed.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.ixdario.philipstvapp2.opensource.widgets.HeaderGridView;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ChannelGridView extends HeaderGridView
{
    private static final String LOG = "ChannelGridView";
    /**
     * Set by the touch listener on move events; read and cleared by dispatchTouchEvent on the next
     * release.
     */
    private boolean mCancelEvent;

    public ChannelGridView(final Context context)
    {
        super(context);
    }

    public ChannelGridView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChannelGridView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier touch listener. lockStatus is captured once, so changing the lock needs
     * another call.
     */
    public void configureOnTouchListener(final boolean lockStatus)
    {
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                TLog.v(LOG, "onTouch" + event.toString());
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    // Runs on every move, not only on taps.
                    v.performClick();
                    if (lockStatus)
                    {
                        mCancelEvent = true;
                        // Consuming the move keeps the grid's own onTouchEvent from seeing it, so
                        // a locked drag does not scroll.
                        return true;
                    } else
                    {
                        mCancelEvent = false;
                    }
                }
                // Down, up and unlocked moves fall through to the grid's normal handling.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        final int action = MotionEventCompat.getActionMasked(ev);
        // Fires only if a locked move was seen since the last release.
        if (action == MotionEvent.ACTION_UP && mCancelEvent)
        {
            // Turn the release of a locked gesture into a cancel
            mCancelEvent = false;
            // The cancel is stamped with the current time and the release position. It comes from
            // the MotionEvent pool, so it is recycled right after dispatch.
            final MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                    ev.getX(), ev.getY(), 21);
            final boolean result = super.dispatchTouchEvent(event);
            event.recycle();
            return result;
        }


        return super.dispatchTouchEvent(ev);
    }


}
