/*
 * Tracks Philips TVs found on the local network over mDNS and turns raw service events into app
 * messages. A background thread asks the JmdnsHelper to initialize every five seconds until it
 * succeeds or stop() is called. A discovery request made before that is remembered and replayed
 * once initialization succeeds. Each resolved service triggers a SystemInfoService query, and only
 * answers carrying a serial number are stored and announced as discovered. restartDiscovery
 * snapshots the current devices so that, when clearEnumeratedDevices runs, any that did not answer
 * again are announced as lost.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import android.content.Context;
import android.os.Handler;

import com.ixdario.philipstvapp2.LogSys.TpvLog;
import com.ixdario.philipstvapp2.LogSys.model.LogBean;
import com.ixdario.philipstvapp2.LogSys.model.LogErrorCode;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JeevesNsdManager implements INsdHelperCallback, DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {

    /**
     * Current devices keyed by mDNS service name, not by serial number; the methods that change it
     * also lock on the map itself.
     */
    private final Map<String, TVDevice> mDiscoveredDevices = new HashMap<String, TVDevice>(INIT_CAPACITY);
    /**
     * Bound to the looper of the thread that builds the manager; restartDiscovery posts its
     * delayed start here, and stop and stopDiscovery drop anything still pending.
     */
    private final Handler mHandler = new Handler();

    private final INsdService mNsdHelper;
    /**
     * Non-null while the init thread exists; the thread resets it to null itself when it leaves
     * its loop.
     */
    private Thread mInitThread = null;

    /**
     * Snapshot taken by restartDiscovery, keyed by serial number. Non-null also means a restart is
     * in progress, so further restarts are skipped until clearEnumeratedDevices sets it back to
     * null.
     */
    private Map<String, TVDevice> mOldDiscoveredDevices = null;
    public static final int INIT_CAPACITY = 32;

    /**
     * Volatile because the init thread reads it outside the monitor in its loop condition.
     */
    private volatile boolean mIsStopped = false;
    /**
     * Set when discovery is asked for before NSD is ready; consumed by initializeNsd after a
     * successful init.
     */
    private boolean mIsStartDiscoveryOnInit = false;
    private static final long INITIALIZE_NSD_RETRY_DELAY = 5 * 1000;

    private static final String LOG = "JeevesNsdManager";
    private static final Logger log = LoggerFactory.getLogger(JeevesNsdManager.class);

    public JeevesNsdManager(Context context) {
        TLog.i(LOG, "JeevesNsdManager Constructor");
        mNsdHelper = new JmdnsHelper(context, this);
    }

    /**
     * Runs on the init thread and returns at once after stop(). A failed attempt is only logged
     * here; the retry comes from the init thread's loop. On success the pending discovery request,
     * if any, is started and the flag cleared.
     */
    private synchronized void initializeNsd() {
        if (mIsStopped) {
            return;
        }
        boolean initComplete = mNsdHelper.initializeNsd();
        TLog.i(LOG, "initializeNsd()==> "
                + "initializeNsd:" + initComplete
                + " ,mIsStartDiscoveryOnInit: " + mIsStartDiscoveryOnInit);
        if (!initComplete) {
            TLog.w(LOG, "NSD initialization failed, retrying after some time");

        } else if (mIsStartDiscoveryOnInit) {
            startDiscovery();
            mIsStartDiscoveryOnInit = false;
            TLog.v(LOG, "initializeNsd()==> set mIsStartDiscoveryOnInit to false");
        }
    }

    /**
     * Clears the stopped flag and launches the init thread unless one is already running; a second
     * call while it runs only logs.
     */
    public synchronized void start() {
        TLog.i(LOG, "start()");
        mIsStopped = false;

        if (mInitThread == null) {
            mInitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    TLog.v(LOG, "InitThread run: " + mIsStopped + " " + mNsdHelper.isInitialized());

                    // Each attempt is followed by a five-second sleep, so if the third attempt is
                    // the first to succeed the loop ends about 15 s after the thread starts.
                    while (!mIsStopped && !mNsdHelper.isInitialized()) {
                        TLog.v(LOG, "InitThread ==> initializeNsd");
                        initializeNsd();

                        try {
                            Thread.sleep(INITIALIZE_NSD_RETRY_DELAY);
                        } catch (InterruptedException e) {
                            TLog.w(LOG, "Interrupted Exception:" + e.getMessage());
                        }

                        TLog.v(LOG, "InitThread run: " + mIsStopped + " " + mNsdHelper.isInitialized());
                    }
                    // The thread clears this itself so a later start() can create a new one. A
                    // start() that ran while this thread was leaving its loop is honoured here.
                    synchronized (JeevesNsdManager.this) {
                        mInitThread = null;
                        if (!mIsStopped && !mNsdHelper.isInitialized()) {
                            start();
                        }
                    }
                    TLog.v(LOG, "InitThread  run----End");
                }
            }, LOG);

            // If starting the thread throws InternalError, this waits five seconds while still
            // holding the monitor and tries once more; if that also fails the field is reset so
            // the next start() builds a new thread.
            try {
                mInitThread.start();
            }
            catch (InternalError e)
            {
                TLog.e(LOG,"InternalError : "+e.toString());
                try {
                    Thread.sleep(INITIALIZE_NSD_RETRY_DELAY);
                    mInitThread.start();
                } catch (InterruptedException ex) {
                    TLog.e(LOG,"Interrupted Exception:" + ex.getMessage());
                    mInitThread = null;
                }catch (Error err)
                {
                    TLog.e(LOG,"Error : "+err.toString());
                    mInitThread = null;
                }
                catch(Exception ex)
                {
                    TLog.e(LOG,"Exception : "+ex.toString());
                    mInitThread = null;
                }
            }
        } else {
            TLog.i(LOG, "start thread already started");
        }
    }

    /**
     * Starts discovery now if the helper is ready, otherwise defers it to the next successful
     * initializeNsd.
     */
    public synchronized void startDiscovery() {
        if (mNsdHelper.isInitialized()) {
            TLog.i(LOG, "startDiscovery()==> call to discovery");
            mNsdHelper.startDiscovery();
        } else {
            mIsStartDiscoveryOnInit = true;
            TLog.v(LOG, "startDiscovery()==> set mIsStartDiscoveryOnInit to true");
        }
    }

    /**
     * Cancels any deferred or delayed start, announces the snapshot devices as lost, then closes
     * JmDNS through the helper; the live device map is left as it is.
     */
    public synchronized void stopDiscovery() {
        TLog.i(LOG, "stopDiscovery");
        mIsStartDiscoveryOnInit = false;
        TLog.i(LOG, "stopDiscovery()==> mIsStartDiscoveryOnInit set false");
        mHandler.removeCallbacksAndMessages(null);
        clearEnumeratedDevices();
        mNsdHelper.stopDiscovery();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Stops the helper, copies every current device into the snapshot keyed by serial number,
     * empties the live map and schedules discovery again after one second. Example: with TVs A and
     * B known, if only A answers before clearEnumeratedDevices runs, A is removed from the
     * snapshot by onSystemInfoReceived and only B is announced as lost.
     */
    public synchronized void restartDiscovery() {
        if (mOldDiscoveredDevices == null) {
            String deviceListSize = mDiscoveredDevices == null ? "NULL" : String.valueOf(mDiscoveredDevices.size());
            TLog.i(LOG, "restartDiscovery initiated " + "mDiscoveredDevices: " + deviceListSize);

            TLog.v(LOG, "restartDiscovery()==> stopDiscovery");
            mNsdHelper.stopDiscovery();

            TLog.v(LOG, "restartDiscovery()==>  new HashMap");
            // Two devices sharing a serial number collapse into one snapshot entry.
            mOldDiscoveredDevices = new HashMap<String, TVDevice>(mDiscoveredDevices.size());

            for (TVDevice device : mDiscoveredDevices.values()) {
                TLog.v(LOG, "restartDiscovery()==>"
                        + "mOldDiscoveredDevices PUT " + device.getSerialNumber() + " - " + device.getName());
                mOldDiscoveredDevices.put(device.getSerialNumber(), device);
            }

            TLog.v(LOG, "restartDiscovery()==> clear mDiscoveredDevices");
            mDiscoveredDevices.clear();

            TLog.v(LOG, "restartDiscovery()==> startDiscovery");
            // The post runs on the handler's thread; starting discovery on a fresh thread keeps
            // JmDNS setup off it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread thread = new Thread(mNsdHelper::startDiscovery);
                    thread.start();
                }
            }, 1000);
        } else {
            TLog.i(LOG, "restartDiscovery already in progress. this event is skipped");
        }
    }

    /**
     * stopDiscovery first announces the snapshot devices as lost and closes JmDNS, then every live
     * device is announced lost and the map cleared. The stopped flag is set last, and the init
     * thread checks it before each attempt.
     */
    public synchronized void stop() {
        TLog.i(LOG, "stop");
        mHandler.removeCallbacksAndMessages(null);
        stopDiscovery();
        // The helper is already shut down by stopDiscovery here, since both calls end in the same
        // deinit path.
        mNsdHelper.tearDown();

        synchronized (mDiscoveredDevices) {
            for (TVDevice device : mDiscoveredDevices.values()) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV, device);
                AnalyticsUtils.traceToGA(
                        "tv_connection_fail",
                        null,
                        null,
                        "connetion_error_5");
            }
            mDiscoveredDevices.clear();
        }

        mIsStopped = true;
    }

    /**
     * Called by the helper for each resolved service; starts a SystemInfoService query whose
     * result comes back to this object through onSystemInfoReceived or onSystemInfoError.
     */
    @Override
    public synchronized void onTVDeviceDiscovered(String serviceType,
                                                  String tvName,
                                                  String address,
                                                  int port,
                                                  SystemInfoService.REQUEST_TYPE httpsJson) {
        TLog.d(LOG, "onTVDeviceDiscovered()==> " + tvName + " : " + address);
        String tvAddress = address.replace("/", "");
        String portAsString = String.valueOf(port);

        int systemJsonVersion = SystemInfoService.getSystemJsonVersion(tvName);
        // Only the Anymote service type maps to ANYMOTE; both Philips types map to PHILIPSTV.
        final IpDetails.IpServiceSource source =
                (NsdConst.SERVICE_TYPE_ANYMOTE.equals(serviceType)) ? IpDetails.IpServiceSource.ANYMOTE : IpDetails.IpServiceSource.PHILIPSTV;

        SystemInfoService systemInfoService = new SystemInfoService(tvAddress,
                portAsString,
                tvName,
                source,
                systemJsonVersion,
                this,
                httpsJson,
                true);

        TLog.d(LOG, "onTVDeviceDiscovered()==> getSystemInfo...");
        systemInfoService.getSerialNOAndSystemInfo();
    }

    @Override
    public synchronized void onTVDeviceLost(String tvServiceName) {
        TLog.e(LOG, "On TV Device Lost Callback Received:" + tvServiceName);
        deviceLost(tvServiceName);
    }

    /**
     * Answers without a serial number are dropped. A first answer for a service name is stored; a
     * repeat keeps the stored object and calls onTVResponse on it instead. The discovered message
     * goes out in both cases and carries the newly received object.
     */
    @Override
    public synchronized void onSystemInfoReceived(TVDevice tvDevice) {

        if (tvDevice.getSerialNumber() != null) {
            synchronized (mDiscoveredDevices) {

                TVDevice tvDeviceAlreadyDetected = mDiscoveredDevices.get(tvDevice.getServiceName());
                if (tvDeviceAlreadyDetected == null) {
                    TLog.v(LOG, "onSystemInfoReceived()==> PUT " + tvDevice.getServiceName() + " : " + tvDevice.getName() + " : " + tvDevice.getAddress());
                    mDiscoveredDevices.put(tvDevice.getServiceName(), tvDevice);
                } else {
                    TLog.i(LOG, "onSystemInfoReceived()==> repeat Detection"
                            + tvDevice.getServiceName()
                            + ":"
                            + tvDevice.getName()
                            + ":"
                            + tvDevice.getAddress());
                    tvDeviceAlreadyDetected.onTVResponse();
                }

                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV, tvDevice);

                // Re-found devices leave the snapshot, so clearEnumeratedDevices will not announce
                // them as lost.
                if (mOldDiscoveredDevices != null) {
                    mOldDiscoveredDevices.remove(tvDevice.getSerialNumber());
                    TLog.w(LOG, "onSystemInfoReceived()==> remove from Old Device list " + tvDevice.getSerialNumber());
                }
            }
        } else {
            TLog.w(LOG, "Ignoring for TV(No SLNO) " + tvDevice.getAddress());
        }
    }

    @Override
    public synchronized void onSystemInfoError(int errorNo, String tvAddress, String errorDescription) {
        TLog.e(LOG, "SystemSettings Error Received:" + errorDescription + " for TVAddress :" + tvAddress);

    }

    /**
     * Writes an offline log entry on every call, even for names not in the map; only a known
     * device is removed and announced lost.
     */
    private void deviceLost(String tvName) {
        TLog.i(LOG, "deviceLost:" + tvName);
        LogBean mLogBean = new LogBean("DNS", null, LogErrorCode.TVOFFLINERROR.INSTANCE.getCode(), tvName);
        mLogBean.setErrorMsg(LogErrorCode.TVOFFLINERROR.INSTANCE.getDesc());
        TpvLog.getInstance().writeLog(mLogBean);
        synchronized (mDiscoveredDevices) {
            TVDevice tvDevice = mDiscoveredDevices.get(tvName);

            if (tvDevice != null) {
                mDiscoveredDevices.remove(tvName);
                // Dropping it from the snapshot as well prevents a second lost announcement from
                // clearEnumeratedDevices.
                if (mOldDiscoveredDevices != null) {
                    mOldDiscoveredDevices.remove(tvDevice.getSerialNumber());
                    TLog.v(LOG, "deviceLost()==> remove from Old Device list " + tvDevice.getSerialNumber());
                }

                TLog.i(LOG, "deviceLost service:" + tvName + ", name:" + tvDevice.getName() + ",ip:" + tvDevice.getAddress());
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV, tvDevice);
                AnalyticsUtils.traceToGA(
                        "tv_connection_fail",
                        null,
                        null,
                        "connetion_error_5");
            } else {
                TLog.w(LOG, "deviceLost for already lost TV:" + tvName);
            }
        }
    }

    /**
     * Announces every device still in the restart snapshot as lost, then drops the snapshot, which
     * ends the restart so restartDiscovery can run again. Does nothing when no restart is pending.
     */
    public synchronized void clearEnumeratedDevices() {
        TLog.i(LOG, "clearEnumeratedDevices()==> " + (mOldDiscoveredDevices != null ? mOldDiscoveredDevices.size() : "Empty"));

        if (mOldDiscoveredDevices != null) {
            for (TVDevice device : mOldDiscoveredDevices.values()) {
                TLog.w(LOG, "    send Lost Item "
                        + device.getServiceName()
                        + ", name:"
                        + device.getName()
                        + ",ip:"
                        + device.getAddress());
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV, device);
            }
            mOldDiscoveredDevices.clear();
            mOldDiscoveredDevices = null;
        }
    }

    /**
     * True only while a restart snapshot exists and one of its entries has the given serial
     * number; a null serial gives false. The loop keeps scanning after a match, so the result is
     * just whether any entry matched.
     */
    public synchronized boolean isNSDdeviceForOldList(String devSerial) {
        boolean isNSDdevice = false;

        if (mOldDiscoveredDevices != null) {
            for (TVDevice tempDev : mOldDiscoveredDevices.values()) {
                String tempSerialNo = tempDev.getSerialNumber();
                if (devSerial != null && tempSerialNo != null) {
                    if (devSerial.equals(tempSerialNo))
                        isNSDdevice = true;
                }
            }
        } else {
            TLog.v(LOG, "isNSDdevice()==> mDiscoveredDevices is NULL");
        }

        return isNSDdevice;
    }

    /**
     * Same serial-number match as isNSDdeviceForOldList, but over the live devices, logging each
     * serial it checks.
     */
    public synchronized boolean isDeviceExist(String devSerial){
        boolean isDevice = false;

        if (mDiscoveredDevices != null) {
            for (TVDevice tempDev : mDiscoveredDevices.values()) {
                String tempSerialNo = tempDev.getSerialNumber();
                TLog.v(LOG, "isDeviceExist()==> TVDevice: " + tempSerialNo);
                if (devSerial != null && tempSerialNo != null) {
                    if (devSerial.equals(tempSerialNo))
                        isDevice = true;
                }
            }
        } else {
            TLog.v(LOG, "isDeviceExist()==> mDiscoveredDevices is NULL");
        }
        return isDevice;
    }
}
