package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

/**
 * This class is responsible to get the time stamp from the TV
 *         <p/>
 */
public class TvTimestamp extends JsonBaseCodec {

	private final int mJsonVersion;
	/**
	 * Callback interface, to provide the information back to the requester
	 */
	private final TvTimestampCallback mCb;

	/**
	 * LOG variable for logging in timestamp class
	 */
	private static final String LOG = "TvTimestamp";

	/**
	 * Constructor
	 * 
	 * @param device
	 *            device to get the time stamp
	 * @param cb
	 *            callback to handle the response from time stamp
	 */
	public TvTimestamp(AppDevice device, TvTimestampCallback cb, int jsonVersion) {
		super(device);
		mJsonVersion = jsonVersion;
		String urlBase;
		// The path is always versioned. For example, version 6 gives "/6/system/timestamp" and
		// version 0 gives "/0/system/timestamp".
		urlBase = "/" + mJsonVersion + "/system/timestamp";
		setURLPath(urlBase);
		mCb = cb;
		if (mCb == null) {
			throw new IllegalArgumentException(
					"Callback parameter cannot be NULL");
		}
	}

	/**
	 * Request to get the time stamp from TV
	 */
	public void getAsync() {
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		addToRequestQueue();

	}

	/**
	 * Handle the response from the timestamp request
	 */
	@Override
	protected void sendResponse() {
		// Stays -1 unless the value parses as an int.
		int timeStamp = -1;
		if (getResponse().isBIsSuccess() && getResponse().getJson() != null) {
			try {
				String strTimeStamp = getResponse().getJson()
						.getString("timestamp");
				if (strTimeStamp != null) {
					try {
						TLog.i(LOG, "Time stamp received: " + strTimeStamp);
						// Values beyond int range, such as "3000000000", throw
						// NumberFormatException, as does any non-numeric text.
						timeStamp = Integer.parseInt(strTimeStamp);
					} catch (NumberFormatException error) {
						TLog.w(LOG,
								"NumberFormatException:" + error.getMessage());
						mCb.onTVTimestampError(-1);
						return;
					}
				}
			} catch (JSONException error) {
				TLog.w(LOG, "JSONException:" + error.getMessage());
				mCb.onTVTimestampError(-1);
				return;
			}
			mCb.onTimestanpReceived(timeStamp);
		} else {
			// Failures always report -1 regardless of the HTTP code.
			mCb.onTVTimestampError(-1);
		}
	}

	/**
	 * Callback interface to fetch the information from timestamp to application
	 */
	public interface TvTimestampCallback {
		/**
		 * Called when the timestamp is received
		 * 
		 * @param timeStamp
		 *            time stamp received from the TV
		 */
		public void onTimestanpReceived(int timeStamp);

		/**
		 * Called when processing request timestamp message was failed
		 */
		public void onTVTimestampError(int httpCode);
	}

}
