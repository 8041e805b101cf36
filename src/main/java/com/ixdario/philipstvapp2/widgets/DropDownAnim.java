/*
 * Animation that changes a view's layout height between two values over 200 ms. Each frame writes
 * LayoutParams.height and requests a layout. The most recent height is kept for getHeight.
 * willChangeBounds returns true because the view's bounds change during the run.
 */
package com.ixdario.philipstvapp2.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DropDownAnim extends Animation {
    private final int mFinishHeight;
    private final int mStartHeight;
    private final View view;
    private final boolean mDown;
    /**
     * Stays 0 until the first frame is applied.
     */
    private int mCurrentHeight;

    public DropDownAnim(View view, boolean down, int startHeight, int targetHeight) {
        this.view = view;
        this.mStartHeight = startHeight;
        this.mFinishHeight = targetHeight;
        this.setDuration(200);
        this.mDown = down;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        // Both branches trace the same linear path from the start height to the finish height. For
        // example, from 0 to 300 at t = 0.5, each branch gives 150.
        if (mDown) {
            newHeight = (int) (mStartHeight + (mFinishHeight - mStartHeight) * interpolatedTime);
        } else {
            newHeight = (int) (mFinishHeight + (mStartHeight - mFinishHeight) * (1 - interpolatedTime));
        }

        // The view must already have LayoutParams, which it gets from its parent, or this line
        // throws.
        view.getLayoutParams().height = newHeight;
        mCurrentHeight = newHeight;
        view.requestLayout();
    }

    public int getHeight() {
        return mCurrentHeight;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }


}
