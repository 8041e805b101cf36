/*
 * Supplies a two-page ViewPager with remote control key pages: page 0 holds the option and colour
 * keys, page 1 the player keys. instantiateItem inflates the layout for a position and makes this
 * adapter the click listener of every key on it. It adds the page to the container and returns the
 * view itself as the page key, which isViewFromObject matches by identity and destroyItem removes.
 * Every key press ends in onClick, which records an analytics event and sends the matching remote
 * key. The adapter keeps no per-page state, so the pager can destroy and re-create pages as it
 * scrolls.
 */
package com.ixdario.philipstvapp2.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Pager adapter for the remote control key pages
 */

public class RemoteControlPageAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String LOG = "RemoteControlPageAdapter";
    /**
     * Returned by getCount; instantiateItem only handles positions 0 and 1, so raising this
     * without adding a case would leave view null for the new position.
     */
    private static final int MAX_REMOTE_CONTROL_PAGES = 2;
    /**
     * Kept so that onClick can reach the application context when sending keys.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * RemoteControlPageAdapter constructor
     *
     * @param context Context
     */
    RemoteControlPageAdapter(Context context) {
        this.mContext = context;
        // The inflater is fetched once here and reused for every page that instantiateItem
        // creates.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Give the number of pages in current Remote control activity. Currently it shows only two
     * remote control pages(Options and player)
     *
     * @return Number of remote control pages shown in Remote control activity
     */
    @Override
    public int getCount() {
        // ViewPager only asks for positions below this count, so instantiateItem only sees 0 or 1.
        return MAX_REMOTE_CONTROL_PAGES;
    }

    /**
     * Inflates the layout for each remote control pages
     *
     * @param container containing the view being created.
     * @param position  view position in ViewPager
     * @return View Inflate view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        int realPosition = position;
        // Position 0 inflates the option keys page and position 1 the player keys page;
        // attachToRoot is false because the view is added to the container explicitly below.
        switch (realPosition) {
            case 0:
                view = mLayoutInflater.inflate(R.layout.remote_control_option_keys, container, false);
                setOptionKeysClickListener(view);
                break;
            case 1:
                view = mLayoutInflater.inflate(R.layout.remote_control_player_keys, container, false);
                setPlayerKeysClickListener(view);
                break;
        }
        // The adapter must add the page to the container itself; the returned view is also the key
        // object that isViewFromObject compares against.
        container.addView(view, 0);
        return view;
    }

    /**
     * Set the click listener events for option menu keys
     *
     * @param view view
     */
    public void setOptionKeysClickListener(View view) {
        // Looks up the nine keys of the option page; each id must exist in
        // remote_control_option_keys, because a missing one returns null and its
        // setOnClickListener call below would throw.
        ImageView rcSourceButton = view.findViewById(R.id.source_button);
        ImageView rcGuideButton = view.findViewById(R.id.guide_button);
        ImageView rcInfoButton = view.findViewById(R.id.info_button);
        ImageView rcOptionsButton = view.findViewById(R.id.options_button);
        ImageView rcExitButton = view.findViewById(R.id.exit_button);
        ImageView rcRedButton = view.findViewById(R.id.rc_red_button);
        ImageView rcBlueButton = view.findViewById(R.id.rc_blue_button);
        ImageView rcYellowButton = view.findViewById(R.id.rc_yellow_button);
        ImageView rcGreenButton = view.findViewById(R.id.rc_green_button);

        // All keys share this adapter as listener and onClick tells them apart by view id, so a
        // key added to the layout also needs a branch there.
        rcSourceButton.setOnClickListener(this);
        rcGuideButton.setOnClickListener(this);
        rcOptionsButton.setOnClickListener(this);
        rcExitButton.setOnClickListener(this);
        rcRedButton.setOnClickListener(this);
        rcGreenButton.setOnClickListener(this);
        rcYellowButton.setOnClickListener(this);
        rcBlueButton.setOnClickListener(this);
        rcInfoButton.setOnClickListener(this);
    }

    /**
     * Set the click listener events for player menu keys
     *
     * @param view view
     */
    private void setPlayerKeysClickListener(View view) {
        // The player page has six keys, with the same rule that each id must exist in
        // remote_control_player_keys.
        ImageView rcPlayButton = view.findViewById(R.id.play);
        ImageView rcFastForwardButton = view.findViewById(R.id.forward);
        ImageView rcRewindButton = view.findViewById(R.id.rewind);
        ImageView rcStopButton = view.findViewById(R.id.stop);
        ImageView rcPauseButton = view.findViewById(R.id.pause);
        ImageView rcRecordButton = view.findViewById(R.id.record);
        // Debug trace of four of the looked-up views; a null entry prints as "null".
        TLog.d(LOG, rcPlayButton + " " + rcFastForwardButton + " " + rcRewindButton + " " + rcStopButton);
        rcPlayButton.setOnClickListener(this);
        rcFastForwardButton.setOnClickListener(this);
        rcRewindButton.setOnClickListener(this);
        rcStopButton.setOnClickListener(this);
        rcPauseButton.setOnClickListener(this);
        rcRecordButton.setOnClickListener(this);
    }

    /**
     * Called when item is removed. Explicitly removes the unwanted view
     *
     * @param container container
     * @param position  position
     * @param view      view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The cast requires the root of both page layouts to be a RelativeLayout; the object is
        // the view returned by instantiateItem.
        container.removeView((RelativeLayout) view);
    }

    /**
     * Returns if a page is of a view associated with a key
     *
     * @param view   view
     * @param object object
     * @return true if a view is associated with some key
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    /**
     * Called when an key is clicked. It will handle corresponding key events
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Each matched branch logs, sends an analytics event
        // in the "remote_control" category with a key-specific label, then sends the remote key;
        // an unmatched id does nothing.
        int viewId = view.getId();
        if (viewId == R.id.play) {
            TLog.i(LOG, "playclick");
            AnalyticsUtils.traceToGA("remote_control", "play", null, null);
            // Example: tapping play sends the label "play" and RcKeys.PLAY, with the key intent
            // built from the application context rather than the page's context.
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.PLAY);
        } else if (viewId == R.id.forward) {
            TLog.i(LOG, "forwardclick");
            AnalyticsUtils.traceToGA("remote_control", "fast_forward", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.FAST_FORWARD);
        } else if (viewId == R.id.rewind) {
            TLog.i(LOG, "rewindclick");
            AnalyticsUtils.traceToGA("remote_control", "fast_rewind", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.REWIND);
        } else if (viewId == R.id.stop) {
            TLog.i(LOG, "stopclick");
            AnalyticsUtils.traceToGA("remote_control", "stop", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.STOP);
        } else if (viewId == R.id.pause) {
            TLog.i(LOG, "pauseclick");
            AnalyticsUtils.traceToGA("remote_control", "pause", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.PAUSE);
        } else if (viewId == R.id.record) {
            TLog.i(LOG, "recordclick");
            AnalyticsUtils.traceToGA("remote_control", "record", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.RECORD);
        } else if (viewId == R.id.rc_red_button) {
            TLog.i(LOG, "playclick");
            AnalyticsUtils.traceToGA("remote_control", "red_color_key", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.RED_COLOUR);
        } else if (viewId == R.id.rc_green_button) {
            TLog.i(LOG, "forwardclick");
            AnalyticsUtils.traceToGA("remote_control", "green_color_key", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.GREEN_COLOUR);
        } else if (viewId == R.id.rc_yellow_button) {
            TLog.i(LOG, "rewindclick");
            AnalyticsUtils.traceToGA("remote_control", "yellow_color_key", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.YELLOW_COLOUR);
        } else if (viewId == R.id.rc_blue_button) {
            TLog.i(LOG, "stopclick");
            AnalyticsUtils.traceToGA("remote_control", "blue_color_key", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.BLUE_COLOUR);
        } else if (viewId == R.id.source_button) {
            TLog.i(LOG, "pauseclick");
            AnalyticsUtils.traceToGA("remote_control", "sources", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.SOURCE);
        } else if (viewId == R.id.guide_button) {
            TLog.i(LOG, "guide click");
            AnalyticsUtils.traceToGA("remote_control", "tv_guide", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.TV_GUIDE);
        } else if (viewId == R.id.info_button) {
            TLog.i(LOG, "info click");
            AnalyticsUtils.traceToGA("remote_control", "info", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.INFO);
        } else if (viewId == R.id.options_button) {
            TLog.i(LOG, "pauseclick");
            AnalyticsUtils.traceToGA("remote_control", "options", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.OPTIONS);
        } else if (viewId == R.id.exit_button) {
            TLog.i(LOG, "recordclick");
            AnalyticsUtils.traceToGA("remote_control", "exit", null, null);
            AppUtils.sendRCKeyIntent(mContext.getApplicationContext(), DeviceFunctions.TvInputKey.RcKeys.WATCH_TV);
        }
    }
}
