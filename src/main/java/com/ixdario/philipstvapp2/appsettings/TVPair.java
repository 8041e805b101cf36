/*
 * Runs the screen for finding and connecting to a TV: a list of known devices with the selected
 * one first, a retry scan, a manual IP form and a QR code scanner. Engine-wide messages come in
 * through mMessageHandler, which is registered between onAttach and onDetach. Those messages
 * rebuild mDeviceList, refresh SettingsAdapter and switch which of the overlapping layouts is
 * visible. Tapping a device does one of three things: goes home, opens a pairing fragment, or
 * shows the progress overlay and polls reachability every 3 seconds until the TV answers or 20
 * retries run out. The visibility of mConnErrorView (the progress overlay) is the shared state
 * that many handlers check before they change the view.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ixdario.philipstvapp2.ConnectionFragment;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TVDiscoveryHelper;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualPairingManager;
import com.ixdario.philipstvapp2.nextgen.HomeFragment;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;
import com.ixdario.philipstvapp2.utils.viewUtils.BookButton;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import static com.ixdario.philipstvapp2.base.PermissionHelperFragmentActivity.AppPermissionVerifyState.GRANTED;
import static com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID.*;

/**
 * The four interfaces each feed one path: list taps arrive in onItemClick, engine messages in
 * handleMessage, the pin-entry callback in onDeviceSelectionConfirmed, and scanner results in
 * onScanQRCodeSuccess and the other QRCodeView.Delegate methods.
 */
public class TVPair extends BaseMainFragment implements AdapterView.OnItemClickListener, Handler.Callback, TvPairPinEntry.TvPairCallback, QRCodeView.Delegate {

    private static final String LOG = TVPair.class.getSimpleName();
    /**
     * Package id that launchPlayStoreForMRAApp appends to both the store-app link and the web
     * fallback link.
     */
    private static final String MY_REMOTE_PACKAGE_NAME = "philips.oneremote";
    private static final int TV_PAIR_PIN_ENTRY_DIALOG = 1;
    private static final int MANUAL_DEVICE_ENTRY_DIALOG = 1;
    /**
     * A raw message code used only on mMessageHandler. handleMessage tests it before mapping
     * msg.what to a MessageID, so it is handled without going through that mapping.
     */
    private static final int REFRESHING_TIMEOUT_EVENT = 1000;
    /**
     * 60 * 1000 = 60,000 ms. It is the pull-to-refresh timeout in releaseToRefresh and the delay
     * before handleRetry swaps the progress overlay back to the device list.
     */
    private static final long REFRESHING_RESET_TIME = 60 * 1000;
    /**
     * 2 * 10 * 1000 gives 20,000 ms.
     */
    private static final int OFFLINE_TV_TIMEOUT = 2 * 10 * 1000;

    /**
     * MessagePumpEngine routes these IDs to mMessageHandler; the same array is used both to add
     * the handler in onAttach and to remove it in onDetach, so the two sets match.
     */
    private static final MessageID[] MESSAGES = new MessageID[]{
            ADM_TV_CAPABILITY_ADDED,
            ADM_TV_CAPABILITY_LOST,
            AE_TV_SELECTION_CHANGE,
            JN_SERVICE_ADD,
            NM_WIFI_DISABLED,
            TV_DATA_MANAGER_READY,
            TV_NAME_CHANGED,
            AE_ALL_SERVICE_STARTED,
            MANUALY_ADDED_DEVICE_REQUESST,
            MANUALY_ADDED_DEVICE_SYSTEM_ERROR,
            TV_PAIR_NETWORK_ERROR,
            POLLING_TV_REACHABLE,
            MANUALY_ADDED_DEVICE_LIST_UPDATED };
    /**
     * Prefilled by initDefaultIPAddress with the phone's own network prefix, so the user only
     * types the last part of the address.
     */
    EditText mIPEdit;
    /**
     * Uses this fragment as its Handler.Callback and is bound to the looper of the thread that
     * constructs the fragment. It carries engine messages, the refresh timeout and every delayed
     * runnable posted here, so onDetach can cancel them all at once.
     */
    private final Handler mMessageHandler = new Handler(this);
    private ListView mSettingsList = null;
    private RelativeLayout mDeviceListView = null;
    private Button mManualPairConnect;
    private SettingsAdapter mSettingsAdapter = null;
    /**
     * Shared by SettingsAdapter, onItemClick, onTVAvailable and updateTvPairing, so list positions
     * and adapter rows index the same list. It is rebuilt by updateDeviceList and stays null when
     * no engine is available.
     */
    private List<AppDevice> mDeviceList = null;
    /**
     * Told in onTVAvailable whether a refresh is still running or has finished.
     */
    private OnRefreshUpdateListener mOnRefreshUpdateListener = null;
    private LinearLayout mPairingRetryWrapper = null;
    /**
     * True from releaseToRefresh until the REFRESHING_TIMEOUT_EVENT fires; onAttach and onPause
     * also clear it. It also turns off overscroll through isOverscrollRequired.
     */
    private boolean mIsRefreshing = false;
    /**
     * Progress overlay shown while a connection or rescan is under way. handleMessage, onPause and
     * onResume read its visibility to decide whether to touch the list.
     */
    private RelativeLayout mConnErrorView = null;
    private RelativeLayout mTVPairMainLayout = null;
    /**
     * Kept so a later reachable or capability-added message can dismiss it, and so
     * showConnectionFailedDialog does not stack a second copy.
     */
    private Dialog mConnectionFailureDialog = null;
    /**
     * Set in onAttach and cleared in onDetach. Async callbacks check it for null to ignore results
     * that arrive after the fragment is detached.
     */
    private JeevesLauncherActivity mActivity;
    private LinearLayout mManualPairLayout;
    private TextView mProgressTitle1;
    private TextView mProgressTitle2;
    private RelativeLayout mQRCodeInstruction;
    private ZXingView zbarview;
    private BookButton find_tv_one;
    private BookButton find_tv_two;
    private BookButton find_tv_three;

    /**
     * Reused while showing, so repeated taps on the find-TV buttons open at most one dialog.
     */
    private FindTvDialog mFindTvDialog;

    private View mRootView;
    /**
     * Captured in handleTopBar so onDestroyView can bring the more-menu icon back on leaving this
     * screen.
     */
    private TopBar topbar;
    /**
     * Set when the screen opens after a QR pairing failure. While true, onTVAvailable returns
     * early so the failure view stays up; only the retry or manual choice for enterType 1 in
     * findTv clears it.
     */
    private boolean mLaunchByQRCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TLog.i(LOG, "onCreateView()");

        // Sends a system-info request to the JSON port of each address in TVDiscoveryHelper.ipList
        // with the flag set to false; the manual Connect button sends the same call with true.
        int size = TVDiscoveryHelper.ipList.size();
        for (int i = 0; i < size; i++) {
            ManualPairingManager.getSystemInfo(null, TVDiscoveryHelper.ipList.get(i).toString(), String.valueOf(NsdConst.DEFAULT_JSON_PORT), false, SystemInfoService.REQUEST_TYPE.HTTP_JSON, null);
        }

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.pair_tv, container, false);
        mSettingsList = mRootView.findViewById(R.id.tv_list);
        mDeviceListView = mRootView.findViewById(R.id.device_list);
        mManualPairLayout = mRootView.findViewById(R.id.manual_pair_layout);
        mManualPairLayout.setVisibility(View.GONE);
        mIPEdit = mRootView.findViewById(R.id.manual_pair_ip_text);
        initDefaultIPAddress();
        initQRCodeModule();
        mManualPairConnect = mRootView.findViewById(R.id.btn_connect);
        // Reads the text from the view at click time. A valid IPv4 or IPv6 string starts the
        // system-info request and swaps the form for the progress overlay; anything else only
        // shows the invalid-address dialog.
        mManualPairConnect.setOnClickListener((v) -> {
                    String ip = ((EditText) mRootView.findViewById(R.id.manual_pair_ip_text)).getText().toString();
                    if (AppUtils.isValidIPV4address(ip) || AppUtils.isValidIPV6Address(ip)) {
                        ManualPairingManager.getSystemInfo(null, ip, String.valueOf(NsdConst.DEFAULT_JSON_PORT), true, SystemInfoService.REQUEST_TYPE.HTTP_JSON, null);
                        mManualPairLayout.setVisibility(View.GONE);
                        String strPairTitle = getResources().getString(R.string.connection_pair_progress_title);
                        updateProgressTitleOne(strPairTitle);
                        updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                        // mConnErrorView is assigned further down in onCreateView, but this lambda
                        // only runs on a click, after the view has been built.
                        mConnErrorView.setVisibility(View.VISIBLE);
                    } else {
                        showErrorIPAddress();
                    }
                }
        );
        find_tv_one = mRootView.findViewById(R.id.find_tv_one);
        find_tv_two = mRootView.findViewById(R.id.find_tv_two);
        find_tv_three = mRootView.findViewById(R.id.find_tv_three);
        // Each button passes its own enterType (1, 2 or 3); findTv uses it to decide which layer
        // to hide before a retry or a manual entry.
        find_tv_one.setOnClickListener((v) -> findTv(1));
        find_tv_two.setOnClickListener((v) -> findTv(2));
        find_tv_three.setOnClickListener((v) -> findTv(3));
        mPairingRetryWrapper = mRootView.findViewById(R.id.pairing_retry_wrapper);

        // Fills mDeviceList before any adapter exists; onActivityCreated creates SettingsAdapter
        // over the same list.
        updateDeviceList();

        mConnErrorView = mRootView.findViewById(R.id.connection_error_lyt);
        mTVPairMainLayout = mRootView.findViewById(R.id.tv_pair_main_lyt);

        mProgressTitle1 = mRootView.findViewById(R.id.pu_title1);
        mProgressTitle2 = mRootView.findViewById(R.id.pu_title2);
        ImageView mConnErrorCancelButton = mRootView.findViewById(R.id.cd_close);
        // The overlay's close button acts as back by going through the activity's onBackPressed.
        mConnErrorCancelButton.setOnClickListener(v -> {
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
        });

        // An empty list starts a full rescan. A non-empty or null list only rescans the manually
        // paired devices, and only if an engine exists.
        if (mDeviceList != null && mDeviceList.isEmpty()) {
            MessagePumpEngine.sendAppMessage(RESCAN_DEVICES);
        } else {
            if (getEngine() != null) {
                getEngine().getManualPairingManager().rescanAllManualyPairedDevices();
            }

        }
        // Order matters: onTVAvailable hides the QR failure view and sets the list layers first,
        // then handleQRCodeError can show the failure view again when the activity reports a QR
        // pairing error.
        onTVAvailable();
        handleQRCodeError();
        return mRootView;
    }

    private void findTv(int enterType) {
        // A new dialog is built only when none is showing. enterType is captured by the listener,
        // so each dialog remembers which button opened it.
        if (mFindTvDialog == null || !mFindTvDialog.isShowing()) {
            mFindTvDialog = new FindTvDialog(mActivity, enterType);
            mFindTvDialog.setOnClickListener(new FindTvDialog.OnClickListener() {
                @Override
                public void click(int type) {
                    // type: 1 = retry, 2 = manual entry, 3 = QR code
                    switch (type) {
                        case 1:
                            // On retry, enterType picks the layer to clear: 1 drops the QR-launch
                            // flag and the QR failure view, 2 hides the retry wrapper, 3 hides the
                            // device list. handleRetry then runs.
                            switch (enterType) {
                                case 1:
                                    mLaunchByQRCode = false;
                                    mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.GONE);
                                    handleRetry();
                                    break;
                                case 2:
                                    mRootView.findViewById(R.id.pairing_retry_wrapper).setVisibility(View.GONE);
                                    handleRetry();
                                    break;
                                case 3:
                                    mDeviceListView.setVisibility(View.GONE);
                                    handleRetry();
                                    break;
                            }
                            break;
                        case 2:
                            // For manual entry, only enterType 1 also clears the QR-launch state
                            // first; 2 and 3 go straight to the manual form.
                            switch (enterType) {
                                case 1:
                                    mLaunchByQRCode = false;
                                    mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.GONE);
                                    showManualFindTV();
                                    break;
                                case 2:
                                case 3:
                                    showManualFindTV();
                                    break;
                            }
                            break;
                        case 3:
                            handleFindTVByQRCodeClick();
                            break;
                    }
                }

                @Override
                public void cancel() {

                }
            });
            mFindTvDialog.show();
        }
    }

    /**
     * Wires the scanner view's delegate to this fragment and sets the scan button's permission
     * flow. With camera permission the scanner starts at once. Without it, on API 23 and above the
     * explanation dialog in showCamera is shown; below that, the stored request flag picks between
     * the app's system settings page and a direct request.
     */
    private void initQRCodeModule() {
        mQRCodeInstruction = mRootView.findViewById(R.id.pair_with_qr_code_view);
        zbarview = mRootView.findViewById(R.id.zbarview);
        zbarview.setDelegate(this);
        mRootView.findViewById(R.id.btn_scan_button).setOnClickListener(v -> {
            TLog.d(LOG, " CAMERA btn_scan_button ");
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TLog.d(LOG, " CAMERA showCamera ");
                    showCamera();
                } else {
                    TLog.d(LOG, " CAMERA else ");
                    // Once a request has been recorded, this path sends the user to the app's
                    // details page in system settings instead of asking again.
                    if (JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_CAMERA_PERMISSION_REQUEST)) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        mActivity.requestCameraPermission(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                            @Override
                            public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState appPermissionVerifyState, String[] strings, int[] ints) {
                                if (appPermissionVerifyState == GRANTED) {
                                    handleQRCodeStart();
                                }
                                // The flag is stored after any answer, granted or not, so the next
                                // tap without permission opens the settings page.
                                JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_CAMERA_PERMISSION_REQUEST,true);
                            }
                        });
                    }
                }
            } else {
                handleQRCodeStart();
            }
        });
    }

    /**
     * Shows an explanation dialog before the runtime camera request. The delay between showing it
     * and tapping OK is logged as an analytics bucket, and OK then requests the permission.
     */
    private void showCamera() {
        String cameraTitle = getString(R.string.camera_title);
        String cameraHint = getString(R.string.camera_hint);
        String cameraOK = getString(R.string.button_ok);
        // Captured once when the dialog is built; the OK handler closes over it to measure how
        // long the dialog stayed up.
        long systemTime1 = System.currentTimeMillis();
        new PTaDialogBuilder(cameraTitle).setContent(cameraHint).setPositiveButtonText(cameraOK).setCloseViewOnTopRight(false).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
            @Override
            public void onCrossButtonClick(Dialog dialog, View v) {
                TLog.d(LOG, " CAMERA onCrossButtonClick ");
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClick(Dialog dialog, View v) {
                TLog.d(LOG, " CAMERA onNegativeButtonClick ");
                AnalyticsUtils.traceToGA("camera_permission_not_allow", null, null, null);
                dialog.dismiss();
            }

            @Override
            public void onPositiveButtonClick(Dialog dialog, View v) {
                TLog.d(LOG, " CAMERA onPositiveButtonClick ");
                long systemTime2 = System.currentTimeMillis();
                // Integer division truncates to whole seconds. For example, 4,999 ms gives 4 and
                // falls in the under-5-seconds bucket, and 42,300 ms gives 42 and falls in the
                // 30–60 seconds bucket.
                long time = (systemTime2 - systemTime1) / 1000;
                TLog.d(LOG, " systemTime2 = " + systemTime2 + " , systemTime1 = " + systemTime1 + " , time = " + time);
                if (time < 5) {
                    AnalyticsUtils.traceToGA("camera_description_showtime_5s", null, null, null);
                } else if (time >= 5 && time < 30) {
                    AnalyticsUtils.traceToGA("camera_description_showtime_5_30s", null, null, null);
                } else if (time >= 30 && time < 60) {
                    AnalyticsUtils.traceToGA("camera_description_showtime_30_60s", null, null, null);
                } else if (time >= 60 && time < 120) {
                    AnalyticsUtils.traceToGA("camera_description_showtime_1_2min", null, null, null);
                } else if (time >= 120) {
                    AnalyticsUtils.traceToGA("camera_description_showtime_2_min_more", null, null, null);
                }
                ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA);
                // A grant starts the scanner right away; a denial is only logged. Either way the
                // request flag is stored.
                mActivity.requestCameraPermission(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                    @Override
                    public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState appPermissionVerifyState, String[] strings, int[] ints) {
                        TLog.d(LOG, " CAMERA onAppPermissionResult state = " + appPermissionVerifyState);
                        if (appPermissionVerifyState == GRANTED) {
                            AnalyticsUtils.traceToGA("camera_permission_allow", null, null, null);
                            handleQRCodeStart();
                        } else {
                            AnalyticsUtils.traceToGA("camera_permission_not_allow", null, null, null);
                        }
                        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_CAMERA_PERMISSION_REQUEST,true);
                    }
                });
                dialog.dismiss();
            }
        }).showDialog(getContext());
    }

    /**
     * Auto-pairing is off while the camera scans. onScanQRCodeSuccess, back, onPause and the QR
     * error dialog's OK turn it back on.
     */
    private void handleQRCodeStart() {
        mQRCodeInstruction.setVisibility(View.GONE);
        zbarview.setVisibility(View.VISIBLE);
        zbarview.startCamera();
        AppEngine.getInstance().setAutoPair(false);
        // Begins decoding frames; results come back through onScanQRCodeSuccess, or
        // onScanQRCodeOpenCameraError if the camera cannot be opened.
        zbarview.startSpotAndShowRect();
    }

    /**
     * Hides every other layer (QR failure, retry wrapper, device list, scanner, manual form,
     * progress overlay) and leaves only the QR instruction. It is used by the find-TV dialog, by
     * failed scan parsing and by back from the camera.
     */
    private void handleFindTVByQRCodeClick() {
        mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.GONE);
        mPairingRetryWrapper.setVisibility(View.GONE);
        mDeviceListView.setVisibility(View.GONE);
        zbarview.setVisibility(View.GONE);
        mManualPairLayout.setVisibility(View.GONE);
        mConnErrorView.setVisibility(View.GONE);
        mQRCodeInstruction.setVisibility(View.VISIBLE);
    }

    private void handleQRCodeError() {
        // Consumes a one-shot error left by the activity. Any value other than NA shows the QR
        // failure view, sets mLaunchByQRCode, shows the error dialog, then resets the activity
        // value to NA.
        if (mActivity.getQRPairingFail() != JeevesLauncherActivity.QRPairError.NA) {
            mPairingRetryWrapper.setVisibility(View.GONE);
            mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.VISIBLE);
            mDeviceListView.setVisibility(View.GONE);
            mLaunchByQRCode = true;
            // Must run before setQRPairingFail(NA) below, because handleQRPairError reads the same
            // value to choose its message; once reset, every error would show the expired-PIN
            // text.
            handleQRPairError();
            mActivity.setQRPairingFail(JeevesLauncherActivity.QRPairError.NA);
        }
    }

    private void handleQRPairError() {
        // NO_IN_SAME_NETWORK shows the same-network text; every other error shows the expired-PIN
        // text.
        String content = mActivity.getQRPairingFail() == JeevesLauncherActivity.QRPairError.NO_IN_SAME_NETWORK ? getResources().getString(R.string.connect_device_to_same_network) : getResources().getString(R.string.qr_pin_expired);
        new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title)).setContent(content).setPositiveButtonText(getResources().getString(R.string.button_ok)).setNegativeButtonText(null).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
            @Override
            public void onCrossButtonClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClick(Dialog dialog, View v) {

            }

            @Override
            public void onPositiveButtonClick(Dialog dialog, View v) {
                // Only OK turns auto-pairing back on; the cross button just dismisses.
                if (AppEngine.getInstance() != null) {
                    AppEngine.getInstance().setAutoPair(true);
                }
                dialog.dismiss();
            }
        }).showDialog(getContext());
    }

    private void handleRetry() {
        // Without internet the activity shows its connection dialog and no rescan is sent.
        if (!SingletonProxy.hasInternetConnection()) {
            mActivity.checkAndShowConnectiondialog();
            return;
        }
        mPairingRetryWrapper.setVisibility(View.GONE);
        MessagePumpEngine.sendAppMessage(RESCAN_DEVICES);
        if (getActivity() != null) {
            String strPairTitle = getActivity().getResources().getString(R.string.connection_pair_progress_title);
            updateProgressTitleOne(strPairTitle);
            updateProgressTitleTwo(getActivity().getResources().getString(R.string.connection_to_info));
            mConnErrorView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.GONE);

            int size = TVDiscoveryHelper.ipList.size();
            for (int i = 0; i < size; i++) {
                ManualPairingManager.getSystemInfo(null, TVDiscoveryHelper.ipList.get(i).toString(), String.valueOf(NsdConst.DEFAULT_JSON_PORT), false, SystemInfoService.REQUEST_TYPE.HTTP_JSON, null);
            }
            // After 60 s the progress overlay is replaced by the device list whatever the rescan
            // found; onDetach cancels this runnable if the fragment leaves first.
            mMessageHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mConnErrorView.setVisibility(View.GONE);
                    mDeviceListView.setVisibility(View.VISIBLE);

                }
            }, REFRESHING_RESET_TIME);
        }
    }

    /**
     * Shown both for text that fails local validation and when the engine reports
     * MANUALY_ADDED_DEVICE_SYSTEM_ERROR for a manual address.
     */
    private void showErrorIPAddress() {
        new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title)).setContent(String.format(getResources().getString(R.string.manual_pairing_valid_ip))).setPositiveButtonText(getResources().getString(R.string.button_ok)).setNegativeButtonText(null).setCloseViewOnTopRight(false).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
            @Override
            public void onCrossButtonClick(Dialog dialog, View v) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClick(Dialog dialog, View v) {

            }

            @Override
            public void onPositiveButtonClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }).showDialog(getContext());
    }

    /**
     * Prefills the manual IP field with the Wi‑Fi address minus its last part. IPv4 is preferred
     * over IPv6, and nothing changes when neither address exists.
     */
    private void initDefaultIPAddress() {
        InetAddress address = null;
        boolean bIPv4 = false;
        if (AppUtils.getWifiInetAddress(Inet4Address.class) != null) {
            address = AppUtils.getWifiInetAddress(Inet4Address.class);
            bIPv4 = true;
        } else if (AppUtils.getWifiInetAddress(Inet6Address.class) != null) {
            address = AppUtils.getWifiInetAddress(Inet6Address.class);
            bIPv4 = false;
        } else {
            return;
        }
        if (address == null) {
            return;
        }
        String hostAddress = address.getHostAddress();
        String ip_sub = "";
        // For an IPv4 host address a.b.c.d, the cut at the last '.' leaves "a.b.c." in the field.
        // IPv6 is cut the same way at the last ':'.
        if (bIPv4) {
            int index1 = hostAddress.lastIndexOf(".");
            ip_sub = hostAddress.substring(0, index1) + ".";
        } else {
            int index2 = hostAddress.lastIndexOf(":");
            ip_sub = hostAddress.substring(0, index2) + ":";
        }
        mIPEdit.requestFocus();
        mIPEdit.setText(ip_sub);
        // Puts the caret after the prefix so typing continues where the host part goes.
        mIPEdit.setSelection(ip_sub.length(), ip_sub.length());
        // Hides the soft keyboard when the field loses focus; the input manager lookup is
        // null-checked.
        mIPEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mIPEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    /**
     * Prefills the address again each time the form opens, then hides the progress overlay and the
     * main layout so only the form shows.
     */
    private void showManualFindTV() {
        mManualPairLayout.setVisibility(View.VISIBLE);
        initDefaultIPAddress();
        mConnErrorView.setVisibility(View.GONE);
        mTVPairMainLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // Created here rather than in onCreateView, so mSettingsAdapter is null until this runs;
        // handleMessage checks it for null before refreshing.
        mSettingsAdapter = new SettingsAdapter();
        mSettingsList.setAdapter(mSettingsAdapter);
        mSettingsList.setOnItemClickListener(this);
    }


    /**
     * Chooses between the device list and the retry wrapper by whether mDeviceList has entries,
     * then reports refresh progress to the listener. The whole switch is skipped while the QR
     * instruction is showing or after a QR-launch failure.
     */
    private void onTVAvailable() {
        if (mLaunchByQRCode) {
            return;
        }
        mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.GONE);
        if (mSettingsList != null && mQRCodeInstruction.getVisibility() != View.VISIBLE) {
            if (mDeviceList != null && !mDeviceList.isEmpty()) {
                mPairingRetryWrapper.setVisibility(View.GONE);
                mDeviceListView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE instead of GONE keeps the list's space in the layout while the retry
                // wrapper is shown.
                mDeviceListView.setVisibility(View.INVISIBLE);
                mPairingRetryWrapper.setVisibility(View.VISIBLE);
            }

        }

        // With no refresh running the listener hears onRefreshComplete; while one is running it
        // hears onRefreshing.
        if (mOnRefreshUpdateListener != null) {
            if (!mIsRefreshing) {
                mOnRefreshUpdateListener.onRefreshComplete();
            } else {
                mOnRefreshUpdateListener.onRefreshing();
            }
        }
    }

    public void setOnRefreshUpdateListener(OnRefreshUpdateListener listener) {
        mOnRefreshUpdateListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        TLog.d(LOG, "onAttach()");
        super.onAttach(context);

        mIsRefreshing = false;
        // Registered here and removed in onDetach, so engine messages reach the fragment only
        // while it is attached.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        // This cast throws if the host activity is not a JeevesLauncherActivity.
        mActivity = (JeevesLauncherActivity) context;

    }


    @Override
    public void onPause() {
        mIsRefreshing = false;
        // A visible scanner means the camera is running. It is stopped and auto-pairing turned
        // back on, but the view stays visible so onResume can restart it.
        if (zbarview.getVisibility() == View.VISIBLE) {
            zbarview.stopCamera();
            AppEngine.getInstance().setAutoPair(true);
        }
        // While the progress overlay is up the layers are left alone, so a connection in progress
        // is not hidden by the list.
        if (mConnErrorView.getVisibility() != View.VISIBLE) {
            onTVAvailable();
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TLog.d(LOG, "onDetach()");
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        // A null token removes every pending message and runnable on this handler, including the
        // refresh timeout, the retry swap and the reachability polls.
        mMessageHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        // topbar is only set by handleTopBar, so the icon is restored only if that ran.
        if (topbar != null) {
            topbar.showMoreMenuIcon();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the scanner view's resources when the fragment itself is destroyed, not just
        // its view.
        zbarview.onDestroy();
        super.onDestroy();
    }

    public enum SETTINGS {
        PAIR_TV, VOICE_LANGAUGE, VIDEO_TRANSCODING, APP_LOCK;
    }

    /**
     * Opens the store app page for MY_REMOTE_PACKAGE_NAME. When no activity handles the market
     * scheme, ActivityNotFoundException is caught and the same page is opened through the web
     * link.
     */
    private void launchPlayStoreForMRAApp() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + MY_REMOTE_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + MY_REMOTE_PACKAGE_NAME)));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDeviceList directly, since SettingsAdapter shows that same list in
        // order.
        AppDevice tvDevice = mDeviceList.get(position);
        // Analytics: change TV connection
        AnalyticsUtils.traceToGA("change_tv_connection", null, null, null);
        // A TV on another network is ignored silently, after the analytics event.
        if (!AppUtils.isTvInSameNetwork(tvDevice)) {
            return;
        }
        if (!SingletonProxy.hasInternetConnection()) {
            if (mActivity != null) {
                mActivity.checkAndShowConnectiondialog();
            }
            return;
        }
        // Without JSON_NOTIFICATION the TV is treated as offline (the adapter colours it so). On
        // the same Wi‑Fi, retrySendingWOWPackets is called, the progress overlay shown and
        // reachability polled with onselected true, so the tapped device becomes selected once it
        // answers.
        if (!tvDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            if (isSameWifi()) {
                mActivity.retrySendingWOWPackets(tvDevice);
                updateTvPairing();
                mTVPairMainLayout.setVisibility(View.GONE);
                updateProgressTitleOne(getResources().getString(R.string.connection_to_title) + " " + tvDevice.getDbDevice().
                        getDeviceName());
                updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                mConnErrorView.setVisibility(View.VISIBLE);
                // Check if tv is reachable or not and display error dialog.
                checkIfTvIsReachable(tvDevice, true, false);
            } else {
                // On a different Wi‑Fi, the message uses the BSSID stored for the currently
                // selected device, not the tapped one; nothing is shown when there is no
                // selection.
                if (mActivity != null && mActivity.getEngine() != null && mActivity.getEngine().getSelectedDevice() != null) {
                    String bssId = mActivity.getEngine().getSelectedDevice().getDbDevice().getBssId();
                    mActivity.displayConnFailWifiMsg(bssId);
                }
            }
        } else {
            updateTvPairing();
            // Tapping the device that is already selected (serials compared ignoring case) just
            // marks it powered and goes home; any other device goes through handleDeviceSelection.
            if (getSelectedDevice() != null && tvDevice.getSerialNumber().
                    equalsIgnoreCase(getSelectedDevice().getSerialNumber())) {

                mActivity.setTVPowerState(tvDevice, true);
                mActivity.handleRootMenuClicked(HomeFragment.HOME_ITEMS.HOME);
            } else {
                handleDeviceSelection(tvDevice);
            }
        }
    }

    /**
     * True only when an engine has a selected device, Wi‑Fi is on, and the phone's current BSSID
     * is either empty or equal (ignoring case) to the BSSID stored for the selected device. Any
     * missing piece gives false.
     */
    public boolean isSameWifi() {
        if (mActivity.getEngine() != null && mActivity.getEngine().getSelectedDevice() != null && SingletonProxy.isWifiEnabled()) {
            String bssId = mActivity.getEngine().getSelectedDevice().getDbDevice().getBssId();
            String mBSSId = AppUtils.getBSSID(mActivity);

            // An empty current BSSID counts as a match, so when it cannot be read the code acts as
            // if the phone is on the same network.
            if (TextUtils.isEmpty(mBSSId)) {
                return true;
            } else if (!TextUtils.isEmpty(mBSSId) && mBSSId.equalsIgnoreCase(bssId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * true shows the progress overlay titled with the selected device name and starts polling.
     * false returns to the main layout. It does nothing until both layouts have been found in
     * onCreateView.
     */
    private void handlePowerStateChanged(boolean powerState) {
        if (mTVPairMainLayout == null || mConnErrorView == null) {
            return;
        }
        AppDevice device = null;
        if (powerState) {
            if (mActivity != null && isAdded()) {
                device = getSelectedDevice();
                if (device != null && device.getDbDevice() != null) {
                    String strPairTitle = getResources().getString(R.string.connection_to_title) + " " + device.getDbDevice().getDeviceName();
                    updateProgressTitleOne(strPairTitle);
                    updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                }
            }
            mTVPairMainLayout.setVisibility(View.GONE);
            mConnErrorView.setVisibility(View.VISIBLE);
            // Without a selected device that has a database entry, polling runs with isScanning
            // true, so a timeout reopens the TV list after 30 s instead of showing the named
            // failure dialog.
            if (device != null && device.getDbDevice() != null) {
                checkIfTvIsReachable(getSelectedDevice(), false, false);
            } else {
                checkIfTvIsReachable(getSelectedDevice(), false, true);
            }
        } else {
            mTVPairMainLayout.setVisibility(View.VISIBLE);
            mConnErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the main layout, then chooses one outcome: an incompatibility alert, the pairing
     * fragment, or direct selection. Direct selection needs an engine and otherwise does nothing.
     */
    private void handleDeviceSelection(AppDevice tvDevice) {
        mTVPairMainLayout.setVisibility(View.VISIBLE);
        mConnErrorView.setVisibility(View.GONE);
        mManualPairLayout.setVisibility(View.GONE);
        if (tvDevice != null) {
            String modelNumber = tvDevice.getDbDevice().getModelNumber();
            // Example: JSON version 4 with model number null, or one not starting with "1_", gets
            // the alert; version 4 with a "1_" model, or any version 5 or higher, goes on to the
            // pairing check.
            if (tvDevice.getDbDevice().getJsonVersion() < 5 && (modelNumber == null || !modelNumber.startsWith("1_"))) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.connection_pairing_not_compatable).setPositiveButton(R.string.button_ok, new NoActionOnClickListener()).create().show();
            } else if (tvDevice.isPairingRequired() && !tvDevice.isPaired()) {
                onDevicePairingRequest(tvDevice);
            } else {
                AppEngine engine = getEngine();
                if (engine != null) {
                    engine.setSelectedDevice(tvDevice);
                    onDeviceSelectionConfirmed(tvDevice);
                }
            }
        }
    }

    /**
     * Display the connection fragment for a device that needs pairing.
     */
    private void onDevicePairingRequest(AppDevice tvDevice) {
        ConnectionFragment fragment = new ConnectionFragment();
        tvDevice.getTvPairStatus();
        Bundle arg = new Bundle();
        // The bundle is empty; the device itself reaches ConnectionFragment through
        // setConnectionDevice.
        fragment.setArguments(arg);

        fragment.setConnectionDevice(tvDevice);
        mActivity.launchConnectionFragment(fragment, true);
    }

    @Override
    public void onDeviceSelectionConfirmed(AppDevice device) {
        device.getDbDevice().getModelNumber();
        if (mSettingsAdapter != null) mSettingsAdapter.notifyDataSetChanged();
        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_NO_CHANNELS, false);
    }

    /**
     * Rebuilds mDeviceList as accessible devices followed by non-accessible ones, drops entries
     * without a database device or name, and moves the selected device to the front.
     */
    private void updateDeviceList() {
        mDeviceList = null;

        AppEngine engine = getEngine();

        if (engine != null) {
            AppDevice selectedDevice = engine.getSelectedDevice();

            mDeviceList = engine.getDeviceManager().getAccessibleDevices();
            List<AppDevice> mNoAccessibleDeviceList = engine.getDeviceManager().getNoAccessibleDevices();
            mDeviceList.addAll(mNoAccessibleDeviceList);

            // Remove all devices which don't have database device and device name.
            List<AppDevice> mTempDeviceList = new ArrayList<>();
            // Iterating a copy lets entries be removed from mDeviceList without a
            // ConcurrentModificationException.
            mTempDeviceList.addAll(mDeviceList);
            for (AppDevice appDevice : mTempDeviceList) {
                if (appDevice.getDbDevice() == null || appDevice.getDbDevice().getDeviceName() == null) {
                    mDeviceList.remove(appDevice);
                }
            }
            // Every entry with the selected device's serial is removed and the selected device is
            // inserted at index 0, so it appears once and first. Example: accessible [A, B],
            // non-accessible [C], selected B gives [B, A, C].
            if (selectedDevice != null) {
                Iterator<AppDevice> iterator = mDeviceList.iterator();
                while (iterator.hasNext()) {
                    AppDevice iteratorDevice = iterator.next();

                    if (iteratorDevice != null && iteratorDevice.getSerialNumber() != null &&
                            iteratorDevice.getSerialNumber().equalsIgnoreCase(selectedDevice.getSerialNumber())) {
                        iterator.remove();
                    }
                }

                mDeviceList.add(0, selectedDevice);
            }
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == REFRESHING_TIMEOUT_EVENT) {
            mIsRefreshing = false;
            onTVAvailable();
            return true;
        }

        // Every other code is mapped to a MessageID; the switch covers the IDs in MESSAGES, and
        // any other value falls to default.
        MessageID msgId = MessageID.getID(msg.what);

        switch (msgId) {
            // The manual address got no valid system info: the error dialog is shown and the
            // manual form reopened over the hidden main layout and overlay.
            case MANUALY_ADDED_DEVICE_SYSTEM_ERROR:
                showErrorIPAddress();
                mTVPairMainLayout.setVisibility(View.GONE);
                mManualPairLayout.setVisibility(View.VISIBLE);

                mConnErrorView.setVisibility(View.GONE);
                break;
            case MANUALY_ADDED_DEVICE_REQUESST:
                // The engine sends the newly added device in msg.obj; it goes through the same
                // compatibility and pairing checks as a list tap.
                AppDevice device = (AppDevice) msg.obj;
                handleDeviceSelection(device);
                break;
            case POLLING_TV_REACHABLE:
            case ADM_TV_CAPABILITY_ADDED:
                // If a connection was in progress, this fragment is replaced by the TV list
                // fragment; any failure dialog is closed either way and the rows are rebuilt.
                if (mConnErrorView.getVisibility() == View.VISIBLE) {
                    launchTVPairFragment();
                }
                if (mConnectionFailureDialog != null)
                    mConnectionFailureDialog.dismiss();
                if (mSettingsAdapter != null) {
                    updateDeviceList();
                    mSettingsAdapter.notifyDataSetChanged();
                }
                break;
            case NM_WIFI_DISABLED:
                if (mSettingsAdapter != null) {
                    updateDeviceList();
                    mSettingsAdapter.notifyDataSetChanged();
                }
                break;
            // A new selection reorders the list, so it is rebuilt before the layers and retry
            // wrapper are recalculated.
            case AE_TV_SELECTION_CHANGE:
                if (mSettingsAdapter != null) {
                    updateDeviceList();
                    mSettingsAdapter.notifyDataSetChanged();
                }
                onTVAvailable();
                updateTvPairing();
                break;
            case TV_DATA_MANAGER_READY:
            case ADM_TV_CAPABILITY_LOST:
            case AE_ALL_SERVICE_STARTED:
            case MANUALY_ADDED_DEVICE_LIST_UPDATED:
            case JN_SERVICE_ADD:
                if (mSettingsAdapter != null) {
                    updateDeviceList();
                    mSettingsAdapter.notifyDataSetChanged();
                }
                // The list-or-retry switch is skipped while the progress overlay is up, but the
                // retry wrapper is still recalculated by updateTvPairing.
                if (mConnErrorView.getVisibility() != View.VISIBLE) {
                    onTVAvailable();
                }
                updateTvPairing();
                break;
            case TV_NAME_CHANGED:
                if (mSettingsAdapter != null)
                    mSettingsAdapter.notifyDataSetChanged();
                break;
            case TV_PAIR_NETWORK_ERROR:
                TLog.d(LOG, "TV_PAIR_NETWORK_ERROR");
                // Shows the QR failure view without resetting other layers.
                mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage also run for engine messages; only
        // the refresh timeout returns true.
        return false;
    }

    @Override
    public int getSortBarHeight() {
        return super.getSortBarHeight();
    }

    @Override
    public boolean isFullScreenView() {
        return true;
    }

    @Override
    public boolean isOverscrollRequired() {
        // Overscroll (pull to refresh) is off while a refresh is running, so releaseToRefresh
        // cannot be triggered again through it.
        return !mIsRefreshing;
    }

    /**
     * Sets up the given bar: all icons hidden, no left button, and the connection title.
     */
    @Override
    public void handleTopBarChanges(TopBar bar) {
        bar.hideAllIcon();
        bar.setupLeftButton(false);
        bar.hideRemoteIcon();
        bar.hideSearchIcon();
        bar.setTitle(getResources().getString(R.string.home_connection));
    }

    @Override
    public View getRefreshableView() {
        return null;
    }

    /**
     * Draws one row per mDeviceList entry and colours it by selection, Wi‑Fi state, capability and
     * pairing. getItem and getItemId are not used for lookups; onItemClick reads mDeviceList
     * itself.
     */
    class SettingsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mDeviceList == null) {
                return 0;
            } else {
                return mDeviceList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // getCount returns 0 for a null list, so this index only runs when the list exists.
            AppDevice device = mDeviceList.get(position);

            // Rows are recycled; a recycled view keeps the text color set for its earlier row
            // until this method sets it again.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_tv, parent, false);
            }

            TextView titleView = convertView.findViewById(R.id.tv_name);

            if (device == null) {
                return convertView;
            }

            // setText replaces any suffix a recycled row had appended, so suffixes do not pile up.
            titleView.setText(device.getDbDevice().getDeviceName());

            // For the selected device: no JSON_NOTIFICATION gives the offline color and suffix.
            // With the capability, either no pairing required or pairing required and done gives
            // the connected suffix and selected color.
            if (device.isSelectedDevice()) {

                if (!device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                    titleView.setTextColor(AppUtils.getColor(getResources(), R.color.tv_offline, null));
                    titleView.append(" " + getString(R.string.connection_offfline));
                } else {
                    // With the capability, pairing required but not yet paired matches neither
                    // branch, so no suffix is appended and no color is set here.
                    if (device.isPairingRequired() && device.isPaired()) {
                        titleView.append(" " + getResources().getString(R.string.connection_connected));
                        titleView.setTextColor(AppUtils.getColor(getResources(), R.color.tv_selected, null));
                    } else if (!device.isPairingRequired()) {
                        titleView.append(" " + getResources().getString(R.string.connection_connected));
                        titleView.setTextColor(AppUtils.getColor(getResources(), R.color.tv_selected, null));
                    }
                }
            } else {
                // For other devices, Wi‑Fi off makes every row offline-coloured; otherwise the
                // JSON_NOTIFICATION capability picks the normal or offline color.
                if (!SingletonProxy.isWifiEnabled()) {
                    titleView.setTextColor(AppUtils.getColor(getResources(), R.color.tv_offline, null));
                } else {
                    if (device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                        titleView.setTextColor(AppUtils.getColor(getResources(), R.color.tv_normal, null));
                        titleView.setText(device.getDbDevice().getDeviceName());
                    } else {
                        titleView.setTextColor(AppUtils.getColor(getResources(), R.color.tv_offline, null));
                    }
                }
            }

            return convertView;
        }

    }


    /**
     * Same setup as the one-argument version on the activity's own bar, plus hiding the more-menu
     * icon. It does nothing until both mActivity and mDeviceList exist.
     */
    @Override
    public void handleTopBarChanges() {
        if (mActivity == null || mDeviceList == null) {
            return;
        }
        TopBar topBar = mActivity.getTopBar();
        topBar.setTitle(getResources().getString(R.string.home_connection));
        topBar.hideAllIcon();
        topBar.setupLeftButton(false);
        topBar.hideRemoteIcon();
        topBar.hideSearchIcon();
        topBar.hideMoreMenuIcon();

    }

    @Override
    public void onResume() {
        super.onResume();
        // While a connection is in progress the list is left as is; otherwise it is rebuilt so
        // returning to the screen shows current devices.
        if (mConnErrorView.getVisibility() != View.VISIBLE) {
            updateDeviceList();
            mSettingsAdapter.notifyDataSetChanged();
        }
        // onPause stops the camera but leaves the view visible, so a visible scanner here means
        // scanning was interrupted and is started again.
        if (zbarview.getVisibility() == View.VISIBLE) {
            handleQRCodeStart();
        }
    }

    /**
     * Used for the incompatibility alert's OK button; it just cancels the dialog.
     */
    private static class NoActionOnClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Keeps a reference to the activity's bar for onDestroyView. The left button is shown only
     * when the device is not a phone.
     */
    @Override
    public void handleTopBar() {
        super.handleTopBar();
        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            topbar = ((JeevesLauncherActivity) activity).getTopBar();
            topbar.setupLeftButton(!SingletonProxy.isPhone());
            topbar.hideMoreMenuIcon();
            topbar.hideRemoteIcon();
            topbar.setTitle(getResources().getString(R.string.home_connection));
        }

    }

    /**
     * Starts at most one rescan at a time. Calls while a refresh is running only log. The timeout
     * clears the flag after 60 s through handleMessage, whether or not devices were found.
     */
    public void releaseToRefresh() {
        if (!mIsRefreshing) {
            TLog.i(LOG, "Rescan devices event sent");
            MessagePumpEngine.sendAppMessage(RESCAN_DEVICES);
            mIsRefreshing = true;

            mMessageHandler.sendEmptyMessageDelayed(REFRESHING_TIMEOUT_EVENT, REFRESHING_RESET_TIME);
        } else {
            TLog.i(LOG, "Rescan devices going on");
        }
    }

    /**
     * A null or empty mDeviceList shows the retry wrapper; otherwise it is hidden.
     */
    public void updateTvPairing() {
        if (mDeviceList != null && !mDeviceList.isEmpty()) {
            mPairingRetryWrapper.setVisibility(View.GONE);
        } else {
            mPairingRetryWrapper.setVisibility(View.VISIBLE);
        }
    }

    public void removeTvPairRetryScreen() {
        mPairingRetryWrapper.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host of the pull-to-refresh gesture; called from onTVAvailable.
     */
    public interface OnRefreshUpdateListener {
        public void onRefreshComplete();

        public void onRefreshing();
    }

    /**
     * The title views exist only after onCreateView, so calls before then do nothing.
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
     * Number of reachability retries done so far; the TV is checked again
     * every 3 seconds until it is reachable or the retries run out.
     */
    private static int secondTimecheckedForTVRechability = 0;

    /**
     * Polls until the selected TV is reachable with JSON_NOTIFICATION capability, then returns to
     * home. With 20 retries 3 s apart, the failure path is reached after about 60 s plus the time
     * the checks take. The counter is static, so it is shared by every instance and survives
     * fragment re-creation; it goes back to 0 on success or when the retries run out.
     */
    private void checkIfTvIsReachable(AppDevice appDevice, boolean onselected, boolean isScanning) {
        // The callback decides: success goes home, failure schedules another try on
        // mMessageHandler, and running out of retries shows the failure path.
        AppUtils.checkIsTVRechableInTime(appDevice, 500, new TvReachability.TVReachabilityCallBack() {
            @Override
            public void isTvReachable(boolean reachable) {
                TLog.d("isTVRechable ", "" + reachable);
                // Results that arrive after onDetach are ignored, and no further retry is
                // scheduled.
                if (mActivity != null) {
                    // Reachability alone is not enough: the device must also have
                    // JSON_NOTIFICATION and an engine must exist, or the attempt counts as a
                    // failure.
                    if (reachable && getEngine() != null && appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {

                        secondTimecheckedForTVRechability = 0;
                        handlePowerStateChanged(false);
                        mActivity.handleRootMenuClicked(HomeFragment.HOME_ITEMS.HOME);
                        // Only a device tapped in the list (onselected true) is made the
                        // selection; a poll started from the power-state path leaves the selection
                        // unchanged.
                        if (getEngine() != null && onselected) {
                            getEngine().setSelectedDevice(appDevice);
                        }

                    } else {
                        // TV not reachable yet, check again.
                        if (secondTimecheckedForTVRechability < 20) {
                            ++secondTimecheckedForTVRechability;
                            mMessageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Retries poll the tapped device when one was passed,
                                    // else re-read the selected device, which a scan may set.
                                    checkIfTvIsReachable(onselected ? appDevice : getSelectedDevice(), onselected, isScanning);
                                }
                            }, 3 * 1000);
                        } else {
                            // The counter is reset before the dialog so the next tap starts a
                            // fresh 20 retries.
                            secondTimecheckedForTVRechability = 0;
                            showConnectionFailedDialog(isScanning);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces this screen with the instance returned by ConnectionTvHueListFragment.getInstance,
     * under the CONNECTION menu name; it does nothing once detached.
     */
    public void launchTVPairFragment() {
        if (mActivity != null) {
            ConnectionTvHueListFragment connectOneFragment = ConnectionTvHueListFragment.getInstance();
            mActivity.launchHomeMenuFragmentsWithRePlace(connectOneFragment, HomeFragment.HOME_ITEMS.CONNECTION.name());
        }
    }

    /**
     * With a selected device and not scanning, the named failure dialog is shown. Otherwise the TV
     * list fragment is opened after 30 s. It does nothing when detached or not added.
     */
    private void showConnectionFailedDialog(boolean isScanning) {
        if (mActivity == null || !isAdded()) {
            return;
        }
        if (getSelectedDevice() != null && !isScanning) {
            // A failure dialog that is still showing is not replaced, so repeated timeouts do not
            // stack dialogs.
            if (mConnectionFailureDialog == null || !mConnectionFailureDialog.isShowing()) {
                // Falls back to the literal "TV" when the selected device has no database entry.
                String deviceName = getSelectedDevice().getDbDevice() != null
                        ? getSelectedDevice().getDbDevice().getDeviceName() : "TV";
                mConnectionFailureDialog = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title)).setContent(String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg), deviceName)).setPositiveButtonText(getResources().getString(R.string.button_ok)).setNegativeButtonText(null).setCloseViewOnTopRight(false).setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onCrossButtonClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View v) {

                    }

                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View v) {
                        // OK hides the progress overlay and shows the main layout again before
                        // logging the failure event.
                        handlePowerStateChanged(false);
                        dialog.dismiss();
                        AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "connetion_error_6");
                    }
                }).showDialog(getContext());
            }
        } else {
            mMessageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launchTVPairFragment();
                }
            }, 30 * 1000);


        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {

    }

    /**
     * The payload is handled first; then auto-pairing, turned off in handleQRCodeStart, is turned
     * back on and the camera stopped.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        TLog.d(LOG, "onScanQRCodeSuccess(): result:" + result);
        handleScanSuccess(result);
        AppEngine.getInstance().setAutoPair(true);
        zbarview.stopSpot();
        zbarview.stopCamera();
    }


    /**
     * Pulls an encrypted payload out of the scanned text, decrypts it to JSON and opens
     * ConnectionFragment with the TV details. Any exception, such as missing text after '=', a
     * missing key or a non-string value, sends the user back to the QR instruction view.
     */
    private void handleScanSuccess(String result) {
        try {
            // Only the text between the first and second '=' is used as the payload.
            String[] data = result.split("=");
            TLog.d(LOG, "data carried is :" + data[1]);
            String decodeString = data[1];
            // Spaces, or if there are none, "%20" sequences, are turned back into '+' before
            // decryption.
            if (data[1].contains(" ")) {
                decodeString = data[1].replace(" ", "+");
            } else if (data[1].contains("%20")) {
                decodeString = data[1].replace("%20", "+");
            }

            // A null result ends the method with no change to the screen.
            String jsonData = AppUtils.decryptJsonResponse(decodeString);

            TLog.d(LOG, "scheme data2 decrypted: " + (jsonData != null));

            if (jsonData != null) {
                JSONObject jsonObj = new JSONObject(jsonData);

                String tvName = (String) jsonObj.get("tv_network_name");

                // An empty or null network name is treated as a failed scan and goes back to the
                // QR instruction.
                if (TextUtils.isEmpty(tvName)) {
                    handleFindTVByQRCodeClick();
                } else {
                    ConnectionFragment connectionFragment = new ConnectionFragment();
                    Bundle arg = new Bundle();
                    // QR_SCANED marks this as a QR launch; the other keys hand over the address,
                    // pin, SSID, name and serial read from the JSON.
                    arg.putBoolean("QR_SCANED", true);
                    arg.putString("url", (String) jsonObj.get("ip"));
                    arg.putString("pin", (String) jsonObj.get("pin"));
                    arg.putString("SSID", (String) jsonObj.get("ssid"));
                    arg.putString("tv_name", tvName);
                    arg.putString("serial_number", (String) jsonObj.get("serial_number"));
                    connectionFragment.setArguments(arg);
                    mActivity.launchConnectionFragment(connectionFragment, true);
                }
            }
        } catch (Exception e) {
            handleFindTVByQRCodeClick();
        }
    }

    /**
     * Camera open failures are only logged; the scanner view stays as it was.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        TLog.d(LOG, "onScanQRCodeOpenCameraError()");
    }

    /**
     * Closes one layer per back press, in order: manual form, then camera, then QR instruction.
     * Returns true when a layer was closed and false to let the caller handle back.
     */
    public boolean handleBackKey() {
        if (mManualPairLayout.getVisibility() == View.VISIBLE) {
            mManualPairLayout.setVisibility(View.GONE);
            mTVPairMainLayout.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.QR_scan_fail).setVisibility(View.GONE);
            onTVAvailable();
            return true;
        }
        // Back from the camera lands on the QR instruction view, so a second back closes that as
        // well.
        if (zbarview.getVisibility() == View.VISIBLE) {
            zbarview.stopCamera();
            AppEngine.getInstance().setAutoPair(true);
            handleFindTVByQRCodeClick();
            return true;
        }
        if (mQRCodeInstruction.getVisibility() == View.VISIBLE) {
            mQRCodeInstruction.setVisibility(View.GONE);
            onTVAvailable();
            return true;
        }
        return false;
    }

    /**
     * Always reports the top.
     */
    @Override
    public boolean isAtTop() {
        return true;
    }
}
