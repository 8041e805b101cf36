/*
 * Reads and sets the TV's ambilight mode at "/<json version>/ambilight/mode". getAsync queues a
 * GET with no body, and setAsync queues a POST whose body is {"current": val}. Both calls reuse
 * the single request object inherited from JsonBaseCodec, so sendResponse branches on whichever
 * type that request currently holds. A successful GET hands the "current" value to the callback
 * and a successful POST calls onSuccess. Every failure reaches the callback as onError(-1), and
 * when the callback is null the results are only logged.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightMode extends JsonBaseCodec implements DeviceFunctions.ITvAmbilightMode {
    private final static String LOG = TvAmbilightMode.class.getSimpleName();
    private final DeviceFunctions.ITvAmbilightMode.IOnTvAmbilightMode mCb;

    public TvAmbilightMode(AppDevice dev, DeviceFunctions.ITvAmbilightMode.IOnTvAmbilightMode cb) {
        super(dev);

        // The path embeds the JSON API version stored for the device; a stored version of 6, for
        // example, gives "/6/ambilight/mode".
        final String jsonPath = "/" + dev.getDbDevice().getJsonVersion() + "/ambilight/mode";
        setURLPath(jsonPath);

        mCb = cb;
    }

    @Override
    public void getAsync() {
        TLog.i(LOG, "TVAmbilight mode GET request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Clearing the body keeps an object left by an earlier setAsync on the shared request from
        // being sent with the GET.
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    public void setAsync(String val) {
        TLog.i(LOG, "inside setAsync sending Ambilight mode to TV");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // A fresh object on each call keeps keys from an earlier POST out of this body.
        getRequest().setJson(new JSONObject());

        try {
            getRequest().getJson().put("current", val);
        } catch (JSONException e) {
            TLog.w(LOG, "Failed to create Ambilight mode " + e.getMessage());

        }

        addToRequestQueue();
    }


    @Override
    protected void sendResponse() {
        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET) {
            if (getResponse().isBIsSuccess()) {
                JSONObject obj = getResponse().getJson();
                if (obj != null) {
                    // optString yields an empty string when "current" is missing, so such a reply
                    // is delivered as an empty mode rather than as an error.
                    String currentMode = obj.optString("current");

                    if (mCb != null) {
                        mCb.onTvAmbilightModeReceived(currentMode);
                    }
                } else {
                    if (mCb != null) {
                        TLog.i(LOG, "Ambilight Mode is empty " + getResponse().getHttpCode());
                        mCb.onError(-1);
                    }
                }
            } else {
                if (mCb != null) {
                    TLog.i(LOG, "Ambilight Mode receive failed " + getResponse().getHttpCode());
                    mCb.onError(-1);
                }
            }
        } else {
            // Any type other than GET is taken as the reply to setAsync's POST.
            if (!getResponse().isBIsSuccess()) {
                TLog.i(LOG, "TV  ambilight Mode post failed");
                if (mCb != null) {
                    mCb.onError(-1);
                }
            } else {
                TLog.i(LOG, "TV  ambilight Mode post successful");
                if (mCb != null) {
                    mCb.onSuccess();
                }
            }
        }

    }
}
