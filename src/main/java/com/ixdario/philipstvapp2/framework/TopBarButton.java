/*
 * A Button whose clicks come only from its own GestureDetector: every touch event is fed to the
 * detector and consumed. A single tap or a long press calls the listener stored by
 * setOnClickListener. It also loads a bundled font and always reports itself as focused.
 */
package com.ixdario.philipstvapp2.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;

public class TopBarButton extends Button implements GestureDetector.OnGestureListener  {
    private     OnClickListener mClickListener = null;
    /**
     * Field initializers run after the superclass constructor, so getContext is already valid
     * here.
     */
    private final GestureDetector mGdetector=new GestureDetector(this.getContext(),this);
    


    public TopBarButton(Context context) {
        super(context);
        init(context);
    }

    public TopBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        try
        {
            // createFromAsset throws if the asset cannot be loaded; the catch below keeps the
            // default typeface in that case.
            Typeface defFace = Typeface.createFromAsset(context.getAssets(), "fonts/CentraleSans-Medium.ttf");
            if (null != defFace) {
                setTypeface(defFace);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
    	// The listener is stored without calling super, so View's own click handling, such as
    	// performClick, has no listener to call; only the gesture callbacks below invoke it.
    	mClickListener = l;
    }
    
    @Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press fires the same click as a tap.
		if (mClickListener != null)
    		mClickListener.onClick(this);
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mClickListener != null)
    		mClickListener.onClick(this);
		return false;
	}
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// For this button, we bypass the typical Android touch logic completely.
	    // Touch events only go to the gesture detector.
		mGdetector.onTouchEvent(ev);
		
		// Returning true consumes every event, so the normal Button press handling never runs.
		return true;
	}
	
	@Override
	public boolean isFocused()
	{
		// Reports focus unconditionally, whatever the real focus state is.
		return true;
	}

}
