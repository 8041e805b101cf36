/*
 * Draws a horizontal bar with a background fill, a progress fill from the left edge and red spans
 * for each recorded interval, all scaled against one maximum. Callers set the maximum with setMax,
 * then pass in progress and the interval list, and each of those two setters repaints the view.
 * onDraw maps every value to pixels as width times value divided by the maximum.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

import java.util.List;

/**
 * RecordingIndicator Progress Bar
 */
public class RecordingIndicator extends View {

    /**
     * Start and end use the same scale as the maximum. The long arguments are cast to int, so
     * values outside int range are truncated.
     */
    public static class Interval {
        private final int mStart;
        private final int mEnd;

        public Interval(long start, long end) {
            mStart = (int)start;
            mEnd = (int)end;
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }
    }

    private final Paint mPaint = new Paint();

    private int mProgressColor;
    private int mBackgroundColor;

    private int mMax;
    private int mCurrentProgress;

    private List<Interval> mIntervalList;

    public RecordingIndicator(Context context) {
        super(context);
        init();
    }

    public RecordingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);

        mBackgroundColor = AppUtils.getColor(getResources(), R.color.wa_progress_bar_bg, null);
        mProgressColor = AppUtils.getColor(getResources(), R.color.wa_progress_bar_watch, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

        // With a maximum of zero only the background is drawn, which keeps the divisions below
        // from dividing by zero.
        if (mMax != 0) {
            mPaint.setColor(mProgressColor);
            // Width is multiplied before dividing so integer division keeps precision: a 400 px
            // bar with maximum 100 and progress 25 fills 0 to 100 px.
            canvas.drawRect(0, 0, getWidth() * mCurrentProgress / mMax, getHeight(), mPaint);

            mPaint.setColor(Color.RED);
            if (mIntervalList != null) {
                for (int i = 0; i < mIntervalList.size(); i++) {
                    Interval curr = mIntervalList.get(i);
                    // An interval of 40 to 60 on that scale paints red from 160 to 240 px, over
                    // the progress fill because it is drawn afterwards.
                    canvas.drawRect(getWidth() * curr.mStart / mMax, 0, getWidth() * curr.mEnd / mMax, getHeight(), mPaint);
                }
            }
        }
    }

    /**
     * Unlike the other setters this does not call invalidate, so a new maximum shows only on the
     * next repaint.
     */
    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int progress) {
        mCurrentProgress = progress;
        invalidate();
    }

    public void setIntervalList(List<Interval> intervalList) {
        mIntervalList = intervalList;
        invalidate();
    }
}
