/*
 * A menu screen for choosing how to find a TV: by network scan, by IP address or by scanning a QR
 * code. All three options share the activity's onClick, which matches the view id, starts the
 * matching screen and records a "find_tv" analytics event labelled with the chosen method. The
 * cancel button goes back. After the views are set up, onCreate calls the inherited
 * checkLocationPermission with false. None of the option handlers finish this screen, so it stays
 * in the back stack under whichever screen it opens.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

public class FindTVActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = FindTVActivity.class.getSimpleName();
    private TopBar topBar;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        setContentView(R.layout.activity_findtv);
        initView();
        // This runs after initView, so the buttons are already wired when the permission check
        // starts.
        checkLocationPermission(false);
    }

    private void initView() {
        TLog.d(TAG, "initView()");
        initTopBar();
        View cancel = findViewById(R.id.find_tv_cancel);
        cancel.setOnClickListener(v -> {
            activity.onBackPressed();
        });
        initCallBacks();
    }

    private void initTopBar() {
        TLog.d(TAG, "initTopBar()");
        topBar = (TopBar) findViewById(R.id.find_tv_topbar);
        topBar.setTitleText(getResources().getString(R.string.pta_find_tv));
    }

    private void initCallBacks() {
        TLog.d(TAG, "initCallBacks()");
        View view = findViewById(R.id.find_tv_by_network);
        // This activity is the listener, so each option goes through onClick and is told apart by
        // view id.
        view.setOnClickListener(this);

        view = findViewById(R.id.find_tv_by_ip_addr);
        view.setOnClickListener(this);

        view = findViewById(R.id.find_tv_by_qr_code);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View tv) {
        TLog.d(TAG, "onClick(): " + tv.getTag());
        // These are separate if statements rather than else-if. The three ids are distinct, so at
        // most one branch runs per click. Each branch starts its screen before logging the
        // analytics event.
        if (tv.getId() == R.id.find_tv_by_network) {
            startNetworkDiscovery();
            AnalyticsUtils.traceToGA("find_tv",null,null,"network_scan");
        }
        if (tv.getId() == R.id.find_tv_by_ip_addr) {
            findDeviceByIPAddress();
            AnalyticsUtils.traceToGA("find_tv",null,null,"ip_address");
        }
        if (tv.getId() == R.id.find_tv_by_qr_code) {
            findDeviceByQRCode();
            AnalyticsUtils.traceToGA("find_tv",null,null,"qr_code");
        }
    }

    private void startNetworkDiscovery() {
        TLog.d(TAG, "start discovery by NSD");
        // No extras are passed, so the scanning screen receives nothing from this one.
        Intent intent = new Intent(this, ScanningTVActivity.class);
        startActivity(intent);
    }

    private void findDeviceByIPAddress(){
        TLog.d(TAG, "find device by ip address");
        Intent intent = new Intent(this, FindTVByIPActivity.class);
        startActivity(intent);
    }

    private void findDeviceByQRCode() {
        // Opens FindTVScanQRMessage, the screen that begins the QR path. Nothing from this screen
        // is passed along.
        Intent intent = new Intent(this, FindTVScanQRMessage.class);
        startActivity(intent);
    }

}
