/*
 * Turns the JSON API version stored for a TV (1, 5 or 6), plus its stored feature flags, into
 * either a concrete implementation of a device function or a yes/no capability answer. Every
 * method reads the version through TV_VERSION_INFO, switches on it, and for version 6 often also
 * checks DeviceFeatures before building anything. A version the switch does not list falls through
 * to null or false, although a few capability checks default to true. The class holds no mutable
 * state, so calls can come in any order, but callers are expected to check availability first, as
 * with the app list.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.ambilighthue.AmbilightHueJsonDataV6;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures.Ambilight;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures.Applications;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures.Pointers;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures.TvType;
import com.ixdario.philipstvapp2.device.AbsNotifyService.TvCurrentInfo;
import com.ixdario.philipstvapp2.device.DeviceFunctions.AmbilightCurrentConfiguration.IAmbilightCurrentConfiguration;
import com.ixdario.philipstvapp2.device.DeviceFunctions.AmbilightSupportedStylesControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.AmbilightSupportedStylesControl.IAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.device.DeviceFunctions.IChannelDownloader;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvAmbilightLounge.OnTvAmbilightLounge;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvAmbilightMode;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvAmbilightProcessed;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvAmbilightTopology;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvChannelFavourite;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvChannelReorder;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvFavChannelLisRename;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvPairGrant;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvPairGrantNew;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvPairRequest;
import com.ixdario.philipstvapp2.device.DeviceFunctions.MenuStructureControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.MenuStructureCurrentSettingsControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.MenuStructureCurrentSettingsControl.IMenuStructureCurrentSettings;
import com.ixdario.philipstvapp2.device.DeviceFunctions.MenuStructureUpdateSettingsControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.StringsControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvActivityLaunch;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvAmbilightControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvAppControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvChannelControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvContext;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvInputKey;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvLaunchItem;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvMouseEvent;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvOnScreenKeyBoard;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvPowerControl;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvSystemEpgSource;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvSystemInfo;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvVolumeControl;
import com.ixdario.philipstvapp2.device.IpDetails.IpServiceSource;
import com.ixdario.philipstvapp2.json.TvAmbilightCurrentConfiguration;
import com.ixdario.philipstvapp2.json.TvAmbilightLounge;
import com.ixdario.philipstvapp2.json.TvAmbilightMode;
import com.ixdario.philipstvapp2.json.TvAmbilightProcessed;
import com.ixdario.philipstvapp2.json.TvAmbilightState;
import com.ixdario.philipstvapp2.json.TvAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.json.TvAmbilightTopology;
import com.ixdario.philipstvapp2.json.TvApplicationLaunch;
import com.ixdario.philipstvapp2.json.TvApplicationList;
import com.ixdario.philipstvapp2.json.TvChannelFavouriteV6;
import com.ixdario.philipstvapp2.json.TvChannelReorderV6;
import com.ixdario.philipstvapp2.json.TvEpgSource;
import com.ixdario.philipstvapp2.json.TvFavChannelListRenameV6;
import com.ixdario.philipstvapp2.json.TvGetActivityV1;
import com.ixdario.philipstvapp2.json.TvGetActivityV5;
import com.ixdario.philipstvapp2.json.TvInputKeySend;
import com.ixdario.philipstvapp2.json.TvMenuStructureCurrentSettings;
import com.ixdario.philipstvapp2.json.TvMenuStructureStaticSettings;
import com.ixdario.philipstvapp2.json.TvMenuStructureUpdateSettings;
import com.ixdario.philipstvapp2.json.TvMousePointerNoPipeLine;
import com.ixdario.philipstvapp2.json.TvPairGrant;
import com.ixdario.philipstvapp2.json.TvPairGrantNew;
import com.ixdario.philipstvapp2.json.TvPairRequest;
import com.ixdario.philipstvapp2.json.TvPowerState;
import com.ixdario.philipstvapp2.json.TvPushUrlV1;
import com.ixdario.philipstvapp2.json.TvStrings;
import com.ixdario.philipstvapp2.json.TvSystemSettings;
import com.ixdario.philipstvapp2.json.TvVodCutvLaunch;
import com.ixdario.philipstvapp2.json.TvVolume;
import com.ixdario.philipstvapp2.json.tvContext;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

import org.junit.Assert;

/**
 * Factory class to instruct objects about their dependency
 *
 * Fetches according properties from DB, and does instantiation based on this properties.
 */
public final class DeviceDiversityFactory {


	/**
	 * Log TAG name
	 */
	private static final String LOG = DeviceDiversityFactory.class.getSimpleName();

	 /*
     * Supported JSON API versions of the TV
     */
    private static final int JSON_VERSION_1 = 1;
    /**
     * Only these three values are switched on below; any other stored version, including 0, gets
     * the fallback result of each method.
     */
    private static final int JSON_VERSION_5 = 5;
    private static final int JSON_VERSION_6 = 6;
    
    /*
     * Interface to unify the version getters
     */
    private interface VersionInfo {
    	/**
    	 * Takes Object rather than AppDevice so that any value can be passed; anything that is not
    	 * an AppDevice resolves to version 0.
    	 */
    	public int getVersion(Object value);
    }
    
    /**
     * Single resolver shared by all methods. It reads getJsonVersion() from the device's DbDevice.
     * For an AppDevice with a DbDevice holding version 6 it returns 6; for a null argument, a
     * non-AppDevice, or a missing DbDevice it returns 0.
     */
    private static final VersionInfo TV_VERSION_INFO = new VersionInfo() {
		
		@Override
		public int getVersion(Object value) {
			// instanceof is false for null, so a null device never reaches getDbDevice() here and
			// takes the version 0 path.
			if((value instanceof AppDevice)) {
				AppDevice appDevice = (AppDevice)value;
				if(appDevice.getDbDevice() != null) {
					int version = appDevice.getDbDevice().getJsonVersion();
					// A zero or negative stored version is only logged, not corrected; it is still
					// returned and then matches no case in the switches.
					if(version <= 0) {
						TLog.e(LOG, "wrong version number: " + version);
					}
					TLog.d(LOG, "TV_VERSION_INFO: " + version);
					return version;
				}
			}
			TLog.w(LOG, "TV_VERSION_INF default 0 ");
			// Because 0 matches none of the JSON_VERSION constants, each factory method returns
			// its fallback, usually null or false.
			return 0; //default when no device info is available
		}
	};
	

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private DeviceDiversityFactory() {
    	
    }

    /**
     * Get system information of TV
     */
    public static TvSystemInfo getDeviceFunctionSystemInfo(String siteId, 
                                                           String serialNo,
                                                           String deviceName,
                                                           IpServiceSource ipServiceSource,
                                                           TvSystemInfo.TvSystemInfoCallback callback, 
                                                           int apiVersion,
                                                           String authKey,
                                                           String timeStamp
                                                           ) {
        // Does not depend on the version: the caller passes apiVersion, authKey and timeStamp
        // directly, so nothing here reads the DbDevice.
        return new TvSystemSettings(siteId,serialNo,deviceName,ipServiceSource, callback,apiVersion,authKey,timeStamp);
    }

    /**
     * Get appropriate notification service according to the JSON version
     */
    public static AbsNotifyService getDeviceFunctionNotifyService(AppDevice appDevice, 
    															  TvDataManager tvDataManager,
    															  TvCurrentInfo tvCurrentInfo) {
    	
    	 // Version 1, 5 and 6 each get their own notification service class; any other value
    	 // returns null, so callers must handle a missing service.
    	 int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	 switch (jsonVersion) {
         	case JSON_VERSION_1:
         		return new NotificationServiceV1(appDevice, tvDataManager, tvCurrentInfo);
         	case JSON_VERSION_5:
         		return new NotificationServiceV5(appDevice, tvDataManager, tvCurrentInfo);
         	case JSON_VERSION_6:
         		return new NotificationServiceV6(appDevice, tvDataManager, tvCurrentInfo);
         }
    	 
        // Reached for version 0 or any version outside 1, 5 and 6.
        return null;
    }
    
    /**
     * Get appropriate channel control according to the JSON version
     */
    public static TvChannelControl getDeviceFunctionChannel(AppDevice appDevice, TvChannelControl.TvChannelCallback callback){
        // Channel activity has only two classes: version 1 gets the V1 reader and versions 5 and 6
        // share the V5 reader.
        int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
        switch (jsonVersion) {
        	case JSON_VERSION_1:
                return new TvGetActivityV1(appDevice,callback);
        	case JSON_VERSION_5:
        		return new TvGetActivityV5(appDevice,callback);
        	case JSON_VERSION_6:
        		return new TvGetActivityV5(appDevice,callback);
        }

    	// Null when the version is not 1, 5 or 6.
    	return null;
    }

    /**
     * Get volume control
     */
    public static TvVolumeControl getDeviceFunctionVolume(AppDevice appDevice,TvVolumeControl.TvVolumeCallback callback){
    	// Volume, power, context, input key, mouse and EPG source controls are built the same way
    	// for every version, without checking the JSON version.
    	return new TvVolume(appDevice,callback);
    }

    /**
     * Get power control
     */
    public static TvPowerControl getDeviceFunctionPower(AppDevice appDevice,TvPowerControl.TvPowerStateCallback callback){
    	return new TvPowerState(appDevice, callback);
    }
    
    /**
     * Returns the tvContext implementation for any device, whatever its version.
     */
    public static TvContext getDeviceFunctionContext(AppDevice appDevice,TvContext.tvContextCallback callback){
    	return new tvContext(appDevice, callback);
    }

    /**
     * Get appropriate oskb control according to the JSON version
     */
    public static TvOnScreenKeyBoard getDeviceFunctionOskb(AppDevice appDevice,TvOnScreenKeyBoard.TvOnScreenKeyboardCallback callback){
        // Version 1 gets the V1 keyboard; versions 5 and 6 both get the V5 keyboard; anything else
        // gets null.
        int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
        	case JSON_VERSION_1:
                return new OnScreenKeyBoardV1(appDevice,callback);
        	case JSON_VERSION_5:
        		return new OnScreenKeyBoardV5(appDevice,callback); 
        	case JSON_VERSION_6:
        		return new OnScreenKeyBoardV5(appDevice,callback); //no change to v5
        }
    	
    	return null;
    }

    /**
     * Unlike most methods here, this one takes the DbDevice directly and does not go through an
     * AppDevice or the version resolver.
     */
    public static TvInputKey getDeviceFunctionInputKey(DbDevice dbDevice, TvInputKey.TvInputKeyCallback callback) {
        return new TvInputKeySend(dbDevice,callback);
    }

    /**
     * Get mouse control
     */
    public static TvMouseEvent getDeviceFunctionMouse(AppDevice appDevice){
    	// No callback is passed; the mouse pointer object is built only from the device.
    	return new TvMousePointerNoPipeLine(appDevice);
    }

    /**
     * Get Epg source selection
     */
    public static TvSystemEpgSource getDeviceFunctionEpgSource(AppDevice appDevice,
                                                               TvSystemEpgSource.TvSystemEpgSourceCallback callback){
    	// The caller supplies the callback; compare getDeviceFunctionEpgSourceHandler, which uses
    	// the device itself as callback and depends on the version.
    	return new TvEpgSource(appDevice,callback);
    }

    public static IChannelDownloader getDeviceFunctionChannelDownload(AppDevice appDevice, 
    														IChannelDownloader.IChannelDownloaderCallBack iChannelDownloaderCallBack) {
        // Unlike channel activity, the downloader has a separate class for each of versions 1, 5
        // and 6.
        int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
        	case JSON_VERSION_1:
        		return new ChannelDownloaderV1(appDevice, iChannelDownloaderCallBack);
        	case JSON_VERSION_5:
        		return new ChannelDownloaderV5(appDevice, iChannelDownloaderCallBack);
        	case JSON_VERSION_6:
        		return new ChannelDownloaderV6(appDevice, iChannelDownloaderCallBack);
        }
    	
    	return null;
    }

    /**
     * Check whether the app list is available for the TV
     */
    public static boolean isDeviceFunctionAvailableForApps(AppDevice appDevice) {
    	// JUnit's assertNotNull throws an AssertionError carrying LOG as its message when
    	// appDevice is null, so a null device fails here instead of reading as version 0.
    	Assert.assertNotNull(LOG, appDevice);
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
        // Version 1 is not listed, so it and any unknown version report no app list.
        switch (jsonVersion) {
        	case JSON_VERSION_5:
        		return true; //List always supported
        	case JSON_VERSION_6:
        		// For version 6 the answer depends on the stored features: a null DbDevice or null
        		// DeviceFeatures falls out of the switch to false, and an applications count of 0
        		// also gives false.
        		DbDevice dbDevice = appDevice.getDbDevice();
        		if(dbDevice != null) {
        			DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
        			return (deviceFeatures !=  null && deviceFeatures.getApplicationsCount() > 0); //only if app count > 0
        		}
        }
        return false;
    }
    
    /**
     * check context to launch Games
     */
    public static boolean isGamesAvailableForSelectedTv(AppDevice appDevice) {
    	Assert.assertNotNull(LOG, appDevice);
    	// Versions 5 and 6 share the same feature check through the fall-through from case 5;
    	// version 1 is always false.
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_5:
			case JSON_VERSION_6:
				DbDevice dbDevice = appDevice.getDbDevice();
				if(dbDevice != null) {
					DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
					// Games count as available only when the stored DeviceFeatures report the
					// TV_GAMES application.
					return (deviceFeatures !=  null && deviceFeatures.isGamesAvailable(Applications.TV_GAMES));
				}
		}
		return false;
    }

    /**
     * check context to launch SmartInfo
     */
    public static boolean isSmartinfoAvailableForSelectedTv(AppDevice appDevice) {
    	Assert.assertNotNull(LOG, appDevice);
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	// Only version 6 can report SmartInfo; versions 1 and 5 always give false.
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
				DbDevice dbDevice = appDevice.getDbDevice();
				if(dbDevice != null) {
					DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
					return (deviceFeatures !=  null && deviceFeatures.isSmartinfoAvailable(Applications.SMART_INFO));
				}
		}
		return false;
    }
    
    /**
     * Get App List control
     *<p>    
     * Call this only if {@link #isDeviceFunctionAvailableForApps}  returns true
     */
    public static TvAppControl getDeviceFunctionApps(AppDevice appDevice,TvAppControl.TvAppsCallback callback){
    	// Uses the same rule as isDeviceFunctionAvailableForApps, so when that check returns false
    	// this method returns null; version 1 always gets null.
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
        switch (jsonVersion) {
        	case JSON_VERSION_5:
        		return new TvApplicationList(appDevice, callback);
        	case JSON_VERSION_6:
        		DbDevice dbDevice = appDevice.getDbDevice();
        		if(dbDevice != null) {
        			DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
        			// Example: a version 6 device whose DeviceFeatures report 3 applications gets
        			// a TvApplicationList; one reporting 0 gets null.
        			return (deviceFeatures !=  null && deviceFeatures.getApplicationsCount() > 0)? new TvApplicationList(appDevice, callback) : null; //only if app count > 0
        		}
        }
    	
    	return null;
    }
    
    

    /**
     * Same version and application count rules as getDeviceFunctionApps, but builds a launcher
     * instead of a list.
     */
    public static TvActivityLaunch getDeviceFunctionAppLaunch(AppDevice appDevice,TvActivityLaunch.TvActivityLaunchCallback callback){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_5: 
    			return new TvApplicationLaunch(appDevice,callback);
    		case JSON_VERSION_6:
    			DbDevice dbDevice = appDevice.getDbDevice();
    			if(dbDevice != null) {
    				DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures !=  null && deviceFeatures.getApplicationsCount() > 0)? new TvApplicationLaunch(appDevice, callback) : null; //only send launch if app count > 0
    			}
    	}
    	
        return null;
    }
    
    /**
     * Check whether the recording feature is supported.
     */
    public static boolean isRecordingFeatureSupported(AppDevice appDevice) {
    	// The version is read before any null check on appDevice; a null device gives 0 and so
    	// takes the "supported" path below.
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	TLog.v(LOG, "isRecordingFeatureSupported("+jsonVersion+")");
    	// Versions 0, 1 and 5 all return true here without looking at any feature data.
    	if(jsonVersion != JSON_VERSION_6) {
    		return true; //supported for all versions other than 6
    	}
    	// Reads features from AppDevice itself, not from DbDevice as the app and ambilight methods
    	// do.
    	final DeviceFeatures deviceFeatures = appDevice.getDeviceFeatures();
    	if(deviceFeatures != null) {
    		// The count is computed before the hotel check, but for a HOTEL_TV the method returns
    		// false whatever the count is.
    		boolean isSupported = deviceFeatures.getRecordingFeatureCount() > 0;
    		if(deviceFeatures.getTvType() == TvType.HOTEL_TV) { //Hotel TV doesn't support recording.
    			return false;
    		}
    		TLog.v(LOG, "isRecordingFeatureSupported("+jsonVersion+")==> "+deviceFeatures.getTvType() + " isSupported: " + isSupported);
    		return isSupported;
    	}
    	// A version 6 device without stored features is treated as supporting recording.
    	return true;
    }
    
    /**
     * Hotel TV doesn't support the reminder feature.
     */
    public static boolean isReminderFeatureSupported(AppDevice appDevice) {
    	if(appDevice != null) {
    		DeviceFeatures deviceFeatures = appDevice.getDeviceFeatures();
    		if(deviceFeatures != null ) { 
    			return deviceFeatures.getTvType() != TvType.HOTEL_TV;
			}
    	}
    	return true;
    }

    /**
     * The url argument is used only for the TvPushUrlV1 paths; launchItemType, network and channel
     * are used only for TvVodCutvLaunch.
     */
    public static TvLaunchItem getDeviceFunctionItemLaunch(AppDevice appDevice,TvLaunchItem.TvLaunchItemCallback callback, 
    													   String url,
                                                           TvLaunchItem.LaunchItemType launchItemType,
                                                           String network,
                                                           String channel){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	TLog.d(LOG + "--Neek", "getDeviceFunctionItemLaunch()==> version: " + jsonVersion);
        switch (jsonVersion) {
        	case JSON_VERSION_1: 
        		// The push-url object is given the version explicitly, so version 1 and version 6
        		// Linux TVs share the class but are built with different version values.
        		return new TvPushUrlV1(appDevice,callback,url,JSON_VERSION_1);
        	case JSON_VERSION_5:
        		// Version 5 always uses the VOD/catch-up launcher and ignores url.
        		return new TvVodCutvLaunch(appDevice,callback, launchItemType, network, channel);
        	case JSON_VERSION_6:
        		DbDevice dbDevice = appDevice.getDbDevice();
        		DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
        		// On version 6 the choice depends on isLinuxTvV6(): true keeps the push-url
        		// launcher, and false or missing features selects TvVodCutvLaunch.
        		if(deviceFeatures != null  && deviceFeatures.isLinuxTvV6()) {
        			TLog.w(LOG, "getDeviceFunctionItemLaunch()==> isLinuxTvV6, keep  TvPushUrlV1 ");
        			return new TvPushUrlV1(appDevice,callback,url,JSON_VERSION_6);
        		}
        		else {
        			return new TvVodCutvLaunch(appDevice,callback, launchItemType, network, channel);
        		}
        }
    	// Reached only for versions other than 1, 5 and 6.
    	TLog.e(LOG + "--Neek", "getDeviceFunctionItemLaunch()==> TvVodCutvLaunch NULL");
    	return null;
    }

    
    /**
     * Ambilight counts as supported only on version 6 when the stored features include the
     * AMBILIGHT flag; every other version gives false.
     */
    public static boolean isAmbilightSupported(final AppDevice appDevice) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			DbDevice dbDevice = appDevice.getDbDevice();
    			if(dbDevice != null) {  //Ambilight features
    				DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return deviceFeatures !=  null  && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT);
    			}
    	}
		return false;
    }
    
    /**
     * Generic method to check if Lounge Light control is supported
     * by the TV Version or not
     */
    public static boolean isLoungLightSupport(final AppDevice appDevice) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    	// Versions 1 and 5 report lounge light without any feature check; version 6 needs the
    	// LOUNGE_LIGHT flag.
    	case JSON_VERSION_1:
    	case JSON_VERSION_5:
    		return true;
    	case JSON_VERSION_6:
    		final DbDevice dbDevice = appDevice.getDbDevice();
    		if(dbDevice != null) {
    			final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    			return (deviceFeatures !=  null  && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.LOUNGE_LIGHT) );
    		}
    	}
    	return false;
    }
    
    /**
     * Generic method to allow tuning on JP7K Lounge Light control button 
     */
    public static TvAmbilightControl getDeviceFunctionAmbilightControl(final AppDevice appDevice,
    		final TvAmbilightControl.TvAmbilightStateCallback callback) {
		
		// Follows isLoungLightSupport: whenever that returns false, this returns null, and
		// whenever it returns true, this returns a TvAmbilightState.
		final int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_1: 
    			return new TvAmbilightState(appDevice, callback);
    		case JSON_VERSION_5: 
    			return new TvAmbilightState(appDevice, callback);
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if(dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				// Example: version 6 with LOUNGE_LIGHT present returns a TvAmbilightState;
    				// without the flag, or with null features, it returns null.
    				return (deviceFeatures !=  null  && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.LOUNGE_LIGHT)) ? new TvAmbilightState(appDevice, callback) : null;
    			}
    	}
		return null;	
    }
    
    /**
     * Mode, processed and lounge objects use one class for versions 1, 5 and 6 with no feature
     * check; the switch only turns other versions into null.
     */
    public static TvAmbilightMode getTvAmbilightMode(AppDevice appDevice,ITvAmbilightMode.IOnTvAmbilightMode iOnTvAmbilightMode) {
        int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
        	case JSON_VERSION_1:
        		return new TvAmbilightMode(appDevice,iOnTvAmbilightMode);
        	case JSON_VERSION_5:
        		return new TvAmbilightMode(appDevice,iOnTvAmbilightMode);
        	case JSON_VERSION_6:
        		return new TvAmbilightMode(appDevice,iOnTvAmbilightMode);
        }
    	return null;
    }
    
    /**
     * Same version-only selection as getTvAmbilightMode: the same class for all three known
     * versions and null otherwise.
     */
    public static TvAmbilightProcessed getTvAmbilightProcessed(AppDevice appDevice,ITvAmbilightProcessed.OnTvAmbilightProcessedReceived onTvAmbilightProcessedReceived) {
        int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
        	case JSON_VERSION_1:
        		return new TvAmbilightProcessed(appDevice,onTvAmbilightProcessedReceived);
        	case JSON_VERSION_5:
        		return new TvAmbilightProcessed(appDevice,onTvAmbilightProcessedReceived);
        	case JSON_VERSION_6:
        		return new TvAmbilightProcessed(appDevice,onTvAmbilightProcessedReceived);
        }
    	return null;
    }

    /**
     * Also chosen only by version; lounge data does not check LOUNGE_LIGHT here, unlike
     * getDeviceFunctionAmbilightControl.
     */
    public static TvAmbilightLounge getTvAmbilightLounge(AppDevice appDevice,OnTvAmbilightLounge onTvAmbilightLounge) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
        switch (jsonVersion) {
        	case JSON_VERSION_1: 
        		return new TvAmbilightLounge(appDevice,onTvAmbilightLounge);
        	case JSON_VERSION_5:
        		return new TvAmbilightLounge(appDevice,onTvAmbilightLounge);
        	case JSON_VERSION_6:
        		return new TvAmbilightLounge(appDevice,onTvAmbilightLounge);
        }
    	return null;
    }

    /**
     * This method and the strings, current settings, update settings, supported styles and current
     * configuration methods below share one gate: version 6 plus the AMBILIGHT feature flag, with
     * null otherwise.
     */
    public static MenuStructureControl getAmbilightMenuStructure(AppDevice appDevice,MenuStructureControl.IMenuStrucuture iMenuStrucuture, String menuItemKey) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if (dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				// menuItemKey is passed on unchanged to the static settings request.
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT)) ? new TvMenuStructureStaticSettings(appDevice, iMenuStrucuture,menuItemKey) : null;
    			}
    	}
    	return null;
    }

    /**
     * Uses the same version 6 and AMBILIGHT gate as the menu structure request.
     */
    public static StringsControl getAmbilightStrings(AppDevice appDevice,StringsControl.IStrings iStrings) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if (dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT)) ? new TvStrings(appDevice,iStrings) : null;
    				
    			}
    	}
    	return null;
    }
    
    /**
     * Same gate; the result reports current menu values through the given listener.
     */
    public static MenuStructureCurrentSettingsControl getAmbilightCurrentSettings(AppDevice appDevice, IMenuStructureCurrentSettings iMenuStructureCurrentSettings) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if (dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT)) ? new TvMenuStructureCurrentSettings(appDevice, iMenuStructureCurrentSettings) : null;
    			}
    	}
    	return null;
    }
    
    /**
     * ambilightList is handed to the update request as it is, and the gate is the same version 6
     * AMBILIGHT check.
     */
    public static MenuStructureUpdateSettingsControl getAmbilightUpdateSettings(AppDevice appDevice,
    		MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings iMenuStructureUpdateSettings, List<AmbilightParsingUtility.AmbilightNode> ambilightList) {
    	
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if (dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT)) ? new TvMenuStructureUpdateSettings(appDevice, iMenuStructureUpdateSettings, ambilightList) : null;
    			}
    	}
    	return null;
    }
    
    /**
     * Same gate as the other ambilight menu methods.
     */
    public static AmbilightSupportedStylesControl getAmbilightSupportedStyles(AppDevice appDevice, IAmbilightSupportedStyles iAmbilightSupportedStyles) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch(jsonVersion) {
    		case JSON_VERSION_6:
    			DbDevice dbDevice = appDevice.getDbDevice();
    			if(dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT)) ? new TvAmbilightSupportedStyles(appDevice, iAmbilightSupportedStyles) : null;
    			}
    	}
    	return null;
    }

    /**
     * Topology is gated by version only: any version 6 device gets it, even when the AMBILIGHT
     * feature flag is absent.
     */
    public static ITvAmbilightTopology getAmbilightTopology(AppDevice appDevice, ITvAmbilightTopology.IOnTvAmbilightToplogyListener onTvAmbilightToplogyListener) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			return new TvAmbilightTopology(appDevice, onTvAmbilightToplogyListener);
    	}
    	return null;
    }

    /**
     * Same version 6 and AMBILIGHT gate as the menu and styles requests.
     */
    public static DeviceFunctions.AmbilightCurrentConfiguration getAmbilightCurrentConfiguration(AppDevice appDevice, final IAmbilightCurrentConfiguration ambilightCurrentConfiguration) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch(jsonVersion) {
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if(dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.AMBILIGHT)) ? new TvAmbilightCurrentConfiguration(appDevice, ambilightCurrentConfiguration) : null;
    			}
    	}

    	return null;
    }
    /**
     * Unlike the other ambilight methods, this gate checks the HUE feature flag; the object is
     * built without the device or a callback.
     */
    public static DeviceFunctions.IAmbilightHueData getAmbilightDataDownloader(AppDevice appDevice) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch(jsonVersion) {
    		case JSON_VERSION_6:
    			final DbDevice dbDevice = appDevice.getDbDevice();
    			if(dbDevice != null) {
    				final DeviceFeatures deviceFeatures = dbDevice.getDeviceFeatures();
    				return (deviceFeatures != null && deviceFeatures.isAmbilightFeatureAvailable(Ambilight.HUE)) ? new AmbilightHueJsonDataV6() : null;
    			}
    	}
    	return null;
    }

    
    /**
     * Reorder, rename and favourite marking of favourite channel lists exist only for version 6
     * and do not check any stored feature.
     */
    public static DeviceFunctions.ITvChannelReorder getDeviceFunctionChannelReorder(AppDevice appDevice, String favChannelListIdentifier, ITvChannelReorder.TvChannelReorderStateCallback callback){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			return new TvChannelReorderV6(appDevice,favChannelListIdentifier,callback);
    	}
    	return null;
    }
    
    /**
     * favChannelListIdentifier is passed through to pick the list to rename.
     */
    public static DeviceFunctions.ITvFavChannelLisRename getDeviceFunctionChannelRename(AppDevice appDevice, String favChannelListIdentifier, ITvFavChannelLisRename.TvFavChannelListRenameStateCallback callback){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			return new TvFavChannelListRenameV6(appDevice,favChannelListIdentifier,callback);
    	}
    	return null;
    }
    
    /**
     * Builds the favourite marker for the given list identifier; other versions get null.
     */
    public static DeviceFunctions.ITvChannelFavourite getDeviceFunctionChannelFavourite(AppDevice appDevice, String favChannelListIdentifier, ITvChannelFavourite.TvFavouriteMarkCallback callback) {
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_6:
    			return new TvChannelFavouriteV6(appDevice, favChannelListIdentifier, callback);
    	}
    	return null;
    }
    
    /**
     * Pairing request and both grant variants are built for versions 5 and 6 through fall-through;
     * version 1 gets null.
     */
    public static DeviceFunctions.ITvPairRequest getDeviceFunctionTvPairRequest(AppDevice appDevice, ITvPairRequest.ITvPairRequestCallback callback){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_5:                         
    		case JSON_VERSION_6:
    			return new TvPairRequest(appDevice, callback);
    	}
    	return null;
    }
    
    /**
     * The grant carries the caller's app ID, app name, device ID and timestamp.
     */
    public static DeviceFunctions.ITvPairGrant getDeviceFunctionTvPairGrant(AppDevice appDevice, String appID, String appName, String deviceId, long timeStamp, ITvPairGrant.ITvPairGrantCallback callback){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_5:                         
    		case JSON_VERSION_6:
    			return new TvPairGrant(appDevice, appID,appName, deviceId,timeStamp,callback);
    	}
    	return null;
    }
    
    /**
     * The newer grant takes no device ID, only app ID, app name and timestamp.
     */
    public static DeviceFunctions.ITvPairGrantNew getDeviceFunctionTvPairGrantNew(AppDevice appDevice, String appID, String appName, long timeStamp, ITvPairGrantNew.ITvPairGrantNewCallback callback){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_5:                         
    		case JSON_VERSION_6:
    			return new TvPairGrantNew(appDevice, appID,appName, timeStamp, callback);
    	}
    	return null;
    }
		
    /**
     * Generic method to check if Fav channel reorder features is
     * supported by the TV Version or not
     */
    public static boolean isFavChannelReorderAvailable(final AppDevice appDevice) {
    	// Depends on the version alone, which matches the version 6 only channel reorder, rename
    	// and favourite factories above.
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	return (JSON_VERSION_6 == jsonVersion);
    }

    /**
     * Check whether the TOU status is updated from the cookie:
     * always for V1, for V6 only on Linux TVs
     */
    public static boolean getDeviceFunctionIsUpdateTouStatusFromCookie(AppDevice appDevice) {

    	// Starts false so that version 5 and unknown versions, which have no case, return false.
    	boolean isUpdateTouStatusFromCookie = false;
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    	case JSON_VERSION_1:
    		isUpdateTouStatusFromCookie = true;
    		break;
    	case JSON_VERSION_6:
    		final DeviceFeatures deviceFeatures = appDevice.getDeviceFeatures();
    		// Version 6 is the last case, so leaving out a break has no effect; the result is true
    		// only for a Linux TV.
    		isUpdateTouStatusFromCookie = (deviceFeatures !=  null && deviceFeatures.isLinuxTvV6());
    	}
    	return isUpdateTouStatusFromCookie;
    }
    
    /**
     * Creates an EPG source request with the device itself as callback
     */
    public static TvSystemEpgSource getDeviceFunctionEpgSourceHandler(AppDevice appDevice) {
    	// The device is passed as its own callback, so AppDevice has to implement the EPG source
    	// callback type. Versions 5 and 6 get a handler; version 1 gets null.
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	switch (jsonVersion) {
    		case JSON_VERSION_5:
    			return new TvEpgSource(appDevice, appDevice);
    		case JSON_VERSION_6:
    			return new TvEpgSource(appDevice, appDevice);
    	}
    	return null;
    }
    
    /**
     * Show Ip action in action bar in diversity mode
     */
    public static boolean getDeviceFunctionIsIPActionBarRequired(AppDevice appDevice){
    	// True for versions 5 and 6 and false for version 1 and unknown versions.
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	return (jsonVersion == JSON_VERSION_5 || jsonVersion == JSON_VERSION_6);
    }
	
    /**
     * Is mouse pointer available in the current version of firmware
     */
    public static boolean getDeviceFunctionIsMousePointerAvailable(AppDevice appDevice){
    	int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
    	// Features are read before the switch, from AppDevice rather than DbDevice.
    	final DeviceFeatures deviceFeatures = appDevice.getDeviceFeatures();
		switch (jsonVersion) {
		case JSON_VERSION_1:
			// Version 1 needs the CONTEXT_BASED pointer flag.
			return (deviceFeatures != null && deviceFeatures.isMousePointerAvailable(Pointers.CONTEXT_BASED));
		case JSON_VERSION_5:
			// Version 5 accepts CONTEXT_BASED, or any state where NOT_AVAILABLE is not reported,
			// so a device without the NOT_AVAILABLE flag counts as having a pointer.
			return (deviceFeatures != null && (deviceFeatures.isMousePointerAvailable(Pointers.CONTEXT_BASED) || 
					!deviceFeatures.isMousePointerAvailable(Pointers.NOT_AVAILABLE)));
		case JSON_VERSION_6:
			// Version 6 only checks that NOT_AVAILABLE is not reported.
			return (deviceFeatures != null && !deviceFeatures.isMousePointerAvailable(Pointers.NOT_AVAILABLE));
		}
		return false;
    }
    
    /**
     * Recording conflict handling is not provided, always returns null
     */
    public static BaseDialogFragment getDeviceFunctionRecordingConflictHandler(AppDevice appDevice){
		// Returns null whatever the device, so callers must handle a missing handler.
		return null;
    }
    
    /**
     * Companion screen is only supported for JSON version 6,
     * if the device features report it
     */
	public static boolean isCompanionScreenSupported(AppDevice appDevice) {
		// Features are read before the version check, but only version 6 uses them; all other
		// versions return false.
		int jsonVersion = TV_VERSION_INFO.getVersion(appDevice);
		final DeviceFeatures deviceFeatures = appDevice.getDeviceFeatures();
		switch (jsonVersion) {
		case JSON_VERSION_6:
			return deviceFeatures != null && deviceFeatures.isCompanionScreenSupported();
		}
		return false;
	}
 
}
