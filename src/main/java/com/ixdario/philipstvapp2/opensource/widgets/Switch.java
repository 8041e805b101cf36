package com.ixdario.philipstvapp2.opensource.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The settings screens' on/off switch: the program's switch (UI/hue/widget/Switch, drawn from the
 * sw_* attributes) with a listener that receives this Switch.
 */
public class Switch extends com.ixdario.philipstvapp2.UI.hue.widget.Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch aSwitch, boolean isChecked);
    }

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        if (listener == null) {
            super.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
            return;
        }
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(Switch.this, isChecked);
            }
        });
    }
}
