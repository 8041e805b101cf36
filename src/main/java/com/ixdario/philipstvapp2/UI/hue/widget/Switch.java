/*
 * Draws the switch itself rather than from drawables. onMeasure asks for the track size plus
 * padding, and onDraw places the track by horizontal gravity and the thumb by thumbPosition.
 * setChecked moves thumbPosition between 0 and 1, either at once or through a ValueAnimator. The
 * constructor reads the styled attributes first, then applies the checked state and pins
 * thumbPosition to it, so an inflated switch opens with its thumb already in place. The track and
 * thumb colours are picked on every draw from the enabled and checked state.
 */
package com.ixdario.philipstvapp2.UI.hue.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;

import com.ixdario.philipstvapp2.R;

/**
 * On/off switch drawn as a rounded track with a round thumb, coloured from the sw_* attributes.
 * The thumb slides over sw_animDuration ms when the checked state changes.
 */
public class Switch extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    private int gravity = Gravity.CENTER;
    private int animDuration = 200;
    private Interpolator interpolator = new LinearInterpolator();
    private int thumbOnColor = Color.WHITE;
    private int thumbOffColor = Color.WHITE;
    private int thumbDisableColor = Color.LTGRAY;
    private int trackOnColor = 0xFF0066A1;
    private int trackOffColor = 0xFF9AA3AB;
    private int trackDisableColor = 0xFFD5D9DD;
    /**
     * Track height in pixels, which also sets the corner radius and the thumb size; trackWidth is
     * the track's length.
     */
    private float trackSize;
    private float trackWidth;

    /** 0 = off position, 1 = on position. */
    private float thumbPosition;
    /**
     * The running slide, kept so that a later setChecked can cancel it before starting a new one.
     */
    private ValueAnimator animator;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 28dp by 48dp defaults become pixels here; at density 2 they give 56 by 96 px, and
        // sw_trackSize and sw_trackWidth can replace them.
        float density = getResources().getDisplayMetrics().density;
        trackSize = 28 * density;
        trackWidth = 48 * density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyleAttr, 0);
        gravity = a.getInt(R.styleable.Switch_android_gravity, gravity);
        animDuration = a.getInt(R.styleable.Switch_sw_animDuration, animDuration);
        int interpolatorId = a.getResourceId(R.styleable.Switch_sw_interpolator, 0);
        if (interpolatorId != 0) {
            interpolator = AnimationUtils.loadInterpolator(context, interpolatorId);
        }
        // A shared fallback: sw_thumbOnColor and sw_thumbOffColor each default to sw_thumbColor,
        // which in turn defaults to white.
        int thumbColor = a.getColor(R.styleable.Switch_sw_thumbColor, Color.WHITE);
        thumbOnColor = a.getColor(R.styleable.Switch_sw_thumbOnColor, thumbColor);
        thumbOffColor = a.getColor(R.styleable.Switch_sw_thumbOffColor, thumbColor);
        thumbDisableColor = a.getColor(R.styleable.Switch_sw_thumbDisableColor, thumbDisableColor);
        trackOnColor = a.getColor(R.styleable.Switch_sw_trackOnColor, trackOnColor);
        trackOffColor = a.getColor(R.styleable.Switch_sw_trackOffColor, trackOffColor);
        trackDisableColor = a.getColor(R.styleable.Switch_sw_trackDisableColor, trackDisableColor);
        trackSize = a.getDimension(R.styleable.Switch_sw_trackSize, trackSize);
        trackWidth = a.getDimension(R.styleable.Switch_sw_trackWidth, trackWidth);
        boolean checked = a.getBoolean(R.styleable.Switch_android_checked, isChecked());
        a.recycle();

        setChecked(checked);
        // Set directly because setChecked returns early when the state does not change, for
        // example false on a new switch, and leaves the thumb where it was.
        thumbPosition = checked ? 1f : 0f;
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        // Worked out before super.setChecked, because after that call isChecked already equals
        // checked. A call with the same state returns without touching the thumb.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        // Stops a slide still in progress so that two animators never both write thumbPosition.
        if (animator != null) {
            animator.cancel();
        }
        // Before layout the thumb jumps; afterwards it slides.
        if (!isLaidOut() || animDuration <= 0) {
            thumbPosition = checked ? 1f : 0f;
            invalidate();
            return;
        }
        // Starts from the current position, not from the far end, so a toggle halfway through
        // reverses smoothly, for example from 0.4 back to 0.
        animator = ValueAnimator.ofFloat(thumbPosition, checked ? 1f : 0f);
        animator.setDuration(animDuration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            thumbPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the track plus padding, limited by the parent's spec; a 96 px track
        // with 8 px padding on each side asks for 112 px.
        int width = resolveSize((int) trackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) trackSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();

        float x;
        // Only the horizontal part of gravity is used; the track is always centred vertically.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = left;
                break;
            case Gravity.RIGHT:
                x = right - trackWidth;
                break;
            default:
                // Centres the track in the content width; a 200 px content width with a 96 px
                // track gives x = left + 52.
                x = left + (right - left - trackWidth) / 2f;
                break;
        }
        float y = top + (bottom - top - trackSize) / 2f;
        track.set(x, y, x + trackWidth, y + trackSize);

        float radius = trackSize / 2f;
        // Disabled wins over checked. The track colour changes as soon as isChecked changes, while
        // the thumb is still sliding.
        paint.setColor(!isEnabled() ? trackDisableColor : isChecked() ? trackOnColor : trackOffColor);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb is smaller than the track's half-height by an eighth of the track height; a 56
        // px track gives radius 28, thumb 21, and a 7 px margin.
        float thumbRadius = radius - trackSize / 8f;
        // The centre travels from track.left + radius at 0 to track.right - radius at 1; with a 96
        // by 56 track that is 40 px of travel.
        float cx = track.left + radius + (trackWidth - trackSize) * thumbPosition;
        paint.setColor(!isEnabled() ? thumbDisableColor : isChecked() ? thumbOnColor : thumbOffColor);
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
    }
}
