package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbsSnappingHorizontalListView extends AdapterView<AbsSnappingHorizontalListView.HorizontalListAdapter> implements GestureDetector.OnGestureListener {

    /**
     * Abstract class for horizontal list adapter.
     */
    public static abstract class HorizontalListAdapter extends BaseAdapter {

        /**
         * Type of scroll.
         */
        public enum SCROLL_TYPE {
            PAGE,
            CONTINUOUS
        }

        /**
         * Checks if getView() method should be called every time dataset is changed.
         * If attached views in adapter depends on item object at defined position then
         * this method should return true.
         *
         * @return true if dataset change affects views in adapter.
         */
        public abstract boolean isRelayoutOnDataSetChanged();

        /**
         * Returns type of screen on which this adapter is used.
         *
         * @return scroll type, which can be page or continuous scrolling.
         */
        public abstract SCROLL_TYPE getScreenType();

        /**
         * Checks whether the view can scroll.
         *
         * @return True, if view can scroll, else otherwise
         */
        public boolean isScrollable() {
            // Returning false makes onScroll and onFling ignore every gesture.
            return true;
        }
    }

    /**
     * Time of smooth scrolling. Value is in milliseconds.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Component's log tag.
     */
    private static final String LOG = "AbsSnappingHorizontalListView";

    /**
     * Detects gestures on this view.
     */
    private GestureDetector mGestureDetector;

    /**
     * Listener notified on selection change.
     */
    private SelectionListener mListener = null;

    /**
     * Position of the selected item.
     */
    private int mSelectedPosition = 0;

    /**
     * Width of one item.
     */
    private int mChildWidth = 0;

    /**
     * Number of items displayed at the same time.
     */
    private int mChildDisplayCount = 0;

    /**
     * Adapter of the list.
     */
    private HorizontalListAdapter mListAdapter = null;

    /**
     * Reusable rectangle for hit testing.
     */
    private Rect mTouchFrame = null;

    /**
     * Recycler of item views.
     */
    private final ViewRecycler mRecycler = new ViewRecycler();

    /**
     * True while children are being laid out.
     */
    private boolean mIsInLayout = false;

    /**
     * Cache color hint.
     */
    private int mCacheColorHint = 0;

    /**
     * Index of the first visible item.
     */
    private int mFirstVisiblePosition = 0;

    /**
     * Current X position of the list.
     */
    private int mCurrentPosX = 0;

    /**
     * Index last sent to the page change listener.
     */
    private int mLastSentIndex = -1;

    /**
     * True if cyclic motion is enabled.
     */
    private boolean mIsCyclicMotionEnabled = false;

    /**
     * Listener notified on page change.
     */
    private PageChangeListener mPageChangeListerner = null;

    /**
     * True if fling movement is disabled.
     */
    private boolean mDisableFling = false;

    /**
     * Listener notified on user events.
     */
    private UserEventListener mOnUserEventListener = null;

    /**
     * Runnable handling fling and snapping animation.
     */
    private final FlingRunnable mFlingRunnable;

    /**
     * Constructor.
     *
     * @param context context of current activity
     */
    public AbsSnappingHorizontalListView(final Context context) {
        super(context);
        // The fling runnable is assigned before initComponents, because the field is final and
        // every constructor must set it.
        mFlingRunnable = new FlingRunnable(context);
        initComponents(context);
    }

    /**
     * Constructor.
     *
     * @param context context of current activity
     * @param set     Attributes
     */
    public AbsSnappingHorizontalListView(final Context context, final AttributeSet set) {
        super(context, set);
        mFlingRunnable = new FlingRunnable(context);
        initComponents(context);
    }

    /**
     * Constructor.
     *
     * @param context  context of current activity
     * @param set      Attributes
     * @param defStyle defStyle
     */
    public AbsSnappingHorizontalListView(final Context context, final AttributeSet set, final int defStyle) {
        super(context, set, defStyle);
        mFlingRunnable = new FlingRunnable(context);
        initComponents(context);
    }

    /**
     * Initializes required components.
     *
     * @param context context of current activity
     */
    private void initComponents(final Context context) {
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * Sets selection listener.
     *
     * @param listener object of SelectionListener, which will be notified on selection change
     */
    public void setOnSelectionListener(final SelectionListener listener) {
        mListener = listener;
    }

    /**
     * Sets adapter.
     *
     * @param adapter adapter object
     */
    @Override
    public void setAdapter(final HorizontalListAdapter adapter) {
        mListAdapter = adapter;
    }

    /**
     * Returns X coordinate of center of current view.
     *
     * @return x coordinate of center of current view
     */
    protected int getCurrentXPosition() {
        return mCurrentPosX;
    }

    /**
     * Sets X coordinate of center of current view.
     *
     * @param x x coordinate of center of current view
     */
    protected void setCurrentXPosition(final int x) {
        mCurrentPosX = x;
    }

    /**
     * Returns view recycler.
     *
     * @return view recycler
     */
    protected ViewRecycler getViewRecycler() {
        return mRecycler;
    }

    /**
     * Returns adapter object.
     *
     * @return adapter object
     */
    @Override
    public HorizontalListAdapter getAdapter() {
        return mListAdapter;
    }

    /**
     * Returns number of items that a view can dispaly at the same time.
     *
     * @return number of items that a view can dispaly at the same time
     */
    public int getChildDisplayCount() {
        return mChildDisplayCount;
    }

    /**
     * Returns position of current item.
     *
     * @return position of current item
     */
    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    /**
     * Returns current selected view.
     *
     * @return always null.
     */
    @Override
    public View getSelectedView() {
        // No child is tracked as the selected view, so callers must use getSelectedItemPosition.
        return null;
    }

    /**
     * Sets position of item which will be focused.
     *
     * @param position position of item
     */
    @Override
    public void setSelection(final int position) {
        // Only the stored index changes. There is no scroll, layout or listener call.
        mSelectedPosition = position;
        invalidate();
    }

    /**
     * Returns width of one item.
     *
     * @return width of one item
     */
    protected int getChildWidth() {
        return mChildWidth;
    }

    /**
     * Sets width of one item.
     *
     * @param childWidth width of one item
     */
    protected void setChildrenWidth(final int childWidth) {
        mChildWidth = childWidth;
    }


    /**
     * Disables or enables fling movement.
     *
     * @param flag if true fling movement will not work else it'll work normally
     */
    public void disableFling(final boolean flag) {
        mDisableFling = flag;
    }

    /**
     * Sets cycling mode for this view.
     *
     * @param flag true for enabling, else disabling cycling
     */
    public void setCyclicMotionMode(final boolean flag) {
        mIsCyclicMotionEnabled = flag;
    }

    /**
     * Lays out the views of child.
     */
    protected abstract void layoutChildren();

    /**
     * Handles layout of the view.
     *
     * @param changed boolean which is passed by framework.
     * @param l       left index of the view
     * @param t       top index of the view
     * @param r       right index of the view
     * @param b       bottom index of the view
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The flag blocks requestLayout calls raised by adding and laying out children during
        // layoutChildren. Without it, each layout pass would schedule another one.
        mIsInLayout = true;
        if (mListAdapter != null) {
            layoutChildren();
        }
        mIsInLayout = false;
    }

    /**
     * Handles request layout of the view.
     */
    @Override
    public void requestLayout() {
        if (!mIsInLayout) {
            super.requestLayout();
        }
    }


    /**
     * Generates default layout params of the view.
     *
     * @return Layout params of the view
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ListLayoutParams(ListLayoutParams.WRAP_CONTENT, ListLayoutParams.WRAP_CONTENT);
    }

    /**
     * @param layoutParams Layout parameters of the view
     * @return layout params
     */
    @Override
    protected LayoutParams generateLayoutParams(final LayoutParams layoutParams) {
        return new ListLayoutParams(layoutParams);
    }

    /**
     * @param attrs Attributes of the view
     * @return Layout params of the view
     */
    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new ListLayoutParams(getContext(), attrs);
    }

    /**
     * @param layoutParams Layout parameters of the view
     * @return boolean if the view supports the layout params passed from the view
     */
    @Override
    protected boolean checkLayoutParams(final LayoutParams layoutParams) {
        // Only ListLayoutParams are accepted, so other params are converted through
        // generateLayoutParams, and every child carries a view type.
        return layoutParams instanceof ListLayoutParams;
    }

    /**
     * Sets width of one item only in case of continuous scrolling type.
     *
     * @param width widht of one item
     */
    public void setChildWidth(final int width) {
        if (mListAdapter != null && mListAdapter.getScreenType() == HorizontalListAdapter.SCROLL_TYPE.CONTINUOUS) {
            // Resetting the display count to 0 makes isCyclicModeAllowed always true and
            // getAllowedDisplayItemCount return 0 while items exist.
            mChildWidth = width;
            mChildDisplayCount = 0;
        }
    }

    /**
     * Sets number of items that will be displayed only in case of continuous scrolling type.
     *
     * @param count number of items that will be displayed
     */
    public void setChildDisplayCount(final int count) {
        if (mListAdapter != null && mListAdapter.getScreenType() == HorizontalListAdapter.SCROLL_TYPE.CONTINUOUS) {
            // Integer division drops the remainder, so 1000 px and 3 items give 333 px each.
            // Before the first measure the width is 0, and a count of 0 throws
            // ArithmeticException. In page mode, or with no adapter, the call is ignored.
            mChildWidth = getMeasuredWidth() / count;
            mChildDisplayCount = count;
        }
    }

    /**
     * Creates view from adapter of the item at the position.
     *
     * @param position position of the view
     * @return View of the given postion
     */
    protected View getView(final int position) {
        TLog.v(LOG, "getView()==> " + position);
        View scrapView = mRecycler.getConvertableScrapView(position);
        View child;
        // A recycled view is offered to the adapter. If the adapter returns a different view, the
        // scrap view goes back to the recycler. Only views other than the scrap get the cache
        // color, and 0 means no hint.
        if (null != scrapView) {
            child = mListAdapter.getView(position, scrapView, this);
            if (!AppUtils.isSameObjectReference(child, scrapView)) {
                mRecycler.addScrapView(scrapView);
                if (0 != mCacheColorHint) {
                    child.setDrawingCacheBackgroundColor(mCacheColorHint);
                }
            }
        } else {
            child = mListAdapter.getView(position, null, this);
            if (0 != mCacheColorHint) {
                child.setDrawingCacheBackgroundColor(mCacheColorHint);
            }
        }
        return child;
    }

    /**
     * Sets cache color hint.
     *
     * @param color color hint
     */
    public void setCacheColorHint(final int color) {
        mCacheColorHint = color;
    }

    /**
     * Returns cache color hint.
     *
     * @return cache color hint
     */
    public int getCacheColorHint() {
        return mCacheColorHint;
    }

    /**
     * Returns solid color.
     *
     * @return solid color hint
     */
    @Override
    public int getSolidColor() {
        // Fading edges are drawn with the cache color hint as the background color.
        return mCacheColorHint;
    }

    /**
     * Handles touch events.
     *
     * @param ev MotionEvent
     * @return boolean if event was consumed successfully.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // When the gesture detector claims the event, children get a synthetic ACTION_CANCEL at
        // the same coordinates instead of the real event. A child that saw the down then drops its
        // pressed state rather than registering a click while the list scrolls.
        boolean handled = mGestureDetector.onTouchEvent(ev);
        if (handled) {
            MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
            handled = super.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
        } else {
            handled = super.dispatchTouchEvent(ev);
        }
        /** Detecting if scroll is finished by touch up, for calling smooth scroll **/
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (null != mOnUserEventListener) {
                mOnUserEventListener.onTouchActionUp();
            }
            if (!mFlingRunnable.isAnimatingOnRequest() && isCyclicModeAllowed()) {
                TLog.d(LOG, "onTouchEvent:stopping animation with snapping");
                mFlingRunnable.stop();
            } else {
                TLog.d(LOG, "onTouchEvent:isAnimatingOnRequest");
            }
        }
        return handled;
    }

    /**
     * Handles touch events.
     *
     * @param event MotionEvent
     * @return boolean if event was consumed successfully.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Always returning true keeps this view receiving the rest of the gesture after
        // ACTION_DOWN, so the detector sees scroll and fling events even where no child handles
        // them.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Gets the list position from pixel x and y coordinates.
     *
     * @param x x coordinate from where the list position is calculated.
     * @param y y coordinate from where the list position is calculated.
     * @return position from pixel x and y coordinates
     */
    public int pointToPosition(final int x, final int y) {
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = getChildCount();
        // Children are searched from last to first, so where views overlap the last-drawn one
        // wins. Invisible children are never hit.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    // The first visible position is added to the child index. In cyclic layouts
                    // the result can exceed the item count.
                    return mFirstVisiblePosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * Gets the index of the child at the given coordinates.
     *
     * @param x x coordinate from where the index of the child is given.
     * @param y y coordinate from where the index of the child is given.
     * @return index of the child at the given coordinates
     */
    public int pointToPos(final int x, final int y) {
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }

        final int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * @param e MotionEvent
     * @return if event was consumed successfully.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        if (null != mOnUserEventListener) {
            mOnUserEventListener.onTouchActionDown();
        }
        // Returning false makes the detector report ACTION_DOWN as unhandled, so
        // dispatchTouchEvent passes the real down event on to the children.
        return false;
    }

    /**
     * Handles swipe.
     *
     * @param e1        MotionEvent
     * @param e2        MotionEvent
     * @param velocityX velocity in X direction
     * @param velocityY velocity in Y direction
     * @return if event was consumed successfully.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        TLog.d(LOG, "onFling");
        if (null != getAdapter() && getAdapter().isScrollable()) {
            if (mListAdapter != null) {
                final int swipeDistanceX = (int) Math.abs(velocityX);
                final int swipeDistanceY = (int) Math.abs(velocityY);
                if (swipeDistanceX >= swipeDistanceY && isCyclicModeAllowed() && !mDisableFling) {
                    // In page mode a fling needs at least two items. Continuous mode accepts any
                    // count. The method returns true here even when nothing is started.
                    if (mListAdapter.getScreenType() != HorizontalListAdapter.SCROLL_TYPE.PAGE || mListAdapter.getCount() > 1) {
                        if (mListAdapter.getCount() > 0) {
                            if (mListAdapter.getScreenType() == HorizontalListAdapter.SCROLL_TYPE.PAGE) {
                                // A negative velocity is a leftward swipe, which moves the last
                                // child to the left edge. For example, if its left is 600, the
                                // distance is -600. Otherwise the first child's right edge moves
                                // to the view's right edge: width 1000 and right 400 give +600.
                                if (velocityX < 0) {
                                    View child = getChildAt(getChildCount() - 1);
                                    if (null != child) {
                                        mFlingRunnable.startUsingDistance(child.getLeft() * -1);
                                    }
                                } else {
                                    View child = getChildAt(0);
                                    if (null != child) {
                                        mFlingRunnable.startUsingDistance(getWidth() - child.getRight());
                                    }
                                }
                            } else {
                                // The velocity is negated so the list moves with the finger.
                                // Continuous mode leaves the travel distance to the fling
                                // runnable.
                                mFlingRunnable.startUsingVelocity((int) -velocityX);
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if the list may move, i.e. there are no items or the display count does not
     * exceed the number of items.
     *
     * @return true, if allowed
     */
    protected boolean isCyclicModeAllowed() {
        // True when there is no adapter, no items, or the display count fits the data. For
        // example, 5 items with 3 shown gives true, and 2 items with 3 shown gives false. When
        // false, dragging, flinging and snapping on touch-up are all blocked.
        return mListAdapter == null || (mListAdapter.getCount() <= 0 || mChildDisplayCount <= mListAdapter
                .getCount());
    }

    /**
     * Checks if cyclic motion is enabled.
     *
     * @return true, if cyclic motion is enabled
     */
    protected boolean isCyclicModeEnabled() {
        return mIsCyclicMotionEnabled;
    }

    /**
     * Handle scrolling.
     *
     * @param dx the dx
     * @return true, if successful
     */
    protected abstract boolean handleScrolling(final int dx);

    /**
     * Long press is not handled.
     */
    @Override
    public void onLongPress(final MotionEvent e) {

    }

    /**
     * @param e1 MotionEvent
     * @param e2 MotionEvent
     * @param dx number view line scrolled in in X direction
     * @param dy number view line scrolled in in Y direction
     * @return if event was consumed successfully.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float dx, final float dy) {
        TLog.d(LOG, "onScroll");
        boolean result = false;
        if (null != getAdapter() && getAdapter().isScrollable()) {
            final int diffX = (int) Math.abs(dx);
            final int diffY = (int) Math.abs(dy);
            // The detector reports dx as previous minus current x, so -dx is the finger's
            // movement. Horizontal-dominant scrolls are consumed even when nothing moves.
            // Fractions are truncated toward zero, so a 0.7 px step scrolls 0 px.
            if (dx != 0 && diffX > diffY) {
                result = true;
                if (isCyclicModeAllowed() && mListAdapter != null && (mListAdapter.getScreenType() != HorizontalListAdapter.SCROLL_TYPE.PAGE || mListAdapter.getCount() > 1)) {
                    TLog.v(LOG, "onScroll inside if");
                    if (mListAdapter.getCount() > 0) {
                        handleScrolling(-(int) dx);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Handles press.
     *
     * @param e MotionEvent
     */
    @Override
    public void onShowPress(final MotionEvent e) {
    }

    /**
     * Selects particular item which is tapped.
     *
     * @param e MotionEvent
     * @return always return false.
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        TLog.d(LOG, "onSingleTapUp");
        if (null != mListAdapter && null != mOnUserEventListener) {
            mOnUserEventListener.onSingleTapped();
        }
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            // A tap during a fling or snap only stops the motion and leaves the selection
            // unchanged.
            if (!mFlingRunnable.isFinished()) {
                mFlingRunnable.stop();
            } else {
                int childCount = getChildCount();
                // The modulo folds positions past the item count back into the adapter range. For
                // example, with 5 items, first visible 3 and child index 4, the tap gives 7 % 5 =
                // 2. INVALID_POSITION (-1) stays -1, because Java's remainder takes the dividend's
                // sign, and the range check below then rejects it.
                int positionTapped = pointToPosition((int) e.getX(), (int) e.getY()) % mListAdapter.getCount();

                if (0 <= positionTapped && positionTapped < mListAdapter.getCount()) {
                    // All children are deselected first, so at most one child is marked selected
                    // afterwards.
                    for (int i = 0; i < childCount; i++) {
                        getChildAt(i).setSelected(false);
                    }

                    // The stored selection and the listener argument are adapter positions, not
                    // child indices.
                    mSelectedPosition = positionTapped;
                    if (null != mListener) {
                        mListener.onSelectionChanged(positionTapped);
                    }
                    // This turns the adapter position back into a child index. A negative result
                    // means the tapped item wrapped around past the end of the data.
                    positionTapped -= mFirstVisiblePosition;
                    if (mIsCyclicMotionEnabled && isCyclicModeAllowed() && positionTapped < 0) {
                        positionTapped = mListAdapter.getCount() + positionTapped;
                    }

                    // The computed index may lie outside the attached children, so getChildAt can
                    // return null.
                    View childTapped = getChildAt(positionTapped);
                    if (null != childTapped) {
                        childTapped.setSelected(true);
                    }
                }
            }
        }
        return false;
    }

    /**
     * This is for smooth scrolling to a given view. The position is clamped to
     * the range of the adapter's items.
     *
     * @param position          is the view will come in front after scrolling
     * @param scrollFromCurrent not used.
     */
    public void smoothScrollTo(final int position, final boolean scrollFromCurrent) {
        int pos = position;

        // The lower clamp runs first, so an empty adapter leaves pos at -1. An adapter must be set
        // before this call.
        if (pos < 0) {
            pos = 0;
        }
        if (pos >= mListAdapter.getCount()) {
            pos = mListAdapter.getCount() - 1;
        }
        TLog.d(LOG, "smoothScrollTo()==> " + pos + "/" + mListAdapter.getCount());
        if (getChildCount() > 0) {
            if (mFirstVisiblePosition != pos) {
                if (pos > mFirstVisiblePosition) {
                    // The distance is whole child widths, negative to move content left. For
                    // example, first visible 2, target 5 and width 300 give -900. Nothing happens
                    // before children are attached.
                    int distance = (pos - mFirstVisiblePosition) * mChildWidth;
                    mFlingRunnable.startUsingDistance(-distance);
                } else {
                    int distance = (mFirstVisiblePosition - pos) * mChildWidth;
                    mFlingRunnable.startUsingDistance(distance);
                }
            }
        }
    }

    /**
     * Gets the number of items that can be displayed in the view at once.
     *
     * @return the number of items that can be displayed in the view at once
     */
    protected int getAllowedDisplayItemCount() {
        // Returns min(display count, item count) when there are items. For example, 3 items with a
        // display count of 5 gives 3.
        if (mListAdapter != null && (mListAdapter.getCount() > 0 && mChildDisplayCount > mListAdapter.getCount())) {
            return mListAdapter.getCount();
        }
        return mChildDisplayCount;
    }

    /**
     * Resets list.
     */
    abstract void resetList();

    /**
     * Sets position from where the list should start after layout. This method
     * will also check for border cases like do not call this method if empty
     * dataset is associated.
     *
     * @param firstVisiblePosition from where the list should start after layout
     */
    public void setPositionOnLayout(final int firstVisiblePosition) {
        TLog.d(LOG, "setPositionOnLayout:" + firstVisiblePosition);
        if (null != mListAdapter) {
            // Any running animation is cancelled first, so it cannot keep moving mCurrentPosX
            // after the new position is set.
            mFlingRunnable.cancelAnimation(true);
            int position = firstVisiblePosition;
            // The upper clamp runs before the lower one, so an empty adapter ends at 0 rather than
            // -1.
            if (position >= mListAdapter.getCount()) {
                position = mListAdapter.getCount() - 1;
            }
            if (position < 0) {
                position = 0;
            }

            if (!mIsCyclicMotionEnabled) {
                // Without cyclic motion, the list must not scroll past its last full screen. For
                // example, 10 items with 3 shown give 7. A request for 9 starts the list at 7 but
                // still selects 9.
                int lastPossibleVisiblePosition = mListAdapter.getCount() - getAllowedDisplayItemCount();

                if (position > lastPossibleVisiblePosition) {
                    mFirstVisiblePosition = lastPossibleVisiblePosition;
                } else {
                    mFirstVisiblePosition = position;
                }
            } else {
                mFirstVisiblePosition = position;
            }

            // This covers lastPossibleVisiblePosition going negative, e.g. when the display count
            // is 0 or the item count is below it.
            if (mFirstVisiblePosition < 0) {
                mFirstVisiblePosition = 0;
            }
            mSelectedPosition = position;
            // The scroll offset is whole child widths. For example, first visible 7 with width 200
            // gives 1400.
            mCurrentPosX = mFirstVisiblePosition * mChildWidth;

            TLog.d(LOG, "setPositionOnLayout()==> mFirstVisiblePosition:" + mFirstVisiblePosition);
            TLog.d(LOG, "setPositionOnLayout()==> mChildWidth:" + mChildWidth);
            TLog.d(LOG, "setPositionOnLayout()==> mCurrentPosX:" + mCurrentPosX);

            // Children are laid out directly instead of through requestLayout, so the new position
            // takes effect immediately.
            layoutChildren();
        } else {
            TLog.w(LOG, "No adepter while setPositionOnLayout ");
        }
    }

    /**
     * For internal use: to get the position of the view in where the layout
     * will start (left). Method to get the position from where the list should
     * start after layout.
     *
     * @return Position of the view in where the layout will start
     */
    public int getPositionOnLayout() {
        return mFirstVisiblePosition;
    }

    /**
     * Scrolls list to given position.
     *
     * @param pos      for scrolling
     * @param fromUser user initiated or coded
     */
    public void scrollTo(final int pos, final boolean fromUser) {
        if (null != mListAdapter) {
            // Only the upper bound is checked here. Negative positions pass through and are
            // clamped to 0 by setPositionOnLayout.
            if (pos < mListAdapter.getCount()) {
                handleScrollTo(pos, fromUser);
            }
        } else {
            TLog.w(LOG, "No adepter while scrollTo ");
        }
    }

    /**
     * Scrolls horizontally scroll to given position.
     *
     * @param position         The position to be set to the left
     * @param userGestureEvent True if this scroll is initiated by user gesture.
     */
    private void handleScrollTo(final int position, final boolean userGestureEvent) {

        int lastSelectedPos = mFirstVisiblePosition;
        // Scrolling to the position already shown does nothing and sends no notifications.
        if (lastSelectedPos != position) {
            // Clearing the last sent index makes sure the next page change is reported, even if it
            // lands on a previously reported index.
            mLastSentIndex = -1;
            if (null != mPageChangeListerner) {
                // The removal callback runs before resetList, while the old first child is still
                // attached.
                mPageChangeListerner.onPageRemoved(this, lastSelectedPos, getChildAt(0));
            }

            resetList();
            setPositionOnLayout(position);
            // The page change is posted so it fires after the relayout, and only when children
            // exist. It reports mFirstVisiblePosition as it is at that time, which may be the
            // clamped value.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getChildCount() > 0) {
                        if (null != mPageChangeListerner) {
                            mPageChangeListerner.onPageChange(AbsSnappingHorizontalListView.this, mFirstVisiblePosition, getChildAt(0), userGestureEvent);
                            mLastSentIndex = mFirstVisiblePosition;
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets scroller.
     */
    public void resetPosition() {
        // -1 never equals a valid position, so the next scrollTo is always treated as a change,
        // even to the page last shown.
        mFirstVisiblePosition = -1;
    }

    /**
     * Sets Page change listener.
     *
     * @param listener for notification of page change
     */
    public void setOnPageChangeListener(final PageChangeListener listener) {
        mPageChangeListerner = listener;
    }

    /**
     * Sets User Event listener.
     *
     * @param listener for events listening like singleTap, Down and Up
     */
    public void setOnUserEventListener(final UserEventListener listener) {
        mOnUserEventListener = listener;
    }

    /**
     * Returns Page change listerner.
     *
     * @return Page change Listerner object
     */
    public PageChangeListener getPageChangeListener() {
        return mPageChangeListerner;
    }

    /**
     * Returns first visible index on screen.
     *
     * @return first visible index
     */
    @Override
    public int getFirstVisiblePosition() {
        return mFirstVisiblePosition;
    }

    /**
     * Sets index of first visible item on screen.
     *
     * @param position of first visible item
     */
    protected void setFirstVisiblePosition(final int position) {
        TLog.v(LOG, "setFirstVisiblePosition()==> position: " + position);
        mFirstVisiblePosition = position;
    }

    /**
     * Main runnable for handling the fling event. Also adjusts item to
     * center position and notifies page change listener.
     */
    private class FlingRunnable extends HorizontalFlingRunnable {

        /**
         * Constructor of the class.
         *
         * @param context of the application, the view belongs to.
         */
        public FlingRunnable(final Context context) {
            super(context);
        }

        /**
         * @return duration of the animation.
         */
        @Override
        public int getAnimationDuration() {
            return ANIMATION_DURATION;
        }

        /**
         * @return adapter object.
         */
        @Override
        public BaseAdapter getAdapter() {
            return mListAdapter;
        }

        /**
         * @return child count.
         */
        @Override
        public int getActualViewCount() {
            return getChildCount();
        }

        /**
         * @return child at given position.
         */
        @Override
        public View getViewAt(final int index) {
            return getChildAt(index);
        }

        /**
         * @return if cyclic motion enable.
         */
        @Override
        public boolean isCyclicMotionEnabled() {
            return mIsCyclicMotionEnabled;
        }

        /**
         * @return width of one view.
         */
        @Override
        public int getViewWidth() {
            return mChildWidth;
        }

        /**
         * @return total width of the view.
         */
        @Override
        public int getW() {
            return getWidth();
        }

        /**
         * @return left view of the view.
         */
        @Override
        public int getLeftEdge() {
            return getLeft();
        }

        /**
         * @return right view of the view.
         */
        @Override
        public int getRightEdge() {
            return getRight();
        }

        /**
         * @return X coordinate of center of current view.
         */
        @Override
        public int getXPosition() {
            // The runnable reads the same offset that setPositionOnLayout and setCurrentXPosition
            // write.
            return mCurrentPosX;
        }

        /**
         * @param dx number of view scrolled.
         * @return if event was consumed successfully.
         */
        @Override
        public boolean handleScroll(final int dx) {
            TLog.w(LOG, "handleScroll()==> delta: " + dx);
            return handleScrolling(dx);
        }

        /**
         * Notifies page change listener when current view has changed after scrolling or animation.
         */
        @Override
        public void handlePageChange() {
            TLog.v(LOG, "handlePageChange()==> mLastSentIndex: " + mLastSentIndex + ",mFirstVisiblePosition= "
                    + mFirstVisiblePosition);
            if (null != mPageChangeListerner) {
                // Each first visible position is reported once, so repeated scroll or animation
                // steps on the same page do not repeat the callback.
                if (mLastSentIndex != mFirstVisiblePosition) {
                    mPageChangeListerner.onPageChange(AbsSnappingHorizontalListView.this, mFirstVisiblePosition, getViewAt(0), false);
                    mLastSentIndex = mFirstVisiblePosition;
                    TLog.v(LOG, "handlePageChange()==> mLastSentIndex: " + mLastSentIndex);
                }

            }
        }
    }

    /**
     * Notifies registered listener about selection changes.
     */
    public interface SelectionListener {
        /**
         * Invoked when selection is changed.
         *
         * @param childViewIdx The view index in selection
         */
        void onSelectionChanged(int childViewIdx);
    }

    /**
     * The Interface PageChangeListener.
     */
    public interface PageChangeListener {

        /**
         * Called when the first visible page has changed.
         *
         * @param parent         the parent
         * @param pos            the pos
         * @param child          the child
         * @param isByUserAction true if initiated by the user
         */
        void onPageChange(ViewGroup parent, int pos, View child, boolean isByUserAction);

        /**
         * Called when page is being removed.
         *
         * @param parent the parent
         * @param pos    the pos
         * @param child  the child
         */
        void onPageRemoved(ViewGroup parent, int pos, View child);

        /**
         * Called while setting new adapter to recycler after notifying the listener.
         *
         * @param parent       view group
         * @param currentChild the current child
         */
        void onPageRemovedWhileNotified(ViewGroup parent, View currentChild);
    }

    /**
     * The Interface UserEventListener.
     */
    public interface UserEventListener {
        /**
         * Implemented method will be called when Up.
         */
        abstract void onTouchActionUp();

        /**
         * Implemented method will be called when Down.
         */
        abstract void onTouchActionDown();

        /**
         * Implemented method will be called when event is sinlge tap.
         */
        abstract void onSingleTapped();
    }

    /**
     * The Interface RecyclerListener.
     */
    private interface RecyclerListener {

        /**
         * Indicates that the specified View was moved into the recycler's scrap heap.  The view is not displayed on
         * screen any more and any expensive resource associated with the view should be discarded.
         *
         * @param view view
         */
        void onMovedToScrapHeap(View view);
    }

    /**
     * The recycled item is been recycled for reuse. item type
     */
    class ViewRecycler {


        /**
         * The recycled item is been recycled for reuse.
         */
        private final View[] mActiveViews = new View[0];

        /**
         * If counts are more than 1, this holds views.
         */
        private List<ArrayList<View>> mScrapViews;

        /**
         * Ensure if count is more than 1.
         */
        private int mViewTypeCount;

        /**
         * Ensure if count is only 1.
         */
        private List<View> mCurrentScrap;

        /**
         * Notifies when item is recycled or removed.
         */
        private RecyclerListener mRecyclerListener;

        /**
         * Initialises the variables required and creates the scrap lists for the number of view types specified.
         *
         * @param viewTypeCount Number of View types which will be stored
         */
        public void setViewTypeCount(final int viewTypeCount) {
            // The lists are only built while none exist. Later calls are ignored until clear()
            // sets mScrapViews back to null.
            if (mScrapViews == null) {

                if (viewTypeCount < 1) {
                    throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
                }

                List<ArrayList<View>> scrapViews = new ArrayList<ArrayList<View>>(viewTypeCount);
                for (int i = 0; i < viewTypeCount; i++) {
                    scrapViews.add(i, new ArrayList<View>());
                }

                mViewTypeCount = viewTypeCount;
                // With one view type, mCurrentScrap is the only list used, so the single-type
                // paths skip the outer list.
                mCurrentScrap = scrapViews.get(0);
                mScrapViews = scrapViews;
            }
        }

        /**
         * Implementation of clear method.
         */
        void clear() {
            final int scrapViewCount = mViewTypeCount;
            if (scrapViewCount == 1) {
                final List<View> scrap = mCurrentScrap;
                final int scrapCount = scrap.size();
                for (int i = 0; i < scrapCount; i++) {
                    // Removing from the end avoids shifting the list. Each removed view is also
                    // detached from this group.
                    View detach = scrap.remove(scrapCount - 1 - i);
                    removeDetachedView(detach, false);
                }
                scrap.clear();
            } else if (mScrapViews != null) {
                for (int i = 0; i < scrapViewCount; i++) {
                    final List<View> scrap = mScrapViews.get(i);
                    final int scrapCount = scrap.size();
                    for (int j = 0; j < scrapCount; j++) {
                        View detach = scrap.remove(scrapCount - 1 - j);
                        removeDetachedView(detach, false);
                    }
                    scrap.clear();
                }
            }
            // Once this is null, getConvertableScrapView returns nothing until setViewTypeCount is
            // called again.
            mScrapViews = null;
        }

        /**
         * The item can be reused for display.
         *
         * @param position index
         * @return item if any exist
         */
        private View getConvertableScrapView(final int position) {
            if (mScrapViews != null) {
                if (mViewTypeCount == 1) {
                    final List<View> scrap = mCurrentScrap;
                    final int scrapCount = scrap.size();
                    if (scrapCount > 0) {
                        // Scrap is used last in, first out, which keeps removal O(1).
                        return scrap.remove(scrapCount - 1);
                    } else {
                        return null;
                    }
                } else {
                    final int whichScrap = mListAdapter.getItemViewType(position);
                    // A view type outside the scrap lists gets no recycled view, so the adapter
                    // creates a new one.
                    if (whichScrap >= 0 && whichScrap < mScrapViews.size()) {
                        final List<View> indexScrap = mScrapViews.get(whichScrap);
                        final int scrapCount = indexScrap.size();
                        if (scrapCount > 0) {
                            return indexScrap.remove(scrapCount - 1);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Adds view to scrap heap.
         *
         * @param child view to be added
         */
        void addScrapView(final View child) {
            // Selected and pressed states are reset so a reused view does not show another item's
            // state.
            child.setSelected(false);
            child.setPressed(false);
            // This cast relies on checkLayoutParams and generateLayoutParams giving every child
            // ListLayoutParams.
            ListLayoutParams layoutParams = (ListLayoutParams) child.getLayoutParams();

            if (layoutParams == null) {
                return;
            }
            final int viewType = layoutParams.getViewType();
            // Views with a negative type are never recycled. With several types, viewType must be
            // below the type count or the list lookup throws.
            if (!shouldRecycleViewType(viewType)) {
                return;
            }

            if (mViewTypeCount == 1) {
                mCurrentScrap.add(child);
            } else {
                if (mScrapViews != null) {
                    mScrapViews.get(viewType).add(child);
                }
            }

            if (mRecyclerListener != null) {
                mRecyclerListener.onMovedToScrapHeap(child);
            }
        }

        /**
         * Moves all active views to the scrap heap and prunes the scrap heap.
         */
        void scrapActiveViews() {
            final View[] activeViews = mActiveViews;
            final boolean hasListener = mRecyclerListener != null;
            final boolean multipleScraps = mViewTypeCount > 1;

            List<View> scrapViews = mCurrentScrap;
            final int count = activeViews.length;
            for (int i = 0; i < count; ++i) {
                final View victim = activeViews[i];
                if (victim != null) {
                    int whichScrap = ((ListLayoutParams) victim.getLayoutParams()).getViewType();

                    activeViews[i] = null;
                    // A view type of -1 marks a view that is never scrapped.
                    if (whichScrap != -1) {

                        if (multipleScraps) {
                            scrapViews = mScrapViews.get(whichScrap);
                        }

                        scrapViews.add(victim);

                        if (hasListener) {
                            mRecyclerListener.onMovedToScrapHeap(victim);
                        }
                    }
                }
            }
            pruneScrapViews();
        }

        /**
         * Removes detached views from scrap.
         */

        private void pruneScrapViews() {
            // Each view type keeps at most mActiveViews.length scrap views. With the zero-length
            // array above, every scrap view is removed and detached here.
            final int maxActiveViews = mActiveViews.length;
            final int viewTypeCount = mViewTypeCount;
            final List<ArrayList<View>> scrapViews = mScrapViews;
            for (int i = 0; i < viewTypeCount; ++i) {
                final ArrayList<View> scrap = scrapViews.get(i);
                final int size = scrap.size();
                final int extras = size - maxActiveViews;
                for (int j = 0; j < extras; j++) {
                    View removed = scrap.remove(size - 1 - j);
                    removeDetachedView(removed, false);
                }
            }
        }

        /**
         * Reclaims scrap views.
         *
         * @param clazzScrapViews list to be populated.
         */
        void reclaimScrapViews(final Collection<View> clazzScrapViews) {
            final int viewTypeCount = mViewTypeCount;
            if (viewTypeCount == 1) {
                final List<View> scrapList = mCurrentScrap;
                // Only references are copied, and the scrap lists keep their contents.
                clazzScrapViews.addAll(scrapList);
            } else {
                final List<ArrayList<View>> scrapViews = mScrapViews;
                for (int i = 0; i < viewTypeCount; ++i) {
                    final ArrayList<View> scrap = scrapViews.get(i);
                    clazzScrapViews.addAll(scrap);
                }
            }
        }

        /**
         * Checks if the item type is not negative.
         *
         * @param viewType view type
         * @return true, if viewtype is greater than or equal to 0
         */
        public boolean shouldRecycleViewType(final int viewType) {
            return viewType >= 0;
        }
    }

    /**
     * The Class ListLayoutParams.
     */
    public static class ListLayoutParams extends ViewGroup.LayoutParams {

        /**
         * Current View Type will be storec.
         */
        private int mViewType;

        /**
         * Implementation of constructor.
         *
         * @param w the w
         * @param h the h
         */
        public ListLayoutParams(final int w, final int h) {
            super(w, h);
            // The default type 0 means views are recycled into the first scrap list.
            mViewType = 0;
        }

        /**
         * Implementation of constructor.
         *
         * @param w        the w
         * @param h        the h
         * @param viewType the view type
         */
        public ListLayoutParams(final int w, final int h, final int viewType) {
            super(w, h);
            mViewType = viewType;
        }

        /**
         * Implementation of constructor.
         *
         * @param c     the c
         * @param attrs the attrs
         */
        public ListLayoutParams(final Context c, final AttributeSet attrs) {
            super(c, attrs);
            mViewType = 0;
        }

        /**
         * Implementation of constructor.
         *
         * @param source the source
         */
        public ListLayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
            mViewType = 0;
        }

        /**
         * Returns view type stating weather it is recyclable or not.
         *
         * @return view type
         */
        public int getViewType() {
            return mViewType;
        }

        /**
         * Sets view type
         *
         * @param viewType of this item
         */
        public void setViewType(final int viewType) {
            mViewType = viewType;
        }
    }
}
