/*
 * Scans a QR code with the camera, decrypts its payload and, when the payload names a TV, opens
 * ConnectTVActivity with the TV's ip, pin, SSID, name and serial number in a Bundle. onCreate sets
 * the layout and starts the ZXingView scanner with this activity as its delegate. The library's
 * success callback hands the text to handleQRCodeResult. A parse or decrypt failure, or an empty
 * TV name, falls back to onBackPressed. A null decryption result leaves the scanner screen open.
 * onDestroy stops recognition and the camera and releases the view.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;

import org.json.JSONObject;

public class QRScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String TAG = QRScanActivity.class.getSimpleName();

    private Activity activity = this;


    /**
     * Assigned in initZbarview during onCreate; stopZbarView uses it without a null check, so
     * onDestroy relies on onCreate having reached initView.
     */
    private ZXingView zbarview;//扫描二维码视图类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scaning_window);

        initView();
    }

    private void initView() {
        initTopbar();

        initZbarview();
    }

    private void initTopbar() {
        TopBar topBar = findViewById(R.id.scan_topbar);
        topBar.setTitleText(getString(R.string.pta_connect_tv));
        topBar.showBack();
    }

    private void initZbarview() {
        zbarview = findViewById(R.id.zbarView);
        zbarview.setDelegate(this);
        // The camera is started first, then recognition begins with the scan box shown.
        zbarview.startCamera();
        zbarview.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        TLog.d(TAG, "onScanQRCodeSuccess(): result:" + result);
        handleQRCodeResult(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        TLog.d(TAG, "onCameraAmbientBrightnessChanged() : " + isDark);
    }

    /**
     * Only logged; no message is shown and the activity stays open.
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        TLog.d(TAG, "onScanQRCodeOpenCameraError()");
    }

    @Override
    public void onDestroy() {
        stopZbarView();
        super.onDestroy();
    }

    /**
     * Recognition is stopped first, then the camera, then the view's own cleanup.
     */
    private void stopZbarView() {
        zbarview.stopSpot();
        zbarview.stopCamera();
        zbarview.onDestroy();
    }

    //handle the qrcode episode
    private void handleQRCodeResult(String result) {
        try {

            // tmp[1] is the text between the first and second '=' (or up to the end if there is no
            // second one); for example "k=abc" gives "abc".
            String[] tmp = result.split("=");
            TLog.d(TAG, "data carried is :" + tmp[1]);
            String qr_result = tmp[1];

            // Spaces are turned back into '+', the character URL form encoding writes as a space,
            // for example "ab cd" becomes "ab+cd". The "%20" case is tried only when the payload
            // has no plain space.
            if (qr_result.contains(" ")) {
                qr_result = tmp[1].replace(" ", "+");
            } else if (tmp[1].contains("%20")) {
                qr_result = tmp[1].replace("%20", "+");
            }
            // A null result skips the whole block below, so nothing happens and the scanner screen
            // stays.
            String info = AppUtils.decryptJsonResponse(qr_result);
            TLog.d(TAG, "qr info decrypted: " + (info != null));

            if (null != info) {
                JSONObject jsonObject = new JSONObject(info);
                // get with a cast throws JSONException for a missing key and ClassCastException
                // for a non-string value; the catch below handles both by going back.
                String tv_name = (String) jsonObject.get("tv_network_name");
                if (!TextUtils.isEmpty(tv_name)) {
                    //enter the connect tv activity and carry the url, pin, SSID of TV
                    Intent go_to_connect_tv = new Intent(this, ConnectTVActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("QR_SCANED", true);
                    bundle.putString("url", (String) jsonObject.get("ip"));
                    // getString also accepts a numeric pin by converting it, unlike the casts on
                    // the neighbouring keys.
                    bundle.putString("pin", jsonObject.getString("pin"));
                    bundle.putString("SSID", (String) jsonObject.get("ssid"));
                    bundle.putString("tv_name", tv_name);
                    bundle.putString("serial_number", (String) jsonObject.get("serial_number"));
                    go_to_connect_tv.putExtras(bundle);
                    startActivity(go_to_connect_tv);
                    // Finishing here removes the scanner from the back stack, so Back from the
                    // connect screen does not return to it.
                    activity.finish();
                }else {
                    onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }

    }
}
