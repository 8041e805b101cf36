package com.opensource.widgets;

import android.content.Context;
import android.content.res.Resources;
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

import androidx.core.content.res.ResourcesCompat;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Objects;

/**
 * A view that draws a color wheel of hue and brightness.
 */
public class ColorWheelView extends ImageView {

    /**
     * Tag for this view's debug output, taken from the class name.
     */
    public static final String LOG_TAG = ColorWheelView.class.getSimpleName();
    /**
     * An empty callback, used whenever no listener is set, so mCallback is never null after
     * construction.
     */
    public static final ColorWheelCallback DEFAULT_CALLBACK = new ColorWheelCallback() {
    };
    // Points
    public final Point mCenter = new Point();

    /**
     * Top-left corner of the wheel bitmap in view coordinates. getColorAt subtracts it to map a
     * view point into the bitmap.
     */
    public final Point mWheelOrigin = new Point();

    // Path and rects
    public final Path mPath = new Path();

    public final RectF mWheelRect = new RectF();

    public final RectF mArcRect = new RectF();

    // Bitmaps
    public Bitmap mWheelBitmap = null;

    /**
     * Draws into mArcBitmap. It is recreated together with that bitmap whenever the radius
     * changes.
     */
    public Canvas mArcCanvas = null;

    public Bitmap mArcBitmap = null;

    // Edit State
    public enum ArcMode {NONE, SINGLE_COLOR_LOOP, TWO_COLOR_ARC}

    public ArcMode mArcMode = ArcMode.NONE;

    // Misc
    public int mBrightness = 0;

    public int mRadius = 0;

    // Paints
    public final Paint mWheelPaint = new Paint();

    public final Paint mStrokePaint;

    public final Paint mFillPaint;

    /**
     * The CLEAR transfer mode makes every pixel this paint covers fully transparent.
     */
    public final Paint mClearPaint;

    public ColorWheelCallback mCallback;


    /**
     * Constructor. Called if the view is being constructed programmatically.
     *
     * @param context A Context object used to access application assets.
     */
    public ColorWheelView(Context context) {
        super(context);

        // Set the paint for no selection by default.
        mWheelPaint.setAntiAlias(true);
        mWheelPaint.setDither(true);

        // Init the stroke paint
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(ResourcesCompat.getColor(
                getResources(), R.color.al_loop_color, null));
        mStrokePaint.setAntiAlias(true);

        // Init the fill paint
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(ResourcesCompat.getColor(
                getResources(), R.color.al_loop_color, null));
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStrokeWidth(2);

        // Init the clear paint (used to erase graphic elements)
        mClearPaint = new Paint();
        mClearPaint.setStyle(Paint.Style.FILL);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Resources resources = getResources();
        resources.getDimension(R.dimen.color_wheel_edge_padding);

        mCallback = DEFAULT_CALLBACK;
    }

    /**
     * Constructor. Called if the view is being constructed from an XML resource.
     *
     * @param context A Context object used to access application assets.
     * @param attrs   The XML tag attributes to use when initializing the view.
     */
    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set the paint for no selection by default.
        mWheelPaint.setAntiAlias(true);
        mWheelPaint.setDither(true);

        // Init the stroke paint
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(ResourcesCompat.getColor(
                getResources(), R.color.al_loop_color, null));
        mStrokePaint.setAntiAlias(true);

        // Init the fill paint
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(ResourcesCompat.getColor(
                getResources(), R.color.al_loop_color, null));
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStrokeWidth(2);

        // Init the clear paint (used to erase graphic elements)
        mClearPaint = new Paint();
        mClearPaint.setStyle(Paint.Style.FILL);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Resources resources = getResources();
        resources.getDimension(R.dimen.color_wheel_edge_padding);

        mCallback = DEFAULT_CALLBACK;
    }

    /**
     * Constructor.
     *
     * @param context  A Context object used to access application assets.
     * @param attrs    The XML tag attributes to use when initializing the view.
     * @param defStyle An additional style to apply to the view.
     */
    public ColorWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set the paint for no selection by default.
        mWheelPaint.setAntiAlias(true);
        mWheelPaint.setDither(true);

        // Init the stroke paint
        mStrokePaint = new Paint();
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(ResourcesCompat.getColor(
                getResources(), R.color.al_loop_color, null));
        mStrokePaint.setAntiAlias(true);

        // Init the fill paint
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(ResourcesCompat.getColor(
                getResources(), R.color.al_loop_color, null));
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStrokeWidth(2);

        // Init the clear paint (used to erase graphic elements)
        mClearPaint = new Paint();
        mClearPaint.setStyle(Paint.Style.FILL);
        mClearPaint.setAntiAlias(true);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Resources resources = getResources();
        resources.getDimension(R.dimen.color_wheel_edge_padding);

        mCallback = DEFAULT_CALLBACK;
    }

    /**
     * Returns 0 for a null point or for a point outside the open range (0, 2 * mRadius) on either
     * axis. While mRadius is 0 that range is empty, so the absent wheel bitmap is never read.
     * Example: with origin (180, 0) and radius 360, point (540, 360) reads pixel (360, 360), the
     * wheel center.
     */
    public int getColorAt(Point point) {
        int pixel = 0;
        if (point != null) {
            int x = point.x;
            int y = point.y;

            int radialPixSize = mRadius * 2;
            int wPx = x - mWheelOrigin.x;
            int hPx = y - mWheelOrigin.y;
            if (wPx > 0 && hPx > 0 && wPx < radialPixSize && hPx < radialPixSize) {
                pixel = mWheelBitmap.getPixel(wPx, hPx);
            }
        }
        return pixel;
    }

    public ArcMode getArcMode() {
        return mArcMode;
    }

    public int getColorWheelRadius() {
        return mRadius;
    }

    /**
     * getPrimaryPickerPoint returns null, so this always yields 0.
     */
    public int getPrimaryPickerColor() {
        return getColorAt(getPrimaryPickerPoint());
    }

    public Point getPrimaryPickerPoint(){
        return null;
    }

    public int getPrimaryPickerWidth() {
        return 0;
    }

    /**
     * getSecondaryPickerPoint returns null, so this always yields 0.
     */
    public int getSecondaryPickerColor() {
        return getColorAt(getSecondaryPickerPoint());
    }

    public Point getSecondaryPickerPoint(){
        return null;
    }

    public int getSecondaryPickerWidth() {
        return 0;
    }

    /**
     * Callback interface for events.
     */
    public interface ColorWheelCallback {

    }

    @Override
    public void onDraw(Canvas canvas) {
        // mArcBitmap is not drawn here. Outside NONE mode, the method only logs after drawing the
        // wheel.
        if (mWheelBitmap != null) {
            canvas.drawBitmap(mWheelBitmap, mWheelOrigin.x, mWheelOrigin.y, null);
        }
        if (mArcMode == ArcMode.NONE) {
            return;
        }
        TLog.d(LOG_TAG, "exit 1:" + mArcMode + ",bitmap:" + mArcBitmap + "," + null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        final String METHOD_NAME = "onSizeChanged:";
        TLog.d(LOG_TAG, METHOD_NAME + "width:" + w + ",height:" + h);
        // Set new Center, arc and wheel rects
        int maxR = Math.min(w, h) / 2;
        // Bitmaps, centre and wheel origin are rebuilt when the radius or the view size changes,
        // or no wheel exists yet.
        if (mWheelBitmap == null || maxR != mRadius || w != oldW || h != oldH) {
            // Cache existing brightness to regenerate bitmap
            int brightness = mBrightness;

            // Release bitmap if one has already been created before
            if (mWheelBitmap != null) {
                // Old bitmaps are recycled before being replaced, so their pixel memory is
                // released without waiting for garbage collection.
                mWheelBitmap.recycle();
                mWheelBitmap = null;
            }
            if (mArcBitmap != null) {
                mArcBitmap.recycle();
                mArcBitmap = null;
            }

            // Update radius and coordinates
            mRadius = maxR;
            mCenter.x = getMeasuredWidth() / 2;
            mCenter.y = getMeasuredHeight() / 2;
            mWheelOrigin.x = mCenter.x - mRadius;
            mWheelOrigin.y = mCenter.y - mRadius;
            mBrightness = brightness;
            // A zero radius creates no bitmaps, leaving mWheelBitmap null.
            if (mRadius > 0) {
                mArcBitmap = Bitmap.createBitmap(
                        getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                mArcCanvas = new Canvas(mArcBitmap);

                // Create color wheel and arc bitmaps
                TLog.d(LOG_TAG, "createColorWheelArcBitmaps:radius:"+mRadius+",brightness:"+ mBrightness);


                // Create the wheel view
                int wheelDiameter = mRadius * 2;
                Bitmap colorWheelBitmap = Bitmap.createBitmap(
                        wheelDiameter, wheelDiameter, Bitmap.Config.ARGB_8888);
                // There are 13 stops 30 degrees apart. Hue runs 180, 210 ... 330, 0 ... 180, so
                // the sweep starts cyan at the 3 o'clock position and ends where it began.
                int[] colors = new int[13];
                float[] hsvColor = {0f, 1f, mBrightness / 255f};
                for (int i = 0; i < 13; i++) {
                    hsvColor[0] = (i * 30 + 180) % 360.0f;
                    colors[i] = Color.HSVToColor(hsvColor);
                }
                // Making the last stop equal to the first closes the ring without a seam.
                colors[12] = colors[0];
                SweepGradient sgShader = new SweepGradient(mRadius, mRadius, colors, null);


                // Create the brightness gradient shader
                int level = mBrightness & 0xff;
                int solidColor = Color.argb(255, level, level, level);
                int transparentColor = Color.argb(0, level, level, level);
                RadialGradient rgShader =
                        new RadialGradient(mRadius, mRadius, mRadius, solidColor,
                                transparentColor, Shader.TileMode.CLAMP);


                // Create the composite shader
                ComposeShader composeShader =
                        new ComposeShader(sgShader, rgShader, PorterDuff.Mode.SRC_OVER);


                // Create the bitmap
                mWheelPaint.setShader(composeShader);
                Canvas canvasForWheel = new Canvas(colorWheelBitmap);
                canvasForWheel.drawCircle(mRadius, mRadius, mRadius, mWheelPaint);
                mWheelBitmap = colorWheelBitmap;

                // Request redraw
                postInvalidateOnAnimation();
            }
            Objects.requireNonNull(mCallback);
        }
    }

    /**
     * Sets the callback listener for the {@code ColorWheel}.
     *
     * @param callback If null, the default callback is set which does nothing.
     */
    public void setCallback(ColorWheelCallback callback) {
        // A null argument falls back to DEFAULT_CALLBACK, which keeps mCallback non-null.
        mCallback = (callback == null ? DEFAULT_CALLBACK : callback);
    }
}
