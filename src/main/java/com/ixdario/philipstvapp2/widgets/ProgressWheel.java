/*
 * Draws a dark gray ring with a white arc that sweeps clockwise from the top as mProgress climbs
 * from 0 to 360. showProgress starts a worker thread that adds one degree per step and posts
 * UPDATE_PROGRESS each time. That message reaches a Handler whose callback invalidates the view on
 * the thread that built it. resetCount stops the worker, sets mProgress to 360 and sets
 * mIsSpinning, which hides the arc until the next showProgress.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ProgressWheel extends View implements Handler.Callback {
    private static final String LOG = "ProgressWheel";
    private static final int PROGRESS_MIN = 0;
    private static final int TOTAL_DEGREE = 360;
    private static final int START_DEGREE = -90;
    /**
     * Length in ms of one full sweep; divided by 360 in integer math it gives an 8 ms sleep per
     * degree, so a sweep takes about 2.9 s plus scheduling delay.
     */
    private static final int SELECTION_TIMEOUT = 3000;
    private static final int UPDATE_PROGRESS = 1;

    /**
     * Current worker; a worker loops only while it is still this thread, so replacing or clearing
     * it ends the older one.
     */
    private Thread mThread;
    private int mProgress = PROGRESS_MIN;
    private final Paint mBarPaint;
    private final Paint mRimPaint;
    private RectF mCircleBounds;
    /**
     * True after resetCount and false after showProgress; while true the bar is not drawn and the
     * worker loop stops.
     */
    private boolean mIsSpinning;
    private final Handler mSpinHandler;

    /**
     * Advances one degree per step until 360, or until resetCount clears mThread or sets
     * mIsSpinning, or until showProgress replaces it with a newer worker. Unless replaced, it
     * finishes by calling resetCount.
     */
    private final Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {

            //Reseting the timer after complete rotation
            while (mProgress < TOTAL_DEGREE && !mIsSpinning && mThread == Thread.currentThread()) {
                incrementProgress();
                try {
                    Thread.sleep(SELECTION_TIMEOUT / TOTAL_DEGREE);
                } catch (InterruptedException e) {
                    TLog.w(LOG, "InterruptedException:" + e.getMessage());
                }
            }
            if (mThread == Thread.currentThread()) {
                resetCount();
            }
        }
    };

    public ProgressWheel(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        mCircleBounds = new RectF();
        mIsSpinning = false;
        mBarPaint = new Paint();
        mRimPaint = new Paint();
        // Handler(Callback) binds to the looper of the constructing thread, so messages sent from
        // the worker reach handleMessage on that thread.
        mSpinHandler = new Handler(this);
        setupAttributes();
    }

    /**
     * Bounds come from the LayoutParams width and height, so the view needs exact pixel sizes;
     * match_parent or wrap_content are negative values and give an empty rectangle.
     */
    private void setupBounds() {
        mCircleBounds = new RectF(getPaddingLeft(), getPaddingTop(),
                getLayoutParams().width - getPaddingRight(),
                getLayoutParams().height - getPaddingBottom());
    }

    private void setupAttributes() {
        int progressWheelBarWidth = getResources()
                .getDimensionPixelSize(
                        R.dimen.control_overlay_progress_wheel_bar_width);

        int progressWheelRimWidth = getResources()
                .getDimensionPixelSize(
                        R.dimen.control_overlay_progress_wheel_rim_width);

        mBarPaint.setColor(Color.WHITE);
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(progressWheelBarWidth);

        mRimPaint.setColor(Color.DKGRAY);
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(progressWheelRimWidth);
    }

    public void setTransparency(final int alpha) {
        mBarPaint.setAlpha(alpha);
        mRimPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Start 360 with sweep 360 draws the whole rim circle.
        canvas.drawArc(mCircleBounds, TOTAL_DEGREE, TOTAL_DEGREE, false,
                mRimPaint);

        // Once the count has been reset, only the rim is drawn.
        if (!mIsSpinning) {
            TLog.i(LOG, "Progress:" + mProgress);
            // START_DEGREE -90 puts zero at the top; a progress of 90 fills the quarter from
            // twelve to three o'clock.
            canvas.drawArc(mCircleBounds, START_DEGREE, mProgress, false,
                    mBarPaint);
            TLog.d(LOG, "Bar is been drawn.");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupBounds();
    }

    public void resetCount() {
        if (mThread != null) {
            // The interrupt wakes a sleeping worker, and nulling mThread makes that worker exit
            // without calling resetCount again.
            mThread.interrupt();
            mThread = null;
        }
        mSpinHandler.removeMessages(UPDATE_PROGRESS);
        mIsSpinning = true;
        mProgress = TOTAL_DEGREE;
        Message msg = new Message();
        msg.what = UPDATE_PROGRESS;
        mSpinHandler.sendMessage(msg);
    }

    public void showProgress() {
        // mThread is assigned before start so the new worker passes its identity check on the
        // first iteration.
        mThread = new Thread(spinRunnable, LOG);
        mIsSpinning = false;
        mProgress = PROGRESS_MIN;
        mSpinHandler.removeMessages(UPDATE_PROGRESS);
        mThread.start();
    }

    public void incrementProgress() {
        ++mProgress;
        Message msg = new Message();
        msg.what = UPDATE_PROGRESS;
        // Removing the pending message first keeps at most one redraw queued however fast the
        // worker runs.
        mSpinHandler.removeMessages(UPDATE_PROGRESS);
        mSpinHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case UPDATE_PROGRESS:
                invalidate();
                TLog.d(LOG, "Inside invalidate");
                break;
            default:
                TLog.i(LOG, "Invalid message");
        }
        return false;
    }
}
