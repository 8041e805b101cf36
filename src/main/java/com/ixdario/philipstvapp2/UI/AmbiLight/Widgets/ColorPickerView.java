/*
 * Draws a horizontal color bar from a fixed gradient, with a white ring as the thumb, and turns
 * touch positions into an opaque color. A touch down or move stores the clamped x and the color
 * interpolated at x between the two gradient stops around it. Lift or cancel then reports the
 * stored color to the listener. setSelectedColor works the other way: it places the thumb at the
 * color's HSV hue as a fraction of the width, then reads the bar color at that x. The colors and
 * positions arrays are parallel, and the lookup indexes them in pairs.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ColorPickerView extends View {
	private static final String TAG = ColorPickerView.class.getSimpleName();

	/**
	 * Gradient stops. The first and last entries are equal, so the bar ends on the color it starts
	 * with.
	 */
	private int[] colors = new int[] { 0xFFFF0300, 0xFFFF9F00, 0xFFFFFC00, 0xFF1DFF00, 0xFF00FFDE, 0xFF000BFF, 0xFFF300FF, 0xFFFF0300 };
	private Paint colorBarPaint = new Paint();
	private Paint thumbPaint = new Paint();



	/**
	 * Fractions of the width for each stop, ascending from 0 to 1. The array must match colors in
	 * length, because the lookup reads index and index+1 from both.
	 */
	private float[] positions = new float[] { 0.0f, 0.1146f, 0.2396f, 0.3802f, 0.5104f,
			0.6719f, 0.8333f, 1.0f };

	private int selectedColor;
	/**
	 * Thumb x in pixels. After a touch it lies in 0..width.
	 */
	private int selectedColorPosition;
	private OnColorSelectedListener onColorSelectedListener;

	public interface OnColorSelectedListener {
		public void onColorSelected(int color);
	}

	private LinearGradient firstBarGradient;

	public ColorPickerView(Context context) {
		super(context);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		positions = new float[] { 0.0f, 0.1146f, 0.2396f, 0.3802f, 0.5104f,
				0.6719f, 0.8333f, 1.0f };

		// The gradient runs from x 0 to the current width, and CLAMP holds the end colors beyond
		// those points.
		firstBarGradient = new LinearGradient(0, 0, getWidth(), 0, colors,
				positions, Shader.TileMode.CLAMP);
		colorBarPaint.setShader(firstBarGradient);
		thumbPaint.setColor(Color.WHITE);
		thumbPaint.setStyle(Paint.Style.STROKE);
		thumbPaint.setStrokeWidth(dpToPx(3));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs on every draw so the gradient spans the current width, which is 0 before layout.
		// positions is also set at declaration, so getColorFromX works before the first draw.
		init();

		// Draw the color bar
		canvas.drawRect(0, 0, getWidth(), getHeight(), colorBarPaint);

		// Draw the thumb circle
		canvas.drawCircle(selectedColorPosition, getHeight() / 2, ((getHeight() - dpToPx(8)) / 2), thumbPaint);
	}

	/**
	 * Rounds to the nearest pixel. For example, 3dp at density 2.625 gives 7.875 + 0.5 = 8.375,
	 * which is cast to 8.
	 */
	private int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TLog.d(TAG, "event is" + event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Stops an enclosing view from taking over the drag, so moves keep arriving here.
				getParent().requestDisallowInterceptTouchEvent(true);
				// Update the selected color
				if (event.getY() > 0 && event.getY() < getHeight()) {
					// This is reached only when y is strictly inside the view, so other events
					// leave the selection unchanged. x is clamped to 0..width so the thumb stays
					// on the bar.
					int x = (int) event.getX();
					if (x < 0) {
						x = 0;
					}
					if (x > getWidth()) {
						x = getWidth();
					}
					selectedColorPosition = x;
					selectedColor = getColorFromX(x, getWidth(), colors);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Reports selectedColor, which is the last color set by a touch or by
				// setSelectedColor, or 0 if neither has run.
				if (onColorSelectedListener != null) {
					onColorSelectedListener.onColorSelected(selectedColor);
				}
				break;
            default:
                break;
		}

		// Consuming every event keeps the MOVE and UP events that follow a DOWN coming to this
		// view.
		return true;
	}

	/**
	 *
	 * @param x
	 * @param width
	 * @return the rgb values of the color for position X
	 */
	private int getColorFromX(int x, int width, int[] colors) {
		// Finds the stop pair that contains x, then blends linearly between them. For example, at
		// width 1000 and x 300, x lies in 239.6..380.2, so barIndex is 2 and fraction is (300 -
		// 239.6) / 140.6, about 0.43.
		TLog.d(TAG, "x is: " + x + " width: " + width);
		int barIndex = fetchBarIndex(x, width);

		int color1 = colors[barIndex];

		// The color at the end of the current bar is the starting color of the
		// next bar
		int color2 = colors[barIndex + 1];

		float fraction = getFraction(x, width, barIndex);

		TLog.d(TAG, "barIndex is: " + barIndex + " color 1: " + color1
				+ " color 2: " + color2 + " fraction: " + fraction);

		return blendColors(color1, color2, fraction);
	}


	/**
	 * Returns the last segment j whose span positions[j]*width..positions[j+1]*width includes x.
	 * Later matches overwrite earlier ones, so an x exactly on an inner stop goes to the segment
	 * on its right. x = width falls in the last segment, and if nothing matches the result is 0.
	 */
	private int fetchBarIndex(int x, int width) {
		int i = 0;
		for (int j = 0; j < positions.length - 1; j++) {
			if ((float) x >= positions[j] * width
					&& (float) x <= positions[j + 1] * width) {
				i = j;
			}
		}
		return i;
	}

	private float getFraction(int x, int width, int barIndex) {
		// Gives 0 at the start of the segment and 1 at its end.
		return (x - positions[barIndex] * width)
				/ (positions[barIndex + 1] * width - positions[barIndex]
						* width);
	}

	/**
	 * Blends two colors values
	 * @param color1
	 * @param color2
	 * @param fraction
	 * @return the blended color
	 */
	private int blendColors(int color1, int color2, float fraction) {
		// Mixes each 8-bit channel as c1*(1-f) + c2*f and adds 0.5 before truncating. For example,
		// red 255 and 0 at f 0.25 give 191.25 + 0.5, which becomes 191. The input alpha bytes are
		// ignored.
		final float inverseFraction = 1f - fraction;
		int r = (int) ((float) (color1 >> 16 & 0xff) * inverseFraction
				+ (float) (color2 >> 16 & 0xff) * fraction + .5);
		TLog.d(TAG, "red : " + r);
		int g = (int) ((float) (color1 >> 8 & 0xff) * inverseFraction
				+ (float) (color2 >> 8 & 0xff) * fraction + .5);
		TLog.d(TAG, "green : " + g);
		TLog.d(TAG, "blue : " + g);
		int b = (int) ((float) (color1 & 0xff) * inverseFraction
				+ (float) (color2 & 0xff) * fraction + .5);
		// The constant has the top eight bits set, so the result always has full alpha.
		int c = -16777216 | r << 16 | g << 8 | b;
		TLog.d(TAG, "final color: " + c);
		return c;
	}

	/**
	 * Set the selected color
	 * @param color
	 */
	public void setSelectedColor(int color) {

		// Only the hue places the thumb; s and l go only to the log. The result is the bar color
		// at that hue. For example, hue 180 at width 1000 maps to x 500, which is 92% of the way
		// through segment 3. When width is 0, the thumb goes to x 0.
		float h = calculateHueFromColor(color);
		float s = calculateSaturationFromColor(color);
		float l = calculateLightnessFromColor(color);
		TLog.d(TAG, "h: " + h + ", s: " + s + ", l: " + l);

		int selectedColorPosition = getXFromHue(h, getWidth());
		this.selectedColorPosition = selectedColorPosition;
		selectedColor = getColorFromX(selectedColorPosition, getWidth(), colors);
		TLog.d(TAG, "selected: " + selectedColor);

		invalidate();

	}



	private float calculateHueFromColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	private float calculateSaturationFromColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[1];
	}

	private float calculateLightnessFromColor(int color) {
		float[] hsl = new float[3];
		ColorUtils.colorToHSL(color, hsl);
		return hsl[2];
	}



	/**
	 * Sets the listener notified when a color has been selected
	 *
	 * @param onColorSelectedListener
	 */
	public void setOnColorSelectedListener(
			OnColorSelectedListener onColorSelectedListener) {
		// Replaces any previous listener. Passing null stops notifications, because onTouchEvent
		// checks for null.
		this.onColorSelectedListener = onColorSelectedListener;
	}

	/**
	 * Stays 0 until a touch or setSelectedColor sets it.
	 */
	public int getSelectedColor() {
		return selectedColor;
	}

	private int getXFromHue(float hue, int width) {
		// Maps hue 0..360 linearly onto 0..width. For example, hue 90 at width 1000 gives x 250.
		float ratio = hue / (float) 360;
		return (int) (ratio * width);
	}
}
