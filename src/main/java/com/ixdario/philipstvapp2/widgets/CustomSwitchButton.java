/*
 * Switch that ignores toggle(), so taps and inherited toggle calls leave it unchanged; only
 * changeState sets its state.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class CustomSwitchButton extends Switch {

    public CustomSwitchButton(Context context) {
        super(context);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        // state changes only through changeState
    }

    /**
     * Calls the real toggle only when the requested state differs, so the checked listener fires
     * only on an actual change.
     */
    public void changeState(boolean flag) {
        if (flag != this.isChecked()) {
            super.toggle();
        }
    }
}
