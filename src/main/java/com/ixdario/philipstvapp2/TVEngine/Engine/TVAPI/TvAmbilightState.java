/*
 * Switches the TV's ambilight power and reports its power state at "/<json
 * version>/ambilight/power". setAsync posts {"power": "On"} or {"power": "Off"} and raises
 * bIsSetCall, so the shared sendResponse can tell a POST reply from a state read. The flag is
 * cleared on every response. The constructor rejects a null callback, so sendResponse calls it
 * without checks.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightState extends JsonBaseCodec implements DeviceFunctions.TvAmbilightControl {
    private final static String LOG = TvAmbilightState.class.getSimpleName();
    /**
     * True from the moment a POST is queued until its response is handled; when false, a response
     * is read as a state query.
     */
    private boolean bIsSetCall;
    private final DeviceFunctions.TvAmbilightControl.TvAmbilightStateCallback mCb;

    public TvAmbilightState(AppDevice dev, DeviceFunctions.TvAmbilightControl.TvAmbilightStateCallback cb) {
        super(dev);
        final String jsonPath = "/" + dev.getDbDevice().getJsonVersion() + "/ambilight/power";
        setURLPath(jsonPath);
        mCb = cb;

        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }


    @Override
    public void setAsync(boolean val) {
        TLog.i(LOG, "inside setAsync ,Ambilight Key sent:" + val);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        // The POST requires no response body; sendResponse checks only its success flag.
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());

        try {
            getRequest().getJson().put("power", (val ? "On" : "Off"));
            // The flag is raised only after the body is built; on a JSONException nothing is
            // queued and no callback fires.
            bIsSetCall = true;
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync powerstate failed");
        }

    }

    @Override
    protected void sendResponse() {
        // The flag is copied and reset before the failure check, so a failed reply clears it too.
        final boolean wasSetCall = bIsSetCall;
        bIsSetCall = false;
        if (!getResponse().isBIsSuccess()) {
            mCb.onError(-1);
            return;
        }

        if (wasSetCall) {
            mCb.onSuccess();
        } else {
            try {
                // A null body gives false. A body without "powerstate" throws and becomes
                // onError(-1). Only the exact string "On" gives true, so "on" or "Off" both give
                // false.
                boolean isAmbilightOn = (getResponse().getJson() != null) &&
                                        (getResponse().getJson().getString("powerstate").equals("On"));
                TLog.i(LOG, "Ambilight state  " + isAmbilightOn);
                mCb.onTVAmbilightStateReceived(isAmbilightOn);
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());
                mCb.onError(-1);
            }
        }

    }
}
