/*
 * Asks the TV, by POST to the menuitems/settings/current path, for the current values of a list of
 * node ids. It then merges the reply into the node map given with the request and passes the
 * result to the callback. setAsync has to run first, because it stores that map in mNodeMap, which
 * sendResponse hands to AmbilightParsingUtility.parseCurrentSettings. An unsuccessful reply, a
 * null body or a body without a "values" array ends in onCurrentSettingsFetchFailed.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvMenuStructureCurrentSettings extends JsonBaseCodec implements DeviceFunctions.MenuStructureCurrentSettingsControl {
	private static final String LOG = TvMenuStructureCurrentSettings.class.getSimpleName();
	private final DeviceFunctions.MenuStructureCurrentSettingsControl.IMenuStructureCurrentSettings mCb;
	/**
	 * Node map from the last setAsync call; after a parsed reply it holds the parsed tree instead.
	 */
	private Map<Integer, AmbilightParsingUtility.AmbilightNode> mNodeMap;

	public TvMenuStructureCurrentSettings(AppDevice device, DeviceFunctions.MenuStructureCurrentSettingsControl.IMenuStructureCurrentSettings cb) {
		super(device);	
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/menuitems/settings/current");	
		mCb=cb;
		if (mCb==null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
	}

	@Override
	public void setAsync(List<Integer> nodesId, Map<Integer, AmbilightParsingUtility.AmbilightNode> nodeMap) {
		TLog.i(LOG, "inside setAsync of Ambilight Current settings");
		
		getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson (new JSONObject());
		mNodeMap = nodeMap;

		// A null or empty id list queues nothing and reaches no callback.
		if (nodesId != null && nodesId.size() > 0) {
			JSONObject requestJson = null;
			JSONArray nodes = new JSONArray();
			
			try {
				for (int i = 0; i < nodesId.size() ; i++) {
					requestJson= new JSONObject();
					requestJson.put("nodeid", nodesId.get(i));
					nodes.put(requestJson);
				}
				JSONObject requestBodyJson= new JSONObject();
				requestBodyJson.put("nodes", nodes);
				
				getRequest().getJson().put("nodes", nodes);
				
				// The body finally sent has the form {"nodes":[{"nodeid":7},{"nodeid":12}]} for
				// ids 7 and 12.
				getRequest().setJson(requestBodyJson);
				String data = getRequest().getJson().toString();
				TLog.d(LOG, " sending : " + data);
				addToRequestQueue();
				
			} catch (JSONException e) {
				TLog.d(LOG, " JSONException :" + e.getMessage());
			}

		}else {
			TLog.d(LOG, " required nodesId  array is null ");
		}
	}

	@Override
	protected void sendResponse() {

		TLog.i(LOG, "sendresponse");

		// Replies to any other request type are dropped without a callback.
		if(getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
			if(getResponse().isBIsSuccess()) {
				JSONObject response1 = getResponse().getJson();
				if (response1!= null) {
					TLog.i(LOG,"response : "+response1); 
					JSONArray valuesArray = response1.optJSONArray("values");
					if(valuesArray!=null){
						// Only a non-empty values array is parsed and reported.
						// An empty array reaches no callback.
						if (valuesArray.length() > 0){
							// The parsed tree is stored back into mNodeMap as well as returned to
							// the callback, so a later parse starts from it unless setAsync
							// supplies a new map.
							Map<Integer, AmbilightParsingUtility.AmbilightNode> ambiLightCurrentSettingTree = mNodeMap = AmbilightParsingUtility.parseCurrentSettings(valuesArray, mNodeMap);
							if (mCb != null) {
								mCb.onMenuStructureCurrentSettingsReceived(ambiLightCurrentSettingTree, getResponse().getResponseStr(), true);
							}
						}
					}
					else{
						TLog.i(LOG, "values object is null");
						if (mCb != null) {
							mCb.onCurrentSettingsFetchFailed();
						}
					}
				} else if (mCb != null) {
					mCb.onCurrentSettingsFetchFailed();
				}
			} else {
				TLog.i(LOG, "response null");
				if (mCb != null) {
					mCb.onCurrentSettingsFetchFailed();
				}
			}
		}

	}

}
