/*
 * Fetches a TV's system information over its JSON API and turns the reply into a TVDevice for the
 * caller. The constructor fixes the URL path from the JSON version and stores the connection
 * details. getAsync looks up the stored device by serial number to choose between a POST that
 * carries the registered user id and a plain GET, then queues the request. sendResponse decrypts
 * the encrypted fields, works out the API version and device features, and reports through the
 * callback with either onSystemInfoReceived or onSystemInfoError. The port, expected certificate
 * and hostname can change: a reply announcing secured transport replaces them before the TVDevice
 * is built, and the getters then return the new values.
 */
package com.ixdario.philipstvapp2.json;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.device.EpgSource;
import com.ixdario.philipstvapp2.device.IpDetails;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.utils.AnalyticsUtils;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.philipstvapp2.utils.TvSystemSettingsUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to get the system information of TV.<br>
 * This calls send ping to TV and get the information of TV.
 *         <p/>
 */
public class TvSystemSettings extends JsonBaseCodec implements DeviceFunctions.TvSystemInfo {

	/**
	 * Callback interface, to provide the information back to the requester
	 */
	private final DeviceFunctions.TvSystemInfo.TvSystemInfoCallback mCb;

	/**
	 * Logging
	 */
	private static final String LOG = "TvSystemSettings";

	/**
	 * Address the request targets; getIPAddress returns it, and it is passed back in each error
	 * callback so the caller can tell which TV failed.
	 */
	private final String mIpAddress;

	/**
	 * Passed back unchanged in the TVDevice and in every error callback.
	 */
	private final String mServiceName;
	private final IpDetails.IpServiceSource mIpServiceSource;

	/**
	 * Not final because sendResponse switches it to 1926 when the features report secured
	 * transport, so getPort and the built TVDevice see the new port.
	 */
	private String mPort;
	/**
	 * Version given at construction; it chooses the URL path and is the fallback API major version
	 * when the reply has no api_version.
	 */
	private final int mJsonVersion;
    /**
     * Overwritten together with mExpectedHostname in sendResponse for TVs that report secured
     * transport.
     */
    private String mExpectedCertificate;
    private String mExpectedHostname;
	// Default device featurings, used when the TV response has no "featuring" object
    private static final String DEFAULT_DEVICE_FEATURES_V1 = "{\"jsonfeatures\": {\"recordings\":[\"List\",\"Schedule\",\"Manage\"],\"ambilight\":[\"LoungeLight\"],\"textentry\":[\"context_based\", \"initial_string_available\"],\n" +
			"\t\t\"inputkey\":[\"key\",\"unicode\"],\"pointer\":[\"context_based\"],\"activities\":[\"browser\"]},\"systemfeatures\" : {\"tvtype\":\"consumer\",\n" +
			"\t\t\"content\":[\"dmr\", \"dms_tad\"]}}";

	/**
	 * Same defaults as version 1 plus an applications entry; used only when the resolved major
	 * version is 5.
	 */
	private static final String DEFAULT_DEVICE_FEATURES_V5 = "{\"jsonfeatures\": {\"recordings\":[\"List\",\"Schedule\",\"Manage\"],\"ambilight\":[\"LoungeLight\"],\"textentry\":[\"context_based\", \"initial_string_available\"],\n" +
			"\t\t\"inputkey\":[\"key\",\"unicode\"],\"applications\":[\"TV_Apps\"],\"pointer\":[\"context_based\"],\"activities\":[\"browser\"]},\n" +
			"\t\"systemfeatures\" : {\"tvtype\":\"consumer\",\"content\":[\"dmr\", \"dms_tad\"]}}";



	/**
	 * Constructor
	 *
	 * @param ipAddress
	 *            ip address of the tv to get the system information
	 * @param port
	 *            port to connect to the tv
	 * @param serviceName
	 *            name of the service
	 * @param ipServiceSource
	 *            service source for the service
	 * @param cb
	 *            callback to handle response from the tv system setting request
	 * @param jsonVersion
	 *            is the version of the tv
	 */
	public TvSystemSettings(String ipAddress, String port, String serviceName,
			IpDetails.IpServiceSource ipServiceSource, DeviceFunctions.TvSystemInfo.TvSystemInfoCallback cb, int jsonVersion,
                            String expectedCertificate, String expectedHostname) {
		// No AppDevice is passed to the base, so the address and port it connects to come from the
		// getIPAddress and getPort overrides below.
		super(null);
		 mPort = port;
		mJsonVersion = jsonVersion;

		TLog.i(LOG, "TvSystemSettings()==> version: " + jsonVersion + ", serviceName: " + serviceName );

		String urlBase;
		// Version 0 gives the unversioned path /system; any other value is used as a prefix, so
		// version 6 gives /6/system.
		if(jsonVersion == 0)
		{
			urlBase = "/system";
		}else
		{
			urlBase = "/" + jsonVersion + "/system";
		}

		setURLPath(urlBase);
		mCb = cb;
		// Every response path reports through mCb, so a null callback is rejected at construction.
		if (mCb == null) {
			throw new IllegalArgumentException(
					"Callback parameter cannot be NULL");
		}
		mIpAddress = ipAddress;
		mServiceName = serviceName;
		mIpServiceSource = ipServiceSource;
        mExpectedCertificate = expectedCertificate;
        mExpectedHostname = expectedHostname;
	}

	/**
	 * Query request method.
	 *
	 * @param deviceID
	 *            device id is the serial number of TV
	 */
	@Override
	public void getAsync(String deviceID) {
		// Looks for the stored device whose serial number matches deviceID, ignoring case. With no
		// engine, no database manager or a null deviceID, the search is skipped and dbDevice stays
		// null.
		DbDevice dbDevice = null;

		boolean bIsUserRegistered = false;
		AppEngine appEngine = AppEngine.getInstance();
		if (appEngine != null && appEngine.getDataBaseManager() != null) {

			List<DbDevice> dbDevices = appEngine
					.getDataBaseManager().getAllDevicesSync();

			if (deviceID != null) {
				for (DbDevice dbDeviceTemp : dbDevices) {
					if (dbDeviceTemp.getSerialNumber() != null
							&& dbDeviceTemp.getSerialNumber()
									.equalsIgnoreCase(deviceID)) {
						dbDevice = dbDeviceTemp;
						break;
					}
				}
			}
		}

		if (dbDevice != null) {
			// The device counts as registered only if it has an authenticator whose user name is
			// not "1" and the port is set and is not "1925". For example, user "abc" on port 1926
			// gives a POST, while the same user on port 1925 gives a GET.
			if (dbDevice.getAuthenticator() != null
					&& !"1".equals(dbDevice.getAuthenticator().getAuthUsername())
					&& mPort != null
					&& !mPort.equalsIgnoreCase(String.valueOf(1925))) {
				bIsUserRegistered = true;

			} else {
				TLog.e(LOG, "app device do not have auth infor");
				bIsUserRegistered = false;
			}
		} else {
			TLog.e(LOG, "app device not found");
			bIsUserRegistered = false;
		}
		
		
		if (bIsUserRegistered) {
			getRequest().setType(DownloadRequestInfo.RequestType.POST);
			
			// The object is attached to the request before userid is put into it, so the put lands
			// in the body that is sent. If the put fails, the POST still goes out with an empty
			// object.
			JSONObject jsonToSend = new JSONObject();
			getRequest().setJson(jsonToSend);
			try {
				jsonToSend.put("userid", dbDevice.getAuthenticator()
						.getAuthUsername());
			} catch (JSONException e) {
				TLog.e(LOG, "getAsync system failed: " + e.getMessage());
			}

		} else {
			// Unknown or unregistered devices get a plain GET with no body.
			getRequest().setType(DownloadRequestInfo.RequestType.GET);
			getRequest().setJson(null);
		}

		// A response is required because sendResponse parses the reply body.
		getRequest().setBIsResponseRequired(true);
		getRequest().setConnectionTimeout(10000);
		addToRequestQueue();
	}

	/**
	 * Handles the response from the TV system setting request.<br>
	 * This method fetches the information from response and sends the back to
	 * application page
	 */
	@Override
	protected void sendResponse() {
		TLog.i(LOG, "sendResponse()==> IsSuccess: " + getResponse().isBIsSuccess());
		// A reply whose JSON prints as exactly {} is treated as an error with code -20, not as a
		// device with no data.
		if(getResponse() != null && getResponse().getJson() != null && getResponse().getJson().toString() != null &&
				getResponse().getJson().toString().equalsIgnoreCase("{}"))
		{
			mCb.onSystemInfoError(-20, mIpAddress, mServiceName);
			return;
		}
		if (getResponse().isBIsSuccess() && getResponse().getJson() != null) {
			TLog.i(LOG, "system info response: "
					+ getResponse().getJson().toString());
			String menuLanguage = getResponse().getJson()
					.optString("menulanguage", null);
			String tvName = getResponse().getJson().optString("name", null);
			String country = getResponse().getJson().optString("country", null);
			TLog.i(LOG, "sendResponse()==> Country is " + country);
			String serialNumber = getResponse().getJson().optString("serialnumber_encrypted",
					null);
			// Only the encrypted serial number is accepted. If it is missing or empty, the failure
			// is traced to analytics, reported with the HTTP code, and no TVDevice is built.
			if(TextUtils.isEmpty(serialNumber))
			{
				TLog.w(LOG, "serialnumber non encrypted");
			
				AnalyticsUtils.traceToGA(
						"connection_retry_for_no_tv_found", null, null,
						"connetion_error_1");

				mCb.onSystemInfoError(getResponse().getHttpCode(), mIpAddress, mServiceName);
				return;
			}else
			{
				TLog.i(LOG, "serialnumber_encrypted :" + serialNumber);
				 serialNumber = AppUtils.decryptJsonResponse(serialNumber);
				 TLog.i(LOG, "serialnumber :" + serialNumber);
				 // A serial number that decrypts to an empty string is rejected in the same way.
				 if(TextUtils.isEmpty(serialNumber))
				 {
					 TLog.w(LOG, "serialnumber for the device is empty");
					 mCb.onSystemInfoError(getResponse().getHttpCode(), mIpAddress, mServiceName);
					 return;
				 }
			}
			String versionName = getResponse().getJson().optString("softwareversion_encrypted",
					null);
			
			// For the software version, and likewise the model below, the encrypted field wins
			// when present; otherwise the plain field is read. Either value may end up null.
			if(versionName != null)
			{
				TLog.i(LOG, "softwareversion_encrypted :" + versionName);
				versionName = AppUtils.decryptJsonResponse(versionName);
				TLog.i(LOG, "softwareversion :" + versionName);
			}else
			{
				versionName = getResponse().getJson().optString("softwareversion",
						null);
				TLog.w(LOG, "softwareversion non encrypted:" + versionName);
			}
			
			String model = getResponse().getJson().optString("model_encrypted",
					null);

			if(model != null)
			{
				TLog.i(LOG, "model_encrypted :" + model);
				model = AppUtils.decryptJsonResponse(model);
				TLog.i(LOG, "model :" + model);
			}else
			{
				model = getResponse().getJson().optString("model",
						null);
				TLog.w(LOG, "model non encrypted:" + model);
			}

			String deviceID = getResponse().getJson().optString("deviceid_encrypted",
					null);
			// An encrypted device id that is present but empty stays empty and is not replaced by
			// the plain deviceid. An empty device id is only logged and does not stop the device
			// being built.
			if(deviceID != null)
			{
				if(deviceID.length() > 0)
				{
						TLog.i(LOG, "deviceid_encrypted :" + deviceID);
						deviceID = AppUtils.decryptJsonResponse(deviceID);
						TLog.i(LOG, "deviceID :" + deviceID);
				}
			}else
			{
				deviceID = getResponse().getJson().optString("deviceid",
						null);
				TLog.i(LOG, "deviceID non encrypted:" + deviceID);
			}

			if(TextUtils.isEmpty(deviceID))
			{
				TLog.e(LOG, "deviceID is empty");
			}

			String nettvVersion = getResponse().getJson().optString("nettvversion",
					null);

			String isLru = getResponse().getJson().optString("isInLRU", null);

			String epgSource = "";
			// The EPG source defaults to the IP source only when both device id and nettvversion
			// are non-empty. An epgsource field in the reply always overrides that default.
			if(!TextUtils.isEmpty(deviceID)  && !TextUtils.isEmpty(nettvVersion))
			{
				epgSource = EpgSource.EPG_IP.getName();
			}

			epgSource = getResponse().getJson().optString("epgsource", epgSource);

			int jsonVersion = mJsonVersion;
			int majorVersion;
			int minorVersion = 0;
			int patchVersion = 0;

			// An api_version object sets the major version, falling back to mJsonVersion when
			// Major is absent; minor and patch default to 0. Example: mJsonVersion 6 with
			// {"Major":6,"Minor":4} gives 6, 4, 0, and without api_version it gives 6, 0, 0.
			JSONObject apiVersionJson = getResponse().getJson().optJSONObject("api_version");
			if(apiVersionJson != null)
			{
				majorVersion = apiVersionJson.optInt("Major", jsonVersion);
				minorVersion = apiVersionJson.optInt("Minor", 0);
				patchVersion = apiVersionJson.optInt("Patch", 0);
				TLog.i(LOG, "apiVersion :" + apiVersionJson);

				jsonVersion = majorVersion;
			}

			// Features are resolved with the possibly updated major version, so which built-in
			// defaults apply depends on what the reply reports.
			DeviceFeatures deviceFeatures = getDeviceFeatures(serialNumber, jsonVersion);
            // Secured transport replaces the certificate name, host name and port before the
            // TVDevice is built, so both the device and this object's getters carry the new
            // values.
            if(deviceFeatures.isSecuredTransport())
            {
                mExpectedCertificate = "xtv_ca.crt";
                mExpectedHostname = "restfultv.tvmaker.example";
                mPort = Integer.toString(1926);
            }
			String notifyChange = getResponse().getJson().optString("notifyChange", null);
			TLog.i(LOG, "sendResponse()==> notifyChange is " + notifyChange);

			TVDevice tvDevice;
			tvDevice = new TVDevice(mServiceName, mIpServiceSource,
						tvName, mIpAddress, mPort, menuLanguage, country,
						serialNumber, model, deviceID, versionName, nettvVersion,
						epgSource, jsonVersion, minorVersion, patchVersion, mExpectedCertificate, mExpectedHostname,
						deviceFeatures, notifyChange, isLru);

			TLog.i(LOG, "sendResponse()==> onSystemInfoReceived >> " + mServiceName + " Country: " + tvDevice.getCountry());
			mCb.onSystemInfoReceived(tvDevice);
		} else {
			// Covers both a failed request and a successful one that has no JSON body.
			TLog.e(LOG, "sendResponse()==> onSystemInfoError >> " + mServiceName);
			mCb.onSystemInfoError(getResponse().getHttpCode(), mIpAddress, mServiceName);
		}
	}
	
	
	
    /**
     * Uses the reply's featuring object when present, storing the raw JSON and parsing it against
     * this serial number. Otherwise it falls back to the built-in defaults for the resolved
     * version.
     */
    private DeviceFeatures getDeviceFeatures(String serialNumber, int jsonVersion) {
        JSONObject json = getResponse().getJson();
        JSONObject jsonFeatures;
        DeviceFeatures deviceFeatures;

        jsonFeatures = json.optJSONObject("featuring");

        TLog.d(LOG, "featureJson : " + jsonFeatures);

        if (jsonFeatures != null) {
            deviceFeatures = new DeviceFeatures();
            deviceFeatures.setDeviceFeatureJson(jsonFeatures);
            TvSystemSettingsUtils.parseDeviceFeatures(serialNumber, deviceFeatures, jsonFeatures);
        }else {
            deviceFeatures = getDefaultDeviceFeaturings(serialNumber, jsonVersion);
        }

        return deviceFeatures;
    }
	
	/**
	 * Builds features from the built-in JSON for versions 1 and 5 only. Any other version, or a
	 * parse failure, returns an empty DeviceFeatures with no feature JSON set. It is static, so it
	 * needs no instance or reply.
	 */
	public static DeviceFeatures getDefaultDeviceFeaturings(String serialNumber, int jsonVersion) {

		JSONObject jsonFeatures;
		DeviceFeatures deviceFeatures = new DeviceFeatures();

		if (jsonVersion == 1) {
			try {
				jsonFeatures = new JSONObject(DEFAULT_DEVICE_FEATURES_V1);
				deviceFeatures.setDeviceFeatureJson(jsonFeatures);
				TvSystemSettingsUtils.parseDeviceFeatures(serialNumber, deviceFeatures, jsonFeatures);
			} catch (JSONException error) {
				TLog.w(LOG, "getDefaultDeviceFeaturings-1 JSONException:" + error.getMessage());
			}
		} else if (jsonVersion == 5) {
			try {
				jsonFeatures = new JSONObject(DEFAULT_DEVICE_FEATURES_V5);
				deviceFeatures.setDeviceFeatureJson(jsonFeatures);
				TvSystemSettingsUtils.parseDeviceFeatures(serialNumber, deviceFeatures, jsonFeatures);
			} catch (JSONException error) {
				TLog.w(LOG, "getDefaultDeviceFeaturings-5 JSONException:" + error.getMessage());
			}
		}

		return deviceFeatures;
	}

	@Override
	protected String getIPAddress() {
		return mIpAddress;
	}

	/**
	 * Returns the current port, which becomes 1926 after a reply reporting secured transport.
	 */
	@Override
	protected String getPort()
	{
        return mPort;
    }

    @Override
    public String getExpectedCertificate() {
        return mExpectedCertificate;
    }

    @Override
    public String getExpectedHostname() {
        return mExpectedHostname;
    }
}
