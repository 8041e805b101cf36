/*
 * Sends a POST to the device's alexa/state endpoint with the body {"alexastate":"mictapped"} and
 * reports the outcome to an optional callback. The endpoint path carries the device's JSON API
 * version. The constructor fixes the path, setPostAsync builds and queues the request, and the
 * base class later calls sendResponse once the reply arrives.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvPostAlexaState extends JsonBaseCodec implements DeviceFunctions.SetAlexaState{

    private static final String LOG = TvPostAlexaState.class.getSimpleName();

    /**
     * May be null; every use of the callback is guarded, so the request still goes out without
     * one.
     */
    private DeviceFunctions.SetAlexaState.SetAlexaStateSettings mCb;

    public TvPostAlexaState(AppDevice device,DeviceFunctions.SetAlexaState.SetAlexaStateSettings cb) {
        super(device);
        mCb = cb;
        TLog.d(LOG,"jdoe PATH = /"+device.getDbDevice().getJsonVersion()+"/alexa/state");
        setURLPath("/"+device.getDbDevice().getJsonVersion()+"/alexa/state");
    }

    @Override
    public void setPostAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());

        try {
            getRequest().getJson().put("alexastate","mictapped");
            TLog.i(LOG,"jdoe time sending TvPostAlexaState: "+getRequest().getJson().toString());
        } catch (JSONException e) {
            TLog.e(LOG,"setAsync Tv update Settings failed failed");
            // On a JSON error nothing is queued and the callback is never told.
            return;
        }
        getRequest().getJson().toString();
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if(getResponse().isBIsSuccess()) {
            if(mCb!=null)
                mCb.onSuccess();

            TLog.d(LOG,"jdoe time success ");

        } else {
            TLog.d(LOG,"jdoe time failed ");
            if(mCb!=null)
                mCb.onError(getResponse().getHttpCode());
        }
    }
}
