/*
 * Reads and changes the TV's power state through the powerstate endpoint. getAsync issues a GET.
 * The two setAsync overloads POST a "powerstate" value: "On" or "Standby" from a boolean, or the
 * text of a PowerState. The bIsSetCall flag is written just before each request is queued. It
 * tells sendResponse whether to report a bare success or parse the state from the reply, so it
 * reflects only the most recent call on this instance.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * File Name : TvPowerState
 *
 * Description : This class sends an HTTP request to TV to get/set powerstate
 *
 * ******************************************************************************
 */
public class TvPowerState extends JsonBaseCodec implements DeviceFunctions.TvPowerControl {
    private static final String LOG = TvPowerState.class.getSimpleName();
    private final TvPowerStateCallback mCb;
    /**
     * True after a setAsync overload queued a POST, false after getAsync.
     */
    private boolean bIsSetCall;

    public TvPowerState(final AppDevice device, final TvPowerStateCallback cb) {
        super(device);
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/powerstate");
        mCb = cb;

        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        bIsSetCall = false;
        addToRequestQueue();
    }

    @Override
    public void setAsync(final boolean powerState) {
        TLog.i(LOG, "inside setAsync ,Power Key sent:" + powerState);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        // This overload marks the reply as not required, unlike setAsync(PowerState) below, which
        // requires one.
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("powerstate", powerState ? "On" : "Standby");
            bIsSetCall = true;
            addToRequestQueue();
        } catch (final JSONException e) {
            TLog.e(LOG, "setAsync powerstate failed");
        }
    }

    @Override
    public void setAsync(final PowerState state) {
        TLog.i(LOG, "inside setAsync ,Power Key sent:" + state);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            // The value sent is state.toString(), so the text on the wire follows however
            // PowerState renders itself.
            getRequest().getJson().put("powerstate", state.toString());
            bIsSetCall = true;
            addToRequestQueue();
        } catch (final JSONException e) {
            TLog.e(LOG, "setAsync powerstate failed");
        }
    }

    @Override
    protected void sendResponse() {
        if (mCb == null) {
            return;
        }
        if (!getResponse().isBIsSuccess()) {
            // Failures pass the HTTP code straight to the callback.
            mCb.onError(getResponse().getHttpCode());
        } else {
            if (bIsSetCall) {
                mCb.onSuccess();
            } else {
                PowerState responsePowerState = null;
                try {
                    String strState = null;
                    if (getResponse().getJson() != null) {
                        // getString throws when the key is missing; the catch below reports that
                        // as error -1, the same code used for a reply with no JSON body.
                        strState = getResponse().getJson().getString("powerstate");
                    }
                    if (strState != null) {
                        // Matching is case-sensitive: "On" and "Standby" map directly, and every
                        // other string, including "on" or "standby", becomes StandbyKeep.
                        if (strState.equals("On"))
                            responsePowerState = PowerState.On;
                        else if (strState.equals("Standby"))
                            responsePowerState = PowerState.Standby;
                        else
                            responsePowerState = PowerState.StandbyKeep;

                        TLog.i(LOG, "Power state  " + responsePowerState);
                        mCb.onTVPowerStateReceived(responsePowerState);
                    } else {
                        mCb.onError(-1);
                    }
                } catch (final JSONException js) {
                    TLog.w(LOG, "JSONException:" + js.getMessage());
                    mCb.onError(-1);
                }

            }
        }
    }
}
