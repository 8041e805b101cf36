/*
 * A text view that switches between a small collapsed square and a full-width scrolling panel when
 * tapped. onTouchEvent follows each gesture from down to up and counts it as a tap only if the
 * finger never moved more than ten pixels on either axis. onClickConfirmed then flips mIsActive
 * and resizes the view through its RelativeLayout parameters. While inactive, touches are not
 * passed to TextView, so the text does not scroll.
 */
package com.ixdario.philipstvapp2.utils;

import android.content.Context;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;

public class DebugingTextView extends TextView {
  private final MovementMethod mScroll = new ScrollingMovementMethod();
  private final int mMinimizedSize;
  private final int mMaximizedSize;
  /**
   * Starts false, so touches are kept from TextView even though the constructors install the
   * scrolling movement method. The size is left to the layout until the first tap.
   */
  private boolean mIsActive = false;
  /**
   * Set true on a down event and cleared once the finger leaves the slop box. The up event reads
   * it to decide whether the gesture was a tap.
   */
  private boolean mAlwaysInTapRegion = false;
  private int mDownX = 0;
  private int mDownY = 0;

  public DebugingTextView(final Context context) {
    super(context);
    setMovementMethod(mScroll);
    mMinimizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_size_minimized);
    mMaximizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_height_expanded);
  }

  public DebugingTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setMovementMethod(mScroll);
    mMinimizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_size_minimized);
    mMaximizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_height_expanded);
  }

  public DebugingTextView(final Context context, final AttributeSet attrs,
          final int defStyle) {
    super(context, attrs, defStyle);
    setMovementMethod(mScroll);
    mMinimizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_size_minimized);
    mMaximizedSize = (int) getResources().getDimension(R.dimen.debug_scroll_text_widget_height_expanded);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // Returning true even when inactive keeps the move and up events of the gesture coming to this
    // view, which tap detection needs.
    boolean bRet = true;

    if (mIsActive) {
      bRet = super.onTouchEvent(event);
    }

    final int actionMasked = event.getAction();

    final int y = (int) event.getY();
    final int x = (int) event.getX();

    // Masking strips the pointer-index bits so only the action code is compared. Secondary-pointer
    // events fall to default.
    switch (actionMasked & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:

        mDownX = x;
        mDownY = y;
        mAlwaysInTapRegion = true;

        break;

      case MotionEvent.ACTION_MOVE:

        if (mAlwaysInTapRegion) {
          final int deltaX = Math.abs(mDownX - x);
          final int deltaY = Math.abs(mDownY - y);

          final int mTouchSlopSquare = 10;

          // Each axis is checked on its own against 10 pixels, not the squared distance. A move
          // from (100,100) to (105,112) has deltaY 12 and cancels the tap, while (108,108) still
          // counts.
          if ((deltaX > mTouchSlopSquare) || (deltaY > mTouchSlopSquare)) {

            mAlwaysInTapRegion = false;

          }
        }

        break;

      case MotionEvent.ACTION_UP:
        if (mAlwaysInTapRegion) {
          onClickConfirmed();
        }

        break;

      default:
        break;
    }

    return bRet;
  }

  private void onClickConfirmed() {
    // Precondition: the parent must be a RelativeLayout, or this cast throws.
    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
    final boolean eventHandled = true;


    // The state is toggled before resizing, so the first confirmed tap expands the view and the
    // next one collapses it.
    mIsActive = !mIsActive;
    if (mIsActive) {
      lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
      lp.height = mMaximizedSize;
      setLayoutParams(lp);
      setMovementMethod(mScroll);
    } else {
      lp.width = mMinimizedSize;
      lp.height = mMinimizedSize;
      setLayoutParams(lp);
      setMovementMethod(null);
      setClickable(eventHandled);
    }
  }
}
