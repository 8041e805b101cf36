/*
 * Asks the TV whether Aurora settings are open with a GET on /<json
 * version>/aurora/settings/isopen, and passes the "isopen" flag to an optional callback. A failed
 * request forwards its HTTP code, and an exception while reading gives onError(-1). An empty "{}"
 * reply is only logged, so in that case the callback gets no call at all.
 */
package com.ixdario.philipstvapp2.json.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONObject;

public class IsOpen extends JsonBaseCodec implements DeviceFunctions.TvIsOpen{
	private static final String LOG = IsOpen.class.getSimpleName();

	/**
	 * Listener
	 */
	private final DeviceFunctions.TvIsOpen.TvIsOpenCallback mCb;

	public IsOpen(final AppDevice device, final DeviceFunctions.TvIsOpen.TvIsOpenCallback cb) {
		super(device);
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/aurora/settings/isopen");
		mCb = cb;
	}

	@Override
	public void getAsync() {

		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		addToRequestQueue();
	}
	@Override
	protected void sendResponse() {
		TLog.d(LOG, " isOpen getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
		if (!getResponse().isBIsSuccess()) {
			if(mCb != null) {
				mCb.onError(getResponse().getHttpCode());
			}
		} else {
			try {
				JSONObject jsonObject = getResponse().getJson();
				TLog.d(LOG, " jdoe isOpen jsonObject = " + jsonObject );
				// Concatenating with "" turns a null body into "null", so a null reply skips this
				// branch, throws in optBoolean, and ends in onError(-1).
				if (TextUtils.equals(jsonObject + "", "{}")) {
					TLog.d(LOG, " jdoe isOpen getString = " + jsonObject);
				} else {
					// A missing "isopen" key reads as false.
					boolean isOpen = jsonObject.optBoolean("isopen",false);
					if(mCb != null){
						mCb.onSuccess(isOpen);
					}
				}
			} catch (final Exception e) {
				TLog.d(LOG, "  isOpen e = " + e.toString());
				if(mCb != null) {
					mCb.onError(-1);
				}
			}
		}
	}
}
