/*
 * Tells the TV that the Alexa microphone was tapped by posting {"alexastate":"mictapped"} to
 * alexa/state under the device's JSON API version. setPostAsync builds and queues the request.
 * sendResponse reports success, or the HTTP code of a failure, to the callback. The callback may
 * be null, and then the outcome is only logged.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvPostAlexaState extends JsonBaseCodec implements DeviceFunctions.SetAlexaState{
    private static final String LOG = TvPostAlexaState.class.getSimpleName();
    /**
     * Not checked in the constructor; sendResponse tests it before every use.
     */
    private SetAlexaStateSettings mCb;

    @Override
    public void setPostAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("alexastate", "mictapped");

            TLog.i(LOG, "kpm time sending TvPostAlexaState: " + getRequest().getJson().toString() );
            getRequest().getJson().toString();
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync Tv update Settings failed failed");
        }
    }

    @Override
    protected void sendResponse() {
        if(getResponse().isBIsSuccess()){
            if(mCb != null) {
                mCb.onSuccess();
            }
            TLog.d(LOG, "kpm time success ");
        }else {
            TLog.d(LOG, "kpm time failed ");
            if(mCb != null) {
                // The raw HTTP code is passed through, unlike the fixed -1 that TvScreenState
                // reports.
                mCb.onError(getResponse().getHttpCode());
            }
        }
    }

    public TvPostAlexaState(final AppDevice device, final SetAlexaStateSettings cb) {
        super(device);
        mCb = cb;
        TLog.d(LOG, "kpm PATH = /" + device.getDbDevice().getJsonVersion() + "/alexa/state");
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/alexa/state");
    }
}
