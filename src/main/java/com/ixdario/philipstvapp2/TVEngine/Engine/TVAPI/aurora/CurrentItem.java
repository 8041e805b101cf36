/*
 * Fetches the TV's current Aurora selection from /<jsonVersion>/aurora/settings/current and
 * reports it to the callback as list positions rather than raw ids. sendResponse takes the node_id
 * and data.selected_item of the first values entry. updateNodeId then maps them to the node's
 * index in the AuroraData node list stored under AURORA_SETTING_STRUCTURE and to the enum's index
 * within that node. An empty reply, an empty values array or a value without node_id each report
 * (-1, -1). HTTP failures report the HTTP code, and parse failures report -1. With a null
 * callback, results are dropped.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.Enums;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.NodesData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON implementation
 */
public class CurrentItem extends JsonBaseCodec implements DeviceFunctions.TvCurrent {

    private static final String LOG = "CurrentItem";

    /**
     * Callback method
     */
    private final DeviceFunctions.TvCurrent.TvCurrentStateCallback mCb;
    /**
     * Holds the index of the matched node in the stored node list, not its node_id. Together with
     * mSelectedItem it keeps its value across responses, so a later response that matches nothing
     * reports the earlier indexes again, or the initial -1.
     */
    private int mNodeId = -1;
    private int mSelectedItem = -1;

    /**
     * @param aDevice the Philips TV to which this class must communicate.
     * @param cb      Will be executed when results are back.
     */
    public CurrentItem(AppDevice aDevice, DeviceFunctions.TvCurrent.TvCurrentStateCallback cb) {
        super(aDevice);

        final String jsonVersion = "/" + aDevice.getDbDevice().
                getJsonVersion();

        final String urlPath = jsonVersion;
        setURLPath(urlPath + "/aurora/settings/current");
        mCb = cb;
    }

    @Override
    protected void sendResponse() {
        TLog.d(LOG, " bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
        if (!getResponse().isBIsSuccess()) {
            if (mCb != null) {
                mCb.onError(getResponse().getHttpCode());
            }
            return;
        }
        try {
            JSONObject jsonObject = getResponse().getJson();
            TLog.d(LOG, " yehf jsonObject = " + jsonObject);
            // Compares the serialized text, so only an object with no keys takes this branch. Any
            // key, even an unrelated one, goes on to the values lookup, where a missing values key
            // throws and ends in onError(-1).
            if (TextUtils.equals("{}", jsonObject.toString())) {
                TLog.d(LOG, " jsonObject = {}  nodeId = -1 , selectedItem = -1");
                if (mCb != null) {
                    mCb.onSuccess(-1, -1);
                }
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("values");
                TLog.d(LOG, " jsonArray = " + jsonArray.toString());
                // An empty values array is reported as (-1, -1).
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                    JSONObject jsonObject3 = jsonObject2.getJSONObject("value");
                    if (jsonObject3.has("node_id")) {
                        int nodeId = jsonObject3.getInt("node_id");
                        JSONObject jsonObject4 = jsonObject3.getJSONObject("data");
                        int selectedItem = jsonObject4.getInt("selected_item");
                        if (mCb != null) {
                            TLog.d(LOG, " updateData get CurrentItem nodeId 1 =  " + nodeId + " ,  selectedItem 1 = " + selectedItem);
                            // updateNodeId runs only when a callback exists. Example: stored nodes
                            // have node_id 10 and 20, the response has node_id 20 and
                            // selected_item 3, and node 20's enums have enum_id 1 and 3; this
                            // gives onSuccess(1, 1).
                            updateNodeId(nodeId, selectedItem);
                            TLog.d(LOG, " updateData get CurrentItem mNodeId 2 =  " + mNodeId + " ,  mSelectedItem 2 = " + mSelectedItem);
                            mCb.onSuccess(mNodeId, mSelectedItem);
                        }
                    } else {
                        if (mCb != null) {
                            TLog.d(LOG, " jsonObject2 =  " + jsonObject3.toString());
                            mCb.onSuccess(-1, -1);
                        }
                    }
                } else if (mCb != null) {
                    mCb.onSuccess(-1, -1);
                }
            }
        } catch (Exception e) {
            TLog.d(LOG, " CurrentItem e = " + e.toString());
            if (mCb != null) {
                mCb.onError(-1);
            }
        }
    }

    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    private void updateNodeId(int nodeId, int selectedItemId) {
        // The result of getObjectParam is dereferenced directly. If it is null, the exception
        // reaches the catch in sendResponse and becomes onError(-1).
        List<NodesData> nodesDataList = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class).getNodes();
        if (nodesDataList != null) {
            for (int i = 0; i < nodesDataList.size(); i++) {
                NodesData nodesData = nodesDataList.get(i);
                // Later matches overwrite earlier ones: a repeated node_id keeps the last index,
                // and within a node the last enum with a matching enum_id wins. A matched node
                // with no enum match leaves mSelectedItem unchanged.
                if (nodesData.getNode_id() == nodeId) {
                    mNodeId = i;
                    List<Enums> enumsList = nodesData.getData().getEnums();
                    if (enumsList != null) {
                        for (int x = 0; x < enumsList.size(); x++) {
                            if (enumsList.get(x).getEnum_id() == selectedItemId) {
                                mSelectedItem = x;
                            }
                        }
                    }
                }
            }
        }
    }
}
