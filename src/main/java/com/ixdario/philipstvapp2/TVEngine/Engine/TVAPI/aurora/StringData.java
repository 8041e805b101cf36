/*
 * Asks the TV to translate a set of string ids by posting the given JSON to the versioned
 * "/strings" path. It then hands the response's "translations" array to the callback as a map from
 * string_id to string_translation. setAsync queues the POST, and the base codec later calls
 * sendResponse with the result.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringData extends JsonBaseCodec implements DeviceFunctions.TvString {
    private static final String LOG = StringData.class.getSimpleName();
    private final TvStringCallback mCb;

    public StringData(AppDevice device,TvStringCallback cb) {
        super(device);
        String versionUrl = "/"+ device.getDbDevice().getJsonVersion()+"/strings";
        setURLPath(versionUrl);
        // No null check is made here; every callback use below is guarded, so a null callback only
        // drops the result.
        this.mCb = cb;
    }


    @Override
    public void setAsync(JSONObject json) {
        // json must be non-null, since it is logged with toString before the request is built.
        TLog.d(LOG, " getString /string  = "+json.toString());
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(json);

        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        TLog.d(LOG, " bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
        if(!getResponse().isBIsSuccess()){
            if (mCb !=null)
                mCb.onError(getResponse().getHttpCode());
            return;
        }
        try {
            JSONObject jsonObject = getResponse().getJson();
            TLog.d(LOG, " yehf jsonObject = " + jsonObject);
            // getJSONArray throws when "translations" is missing, which the catch reports as
            // onError(-1).
            JSONArray translations = jsonObject.getJSONArray("translations");
            Map<String,String> transMap = new HashMap<>();
            for (int i=0;i<translations.length();i++){
                JSONObject translation = translations.getJSONObject(i);
                // optString gives an empty string for a missing key instead of throwing. Repeated
                // string ids keep the last translation: entries "x" to "A" and then "x" to "B"
                // leave "x" mapped to "B".
                transMap.put(translation.optString("string_id"),translation.optString("string_translation"));
            }
            if (mCb !=null){
                TLog.d(LOG, " map = "+transMap.toString());
                mCb.onSuccess(transMap);
            }
        } catch (Exception e) {
            TLog.d(LOG, " StringData  e = "+e.toString());
            if (mCb !=null)
                mCb.onError(-1);
        }
    }

}
