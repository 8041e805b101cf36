package com.ixdario.philipstvapp2.device;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.dataclass.Topology;
import com.ixdario.philipstvapp2.debug.AppDebugConfig;
import com.ixdario.philipstvapp2.device.AbsNotifyService.DevicePowerState;
import com.ixdario.philipstvapp2.device.AbsNotifyService.TvCurrentInfo;
import com.ixdario.philipstvapp2.device.AbsNotifyService.WwlanDetails;
import com.ixdario.philipstvapp2.device.IDeviceService.DeviceServiceType;
import com.ixdario.philipstvapp2.device.IpDetails.IpServiceSource;
import com.ixdario.philipstvapp2.device.TvPairHelper.TvPairStatus;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.DatabaseManager;
import com.ixdario.philipstvapp2.services.SystemInfoService;
import com.ixdario.philipstvapp2.utils.AppConst;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPDeviceInfo.TVDMSFeatureReferredObjects;

import org.junit.Assert;

/**
 * One TV, built from NSD, SSDP, a stored database device or usage events, then merged with other
 * entries for the same TV. It also receives the data manager, EPG source and system info
 * callbacks.
 */
public final class AppDevice implements TvDataManager.IOnTvDataManagerEvents,
        DeviceFunctions.TvSystemEpgSource.TvSystemEpgSourceCallback,
        DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {

    /**
     * One slot per DeviceServiceType, indexed by ordinal. A null slot means the capability is
     * absent.
     */
    private final IDeviceService[] mDeviceServices = new IDeviceService[DeviceServiceType.values().length];
    private final TvCurrentInfo    mTvCurrentInfo  = new TvCurrentInfo();

    private static final String    LOG             = AppDevice.class.getSimpleName();
    private static final String    MERGELOG        = "MERGELOG";

    public static final int TV_TAD_SERVER = 10;

    public final ITadService.TadCurrentInfo getTadCurrentInfo() {
        return mTadCurrentInfo;
    }

    private final ITadService.TadCurrentInfo mTadCurrentInfo = new ITadService.TadCurrentInfo();
    private final TvPairHelper               mTvPairHelper   = new TvPairHelper(this);


    /* List of IP adresses in current presentation (includes IpServiceSource of current active IP) */
    private final IpList                     mIpList         = new IpList();

    /**
     * Port used for JSON requests when the database device has no port stored.
     */
    private static final String JSON_API_PORT_NUMBER = "1925";
    private static final String PHILIPS_TV_DLNA_NAME_DMR = "Philips TV DMR";
    private static final int HASH_CODE = 1000;

    private DbDevice             mDbDevice           = null;
    private UPnPDeviceInfo mDMSDeviceInfo      = null;
    private UPnPDeviceInfo mDMRDeviceInfo      = null;
    private boolean        mIsSelected         = false;
    private boolean        mIsManuallyAdded    = false;
    
    /**
     * Changed only through setIsOnline; no service is started or stopped with it.
     */
    private boolean        mIsOnline           = false;
    
    // Ambilight topology, default value of null 
    private Topology       mTopology			= null;

    private String         mDigestAuthHeader   = null;

    public void doSystemInfoUpdate(int jsonVersion, String address, String serviceName, IpServiceSource ipServiceSource) {
        String remotePort = JSON_API_PORT_NUMBER;
        SystemInfoService.REQUEST_TYPE

                requestType = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
        if (TextUtils.isEmpty(address)) {
            TLog.w(LOG, "doSystemInfoUpdate:no ip address to request for");
            return;
        }

        // The stored port replaces the default only when it is non-empty, and HTTPS is chosen only
        // inside that branch. A device whose features ask for secured transport but which has no
        // stored port is still queried over HTTP on the default port.
        if (mDbDevice != null && !TextUtils.isEmpty(mDbDevice.getPort())) {
            remotePort = mDbDevice.getPort();

            DeviceFeatures features = mDbDevice.getDeviceFeatures();
            if (features != null) {
                if (features.isSecuredTransport()) {
                    requestType = SystemInfoService.REQUEST_TYPE.HTTPS_JSON;
                } else {
                    requestType = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
                }
            } else {
                requestType = SystemInfoService.REQUEST_TYPE.HTTP_JSON;
            }
        }
        // A new SystemInfoService is built for every call with this device as its callback, so the
        // result comes back through onSystemInfoReceived or onSystemInfoError.
        SystemInfoService mAshSystemInfoService = new SystemInfoService(address, remotePort, serviceName, ipServiceSource,
                jsonVersion, this, requestType);

        mAshSystemInfoService.getSerialNOAndSystemInfo();
    }

    public final boolean hasCapability(DeviceServiceType deviceServiceType) {
        return mDeviceServices[deviceServiceType.ordinal()] != null;
    }

    /**
     * Remove a capability from this device object by stopping the corresponding service and setting reference to it to a {@code null}.
     * 
     * @param deviceServiceType
     *            The capability to remove
     * @return {@code true} if the device object contained the capability.
     */
    public final boolean removeCapability(DeviceServiceType deviceServiceType) {

    	TLog.e(LOG +"--Neek", "removeCapability()==> " +getDeviceIPAddress()+ ","+deviceServiceType);

        // The slot is cleared before the service is stopped, so hasCapability already returns
        // false while stop runs. The result is true whenever a service was present, running or
        // not.
        final IDeviceService deviceService = mDeviceServices[deviceServiceType.ordinal()];
        mDeviceServices[deviceServiceType.ordinal()] = null;

        boolean removed = false;
        if (deviceService != null) {
            if (deviceService.isRunning()) {
                deviceService.stop();
            }
            removed = true;
        }

        return removed;
    }

    /**
     * Current digest authentication header.
     * 
     * @return Current digest authentication header, or null if none.
     */
    public String getDigestAuthHeader() {
        return mDigestAuthHeader;
    }

    public void setDigestAuthHeader(String newDigestAuthHeader) {
        mDigestAuthHeader = newDigestAuthHeader;
    }

    /**
     * Removes a service from the IP list.
     * 
     * @param serviceName
     *            The name of the service to be removed
     * @return True if there are no services available any more, false otherwise
     */
    public boolean checkAndHandleNSDLost(String serviceName) {

        // Remove the service
        synchronized (mIpList) {
            mIpList.removeService(serviceName);
        }
        return mIpList.isEmpty();

    }

    public boolean removeIpServiceSource(IpDetails.IpServiceSource requestedSource) {
        synchronized (mIpList) {
            return mIpList.removeIpServiceSource(requestedSource);
        }
    }

    /**
     * Constructor used for a device taken from the database.
     * 
     * @param dbDevice
     *            The stored device
     */
    public AppDevice(final DbDevice dbDevice) {

        TLog.d(LOG, "AppDevice(4) ==> DbDevice");
        TLog.i(LOG, "AppDevice(4) ==> DbDevice Auth: " + dbDevice.getAuthenticator());
        mDbDevice = dbDevice;
        mIsManuallyAdded = dbDevice.isManualyAdded();
        TLog.i(LOG, "AppDevice(4) ==> mIsManuallyAdded: " + mIsManuallyAdded);

        if (AppEngine.getInstance() != null) {
            mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()] = new TvDataManager(this);
        }
    }

    /**
     * Constructor used when a device is found by NSD.
     * 
     * @param tv
     *            The discovered TV
     */
    public AppDevice(final  TVDevice tv) {

        TLog.d(LOG +"--Neek", "AppDevice(1)==>Name:" + tv.getName() + " ,json Version: " + tv.getJsonVersion());
        TLog.d(LOG+"--Neek", "            ==>IP: " + tv.getAddress() + " ,Port: " + tv.getPort());
        TLog.d(LOG+"--Neek", "            ==>SLNO:" + tv.getSerialNumber());
        TLog.d(LOG+"--Neek", "            ==>ServiceName:" + tv.getServiceName());
        TLog.d(LOG+"--Neek", "            ==>IpServiceSource:" + tv.getIpServiceSource());
        TLog.d(LOG+"--Neek", "            ==>EPG source: " + tv.getEpgSource());
        TLog.d(LOG+"--Neek", "            ==>Device ID: " + tv.getDeviceId());
        TLog.d(LOG+"--Neek", "            ==>NetTVVersion: " + tv.getNetTvVersion());

        // mDbDevice is always null in this constructor, so a new database device is always
        // created.
        if (mDbDevice == null) {
            mDbDevice = new DbDevice();
        }

        // Create empty custom settings object
        mTopology = new Topology();
        
        mDbDevice.copyTvData(tv);

        String ip = tv.getAddress();
        String serviceName = tv.getServiceName();
        // A null NSD service name is stored as an empty string so IpDetails never holds null.
        if (serviceName == null) {
            serviceName = "";
        }

        final IpDetails ipDetails = new IpDetails(serviceName, tv.getIpServiceSource());
        ipDetails.setIpAddress(ip);

        TLog.i(LOG, MERGELOG + " Service Name: " + serviceName + " , IP: " + ip);

        synchronized (mIpList) {
            mIpList.addIpDetails(ipDetails, mTvCurrentInfo.getWoLanMac());
        }
        mIsManuallyAdded = tv.isManualyAdded();

        TLog.w(LOG, MERGELOG + " mIsManuallyAdded: " + mIsManuallyAdded);
        // Creates the data manager and JSON notification service right away for an NSD-found TV.
        checkAndCreateJsonService();
    }

    /**
     * Constructor used when a device is found by SSDP.
     * 
     * @param deviceInfo
     *            SSDP data
     * @param version
     */
    public AppDevice(final UPnPDeviceInfo deviceInfo, int version) {

        TLog.d(LOG +"--Neek", "AppDevice(2) ==>friendlyName: " + deviceInfo.getFriendlyName() + " IP:" + deviceInfo.getIpaddress());

    }

    /**
     * Only usage data is copied. The device has no IP entries and no services until it is merged.
     */
    public AppDevice(final UsageEventDevice ads) {

        TLog.d(LOG +"--Neek", "AppDevice(3) ==> UsageEventDevice");
        mDbDevice = new DbDevice();

        mDbDevice.copyUsageEventData(ads);

    }

    /**
     * The DMR and DMS UDNs are copied into the database device only when the matching capability
     * is present and its UPnP info is known. TV_NAME_CHANGED is posted on every call. The result
     * is true only when a JSON notification service was newly created.
     */
    private boolean checkAndUpdateNSDData(final TVDevice tv) {

        TLog.d(LOG +"--Neek", "checkAndUpdateNSDData()==> TV: " +tv);

        boolean changed = false;
        if (mDbDevice == null) {
            TLog.d(LOG +"--Neek", "checkAndUpdateNSDData()==> ----New mDbDevice");
            mDbDevice = new DbDevice();
        }

        String ip = tv.getAddress();

        String serviceName = tv.getServiceName();
        if (serviceName == null) {
            serviceName = "";
        }

        IpDetails ipDetails = new IpDetails(serviceName, tv.getIpServiceSource());
        ipDetails.setIpAddress(ip);

        synchronized (mIpList) {
            mIpList.addIpDetails(ipDetails, mTvCurrentInfo.getWoLanMac());
        }

        mDbDevice.copyTvData(tv);

        /* Update UDN from DLNA */
        if (hasCapability(DeviceServiceType.PLAYBACK_CONTROLLER)) {

            if (mDMRDeviceInfo != null) {
                mDbDevice.setDmrID(mDMRDeviceInfo.getUdn());
                TLog.v(LOG, "checkAndUpdateNSDData()==> set DMR info");

            } else {
                TLog.d(LOG +"--Neek", "checkAndUpdateNSDData()==> mDMRDeviceInfo is NULL");
            }
            
        } else {
            TLog.d(LOG +"--Neek", "checkAndUpdateNSDData()==> NO PLAYBACK_CONTROLLER");
        }

        if (hasCapability(DeviceServiceType.CONTENT_PROVIDER)) {

            if (mDMSDeviceInfo != null) {
                mDbDevice.setDmsID(mDMSDeviceInfo.getUdn());
                TLog.v(LOG, "checkAndUpdateNSDData()==> set DMS info");

            } else {
                TLog.d(LOG +"--Neek", "checkAndUpdateNSDData()==> mDMSDeviceInfo is NULL");
            }
        } else {
            TLog.d(LOG +"--Neek", "checkAndUpdateNSDData()==> NO CONTENT_PROVIDER");
        }

        TLog.i(LOG +"--Neek", "checkAndUpdateNSDData()==>----checkAndCreateJsonService()");
        changed = checkAndCreateJsonService();
        TLog.i(LOG +"--Neek", "checkAndUpdateNSDData()==>updated: " + changed);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_NAME_CHANGED);
        return changed;

    }

    private void updateSystemInfo(UPnPDeviceInfo currentDevice, IpServiceSource ipServiceSource) {

        // A changed friendly name means the stored name is stale, so system info is requested
        // again with JSON version 0. Without a change, a request is made only when NSD has given
        // no address and no JSON notification service exists.
        if (mDbDevice != null && currentDevice.getFriendlyName() != null && !currentDevice.getFriendlyName().equals(mDbDevice.getDisplayName())) {
            TLog.d(LOG , "updateSystemInfo()==> device friendly name changed calling doSystemInfoUpdate");
            if (ipServiceSource != null) {
               doSystemInfoUpdate(0, currentDevice.getIpaddress(), ipServiceSource.name(), ipServiceSource);
            }
        } else {
            if (!AppDebugConfig.isDisableTvDetectionViaDlna()) {
                if (mIpList.isEmpty() && !hasCapability(DeviceServiceType.JSON_NOTIFICATION)) {
                    //SSDP case (giving ip address)
                    TLog.d(LOG , "updateSystemInfo()==> doSystemInfoUpdate...");
                    doSystemInfoUpdate(0, currentDevice.getIpaddress(), ipServiceSource.name(), ipServiceSource);
                } else{
                    TLog.d(LOG , "updateSystemInfo()==> device already has nsd");
                }
            }
        }
    }


    /**
     * Creates the TvDataManager once, and only when an AppEngine instance exists. The JSON
     * notification service is created once through the factory. Returns true only when that
     * notification service was newly stored on this call; an existing one gives false.
     */
    public boolean checkAndCreateJsonService() {
        boolean updated = false;
        TvDataManager tvDataManager = null;
        IDeviceService tadService = null;

        TLog.d(LOG +"--Neek", "checkAndCreateJsonService()");

        tvDataManager = (TvDataManager) mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()];
        if (tvDataManager == null && AppEngine.getInstance() != null) {
            tvDataManager = new TvDataManager(this);
            DbDevice device = getDbDevice();
            if (device != null) {
                if (device.getAuthenticator() == null) {
                    TLog.e(LOG, "checkAndCreateJsonService()==> Authenticator is NULL");
                }
            } else {
               TLog.e(LOG, "checkAndCreateJsonService()==> DbDevice is NULL");
            }

            mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()] = tvDataManager;
        }

        if (mDeviceServices[DeviceServiceType.JSON_NOTIFICATION.ordinal()] == null) {

            // The factory receives the same TvCurrentInfo instance that getTVPowerState and the
            // notification handlers read.
            tadService = DeviceDiversityFactory.getDeviceFunctionNotifyService(this, tvDataManager, mTvCurrentInfo);

            if (tadService != null) {

                mDeviceServices[DeviceServiceType.JSON_NOTIFICATION.ordinal()] = tadService;
                updated = true;
                TLog.d(LOG +"--Neek", "checkAndCreateJsonService()==> set <<<<<<<<JSON_NOTIFICATION>>>>>>>>");
            } else {
                TLog.e(LOG +"--Neek", "checkAndCreateJsonService()==> ----AbsNotifyService is NULL");
            }
        } else {
            TLog.d(LOG, "checkAndCreateJsonService()==> JSON_NOTIFICATION already exist");
        }

        // For the selected device every call starts the data manager if needed, downloads the
        // application list again, posts INIT_SIGNON and runs TV detection, even when nothing was
        // newly created.
        if (isSelectedDevice()) {
            TLog.d(LOG, "checkAndCreateJsonService()==> It is the selected Device");

            if (!tvDataManager.isRunning()) {
                // The array slot holds the same object as tvDataManager at this point.
                mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()].start();
            }
            
            TLog.i(LOG, "download application list");
            tvDataManager.downloadApplicationList();
            
            TLog.i(LOG, "Sign on intiated as device id updated while merging");
            
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.INIT_SIGNON);
            performTvDetection();
        }

        TLog.i(LOG+"--Neek", "checkAndCreateJsonService()==> update: " + updated);
        return updated;
    }

    private IpList getIpList(){
        return mIpList;
    }

    /**
     * Gets the current device power state. Without the JSON notification capability the TV is assumed to be in network standby.
     * 
     * @return The device power state.
     */
    public DevicePowerState getTVPowerState() {

        DevicePowerState state;
        state = DevicePowerState.NETWORK_STANDBY;

        if (hasCapability(DeviceServiceType.JSON_NOTIFICATION)) {
            state = mTvCurrentInfo.getPowerState();
        }
        return state;
    }

    /**
     * Gets pairing type for this TV, based on this determines whether or not TV pairing is required before JSON requests are sent
     * to the TV.
     * 
     * @return {@code true} If pairing is required, else {@code false}.
     */
    public boolean isPairingRequired() {

        final DeviceFeatures deviceFeatures = mDbDevice.getDeviceFeatures();
        if (deviceFeatures != null) {

            boolean pairing = (deviceFeatures.getTvPairingType() != DeviceFeatures.TvPairingType.AUTOMATIC);
            return pairing;
        }
        return false;
    }

    /**
     * Gets device features for this, set by device algorithm after detection.
     * 
     * @return The device features or {@code null} if device algorithm did not complete detection.
     */
    public DeviceFeatures getDeviceFeatures() {
        return mDbDevice.getDeviceFeatures();
    }

    /**
     * Query to check if this device has paired yet.
     * <p>
     * This method checks if user/pass is set, not for correct values.
     * 
     * @return True if this device has pairing information set.
     */
    public boolean isPaired() {

        if (mDbDevice == null) {
            return false;
        }

        boolean paired = false;
        final DownloadRequestInfo.IAuthenticator authenticator = mDbDevice.getAuthenticator();
        if (authenticator != null) {
            if (authenticator.hasValidCredentials()) {
                // The username "1" is the placeholder that clearPairing writes, so credentials
                // that pass hasValidCredentials but carry it still count as unpaired. Keep the two
                // places in step if the placeholder changes.
                paired = true;
                if ("1".equals(authenticator.getAuthUsername())) {
                     paired = false;
                }
            }
        }

        return paired;

    }

    /**
     * Request start of pair server operation.
     */
    public void initiatePairing() {
        mTvPairHelper.initiatePairing();
    }

    /**
     * Clear pairing information.
     */
    public void clearPairing() {
        if (mDbDevice != null) {
            TLog.d(LOG, "clear pairing information");
            // Writes the placeholder username "1" with the default password rather than clearing
            // the authenticator, and isPaired treats exactly this username as not paired.
            mDbDevice.setAuthParams(DatabaseManager.AuthenticationType.DIGEST_ACCESS_AUTH, "1", AppConst.AUTH_PASSWORD);
        }
    }

    /**
     * Request stop of pair server operation.
     */
    public void stopPairing() {
        mTvPairHelper.stopPairing();
    }

    /**
     * Restart TV Pairing
     */
    public void resetPairing() {
        mTvPairHelper.RsetPair();
    }

    /**
     * Get pairing helper status.
     * 
     * @return TV pairing helper status.
     */
    public TvPairStatus getTvPairStatus() {
        return mTvPairHelper.getTvPairStatus();
    }

    /**
     * Reset pairing helper status to default.
     */
    public void reset() {
        mTvPairHelper.reset();
    }

    /**
     * Validate TV pair pin.
     */
    public TvPairStatus validateTvPairPin(final String pin) {

        // After a pairing restart the status is moved back to PIN_REQUIRED so the pin is accepted.
        // In any other state the pin is ignored and the current status is returned.
        if (mTvPairHelper.getTvPairStatus() == TvPairStatus.PAIR_RESTART) {
            mTvPairHelper.setTvPairStatus(TvPairStatus.PIN_REQUIRED);
        }

        if (mTvPairHelper.getTvPairStatus() == TvPairStatus.PIN_REQUIRED) {

            mTvPairHelper.setPin(pin);
        }
        return mTvPairHelper.getTvPairStatus();
    }

    /**
     * Pass pin value to helper.
     * 
     * @param pin
     *            pin
     */
    public void pairGrantNew(String pin) {
        mTvPairHelper.setPinNew(pin);
    }

    /**
     * Get device object used to communicate with server. In most cases UI elements should use properties in AppDevice and content
     * providers for the communicated data, rather than direct references into the DbDevice object.
     * 
     * @return The database device object
     */
    public DbDevice getDbDevice() {
        return mDbDevice;
    }

    /**
     * Query if TV have been added manually rather than detected.
     * 
     * @return True if TV was added manually.
     */
    public boolean isManuallyAdded() {
        TLog.v(LOG, "isManuallyAdded()==> "+ mIsManuallyAdded);
        return mIsManuallyAdded;
    }

    /**
     * 
     * @param mIsManuallyAdded
     */
    public void setManuallyAdded(boolean mIsManuallyAdded) {
        this.mIsManuallyAdded = mIsManuallyAdded;
    }

    /**
     * Gets the user friendly TV name, taken from the database device first, then from the DMS and DMR device info.
     * 
     * @return The name of the Tv, or null if not available.
     */
    public String getFriendlyName() {
        String friendlyName = null;
        if (mDbDevice != null) {
            friendlyName = mDbDevice.getDisplayName();
            if (friendlyName != null) {
                return friendlyName;
            }
        }

        if (mDMSDeviceInfo != null) {
            friendlyName = mDMSDeviceInfo.getFriendlyName();
            if (friendlyName != null) {
                return friendlyName;
            }
        }
        if (mDMRDeviceInfo != null) {
            friendlyName = mDMRDeviceInfo.getFriendlyName();
        }

        return friendlyName;
    }

    /**
     * Get search support of the DMS.
     * 
     * @return True if DMS service supports search.
     */
    public boolean isSearchSupported() {
        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getSearchSupport();
        }
        return false;
    }

    /**
     * Get playback position support of the DMS.
     * 
     * @return True if DMS service supports the playback position.
     */
    public boolean isLastPlaybackPositionSupported() {
        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getPlaybackPositionSupport();
        }
        return false;
    }

    /**
     * Get DMS ID if present.
     * 
     * @return The full string of the DMS ID, or null if not available.
     */
    public String getDMSId() {

        // When a database device exists its value is returned even if null; the DMS info is not
        // consulted.
        if (mDbDevice != null) {
            return mDbDevice.getDmsId();
        }

        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getUdn();
        }

        return null;
    }

    /**
     * Get device serial number if present. The database device has priority, then the DMR and DMS device info.
     * 
     * @return The serial number, or null if not available.
     */
    public String getSerialNumber() {

        // The database value wins even when null or empty; the UPnP serial numbers are used only
        // without a database device.
        if (mDbDevice != null) {
            return mDbDevice.getSerialNumber();
        } else {
            // Device information is read from SSDP
            if (mDMRDeviceInfo != null && !TextUtils.isEmpty(mDMRDeviceInfo.getTVSerialNumber())) {
                return mDMRDeviceInfo.getTVSerialNumber();
            } else if (mDMSDeviceInfo != null && !TextUtils.isEmpty(mDMSDeviceInfo.getTVSerialNumber())) {
                return mDMSDeviceInfo.getTVSerialNumber();
            }
        }
        return null;
    }

    /**
     * Get device id from the database device. Returns an empty string if there is no database device.
     * 
     * @return The device Id in String.
     */
    public String getDeviceId() {

        // Device information is read from Database first
        if (mDbDevice != null) {
            // Returns an empty string, never null, when there is no database device.
            return mDbDevice.getDeviceId();
        } else {
            return "";
        }
    }

    /**
     * Get DMR device object.
     * 
     * @return DMR device object
     */
    public UPnPDeviceInfo getDMRDeviceInfo() {
        if (mDMRDeviceInfo != null) {
            TLog.d(LOG+"--Neek", "getDMRDeviceInfo() ==> DMR: " +mDMRDeviceInfo.getIpaddress() + " : " +mDMRDeviceInfo.getUdn());
        } else {
            TLog.d(LOG+"--Neek", "getDMRDeviceInfo() ==> DMR is NULL");
        }
        return mDMRDeviceInfo;
    }

    /**
     * Get DMS device object.
     * 
     * @return DMS device object
     */
    public UPnPDeviceInfo getDMSDeviceInfo() {
        if (mDMSDeviceInfo != null) {
            TLog.d(LOG+"--Neek", "getDMSDeviceInfo() ==> DMS: " +mDMSDeviceInfo.getIpaddress() + " : " +mDMSDeviceInfo.getUdn());
        } else {
            TLog.d(LOG+"--Neek", "getDMSDeviceInfo() ==> DMS is NULL");
        }
        return mDMSDeviceInfo;
    }

    /**
     * Get DMR UDN if present.
     * 
     * @return The full string of the DMR UDN, or null if not available.
     */
    public String getDMRId() {

        // As with getDMSId, an existing database device is returned from even when its DMR ID is
        // null.
        if (mDbDevice != null) { return mDbDevice.getDmrId(); }

        if (mDMRDeviceInfo != null) {
            return mDMRDeviceInfo.getUdn();
        }
        return null;
    }

    /**
     * Get ProtocolInfo from DMR device object.
     * 
     * @return ProtocolInfo from DMR device object
     */
    public String getProtocolInfo() {

        if (mDMRDeviceInfo != null) {

            if (mDMRDeviceInfo.getProtocolInfo() != null) {
                return mDMRDeviceInfo.getProtocolInfo();
            } else {
                TLog.e(LOG+"--Neek", "getProtocolInfo()==> ProtocolInfo is NULL");
            }
        } else {
            TLog.e(LOG, "getProtocolInfo()==> mDMRDeviceInfo is NULL: " +getDeviceIPAddress());
            TLog.e(LOG, "getProtocolInfo()==>   Name: " + getFriendlyName());
            TLog.e(LOG, "getProtocolInfo()==> DMR ID: " + getDMRId());
            TLog.e(LOG, "getProtocolInfo()==> Device: " + toString());
        }
        return null;
    }

    /**
     * Comes from the IP list default, which can differ from the DLNA address of the DMS or DMR
     * info.
     */
    public String getDeviceIPAddress() {
        return  mIpList.getDefaultIpAddress();
    }

    /**
     * Get IP address from device object.
     * 
     * @return IP address
     */
    public String getDlnaIPAddress() {
        // DMS address first, DMR address only when there is no DMS info.
        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getIpaddress();
        } else if (mDMRDeviceInfo != null) {
            return mDMRDeviceInfo.getIpaddress();
        }
        return null;
    }

    /**
     * Get DMS multiple fav list support.
     * 
     * @return True if DMS support browsing multiple fav list.
     */
    public boolean isMultipleFavListSupported() {
        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getValueOfTVDMSMultipleFavList();
        }
        return false;
    }

    /**
     * Get DMS referred object.
     * 
     * @return referred object.
     */
    public TVDMSFeatureReferredObjects getReferredObject() {
        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getValueOfTVDMSReferredObjects();
        }
        return null;
    }

    /**
     * Get Port No saved in database.
     * 
     * @return The port, or null if there is no database device.
     */
    public String getDevicePort() {
        if (mDbDevice != null) { return mDbDevice.getPort();
        }
        return null;
    }

    /**
     * Merges the information of the given device if the given device is of type {@link TVDevice}
     * 
     * @param tv
     *            TVDevice
     */
    public boolean checkAndMergeDevice(final  TVDevice tv) {
        TLog.d(LOG +"--Neek", "  checkAndMergeDevice(TVDevice)==> TV: " +tv);
        return checkAndUpdateNSDData(tv);
    }

    /**
     * Merges the information of the given device if the given device is of type {@link UsageEventDevice}
     */
    public boolean checkAndMergeDevice(final UsageEventDevice ads) {

        // Always reports success; a database device must already exist.
        boolean mergeStatus = true;
        mDbDevice.copyUsageEventData(ads);

        return mergeStatus;
    }

    private boolean addTadCapability() {

        TLog.d(LOG +"--Neek", "addTadCapability()-==>" + getFriendlyName() + " , " + getDeviceIPAddress());
        boolean updated = false;

    	TLog.w(LOG +"--Neek", "addTadCapability()==>" + " updated: " +updated);

        return updated;
    }

    /**
     * Merges the information of the given device if the given device is of type {@link AppDevice}
     * 
     */
    public boolean checkAndMergeDevice(final AppDevice dev) {

        TLog.d(LOG +"--Neek", "  checkAndMergeDevice(AppDevice)==> dev: " +dev);

        if (dev.getDMSDeviceInfo() != null) {
            TLog.i(LOG, MERGELOG + " Merging DMS");
            TLog.d(LOG +"--Neek", "       ==> set mDMSDeviceInfo");
            mDMSDeviceInfo = dev.getDMSDeviceInfo();

            if (mDbDevice != null) {
                mDbDevice.setDmsID(dev.getDMSId());
            } else {
                TLog.e(LOG +"--Neek", "  checkAndMergeDevice()==> No mDbDevice for DMS");
            }

            addTadCapability();
        }

        if (dev.hasCapability(DeviceServiceType.PLAYBACK_CONTROLLER)) {

            TLog.i(LOG, MERGELOG + " Merging DMR");

            TLog.d(LOG +"--Neek", "       ==> set mDMRDeviceInfo");
            mDMRDeviceInfo = dev.getDMRDeviceInfo();

            if (mDbDevice != null) {
                mDbDevice.setDmrID(dev.getDMRId());

                if (mDMRDeviceInfo != null) {
                    // mDMRDeviceInfo is the same object that dev returns, so setting its UDN here
                    // changes it for dev as well. The UDN comes from dev.getDMRId, which prefers
                    // dev's database device over its DMR info.
                    mDMRDeviceInfo.setUdn(dev.getDMRId());
                }
            } else {
                TLog.d(LOG +"--Neek", "  checkAndMergeDevice()==> No mDbDevice for DMR");
            }

            setPlaybackControllerData(dev);
        }

        boolean isMerged = isMergedDeviceDataAvailable(dev, true);

        TLog.d(LOG +"--Neek", "  checkAndMergeDevice()==> isMergedDeviceDataAvailable ==> " + isMerged);

        return isMerged;
    }

    @Override
    public String toString() {
        if (mDbDevice != null) {
            return "Device [Name:" + mDbDevice.getDeviceName() + ", SLNO: " + getSerialNumber() + ",IP:" + mDbDevice.getIPAddress() + ",DeviceID:"
                    + mDbDevice.getDeviceId() + ",DMS:" + mDbDevice.getDmsId() + ",DMR:" + mDbDevice.getDmrId() + "]";
        } else {
            return "mDbDevice is NULL>>>" + getFriendlyName() + " , " +getDeviceIPAddress()+ " ," +getSerialNumber();
        }
    }

    /**
     * Two devices count as the same TV only when both have a database device and their serial
     * numbers are equal and non-null. A null serial number never merges. The monitor of this is
     * taken before the mIpList lock.
     */
    private synchronized boolean isMergedDeviceDataAvailable(final AppDevice dev, boolean valChanged) {

        boolean changed = false;

        final DbDevice tempDbDevice = dev.getDbDevice();
        TLog.i(LOG, "deviceid " + mDbDevice);

        if (mDbDevice != null && tempDbDevice != null) {

            String serialNubmer1 = mDbDevice.getSerialNumber();
            String serialNubmer2 = tempDbDevice.getSerialNumber();

            TLog.i(LOG, "deviceid 1 = " + serialNubmer1);
            TLog.i(LOG, "deviceid 2 = " + serialNubmer2);
            // Both devices are the same TV if their serial numbers match
            if (serialNubmer1 != null && serialNubmer1.equals(serialNubmer2)) {
                TLog.i(LOG, MERGELOG + "  Merging NSD");
                
                synchronized (mIpList) {
                    mIpList.merge(dev.getIpList(), mTvCurrentInfo.getWoLanMac());
                }
                
                changed = checkAndCreateJsonService();
            }
        }

        return changed;
    }

    private void setPlaybackControllerData(final AppDevice dev) {

        TLog.d(LOG +"--Neek", " setPlaybackControllerData()");
        // The playback controller service object is shared with dev, not copied, and dev's own
        // slot still points to it.
        mDeviceServices[DeviceServiceType.PLAYBACK_CONTROLLER.ordinal()] = dev.mDeviceServices[DeviceServiceType.PLAYBACK_CONTROLLER.ordinal()];
        TLog.d(LOG +"--Neek", "     ==> PLAYBACK_CONTROLLER: " +mDeviceServices[DeviceServiceType.PLAYBACK_CONTROLLER.ordinal()]);

        // Listeners get the capability-lost message for the old device before the capability-added
        // message for this one.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_DMR_CAPABILITY_LOST, dev);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ADM_DMR_CAPABILITY_ADDED, this);
    }

    public IDeviceService getService(final DeviceServiceType serviceType) {
        return mDeviceServices[serviceType.ordinal()];
    }

    /**
     * Query if this device is selected, i.e. if user has selected this device for use in the app.
     * 
     * @return True if the user has selected this device.
     */
    public final boolean isSelectedDevice() {
        return mIsSelected;
    }

    /**
     * Sets the selected flag of this device without starting or stopping any service.
     * 
     * @param selected
     *            If the device is selected
     */
    public void setSelectedDevice(final boolean selected) {
        mIsSelected = selected;
    }

    /**
     * Only the data manager's readiness counts. The assertion throws if that slot holds any other
     * service type.
     */
    public boolean isStarted() {

        IDeviceService service = mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()];

        if (service != null) {
            Assert.assertTrue(LOG, service instanceof TvDataManager);
            return ((TvDataManager) service).isReady();
        }

        return false;
    }

    /**
     * Running services are stopped and every slot is cleared, so hasCapability is false for all
     * types afterwards.
     */
    public void stopAllServices() {
        for (int i = 0; i < mDeviceServices.length; i++) {

            final IDeviceService service = mDeviceServices[i];
            if (service != null) {
                if (service.isRunning()) {
                    TLog.i(LOG, "Stopping (all) Service:" +service.getServiceType());
                    service.stop();
                }
                mDeviceServices[i] = null;
            }
        }
    }

    /**
     * The data manager slot is neither stopped nor cleared. Every other slot is set to null, empty
     * or not.
     */
    public void stopOnlineServices() {
        for (int i = 0; i < mDeviceServices.length; i++) {
            if (i != DeviceServiceType.TV_DATA_MANAGER.ordinal()) {
                final IDeviceService service = mDeviceServices[i];
                if (service != null) {
                    if (service.isRunning()) {
                        TLog.i(LOG, "Stopping (online) Service:" +service.getServiceType());
                        service.stop();
                    }
                }
                mDeviceServices[i] = null;
            }
        }
    }

    /**
     * Only running services are paused, and all slots keep their services.
     */
    public void pauseAllServices() {
        for (IDeviceService service : mDeviceServices) {
            if (service != null) {
                if (service.isRunning()) {
                    TLog.i(LOG, "Pausing Service:" +service.getServiceType());
                    service.pause();
                }
            }
        }
    }

    /**
     * A cleared data manager slot is refilled with a new instance, but only services reporting
     * isRunning are resumed, so a new instance is not started here.
     */
    public void resumeAllServices() {

        IDeviceService service = mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()];

        if (service == null) {
            mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()] = new TvDataManager(this);
        }

        for (IDeviceService service2 : mDeviceServices) {
            if (service2 != null) {
                if (service2.isRunning()) {
                    TLog.i(LOG, "Resuming Service:" +service2.getServiceType());
                    service2.resume();
                }
            }
        }
    }

    /**
     * Deselecting stops the JSON notification, data manager and TAD services but leaves them in
     * their slots, so a later selection can start them again. Selecting does not start the JSON
     * notification service; performTvDetection does that. The log line needs a non-null database
     * device.
     */
    public void setSelected(final boolean bSelected, boolean isNewSelect) {

        TLog.d(LOG +"--Neek", "setSelected()==>" + getDbDevice().getDeviceName() + " ,bSelected: " + bSelected + " , isNewSelect: " +isNewSelect);

        IDeviceService jsonNotifyService = null;
        TvDataManager tvDataManager = (TvDataManager) mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()];
        IDeviceService tadService = mDeviceServices[DeviceServiceType.TAKE_AWAY_DISPLAY.ordinal()];

        mIsSelected = bSelected;
        TLog.d(LOG +"--Neek", "setSelected()==> ----------mIsSelected = " +mIsSelected);

        if (!bSelected) {
             jsonNotifyService = mDeviceServices[DeviceServiceType.JSON_NOTIFICATION.ordinal()];
            if(jsonNotifyService != null){ jsonNotifyService.stop();}

            if (tvDataManager != null) {
                tvDataManager.clearTvData();
                tvDataManager.stop();
            }
            
            // Stop the TAD service if exists
            if (tadService != null) {
                tadService.stop();
            }

        } else {
            // Device is selected start this data manager
            if (tvDataManager != null) {
                // Only a new selection asks the data manager for a full update; reselecting keeps
                // its current data.
                if (isNewSelect) {
                    tvDataManager.setupForFullUpdate();
                }

                // Restore device.IPAddress if it was lost due to NSD lost which leaves IPAddressList EMPTY;
                if(mIpList.size() == 0 ){

                    String ipAddress = mDbDevice.getIPAddress();
                    String serviceName = mDbDevice.getServiceName();

                    TLog.d(LOG, "setSelected()==> mIpList.size() == 0");
                    if (serviceName == null) {
                        serviceName = "";
                    }

                    IpDetails ipDetails = new IpDetails(serviceName, mDbDevice.getIpServiceSource());
                    ipDetails.setIpAddress(ipAddress);

                    TLog.i(LOG, "setSelected  Service Name: " + serviceName + " , IP: " + ipAddress + ", serversource: " +mDbDevice.getIpServiceSource());
                    WwlanDetails wwlan = new WwlanDetails(mDbDevice.getMacAddress(), ipAddress);

                    synchronized (mIpList) {
                        mIpList.addIpDetails(ipDetails, wwlan);
                    }

                }

                tvDataManager.start();
            }

            // start the tad service
            if (tadService != null) {
            	TLog.d(LOG+"--Neek", "setSelected()==> tadService.start() !!!!!!!!");
                tadService.start();
            } else {
                TLog.w(LOG+"--Neek", "setSelected()==> TadService NULL");
            }

        }
    }

    public TvCurrentInfo getTvCurrentInfo() {
        return mTvCurrentInfo;
    }

    /*
     * Event handling
     * The handlers below update this device where needed and post the corresponding TVC_ app message to the message pump.
     */
    public void onPowerStateResponse() {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_POWER_STATE_CHANGED, this);
    }

    public void onKeyBoardStateChange() {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_KEYBOARD_STATE_CHANGED, this);
    }

    public void onMousePointerStateChange() {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_MOUSE_POINTER_STATE_CHANGE, this);
    }

    public void onAppVersionChange() {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_APP_VERSION_CHANGED, this);
    }

    public void onContextResponse() {

        TLog.d(LOG+"--Neek", "onContextResponse()");
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED, this);
    }

    /**
     * An IP reported by the notification becomes the default in the IP list. The stored MAC is
     * overwritten even when no details arrived, which sets it to null.
     */
    public void onWOWLanStateResponse() {
        String macAddress = null;
        final WwlanDetails wwlanDetails = mTvCurrentInfo.getWoLanMac();
        if (wwlanDetails != null) {
            macAddress = wwlanDetails.getMac();

            //The IP address received from notification has priority
            String ip = wwlanDetails.getIp();
            if(ip != null){
                //Also store it in IP list set as default
                mIpList.setDefaultIp(ip);
            }
        }

        mDbDevice.setMacAddress(macAddress);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_WOWLAN_STATE_CHANGED, this);
    }

    /**
     * The recording-server tag preference is cleared on every EPG source notification, even when
     * the source is unchanged.
     */
    public void onEPGSourceReceived() {

        TLog.d(LOG, "on EPG S ource Received");
        if (mDbDevice != null) {

            // reset tag recording server, we have received information about EPG source
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_SERVER_TAG_RECORDING, null);

            String newEPGSource = mTvCurrentInfo.getEpgSource();
            EpgSource dbEpgSource = mDbDevice.getEpgSource();
            String savedEPGSource = null;

            if (dbEpgSource != null) {
                savedEPGSource = dbEpgSource.name();
            } else {
                savedEPGSource = null;
            }

            
            // The source counts as unchanged only when the new value is non-empty and equals the
            // stored enum name, ignoring case. A null or empty value always counts as a change: it
            // is stored through EpgSource.getEpgSource and the update message is posted.
            if (newEPGSource != null && !TextUtils.isEmpty(newEPGSource) && newEPGSource.equalsIgnoreCase(savedEPGSource)) {
            	TLog.d(LOG, "EPG Source has not changed "+ newEPGSource);
            } else {
            	TLog.d(LOG, "EPG Source has changed "+ newEPGSource);
                mDbDevice.setEpgSource(EpgSource.getEpgSource(newEPGSource));
                
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_EPG_SOURCE_UPDATED, this);
            }
            
            TLog.i(LOG, "appDevice " + newEPGSource);
        }
    }

    /**
     * A changed NetTV version with an empty value clears the stored device ID. A non-empty value
     * asks for system info again from the default IP to refresh the device ID and features. The
     * new version is stored after either branch. The update message is posted in every case, even
     * without a database device.
     */
    public void onNetTVVersionReceived() {
        TLog.d(LOG, "On NetTV Version Received");

        if (mDbDevice != null) {
            // The stored NetTV version must be non-null here; the received one may be null, which
            // equalsIgnoreCase treats as different.
            if (mDbDevice.getNettvVersion().equalsIgnoreCase(mTvCurrentInfo.getNetTVVersion())) {
                TLog.d(LOG, "Net Tv Version has not changed");
            } else {
                if (TextUtils.isEmpty(mTvCurrentInfo.getNetTVVersion())) {
                    // If the the received NetTv version is null, then the
                    // device id stored in the db is also assumed to be null
                    mDbDevice.setDeviceId(null);
                } else {

                    if(!mIpList.isEmpty()){
                        IpDetails defaultIp = mIpList.getDefaultIpDetails();

                        if(defaultIp != null){
                            //Update DeviceId, deviceFeatures ...
                            TLog.w(LOG, "doSystemInfoUpdate() in onNetTVVersionReceived");
                            doSystemInfoUpdate(mDbDevice.getJsonVersion(), defaultIp.getIpAddress(), defaultIp.getServiceName(), defaultIp.getServiceSource());
                        }
                    }
                }

                mDbDevice.setNettvVersion(mTvCurrentInfo.getNetTVVersion());
            }
        }

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_NETTV_VERSION_UPDATED, this);
    }

    public void onCurrentChannelUpdate() {
        TLog.i(LOG, "onCurrentChannelUpdate()");
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_CHANNEL_CHANGED, this);
    }

    public void onApplicationUpdateReceived() {
        TLog.i(LOG, "onApplicationUpdateReceived()");
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_APPLICATION_CHANGED, this);
    }

    public static void onMenuSettingsCurrentVersionChanged(final String value) {
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.MENU_SETTINGS_CURRENT_VERSION, value);
    }

    /**
     * TV detection runs only for the selected device.
     */
    @Override
    public void onChannelMasterTableUpdated() {
        if (isSelectedDevice()) {
            performTvDetection();
        } else {
            TLog.w(LOG, "Device is null");
        }
    }

    /**
     * Get model name of the DMS.
     * 
     * @return The DMS model name, or null if not available.
     */
    public String getDmsModelName() {
        if (mDMSDeviceInfo != null) {
            return mDMSDeviceInfo.getModelName();
        }
        return null;
    }

    /**
     * Get subtitle support of the DMR.
     * 
     * @return True if DMR supports subtitles.
     */
    public boolean isIsSubtitlesSupported() {
        if (mDMRDeviceInfo != null) {
            return mDMRDeviceInfo.getSubtitleSupport();
        }
        return false;
    }

    /**
     * Get support of the DMR for selecting a track of a playlist.
     * 
     * @return True if DMR supports jumping to a playlist item.
     */
    public boolean isJumpToItemSupported() {
        if (mDMRDeviceInfo != null) {
            return mDMRDeviceInfo.getSelectTrackForPlaylistSupport();
        }
        return false;
    }

    /**
     * Implementation of TvSystemEpgSourceCallback interface.
     * 
     * @see com.ixdario.philipstvapp2.device.DeviceFunctions.TvSystemEpgSource.TvSystemEpgSourceCallback#onSuccess( String )
     */
    @Override
    public void onSuccess(String epgSource) {

        if (epgSource != null && mDbDevice != null) {

            mTvCurrentInfo.setEpgSource(epgSource);
            String newEPGSource = mTvCurrentInfo.getEpgSource();
            TLog.d(LOG, "onSuccess()==> epgSource: "+newEPGSource);
            
            EpgSource dbEpgSource = mDbDevice.getEpgSource();
            String saveEPGSource = null;

            if (dbEpgSource != null) {
                saveEPGSource = dbEpgSource.name();
            } else {
                saveEPGSource = null;
            }

            if (newEPGSource != null && !TextUtils.isEmpty(newEPGSource) && newEPGSource.equalsIgnoreCase(saveEPGSource)) {
                TLog.d(LOG,"Explicit : EPG Source has not changed "+ newEPGSource);
            }else{
                mDbDevice.setEpgSource(EpgSource.getEpgSource(newEPGSource));
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TVC_EPG_SOURCE_UPDATED, this);
            }
            
        } else {
            TLog.i(LOG, "Unable to update epgSource");
        }
    }

    /**
     * Implementation of TvSystemEpgSourceCallback interface.
     * 
     * @see com.ixdario.philipstvapp2.device.DeviceFunctions.TvSystemEpgSource.TvSystemEpgSourceCallback#onError( int )
     */
    @Override
    public void onError(int arg0) {
        TLog.i(LOG, "Explicit :onError updating epgSource");
    }

    
    public IpDetails   getIpDetailsForIp(String ip){
        return mIpList.getIpDetailsForIp(ip);
    }

    /**
     * The notification service is started only if it is not running. The data manager is told of
     * discovery on every call.
     */
    public void performTvDetection() {

        IDeviceService notifyService = mDeviceServices[DeviceServiceType.JSON_NOTIFICATION.ordinal()];

        if (notifyService != null && !notifyService.isRunning()) {

            notifyService.start();
            TLog.d(LOG+"--Neek", "performTvDetection()==>notifyService start()");
        }

        TvDataManager tvDataManager = (TvDataManager) mDeviceServices[DeviceServiceType.TV_DATA_MANAGER.ordinal()];
        if (tvDataManager != null) {
            tvDataManager.onDeviceDiscovered();
        }
    }

    /**
     * The received system info is posted as a newly discovered NSD TV.
     */
    @Override
    public void onSystemInfoReceived(TVDevice device) {
        
        TLog.w(LOG+"--Neek", "onSystemInfoReceived()");
        
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NSD_DEVICE_DISCOVERED_TV, device);
    }

    @Override
    public void onSystemInfoError(int errorcode, String mIpAddress, String error) {

        TLog.w(LOG, "System Settings Error Received:" +error + " for TV Address :" + mIpAddress);
    }

    public void clearIpList() {
        mIpList.clearIpList();
    }
    
    public void setIsOnline(boolean isOnline){
        mIsOnline = isOnline;
    }
    
	public boolean isOnline() {
		return mIsOnline;
	}

	/**
	 * This method sets the ambilight topology and stores it in the database device.
	 *
	 * @param topology
	 */
	public void setTopology(Topology topology) {
		this.mTopology = topology;
		mDbDevice.setAmbilightTopology(topology);
	}
	
	/**
	 * This method gets the ambilight topology of the device.
	 *
	 * @return The ambilight topology, or null if not set.
	 */
	public Topology getTopology() {
		return mTopology;
	}

    /**
     * Every instance returns the same hash. equals is not overridden, so identity still tells
     * devices apart and all of them fall into one bucket of a hashed collection.
     */
    @Override
    public int hashCode() {
        return HASH_CODE;

    }

}
