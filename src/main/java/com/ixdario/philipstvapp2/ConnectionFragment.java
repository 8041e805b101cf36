/*
 * Drives the screen that connects the app to a TV and pairs with it. onCreateView picks one of
 * three routes: QR arguments (check the network, fetch system info, then broadcast the result), no
 * arguments (start discovery and poll the saved TV's reachability), or plain arguments (pick a
 * device and run the pairing state machine in updateScreen). Results from other components arrive
 * as MessagePumpEngine messages on mMessageHandler, which is registered in onAttach and
 * unregistered in onDetach. Delayed retries, progress ticks and reachability polls are all posted
 * to that same handler, so onDetach cancels them together. Success paths hand the device to the
 * engine and replace this screen with the TV/Hue list or the home screen.
 */
package com.ixdario.philipstvapp2;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdario.philipstvapp2.appsettings.ConnectionTvHueListFragment;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TVDiscoveryHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVPair.TvPairHelper;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualPairingManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualTVDiscoveryService;
import com.ixdario.philipstvapp2.nextgen.HomeFragment;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.remotecontrol.PTAControlKeyPad;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.AppDeviceManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TvConnectionManager;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

public class ConnectionFragment extends BaseFragment implements Handler.Callback, PTAControlKeyPad.IPTAControlKeyPadListener,
        View.OnClickListener {
    private final static String LOG = ConnectionFragment.class.getSimpleName();
    /**
     * Delay in milliseconds (30 s) used both before falling back to the TV list after a scan and
     * before retrying a concurrent pairing.
     */
    private static final int DELAY = 30000;
    /**
     * Progress units for the pairing wait; setProgressMax multiplies it by 100, so the bar's
     * maximum is 70000 and playProgress needs 700 ticks of about 100 ms (roughly 70 s) to fill it.
     */
    private static final int PAIRING_TIME_OUT = 700;
    /**
     * Exact length a typed PIN must have before it is sent to the TV; any other length shows the
     * invalid-PIN dialog instead.
     */
    private static final int TV_PIN_LEN = 4;
    /**
     * Static, so the flag is shared by every instance and survives recreation of the fragment;
     * updateScreen and onCreateView check it to avoid starting a second pairing round, and
     * onDetach and the click handlers reset it.
     */
    private static boolean isPairing = false;
    private static final int FIRST_DEVICE = 0;
    /**
     * Count of consecutive failed reachability checks. It is static, so it is shared across
     * instances; it is reset to 0 on success and when the failure dialog is shown.
     */
    private static int TVRechabilitycheckTime = 0;
    private RelativeLayout mConnectionLayout;

    /**
     * Reference to title TextView in connection fragment
     */
    private TextView mProgressTitle1;
    private TextView mProgressTitle2;
    private SeekBar mProgressBar;
    private PTAControlKeyPad keyPad;
    private Dialog mConnectionShowDialog;
    private JeevesLauncherActivity mActivity;
    /**
     * Devices known to the engine, refreshed by updateDeviceList; when onCreateView has no
     * selected device it takes index FIRST_DEVICE.
     */
    private List<AppDevice> mDeviceList = null;
    private AppDevice mSelectedDevice;
    private TextView mTxtWifiSsid;
    /**
     * Last PIN typed by the user, from either the on-screen keypad callback or the pairing
     * EditText.
     */
    private String pin = null;
    /**
     * Set after the first concurrent-pairing status so the retry dialog is shown only once per
     * pairing request; onDevicePairingRequest clears it again.
     */
    private boolean hasConcurrentPairingErrorOccuered = false;
    private RelativeLayout mPairingLayout;
    private EditText mPairingCode;
    private TextView mDeviceName;
    private String mPin;

    /**
     * Messages to listen from other classes
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {
            MessagePumpEngine.MessageID.TV_PAIR_PIN_REQUIRED, MessagePumpEngine.MessageID.TV_PAIR_REQUEST_FAILED,
            MessagePumpEngine.MessageID.TV_PAIR_INVALID_PIN, MessagePumpEngine.MessageID.TV_PAIR_BY_QR_REQUEST_FAILED,
            MessagePumpEngine.MessageID.TV_PAIR_SUCCESSFUL, MessagePumpEngine.MessageID.LOCATION_PERMISSION_GRANT,
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED, MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL, MessagePumpEngine.MessageID.POLLING_TV_REACHABLE,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, MessagePumpEngine.MessageID.QR_SYSTEM_SUCCESS,
            MessagePumpEngine.MessageID.CONNECTION_PROGRESS_UPDATE, MessagePumpEngine.MessageID.GET_WIFI_NAME
    };
    /**
     * Receives every message listed in MESSAGES once onAttach registers it, and also carries this
     * fragment's delayed runnables. Because everything runs on one handler,
     * removeCallbacksAndMessages(null) in onDetach stops them all at once.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Tick counter for the pairing wait bar; playProgress increments it only while
     * isSeekBarRunning is true, and setProgressAnimate scales it by 100.
     */
    private int progress = 0;
    /**
     * Gates the playProgress loop: pauseSeekBar starts the loop with this false, and startSeekBar
     * sets it true once the user accepts the concurrent-pairing retry.
     */
    private boolean isSeekBarRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.connection_container_layout, container, false);
        TLog.d(LOG, "onCreateView :");
        initConnectionFragment(view);
        // Arguments mean the screen was opened for a specific device or from a QR scan; without
        // them the fragment starts its own discovery and reachability check.
        if (getArguments() != null) {
            getSelectedDevice();
            if (mSelectedDevice != null) {
                // A device that is neither paired nor finished pairing has its pending pairing
                // stopped here, so the later updateScreen call starts from the device's current
                // status instead of a stale round.
                if (!mSelectedDevice.isPaired() && mSelectedDevice.getTvPairStatus() != TvPairHelper.TvPairStatus.COMPLETED) {
                    isPairing = false;
                    mSelectedDevice.stopPairing();
                }
                if (null != mSelectedDevice.getDbDevice()) {
                    updateProgressTitleTwo(getResources().getString(R.string.connection_pair_to_tv)
                            + mSelectedDevice.getDbDevice().getDeviceName());
                }
            }
            // QR route: the scanned code supplies the TV's url, PIN, network id, name and serial
            // number in the arguments.
            if (getArguments() != null && getArguments().getBoolean("QR_SCANED", false)) {
                String url = getArguments().getString("url");
                String pinCode = getArguments().getString("pin");
                mPin = getArguments().getString("pin");
                String ssid = getArguments().getString("SSID");
                String tvName = getArguments().getString("tv_name");
                String n_serial_number = getArguments().getString("serial_number");
                TLog.d(LOG, "Url :" + getArguments().getString("url"));
                TLog.d(LOG, "ssid :" + getArguments().getString("SSID"));
                TLog.d(LOG, "tv name :" + getArguments().getString("tv_name"));
                TLog.d(LOG, "serial number :" + getArguments().getString("serial_number"));
                TLog.d(LOG, "AppUtils.isAvailableByPin  :" + AppUtils.isAvailableByPing(getArguments().getString("url")));
                TLog.d(LOG, " AppUtils.getBSSID  :" + AppUtils.getBSSID(getContext()));
                // The QR pairing is treated as "not on the same network" only when both tests
                // fail: the phone's BSSID differs from the scanned value and the url does not
                // answer a ping. If either test passes, pairing continues.
                if (!TextUtils.equals(AppUtils.getBSSID(getContext()), ssid) && !AppUtils.isAvailableByPing(getArguments().getString("url"))) {
                    // A QR error is recorded only if none is recorded yet (NA), so the first
                    // failure wins and the list screen is launched only once; the 500 ms post lets
                    // the view finish creating first.
                    if (mActivity.getQRPairingFail() == JeevesLauncherActivity.QRPairError.NA) {
                        mActivity.setQRPairingFail(JeevesLauncherActivity.QRPairError.NO_IN_SAME_NETWORK);
                        mMessageHandler.postDelayed(this::launchTVPairFragment, 500);
                    }
                } else {
                    updateProgressTitleOne(getResources().getString(R.string.connection_to_title) + " " + tvName);
                    updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                    mActivity.setQRPairingFail(JeevesLauncherActivity.QRPairError.NA);
                    // Asks the TV at the scanned url for its system info as HTTP JSON on the
                    // default JSON port; the callback below reports either the discovered device
                    // or an error.
                    ManualPairingManager.getSystemInfo("QR code pair", url, String.valueOf(NsdConst.DEFAULT_JSON_PORT), false,
                            SystemInfoService.REQUEST_TYPE.HTTP_JSON, new ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback() {
                                @Override
                                public void onSystemInfoReceived(TVDevice tvDevice) {
                                    TLog.d(LOG, "onSystemInfoReceived" + getArguments().getString("tv_name"));
                                    // Broadcasts the discovered device with the scanned PIN as an
                                    // integer; pinCode must be a decimal number, or
                                    // Integer.parseInt throws NumberFormatException here.
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.QR_SYSTEM_SUCCESS, tvDevice, Integer.parseInt(pinCode), 0);
                                }

                                @Override
                                public void onSystemInfoError(int i, String s, String s1) {
                                    // The error callback may run after the fragment detaches, so
                                    // it copies mActivity into a local and checks it for null
                                    // before use, then switches to the UI thread to replace the
                                    // fragment.
                                    TLog.d(LOG, "onSystemInfoError:" + i);
                                    JeevesLauncherActivity activity = mActivity;
                                    if (activity != null && activity.getQRPairingFail() == JeevesLauncherActivity.QRPairError.NA) {
                                        activity.setQRPairingFail(JeevesLauncherActivity.QRPairError.SYSTEM_FAIL);
                                        activity.runOnUiThread(ConnectionFragment.this::launchTVPairFragment);
                                    }
                                }
                            });
                }
            }
        } else {
            TLog.d(LOG, "getArguments is null :");
            // Turns on auto-pairing and starts NSD discovery, then also searches for TVs through
            // TVDiscoveryHelper; both run alongside the reachability check below.
            startNSDDiscovery();
            TVDiscoveryHelper.getInstance();
            TVDiscoveryHelper.findAllTvWithSystem(mActivity);
            // When a device is already selected and the fragment is attached, a missing internet
            // connection shows the Wi-Fi failure message for the device's stored BSSID; otherwise
            // the titles name the TV and polling starts with checkIfTvIsReachable.
            if (getSelectedDevice() != null && mActivity != null && isAdded()) {
                if (!SingletonProxy.hasInternetConnection()) {
                    mActivity.displayConnFailWifiMsg(getSelectedDevice().getDbDevice().getBssId());
                } else {
                    updateProgressTitleOne(getString(R.string.connection_to_title) + " " + getSelectedDevice().getDbDevice().getDeviceName());
                    updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                    checkIfTvIsReachable();
                }
            }
            // Fallback after two minutes (2 * 60 * 1000 ms): if there is still no selected device
            // and the view was built, the screen is replaced by the TV list. This runs on a fresh
            // Handler, not mMessageHandler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((mSelectedDevice == null || getSelectedDevice() == null)) {
                        if (mConnectionLayout != null) {
                            launchTVPairFragment();
                        }
                    }
                }
            }, 2 * 60 * 1000);
        }
        // Non-QR arguments: refresh the device list, then either pick the first accessible device,
        // wait for a scan, poll the selected TV, or resume pairing with mSelectedDevice.
        if (getArguments() != null && !getArguments().getBoolean("QR_SCANED", false)) {
            updateDeviceList();
            if (mSelectedDevice == null) {
                if (getSelectedDevice() == null) {
                    // The first device in the list is used; updateDeviceList puts the engine's
                    // selected device at index 0, so it is preferred when present.
                    if (mDeviceList != null && mDeviceList.size() > 0) {
                        mSelectedDevice = mDeviceList.get(FIRST_DEVICE);
                        Log.e(LOG, mDeviceList.get(FIRST_DEVICE).toString());
                        if (!isPairing) {
                            updateScreen(mSelectedDevice);
                        }
                    } else {
                        // No devices yet: show an indeterminate bar with scanning titles, and
                        // after DELAY (30 s) fall back to the TV list if the connection layout is
                        // still visible.
                        if (mActivity != null) {
                            mProgressBar.setIndeterminate(true);
                            updateProgressTitleOne(getResources().getString(R.string.connection_pair_progress_title));
                            updateProgressTitleTwo(getResources().getString(R.string.connection_progress_info));
                            hideScanningdelay(DELAY);
                        }
                    }
                } else {
                    if (mActivity != null && isAdded()) {
                        if (!SingletonProxy.hasInternetConnection()) {
                            mActivity.displayConnFailWifiMsg(getSelectedDevice().getDbDevice().getBssId());
                        } else {
                            updateProgressTitleOne(getString(R.string.connection_to_title) + " " + getSelectedDevice().getDbDevice().getDeviceName());
                            updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
                            checkIfTvIsReachable();
                        }
                    }
                }
            } else {
                // A device set beforehand through setConnectionDevice goes straight into
                // updateScreen, unless a pairing round is already marked as running.
                if (!isPairing) {
                    updateScreen(mSelectedDevice);
                }
            }
        }
        // Runs for every route, so the Wi-Fi label is filled even when the branches above return
        // early or do nothing.
        updateWifi();
        return view;
    }

    /**
     * Returns quietly when the engine or its device manager does not exist yet, so it is harmless
     * to call early in the app's start-up.
     */
    private void startNSDDiscovery() {
        AppEngine engine = AppEngine.getInstance();
        if (engine == null) {
            return;
        }
        // Auto-pair is read back in handleMessage: ADM_TV_CAPABILITY_ADDED opens the home screen
        // only while it is on.
        engine.setAutoPair(true);
        AppDeviceManager deviceManager = engine.getDeviceManager();
        if (deviceManager == null) {
            return;
        }
        deviceManager.getNsdManager().start();
    }

    /**
     * Function to initialize connection fragment
     *
     * @param view
     */
    private void initConnectionFragment(View view) {
        mConnectionLayout = (RelativeLayout) view.findViewById(R.id.lyt_connection);
        mProgressTitle1 = (TextView) view.findViewById(R.id.pu_title1);
        mProgressTitle2 = (TextView) view.findViewById(R.id.pu_title2);
        mProgressBar = (SeekBar) view.findViewById(R.id.pu_seekbar);
        ImageView close = (ImageView) view.findViewById(R.id.cd_close);
        close.setOnClickListener(this);
        mPairingLayout = (RelativeLayout) view.findViewById(R.id.lyt_pairing);
        mPairingCode = (EditText) view.findViewById(R.id.rc_key_pad_text);
        Button btnPair = (Button) view.findViewById(R.id.btn_pair);
        mDeviceName = (TextView) view.findViewById(R.id.lbl_devicename);
        mTxtWifiSsid = (TextView) view.findViewById(R.id.lbl_wifi_ssid);
        // The padding spaces around the label widen the pair button's text.
        btnPair.setText("   " + getResources().getString(R.string.button_pair) + "   ");
        btnPair.setOnClickListener(this);
    }

    /**
     * Besides setting the first title, it broadcasts the text as CONNECTION_PROGRESS_UPDATE so
     * other listeners can mirror the progress; nothing is sent while the title view is missing.
     */
    public void updateProgressTitleOne(String title) {
        if (mProgressTitle1 != null) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CONNECTION_PROGRESS_UPDATE, title);
            mProgressTitle1.setText(title);
        }
    }

    public void updateProgressTitleTwo(String title) {
        if (mProgressTitle2 != null) {
            mProgressTitle2.setText(title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Check for WIFI availability and display the connected SSID
     */
    private void updateWifi() {
        // Does nothing before the view is built or after detach, since handleMessage calls it for
        // every message.
        if (mTxtWifiSsid == null || mActivity == null)
            return;
        TLog.d(LOG, " updateWifi ");
        if (SingletonProxy.isWifiEnabled()) {
            String wifiAccessPoint = AppUtils.getBSSID(mActivity);
            if (wifiAccessPoint != null) {
                // A value with at least three colon-separated parts, such as "aa:bb:cc:dd:ee:ff"
                // (six parts), is shown as the generic label "WLAN" instead of the raw value; a
                // shorter value is shown as it is.
                String[] parts = wifiAccessPoint.split(":");
                if (parts != null && parts.length >= 3) {
                    mTxtWifiSsid.setText("WLAN");
                } else {
                    mTxtWifiSsid.setText(wifiAccessPoint);
                }
            } else {
                // No BSSID is available even though Wi-Fi is on, so the generic label is shown.
                mTxtWifiSsid.setText("WLAN");
            }
        } else {
            mTxtWifiSsid.setText(R.string.connection_no_wifi_connection);
        }
    }

    private void launchHomeFragment() {
        if (mActivity != null) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.LAUNCH_HOME_FRAGMENT);
        }
    }

    /**
     * Replaces this screen with the TV/Hue list; the activity null check makes it a no-op after
     * detach, which matters for the delayed callers.
     */
    public void launchTVPairFragment() {
        if (mActivity != null) {
            ConnectionTvHueListFragment connectionTvHueListFragment = ConnectionTvHueListFragment.getInstance();
            mActivity.launchHomeMenuFragmentsWithRePlace(connectionTvHueListFragment, HomeFragment.HOME_ITEMS.CONNECTION.name());
        }
    }

    /**
     * Method invoked during TV selected for Pairing
     *
     * @param device - TV selected.
     */
    private void handleDeviceSelection(AppDevice device) {
        if (device != null) {
            String modelNumber = device.getDbDevice().getModelNumber();
            // TVs reporting a JSON version below 5 are rejected unless their model number starts
            // with "1_". For example, version 4 with model "2_X" shows the not-compatible dialog,
            // while version 4 with "1_X", or any version 5 or above, goes on to pairing.
            if ((device.getDbDevice().getJsonVersion() < 5) && (modelNumber == null || !modelNumber.startsWith("1_"))) {
                new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title))
                        .setContent(getResources().getString(R.string.connection_pairing_not_compatable))
                        .setPositiveButtonText(getResources().getString(R.string.button_ok))
                        .setNegativeButtonText(null)
                        .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                            @Override
                            public void onPositiveButtonClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCrossButtonClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeButtonClick(Dialog dialog, View view) {
                            }
                        }).showDialog(getContext());
            } else {
                // Only a device that needs pairing and is not yet paired gets the PIN entry; any
                // other device is handed straight to the engine as the selected device.
                if (device.isPairingRequired() && !device.isPaired()) {
                    onDevicePairingRequest(device);
                } else {
                    AppEngine engine = getEngine();
                    if (engine != null) {
                        engine.setSelectedDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Method called during pairing request
     *
     * @param device
     */
    private void onDevicePairingRequest(AppDevice device) {
        // Swaps the progress layout for the PIN entry layout, focuses the code field and opens the
        // keyboard so the user can type the PIN shown on the TV.
        mConnectionLayout.setVisibility(View.GONE);
        mPairingLayout.setVisibility(View.VISIBLE);
        handleTopBarChanges();
        mPairingCode.requestFocus();
        showSoftKeyBoard();
        mDeviceName.setText(device.getDbDevice().getDeviceName());
        // A new pairing request clears the concurrent flag, so the retry dialog can be shown again
        // for this request.
        hasConcurrentPairingErrorOccuered = false;
    }

    /**
     * Pin code after user enters the TV pin.
     *
     * @param pin - returns user input.
     */
    @Override
    public void onKeyPadOutPut(String pin) {
        Log.e(LOG, "PIN called");
        // Stores the keypad PIN and validates it against mSelectedDevice; nothing happens if no
        // device is selected.
        this.pin = pin;
        validatePinPairing(pin, mSelectedDevice);
    }

    /**
     * Method taking care when the dialog has been canceled.
     */
    @Override
    public void onDialogCanceled() {
        if ((getActivity() != null) && isAdded()) {
            updateProgressTitleOne(getResources().getString(R.string.connection_pair_progress_title));
            updateProgressTitleTwo(getResources().getString(R.string.connection_progress_info));
            hideScanningdelay(DELAY);
        }
        launchTVPairFragment();
    }

    /**
     * Updates the screen during consecutive connection-pair iteration.
     *
     * @param device - TV selected.
     */
    public void updateScreen(AppDevice device) {
        // The Wi-Fi label is refreshed first, because each pairing step may follow a network
        // change.
        updateWifi();
        if (device == null) {
            if (keyPad != null) {
                keyPad.dismiss();
                keyPad = null;
            }
            dismiss();
            return;
        }
        // Cleared on every call and set again only when a new pairing round starts below; every
        // other status leaves it false.
        isPairing = false;
        TvPairHelper.TvPairStatus pairStatus = device.getTvPairStatus();
        // Runs one step of pairing based on the device's status. Calls come back here from
        // TV_PAIR_PIN_REQUIRED, TV_PAIR_REQUEST_FAILED and delayed retries, so each status leads
        // to the next action.
        switch (pairStatus) {
            // Both a fresh start and a restart begin pairing on this device and remember it, so
            // later pair messages refer to the same device.
            case NOT_STARTED:
            case PAIR_RESTART:
                isPairing = true;
                mSelectedDevice = device;
                device.initiatePairing();
                break;
            // On PAIRING_ERROR only an error dialog is shown; pairing is not retried from here.
            case PAIRING_ERROR:
                handlePairingError();
                break;
            case CONCURRENT_PAIRING:
                handleConcurrentPairing(device);
                break;
            case PIN_REQUIRED:
                handleDeviceSelection(device);
                break;
            case COMPLETED:
                // Pairing finished: close any keypad and stop the pairing session.
                if (keyPad != null) {
                    keyPad.dismiss();
                    keyPad = null;
                }
                dismiss();
                break;
            case UNSUPPORTED:
                TLog.w(LOG, "TV Pairing not supported by " + device);
                break;
        }
    }

    /**
     * Handles the event when there is any error occurred during pairing
     */
    private void handlePairingError() {
        // The cross-button callback is empty, so this dialog is closed only through its OK button.
        new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title))
                .setContent(getResources().getString(R.string.connection_error_in_pairing))
                .setPositiveButtonText(getResources().getString(R.string.button_ok))
                .setNegativeButtonText(null)
                .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View view) {
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {
                    }
                }).showDialog(getContext());
    }

    /**
     * During invalid PIN
     */
    private void handleInvalidPin(AppDevice device) {
        new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title))
                .setContent(getResources().getString(R.string.connection_pair_fail_msg))
                .setPositiveButtonText(getResources().getString(R.string.button_ok))
                .setNegativeButtonText(null)
                .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {
                    }
                }).showDialog(getContext());
        // After the dialog, the second title again names the TV so the user can re-enter a PIN for
        // the same device.
        if (device != null && device.getDbDevice() != null) {
            updateProgressTitleTwo(getResources().getString(R.string.connection_pair_to_tv)
                    + device.getDbDevice().getDeviceName());
        }
    }

    /**
     * Handles the concurrent pairing status: asks the user once, then retries the pairing after a delay.
     */
    private void handleConcurrentPairing(final AppDevice mDevice) {
        if (mDevice != null && mDevice.getDbDevice() != null) {
            updateProgressTitleTwo(getResources().getString(R.string.connection_pair_to_tv)
                    + mDevice.getDbDevice().getDeviceName());
        }
        // The dialog has no close button (setCloseViewOnTopRight(false)). Its OK handler restarts
        // the progress bar and schedules a retry after DELAY.
        PTaDialogBuilder concurrentDialog = new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title))
                .setContent(getResources().getString(R.string.connection_pair_retry))
                .setPositiveButtonText(getResources().getString(R.string.button_ok))
                .setNegativeButtonText(null).setCloseViewOnTopRight(false)
                .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        if (mActivity != null && isAdded()) {
                            updateProgressTitleOne(getResources().getString(R.string.connection_pair_wait));
                            if (mDevice != null && mDevice.getDbDevice() != null) {
                                updateProgressTitleTwo(getResources().getString(R.string.connection_pair_to_tv) + mDevice.getDbDevice().getDeviceName());
                            }
                            startSeekBar();
                        }
                        retryPairingDelayed(mDevice, DELAY);
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {
                    }
                });
        // The first concurrent status freezes the progress bar and asks the user; later ones skip
        // the dialog and retry after 30 s on their own.
        if (!hasConcurrentPairingErrorOccuered) {
            pauseSeekBar();
            concurrentDialog.showDialog(getContext());
        } else {
            retryPairingDelayed(mDevice, DELAY);
        }
        hasConcurrentPairingErrorOccuered = true;
    }

    /**
     * Despite its name, it switches the bar to indeterminate, sets the 700-unit maximum and starts
     * the tick loop with counting turned off; startSeekBar then turns counting on.
     */
    private void pauseSeekBar() {
        isSeekBarRunning = false;
        if (mActivity != null && isAdded()) {
            mProgressBar.setIndeterminate(true);
            setProgressMax(mProgressBar, PAIRING_TIME_OUT);
            playProgress();
        }
    }

    /**
     * Starts a self-repeating tick: each run posts itself again to mMessageHandler 100 ms later
     * and advances the bar only while isSeekBarRunning is true. The loop ends only when onDetach
     * removes all callbacks.
     */
    private void playProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageHandler.postDelayed(this, 100);
                if (isSeekBarRunning) {
                    setProgressAnimate(mProgressBar, ++progress);
                }
                Log.e("Progress", "" + progress);
            }
        });
    }

    /**
     * Multiplies the maximum by 100 to match the scaling in setProgressAnimate. For example, 700
     * becomes 70000, so progress tick 350 animates to 35000, half the bar.
     */
    public static void setProgressMax(ProgressBar progressBar, int max) {
        progressBar.setMax(max * 100);
    }

    /**
     * Animates the bar's "progress" property from its current value to progressTo * 100 over 500
     * ms, easing out, so the 100 ms ticks appear smooth.
     */
    private static void setProgressAnimate(ProgressBar pb, int progressTo) {
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo * 100);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    private void startSeekBar() {
        isSeekBarRunning = true;
    }

    /**
     * After the delay the list screen is shown only if the connection layout is still visible; if
     * the PIN layout or a failure has hidden it, nothing happens.
     */
    private void hideScanningdelay(int delay) {
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runnable uses mActivity directly; it is posted to mMessageHandler, whose
                // pending posts onDetach removes before mActivity is cleared.
                if (mConnectionLayout.getVisibility() == View.VISIBLE) {
                    ConnectionTvHueListFragment connectionTvHueListFragment = ConnectionTvHueListFragment.getInstance();
                    mActivity.launchHomeMenuFragmentsWithRePlace(connectionTvHueListFragment, HomeFragment.HOME_ITEMS.CONNECTION.name());
                }
            }
        }, delay);
    }

    /*
     Stops the current pairing and updates the screen for the device again after the given delay
  */
    private void retryPairingDelayed(final AppDevice device, int delay) {
        // Stops the current pairing first, so updateScreen reads the device's status afresh and,
        // for example, starts a new round on PAIR_RESTART or shows the concurrent dialog path
        // again.
        mMessageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                updateScreen(device);
            }
        }, delay);
    }

    private void setProgressBar() {
        mProgressBar.setIndeterminate(true);
    }

    /**
     * Validates the entered PIN
     *
     * @param enteredPin
     * @param device
     */
    private void validatePinPairing(String enteredPin, AppDevice device) {
        // Needs a selected device; without one the PIN is dropped silently.
        if (device == null)
            return;
        // Only length is checked here; the TV decides whether the digits are right and reports
        // TV_PAIR_INVALID_PIN otherwise. For example, "1234" is sent, while "123" or "12345" shows
        // the invalid-PIN dialog at once.
        if (enteredPin.length() == TV_PIN_LEN) {
            device.validateTvPairPin(enteredPin);
        } else {
            handleInvalidPin(device);
        }
        TLog.w(LOG, "pin length:" + enteredPin.length());
    }

    /**
     * Updating the TopBar on the Connection screen
     */
    @Override
    public void handleTopBarChanges() {
        // Skipped until both the activity and the view exist, since onDevicePairingRequest can
        // call it at any time.
        if (mActivity == null || mConnectionLayout == null) {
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

    /**
     * Process messages from MessagePump thread.
     *
     * @param message
     * @return
     */
    @Override
    public boolean handleMessage(Message message) {
        // Every incoming message refreshes the Wi-Fi label, whatever its type.
        updateWifi();
        AppEngine engine = getEngine();
        // Message ids without a case below, such as QR_SYSTEM_SUCCESS, POLLING_TV_REACHABLE or
        // CONNECTION_PROGRESS_UPDATE, get only the Wi-Fi refresh above.
        MessagePumpEngine.MessageID messageID = MessagePumpEngine.MessageID.getID(message.what);
        switch (messageID) {
            case TV_PAIR_PIN_REQUIRED:
                updateScreen(mSelectedDevice);
                break;
            case TV_PAIR_REQUEST_FAILED:
                updateScreen(mSelectedDevice);
                break;
            case TV_PAIR_INVALID_PIN:
            case TV_PAIR_BY_QR_REQUEST_FAILED:
                Log.e(LOG, "TV_PAIR_INVALID_PIN");
                handleInvalidPin(mSelectedDevice);
                break;
            // For QR pairing the paired device comes in message.obj and replaces mSelectedDevice.
            // The engine adopts it, any pending reachability poll is cancelled, voice and text TV
            // search are enabled, and the list screen is shown.
            case TV_PAIR_BY_QR_SUCCESSFUL:
                mSelectedDevice = (AppDevice) message.obj;
                if ((engine != null) && (mSelectedDevice != null)) {
                    engine.setSelectedDevice(mSelectedDevice);
                    mMessageHandler.removeCallbacks(mRunnable);
                    launchTVPairFragment();
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV, true);
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV, true);
                }
                dismiss();
                break;
            // A successful PIN pairing enables voice and text TV search only when the engine and a
            // selected device exist; otherwise both preferences are switched off. Either way the
            // keypad is closed and the pairing session is stopped.
            case TV_PAIR_SUCCESSFUL:
                TLog.d(LOG, "pair success in connection");
                if ((engine != null) && (mSelectedDevice != null)) {
                    engine.setSelectedDevice(mSelectedDevice);
                    launchTVPairFragment();
                    mMessageHandler.removeCallbacks(mRunnable);
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV, true);
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV, true);
                } else {
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV, false);
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV, false);
                }
                if (keyPad != null) {
                    keyPad.dismiss();
                    keyPad = null;
                }
                dismiss();
                break;
            // Losing Wi-Fi updates the label and rebuilds the device list, so later selections do
            // not use the old list.
            case NM_WIFI_DISABLED:
                mTxtWifiSsid.setText(R.string.connection_no_wifi_connection);
                updateDeviceList();
                break;
            case NM_WIFI_ENABLED:
            case LOCATION_PERMISSION_GRANT:
                updateWifi();
                break;
            case GET_WIFI_NAME:
                updateWifi();
                break;
            // Opens the home screen only when the device that gained capabilities is the very same
            // object as the selected device and auto-pair is on. The reachability poll and any
            // failure dialog are cancelled for every such message.
            case ADM_TV_CAPABILITY_ADDED:
                if (message.obj instanceof AppDevice) {
                    if (AppUtils.isSameObjectReference((AppDevice) message.obj, getSelectedDevice())) {
                        TLog.d(LOG, " ADM_TV_CAPABILITY_ADDED launchHomeFragment ");
                        if (engine.getAutoPair()) {
                            launchHomeFragment();
                        }
                    }
                }
                mMessageHandler.removeCallbacks(mRunnable);
                if (mConnectionShowDialog != null) {
                    mConnectionShowDialog.dismiss();
                }
                break;
        }
        // Returning false reports the message as not fully consumed by this callback.
        return false;
    }

    /**
     * Sends wake-on-WLAN packets to the selected TV.
     */
    private void broadCastWowPackets() {
        if (mActivity != null) {
            mActivity.retrySendingWOWPackets(getSelectedDevice());
        }
    }

    /**
     * Checking weather the TV is in good state to communicate with the client as expected.
     * Polls every 5 seconds and shows the failure dialog after the third failed check.
     */
    private void checkIfTvIsReachable() {
        // Checks reachability once per call: success resets the counter and opens the home screen;
        // failure re-posts mRunnable after 5000 ms, until the counter passes 2.
        boolean isTvAlive = false;
        // The program's TvConnectionManager keeps each device's reachability on the device.
        if (TvConnectionManager.getInstance() != null && getSelectedDevice() != null) {
            isTvAlive = getSelectedDevice().isOnline();
        }
        // The TV counts as alive only when the connection manager exists and the selected device
        // reports itself online.
        if (isTvAlive) {
            TVRechabilitycheckTime = 0;
            TLog.d(LOG, " checkIfTvIsReachable launchHomeFragment ");
            launchHomeFragment();
        } else {
            TVRechabilitycheckTime++;
            // Example trace from 0: the first and second failures take the counter to 1 and 2 and
            // schedule another check; the third takes it to 3, which is greater than 2, so it
            // resets to 0 and shows the dialog, about 10 s after the first check.
            if (TVRechabilitycheckTime > 2) {
                TVRechabilitycheckTime = 0;
                showConnectionFailedDialog();
            } else {
                mMessageHandler.postDelayed(mRunnable, 5000);
            }
        }
    }

    /**
     * Messages/Dialog to Alert user When the TV is lost connection
     */
    private void showConnectionFailedDialog() {
        // Falls back to the generic timeout text; when the selected device has a stored record,
        // the message is formatted with that TV's name.
        String msgBody = getResources().getString(R.string.connection_timeout_error_body);
        if (getSelectedDevice() != null) {
            if (getSelectedDevice().getDbDevice() != null) {
                msgBody = String.format(getResources().getString(R.string.connection_offline_n_wowlan_disabled_msg), getSelectedDevice().getDbDevice().getDeviceName());
            }
        }
        // A new dialog is built only if none exists or the previous one is no longer showing, so
        // repeated failures do not stack dialogs.
        if ((mConnectionShowDialog == null) || ((mConnectionShowDialog != null) && (!mConnectionShowDialog.isShowing()))) {
            mConnectionShowDialog = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title))
                    .setContent(msgBody)
                    .setPositiveButtonText(getResources().getString(R.string.button_ok))
                    .setNegativeButtonText(null).setCloseViewOnTopRight(false)
                    .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                        @Override
                        public void onPositiveButtonClick(Dialog dialog, View view) {
                            // OK logs the failure to analytics, opens the TV list and hides the
                            // connection layout, so hideScanningdelay and handleBackKey treat the
                            // screen as no longer active.
                            AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "connetion_error_6");
                            launchTVPairFragment();
                            dialog.dismiss();
                            mConnectionLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCrossButtonClick(Dialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClick(Dialog dialog, View view) {
                        }
                    }).showDialog(getContext());
        }
    }

    /**
     * A single shared instance, so removeCallbacks(mRunnable) in handleMessage can cancel the
     * pending reachability check.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            checkIfTvIsReachable();
        }
    };

    /**
     * Only when at least one accessible device exists does it show the connecting titles and open
     * the TV list; it does nothing when detached or when the engine has no devices.
     */
    private void scanForTvAndGoToTVListScreen() {
        if (!isAdded()) {
            return;
        }
        AppEngine engine = getEngine();
        if ((engine != null) && (engine.getDeviceManager().getAccessibleDevices().size() > 0)) {
            updateProgressTitleOne(getResources().getString(R.string.connection_to_title) + " " + getSelectedDevice().getDbDevice().getDeviceName() + "...");
            updateProgressTitleTwo(getResources().getString(R.string.connection_to_info));
            launchTVPairFragment();
        }
    }

    /**
     * Updating the availability of the discovered devices.
     */
    private void updateDeviceList() {
        // Cleared first, so the list stays null when there is no engine and callers fall into the
        // "no devices" branch.
        mDeviceList = null;
        AppEngine engine = getEngine();
        if (engine != null) {
            AppDevice selectedDevice = engine.getSelectedDevice();
            mDeviceList = engine.getDeviceManager().getAccessibleDevices();
            // The engine's selected device is inserted at index 0 when it is not among the
            // accessible devices, so it becomes FIRST_DEVICE for onCreateView.
            if ((selectedDevice != null) && !mDeviceList.contains(selectedDevice)) {
                mDeviceList.add(0, selectedDevice);
            }
            // Reports the number of TVs in the list, including an inserted selected device, to
            // analytics.
            AnalyticsUtils.traceToGA("connection_no_of_tv", null, null, String.valueOf(mDeviceList.size()));
        }
    }

    @Override
    public void onAttach(Context context) {
        TLog.d(LOG, "onAttach()");
        super.onAttach(context);
        // The handler is registered before mActivity is set, so any message handler that uses
        // mActivity checks it for null first.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        mActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onDetach() {
        TLog.d(LOG, "onDetach()");
        super.onDetach();
        isPairing = false;
        // Sends AE_ALL_SERVICE_STARTED on the way out, then unregisters, removes every pending
        // post and tick on mMessageHandler, and drops the activity reference; delayed runnables
        // posted here therefore never run after detach.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STARTED);
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        mMessageHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }

    /**
     * When the user clicks on the pair button on connection screen.
     *
     * @param v - connection pair button
     */
    @Override
    public void onClick(View v) {
        // The close icon leaves through the activity's back handling; the pair button validates
        // the typed code, hides the keyboard and logs the attempt. Both reset isPairing.
        int id = v.getId();
        if (id == R.id.cd_close) {
            isPairing = false;
            mActivity.onBackPressed();
        } else if (id == R.id.btn_pair) {
            isPairing = false;
            // Whitespace is trimmed before the length check, so " 1234 " counts as a valid
            // four-digit entry.
            pin = mPairingCode.getText().toString().trim();
            validatePinPairing(pin, mSelectedDevice);
            hidesoftKeyBoard();
            AnalyticsUtils.traceToGA("tv_connection_pair", null, null, null);
        }
    }

    /*
       Stops the pairing of the selected device
   */
    public void dismiss() {
        // Stops pairing only on the fragment's own device; with no device selected it does
        // nothing.
        if (mSelectedDevice != null) {
            mSelectedDevice.stopPairing();
        }
    }

    /* Sets the device used
        by the connection fragment
     */
    public void setConnectionDevice(AppDevice device) {
        this.mSelectedDevice = device;
    }

    /**
     * Function to hide soft Keyboard
     */
    public void hidesoftKeyBoard() {
        // Called from onDestroyView, when the view still exists; it needs a context and the
        // pairing field's window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPairingCode.getWindowToken(), 0);
    }

    /**
     * Function to show soft Keyboard
     */
    public void showSoftKeyBoard() {
        // Requests focus before asking for the keyboard, since SHOW_IMPLICIT applies to the
        // focused field.
        if (mPairingCode != null) {
            mPairingCode.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(mPairingCode, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void toggleKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Function to hide keyboard when destroy vieew
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hidesoftKeyBoard();
    }

    /**
     * Handle back key during connection screen
     *
     * @return
     */
    public boolean handleBackKey() {
        // Consumes back only while the progress layout is visible, letting the activity handle the
        // connection menu. Once the PIN layout or a failure has hidden it, false lets the caller
        // apply its normal back behaviour.
        if (mConnectionLayout.getVisibility() == View.VISIBLE) {
            mActivity.handleRootMenuClicked(HomeFragment.HOME_ITEMS.CONNECTION);
            return true;
        }
        return false;
    }
}
