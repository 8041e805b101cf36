/*
 * Switches ambilight power on or off via the versioned ambilight/power endpoint and interprets
 * replies. setAsync posts {"power": "On"} or {"power": "Off"} and marks the pending call as a set.
 * sendResponse reads and clears that mark. A successful set reply calls onSuccess, any other
 * successful reply is parsed for "powerstate", and every failure calls onError(-1). The callback
 * is mandatory, so no call to it is null-checked.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightState extends JsonBaseCodec implements DeviceFunctions.TvAmbilightControl
{
    private static final String LOG = TvAmbilightState.class.getSimpleName();
    /**
     * True from the moment setAsync queues a POST until the next response is handled; it tells
     * sendResponse not to expect a power-state body.
     */
    private boolean bIsSetCall;
    private final TvAmbilightStateCallback mCb;
    public TvAmbilightState(AppDevice d, TvAmbilightStateCallback callback)
    {
        super(d);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/ambilight/power");
        mCb = callback;

        // Throwing here guarantees mCb is non-null for the object's whole life.
        if(mCb == null)
        {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(boolean state)
    {
        String key =  state?"On":"Off";

        TLog.i(LOG,"inside setAsync ,Ambilight Key sent:"+state);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try  {
            getRequest().getJson().put("power", key);
            // The flag is set only after the body is built, so a failed put neither queues a
            // request nor marks a set.
            bIsSetCall = true;
            super.addToRequestQueue();
        }catch (JSONException e)
        {
            TLog.e(LOG, "setAsync powerstate failed");
        }
    }

    @Override
    protected void sendResponse()
    {
        // The flag is copied and reset before any callback runs, so each response consumes it
        // exactly once, including failed ones.
        boolean isSetCall = bIsSetCall;
        bIsSetCall = false;
        if(!getResponse().isBIsSuccess())
        {
            mCb.onError(-1);
        }
        else
        {
            if(isSetCall)
            {
                mCb.onSuccess();
            }
            else
            {
                boolean state;
                try
                {
                    // The value is true only for a body whose "powerstate" equals "On" exactly,
                    // case included; {"powerstate":"Off"} gives false. A null body also gives
                    // false, while a missing key throws and ends in onError(-1).
                    state = (getResponse().getJson() != null) && getResponse().getJson().getString("powerstate").equals("On");
                    TLog.i(LOG, "Ambilight state  " + state);
                    mCb.onTVAmbilightStateReceived(state);
                }
                catch (JSONException e)
                {
                    TLog.w(LOG,"JSONException:" + e.getMessage());
                    mCb.onError(-1);
                }
            }
        }
    }

}
