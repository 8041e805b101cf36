/*
 * Reads and sets the on/off state of named Ambilight modes through /<json
 * version>/ambilight/cnmode. getAsync sends a GET, and setAsync sends a POST with a "modename" and
 * a "state". Both share one request object and the bIsSetCall flag. sendResponse checks that flag
 * to decide whether to parse a mode list or just confirm success. The flag reflects the most
 * recently queued call, so a reply is read according to whichever call came last on this instance.
 */
package com.ixdario.philipstvapp2.json.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CnModeState extends JsonBaseCodec implements DeviceFunctions.TvAmbilightCnModeControl{
	private static final String LOG = CnModeState.class.getSimpleName();

	/**
	 * Listener
	 */
	private final DeviceFunctions.TvAmbilightCnModeControl.TvAmbilightCnModeStateCallback mCb;

	/**
	 * This is true when the last queued request was setAsync's POST, and false after getAsync.
	 */
	private boolean bIsSetCall;

	public CnModeState(final AppDevice device, final DeviceFunctions.TvAmbilightCnModeControl.TvAmbilightCnModeStateCallback cb) {
		super(device);
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/ambilight/cnmode");
		mCb = cb;
		if (mCb == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}
	@Override
	public void getAsync() {
		TLog.i(LOG, "inside getAsync");
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		bIsSetCall = false;
		addToRequestQueue();
	}
	@Override
	public void setAsync(final String node, final boolean bIsResponseRequired) {
		TLog.i(LOG, "inside setAsync ,Power Key sent:" + bIsResponseRequired);

		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(true);

		getRequest().setJson(new JSONObject());
		try {
			getRequest().getJson().put("modename", node);
			// The boolean picks the state string, so setAsync("x", true) posts
			// {"modename":"x","state":"on"}.
			getRequest().getJson().put("state", bIsResponseRequired?"on": "off");
			// The flag is set only once the body is built, so on a JSONException it stays
			// unchanged and nothing is queued.
			bIsSetCall = true;
			addToRequestQueue();
		} catch (final JSONException e) {
			TLog.e(LOG, "setAsync powerstate failed");
		}
	}
	@Override
	protected void sendResponse() {
		TLog.d(LOG, " bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
		if (!getResponse().isBIsSuccess()) {
			mCb.onError(getResponse().getHttpCode());
		} else {
			if (bIsSetCall) {
				mCb.onSuccess();
			} else {
				try {
					JSONObject jsonObject = getResponse().getJson();
					TLog.d(LOG, " jsonObject = " + jsonObject);
					// The reply is expected to look like {"cnmode":[{"modename":..,"state":..}]}.
					// A missing array throws, and the catch below turns that into onError(-1).
					JSONArray jsonArray = jsonObject.getJSONArray("cnmode");
					Map<String, Boolean> map = new HashMap<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						// Anything other than exactly "on" maps to false, including a missing
						// state. If a mode name repeats, the last entry's value wins.
						map.put(jsonObject.optString("modename"), TextUtils.equals("on", jsonObject.optString("state")));
					}
					mCb.onTVAmbilightCnModeStateReceived(map);
				} catch (final Exception e) {
					mCb.onError(-1);
				}
			}
		}
	}
}
