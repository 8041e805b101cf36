/*
 * Base screen for the app's activities. In onCreate it colors the status bar from the stored dark
 * or light mode, reapplies that mode, and registers one TV-state callback with the SDK; onDestroy
 * removes that callback. Each callback event goes to a protected handle method that only logs
 * here, so subclasses override the ones they need; only the keyboard event acts, by opening the
 * text input screen. In onStart, after a 500 ms delay, it runs the location permission flow when
 * the app has just come back from background. That flow ends in goToNextStep, in a permission
 * dialog, or in process exit.
 */
package com.ixdario.philipstvapp2.UI.Basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.TVStateCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.RemoteControl.RcInputTextToTvActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UIUtils.AppManager;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

public class BaseActivity extends BasePermissionActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    // first open this app
    protected static final String FIRST_START = "FIRST_START";
    // permission dialog should only be shown only one time after install app
    protected static final String PERMISSION_FIRST_START = "PERMISSION_FIRST_START";

    /**
     * Created on first use and reused by later showPermissionDialog calls; each call sets its
     * title, message and button handler again.
     */
    private Error_Dialog errorDialog;
    /**
     * Request codes sent with the two settings screens so onActivityResult can tell which one
     * returned; the two values must stay different.
     */
    protected final int LOCATION_REQUEST_CODE = 1000;
    protected final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    /**
     * The callback registered here is removed in onDestroy, so each instance holds exactly one
     * registration for its lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        BaseActivityHelper.applyDarkMode(this);
        PTASdk.getInstance().ptaRegisterDeviceInformationChange("", tvStateCallback);
    }

    /**
     * Dark mode clears the system UI flags so the status bar icons draw light, and light mode sets
     * the light-status-bar flag so they draw dark. The bar itself then takes the theme's window
     * background color.
     */
    private void setupStatusBar() {
        TLog.d(TAG, "setupStatusBar()");
        if (BaseActivityHelper.isDarkMode(this)) {
            TLog.d(TAG, "current mode is dark mode");
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            TLog.d(TAG, "current mode is light mode");
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(getSystemBackgroundColor());
    }

    /**
     * Resolves the theme's windowBackground attribute and returns its raw data, which the caller
     * uses as a color; it reads as one when the theme sets windowBackground to a color value.
     */
    private int getSystemBackgroundColor() {
        final TypedValue value = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    /**
     * Each SDK event is forwarded to the matching protected handle method; the serial numbers and
     * the TV name passed in are not used.
     */
    TVStateCallback tvStateCallback = new TVStateCallback() {
        @Override
        public void onTVStateChange(String serialNumber) {
            handleTVStateChange();
        }

        @Override
        public void onNewTV(String newTVName) {
            handleNewTV();
        }

        @Override
        public void onChannelChange(String serialNumber, String channelInfo) {
            handleChannelChange(channelInfo);
        }

        @Override
        public void onAmbilightChange(String serialNumber, boolean isAmbilightAvailable) {
            handleAmbilightChange(isAmbilightAvailable);
        }

        @Override
        public void onAuroraChange(String serialNumber, boolean isAuroraAvailable) {
            handleAuroraChange(isAuroraAvailable);
        }

        @Override
        public void onALHueChange() {
            handleALHueChange();
        }

        @Override
        public void onTvKeyboardStatus(Boolean inputNeed) {
            handleKeyboardStatus(inputNeed);
        }
    };

    /**
     * The handle methods below only log, so a subclass that overrides one to react to an event
     * loses nothing by skipping super.
     */
    protected void handleALHueChange() {
        TLog.d(TAG, "handleALHueChange");
    }

    /**
     * Override this method for handling keyboard event
     * @param inputNeed    is Need to input
     */
    protected void handleKeyboardStatus(boolean inputNeed) {
        TLog.d(TAG, "handleKeyboardStatus ");
        // The Boolean from the callback is unboxed on the way here, so a null value would throw
        // before this line. Every live screen gets the event: only the one in front opens the
        // text screen, and the text screen doesn't open itself again.
        if (inputNeed && AppManager.getAppManager().currentActivity() == this
                && !(this instanceof RcInputTextToTvActivity)) {
            // Launches only when a TV serial number is selected; an empty selection does nothing.
            if (!AppUtils.getSelectedSerialNo().isEmpty()) {
                RcInputTextToTvActivity.launch(BaseActivity.this, AppUtils.getSelectedSerialNo(),
                        true);
            }

        }
    }

    /**
     * Override this method for handling ambiligiumChange event
     * @param isAmbilightAvailable    is ambilight available
     */
    protected void handleAmbilightChange(boolean isAmbilightAvailable) {
        TLog.d(TAG, "onAmbilightChange ");
    }

    /**
     * Override this method for handling event wehn channel change
     * @param channelInfo channel information
     */
    protected void handleChannelChange(String channelInfo) {
        TLog.d(TAG, "handleChannelChange ");
    }

    /**
     * Override this method for handling event when new tv found
     */
    protected void handleNewTV() {
        TLog.d(TAG, "handleNewTV ");

    }

    /**
     * Override this method for handling event when TV state change
     */
    protected void handleTVStateChange() {
        TLog.d(TAG, "onTVStateChange ");
    }

    /**
     * Override this method for handling event when aurora state change
     */
    protected void handleAuroraChange(boolean isAuroraAvailable) {
        TLog.d(TAG, "handleAuroraChange ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same callback instance that onCreate registered.
        PTASdk.getInstance().unRegisterTVStateChangeCallback(tvStateCallback);
    }

    @Override
    protected void onResume() {
        TLog.d(TAG, "onResume ");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Waits 500 ms on the handler of the thread calling onStart, then acts only in the
        // background-to-foreground state. Resetting the state to NA afterwards keeps other screens
        // started later from running the check again for the same return.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppManager.getAppManager().getStates()
                        == AppManager.APP_CHANGE_STATES.BG_2_FG) {
                    // The stored flag defaults to true, so until it is first written the flow
                    // treats the run as the first start.
                    checkLocationPermission(
                            SharedPreferencesUtils.getBooleanParam(getApplicationContext(),
                                    PERMISSION_FIRST_START, true));
                    AppManager.getAppManager().setStates(AppManager.APP_CHANGE_STATES.NA);
                }
            }
        }, 500);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subclasses store their own state through saveDate after the base class has saved the
        // view state.
        saveDate(outState);
    }

    /**
     * Save date to bundle when destroy
     *
     * @param bundle bundle to store data
     */
    protected void saveDate(Bundle bundle) {
        TLog.d(TAG, "save data");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The base class restores the view and window state. Anything else to restore must be
        // handled in RestoreActivity.
        super.onRestoreInstanceState(savedInstanceState);
        RestoreActivity(savedInstanceState);
    }

    /**
     * Reset Activity when restart
     *
     * @param bundle saved bundle data
     */
    protected void RestoreActivity(Bundle bundle) {
        TLog.d(TAG, "reset activity");
    }

    /**
     * Location services count as on when either the GPS provider or the network provider is
     * enabled; both off gives false.
     */
    protected boolean isLocationServiceEnable() {
        LocationManager locationManager = (LocationManager) this.getSystemService(
                Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * With WiFi permission already held, only location services are checked: off shows the
     * services dialog, on calls goToNextStep. Without it, the outcome of the request decides, as
     * the branches below trace.
     */
    protected void checkLocationPermission(boolean isFirstStart) {
        if (!hasWIFIPermission()) {
            requestWIFIPermissions((appPermissionVerifyState, permissions, grantResults) -> {
                if (appPermissionVerifyState != AppPermissionVerifyState.GRANTED) {
                    // Recursing issues the request again, so the user is asked again after each
                    // denial for as long as shouldRotateWIFIPermission returns true.
                    if (shouldRotateWIFIPermission()) {
                        checkLocationPermission(isFirstStart);
                    } else {
                        if (isFirstStart) {
                            // Writing false means later calls from onStart pass isFirstStart false
                            // and reach the dialog branch instead of the exit.
                            SharedPreferencesUtils.setParam(getApplicationContext(),
                                    PERMISSION_FIRST_START, false);
                            if (!hasWIFIPermission()) {
                                // Ends the whole process when the first-start request leaves the
                                // permission missing.
                                System.exit(0);
                            } else {
                                goToNextStep();
                            }
                        } else {
                            showPermissionDialog(this, false);
                        }
                    }
                } else {
                    if (!isLocationServiceEnable()) {
                        showPermissionDialog(this, true);
                    } else {
                        goToNextStep();
                    }
                }
            });
        } else {
            if (!isLocationServiceEnable()) {
                showPermissionDialog(this, true);
            } else {
                goToNextStep();
            }
        }
    }

    /**
     * is_service_permission picks where OK leads: true opens the system location settings, false
     * opens the app's permission page through UIUtils. Cancel dismisses the dialog and calls
     * goToNextStep in both cases. Both settings screens report back to onActivityResult under
     * their own request code.
     */
    public void showPermissionDialog(Activity context, boolean is_service_permission) {
        if (errorDialog == null) {
            errorDialog = new Error_Dialog(context);
        }
        errorDialog.setErrorTitle(
                this.getString(R.string.pta_location_services_access_permission_title));
        errorDialog.setErrorMessage(
                this.getString(R.string.pta_location_services_access_permission_msg));
        errorDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {

                errorDialog.dismiss();
                if (is_service_permission) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    BaseActivity.this.startActivityForResult(intent, LOCATION_REQUEST_CODE);
                } else {
                    UIUtils.goToAPPPermission(context, LOCATION_PERMISSION_REQUEST_CODE);
                }
            }

            @Override
            public void onCancelClick() {
                errorDialog.dismiss();
                goToNextStep();
            }
        });
        // Skips showing when the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from location settings, the permission check runs again only if services are now
        // on, with isFirstStart false so a denial shows the dialog instead of exiting; if services
        // are still off, nothing happens.
        if (requestCode == LOCATION_REQUEST_CODE) {
            if (isLocationServiceEnable()) {
                checkLocationPermission(false);
            }
        } else if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (!isLocationServiceEnable()) {
                showPermissionDialog(this, true);
            } else {
                goToNextStep();
            }
        }
    }

    /**
     * End point of the permission flow, reached once permission and location services are settled
     * or when the user cancels the dialog; subclasses override it to continue.
     */
    protected void goToNextStep() {
        TLog.d(TAG, "handleNewTV ");
    }
}
