/*
 * Fetches the settings menu tree from the TV with a GET to menuitems/settings/structure and turns
 * it into a map from node id to node. It passes that map, with the reply's etag, to the callback.
 * An HTTP 304 reply is reported through onDataNotChanged with the etag given at construction. A
 * missing body or a tree that fails to parse gives onMenuStructureError(-1) and an analytics
 * trace.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.AnalyticsUtils;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.Map;

import org.json.JSONObject;

public class TvMenuStructureStaticSettings extends JsonBaseCodec implements DeviceFunctions.MenuStructureControl{
	/**
	 * HTTP 304 Not Modified.
	 */
	private static final int DATA_NOT_CHANGED = 304;
	private static final String LOG = TvMenuStructureStaticSettings.class.getSimpleName();
	private final DeviceFunctions.MenuStructureControl.IMenuStrucuture mCb;
	private String mEtag;
	private Map<Integer, AmbilightParsingUtility.AmbilightNode> mIdToNodesMap;

	public TvMenuStructureStaticSettings(AppDevice device, DeviceFunctions.MenuStructureControl.IMenuStrucuture cb, String etag) {
		super(device);	
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/menuitems/settings/structure");	
		mCb=cb;
		mEtag = etag;
		if (mCb==null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	@Override
	public void getAsync() {
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		
		getRequest().setVersion(mEtag);
		
		// This later call wins, so the request is queued with a null version and no body.
		getRequest().setVersion(null);
		getRequest().setJson(null);
		
		TLog.i(LOG, " getRequest " + getRequest().toString());
		addToRequestQueue();
		TLog.i(LOG, "get request sent version: " + mEtag + " ip: " + getDevice().getDeviceIPAddress() + " friendlyname: " + getDevice().getFriendlyName());
	}

	@Override
	protected void sendResponse() {
		TLog.i(LOG, "inside sendResponse for TVAmbilight Menu Structure: ");

		if(getRequest().getType() == DownloadRequestInfo.RequestType.GET ) {			
			JSONObject response = getResponse().getJson();
			// The status is checked before the body, so a 304 reply never reaches the parser and
			// the etag stays as it was.
			if (getResponse().getHttpCode() == DATA_NOT_CHANGED) {
				TLog.i(LOG, "data not changed");
				mCb.onDataNotChanged(mEtag);
			}  else if(response!=null){
				TLog.d(LOG, "response: " + response.toString());
				mIdToNodesMap = AmbilightParsingUtility.parseMenuTree(response);
				// The stored etag is replaced by the reply's even when parsing then yields null.
				mEtag = getResponse().getEtag();
				if(mCb != null) {
					if (mIdToNodesMap != null) {
						TLog.i(LOG, "idToNodesMap recieved: " + mIdToNodesMap.size() + " etag recieved: " + mEtag);
						mCb.onMenuStructureReceived(mIdToNodesMap, getResponse().getResponseStr(), true, mEtag);
					} else {
						TLog.i(LOG, "ambilight object not found");
						AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_1");
						mCb.onMenuStructureError(-1);
					}
				}
			} else {
				TLog.i(LOG, "menuobject is null");
				AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_1");
				mCb.onMenuStructureError(-1);
			}
		} 
	}
}
