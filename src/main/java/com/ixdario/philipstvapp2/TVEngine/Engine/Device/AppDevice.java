/*
 * Wraps one TV, built either from a stored DbDevice record or from a TVDevice found by network
 * discovery. It keeps three things: the backing record, an IpList of addresses keyed by discovery
 * service, and a fixed array of device services indexed by DeviceServiceType ordinal. Discovery
 * data flows in through the constructors and the checkAndMergeDevice overloads. These merge
 * address details and then call checkAndCreateJsonService, which fills the TV data manager and
 * JSON notification slots. For the selected device, that call also starts the services and posts a
 * sign-on message. setSelected starts or stops the services, and the on...Response callbacks read
 * the shared TvCurrentInfo, update the record and post MessagePumpEngine messages. Pairing calls
 * are delegated to a TvPairHelper.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.SystemInfoService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVPair.TvPairHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.junit.Assert;

/**
 * This class defines the main contract between device and apps.
 */
public final class AppDevice
        implements TvDataManager.IOnTvDataManagerEvents,
        DeviceFunctions.TvSystemInfo.TvSystemInfoCallback
{
    /**
     * Log tag; many methods append "--Orin" to it, which gives those messages a separate tag.
     */
    private static final String LOG = AppDevice.class.getSimpleName();

    /**
     * Value returned by hashCode for every instance.
     */
    private static final int HASH_CODE = 1000;

    @SuppressWarnings("unused")
    private static final String MERGELOG = "MERGELOG";

    @SuppressWarnings("unused")
    private static final String PHILIPS_TV_DLNA_NAME_DMR = "Philips TV DMR";
    /**
     * One slot per DeviceServiceType, indexed by ordinal. A null slot means the device lacks that
     * capability, and hasCapability, hasAnyCapability and getService read the slots directly with
     * that meaning.
     */
    private final IDeviceService[] mDeviceServices = new IDeviceService[IDeviceService.DeviceServiceType
            .values().length];

    /**
     * Live state reported by the TV (power state, EPG source, NetTV version, wake-on-LAN details).
     * The same object is handed to the notify service built in checkAndCreateJsonService, and the
     * on...Response callbacks read from it.
     */
    private final AbsNotifyService.TvCurrentInfo mTvCurrentInfo = new AbsNotifyService.TvCurrentInfo();

    /**
     * Changes to this list (add, merge, remove) are made inside synchronized (mIpList), whereas
     * isEmpty, size and the default-address reads are made without taking that lock.
     */
    private final IpList mIpList = new IpList();
    /**
     * Receives this device, so the helper can act on it; every pairing method below forwards to
     * it.
     */
    private final TvPairHelper mTvPairHelper = new TvPairHelper(this);
    private DbDevice mDbDevice = null;
    private boolean mIsSelected = false;
    /**
     * Copied from the DbDevice or TVDevice in the constructors; afterwards it changes only through
     * setManuallyAdded.
     */
    private boolean mIsManuallyAdded = false;
    // Add the digest auth header here for JSON REQUEST
    private String mDigestAuthHeader = null;
    /**
     * Only written by setIsOnline and read by isOnline; nothing in this class derives it.
     */
    private boolean mIsOnline = false;

    /**
     * Only the TVDevice constructor creates an empty Topology; the DbDevice constructor leaves it
     * null until setTopology is called.
     */
    private Topology mTopology = null;

    /**
     * Builds a device from a stored record, which must be non-null because its authenticator is
     * read for logging. No address details are added, so mIpList stays empty until a merge or
     * setSelected fills it, and only the TV data manager slot may be filled.
     */
    public AppDevice(final DbDevice dbDevice)
    {

        TLog.d(LOG, "AppDevice(4) ==> DbDevice");
        TLog.i(LOG, "AppDevice(4) ==> DbDevice Auth: " + dbDevice
                .getAuthenticator());

        mDbDevice = dbDevice;

        mIsManuallyAdded = mDbDevice.isManualyAdded();
        TLog.i(LOG, "AppDevice(4) ==> mIsManuallyAdded: " + mIsManuallyAdded);

        // The TV data manager is created only when the engine singleton exists; otherwise the slot
        // stays null until checkAndCreateJsonService or resumeAllServices creates one.
        if (AppEngine.getInstance() != null)
        {

            mDeviceServices[IDeviceService.DeviceServiceType.TV_DATA_MANAGER
                    .ordinal()] = new TvDataManager(this);
        }
    }

    /**
     * Constructor.
     *
     * @param tvDevice TVDevice to be wrapped.
     */

    public AppDevice(final TVDevice tvDevice)
    {
        TLog.d(LOG + "--Orin", "AppDevice(1)==>" + "Name:" + tvDevice.getName()
                + " ,json Version: " + tvDevice.getJsonVersion());
        TLog.d(LOG + "--Orin", "            ==>IP: " + tvDevice.getAddress()
                + " ,Port: " + tvDevice.getPort());
        TLog.d(LOG + "--Orin",
               "            ==>SLNO:" + tvDevice.getSerialNumber());
        TLog.d(LOG + "--Orin",
               "            ==>ServiceName:" + tvDevice.getServiceName());
        TLog.d(LOG + "--Orin",
               "            ==>IpServiceSource:" + tvDevice
                       .getIpServiceSource());

        TLog.d(LOG + "--Orin", "            ==>EPG source: " + tvDevice
                .getEpgSource());
        TLog.d(LOG + "--Orin",
               "            ==>Device ID: " + tvDevice.getDeviceId());
        TLog.d(LOG + "--Orin", "            ==>NetTVVersion: " + tvDevice
                .getNetTvVersion());

        // In a newly constructed instance the field is still null at this point, so a fresh
        // DbDevice is always created before the discovery data is copied in.
        if (mDbDevice == null)
        {
            mDbDevice = new DbDevice();
        }

        mTopology = new Topology();

        mDbDevice.copyTvData(tvDevice);

        final String ipAddress = tvDevice.getAddress();
        String serviceName = tvDevice.getServiceName();

        // A null service name becomes "" so the IpDetails always carries a non-null name;
        // checkAndUpdateNSDData and setSelected apply the same rule.
        if (serviceName == null)
        {
            serviceName = "";
        }
        final IpDetails ipDetails = new IpDetails(serviceName,
                                                  tvDevice.getIpServiceSource
                                                          ());
        ipDetails.setIpAddress(ipAddress);

        TLog.i(LOG, "MERGELOG Service Name: " + serviceName + " , IP: "
                + ipAddress);

        synchronized (mIpList)
        {
            // The entry is registered together with the wake-on-LAN details currently held in
            // mTvCurrentInfo.
            mIpList.addIpDetails(ipDetails, mTvCurrentInfo.getWoLanMac());
        }

        mIsManuallyAdded = tvDevice.isManualyAdded();
        TLog.w(LOG, "MERGELOG mIsManuallyAdded: " + mIsManuallyAdded);

        // A new instance is not yet selected, so this call only creates service objects and starts
        // nothing.
        checkAndCreateJsonService();
    }

    /**
     * Ensures the TV data manager and JSON notification slots are filled, and returns true only
     * when a notify service was newly created by this call. The notify service comes from
     * DeviceDiversityFactory, built with this device, the data manager and mTvCurrentInfo; a null
     * result leaves the slot empty. For the selected device, every call also starts the manager if
     * idle, downloads the application list, posts INIT_SIGNON and runs performTvDetection. For
     * example, the first call on a selected device returns true, and a repeat call returns false
     * but still posts sign-on again.
     */
    public boolean checkAndCreateJsonService()
    {
        TLog.d(LOG + "--Orin", "checkAndCreateJsonService()");

        boolean update = false;

        TvDataManager tvDataManager = (TvDataManager) mDeviceServices[IDeviceService
                .DeviceServiceType.TV_DATA_MANAGER.ordinal()];

        if ((null == tvDataManager) && (AppEngine.getInstance() != null))
        {
            tvDataManager = new TvDataManager(this);

            DbDevice dbDevice = getDbDevice();

            // The record and authenticator checks only log; the new manager is stored in its slot
            // either way.
            if (null != dbDevice)
            {
                if (null != dbDevice.getAuthenticator())
                {
                    // Do Nothing
                } else
                {
                    TLog.e(LOG, "checkAndCreateJsonService()==> Authenticator is NULL");
                }
            } else
            {
                TLog.e(LOG, "checkAndCreateJsonService()==> DbDevice is NULL");
            }

            mDeviceServices[IDeviceService.DeviceServiceType.TV_DATA_MANAGER
                    .ordinal()] = tvDataManager;

        }

        // A filled slot means a notify service already exists, so the factory is not asked again
        // and update stays false.
        final boolean currentState = (mDeviceServices[IDeviceService
                .DeviceServiceType.JSON_NOTIFICATION.ordinal()] != null);

        if (!currentState)
        {
            final AbsNotifyService newState = DeviceDiversityFactory.getDeviceFunctionNotifyService(this, tvDataManager, mTvCurrentInfo);

            if (null != newState)
            {
                mDeviceServices[IDeviceService.DeviceServiceType
                        .JSON_NOTIFICATION.ordinal()] = newState;

                update = true;

                TLog.d(LOG + "--Orin", "checkAndCreateJsonService()==> set " + "<<<<<<<<JSON_NOTIFICATION>>>>>>>>");

            } else
            {
                TLog.e(LOG + "--Orin", "checkAndCreateJsonService()==> ----"
                        + "AbsNotifyService is NULL");
            }
        } else
        {
            TLog.d(LOG,
                   "checkAndCreateJsonService()==> JSON_NOTIFICATION already exist");
        }

        if (this.isSelectedDevice())
        {
            TLog.d(LOG,
                   "checkAndCreateJsonService()==> It is the selected Device");

            if (!tvDataManager.isRunning())
            {
                // Started through the array slot, which at this point holds the same object as
                // tvDataManager.
                mDeviceServices[IDeviceService.DeviceServiceType
                        .TV_DATA_MANAGER.ordinal()].start();
            }

            tvDataManager.downloadApplicationList();
            TLog.i(LOG,
                   "Sign on intiated as device id updated while merging");
            MessagePumpEngine
                    .sendAppMessage(MessagePumpEngine.MessageID.INIT_SIGNON);

            // Starts the notify service if it is idle, then tells the data manager that the device
            // was discovered.
            performTvDetection();
        }

        TLog.i(LOG + "--Orin", "checkAndCreateJsonService()==> update: "
                + update);
        return update;

    }

    /**
     * Used by isMergedDeviceDataAvailable to read the list of another instance.
     */
    private IpList getIpList()
    {
        return mIpList;
    }

    /**
     * Merge path for a rediscovered TVDevice. It ensures a record exists, adds the new address,
     * overwrites the record with the discovery data and re-runs checkAndCreateJsonService, whose
     * result it returns. TV_NAME_CHANGED is posted whether or not anything was updated.
     */
    private boolean checkAndUpdateNSDData(TVDevice tvDevice)
    {

        TLog.d(LOG + "--Orin", "checkAndUpdateNSDData()==> TV: " + tvDevice);

        if (null == mDbDevice)
        {

            TLog.d(LOG + "--Orin",
                   "checkAndUpdateNSDData()==> ----New mDbDevice");
            mDbDevice = new DbDevice();
        }

        final String ipAddress = tvDevice.getAddress();
        String serviceName = tvDevice.getServiceName();

        if (serviceName == null)
        {
            serviceName = "";
        }

        final IpDetails ipDetails = new IpDetails(serviceName,
                                                  tvDevice.getIpServiceSource
                                                          ());
        ipDetails.setIpAddress(ipAddress);

        synchronized (mIpList)
        {
            mIpList.addIpDetails(ipDetails, mTvCurrentInfo.getWoLanMac());
        }

        mDbDevice.copyTvData(tvDevice);

        TLog.i(LOG + "--Orin",
               "checkAndUpdateNSDData()==>----checkAndCreateJsonService()");

        boolean update = checkAndCreateJsonService();

        TLog.i(LOG + "--Orin", "checkAndUpdateNSDData()==>updated: " + update);

        MessagePumpEngine
                .sendAppMessage(MessagePumpEngine.MessageID.TV_NAME_CHANGED);

        return update;
    }

    /**
     * This method initiates performs System Info request.
     * <p>
     * The port and protocol are taken from the stored device when available.
     *
     * @param version     --- the TV version like 3,4,5,6.
     * @param address
     * @param serviceName
     * @param source
     */
    public void doSystemInfoUpdate(final int version, final String address,
                                   final String serviceName,
                                   final IpDetails.IpServiceSource source)
    {
        // A null or empty address returns at once, without making a request.
        if (TextUtils.isEmpty(address))
        {
            TLog.w(LOG,
                   "doSystemInfoUpdate:no ip address to " + "request for");
            return;
        }

        // Defaults to port 1925 over plain HTTP. A non-empty stored port replaces the default, and
        // HTTPS is chosen only when the stored features report secured transport. For example, a
        // stored port of "1926" with secured features gives HTTPS_JSON on 1926. A record with no
        // port stays on HTTP at 1925, because the features are checked only inside the stored-port
        // branch.
        String port = JSON_API_PORT_NUMBER;
        SystemInfoService.REQUEST_TYPE request_type = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
        if (mDbDevice != null && TextUtils.isEmpty(mDbDevice.getPort()) == false)
        {
            port = mDbDevice.getPort();

            DeviceFeatures deviceFeatures = mDbDevice.getDeviceFeatures();
            if (deviceFeatures != null)
            {
                if (deviceFeatures.isSecuredTransport())
                {
                    request_type = SystemInfoService.REQUEST_TYPE.HTTPS_JSON;
                } else
                {
                    request_type = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
                }
            } else
            {
                request_type = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
            }
        }

        // This device is passed as the callback, so the outcome arrives in onSystemInfoReceived or
        // onSystemInfoError.
        final SystemInfoService siInfo = new SystemInfoService(address,
                                                               port,
                                                               serviceName,
                                                               source,
                                                               version,
                                                               this,
                                                               request_type,
                                                               false);
        siInfo.getSerialNOAndSystemInfo();
    }

    public final boolean hasCapability(final IDeviceService.DeviceServiceType serviceType)
    {
        return (mDeviceServices[serviceType.ordinal()] != null);

    }

    /**
     * Empties the slot before stopping the old service, and stops it only if it is running.
     * Returns true only when a service was present.
     */
    public final boolean removeCapability(final IDeviceService.DeviceServiceType serviceType)
    {
        TLog.e(LOG + "--Orin",
               "removeCapability()==> " + getDeviceIPAddress() + ","
                       + serviceType);

        boolean bNeedUpdate = false;

        final IDeviceService service = mDeviceServices[serviceType.ordinal()];
        mDeviceServices[serviceType.ordinal()] = null;

        if (service != null)
        {
            if (service.isRunning())
            {
                service.stop();
            }
            bNeedUpdate = true;
        }

        return bNeedUpdate;
    }

    public String getDigestAuthHeader()
    {
        return mDigestAuthHeader;
    }

    public void setDigestAuthHeader(String digestAuthHeader)
    {
        mDigestAuthHeader = digestAuthHeader;
    }

    /**
     * Removes a service info from the device, and returns a boolean whether the
     * device has no service left.
     *
     * @param serviceName The name of the service which has been lost.
     * @return boolean
     */
    public boolean checkAndHandleNSDLost(final String serviceName)
    {

        synchronized (mIpList)
        {
            mIpList.removeService(serviceName);
        }

        // The emptiness check runs after the lock is released; true tells the caller that no
        // address is left for this device.
        return mIpList.isEmpty();
    }

    public boolean removeIpServiceSource(final IpDetails.IpServiceSource ipServiceSource)
    {
        synchronized (mIpList)
        {
            // The removal and its result are taken under the list lock.
            return mIpList.removeIpServiceSource(ipServiceSource);
        }
    }

    /**
     * Gets if the device has whether any services.
     *
     * @return boolean if any services are present.
     */
    public final boolean hasAnyCapability()
    {
        // Returns true at the first filled slot; an all-null array gives false.
        for (final IDeviceService s : mDeviceServices)
        {
            if (s != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * getTVPowerState.
     *
     * @return DevicePowerState
     */
    public AbsNotifyService.DevicePowerState getTVPowerState()
    {
        // Without a notify service the device is reported as NETWORK_STANDBY, whatever power state
        // mTvCurrentInfo last held.
        AbsNotifyService.DevicePowerState deviceTvPowerState = AbsNotifyService.DevicePowerState.NETWORK_STANDBY;

        final boolean hasTVComm = hasCapability(IDeviceService
                                                        .DeviceServiceType.JSON_NOTIFICATION);

        if (hasTVComm)
        {
            deviceTvPowerState = mTvCurrentInfo.getPowerState();
        }

        return deviceTvPowerState;
    }

    /**
     * method to get the type of pairing interface to be rendered.
     *
     * @return boolean
     */
    public boolean isPairingRequired()
    {
        boolean pairRequired = false;
        // Reads the record without a null check, so a record must exist. Pairing is required for
        // every pairing type except AUTOMATIC, and missing features mean no pairing is required.
        final DeviceFeatures deviceFeatures = mDbDevice.getDeviceFeatures();
        if (deviceFeatures != null)
        {
            final DeviceFeatures.TvPairingType pairingType = deviceFeatures
                    .getTvPairingType();
            if (pairingType != DeviceFeatures.TvPairingType.AUTOMATIC)
            {
                pairRequired = true;
            }
        }

        return pairRequired;
    }

    /**
     * Returns the features of the device.
     *
     * @return DeviceFeatures
     */
    public DeviceFeatures getDeviceFeatures()
    {

        DeviceFeatures deviceFeatures = null;

        // Also dereferences mDbDevice with no null check.
        deviceFeatures = mDbDevice.getDeviceFeatures();

        return deviceFeatures;
    }

    /**
     * Checks if the device is paired or not.
     *
     * @return boolean true if device is paired, false if un-paired.
     */
    public boolean isPaired()
    {
        boolean paired = false;

        if (mDbDevice == null) { return false; }
        final DownloadRequestInfo.IAuthenticator authenticator = mDbDevice.getAuthenticator();

        if (authenticator != null)
        {
            // Paired means valid credentials whose username is not "1". clearPairing writes
            // username "1", so after it this returns false even though the stored credentials may
            // still validate.
            paired = (authenticator.hasValidCredentials());

            // An authenticator with the username "1" is not a pairing.
            if (paired && "1".equals(authenticator.getAuthUsername()))
            {
                paired = false;
            }
        }

        return paired;
    }

    /**
     * initiatePairing.
     */
    public void initiatePairing()
    {
        mTvPairHelper.initiatePairing();
    }

    /**
     * Clear the pairing information of the TV.
     */
    public void clearPairing()
    {

        if (null != mDbDevice)
        {
            TLog.d(LOG, "clear pairing information");
            // Replaces the credentials with digest auth under username "1" and
            // AppConst.AUTH_PASSWORD; isPaired treats that username as unpaired.
            mDbDevice.setAuthParams(DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH,
                                    "1",
                                    AppConst.AUTH_PASSWORD);
        }
    }

    /**
     * stopPairing.
     */
    public void stopPairing()
    {
        mTvPairHelper.stopPairing();
    }

    /**
     * resetPairing.
     */
    public void resetPairing()
    {
        mTvPairHelper.RsetPair();
    }

    /**
     * getTvPairStatus.
     *
     * @return TvPairStatus
     */
    public TvPairHelper.TvPairStatus getTvPairStatus()
    {
        return mTvPairHelper.getTvPairStatus();
    }

    /**
     * reset.
     */
    public void reset()
    {
        mTvPairHelper.reset();
    }

    /**
     * validateTvPairPin.
     *
     * @param pin
     * @return TvPairStatus
     */
    public TvPairHelper.TvPairStatus validateTvPairPin(String pin)
    {

        // A PAIR_RESTART status is first moved to PIN_REQUIRED, so a pin entered after a restart
        // is still accepted. In any other status the pin is ignored and the current status is
        // returned unchanged. For example, PAIR_RESTART becomes PIN_REQUIRED, setPin runs, and the
        // caller receives whatever status the helper holds afterwards.
        if (mTvPairHelper.getTvPairStatus() == TvPairHelper.TvPairStatus.PAIR_RESTART)
        {
            mTvPairHelper.setTvPairStatus(TvPairHelper.TvPairStatus.PIN_REQUIRED);
        }

        if (mTvPairHelper.getTvPairStatus() == TvPairHelper.TvPairStatus.PIN_REQUIRED)
        {
            mTvPairHelper.setPin(pin);
        }

        return mTvPairHelper.getTvPairStatus();
    }

    /* Grant Access */
    public void pairGrantNew(String Pin)
    {
        // Hands the pin to the helper with no status check, unlike validateTvPairPin.
        mTvPairHelper.setPinNew(Pin);
    }

    /**
     * getDbDevice.
     *
     * @return DbDevice
     */
    public DbDevice getDbDevice()
    {
        return mDbDevice;
    }

    /**
     * isManuallyAdded.
     *
     * @return boolean
     */
    public boolean isManuallyAdded()
    {
        TLog.v(LOG, "isManuallyAdded()==> " + mIsManuallyAdded);

        return mIsManuallyAdded;
    }

    /**
     * setManuallyAdded.
     *
     * @param isManuallyAdded
     */
    public void setManuallyAdded(boolean isManuallyAdded)
    {
        mIsManuallyAdded = isManuallyAdded;
    }

    /**
     * getFriendlyName.
     *
     * @return String
     */
    public String getFriendlyName()
    {
        // Returns the record's display name, or null when there is no record or no name; both
        // return paths yield the same value.
        String deviceName = null;

        if (mDbDevice != null)
        {
            deviceName = mDbDevice.getDisplayName();
            if (null != deviceName)
            {
                return deviceName;
            }

        }

        return deviceName;

    }

    /**
     * getSerialNumber.
     *
     * @return String
     */
    public String getSerialNumber()
    {
        String serialNumber = null;

        if (mDbDevice != null)
        {
            serialNumber = mDbDevice.getSerialNumber();
        }

        return serialNumber;
    }

    public String getDeviceId()
    {
        // Falls back to "" when there is no record, whereas getSerialNumber and getDevicePort fall
        // back to null.
        String deviceId = "";

        if (mDbDevice != null)
        {
            deviceId = mDbDevice.getDeviceId();
        }

        return deviceId;
    }

    public String getDeviceIPAddress()
    {

        // Taken from the IpList default entry, not from the address stored in the record;
        // onWOWLanStateResponse can move that default.
        String ipAddress = mIpList.getDefaultIpAddress();

        return ipAddress;
    }

    public String getDevicePort()
    {

        String port = null;

        if (mDbDevice != null)
        {
            port = mDbDevice.getPort();
        }

        return port;
    }

    public boolean checkAndMergeDevice(TVDevice tvDevice)
    {
        TLog.d(LOG + "--Orin",
               "  checkAndMergeDevice(TVDevice)==> TV: " + tvDevice);

        // Returns true only when a notify service was newly created during the merge.
        boolean update = checkAndUpdateNSDData(tvDevice);

        return update;
    }

    /**
     * checkAndMergeDevice.
     *
     * @param dev
     * @return boolean
     */
    public boolean checkAndMergeDevice(final AppDevice dev)
    {
        TLog.d(LOG + "--Orin", "  checkAndMergeDevice(AppDevice)==> dev: "
                + dev);

        // Merges only when both records carry the same non-null serial number.
        boolean update = isMergedDeviceDataAvailable(dev, true);

        TLog.d(LOG + "--Orin", "  checkAndMergeDevice()==> "
                + "isMergedDeviceDataAvailable ==> " + update);

        return update;
    }

    @Override
    public String toString()
    {

        // With a record, the address shown is the record's stored IP; without one, the text falls
        // back to the getters, and the IP then comes from the IpList.
        String dev = null;

        if (mDbDevice != null)
        {
            dev = "Device [" + "Name:" + mDbDevice.getDeviceName() + ", SLNO: "
                    + this.getSerialNumber() + "," + "IP:" + mDbDevice
                    .getIPAddress() + "," + "DeviceID:" + mDbDevice
                    .getDeviceId() + "," + "DMS:" + mDbDevice.getDmsId() + ","
                    + "DMR:" + mDbDevice.getDmrId() + "]";
        } else
        {
            dev = "mDbDevice is NULL>>>" + this.getFriendlyName() + " , "
                    + getDeviceIPAddress() + " ," + getSerialNumber();
        }

        return dev;
    }

    /*
     * Merges the IP list of the given device into this one when both have the
     * same serial number.
     */
    private synchronized boolean isMergedDeviceDataAvailable(
            final AppDevice dev, final boolean requireUpdate)
    {
        // Synchronized on this instance, then on this instance's mIpList while merging. A null
        // local serial never matches, so "ABC" against "ABC" merges while "ABC" against null, or
        // null against null, does not.
        boolean updated = false;
        final DbDevice dbDev = dev.getDbDevice();
        TLog.i(LOG, "deviceid " + mDbDevice);
        if ((mDbDevice != null) && (dbDev != null))
        {
            final String id1 = mDbDevice.getSerialNumber();
            final String id2 = dbDev.getSerialNumber();
            TLog.i(LOG, "deviceid 1 = " + id1);
            TLog.i(LOG, "deviceid 2 = " + id2);
            if ((id1 != null) && id1.equals(id2))
            {
                TLog.i(LOG, "MERGELOG " + " Merging NSD");
                synchronized (mIpList)
                {
                    // The other device's entries are merged into this list, along with this
                    // device's current wake-on-LAN details.
                    mIpList.merge(dev.getIpList(),
                                  mTvCurrentInfo.getWoLanMac());
                }
                // The return value reports whether a new notify service was created, not whether
                // the address list changed.
                updated = checkAndCreateJsonService();
            }

        }
        return updated;
    }

    /**
     * Copies the other device's playback controller reference into this slot, so both devices hold
     * the same object. It then posts capability-lost for the other device before capability-added
     * for this one.
     */
    private void setPlaybackControllerData(final AppDevice device)
    {
        TLog.d(LOG + "--Orin", " setPlaybackControllerData()");

        mDeviceServices[IDeviceService.DeviceServiceType.PLAYBACK_CONTROLLER
                .ordinal()] = device.mDeviceServices[IDeviceService
                .DeviceServiceType.PLAYBACK_CONTROLLER.ordinal()];

        TLog.d(LOG + "--Orin", "     ==> PLAYBACK_CONTROLLER: "
                + mDeviceServices[IDeviceService.DeviceServiceType
                .PLAYBACK_CONTROLLER.ordinal()]);

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID
                                                 .ADM_DMR_CAPABILITY_LOST,
                                         device);

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID
                                                 .ADM_DMR_CAPABILITY_ADDED,
                                         this);
    }

    /**
     * getService.
     *
     * @param requiredServiceType
     * @return IDeviceService
     */
    public IDeviceService getService(
            final IDeviceService.DeviceServiceType requiredServiceType)
    {
        // Returns null when the device lacks that capability.
        return mDeviceServices[requiredServiceType.ordinal()];
    }

    /**
     * isSelectedDevice.
     * <p>
     *
     * @return boolean if the device is selected in Account -- > Device List.
     */
    public final boolean isSelectedDevice() { return mIsSelected; }

    /**
     * setSelectedDevice.
     *
     * @param isSelected
     */
    public void setSelectedDevice(final boolean isSelected)
    {
        mIsSelected = isSelected;
    }

    /**
     * isStarted.
     * <p>
     *
     * @return boolean if the operation contract with the device is ready for
     * user's
     * operations.
     */
    public boolean isStarted()
    {
        final IDeviceService service = mDeviceServices[IDeviceService.DeviceServiceType
                .TV_DATA_MANAGER.ordinal()];
        if (service != null)
        {
            // JUnit's assertTrue throws an AssertionError carrying the LOG message if the slot
            // holds any other type. Otherwise readiness comes from the manager's isReady, and an
            // empty slot means not started.
            Assert.assertTrue(LOG, service instanceof TvDataManager);
            return ((TvDataManager) service).isReady();
        }
        return false;
    }

    /**
     * Stops all the services started.
     */
    public void stopAllServices()
    {
        // Every slot is cleared, including services that were not running. After this,
        // hasAnyCapability is false until checkAndCreateJsonService or resumeAllServices fills
        // slots again.
        for (int i = 0; i < mDeviceServices.length; ++i)
        {
            final IDeviceService service = mDeviceServices[i];
            if (service != null)
            {
                if (service.isRunning())
                {
                    TLog.i(LOG,
                           "Stopping (all) Service:"
                                   + service.getServiceType());
                    service.stop();
                }//if the service is running
            }
            this.mDeviceServices[i] = null;
        }
    }

    /**
     * stopOnlineServices.
     */
    public void stopOnlineServices()
    {
        // Keeps the TV data manager slot and its running state, while stopping and clearing every
        // other slot, including the notify service. The next checkAndCreateJsonService call
        // therefore builds a fresh notify service.
        for (int i = 0; i < mDeviceServices.length; ++i)
        {
            //do not remove the tv data managers.
            if (i != IDeviceService.DeviceServiceType.TV_DATA_MANAGER
                    .ordinal())
            {
                final IDeviceService service = mDeviceServices[i];
                if (service != null)
                {
                    if (service.isRunning())
                    {
                        TLog.i(LOG, "Stopping (online) Service:"
                                + service.getServiceType());
                        service.stop();
                    }
                }
                this.mDeviceServices[i] = null;
            }
        }
    }

    /**
     * Pauses all the services started.
     */
    public void pauseAllServices()
    {
        // Only running services are paused; every slot keeps its reference, so resumeAllServices
        // can reach them.
        for (final IDeviceService service : mDeviceServices)
        {
            if (service != null)
            {
                if (service.isRunning())
                {
                    TLog.i(LOG,
                           "Pausing Service:" + service.getServiceType());
                    service.pause();
                }//if the service is running
            }
        }
    }

    /**
     * Resumes all the services started.
     */
    public void resumeAllServices()
    {
        // Recreates a cleared data manager. A newly created manager is not running, so the resume
        // loop below skips it; only services already running are resumed.
        if (mDeviceServices[IDeviceService.DeviceServiceType.TV_DATA_MANAGER
                .ordinal()] == null)
        {
            mDeviceServices[IDeviceService.DeviceServiceType.TV_DATA_MANAGER
                    .ordinal()] = new TvDataManager(this);
        }

        for (final IDeviceService service : mDeviceServices)
        {
            if (service != null)
            {
                if (service.isRunning())
                {
                    TLog.i(LOG,
                           "Resuming Service:" + service.getServiceType());
                    service.resume();
                }//if the service is running
            }
        }
    }

    /*
     * bSelected is true for the selected device: the services are started.
     * When false, the notification, TV data and take away display services
     * are stopped.
     */
    public void setSelected(boolean bSelected, boolean bFirstTime)
    {
        // getDbDevice() is dereferenced for logging, so a record must exist.
        TLog.d(LOG + "--Orin", "setSelected()==>"
                + getDbDevice().getDeviceName() + " ,bSelected: " + bSelected
                + " , isNewSelect: " + bFirstTime);

        // Both slots are read before the flag changes; callers that need the TV data manager
        // should have filled it beforehand through checkAndCreateJsonService or resumeAllServices.
        final TvDataManager tvDataMgr = (TvDataManager) mDeviceServices[IDeviceService
                .DeviceServiceType.TV_DATA_MANAGER.ordinal()];

        final IDeviceService tadService = mDeviceServices[IDeviceService
                .DeviceServiceType.TAKE_AWAY_DISPLAY.ordinal()];

        mIsSelected = bSelected;

        TLog.d(LOG + "--Orin",
               "setSelected()==> ----------mIsSelected = " + mIsSelected);

        if (!bSelected)
        {

            // On deselection the notify service is stopped without a running check, and its slot
            // is kept, so a later performTvDetection can restart the same object.
            IDeviceService jsonNotfService = mDeviceServices[IDeviceService
                    .DeviceServiceType.JSON_NOTIFICATION.ordinal()];

            if (jsonNotfService != null)
            {
                IDeviceService json = jsonNotfService;
                json.stop();
            }

            if (tvDataMgr != null)
            {
                // The manager's TV data is cleared before it is stopped.
                tvDataMgr.clearTvData();
                tvDataMgr.stop();
            }

            if (tadService != null)
            {
                tadService.stop();
            }
        } else
        {
            if (tvDataMgr != null)
            {
                // Only a first-time selection prepares a full update before the manager starts.
                if (bFirstTime)
                {
                    tvDataMgr.setupForFullUpdate();
                }

                // When the device is selected and having no IPList create the
                // ip details for DbDevice.
                // IPAddress of the DbDevice
                if (0 == mIpList.size())
                {
                    final String ipAddress = mDbDevice.getIPAddress();

                    String servicName = mDbDevice.getServiceName();

                    TLog.d(LOG, "setSelected()==> " + "mIpList.size() == 0");

                    if (servicName == null)
                    {
                        servicName = "";
                    }
                    final IpDetails ipDetails = new IpDetails(servicName,
                                                              mDbDevice
                                                                      .getIpServiceSource());

                    ipDetails.setIpAddress(ipAddress);
                    TLog.i(LOG,
                           "setSelected  Service Name: " + servicName
                                   + " , IP: " + ipAddress + ", serversource: "
                                   + mDbDevice.getIpServiceSource());

                    // Unlike the discovery paths, the wake-on-LAN details here are built from the
                    // record's MAC and IP instead of mTvCurrentInfo.
                    final AbsNotifyService.WwlanDetails wwlanDetails = new AbsNotifyService.WwlanDetails(
                            mDbDevice.getMacAddress(), ipAddress);

                    synchronized (mIpList)
                    {
                        mIpList.addIpDetails(ipDetails, wwlanDetails);
                    }
                }
                // Started whether or not the manager is already running, and only when the slot is
                // filled.
                tvDataMgr.start();
            }

            if (tadService != null)
            {
                TLog.d(LOG + "--Orin", "setSelected()==> "
                        + "tadService.start() !!!!!!!!");

                // A missing take-away display service is only logged; selection still completes.
                tadService.start();
            } else
            {
                TLog.w(LOG + "--Orin", "setSelected()==> " + "TadService NULL");
            }
        }
    }

    /**
     * getTvCurrentInfo.
     *
     * @return TvCurrentInfo
     */
    public AbsNotifyService.TvCurrentInfo getTvCurrentInfo()
    {
        return mTvCurrentInfo;
    }

    /**
     * onPowerStateResponse.
     */
    public void onPowerStateResponse()
    {
        // This and the following state callbacks each post one MessagePumpEngine message with this
        // device as payload, so listeners can read the new state from getTvCurrentInfo.
        MessagePumpEngine
                .sendAppMessage(MessagePumpEngine.MessageID.TVC_POWER_STATE_CHANGED,
                                this);
    }

    /**
     * onKeyBoardStateChange.
     */
    public void onKeyBoardStateChange()
    {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine
                                                 .MessageID.TVC_KEYBOARD_STATE_CHANGED,
                                         this);
    }

    /**
     * onMousePointerStateChange.
     */
    public void onMousePointerStateChange()
    {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine
                                                 .MessageID.TVC_MOUSE_POINTER_STATE_CHANGE,
                                         this);
    }

    /**
     * onAppVersionChange.
     */
    public void onAppVersionChange()
    {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine
                                                 .MessageID.TVC_APP_VERSION_CHANGED, this);
    }

    /**
     * onContextResponse.
     */
    public void onContextResponse()
    {
        TLog.d(LOG + "--Orin", "onContextResponse()");

        MessagePumpEngine
                .sendAppMessage(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED,
                                this);
    }

    /**
     * onWOWLanStateResponse.
     */
    public void onWOWLanStateResponse()
    {
        // Makes the wake-on-LAN IP the IpList default and stores the wake-on-LAN MAC in the
        // record. With no details reported, the MAC is written as null and the default address is
        // left as it was.
        String macAddress = null;

        final AbsNotifyService.WwlanDetails wwlanDetails = mTvCurrentInfo.getWoLanMac();
        if (null != wwlanDetails)
        {
            macAddress = wwlanDetails.getMac();
            final String wwLanIp = wwlanDetails.getIp();

            if (wwLanIp != null)
            {
                mIpList.setDefaultIp(wwLanIp);
            }
        }

        // The record is dereferenced without a null check, so a record must exist.
        mDbDevice.setMacAddress(macAddress);

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID
                                                 .TVC_WOWLAN_STATE_CHANGED, this);
    }

    /**
     * onEPGSourceReceived.
     */
    public void onEPGSourceReceived()
    {

        TLog.d(LOG, "on EPG S ource Received");

        String epgSourceName = null;

        if (mDbDevice != null)
        {
            // Clear the webservice details of the Recording feature.
            JeevesPreferences
                    .setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_SERVER_TAG_RECORDING, null);

            final String epg = mTvCurrentInfo.getEpgSource();

            final EpgSource pre = mDbDevice.getEpgSource();

            if (pre != null)
            {
                epgSourceName = pre.name();
            }

            // Counts as a change when the reported value is null or empty, or differs from the
            // stored enum name ignoring case. For example, a stored source named X with a reported
            // "x" is unchanged, while any empty report is always stored again and posted.
            if ((epg == null) || TextUtils.isEmpty(epg)
                    || (!epg.equalsIgnoreCase(epgSourceName)))
            {
                TLog.d(LOG, "EPG Source has changed " + epg);

                // The string is converted through EpgSource.getEpgSource before storing;
                // TVC_EPG_SOURCE_UPDATED is posted only on a change.
                mDbDevice.setEpgSource(EpgSource.getEpgSource(epg));

                MessagePumpEngine
                        .sendAppMessage(MessagePumpEngine
                                                .MessageID.TVC_EPG_SOURCE_UPDATED, this);
            } else
            {
                TLog.d(LOG, "EPG Source has not changed " + epg);
            }
            TLog.i(LOG, "appDevice " + epg);
        }
    }

    /**
     * onNetTVVersionReceived.
     */
    public void onNetTVVersionReceived()
    {
        TLog.d(LOG, "On NetTV Version Received");

        if (mDbDevice != null)
        {
            // When the version changed, an empty new version clears the device id so system info
            // can be requested again. Otherwise, if an address is known, a system info request
            // goes to the default IpDetails using the record's JSON version. In both cases the new
            // version is stored afterwards.
            final String previousNetTvVersion = mDbDevice.getNettvVersion();

            // A missing stored NetTV version counts as a change.
            if (previousNetTvVersion != null && previousNetTvVersion
                    .equalsIgnoreCase(mTvCurrentInfo.getNetTVVersion()))
            {
                TLog.d(LOG, "Net Tv Version has not changed");
            } else
            {
                /*
                 * Reset the Id or re trigger system info. This will update the
                 * device id with appropriate value.
                 */

                if (TextUtils.isEmpty(mTvCurrentInfo.getNetTVVersion()))
                {
                    // No Net TV version: reset the Device Id so that system
                    // info can be requested again later.
                    mDbDevice.setDeviceId(null);

                } else if (!mIpList.isEmpty())
                {
                    // A system info request needs the net details of the device

                    final IpDetails ipDetails = mIpList.getDefaultIpDetails();
                    if (ipDetails != null)
                    {
                        TLog.w(LOG,
                               "doSystemInfoUpdate() in onNetTVVersionReceived");

                        doSystemInfoUpdate(mDbDevice.getJsonVersion(),
                                           ipDetails.getIpAddress(),
                                           ipDetails.getServiceName(),
                                           ipDetails.getServiceSource());
                    }
                }

                // Stored after the request is issued, so a repeat report of the same version takes
                // the unchanged branch.
                mDbDevice.setNettvVersion(mTvCurrentInfo.getNetTVVersion());
            }

        }
        // Posted on every report, changed or not, and even without a record.
        MessagePumpEngine
                .sendAppMessage(MessagePumpEngine.MessageID.TVC_NETTV_VERSION_UPDATED,
                                this);
    }


    public void onCurrentChannelUpdate() {
        TLog.i(LOG, "onCurrentChannelUpdate()");
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_CHANNEL_CHANGED,this);
    }

    /**
     * onApplicationUpdateReceived.
     */
    public void onApplicationUpdateReceived()
    {
        TLog.i(LOG, "onApplicationUpdateReceived()");
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_APPLICATION_CHANGED,this);
    }

    /**
     * Static, and posts the given string as payload instead of a device.
     */
    public static void onMenuSettingsCurrentVersionChanged(String value)
    {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MENU_SETTINGS_CURRENT_VERSION,value);
    }

    /**
     * Override function to notify changes in Channel Master Table.
     */
    @Override
    public void onChannelMasterTableUpdated()
    {
        // A channel master table update re-runs detection only for the selected device; any other
        // device just logs.
        if (isSelectedDevice())
        {
            performTvDetection();
        } else
        {
            TLog.w(LOG, "Device is null");
        }
    }

    public IpDetails getIpDetailsForIp(String ipAddress)
    {
        // Looks up the IpList entry for that address; the lock is not taken.
        return mIpList.getIpDetailsForIp(ipAddress);
    }

    /**
     * Starts the notify service if it exists and is idle, then notifies the TV data manager. The
     * selection state is not checked here; callers such as checkAndCreateJsonService and
     * onChannelMasterTableUpdated check it first.
     */
    public void performTvDetection()
    {
        final IDeviceService iNotifyService = mDeviceServices[IDeviceService
                .DeviceServiceType.JSON_NOTIFICATION.ordinal()];

        if ((iNotifyService != null) && !iNotifyService.isRunning())
        {

            iNotifyService.start();

            TLog.d(LOG + "--Orin", "performTvDetection()==>"
                    + "notifyService start()");
        }

        final TvDataManager tvDataManager = (TvDataManager) mDeviceServices[IDeviceService
                .DeviceServiceType.TV_DATA_MANAGER.ordinal()];
        if (tvDataManager != null)
        {
            tvDataManager.onDeviceDiscovered();
        }
    }

    @Override
    public void onSystemInfoReceived(TVDevice tvDevice)
    {
        TLog.w(LOG + "--Orin", "onSystemInfoReceived()");

        // Send the Message of Device Discovered
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV,
                                         tvDevice);

    }

    @Override
    public void onSystemInfoError(int httpErrorCode, String ipAddress, String errorMessage)
    {
        // Errors are only logged; no state of this device changes.
        TLog.w(LOG, "System Settings Error Received:" + errorMessage + " for TV Address :"
                + ipAddress);
    }

    public void clearIpList()
    {
        // Empties the list without taking the list lock used by the merge and add paths.
        mIpList.clearIpList();
    }

    public void setIsOnline(boolean isOnline)
    {
        mIsOnline = isOnline;
    }

    public boolean isOnline()
    {
        return mIsOnline;
    }

    public void setTopology(Topology topology)
    {
        mTopology = topology;
        // Stored both in the field and in the record; the record must exist.
        mDbDevice.setAmbilightTopology(mTopology);
    }

    public Topology getTopology()
    {
        return mTopology;
    }

    /**
     * All devices share the same hash code.
     *
     * @return int
     */
    @Override
    public int hashCode()
    {
        // Every instance returns the same hash code, so hash-based collections put all devices in
        // one bucket. equals is not overridden here, so distinct instances stay distinct keys.
        return HASH_CODE;
    }

    public static final int TV_TAD_SERVER = 10;
    /**
     * Default port used by doSystemInfoUpdate when the record has no stored port.
     */
    private static final String JSON_API_PORT_NUMBER = "1925";
}
