/*
 * Draws one anti-aliased stroked ring centred in the view. Its width and colour can be changed at
 * run time. All three constructors set up the shared Paint the same way, from the default
 * stroke-width dimension and colour resource. The setters change that Paint and post a redraw for
 * the next animation frame. onDraw takes the centre from the measured size through the position
 * getters and shrinks the radius by half the stroke.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

public class CircularColorPickerView extends View {

    /**
     * The only Paint used for drawing. Its stroke width also reduces the ring's radius in onDraw.
     */
    private final Paint mPaint = new Paint();


    public CircularColorPickerView(final Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        final Resources res = getResources();
        final float strokeSize = res.getDimension(R.dimen.default_color_picker_stroke_width);
        mPaint.setStrokeWidth(strokeSize);
        mPaint.setColor(AppUtils.getColor(res, R.color.default_color_picker_color, null));
    }

    public CircularColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        final Resources res = getResources();
        final float strokeSize = res.getDimension(R.dimen.default_color_picker_stroke_width);
        mPaint.setStrokeWidth(strokeSize);
        mPaint.setColor(AppUtils.getColor(res, R.color.default_color_picker_color, null));
    }

    public CircularColorPickerView(
            final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        final Resources res = getResources();
        final float strokeSize = res.getDimension(R.dimen.default_color_picker_stroke_width);
        mPaint.setStrokeWidth(strokeSize);
        mPaint.setColor(AppUtils.getColor(res, R.color.default_color_picker_color, null));
    }

    /**
     * Width is in pixels. The redraw is posted for the next animation frame rather than drawn
     * immediately.
     */
    public void setStrokeWidth(final int width) {
        mPaint.setStrokeWidth(width);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setStrokeColor(final int color) {
        mPaint.setColor(color);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Restores the default colour that the constructors set.
     */
    public void clearStrokeColor() {
        final Resources res = getResources();
        mPaint.setColor(AppUtils.getColor(res, R.color.default_color_picker_color, null));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Based on the measured size, so this is 0 before the first measure pass. Odd sizes round
     * down, so a width of 101 gives 50.
     */
    public int getColorXPosition() {
        return getMeasuredWidth() / 2;
    }

    public int getColorYPosition() {
        return getMeasuredHeight() / 2;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int xPos = getColorXPosition();
        final int yPos = getColorYPosition();

        // keep the stroke inside the view, rounding half the stroke width up
        int r = Math.min(xPos, yPos) - ((int) mPaint.getStrokeWidth() + 1) / 2;
        // For a 100x80 view with stroke 5, the centre is (50,40), min is 40 and (5+1)/2 is 3,
        // giving r = 37. A view too small or not yet measured gives r <= 0, and nothing is drawn.
        if (r > 0) {
            canvas.drawCircle(xPos, yPos, r, mPaint);
        }
    }
}
