/*
 * Helpers for screens: reading the name of the current Wi-Fi network, opening the app's settings
 * page, and showing error dialogs. Each dialog helper builds a fresh Error_Dialog, sets title and
 * message from string resources, hides its cancel button and shows it, attaching a caller handler
 * or one that dismisses the dialog. getBSSID prefers the configured network matching the current
 * connection and falls back to getWifiBSSID; inSameNetwork compares its result. The TV checks read
 * a PTADeviceModel's stored network name and online flag and show a dialog when the TV fails them.
 * Smaller helpers launch activities, block tab long presses, hide the keyboard and read the
 * debuggable flag.
 */
package com.ixdario.philipstvapp2.UIUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.RemoteControl.RemoteControlActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.search.TvSearchActivity;

import java.util.List;

public class UIUtils {
    private static final String TAG = UIUtils.class.getSimpleName();

    public static String getBSSID(Context context) {
        String bssid = null;
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = manager.getConnectionInfo();
            // The network id links the live connection to an entry in the list of saved networks.
            int connectionId = connectionInfo.getNetworkId();

            WifiConfiguration currentNetwork = null;
            List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();
            boolean find = false;
            for (WifiConfiguration config : configuredNetworks) {
                if (config.networkId == connectionId) {
                    currentNetwork = config;
                    find = true;
                    break;
                }
            }
            if (find) {
                // The value kept is the saved network's SSID, which Android stores wrapped in
                // double quotes.
                String s = currentNetwork.SSID;
                if (s != null) {
                    int e = s.length() - 1;
                    // Drops the first and last characters, so "\"HomeNet\"" becomes HomeNet; a
                    // name shorter than two characters makes substring throw, and the catch below
                    // leaves null.
                    bssid = s.substring(1, e);
                }
            } else {
                String ssid = getWifiBSSID(context);
                if (!TextUtils.isEmpty(ssid)) {
                    // Android reports "<unknown ssid>" when the name is hidden from the app, so
                    // that placeholder, like empty text, leaves the result null.
                    if (!ssid.equals("<unknown ssid>")) {
                        bssid = ssid;
                    }
                }
            }

            TLog.i(TAG, "BSSID= " + bssid);
        } catch (Exception e) {
            // Any exception from the services or the lookup is logged and the method returns null,
            // which inSameNetwork treats as unknown.
            TLog.w(TAG, "exeption while tryng to read bssid = " + e.getMessage());
        }

        return bssid;
    }

    public static String getWifiBSSID(Context context) {
        // Only API level 27 matches, since O is 26 and P is 28; there the name is read from the
        // active network's extra info.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            ConnectivityManager cmg = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cmg != null) {
                NetworkInfo info = cmg.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getExtraInfo() != null) {
                        return info.getExtraInfo().replace("\"", "");
                    }
                }
            }
            // Empty when API 27 has no connected network or no extra info; getBSSID then treats
            // the name as unknown.
            return "";
        } else {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // On other API levels the SSID of the current Wi-Fi connection is used, with its
            // quotes removed.
            return wm.getConnectionInfo().getSSID().replace("\"", "");
        }
    }

    /**
     * 判断wifi是否处于连接状态
     */
    public static boolean isWIFIConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No Wi-Fi network info counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 跳转到app 的权限管理界面
     *
     * @param activity    当前的activity
     * @param requestCode 请求码
     */
    public static void goToAPPPermission(Activity activity, int requestCode) {
        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI for this app so the settings screen opens on its own details
        // page; the result comes back to the activity under requestCode.
        Uri mUri = Uri.fromParts("package", activity.getPackageName(), null);
        mIntent.setData(mUri);
        activity.startActivityForResult(mIntent, requestCode);
    }

    /**
     * True if the phone's network matches the given one, or if either is unknown
     *
     * @param context
     * @param bssid network name to compare with
     */
    public static boolean inSameNetwork(Context context, String bssid) {
        String phoneBssid = getBSSID(context);
        // Comparison is exact and case-sensitive; a null phone name, which getBSSID returns after
        // any failure, counts as a match.
        return phoneBssid == null || bssid == null || phoneBssid.equals(bssid);
    }

    public static void showTVNotInSameNetwork(Context context, Error_Dialog.DialogOptionHandle handle) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.setErrorTitle(context.getString(R.string.pta_connection_to_fail_title));
        // String.format is given no arguments, so the resource text is used as it is.
        msgDialog.setErrorMessage(String.format(context.getString(R.string.pta_connect_device_to_same_network_)));
        if (handle != null) {
            // Without a handle the dialog keeps whatever button behaviour Error_Dialog has by
            // default.
            msgDialog.setupOptionHandle(handle);
        }
        msgDialog.hideCancelButton();
        msgDialog.show();
    }

    public static void showConnectionFailDialog(Context context, String tvName, Error_Dialog.DialogOptionHandle handle) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.setErrorTitle(context.getString(R.string.pta_connection_to_fail_title));
        // The name fills the resource's placeholder; CheckTVValid passes the stored network name
        // of the TV here.
        msgDialog.setErrorMessage(String.format(context.getString(R.string.pta_connection_connect_to_tv), tvName));
        if (handle != null) {
            msgDialog.setupOptionHandle(handle);
        }
        msgDialog.hideCancelButton();
        msgDialog.show();
    }

    public static void showConnectionFailDialog(Context context) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.setErrorTitle(context.getString(R.string.pta_connection_to_fail_title));
        msgDialog.setErrorMessage(context.getString(R.string.pta_connection_guide_msg));
        msgDialog.hideCancelButton();
        msgDialog.show();
    }

    // Show dialog
    public static void alertChanelListNotEditable(Context context) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.setErrorTitle(context.getString(R.string.pta_channel_config_failed));
        msgDialog.setErrorMessage(context.getString(R.string.pta_channel_config_not_allow_message));
        msgDialog.hideCancelButton();
        msgDialog.show();
    }

    public static void showWakeUpFailDialog(Context context, String tvName) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.hideCancelButton();
        msgDialog.setErrorTitle(context.getString(R.string.pta_connection_error_label));
        msgDialog.setErrorMessage(String.format(context.getString(R.string.pta_connection_not_successful_msg), tvName));
        msgDialog.show();
        // The handler is attached after show(), and both buttons only dismiss the dialog.
        msgDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                msgDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                msgDialog.dismiss();
            }
        });
    }

    // Show dialog
    public static void showTvLoseDialog(Context context, String tvName) {

        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.setErrorTitle(context.getString(R.string.pta_connection_to_fail_title));
        msgDialog.setErrorMessage(String.format(context.getString(R.string.pta_connection_not_successful_msg), tvName));
        msgDialog.hideCancelButton();
        msgDialog.show();
        msgDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                msgDialog.dismiss();
            }

            // Cancel does nothing here; the cancel button is hidden anyway.
            @Override
            public void onCancelClick() {
            }
        });
    }

    public static void showLinkFailDialog(Context context) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.hideCancelButton();
        msgDialog.setErrorTitle(context.getString(R.string.pta_connection_error_label));
        msgDialog.setErrorMessage(context.getString(R.string.pta_hue_link_failed_msg));
        msgDialog.show();
        // Both callbacks dismiss the same dialog, which the anonymous class captures as an
        // effectively final local.
        msgDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                msgDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                msgDialog.dismiss();
            }
        });
    }

    public static void showOperationFailDialog(Context context, Error_Dialog.DialogOptionHandle onOptionHandle) {
        Error_Dialog msgDialog = new Error_Dialog(context);
        msgDialog.setErrorTitle(context.getString(R.string.pta_timeout_title));
        msgDialog.setErrorMessage(context.getString(R.string.pta_connection_timeout_error_body));
        msgDialog.hideCancelButton();
        if (onOptionHandle != null) {
            msgDialog.setupOptionHandle(onOptionHandle);
        }
        msgDialog.show();
    }

    public static void enterRemoteControl(String deviceID, boolean isNeedClose, Activity activity) {
        // The new screen is started before the caller is finished, so an activity is still there
        // to launch from.
        RemoteControlActivity.launch(activity, deviceID);
        if (isNeedClose) {
            activity.finish();
        }
    }

    public static void enterTextSearch(String deviceId, boolean isNeedClose, Activity activity) {
        TvSearchActivity.launch(activity, deviceId);
        if (isNeedClose) {
            activity.finish();
        }
    }

    /**
     * disable TabLayout item's long press
     *
     * @param tabLayout tabLayout
     */
    public static void disableLongPress(final TabLayout tabLayout) {
        if (tabLayout != null) {
            // Only tabs present at call time get the listener; tabs added later keep their default
            // long-press handling.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final TabLayout.Tab tab = tabLayout.getTabAt(i);
                //noinspection ConstantConditions
                if (tab != null && tab.view != null)
                    tab.view.setOnLongClickListener(new View.OnLongClickListener() {
                        /**
                         * Called when a view has been clicked and held.
                         *
                         * @param v The view that was clicked and held.
                         * @return true if the callback consumed the long click, false otherwise.
                         */
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long click so no default long-press
                            // action runs.
                            return true;
                        }
                    });
            }
        }
    }

    public static boolean CheckTVValid(final Context context, PTADeviceModel ptaDeviceModel, Error_Dialog.DialogOptionHandle onOptionHandle) {

        String SSID = AppUtils.getBSSID(context);
        // A TV with no stored network name is accepted without comparing or checking whether it is
        // online; this check also keeps equalsIgnoreCase below from being called on null.
        if (ptaDeviceModel.getTvCommonAttribute().getSSID() == null) {
            return true;
        }
        // TV SSID not in same network or offline, show connection fail dialog
        if (!ptaDeviceModel.getTvCommonAttribute().getSSID().equalsIgnoreCase(SSID) || !ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.showConnectionFailDialog(context, ptaDeviceModel.getTvCommonAttribute().getSSID(), onOptionHandle);
            return false;
        }

        return true;
    }

    public static boolean checkTVOnline(Context context, PTADeviceModel ptaDeviceModel, Error_Dialog.DialogOptionHandle onOptionHandle) {

        // Only the stored online flag is read; an offline TV gets the timeout dialog and false.
        if (!ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            showOperationFailDialog(context, onOptionHandle);
            return false;
        }
        return true;
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Hiding needs the token of the window that holds the view, so a null view does
            // nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The flag is set when the app is built as debuggable; any exception reads as not
            // debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

}
