/*
 * A RelativeLayout that, once in gradient mode, paints four overlapping diagonal gradients, one
 * per corner colour, instead of its normal background. updateBackground builds a shader for each
 * non-null TvColor from the current size and invalidates the view. setGradient removes the
 * background and turns gradient mode on. onDraw then fills the whole view once per stored shader,
 * while draw clips drawing to the view bounds.
 */
package com.ixdario.philipstvapp2.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightData.TvColor;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

public class FourColorGradient extends RelativeLayout {

	/**
	 * Alpha levels for the gradient stops; every corner fades from opaque at its corner to fully
	 * transparent.
	 */
	private static final int ALPHA_OPAQUE = 255;
	private static final int ALPHA_HALF = 170;
	private static final int ALPHA_NONE = 0;
	private static final int ALPHA_LOW = 9;
	private static final int ALPHA_VERY_LOW = 5;

	private final Paint mPaint = new Paint();
	private Path mClipPath = new Path();
	private RectF mClipRect = new RectF();
	private Shader mRightTop;
	private Shader mLeftTop;
	private Shader mLeftBottom;
	private Shader mRightBottom;

	private boolean mIsGradient = false;

	public FourColorGradient(Context context) {
		super(context);

		init();
	}

	public FourColorGradient(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public FourColorGradient(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * setWillNotDraw(false) is required because a ViewGroup skips onDraw by default, so the
	 * gradients would never be painted.
	 */
	private void init() {
		if (Build.VERSION.SDK_INT >= 11) {
			// Draws this view in a software layer, so the clipPath in draw runs on a software
			// canvas.
			setLayerTypeTarget11();
		}
		
		setWillNotDraw(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setLayerTypeTarget11() {
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Width and height come from the current layout, so a call before layout builds gradients of
	 * zero length. A null corner keeps its previous shader. Each gradient runs from its corner to
	 * the opposite corner, with stop positions as fractions of that diagonal. Example: top left is
	 * opaque at the corner, alpha 170 at 40% and transparent from 70% onward, because CLAMP holds
	 * the last stop.
	 */
	public void updateBackground(TvColor topLeft, TvColor topRight, TvColor bottomLeft, TvColor bottomRight) {
		int width = getWidth();
		int height = getHeight();
		LinearGradient gradient;

		if (topLeft != null) {
			gradient = new LinearGradient(0.0f, 0.0f, width, height,
					new int[]{
						Color.argb(ALPHA_OPAQUE, topLeft.getRed(), topLeft.getGreen(), topLeft.getBlue()),
						Color.argb(ALPHA_HALF, topLeft.getRed(), topLeft.getGreen(), topLeft.getBlue()),
						Color.argb(ALPHA_NONE, topLeft.getRed(), topLeft.getGreen(), topLeft.getBlue())},
					new float[]{
						0.0f, 0.4f, 0.7f},
					Shader.TileMode.CLAMP);
			mLeftTop = gradient;
		}

		if (topRight != null) {
			// Top right to bottom left, fading much faster: alpha 9 at 40% and 0 from 50% onward.
			gradient = new LinearGradient(width, 0.0f, 0.0f, height,
					new int[]{
						Color.argb(ALPHA_OPAQUE, topRight.getRed(), topRight.getGreen(), topRight.getBlue()),
						Color.argb(ALPHA_LOW, topRight.getRed(), topRight.getGreen(), topRight.getBlue()),
						Color.argb(ALPHA_NONE, topRight.getRed(), topRight.getGreen(), topRight.getBlue())},
					new float[]{
						0.0f, 0.4f, 0.5f},
					Shader.TileMode.CLAMP);
			mRightTop = gradient;
		}

		if (bottomLeft != null) {
			// Bottom left to top right: alpha 5 at the midpoint, transparent from 70%.
			gradient = new LinearGradient(0.0f, height, width, 0.0f,
					new int[]{
						Color.argb(ALPHA_OPAQUE, bottomLeft.getRed(), bottomLeft.getGreen(), bottomLeft.getBlue()),
						Color.argb(ALPHA_VERY_LOW, bottomLeft.getRed(), bottomLeft.getGreen(), bottomLeft.getBlue()),
						Color.argb(ALPHA_NONE, bottomLeft.getRed(), bottomLeft.getGreen(), bottomLeft.getBlue())},
					new float[]{
						0.0f, 0.5f, 0.7f},
					Shader.TileMode.CLAMP);
			mLeftBottom = gradient;
		}

		if (bottomRight != null) {
			// Bottom right to top left, with a sharp drop from alpha 9 at 55% to 0 at 60%.
			gradient = new LinearGradient(width, height, 0.0f, 0.0f,
					new int[]{
						Color.argb(ALPHA_OPAQUE, bottomRight.getRed(), bottomRight.getGreen(), bottomRight.getBlue()),
						Color.argb(ALPHA_LOW, bottomRight.getRed(), bottomRight.getGreen(), bottomRight.getBlue()),
						Color.argb(ALPHA_NONE, bottomRight.getRed(), bottomRight.getGreen(), bottomRight.getBlue())},
					new float[]{
						0.0f, 0.55f, 0.6f},
					Shader.TileMode.CLAMP);
			mRightBottom = gradient;
		}
		
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		int saveCount = 0;
		// In gradient mode the canvas is clipped to the view's own rectangle around the whole draw
		// and restored to the saved count afterward. saveCount stays unused otherwise.
		if (mIsGradient) {
			saveCount = canvas.save();
			
			mClipRect.top = 0;
			mClipRect.left = 0;
			mClipRect.bottom = getHeight();
			mClipRect.right = getWidth();
			mClipPath.reset();
			mClipPath.addRect(mClipRect, Path.Direction.CW);
			canvas.clipPath(mClipPath);
		}

		super.draw(canvas);
		
		if (mIsGradient) {
			canvas.restoreToCount(saveCount);
		}
	}

	public boolean isGradient() {
		return mIsGradient;
	}

	/**
	 * Clears the background so only the gradients show. Nothing here turns gradient mode off.
	 */
	public void setGradient() {
		AppUtils.setBackground(this, null);
		mIsGradient = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each pass fills the full rectangle; the shader alpha confines each colour to its corner.
		// Later passes blend over earlier ones in the order right top, left top, right bottom,
		// left bottom.
		if (mIsGradient) {
			float width = getWidth();
			float height = getHeight();
			mPaint.setDither(false);
			if (mRightTop != null) {
				mPaint.setShader(mRightTop);
				mPaint.setAntiAlias(true);
				canvas.drawRect(0, 0, width, height, mPaint);
			}
			
			if (mLeftTop != null) {
				mPaint.setShader(mLeftTop);
				mPaint.setAntiAlias(true);
				canvas.drawRect(0, 0, width, height, mPaint);
			}
	
			if (mRightBottom != null) {
				mPaint.setShader(mRightBottom);
				mPaint.setAntiAlias(true);
				canvas.drawRect(0, 0, width, height, mPaint);
			}
			
			if (mLeftBottom != null) {
				mPaint.setShader(mLeftBottom);
				mPaint.setAntiAlias(true);
				canvas.drawRect(0, 0, width, height, mPaint);
			}
		} else {
			super.onDraw(canvas);
		}
	}

}
