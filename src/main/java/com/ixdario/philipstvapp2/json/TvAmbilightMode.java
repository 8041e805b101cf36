/*
 * Reads and sets the TV's ambilight mode through the versioned ambilight/mode endpoint. getAsync
 * queues a GET, and setAsync queues a POST whose body is {"current": mode}. Both responses return
 * through sendResponse, which branches on the type last set on the request. A successful GET with
 * a body passes the "current" string to onTvAmbilightModeReceived, a successful POST calls
 * onSuccess, and every failure calls onError(-1). The callback may be null, in which case results
 * are only logged or dropped.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightMode extends JsonBaseCodec implements DeviceFunctions.ITvAmbilightMode
{
    /**
     * Optional listener: null is accepted, and each use below is guarded.
     */
    private final IOnTvAmbilightMode mCb;
    private static final String LOG = TvAmbilightMode.class.getSimpleName();

    public TvAmbilightMode(AppDevice d,IOnTvAmbilightMode callback)
    {
        super(d);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/ambilight/mode");
        mCb = callback;
    }

    @Override
    public void getAsync()
    {
        TLog.i(LOG,"TVAmbilight mode GET request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        super.addToRequestQueue();
    }

    @Override
    public void setAsync(String mode)
    {
        TLog.i(LOG,"inside setAsync sending Ambilight mode to TV");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // A new object is used on each call so keys from an earlier body never carry over.
        getRequest().setJson(new JSONObject());
        try
        {
            getRequest().getJson().put("current", mode);
        }
        catch (JSONException e)
        {
            // The request is still queued after this failure, carrying whatever the body holds at
            // that point.
            TLog.w(LOG, "Failed to create Ambilight mode " + e.getMessage());
        }

        super.addToRequestQueue();
    }

    @Override
    protected void sendResponse(){
        // Any type other than GET is handled as the POST queued by setAsync.
        if(getRequest().getType() == DownloadRequestInfo.RequestType.GET)
        {
            if(getResponse().isBIsSuccess())
            {
                JSONObject json = getResponse().getJson();
                if(json != null)
                {
                    // optString yields an empty string rather than throwing when "current" is
                    // missing, so the listener still gets a call.
                    String mode = json.optString("current");

                    if(mCb != null)
                        mCb.onTvAmbilightModeReceived(mode);
                }
                else
                {
                    // A successful reply with no body counts as an error; the HTTP code is only
                    // logged, and the listener gets -1.
                    if(mCb != null)
                    {
                        TLog.i(LOG, "Ambilight Mode is empty " + getResponse().getHttpCode());
                        mCb.onError(-1);
                    }
                }
            }
            else
            {
                if(mCb != null)
                {
                    TLog.i(LOG, "Ambilight Mode receive failed " + getResponse().getHttpCode());
                    mCb.onError(-1);
                }
            }
        }
        else
        {
            // POST outcome: the body is not read, only the success flag.
            if(getResponse().isBIsSuccess())
            {
                TLog.i(LOG, "TV  ambilight Mode post successful");
                if(mCb != null)
                    mCb.onSuccess();
            }
            else
            {
                TLog.i(LOG, "TV  ambilight Mode post failed");
                if(mCb != null)
                    mCb.onError(-1);
            }
        }
    }
}
