/*
 * Fetches the currently selected Aurora setting from /<json version>/aurora/settings/current and
 * reports it as positions in the settings structure stored in preferences. sendResponse reads
 * node_id and selected_item from the first entry of "values". updateNodeId turns those ids into
 * list indexes, kept in mNodeId and mSelectedItem, before they go to the callback. An empty reply,
 * an empty list, or an entry without node_id yields (-1, -1). A failed request passes on its HTTP
 * code, and any parse or lookup exception gives onError(-1).
 */
package com.ixdario.philipstvapp2.json.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.aurora.mode.AuroraData;
import com.ixdario.philipstvapp2.aurora.mode.Enums;
import com.ixdario.philipstvapp2.aurora.mode.NodesData;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrentItem extends JsonBaseCodec implements DeviceFunctions.TvCurrent{
	private static final String LOG = CurrentItem.class.getSimpleName();

	/**
	 * Listener
	 */
	private final DeviceFunctions.TvCurrent.TvCurrentStateCallback mCb;

	/**
	 * The callback may be null. Every use is guarded, and with no callback the ids are parsed but
	 * never mapped to indexes.
	 */
	public CurrentItem(final AppDevice device, final DeviceFunctions.TvCurrent.TvCurrentStateCallback cb) {
		super(device);
		setURLPath("/" + device.getDbDevice().getJsonVersion() + "/aurora/settings/current");
		mCb = cb;
	}
	/**
	 * This is the index of the matched node in the stored node list, starting at -1. If a later
	 * node_id finds no match, it keeps its previous value.
	 */
	private int mNodeId = -1;

	/**
	 * This is the index of the matched enum within that node's enums, with the same -1 start and
	 * the same carry-over.
	 */
	private int mSelectedItem = -1;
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
				// The check compares the serialized form, so only a body with no keys at all takes
				// this branch.
				if (TextUtils.equals("{}", jsonObject.toString())) {
					TLog.d(LOG, " jsonObject = {} "+" nodeId = "+"-1"+" , "+"selectedItem = "+"-1");
					if(mCb != null) {
						mCb.onSuccess(-1,-1);
					}
					return;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("values");
				TLog.d(LOG, " jsonArray = " + jsonArray.toString());
				// An empty "values" array is reported as (-1, -1).
				if (jsonArray != null && jsonArray.length() > 0) {
					// Only the first entry is read. Its expected shape is
					// {"values":[{"value":{"node_id":n,"data":{"selected_item":m}}}]}.
					JSONObject jsonObject2 = jsonArray.getJSONObject(0).getJSONObject("value");
					if(jsonObject2.has("node_id")){
						int nodeId = jsonObject2.getInt("node_id");
						jsonObject = jsonObject2.getJSONObject("data");
						int selectedItem = jsonObject.getInt("selected_item");
						if(mCb!=null) {
							TLog.d(LOG, " updateData get CurrentItem nodeId 1 =  " + nodeId +" ,  selectedItem 1 = "+selectedItem);
							updateNodeId(nodeId,selectedItem);
							TLog.d(LOG, " updateData get CurrentItem mNodeId 2 =  " + mNodeId +" ,  mSelectedItem 2 = "+mSelectedItem);
							mCb.onSuccess(mNodeId,mSelectedItem);
						}

					}else {
						if(mCb!=null) {
							TLog.d(LOG, " jsonObject2 =  " + jsonObject2.toString());
							mCb.onSuccess(-1,-1);
						}
					}
				} else if (mCb != null) {
					mCb.onSuccess(-1,-1);
				}
			} catch (final Exception e) {
				TLog.d(LOG," CurrentItem e = "+e.toString());
				if(mCb != null) {
					mCb.onError(-1);
				}
			}
		}
	}

	/**
	 * Maps the node id and enum id from the TV to their positions in the stored settings structure.
	 */
	private void updateNodeId(int nodeId,int selectedItem){
		// This loads the structure saved in preferences. If that returns null, getNodes throws and
		// sendResponse reports onError(-1).
		AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY
				.AURORA_SETTING_STRUCTURE, AuroraData.class);
		List<NodesData> nodesDataList = auroraData.getNodes();

		if (nodesDataList != null) {
			for (int i = 0; i < nodesDataList.size(); i++) {
				NodesData nodesData = nodesDataList.get(i);
				int nodeId2 = nodesData.getNode_id();
				// Example: with stored node ids [10, 20, 30], a nodeId of 20 sets mNodeId to 1. If
				// that node's enum ids are [5, 7] and selectedItem is 7, mSelectedItem becomes 1.
				if (nodeId2 == nodeId) {
					mNodeId = i;
					List<Enums> enumsList = nodesData.getData().getEnums();
					if (enumsList != null) {
						for (int j = 0; j < enumsList.size(); j++) {
							int enumId = enumsList.get(j).getEnum_id();
							// The loop does not stop at a match, so a repeated enum id leaves the
							// last matching index.
							if (enumId == selectedItem) {
								mSelectedItem = j;
							}
						}
					}
				}
			}
		}
	}
}
