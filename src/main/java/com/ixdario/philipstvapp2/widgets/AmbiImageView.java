package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Picture of the current ambilight / Aurora mode (R.id.mode_view). The screens set the picture
 * with setImageResource and call cleanup when they go away.
 */
public class AmbiImageView extends AppCompatImageView {

    public AmbiImageView(Context context) {
        super(context);
    }

    public AmbiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmbiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets go of the shown picture.
     */
    public void cleanup() {
        setImageDrawable(null);
    }
}
