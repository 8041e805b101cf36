package com.ixdario.philipstvapp2.rendererscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.ixdario.philipstvapp2.infra.AppDiversityManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ImageProcessor {
	private static final String TAG = "ImageProcessor";
	private final RenderScript mRenderScript;

	/**
	 * END_COLOR is the same white with alpha 0. Under DST_IN the gradient's alpha scales the
	 * copy's alpha, so pixels fade from unchanged to fully transparent.
	 */
	public static final int START_COLOR = 0xffffffff;
	public static final int END_COLOR = 0xffffff;
	public static final int BLUR_RADIUS = 10;

	public ImageProcessor(Context context) {
		mRenderScript = RenderScript.create(context);
	}

	/**
	 * Overlapping image on bitmap to add gradient like effect for retro image
	 */
	public static Bitmap getGradientBitmap(Bitmap bitmap, float gradientHeight) {
		Bitmap gradientBitmap = null;
		if (bitmap != null) {

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// The copy is ARGB_8888 so it has an alpha channel for DST_IN to write. The input
			// bitmap is never modified, and a null input returns null.
			gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(gradientBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);

			Paint paint = new Paint();

			// Only the bottom gradientHeight pixels fade. With height 400 and gradientHeight 100,
			// rows 300 to 400 fade and rows above are left untouched.
			paint.setShader(new LinearGradient(0, (height - gradientHeight), 0, height, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
			TLog.d(TAG, String.format("gradientHeight:%f h:%d w:%d", gradientHeight, height, width));

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, (height - gradientHeight), width, height, paint);
		}
		return gradientBitmap;
	}

	/**
	 * Overlapping image on bitmap to add gradient like effect for retro image
	 */
	public static Bitmap getGradientVideoBitmap(Bitmap bitmap, float gradientHeight) {
		Bitmap gradientBitmap = null;
		if (bitmap != null) {

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(gradientBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);

			Paint paint = new Paint();

			// Here gradientHeight is a y coordinate from the top, not a height. With height 400
			// and gradientHeight 100, rows 100 to 400 fade.
			paint.setShader(new LinearGradient(0, gradientHeight, 0, height, START_COLOR, END_COLOR,
					Shader.TileMode.CLAMP));
			TLog.d(TAG, String.format("gradientHeight:%f h:%d w:%d", gradientHeight, height, width));

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, gradientHeight, width, height, paint);
		}
		return gradientBitmap;
	}

	/**
	 * Blur a bitmap; returns null on the ARMEABI arch.
	 */
	public Bitmap getBlurredBitmap(Bitmap sentBitmap) {
		Bitmap blurredBitmap = null;
		// Callers must accept null here, because no blur is made on ARMEABI.
		if (AppDiversityManager.OS_ARCH == AppDiversityManager.OsArch.ARMEABI) {
			return blurredBitmap;
		}

		return getGaussianBlurredBitmap(sentBitmap, BLUR_RADIUS);
	}

	/**
	 * Element.U8_4 expects four bytes per pixel, so sentBitmap must be non-null and
	 * 8888-formatted. ScriptIntrinsicBlur accepts radii from just above 0 up to 25.
	 */
	private Bitmap getGaussianBlurredBitmap(Bitmap sentBitmap, int radius) {

		// Create another bitmap that will hold the results of the filter.
		Bitmap blurredBitmap = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(),
				sentBitmap.getConfig());

		// Allocate memory for Renderscript to work with
		Allocation input = Allocation.createFromBitmap(mRenderScript, sentBitmap, Allocation.MipmapControl.MIPMAP_FULL,
				Allocation.USAGE_SCRIPT);
		Allocation output = Allocation.createTyped(mRenderScript, input.getType());

		// Load up an instance of the specific script that we want to use.
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
		script.setInput(input);

		// Set the blur radius
		script.setRadius(radius);

		// Start the ScriptIntrinisicBlur
		script.forEach(output);

		// Copy the output to the blurred bitmap
		output.copyTo(blurredBitmap);

		// The allocations are released only after copyTo, since the result must be read out of
		// output first.
		input.destroy();
		output.destroy();

		return blurredBitmap;
	}
}
