/*
 * Builds a translation request with AmbilightParsingUtility from string ids, language, country
 * code and restrictions, and posts it to the strings endpoint of the device's JSON API version.
 * The reply is parsed into a string-id-to-translation map for the required callback. setAsync
 * records whether English was requested and queues the request; sendResponse runs later and passes
 * that flag back. The map is a field that is never cleared, so translations from earlier replies
 * on the same instance stay in it alongside new ones.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests translations of string ids from the TV and hands them to the callback.
 */
public class TvStrings extends JsonBaseCodec implements DeviceFunctions.StringsControl {

    private static final String         LOG         = TvStrings.class.getSimpleName();
    private final DeviceFunctions.StringsControl.IStrings mCb;
    /**
     * Set by each setAsync call and passed back unchanged as the last argument of
     * onStringsReceived.
     */
    private boolean mIsEnglishStringRequested = false;


    private final HashMap<String, String> mStringIdToTranslationMap = new HashMap<String, String>();
    public TvStrings(AppDevice device, DeviceFunctions.StringsControl.IStrings cb) {
        super(device);
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/strings");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(String []stringIds, String language,String countryCode,String restrictions,boolean isEnglishStringRequested) {
        TLog.i(LOG,"inside setAsync of Ambilight Strings");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // This empty body is replaced below when ids are given; otherwise nothing is queued.
        getRequest().setJson(new JSONObject());
        mIsEnglishStringRequested =isEnglishStringRequested;

        if(stringIds != null){
            JSONObject obj= AmbilightParsingUtility.frameStringTranslationRequest(stringIds,language,countryCode,restrictions);
            TLog.i(LOG,"strings requested: "+obj.toString());
            getRequest().setJson(obj);
            addToRequestQueue();
        } else {
            // A null id array ends here without any callback.
            TLog.i(LOG,"required strings object is null");
        }
    }

    @Override
    protected void sendResponse() {
        TLog.i(LOG,"response recieved");
        // Only POST replies are handled; a reply with any other request type produces no callback.
        if(getRequest().getType() == DownloadRequestInfo.RequestType.POST ) {

            if(getResponse().isBIsSuccess()) {
                JSONObject stringObject = getResponse().getJson();
                if(stringObject!= null) {
                    // onStringsReceived fires only for a successful POST reply with a "translations"
                    // array. Any other POST reply gives onStringsError(-1), and the raw response string
                    // is passed along on success.
                    JSONArray translationObjectArray = stringObject.optJSONArray("translations");
                    if(translationObjectArray != null){
                        for(int i = 0;i< translationObjectArray.length();i++){
                            JSONObject translationObject =translationObjectArray.optJSONObject(i);
                            if(translationObject != null) {
                                // optString returns "" for a missing key, so an entry without
                                // string_id is stored under "", and a repeated id keeps the later
                                // translation.
                                String id = translationObject.optString("string_id");
                                String translation = translationObject.optString("string_translation");
                                mStringIdToTranslationMap.put(id, translation);
                                TLog.i(LOG, "added to list: " + id+" "+"translation: "+translation);
                            }

                        }
                        // The same map object is handed over each time, so the callback sees later
                        // additions unless it copies the map.
                        if(mCb != null)
                            mCb.onStringsReceived(mStringIdToTranslationMap,getResponse().getResponseStr(),true,mIsEnglishStringRequested);
                    }else{

                        TLog.i(LOG, "translations object is null");
                        if(mCb != null)
                            mCb.onStringsError(-1);
                    }

                } else if(mCb != null) {
                    mCb.onStringsError(-1);
                }
            } else if(mCb != null) {
                mCb.onStringsError(-1);
            }

        }
    }
}
