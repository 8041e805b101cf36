/*
 * Asks the TV for its network device details with a GET on /1/network/devices and reports whether
 * wake on wireless LAN is on. The constructor fixes the path and the callback, and getAsync queues
 * a bodiless GET. sendResponse reads the "Wifi" object and passes the flag, the MAC, the type and
 * the phone's receive time to the callback. A failed request passes on its HTTP code instead, and
 * a JSON parse error passes -1.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the TV WOWLAN state.
 */
public class TvWolanState extends JsonBaseCodec {
	/**
	 * LOG
	 */
	private static final String LOG = TvWolanState.class.getSimpleName();
	/**
	 * Listener
	 */
	private final TvWolanStateCallback mCb;

	/**
	 * The callback is required, and construction fails without it, so sendResponse calls it
	 * without null checks.
	 */
	public TvWolanState(final AppDevice device, final TvWolanStateCallback cb) {
		super(device);
		setURLPath("/1/network/devices");
		mCb = cb;
		if (mCb == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}

	/**
	 * Get the TV WOWLAN Status from Network
	 */
	public void getAsync() {
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		// A reply body is needed because sendResponse parses it.
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		addToRequestQueue();
	}

	@Override
	protected void sendResponse() {
		try {
			if (getResponse().isBIsSuccess() && getResponse().getJson() != null) {
				// With org.json, get throws JSONException when "Wifi" is absent, which ends in
				// onError(-1) below.
				JSONObject wolanEnabled = (JSONObject) getResponse().getJson().get("Wifi");
				if(wolanEnabled!=null) {
					TLog.i(LOG, "wowlan is received");
					String type;
					String wolan = wolanEnabled.getString("wake-on-lan");
					type = wolanEnabled.getString("type");
					boolean isEnabled = false;
					// The flag is true only when "wake-on-lan" is exactly "Enabled" and the
					// lowercased type is "wifi". For example, "Enabled" with "WiFi" gives true,
					// while "enabled" with "WiFi" gives false.
					if (wolan.equals("Enabled") && type.toLowerCase(Locale.getDefault()).equals("wifi")) {
						isEnabled = true;
					}
					String mac = wolanEnabled.getString("mac");
					// This is the phone's clock in epoch milliseconds at parse time, not a value
					// sent by the TV.
					long detectedTime = new Date().getTime();
					TLog.i(LOG,"isEnabled: "+isEnabled+", mac:"+mac+"  type: "+type+"  detectedTime: "+detectedTime);
					mCb.onWOWLANStateReceived(isEnabled,mac,type,detectedTime);
					TLog.v(LOG, "WOWLAN " + wolan);
				}
			} else
				mCb.onError(getResponse().getHttpCode());
		} catch (JSONException e) {
			TLog.e(LOG, "JSONException: " + e.getMessage());
			// -1 marks a parse failure, as opposed to the HTTP codes passed on for failed
			// requests.
			mCb.onError(-1);
		}
	}

	/**
	 * Callback for the /1/network/devices request
	 */
	public interface TvWolanStateCallback {
		void onWOWLANStateReceived(boolean isEnable,String mac,String type,long detectedTime);
		void onError(int statusCode);
	}
}
