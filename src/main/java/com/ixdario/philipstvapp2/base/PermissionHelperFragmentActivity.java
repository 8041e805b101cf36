/*
 * Base activity that asks the system for runtime permissions in fixed groups and routes each
 * answer back to the caller. Each public request method pairs one permission array with one
 * verifier and passes both to requestPermissions. That method gives the request a new code and
 * stores the caller's callback and verifier under that code in mRequestsMap. When the answer
 * arrives, onRequestPermissionsResult looks up the code, removes the entry, has the verifier turn
 * the grant results into a verdict and passes that verdict to the callback. Static checks report
 * whether a group is already held and return true on releases where the check is skipped.
 */
package com.ixdario.philipstvapp2.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class PermissionHelperFragmentActivity extends FragmentActivity {

    /**
     * PARTIAL is produced only by the media browser verifier; every other verifier answers GRANTED
     * or DENIED.
     */
    public enum AppPermissionVerifyState {
        DENIED,
        GRANTED,
        PARTIAL
    };

    /**
     * Receives the verifier's verdict together with the raw permission and result arrays the
     * system returned.
     */
    public interface IAppPermissionResult {
        void onAppPermissionResult(AppPermissionVerifyState state, String[] permissions, int[] grantResults);
    }

    private final static String LOG = PermissionHelperFragmentActivity.class.getSimpleName();
    /**
     * Used only as the initial capacity of the map; append grows the SparseArray, so more pending
     * requests than this are still stored.
     */
    private static final int MAX_SIMULTANEOUS_REQUESTS = 10;
    /**
     * Maps a request code to its pending callback and verifier. An entry lives from
     * requestPermissions until its result arrives; all access goes through a lock on this object.
     */
    private final SparseArray<PermissionRequests> mRequestsMap = new SparseArray<PermissionRequests>(
            MAX_SIMULTANEOUS_REQUESTS);
    /**
     * Pre-incremented before use, so the first request gets code 1 and the next gets 2; it is
     * never reset, so no two requests from one instance share a code.
     */
    private int mCurrentRequestCode = 0;

    /**
     * Checked one by one in isCriticalPermissionsGranted and requested as a group by
     * requestCriticalPermissions.
     */
    private static final String[] CRITICAL_PERMISSIONS = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
    };

    private static final String[] IMAGE_GALLERY_PERMISSIONS =
    {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The system returns grant results in the same order as this array, and the media browser
     * verifier depends on that order.
     */
    private static final String[] MEDIA_BROWSER_PERMISSIONS =
    {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.BLUETOOTH_ADMIN
    };

    private static final String[] VOICE_SEARCH_PERMISSIONS =
    {
        Manifest.permission.BLUETOOTH,
        Manifest.permission.RECORD_AUDIO
    };

    private static final String[] CAMERA_PERMISSIONS =
    {
        Manifest.permission.CAMERA
    };

    private static final String[] LOCATION_PERMISSIONS =
    {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Turns the system's grant results for one group into a single verdict; each group has one
     * shared static instance.
     */
    public static interface IAppPermissionVerify {
        AppPermissionVerifyState verifyAppPermission(String[] permissions, @NonNull int[] grantResults);
    }

    /**
     * True from API level 23 on, the first release above LOLLIPOP_MR1 (22); below that the static
     * checks report true without asking.
     */
    private static boolean isAppPermissionRequired() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? true : false);
    }

    /**
     * True from API level 28 (P) onward; only isLocationGpsPermissionsGranted uses this threshold.
     */
    private static boolean isAppPermissionRequiredThan29() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? true : false);
    }

    /**
     * Holds what one pending request needs when its answer comes back. The map key, not
     * mRequestCode, is what the result lookup uses.
     */
    private static class PermissionRequests {
        private final int mRequestCode;
        private final IAppPermissionResult mCb;
        private final IAppPermissionVerify mVerifyCb;

        private PermissionRequests(int requestCode, IAppPermissionResult cb, IAppPermissionVerify verifyCb) {
            mRequestCode = requestCode;
            mCb = cb;
            mVerifyCb = verifyCb;
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        public IAppPermissionResult getCb() {
            return mCb;
        }

        public IAppPermissionVerify getVerifyCb() {
            return mVerifyCb;
        }
    }

    /**
     * The code is taken and the entry stored inside the lock, so a result can always find its
     * entry. The local reqCode keeps the code fixed even if another thread increments the counter
     * before the system call, which runs after the lock is released.
     */
    private void requestPermissions(String[] perms, IAppPermissionResult cb, IAppPermissionVerify verifyCb) {
        int reqCode;
        synchronized (mRequestsMap) {
            reqCode = ++mCurrentRequestCode;
            final PermissionRequests requests = new PermissionRequests(mCurrentRequestCode, cb, verifyCb);
            mRequestsMap.append(mCurrentRequestCode, requests);
        }
        ActivityCompat.requestPermissions(this, perms, reqCode);
    }

    /**
     * Each entry is removed before its callback runs, so a code is answered at most once, and the
     * callback runs outside the lock. A code that is not in the map is ignored. A null callback
     * also ends the request silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        PermissionRequests requests = null;
        IAppPermissionResult cb = null;
        synchronized (mRequestsMap) {
            requests = mRequestsMap.get(requestCode);
            if (requests != null) {
                mRequestsMap.delete(requestCode);
                cb = requests.getCb();
            }
        }

        if (cb != null) {
            // The verifier is never null for requests made through the public request methods,
            // since each passes a static verifier.
            cb.onAppPermissionResult(requests.getVerifyCb().verifyAppPermission(permissions, grantResults), permissions,
                    grantResults);
        }
    }

    /**
     * An empty results array returns false, because the request was cancelled.
     */
    private static boolean isAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // A single DENIED fails the whole group: for {GRANTED, DENIED} the loop returns false at
        // the second entry.
        for (int grantRes : grantResults) {
            if (grantRes == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first permission that is not granted. Before API 23 it returns true without
     * checking.
     */
    public boolean isCriticalPermissionsGranted() {
        boolean isGranted = true;
        if (isAppPermissionRequired()) {
            for (String perm : CRITICAL_PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
        }
        return isGranted;
    }

    /**
     * Both read and write external storage must be granted for true.
     */
    public static boolean isImageGalleryPermissionsGranted(Context ctx) {
        return !isAppPermissionRequired() || ((ActivityCompat.checkSelfPermission(ctx,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Checks the same read/write storage pair as the image gallery check; Bluetooth admin is not
     * part of this check.
     */
    public static boolean isMediaBrowserPermissionsGranted(Context ctx) {
        return !isAppPermissionRequired() || ((ActivityCompat.checkSelfPermission(ctx,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
    }

    public static boolean isVoiceSearchPermissionsGranted(Context ctx) {
        return !isAppPermissionRequired() || ((ActivityCompat.checkSelfPermission(ctx,
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED));
    }

    public static boolean isLocationPermissionsGranted(Context ctx) {
        return !isAppPermissionRequired() || ((ActivityCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * Uses the API 28 threshold, so on API 23 to 27 this returns true even when location is not
     * granted.
     */
    public static boolean isLocationGpsPermissionsGranted(Context ctx) {
        return !isAppPermissionRequiredThan29() || ((ActivityCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    /**
     * All-or-nothing: any denied entry, or an empty result array from a cancelled request, gives
     * DENIED. The gallery, voice, location and camera verifiers below follow the same rule and
     * differ only in their log text.
     */
    private static final IAppPermissionVerify CRITICAL_PERMISSIONS_VERIFIER = new IAppPermissionVerify() {

        @Override
        public AppPermissionVerifyState verifyAppPermission(String[] permissions, int[] grantResults) {
            if (isAllPermissionsGranted(grantResults)) {
                TLog.d(LOG, "Critical Permissions for App Granted");
                return AppPermissionVerifyState.GRANTED;
            } else {
                TLog.d(LOG, "Critical Permissions for App Denied");
                return AppPermissionVerifyState.DENIED;
            }
        }
    };

    private static final IAppPermissionVerify IMAGE_GALLERY_PERMISSIONS_VERIFIER = new IAppPermissionVerify() {
        @Override
        public AppPermissionVerifyState verifyAppPermission(String[] permissions, int[] grantResults) {
            if (isAllPermissionsGranted(grantResults)) {
                TLog.d(LOG, "Permissions for Image Gallery Granted");
                return AppPermissionVerifyState.GRANTED;
            } else {
                TLog.d(LOG, "Permissions for Image Gallery Denied");
                return AppPermissionVerifyState.DENIED;
            }
        }
    };

    /**
     * Results are read by position, in the order of MEDIA_BROWSER_PERMISSIONS: index 0 is write
     * storage and index 1 is Bluetooth admin. {DENIED, GRANTED} gives DENIED, {GRANTED, DENIED}
     * gives PARTIAL, and an empty array gives DENIED. Reordering that array changes the verdicts.
     */
    private static final IAppPermissionVerify MEDIA_BROWSER_PERMISSIONS_VERIFIER = new IAppPermissionVerify() {
        @Override
        public AppPermissionVerifyState verifyAppPermission(String[] permissions, int[] grantResults) {
            if ((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                TLog.d(LOG, "Permissions for Write External Storage for media browser Denied");
                return AppPermissionVerifyState.DENIED;
            } else if ((grantResults.length > 1) && (grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                TLog.d(LOG, "Permissions for bluetooth admin for media browser Denied");
                return AppPermissionVerifyState.PARTIAL;
            } else {
                TLog.d(LOG, "Permissions for media browser Granted");
                return AppPermissionVerifyState.GRANTED;
            }
        }
    };

    private static final IAppPermissionVerify VOICE_SEARCH_PERMISSIONS_VERIFIER = new IAppPermissionVerify() {
        @Override
        public AppPermissionVerifyState verifyAppPermission(String[] permissions, int[] grantResults) {
            if (isAllPermissionsGranted(grantResults)) {
                TLog.d(LOG, "Permissions for Audio & Bluetooth Granted");
                return AppPermissionVerifyState.GRANTED;
            } else {
                TLog.d(LOG, "Permissions for Audio & Bluetooth Denied");
                return AppPermissionVerifyState.DENIED;
            }
        }
    };

    private static final IAppPermissionVerify LOCATION_PERMISSIONS_VERIFIER = new IAppPermissionVerify() {

        @Override
        public AppPermissionVerifyState verifyAppPermission(String[] permissions, int[] grantResults) {
            if (isAllPermissionsGranted(grantResults)) {
                TLog.d(LOG, "Permissions for Location Granted");
                return AppPermissionVerifyState.GRANTED;
            } else {
                TLog.d(LOG, "Permissions for Location Denied");
                return AppPermissionVerifyState.DENIED;
            }
        }
    };

    private static final IAppPermissionVerify CAMERA_PERMISSIONS_VERIFIER = new IAppPermissionVerify() {

        @Override
        public AppPermissionVerifyState verifyAppPermission(String[] permissions, int[] grantResults) {
            if (isAllPermissionsGranted(grantResults)) {
                TLog.d(LOG, "Permissions for camera Granted");
                return AppPermissionVerifyState.GRANTED;
            } else {
                TLog.d(LOG, "Permissions for camera Denied");
                return AppPermissionVerifyState.DENIED;
            }
        }
    };

    /**
     * Each request method returns at once; the verdict arrives later through cb, once the system
     * delivers the result to onRequestPermissionsResult.
     */
    public void requestCriticalPermissions(IAppPermissionResult cb) {
        requestPermissions(CRITICAL_PERMISSIONS, cb, CRITICAL_PERMISSIONS_VERIFIER);
    }

    public void requestImageGalleryPermissions(IAppPermissionResult cb) {
        requestPermissions(IMAGE_GALLERY_PERMISSIONS, cb, IMAGE_GALLERY_PERMISSIONS_VERIFIER);
    }

    public void requestMediaBrowserPermissions(IAppPermissionResult cb) {
        requestPermissions(MEDIA_BROWSER_PERMISSIONS, cb, MEDIA_BROWSER_PERMISSIONS_VERIFIER);
    }

    public void requestVoiceSearchPermissions(IAppPermissionResult cb) {
        requestPermissions(VOICE_SEARCH_PERMISSIONS, cb, VOICE_SEARCH_PERMISSIONS_VERIFIER);
    }

    public void requestLocationPermissions(IAppPermissionResult cb) {
        requestPermissions(LOCATION_PERMISSIONS, cb, LOCATION_PERMISSIONS_VERIFIER);
    }

    public void requestCameraPermission(IAppPermissionResult cb) {
        requestPermissions(CAMERA_PERMISSIONS, cb, CAMERA_PERMISSIONS_VERIFIER);
    }
}
