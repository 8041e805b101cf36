/*
 * Reads and sets the TV's power state through the powerstate endpoint of the device's JSON API
 * version. getAsync queues a GET, and either setAsync queues a POST with a "powerstate" body. The
 * base class then calls sendResponse, which uses the bIsSetCall flag left by the last request
 * method to decide whether the reply is a plain acknowledgement or a state to parse. Because the
 * flag is a single field, each reply is read according to whichever call ran last on this
 * instance.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvPowerState extends JsonBaseCodec implements DeviceFunctions.TvPowerControl {

    private static final String LOG = TvPowerState.class.getSimpleName();
    private final DeviceFunctions.TvPowerControl.TvPowerStateCallback mCb;

    /**
     * True after a POST body was built and false after a GET; sendResponse reads it to pick the
     * success path.
     */
    private boolean bIsSetCall;

    public TvPowerState(AppDevice device, DeviceFunctions.TvPowerControl.TvPowerStateCallback cb) {
        super(device);
        setURLPath("/"+device.getDbDevice().getJsonVersion()+"/powerstate");
        mCb = cb;
        if(mCb == null) {
            // Rejecting null here lets sendResponse call the callback without null checks.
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
    public void setAsync(boolean state) {
        TLog.i(LOG, "inside setAsync ,Power Key sent:"+state);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        // This variant marks the response as not required, while the enum variant below asks for
        // one.
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());

        try {
            // true sends "On" and false sends "Standby".
            getRequest().getJson().put("powerstate",state?"On":"Standby");
            bIsSetCall = true;
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync powerstate failed");
            return;
        }
        addToRequestQueue();
    }

    @Override
    public void setAsync(DeviceFunctions.TvPowerControl.PowerState state) {
        TLog.i(LOG, "inside setAsync ,Power Key sent:"+state );
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());

        try {
            // Sends the enum's toString as the value; on a later GET, sendResponse maps "On" and
            // "Standby" back and every other string to StandbyKeep.
            getRequest().getJson().put("powerstate",state.toString());
            bIsSetCall = true;
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync powerstate failed");
            return;
        }
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if(!getResponse().isBIsSuccess()) {
            mCb.onError(getResponse().getHttpCode());
            return;
        }
        if(bIsSetCall) {
            mCb.onSuccess();
        } else {
            // It is a get call
            try {
                String tmp = null;
                if(getResponse().getJson()!=null) {
                    // getString throws when the key is absent, which lands in the catch and
                    // reports -1.
                    tmp = getResponse().getJson().getString("powerstate");
                }
                if(tmp!=null) {
                    DeviceFunctions.TvPowerControl.PowerState state;
                    if (tmp.equals("On")) {
                        state = DeviceFunctions.TvPowerControl.PowerState.On;
                    } else if(tmp.equals("Standby")) {
                        state = DeviceFunctions.TvPowerControl.PowerState.Standby;
                    } else {
                        // Any other value, e.g. "StandbyKeep" or an unexpected string, becomes
                        // StandbyKeep.
                        state = DeviceFunctions.TvPowerControl.PowerState.StandbyKeep;
                    }
                    TLog.i(LOG, "Power state  " + state);
                    mCb.onTVPowerStateReceived(state);
                } else {
                    // A successful GET whose body is null ends here with -1.
                    mCb.onError(-1);
                }
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());
                mCb.onError(-1);
            }
        }
    }
}
