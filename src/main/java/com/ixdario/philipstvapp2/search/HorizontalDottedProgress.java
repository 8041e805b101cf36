/*
 * Draws a horizontal row of evenly spaced dots as a level meter, colouring the leading dots up to
 * a position set from an audio level. onSizeChanged works out how many dots fit, setAudioLevel
 * maps a level onto that count, and onDraw paints the row. startAnimation runs an endless
 * animation that calls invalidate on each step. The view therefore keeps redrawing and picks up
 * new levels without setAudioLevel requesting a redraw.
 */
package com.ixdario.philipstvapp2.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

public class HorizontalDottedProgress extends View {

	static final String LOG = "HorizontalDottedProgress";
	/**
	 * Index of the last highlighted dot; every dot with an index up to and including it uses
	 * paintLoaded, so dot 0 is lit even at level 0.
	 */
	private float mDotPosition = 0f;
	Paint paintDefault = new Paint();
	Paint paintLoaded = new Paint();
	private int mGap;
	private int mBounceDotRadius;
	int mMaxDots;

	private final BounceAnimation bounceAnimation = new BounceAnimation();

	public HorizontalDottedProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HorizontalDottedProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalDottedProgress(Context context) {
		super(context);
		init();
	}

	private void init() {
		paintDefault.setColor(Color.parseColor("#BFE2EB"));

		Resources res = getResources();
		mBounceDotRadius = res.getDimensionPixelSize(R.dimen.search_dots_radius);

		// The gap reuses the radius dimension, so the space between dots equals one radius.
		mGap = res.getDimensionPixelSize(R.dimen.search_dots_radius);

		paintLoaded.setColor(Color.parseColor("#1474A4"));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int len = w;
		// For example, radius 4 and gap 4 make each slot 12 px, so a 300 px wide view holds 25
		// dots; the count stays 0 until the first size change.
		mMaxDots = len / (mBounceDotRadius * 2 + mGap); // floor function
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		createDot(canvas);
	}

	public void setAudioLevel(int level) {

		// Both factors use integer division: level 57 with 25 dots gives 5 * 2 = 10, lighting dots
		// 0 to 10. With fewer than 10 dots the second factor is 0, so the position stays 0.
		mDotPosition = (level / 10) * (mMaxDots / 10);
	}

	private void createDot(Canvas canvas) {
		int itemWidth = (mBounceDotRadius * 2 + mGap);
		int cy = getMeasuredHeight() / 2;

		// The first centre sits one radius plus a third of a slot in, for example 4 + 12 / 3 = 8
		// px, and each next dot moves one full slot to the right.
		int cx = mBounceDotRadius + itemWidth / 3;

		for (int i = 0; i < mMaxDots; i++) {
			if (i <= mDotPosition) {
				canvas.drawCircle(cx, cy, mBounceDotRadius, paintLoaded);
			} else {
				canvas.drawCircle(cx, cy, mBounceDotRadius, paintDefault);

			}
			cx = cx + itemWidth;
		}

	}

	public void startAnimation() {

		bounceAnimation.setDuration(50);
		// The animation never ends by itself, so its steps keep invalidating the view until
		// stopAnimation cancels it.
		bounceAnimation.setRepeatCount(Animation.INFINITE);
		bounceAnimation.setInterpolator(new LinearInterpolator());
		bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		startAnimation(bounceAnimation);

	}

	private static int getRandomber() {
		return AppUtils.getRandomNumberInRange(2, 21);
	}

	private class BounceAnimation extends Animation {

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);

			invalidate();
		}
	}

	public void stopAnimation() {
		// Cancelling and then resetting lets a later startAnimation run the same instance again.
		bounceAnimation.cancel();
		bounceAnimation.reset();

	}

}
