/*
 * Pairs with, or reconnects to, one TV as the launching intent directs, then opens the feature
 * list screen for that device. initData chooses the path from the intent. With a "QR_SCANED" extra
 * it pairs using a pin: by URL after a same-network check when a QR code was scanned, and
 * otherwise by serial number. Without that extra it reconnects to a known device by its
 * "DEVICE_ID". Pairing reports through the shared resultCallback field, while reconnection uses
 * its own callback. Both callbacks open the feature list on success and show an error dialog on
 * failure, and both do nothing once the activity is finishing.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MessageInfo;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.NetworkUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

/**
 * Screen shown while the application pairs with or connects to the selected
 * device. Enters the feature list screen when done and shows an error message
 * if pairing or connecting fails.
 */
public class ConnectTVActivity extends BaseActivity {
    private static final String TAG = ConnectTVActivity.class
            .getSimpleName();
    /**
     * Identifies the device to the SDK and is forwarded to the feature list as "DEVICE_ID".
     */
    private String serialNumber;
    private String name;
    private String url;
    private String pinCode;
    private TopBar topBar;
    private MessageInfo messageInfo;
    /**
     * True only when the intent's "QR_SCANED" extra is true. It selects pin pairing by URL and
     * decides which error text is shown.
     */
    private boolean bQRCode;
    /**
     * Set only on the QR path and read only in checkIfTheSameSSID, which runs only when bQRCode is
     * true.
     */
    private String ssid;
    private Activity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        setContentView(R.layout.activity_connect_tv);
        initView();
    }

    private void initView() {
        TLog.d(TAG, "initView()");
        // initData must run before initMessage because it fills in name, which appears in the
        // title. It also starts the pairing or connecting call.
        initData();
        initTopBar();
        initMessage(name);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.hasExtra("QR_SCANED")) {
                bQRCode = intent.getBooleanExtra("QR_SCANED", false);
                if(bQRCode) {
                    url = intent.getStringExtra("url");
                    ssid = intent.getStringExtra("SSID");
                    name = intent.getStringExtra("tv_name");
                    serialNumber = intent.getStringExtra("serial_number");
                } else {
                    serialNumber = intent.getStringExtra("DEVICE_ID");
                    // Without a QR scan, the display name is not taken from the intent. It comes
                    // from the SDK's stored information for this serial number.
                    name = PTASdk.getInstance().ptaCurrentDeviceInformation(serialNumber).getDeviceName();
                }
                // The pin is read on both pairing paths, the scanned one and the non-scanned one.
                pinCode = intent.getStringExtra("pin");
                initPair();
            } else {
                // When there is no "QR_SCANED" extra, this is a reconnection rather than a
                // pairing, and no pin is used.
                name = intent.getStringExtra("tv_name");
                serialNumber = intent.getStringExtra("DEVICE_ID");
                connectToTV();
            }
        }
    }

    private void initTopBar() {
        TLog.d(TAG, "initTopBar()");
        topBar = (TopBar) findViewById(R.id.connect_tv_topbar);
        topBar.setTitleText(getResources().getString(R.string.pta_connect_tv));
        topBar.showBack();
    }

    private void initMessage(String tvName) {
        TLog.d(TAG, "initMessage()");
        messageInfo = (MessageInfo) findViewById(R.id.connect_tv_message);
        messageInfo.setTitleText(getString(R.string.pta_connection_to_title) + " " + tvName);
        messageInfo.setMessageText(getString(R.string.pta_connection_process_msg));
    }

    private void initPair() {
        if(bQRCode) {
            // On the QR path, pairing is attempted only when NetworkUtils reports that the TV URL
            // is on the same network. Otherwise a dialog appears, and its OK goes back without
            // pairing.
            if (NetworkUtils.isInSameNetwork(this, url)) {
                PTASdk.getInstance().pairTVWithPin(url, pinCode, resultCallback);
            } else {
                UIUtils.showTVNotInSameNetwork(this, new Error_Dialog.DialogOptionHandle() {
                    @Override
                    public void onOkClick() {
                        activity.onBackPressed();
                    }
                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        }
        else
            PTASdk.getInstance().pairTV(serialNumber, pinCode, resultCallback);
    }

    /**
     * When fine-location permission is granted, this compares the scanned ssid, ignoring case,
     * with AppUtils.getBSSID. Without that permission it returns true without comparing. Its
     * result is used only to choose the error text.
     */
    private boolean checkIfTheSameSSID() {
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return ssid.equalsIgnoreCase(AppUtils.getBSSID(this));
        return true;
    }

    /**
     * finish removes this screen after the feature list starts, so pressing back from the feature
     * list does not return here.
     */
    private void enterFeatureList() {
        TLog.d(TAG, "go to home");
        Intent intent = new Intent(this, DeviceFeatureListActivity.class);
        intent.putExtra("DEVICE_ID", serialNumber);
        startActivity(intent);
        activity.finish();
    }

    private void showErrorDialog(String title, String detail) {
        Error_Dialog dialog = new Error_Dialog(this);
        dialog.hideCancelButton();
        dialog.setErrorTitle(title);
        dialog.setErrorMessage(detail);
        dialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                dialog.dismiss();
                // The back navigation is posted to the main looper, so it runs after the dismiss
                // and the click callback have returned.
                new Handler(Looper.getMainLooper()).post(() -> {
                    activity.onBackPressed();
                });
            }
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared by both pairing calls, pairTVWithPin and pairTV. Reconnection uses a separate
     * callback.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onSuccess(String deviceId) {
            TLog.d(TAG, "onSuccess()");
            // Unlike onError, this does not switch to the UI thread before starting the next
            // activity.
            if (!isFinishing())
                enterFeatureList();
        }

        @Override
        public void onError(String error) {
            if (isFinishing())
                return;
            runOnUiThread(() -> {
                // The error text is chosen as follows. Without a QR scan it is the generic
                // pair-fail text. With a QR scan and a matching network, or with permission
                // missing, it is the pin-expired text. With a QR scan and a different network, it
                // is the same-network hint. For example, with permission granted, a scanned "Home"
                // against a current "home" matches when case is ignored, so the pin-expired text
                // is shown.
                String errorDetailMessage = bQRCode ? (checkIfTheSameSSID()
                        ? ConnectTVActivity.this.getString(R.string.pta_qr_pin_expired) : ConnectTVActivity.this.getString(R.string.pta_connect_device_to_same_network_)) :
                            ConnectTVActivity.this.getString(R.string.pta_connection_pair_fail_msg);
                showErrorDialog(ConnectTVActivity.this.getString(R.string.pta_connection_pair_fail_title), errorDetailMessage);
            });
        }
    };

    private void connectToTV(){
        PTASdk.getInstance().connectToTV(serialNumber, new ResultCallback() {
            @Override
            public void onSuccess(String deviceId) {
                if(isFinishing())
                    return;
                // Success is posted to the main looper before the feature list is opened.
                new Handler(Looper.getMainLooper()).post(() -> enterFeatureList());

            }

            @Override
            public void onError(String err) {
                if(isFinishing())
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Error_Dialog dialog = new Error_Dialog(activity);
                        dialog.setErrorTitle(getString(R.string.pta_connection_error_label));
                        // The TV name is read again from the intent's "tv_name". On this path it
                        // equals the name field, because initData filled name from the same extra.
                        dialog.setErrorMessage(String.format(ConnectTVActivity.this.getString(R.string.pta_connection_not_successful_msg),getIntent().getStringExtra("tv_name")));
                        dialog.hideCancelButton();
                        dialog.show();
                        dialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
                            @Override
                            public void onOkClick() {
                                activity.onBackPressed();
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                    }
                });
                // This analytics event is recorded on the callback's thread for every connection
                // failure that passes the finishing check.
                AnalyticsUtils.traceToGA("tv_connection_fail",null,null,"connetion_error_6");
            }
        });
    }
}
