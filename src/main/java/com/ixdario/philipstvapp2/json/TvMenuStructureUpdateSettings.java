/*
 * Sends changed settings-menu node values to the TV as a POST to menuitems/settings/update. The
 * body {"values": [...]} is built by AmbilightParsingUtility.frameJsonRequestFromData from the
 * nodes given at construction. onRequestSent fires as soon as the request is queued, before any
 * reply. A failed reply logs its HTTP code and calls onError(-1), and a 500 also posts two app
 * messages first.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvMenuStructureUpdateSettings extends JsonBaseCodec implements DeviceFunctions.MenuStructureUpdateSettingsControl {
	private static final String LOG = TvMenuStructureUpdateSettings.class.getSimpleName();
	/**
	 * Unlike the sibling codecs, a null callback is accepted here, and every use of it is guarded.
	 */
	private DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings mCb;
	private List<AmbilightParsingUtility.AmbilightNode> mUpdateNodes;

	public TvMenuStructureUpdateSettings(AppDevice device, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings cb, List<AmbilightParsingUtility.AmbilightNode> nodes) {
		super(device);
		mCb = cb;
		mUpdateNodes = nodes;
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/menuitems/settings/update");
	}

	@Override
	public void setAsync() {
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(false);
		getRequest().setJson (new JSONObject());
		
		try {
			JSONArray valuesArray = AmbilightParsingUtility.frameJsonRequestFromData(mUpdateNodes);
			getRequest().getJson().put("values",valuesArray);
			
			TLog.i(LOG,"sending updateRequest: "+getRequest().getJson().toString());
			addToRequestQueue();
			if(mCb != null) {
				mCb.onRequestSent();
			}
		} catch (JSONException e) {
			TLog.e(LOG, "setAsync Tv update Settings failed failed");
		}
	}

	@Override
	protected void sendResponse() {
		if (getResponse().isBIsSuccess()) {
			TLog.i(LOG, "success");
		}
		else {
			TLog.w(LOG, "failed " + "getResponseGetHttpCode = " + getResponse().getHttpCode());
			if (getResponse().getHttpCode() == 500) {
				// on a server error, notify the app of the current and update state
				MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CURRENT_IS_AURORA);
				MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_IS_OPEN, true);
			}
			if (mCb != null) {
				mCb.onError(-1);
			}
		}
	}
}
