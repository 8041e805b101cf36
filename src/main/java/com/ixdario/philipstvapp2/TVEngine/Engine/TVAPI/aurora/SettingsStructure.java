/*
 * Fetches the TV's settings structure from the versioned aurora structure path, turns the
 * response's node data into an AuroraData object with Gson and caches it in preferences under
 * AURORA_SETTING_STRUCTURE. getAsync sets up and queues the GET request, and the base codec later
 * calls sendResponse with the result. A successful parse does not report to the caller directly;
 * it starts a Gallery request, and that request's node id and selected item become the callback's
 * success values. A failing gallery lookup is still reported as success, with -1 for both values,
 * while a failure of the structure request itself reaches onError.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import com.google.gson.Gson;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.Enums;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.NodesData;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingsStructure extends JsonBaseCodec implements DeviceFunctions.TvSettingsStructure {
    private static final String LOG = SettingsStructure.class.getSimpleName();
    private final TvSettingsStructureCallback mCb;

    public SettingsStructure(AppDevice device, TvSettingsStructureCallback mCb) {
        super(device);
        String versionUrl = "/" + device.getDbDevice().getJsonVersion() + "/aurora/settings/structure";
        setURLPath(versionUrl);
        this.mCb = mCb;
        // The check runs after the assignment but still throws before the object can be used, so
        // every later use of mCb has a callback to call.
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }


    @Override
    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // A GET carries no body, so any JSON left on the shared request object is cleared.
        getRequest().setJson(null);

        // The request runs asynchronously; its outcome arrives later through sendResponse, not as
        // a return value here.
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        TLog.d(LOG, " bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
        // On a failed request the HTTP code is passed on, and neither the cache nor the gallery
        // step is touched.
        if (!getResponse().isBIsSuccess()) {
            mCb.onError(getResponse().getHttpCode());
            return;
        }
        try {
            JSONObject jsonObject = getResponse().getJson();
            TLog.d(LOG, " yehf jsonObject = " + jsonObject);
            // getJSONObject throws when "node" or its "data" is missing, and the catch below turns
            // that into onError(-1).
            JSONObject nodeObject = jsonObject.getJSONObject("node");
            JSONObject auroraDataJSONObject = nodeObject.getJSONObject("data");
            TLog.d(LOG, " auroraDataJSONObject = " + auroraDataJSONObject);
            Gson gson = new Gson();
            AuroraData auroraData = gson.fromJson(auroraDataJSONObject.toString(), AuroraData.class);
            TLog.d(LOG, " auroraData = " + auroraData);
            // A null parse result leaves any previously cached structure in place, yet the gallery
            // step below still runs.
            if (auroraData!=null){
                JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,auroraData);
            }
            // The caller's onSuccess is deferred to the gallery request's callback, so the
            // structure is already cached when the caller hears back.
            getGallery();
        } catch (Exception e) {
            TLog.d(LOG, " json error = " + e.toString());
            mCb.onError(-1);
        }
    }

    private void getGallery() {
        final AppDevice device = this.getDevice();
        // Without a device no gallery request is made, and the callback is never called for this
        // round.
        if (device != null) {
            Gallery gallery = new Gallery(device, new DeviceFunctions.TvGallery.TvGalleryStateCallback() {
                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(LOG, " nodeId = " + nodeId + " , selectedItem = " + selectedItem);
                    if (mCb != null) {
                        mCb.onSuccess(nodeId, selectedItem);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    TLog.d(LOG, " nodeId = -1 , selectedItem = -1");
                    if (mCb != null) {
                        // Gallery errors are mapped to success with -1, -1, so callers see a
                        // missing selection rather than a failure of the structure fetch.
                        mCb.onSuccess(-1, -1);
                    }
                }
            });
            gallery.getAsync();
        }
    }

    /**
     * Posts the given JSON to the strings endpoint and, when a translation map arrives, rewrites
     * each enum of the cached structure and stores it again. getCurrent then runs whether or not
     * the map or the cache was present.
     */
    private void getString(JSONObject jsonObject) {
        if (this.getDevice() != null) {
            StringData stringData = new StringData(getDevice(), new DeviceFunctions.TvString.TvStringCallback() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,AuroraData.class);
                        if (auroraData != null) {
                            List<NodesData> nodesData = auroraData.getNodes();
                            List<NodesData> nodesDataList2 = new ArrayList<>();
                            // addAll copies references only, so the setters below change the same
                            // Enums objects that the cached AuroraData holds.
                            nodesDataList2.addAll(nodesData);
                            for(int i = 0; i < nodesData.size(); ++i)
                            {
                                List<Enums> enumsList = nodesData.get(i).getData().getEnums();
                                List<Enums> enumsList2 = new ArrayList<>();
                                enumsList2.addAll(enumsList);
                                for (int j = 0; j<enumsList.size(); ++j){
                                    // The old string_id is the lookup key and its translation
                                    // replaces both fields. For example, an enum with string_id
                                    // "a" and a map entry "a" to "b" ends with string_id and
                                    // string_translate both "b". An id absent from the map sets
                                    // both fields to null.
                                    String string_id = map.get(enumsList.get(j).getString_id());
                                    enumsList2.get(j).setString_id(string_id);
                                    enumsList2.get(j).setString_translate(string_id);
                                }
                                nodesDataList2.get(i).getData().setEnums(enumsList2);
                            }
                            auroraData.setNodes(nodesDataList2);
                            TLog.d(LOG, " nodesDataList2 = " + nodesDataList2.toString());
                            if (auroraData!=null){
                                JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE,auroraData);
                            }
                        }
                    }
                    getCurrent();
                }

                @Override
                public void onError(int errorCode) {

                }
            });

            stringData.setAsync(jsonObject);
        }
    }

    /**
     * Fetches the currently selected node and item and reports them as success. As with the
     * gallery step, an error is reported as success with -1, -1.
     */
    private void getCurrent() {
        TLog.d(LOG, " getCurrent = 接口 ");
        if (this.getDevice() != null) {
            CurrentItem currentItem = new CurrentItem(getDevice(), new DeviceFunctions.TvCurrent.TvCurrentStateCallback() {
                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d(LOG, " nodeId = " + nodeId + " , selectedItem = " + selectedItem);
                    if (mCb != null) {
                        mCb.onSuccess(nodeId, selectedItem);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    TLog.d(LOG, " nodeId = -1 , selectedItem = -1");
                    if (mCb != null) {
                        mCb.onSuccess(-1, -1);
                    }
                }
            });

            currentItem.getAsync();
        }
    }
}
