/*
 * Re-queries system info for TVs that were added by hand, so that they can be found again after
 * Wi-Fi changes. A rescan reads the device's stored address, port, BSSID and certificate, and goes
 * ahead only when the current Wi-Fi BSSID matches the saved one. Each request runs through a
 * one-shot ManualTVDiscoveryService. For the selected device, errors that come back through this
 * object's callback schedule another attempt on mHandler. That retry loop ends on success or on
 * stop(). Wi-Fi enable and disable events reach the handler once start() has registered it with
 * MessagePumpEngine.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

/**
 * Manger class to re-scan manually added devices
 *
 */
public class ManualPairingManager implements IAppService, Handler.Callback, ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback {
    private final static String LOG = "ManualPairingManager";
    /**
     * Retry delay after a negative error code: 10 * 1000 = 10000 ms.
     */
    private final long MANUAL_PAIR_RESCAN_TIMEOUT = 10 * 1000;
    /**
     * Retry delay after a zero or positive error code: 5000 ms.
     */
    private final long MANUAL_PAIR_TMP_ERR_SCAN_TIMEOUT = 5 * 1000;
    /**
     * Used when the JSON service is not running yet, so the selected device is tried again soon
     * instead of being dropped.
     */
    private final long MANUAL_PAIR_INIT_SCAN_TIMEOUT = 1 * 1000;//Set to 1 second

    /**
     * Internal message code. handleMessage treats any what of 1000 or more as internal, so this
     * value must stay at or above that threshold.
     */
    private final int RESCAN_MANUALY_PAIRED_DEVICE = 1000;
    /**
     * Handler(Callback) binds to the Looper of the thread that builds this manager, so every retry
     * and every pump event is handled on that thread.
     */
    private final Handler mHandler = new Handler(this);

    private boolean mIsStarted = false;
    private final AppEngine mEngine;

    /**
     * Pump events subscribed in start() and unsubscribed in stop(). The same array must be passed
     * to both calls.
     */
    private MessagePumpEngine.MessageID[] mMessageIDs = {MessagePumpEngine.MessageID.NM_WIFI_DISABLED, MessagePumpEngine.MessageID.NM_WIFI_ENABLED, MessagePumpEngine.MessageID.NM_NETWORK_CHANGED};

    public ManualPairingManager(AppEngine engine) {
        mEngine = engine;
    }

    /**
     * Requests the system info of the TV at the given address
     */
    public static void getSystemInfo(String serviceName, String hostIp, String port, boolean isManualyEnteredRequest,
                                     SystemInfoService.REQUEST_TYPE requestType,
                                     ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback callback) {
        // Each request gets its own discovery object, which keeps the callback until a result or
        // an error arrives.
        new ManualTVDiscoveryService(serviceName, hostIp, port, isManualyEnteredRequest, requestType, callback).getSystemInfo();
    }

    /**
     * -->Re-scan the selected manually added device
     * -->If the Json service is not running yet, retries after a short delay
     */
    public void rescanSelectedDevice() {
        if (mEngine != null) {
            // No request can be made without the JSON service. A delayed internal message brings
            // control back here after 1000 ms, and this repeats until the service runs or stop()
            // clears the queue.
            if (!mEngine.getJsonService().isRunning()) {
                TLog.e(LOG, "rescanSelectedDevice()==> JsonServie not running");
                Message msg = mHandler.obtainMessage(RESCAN_MANUALY_PAIRED_DEVICE);
                mHandler.sendMessageDelayed(msg, MANUAL_PAIR_INIT_SCAN_TIMEOUT);
                return;
            }
            AppDevice currentDevice = mEngine.getSelectedDevice();

            // Without a base context the BSSID cannot be read, so the rescan is skipped and no
            // retry is queued.
            if (mEngine.getBaseContext() == null){
                return;
            }
            String currentBSSID = AppUtils.getBSSID(mEngine);
            // Passing this as the listener is what lets onSystemInfoError schedule the next
            // attempt for the selected device.
            rescanManualyPairedDevice(currentDevice, currentBSSID, this);
        }
    }

    /**
     * --> Call Manual Tv Discovery Service to re-discover manually added devices
     */
    private void rescanManualyPairedDevice(AppDevice appDevice, String currentBSSID, ManualTVDiscoveryService.IManualTVDiscoveryServiceCallback manualTVDiscoveryListener) {
        // The JSON service is checked again because rescanAllManualyPairedDevices calls here
        // without a check of its own. When the service is not running, nothing happens and no
        // retry is queued.
        if (mEngine != null && mEngine.getJsonService().isRunning()) {
            //Check AppDevice isn't null and its Manually Paired Device
            if (appDevice != null && appDevice.getDbDevice() != null && appDevice.isManuallyAdded()) {
                String savedDeviceBSSID = appDevice.getDbDevice().getBssId();
                //Check Current Active BSSID is same as BSSID of manually paired device in DB
                if (savedDeviceBSSID != null && savedDeviceBSSID.equalsIgnoreCase(currentBSSID)) {
                    SystemInfoService.REQUEST_TYPE requestType;

                    // A stored expected certificate selects HTTPS_JSON; without one the request
                    // uses HTTP_JSON.
                    if (appDevice.getDbDevice().getExpectedCertificate() != null) {
                        requestType = SystemInfoService.REQUEST_TYPE.HTTPS_JSON;
                    } else {
                        requestType = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
                    }
                    //get System Info Of Device
                    getSystemInfo("ManualPairingManager", appDevice.getDbDevice().getIPAddress(), appDevice.getDbDevice().getPort(), false, requestType, manualTVDiscoveryListener);
                }
            }

        }
    }


    /**
     * Re-scan all manually added devices
     */
    public void rescanAllManualyPairedDevices() {
        if (mEngine != null) {

            List<AppDevice> deviceList;
            // Every accessible TV is visited. rescanManualyPairedDevice filters out devices that
            // were not added by hand or that sit on another BSSID.
            deviceList = mEngine.getDeviceManager().getAccessibleDevices(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
            if (deviceList != null) {
                // The BSSID is read once and shared by all devices in the loop.
                String currentBSSID = AppUtils.getBSSID(mEngine);
                for (AppDevice appDevice : deviceList) {
                    // A null listener means failures here schedule no retry. Only the selected
                    // device is retried.
                    rescanManualyPairedDevice(appDevice, currentBSSID, null);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes of 1000 and above belong to this class. Lower codes are mapped to
        // MessagePumpEngine IDs.
        if (msg.what >= 1000) {
            if (msg.what == RESCAN_MANUALY_PAIRED_DEVICE) {
                rescanSelectedDevice();
            }
        } else {
            MessagePumpEngine.MessageID messageType = MessagePumpEngine.MessageID.getID(msg.what);
            TLog.d(LOG, "messageType:" + messageType.name());

            switch (messageType) {

                case NM_WIFI_DISABLED:
                    // When Wi-Fi drops, the selected device's IP is broadcast as unreachable,
                    // whether or not that device was added by hand.
                    AppDevice currentDevice = mEngine.getSelectedDevice();
                    if (currentDevice != null) {
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_UNREACHABLE, currentDevice.getDeviceIPAddress());
                    }
                    break;
                case NM_WIFI_ENABLED:
                    // When Wi-Fi comes back, a fresh rescan starts, and it may restart the retry
                    // loop.
                    rescanSelectedDevice();
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the Handler go on to its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onSystemInfoError(int errorCode, String systemAssistantIp, String error) {
        TLog.e(LOG, "onSystemInfoError()==> " + errorCode + " , " + systemAssistantIp + " ," + error);
        // After stop(), late errors are ignored, so no retry outlives the service.
        if (!mIsStarted) {
            return;
        }
        Message msg = mHandler.obtainMessage(RESCAN_MANUALY_PAIRED_DEVICE);
        // For example, error code -1 waits 10000 ms, while 0 or 2 waits 5000 ms; then
        // rescanSelectedDevice runs again.
        if (errorCode < 0) {
            //Negative error code: scan again after 10 seconds
            mHandler.sendMessageDelayed(msg, MANUAL_PAIR_RESCAN_TIMEOUT);
        } else {
            //Other errors: scan again after 5 seconds
            mHandler.sendMessageDelayed(msg, MANUAL_PAIR_TMP_ERR_SCAN_TIMEOUT);

        }

    }

    @Override
    public void onSystemInfoReceived(TVDevice device) {

    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.MANUAL_PAIRING_MANAGER;
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    @Override
    public void start() {
        MessagePumpEngine.addAppMessageHandler(mHandler, mMessageIDs);
        // Errors become retries only while this flag is true, and Wi-Fi events reach handleMessage
        // only after the registration above.
        mIsStarted = true;
    }

    @Override
    public void stop() {
        MessagePumpEngine.removeAppMessageHandler(mHandler, mMessageIDs);
        // Removing every callback and message cancels any pending delayed rescan, so no retry can
        // fire after stop().
        mHandler.removeCallbacksAndMessages(null);
        mIsStarted = false;
    }
    @Override
    public void forceRescan() {
    }

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

}
