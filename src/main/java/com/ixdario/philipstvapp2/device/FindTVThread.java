package com.ixdario.philipstvapp2.device;

import android.app.Activity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.services.AppEngine;

import java.util.List;

/**
 * This thread is useful for finding the TV
 * 
 *
 */
class FindTVThread extends Thread {
    /**
     * Log Object variable for the class
     */
    private static final String LOG = "SocketConnectThread";

    /**
     * Variable to hold application object
     */
    public Activity mActivity;

    /**
     * Constructor for FindTv Thread
     * 
     * @param activity Activity
     */
    FindTVThread(Activity activity) {
        // The activity must be a JeevesLauncherActivity, since checkTVOnline casts it.
        mActivity = activity;
    }

    /**
     * Function to check if there is a notify channel registered in service manager which has same
     * ip address of the device found in Discovery protocol
     *
     * @return true :  If a notify channel is available for the connected service
     * @return false : If a notify channel is not available
     */
    public boolean checkTVOnline(String aIpAddress) {
        // This cast throws ClassCastException for any other activity type.
        AppEngine engine = ((JeevesLauncherActivity) mActivity).getEngine();

        if (engine != null) {

            List<AppDevice> jsonNotificationAppDevices = engine.getDeviceManager().
                    getAccessibleDevicesNoSync(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);

            if (jsonNotificationAppDevices != null) {
                int count = jsonNotificationAppDevices.size();
                for (int i = 0; i < count; i++) {
                    AppDevice appDevice = jsonNotificationAppDevices.get(i);
                    if (appDevice.getDeviceIPAddress().equals(aIpAddress)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void run() {

        // With no activity the thread ends at once, without starting discovery.
        if (mActivity == null) {
            return;
        }
        // The instance is fetched before the static start call, and the return value is not kept.
        TVDiscoveryHelper.getInstance();
        TVDiscoveryHelper.stratFindTv(mActivity);
    }

}
