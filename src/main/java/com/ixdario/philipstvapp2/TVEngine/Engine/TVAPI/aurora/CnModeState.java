/*
 * Reads and switches the on/off state of the TV's Ambilight cnmode entries through the JSON API
 * path /<jsonVersion>/ambilight/cnmode. getAsync queues a GET and setAsync queues a POST. Each
 * sets bIsSetCall first, and sendResponse uses that flag to decide whether the reply is a plain
 * acknowledgement or a list to parse into a map. Each path through sendResponse calls the callback
 * once. A setAsync whose body cannot be built queues nothing and calls nothing.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON implementation
 */
public class CnModeState extends JsonBaseCodec implements DeviceFunctions.TvAmbilightCnModeControl {
    /**
     * Set to false by getAsync and to true by setAsync just before queuing, so sendResponse reads
     * the reply according to the call made last on this instance.
     */
    private boolean bIsSetCall;
    /**
     * Callback method
     */
    private final DeviceFunctions.TvAmbilightCnModeControl.TvAmbilightCnModeStateCallback mCb;

    private static final String LOG = "CnModeState";

    /**
     * @param aDevice the Philips TV to which this class must communicate.
     * @param cb      Will be executed when results are back.
     */
    public CnModeState(AppDevice aDevice, DeviceFunctions.TvAmbilightCnModeControl.TvAmbilightCnModeStateCallback cb) {
        super(aDevice);
        final String jsonVersion = "/" + aDevice.getDbDevice().
                getJsonVersion();
        final String urlPath = jsonVersion + "/ambilight/cnmode";
        setURLPath(urlPath);
        mCb = cb;
        // The URL path is already set at this point, but a null callback still aborts
        // construction, because sendResponse calls mCb without null checks.
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    protected void sendResponse() {
        TLog.d(LOG, " bIsSetCall getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
        if (!getResponse().isBIsSuccess()) {
            mCb.onError(getResponse().getHttpCode());
            return;
        }
        if (bIsSetCall) {
            mCb.onSuccess();
        } else {
            try {
                JSONObject jsonObject = getResponse().getJson();
                TLog.d(LOG, " jsonObject = " + jsonObject);
                // A missing cnmode array or a non-object entry throws and is reported as
                // onError(-1). Example: [{modename:A,state:on},{modename:B,state:off}] gives
                // {A=true, B=false}. Only the exact lowercase "on" maps to true. An absent state
                // reads as an empty string and gives false, and a repeated modename keeps its last
                // entry.
                JSONArray jsonArray = jsonObject.getJSONArray("cnmode");
                Map<String, Boolean> map = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    String modeName = jsonObject2.optString("modename");
                    String powerState = jsonObject2.optString("state");
                    map.put(modeName, TextUtils.equals("on", powerState));
                }
                mCb.onTVAmbilightCnModeStateReceived(map);
            } catch (Exception e) {
                mCb.onError(-1);
            }
        }
    }

    @Override
    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        bIsSetCall = false;
        addToRequestQueue();
    }

    @Override
    public void setAsync(String modeName, boolean isPowerKeySent) {
        TLog.i(LOG, "inside setAsync ,Power Key sent:" + isPowerKeySent);

        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());

        try {
            getRequest().getJson().put("modename", modeName);
            getRequest().getJson().put("state", isPowerKeySent ? "on" : "off");
            bIsSetCall = true;
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync powerstate failed");
        }
    }
}
