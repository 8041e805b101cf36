/*
 * A text view styled as a button. Every constructor calls init, which sets the blue drawable
 * background, white text at size 16 (in scaled pixels, the default unit of setTextSize(float)),
 * centred gravity and a bold typeface built from the bundled font.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixdario.philipstvapp2.R;

public class BlueButton extends AppCompatTextView {

    public BlueButton(Context context) {
        super(context);
        init();
    }

    public BlueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BlueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        setBackgroundResource(R.drawable.button_blue_without_stoke);
        setTextColor(getResources().getColor(R.color.button_white));
        setTextSize(16);
        setGravity(Gravity.CENTER);

        int style = Typeface.BOLD;
        Typeface typeface = getResources().getFont(R.font.neuefrutigerworld_bold);
        // Typeface.create adds the BOLD style to the loaded font, so the resulting typeface
        // carries the bold flag.
        setTypeface(Typeface.create(typeface, style));

    }
}
