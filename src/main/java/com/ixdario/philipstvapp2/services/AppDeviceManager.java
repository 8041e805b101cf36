/*
 * Keeps one in-memory list of known TVs and media devices, built from the database and merged from
 * NSD discovery, DLNA server reports, usage events, manual pairing and reachability polling, and
 * announces capability gains and losses through MessagePumpEngine. start() launches a thread whose
 * run() prepares a Looper, creates the Handler, registers it for the pump IDs in MESSAGES, loads
 * devices from the database and then posts THREADSTART to itself. pause, resume, stop and
 * forceRescan only post SERVICES_EVENT messages, so lifecycle changes are handled on the same
 * thread as discovery events. mDevices is also read by callers on other threads, so reads and
 * writes go through synchronized(mDevices) and the public getters hand back new lists. Lifecycle
 * calls made before run() has created the handler, or after THREADSTOP has cleared it, do nothing.
 */
package com.ixdario.philipstvapp2.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.IDeviceService;
import com.ixdario.philipstvapp2.device.IpDetails;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.device.UsageEventDevice;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.upnp.UPnPDeviceInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class AppDeviceManager implements IAppService, Handler.Callback, Runnable {

    private static final String LOG = AppDeviceManager.class.getSimpleName();
    private static final String MERGELOG = "    MERGELOG";

    /**
     * Supplies the database manager, the selected device, the manual pairing manager and the start
     * and stop callbacks that the handler reports to.
     */
    private final AppEngine mEngine;
    private final JeevesNsdManager mNsdManager;
    /**
     * Shared device list, guarded by its own monitor; 40 is only the initial capacity, not a
     * limit. Order matters: lookups return the first match, and getDeviceListFromDb puts the
     * selected device at index 0.
     */
    private final List<AppDevice> mDevices = new ArrayList<AppDevice>(40);

    /**
     * Set and cleared only inside synchronized blocks on the handler thread, which makes PAUSE and
     * RESUME idempotent; start() and stop() reset it to false.
     */
    private boolean mIsPaused = false;
    /**
     * Non-null from the moment run() creates the handler until THREADSTOP clears it; isRunning()
     * and every lifecycle method test it before posting.
     */
    private Handler mMessageHandler = null;

    /**
     * Message.what used for lifecycle requests; arg1 carries one of the five codes below, and for
     * RESCAN arg2 carries the force-stop flag as 1 or 0.
     */
    private static final int SERVICES_EVENT = 1000;
    private static final int PAUSE_MESSAGE = 1;
    private static final int RESUME_MESSAGE = 2;
    private static final int RESCAN_MESSAGE = 3;
    private static final int THREADSTART_MESSAGE = 4;
    private static final int THREADSTOP_MESSAGE = 5;
    /**
     * Pump IDs registered in run() and unregistered once the loop ends; a pump message reaches the
     * non-lifecycle branch of handleMessage only if its ID is in this array.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV,
            MessagePumpEngine.MessageID.NSD_DEVICE_LOST_TV,
            MessagePumpEngine.MessageID.DLNA_DEVICE_DISCOVERED_SERVER,
            MessagePumpEngine.MessageID.DLNA_DEVICE_DISCOVERED_RENDERER,
            MessagePumpEngine.MessageID.DLNA_DEVICE_LOST_SERVER,
            MessagePumpEngine.MessageID.DLNA_DEVICE_LOST_RENDERER,
            MessagePumpEngine.MessageID.JN_TV_NOT_REACHABLE,
            MessagePumpEngine.MessageID.POLLING_TV_REACHABLE,
            MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL,
            MessagePumpEngine.MessageID.USAGE_LOGGING_EVENT_DISCOVERED_TV,
            MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_DETECTED,
            MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_UNREACHABLE,
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.AS_TOPOLOGY_FETCHED,};

    /**
     * Milliseconds, so 30 seconds, between restarting discovery and checking whether the selected
     * TV reappeared.
     */
    private static final int ENUMARATE_DEVICES_DELAY = 30000;
    /**
     * Set when RESCAN is handled and cleared by the delayed check on the NSD manager's handler;
     * while it is true, JN_TV_NOT_REACHABLE and NM_WIFI_ENABLED start no second rescan.
     */
    private boolean isRescanRuning=false;
    /**
     * Wi-Fi state tracker: -1 before any Wi-Fi message, 0 after NM_WIFI_DISABLED, 1 after
     * NM_WIFI_ENABLED. A rescan runs only on an enable that follows a disable, so the first enable
     * after start (-1) triggers nothing.
     */
    private int isWifiDisToEnable = -1;
    private static final int MAX_DEVICE_COUNT = 20;
    /**
     * When a manually added TVDevice arrives and this many manually added devices are already
     * listed, the one at the lowest list index is dropped first.
     */
    private static final int MAX_MANUALY_ADDED_DEVICE_COUNT = 20;
    private static final boolean TRETE_TAD_AS_DMS = false;
    private static final String MODEL_2K15_MARVEL = "2k15marvel";
    private static final String MODEL_2K15_MTK = "2k15mtk";
    private static final String MODEL_2K14_MTK = "2k14mtk";
    private static final String MODEL_2K14_MARVEL = "2k14marvel";
    /**
     * Model name of a TV's own media server; getNonTVServers uses it to leave those servers out.
     */
    private static final String MODEL_PHILIPS_TV_SERVER = "Philips TV Server";

	/**
     * AppDeviceManager constructor to initialize the AppEngine
     * 
     * @param engine AppEngine used to initialize
     */
    AppDeviceManager(AppEngine engine) {

        mEngine = engine;
        // The NSD manager is created here but started separately through startNSDDiscovery and
        // stopped at the end of run() once the loop has exited.
        mNsdManager = new JeevesNsdManager(engine);
    }

    /**
     * True only when both strings are non-null, non-blank after trimming and equal
     * case-sensitively; for example " ABC " and "ABC" match, while "" and "" or null and null do
     * not, so blank serial numbers or IDs never match anything.
     */
    private static boolean isStringTrimmedEquals(String s1, String s2) {

        if (s1 != null && s2 != null) {
            String s1Trim = s1.trim();
            String s2Trim = s2.trim();
            if (!s1Trim.isEmpty() && !s2Trim.isEmpty()) {
                return s1Trim.equals(s2.trim());
            }
        }
        return false;
    }

	private static boolean isSupportedTvDmsService(UPnPDeviceInfo upnpDeviceInfo) {
		String modelName = upnpDeviceInfo.getModelName();
		String modelNumber = upnpDeviceInfo.getModelNumber();
		if (modelName != null && modelNumber != null
			&& modelName.equalsIgnoreCase(MODEL_PHILIPS_TV_SERVER)) {
			switch (modelNumber.toLowerCase(Locale.ENGLISH)) {
				case MODEL_2K14_MARVEL:
				case MODEL_2K14_MTK:
				case MODEL_2K15_MARVEL:
				case MODEL_2K15_MTK:
					return true;
				default:return !TextUtils.isEmpty(upnpDeviceInfo.getTVSerialNumber());
			}
		} else {
			TLog.i(LOG, "TAD unsupported server:" + modelName);
		}
		return false;
	}

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.DEVICE_MANAGER;
    }

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    /**
     * True only while the handler thread is live, from run() creating the handler until THREADSTOP
     * clears it.
     */
    @Override
    public boolean isRunning() {
        return mMessageHandler != null;
    }

    public JeevesNsdManager getNsdManager() {
        return mNsdManager;
    }

    @Override
    public void start() {
        TLog.i(LOG, "start()==> new deviceManagerThread ");
        // run() executes on this new thread; until it has assigned mMessageHandler, pause, resume,
        // stop and rescan requests are silently dropped.
        new Thread(this, "DeviceManager").start();
        this.mIsPaused = false;
    }

    @Override
    public void stop() {
        TLog.w(LOG, "stop ");
        mIsPaused = false;
        if (mMessageHandler != null) {
            TLog.d(LOG, "stop...Send Stop Service");
            // Dropping queued lifecycle requests means a pending pause, resume or rescan cannot
            // run after the stop.
            mMessageHandler.removeMessages(SERVICES_EVENT);
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT,
                    THREADSTOP_MESSAGE, 0));
        }
    }

    @Override
    public void pause() {
        TLog.i(LOG, "pause ");
        if (mMessageHandler != null) {
            // Only the newest lifecycle request survives; for example pause immediately followed
            // by resume can leave just RESUME queued, which does nothing while mIsPaused is still
            // false.
            mMessageHandler.removeMessages(SERVICES_EVENT);
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, PAUSE_MESSAGE,
                    0));
        }
    }

    @Override
    public void resume() {
        TLog.i(LOG, "resume ");
        if (mMessageHandler != null) {
            mMessageHandler.removeMessages(SERVICES_EVENT);
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT, RESUME_MESSAGE,
                    0));
        }
    }

    @Override
    public void forceRescan() {
        TLog.i(LOG, "forceRescan()");
        forceRescan(false);
    }

    /**
     * The flag is carried in arg2 and read back in the RESCAN case to decide whether the selected
     * TV may lose its JSON capability when it is not found again.
     */
    private void forceRescan(boolean isForceStop) {

        TLog.v(LOG, "forceRescan(" + isForceStop + ")==>" + mMessageHandler);
        if (mMessageHandler != null) {

            mMessageHandler.removeMessages(SERVICES_EVENT);
            TLog.v(LOG, "forceRescan(" + isForceStop + ")==>sendMessage RESCAN_MESSAGE");
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT,
                    RESCAN_MESSAGE, isForceStop ? 1 : 0));
        }
    }

    private void startTVStatePollingThread()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    while (true)
                    {
                        try
                        {
                            Thread.sleep(5000);
                            if (mEngine == null || mEngine.getSelectedDevice() == null || mEngine.getSelectedDevice().getDbDevice() == null)
                            {
                                continue;
                            }

                            String ipaddress = mEngine.getSelectedDevice().getDbDevice().getIPAddress();
                            if (ipaddress == null)
                            {
                                continue;
                            }
                            byte[] ipBytes = AppUtils.buildIpBytes(ipaddress);

                            try {

                                boolean tvPingable = InetAddress.getByAddress(ipBytes).isReachable(500);
                                if (!tvPingable)
                                {
                                    tvPingable = InetAddress.getByAddress(ipBytes).isReachable(500);
                                    if (tvPingable)
                                    {
                                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_REACHABLE,mEngine.getSelectedDevice());
                                        TLog.e(LOG, "pingTv: success");
                                    }
                                    else
                                    {
                                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE,mEngine.getSelectedDevice());
                                        TLog.e(LOG, "pingTv: fail");
                                    }
                                }
                                else
                                {
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_REACHABLE,mEngine.getSelectedDevice());
                                    TLog.e(LOG, "pingTv: success");
                                }
                            } catch (Exception e) {
                                TLog.e(LOG, "pingTv: failed " + e.getMessage());
                            }
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
        }).start();
    }

    /**
     * Body of the handler thread: set up the looper and handler, register for pump messages, load
     * the database list, announce start, block in the loop, then tear everything down on the same
     * thread.
     */
    @Override
    public void run() {

        TLog.i(LOG, "run...");
        // Looper.prepare must come before new Handler(this), because the handler binds to the
        // calling thread's looper.
        Looper.prepare();
        Handler handler = new Handler(this);
        mMessageHandler = handler;
        MessagePumpEngine.addAppMessageHandler(handler, MESSAGES);
        // The database list is loaded before THREADSTART is queued, so the engine hears of the
        // start only after mDevices is populated.
        getDeviceListFromDb();

        if (mMessageHandler != null) {
            mMessageHandler.removeMessages(SERVICES_EVENT);
            mMessageHandler.sendMessage(mMessageHandler.obtainMessage(SERVICES_EVENT,
                    THREADSTART_MESSAGE, 0));
        }

        // Blocks until THREADSTOP quits the looper; the code below then runs as shutdown.
        Looper.loop();
        MessagePumpEngine.removeAppMessageHandler(handler, MESSAGES);
        TLog.w(LOG, "run...Out loop");
        synchronized (mDevices)
        {
            for (AppDevice device : mDevices) {
                // The selected device keeps its non-online services and stops only the online
                // ones; every other device has all its services stopped.
                if (!device.isSelectedDevice()) {
                    TLog.i(LOG, "Stopping service for Device:" + device);
                    device.stopAllServices();
                } else {
                    TLog.i(LOG, "Stopping Online service for Selected Device:" + device);
                    device.stopOnlineServices();
                }
            }
            mDevices.clear();
        }
        TLog.i(LOG, "run...stop NSD...");
        mNsdManager.stop();
        TLog.i(LOG, "End");
    }

    /**
     * Rebuilds mDevices from the database. With a selected device, that same object goes first and
     * database rows whose serial equals its serial, or whose serial is null, are skipped; without
     * one, every row becomes a new AppDevice. A null result from the database leaves the list
     * empty.
     */
    private void getDeviceListFromDb() {

        synchronized (mDevices) {
            // The clear and the later adds use separate lock sections, so other threads can
            // briefly see an empty list.
            mDevices.clear();
        }

        List<DbDevice> dbDevices = mEngine.getDataBaseManager().getAllDevicesSync();
        if (dbDevices != null) {
            TLog.w(LOG, "getDeviceListFromDb()==>Devices in DB: " + dbDevices.size());

            AppDevice selected = mEngine.getSelectedDevice();
            if (selected != null) {
                // This relies on the selected device having a DbDevice.
                String selectedId = selected.getDbDevice().getSerialNumber();
                synchronized (mDevices) {
                    mDevices.add(selected);
                    TLog.v(LOG, "getDeviceListFromDb(1)==>mDevices add: " + selected + " /"
                            + mDevices.size());
                    for (DbDevice dbDevice : dbDevices) {
                        if (dbDevice.getSerialNumber() != null &&
                                !dbDevice.getSerialNumber().equals(selectedId)) {
                            AppDevice device = new AppDevice(dbDevice);
                            mDevices.add(device);
                            TLog.v(LOG, "getDeviceListFromDb(1)==>mDevices add: " + device + " /"
                                    + mDevices.size());
                        }
                    }
                }
            } else {
                synchronized (mDevices) {
                    for (DbDevice dbDevice : dbDevices) {
                        AppDevice device = new AppDevice(dbDevice);
                        mDevices.add(device);
                        TLog.v(LOG, "getDeviceListFromDb(2)==>mDevices add: " + device + " /"
                                + mDevices.size());
                    }
                }
            }
        }
    }

    /**
     * Writes through the engine only when the device has a DbDevice and a database manager exists;
     * devices without a DbDevice are only logged.
     */
    private void updateDeviceInDatabase(AppDevice appDevice) {

        if (appDevice != null && appDevice.getDbDevice() != null) {
            if (mEngine != null && mEngine.getDataBaseManager() != null) {
                mEngine.updateDeviceEntry(appDevice);
            }
            TLog.d(LOG, "Inserting Device to DB :" + appDevice.getDeviceIPAddress());
        } else {
            TLog.d(LOG, "non-NSD device not Inserting to DB");
        }
    }

    /**
     * Merges a usage event into the first device with a matching trimmed serial; existingDevice
     * stops later duplicates from also being merged. With no match, a new AppDevice built from the
     * event is appended.
     */
    private void onUsageEventDeviceDiscovered(UsageEventDevice usageEventDevice) {

        String serialNumber = usageEventDevice.getSerialNumber();
        TLog.i(LOG, "onUsageEventDeviceDiscovered:" + usageEventDevice.getSerialNumber() + ":"
                + usageEventDevice.getFirstUseDate() + "-" + usageEventDevice.getBilledUseDate());

        AppDevice existingDevice = null;
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                String id = device.getSerialNumber();
                if (id != null && existingDevice == null
                        && isStringTrimmedEquals(serialNumber, id)) {
                    device.checkAndMergeDevice(usageEventDevice);
                    existingDevice = device;
                }
            }
            if (existingDevice == null) {
                AppDevice device = new AppDevice(usageEventDevice);
                mDevices.add(device);
                TLog.v(LOG, "onUsageEventDeviceDiscovered()==>mDevices add: " + device + " /"
                        + mDevices.size());
            }
        }
    }

    /**
     * Merges one NSD- or manually reported TV into the list: match by serial, otherwise adopt a
     * serial-less DLNA entry at the same IP, otherwise append a new device; then fold the
     * remaining same-IP entries in, record the BSSID and persist.
     */
    private void onNsdDeviceDiscovered(TVDevice newDevice) {

        // Discovery results are ignored while auto-pair is off; a successful QR pairing switches
        // it back on.
        if(!AppEngine.getInstance().getAutoPair())
        {
            return;
        }

        String IP = newDevice.getAddress();
        String serialNumber = newDevice.getSerialNumber();
        TLog.w(LOG, "onNsdDeviceDiscovered()==> -----Name&IP: " + newDevice.getName() + "-" + newDevice.getAddress());
        TLog.w(LOG, "                       ==> -------Model: " + newDevice.getModel());
        TLog.w(LOG, "                       ==> --------Slno: " + newDevice.getSerialNumber());
        TLog.w(LOG, "                       ==> Service Name: " + newDevice.getServiceName());
        TLog.w(LOG, "                       ==> ----DeviceID: " + newDevice.getDeviceId());
        TLog.w(LOG, "                       ==> -Net Version: " + newDevice.getNetTvVersion());
        TLog.w(LOG, "                       ==> paired in TV: " + newDevice.getDevicePair());

        // Room is made before the lock is taken; both helpers lock mDevices themselves.
        if(newDevice.isManualyAdded() && getManualyAddedDeviceCount()>= MAX_MANUALY_ADDED_DEVICE_COUNT)
        {
            //remove the first manualy added device from the list.
            removeFirstManualyAddedDevice();
        }

        AppDevice appNsdDevice = null;
        synchronized (mDevices) {
            TLog.i(LOG, "onNsdDeviceDiscovered()==> Devices size: " + mDevices.size());
            int cnt = 0;
            AppDevice newNsdDevice = null;
            AppDevice newDmsDevice = null;
            AppDevice newDmrDevice = null;
            // A single pass does two jobs: entries with a serial are matched by trimmed serial and
            // only the first match is used, while entries without a serial but with the same IP
            // are remembered as DLNA candidates, DMR before DMS.
            for (AppDevice device : mDevices) {
                ++cnt;
                String id = device.getSerialNumber();
                TLog.v(LOG, "onNsdDeviceDiscovered()==>Item " + cnt +" :==> " + device);
                if (id != null) {
                    boolean isRepairNeeded = true;
                    if (appNsdDevice == null && isStringTrimmedEquals(serialNumber, id)) {
                        // The TV reports a pair flag of "false". If this is the selected device,
                        // its pairing is cleared and reset, and when it was paired the selection
                        // is reset and the UI told so the user can pair again; for any other
                        // device no repair is marked.
                        if(newDevice.getDevicePair()!=null && newDevice.getDevicePair().equalsIgnoreCase("false") && (mEngine.getSelectedDevice() != null))
	                    {
	                        //check if the device is same as selected one.
	                        if (isStringTrimmedEquals(id, mEngine.getSelectedDevice().getSerialNumber())) {

								//If Pairing is done with this device, we need to reset the page so that user can prime pair.
								if(device.isPaired())
                                {
                                    mEngine.resetSelectedDevice();
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE);
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, device);

                                }
								//Clear the pairing so the user can pair with this device again.
								TLog.d(LOG, "repaired needed due to user id is not found in TV");
	                            device.clearPairing();
	                            device.resetPairing();
	                        }
	                        else
	                            isRepairNeeded = false;
	                    }
                        else
                        {
                            // Without a "false" pair flag, an unpaired selected device that is not
                            // a Linux TV v6 loses its selection.
                            if(mEngine.getSelectedDevice() != null && isStringTrimmedEquals(id, mEngine.getSelectedDevice().getSerialNumber()) && !mEngine.getSelectedDevice().isPaired() && !mEngine.getSelectedDevice().getDeviceFeatures().isLinuxTvV6())
                            {
	                            mEngine.resetSelectedDevice();
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE);
                            }
	                        isRepairNeeded = false;
                        }
                        TLog.d(LOG+"--Dev", "---- 2.1 dev to ----");
                        boolean didUpdate = device.checkAndMergeDevice(newDevice);
                        // Nothing is announced when the merge changed nothing and no repair was
                        // needed; a manually added device in that state yields
                        // MANUALY_ADDED_DEVICE_ALREADY_PAIRED instead.
                        if(!didUpdate && !isRepairNeeded){ // no update because there is no change.
                            if (device.isManuallyAdded())
                            {
                                TLog.d(LOG, "onNsdDeviceDiscovered()==> MANUALY_ADDED_DEVICE_ALREADY_PAIRED");
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_ALREADY_PAIRED);
                            }
                        }else{ //there is an update on capability
                            TLog.d(LOG+"--Dev", "onNsdDeviceDiscovered()==> 1 ADM_TV_CAPABILITY_ADDED");
                            //insert device in DB
                            updateDeviceInDatabase(device);
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, device);
                            logTvCountToAnalytics();
                        }
                        appNsdDevice = device;
                    }
                } else {
                    String ipAddress = device.getDeviceIPAddress();
                    if (isStringTrimmedEquals(IP, ipAddress)) {

                        if (device.getDMRId() != null) {
                            newDmrDevice = device;
                        } else if (device.getDMSId() != null) {
                            newDmsDevice = device;
                        } else {
                            TLog.w(LOG, "Unknown device in the list: " + ipAddress);
                        }
                    }
                }
            }


            TLog.i(LOG, "onNsdDeviceDiscovered()==> Devices End");
            // No serial match, so a serial-less DLNA entry at the same IP is adopted, preferring
            // the renderer; nulling the chosen variable keeps that entry from being removed in the
            // fold step below.
            if (appNsdDevice == null && (newDmsDevice != null || newDmrDevice != null)) {

                TLog.d(LOG+"--Dev", "onNsdDeviceDiscovered()==> get DMR or DMS");
                if (newDmrDevice != null)
                {
                    TLog.d(LOG+"--Dev", "---- 2.2 DMR or DMS to----");
                    appNsdDevice = newDmrDevice;
                    newDmrDevice = null;
                }
                else {
                    TLog.d(LOG+"--Dev", "---- 2.2 DMR or DMS to----");
                    appNsdDevice = newDmsDevice;
                    newDmsDevice = null;
                }

                if (appNsdDevice.checkAndMergeDevice(newDevice)) {
                    TLog.d(LOG+"--Dev", "onNsdDeviceDiscovered()==> 2 ADM_TV_CAPABILITY_ADDED");
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
                            appNsdDevice);
                    logTvCountToAnalytics();
                } else {
                    TLog.w(LOG+"--Dev", "onNsdDeviceDiscovered()==> Merge Device false");
                }
            }

            // Nothing matched at all: the NSD report becomes a new list entry and is announced as
            // a capability gain.
            if (appNsdDevice == null) {
                TLog.d(LOG+"--Dev",  "                         ==> Not found equal device,create a new AppDevice NSD TV");
                TLog.d(LOG+"--Dev", "---- 1 AppDevice ----");
                appNsdDevice = new AppDevice(newDevice);
                mDevices.add(appNsdDevice);
                TLog.v(LOG, "onNsdDeviceDiscovered()==>mDevices add: " + appNsdDevice + " /"
                        + mDevices.size());

                TLog.i(LOG+"--Dev", "onNsdDeviceDiscovered()==> 3 ADM_TV_CAPABILITY_ADDED");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED, appNsdDevice);
                logTvCountToAnalytics();
            } else {
                // Remaining same-IP DLNA entries are removed and merged into the matched device.
                // For example, with a serial match A plus a DMS entry and a DMR entry at that IP,
                // A absorbs both and the list shrinks by two.
                if (newDmsDevice != null) {
                    mDevices.remove(newDmsDevice);
                    TLog.v(LOG, "onNsdDeviceDiscovered(DMS)==>mDevices remove: " + newDmsDevice
                            + " /" + mDevices.size());
                    TLog.d(LOG+"--Dev", "---- 3.1 DMS ----");
                    appNsdDevice.checkAndMergeDevice(newDmsDevice);
                }
                if (newDmrDevice != null) {
                    mDevices.remove(newDmrDevice);
                    TLog.v(LOG, "onNsdDeviceDiscovered(DMR)==>mDevices remove: " + newDmrDevice
                            + " /" + mDevices.size());
                    TLog.d(LOG+"--Dev", "---- 3.2 DMR ----");
                    appNsdDevice.checkAndMergeDevice(newDmrDevice);
                }
            }

            TLog.d(LOG+"--Dev", "onNsdDeviceDiscovered()==> BSSID: " + AppUtils.getBSSID(mEngine));
            // This relies on the chosen device having a DbDevice; it stores the BSSID of the
            // current network.
            appNsdDevice.getDbDevice().setBssId(AppUtils.getBSSID(mEngine));

            if (null == IP) {
                TLog.e(LOG, MERGELOG+" can it be NULL!!?");
            } else {

                TLog.d(LOG+"--Dev", "---- 4 IP ----");
                TLog.d(LOG+"--Dev", "onNsdDeviceDiscovered()==> merge Multiple Devices by IP "+IP);
                // A second merge by IP catches entries that already carry IpDetails for this
                // address; its result is what gets persisted.
                AppDevice resultDevice = mergeMultipleDevices(IP);
                if (newDevice.isManualyAdded()) {
                    TLog.d(LOG, "onNsdDeviceDiscovered--- send MANUALY_ADDED_DEVICE_REQUESST ");
                    // The manual request is sent even when the merge returned null.
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_REQUESST,resultDevice);
                }

                if (resultDevice != null) {
                    updateDeviceInDatabase(resultDevice);
                }else{
                    TLog.e(LOG, "Device merge problem!!!");
                    updateDeviceInDatabase(appNsdDevice);
                }
            }
        }
        TLog.d(LOG+"--Dev", "\n");
    }

    /**
     * Picks one target among devices that have IpDetails for IP and merges every other such
     * device, plus entries whose DLNA IP equals IP, into it. Returns the target, or null when no
     * device has IpDetails for this IP.
     */
    private AppDevice mergeMultipleDevices(String IP) {

        TLog.i(LOG+"--Dev", "mergeMultipleDevices("+IP+")");
        AppDevice appNsdDevice = null;// Device has NSD service.
        synchronized (mDevices) {
            TLog.i(LOG, MERGELOG + " Init Devices Count " + mDevices.size());
            Collection<AppDevice> mergableDevices = new ArrayList<AppDevice>(mDevices.size());
            for (AppDevice device : mDevices) {
                IpDetails ipDetails = device.getIpDetailsForIp(IP);
                String deviceDLNAIP = device.getDlnaIPAddress();
                boolean isFound = false;
                if (ipDetails != null) {

                    if (appNsdDevice == null) {
                        TLog.i(LOG, MERGELOG + " set appNsdDevice:" + device);
                        appNsdDevice = device;
                        TLog.v(LOG, MERGELOG + " Mergeing with:" + ipDetails.getServiceName());
                    } else {
                        TLog.i(LOG, MERGELOG + " 1 Found mergable NSD device:" + ipDetails.getServiceName());

                        // Identity comparison with the selected device: if the selected device
                        // appears later, it becomes the target and the earlier candidate is merged
                        // into it. Example: X and selected Y both have IpDetails and Z matches by
                        // DLNA IP, so Y is the target and X and Z are merge candidates.
                        if (!AppUtils.isSameObjectReference(mEngine.getSelectedDevice(), device)) {
                            mergableDevices.add(device);
                        } else {
                            mergableDevices.add(appNsdDevice);
                            appNsdDevice = device;
                        }
                    }
                    isFound = true;
                }

                // A device already taken by IpDetails is not added a second time through its DLNA
                // IP.
                if (!isFound && IP.equals(deviceDLNAIP)) {
                    TLog.d(LOG, MERGELOG + " 2 Found mergable DLNA device: " + deviceDLNAIP);
                    mergableDevices.add(device);
                }
            }

            if (appNsdDevice != null && !mergableDevices.isEmpty()) {
                // Looping over the separate candidate collection lets entries be removed from
                // mDevices safely; a candidate stays listed when checkAndMergeDevice returns
                // false.
                for (AppDevice device : mergableDevices) {
                    TLog.i(LOG, MERGELOG + " checkAndMergeDevice---- " + device.getDeviceIPAddress());
                    if (appNsdDevice.checkAndMergeDevice(device)) {
                        TLog.i(LOG, MERGELOG + " remove: " + device);
                        mDevices.remove(device);
                        TLog.v(LOG, "mergeMultipleDevices()==>mDevices remove: " + device + " /"
                                + mDevices.size());
                    }
                }
            }
            TLog.i(LOG, MERGELOG + " End Devices Count " + mDevices.size());
        }
        return appNsdDevice;
    }

    private void logTvCountToAnalytics() {

        getAccessibleDevicesNoSync(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
    }

    /**
     * Lifecycle requests (what == SERVICES_EVENT) are handled by arg1 and return true; pump
     * messages are handled by their ID and return false. Afterwards, a device set by one of the
     * lost or polling cases is removed from the list once it has no capability left.
     */
    @Override
    public boolean handleMessage(Message message) {
        TLog.d(LOG, "handleMessage()==> "+message.what+" "+message.arg1);

        if (message.what == SERVICES_EVENT) {

            switch (message.arg1) {

                case PAUSE_MESSAGE:
                    synchronized (mDevices) {
                        // Pausing stops NSD discovery and pauses each device, but only on the
                        // first PAUSE; repeats are no-ops until a RESUME.
                        if (!mIsPaused) {
                            mIsPaused = true;

                            mNsdManager.stopDiscovery();

                            for (AppDevice device : mDevices) {
                                TLog.i(LOG, "Pausing service for Device:" + device);
                                device.pauseAllServices();
                            }
                        }
                    }
                    break;

                case RESUME_MESSAGE:
                    synchronized (mDevices) {
                        if (mIsPaused) {
                            mIsPaused = false;

                            mNsdManager.startDiscovery();

                            for (AppDevice device : mDevices) {
                                TLog.i(LOG, "Resuming service for Device:" + device);
                                device.resumeAllServices();
                            }
                        }
                    }
                    break; 
					
                case RESCAN_MESSAGE:

                    TLog.d(LOG, "handleMessage==>SERVICES_EVENT >> RESCAN_MESSAGE");
                    // The flag is set before the delayed check is posted, so reachability and
                    // Wi-Fi events during the 30-second window do not queue another rescan.
                    isRescanRuning = true;
                    mNsdManager.restartDiscovery();

                    boolean isForceStop = false;
                    final AppDevice selectedDevice = mEngine.getSelectedDevice();
                    final String serialNumberToCheck = (selectedDevice != null) ? selectedDevice.getSerialNumber() : null;

                    if (message.arg2 == 1) {
                        isForceStop = true;
                    }
                    TLog.v(LOG, "RESCAN_MESSAGE==> Force stop to Remove Device:" + isForceStop + " : "
                            + serialNumberToCheck);

                    if (serialNumberToCheck != null) {
                        TLog.v(LOG, "RESCAN_MESSAGE==> Delay 30sec to remove : " + selectedDevice.getFriendlyName());
                    }
                    // The anonymous Runnable can only capture final locals, hence these copies of
                    // the flag, the selected device and its serial.
                    final boolean finalIsForceStop = isForceStop;

                    // Runs on the NSD manager's handler after ENUMARATE_DEVICES_DELAY. If the
                    // selected serial was enumerated again nothing happens; if it was not, the
                    // rescan was forced, it is not in the old NSD list and a device is selected,
                    // the device's IP list is cleared and JSON_NOTIFICATION is dropped with a lost
                    // message. Example: JN_TV_NOT_REACHABLE leads to forceRescan(true), arg2 is 1,
                    // and 30 s later an absent TV loses its capability.
                    mNsdManager.getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            TLog.d(LOG, " --------------------Begin------------------------");

                            boolean isExist = mNsdManager.isDeviceExist(serialNumberToCheck);
                            boolean isNsdDevice = mNsdManager.isNSDdeviceForOldList(serialNumberToCheck);

                            TLog.i(LOG, "RESCAN_MESSAGE Runnable>> ------isExist: " + isExist);
                            TLog.v(LOG, "RESCAN_MESSAGE Runnable>> ----ForceStop: " + finalIsForceStop);
                            TLog.v(LOG, "RESCAN_MESSAGE Runnable>> --isNsdDevice: " + isNsdDevice);
                            // The enumerated list is cleared only after it has been checked, so
                            // the next rescan starts fresh.
                            mNsdManager.clearEnumeratedDevices();

                            if (isExist) {
                                TLog.v(LOG, "RESCAN_MESSAGE Runnable>> Device is Exist, do Nothing....");
                            } else if (finalIsForceStop && !isNsdDevice && selectedDevice != null) {

                                TLog.w(LOG,
                                        "RESCAN_MESSAGE Runnable>> Not found Device in old list,remove by second step");

                                selectedDevice.clearIpList();

                                boolean removed = selectedDevice
                                        .removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
                                TLog.e(LOG, "RESCAN_MESSAGE Runnable>> removed JSON_NOTIFICATION: " + removed);
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, selectedDevice);
                            } else {
                                TLog.v(LOG, "RESCAN_MESSAGE Runnable>> clear All Devices");
                            }
                            isRescanRuning = false;
                            TLog.d(LOG, "RESCAN_MESSAGE Runnable>> restartDiscovery completed");
                            TLog.d(LOG, " --------------------End---------------------------");

                        }
                    }, ENUMARATE_DEVICES_DELAY);

                    //enumerate all the manual paired devices for rescanning device
                    mEngine.getManualPairingManager().rescanAllManualyPairedDevices();
                    break;

                case THREADSTOP_MESSAGE:
                    TLog.w(LOG, "handleMessage()==> THREADSTOP_MESSAGE");
                    // Removing pending callbacks and messages first means nothing runs after the
                    // quit; quitting ends Looper.loop() in run(), which then performs the
                    // teardown.
                    mMessageHandler.removeCallbacksAndMessages(null);
                    mMessageHandler.getLooper().quit();
                    // After this the handler is gone, so isRunning() returns false and later
                    // lifecycle calls are no-ops.
                    mMessageHandler = null;
                    mEngine.onServiceStopped(this);
                    break;

                case THREADSTART_MESSAGE:
                    TLog.w(LOG, "handleMessage()==> THREADSTART_MESSAGE");
                    mEngine.onServiceStarted(this);
                    break;

                default:
                    TLog.w(LOG, "Unhandled case!!!");
                    break;
            }
            return true;
        } else {

            AppDevice appDevice = null;
            Object obj = message.obj;
            // Maps the pump message's what value back to its MessageID for the switch.
            MessagePumpEngine.MessageID msg = MessagePumpEngine.MessageID.getID(message.what);
            switch (msg) {
                case NSD_DEVICE_DISCOVERED_TV:
                    onNsdDeviceDiscovered((TVDevice) obj);
                    break;

                case NSD_DEVICE_LOST_TV:
                    TVDevice oldDevice = (TVDevice) obj;
                    String ip = oldDevice.getAddress();
                    TLog.e(LOG, "NSD TV: DEVICE_LOST_NSD_DEVICE = " + oldDevice.getServiceName() + "-" + ip + " Device ID "
                            + oldDevice.getDeviceId());

                    AppDevice existingDevice = getNsdWithId(oldDevice.getSerialNumber());
                    appDevice = existingDevice;
                    if (existingDevice != null) {
                        TLog.v(LOG, MERGELOG + " NSD Device" + existingDevice.toString());
                        // The device drops the lost service name; JSON_NOTIFICATION is removed
                        // only when this call returns true, and the lost message is sent only if
                        // the removal succeeded.
                        boolean isClearAll = existingDevice.checkAndHandleNSDLost(oldDevice.getServiceName());
                        
						if (isClearAll) {
                            boolean removed = existingDevice
                                    .removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
                            TLog.d(LOG+"--Dev", "handleMessage()==> removed JSON_NOTIFICATION: " + removed);
                            if (removed) {
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, existingDevice);
                            }

                        } else {
                            TLog.i(LOG, MERGELOG + " ONE OF THE NSD LOST "
                                    + oldDevice.getServiceName() + " " + existingDevice);
                        }
                    } else {
                        TLog.d(LOG+"--Dev", " NO existingDevice");
                    }
                    break;

                case DLNA_DEVICE_LOST_SERVER:

                    TLog.d(LOG+"--Dev", "DLNA_DEVICE_LOST_SERVER");
                    UPnPDeviceInfo upnpServerLost = (UPnPDeviceInfo) obj;
                    String ipOfLostServer = upnpServerLost.getIpaddress();

                    TLog.w(LOG+"--Dev", "DLNA: server lost = " + upnpServerLost.toString() + " - :" + ipOfLostServer);

                    // DLNA servers are matched by UDN against the DMS ID. CONTENT_PROVIDER is
                    // removed if present, otherwise TAKE_AWAY_DISPLAY, each with its own lost
                    // message.
                    appDevice = getDmsWithId(upnpServerLost.getUdn());

                    if (appDevice != null
                            && appDevice
                            .hasCapability(IDeviceService.DeviceServiceType.CONTENT_PROVIDER)) {
                        boolean removed = appDevice
                                .removeCapability(IDeviceService.DeviceServiceType.CONTENT_PROVIDER);
                        TLog.e(LOG+"--Dev", "DLNA_DEVICE_LOST_SERVER ==> removed Capablity CONTENT_PROVIDER ");
                        if (removed) {
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_DMS_CAPABILITY_LOST, appDevice);
                        }
                    } else if (appDevice != null
                            && appDevice
                            .hasCapability(IDeviceService.DeviceServiceType.TAKE_AWAY_DISPLAY)) {
                        boolean removed = appDevice
                                .removeCapability(IDeviceService.DeviceServiceType.TAKE_AWAY_DISPLAY);
                        TLog.e(LOG+"--Dev", "DLNA_DEVICE_LOST_SERVER ==> removed Capablity TAKE_AWAY_DISPLAY ");
                        if (removed) {
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TAD_CAPABILITY_LOST, appDevice);
                        }
                    }

                    // When the DLNA_DMS IP source is removed, JSON_NOTIFICATION is dropped as
                    // well.
                    if (appDevice != null && appDevice.removeIpServiceSource(IpDetails.IpServiceSource.DLNA_DMS)) {
                        TLog.e(LOG+"--Dev", "DLNA_DEVICE_LOST_SERVER==> also removeCapability JSON_NOTIFICATION");
                        if(appDevice.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)){
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,appDevice);
                        }
                    }
                    break;

                case JN_TV_NOT_REACHABLE:
                    TLog.e(LOG, "JN_TV_NOT_REACHABLE");
                    // A rescan already in progress covers this report; otherwise the selected
                    // device is rescanned through manual pairing and a forced rescan follows.
                    if(isRescanRuning){
                        TLog.v(LOG, " is rescaning running ,ignore....");
                        break;
                    }
                    //enumerate all the manual paired devices for rescanning device
                    mEngine.getManualPairingManager().rescanSelectedDevice();
                    forceRescan(true);
                    break;
                case POLLING_TV_REACHABLE:

                    appDevice = (AppDevice) obj;
                    //check if JSON capability is present or not
                    if(!appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
                    {
                        // Reachable but missing JSON_NOTIFICATION: a system-info update against
                        // the stored IP, with the PHILIPSTV source, is used to restore it.
                        appDevice.doSystemInfoUpdate(0, appDevice.getDbDevice().getIPAddress(),IpDetails.IpServiceSource.PHILIPSTV.name(),IpDetails.IpServiceSource.PHILIPSTV);
                    }
                    break;


                case POLLING_TV_NOT_REACHABLE:

                    appDevice = (AppDevice) obj;

                    if(appDevice !=null)
                    {
                        boolean removed = appDevice.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
                        TLog.d(LOG+"--Dev", "handleMessage()==>  POLLING_TV_NOT_REACHABLE: " + removed);

                        // The lost message is sent whether or not the capability was actually
                        // removed.
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, appDevice);
                    }
                    break;


                case TV_PAIR_BY_QR_SUCCESSFUL:
                    // Makes the QR-paired device the selection, writes it synchronously, rebuilds
                    // the list from the database so that device comes first, then starts NSD and
                    // enables auto-pair.
                    AppEngine engine = AppEngine.getInstance();
                    TLog.d(LOG, "TV_PAIR_BY_QR_SUCCESSFUL");
                    if (engine != null) {
                        AppDevice qrDevice = (AppDevice) message.obj;
                        if(qrDevice!=null){
                            engine.setSelectedDevice(qrDevice);
                            TLog.d(LOG, "TV_PAIR_BY_QR_SUCCESSFUL");
                            engine.updateDeviceEntrySync(qrDevice);
                            getDeviceListFromDb();
                            startNSDDiscovery();
                            engine.setAutoPair(true);
                        }
                    }
                    break;
                case MANUALY_ADDED_DEVICE_DETECTED:

                    TLog.d(LOG+"--Dev", "handleMessage()==>MANUALY_ADDED_DEVICE_DETECTED==> onNsdDeviceDiscovered()");
                    onNsdDeviceDiscovered((TVDevice) obj);
                    break;

                case MANUALY_ADDED_DEVICE_UNREACHABLE:
                    TLog.w(LOG+"--Dev", "handleMessage()==>MANUALY_ADDED_DEVICE_UNREACHABLE==> handleManualyPairedDeviceOffline()");
                    handleManualyPairedDeviceOffline((String) obj);
                    break;
                case USAGE_LOGGING_EVENT_DISCOVERED_TV:
                    onUsageEventDeviceDiscovered((UsageEventDevice) obj);
                    break;

                case AS_TOPOLOGY_FETCHED:
                    TLog.i(LOG, "topology fetched");
                    AppDevice ad = mEngine.getSelectedDevice();
                    // The topology is written only when it differs from the ambilight helper's
                    // value; this relies on a device being selected.
                    if (ad.getTopology() == null ||
                            !ad.getTopology().equals(mEngine.getAmbilightHelper().getTopology())) {
                        ad.setTopology(mEngine.getAmbilightHelper().getTopology());
                        updateDeviceInDatabase(ad);
                    }
                    break;
                case NM_WIFI_ENABLED:
                    TLog.e(LOG, "JN_TV_NOT_REACHABLE or NM_WIFI_ENABLED");
                    // Rescans only on an enable that follows a disable; if a rescan is running,
                    // the new state is recorded and nothing more is done.
                    if(isWifiDisToEnable == 0)
                    {
                        if(isRescanRuning){
                            isWifiDisToEnable = 1;
                            TLog.v(LOG, " is rescaning running ,ignore....");
                            break;
                        }
                        //enumerate all the manual paired devices for rescanning device
                        mEngine.getManualPairingManager().rescanSelectedDevice();
                        forceRescan(true);
                    }
                    isWifiDisToEnable = 1;
                    break;

                case NM_WIFI_DISABLED:
                    isWifiDisToEnable = 0;
                    break;
            }

            // Lost and polling cases can strip a device's last capability; such a device leaves
            // the list here.
            if (appDevice != null && !appDevice.hasAnyCapability()) {

                synchronized (mDevices) {
                    mDevices.remove(appDevice);
                    TLog.v(LOG, "handleMessage()==>mDevices remove: " + appDevice + " /"
                            + mDevices.size());
                }
            }
        }

        return false;
    }

    /**
     * Goes through the engine singleton's device manager instead of this instance, and enables
     * auto-pair before starting NSD; it returns quietly if the engine or its device manager is
     * missing.
     */
    private void startNSDDiscovery() {
        final AppEngine engine = AppEngine.getInstance();
        if (engine == null) {
            return;
        }
        engine.setAutoPair(true);
        AppDeviceManager deviceManager = engine.getDeviceManager();
        if (deviceManager == null) {
            return;
        }
        deviceManager.getNsdManager().start();
    }

    /**
     * For a null or empty IP nothing happens. Otherwise only the first device whose stored IP
     * matches case-insensitively loses JSON_NOTIFICATION, and the list-updated message is sent
     * even if nothing was removed.
     */
    private void handleManualyPairedDeviceOffline(String deviceIPAddress) {

        TLog.e(LOG+"--Dev", "handleManualyPairedDeviceOffline()==> IP: "+deviceIPAddress);
        synchronized (mDevices) {
			if (!TextUtils.isEmpty(deviceIPAddress)) {
				for (AppDevice device : mDevices) {
					if (device.getDbDevice() == null) {
						continue;
					}
					String ip = device.getDbDevice().getIPAddress();
					if (deviceIPAddress.equalsIgnoreCase(ip)) {
                        //The device is unreachable, remove the capability.
						boolean removed = device.removeCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
                        TLog.e(LOG + "--Dev", "handleManualyPairedDeviceOffline()==>removed JSON_NOTIFICATION: " + removed);

						if (removed) {
                            TLog.e(LOG+"--Dev", "handleManualyPairedDeviceOffline()==>send ADM_TV_CAPABILITY_LOST");
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST, device);
						}

						//notify that the manually added device list changed
						MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MANUALY_ADDED_DEVICE_LIST_UPDATED);
						break;
					}
				}
			}
		}
    }

    /**
     * Returns the first device whose serial matches after trimming; a null or blank id returns
     * null.
     */
    public AppDevice getNsdWithId(String id) {
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (isStringTrimmedEquals(id, device.getSerialNumber())) {
                    return device;
                }
            }
        }
        return null;
    }

    public AppDevice getDmrWithId(String id) {
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (isStringTrimmedEquals(id, device.getDMRId())) {
                    return device;
                }
            }
        }
        TLog.e(LOG+"--Dev", "getDmrWithId()==> NULL");
        return null;
    }

    public AppDevice getDmsWithId(String id) {
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (isStringTrimmedEquals(id, device.getDMSId())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers can iterate without the lock, but the AppDevice objects are
     * the shared ones.
     */
    public List<AppDevice> getAccessibleDevices(IDeviceService.DeviceServiceType type) {

        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.hasCapability(type)) {
                    resultList.add(device);
                }
            }
        }
        return resultList;
    }

    /**
     * Accessible means having both TV_DATA_MANAGER and JSON_NOTIFICATION; getNoAccessibleDevices
     * is the exact complement, so each device lands in exactly one of the two lists.
     */
    public List<AppDevice> getAccessibleDevices() {
        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.hasCapability(IDeviceService.DeviceServiceType.TV_DATA_MANAGER)
                        && device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                    resultList.add(device);
                }
            }
        }
        return resultList;
    }

    public List<AppDevice> getNoAccessibleDevices() {
        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (!device.hasCapability(IDeviceService.DeviceServiceType.TV_DATA_MANAGER)
                        || !device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                    resultList.add(device);
                }
            }
        }
        return resultList;
    }

    public List<AppDevice> getAccessibleDevicesNoSync(IDeviceService.DeviceServiceType type) {

        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.hasCapability(type)) {
                    resultList.add(device);
                }
            }
        }
        return resultList;
    }

    public List<AppDevice> getAllDevice() {
        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                resultList.add(device);
            }
        }
        return resultList;
    }

    /**
     * Counts as a TV only with a DbDevice that has a device name; devices known only from DLNA are
     * left out.
     */
    public List<AppDevice> getAllTVDevice() {
        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.getDbDevice() != null) {
                    if (device.getDbDevice().getDeviceName() != null) {
                        resultList.add(device);
                    }
                }
            }
        }
        return resultList;
    }


    /**
     * A null or empty serial never counts as already present, so serial-less devices are all kept.
     */
    private boolean checkSameDevice(AppDevice appDevice, List<AppDevice> result)
	{
		for (AppDevice device : result) {
            if(appDevice.getSerialNumber() != null && appDevice.getSerialNumber().length() > 0 && appDevice.getSerialNumber().equals(device.getSerialNumber()))
				return true;
        }
        return false;
    }

    /**
     * Keeps devices that AppUtils reports on the current network, first one per serial; list order
     * decides, so after a database load the selected device wins over a duplicate.
     */
    public List<AppDevice> getAllSameWifiDevice() {
        List<AppDevice> resultList = new ArrayList<AppDevice>();
		synchronized (mDevices) {
			if(mDevices != null)
			{
				for (AppDevice device : mDevices) {
					if( AppUtils.isTvInSameNetwork(device) && !checkSameDevice(device, resultList))
					{
						resultList.add(device);
					}
				}
			}              
		}
        return resultList;
    }

    public List<AppDevice> getSearchSupportingServer() {
        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.hasCapability(IDeviceService.DeviceServiceType.CONTENT_PROVIDER)
                        && device.isSearchSupported()) {
                    resultList.add(device);
                }
            }
        }
        return resultList;
    }
    /**
     * Content providers other than a TV's own server; a device with a null DMS model name also
     * counts, because equals is called on the constant.
     */
    public List<AppDevice> getNonTVServers(){

        List<AppDevice> resultList = new ArrayList<AppDevice>();
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.hasCapability(IDeviceService.DeviceServiceType.CONTENT_PROVIDER)
                        && !MODEL_PHILIPS_TV_SERVER.equals(device.getDmsModelName())) {
                        TLog.d(LOG+"--Dev", "    ==>"+device.getDmsModelName()+" add to resultList");
                        resultList.add(device);
                }

            }
        }
        TLog.i(LOG+"--Dev", "getNonTVServers()==> "+resultList.size()+"/"+mDevices.size());

        return resultList;
    }

    private int getManualyAddedDeviceCount(){
        int result = 0;
        synchronized (mDevices) {
            for (AppDevice device : mDevices) {
                if (device.isManuallyAdded()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Removes the manually added device with the lowest index; the break right after the removal
     * keeps the index loop from going past the shortened list.
     */
    private void removeFirstManualyAddedDevice(){
        synchronized (mDevices) {
            int size = mDevices.size();
            for (int i=0; i<size; i++){
                AppDevice appDevice = mDevices.get(i);
                if(appDevice.isManuallyAdded()){
                    mDevices.remove(i);
                    TLog.v(LOG,"removeFirstManualyAddedDevice()==>mDevices remove: " + appDevice + " /" + mDevices.size());
                    break;
                }
            }
        }
    }
}
