/*
 * Lays out adapter-supplied children side by side in a horizontal strip, each one child-width
 * wide, and keeps only the visible ones attached while the strip scrolls, optionally wrapping
 * around the adapter cyclically. A scroll shifts every child, detaches those that left the padded
 * area into the view recycler, then fills the side that opened up. A layout pass with no children
 * rebuilds the row from the current scroll x. A data-set observer rebinds or replaces children
 * when the data changes. The shared flag mChanged, set by that observer or by an orientation flip,
 * makes the next layoutChildren scrap every child before refilling.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class SnappingHorizontalListView extends AbsSnappingHorizontalListView {

	private static final String LOG = "SnappingHorizontalListView";
	/**
	 * Observer registered on the current adapter; null when there is no adapter or after the data
	 * was invalidated.
	 */
	private DataSetObserver mDataSetObserver;
	/**
	 * When true, the next layoutChildren scraps and detaches every child before refilling; that
	 * method always clears it at the end.
	 */
	private boolean mChanged;
	/**
	 * Last orientation seen: read from the configuration on attach, then inferred from width
	 * versus height in onSizeChanged.
	 */
	private int mOrientation;
	private Drawable mDivider;
	private int mDividerWidth;

	public SnappingHorizontalListView(Context context) {
		super(context);

	}

	public SnappingHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SnappingHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Resets the scroll x to 0, moves the observer off the old adapter and clears its children
	 * before the base class takes the new adapter. Then registers a fresh observer and empties the
	 * recycler, sizing its type slots to the new adapter. With a null adapter the recycler is set
	 * to a single view type.
	 */
	@Override
	public void setAdapter(HorizontalListAdapter adapter) {
		setCurrentXPosition(0);
		if (getAdapter() != null) {

			if (mDataSetObserver != null) {
				// Any exception from unregistering is logged and swallowed so the adapter switch
				// still completes.
				try {
					getAdapter().unregisterDataSetObserver(mDataSetObserver);
				} catch (Exception e) {
					TLog.e(LOG, "setAdapter Exception : " + e.getMessage());
				}
			}

			mDataSetObserver = null;
			resetList();
		}

		super.setAdapter(adapter);
		if (getAdapter() != null) {
			mDataSetObserver = new DataObserver();
			getAdapter().registerDataSetObserver(mDataSetObserver);

			if (getViewRecycler() != null) {
				getViewRecycler().clear();
				// Only a positive type count is passed on; otherwise the recycler keeps its
				// previous type count.
				if (getAdapter().getViewTypeCount() > 0) {
					getViewRecycler().setViewTypeCount(getAdapter().getViewTypeCount());
				}
			}

			requestLayout();
		} else {
			if (getViewRecycler() != null) {
				getViewRecycler().setViewTypeCount(1);
			}
		}
	}

	/**
	 * Swaps the adapter and moves the existing observer onto it, without resetting the scroll x,
	 * the attached children or the recycler. Exceptions from either observer call are only logged.
	 */
	public void replaceAdapter(HorizontalListAdapter adapter) {

		try {
			getAdapter().unregisterDataSetObserver(mDataSetObserver);
		} catch (Exception e) {
			TLog.e(LOG, "unregisterDataSetObserver Exception : " + e.getMessage());
		}
		super.setAdapter(adapter);
		try {
			getAdapter().registerDataSetObserver(mDataSetObserver);
		} catch (Exception e) {
			TLog.e(LOG, "registerDataSetObserver Exception : " + e.getMessage());
		}
	}

	/**
	 * Builds the row only when there are no children. It takes the item under the right edge as
	 * the start, then places children right to left until the left padding is covered. Example:
	 * width 1000, no padding, child width 250, scrollto 500: the start is (500+1000)/250 = 6 and
	 * left = 6*250-500 = 1000. Items 5, 4, 3 and 2 are then placed at 750, 500, 250 and 0, and the
	 * first visible position ends at 2.
	 */
	private void fillToListAll(int scrollto) {

		if (getChildCount() == 0) {
			int paddingLeft = getPaddingLeft();
			int edge = (getRight() - getLeft()) - getPaddingRight();
			if (getChildWidth() > 0) {
				// With a child width of 0 the previous first visible position is kept.
				setFirstVisiblePosition((scrollto + edge) / getChildWidth());

			}
			if (getAdapter() != null && getAdapter().getScreenType() != HorizontalListAdapter.SCROLL_TYPE.PAGE) {
				TLog.v(LOG, "fillToListAll check for first visible pos");
				if (!isCyclicModeAllowed() && getFirstVisiblePosition() > getAdapter().getCount()) {
					setFirstVisiblePosition(getAdapter().getCount());
				}
			}

			int left = (getFirstVisiblePosition() * getChildWidth()) - scrollto;

			if (isCyclicModeEnabled()) {
				// No children exist here, so with a non-empty adapter any non-negative position is
				// reduced modulo the count, and a negative one gets the count added once.
				if (getFirstVisiblePosition() >= getChildCount() && getAdapter().getCount() > 0) {
					setFirstVisiblePosition(getFirstVisiblePosition() % getAdapter().getCount());
				} else if (getFirstVisiblePosition() < 0) {
					setFirstVisiblePosition(getFirstVisiblePosition() + getAdapter().getCount());
				}
			}

			while (left > paddingLeft && (isCyclicModeEnabled() || getFirstVisiblePosition() > 0)) {
				setFirstVisiblePosition(getFirstVisiblePosition() - 1);
				if (isCyclicModeEnabled() && getFirstVisiblePosition() < 0) {
					setFirstVisiblePosition((getAdapter().getCount() - 1));
				}
				// The modulo keeps the adapter index in range. Passing flow false inserts the
				// child at index 0 with its right edge on left.
				View child = alignChild(getFirstVisiblePosition() % getAdapter().getCount(), left, false);
				// Each placed child's selected state is set from whether its position equals the
				// selected position.
				if (getSelectedItemPosition() == getFirstVisiblePosition()) {
					child.setSelected(true);
				} else {
					child.setSelected(false);
				}
				left = child.getLeft();
			}
			TLog.v(LOG, "Fillling List");
		}
	}

	/**
	 * Appends children after the last one until the right edge is reached. The next adapter
	 * position is the first visible position plus the child count. Example: first 2, 4 children
	 * spanning -100..900 in a 1000-wide list: item 6 goes at 900..1150 and the loop stops.
	 */
	private void fillToListRight(int scrollto) {
		TLog.d(LOG, "fillToListRight()==> scrollTopos: " + scrollto);
		final int edge = (getRight() - getLeft()) - getPaddingRight();
		final int numItems = getChildCount();
		final int count = getAdapter().getCount();
		final int lastItemPos = numItems - 1;
		View prevIterationView = getChildAt(lastItemPos);
		int startPosition;
		int right;

		if (null != prevIterationView) {
			TLog.d(LOG, "fillToListRight()==> prevIterationView " + (lastItemPos));
			right = prevIterationView.getRight();
		} else {
			// With no children the first visible position comes from scrollto divided by the child
			// width, so the width must be non-zero here.
			TLog.d(LOG, "fillToListRight()==> getChildWidth: " + getChildWidth());
			TLog.d(LOG, "fillToListRight()==> Position: " + (scrollto) / (getChildWidth()));
			setFirstVisiblePosition((scrollto) / getChildWidth());
			right = (getFirstVisiblePosition() * getChildWidth()) - scrollto;
		}

		if (!isCyclicModeEnabled()) {
			if (getFirstVisiblePosition() < 0) {
				TLog.w(LOG, "First index can not be negetive");
				setFirstVisiblePosition(0);
			}

			startPosition = getFirstVisiblePosition() + numItems;
			if (startPosition < 0) {
				TLog.w(LOG, "Last index can not be negetive");
				startPosition = 0;
			}
		} else {
			// Cyclic mode wraps the start modulo the count; the loop below wraps it to 0 again
			// after passing the end.
			startPosition = (getFirstVisiblePosition() + numItems) % count;
		}

		// Non-cyclic filling stops at the last adapter item even if space remains on the right.
		while (right < edge && (isCyclicModeEnabled() || startPosition < count)) {
			if (isCyclicModeEnabled() && startPosition >= getAdapter().getCount()) {
				startPosition = 0;
			}
			View child = alignChild(startPosition, right, true);
			if (getSelectedItemPosition() == startPosition) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
			startPosition++;
			right = child.getRight();
			TLog.v(LOG, "Fillling to right");
		}
		TLog.v(LOG, "Fillling to right ended");
	}

	/**
	 * Prepends children before the first one until the left padding is covered, moving the first
	 * visible position down one per child. With no children it starts from the item under the
	 * right edge, like fillToListAll, clamped to the count.
	 */
	private void fillToListLeft(int scrollto) {

		TLog.d(LOG, "fillToListLeft()==> scrollTopos: " + scrollto);
		final int edge = getPaddingLeft();
		final int count = getAdapter().getCount();
		View prevIterationView = getChildAt(0);

		int left;
		if (null != prevIterationView) {
			left = prevIterationView.getLeft();
		} else {
			TLog.d(LOG, "fillToListLeft()==> getChildWidth: " + getChildWidth());
			TLog.d(LOG, "fillToListLeft()==> scrollTopos+edge: "
			        + (scrollto + ((getRight() - getLeft()) - getPaddingRight())) / (getChildWidth()));
			setFirstVisiblePosition((scrollto + ((getRight() - getLeft()) - getPaddingRight())) / (getChildWidth()));
			if (getFirstVisiblePosition() >= count) {
				TLog.d(LOG, "fillToListLeft()==> numItems: " + count);
				setFirstVisiblePosition(count);
			}

			left = (getFirstVisiblePosition() * getChildWidth()) - scrollto;
		}

		while (left > edge && (isCyclicModeEnabled() || getFirstVisiblePosition() > 0)) {
			TLog.d(LOG, "fillToListLeft(while1)==> " + (getAdapter().getCount() - 1));
			setFirstVisiblePosition(getFirstVisiblePosition() - 1);
			// In cyclic mode, stepping below 0 wraps to the last adapter item, so the index passed
			// to alignChild stays within 0..count-1.
			if (isCyclicModeEnabled() && getFirstVisiblePosition() < 0) {
				TLog.d(LOG, "fillToListLeft(while2)==> " + (getAdapter().getCount() - 1));
				setFirstVisiblePosition((getAdapter().getCount() - 1));
			}

			View child = alignChild(getFirstVisiblePosition(), left, false);
			if (getSelectedItemPosition() == getFirstVisiblePosition()) {
				child.setSelected(true);
			} else {

				child.setSelected(false);
			}

			left = child.getLeft();
			TLog.v(LOG, "Fillling to left");
		}
		TLog.v(LOG, "Fillling to left ended");
	}

	/**
	 * Caches the drawable's intrinsic width for dispatchDraw. Nothing is invalidated, so the
	 * change shows on the next draw.
	 */
	public void setDivider(Drawable divider) {
		if (divider != null) {
			mDividerWidth = divider.getIntrinsicWidth();
		} else {
			mDividerWidth = 0;
		}
		mDivider = divider;
	}

	private void drawDivider(Canvas canvas, Rect bounds) {
		final Drawable divider = mDivider;
		if (divider != null) {
			divider.setBounds(bounds);
			divider.draw(canvas);
		}
	}

	/**
	 * After the children are drawn, paints a divider-wide strip over the right edge of each
	 * child's hit rect, plus one over the left edge of the first child. Example: first child at
	 * 0..250 with a 2-pixel divider gets strips at 248..250 and 0..2.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		final Drawable divider = mDivider;
		final int dividerWidth = mDividerWidth;
		if (divider == null || dividerWidth == 0) {
			return;
		}

		final int count = getChildCount();
		final Rect bounds = new Rect();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.getHitRect(bounds);
			int left = bounds.left;

			bounds.left = bounds.right - dividerWidth;

			drawDivider(canvas, bounds);
			if (i == 0) {
				bounds.left = left;
				bounds.right = left + dividerWidth;
				drawDivider(canvas, bounds);
			}
		}
	}

	/**
	 * Obtains the view for index and attaches it in layout, measuring it exactly child-width wide.
	 * Its height is exact to the list height in PAGE mode and unspecified otherwise. With flow the
	 * child's left edge sits on edge, otherwise its right edge does. It is bottom-aligned: in a
	 * list measured 300 high, a child 200 high gets top 100 and bottom 300.
	 */
	private View alignChild(int index, int edge, boolean flow) {

		if (index < 0) {
			TLog.w(LOG, "Index can not be negetive value in while aligning Child");
		}

		View child = getView(index);

		ListLayoutParams layoutParams = (ListLayoutParams) child.getLayoutParams();
		if (layoutParams == null) {

			// Fallback parameters if the view has none. The view type is then stamped so the
			// recycler can file the view by type when it is scrapped.
			layoutParams = new ListLayoutParams(ListLayoutParams.MATCH_PARENT, ListLayoutParams.WRAP_CONTENT, 0);
		}

		layoutParams.setViewType(getAdapter().getItemViewType(index));
		// Index 0 for leftward fills and the end for rightward ones keeps child order the same as
		// on-screen order.
		addViewInLayout(child, !flow ? 0 : -1, layoutParams);
		int widthSpec, heightSpec;
		if (getAdapter().getScreenType() == HorizontalListAdapter.SCROLL_TYPE.PAGE) {
			widthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
			heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
			heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);

		int yOffset = (getMeasuredHeight() - child.getMeasuredHeight());
		int childBottom = yOffset + child.getMeasuredHeight();

		final int width = child.getMeasuredWidth();
		int childRight;
		int childLeft;
		if (flow) {
			childLeft = edge;
			childRight = edge + width;
		} else {
			childLeft = edge - width;
			childRight = edge;
		}
		child.layout(childLeft, yOffset, childRight, childBottom);

		return child;
	}

	/**
	 * When goLeft is true, scans from the first child and detaches those whose right edge is at or
	 * past the left padding. Otherwise it scans from the last child, detaching those whose left
	 * edge is at or beyond the right padding edge. Each detached child goes to the recycler and is
	 * reported to the page-change listener.
	 */
	private void detachInvisibleChildren(boolean goLeft) {
		int numChildren = getChildCount();
		int viewsRemoved = 0;
		if (goLeft) {
			final int listLeft = getPaddingLeft();
			int i = 0;
			while (i < numChildren) {
				final View child = getChildAt(i);
				final int childRight = child.getRight();

				if (childRight <= listLeft) {
					// The child is left of the left edge, which is
					// hidden, so detach it for recycling
					viewsRemoved++;
					getViewRecycler().addScrapView(child);
					detachViewFromParent(i);
					if (getPageChangeListener() != null) {
						getPageChangeListener().onPageRemoved(this, getFirstVisiblePosition() - i, child);
					}
					// Keep the current index, since the child that was at
					// i + 1 is now at i
					// Since we removed a child, reduce the number of
					// children
					numChildren--;
				} else {
					i++;
				}
			}
		} else {
			final int listRight = getWidth() - getPaddingRight();
			int i = numChildren - 1;
			while (i >= 0) {
				final View child = getChildAt(i);
				final int childLeft = child.getLeft();
				if (childLeft >= listRight) {
					// The child is right of the right edge where it
					// should
					// be displayed
					viewsRemoved++;

					getViewRecycler().addScrapView(child);
					detachViewFromParent(i);
					if (getPageChangeListener() != null) {
						getPageChangeListener().onPageRemoved(this, getFirstVisiblePosition() + i, child);
					}
				}
				// Removing the child at i does not shift lower indices, so the backward scan
				// always steps down.
				i--;
			}
		}

		// Children removed from the left move the first visible position forward
		if (goLeft) {
			// Only removals on the left move the first visible position; cyclic mode wraps it back
			// below the count.
			setFirstVisiblePosition(getFirstVisiblePosition() + viewsRemoved);
			if (isCyclicModeEnabled() && getFirstVisiblePosition() >= getAdapter().getCount()) {
				setFirstVisiblePosition(getFirstVisiblePosition() - getAdapter().getCount());
			}
		}

	}

	/**
	 * deltaX is the pixel shift applied to the children, and the new scroll x is the current one
	 * minus deltaX. Example: scroll x 500 and deltaX -100 give 600, so content moves left and the
	 * right side is filled. Returns false for a zero delta. In non-cyclic mode it returns true
	 * when the new x leaves 0..contentWidth-measuredWidth, though the children are still moved.
	 */
	@Override
	protected boolean handleScrolling(int deltaX) {

		boolean scrollRight = false;
		boolean returnValue = false;
		if (deltaX == 0) {
			TLog.w(LOG, "handleScrolling()==> DeltaX is 0,return false");
			return returnValue;
		}

		if (deltaX < 0) {
			scrollRight = true;
		}
		final int contentWidth = getAdapter().getCount() * getChildWidth();
		int newX = getCurrentXPosition() - deltaX;
		TLog.i(LOG, "handleScrolling()==> " + deltaX + ">>> " + getCurrentXPosition() + " to " + newX);
		if (!isCyclicModeEnabled()) {
			if (newX < 0 || newX > contentWidth - getMeasuredWidth()) {
				returnValue = true;
			}
		}
		int childCount = getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(deltaX);
		}
		// Detaching must come before filling, so the fill starts from the surviving edge child and
		// an updated first visible position.
		detachInvisibleChildren(scrollRight);
		if (scrollRight) {
			fillToListRight(newX);
		} else {
			fillToListLeft(newX);
		}
		setCurrentXPosition(newX);
		return returnValue;
	}

	/**
	 * In CONTINUOUS mode the height is taken from the first child, or from a view built for
	 * position 0 when there are none. PAGE mode gives each child the full width; other modes split
	 * the width by the display count, or use the full width if no child width is set yet. Ends by
	 * relaying the children and recomputing the scroll x.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (getAdapter() != null) {

			if (getAdapter().getScreenType() == HorizontalListAdapter.SCROLL_TYPE.CONTINUOUS) {
				View child = getChildAt(0);
				if (child != null) {
					child.measure(widthMeasureSpec,
					        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
					setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight());
				} else if (getAdapter() != null && getAdapter().getCount() > 0) {
					child = getView(0);
					if (child != null) {
						ListLayoutParams layoutParams = (ListLayoutParams) child.getLayoutParams();
						if (layoutParams == null) {
							layoutParams = new ListLayoutParams(ListLayoutParams.MATCH_PARENT,
							        ListLayoutParams.WRAP_CONTENT, 0);
							child.setLayoutParams(layoutParams);
						}

						layoutParams.setViewType(getAdapter().getItemViewType(0));

						int widthSpec, heightSpec;
						int childHeight;
						if (getAdapter().getScreenType() == HorizontalListAdapter.SCROLL_TYPE.PAGE) {
							widthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
							heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);

						} else {
							widthSpec = MeasureSpec.makeMeasureSpec(getChildWidth(), MeasureSpec.EXACTLY);
							heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
						}
						child.measure(widthSpec, heightSpec);
						childHeight = child.getMeasuredHeight();

						setMeasuredDimension(getMeasuredWidth(), childHeight);
						// The view made only for measuring goes to the recycler so a later fill
						// can reuse it.
						getViewRecycler().addScrapView(child);
					} else {
						TLog.v(LOG, "Child view can not be null, since adapter child count is greater than 0");
					}
				} else {
					TLog.v("LOG", "Can not measure, since Viewgroup and adapeter does not have children");
				}
			}

			if (getAdapter().getScreenType() == HorizontalListAdapter.SCROLL_TYPE.PAGE) {
				setChildrenWidth(getMeasuredWidth());
			} else {
				if (getChildDisplayCount() > 0) {
					setChildrenWidth((getMeasuredWidth() / getChildDisplayCount()));
				} else {

					if (getChildWidth() == 0) {
						setChildrenWidth(getMeasuredWidth());
					}
				}
			}
		}

		handleExpansion();
		// Example: first visible 2, child width 250 and first child left at -40 give a scroll x of
		// 540 when the adapter relayouts on change.
		int currentX = getFirstVisiblePosition() * getChildWidth();
		if (getChildCount() > 0 && getAdapter().isRelayoutOnDataSetChanged()) {
			currentX -= getChildAt(0).getLeft();
		}
		setCurrentXPosition(currentX);
	}

	/**
	 * Re-measures every child to the list's full measured width and its height minus the child's
	 * own vertical padding. Lays them end to end from the first child's current left, centred
	 * vertically.
	 */
	private void handleExpansion() {
		if (getChildCount() > 0) {
			int left = getChildAt(0).getLeft();
			for (int i = 0; i < getChildCount(); i++) {
				View view = getChildAt(i);
				view.measure(
				        MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				        MeasureSpec.makeMeasureSpec(getHeight() - view.getPaddingTop() - view.getPaddingBottom(),
				                MeasureSpec.EXACTLY));

				int yOffset = (getMeasuredHeight() - view.getMeasuredHeight()) / 2;
				int bottom = yOffset + view.getMeasuredHeight();

				int right = view.getMeasuredWidth() + left;
				view.layout(left, yOffset, right, bottom);
				left += view.getMeasuredWidth();
			}
		}
	}

	@Override
	public void resetList() {
		TLog.d(LOG, "resetList");
		setCurrentXPosition(0);

		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			getViewRecycler().addScrapView(view);
			if (getPageChangeListener() != null) {
				getPageChangeListener().onPageRemovedWhileNotified(this, view);
			}
		}
		detachAllViewsFromParent();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * Rebinds in place only when position is the first visible one and a child exists, passing
	 * that child to the adapter to reuse; the returned view is ignored.
	 */
	public void updateViewAtPosition(int position) {
		if (getAdapter() != null) {
			if (position == getFirstVisiblePosition() && getChildCount() > 0)
				getAdapter().getView(position, getChildAt(0), this);
		}
	}

	/**
	 * Only notifies the listener for each child; nothing is detached or recycled.
	 */
	public void resetViews() {
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (getPageChangeListener() != null) {
				getPageChangeListener().onPageRemovedWhileNotified(this, view);
			}
		}
	}

	/**
	 * Reacts to data changes with a full reset when the adapter asks for relayout, otherwise by
	 * rebinding each attached child.
	 */
	private class DataObserver extends DataSetObserver {

		@Override
		public void onChanged() {

			if (getAdapter().isRelayoutOnDataSetChanged()) {
				resetList();
			} else {
				if (getAdapter().getCount() > 0) {
					final int childCount = getChildCount();

					for (int i = 0; i < childCount; i++) {
						// The index wraps modulo the count: first visible 8, count 10 and child 3
						// map to item 1.
						int adapterIndex = (getFirstVisiblePosition() + i) % getAdapter().getCount();
						View view = getChildAt(i);
						ListLayoutParams layoutParams = (ListLayoutParams) view.getLayoutParams();
						int viewType = layoutParams.getViewType();
						// Setting the flag makes the layout pass requested below scrap and refill
						// all children.
						mChanged = true;
						// A view of the same type is rebound in place; a different type is detached
						// and sent to the recycler, and a new view for that position takes its index
						// and left edge.
						if (viewType == getAdapter().getItemViewType(adapterIndex)) {
							getAdapter().getView(adapterIndex, view, SnappingHorizontalListView.this);
						} else {
							int left = view.getLeft();
							detachViewFromParent(view);
							getViewRecycler().addScrapView(view);
							// The replacement is attached at the end and laid out at the old left,
							// then moved to index i so child order matches screen order.
							View child = alignChild(adapterIndex, left, true);
							detachViewFromParent(child);
							attachViewToParent(child, i, child.getLayoutParams());
						}

					}
				}
			}
			super.onChanged();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			if (mDataSetObserver != null) {
				getAdapter().unregisterDataSetObserver(mDataSetObserver);
			}
			mDataSetObserver = null;
			setAdapter(null);
			getViewRecycler().clear();
			removeAllViewsInLayout();
			super.onInvalidated();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mOrientation = getResources().getConfiguration().orientation;
	}

	/**
	 * Refills only when the adapter has items; with mChanged set, all current children are
	 * scrapped first.
	 */
	@Override
	protected void layoutChildren() {
		TLog.d(LOG, "layoutChildren");
		if (mChanged) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View foundView = getChildAt(i);
				getViewRecycler().addScrapView(foundView);
			}
			detachAllViewsFromParent();

			removeAllViewsInLayout();
		}
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			fillToListAll(getCurrentXPosition());
		}

		mChanged = false;
	}

	/**
	 * Equal width and height leave both the orientation and the flag unchanged.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > h) {
			if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
				mChanged = true;
			}
		} else if (h > w) {
			if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
				mChanged = true;
				mOrientation = Configuration.ORIENTATION_PORTRAIT;

			}
		}
	}

	/**
	 * Only the first visible position is saved; any pixel offset within that item is not.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		SavedState ss = new SavedState(parcelable);
		ss.mFirstIndex = getFirstVisiblePosition();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		setFirstVisiblePosition(ss.mFirstIndex);
		scrollTo(getFirstVisiblePosition(), false);
	}

	/**
	 * The parcel holds the superclass state followed by one int, and the reading constructor must
	 * consume them in that order.
	 */
	static class SavedState extends BaseSavedState {
		private int mFirstIndex;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			mFirstIndex = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(mFirstIndex);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
