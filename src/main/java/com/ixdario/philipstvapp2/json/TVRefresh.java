/*
 * Asks the TV to refresh its recordings through the versioned recordings/refresh endpoint, either
 * reading it with GET or triggering it with a POST that carries an empty JSON body. Both calls
 * reuse the base class request object: they set its type and body, record in bIsSetCall which call
 * was made, and queue it. The base class later calls sendResponse, which passes only success or
 * failure to the callback and never reads the response body.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TVRefresh extends JsonBaseCodec implements DeviceFunctions.OnTvRefresh
{
    private final static String LOG = TVRefresh.class.getSimpleName();
    private final TvRefreshCallback mCb;
    /**
     * Set by getAsync or setAsync just before queueing; sendResponse uses it only to choose the
     * log text.
     */
    private boolean bIsSetCall;

    public TVRefresh(AppDevice device,TvRefreshCallback cb)
    {
        super(device);
        // The path embeds the device's JSON API version, so device and its database record must be
        // non-null before the callback check is reached.
        setURLPath("/" + device.getDbDevice().getJsonVersion()+ "/recordings/refresh");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }


    @Override
    public void getAsync()
    {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Clearing the body stops a JSON object left by an earlier setAsync from going out with
        // the GET.
        getRequest().setJson(null);
        bIsSetCall = false;
        addToRequestQueue();
    }

    @Override
    public void setAsync()
    {
        TLog.i(LOG, "inside setAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // An empty object is the whole body, since the POST itself is the refresh trigger.
        getRequest().setJson(new JSONObject());
        bIsSetCall = true;
        addToRequestQueue();
    }


    @Override
    protected void sendResponse() {
        if (!getResponse().isBIsSuccess()) {
            if (bIsSetCall) {
                TLog.i(LOG, "POST refresh failed");
            } else {
                TLog.i(LOG, "GET refresh failed");
            }
            // Any failure reports false and any success reports true, so the callback cannot tell
            // a GET result from a POST result.
            mCb.onTVRefreshStateReceived(false);
        } else {
            if (bIsSetCall) {
                TLog.i(LOG, "POST REFRESH SUCCESSFUL");
                mCb.onTVRefreshStateReceived(true);
            } else {
                TLog.i(LOG, "GET REFRESH SUCCESSFUL");
                mCb.onTVRefreshStateReceived(true);
            }
        }
    }

}
