/*
 * Draws a palette image stretched to fill the view and keeps up to five picker points on it,
 * turning them into colors by reading the pixel under each point. onSizeChanged rebuilds the
 * bitmap through createColorWheelArcBitmaps, which also resets the centre to half the measured
 * size and the radius to half the smaller side. It then moves the existing primary, right, top and
 * bottom points to match the new size and tells the listener. Every polar conversion and clamp
 * check measures from mCentre, so these methods give real positions only after the first size
 * change. Until then mColorWheelRadius is 0 and the color-to-point methods return null.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ColorWheelView extends ImageView {
    private static final String LOG = "ColorWheelView";

    /**
     * Origin for every angle, radius and clamp calculation. It is recomputed only when the bitmap
     * is rebuilt.
     */
    private final Point mCentre = new Point();
    /**
     * Top-left corner where the bitmap is drawn. It is subtracted from view coordinates before a
     * pixel lookup.
     */
    private final Point mBitmapPos = new Point();

    private final Paint mColorWheelPaint = null;

    private Bitmap mColorWheelBitmap = null;
    /**
     * Picker points are kept by reference: the setters store the caller's Point, and onSizeChanged
     * later moves that same object in place.
     */
    private Point mPrimaryPickerPoint = null;
    private Point mRightPickerPoint = null;
    private Point mTopPickerPoint = null;
    private Point mBottomPickerPoint = null;
    private Point mSecondaryPickerPoint = null;
    private int mRightPickerWidth = 0;
    private int mTopPickerWidth = 0;
    private int mBottomPickerWidth = 0;
    private int mPrimaryPickerWidth = 0;
    private int mSecondaryPickerWidth = 0;
    /**
     * Overwritten with the maxPixels argument of createColorWheelArcBitmaps. onSizeChanged passes
     * the current value back in, so resizing leaves it unchanged.
     */
    private int mBrightness = 10;
    private int mColorWheelRadius = 0;
    private int mColorAreaWidth = 0;
    private int mColorAreaHeight = 0;
    /**
     * Edge margin in pixels. It is subtracted from the wheel radius in the isClampInsideColorWheel
     * checks.
     */
    private int mRadiusPadding = 0;
    private ColorWheelViewChangeListener mCallback;

    /**
     * No-op listener used whenever no callback is set, so mCallback is never null and
     * onSizeChanged can call it without a check.
     */
    private static final ColorWheelViewChangeListener DUMMY_CALLBACK = new ColorWheelViewChangeListener() {
        @Override
        public void onColorWheelUpdated() {
            // do nothing
        }

        @Override
        public void onPositionUpdated(Point primaryPickerPosition, Point rightPickerPosition, Point topPickerPosition, Point bottomPickerPosition) {
        }
    };

    public ColorWheelView(Context context) {
        super(context);
        // getDimension returns pixels as a float; the cast truncates, so 12.7 px becomes 12.
        mRadiusPadding = (int) getResources().getDimension(R.dimen.color_wheel_edge_padding);
        mCallback = DUMMY_CALLBACK;

    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadiusPadding = (int) getResources().getDimension(R.dimen.color_wheel_edge_padding);
        mCallback = DUMMY_CALLBACK;
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadiusPadding = (int) getResources().getDimension(R.dimen.color_wheel_edge_padding);
        mCallback = DUMMY_CALLBACK;
    }

    /**
     * Frees the previous bitmap and then stores the new area size, radius and centre before
     * checking the radius. With a radius of 0 or less it returns with the bitmap null, so onDraw
     * draws nothing and pixel reads give Color.TRANSPARENT.
     */
    private void createColorWheelArcBitmaps(int arcRadius, int maxPixels, int arcWidth, int arcHeight) {
        if (mColorWheelBitmap != null) {
            mColorWheelBitmap.recycle();
            mColorWheelBitmap = null;
        }

        mColorAreaHeight = arcHeight;
        mColorAreaWidth = arcWidth;
        mColorWheelRadius = arcRadius;

        mCentre.x = (getMeasuredWidth() / 2);
        mCentre.y = (getMeasuredHeight() / 2);

        mBitmapPos.x = 0;
        mBitmapPos.y = 0;

        mBrightness = maxPixels;

        if (arcRadius <= 0)
            return;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap sourceSpecrum = BitmapFactory.decodeResource(getResources(), R.mipmap.ambismart_colorpalette, options);
        // The palette is scaled to exactly the view size, ignoring aspect ratio, with filtering
        // off (nearest-neighbour sampling).
        mColorWheelBitmap =  Bitmap.createScaledBitmap(sourceSpecrum, arcWidth,arcHeight,false);
        Log.e("ContentValues", "createColorWheelArcBitmaps: "+mColorWheelBitmap.getHeight() );
        Log.e("ContentValues", "createColorWheelArcBitmaps: "+mColorWheelBitmap.getWidth() );
        ViewCompat.postInvalidateOnAnimation(this);
        // The scaled copy is kept; the full-size decoded source is recycled to release its pixel
        // memory.
        sourceSpecrum.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Half the smaller side. For example, a 600×400 view gives a radius of 200.
        int innerRadius = (int) (Math.min(w, h) / 2);
        TLog.d(LOG, "onSizeChanged:width:" + w + ",height:" + h + " radius=" + innerRadius);

        // The bitmap is rebuilt when it is missing or the radius or the view size changed.
        if (mColorWheelBitmap == null || innerRadius != mColorWheelRadius || w != oldw || h != oldh) {
            final int oldRadius = mColorWheelRadius;

            // Offsets of the square of side radius centred in the old and new view. Points are
            // rescaled about these: new = newStart + (old − oldStart) × newRadius / oldRadius. For
            // example, going from 400×400 (radius 200, start 100) to 600×600 (radius 300, start
            // 150), x = 300 becomes 150 + 200 × 300 / 200 = 450.
            final int oldStartX = (oldw - oldRadius) / 2;
            final int oldStartY = (oldh - oldRadius) / 2;
            final int newStartX = (w - innerRadius) / 2;
            final int newStartY = (h - innerRadius) / 2;

            createColorWheelArcBitmaps(innerRadius, mBrightness, w, h);

            // Skipped on the first sizing, when oldRadius is 0. This avoids a division by zero,
            // since there is no earlier geometry to map from. The multiplication happens before
            // the integer division to keep precision.
            if (mPrimaryPickerPoint != null && oldRadius != 0) {
                mPrimaryPickerPoint.x = newStartX + (mPrimaryPickerPoint.x - oldStartX) * innerRadius / oldRadius;
                mPrimaryPickerPoint.y = newStartY + (mPrimaryPickerPoint.y - oldStartY) * innerRadius / oldRadius;
            }

            if (mRightPickerPoint != null && oldRadius != 0) {
                mRightPickerPoint.x = newStartX + (mRightPickerPoint.x - oldStartX) * innerRadius / oldRadius;
                mRightPickerPoint.y = newStartY + (mRightPickerPoint.y - oldStartY) * innerRadius / oldRadius;
            }
            if (mTopPickerPoint != null && oldRadius != 0) {
                mTopPickerPoint.x = newStartX + (mTopPickerPoint.x - oldStartX) * innerRadius / oldRadius;
                mTopPickerPoint.y = newStartY + (mTopPickerPoint.y - oldStartY) * innerRadius / oldRadius;
            }
            if (mBottomPickerPoint != null && oldRadius != 0) {
                mBottomPickerPoint.x = newStartX + (mBottomPickerPoint.x - oldStartX) * innerRadius / oldRadius;
                mBottomPickerPoint.y = newStartY + (mBottomPickerPoint.y - oldStartY) * innerRadius / oldRadius;
            }

            // The first sizing reports onColorWheelUpdated so the listener can place pickers.
            // Later sizings report the moved points, any of which may be null. The secondary point
            // is neither moved nor reported.
            if (oldRadius == 0) {
                mCallback.onColorWheelUpdated();
            } else {
                mCallback.onPositionUpdated(mPrimaryPickerPoint, mRightPickerPoint, mTopPickerPoint, mBottomPickerPoint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mColorWheelBitmap != null) {
            // super.onDraw is not called, so only this bitmap is painted, not the ImageView's own
            // drawable.
            canvas.drawBitmap(mColorWheelBitmap, mBitmapPos.x, mBitmapPos.y, mColorWheelPaint);
        }
    }

    /**
     * Returns true when no bitmap exists or the given value differs from the stored mBrightness,
     * and false otherwise.
     */
    public boolean isBrightnessSet(int brightness) {
        boolean inValid = false;
        if ((mColorWheelBitmap == null) || (brightness != mBrightness)) {
            inValid = true;
            TLog.d(LOG, "isBrightnessSet:"+brightness);
        }

        return inValid;
    }

    /**
     * point must not be null, because it is logged through toString(). The redraw is posted for
     * the next animation frame.
     */
    public void setPrimaryPickerPoint(Point point, int width) {
        TLog.i(LOG, "setPrimaryPickerPoint: point="+point.toString() + " width="+width);
        mPrimaryPickerPoint = point;
        mPrimaryPickerWidth = width;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setRightPickerPoint(Point point, int width) {
        TLog.i(LOG, "setRightPickerPoint: point="+point.toString() + " width="+width);
        mRightPickerPoint = point;
        mRightPickerWidth = width;
        ViewCompat.postInvalidateOnAnimation(this);
    }
    public void setTopPickerPoint(Point point, int width) {
        TLog.i(LOG, "setTopPickerPoint: point="+point.toString() + " width="+width);
        mTopPickerPoint = point;
        mTopPickerWidth = width;
        ViewCompat.postInvalidateOnAnimation(this);
    }
    public void setBottomPickerPoint(Point point, int width) {
        TLog.i(LOG, "setTopPickerPoint: point="+point.toString() + " width="+width);
        mBottomPickerPoint = point;
        mBottomPickerWidth = width;
        ViewCompat.postInvalidateOnAnimation(this);
    }
    public Point getPrimaryPickerPoint() {
        return mPrimaryPickerPoint;
    }

    public Point getRightPickerPoint() {
        return mRightPickerPoint;
    }
    public Point getTopPickerPoint() {
        return mTopPickerPoint;
    }
    public Point getBottomPickerPoint() {
        return mBottomPickerPoint;
    }

    public int getPrimaryPickerWidth() {
        return mPrimaryPickerWidth;
    }

    public int getRightPickerWidth() {
        return mRightPickerWidth;
    }
    public int getTopPickerWidth() {
        return mTopPickerWidth;
    }
    public int getBottomPickerWidth() {
        return mBottomPickerWidth;
    }

    /**
     * Unlike the other setters this one does not log, so a null point is accepted;
     * getSecondaryPickerColor then returns transparent.
     */
    public void setSecondaryPickerPoint(Point point, int width) {
        mSecondaryPickerPoint = point;
        mSecondaryPickerWidth = width;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public Point getSecondaryPickerPoint() {
        return mSecondaryPickerPoint;
    }

    public int getSecondaryPickerWidth() {
        return mSecondaryPickerWidth;
    }

    /**
     * Converts polar coordinates to view coordinates, with the angle in radians. Because screen y
     * grows downward, positive angles turn clockwise: radius 100 at π/2 gives (centre.x, centre.y
     * + 100). Each offset is truncated toward zero.
     */
    public Point getPoint(int radius, double angle) {
        Point result = new Point();
        result.x = mCentre.x + (int) (Math.cos(angle) * (double) radius);
        result.y = mCentre.y + (int) (Math.sin(angle) * (double) radius);
        return result;
    }
    /**
     * Same conversion, shifted down by half the wheel radius. The int angle is passed to Math.cos
     * and Math.sin as radians.
     */
    public Point getLeftPoint(int angle, double radius) {
        Point result = new Point();
        result.x = mCentre.x + (int) (Math.cos(angle) * radius);
        result.y = mCentre.y + getColorWheelRadius()/2 +  (int) (Math.sin(angle) * radius);
        return result;
    }
    /**
     * Same arithmetic as getPoint, with the parameter types swapped. getTopPoint below is
     * identical.
     */
    public Point getRightPoint(int angle, double radius) {
        Point result = new Point();
        result.x = mCentre.x + (int) (Math.cos(angle) * radius);
        result.y = mCentre.y + (int) (Math.sin(angle) * radius);
        return result;
    }
    public Point getTopPoint(int angle, double radius) {
        Point result = new Point();
        result.x = mCentre.x + (int) (Math.cos(angle) * radius);
        result.y = mCentre.y + (int) (Math.sin(angle) * radius);
        return result;
    }
    /**
     * Hue is rotated by 180° and saturation scales the radius. For example, with radius 200, hue 0
     * and saturation 0.5, the angle is 180°, giving (centre.x − 100, centre.y). A saturation of 1
     * lands on the rim.
     */
    public Point getPointFromColor(AmbilightUtils.HsvColor hsvColor) {
        Point result = null;
        if (mColorWheelRadius > 0) {
            double angle = Math.toRadians((hsvColor.getHue() + 180f) % 360f);
            double radius = mColorWheelRadius * hsvColor.getSaturation();

            result = new Point();
            result.x = mCentre.x + (int) (Math.cos(angle) * radius);
            result.y = mCentre.y + (int) (Math.sin(angle) * radius);
        }
        return result;
    }
    public Point getPointLeftFromColor(AmbilightUtils.HsvColor hsvColor) {
        Point result = null;
        if (mColorWheelRadius > 0) {
            // No rotation: hue 0 lies directly to the right of the centre.
            double angle = Math.toRadians((hsvColor.getHue() + 0f) % 360f);
            double radius = mColorWheelRadius * hsvColor.getSaturation();

            result = new Point();
            result.x = mCentre.x + (int) (Math.cos(angle) * radius);
            result.y = mCentre.y + (int) (Math.sin(angle) * radius);
        }
        return result;
    }
    public Point getPointRightFromColor(AmbilightUtils.HsvColor hsvColor) {
        Point result = null;
        if (mColorWheelRadius > 0) {
            double angle = Math.toRadians((hsvColor.getHue() + 180f) % 360f);
            double radius = mColorWheelRadius * hsvColor.getSaturation();

            result = new Point();
            result.x = mCentre.x + (int) (Math.cos(angle) * radius);
            result.y = mCentre.y + (int) (Math.sin(angle) * radius);
        }
        return result;
    }
    public Point getPointTopFromColor(AmbilightUtils.HsvColor hsvColor) {
        Point result = null;
        if (mColorWheelRadius > 0) {
            // A 90° rotation places hue 0 directly below the centre, because y grows downward.
            double angle = Math.toRadians((hsvColor.getHue() + 90f) % 360f);
            double radius = mColorWheelRadius * hsvColor.getSaturation();

            result = new Point();
            result.x = mCentre.x + (int) (Math.cos(angle) * radius);
            result.y = mCentre.y + (int) (Math.sin(angle) * radius);
        }
        return result;
    }

    public int getPointRadius(Point point) {
        return AmbilightUtils.getDistance(mCentre, point);
    }

    /**
     * atan2 returns −π to π in the same screen convention that getPoint uses, so its result can be
     * passed straight back to getPoint.
     */
    public double getPointAngle(Point point) {
        return Math.atan2((double) (point.y - mCentre.y), (double) (point.x - mCentre.x));
    }

    public boolean isPointInsideColorWheel(Point point) {
        getPointRadius(point);
        return true;
    }


    public boolean isClampInsideColorWheel(Point point, int pickerWidth, int pickerHeight) {
        // The usable radius is the wheel radius minus the edge padding, keeping pickers away from
        // the rim. The boolean comes unchanged from AmbilightUtils.
        return isClampInsideCircle(point, mColorWheelRadius - mRadiusPadding,pickerWidth,pickerHeight);
    }

    public boolean isClampInsideColorWheel(Point point) {
        return isClampInsideCircle(point, mColorWheelRadius - mRadiusPadding);
    }
    public boolean isClampInsideCircle(Point point, int radius,int pickerWidth,int pickerHeight) {
        return AmbilightUtils.ensureInsideCircle(mCentre, radius, point,pickerWidth,pickerHeight);
    }
    /**
     * view must be an ImageView and the bitmap must exist; otherwise the cast or getWidth()
     * throws.
     */
    public boolean isClampInsideColorArea(Point point, int pickerWidth, int pickerHeight, View view){
        ImageView imageView = (ImageView) view;
        return AmbilightUtils.ensureInsideColorArea(mBitmapPos, mColorWheelBitmap.getWidth(), mColorWheelBitmap.getHeight(), point, pickerWidth, pickerHeight, imageView);
    }
    public boolean isClampInsideCircle(Point point, int radius) {
        return AmbilightUtils.ensureInsideCircle(mCentre, radius, point);
    }

    public boolean isClampOutsideCircle(Point point, int radius) {
        return AmbilightUtils.ensureOutsideCircle(mCentre, radius, point);
    }

    public int getColorWheelRadius() {
        return mColorWheelRadius;
    }

    public int getPrimaryPickerColor() {
        return getBitmapPixel(mPrimaryPickerPoint);
    }

    public int getRightPickerColor() {
        return getBitmapPixel(mRightPickerPoint);
    }
   public int getTopPickerColor() {
        return getBitmapPixel(mTopPickerPoint);
    }
   public int getBottomPickerColor() {
        return getBitmapPixel(mBottomPickerPoint);
    }

    public int getSecondaryPickerColor() {
        return getBitmapPixel(mSecondaryPickerPoint);
    }

    /**
     * A null point yields Color.TRANSPARENT instead of an exception.
     */
    public int getBitmapPixel(Point point) {
        int color = Color.TRANSPARENT;
        if (point != null) {
            color = getBitmapPixel(point.x, point.y);
        }

        return color;
    }

    public int getBitmapPixel(int x, int y) {
        int xPos = x - mBitmapPos.x;
        int yPos = y - mBitmapPos.y;

        int color = Color.TRANSPARENT;
        // Only coordinates strictly greater than 0 and below the stored area size are read. For
        // example, in a 600-wide area x = 600 returns transparent, as does any position when the
        // bitmap is missing.
        if ((xPos > 0) && (yPos > 0) && (xPos < mColorAreaWidth) && (yPos < mColorAreaHeight) && (mColorWheelBitmap != null)) {
            color = mColorWheelBitmap.getPixel(xPos, yPos);
        }
        return color;
    }

    /**
     * Passing null restores the no-op listener, which keeps mCallback non-null.
     */
    public void setCallback(ColorWheelViewChangeListener callback) {
        if (callback == null) {
            mCallback = DUMMY_CALLBACK;
        } else {
            mCallback = callback;
        }
    }

    /**
     * After recycling, onDraw draws nothing and reads return transparent. The next onSizeChanged
     * rebuilds the bitmap because it is null.
     */
    public void cleanUpBitMap(){
        if (mColorWheelBitmap != null) {
            mColorWheelBitmap.recycle();
            mColorWheelBitmap = null;
        }
    }

    /**
     * Listener for the sizing events raised from onSizeChanged.
     */
    public interface ColorWheelViewChangeListener {
        void onColorWheelUpdated();

        void onPositionUpdated(Point newStartPosition, Point newCurrentPosition, Point newTopPosition, Point newBottomPosition);
    }
}
