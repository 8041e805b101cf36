/*
 * Text view styled as a white, centered, bold button; each of the three constructors calls init
 * right after the superclass constructor.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixdario.philipstvapp2.R;

public class WhiteButton extends AppCompatTextView {

    public WhiteButton(Context context) {
        super(context);
        init();
    }

    public WhiteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WhiteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass has applied any XML attributes, so these settings override a
     * background, text color, size, gravity or typeface given in a layout.
     */
    private void init() {
        setBackgroundResource(R.drawable.button_white_without_stoke);
        setTextColor(getResources().getColor(R.color.title_color));
        // A bare number is taken as scaled pixels, so 16 follows the user's font scale.
        setTextSize(16);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.create(getResources().getFont(R.font.neuefrutigerworld_bold), Typeface.BOLD));
    }
}
