package com.ixdario.philipstvapp2.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;

import java.util.ArrayList;

/**
 * Horizontal scroll view whose scrolling can be switched off. On attach it fills its child row
 * with one icon per remote key.
 */
public class NonScrollHorizontalScrollView extends HorizontalScrollView {

    private ArrayList<RemoteControlFragment.RemoteControlKey> mControlKeyData;
    /**
     * boolean to lock or unlock scrolling.
     */
    private boolean enableScrolling = true;

    /**
     * A no-op default lets onScrollChanged call the listener without a null check. Because of that
     * call, the listener must not be set to null.
     */
    private INonScrollHorizontalListener mScrollCallback = new INonScrollHorizontalListener() {
        @Override
        public void onRCKeyPressed(DeviceFunctions.TvInputKey.RcKeys keys) {
            // do nothing
        }

        @Override
        public void onScrollChanged() {
            // do nothing
        }
    };

    public NonScrollHorizontalScrollView(Context context) {
        super(context);
    }

    public NonScrollHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Icons are built here from mControlKeyData, so setControlKeyData must be called before
        // the view is attached for them to appear.
        addChildsToLayout();
    }

    private void addChildsToLayout() {

        if (null != mControlKeyData) {
            // Expects a LinearLayout with this id somewhere inside this view.
            LinearLayout layout = findViewById(R.id.rc_tablet_child_layout);

            for (int pos = 0; pos < mControlKeyData.size(); pos++) {
                ImageView image = new ImageView(getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                image.setImageResource(mControlKeyData.get(pos).getKeyIconId());
                // The key is kept as the view tag and read back on click, so one listener body
                // serves every icon.
                image.setTag(mControlKeyData.get(pos).getRcKey());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeviceFunctions.TvInputKey.RcKeys keyToSend = (DeviceFunctions.TvInputKey.RcKeys) view.getTag();
                        // mScrollCallback is read at click time, so a listener set after the icons
                        // were built still receives the key.
                        if (null != mScrollCallback) {
                            mScrollCallback.onRCKeyPressed(keyToSend);
                        }
                    }
                });
                layout.addView(image);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, returning false from both touch methods leaves touches to
        // the child icons and the scroll position never moves.
        if (isEnableScrolling()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnableScrolling()) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScrollCallback.onScrollChanged();

    }

    public void setOnScrollChangedListener(INonScrollHorizontalListener listener) {
        mScrollCallback = listener;
    }

    public void setControlKeyData(ArrayList<RemoteControlFragment.RemoteControlKey> controlKeyData) {
        mControlKeyData = controlKeyData;
    }


    public interface INonScrollHorizontalListener {
        void onScrollChanged();

        void onRCKeyPressed(DeviceFunctions.TvInputKey.RcKeys keyToSend);
    }

}
