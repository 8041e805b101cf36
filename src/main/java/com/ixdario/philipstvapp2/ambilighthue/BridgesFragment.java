/*
 * Walks the user from the selected TV to a chosen Hue bridge. On resume it either lists bridges
 * already found (when opened from the menu) or runs a chain of checks: Ambilight features, Hue
 * support, Wi-Fi, TV reachability, a lock on the TV's Hue data, and the TV's stored bridge and
 * lamp configuration. That configuration starts a bridge search, whose result arrives as a pumped
 * message and drives refreshHueList. If the TV's bridge is found and answers a ping, a 30-second
 * timer keeps connecting and then saves the lamps and opens lamp setup; otherwise the user picks
 * from the list. The listeners, both handlers and the timer share BridgeMacFromTv, LampsFromTv,
 * accessPoints and the mIsSearching flag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.SimpleNotifyMessage;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;
import com.ixdario.philipstvapp2.utils.viewUtils.BookButton;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHue;
import com.ixdario.philipstvapp2.UI.hue.widget.HueBulbPlacementOverlay;
import com.ixdario.philipstvapp2.UI.hue.adapter.BridgesListAdapter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BridgesFragment extends BaseMainFragment implements Handler.Callback, BridgesListAdapter.OnItemClickListener {

    private static final int REFRESHING_TIMEOUT_EVENT = 1000;
    private static final String LOG = "BridgesFragment";
    private RecyclerView mBridgesListView;
    private LinearLayout mFetchingTips;
    private LinearLayout mFailAndRetry;
    private LinearLayout mLockFailAndRetry;
    private LinearLayout mFeatureNotSupport;
    private Button mBtnRetry;
    private TextView title;
    private TextView desc;
    private TextView mTxtWifiSsid;
    private BridgesListAdapter mBridgesListAdapter;
    private AHBridgeManager mAHBridgeManager = null;
    private AmbilightHueDataManager mAmbilightHueDataManager = null;
    /**
     * Routes the app-wide messages listed in MESSAGES to handleMessage(Message), since the
     * fragment itself is the Handler.Callback. It is registered in onAttach and removed in
     * onDetach.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Message IDs this fragment subscribes to. An ID must be listed here for handleMessage to
     * receive it, and IDs with no case there fall through to default and do nothing.
     */
    private static final MessagePumpEngine.MessageID MESSAGES[] = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.HUE_ACCESSPOINTS_FOUND,
            MessagePumpEngine.MessageID.HUE_ERROR,
            MessagePumpEngine.MessageID.CONNECT_TO_TV_BRIDGE,
            MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE,
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.GET_WIFI_NAME,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.HUE_CONNECTED,
            MessagePumpEngine.MessageID.LOCATION_PERMISSION_GRANT,
            MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV,
    };
    private LinearLayout mlblSsid;
    /**
     * True from the start of a search until HUE_ACCESSPOINTS_FOUND or HUE_ERROR arrives.
     * searchBridge reads it to avoid overlapping searches, and handleMessage reads it to drop
     * results from searches this fragment did not start.
     */
    private Boolean mIsSearching = false;
    /**
     * Counts extra reachability checks. onResume resets it to 0, and with a maximum of 1 a TV that
     * never answers is checked three times: fail at 0 → 1, fail at 1 → 2, fail at 2 → failure
     * panel.
     */
    private int mTryReachTvCount = 0;
    public static final int TRY_REACH_TV_MAX_COUNT = 1;
    /**
     * A queued CHECK_WAKE_TV message shows the offline dialog only while this is true. Discovering
     * the selected TV sets it false.
     */
    private boolean isSendingWakeCommand = false;
    /**
     * MAC of the bridge named in the TV's configuration. It is null when the TV sends none, sends
     * the all-zero MAC or the text "null", or when the config fetch fails three times. A non-empty
     * value turns on auto-connect in refreshHueList and real connection state in onItemClick.
     */
    private String BridgeMacFromTv = null;
    /**
     * Lamps from the TV configuration. Null after a failed fetch; an empty list is replaced by one
     * default lamp per bridge light when the timer connects.
     */
    private List<Lamp> LampsFromTv = null;
    private BookButton btn_back;
    /**
     * Controls whether handleTopBarChanges() shows the remote and more-menu icons. It is cleared
     * once a bridge list is on screen.
     */
    private boolean isShowRemoteMoreTopBar = true;
    private TextView mLinkStatus;
    private Button mLockRetryBtn;
    /**
     * Private what-codes handled only by mHandler, not by the message pump.
     */
    private static final int GET_HUE_CONFIG_FAILURE = -11001;
    private static final int LOCK_HUE_FAILURE = -11000;
    private static final int CHECK_WAKE_TV = 11001;
    private TopBar mTopBar;
    private String siblingFragName;
    private JeevesLauncherActivity mActivity;
    private List<PHAccessPoint> accessPoints;
    private int ImmersionFromTv;
    private boolean isFromMenu;
    /**
     * At most one connect timer runs, because refreshHueList cancels the previous one before
     * starting a new one.
     */
    private CountDownTimerTask mTimer;
    /**
     * Logs identifier errors and persists the Hue identifiers the TV returns. Its lock and
     * configuration callbacks are empty.
     */
    private DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners mIAmbilightDataListeners = new DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners() {
        @Override
        public void onLockSuccess(String transactionId) {

        }

        @Override
        public void onLockFailure(int statusCode) {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int statusCode) {
            TLog.e(LOG, "getTVHueIdentifiers onError errorCode:" + statusCode);
        }

        @Override
        public void onIdentifiError(int statusCode) {
            TLog.e(LOG, "getTVHueIdentifiers onIdentifiError errorCode:" + statusCode);
        }

        @Override
        public void onTvAmbilightHueConfigReceived(String bridgeId, int immersion, List<Lamp> lampList) {

        }

        /**
         * Stores the Hue identifiers received from the TV, decrypting the user name and client key.
         */
        @Override
        public void onTvHueIdentifierReceived(String userName, String password, String clientKey) {
            TLog.d(LOG, "getTVHueIdentifiers received");

            // The raw user name is stored under its own key before the empty check, so an empty
            // value still overwrites the earlier one.
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STORE_STRING_HUE_LAST_CONNECTED_USERNAME, userName);
            TLog.d(LOG, "userName store in STORE_STRING_HUE_LAST_CONNECTED_USERNAME success");

            // An empty user name clears only the decrypted user name and leaves the stored client
            // key untouched.
            if (TextUtils.isEmpty(userName)) {
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, null);
            } else {
                String decryptToken = AppUtils.decryptJsonResponse(userName);
                TLog.i(LOG, "decrypted username from TV");
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, decryptToken);
                // An empty client key clears the stored one. A decrypted key is written only when
                // non-empty, so a decrypt that yields an empty string keeps the previous key.
                if (!TextUtils.isEmpty(clientKey)) {
                    String decryptClientKey = AppUtils.decryptJsonResponse(clientKey);
                    TLog.i(LOG, "decrypted clientKey from TV");
                    if (!TextUtils.isEmpty(decryptClientKey))
                        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, decryptClientKey);
                } else {
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, null);
                }
            }
        }
    };
    /**
     * Drives the lock → configuration → search chain. getLockWithProgress installs it before
     * acquireLock, and it installs itself again before each getConfiguration so the result comes
     * back here.
     */
    private final AmbilightHueDataManager.IHueConfigurationChangesListener mTvAmbilightHueConfigListener = new AmbilightHueDataManager.IHueConfigurationChangesListener() {

        @Override
        public void onConfigurationReceived(String bridgeId, int immersion, List<Lamp> lampList) {
            TLog.d(LOG,"onConfigurationReceived:immersion="+immersion);
            if (bridgeId!=null){
                TLog.d(LOG,"bridgeId="+bridgeId);
            }
            if (lampList!=null){
                TLog.d(LOG,"lamps="+lampList.size());
            }
            // The lock is released as soon as the configuration has been read, before the slower
            // bridge search begins.
            mAmbilightHueDataManager.releaseLock();
            BridgeMacFromTv = bridgeId;
            // The all-zero MAC and the literal "null" count as no bridge. For example
            // "00:00:00:00:00:00" becomes null, so refreshHueList shows the list instead of
            // auto-connecting.
            if (!TextUtils.isEmpty(bridgeId) && ("00:00:00:00:00:00".equals(bridgeId) || "null".equalsIgnoreCase(bridgeId))) {
                BridgeMacFromTv = null;
            }
            ImmersionFromTv=immersion;
            LampsFromTv=lampList;
            // Resets the failure counter so a later fetch gets its full three attempts.
            mTryCount=0;
            // Results arrive later as HUE_ACCESSPOINTS_FOUND and are handled by refreshHueList.
            searchBridge();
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
        public void onConfigurationError(int statusCode) {
            Log.d(LOG, "onConfigurationError");
            // Each failure increments the counter. After failures 1 and 2 the configuration is
            // requested again; on failure 3 the fetch gives up, so there are at most three
            // requests per lock.
            mTryCount++;
            if (mTryCount < 3) {
                if (mAmbilightHueDataManager != null) {
                    mAmbilightHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                    mAmbilightHueDataManager.getConfiguration();
                }
            } else {
                // Giving up clears the TV bridge and lamps, sets immersion to 10, releases the
                // lock and posts the failure panel through mHandler so the UI change runs on that
                // handler's looper.
                mTryCount=0;
                BridgeMacFromTv = null;
                ImmersionFromTv=10;
                LampsFromTv=null;
                mAmbilightHueDataManager.releaseLock();
                mHandler.sendEmptyMessage(GET_HUE_CONFIG_FAILURE);
            }
        }

        @Override
        public void onLockSuccess(String transactionId) {
            Log.d(LOG, "onLockSuccess");
            // Holding the lock is the precondition for reading the configuration.
            if (mAmbilightHueDataManager != null) {
                mAmbilightHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
                mAmbilightHueDataManager.getConfiguration();
            }

        }

        @Override
        public void onLockFailure(int statusCode) {
            TLog.d(LOG, "onLockFailure=" + statusCode);
            // A 409 status shows the lock-specific panel, whose retry button calls
            // getLockWithProgress again. Every other status shows the generic fetch-failed panel.
            if (statusCode == 409) {  //file locked
                mHandler.sendEmptyMessage(LOCK_HUE_FAILURE);
            } else {
                mHandler.sendEmptyMessage(GET_HUE_CONFIG_FAILURE);
            }
        }
    };
    /**
     * Shared by onConfigurationError, which increments it, and by the two places that reset it to
     * 0.
     */
    int mTryCount = 0;
    /**
     * Handles only the three private what-codes and is kept apart from mMessageHandler. Its
     * no-argument constructor binds it to the looper of the thread that creates the fragment.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TLog.i(LOG, "handleMessage:" + msg.what);
            if (msg.what == LOCK_HUE_FAILURE) {
                resetAllTipsLayout();
                mLockFailAndRetry.setVisibility(View.VISIBLE);
            } else if (msg.what == CHECK_WAKE_TV) {
                // Acts only while a wake is still pending. onDiscoveryDivice clears the flag and
                // removes any queued message.
                if (isSendingWakeCommand) {
                    checkWakeTv();
                }
            } else if (msg.what == GET_HUE_CONFIG_FAILURE) {
                resetAllTipsLayout();
                mLinkStatus.setText(R.string.hue_fetch_settings_failed);
                mFailAndRetry.setVisibility(View.VISIBLE);
            }
        }
    };

    public BridgesFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the sibling fragment name through the arguments bundle so it survives re-creation.
     * onCreate reads it back.
     */
    public static BridgesFragment newInstance(String siblingFrag) {
        Bundle bundle = new Bundle();
        bundle.putString("sibling_frag_name", siblingFrag);
        BridgesFragment fragment = new BridgesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the other factory, but also sets isFromMenu, which onResume reads to choose between
     * listing cached bridges and running the full check chain.
     */
    public static BridgesFragment newInstance(String siblingFrag, boolean isFromMenu) {
        Bundle bundle = new Bundle();
        bundle.putString("sibling_frag_name", siblingFrag);
        bundle.putBoolean("isFromMenu", isFromMenu);
        BridgesFragment fragment = new BridgesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories set arguments, so getArguments() is non-null here only for instances made
        // through them.
        siblingFragName = getArguments().getString("sibling_frag_name");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a JeevesLauncherActivity; any other activity throws ClassCastException
        // here.
        mActivity = (JeevesLauncherActivity) context;
        if (mMessageHandler != null) {
            // Tying registration to onAttach and removal to onDetach means pumped messages reach
            // this fragment only while it is attached.
            MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        if (mAmbilightHueDataManager != null) {
            // Drops this fragment as the data manager's current listener, so later lock or config
            // results no longer reach the detached fragment's listener.
            mAmbilightHueDataManager.setCurrentListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bridges, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFetchingTips = (LinearLayout) view.findViewById(R.id.fetching_layout);
        mFailAndRetry = (LinearLayout) view.findViewById(R.id.fail_and_retry);
        mFeatureNotSupport = (LinearLayout) view.findViewById(R.id.feature_not_support);
        // These two views live inside the fetching panel and are reused later for the "connecting
        // to" text in handleRetryClick.
        title = (TextView) mFetchingTips.findViewById(R.id.title_text);
        desc = (TextView) mFetchingTips.findViewById(R.id.desc_text);
        title.setText(R.string.hue_fetching_msg_title);
        desc.setText(R.string.hue_fetching_msg_des);
        mBridgesListView = (RecyclerView) view.findViewById(R.id.bridge_lv_hue);
        mLinkStatus = (TextView) view.findViewById(R.id.tvLinkStatus);
        mBtnRetry = (Button) view.findViewById(R.id.btn_retry);
        mlblSsid = (LinearLayout) view.findViewById(R.id.lbl_ssid);
        mBtnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleRetryClick();
            }
        });
        mLockFailAndRetry = (LinearLayout) view.findViewById(R.id.lock_fail_and_retry);
        mLockRetryBtn = (Button) view.findViewById(R.id.lock_btn_retry);
        mLockRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getLockWithProgress();
            }
        });
        mTxtWifiSsid = (TextView) view.findViewById(R.id.lbl_wifi_ssid);
        // A BSSID that splits into three or more colon parts, such as "aa:bb:cc:dd:ee:ff" (six
        // parts), is shown as the generic "WLAN". Any other non-null value is shown as-is, and
        // null also shows "WLAN".
        if (SingletonProxy.isWifiEnabled()) {
            // mActivity is set in onAttach, which runs before this method. If it is null, the
            // label keeps its layout text.
            if (mActivity != null) {
                final String bssid = AppUtils.getBSSID(mActivity);
                if (bssid != null) {
                    String[] addressSplit = bssid.split(":");
                    if (addressSplit != null && addressSplit.length >= 3) {
                        mTxtWifiSsid.setText("WLAN");
                    } else {
                        mTxtWifiSsid.setText(bssid);
                    }
                } else {
                    mTxtWifiSsid.setText("WLAN");
                }
            }
        } else {
            mTxtWifiSsid.setText(R.string.connection_no_wifi_connection);
        }

        btn_back = (BookButton) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JeevesLauncherActivity parentActivity = (JeevesLauncherActivity) getActivity();
                if (parentActivity != null) {
                    parentActivity.onBackPressed();
                }
            }
        });

        // Vertical list with the Ambilight divider drawn between bridge rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mBridgesListView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation());
        divider.setDrawable(getResources().getDrawable(R.drawable.ambilight_divider));
        mBridgesListView.addItemDecoration(divider);
    }

    private void handleRetryClick() {
        // Picks one of three paths. With no Wi-Fi it shows an alert. Once the reachability checks
        // are used up it re-checks with isRetry set, so a failure explains why. Otherwise it goes
        // straight to the lock.
        final AppEngine engine = getEngine();
        final AppDevice appDevice = engine.getSelectedDevice();
        if (!SingletonProxy.isWifiEnabled()) {
            AppUtils.showAlertDialog(mActivity,
                    getString(R.string.connection_wifi_connection),
                    getString(R.string.connection_wifi_connection_body));
        } else if (mTryReachTvCount >= TRY_REACH_TV_MAX_COUNT) {
            resetAllTipsLayout();
            if (appDevice != null) {
                // The title reads "connecting to <TV name>..." while the reachability check runs
                // again.
                title.setText(getResources().getString(R.string.connection_to_title) + " " + appDevice.getDbDevice().getDeviceName() + "...");
                desc.setText(R.string.connection_to_info);
                if (mActivity != null) {
                    checkTvReachable(true, appDevice);
                }
            }
        } else {
            resetAllTipsLayout();
            if (mAHBridgeManager != null && appDevice != null) {
                getLockWithProgress();
            }
        }
    }

    private void resetAllTipsLayout() {
        // getResources() throws when the fragment is not added, so the method returns early.
        // Callers call this first and then make their one panel visible; calling it afterwards
        // would hide that panel again.
        if (!isAdded()) {
            return;
        }
        // When a local Hue configuration exists for the device, the title offers bridge selection
        // and the Wi-Fi label is shown; otherwise both fall back to the generic Ambilight Hue
        // title and the label is hidden. mTopBar must already have been set by
        // handleTopBarChanges().
        if (AHBridgeManager.isLocalHueConfiged(getSelectedDevice().getDeviceId())) {
            mTopBar.setTitle(getResources().getString(R.string.menu_select_bridge));
            mlblSsid.setVisibility(View.VISIBLE);
        } else {
            mTopBar.setTitle(getResources().getString(R.string.home_ambilight_hue));
            mlblSsid.setVisibility(View.GONE);
        }
        mFetchingTips.setVisibility(View.GONE);
        mFeatureNotSupport.setVisibility(View.GONE);
        mFailAndRetry.setVisibility(View.GONE);
        mLockFailAndRetry.setVisibility(View.GONE);
        // Clears the adapter, so every caller that wants a list must call updateData afterwards.
        mBridgesListAdapter.reset();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The managers and the adapter are created here, before onStart and onResume, which rely
        // on both.
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            mAHBridgeManager = engine.getAHBridgeManager();

            mAmbilightHueDataManager = engine.getHueDataManager();
            if (mAmbilightHueDataManager != null) {
                // Fetches the Hue identifiers; the data manager stores them.
                mAmbilightHueDataManager.getTVIdentifier();
            }
        }
        mBridgesListAdapter = new BridgesListAdapter(getContext(), this, mAHBridgeManager);
        mBridgesListView.setAdapter(mBridgesListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with a full set of reachability checks.
        mTryReachTvCount = 0;
        if (mActivity != null) {
            final Bundle bundle = getArguments();
            if(bundle!=null) {
                isFromMenu = bundle.getBoolean("isFromMenu", false);
                TLog.i(LOG,"isFromMenu="+isFromMenu);
                if (isFromMenu) {
                    // The menu path reuses bridges from the last search instead of re-reading the
                    // TV configuration.
                    displayBridgesFromOptions();
                } else {
                    checkAllConditions();
                }
            }else{
                TLog.i(LOG,"null == bundle");
                checkAllConditions();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void displayBridgesFromOptions() {
        // With cached access points it shows them at once. With none it starts a search. Without a
        // bridge manager it only clears the panels.
        if(mAHBridgeManager !=null){
                accessPoints = mAHBridgeManager.getAccessPointsFound();
                // The top bar is changed only while the fragment is visible.
                if (isVisible()) {
                    mTopBar.setTitle(getResources().getString(R.string.menu_select_bridge));
                    mTopBar.hideRightArrow();
                }
                if (accessPoints != null && !accessPoints.isEmpty()) {
                    isShowRemoteMoreTopBar = false;
                    AnalyticsUtils.traceToGA("ambilight_hue_no_of_bridge", null, null, String.valueOf(accessPoints.size()));
                    handleTopBarChanges();
                    resetAllTipsLayout();
                    mBridgesListView.setVisibility(View.VISIBLE);
                    mBridgesListAdapter.updateData(accessPoints);
                } else {
                    isShowRemoteMoreTopBar = true;
                    handleTopBarChanges();
                    searchBridge();
                }
        }else{
            resetAllTipsLayout();
        }
    }

    /**
     * The checks run in this order: Ambilight feature data, Hue support, Wi-Fi, TV reachability,
     * then the lock. When the feature data is null nothing is shown and only a log line is
     * written.
     */
    private void checkAllConditions() {
        final String selectedSrlNo = AppUtils.getSelectedSerialNo();
        final JSONArray amblightFeturesJs = AppUtils.getAmbFetJsonByDevice(selectedSrlNo);
        if (amblightFeturesJs != null) {
            if (!AppUtils.isHueSupportable()) {
                resetAllTipsLayout();
                mFeatureNotSupport.setVisibility(View.VISIBLE);
            } else {
                resetAllTipsLayout();
                if (!SingletonProxy.isWifiEnabled()) {
                    // With Wi-Fi off it shows the fetch-failed panel right away and skips the
                    // reachability check.
                    mLinkStatus.setText(R.string.hue_fetch_settings_failed);
                    mFailAndRetry.setVisibility(View.VISIBLE);
                    AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings", null, null, "ambilight_fetch_error_3");
                } else {
                    final AppEngine engine = getEngine();
                    if (engine != null) {
                        final AppDevice appDevice = engine.getSelectedDevice();
                        if (appDevice != null) {
                            checkTvReachable(false, appDevice);
                        }
                    }
                }
            }
        } else {
            TLog.i(LOG, "null==amblightFeturesJs");
        }
    }


    private void searchBridge() {
        // The flag stops a second search while one is running. It is cleared only by the
        // HUE_ACCESSPOINTS_FOUND or HUE_ERROR message.
        if (!mIsSearching) {
            Log.d(LOG, "doBridgeSearch");
            mAHBridgeManager.doBridgeSearch();
            mIsSearching = true;
        }
    }

    private void refreshHueList() {
        // Decides what to show after a search. If Ambilight is off it asks the user to turn it on.
        // With no bridges it shows not-found. Otherwise it either auto-connects to the TV's bridge
        // or shows the list.
        final AppEngine engine = getEngine();
        boolean isAlOff = false;
        if (engine != null) {
            isAlOff = engine.getAmbilightHelper().isCurrentAmbilightOff();
        }
        TLog.i(LOG, "isAlOff=" + isAlOff);
        if (!isAlOff) {
            boolean isContains = false;
            accessPoints = mAHBridgeManager.getAccessPointsFound();
            if (accessPoints != null && !accessPoints.isEmpty() && accessPoints.size() > 0) {
                isShowRemoteMoreTopBar = false;
                handleTopBarChanges();
                mBridgesListView.setVisibility(View.VISIBLE);
                Log.d(LOG, "refreshHueList: accessPoints.size = " + accessPoints.size());
                if (isVisible()) {
                    mTopBar.setTitle(getResources().getString(R.string.menu_select_bridge));
                    mTopBar.hideRightArrow();
                }
                // Pings the TV's bridge; auto-connect runs only when its MAC is known and the
                // bridge answers.
                final boolean isTVConncted=isHasXtvBridgeMac(accessPoints);
                if (!TextUtils.isEmpty(BridgeMacFromTv) && isTVConncted==true) {
                    try {
                        // Every access point with a matching MAC gets a connect call and a fresh
                        // timer (30000 ms, a tick each 1000 ms) that replaces the previous one, so
                        // the last match is the one the timer follows.
                        for (PHAccessPoint accessPoint : accessPoints) {
                            Log.d(LOG, "accessPoint=" + accessPoint.getMacAddress());
                            if (BridgeMacFromTv.equalsIgnoreCase(accessPoint.getMacAddress())) {
                                Log.d(LOG, "connectToTvConfigBridge:" + BridgeMacFromTv);
                                isContains = true;
                                mAHBridgeManager.connectToBridge(accessPoint);
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                mTimer = new CountDownTimerTask(30000, 1000, accessPoint);
                                mTimer.start();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (!isContains) {
                        resetAllTipsLayout();
                        mBridgesListAdapter.updateData(accessPoints);
                    } else {
                        // When a match was connected and the TV sent lamps, the fetching panel
                        // stays up and the timer decides what comes next. Without lamps the list
                        // is shown while the timer runs.
                        if (LampsFromTv == null || LampsFromTv.isEmpty()){
                            resetAllTipsLayout();
                            mBridgesListAdapter.updateData(accessPoints);
                        }
                    }
                } else {
                    Log.i(LOG, "BridgeMacFromTv null");
                    resetAllTipsLayout();
                    mBridgesListAdapter.updateData(accessPoints);
                }
            } else {
                resetAllTipsLayout();
                // From HUE_ACCESSPOINTS_FOUND the flag is already false, so an empty result there
                // always reaches the not-found panel.
                if (mIsSearching)
                    return;
                onHueBridgeNotFound();
            }
        } else {
            resetAllTipsLayout();
            mLinkStatus.setText(R.string.hue_turn_on_al_msg);
            mFailAndRetry.setVisibility(View.VISIBLE);
        }
    }

    private boolean isHasXtvBridgeMac(List<PHAccessPoint> accessPoints) {
        // Returns the ping result for the first non-null point whose MAC matches the TV's bridge,
        // ignoring case. It returns false when the TV MAC is empty or no point matches.
        if(!TextUtils.isEmpty(BridgeMacFromTv)) {
            for (PHAccessPoint point : accessPoints) {
                if (point != null) {
                    if (BridgeMacFromTv.equalsIgnoreCase(point.getMacAddress())) {
                        return AppUtils.isAvailableByPing(point.getIpAddress());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void handleTopBarChanges() {
        // Assigns mTopBar, which resetAllTipsLayout and the list paths use later. The remote and
        // more-menu icons appear only while isShowRemoteMoreTopBar is true.
        if (mActivity != null) {
            mTopBar = mActivity.getTopBar();
            mTopBar.setTitle(getResources().getString(R.string.menu_select_bridge));
            mTopBar.hideAllIcon();
            mTopBar.setupLeftButton(false);
            mTopBar.showLeftButton();
            if (isShowRemoteMoreTopBar) {
                mTopBar.showRemoteIcon();
                mTopBar.showMoreMenuIcon();
            }
        }
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {
        // Takes the bar from the activity rather than from the argument, and always shows the
        // remote and more-menu icons.
        if (mActivity != null) {
            mTopBar = mActivity.getTopBar();
            mTopBar.setTitle(getResources().getString(R.string.menu_select_bridge));
            mTopBar.hideAllIcon();
            mTopBar.setupLeftButton(false);
            mTopBar.showLeftButton();
            mTopBar.showRemoteIcon();
            mTopBar.showMoreMenuIcon();
        }
    }

    @Override
    public void fillPopupItems(List<PopupWindowHelper.PopupItem> list) {
        PopupWindowHelper.PopupItem divider = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.DIVIDER);
        PopupWindowHelper.PopupItem selectBridge = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.SELECT_BRIDGE);
        PopupWindowHelper.PopupItem selectLamps = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.SELECT_LAMP);
        if (mActivity != null) {
            // Both Hue entries are greyed out when Hue is unsupported or when any status panel
            // (fetching, failed, not supported, lock failed) is visible, so they are enabled only
            // while the list is showing.
            if (!AppUtils.isHueSupportable() || mFetchingTips.getVisibility() == View.VISIBLE || mFailAndRetry.getVisibility() == View.VISIBLE || mFeatureNotSupport.getVisibility() == View.VISIBLE || mLockFailAndRetry.getVisibility() == View.VISIBLE) {
                selectBridge.setGrayOut(true);
                selectLamps.setGrayOut(true);
            }
        }
        list.add(selectBridge);
        list.add(selectLamps);

    }

    @Override
    public void handleOptionMenuSelect(PopupWindowHelper.CC_POPUP_ITEM clickedMenu) {
        // Both cases call the activity, so this runs only while the fragment is attached.
        switch (clickedMenu) {
            case SELECT_BRIDGE:
                mActivity.launchBackBridgeFragment();
                break;
            case SELECT_LAMP:
                mActivity.launchHueBulbFragment(getString(R.string.home_ambilight));
                break;
        }
    }

    private boolean isAmbilightOn() {
        boolean isAmbilightOn = false;
        AppDevice appDevice = getSelectedDevice();
        // Only devices with the JSON notification capability are asked. Every other device, and no
        // device at all, counts as Ambilight off.
        if (appDevice != null && appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            TvDataManager dataMgr = (TvDataManager) appDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
            isAmbilightOn = dataMgr.isAmbilightOn();
        }
        return isAmbilightOn;
    }

    @Override
    public boolean handleMessage(Message msg) {

        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
        switch (id) {
            case NSD_DEVICE_DISCOVERED_TV:
                TLog.i(LOG, "NSD_DEVICE_DISCOVERED_TV");
                break;
            case GET_WIFI_NAME:
            case NM_WIFI_ENABLED:
                // Here the raw BSSID is shown, without the "WLAN" masking applied in
                // onViewCreated.
                mTxtWifiSsid.setText(AppUtils.getBSSID(AppEngine.getInstance()));
                break;
            case NM_WIFI_DISABLED:
                mTxtWifiSsid.setText(R.string.connection_no_wifi_connection);
                break;
            case HUE_ERROR:
                // Clearing the flag lets the next searchBridge call start a new search.
                mIsSearching = false;
                gotHueError(msg);
                break;
            case HUE_ACCESSPOINTS_FOUND:
                Log.d(LOG, "HUE_ACCESSPOINTS_FOUND");
                // Results are processed only for a search this fragment started; otherwise the
                // message is ignored.
                if (mIsSearching) {
                    mIsSearching = false;
                    refreshHueList();
                }
                break;
            case HUE_CONNECTED:
                // Redraws the rows so they show the new connection state.
                mBridgesListAdapter.notifyDataSetChanged();
                break;
            case CONNECT_TO_TV_BRIDGE:
                // Rebuilds an access point from the bridge and credentials stored in the Ambilight
                // Hue instance, and connects only if it is not already connected.
                AmbilightHue ambilightHue = mAmbilightHueDataManager.getAmbilightHueInstance();
                PHAccessPoint point = new PHAccessPoint(ambilightHue.getBridge(), ambilightHue.getBridgeUserName(), ambilightHue.getBridgePassword());
                boolean isConnected = mAHBridgeManager.isAccessPointConnected(point);
                if (!isConnected) {
                    mAHBridgeManager.connectToBridge(point);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage after this callback.
        return false;
    }

    private void onDiscoveryDivice(Object obj) {
        // When the discovered TV's serial number matches the selected device, it cancels the
        // pending wake check and goes to the lock. A non-TVDevice object throws
        // ClassCastException, which is caught and printed.
        try {
            final TVDevice deviceFound = (TVDevice) obj;
            final AppEngine engine = getEngine();
            if (engine != null) {
                final AppDevice appDevice = engine.getSelectedDevice();
                if (appDevice != null) {
                    if (deviceFound != null && appDevice.getSerialNumber() != null) {
                        if (deviceFound.getSerialNumber() != null) {
                            TLog.i(LOG, "discoveryDevice=" + deviceFound.getSerialNumber() + ",appDevice=" + appDevice.getSerialNumber());
                            if (appDevice.getSerialNumber().equals(deviceFound.getSerialNumber())) {
                                isSendingWakeCommand = false;
                                mHandler.removeMessages(CHECK_WAKE_TV);
                                if (appDevice != null) {
                                    getLockWithProgress();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHueBridgeNotFound() {
        // Shows the not-found panel and also posts the same text to the app notification bar.
        mLinkStatus.setText(R.string.hue_no_huebridge);
        mFailAndRetry.setVisibility(View.VISIBLE);
        final String message = getResources().getString(R.string.hue_no_huebridge);
        INotifyMessage notifyMessage = new SimpleNotifyMessage(message, INotifyMessage.Type.AMBILIGHT_HUE_ERROR);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, notifyMessage);
    }

    private void gotHueError(Message msg) {
        // Only error 1157 changes the UI. A missing or non-Integer payload becomes -1 and is
        // ignored.
        int errorCode = -1;
        if (msg.obj != null && msg.obj instanceof Integer) {
            errorCode = (int) msg.obj;
        }
        if (errorCode == 1157) {
            resetAllTipsLayout();
            onHueBridgeNotFound();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAHBridgeManager comes from onActivityCreated, which runs before onStart. The SDK
        // listener stays registered only between start and stop.
        mAHBridgeManager.registerSDKListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            mAHBridgeManager.unregisterSDKListener();
        } catch (Exception e) {
            TLog.d(LOG, "Exception occurred:" + e);
        }
    }

    @Override
    public void onItemClick(View view) {
        try {
            // The clicked row's position indexes the adapter's list, so position 0 gives the label
            // "Bridge 1". A view with no position makes get() throw, and the exception is caught
            // and printed.
            int position = mBridgesListView.getChildAdapterPosition(view);
            PHAccessPoint accessPoint = mBridgesListAdapter.getAccessPoints().get(position);
            String mac = accessPoint.getMacAddress();
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.TOP_DISPLAY_PARENT_BRIDGES, mac);
            // The real connection state is passed only when the TV named a bridge or the screen
            // came from the menu; otherwise false is passed.
            mActivity.onBridgeItemClicked("Bridge " + (position + 1), accessPoint.getIpAddress(), !TextUtils.isEmpty(BridgeMacFromTv) || isFromMenu ? mAHBridgeManager.isAccessPointConnected(accessPoint) : false, accessPoint, siblingFragName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkTvReachable(boolean isRetry, AppDevice appDevice) {
        TLog.d(LOG, "checkTvReachable:mTryReachTvCount=" + mTryReachTvCount);
        // The callback calls this method again on failure, up to the count limit; see the trace at
        // mTryReachTvCount. When the TV is reachable it goes on to the lock.
        AppUtils.checkIsTVRechableInTime(appDevice, 300, new TvReachability.TVReachabilityCallBack() {

            @Override
            public void isTvReachable(boolean isReachable) {
                TLog.d(LOG, "onActivityCreated:checkIsTVRechable:isReachable = " + isReachable);
                if (!isReachable) {
                    if (mTryReachTvCount <= TRY_REACH_TV_MAX_COUNT) {
                        mTryReachTvCount++;
                        checkTvReachable(isRetry, appDevice);
                    } else {
                        if (appDevice != null) {
                            resetAllTipsLayout();
                            mLinkStatus.setText(R.string.hue_fetch_settings_failed);
                            AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings", null, null, "ambilight_fetch_error_3");
                            mFailAndRetry.setVisibility(View.VISIBLE);
                            // Only a user retry explains the failure. A current BSSID that is null
                            // or differs from the one stored for the TV gives the wrong-network
                            // message; a matching BSSID gives the TV-offline message.
                            if (isRetry) {
                                String bssid = AppUtils.getBSSID(AppEngine.getInstance());
                                if (bssid == null || !bssid.equalsIgnoreCase(appDevice.getDbDevice().getBssId())) {
                                    TLog.i(LOG, "BSSID not same");
                                    mActivity.displayConnFailWifiMsg(appDevice.getDbDevice().getBssId());
                                } else {
                                    TLog.i(LOG, "BSSID same");
                                    mActivity.displayTvConnFailMsg();
                                }
                            }
                        }
                    }
                } else {
                    if (appDevice != null) {
                        getLockWithProgress();
                    } else {
                        TLog.i(LOG, "checkTvReachable:null==appDevice");
                    }
                }
            }
        });
    }

    private void getLockWithProgress() {
        // Shows the fetching panel, then sets the listener before acquireLock so the lock result
        // reaches mTvAmbilightHueConfigListener.
        resetAllTipsLayout();
        if (mActivity != null) {
            mActivity.dismissPtaDialog();
        }
        title.setText(R.string.hue_fetching_msg_title);
        desc.setText(R.string.hue_fetching_msg_des);
        mFetchingTips.setVisibility(View.VISIBLE);
        mAmbilightHueDataManager.setCurrentListener(mTvAmbilightHueConfigListener);
        mAmbilightHueDataManager.acquireLock();
    }

    private void checkWakeTv() {
        // Shows the fetch-failed panel plus a dialog naming the TV. A NullPointerException from a
        // missing selected device is caught, and then no dialog is shown.
        resetAllTipsLayout();
        if (mActivity != null) {
            mActivity.dismissPtaDialog();
        }
        mLinkStatus.setText(R.string.hue_fetch_settings_failed);
        mFailAndRetry.setVisibility(View.VISIBLE);
        try {
            String deviceName = getSelectedDevice().getDbDevice().getDeviceName();
            PTaDialogBuilder ptaDialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title));
            ptaDialogBuilder.setContent(String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg), deviceName))
                    .setPositiveButtonText(getResources().getString(R.string.button_ok))
                    .setNegativeButtonText(null).setCloseViewOnTopRight(false)
                    .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {

                        @Override
                        public void onPositiveButtonClick(Dialog dialog, View view) {
                            try {
                                dialog.dismiss();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "connetion_error_6");
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog, View view) {

                        }

                        @Override
                        public void onCrossButtonClick(Dialog dialog, View view) {
                            try {
                                dialog.dismiss();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .showDialog(getContext());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries the connection to one bridge: every tick reconnects until connected, and onFinish
     * decides between lamp setup and the list.
     */
    public class CountDownTimerTask extends CountDownTimer {

        private PHAccessPoint mAccessPoint;

        public CountDownTimerTask(long millisInFuture, long countDownInterval, PHAccessPoint accessPoint) {
            super(millisInFuture, countDownInterval);
            mAccessPoint = accessPoint;
        }
        @Override
        public void onTick(long millisUntilFinished) {
            TLog.i(LOG, "onTick");
            boolean isConnected = mAHBridgeManager.isAccessPointConnected(mAccessPoint);
            // Calling onFinish early on the first connected tick lets it cancel the timer, so the
            // framework does not call onFinish again at the end.
            if (isConnected) {
                onFinish();
            } else {
                TLog.i(LOG, "connect to bridge called");
                mAHBridgeManager.connectToBridge(mAccessPoint);
            }
        }

        @Override
        public void onFinish() {
            // The success path caches the bridge MAC and sets it on the Ambilight Hue instance
            // before saving the lamps.
            if (mAHBridgeManager.isAccessPointConnected(mAccessPoint) && AppEngine.getInstance() != null) {
                // Cancels this timer.
                cancel();
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC, mAccessPoint.getMacAddress());
                if (mAmbilightHueDataManager != null) {
                    mAmbilightHueDataManager.getAmbilightHueInstance().setBridge(mAccessPoint.getMacAddress());
                }
                if (LampsFromTv != null && mActivity != null) {
                    // Each bridge light gets the same default placement: left side up, same plane
                    // as the screen, not high, brightness 10.
                    if (LampsFromTv.size() == 0) {// no lamps from TV: default config for every bridge light
                        List<Lamp> list = new ArrayList<>();
                        for (PHLight phLight : mAHBridgeManager.getAllLights()) {
                            Lamp lamp = new Lamp();
                            lamp.setId(phLight.getIdentifier());
                            lamp.setAngle(HueBulbPlacementOverlay.BULB_ANGLE.LEFT_SIDE_UP.getTitle());
                            lamp.setDistance(HueBulbPlacementOverlay.BULB_DISTANCE.SAME_PLANE_AS_SCREEN.getTitle());
                            lamp.setIsHigh(false);
                            lamp.setBrightness(10);
                            list.add(lamp);
                        }
                        LampsFromTv = list;
                    }
                    AppUtils.setLampsToPreference(LampsFromTv);
                    // The selected-light set is filled only when none exists yet, and an empty set
                    // is stored as null.
                    if (JeevesPreferences.getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET) == null) {// no selected lights: save all light IDs
                        Set<String> set = new HashSet<>();
                        for(Lamp lamp: LampsFromTv){
                            set.add(lamp.getId());
                        }
                        JeevesPreferences.setStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET, set.size()==0?null:set);
                    }
                    // Lamp setup opens only when LampsFromTv is non-null. After a failed config
                    // fetch it is null, so the bridge is saved but the screen stays.
                    mActivity.launchHueLampConfigureFragment("");
                }
            } else {
                // `accessPoints` here is the field filled by displayBridgesFromOptions or
                // refreshHueList. When it is empty, the list shows just the bridge
                // this timer was trying.
                Log.i(LOG, "mAHBridgeManager is not AccessPointConnected mAccessPoint " + accessPoints + " =list  " + mAccessPoint);
                resetAllTipsLayout();
                // With no cached bridges the list shows just this bridge; otherwise it shows a
                // copy of the cached list.
                List<PHAccessPoint> accessPoints1 = new ArrayList<>();
                if (accessPoints == null || accessPoints.size() == 0) {
                    accessPoints1.add(mAccessPoint);
                } else {
                    if (accessPoints != null)
                        accessPoints1.addAll(accessPoints);
                }
                mBridgesListAdapter.updateData(accessPoints1);
            }
        }
    }
}
