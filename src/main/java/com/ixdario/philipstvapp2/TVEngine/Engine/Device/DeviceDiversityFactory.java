/*
 * Chooses the TV function object that matches a device's stored JSON API version (1, 5 or 6), and
 * answers yes/no questions about which features that device offers. Every version-dependent method
 * first asks TV_VERSION_INFO for the version, which comes from the device's DbDevice or is 0 when
 * there is none. An unrecognised version leads to null from the factories and false from the
 * checks, so callers must test for null before use. For version 6, many methods also consult the
 * DeviceFeatures flags stored with the device. The system info, volume, power, context and input
 * key factories do not depend on the version, and the class keeps no state beyond its constants.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueJsonDataV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDownloaderV1;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDownloaderV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDownloaderV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.NotificationServiceV1;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.NotificationServiceV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.NotificationServiceV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightCurrentConfiguration;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightLounge;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightMode;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightProcessed;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightState;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightTopology;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationLaunch;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelFavouriteV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelReorderV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvFavChannelListRenameV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvGetActivityV1;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvGetActivityV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvInputKeySend;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvMenuStructureCurrentSettings;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvMenuStructureStaticSettings;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvMenuStructureUpdateSettings;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvPairGrant;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvPairGrantNew;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvPairRequest;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvPowerState;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvStrings;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvSystemSettings;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvVolume;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.tvContext;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

import org.junit.Assert;

/**
 * Creates the TV function objects that fit the JSON API version of a device.
 */
public final class DeviceDiversityFactory {
    /**
     * Tag for the TV_VERSION_INFO log lines, also used as the failure message of the null-device
     * assertions.
     */
    private static final String LOG = DeviceDiversityFactory.class.getSimpleName();

    /**
     * These are the only versions the switches recognise. Any other value, including the 0
     * returned for an unknown version or a stored value of zero or below, takes the default path
     * and yields null or false.
     */
    private static final int JSON_VERSION_1 = 1;
    private static final int JSON_VERSION_5 = 5;
    private static final int JSON_VERSION_6 = 6;


    /**
     * All members are static, so the class is never instantiated.
     */
    private DeviceDiversityFactory() {
    }

    /**
     * @param serviceSource is Source where tv found
     */
    public static DeviceFunctions.TvSystemInfo getDeviceFunctionSystemInfo(String tvIp, String portName, String mac,
                                                                           IpDetails.IpServiceSource serviceSource, DeviceFunctions.TvSystemInfo.TvSystemInfoCallback callback,
                                                                           int timeout, String AppName, String AppId, boolean isSystemInfoRequired) {
        // No version check is made here: the object is built purely from the passed connection
        // details and needs no AppDevice or stored JSON version.
        return new TvSystemSettings(tvIp, portName, mac, serviceSource, callback, timeout, AppName, AppId, isSystemInfoRequired);
    }

    /**
     * Each of the three versions has its own notification service class. The same device, data
     * manager and current-info holder are handed to whichever class is chosen, and an unknown
     * version returns null.
     */
    public static AbsNotifyService getDeviceFunctionNotifyService(AppDevice deviceDetails, TvDataManager tvDataManager,
                                                                  AbsNotifyService.TvCurrentInfo tvCurrentInfo) {
        switch (TV_VERSION_INFO.getVersion(deviceDetails)) {
            case JSON_VERSION_1:
                return new NotificationServiceV1(deviceDetails, tvDataManager,tvCurrentInfo);
            case JSON_VERSION_5:
                return new NotificationServiceV5(deviceDetails,tvDataManager,tvCurrentInfo);
            case JSON_VERSION_6:
                return new NotificationServiceV6(deviceDetails,tvDataManager,tvCurrentInfo);
            default:
                return null;
        }
    }

    /**
     * Versions 5 and 6 share TvGetActivityV5, while version 1 has its own class. Any other version
     * returns null.
     */
    public static DeviceFunctions.TvChannelControl getDeviceFunctionChannel
            (AppDevice deviceDetails, DeviceFunctions.TvChannelControl.TvChannelCallback callback) {
        switch (TV_VERSION_INFO.getVersion(deviceDetails)) {
            case JSON_VERSION_1:
                return new TvGetActivityV1(deviceDetails,callback);
            case JSON_VERSION_5:
                return new TvGetActivityV5(deviceDetails, callback);
            case JSON_VERSION_6:
                return new TvGetActivityV5(deviceDetails, callback);
            default:
                return null;
        }
    }

    /**
     * Version 1 never gets app control. Version 5 always gets TvApplicationList, but version 6
     * gets it only when DeviceFeatures exist and list at least one application. For example, a
     * version 6 device whose getApplicationsCount() is 0 returns null, just like one with no
     * features. This follows the same rule as isDeviceFunctionAvailableForApps.
     */
    public static DeviceFunctions.TvAppControl getDeviceFunctionApps(AppDevice deviceDetails, DeviceFunctions.TvAppControl.TvAppsCallback callback) {
        switch (TV_VERSION_INFO.getVersion(deviceDetails)) {
            case JSON_VERSION_5:
                return new TvApplicationList(deviceDetails, callback);
            case JSON_VERSION_6:
                // A version of 6 means getVersion found a non-null DbDevice on this device, so
                // getDbDevice() is dereferenced here without a separate check. The same reasoning
                // covers every version 6 branch below.
                DeviceFeatures deviceFeatures = deviceDetails.getDbDevice().getDeviceFeatures();
                if (deviceFeatures != null && deviceFeatures.getApplicationsCount() > 0) {
                    return new TvApplicationList(deviceDetails, callback);
                } else {
                    return null;
                }
            default: return null;
        }
    }

    /**
     * Volume, power and context objects are built for any device regardless of version, so these
     * three factories never return null.
     */
    public static DeviceFunctions.TvVolumeControl getDeviceFunctionVolume(AppDevice appDevice, DeviceFunctions.TvVolumeControl.TvVolumeCallback callback) {
        return new TvVolume(appDevice, callback);
    }

    public static DeviceFunctions.TvPowerControl getDeviceFunctionPower(AppDevice appDevice, DeviceFunctions.TvPowerControl.TvPowerStateCallback callback) {
        return new TvPowerState(appDevice, callback);
    }


    public static DeviceFunctions.TvContext getDeviceFunctionContext(AppDevice appDevice, DeviceFunctions.TvContext.tvContextCallback callback) {
        return new tvContext(appDevice, callback);
    }

    /**
     * App launch exists only for versions 5 and 6, both served by the same class. Version 1 and
     * unknown versions get null.
     */
    public static DeviceFunctions.TvActivityLaunch getDeviceFunctionAppLaunch(AppDevice aDevice, DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback aCB){
        switch(TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_5:
                return new TvApplicationLaunch(aDevice, aCB);
            case JSON_VERSION_6:
                return new TvApplicationLaunch(aDevice, aCB);
            default: return null;
        }
    }

    /**
     * Version 1 has its own keyboard class, and versions 5 and 6 share OnScreenKeyBoardV5. With no
     * default label, any other version leaves the switch and reaches the null return.
     */
    public static DeviceFunctions.TvOnScreenKeyBoard getDeviceFunctionOskb(AppDevice aDevice, DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback callback) {
        switch (TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_1:
                return new OnScreenKeyBoardV1(aDevice, callback);
            case JSON_VERSION_5:
                return new OnScreenKeyBoardV5(aDevice, callback);
            case JSON_VERSION_6:
                return new OnScreenKeyBoardV5(aDevice, callback);
        }
        return null;
    }

    /**
     * Takes the stored DbDevice rather than an AppDevice and performs no version check, so it
     * always builds a TvInputKeySend.
     */
    public static DeviceFunctions.TvInputKey getDeviceFunctionInputKey(DbDevice knownDevice, DeviceFunctions.TvInputKey.TvInputKeyCallback aCB) {
        return new TvInputKeySend(knownDevice, aCB);
    }

    /**
     * Each recognised version has its own channel downloader; an unknown version falls out of the
     * switch to null.
     */
    public static DeviceFunctions.IChannelDownloader getDeviceFunctionChannelDownload(AppDevice appDevice, DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack aCB) {
        switch (TV_VERSION_INFO.getVersion(appDevice)){
            case JSON_VERSION_1:
                return new ChannelDownloaderV1(appDevice, aCB);
            case JSON_VERSION_5:
                return new ChannelDownloaderV5(appDevice, aCB);
            case JSON_VERSION_6:
                return new ChannelDownloaderV6(appDevice, aCB);
        }
        return null;
    }

    // Reads the JSON API version stored for an AppDevice; 0 when it is unknown.
    private static final VersionInfo TV_VERSION_INFO = new VersionInfo() {

        @Override
        public int getVersion(Object aType) {
            // Any argument that is not an AppDevice gets 0, and that includes null, because
            // instanceof is false for null. An AppDevice without a DbDevice also gets 0.
            int versionCode = 0;
            if(aType instanceof AppDevice)
            {
                AppDevice version = (AppDevice)aType;
                if(version.getDbDevice() != null) {
                    // The stored value is returned even when it is zero or negative; the error is
                    // only logged. For example, a stored -1 reaches the switches and, like 0,
                    // matches no case.
                    versionCode = version.getDbDevice().getJsonVersion();
                    if (versionCode <= 0) TLog.e(LOG, "wrong version number: " + versionCode);
                    TLog.d(LOG, "TV_VERSION_INFO: " + versionCode);
                    return versionCode;
                }
            }

            // versionCode is still 0 at this point, because the early return handles every case
            // where it was read.
            TLog.w(LOG, "TV_VERSION_INF default "+ versionCode + " ");
            return 0;
        }
    };

    /**
     * getVersion takes Object rather than AppDevice, so any argument type can be passed, and
     * anything that is not an AppDevice maps to 0.
     */
    private interface VersionInfo {
        public int getVersion(Object aType);
    }

    /**
     * Returns true when Apps are available.
     */
    public static boolean isDeviceFunctionAvailableForApps(AppDevice device) {
        // JUnit's assertNotNull throws an AssertionError with LOG as its message when device is
        // null. This makes a null device fail loudly instead of quietly yielding false through
        // version 0.
        Assert.assertNotNull(LOG, device);

        // Starts as false, so unknown versions and a version 6 device without DeviceFeatures both
        // report unavailable.
        boolean isAvailable = false;
        switch (TV_VERSION_INFO.getVersion(device)) {
            case JSON_VERSION_1:
                isAvailable = false;
                break;
            case JSON_VERSION_5:
                isAvailable = true;
                break;
            case JSON_VERSION_6:
                // Version 6 is available only when the stored features count more than zero
                // applications, the same rule getDeviceFunctionApps uses to decide between
                // TvApplicationList and null.
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if (deviceFeatures != null) {
                    if (deviceFeatures.getApplicationsCount()>0) {
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }
                }
                break;
        }

        return isAvailable;
    }

    /**
     * Smart info is reported only for version 6, and only when the stored DeviceFeatures flag the
     * SMART_INFO application. Versions 1 and 5 are always false.
     */
    public static boolean isSmartinfoAvailableForSelectedTv(AppDevice device){
        Assert.assertNotNull(LOG, device);
        boolean isAvailable = false;
        switch (TV_VERSION_INFO.getVersion(device)) {
            case JSON_VERSION_1:
                isAvailable = false;
                break;
            case JSON_VERSION_5:
                isAvailable = false;
                break;
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if (deviceFeatures != null) {
                    if (deviceFeatures.isSmartinfoAvailable(DeviceFeatures.Applications.SMART_INFO)) {
                        isAvailable = true;
                    } else {
                        isAvailable = false;
                    }
                }
                break;
        }

        return isAvailable;
    }


    /**
     * Returns true if Ambilight is available.
     */
    public static boolean isAmbilightSupported(AppDevice device) {
        // Unlike the apps and smart info checks, this one has no null assertion, so a null device
        // yields version 0 and returns false. Versions 1 and 5 report false here, yet the mode,
        // processed, lounge and state factories below still return objects for them.
        boolean isSupported = false;
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_1 : {
                isSupported = false;
                break;
            }
            case JSON_VERSION_5 : {
                isSupported = false;
                break;
            }
            case JSON_VERSION_6 : {
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if (deviceFeatures != null) {
                    // Only the AMBILIGHT flag is consulted. If DeviceFeatures is null, isSupported
                    // keeps its initial false.
                    if (deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                        isSupported = true;
                    } else {
                        isSupported = false;
                    }
                }
                break;
            }

        }
        return isSupported;
    }

    /**
     * Versions 1 and 5 report lounge light support unconditionally. Version 6 reports it only when
     * DeviceFeatures flag LOUNGE_LIGHT, and the result stays false when there are no features.
     */
    public static boolean isLoungLightSupport(AppDevice device) {
        boolean isSupported = false;
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_1 : {
                isSupported = true;
                break;
            }
            case JSON_VERSION_5 : {
                isSupported = true;
                break;
            }
            case JSON_VERSION_6 : {
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if (deviceFeatures != null) {
                    if (deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.LOUNGE_LIGHT)) {
                        isSupported = true;
                    } else {
                        isSupported = false;
                    }
                }
                break;
            }

        }
        return isSupported;
    }

    /**
     * The version 6 gate uses the LOUNGE_LIGHT flag rather than AMBILIGHT, matching
     * isLoungLightSupport. Versions 1 and 5 always get a TvAmbilightState.
     */
    public static DeviceFunctions.TvAmbilightControl getDeviceFunctionAmbilightControl(AppDevice aDevice, DeviceFunctions.TvAmbilightControl.TvAmbilightStateCallback aCb) {
        switch (TV_VERSION_INFO.getVersion(aDevice)) {
            case JSON_VERSION_1:
                return new TvAmbilightState(aDevice, aCb);
            case JSON_VERSION_5:
                return new TvAmbilightState(aDevice, aCb);
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = aDevice.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.LOUNGE_LIGHT)) {
                    return new TvAmbilightState(aDevice, aCb);
                }
                // Reached when version 6 has no features or lacks the flag, and it leads to the
                // null return below.
                break;
        }
        return null;
    }

    /**
     * The same class serves all three versions with no feature check, so the result is null only
     * for an unrecognised version. Note that the return type is the concrete class, not a
     * DeviceFunctions interface.
     */
    public static TvAmbilightMode getTvAmbilightMode(AppDevice aDevice, DeviceFunctions.ITvAmbilightMode.IOnTvAmbilightMode lisener) {
        switch (TV_VERSION_INFO.getVersion(aDevice)) {
            case JSON_VERSION_1:
                return new TvAmbilightMode(aDevice, lisener);
            case JSON_VERSION_5:
                return new TvAmbilightMode(aDevice, lisener);
            case JSON_VERSION_6:
                return new TvAmbilightMode(aDevice, lisener);
        }
        return null;
    }

    /**
     * Like getTvAmbilightMode, this builds one class for versions 1, 5 and 6 and returns null
     * otherwise.
     */
    public static TvAmbilightProcessed getTvAmbilightProcessed(AppDevice aDevice, DeviceFunctions.ITvAmbilightProcessed.OnTvAmbilightProcessedReceived lisener){
        switch (TV_VERSION_INFO.getVersion(aDevice)) {
            case JSON_VERSION_1:
                return new TvAmbilightProcessed(aDevice, lisener);
            case JSON_VERSION_5:
                return new TvAmbilightProcessed(aDevice, lisener);
            case JSON_VERSION_6:
                return new TvAmbilightProcessed(aDevice, lisener);
        }
        return null;
    }

    /**
     * Lounge objects are built for every recognised version without consulting LOUNGE_LIGHT,
     * unlike getDeviceFunctionAmbilightControl.
     */
    public static TvAmbilightLounge getTvAmbilightLounge(AppDevice aDevice, DeviceFunctions.ITvAmbilightLounge.OnTvAmbilightLounge onTvAmbilightLounge) {
        switch (TV_VERSION_INFO.getVersion(aDevice)) {
            case JSON_VERSION_1:
                return new TvAmbilightLounge(aDevice, onTvAmbilightLounge);
            case JSON_VERSION_5:
                return new TvAmbilightLounge(aDevice, onTvAmbilightLounge);
            case JSON_VERSION_6:
                return new TvAmbilightLounge(aDevice, onTvAmbilightLounge);
        }
        return null;
    }

    /**
     * Only version 6 devices whose features flag AMBILIGHT get the static menu structure.
     * prefMenuLang is passed through unchanged to the TvMenuStructureStaticSettings constructor.
     */
    public static DeviceFunctions.MenuStructureControl getAmbilightMenuStructure(AppDevice device, DeviceFunctions.MenuStructureControl.IMenuStrucuture callback, String prefMenuLang) {
        switch (TV_VERSION_INFO.getVersion(device)) {
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                    return new TvMenuStructureStaticSettings(device,callback,prefMenuLang);
                }
                break;
        }
        return null;
    }

    /**
     * Uses the same version 6 plus AMBILIGHT gate as the menu structure factory, so the two return
     * null in exactly the same cases.
     */
    public static DeviceFunctions.StringsControl getAmbilightStrings(AppDevice device, DeviceFunctions.StringsControl.IStrings callback) {
        switch (TV_VERSION_INFO.getVersion(device)) {
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                    return new TvStrings(device,callback);
                }
                break;
        }
        return null;
    }

    /**
     * Current menu settings follow the same version 6 plus AMBILIGHT gate. Any other case,
     * including missing features, returns null.
     */
    public static DeviceFunctions.MenuStructureCurrentSettingsControl getAmbilightCurrentSettings(AppDevice device, DeviceFunctions.MenuStructureCurrentSettingsControl.IMenuStructureCurrentSettings callback) {
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                    return new TvMenuStructureCurrentSettings(device, callback);
                }
                break;
        }
        return null;
    }

    /**
     * The node list is handed to TvMenuStructureUpdateSettings as received; nothing here inspects
     * it or checks it for null or emptiness.
     */
    public static DeviceFunctions.MenuStructureUpdateSettingsControl getAmbilightUpdateSettings(AppDevice device, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings callback, List<AmbilightParsingUtility.AmbilightNode> nodes) {
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                    return new TvMenuStructureUpdateSettings(device, callback, nodes);
                }
                break;
        }
        return null;
    }

    /**
     * Supported styles follow the same version 6 plus AMBILIGHT gate as the other menu-related
     * factories.
     */
    public static DeviceFunctions.AmbilightSupportedStylesControl getAmbilightSupportedStyles(AppDevice device, DeviceFunctions.AmbilightSupportedStylesControl.IAmbilightSupportedStyles callback) {
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                    return new TvAmbilightSupportedStyles(device, callback);
                }
                break;
        }
        return null;
    }

    /**
     * Version 6 gets a topology object without any feature check, unlike the surrounding Ambilight
     * factories. All other versions get null.
     */
    public static DeviceFunctions.ITvAmbilightTopology getAmbilightTopology(AppDevice device, DeviceFunctions.ITvAmbilightTopology.IOnTvAmbilightToplogyListener callback) {
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                return new TvAmbilightTopology(device,callback);
        }
        return null;
    }

    /**
     * The current configuration also requires version 6 and the AMBILIGHT flag.
     */
    public static DeviceFunctions.AmbilightCurrentConfiguration getAmbilightCurrentConfiguration(AppDevice device, DeviceFunctions.AmbilightCurrentConfiguration.IAmbilightCurrentConfiguration callback){
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.AMBILIGHT)) {
                    return new TvAmbilightCurrentConfiguration(device,callback);
                }
                break;
        }
        return null;
    }

    /**
     * Gated on the HUE flag rather than AMBILIGHT. AmbilightHueJsonDataV6 is constructed without
     * the device, and every call creates a new instance.
     */
    public static DeviceFunctions.IAmbilightHueData getAmbilightDataDownloader(AppDevice device){
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                DeviceFeatures deviceFeatures = device.getDbDevice().getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(DeviceFeatures.Ambilight.HUE)) {
                    return new AmbilightHueJsonDataV6();
                }
                break;
        }
        return null;
    }

    /**
     * Channel reorder exists only for version 6. fromPos is passed as a string, unparsed, to
     * TvChannelReorderV6.
     */
    public static DeviceFunctions.ITvChannelReorder getDeviceFunctionChannelReorder(AppDevice device, String fromPos, DeviceFunctions.ITvChannelReorder.TvChannelReorderStateCallback preferenceListener) {
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                return new TvChannelReorderV6(device, fromPos, preferenceListener);

        }
        return null;
    }

    /**
     * Renaming a favourite list is version 6 only, and listId is forwarded unchanged.
     */
    public static DeviceFunctions.ITvFavChannelLisRename getDeviceFunctionChannelRename(AppDevice device, String listId, DeviceFunctions.ITvFavChannelLisRename.TvFavChannelListRenameStateCallback preferenceListener) {
        switch (TV_VERSION_INFO.getVersion(device)) {
            case JSON_VERSION_6:
                return new TvFavChannelListRenameV6(device, listId, preferenceListener);

        }
        return null;
    }

    /**
     * Returns true exactly when the version is 6. These are the same cases in which the reorder,
     * rename and favourite factories return non-null.
     */
    public static boolean isFavChannelReorderAvailable(AppDevice device){
        boolean isAvailable = false;
        switch (TV_VERSION_INFO.getVersion(device)){
            case JSON_VERSION_6:
                isAvailable = true;
                break;
        }

        return isAvailable;
    }

    /**
     * Favourite marking is version 6 only. The string argument is forwarded as given to
     * TvChannelFavouriteV6.
     */
    public static DeviceFunctions.ITvChannelFavourite getDeviceFunctionChannelFavourite(AppDevice tempDevice, String toString, DeviceFunctions.ITvChannelFavourite.TvFavouriteMarkCallback preferenceListener) {
        switch (TV_VERSION_INFO.getVersion(tempDevice)) {
            case JSON_VERSION_6:
                return new TvChannelFavouriteV6(tempDevice,toString, preferenceListener);

        }
        return null;
    }


    /**
     * Version 1 answers true and version 5 answers false. Version 6 answers true only when the
     * features report a Linux TV, and unknown versions give false. Unlike the other methods, this
     * one reads the features through aDevice.getDeviceFeatures() rather than through the DbDevice.
     */
    public static boolean getDeviceFunctionIsUpdateTouStatusFromCookie(AppDevice aDevice){
        boolean isUpdate = false;
        switch (TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_1:
                isUpdate=true;
                break;
            case JSON_VERSION_5:isUpdate=false;break;
            // isUpdate is set to false before the features are read, so a version 6 device without
            // features, or one that is not a Linux TV, stays false.
            case JSON_VERSION_6: isUpdate = false;
                DeviceFeatures deviceFeatures = aDevice.getDeviceFeatures();
                if(deviceFeatures != null && deviceFeatures.isLinuxTvV6()){
                    isUpdate=true;}
                break;
        }
        return isUpdate;
    }
    /**
     * The IP action bar is required for versions 5 and 6 only. Version 1 and unknown versions
     * leave the initial false.
     */
    public static boolean getDeviceFunctionIsIPActionBarRequired(AppDevice aDevice){
        boolean isRequired = false;
        switch (TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_1:
                isRequired=false;
                break;
            case JSON_VERSION_5:
                isRequired = true;break;
            case JSON_VERSION_6: isRequired = true;break;
        }
        return isRequired;
    }

    /**
     * Pair requests exist for versions 5 and 6, both using the same class. Version 1 and unknown
     * versions get null.
     */
    public static DeviceFunctions.ITvPairRequest getDeviceFunctionTvPairRequest(AppDevice aDevice, DeviceFunctions.ITvPairRequest.ITvPairRequestCallback aCb){
        switch (TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_5: return new TvPairRequest(aDevice,aCb);
            case JSON_VERSION_6: return new TvPairRequest(aDevice, aCb);
        }
        return null;
    }

    /**
     * Returns a TvPairGrant object for JSON version 5 and 6, otherwise null.
     */
    public static DeviceFunctions.ITvPairGrant getDeviceFunctionTvPairGrant(AppDevice aDevice, String aAppId, String aDeviceId, String aTimestamp, long aHash, DeviceFunctions.ITvPairGrant.ITvPairGrantCallback aCb){
        // All pairing arguments, including the long hash, are forwarded unchanged to TvPairGrant,
        // whatever the version.
        switch (TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_5: return new TvPairGrant(aDevice, aAppId, aDeviceId, aTimestamp, aHash, aCb);
            case JSON_VERSION_6: return new TvPairGrant(aDevice, aAppId, aDeviceId, aTimestamp, aHash,aCb);
        }
        return null;
    }

    /**
     * Takes a device name instead of an app id and timestamp, but uses the same version 5 and 6
     * gating as getDeviceFunctionTvPairGrant, with null for every other version.
     */
    public static DeviceFunctions.ITvPairGrantNew getDeviceFunctionTvPairGrantNew(AppDevice aDevice, String aDeviceId, String aDeviceName, long aHash, DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback aCb){
        switch (TV_VERSION_INFO.getVersion(aDevice)){
            case JSON_VERSION_5: return new TvPairGrantNew(aDevice, aDeviceId, aDeviceName, aHash, aCb);
            case JSON_VERSION_6: return new TvPairGrantNew(aDevice, aDeviceId, aDeviceName, aHash,aCb);
        }
        return null;
    }
}
