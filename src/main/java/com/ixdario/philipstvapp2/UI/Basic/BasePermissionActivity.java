package com.ixdario.philipstvapp2.UI.Basic;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Base of the app's activities for runtime permissions, after base/PermissionHelperFragmentActivity
 * of the older version: requests are kept by request code and, when a result arrives, the verdict
 * goes to that request's callback. The location permissions give the Wi-Fi name (SSID), the camera
 * reads the TV's QR code and the microphone feeds the TV's voice assistant.
 */
public class BasePermissionActivity extends AppCompatActivity {

    public enum AppPermissionVerifyState {
        DENIED,
        GRANTED
    }

    public interface IAppPermissionResult {
        void onAppPermissionResult(AppPermissionVerifyState state, String[] permissions, int[] grantResults);
    }

    private final static String LOG = BasePermissionActivity.class.getSimpleName();
    /**
     * Remembers which permissions were asked for once, so the system prompt is known to be
     * reachable before the first request.
     */
    private static final String PERMISSION_ASKED = "PERMISSION_ASKED";

    private static final String[] WIFI_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    private static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Pending requests keyed by request code. A request is added when sent and removed when its
     * result arrives.
     */
    private final SparseArray<IAppPermissionResult> mRequestsMap = new SparseArray<>();
    private int mCurrentRequestCode = 0;

    private void requestPermissions(String[] perms, IAppPermissionResult cb) {
        int reqCode;
        synchronized (mRequestsMap) {
            reqCode = ++mCurrentRequestCode;
            mRequestsMap.append(reqCode, cb);
        }
        getSharedPreferences(PERMISSION_ASKED, Context.MODE_PRIVATE).edit()
                .putBoolean(perms[0], true).apply();
        ActivityCompat.requestPermissions(this, perms, reqCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IAppPermissionResult cb;
        synchronized (mRequestsMap) {
            cb = mRequestsMap.get(requestCode);
            mRequestsMap.delete(requestCode);
        }
        if (cb != null) {
            // An empty result (the request was interrupted) counts as denied.
            AppPermissionVerifyState state = AppPermissionVerifyState.GRANTED;
            if (grantResults.length == 0) {
                state = AppPermissionVerifyState.DENIED;
            }
            for (int grantRes : grantResults) {
                if (grantRes != PackageManager.PERMISSION_GRANTED) {
                    state = AppPermissionVerifyState.DENIED;
                }
            }
            TLog.d(LOG, "permission result " + requestCode + ": " + state);
            cb.onAppPermissionResult(state, permissions, grantResults);
        }
    }

    private boolean hasPermissions(String[] perms) {
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while the system prompt can still appear: never asked yet, or denied once without
     * "don't ask again".
     */
    private boolean shouldRotatePermissions(String[] perms) {
        SharedPreferences asked = getSharedPreferences(PERMISSION_ASKED, Context.MODE_PRIVATE);
        if (!asked.getBoolean(perms[0], false)) {
            return true;
        }
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWIFIPermission() {
        return hasPermissions(WIFI_PERMISSIONS);
    }

    public boolean shouldRotateWIFIPermission() {
        return shouldRotatePermissions(WIFI_PERMISSIONS);
    }

    public void requestWIFIPermissions(IAppPermissionResult cb) {
        requestPermissions(WIFI_PERMISSIONS, cb);
    }

    public boolean hasCameraPermission() {
        return hasPermissions(CAMERA_PERMISSIONS);
    }

    public boolean shouldRotateCameraPermission() {
        return shouldRotatePermissions(CAMERA_PERMISSIONS);
    }

    public void requestCameraPermissions(IAppPermissionResult cb) {
        requestPermissions(CAMERA_PERMISSIONS, cb);
    }

    public void requestAudioPermissions(IAppPermissionResult cb) {
        requestPermissions(AUDIO_PERMISSIONS, cb);
    }
}
