package com.ixdario.philipstvapp2.opensource.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.TLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Draws a hue/saturation wheel at one brightness, centred in the view, with an optional loop or
 * arc overlay marking picker points. Picker points are in view coordinates.
 */
@ParametersAreNonnullByDefault
public class ColorWheelView extends ImageView
{
    // Constants fields
    // ========================================================================
    private static final ColorWheelViewChangeListener DUMMY_CALLBACK = new ColorWheelViewChangeListener()
    {
        @Override
        public void onPositionUpdated(@Nullable Point primaryPoint, @Nullable Point secondaryPoint)
        {
            // Do nothing
        }

        @Override
        public void onColorWheelUpdated()
        {
            // Do nothing
        }
    };
    private static final String LOG = ColorWheelView.class.getSimpleName();

    // Private fields
    // ========================================================================
    @Nonnull
    private final Point mCentre = new Point();
    @Nonnull
    private final Point mBitmapPos = new Point();

    @Nonnull
    private final Path mP1 = new Path();
    @Nonnull
    private final RectF mRectF1 = new RectF();
    @Nonnull
    private final RectF mRectF2 = new RectF();

    @Nullable
    private Bitmap mColorWheelBitmap = null;
    @Nullable
    private Canvas mArcCanvas = null;
    @Nullable
    private Bitmap mArcBitmap = null;

    @Nonnull
    private ARC_MODE mArcMode = ARC_MODE.NONE;

    @Nullable
    private Point mPrimaryPickerPoint = null;
    @Nullable
    private Point mSecondaryPickerPoint = null;

    private int mPrimaryPickerWidth = 0;
    private int mSecondaryPickerWidth = 0;

    private int mBrightness = 0;
    private int mColorWheelRadius = 0;
    private int mRadiusPadding = 0;

    @Nonnull
    private final Paint mColorWheelPaint = new Paint();
    @Nonnull
    private final Paint mLooperPaint;
    @Nonnull
    private final Paint mArcPaint;
    @Nonnull
    private final Paint mTransparent;

    @Nonnull
    private ColorWheelViewChangeListener mCallback;

    private static final boolean SHOW_TRACKING_POINT = false;

    // Constructors
    // ========================================================================
    public ColorWheelView(Context context)
    {
        super(context);
        mColorWheelPaint.setAntiAlias(true);
        mColorWheelPaint.setDither(true);

        mLooperPaint = new Paint();
        mLooperPaint.setStyle(Paint.Style.STROKE);
        mLooperPaint.setColor(AppUtils.getColor(getResources(), R.color.al_loop_color, null));
        mLooperPaint.setAntiAlias(true);

        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(AppUtils.getColor(getResources(), R.color.al_loop_color, null));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(2);

        // CLEAR erases to transparent wherever it draws. It wipes the overlay bitmap and cuts
        // holes at picker points.
        mTransparent = new Paint();
        mTransparent.setStyle(Paint.Style.FILL);
        mTransparent.setAntiAlias(true);
        mTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Padding is truncated to whole pixels. The clamp checks use it to shrink the usable
        // radius.
        mRadiusPadding = (int) getResources().getDimension(R.dimen.color_wheel_edge_padding);
        mCallback = DUMMY_CALLBACK;
    }

    public ColorWheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mColorWheelPaint.setAntiAlias(true);
        mColorWheelPaint.setDither(true);

        mLooperPaint = new Paint();
        mLooperPaint.setStyle(Paint.Style.STROKE);
        mLooperPaint.setColor(AppUtils.getColor(getResources(), R.color.al_loop_color, null));
        mLooperPaint.setAntiAlias(true);

        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(AppUtils.getColor(getResources(), R.color.al_loop_color, null));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(2);

        mTransparent = new Paint();
        mTransparent.setStyle(Paint.Style.FILL);
        mTransparent.setAntiAlias(true);
        mTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mRadiusPadding = (int) getResources().getDimension(R.dimen.color_wheel_edge_padding);
        mCallback = DUMMY_CALLBACK;
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mColorWheelPaint.setAntiAlias(true);
        mColorWheelPaint.setDither(true);

        mLooperPaint = new Paint();
        mLooperPaint.setStyle(Paint.Style.STROKE);
        mLooperPaint.setColor(AppUtils.getColor(getResources(), R.color.al_loop_color, null));
        mLooperPaint.setAntiAlias(true);

        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(AppUtils.getColor(getResources(), R.color.al_loop_color, null));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(2);

        mTransparent = new Paint();
        mTransparent.setStyle(Paint.Style.FILL);
        mTransparent.setAntiAlias(true);
        mTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mRadiusPadding = (int) getResources().getDimension(R.dimen.color_wheel_edge_padding);
        mCallback = DUMMY_CALLBACK;
    }

    // Internal methods
    // ========================================================================
    /**
     * Create color wheel bitmap
     *
     * @param colorWheelRadius Color wheel radius
     * @param brightness       Brightness
     */
    private void createColorWheelArcBitmaps(final int colorWheelRadius, final int brightness)
    {
        // If previous bitmap exist, destroy object
        if (mColorWheelBitmap != null)
        {
            // Old bitmaps are recycled and the fields cleared before rebuilding, so no recycled
            // bitmap stays referenced.
            mColorWheelBitmap.recycle();
            mColorWheelBitmap = null;
        }

        if (mArcBitmap != null)
        {
            mArcBitmap.recycle();
            mArcBitmap = null;
        }

        mColorWheelRadius = colorWheelRadius;
        mCentre.x = getMeasuredWidth() / 2;
        mCentre.y = getMeasuredHeight() / 2;

        mBitmapPos.x = (mCentre.x - mColorWheelRadius);
        mBitmapPos.y = (mCentre.y - mColorWheelRadius);
        mBrightness = brightness;

        // Centre, position and brightness are stored even for a radius of 0 or less, so a later
        // rebuild at a real size keeps the brightness. No new bitmaps exist until then.
        if (colorWheelRadius <= 0)
        {
            return;
        }

        // The overlay bitmap covers the whole view so it can be composited at 0,0 using view
        // coordinates.
        mArcBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        mArcCanvas = new Canvas(mArcBitmap);


        TLog.i(LOG, "createColorWheelArcBitmaps:radius:" + colorWheelRadius + ",brightness:" + brightness);

        // Create solid color wheel shaders
        SweepGradient sweepGradient;

        // Square bitmap of one diameter, drawn at mBitmapPos so its centre lands on mCentre. A
        // 600x400 view gives radius 200, centre (300,200), position (100,0) and a 400x400 bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(colorWheelRadius * 2, colorWheelRadius * 2, Bitmap.Config.ARGB_8888);
        // Full saturation; value is brightness / 255, so brightness is expected in 0..255.
        float[] hsvColor = new float[]{0, 1, brightness / 255f};
        int[] colorSweep = new int[13];

        for (int i = 0; i < 13; i++)
        {
            // Stops are 30 degrees apart, offset by 180: i=0 gives hue 180, i=6 gives 0, i=11
            // gives 150. getPointFromColor uses the same +180 offset, so points and colours match.
            hsvColor[0] = (360 / 12 * i + 180) % 360;
            colorSweep[i] = Color.HSVToColor(hsvColor);
        }
        // The last stop repeats the first so the sweep closes at 360 degrees without a seam.
        colorSweep[12] = colorSweep[0];

        // Set sweep gradient shader
        sweepGradient = new SweepGradient(colorWheelRadius, colorWheelRadius,
                colorSweep, null);

        // Set radial gradient shader (from opaque grey of the current brightness to transparent)
        int brightnessValue = brightness & 0xFF;
        int brightMaxColor = Color.argb(255, brightnessValue, brightnessValue, brightnessValue);
        int brightMinColor = Color.argb(0, brightnessValue, brightnessValue, brightnessValue);


        // Opaque grey at the centre fading to transparent at the rim. Drawn over the sweep,
        // distance from the centre acts as saturation, matching radius * saturation in
        // getPointFromColor.
        RadialGradient radialGradient = new RadialGradient(colorWheelRadius, colorWheelRadius, colorWheelRadius,
                brightMaxColor, brightMinColor, Shader.TileMode.CLAMP);

        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        mColorWheelPaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(colorWheelRadius, colorWheelRadius, colorWheelRadius, mColorWheelPaint);
        mColorWheelBitmap = bitmap;

        // Refresh view
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        TLog.d(LOG, "onSizeChanged:width:" + w + ",height:" + h);
        // The wheel fills half the shorter side: 600x400 gives radius 200.
        int radius = Math.min(w, h) / 2;

        // Rebuild on the first layout or when the view size changes.
        if (mColorWheelBitmap == null || radius != mColorWheelRadius || w != oldw || h != oldh)
        {
            int oldRadius = mColorWheelRadius;
            createColorWheelArcBitmaps(radius, mBrightness);

            // The oldRadius check avoids dividing by zero on the first real size. Points are
            // scaled by radius / oldRadius. With oldw 400, oldRadius 200, w 600 and radius 300,
            // oldLeft is 100 and newLeft 150, so x 300 becomes 200 * 300 / 200 + 150 = 450.
            if (mPrimaryPickerPoint != null && oldRadius != 0)
            {
                final int oldLeft = (oldw - oldRadius) / 2;
                final int oldBottom = (oldh - oldRadius) / 2;
                final int newLeft = (w - radius) / 2;
                final int newBottom = (h - radius) / 2;

                // The points are changed in place, so the Point objects passed to the setters are
                // changed too.
                mPrimaryPickerPoint.x = ((mPrimaryPickerPoint.x - oldLeft) * radius) / oldRadius + newLeft;
                mPrimaryPickerPoint.y = ((mPrimaryPickerPoint.y - oldBottom) * radius) / oldRadius + newBottom;

                if (mSecondaryPickerPoint != null)
                {
                    mSecondaryPickerPoint.x = ((mSecondaryPickerPoint.x - oldLeft) * radius) / oldRadius + newLeft;
                    mSecondaryPickerPoint.y = ((mSecondaryPickerPoint.y - oldBottom) * radius) / oldRadius + newBottom;
                }

                mCallback.onPositionUpdated(mPrimaryPickerPoint, mSecondaryPickerPoint);
            }
            else
            {
                // No picker positions to carry over; listeners only learn the wheel was rebuilt.
                mCallback.onColorWheelUpdated();
            }
        }
    }

    @Override
    protected void onDraw(@Nonnull Canvas canvas)
    {

        if (mColorWheelBitmap == null)
        {
            return;
        }

        // The wheel is always drawn first; the overlay goes on top of it.
        canvas.drawBitmap(mColorWheelBitmap, mBitmapPos.x, mBitmapPos.y, null);

        if (mArcMode == ARC_MODE.NONE)
        {
            return;
        }

        if (mArcBitmap == null || mArcCanvas == null || mPrimaryPickerPoint == null)
        {
            TLog.d(LOG, "exit 1:" + mArcMode + ",bitmap:" + mArcBitmap + "," + mPrimaryPickerPoint);
            return;
        }

        final int x1 = mCentre.x - mPrimaryPickerPoint.x;
        final int y1 = mCentre.y - mPrimaryPickerPoint.y;
        // Truncated distance from centre to primary point. A point beyond the wheel rim draws no
        // overlay.
        int radius1 = (int) Math.sqrt(x1 * x1 + y1 * y1);

        if (radius1 > mColorWheelRadius)
        {
            TLog.d(LOG, "exit 2:" + mColorWheelRadius + ",calculated:" + radius1);
            return;
        }

        // Wipe the overlay each frame so the previous loop or arc does not persist.
        mArcCanvas.drawPaint(mTransparent);

        if (mArcMode == ARC_MODE.SINGLE_COLOR_LOOP)
        {
            // Draw loop


            int strokeWidth = mPrimaryPickerWidth;
            // l1 is the gap between the ring's outer edge and the rim. If negative, the stroke
            // shrinks by the overflow and the ring moves inward by half. Wheel 200, radius 190,
            // stroke 40: l1 = -10, so stroke 30 and radius 185, outer edge 185 + 15 = 200.
            int l1 = mColorWheelRadius - (radius1 + strokeWidth / 2);

            if (l1 < 0)
            {
                strokeWidth = strokeWidth + l1;
                radius1 = radius1 + l1 / 2;
            }

            // Strechlimit
            mLooperPaint.setStrokeWidth(strokeWidth);
            mArcCanvas.drawCircle(mCentre.x, mCentre.y, radius1, mLooperPaint);

            // Cut out the inner part of loop mask
            mArcCanvas.drawCircle(mPrimaryPickerPoint.x, mPrimaryPickerPoint.y, mPrimaryPickerWidth / 2f, mTransparent);
            // Composite the masked ring onto the view canvas.
            canvas.drawBitmap(mArcBitmap, 0, 0, mLooperPaint);
        }
        else if (mArcMode == ARC_MODE.TWO_COLOR_ARC)
        {
            // Draw arc. Exit in case secondary point is null
            if (mSecondaryPickerPoint == null)
            {
                return;
            }

            drawTwoColorArcBitmap(radius1, canvas);
        }
    }


    /**
     * Draw a path for two color arc mode
     *
     * @param radius1 Calculated radius
     * @param canvas  Destination canvas
     */
    private void drawTwoColorArcBitmap(int radius1, Canvas canvas)
    {

        // The caller has already checked that the secondary point is not null.
        final int x2 = mCentre.x - mSecondaryPickerPoint.x;
        final int y2 = mCentre.y - mSecondaryPickerPoint.y;
        final int radius2 = (int) Math.sqrt(x2 * x2 + y2 * y2);

        if (radius2 > mColorWheelRadius)
        {
            TLog.d(LOG, "exit 3:" + mColorWheelRadius + ",calculated: " + radius2);
            return;
        }

        final double rad1 = getPointAngle(mSecondaryPickerPoint);
        final double rad2 = getPointAngle(mPrimaryPickerPoint);

        final float angle1 = (float) Math.toDegrees(rad1);
        final float angle2 = ((float) Math.toDegrees(rad2) - angle1);

        // The sweep always lies in (-360, 0]. With the secondary point at 10 degrees and the
        // primary at 100, angle2 is 90 and the sweep is -270. Reversed, angle2 is -90 and the
        // sweep stays -90. Angles are truncated to whole degrees first.
        final int swipeAngle = (int) angle2 > 0 ? (int) angle2 - 360 : (int) angle2;

        // Start of the first arc: radius1 at the secondary point's angle.
        final float x = (float) (mCentre.x + radius1 * Math.cos(rad1));
        final float y = (float) (mCentre.y + radius1 * Math.sin(rad1));


        mRectF1.set(mCentre.x - radius1, mCentre.y - radius1,
                mCentre.x + radius1, mCentre.y + radius1);

        mRectF2.set(mCentre.x - radius2, mCentre.y - radius2,
                mCentre.x + radius2, mCentre.y + radius2);

        // Draw arc path
        mP1.reset();
        // Arc on the primary radius, then back along the secondary radius in the opposite
        // direction. This forms a closed band between the two circles.
        mP1.arcTo(mRectF1, angle1, swipeAngle);
        mP1.arcTo(mRectF2, angle1 + swipeAngle, -swipeAngle);
        mP1.lineTo(Math.abs(x), Math.abs(y));
        mArcCanvas.drawPath(mP1, mArcPaint);

        // Holes at both pickers keep the band from covering the picker discs.
        mArcCanvas.drawCircle(mPrimaryPickerPoint.x, mPrimaryPickerPoint.y, mPrimaryPickerWidth / 2f, mTransparent);
        mArcCanvas.drawCircle(mSecondaryPickerPoint.x, mSecondaryPickerPoint.y, mSecondaryPickerWidth / 2f, mTransparent);
        canvas.drawBitmap(mArcBitmap, 0, 0, mArcPaint);
    }

    // Public methods
    // ========================================================================

    /**
     * Check if brightness is set on a background image. If previous value of brightness was different then newly
     * requested method will update the background image with new selected brightness
     *
     * @param brightness Brightness value
     */
    public boolean isBrightnessSet(final int brightness)
    {
        // Returns false only when a bitmap exists and brightness is unchanged. Otherwise it
        // rebuilds at the current radius and returns true. At radius 0 it only stores the
        // brightness.
        if (mColorWheelBitmap != null && brightness == mBrightness)
        {
            return false;
        }
        TLog.d(LOG, "isBrightnessSet:" + brightness);

        // Re-create bitmaps
        createColorWheelArcBitmaps(mColorWheelRadius, brightness);
        return true;
    }

    public void setSingleColorLoopMode()
    {
        if (mArcMode != ARC_MODE.SINGLE_COLOR_LOOP)
        {
            TLog.d(LOG, "setSingleColorLoopMode");
            mArcMode = ARC_MODE.SINGLE_COLOR_LOOP;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setTwoColorArcMode()
    {
        if (mArcMode != ARC_MODE.TWO_COLOR_ARC)
        {
            TLog.d(LOG, "setTwoColorArcMode");
            mArcMode = ARC_MODE.TWO_COLOR_ARC;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setNoArcMode()
    {
        if (mArcMode != ARC_MODE.NONE)
        {
            TLog.d(LOG, "setNoArcMode");
            mArcMode = ARC_MODE.NONE;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Nonnull
    public ARC_MODE getArcMode()
    {
        return mArcMode;
    }

    /**
     * Draw primary loop and/or arc
     *
     * @param point Point to which loop will be drawn
     */
    public void setPrimaryPickerPoint(@Nonnull Point point, int strokeWidth)
    {
        // The Point is kept by reference, not copied. onSizeChanged later rescales it in place.
        mPrimaryPickerPoint = point;
        mPrimaryPickerWidth = strokeWidth;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Nullable
    public Point getPrimaryPickerPoint()
    {
        return mPrimaryPickerPoint;
    }

    public int getPrimaryPickerWidth()
    {
        return mPrimaryPickerWidth;
    }

    /**
     * Draw secondary loop and/or arc
     *
     * @param point Point to which loop will be drawn
     */
    public void setSecondaryPickerPoint(@Nonnull Point point, int strokeWidth)
    {
        mSecondaryPickerPoint = point;
        mSecondaryPickerWidth = strokeWidth;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Nullable
    public Point getSecondaryPickerPoint()
    {
        return mSecondaryPickerPoint;
    }

    public int getSecondaryPickerWidth()
    {
        return mSecondaryPickerWidth;
    }

    /**
     * Get point on the circle
     *
     * @param radius Radius
     * @param angle  Angle at which we want to calculate point
     * @return Point on the circle
     */
    public Point getPoint(int radius, double angle)
    {
        Point point = new Point();
        point.x = (int) (Math.cos(angle) * radius) + mCentre.x;
        point.y = (int) (Math.sin(angle) * radius) + mCentre.y;
        return point;
    }

    /**
     * Get point based on the calculated distance and angle
     *
     * @param color Hsv color
     * @return Point on bitmap
     */
    public Point getPointFromColor(final AmbilightUtils.HsvColor color)
    {
        if (mColorWheelRadius > 0)
        {
            // Inverse of the wheel mapping: angle is hue + 180, distance is radius * saturation.
            // With radius 200, centre (300,200), hue 0 and saturation 0.5, the result is
            // (200,200). Returns null until the wheel has a positive radius.
            final double rad = Math.toRadians((color.getHue() + 180f) % 360f);
            final double radius = mColorWheelRadius * color.getSaturation();

            Point p = new Point();
            p.x = mCentre.x + (int) (radius * Math.cos(rad));
            p.y = mCentre.y + (int) (radius * Math.sin(rad));
            return p;
        }

        return null;
    }

    /**
     * Calculate point radius
     *
     * @param point Point for which you want to calculate radius
     * @return Radius of the point
     */
    public int getPointRadius(Point point)
    {
        return AmbilightUtils.getDistance(mCentre, point);
    }

    /**
     * Calculate point angle using formula Math.atan2(y - Cy, x - Cx)
     *
     * @param point Arbitrary point
     * @return Angle in radians
     */
    public double getPointAngle(final Point point)
    {
        // atan2 returns -pi..pi. With y growing downward, angles increase clockwise on screen.
        return Math.atan2(point.y - mCentre.y, point.x - mCentre.x);
    }

    /**
     * Check if point is inside of the color wheel dimensions (x, y inside of the circle)
     *
     * @param point Point to check
     * @return true if point's radius is less then mColorWheelRadius
     */
    public boolean isPointInsideColorWheel(final Point point)
    {
        // Strict: a point exactly on the rim counts as outside.
        return getPointRadius(point) < mColorWheelRadius;
    }

    /**
     * Check if point is inside the range of mColorWheelRadius - mRadiusPadding
     *
     * @param point Arbitrary point
     * @param x     Padding x
     * @param y     Padding y
     * @return true if provided point is in bounds
     */
    public boolean isClampInsideColorWheel(final Point point, final int x, final int y)
    {
        // The usable radius is the wheel radius minus the edge padding.
        return isClampInsideCircle(point, mColorWheelRadius - mRadiusPadding, x, y);
    }

    /**
     * Check if point is inside the range of mColorWheelRadius - mRadiusPadding
     *
     * @param point Arbitrary point
     * @return true if provided point is in bounds
     */
    public boolean isClampInsideColorWheel(final Point point)
    {
        return isClampInsideCircle(point, mColorWheelRadius - mRadiusPadding);
    }

    /**
     * Check if point is inside the range of provided radius
     *
     * @param radius Circle radius
     * @param point  Arbitrary point
     * @param x      Padding x
     * @param y      Padding y
     * @return true if provided point is in bounds
     */
    public boolean isClampInsideCircle(final Point point, final int radius, final int x, final int y)
    {
        return AmbilightUtils.ensureInsideCircle(mCentre, radius, point, x, y);
    }

    /**
     * Check if point is inside the range of provided radius
     *
     * @param radius Circle radius
     * @param point  Arbitrary point
     * @return true if provided point is in bounds
     */
    public boolean isClampInsideCircle(final Point point, final int radius)
    {
        return AmbilightUtils.ensureInsideCircle(mCentre, radius, point);
    }

    /**
     * Check if point is outside the range of provided radius
     *
     * @param point  Arbitrary point
     * @param radius Circle radius
     * @return true if provided point is outside bounds
     */
    public boolean isClampOutsideCircle(final Point point, final int radius)
    {
        return AmbilightUtils.ensureOutsideCircle(mCentre, radius, point);
    }

    public int getColorWheelRadius()
    {
        return mColorWheelRadius;
    }

    @ColorInt
    public int getPrimaryPickerColor()
    {
        return getBitmapPixel(mPrimaryPickerPoint);
    }

    @ColorInt
    public int getSecondaryPickerColor()
    {
        return getBitmapPixel(mSecondaryPickerPoint);
    }

    @ColorInt
    public int getBitmapPixel(@Nullable Point point)
    {
        if (point != null)
        {
            return getBitmapPixel(point.x, point.y);
        }

        // A null point yields 0, the same value as a transparent pixel.
        return 0;
    }

    @ColorInt
    public int getBitmapPixel(int x, int y)
    {
        int diameter = (mColorWheelRadius * 2);

        x = x - mBitmapPos.x;
        y = y - mBitmapPos.y;

        // Row and column 0 and anything at or past the diameter return 0. At radius 0 the range is
        // empty, so the bitmap is never read while null.
        return (x > 0 && y > 0 && x < diameter && y < diameter) ? mColorWheelBitmap.getPixel(x, y) : 0;
    }

    /**
     * Set callback for color wheel changes
     *
     * @param callback Callback listener
     */
    public void setCallback(@Nullable ColorWheelViewChangeListener callback)
    {
        // Null restores the do-nothing listener instead of storing null.
        if (callback == null)
        {
            mCallback = DUMMY_CALLBACK;
        }
        else
        {
            mCallback = callback;
        }
    }

    // Nested classes
    // ========================================================================
    public enum ARC_MODE
    {
        NONE, SINGLE_COLOR_LOOP, TWO_COLOR_ARC
    }

    public interface ColorWheelViewChangeListener
    {
        void onPositionUpdated(@Nullable Point primaryPoint, @Nullable Point secondaryPoint);

        void onColorWheelUpdated();
    }
}
