/*
 * Sends one setting change to the TV. The caller passes positions in the cached settings
 * structure, and updateNodeId turns them into the TV's node_id and enum_id. setAsync then posts
 * them to the versioned aurora update path as
 * {"values":[{"value":{"node_id":...,"data":{"selected_item":...}}}]}. The structure must already
 * be cached under AURORA_SETTING_STRUCTURE, or the call fails at once with onError(-1). On a
 * successful response, sendResponse reports success and, when the response's reason asks for it,
 * broadcasts UPDATE_GALLERY_DATA through MessagePumpEngine.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.NodesData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateData extends JsonBaseCodec implements DeviceFunctions.TvUpdate {
    private static final String LOG = UpdateData.class.getSimpleName();
    private final TvUpdateStateCallback mCb;
    /**
     * These stay -1 until a cached structure is found. A call made while no cache is found reports
     * an error to the callback and queues no request.
     */
    private int mNodeId = -1;
    private int mSelectedItem = -1;
    private boolean bIsSetCall;

    public UpdateData(AppDevice device, TvUpdateStateCallback cb) {
        super(device);
        String versionUrl = "/" + device.getDbDevice().getJsonVersion() + "/aurora/settings/update";

        setURLPath(versionUrl);
        mCb = cb;
        // The check runs after the assignment but still throws before use, so later calls can
        // reach mCb without a check.
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(int nodeId, int selectedItem) {
        TLog.i(LOG, " updateData setAsync nodeId 1 =  " + nodeId + " , selectedItem 1 = " + selectedItem);
        // updateNodeId runs outside the try below, so an out-of-range position throws out of
        // setAsync instead of reaching the callback.
        if (!updateNodeId(nodeId,selectedItem)) {
            mCb.onError(-1);
            return;
        }
        TLog.i(LOG, " updateData setAsync mNodeId 2 =  " + this.mNodeId + " , mSelectedItem 2 = " + this.mSelectedItem);

        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);

        // Example: if node position 0 has node_id 12 and its enum at position 1 has enum_id 3, the
        // body is {"values":[{"value":{"node_id":12,"data":{"selected_item":3}}}]}.
        try {
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("selected_item",this.mSelectedItem);

            JSONObject jsonNode = new JSONObject();
            jsonNode.put("node_id",this.mNodeId);
            jsonNode.put("data",jsonObjectData);

            JSONObject jsonValue = new JSONObject();
            jsonValue.put("value",jsonNode);
            JSONArray jsonArrayValues = new JSONArray();
            jsonArrayValues.put(jsonValue);

            JSONObject jsonObjectValues = new JSONObject();
            jsonObjectValues.put("values",jsonArrayValues);

            getRequest().setJson(jsonObjectValues);

            addToRequestQueue();

        } catch (Exception e) {
            TLog.d(LOG, e.toString());
        }
    }

    /**
     * Both arguments are list indexes, not ids. The node index selects from the cached nodes, and
     * the item index selects from that node's enums. Fields keep the values from the last
     * successful lookup.
     */
    private boolean updateNodeId(int nodePos,int selectedPos){
        AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,AuroraData.class);
        if (auroraData!=null){
            List<NodesData> nodesData = auroraData.getNodes();
            mNodeId = nodesData.get(nodePos).getNode_id();
            mSelectedItem = nodesData.get(nodePos).getData().getEnums().get(selectedPos).getEnum_id();
            return true;
        }
        return false;
    }

    @Override
    protected void sendResponse() {
        TLog.d(LOG, " yehf UpdateData bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
        if (!getResponse().isBIsSuccess()) {
            mCb.onError(getResponse().getHttpCode());
            return;
        }
        try {
            if (mCb != null) {
                // Success is reported before the response body is inspected, so the gallery
                // broadcast below arrives after the caller's onSuccess.
                mCb.onSuccess();
            }
            JSONObject jsonObject = getResponse().getJson();
            TLog.d(LOG, " UpdateData yehf jsonObject = " + jsonObject);
            if (jsonObject != null){
                if (jsonObject.has("reason")){
                    String reason = jsonObject.optString("reason");
                    // has() guards the lookup, and the reason must match
                    // "need_update_gellery_menu" exactly, spelling included, to trigger the
                    // gallery refresh message.
                    if (reason!=null && TextUtils.equals(reason,"need_update_gellery_menu")){
                        TLog.d(LOG, " UpdateData UPDATE_GALLERY_DATA ");
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_GALLERY_DATA);
                    }
                }
            }
        } catch (Exception e) {
            TLog.d(LOG, " UpdateData  e = " + e.toString());
        }
    }
}
