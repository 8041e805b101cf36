/*
 * Shows the phone remote-control screen for the selected TV and forwards button, d-pad and
 * long-press input to a RemoteControlPresenter, which is created in onAttach so it already exists
 * when onCreateView calls it. The fragment subscribes to app-wide MessagePumpEngine events on
 * attach and unsubscribes on detach. handleMessage turns those events into UI changes, such as
 * showing the cover text when a capability is lost or swapping the main layout for the connection
 * layout when the TV is unreachable. That unreachable path starts a reachability check whose
 * callback either restores the remote or shows a connection-failed dialog, and at most one such
 * dialog is tracked at a time in a shared field. Parallel tables pair icon drawables with RC keys
 * by index and feed the tablet scroll strip.
 */
package com.ixdario.philipstvapp2.remotecontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.SplashScreenActivity;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;

import java.util.ArrayList;

import org.junit.Assert;

/**
 * The main fragment for the android remote
 */

public class RemoteControlFragment extends BaseMainFragment implements View.OnClickListener,
        RCDpadView.IOnDpadClickListener, View.OnLongClickListener, ViewPager.OnPageChangeListener,
        Handler.Callback {

    /**
     * Message IDs registered in onAttach and removed in onDetach with this same array;
     * handleMessage switches on exactly these four, so a new ID has to be added both here and as a
     * case there.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.TV_NOT_REACHABLE_ERROR,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV,
    };

    /**
     * setPageIndicators creates this many dots and onPageSelected walks the same count when moving
     * the selection.
     */
    private static final int MAX_CONTROL_PAGES = 2;
    public final String LOG = RemoteControlFragment.class.getSimpleName();
    /**
     * Argument key read by getParam; when the bundle lacks it the default is true, which hides the
     * cover text.
     */
    public static final String IS_CURRENT_ON_LINE = "IS_CURRENT_ON_LINE";
    private TextView mCoverText;
    private RemoteControlPresenter mPresenter = null;
    private TopBar topBar;
    private JeevesLauncherActivity mActivity;
    private RelativeLayout mConnectionLayout;
    private int mTryReachTvCount = 0;
    private TextView mProgressTitle1;
    private TextView mProgressTitle2;
    /**
     * Overwritten from the arguments in getParam; stays true when no arguments bundle was
     * supplied.
     */
    private boolean mIsCurrentOnLine = true; //if tv is current Alive

    private ViewPager mRemoteControlViewPager;

    private RCDpadView mDpadView = null;

    private LinearLayout mPageIndicators = null;

    private LinearLayout mRCMainLayout = null;

    private Dialog mConnectionErrorDialog = null;

    /**
     * Icons are matched to mSecondPageControlRCKeys by index, so both arrays must keep the same
     * length and order; populateControlsDataForTablet indexes the key array with the icon loop
     * counter and would throw if the key array were shorter.
     */
    private final int[] mSecondPageControlIcons = new int[]{R.drawable.rc_icon_red_selector,
            R.drawable.rc_icon_green_selector,
            R.drawable.rc_icon_yellow_selector,
            R.drawable.rc_icon_blue_selector,
            R.drawable.rc_icon_sources_selector,
            R.drawable.rc_icon_guide_selector,
            R.drawable.rc_icon_options_selector,
            R.drawable.rc_icon_exit_selector
    };

    private final DeviceFunctions.TvInputKey.RcKeys[] mSecondPageControlRCKeys = new DeviceFunctions.TvInputKey.RcKeys[]{DeviceFunctions.TvInputKey.RcKeys.RED_COLOUR,
            DeviceFunctions.TvInputKey.RcKeys.GREEN_COLOUR,
            DeviceFunctions.TvInputKey.RcKeys.YELLOW_COLOUR,
            DeviceFunctions.TvInputKey.RcKeys.BLUE_COLOUR,
            DeviceFunctions.TvInputKey.RcKeys.SOURCE,
            DeviceFunctions.TvInputKey.RcKeys.TV_GUIDE,
            DeviceFunctions.TvInputKey.RcKeys.OPTIONS,
            DeviceFunctions.TvInputKey.RcKeys.WATCH_TV
    };

    /**
     * Six icons paired index-wise with mFirstPageControlRcKeys, e.g. index 1 is the play icon and
     * maps to PLAY; keep both arrays aligned when adding a key.
     */
    private final int[] mFirstPageControlIcons = new int[]{R.drawable.rc_icon_rewind_selector,
            R.drawable.rc_icon_play_selector,
            R.drawable.rc_icon_forward_selector,
            R.drawable.rc_icon_record_selector,
            R.drawable.rc_icon_pause_selector,
            R.drawable.rc_icon_stop_selector
    };

    private final DeviceFunctions.TvInputKey.RcKeys[] mFirstPageControlRcKeys = new DeviceFunctions.TvInputKey.RcKeys[]{DeviceFunctions.TvInputKey.RcKeys.REWIND,
            DeviceFunctions.TvInputKey.RcKeys.PLAY,
            DeviceFunctions.TvInputKey.RcKeys.FAST_FORWARD,
            DeviceFunctions.TvInputKey.RcKeys.RECORD,
            DeviceFunctions.TvInputKey.RcKeys.PAUSE,
            DeviceFunctions.TvInputKey.RcKeys.STOP,
    };

    private int[] mSecondaryPageControllName = new int[]{-1, -1, -1, -1, R.string.button_sources, R.string.button_tv_guide, R.string.button_options, R.string.button_exit};

    /**
     * Handler that delivers to this fragment's handleMessage; it is the object registered with
     * MessagePumpEngine, so posted events run on the Looper that was current when the fragment was
     * constructed.
     */
    private final Handler mMessageHandler = new Handler(this);

    public RemoteControlFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Turns the raw msg.what integer back into the enum value the switch below dispatches on.
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);

        switch (id) {
            case TV_NOT_REACHABLE_ERROR:
                // An unreachable TV is handled like a power-off: the remote is hidden and a
                // reachability check starts.
                handlePowerStateChanged(true);
                break;

            case NSD_DEVICE_DISCOVERED_TV: {
                TLog.i(LOG, "NSD_DEVICE_DISCOVERED_TV");
                Object device = msg.obj;
                // The discovered device object is passed to the presenter untouched; this relies
                // on mPresenter, which is set in onAttach before the handler is registered.
                mPresenter.onDiscoveryDivice(device);
            }
            break;
            case ADM_TV_CAPABILITY_LOST:
                // The cover text overlays the controls while the capability is missing; its no-op
                // click listener keeps taps from reaching them.
                mCoverText.setVisibility(View.VISIBLE);
                break;
            case ADM_TV_CAPABILITY_ADDED:
                mCoverText.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Returning false lets the Handler fall through to its own handleMessage, which for a
        // plain Handler does nothing more.
        return false;
    }

    /**
     * true hides the remote, shows the connection layout with progress titles and starts a
     * reachability check; false restores the remote. Both do nothing before onCreateView has found
     * the two layouts.
     */
    private void handlePowerStateChanged(boolean isPowerOff) {


        if (mRCMainLayout == null || mConnectionLayout == null) {
            return;
        }

        if (isPowerOff) {

            // The titles are refreshed only while attached and when the device has a database
            // record; otherwise the previous text stays.
            if (mActivity != null && isAdded()) {
                AppDevice device = getSelectedDevice();
                if (device != null && device.getDbDevice() != null) {
                    updateProgressTitleOne(getResources().getString(R.string.connection_to_title) + " " + device.getDbDevice().getDeviceName());
                    updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                }
            }
            mRCMainLayout.setVisibility(View.GONE);
            mConnectionLayout.setVisibility(View.VISIBLE);
            // The answer arrives asynchronously in checkIfTvIsReachable's callback, which either
            // calls this method with false or shows the failure dialog.
            checkIfTvIsReachable();
        } else {
            mRCMainLayout.setVisibility(View.VISIBLE);
            mConnectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the reachability probe for the currently selected device and routes the answer back
     * into the layout switch or the failure dialog.
     */
    private void checkIfTvIsReachable() {
        AppDevice currentDevice = getSelectedDevice();

        AppUtils.checkIsTVRechable(currentDevice,
                new TvReachability.TVReachabilityCallBack() {

                    @Override
                    public void isTvReachable(boolean isTvReachable) {
                        TLog.d("isTVRechable ", "" + isTvReachable);

                        // mActivity is cleared in onDetach, so an answer that arrives after detach
                        // is dropped instead of touching views or resources.
                        if (mActivity == null) {
                            return;
                        }

                        if (isTvReachable) {
                            handlePowerStateChanged(false);
                        } else {
                            showConnectionFailedDialog();
                        }
                    }
                });
    }


    /**
     * Failure dialog for the unreachable path, naming the selected device or falling back to "TV"
     * when it or its database record is missing.
     */
    private void showConnectionFailedDialog() {
        if (mActivity == null || !isAdded()) {
            return;
        }

        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated failures don't stack dialogs; this field is shared with
        // showConnectionFailedDialog(int).
        if (mConnectionErrorDialog == null || !mConnectionErrorDialog.isShowing()) {
            AppDevice device = getSelectedDevice();
            String deviceName = (device != null && device.getDbDevice() != null)
                    ? device.getDbDevice().getDeviceName() : "TV";
            mConnectionErrorDialog = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title)).setContent(String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg), deviceName)).setPositiveButtonText(getResources().getString(R.string.button_ok)).
                    setNegativeButtonText(null).setCloseViewOnTopRight(false).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                @Override
                public void onPositiveButtonClick(Dialog dialog, View dialogView) {
                    // OK puts the remote layout back even though the TV did not answer, then
                    // dismisses and records an analytics event.
                    handlePowerStateChanged(false);
                    dialog.dismiss();
                    AnalyticsUtils.traceToGA("tv_connection_fail",
                            null, null, "connetion_error_6");
                }

                @Override
                public void onNegativeButtonClick(Dialog dialog, View dialogView) {

                }

                @Override
                public void onCrossButtonClick(Dialog dialog, View dialogView) {
                    dialog.dismiss();
                }
            }).showDialog(getContext());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View retView;
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscapeMode = orientation != 1 && orientation != 7;
        // The phone layout is always used; the tablet branch is never taken
        if (SingletonProxy.isPhone() || (!isLandscapeMode) || isLandscapeMode) {
            retView = inflater.inflate(
                    R.layout.remote_control_layout, container, false);
            this.mCoverText = (TextView) retView.findViewById(R.id.coverText);
            // Registering a listener makes the cover clickable, so it consumes taps that would
            // otherwise land on the controls beneath it.
            mCoverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If not supported tv, do nothing
                    return;
                }
            });
            mConnectionLayout = (RelativeLayout) retView.findViewById(R.id.lyt_connection);
            mRemoteControlViewPager = (ViewPager) retView.findViewById(R.id.remote_control_pages);
            mPageIndicators = (LinearLayout) retView.findViewById(R.id.controls_page_indicator);
            final RemoteControlPageAdapter adapter = new RemoteControlPageAdapter(getActivity());
            mRemoteControlViewPager.setAdapter(adapter);
            // Page changes are routed to onPageSelected, which moves the selected indicator dot.
            mRemoteControlViewPager.addOnPageChangeListener(this);
            mRemoteControlViewPager.setCurrentItem(0, true);
            mRCMainLayout = (LinearLayout) retView.findViewById(R.id.rc_main_lyt);

            mProgressTitle1 = (TextView) retView.findViewById(R.id.pu_title1);
            mProgressTitle2 = (TextView) retView.findViewById(R.id.pu_title2);

            ImageView closeDialog = (ImageView) retView.findViewById(R.id.cd_close);
            // The close image shares the fragment-wide onClick, which hands every view to the
            // presenter, so the presenter tells buttons apart by the view it receives.
            closeDialog.setOnClickListener(this);
            // Must run after mPageIndicators is found, since the dots are added to it.
            setPageIndicators();
        } else {
            retView = inflater.inflate(R.layout.remote_control_layout_tablet,
                    container, false);
            // Tablet strip: scrolling is driven only by the arrow buttons; scroll changes refresh
            // the arrows and key presses go straight to the presenter as RcKeys.
            mHorizontalScrollView = (NonScrollHorizontalScrollView) retView
                    .findViewById(R.id.rc_tablet_controlview);
            mHorizontalScrollView.setEnableScrolling(false);
            mHorizontalScrollView
                    .setOnScrollChangedListener(new NonScrollHorizontalScrollView.INonScrollHorizontalListener() {
                        @Override
                        public void onScrollChanged() {
                            updateMoreButtons();
                        }
                        @Override
                        public void onRCKeyPressed(DeviceFunctions.TvInputKey.RcKeys key) {
                            mPresenter.sendRCKeyEvents(key);
                        }
                    });
            mLeftMore = (ImageView) retView.findViewById(R.id.rc_more_left);
            mRightMore = (ImageView) retView
                    .findViewById(R.id.rc_more_right);
            mLeftMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls back one viewport width, e.g. scrollX 900 with width 600 targets x =
                    // 300.
                    final int x = mHorizontalScrollView.getScrollX()
                            - mHorizontalScrollView.getWidth();
                    mHorizontalScrollView.smoothScrollTo(x, 0);
                }
            });
            mRightMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHorizontalScrollView.smoothScrollBy(
                            mHorizontalScrollView.getWidth(), 0);
                }
            });
            // The maximum scroll needs measured widths, so it is computed later in a one-shot
            // layout listener rather than here.
            calculateMaxScrollAndUpdateControls();
            populateControlsDataForTablet();
        }
        // Shared controls are wired for either layout, so these ids have to exist in whichever
        // layout was inflated.
        setListenersToControls(retView);
        mDpadView = (RCDpadView) retView.findViewById(R.id.rc_dpad);
        mDpadView.setOnDpadClickListener(this);
        mDpadView.setOnLongClickListener(this);
        // Requests the power state once per view creation; the presenter already exists because
        // onAttach runs before onCreateView.
        mPresenter.getPowerState();

        // Runs after mCoverText is found so the argument can set its visibility; onResume may
        // change it again from the device's capabilities.
        getParam();

        return retView;
    }

    private void getParam() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsCurrentOnLine = bundle.getBoolean(IS_CURRENT_ON_LINE, true);
            if (mIsCurrentOnLine) {
                mCoverText.setVisibility(View.GONE);
            } else {
                mCoverText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cover visibility is recomputed from the JSON_NOTIFICATION capability on every resume,
        // overriding the argument-based value; with no selected device the current visibility is
        // kept.
        AppDevice appDevice = getSelectedDevice();
        if (appDevice != null) {
            if (appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                mCoverText.setVisibility(View.GONE);
            } else {
                mCoverText.setVisibility(View.VISIBLE);
            }
        }

        // topBar is set only by handleTopBarChanges(); until then no top-bar or status-bar styling
        // is applied, and onPause reverts it.
        if (topBar != null) {
            topBar.updateTopBarBackground(true);
            SplashScreenActivity.setStatusBarColor(getActivity(), R.color.black);
        }
    }

    /**
     * Showing needs an attached fragment, an inflated layout and a selected device with a database
     * record, otherwise nothing changes; hiding reads mConnectionLayout directly, so it expects
     * onCreateView to have run.
     */
    public void showConnectionProgress(boolean isShow) {
        if (isShow) {
            if (mActivity == null || !isAdded() || mConnectionLayout == null) {
                return;
            }


            AppDevice device = getSelectedDevice();
            if (device != null && device.getDbDevice() != null) {
                updateProgressTitleOne(getResources().getString(R.string.connection_to_title) + " " + device.getDbDevice().getDeviceName());
                updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                mConnectionLayout.setVisibility(View.VISIBLE);
            }

        } else {
            mConnectionLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Uses removeOnGlobalLayoutListener from API 16 on and the older method name below it.
     */
    private void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mHorizontalScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            mHorizontalScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    private void calculateMaxScrollAndUpdateControls() {
        mHorizontalScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the calculation runs only on the
                        // first layout pass.
                        removeGlobalLayoutListener(this);
                        Point size = new Point();
                        if (mActivity != null) {
                            mActivity.getWindowManager().getDefaultDisplay().getSize(size);
                            // Content width minus screen width, e.g. an 1800 px strip on a 1080 px
                            // display gives 720; a narrower strip gives a negative value, which
                            // leaves the right arrow hidden.
                            mMaxScroll = mHorizontalScrollView.getChildAt(0).getMeasuredWidth() - size.x;
                            updateMoreButtons();
                        }
                    }
                });
    }

    private void setListenersToControls(View retView) {
        retView.findViewById(R.id.rc_power).setOnClickListener(this);
        retView.findViewById(R.id.rc_vol_down).setOnClickListener(this);
        retView.findViewById(R.id.rc_vol_up).setOnClickListener(this);
        retView.findViewById(R.id.rc_back).setOnClickListener(this);
        retView.findViewById(R.id.rc_home).setOnClickListener(this);
        retView.findViewById(R.id.rc_channel_down).setOnClickListener(this);
        retView.findViewById(R.id.rc_channel_up).setOnClickListener(this);
        retView.findViewById(R.id.remote_mute).setOnClickListener(this);
        retView.findViewById(R.id.remote_keypad).setOnClickListener(this);
        // The speak button is VISIBLE only when the selected device's feature check returns true;
        // INVISIBLE rather than GONE keeps its space so the neighbouring buttons don't shift.
        ImageView imageSpeak = (ImageView) retView.findViewById(R.id.speak_keypad);
        imageSpeak.setOnClickListener(this);
        if (getSelectedDevice() != null && getSelectedDevice().getDeviceFeatures().isAlexa()) {
            TLog.d(LOG, "isAlexa  = " + getSelectedDevice().getDeviceFeatures().isAlexa());
            imageSpeak.setVisibility(View.VISIBLE);
        } else {
            imageSpeak.setVisibility(View.INVISIBLE);
        }

        // Only the volume buttons get long-press, which reaches the presenter through onLongClick
        // with the long-press flag set.
        retView.findViewById(R.id.rc_vol_up).setOnLongClickListener(this);
        retView.findViewById(R.id.rc_vol_down).setOnLongClickListener(this);

    }

    /**
     * Left arrow shows once scrolled off the start; right arrow shows while scrollX is below a
     * nonzero mMaxScroll. With mMaxScroll 720, scrollX 300 shows both arrows and scrollX 720 hides
     * the right one.
     */
    public void updateMoreButtons() {
        if (mHorizontalScrollView.getScrollX() == 0) {
            mLeftMore.setVisibility(View.INVISIBLE);
        } else {
            mLeftMore.setVisibility(View.VISIBLE);
        }
        if (mHorizontalScrollView.getScrollX() < mMaxScroll && mMaxScroll != 0) {
            mRightMore.setVisibility(View.VISIBLE);
        } else {
            mRightMore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // JUnit's Assert throws AssertionError when the host is not a JeevesLauncherActivity, so
        // the fragment works only inside that activity.
        Assert.assertTrue(LOG, context instanceof JeevesLauncherActivity);
        mActivity = (JeevesLauncherActivity) context;

        // Subscribes as soon as the fragment is attached, with the same array that onDetach
        // removes.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);

        // create the presenter
        mPresenter = new RemoteControlPresenter(this, mActivity);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (topBar != null) {
            topBar.updateTopBarBackground(false);
            SplashScreenActivity.setStatusBarColor(getActivity(), R.color.colorPrimary1);
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        // Unsubscribes, then drops already queued messages so none are delivered after detach; the
        // presenter clears its own queue too.
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        mMessageHandler.removeCallbacksAndMessages(null); // remove all msgs

        if (mPresenter != null) {
            mPresenter.removeAllMessage();
        }

        // The asynchronous callbacks and dialog methods check for this null to bail out after
        // detach.
        mActivity = null;
    }

    /**
     * Caches the activity's top bar, which onResume, onPause and onDestroyView then use, and
     * strips its title and icons down to the left button.
     */
    @Override
    public void handleTopBarChanges() {
        if (mActivity != null) {
            topBar = mActivity.getTopBar();

            topBar.setTitle("");
            topBar.setupLeftButton(false);
            topBar.hideAllIcon();
            topBar.showLeftButton();
        }
    }

    @Override
    public void onDestroyView() {
        // Puts the remote icon back on the top bar once this screen's view goes away.
        if (mActivity != null && topBar != null) {
            topBar.showRemoteIcon();
        }
        super.onDestroyView();
    }

    private ArrayList<RemoteControlKey> mTabletRecyclerKeys = new ArrayList<>();
    private NonScrollHorizontalScrollView mHorizontalScrollView = null;
    /**
     * Stays 0 until the first layout pass computes it; updateMoreButtons treats 0 as nothing to
     * scroll.
     */
    private int mMaxScroll = 0;
    private ImageView mLeftMore = null;
    private ImageView mRightMore = null;

    /**
     * Appends the first-page keys, then the second-page keys, into one list in that order;
     * first-page entries get name -1, second-page entries keep the default 0.
     */
    private void populateControlsDataForTablet() {

        int count = 0;
        while (count < mFirstPageControlIcons.length) {
            RemoteControlKey data = new RemoteControlKey();
            data.setKeyIconId(mFirstPageControlIcons[count]);
            data.setKeyName(-1);
            data.setRCKey(mFirstPageControlRcKeys[count]);
            mTabletRecyclerKeys.add(data);
            count++;
        }

        count = 0;
        while (count < mSecondPageControlIcons.length) {
            RemoteControlKey data = new RemoteControlKey();
            data.setKeyIconId(mSecondPageControlIcons[count]);
            data.setRCKey(mSecondPageControlRCKeys[count]);
            mTabletRecyclerKeys.add(data);
            count++;
        }

        mHorizontalScrollView.setControlKeyData(mTabletRecyclerKeys);
    }


    /**
     * Each dot is tagged with its page index so its click handler can jump to that page; the first
     * dot starts selected to match item 0.
     */
    private void setPageIndicators() {
        for (int i = 0; i < MAX_CONTROL_PAGES; i++) {
            ImageView image = new ImageView(getActivity());
            image.setImageResource(R.drawable.page_indicator_dot);
            image.setTag(i);

            final Resources res = getResources();
            image.setPadding(
                    res.getDimensionPixelSize(R.dimen.page_indicator_padding_left),
                    res.getDimensionPixelSize(R.dimen.page_indicator_padding_top),
                    res.getDimensionPixelSize(R.dimen.page_indicator_padding_right),
                    res.getDimensionPixelSize(R.dimen.page_indicator_padding_bottom)
            );

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    mRemoteControlViewPager.setCurrentItem(position);
                }
            });

            mPageIndicators.addView(image, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        mPageIndicators.getChildAt(0).setSelected(true);
    }


    @Override
    public void onClick(View v) {
        // Every click registered on this fragment goes to the presenter with long-press false.
        mPresenter.clickBtn(v, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onDpadClicked(int keyCode) {
        TLog.i(LOG, "onDpadClicked : " + keyCode);
        // D-pad keys are sent as int key codes, unlike the tablet strip, which sends RcKeys
        // values.
        mPresenter.sendRCKeyEvents(keyCode);
    }

    @Override
    public void onDpadLongPress(int keyCode) {
        TLog.i(LOG, "onDpadLongPress : " + keyCode);
        // Passes the d-pad view along with the key code to the presenter's continuous-key sender.
        mPresenter.sendContinuousKeys(mDpadView, keyCode);
    }

    /**
     * Holds one strip key: a label string id (-1 for none), an icon drawable id and the RcKeys
     * value to send.
     */
    public static class RemoteControlKey {
        private int mKeyName;
        private int mKeyIconId;
        private DeviceFunctions.TvInputKey.RcKeys mKey;

        /**
         * The remote control button name string id
         */
        public int getKeyName() {
            return mKeyName;
        }

        public void setKeyName(int name) {
            mKeyName = name;
        }

        public int getKeyIconId() {
            return mKeyIconId;
        }

        public void setKeyIconId(int id) {
            mKeyIconId = id;
        }

        public void setRCKey(DeviceFunctions.TvInputKey.RcKeys key) {
            mKey = key;
        }

        public DeviceFunctions.TvInputKey.RcKeys getRcKey() {
            return mKey;
        }

    }

    @Override
    public boolean onLongClick(View view) {
        mPresenter.clickBtn(view, true);
        // Returning true consumes the long press, so a normal click is not also delivered on
        // release.
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the dot at the selected position; the null check covers dots that were never
        // added.
        if (mPageIndicators != null) {
            for (int index = 0; index < MAX_CONTROL_PAGES; index++) {
                if (mPageIndicators.getChildAt(index) != null) {
                    mPageIndicators.getChildAt(index).setSelected(index == position);
                }
            }
        }
    }

    /**
     * Null-safe so callers can update titles before the view is inflated.
     */
    public void updateProgressTitleOne(String title) {
        if (mProgressTitle1 != null) {
            mProgressTitle1.setText(title);
        }
    }

    public void updateProgressTitleTwo(String title) {
        if (mProgressTitle2 != null) {
            mProgressTitle2.setText(title);
        }
    }

    /**
     * This overload ignores its argument, uses the activity's top bar and does not store it in the
     * topBar field.
     */
    @Override
    public void handleTopBarChanges(TopBar topBar) {
        if (mActivity != null) {
            TopBar tb = mActivity.getTopBar();
            tb.setTitle("");
            tb.setupLeftButton(false);
        }
    }

    /**
     * errorType 2 uses the timeout title and a body naming the device, 1 uses a body naming the
     * database record's BSSID value, and any other value uses the offline body; a missing device
     * or record is caught as a NullPointerException and falls back to "TV" and "AP".
     */
    public void showConnectionFailedDialog(int errorType) {
        if (mActivity == null)
            return;

        String body = "";
        String deviceName;
        String ssid;

        try {
            deviceName = getSelectedDevice().getDbDevice().getDeviceName();
            ssid = getSelectedDevice().getDbDevice().getBssId();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            deviceName = "TV";
            ssid = "AP";
        }

        int titleId = R.string.connection_to_fail_title;

        switch (errorType) {
            case 2:
                titleId = R.string.timeout_title;
                body = String.format(mActivity.getResources().getString(R.string.connection_timeout_error_body), deviceName);
                break;
            case 1:
                body = String.format(mActivity.getResources().getString(R.string.connection_connect_to_tv), ssid);
                break;
            default:
                body = String.format(mActivity.getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg), deviceName);
        }


        // getResources below requires the fragment to be attached to its host.
        if (mActivity == null || !isAdded()) {
            return;
        }

        if (mConnectionErrorDialog == null || !mConnectionErrorDialog.isShowing()) {
            mConnectionErrorDialog = new PTaDialogBuilder(getResources().getString(titleId)).setContent(body).setPositiveButtonText(getResources().getString(R.string.button_ok)).
                    setNegativeButtonText(null).setCloseViewOnTopRight(false).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                @Override
                public void onPositiveButtonClick(Dialog dialog, View dialogView) {
                    // Dismissal is wrapped because it can throw IllegalStateException; unlike the
                    // other dialog, OK here does not restore the remote layout.
                    try {
                        dialog.dismiss();
                    } catch (IllegalStateException ne) {
                        ne.printStackTrace();
                    }
                    AnalyticsUtils.traceToGA("tv_connection_fail",
                            null, null, "connetion_error_6");
                }

                @Override
                public void onNegativeButtonClick(Dialog dialog, View dialogView) {

                }

                @Override
                public void onCrossButtonClick(Dialog dialog, View dialogView) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalStateException ne) {
                        ne.printStackTrace();
                    }
                }
            }).showDialog(getContext());
        }
    }
}
