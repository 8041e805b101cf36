/*
 * Player view that finds its ZoomPanRotateImageView child by R.id.image_background and passes a
 * transformation listener on to it. The child is looked up when the view is attached to a window,
 * or earlier when a listener is set.
 */
package com.ixdario.philipstvapp2.simplyshare;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.widgets.ZoomPanRotateImageView;
import com.ixdario.philipstvapp2.R;

public class ImagePlayerView extends BasePlayerView
{
	public ZoomPanRotateImageView imageBackground = null;

	public ImagePlayerView(Context context)
	{
		super(context);
	}

	public ImagePlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ImagePlayerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.imageBackground= (ZoomPanRotateImageView)this.findViewById(R.id.image_background);
	}

	public void setTransformationListionListener(ZoomPanRotateImageView.OnTransformationListener l){
		// Looks the child up here too, so a listener can be set before onAttachedToWindow has run.
		if(imageBackground==null){
			imageBackground= (ZoomPanRotateImageView)this.findViewById(R.id.image_background);
			
		}
		this.imageBackground.setOnTransformationListener(l);
	}
}
