/*
 * Turns the response to a request on the "/<jsonVersion>/system/epgsource" path into callback
 * calls. The constructor fixes the path from the device's JSON version and rejects a null
 * callback. sendResponse then checks, in order, request failure, set mode, and the JSON body,
 * calling onError(-1) or onSuccess.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

/**
 * This call is used for getting or setting of current epg source.
 */
public class TvEpgSource extends JsonBaseCodec implements DeviceFunctions.TvSystemEpgSource {

    private static final String LOG = "TvEpgSource";
    private final TvSystemEpgSourceCallback mTVEPGSourceCallback;
    /**
     * When true, sendResponse reports onSuccess(null) without reading any body.
     */
    private boolean bIsSetCall;

    public TvEpgSource(AppDevice device, final TvSystemEpgSourceCallback callback) {
        super(device);
        mTVEPGSourceCallback = callback;
        int mTvJsonVersion = device.getDbDevice().getJsonVersion();
        setURLPath("/" + mTvJsonVersion + "/system/epgsource");
        if (mTVEPGSourceCallback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {

    }

    @Override
    public void setAsync() {

    }
    /**
     * Handle given response for this request.
     */
    @Override
    protected void sendResponse() {

        // Failure is checked before the set flag, so a failed set also ends in onError(-1).
        if (!getResponse().isBIsSuccess()) {
            mTVEPGSourceCallback.onError(-1);
            return;
        }

        if (bIsSetCall) {
            mTVEPGSourceCallback.onSuccess(null);
            return;
        }

        if (getResponse().getJson() != null) {
            try {
                TLog.i(LOG, "sendResponse() called,JSON Response:" + getResponse().getJson());
                // getString throws JSONException if "epgsource" is absent, and that becomes
                // onError(-1).
                String epgsourceResponse = getResponse().getJson().getString("epgsource");
                mTVEPGSourceCallback.onSuccess(epgsourceResponse);
            } catch (JSONException e) {
                TLog.w(LOG, "Error:" + e.getMessage());
                mTVEPGSourceCallback.onError(-1);
            }
        }else{
            // A successful get with no JSON body is also reported as onError(-1).
            mTVEPGSourceCallback.onError(-1);
        }
    }
}
