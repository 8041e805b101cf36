package com.ixdario.philipstvapp2.utils.viewUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button of the older screens' layouts (back, find TV); it behaves as a plain button.
 */
public class BookButton extends AppCompatButton {

    public BookButton(Context context) {
        super(context);
    }

    public BookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
