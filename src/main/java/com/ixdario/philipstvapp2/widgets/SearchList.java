/*
 * Expandable list that can skip its layout pass, either when told to or when a child is running a
 * DropDownAnim whose getHeight() is 0.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ExpandableListView;

public class SearchList extends ExpandableListView {

    private boolean mSkipLayout = false;

    public SearchList(Context context) {
        super(context);
    }

    public SearchList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Once this scan sets the skip flag, it stays set for later passes until skipLayout(false)
        // clears it.
        for (int i = 0; i < getChildCount(); i++) {
            Animation anim = getChildAt(i).getAnimation();
            if (anim != null && anim instanceof DropDownAnim) {
                DropDownAnim downAnim = (DropDownAnim) anim;
                // If we detect a height of 0, don't calculate
                if (downAnim.getHeight() == 0) {
                    mSkipLayout = true;
                }
            }
        }
        // While skipping, children keep their previous positions because the list's layout is not
        // run.
        if (!mSkipLayout)
            super.onLayout(changed, l, t, r, b);
    }

    /**
     * Set whether we should calculate the view or not
     * @param skipLayout boolean to set the layout
     */
    public void skipLayout(final boolean skipLayout) {
        mSkipLayout = skipLayout;
    }

}
