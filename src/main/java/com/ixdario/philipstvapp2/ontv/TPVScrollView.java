/*
 * Watches vertical scroll changes and slides a TopBar up out of view or back down by starting a
 * 250 ms TranslateAnimation on its content view. The registered listener is used as that TopBar,
 * so its state, scrollThreshold, animating flag and contentView decide what happens, and its
 * animationListener gets the animation events. Nothing happens until a listener is set.
 */
package com.ixdario.philipstvapp2.ontv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.framework.TopBar;

public class TPVScrollView extends ScrollView{
	public static final String TAG = TPVScrollView.class.getSimpleName();
	
	
	public interface ScrollListener{
	}
	
	public ScrollListener scrollListener;
	public TPVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setListener(ScrollListener listener){
		scrollListener=listener;
	}
    @Override   
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	if(scrollListener!=null){
    		// True when t grew or stayed the same; with oldt=280 and t=300 it is true, and the
    		// hide branch runs if 300 reaches scrollThreshold.
    		boolean scrollingUp=oldt<=t;
    		if(oldt!=t){
    			TLog.d(TAG, new StringBuilder().append("called back up:").append(scrollingUp).append(",oldt:").append(oldt).append(",t:").append(t).toString());
    			// The listener must be a TopBar, since it is cast to one.
    			TopBar topBar=(TopBar)scrollListener;
    			// A move back toward the top (oldt=170, t=150) skips this branch and reaches the
    			// show branch whatever t is; a downward move that stays below the threshold does
    			// nothing.
    			if(t>=topBar.scrollThreshold && scrollingUp){
    				if(topBar.state==TopBar.State.EXPANDED){
    					// slide the bar up out of view
    					if(!topBar.animating){
    						int measuredHeight=topBar.contentView.getMeasuredHeight();
    						// Set before the animation starts, so later scroll events in the same
    						// motion see it and do not start a second animation.
    						topBar.animating=true;
    						TranslateAnimation animation=new TranslateAnimation(0.0F, 0.0F, 0.0F, -measuredHeight);
    						animation.setDuration(250L);
    						animation.setAnimationListener(topBar.animationListener);
    						topBar.contentView.startAnimation(animation);
    						TLog.d(TopBar.TAG, "topbar now hidden");
    					}
    					TLog.d(TopBar.TAG, "Hiding topbar called");
    				}
    			}else if(!scrollingUp){
    				if(topBar.state==TopBar.State.HIDDEN){
    					// slide the bar back down into view
    					if(!topBar.animating){
    						topBar.animating=true;
    						int measuredHeight=topBar.contentView.getMeasuredHeight();
    						TranslateAnimation animation=new TranslateAnimation(0.0F, 0.0F, 0.0F, measuredHeight);
    						animation.setDuration(250L);
    						animation.setFillEnabled(true);
    						animation.setAnimationListener(topBar.animationListener);
    						topBar.contentView.startAnimation(animation);
    						TLog.d(TopBar.TAG, "topbar now shown");
    					}
    					TLog.d(TopBar.TAG, "expanding topbar called");
    				}
    			}
    		}
    	}
    	TLog.d(TAG, "scroll position t:" + t);
    }
	
}
