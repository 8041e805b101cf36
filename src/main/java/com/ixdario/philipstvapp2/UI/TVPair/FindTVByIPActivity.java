/*
 * Lets the user type a TV's IPv4 or IPv6 address, looks the TV up through the PTASdk singleton,
 * and then opens either the feature list or the pairing screen. The field is prefilled with the
 * phone's own address minus its last group, and the connect button is enabled only while the text
 * is a valid address. A click checks the address and that the phone is on the same network, shows
 * a loading overlay and calls findTVByIpAddress. The callback reads the device model by serial
 * number and picks enterFeatureList or startPairFlow. Failures hide the overlay and show an error
 * dialog.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MessageInfo;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.NetworkUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

public class FindTVByIPActivity extends BaseActivity{
    private static final String TAG = FindTVByIPActivity.class.getSimpleName();
    private TopBar topBar;
    private MessageInfo messageInfo;
    private TextInputEditText ipAddressInput;
    private TextView connect;
    /**
     * Kept so anonymous listeners can pass this activity where a bare this would mean the listener
     * itself.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_tv_by_ip);
        initView();
    }

    private void initView() {
        initTopBar();
        initMessage();
        initConnectTV();
    }

    private void initTopBar() {
        TLog.d(TAG, "initTopBar()");
        topBar = findViewById(R.id.find_by_ip_topbar);
        topBar.setTitleText(getResources().getString(R.string.pta_connect_tv));
        topBar.showBack();
    }

    private void initMessage() {
        TLog.d(TAG, "initMessage()");
        messageInfo = findViewById(R.id.find_by_ip_message);
        messageInfo.setTitleText(getString(R.string.pta_manual_pairing_enter_ip));
        messageInfo.setMessageText(getString(R.string.pta_find_ip_via_tv_menu));
        messageInfo.setMessageColor(R.color.title_color);
    }

    private void initConnectTV() {
        ipAddressInput = findViewById(R.id.find_by_ip_ip);
        connect = findViewById(R.id.find_by_ip_connect);

        // The button starts disabled; only the text watcher below turns it on.
        disableConnect();

        // The address is checked again at click time: valid input goes to the network lookup,
        // anything else shows the invalid-address dialog. The keyboard is hidden after either
        // branch.
        connect.setOnClickListener(v -> {
            String ipAddress = ipAddressInput.getText().toString();
            if (isValidIPAddress(ipAddress)) {
                handleFindTVbyIPAddress(ipAddress);
            } else {
                showErrorDialog();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // Delayed 500 ms, so it runs after setText below has filled the prefix: the cursor lands
        // at the end of the prefix, then the field takes focus and asks for the soft keyboard.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ipAddressInput.setSelection(ipAddressInput.getText().length());
            ipAddressInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(ipAddressInput, InputMethodManager.SHOW_IMPLICIT);
            }
        },500);

        // An empty click listener makes the loading overlay clickable, so while it is visible it
        // takes taps instead of letting them reach the input and button beneath it.
        findViewById(R.id.findtv_loading).setOnClickListener(v -> {});
        // The field is filled before the watcher is attached, so the prefix does not go through
        // onTextChanged and the button stays disabled until the user edits, for example by typing
        // 23 after 192.168.1.
        ipAddressInput.setText(initDefaultIPAddress());

        ipAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit, so the button follows validity character by character.
                if (isValidIPAddress(charSequence.toString())) {
                    enableConnect();
                } else {
                    disableConnect();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A touch-down anywhere on the root hides the keyboard if an EditText has focus; returning
        // false lets the touch continue to normal handling.
        findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Input event ：
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Get current focus：
                    View currentFocus = getCurrentFocus();
                    // Hide the keyboard when an EditText has focus:
                    if (currentFocus != null && currentFocus instanceof EditText) {
                        UIUtils.hideKeyboard(currentFocus, activity);
                    }
                }
                return false;
            }
        });
    }

    private void disableConnect() {
        connect.setEnabled(false);
        connect.setAlpha(0.32f);
    }

    private void enableConnect() {
        connect.setEnabled(true);
        connect.setAlpha(1f);
    }

    /**
     * The same-network check comes first; if it fails, no lookup starts and the connection-failure
     * dialog is shown. Otherwise the overlay stays up until an error or navigation.
     */
    private void handleFindTVbyIPAddress(String ipAddress) {
        if (NetworkUtils.isInSameNetwork(this, ipAddress)) {
            findViewById(R.id.findtv_loading).setVisibility(View.VISIBLE);

            PTASdk.getInstance().findTVByIpAddress(ipAddress, new ResultCallback() {
                @Override
                public void onSuccess(final String serialnum) {
                    // The model is fetched by the serial the SDK reported; if its stored serial
                    // differs (ignoring case) or the activity is finishing, the result is ignored.
                    PTADeviceModel deviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(serialnum);
                    if (!serialnum.equalsIgnoreCase(deviceModel.getTvCommonAttribute().getSerialNumber())) return;
                    if (isFinishing()) return;
                    // Navigation touches views and starts activities, so it is posted to the UI
                    // thread.
                    runOnUiThread(() -> {
                        TLog.d(TAG, "go to pair device : " + serialnum);
                        PTASdk.getInstance().unRegisterFoundDeviceCallBack();
                        // Pairing needed and already paired goes to the feature list, pairing
                        // needed but not paired starts the pair flow, and no pairing needed goes
                        // straight to the feature list.
                        if (deviceModel.getTvCommonAttribute().isPairNeeded()) {
                            if (deviceModel.getTvCommonAttribute().isbPair()) {
                                enterFeatureList(serialnum);
                            } else {
                                startPairFlow(serialnum);
                            }
                        } else {
                            enterFeatureList(serialnum);
                        }

                    });
                }

                @Override
                public void onError(String errorString) {
                    // Posted to the main looper; the finishing check runs there, just before the
                    // views are touched.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isFinishing()) return;
                        findViewById(R.id.findtv_loading).setVisibility(View.GONE);
                        showErrorDialog();
                    });
                }
            });
        } else {
            UIUtils.showConnectionFailDialog(this);

        }

    }

    /**
     * Passes the serial under PairConst.DEVICE_ID and finishes this screen, so back does not
     * return to IP entry.
     */
    private void enterFeatureList(String serialNumber) {
        Intent intent = new Intent(this, DeviceFeatureListActivity.class);
        intent.putExtra(PairConst.DEVICE_ID,serialNumber);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Used for an invalid address or a failed lookup; the cancel button is hidden and both buttons
     * only dismiss.
     */
    private void showErrorDialog() {
        Error_Dialog errorDialog = new Error_Dialog(this);
        errorDialog.setErrorTitle(getString(R.string.pta_connection_error_label));
        errorDialog.setErrorMessage(getString(R.string.pta_manual_pairing_invalid_ip_));
        errorDialog.hideCancelButton();
        errorDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                errorDialog.dismiss();
                TLog.d(TAG, "click ok ");
            }

            @Override
            public void onCancelClick() {
                errorDialog.dismiss();
                TLog.d(TAG, "click cancel ");
            }
        });
        errorDialog.show();
    }

    private boolean isValidIPAddress(String ipAddress) {
        return AppUtils.isValidIPV4address(ipAddress) || AppUtils.isValidIPV6Address(ipAddress);
    }

    /**
     * On success the overlay is hidden and PairActivity opens with the same serial as DEVICE_ID,
     * while this activity stays in the back stack. On error the overlay is hidden and the
     * message-specific dialog is shown.
     */
    private void startPairFlow(String deviceID) {
        PTADeviceModel model = PTASdk.getInstance().ptaCurrentDeviceInformation(deviceID);

        PTASdk.getInstance().requirePairTV(model, new ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                if(isFinishing()) return;
                runOnUiThread(() -> {
                    findViewById(R.id.findtv_loading).setVisibility(View.GONE);
                    Intent intent = new Intent(activity, PairActivity.class);
                    intent.putExtra(PairConst.DEVICE_ID, deviceID);
                    startActivity(intent);

                    TLog.d(TAG, "success");
                });
            }
            @Override
            public void onError(String errString) {
                if(isFinishing()) return;
                runOnUiThread(() -> {
                    findViewById(R.id.findtv_loading).setVisibility(View.GONE);
                    showErrorDialog(errString);
                    TLog.d(TAG, "fail");
                });
            }
        });
    }

    /**
     * Overload used by the pair flow: an errorString of CONCURRENT_PAIRING, in any case, gives the
     * retry message; null or any other value gives the Wi-Fi connection message.
     */
    private void showErrorDialog(String errorString) {
        Error_Dialog errorDialog = new Error_Dialog(activity);
        errorDialog.hideCancelButton();
        errorDialog.setErrorTitle(getString(R.string.pta_connection_error_label));

        if (errorString != null && errorString.equalsIgnoreCase("CONCURRENT_PAIRING")) {
            errorDialog.setErrorMessage(getString(R.string.pta_connection_pair_retry));
        } else {
            errorDialog.setErrorMessage(getString(R.string.pta_connection_wifi_connection_body));
        }
        errorDialog.show();

        errorDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                errorDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                errorDialog.dismiss();
            }
        });
    }

    private String initDefaultIPAddress() {
        String ip;
        String prefix;
        boolean isIPV4;
        if (null != NetworkUtils.getPhoneIPv4Address(this)) {
            ip = NetworkUtils.getPhoneIPv4Address(this);
            isIPV4 = true;
        } else if (null != NetworkUtils.getPhoneIPv6Address(this)) {
            ip = NetworkUtils.getPhoneIPv6Address(this).getHostAddress();
            isIPV4 = false;
        } else {
            return null;
        }
        if (ip == null) {
            return  null;
        }
        if (isIPV4) {
            prefix = ip.substring(0, ip.lastIndexOf(".")) + ".";
        } else {
            prefix = ip.substring(0, ip.lastIndexOf(":")) + ":";
        }

        return prefix;
    }
}
