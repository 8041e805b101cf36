/*
 * Reads or switches the TV's Hue power setting with one GET or POST on a shared request.
 * sendResponse uses that request's type to decide between onSuccess for a write and a parsed
 * on/off state for a read. Replies are dropped when no listener was given.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets or sets whether the TV drives the Hue lamps with Ambilight: "/{version}/huelamp/power",
 * {"power":"On"|"Off"}. A read reports the state, a write reports onSuccess.
 */
public class TvHuePowerState extends JsonBaseCodec {
    private static final String LOG = TvHuePowerState.class.getSimpleName();
    private final ITvHuePowerStateReceived mListener;

    public interface ITvHuePowerStateReceived {
        void onTvHuePowerStateReceived(boolean isPowerOn);

        void onSuccess();

        void onError(int errorCode);
    }

    public TvHuePowerState(AppDevice device, ITvHuePowerStateReceived listener) {
        super(device);
        mListener = listener;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/huelamp/power");
    }

    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    public void setAsync(boolean power) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            // The boolean becomes the TV's strings: true sends "On" and false sends "Off".
            getRequest().getJson().put("power", power ? "On" : "Off");
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync failed: " + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (mListener == null) {
            return;
        }
        if (!getResponse().isBIsSuccess()) {
            // Failures pass the HTTP code; a successful GET without a body falls through to -1
            // below.
            mListener.onError(getResponse().getHttpCode());
        } else if (getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
            mListener.onSuccess();
        } else if (getResponse().getJson() != null) {
            // Only "On", in any letter case, reads as on; "Off", any other text or a missing field
            // (optString gives "") all read as off.
            mListener.onTvHuePowerStateReceived("On".equalsIgnoreCase(getResponse().getJson().optString("power")));
        } else {
            mListener.onError(-1);
        }
    }
}
