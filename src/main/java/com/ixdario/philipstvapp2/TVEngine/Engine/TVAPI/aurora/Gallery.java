/*
 * Refreshes the stored Aurora settings structure from the TV and then reports the current
 * selection, as a chain of three requests. sendResponse handles the
 * /<jsonVersion>/aurora/settings/gallery reply. Unless the reply is empty, Gson parses the first
 * values entry into a NodesData that replaces the stored node with the same node_id, and the
 * result is saved under AURORA_SETTING_STRUCTURE. getString then requests translations for the
 * string ids gathered from that structure and writes them onto nodes and enums. Last, getCurrent
 * asks CurrentItem for the selection, and that result is what mCb.onSuccess receives. The shared
 * preference entry carries state between the steps.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import android.text.TextUtils;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON implementation
 */
public class Gallery extends JsonBaseCodec implements DeviceFunctions.TvGallery {

    private static final String LOG = "Gallery";
    /**
     * Callback method
     */
    private final DeviceFunctions.TvGallery.TvGalleryStateCallback mCb;

    /**
     * @param aDevice the Philips TV to which this class must communicate.
     * @param cb      Will be executed when results are back.
     */
    public Gallery(AppDevice aDevice, DeviceFunctions.TvGallery.TvGalleryStateCallback cb) {
        super(aDevice);

        final String jsonVersion = "/" + aDevice.getDbDevice().
                getJsonVersion();

        final String urlPath = jsonVersion;
        setURLPath(urlPath + "/aurora/settings/gallery");
        mCb = cb;
    }

    /**
     * Step two of the chain. Does nothing when getDevice() is null, so in that case neither a
     * result nor an error reaches mCb.
     */
    private void getString(final JSONObject jsonObject) {
        if (getDevice() != null) {
            TLog.d(LOG, " getString /string  = " + jsonObject.toString());
            final StringData stringData = new StringData(getDevice(), new DeviceFunctions.TvString.TvStringCallback() {
                @Override
                public void onSuccess(Map<String, String> stringMap) {
                    if( stringMap != null ) {
                        AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
                        if (auroraData != null) {
                            List<NodesData> nodesDataList = auroraData.getNodes();
                            // nodesDataList2 is a new list holding the same node objects, so
                            // setString_translate on its entries also changes the entries of
                            // nodesDataList. The new list is what setNodes stores.
                            List<NodesData> nodesDataList2 = new ArrayList<NodesData>();
                            nodesDataList2.addAll(nodesDataList);
                            for (int i = 0; i < nodesDataList.size(); i++) {
                                NodesData nodesData = nodesDataList.get(i);
                                // A string id that is missing from stringMap yields null, and null
                                // is stored as the translation.
                                String nodeTranslate = stringMap.get(nodesData.getString_id());
                                nodesDataList2.get(i).setString_translate(nodeTranslate);
                                List<Enums> enumsList = nodesData.getData().getEnums();
                                // A node without enums gets only its own translation, and its
                                // enums list is left as it was.
                                if (enumsList == null) continue;
                                List<Enums> enumsList2 = new ArrayList<Enums>();
                                enumsList2.addAll(enumsList);
                                for (int x = 0; x < enumsList.size(); x++) {
                                    Enums enums = enumsList.get(x);
                                    String enumTranslate = stringMap.get(enums.getString_id());
                                    enumsList2.get(x).setString_translate(enumTranslate);
                                }
                                nodesDataList2.get(i).getData().setEnums(enumsList2);
                            }
                            auroraData.setNodes(nodesDataList2);
                            TLog.d(LOG, " nodesDataList2 = " + nodesDataList2.toString());
                            if (auroraData != null) {
                                JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, auroraData);
                            }
                        }
                    }
                    // Runs even when stringMap is null. In that case the stored structure is left
                    // unchanged and the chain still goes on to the current-item request.
                    getCurrent();
                }

                @Override
                public void onError(int errorCode) {
                    // The chain ends here and mCb receives the error.
                    TLog.d(LOG, "  getString errorCode = " + errorCode);
                    if (mCb != null) {
                        mCb.onError(errorCode);
                    }
                }
            });
            stringData.setAsync(jsonObject);
        }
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
            // An empty reply skips the gallery merge. Strings are requested for the structure
            // already stored, so the chain still ends in getCurrent.
            if (TextUtils.equals(jsonObject.toString(), "{}")) {
                TLog.d(LOG, " yehf getString = " + jsonObject);
                AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
                HashSet<String> data = StringDataHelper.getAuroraAllString(auroraData);
                final JSONObject jsonObject4 = StringDataHelper.stringInterfaceData(data);
                getString(jsonObject4);
            } else {
                // A missing values key throws and is reported as onError(-1).
                JSONArray jsonArray = jsonObject.getJSONArray("values");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<NodesData> nodesDataList1 = new ArrayList<NodesData>();
                    // Only the first entry of values is used. An empty array is reported to mCb
                    // as an error.
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                    JSONObject jsonObject3 = jsonObject2.getJSONObject("value");
                    Gson _gson = new Gson();
                    TLog.d(LOG, " jsonObject2.toString() = " + jsonObject3.toString());
                    // A value that Gson cannot map to NodesData throws and ends in onError(-1).
                    NodesData galleryNodesData = _gson.fromJson(jsonObject3.toString(), NodesData.class);
                    TLog.d(LOG, " galleryNodesData = " + galleryNodesData.toString());
                    AuroraData auroraData = JeevesPreferences.getObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, AuroraData.class);
                    if (auroraData != null) {
                        List<NodesData> nodesDataList = auroraData.getNodes();
                        TLog.d(LOG, " nodesDataList1 = " + nodesDataList);
                        List<NodesData> nodesDataList2 = new ArrayList<NodesData>();
                        nodesDataList2.addAll(nodesDataList);
                        if (nodesDataList != null) {
                            TLog.d(LOG, " nodesDataList2 = " + nodesDataList.toString());
                            for (int i = 0; i < nodesDataList.size(); i++) {
                                // Replace the stored node having the gallery's node id, keeping its context
                                NodesData nodesData1 = nodesDataList.get(i);
                                int nodeId = nodesData1.getNode_id();
                                int galleryNodeId = galleryNodesData.getNode_id();
                                // Example: stored nodes have node_id 5, 7 and 9, and the gallery
                                // node has node_id 7. The result keeps nodes 5 and 9, and index 1
                                // becomes the gallery node carrying node 7's old context. No node
                                // is added when nothing matches.
                                if (nodeId == galleryNodeId) {
                                    TLog.d(LOG, " i = " + i + " , nodeId = " + nodeId + " ,  galleryNodeId = " + galleryNodeId + " , nodesData1.getContext() = " + nodesData1.getContext());
                                    galleryNodesData.setContext(nodesData1.getContext());
                                    nodesDataList2.set(i, galleryNodesData);
                                }
                            }
                        }
                        // The merged structure is saved before the string request, so its nodes
                        // and enums receive the translations.
                        auroraData.setNodes(nodesDataList2);
                        TLog.d(LOG, " auroraData = " + auroraData.toString());
                        if (auroraData != null) {
                            JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.AURORA_SETTING_STRUCTURE, auroraData);
                        }
                        // The request body for getString is built by StringDataHelper from the
                        // structure just saved.
                        HashSet<String> data = StringDataHelper.getAuroraAllString(auroraData);
                        final JSONObject jsonObject4 = StringDataHelper.stringInterfaceData(data);
                        getString(jsonObject4);
                    } else if (mCb != null) {
                        mCb.onError(-1);
                    }
                } else if (mCb != null) {
                    mCb.onError(-1);
                }
            }
        } catch (Exception e) {
            TLog.d(LOG, "  Gallery e = " + e.toString());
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

    /**
     * Last step of the chain. Like getString, it does nothing when getDevice() is null.
     */
    private void getCurrent() {
        TLog.d( LOG , " getCurrent = 接口 " );
        if (getDevice() != null) {
            final CurrentItem currentItem = new CurrentItem(getDevice(), new DeviceFunctions.TvCurrent.TvCurrentStateCallback() {
                @Override
                public void onSuccess(int nodeId, int selectedItem) {
                    TLog.d( LOG , " onSuccess nodeId = " + nodeId + " , selectedItem = " + selectedItem);
                    if (mCb != null) {
                        mCb.onSuccess(nodeId, selectedItem);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // A failed current-item request is not passed on as an error; mCb receives
                    // onSuccess(0, 0) instead. So once the string step succeeds, mCb never
                    // receives onError.
                    TLog.d( LOG , " getCurrent nodeId = 0 , selectedItem = 0");
                    if (mCb != null) {
                        mCb.onSuccess(0, 0);
                    }
                }
            });
            currentItem.getAsync();
        }
    }
}
