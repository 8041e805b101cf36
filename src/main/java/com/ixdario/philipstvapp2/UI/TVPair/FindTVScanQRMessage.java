/*
 * Explains QR pairing and, on confirm, opens QRScanActivity if camera permission is already held,
 * or otherwise shows a permission dialog first. The dialog's OK either requests the permission
 * through the base activity, which starts the scan when granted, or opens the app's permission
 * settings. Each permission outcome is sent to analytics. When OK is pressed, the time the dialog
 * has been open is sorted into a bucket and reported.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Basic.BasePermissionActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

public class FindTVScanQRMessage extends BaseActivity{
    private static final String TAG = FindTVScanQRMessage.class.getSimpleName();
    /**
     * Request code passed to the app-permission settings screen.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1002;
    private TopBar topBar;

    private Activity activity = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_tv_by_qr);
        initView();
    }

    private void initView() {
        initTopBar();
        findViewById(R.id.find_by_qr_confirm).setOnClickListener(v -> {
            // If permission is already held, the dialog is skipped and scanning starts at once.
            if (hasCameraPermission()) {
                startScanQRCode();
            } else {
                showPermissionDialog(FindTVScanQRMessage.this,
                        getString(R.string.pta_camera_title),
                        getString(R.string.pta_camera_hint));
            }
        });
    }

    private void requirePermission() {
        // The callback reports allow or not-allow to analytics; only GRANTED goes on to the
        // scanner.
        requestCameraPermissions((state, permissions, grantResults) -> {
            if (state == BasePermissionActivity.AppPermissionVerifyState.GRANTED) {
                AnalyticsUtils.traceToGA("camera_permission_allow", null, null, null);
                startScanQRCode();
            } else {
                AnalyticsUtils.traceToGA("camera_permission_not_allow", null, null, null);
            }
        });
    }

    private void startScanQRCode() {
        TLog.d(TAG, "find device by QR code");
        Intent intent = new Intent(activity, QRScanActivity.class);
        startActivity(intent);
    }

    private void initTopBar() {
        TLog.d(TAG, "initTopBar()");
        topBar = findViewById(R.id.find_tv_by_qr_topbar);
        topBar.setTitleText(getResources().getString(R.string.pta_connect_tv));
        topBar.showBack();

    }
    /**
     * Takes the activity as a parameter, which lets the static method reach the private
     * requirePermission and logWaitingTimeToGA through it.
     */
    public static void showPermissionDialog(FindTVScanQRMessage activity, String title, String message) {
        Error_Dialog errorDialog = new Error_Dialog(activity);
        errorDialog.setErrorTitle(title);

        errorDialog.setErrorMessage(message);

        // Captured before the dialog is shown, so the logged time runs up to the OK press.
        long systemTime = System.currentTimeMillis();

        errorDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                // When shouldRotateCameraPermission is true, the system request runs and the
                // dialog stays open; otherwise the settings screen opens and the dialog is
                // dismissed. Cancel dismisses without logging a time.
                if (activity.shouldRotateCameraPermission()) {
                    activity.requirePermission();
                } else {
                    UIUtils.goToAPPPermission(activity, CAMERA_PERMISSION_REQUEST_CODE);
                    errorDialog.dismiss();
                }

                activity.logWaitingTimeToGA(systemTime);
            }

            @Override
            public void onCancelClick() {

                errorDialog.dismiss();
            }
        });
        errorDialog.show();

    }

    private void logWaitingTimeToGA(long systemTime2) {
        long systemTime1 = System.currentTimeMillis();

        // Seconds elapsed since the dialog was shown
        long time = (systemTime1 - systemTime2) / 1000;

        TLog.d(TAG," systemTime2 = " + systemTime2 + " , " + "systemTime1 = " + systemTime1 + " , " + "time = " + time);

        // Whole seconds come from integer division: 4999 ms gives 4 and the under-5s event, and
        // 65000 ms gives 65 and the 1–2 minute event.
        if ((time < 5)) {
            AnalyticsUtils.traceToGA("camera_description_showtime_5s",null,null,null);
        } else if (time >= 5 && time < 30) {
            AnalyticsUtils.traceToGA("camera_description_showtime_5_30s",null,null,null);
        } else if (time >= 30 && time < 60) {
            AnalyticsUtils.traceToGA("camera_description_showtime_30_60s",null,null,null);
        } else if (time >= 60 && time < 120) {
            AnalyticsUtils.traceToGA("camera_description_showtime_1_2min",null,null,null);
        } else if (time >= 120) {
            AnalyticsUtils.traceToGA("camera_description_showtime_2_min_more",null,null,null);
        }
    }


}
