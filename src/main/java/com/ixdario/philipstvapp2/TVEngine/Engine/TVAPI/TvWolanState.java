package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the wake-on-WLAN state from /1/network/devices.
 */
public class TvWolanState extends JsonBaseCodec {
	private final TvWolanStateCallback mCb;

	private static final String LOG = TvWolanState.class.getSimpleName();

	/**
	 * Callback for the WOWLAN tasks.
	 * 
	 */
	public interface TvWolanStateCallback {
		/**
		 * Called when the WOWLAN state is received.
		 * 
		 * @param isEnabled
		 * @param detectedTime
		 * @void
		 */
		void onWOWLANStateReceived(boolean isEnabled, String mac, String type,
				long detectedTime);

		/**
		 * Called when WOWLAN fetch failed.
		 * 
		 * @param errorCode
		 *            The error code.
		 * @void
		 */
		void onError(int errorCode);

	}

	/**
	 * 
	 * TvWolanState constructor
	 * 
	 * @param dev
	 *            AppDevice where this task is meant for.
	 * @param cb
	 *            Callback for this task.
	 */
	public TvWolanState(AppDevice dev, TvWolanStateCallback cb) {
		super(dev);
		setURLPath("/1/network/devices");// hard coded version 1
		mCb = cb;
		if (null == mCb) {
			throw new IllegalArgumentException(
					"Callback parameter cannot be NULL");
		}

	}

	/**
	 * Starts to asynchronously get the WOWLAN state of the TV.
	 * 
	 * @void
	 */
	public void getAsync() {
		// send a GET-request to the TV
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);

		addToRequestQueue();
	}

	/**
	 * Gets called when a GET-response from the TV arrives.
	 */
	@Override
	protected void sendResponse() {

		try {
			// An HTTP failure reports the HTTP code, while parse errors report -1.
			if (getResponse().isBIsSuccess() && null != getResponse().getJson()) {
				// get throws when "Wifi" is absent, so that case reaches onError(-1) through the
				// catch.
				JSONObject wifiObject = (JSONObject) getResponse()
						.getJson().get("Wifi");

				if (wifiObject != null) {
					TLog.i(LOG, "wowlan is received");
					String wakeOnLan = wifiObject.getString("wake-on-lan");
					String type = wifiObject.getString("type");
					// Enabled requires "wake-on-lan" to be exactly "Enabled" (case-sensitive) and
					// the type to be "wifi" in any case, e.g. "Enabled" with "WiFi" gives true.
					boolean isEnabled = wakeOnLan.equals("Enabled")
							&& type.toLowerCase(Locale.getDefault())
									.equals("wifi");
					String mac = wifiObject.getString("mac");
					// detectedTime is this device's clock at parse time, in milliseconds since the
					// epoch, not a time reported by the TV.
					Date date = new Date();
					long detectedTime = date.getTime();
					TLog.i(LOG, "isEnabled: " + isEnabled + ", mac:" + mac
							+ "  type: " + type + "  detectedTime: "
							+ detectedTime);
					mCb.onWOWLANStateReceived(isEnabled,
							mac, type, detectedTime);
					TLog.v(LOG, "WOWLAN " + wakeOnLan);
				}
			} else {
				// failed to get data from TV
				mCb.onError(getResponse().getHttpCode());
			}
		} catch (JSONException e) {
			TLog.e(LOG, "JSONException: " + e.getMessage());
			mCb.onError(-1);
		}
	}
}
