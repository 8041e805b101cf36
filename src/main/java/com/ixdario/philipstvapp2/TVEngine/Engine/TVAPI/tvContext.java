/*
 * Fetches the TV's current context with a GET on the versioned "/context" path and stores its
 * "level1" string on the device's current-info object before notifying the callback. getAsync
 * queues the request and sendResponse handles the result. A failed response reports its HTTP code
 * through onError; a missing body or a missing "level1" key reports -1.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;

public class tvContext extends JsonBaseCodec implements
		DeviceFunctions.TvContext {

	private static final String LOG = "TvPowerState";

	private final DeviceFunctions.TvContext.tvContextCallback mCb;
	private final AppDevice mDevice;
	private static final String LEVEL1 = "level1";

	/**
	 * 
	 * @param mDevice
	 *            AppDevice where this task is meant for.
	 * @param mCb
	 *            Callback for this task.
	 */
	public tvContext(AppDevice mDevice, DeviceFunctions.TvContext.tvContextCallback mCb) {
		super(mDevice);
		// Dereferences mDevice before the callback check, so a device without a database record
		// fails here; a JSON version of 6 gives "/6/context".
		this.setURLPath("/" + mDevice.getDbDevice().getJsonVersion() + "/context");
		this.mCb = mCb;
		this.mDevice = mDevice;
		// The check runs after super and setURLPath, so a null callback still throws, but only
		// after the base object is set up.
		if (null == mCb) {
			throw new IllegalArgumentException(
					"Callback parameter cannot be NULL");
		}
	}
	
	
	@Override
	public void getAsync() {
		TLog.i(LOG, "inside getAsync");
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		addToRequestQueue();
	}
	
	@Override
	protected void sendResponse() {
		String  level1= null;

		if (!this.getResponse().isBIsSuccess()) {
			mCb.onError(this.getResponse().getHttpCode());
		} else {
			try {
				// getString throws JSONException when "level1" is missing, which the catch below
				// turns into onError(-1); level1 stays null only when the body is absent.
				if (null != this.getResponse().getJson()) {
					level1 = this.getResponse().getJson()
							.getString(LEVEL1);
				}
				if (null != level1) {
					// Stored before the callback fires, so a listener can read the context
					// activity from the device inside onTVContextReceived.
					mDevice.getTvCurrentInfo().setContextActivity(level1);
					mCb.onTVContextReceived();
				} else {
					mCb.onError(-1);
				}
			} catch (JSONException e) {
				TLog.w(LOG,
						"JSONException:" + e.getMessage());
				mCb.onError(-1);
			}
		}
	}
}
