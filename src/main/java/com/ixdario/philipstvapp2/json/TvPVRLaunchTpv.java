/*
 * Asks the TV to start playing one PVR recording by posting an Android-style intent to the
 * activities/launch path. The recording id given to the constructor goes into the intent extras,
 * and the reply is only logged.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

/**
 * Launches the PVR recording playback activity on the TV
 */
public class TvPVRLaunchTpv extends JsonBaseCodec {

	private static final String LOG = TvPVRLaunchTpv.class.getSimpleName();
	private final String mRCID;

	public TvPVRLaunchTpv(AppDevice device, String rcid) {
		super(device);
		mRCID  = rcid;
		StringBuffer sb = new StringBuffer();
		sb.append("/");
		sb.append(device.getDbDevice().getJsonVersion());
		sb.append("/activities/launch");
		TLog.i(LOG, "TvPVRLaunchTpv()==> "+sb.toString());
		setURLPath(sb.toString());
	}

	/**
	 * Builds a body of the form
	 * {"intent":{"action":"org.droidtv.action.PLAYRECORDING","extras":{"RecordingId":rcid}}} and
	 * queues it. On a JSONException nothing is queued.
	 */
	public void setAsync() {
		TLog.i(LOG, "setAsync()");
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(false);
		getRequest().setJson(new JSONObject());

		try {
			JSONObject intent = new JSONObject();
			intent.put("action", "org.droidtv.action.PLAYRECORDING");

			JSONObject extras = new JSONObject();
			extras.put("RecordingId", mRCID);
			intent.put("extras", extras);

			getRequest().getJson().put("intent", intent);

			TLog.i(LOG, "setAsync() ==> intent pushed" + intent);
			// addToRequestQueue is called inside this log statement, so removing the log line
			// would also stop the request from being sent.
			TLog.i(LOG, "setAsync() ==> add To Request Queue: " + addToRequestQueue());

		} catch (JSONException ex) {
			TLog.e(LOG, "setAsync()==> launch activity failed: " + ex);
		}
		TLog.d(LOG + "--Jorn", "setAsync() ==> END");
	}

	@Override
	protected void sendResponse() {
		TLog.i(LOG, "sendResponse()==> Response: " + getResponse());
		if (getResponse().isBIsSuccess()) {
			TLog.i(LOG, "sendResponse()==> success");
		} else {
			TLog.e(LOG, "sendResponse()==> PVR Launch failed");
		}
	}

}
