/*
 * Loads the Aurora gallery node from /<json version>/aurora/settings/gallery and merges it into
 * the settings structure kept in preferences, then chains two more requests before answering.
 * After the merge, getString requests translations for every node and enum string id and writes
 * them back into the stored structure. getCurrent then asks CurrentItem for the selected node and
 * item, and that result is what reaches the callback's onSuccess. An empty "{}" reply skips the
 * merge and goes straight to the string step with the stored structure. Errors along the chain go
 * to onError, except a failed current-item lookup, which is reported as success at (0, 0).
 */
package com.ixdario.philipstvapp2.json.aurora;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdario.philipstvapp2.aurora.mode.AuroraData;
import com.ixdario.philipstvapp2.aurora.mode.Enums;
import com.ixdario.philipstvapp2.aurora.mode.NodesData;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery extends JsonBaseCodec implements DeviceFunctions.TvGallery{
	private static final String LOG = Gallery.class.getSimpleName();

	/**
	 * Listener
	 */
	private final DeviceFunctions.TvGallery.TvGalleryStateCallback mCb;

	/**
	 * The callback may be null. Each call to it is guarded, and the chained requests still run and
	 * update preferences.
	 */
	public Gallery(final AppDevice device, final DeviceFunctions.TvGallery.TvGalleryStateCallback cb) {
		super(device);
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/aurora/settings/gallery");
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
		TLog.d(LOG, " bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
		if (!getResponse().isBIsSuccess()) {
			if(mCb != null) {
				mCb.onError(getResponse().getHttpCode());
			}
		} else {
			try {
				JSONObject jsonObject = getResponse().getJson();
				TLog.d(LOG, " jdoe jsonObject = " + jsonObject );
				// An empty reply brings no new gallery data, so the string ids are built from the
				// structure already stored and the chain continues from there.
				if (TextUtils.equals(jsonObject.toString(), "{}")) {
					TLog.d(LOG, " jdoe getString = " + jsonObject);
					AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,
							AuroraData.class);
					JSONObject stringJsonObject = StringDataHelper.getAuroraAllString(auroraData);
					JSONObject jsonObject_node_id = StringDataHelper.stringInterfaceData(stringJsonObject);
					getString(jsonObject_node_id);
					return;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("values");
				if (jsonArray != null && jsonArray.length() > 0) {
					List<NodesData> nodesData = new ArrayList<>();
					// Only the first entry's "value" object is used, and Gson deserializes it
					// straight into a NodesData.
					JSONObject jsonObject2 = jsonArray.getJSONObject(0).getJSONObject("value");
					Gson gson = new Gson();
					TLog.d(LOG," jsonObject2.toString() = "+jsonObject2.toString());
					NodesData galleryNodesData = gson.fromJson(jsonObject2.toString(),NodesData.class);
					TLog.d(LOG, " galleryNodesData = " + galleryNodesData.toString());
					AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,
							AuroraData.class);
					if (auroraData != null) {
						List<NodesData> nodesDataList1 = auroraData.getNodes();
						TLog.d(LOG, " nodesDataList1 = " + nodesDataList1);
						// A new list holding the same node objects, so replacing an element here
						// leaves the list being iterated untouched.
						List<NodesData> nodesDataList2 = new ArrayList<>();
						nodesDataList2.addAll(nodesDataList1);

						int galleryNodeId = galleryNodesData.getNode_id();
						if (nodesDataList1 != null) {
							TLog.d(LOG, " nodesDataList2 = " + nodesDataList1.toString());
						 	for (int i = 0; i < nodesDataList1.size(); i++) {
								NodesData nodesData1 = nodesDataList1.get(i);
								int nodeId = nodesData1.getNode_id();
								// Every stored node whose id equals the gallery's node_id is
								// replaced, after the stored context is copied onto the fresh
								// node. For example, stored ids [3, 8] and a gallery node_id of 8
								// replace index 1, so node positions stay the same.
								if(nodeId == galleryNodeId){
									TLog.d(LOG," i = "+i+" , nodeId = "+nodeId +" ,  galleryNodeId = "+galleryNodeId+
											" , nodesData1.getContext() = "+nodesData1.getContext());
									galleryNodesData.setContext(nodesData1.getContext());
									nodesDataList2.set(i,galleryNodesData);
								}
							}
						}
						// If no id matches, the stored nodes are written back unchanged, just in a
						// new list.
						auroraData.setNodes(nodesDataList2);
						TLog.d(LOG," auroraData = "+auroraData.toString());
						// The structure must be persisted before getString, because getString's
						// callback reloads it from preferences.
						JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,auroraData);

						JSONObject stringJsonObject = StringDataHelper.getAuroraAllString(auroraData);
						JSONObject jsonObject_node_id = StringDataHelper.stringInterfaceData(stringJsonObject);
						getString(jsonObject_node_id);
						return;
					}
				}
				// This is reached when "values" is empty or no structure is stored.
				if (mCb != null) {
					mCb.onError(-1);
				}
			} catch (final Exception e) {
				TLog.d(LOG, "  Gallery e = " + e.toString());
				if(mCb != null) {
					mCb.onError(-1);
				}
			}
		}
	}

	/**
	 * Fetches the translated strings for the nodes and enums and stores them in the settings structure.
	 * @param jsonObject the string ids to request
	 */
	private void getString(JSONObject jsonObject) {
		// With no device, no request is made and nothing further reaches the callback from this
		// chain.
		if (getDevice() != null) {
			TLog.d(LOG, " getString" + " /string " + " = " + jsonObject.toString());
			StringData stringData = new StringData(getDevice(), new DeviceFunctions.TvString.TvStringCallback() {
				@Override
				public void onSuccess(final Map<String, String> map) {
					if (map != null) {
						AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,
								AuroraData.class);
						if (auroraData != null) {
							List<NodesData> nodesDataList1 = auroraData.getNodes();
							List<NodesData> nodesDataList2 = new ArrayList<>();
							// The copy shares node objects with the loaded list, so translations
							// set through it land on the same nodes.
							nodesDataList2.addAll(nodesDataList1);
							for (int i = 0; i < nodesDataList1.size(); i++) {
								NodesData nodesData1 = nodesDataList1.get(i);
								String nodeString_id = nodesData1.getString_id();
								// A string id missing from the map sets a null translation, and
								// the same holds for each enum below.
								String node = map.get(nodeString_id);
								nodesDataList2.get(i).setString_translate(node);
								List<Enums> enumsList1 = nodesData1.getData().getEnums();
								List<Enums> enumsList2 = new ArrayList<>();
								enumsList2.addAll(enumsList1);
								for (int j = 0; j < enumsList1.size(); j++) {
									String enumString_id = enumsList1.get(j).getString_id();
									String string = map.get(enumString_id);
									enumsList2.get(j).setString_translate(string);
								}
								nodesDataList2.get(i).getData().setEnums(enumsList2);
							}
							auroraData.setNodes(nodesDataList2);
							TLog.d(LOG, " nodesDataList2 = " + nodesDataList2.toString());
							if (auroraData != null) {
								// The structure is saved so that later readers, such as
								// CurrentItem's index mapping, see the translated nodes.
								JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, auroraData);
							}
						}
					}
					// Runs even when the map is null. A string error is reported to the listener
					// as an error instead.
					getCurrent();
				}

				@Override
				public void onError(final int statusCode) {
					TLog.d(LOG, "  getString errorCode = "+statusCode);
					if (mCb != null) {
						mCb.onError(statusCode);
					}
				}
			});
			stringData.setAsync(jsonObject);
		}
	}

	/**
	 * Fetches the current item and reports it to the listener.
	 */
	private void getCurrent() {
		// This runs after translations are stored, and the indexes it returns refer to positions
		// in the node and enum lists saved above.
		TLog.d(LOG, " getCurrent = " + "接口" + " ");
		if(getDevice() != null) {
			CurrentItem currentItem = new CurrentItem(getDevice(), new DeviceFunctions.TvCurrent.TvCurrentStateCallback() {
				@Override
				public void onSuccess(int nodeId, int selectedItem) {
					TLog.d(LOG, " onSuccess" + " nodeId = " + nodeId + " , selectedItem = " + selectedItem);
					if (mCb != null) {
						mCb.onSuccess(nodeId, selectedItem);
					}
				}

				@Override
				public void onError(int statusCode) {
					TLog.d(LOG, " getCurrent nodeId = 0 , selectedItem = 0");
					if(mCb != null){
						// A failed lookup becomes success at index 0 for both node and item, so
						// the caller still gets a selection.
						mCb.onSuccess(0,0);
					}
				}
			});
			currentItem.getAsync();
		}
	}

}
