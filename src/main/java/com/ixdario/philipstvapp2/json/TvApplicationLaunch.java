/*
 * Asks the TV to launch an app by posting an intent description, built from a
 * TvApplicationList.AppDetails, to the versioned activities/launch endpoint. The body looks like
 * {"intent": {"action", optional "component": {"className", "packageName"}, optional "extras":
 * {"query"}}, "auth_appId": id}. sendResponse reports success through onSuccess and failure
 * through onAppLaunchError with the HTTP code. The callback may be null.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvApplicationLaunch extends JsonBaseCodec implements DeviceFunctions.TvActivityLaunch
{

    private static final String LOG = TvApplicationLaunch.class.getSimpleName();
    /**
     * Optional listener; both callbacks are null-checked.
     */
    private TvActivityLaunchCallback mTvActivityLaunchCallback =null;
    public TvApplicationLaunch(AppDevice d, TvActivityLaunchCallback callback)
    {
        super(d);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/activities/launch");
        mTvActivityLaunchCallback = callback;
    }

    @Override
    public void setAsync(TvApplicationList.AppDetails app)
    {
        // app must be non-null, since it is dereferenced before anything else.
        TLog.i(LOG,"inside setAsync sending activity launch request for: " + app.getLabel());

        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try
        {
            JSONObject intentObject = new JSONObject();
            intentObject.put("action",app.getAction());

            // The component is added only when a package is known, so an app with a package and no
            // query gets "component" and no "extras".
            if(app.getPackage() != null)
            {
                JSONObject componentObject = new JSONObject();
                componentObject.put("className", app.getClassName());
                componentObject.put("packageName",app.getPackage());
                intentObject.put("component", componentObject);
            }
            if(app.getQueryValue() != null)
            {
                JSONObject extraObject = new JSONObject();
                extraObject.put("query", app.getQueryValue());
                intentObject.put("extras", extraObject);
            }
            TLog.d(LOG, " intentObject = " + intentObject);
            getRequest().getJson().put("intent", intentObject);
            getRequest().getJson().put("auth_appId", app.getId());
            // Queued only after every put succeeds; a JSONException logs and sends nothing.
            addToRequestQueue();
        }
        catch (JSONException e)
        {
            TLog.e(LOG, "setAsync launch activity failed");
        }
    }

    @Override
    protected void sendResponse()
    {
        // A failure passes the response's HTTP code to the listener instead of a fixed -1.
        if(!getResponse().isBIsSuccess())
        {
            TLog.i(LOG, "TV application launch failed");
            if(mTvActivityLaunchCallback != null)
                mTvActivityLaunchCallback.onAppLaunchError(getResponse().getHttpCode());

        }
        else
        {
            TLog.i(LOG, "TV application launch success");
            if(mTvActivityLaunchCallback != null)
                mTvActivityLaunchCallback.onSuccess();
        }
    }
}
