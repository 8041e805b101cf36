/*
 * Fetches the current values of menu settings by POSTing a list of node ids to "/<json
 * version>/menuitems/settings/current". setAsync keeps the caller's id-to-node map, builds the
 * body {"nodes":[{"nodeid":id},...]} and queues it. sendResponse merges the returned "values"
 * array into that map with AmbilightParsingUtility.parseCurrentSettings and passes the result, the
 * raw response string and true to the callback. A transport failure, a missing body or a missing
 * "values" array each end in onCurrentSettingsFetchFailed.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvMenuStructureCurrentSettings extends JsonBaseCodec implements DeviceFunctions.MenuStructureCurrentSettingsControl {
    private final IMenuStructureCurrentSettings mCb;
    private static final String LOG = TvMenuStructureCurrentSettings.class.getSimpleName();
    /**
     * Stored by setAsync and replaced by the parser's result on each non-empty response, so the
     * callback always receives the merged map.
     */
    private Map<Integer, AmbilightParsingUtility.AmbilightNode> mNodeMap;


    public TvMenuStructureCurrentSettings(AppDevice appDevice, IMenuStructureCurrentSettings cb) {
        super(appDevice);
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/menuitems/settings/current");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(List<Integer> idList, Map<Integer, AmbilightParsingUtility.AmbilightNode> idToNodesMap) {
        TLog.i(LOG, "inside setAsync of Ambilight Current settings");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());

        mNodeMap = idToNodesMap;
        // A null or empty id list is only logged: nothing is queued and no callback fires.
        if (idList != null && idList.size() > 0) {
            JSONArray nodesArray = new JSONArray();
            try {
                // For example, ids [12, 40] produce {"nodes":[{"nodeid":12},{"nodeid":40}]}.
                for (int i = 0; i < idList.size(); i++) {
                    JSONObject eachNode = new JSONObject();
                    eachNode.put("nodeid", idList.get(i));
                    nodesArray.put(eachNode);
                }
                JSONObject currentSettingsObj = new JSONObject();
                currentSettingsObj.put("nodes", nodesArray);
                getRequest().getJson().put("nodes", nodesArray);
                // The body actually sent is this new object, which holds only "nodes".
                getRequest().setJson(currentSettingsObj);
                String jsonString = getRequest().getJson().toString();
                TLog.d(LOG, " sending : " + jsonString);
                addToRequestQueue();
            } catch (JSONException e) {
                TLog.d(LOG, " JSONException :" + e.getMessage());
            }
        } else {
            TLog.d(LOG, " required nodesId  array is null ");
        }
    }

    @Override
    protected void sendResponse() {
        TLog.i(LOG, "sendresponse");

        // setAsync always sets the request type to POST, so responses to its requests pass this
        // check.
        if (getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
            if (getResponse().isBIsSuccess()) {
                JSONObject jsonObject = getResponse().getJson();
                // A successful response with no JSON body is reported as a failed fetch.
                if (jsonObject != null) {
                    TLog.i(LOG, "response : " + jsonObject);
                    JSONArray jsonArray = jsonObject.optJSONArray("values");
                    if (jsonArray != null) {
                        // An empty "values" array is neither merged nor reported.
                        // Neither callback fires in that case.
                        if (jsonArray.length() > 0) {
                            // The map returned by the parser replaces the stored one, and that is
                            // the map handed to the callback.
                            mNodeMap = AmbilightParsingUtility.parseCurrentSettings(jsonArray, mNodeMap);
                            if (mCb != null) {
                                mCb.onMenuStructureCurrentSettingsReceived(mNodeMap, getResponse().getResponseStr(), true);
                            }
                        }
                    } else {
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
