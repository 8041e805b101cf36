package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Wolan;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.AppDeviceManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * A helper for managing WoL packages and initiating sending the packages to try to wake up the device.
 * It reports the result of the wake up attempt to the PTA device helper.
 */
public class WoLanHelper implements WoLanPacketSender.CompletionCallbak, DeviceFunctions.TvPowerControl.TvPowerStateCallback,
        Handler.Callback {

    /**
     * The messages of interest for WoLan
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = { MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, };

    private static final String TAG = WoLanHelper.class.getSimpleName();

    /**
     * Time after sending the magic packets within which the TV is expected
     * to be discovered; after it the wake up is treated as failed.
     */
    private static final long WOW_MAGIC_PACKETS_SENT_DELAY = 1000 * 60 * 2;
    /**
     * Local event ids start at 1000. handleMessage treats values of 1000 and above as local and
     * lower values as MessagePumpEngine ids.
     */
    private static final int WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT = 1001;
    // If the power required is true, the discovered TV is handled as woken up
    // and may be sent a power on command
    private boolean mPowerOnRequired = true;
    private WoLanPacketSender mWoLanPacketSender = null;

    private long mMagicPacketSendTime = 0;

    private Handler mMessageHandler;

    /**
     * Reports a failed wake up (onDeviceWaked(1)) unless it is removed before the delay ends.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            onError(1);
        }
    };
    private AppDevice wakeDevice;

    public WoLanHelper() {
        // Handler(Callback) binds to the calling thread's Looper, so this must be constructed on a
        // thread that has one.
        mMessageHandler = new Handler(this);
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
    }

    /**
     * This function is called when the user clicks on right button to wake up
     * the Home device
     */
    public void retrySendingWOWPackets(AppDevice appDevice) {
        if (appDevice == null) {
            return;
        }
        wakeDevice = appDevice;
        DbDevice dbDevice = appDevice.getDbDevice();
        String dbDeviceMacAddress = dbDevice.getMacAddress();
        TLog.i(TAG, "retrySendingWOWPackets() called, dbDevice:" + dbDevice + ",dbDeviceMacAddress:"
                + dbDeviceMacAddress);
        // A device that already has JSON notification, or has no MAC address, is reported as
        // failed at once without sending any packets.
        if (appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION) ||
                (dbDeviceMacAddress == null || dbDeviceMacAddress.isEmpty())) {
            onError(1);
            TLog.w(TAG, "onRightButtonClicked() called,TV is online OR MAC address is either empty,null");
        } else {
            retrySendingWOWPacketsLocal(appDevice);
        }
    }

    private void retrySendingWOWPacketsLocal(AppDevice appDevice) {
        TLog.e(TAG,
                "retrySendingWOWPackets() called, TV is offline, User clicked right button to wake up.");
        // Every retry sets this back to true, overriding an earlier
        // isCompletePowerOnRequired(false).
        mPowerOnRequired = true;
        /**
         * if mWoLanPacketSender is null that means that wake up magic packet
         * sequence is already sent
         */
        mWoLanPacketSender = new WoLanPacketSender(this, appDevice);
        // Each call creates a new sender and thread. Timers posted by earlier calls are
        // removed before the new ones are posted.
        mWoLanPacketSender.startWakeUpOnTV();
        mMagicPacketSendTime = System.currentTimeMillis();
        mMessageHandler.removeMessages(WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT);
        mMessageHandler.removeCallbacks(runnable);
        // Both timers use 1000 * 60 * 2 = 120000 ms. The message triggers an NSD rescan and the
        // runnable reports failure.
        mMessageHandler.sendEmptyMessageDelayed(WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT, WOW_MAGIC_PACKETS_SENT_DELAY);
        mMessageHandler.postDelayed(runnable, WOW_MAGIC_PACKETS_SENT_DELAY);
        TLog.i(TAG, "retrySendingWOWPackets()--------------------------End----------------------------");
    }

    public void isCompletePowerOnRequired(boolean required) {
        TLog.i(TAG, "setting complete wake up on tv required to : " + required);
        mPowerOnRequired = required;
    }

    @Override
    public void onWoLanPacketSendCompleted() {
        TLog.i(TAG, "onWoLanPacketSendCompleted() set mWoLanPacketSender = null");
        mWoLanPacketSender = null;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int msgId) {
        // Removing the runnable keeps an immediate failure from being reported a second time when
        // the delay ends.
        mMessageHandler.removeCallbacks(runnable);
        AppEngine instance = AppEngine.getInstance();
        instance.getPtaPresenter().getPtaDeviceHelper().onDeviceWaked(1);
    }

    @Override
    public void onTVPowerStateReceived(DeviceFunctions.TvPowerControl.PowerState powerState) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTVPowerStateReceived(boolean isTVReachable) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Splits local timer events from MessagePumpEngine ids, which are all below 1000.
        if (msg.what >= 1000) {
            switch (msg.what) {
            case WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT:
                /**
                 * The wait after sending the magic packets has elapsed; if the
                 * TV is still not known as a JSON notification device, rescan
                 * over NSD
                 */
                TLog.w(TAG, "WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT");
                // wakeDevice stays null until retrySendingWOWPackets() is given a device.
                if (wakeDevice != null) {
                    if (wakeDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                        TLog.d(TAG, "WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT==> setTvContext");
                    } else {
                        TLog.d(TAG, "WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT ==> rescranNsdDevice");
                        rescranNsdDevice();

                    }
                }
                break;
            default:
                break;
            }
        } else {
            switch (MessagePumpEngine.MessageID.getID(msg.what)) {
            case ADM_TV_CAPABILITY_ADDED:
                TLog.w(TAG, "ADM_TV_CAPABILITY_ADDED");
                boolean sameReference = false;
                AppDevice appDevice;
                if (msg.obj instanceof AppDevice) {
                    appDevice = (AppDevice) msg.obj;
                } else {
                    appDevice = null;
                }

                // Only the device passed to retrySendingWOWPackets counts, as matched by
                // AppUtils.isSameObjectReference.
                if (appDevice != null && AppUtils.isSameObjectReference(appDevice, wakeDevice)) {
                    sameReference = true;
                }
                if (mPowerOnRequired) {
                    /**
                     * Once the woken TV is discovered in time, send the power
                     * on key if it has the JSON notification capability
                     */
                    if ((System.currentTimeMillis() - mMagicPacketSendTime) <= WOW_MAGIC_PACKETS_SENT_DELAY && sameReference) {
                        if (wakeDevice != null
                                && wakeDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                            TLog.i(TAG, "Tv discovered using NSD sending Power On Key");
                            DeviceDiversityFactory
                                    .getDeviceFunctionPower(wakeDevice, this).setAsync(true);
                        }
                        // Cancelling the failure runnable makes success (0) the only result
                        // reported for this attempt.
                        mMessageHandler.removeCallbacks(runnable);
                        AppEngine instance = AppEngine.getInstance();
                        instance.getPtaPresenter().getPtaDeviceHelper().onDeviceWaked(0);
                    }
                }
                break;
            default:
                break;
            }
        }

        // Every message is reported as handled.
        return true;
    }

    /**
     * If the AppEngine and its {@link AppDeviceManager} are available,
     * initiate nsd discovery.
     */
    private static void rescranNsdDevice() {
        // Returns without rescanning if the engine or its device manager is not available.
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine == null) {
            return;
        }
        AppDeviceManager appDeviceManager = appEngine.getDeviceManager();
        if (appDeviceManager == null) {
            return;
        }
        appDeviceManager.getNsdManager().startDiscovery();
    }

}
