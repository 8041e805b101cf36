/*
 * Drives a horizontal scroll animation for a subclass-provided strip of views by stepping a linear
 * Scroller from Handler messages. startUsingVelocity or startUsingDistance seeds the Scroller and
 * posts LOCAL_RUN_MESSAGE. Each handleMessage passes the offset change since the last step to
 * handleScroll and reposts every 20 ms while the Scroller runs. When a requested run ends, stop
 * settles the strip: in non-cyclic mode it pulls back overscroll past either end, and otherwise it
 * aligns to a view edge, each through a new short scroll. Subclasses supply the adapter, geometry
 * and views and receive scroll and page-change calls.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public abstract class HorizontalFlingRunnable implements Handler.Callback {
	private static final int ANIMATION_START_DELAY_TIME = 10;
	private static final int ANIMATION_DELAY_TIME = 20;
	private static final int LOCAL_RUN_MESSAGE = 1000;
	public static final int OVERSCROLL_RESTING_TIME = 200;
    private static final String LOG = HorizontalFlingRunnable.class.getSimpleName();

	private final Handler mLocalHandler = new Handler(this);
	private int mLastFlingX;
	private final Scroller mScroller;
	private boolean mIsAnimationRequested;

	public HorizontalFlingRunnable(Context context) {
		mScroller = new Scroller(context, new LinearInterpolator());
	}

	/**
	 * Drops any pending step, so no more handleScroll calls come from this run; abort is passed to
	 * Scroller.forceFinished.
	 */
	public void cancelAnimation(boolean abort) {
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(abort);
		}

		mLocalHandler.removeMessages(LOCAL_RUN_MESSAGE);
	}

	public void startUsingVelocity(int initialVelocity) {
		if (initialVelocity == 0)
			return;

		mIsAnimationRequested = true;

		// A negative velocity starts at Integer.MAX_VALUE so the Scroller, bounded to
		// 0..MAX_VALUE, has room to move down. Deltas are mLastFlingX minus currX, so a step from
		// MAX to MAX-30 gives delta +30.
		mLastFlingX = (initialVelocity < 0) ? Integer.MAX_VALUE : 0;
		TLog.d(LOG, "startUsingVelocity()==>mLastFlingX: " + mLastFlingX);
		//Velocity in pixels/second.
		mScroller.fling(mLastFlingX, 0, initialVelocity,  0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
		startAnimation();
	}

	public void startUsingDistance(int distance) {
		if (distance == 0)
			return;

		mIsAnimationRequested = true;

		mLastFlingX = 0;
		//Duration in milliseconds.
		mScroller.startScroll(0, 0, -distance, 0,
				getAnimationDuration());
		startAnimation();
	}
	
	/**
	 * True from a start call until stop(); settling scrolls run with it false.
	 */
	public boolean isAnimatingOnRequest() {
		return mIsAnimationRequested;
	}

	public boolean isFinished() {
		return mScroller.isFinished();
	}

	/**
	 * Ends the requested phase and starts any settling scroll. With the flag false, handleMessage
	 * runs that scroll to its end and then calls handlePageChange.
	 */
	public void stop() {
		mIsAnimationRequested = false;
		mLocalHandler.removeMessages(LOCAL_RUN_MESSAGE);
		scrollIntoSlots();
	}

	private void startAnimation() {
		// Removing first keeps at most one pending step; the first step waits 10 ms and later ones
		// 20 ms.
		mLocalHandler.removeMessages(LOCAL_RUN_MESSAGE);
		mLocalHandler.sendEmptyMessageDelayed(LOCAL_RUN_MESSAGE, ANIMATION_START_DELAY_TIME);
	}

	private void continueAnimation() {
		mLocalHandler.removeMessages(LOCAL_RUN_MESSAGE);
		mLocalHandler.sendEmptyMessageDelayed(LOCAL_RUN_MESSAGE, ANIMATION_DELAY_TIME);
	}

	/**
	 * Applies only with an adapter and cyclic motion off. Example: 10 items of width 100 and getW
	 * 400 give maxPos 600. At x 650 the Scroller runs 0 to -50 over 200 ms, so the deltas sum to
	 * +50. At x -30 they sum to -30.
	 */
	private boolean handleOverScroll() {
		final BaseAdapter adapter = getAdapter();
		if(null != adapter && !isCyclicMotionEnabled()) {
			// In the left overscrolled position
			if(getXPosition() < 0) {
				// Recover
				TLog.d(LOG, "handleOverScroll: overscrolled at left end");
				mLastFlingX = 0;
				mScroller.startScroll(0, 0, -getXPosition(), 0, OVERSCROLL_RESTING_TIME);
				startAnimation();
				return true;
			} else {
				final int actualCount = getAdapter().getCount();
				final int maxPos = (actualCount*getViewWidth())-getW();

				// In the right overscrolled position
				if(getXPosition() > maxPos) {
					// Recover
					TLog.d(LOG, "handleOverScroll overscrolled at right end");
					mLastFlingX = 0;
					mScroller.startScroll(0, 0, maxPos-getXPosition(), 0, OVERSCROLL_RESTING_TIME);
					startAnimation();
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Tried only after overscroll. If the last view ends left of getRightEdge, the gap to getW is
	 * scrolled. Otherwise the first view is aligned: example width 100 at left -70, right 30 gives
	 * 30 (under half showing, so it scrolls out); at left -20, right 80 it gives -20, scrolling it
	 * back in.
	 */
	private void scrollIntoSlots() {
		TLog.w(LOG, "scrollIntoSlots()");
		int distance = 0;

		if (handleOverScroll()) {
			return;
		}

		final View lastView = getViewAt(getActualViewCount()-1);

		if (lastView != null && lastView.getRight() < getRightEdge()) {
			distance = lastView.getRight() - getW();
			TLog.d(LOG, "scrollIntoSlots distance1:" + distance
					+ " (" + lastView.getRight()+ "-" + getW());
		} else {
			final View firstView = getViewAt(0);

			if (firstView != null) {
				if (firstView.getLeft() > getLeftEdge()) {
					distance = firstView.getLeft();
					TLog.d(LOG, "scrollIntoSlots distance2:" + distance + " LeftEdge: " + getLeftEdge());
				} else if (firstView.getRight() < (firstView.getWidth()/2)) {
					distance = firstView.getRight();
					TLog.d(LOG, "scrollIntoSlots distance4:" + distance);
				} else {
					distance = firstView.getRight()-firstView.getWidth();
					TLog.d(LOG, "scrollIntoSlots distance3:" + distance + " (" + firstView.getRight()+ "-" + firstView.getWidth() + ")");
				}
			}
		}

		if (distance != 0) {
			mLastFlingX = 0;
			mScroller.startScroll(0, 0, distance, 0, getAnimationDuration());
			startAnimation();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		BaseAdapter adapter = getAdapter();
		boolean continueRequired = false;

		// With no adapter or an empty one, returns false and reposts nothing, so the animation
		// stops here.
		if (adapter != null && getAdapter().getCount() != 0) {
			//Check whether the scroller is still alive 
			boolean more = mScroller.computeScrollOffset();

			// computeScrollOffset above advanced currX to the current time; more is false once the
			// scroll is done.
			final int currX = mScroller.getCurrX();
			final int delta = mLastFlingX - currX;
			TLog.v(LOG, "handleMessage()==>(delta = mLastFlingX - x): "
					+ mLastFlingX + " , " + currX + " = " + delta);

			// Continues when there was no movement, when handleScroll returned false, or during a
			// settling scroll. In a requested run, a true from handleScroll ends the run early.
			if (delta == 0 || !handleScroll(delta) || !mIsAnimationRequested) {
				continueRequired = more;
			}

			if (continueRequired) {
				TLog.v(LOG, "handleMessage()==> continueAnimation ");
				// Saving currX makes the next delta cover only that step's movement.
				mLastFlingX = currX;
				continueAnimation();
			} else {
				// After a requested run, stop starts the settling scroll and handlePageChange runs
				// at once, and again when that settling scroll ends.
				if (mIsAnimationRequested) {
					TLog.v(LOG, "handleMessage()==> stop");
					stop();
				}
				TLog.v(LOG, "handleMessage()==> handlePageChange");
				handlePageChange();
			}
			return true;
		}

		TLog.w(LOG, "handleMessage()==> " + getAdapter());
		return false;
	}

	public abstract int getActualViewCount();

	public abstract BaseAdapter getAdapter();

	public abstract int getViewWidth();

	public abstract int getAnimationDuration();

	public abstract int getW();

	public abstract boolean isCyclicMotionEnabled();

	public abstract int getXPosition();

	public abstract int getLeftEdge();

	public abstract int getRightEdge();

	public abstract View getViewAt(int index);

	/**
	 * Receives each step's delta; the return value is read by handleMessage as described there.
	 */
	public abstract boolean handleScroll(int distance);

	public abstract void handlePageChange();
}
