/*
 * Abstract RelativeLayout base for player views that holds one PlayerEventListener, set through
 * setMediaPlayerListener and read back through getEvents; the listener interface declares no
 * methods.
 */
package com.ixdario.philipstvapp2.simplyshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BasePlayerView extends RelativeLayout
{
	public interface PlayerEventListener
	{
	}
	/**
	 * Stays null until setMediaPlayerListener is called, so getEvents may return null.
	 */
	public PlayerEventListener mediaPlayerListener;

	public PlayerEventListener getEvents()
	{
		return mediaPlayerListener;
	}
	
	public void setMediaPlayerListener(PlayerEventListener eventListener)
	{
		this.mediaPlayerListener = eventListener;
	}
	
	public BasePlayerView(Context context)
	{
		super(context);
	}
	
	public BasePlayerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public BasePlayerView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
}
