/*
 * Asks the TV to launch an application by posting an intent description to "/<json
 * version>/activities/launch". setAsync builds the body from an AppDetails: the action, an
 * optional component holding the class and package names, optional extras holding a query, and the
 * auth_appId. sendResponse maps the response's success flag to onSuccess, or to onAppLaunchError
 * with the HTTP code. It also runs directly when the queue refuses the request. The callback may
 * be null.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvApplicationLaunch extends JsonBaseCodec implements DeviceFunctions.TvActivityLaunch {
    private final static String LOG = TvApplicationLaunch.class.getSimpleName();
    private DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback mTvActivityLaunchCallback = null;

    public TvApplicationLaunch(AppDevice dev, DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback cb) {
        super(dev);
        final String jsonPath = "/" + dev.getDbDevice().getJsonVersion() + "/activities/launch";
        setURLPath(jsonPath);
        mTvActivityLaunchCallback = cb;
    }

    @Override
    public void setAsync(TvApplicationList.AppDetails val) {
        // val must not be null; getLabel is called on it before anything else.
        TLog.i(LOG, "inside setAsync sending activity launch request for: " + val.getLabel());
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {

            JSONObject intentObject = new JSONObject();
            // A full body looks like
            // {"intent":{"action":A,"component":{"className":C,"packageName":P},"extras":{"query":Q}},"auth_appId":I}.
            intentObject.put("action", val.getAction());

            // The component is added only when a package name exists. A null class name leaves its
            // key out, because JSONObject.put with a null value removes the key.
            if (val.getPackage() != null) {
                JSONObject subIntentObject = new JSONObject();
                subIntentObject.put("className", val.getClassName());
                subIntentObject.put("packageName", val.getPackage());
                intentObject.put("component", subIntentObject);

            }

            // The extras object is sent only when a query value is present.
            if (val.getQueryValue() != null) {
                JSONObject extrasObject = new JSONObject();
                extrasObject.put("query", val.getQueryValue());
                intentObject.put("extras", extrasObject);

            }

            TLog.d(LOG, " intentObject = " + intentObject);

            getRequest().getJson().put("intent", intentObject);
            getRequest().getJson().put("auth_appId", val.getId());
            // The request is queued only after the whole body is built. On a JSONException nothing
            // is sent and no callback fires. A request the queue refuses (the TV is offline) is
            // reported as a failed launch.
            if (!addToRequestQueue()) {
                sendResponse();
            }
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync launch activity failed");
        }

    }

    @Override
    protected void sendResponse() {
        // Success is judged by the success flag alone; the response body is not read.
        if (getResponse().isBIsSuccess()) {
            TLog.i(LOG, "TV application launch success");
            if (mTvActivityLaunchCallback != null) {
                mTvActivityLaunchCallback.onSuccess();
            }
        } else {
            TLog.i(LOG, "TV application launch failed");
            if (mTvActivityLaunchCallback != null) {
                mTvActivityLaunchCallback.onAppLaunchError(getResponse().getHttpCode());
            }
        }
    }
}
