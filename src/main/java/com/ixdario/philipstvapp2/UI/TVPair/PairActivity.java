/*
 * Collects a PIN for a TV chosen earlier and passes it to ConnectTVActivity. The serial arrives
 * under PairConst.DEVICE_ID. The pair button turns on once at least four characters are typed, and
 * a click starts ConnectTVActivity with that serial, the PIN and QR_SCANED set to false.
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
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

public class PairActivity extends BaseActivity{
    private static final String TAG = PairActivity.class.getSimpleName();
    private TopBar topBar;
    private TextInputEditText pinCode;
    private TextView pairButton;
    private String deviceID;

    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        setContentView(R.layout.activity_pair_tv);
        initView();
    }

    private void initView() {
        TLog.d(TAG, "initView()");
        initTopbar();
        initPairContent();
        // Read after the views are set up, but the click handler reads the field only when
        // pressed, so the value is already set by then; it is null if the extra was not sent.
        deviceID = getIntent().getStringExtra(PairConst.DEVICE_ID);
    }

    private void initTopbar() {
        TLog.d(TAG, "initView()");
        topBar = findViewById(R.id.pair_topbar);
        topBar.showBack();
        topBar.setTitleText(getResources().getString(R.string.pta_pair_tv));
    }

    private void initPairContent() {
        pairButton = findViewById(R.id.pair_button);
        // Starts dimmed and disabled to match the empty PIN.
        pairButton.setAlpha(0.32f);
        pairButton.setEnabled(false);
        pinCode = findViewById(R.id.pin_code);
        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only length is checked: 123 keeps the button off, while 1234 or anything longer
                // turns it on; the characters themselves are not validated.
                if (charSequence.length() < 4) {
                    pairButton.setEnabled(false);
                    pairButton.setAlpha(0.32f);
                } else {
                    pairButton.setEnabled(true);
                    pairButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focuses the PIN field and asks for the soft keyboard 500 ms after setup.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            pinCode.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(pinCode, InputMethodManager.SHOW_IMPLICIT);
            }
        },500);
        pairButton.setOnClickListener(v -> {
            handlePairWithTV();
        });

        // A touch-down on the root hides the keyboard when an EditText has focus; returning false
        // lets the touch continue normally.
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

    /**
     * Logs the pair event and starts ConnectTVActivity without finishing this one, so back returns
     * to PIN entry.
     */
    private void handlePairWithTV() {
        AnalyticsUtils.traceToGA("tv_connection_pair",null,null,null);
        Intent conenctTV = new Intent(this, ConnectTVActivity.class);
        conenctTV.putExtra(PairConst.QR_SCANED, false);
        conenctTV.putExtra(PairConst.DEVICE_ID, deviceID);
        conenctTV.putExtra(PairConst.PIN, pinCode.getText().toString());
        startActivity(conenctTV);
    }
}
