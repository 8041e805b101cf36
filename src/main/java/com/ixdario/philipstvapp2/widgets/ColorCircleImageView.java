/*
 * An ImageView that paints a filled circle either under or over its image and can recolour its
 * background. The circle starts transparent with radius 0, so nothing shows until both a radius
 * and a fill colour are set. mIsFillBackground chooses the layering in onDraw. The background
 * methods cast the background to GradientDrawable, so such a background must be set before they
 * are called, or the cast throws.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

public class ColorCircleImageView extends ImageView {

    private final Paint mPaint = new Paint();
    /**
     * 0 or below means no circle is drawn. The value is also used as the circle's centre
     * coordinate.
     */
    private int mRadius = 0;
    private boolean mIsFillBackground = false;

    public ColorCircleImageView(final Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
    }

    public ColorCircleImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
    }

    public ColorCircleImageView(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
    }

    public void setColorCircleRadius(final int radius) {
        mRadius = radius;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setIsFillBackground(final boolean isFillBackground) {
        mIsFillBackground = isFillBackground;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Transparent is ignored; use clearBackground to reset the background.
     */
    public void fillBackground(final int color) {
        if (color != Color.TRANSPARENT) {
            // A background that is not a GradientDrawable throws ClassCastException here.
            final GradientDrawable drawable = (GradientDrawable) getBackground();
            drawable.setColor(color);
        }
    }

    public void clearBackground() {
        final GradientDrawable drawable = (GradientDrawable) getBackground();
        final Resources res = getResources();
        // Resets the background to the R.color.cac_button_disabled colour rather than to
        // transparent.
        final int normalColor = AppUtils.getColor(res, R.color.cac_button_disabled, null);
        drawable.setColor(normalColor);
    }

    /**
     * Transparent is ignored; clearFillColor is the only way to hide the circle again.
     */
    public void setFillColor(final int color) {
        if (color != Color.TRANSPARENT) {
            mPaint.setColor(color);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void clearFillColor() {
        mPaint.setColor(Color.TRANSPARENT);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void drawCircle(final Canvas canvas) {
        if (mRadius > 0) {
            // The circle is anchored at the top-left, not centred. With radius 20 it is centred at
            // (20,20) and spans 0 to 40 on both axes.
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // the circle goes under the image when filling the background, over it otherwise
        if (mIsFillBackground) {
            drawCircle(canvas);
        }
        super.onDraw(canvas);
        if (!mIsFillBackground) {
            drawCircle(canvas);
        }
    }
}
