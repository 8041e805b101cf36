package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a channel grid cell (R.layout.channel_item), which the grid adapter takes as an
 * IAspectRatioView.
 */
public class ChannelCellLayout extends LinearLayout implements IAspectRatioView {

    public ChannelCellLayout(Context context) {
        super(context);
    }

    public ChannelCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
