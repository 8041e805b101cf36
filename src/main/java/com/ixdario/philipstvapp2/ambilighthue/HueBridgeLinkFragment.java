/*
 * Drives the link between the app, a chosen Hue bridge and the TV's Ambilight+Hue settings,
 * showing progress on a 30-second countdown screen. setBridgeDetails must supply the access point
 * before the fragment resumes, since every step reads it. Each resume connects to the bridge, or
 * asks the bridge for a new user when no user name is stored, and starts a timer whose ticks retry
 * the connection until the access point reports connected. A chain then runs: acquire the TV lock,
 * send the user name to the TV, read the TV configuration, each started from the previous step's
 * success callback. One mTryCount is shared by all stages, and three failures in a row end in a
 * failure dialog.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHue;
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulbPlacementOverlay;

import java.util.ArrayList;
import java.util.List;

public class HueBridgeLinkFragment extends BaseMainFragment {

    private static final String LOG = HueBridgeLinkFragment.class.getSimpleName();

    private TextView mTimerText = null;

    private TextView mWaitText = null;

    private Button mStartRLink = null;

    /**
     * Bridge chosen by the caller through setBridgeDetails; connecting, the timer and the top-bar
     * title all read it, and handleTopBar dereferences it, so it must be set before the screen is
     * shown.
     */
    private PHAccessPoint mPhaccessPoint;

    /**
     * User name passed into setBridgeDetails; onDetach writes it back to preferences if the stored
     * name is empty at that point.
     */
    private String mPreUserName;

    private CountDownTimerTask mTimer;

    private AHBridgeManager mAHBridgeManager = null;

    private ImageView mBridgeIcon;

    /**
     * Set on the first received configuration so that handleTopBar runs only on that first
     * success, while isConnected gates the right-arrow logic inside handleTopBar.
     */
    private boolean mLinked = false;

    private JeevesLauncherActivity mActivity = null;

    private boolean isConnected = false;

    private static final int MSG_GET_LOCK = 0x01;

    private static final int MSG_GET_CONFIG = 0x02;

    /**
     * Retry counter shared by the lock, user-name send and configuration read; each success resets
     * it to 0, and a third consecutive failure resets it and shows the failure dialog, e.g.
     * failures at counts 1 and 2 retry, count 3 gives up.
     */
    private int mTryCount = 0;

    private AmbilightHueDataManager mHueDataManager = null;

    private TextView mLinkExplain;

    private Dialog mConnectionErrorDialog = null;

    /**
     * Static, so every instance shares the value most recently set in onCreate.
     */
    private static String mSiblingFragName;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment and both requests run there. Each case re-registers
     * mTvAmbilightHueConfigListener before calling the data manager so the replies reach this
     * fragment.
     */
    private Handler mHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_LOCK:
                    mHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                    // On 0 the failure path is entered directly, counting toward the three-try
                    // limit and reposting MSG_GET_LOCK; on 1 nothing more happens until
                    // onLockSuccess or onLockFailure arrives.
                    int result = mHueDataManager.acquireLock();
                    // 2: lock already held, 0: immediate failure, 1: lock request sent
                    if (result == 2) {
                        Log.d(LOG, "already get lock,begin get config");
                        mTryCount = 0;
                    } else if (result == 0) {
                        Log.d(LOG, "just failure ,try again");
                        mTvAmbilightHueConfigListener.onLockFailure(0);
                    } else if (result == 1) {
                        Log.d(LOG, "send get lock request");
                    }
                    break;
                case MSG_GET_CONFIG:
                    mHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                    // Falls through into default, which only breaks.
                    mHueDataManager.getConfiguration();
                default:
                    break;
            }
        }

    };

    /**
     * Receives the data manager's replies for the lock and configuration stages.
     */
    private final AmbilightHueDataManager.IHueConfigurationChangesListener mTvAmbilightHueConfigListener = new AmbilightHueDataManager.IHueConfigurationChangesListener() {
        @Override
        public void onLockSuccess(String bridgeid) {
            Log.d(LOG, "onLockSuccess");
            // Drops any queued lock retry so a retry posted earlier cannot request the lock again
            // after success.
            mHanlder.removeMessages(MSG_GET_LOCK);
            mTryCount = 0;
            // The user name goes to the TV only when preferences hold a non-null one; otherwise
            // the chain stops here with no dialog.
            if (JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME) != null
                && mHueDataManager != null) {
                mHueDataManager.setUserNameToTV(mPhaccessPoint, sentConfigListener);
            }

        }

        @Override
        public void onLockFailure(int reason) {
            Log.d(LOG, "onLockFailure");
            mTryCount++;

            // Below three failures the empty branch falls through to repost MSG_GET_LOCK; at three
            // the counter resets and the dialog is shown instead.
            if (mTryCount < 3) {

            } else {
                mTryCount = 0;
                showConnectionFailedDialog();
                return;
            }
            mHanlder.sendEmptyMessage(MSG_GET_LOCK);
        }

        @Override
        public void onConfigurationReceived(String bridgeId, int immersion, List<Lamp> lamps) {
            TLog.d(LOG, "onConfigurationReceived:" + "immersion="
                + immersion + ","
                + "lamps=" + (lamps == null ? "null" : lamps.size()));
            mTryCount = 0;
            // Clears any queued configuration retry now that the data has arrived.
            mHanlder.removeMessages(MSG_GET_CONFIG);
            if (mActivity != null) {
                // UI changes are posted with runOnUiThread so they run on the main thread whatever
                // thread delivers this callback; nothing changes when the fragment is detached and
                // mActivity is null.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        TLog.w(LOG, "getTVConfigurations SUCCESS--Run");
                        isConnected = true;
                        if (!mLinked) {
                            handleTopBar();
                        }
                        mLinked = true;
                        mBridgeIcon.setBackgroundResource(R.mipmap.pta_bridge_2);

                        mTimerText.setText(R.string.hue_link_bridge_step_linked);
                        mStartRLink.setVisibility(View.INVISIBLE);
                        mWaitText.setVisibility(View.INVISIBLE);
                        mLinkExplain.setText(R.string.hue_link_bridge_link_success);
                    }
                });
            }

        }

        @Override
        public void onConfigurationSent() {
            Log.d(LOG, "onConfigurationSent");
        }

        @Override
        public void onTvIdentifierError() {
            Log.d(LOG, "onTvIdentifierError");
        }

        @Override
        public void onTvHueIdentifierReceived() {
            Log.d(LOG, "onTvHueIdentifierReceived");
        }

        @Override
        public void onConfigurationError(int reason) {
            Log.d(LOG, "onConfigurationError");

            mTryCount++;

            // Retries the configuration read through the handler until the shared counter reaches
            // three.
            if (mTryCount < 3) {
                mHanlder.sendEmptyMessage(MSG_GET_CONFIG);
            } else {
                mTryCount = 0;
                showConnectionFailedDialog();
            }
        }

    };

    /**
     * Only onError and onSuccess act; the other callbacks of this interface are ignored for the
     * user-name send.
     */
    private DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners sentConfigListener = new DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners() {

        @Override
        public void onTvHueIdentifierReceived(String bridgeId, String userId, String version) {

        }

        @Override
        public void onIdentifiError(int reason) {

        }

        @Override
        public void onTvAmbilightHueConfigReceived(String bridgeId, int immersion,
            List<Lamp> receivedLamps) {

        }

        @Override
        public void onLockSuccess(String bridgeId) {

        }

        @Override
        public void onLockFailure(int reason) {

        }

        @Override
        public void onError(int errorCode) {
            mTryCount++;
            if (mTryCount < 3) {
                // Resends the same access point with this same listener, so each retry's outcome
                // comes back here.
                mHueDataManager.setUserNameToTV(mPhaccessPoint, sentConfigListener);
            } else {
                mTryCount = 0;
                showConnectionFailedDialog();
            }

        }

        @Override
        public void onSuccess() {
            mTryCount = 0;
            // The TV accepted the user name, so the configuration read is started through the
            // handler.
            mHanlder.sendEmptyMessage(MSG_GET_CONFIG);
        }

    };

    /**
     * Fill AmbilightHue tv config data
     */
    private void setAmbilightHueConfig(String bridgeId, int immersion,
        List<Lamp> receivedLamps) {
        // receivedLamps must be non-null because its size is logged before anything else.
        TLog.d(LOG, "Configuration received BridgeId:"
            + bridgeId
            + " Immersion"
            + immersion
            + " lamps:" + receivedLamps.size());
        AmbilightHue ambilightHue = mHueDataManager.getAmbilightHueInstance();
        ambilightHue.setBridge(bridgeId);
        ambilightHue.setImmersion(immersion);

        // With no lamps from the TV, a default Lamp is built for each light the bridge reports:
        // left-side-up angle, same plane as the screen, not high, brightness 10; e.g. a bridge
        // with three lights yields three such lamps.
        if (receivedLamps.isEmpty()) {
            List<Lamp> lamps = new ArrayList<Lamp>();
            for (PHLight light : mAHBridgeManager.getAllLights()) {
                Lamp lamp = new Lamp();
                lamp.setId(light.getIdentifier());
                lamp.setAngle(HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.getTitle());
                lamp.setDistance(HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle());
                lamp.setIsHigh(false);
                lamp.setBrightness(10);
                lamps.add(lamp);
            }
            ambilightHue.setLamps(lamps);
        } else {
            ambilightHue.setLamps(receivedLamps);
        }
        // set to TvAmbilightHueConfig data last
        mHueDataManager.getAmbilightHueTvConfig().setImmersion(
            mHueDataManager.getAmbilightHueInstance().getImmersion());
        List<Lamp> lamps = mHueDataManager.getAmbilightHueInstance().getLamps();
        if (lamps != null) {
            for (Lamp lamp : lamps) {
                Log.d(LOG, "originList:Lamp=" + lamp.toString());
            }
            // Starts as an empty list, so if deepCopy throws, the TV config receives an empty lamp
            // list rather than the instance's list.
            List<Lamp> tempLamps = new ArrayList<Lamp>();
            try {
                tempLamps = AppUtils.deepCopy(lamps);
            } catch (Exception e) {
                Log.d(LOG, "deepCopy,error=" + e);
            }
            for (Lamp lamp : tempLamps) {
                Log.d(LOG, "tempLamps:Lamp=" + lamp.toString());
            }
            mHueDataManager.getAmbilightHueTvConfig().setLamps(tempLamps);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is a JeevesLauncherActivity; any other host throws
        // ClassCastException.
        mActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the user name given in setBridgeDetails when the stored one is null or empty at
        // detach time.
        if (TextUtils.isEmpty(JeevesPreferences
            .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME))) {
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME,
                mPreUserName);
        }
        // Cleared so late callbacks skip UI updates and dialogs through their mActivity checks.
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.hue_bridge_link, container,
            false);

        if (view != null) {
            mTimerText = (TextView) view.findViewById(R.id.txtvw_timer);

            mWaitText = (TextView) view.findViewById(R.id.txtvw_wait_response);

            mLinkExplain = (TextView) view.findViewById(R.id.txtVw_link_explain);

            mStartRLink = (Button) view.findViewById(R.id.btn_link);

            mBridgeIcon = (ImageView) view.findViewById(R.id.imageView_bridge_icon_link);

            mWaitText.setVisibility(View.INVISIBLE);

            mAHBridgeManager = AppEngine.getInstance().getAHBridgeManager();
            // Registers the bridge SDK listener each time the view is created.
            mAHBridgeManager.registerSDKListener();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as mPhaccessPoint
        // and mTryCount survive activity recreation.
        setRetainInstance(true);
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            mHueDataManager = getEngine().getHueDataManager();
            mAHBridgeManager = engine.getAHBridgeManager();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh connect and a new 30-second timer start on every resume; onPause cancels the
        // timer, so a paused fragment does not tick.
        connectionWithSelectedBridege();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void connectionWithSelectedBridege() {
        connectToBridge();
        if (isAdded()) {
            // 30000 ms in total, ticking every 1000 ms, started only while the fragment is added;
            // the access point is captured now, so a later setBridgeDetails does not change this
            // timer's target.
            mTimer = new CountDownTimerTask(30 * 1000, 1000, mPhaccessPoint);
            mTimer.start();
        }
    }

    private void connectToBridge() {
        String userName = JeevesPreferences
            .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        TLog.i(LOG, "connect to bridge userName: " + userName);
        // With a stored user name a plain connect is tried; a missing or empty name asks the
        // bridge to create a new user instead.
        if (!TextUtils.isEmpty(userName)) {
            mAHBridgeManager.connectToBridge(mPhaccessPoint);
        } else {
            TLog.i(LOG, "creating new user name");
            createUserNameFromBridge(mPhaccessPoint);
        }
    }

    private void createUserNameFromBridge(PHAccessPoint accessPoint) {
        // Does nothing when the access point is unset, the fragment is detached or the engine is
        // missing.
        if (accessPoint != null && mActivity != null && mActivity.getEngine() != null) {
            AmbilightHueDataManager dataManager = getEngine().getHueDataManager();
            if (dataManager != null) {
                dataManager.createNewUserInBridge(accessPoint, false);
            }
        }
    }

    /**
     * Polls the bridge once per second: ticks retry the connection and finish early on success,
     * while onFinish chooses between the lock chain and the failure dialog.
     */
    public class CountDownTimerTask extends CountDownTimer {

        private PHAccessPoint mAccessPoint;

        public CountDownTimerTask(long millisInFuture, long countDownInterval,
            PHAccessPoint accessPoint) {
            super(millisInFuture, countDownInterval);
            this.mAccessPoint = accessPoint;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds without zero padding, e.g. 9400 ms left displays "00:9".
            mTimerText.setText("00:" + millisUntilFinished / 1000);
            String userName = JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
            // Finishing early needs both a connected access point and a stored user name; calling
            // onFinish directly lets its success branch cancel the timer.
            if (mAHBridgeManager.isAccessPointConnected(mAccessPoint)
                && !TextUtils.isEmpty(userName)) {
                onFinish();
            } else {
                TLog.i(LOG, "connect to bridge called");
                connectToBridge();
            }

        }

        @Override
        public void onFinish() {
            // Fails if the access point is not connected when time runs out or the engine is gone;
            // the link button ends visible and the bridge icon returns to its unlinked image.
            if (!mAHBridgeManager.isAccessPointConnected(mAccessPoint)
                || AppEngine.getInstance() == null) {
                showConnectionFailedDialog();
                mBridgeIcon.setBackgroundResource(R.mipmap.pta_bridge_1);
                mStartRLink.setVisibility(View.GONE);
                mWaitText.setVisibility(View.INVISIBLE);
                mStartRLink.setVisibility(View.VISIBLE);
            } else {
                // Cancelling matters when reached from onTick, stopping further ticks and the
                // timer's own later onFinish.
                mTimer.cancel();
                if (mHueDataManager != null) {
                    // Records the bridge by its MAC address and starts listening for TV messages
                    // before the chain begins with a lock request.
                    mHueDataManager.getAmbilightHueInstance().setBridge(mAccessPoint.getMacAddress());
                    mHueDataManager.listenToMessages();
                    mHanlder.sendEmptyMessage(MSG_GET_LOCK);

                }
            }
        }
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();
        if (mActivity != null) {
            TopBar topBar = mActivity.getTopBar();
            // The title is the bridge MAC address; mPhaccessPoint must not be null here.
            topBar.setTitle(mPhaccessPoint.getMacAddress());

            if (SingletonProxy.isPhone()) {
                topBar.setupLeftButton(false);
            } else {
                topBar.setupLeftButton(true);
            }

            topBar.hideSearchIcon();
            topBar.hideRemoteIcon();
            // The right arrow is changed only once connected: it shows only when the sibling name
            // equals AMBILIGHT_HUE ignoring case, and before connection its state is left as it
            // was.
            if (isConnected) {
                if (!TextUtils.isEmpty(mSiblingFragName)
                    && mSiblingFragName.equalsIgnoreCase("AMBILIGHT_HUE")) {
                    topBar.showRightArrow();
                } else {
                    topBar.hideRightArrow();
                }
            }

        }
    }

    @Override
    public boolean isAllowAutoScroll() {
        return false;
    }

    @Override
    public boolean isFullScreenView() {
        return true;
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {

    }

    /**
     * Connected bridege data.
     */
    public void setBridgeDetails(String bridgeId, String bridgeName, PHAccessPoint accessPoint,
        String userName) {
        mPhaccessPoint = accessPoint;
        mPreUserName = userName;
    }

    /**
     * Create the fragment through this method, because onCreate reads the argument bundle without
     * a null check.
     */
    public static HueBridgeLinkFragment getInstance(String argument) {
        Bundle args = new Bundle();
        args.putString("sibling_frag_name", argument);
        HueBridgeLinkFragment fragment = new HueBridgeLinkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSiblingFragName = getArguments().getString("sibling_frag_name");
    }

    /**
     * Show failed to connect dialog
     */
    private void showConnectionFailedDialog() {
        // Shown only while attached, and not stacked on a dialog that is already showing.
        if (mActivity != null && isAdded()) {
            if (mConnectionErrorDialog == null || !mConnectionErrorDialog.isShowing()) {
                mConnectionErrorDialog = new PTaDialogBuilder(
                    getResources().getString(R.string.connection_to_fail_title))
                    .setContent(getResources().getString(R.string.hue_link_failed_msg))
                    .setPositiveButtonText(getResources().getString(R.string.button_ok))
                    .setNegativeButtonText(null)
                    .setCloseViewOnTopRight(false)
                    .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                        @Override
                        public void onPositiveButtonClick(Dialog dialog, View v) {
                            // OK leaves this screen by pressing back on the activity, then
                            // dismisses the dialog.
                            mActivity.onBackPressed();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog, View v) {
                        }

                        @Override
                        public void onCrossButtonClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    }).showDialog(getContext());

            }
        }

    }
}
