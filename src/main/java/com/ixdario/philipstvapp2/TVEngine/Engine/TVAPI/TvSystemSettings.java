/*
 * Queries a TV's system endpoint for a device the app does not yet hold, using the IP address,
 * port and certificate data passed in rather than a stored device. getAsync picks a plain GET, or
 * a POST carrying the stored pairing user id when a paired record with that serial exists on a
 * non-default port, and queues it. sendResponse then decrypts the identity fields, works out API
 * version and device features, and switches to the secured port and certificate when the features
 * call for it. It then builds a TVDevice and hands it to the callback, or reports an error code.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.LogSys.TpvLog;
import com.ixdario.philipstvapp2.LogSys.model.LogBean;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.EpgSource;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.IpDetails;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TvSystemSettings extends JsonBaseCodec implements DeviceFunctions.TvSystemInfo
{
	private static final String LOG = TvSystemSettings.class.getSimpleName();
	private final DeviceFunctions.TvSystemInfo.TvSystemInfoCallback mCb;
	private final String mIpAddress;
	/**
	 * Not final: sendResponse replaces it with the HTTPS port when secured transport is chosen,
	 * and getAsync reads it to decide between GET and POST.
	 */
	private String mPort;
	private final String mServiceName;
	private final IpDetails.IpServiceSource mIpServiceSource;
	/**
	 * Used in the URL path and as the major version when the reply has no api_version.Major.
	 */
	private final int mJsonVersion;
	/**
	 * When false, a successful reply is also written to the event log.
	 */
	private final boolean fromDNS;

	/**
	 * Fallback feature sets used when a reply has no featuring object; the version 5 set adds an
	 * applications entry that the version 1 set lacks.
	 */
	private static final String DEFAULT_DEVICE_FEATURES_V5 =
			"{\"jsonfeatures\": {\"recordings\":[\"List\",\"Schedule\",\"Manage\"],\"ambilight\":[\"LoungeLight\"],\"textentry\":[\"context_based\", \"initial_string_available\"],\n" +
					"\t\t\"inputkey\":[\"key\",\"unicode\"],\"applications\":[\"TV_Apps\"],\"pointer\":[\"context_based\"],\"activities\":[\"browser\"]},\n" +
					"\t\"systemfeatures\" : {\"tvtype\":\"consumer\",\"content\":[\"dmr\", \"dms_tad\"]}}";
	private static final String DEFAULT_DEVICE_FEATURES_V1 =
			"{\"jsonfeatures\": {\"recordings\":[\"List\",\"Schedule\",\"Manage\"],\"ambilight\":[\"LoungeLight\"],\"textentry\":[\"context_based\", \"initial_string_available\"],\n" +
					"\t\t\"inputkey\":[\"key\",\"unicode\"],\"pointer\":[\"context_based\"],\"activities\":[\"browser\"]},\"systemfeatures\" : {\"tvtype\":\"consumer\",\n" +
					"\t\t\"content\":[\"dmr\", \"dms_tad\"]}}";

	/**
	 * Expected certificate name like xtv_ca.crt
	 */
	private String mExpectedCertificate;


	/**
	 * Replaced, together with the certificate, when secured transport is chosen.
	 */
	private String mExpectedHostname;

	public TvSystemSettings(String ipAddress, String port, String serviceName, IpDetails.IpServiceSource ipServiceSource, TvSystemInfoCallback calBack, int jsonVersion, String expectedCertificate, String expectedHostname, boolean isFromDnsParsing)
	{
		super(null);
		// We do not have any valid tv here !!!

		mPort = port;
		mJsonVersion = jsonVersion;
		fromDNS = isFromDnsParsing;
		TLog.i(LOG, "TvSystemSettings()==> version: " + jsonVersion + ", serviceName: " + serviceName);
		// Version 0 maps to the unversioned "/system" path; e.g. version 6 gives "/6/system".
		if (jsonVersion == 0)
		{
			setURLPath("/system");
		}
		else
		{
			setURLPath("/" + jsonVersion + "/system");
		}
		mCb = calBack;

		// A null callback throws here, so the rest of the class calls mCb without checking it.
		if (mCb == null)
		{
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}

		mIpAddress = ipAddress;
		mServiceName = serviceName;
		mIpServiceSource = ipServiceSource;
		mExpectedCertificate = expectedCertificate;
		mExpectedHostname = expectedHostname;
	}

	// overriding following functions to provide the IP address, port and certificate data given to this class,
	// as there is no device behind it.
	@Override
	protected String getIPAddress()
	{
		return mIpAddress;
	}

	@Override
	protected String getPort()
	{
		return mPort;
	}

	@Override
	public String getExpectedCertificate()
	{
		return mExpectedCertificate;
	}

	@Override
	public String getExpectedHostname()
	{
		return mExpectedHostname;
	}

	@Override
	protected void sendResponse()
	{
		TLog.i(LOG, "sendResponse()==> IsSuccess: " + getResponse().isBIsSuccess());

		// An empty JSON object is treated as a port or protocol mismatch and reported with that
		// code before the success flag is looked at.
		if (getResponse() != null && getResponse().getJson() != null && getResponse().getJson().toString() != null && getResponse().getJson().toString().equalsIgnoreCase("{}"))
		{
			mCb.onSystemInfoError(AppConst.RET_SYSTEM_PORT_PROTOCOL_EXCEPTION, mIpAddress, mServiceName);
		}

		else if (getResponse().isBIsSuccess() && getResponse().getJson() != null)
		{
			TLog.i(LOG, "system info response: " + getResponse().getJson().toString());

			// system info
			String menuLanguage = getResponse().getJson().optString("menulanguage", null);

			// System name
			String systemName = getResponse().getJson().optString("name", null);
			// System country
			String country = getResponse().getJson().optString("country", null);
			TLog.i(LOG, "sendResponse()==> Country is " + country);

			// Serial number is "must have"
			String serialNumber = getResponse().getJson().optString("serialnumber_encrypted", null);
			// Without an encrypted serial number no device is built; the reply's HTTP code is
			// reported instead.
			if (TextUtils.isEmpty(serialNumber)) {
				TLog.w(LOG, "serialnumber non encrypted");
				mCb.onSystemInfoError(getResponse().getHttpCode(), mIpAddress, mServiceName);
				return;
			}
			TLog.i(LOG, "serialnumber_encrypted :" + serialNumber);
			serialNumber = AppUtils.decryptJsonResponse(serialNumber);
			TLog.i(LOG, "serialnumber :" + serialNumber);

			// Decryption can yield an empty value; that case is also reported as an error and
			// traced to analytics.
			if (TextUtils.isEmpty(serialNumber))
			{
				AnalyticsUtils.traceToGA("connection_retry_for_no_tv_found",null,null,"connetion_error_1");
				TLog.w(LOG, "serialnumber for the device is empty");
				mCb.onSystemInfoError(getResponse().getHttpCode(), mIpAddress, mServiceName);
				return;
			}

			String softwareVersion = null;
			// System software version
			if (getResponse().getJson().optString("softwareversion_encrypted", null) != null)
			{
				softwareVersion = getResponse().getJson().optString("softwareversion_encrypted", null);
				TLog.i(LOG, "softwareversion_encrypted :" + softwareVersion);
				softwareVersion = AppUtils.decryptJsonResponse(softwareVersion);
				TLog.i(LOG, "softwareversion :" + softwareVersion);
			}
			else
			{
				softwareVersion = getResponse().getJson().optString("softwareversion", null);
				TLog.w(LOG, "softwareversion non encrypted:" + softwareVersion);
			}

			String model = null;
			// System model
			if (getResponse().getJson().optString("model_encrypted", null) != null)
			{
				model = getResponse().getJson().optString("model_encrypted", null);
				TLog.i(LOG, "model_encrypted :" + model);
				model = AppUtils.decryptJsonResponse(model);
				TLog.i(LOG, "model :" + model);
			}
			else
			{
				model = getResponse().getJson().optString("model", null);
				TLog.w(LOG, "model non encrypted:" + model);
			}

			String deviceID = null;
			// System Device ID
			if (getResponse().getJson().optString("deviceid_encrypted", null) != null)
			{
				deviceID = getResponse().getJson().optString("deviceid_encrypted", null);
				if (deviceID != null && deviceID.length() > 0)
				{
					TLog.i(LOG, "deviceid_encrypted :" + deviceID);
					deviceID = AppUtils.decryptJsonResponse(deviceID);
					TLog.i(LOG, "deviceID :" + deviceID);
				}
			}
			else
			{
				deviceID = getResponse().getJson().optString("deviceid", null);
				TLog.i(LOG, "deviceID non encrypted:" + deviceID);
			}
			// A missing device id is only logged; the device is still built.
			if (TextUtils.isEmpty(deviceID))
			{
				TLog.e(LOG, "deviceID is empty");
			}

			String netTvVersion = getResponse().getJson().optString("nettvversion", null);

			String isInLRU = getResponse().getJson().optString("isInLRU", null);

			// get the EPG source, defaulting to IP when device id and NetTV version are known
			String epg_source_default = "";
			// With both deviceid and nettvversion present, an absent epgsource defaults to the IP
			// source name; otherwise it defaults to an empty string.
			if (!TextUtils.isEmpty(deviceID) && !TextUtils.isEmpty(netTvVersion))
			{
				epg_source_default = EpgSource.EPG_IP.getName();
			}
			String epgSource = getResponse().getJson().optString("epgsource", epg_source_default);

			int jsonMajorVersionDefault = mJsonVersion;
			int jsonMajorVersion = mJsonVersion;
			int jsonMinorVersionDef = 0;
			int jsonMinorVersion = jsonMinorVersionDef;
			int jsonPatchVersionDef = 0;
			int jsonPatchVersion = jsonPatchVersionDef;
			String apiVersionString = null;

			// A missing Major falls back to the constructor version, and Minor and Patch fall back
			// to 0; e.g. {"Major":6,"Minor":2} yields 6, 2, 0.
			JSONObject apiVersionObj = getResponse().getJson().optJSONObject("api_version");
			if (apiVersionObj != null)
			{
				jsonMajorVersion = apiVersionObj.optInt("Major", jsonMajorVersionDefault);
				jsonMinorVersion = apiVersionObj.optInt("Minor", jsonMinorVersionDef);
				jsonPatchVersion = apiVersionObj.optInt("Patch", jsonPatchVersionDef);
				apiVersionString = apiVersionObj.toString();
				TLog.i(LOG, "apiVersion :" + apiVersionString);
			}

			// Get the correct device features
			DeviceFeatures deviceFeatures = getDeviceFeatures(serialNumber, jsonMajorVersion);

			// secured transport is decided by the device features
			if (deviceFeatures.isSecuredTransport())
			{
				// These fields are overwritten, so the TVDevice built below, and any later getPort
				// call on this instance, use the HTTPS port and this certificate and hostname.
				mExpectedCertificate = "xtv_ca.crt";
				mExpectedHostname = "restfultv.tvmaker.example";
				// assign the secured port
				mPort = Integer.toString(NsdConst.HTTPS_JSON_PORT);
			}

			String notifyChange = getResponse().getJson().optString("notifyChange", null);
			TLog.i(LOG, "sendResponse()==> notifyChange is " + notifyChange);
			TVDevice tv = new TVDevice(mServiceName, mIpServiceSource, systemName, mIpAddress, mPort, menuLanguage, country, serialNumber, model, deviceID,
										softwareVersion, netTvVersion, epgSource, jsonMajorVersion, jsonMinorVersion, jsonPatchVersion, mExpectedCertificate, mExpectedHostname, deviceFeatures, notifyChange, isInLRU);

			TLog.i(LOG, "sendResponse()==> onSystemInfoReceived >> " + mServiceName + " Country: " + tv.getCountry());
			// The callback fires before the event logging below, and only on this success path.
			mCb.onSystemInfoReceived(tv);

			if (!fromDNS)
			{
				HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("name", tv.getName());
				eventMap.put("nettvVersion", tv.getNetTvVersion());
				eventMap.put("api_version", tv.getJsonVersion() + " " + tv.getJsonMinorVersion() + " " + tv.getJsonPatchVersion());
				eventMap.put("model_encrypted", getResponse().getJson().optString("model_encrypted", ""));
				eventMap.put("serialnumber_encrypted", getResponse().getJson().optString("serialnumber_encrypted", ""));
				eventMap.put("softwareversion_encrypted", getResponse().getJson().optString("softwareversion_encrypted", ""));
				eventMap.put("os_type", getResponse().getJson().optString("os_type"));
				// The logged map holds the raw encrypted values from the reply, not the decrypted
				// ones, and the status is passed as a fixed 200.
				LogBean logBean = new LogBean(getRequest().getURL(), getRequest().getJson(), 200, eventMap);
				TpvLog.getInstance().writeLog(logBean);
			}
		}
		else
		{
			TLog.e(LOG, "sendResponse()==> onSystemInfoError >> " + mServiceName);
			mCb.onSystemInfoError(getResponse().getHttpCode(), mIpAddress, mServiceName);
		}
	}

	/**
	 * Builds features from the reply's featuring object when present, keeping the raw JSON
	 * alongside the parsed values; otherwise falls back to the built-in set for the given major
	 * version. Reads the current response, so it must run while that response JSON is available.
	 */
	private DeviceFeatures getDeviceFeatures(String deviceSerialNumber, int jsonVersion)
	{
		DeviceFeatures deviceFeatures;

		// featuring object
		JSONObject featureJson = getResponse().getJson().optJSONObject("featuring");
		TLog.d(LOG, "featureJson : " + featureJson);

		if (featureJson != null)
		{
			deviceFeatures = new DeviceFeatures();
			// pre-parse device features
			deviceFeatures.setDeviceFeatureJson(featureJson);
			TvSystemSettingsUtils.parseDeviceFeatures(deviceSerialNumber, deviceFeatures, featureJson);
		}
		else
		{
			// no featuring in the response, use the defaults for the json version
			deviceFeatures = getDefaultDeviceFeaturings(deviceSerialNumber, jsonVersion);
		}

		return deviceFeatures;
	}

	/**
	 * Looks the serial number up among all stored devices, case-insensitively, and takes the first
	 * match; a null serial, no engine or no database manager means no match and a plain GET.
	 */
	@Override
	public void getAsync(String serialNumber)
	{
		final String authUserName;

		AppEngine engine = AppEngine.getInstance();

		DbDevice deviceInfo = null;

		// Get the correct device using serialNumber - search from all devices in db
		if ((engine != null) && (engine.getDataBaseManager() != null))
		{
			List<DbDevice> dBDevices = engine.getDataBaseManager().getAllDevicesSync();
			if ((serialNumber != null))
			{
				for (DbDevice device : dBDevices)
				{
					if (device.getSerialNumber() != null && device.getSerialNumber().equalsIgnoreCase(serialNumber))
					{
						deviceInfo = device;
						break;
					}

				}
			}
		}
		// The POST with a user id is sent only when the record has an authenticator whose user
		// name is not "1" and the port is set and differs from the default JSON port; every other
		// case sends a GET with no body.
		if (deviceInfo != null)
		{
			// check for properly paired
			if (!(deviceInfo.getAuthenticator() == null) && (!"1".equals(deviceInfo.getAuthenticator().getAuthUsername())) && (mPort != null) && !mPort.equalsIgnoreCase(String.valueOf(NsdConst.DEFAULT_JSON_PORT)))
			{
				// secured pairing is done
				authUserName = deviceInfo.getAuthenticator().getAuthUsername();

				// add userId to Request
				getRequest().setType(DownloadRequestInfo.RequestType.POST);
				getRequest().setJson(new JSONObject());
				// adding userid in json request
				try
				{
					getRequest().getJson().put("userid", authUserName);
				}
				catch (JSONException e)
				{
					// If adding the user id fails, the POST still goes out with an empty JSON
					// body.
					TLog.e(LOG, "getAsync system failed: " + e.getMessage());
				}
			}
			else
			{
				// device does not have proper pair or has no pair
				TLog.e(LOG, "app device do not have auth infor");
				getRequest().setType(DownloadRequestInfo.RequestType.GET);
				getRequest().setJson(null);
			}
		}
		else
		{
			TLog.e(LOG, "app device not found");
			getRequest().setType(DownloadRequestInfo.RequestType.GET);
			getRequest().setJson(null);
		}

		getRequest().setBIsResponseRequired(true);
		// Connection timeout in milliseconds: 10*1000 gives ten seconds.
		getRequest().setConnectionTimeout(10*1000);
		addToRequestQueue();
	}

	/**
	 * Returns features parsed from the built-in JSON for versions 1 and 5; any other version, or a
	 * parse failure, returns a DeviceFeatures with nothing set here.
	 */
	public static DeviceFeatures getDefaultDeviceFeaturings(String serialNumber, int jsonVersion)
	{
		DeviceFeatures deviceFeatures = new DeviceFeatures();

		switch (jsonVersion)
		{
		case 1:
			try
			{
				JSONObject defaultJson = new JSONObject(DEFAULT_DEVICE_FEATURES_V1);
				deviceFeatures.setDeviceFeatureJson(defaultJson);
				TvSystemSettingsUtils.parseDeviceFeatures(serialNumber, deviceFeatures, defaultJson);

			}
			catch (JSONException e)
			{
				TLog.w(LOG, "getDefaultDeviceFeaturings-1 JSONException:" + e.getMessage());
			}

			break;
		case 5:
			try
			{
			JSONObject defaultJson = new JSONObject(DEFAULT_DEVICE_FEATURES_V5);
			deviceFeatures.setDeviceFeatureJson(defaultJson);
			TvSystemSettingsUtils.parseDeviceFeatures(serialNumber, deviceFeatures, defaultJson);

			}
			catch (JSONException e)
			{
				TLog.w(LOG, "getDefaultDeviceFeaturings-5 JSONException:" + e.getMessage());
			}

			break;
		}

		return deviceFeatures;
	}
}
