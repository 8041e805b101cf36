/*
 * A HybridImageView that passes every bitmap through ImageProcessor.getGradientVideoBitmap before
 * showing it, using 67% of the bitmap's height as the second argument. Resetting to the default
 * shows a fixed drawable or clears the image.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.ixdario.philipstvapp2.R;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp2.rendererscript.ImageProcessor;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

public class GradientHybridImageView extends HybridImageView {

	public GradientHybridImageView(Context context) {
		super(context);
	}

	public GradientHybridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientHybridImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Example: a 300 px tall bitmap passes 201.0f. For null the height argument is 0, and
		// whatever the processor returns for null is displayed.
		super.setImageBitmap(ImageProcessor.getGradientVideoBitmap(bitmap, bitmap != null ? bitmap.getHeight() * 0.67f : 0));
	}
	
	@Override
	public void resetToDefaultImage() {
		// A nonzero default id selects R.drawable.cc_program_default_drawable. Zero clears the
		// image through setImageBitmap(null), which still goes through the override above.
		if(getDefaultImageResId() != 0) {
			setImageDrawable(AppUtils.getDrawable(getResources(), R.drawable.cc_program_default_drawable));
		} else {
			setImageBitmap(null);
		}
	}
}
