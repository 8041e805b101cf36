/*
 * Fetches the TV's current activity with a GET and hands its id string to a callback; getAsync
 * queues the request and sendResponse parses the reply.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;

public class TvCurrentActivity extends JsonBaseCodec {
    private static final String LOG = TvCurrentActivity.class.getSimpleName();
    private final TvCurrentActivityCallback mCb;

    public TvCurrentActivity(AppDevice appDevice, TvCurrentActivityCallback cb) {
        super(appDevice);
        // The path uses a fixed version 1, unlike the endpoints that read the device's JSON
        // version.
        setURLPath("/1/activities/current");
        this.mCb = cb;
        if(cb == null){
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess() == false) {
            // Any request failure is reported as -1, not as the response's HTTP code.
            mCb.onError(-1);
            return;
        }

        try {
            // A successful reply with no JSON body produces no callback at all.
            if(getResponse().getJson() != null){
                // A body without an "id" entry throws here and is reported as error -1.
                String activityId = getResponse().getJson().getString("id");
                TLog.i(LOG, "current acivity "+activityId);
                mCb.onTVCurrentActivityReceived(activityId);
            }
        } catch (JSONException e) {
            TLog.w(LOG, "JSONException:" + e.getMessage());
            mCb.onError(-1);
        }
    }

    public interface TvCurrentActivityCallback {
        void onTVCurrentActivityReceived(String id);

        void onError(int httpCode);
    }

}
