/*
 * Draws the voice search microphone icon and up to two white stroked rings around it, chosen by
 * the current state and a loudness level. Callers set the state with setVoiceSearchState and the
 * level with setCircleLevels, then call vuMeterInvalidate to redraw. onDraw works out the icon's
 * centre and bounds each time, and handleVoiceSearchAnimation then picks the bitmap and rings.
 * Releasing a touch reports an icon click to the registered handler.
 */
package com.ixdario.philipstvapp2.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class VoiceSearchAnimationView extends View {

    /**
     * Reused on every draw as the target bounds for whichever mic bitmap is drawn.
     */
    private final RectF mMicContainer;
    /**
     * View height plus the release_limit dimension. onDraw updates it before
     * setPositionOfVoiceIcon divides it.
     */
    private int mScreenHeight;
    private VOICESEARCH_STATE mCurrentState;
    private Paint[] mRingPaints;
    private int mVoiceIconHeight;
    private Bitmap mEnableMic, mDisableMic;
    /**
     * Set by the caller and read only in the VOICESEARCHSTARTED state.
     */
    private int mLevel;

    /**
     * Index 0 is the inner ring and index 1 the outer ring. Alpha is on the 0–255 Paint scale, so
     * 102 is about 40% and 64 about 25% opacity.
     */
    private int[] mDecibelRadiusList;
    private int[] mDecibelAlphaList;

    private HandleSearchClickEvent mHandleClick;
    private String LOG = "VoiceSearchAnimationView";
    private static final int OUTER_CIRCLE_ALPHA_VALUE = 64;
    private static final int INNER_CIRCLE_ALPHA_VALUE = 102;
    private static final int VOICE_SEARCH_LEVEL_FIFTY = 50;
    private static final int VOICE_SEARCH_LEVEL_ZERO = 0;
    private static final int VOICE_SEARCH_LEVEL_SIXTY = 60;
    private static final int VOICE_SEARCH_LEVEL_SEVENTY = 70;


    /**
     * Divisors of mScreenHeight that place the icon centre at half the height (2) or one third of
     * it (3).
     */
    private static final int VOICE_SEARCH_HEIGHT_TABLET_RATIO = 2;
    private static final int VOICE_SEARCH_HEIGHT_PHONE_RATIO = 3;

    public enum VOICESEARCH_STATE {
        ENABLED, ERROR, INITIALIZED, VOICESEARCHSTARTED, VOICESEARCHSETUP
    }

    /**
     * Both constructors run the same setup and start in INITIALIZED.
     */
    public VoiceSearchAnimationView(Context context) {
        super(context);

        mMicContainer = new RectF();
        mCurrentState = VOICESEARCH_STATE.INITIALIZED;
        setupPaintsAndBounds();

    }

    public VoiceSearchAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMicContainer = new RectF();
        mCurrentState = VOICESEARCH_STATE.INITIALIZED;
        setupPaintsAndBounds();
    }

    public interface HandleSearchClickEvent {
        void onSearchIconClick();
        void onSearchWrapperClick();
    }

    public void setOnHandleSearchClick(HandleSearchClickEvent handleClick) {
        mHandleClick = handleClick;
    }

    /**
     * Builds two stroke paints that share the same width and colour, and decodes both mic bitmaps
     * once. The size of mEnableMic sets the bounds in every state.
     */
    private void setupPaintsAndBounds() {
        mRingPaints = new Paint[2];
        mDecibelRadiusList = new int[2];
        int[] ringColors = {Color.WHITE, Color.WHITE};
        mDecibelAlphaList = new int[2];

        mDecibelRadiusList[0] = getResources().getDimensionPixelSize(R.dimen.search_animation_inner_ring_radius);
        mDecibelRadiusList[1] = getResources().getDimensionPixelSize(R.dimen.search_animation_outer_ring_radius);
        int ringWidth = getResources().getDimensionPixelSize(R.dimen.search_animation_ring_width);
        mDecibelAlphaList[0] = INNER_CIRCLE_ALPHA_VALUE;
        mDecibelAlphaList[1] = OUTER_CIRCLE_ALPHA_VALUE;
        mRingPaints[0] = new Paint();
        mRingPaints[0].setStyle(Paint.Style.STROKE);
        mRingPaints[0].setStrokeWidth(ringWidth);
        mRingPaints[0].setAntiAlias(true);
        mRingPaints[0].setColor(ringColors[0]);

        mRingPaints[1] = new Paint();
        mRingPaints[1].setStyle(Paint.Style.STROKE);
        mRingPaints[1].setStrokeWidth(ringWidth);
        mRingPaints[1].setAntiAlias(true);
        mRingPaints[1].setColor(ringColors[1]);

        mEnableMic = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.icon_speaking);

        mDisableMic = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.icon_speak_big);

    }

    /**
     * Only stores the level. vuMeterInvalidate is needed for it to show.
     */
    public void setCircleLevels(int level) {
        mLevel = level;
    }

    /**
     * Example: width 400, height plus release_limit 900, not INITIALIZED, on a phone. The icon
     * centre is 900/3 = 300, so a 100×100 icon gets bounds (150, 250, 250, 350).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int canvasHeight = getHeight() + getResources().getDimensionPixelSize(R.dimen.release_limit);
        mScreenHeight = canvasHeight;
        int iconHeight = mEnableMic.getHeight();
        int iconWidth = mEnableMic.getWidth();
        int screenCenter = width / 2;
        setPositionOfVoiceIcon();
        // Integer halving drops the odd pixel: a 101-wide icon gets a 100-wide rect, and the
        // bitmap is scaled to fit.
        mMicContainer.set(screenCenter - iconWidth / 2, mVoiceIconHeight - iconHeight / 2,
                screenCenter + iconWidth / 2, mVoiceIconHeight + iconHeight / 2);
        handleVoiceSearchAnimation(canvas, screenCenter);

    }

    private void handleVoiceSearchAnimation(Canvas canvas, int center) {
        if (mCurrentState == VOICESEARCH_STATE.ERROR) {
            canvas.drawBitmap(mDisableMic, null, mMicContainer, null);
        } else if (mCurrentState == VOICESEARCH_STATE.ENABLED) {
            TLog.i(LOG, "VOICESEARCH_STATE.ENABLED - Disabled");
            canvas.drawBitmap(mDisableMic, null, mMicContainer, null);
            // In ENABLED both rings are drawn with paint 0, re-tinted to each ring's alpha before
            // it is drawn.
            int i = 0;
            while (i < 2) {
                mRingPaints[0].setAlpha(mDecibelAlphaList[i]);
                canvas.drawCircle(center, mVoiceIconHeight, mDecibelRadiusList[i], mRingPaints[0]);
                i++;
            }
        } else if (mCurrentState == VOICESEARCH_STATE.INITIALIZED) {
            canvas.drawBitmap(mDisableMic, null, mMicContainer, null);
            TLog.i(LOG, "INITIALIZED");
        } else if (mCurrentState == VOICESEARCH_STATE.VOICESEARCHSTARTED) {
            // Only levels 50 to 69 add rings. Any other level shows the icon alone.
            int i = 0;
            canvas.drawBitmap(mEnableMic, null, mMicContainer, null);
            // Levels 1–49, and any level at or below 0, show only the icon.
            if (mLevel > VOICE_SEARCH_LEVEL_ZERO && mLevel < VOICE_SEARCH_LEVEL_FIFTY) {
                canvas.drawBitmap(mEnableMic, null, mMicContainer, null);
                TLog.i(LOG, "VOICE_SEARCH_LEVEL_ZERO VOICE_SEARCH_LEVEL_FIFTY ");
            } else if (mLevel >= VOICE_SEARCH_LEVEL_FIFTY && mLevel <= VOICE_SEARCH_LEVEL_SIXTY) {
                canvas.drawBitmap(mEnableMic, null, mMicContainer, null);
                TLog.i(LOG, "VOICE_SEARCH_LEVEL_FIFTY VOICE_SEARCH_LEVEL_SIXTY");
                mRingPaints[1].setAlpha(mDecibelAlphaList[0]);
                canvas.drawCircle(center, mVoiceIconHeight, mDecibelRadiusList[0], mRingPaints[1]);
                mRingPaints[0].setAlpha(mDecibelAlphaList[1]);
                canvas.drawCircle(center, mVoiceIconHeight, mDecibelRadiusList[1], mRingPaints[0]);
            } else if (mLevel > VOICE_SEARCH_LEVEL_SIXTY && mLevel < VOICE_SEARCH_LEVEL_SEVENTY) {
                while (i < 2) {
                    canvas.drawBitmap(mEnableMic, null, mMicContainer, null);
                    TLog.i(LOG, "VOICE_SEARCH_LEVEL_SEVENTY VOICE_SEARCH_LEVEL_SIXTY");
                    mRingPaints[1].setAlpha(mDecibelAlphaList[i]);
                    canvas.drawCircle(center, mVoiceIconHeight, mDecibelRadiusList[i], mRingPaints[1]);
                    i++;
                }
            }
        } else if (mCurrentState == VOICESEARCH_STATE.VOICESEARCHSETUP) {
            TLog.i(LOG, "VOICESEARCHSETUP - Disabled");
            canvas.drawBitmap(mDisableMic, null, mMicContainer, null);
        }

    }

    /**
     * invalidate only schedules a redraw and has to be called on the UI thread.
     */
    public void vuMeterInvalidate() {
        invalidate();
    }

    /**
     * INITIALIZED always uses half the height. Other states use a third on phones and half on
     * tablets.
     */
    private void setPositionOfVoiceIcon() {
        if (mCurrentState == VOICESEARCH_STATE.INITIALIZED) {
            mVoiceIconHeight = mScreenHeight / VOICE_SEARCH_HEIGHT_TABLET_RATIO;

        } else {
            if (SingletonProxy.isPhone()) {
                mVoiceIconHeight = mScreenHeight / VOICE_SEARCH_HEIGHT_PHONE_RATIO;
            } else {
                mVoiceIconHeight = mScreenHeight / VOICE_SEARCH_HEIGHT_TABLET_RATIO;
            }
        }
    }

    public void setVoiceSearchState(VOICESEARCH_STATE state) {
        mCurrentState = state;
    }

    public VOICESEARCH_STATE getVoiceSearchState() {
        return mCurrentState;
    }

    /**
     * Calls super so click handling and accessibility events still run.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Returns true for every event so the gesture's ACTION_UP is delivered. The mask removes the
     * pointer index bits. setOnHandleSearchClick must be called before the first release, because
     * mHandleClick is used without a check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_UP:
                performClick();
                mHandleClick.onSearchIconClick();
                break;
        }
        return true;
    }
}
