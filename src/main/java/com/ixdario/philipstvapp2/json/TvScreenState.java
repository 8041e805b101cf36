/*
 * Reads and sets the TV's screen on/off state through the screenstate endpoint of the device's
 * JSON API version. getAsync queues a GET, setAsync queues a POST with {"screenstate":"On"|"Off"},
 * and sendResponse tells the two apart by the request's stored type rather than by a flag. The
 * SCREENSTATE enum pairs each state with the text the TV uses. mCurrentScreenState is a separate
 * holder that is read and written only through its getter and setter.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvScreenState extends JsonBaseCodec implements DeviceFunctions.TvScreenControl {

    private final DeviceFunctions.TvScreenControl.TvScreenStateCallback mCb;
    private static final String LOG = TvScreenState.class.getSimpleName();

    /**
     * Starts as SCREENON; the response handling never changes it.
     */
    private  SCREENSTATE mCurrentScreenState = SCREENSTATE.SCREENON;

    public enum SCREENSTATE {
        NOT_AVAILABLE(""),
        SCREENOFF("Off"),
        SCREENON("On");

        private final String mText;

        SCREENSTATE(String mText) {
            this.mText = mText;
        }

        public String getText() {
            return this.mText;
        }

        /**
         * Matching ignores case, and anything else, including null, gives NOT_AVAILABLE; e.g.
         * "off" gives SCREENOFF and "Standby" gives NOT_AVAILABLE.
         */
        public static SCREENSTATE getState(String text) {
            if (SCREENOFF.getText().equalsIgnoreCase(text)) {
                return SCREENOFF;
            }
            if(SCREENON.getText().equalsIgnoreCase(text)) {
                return SCREENON;
            }
            return NOT_AVAILABLE;
        }
    }


    public TvScreenState(AppDevice device, DeviceFunctions.TvScreenControl.TvScreenStateCallback cb) {
        super(device);
        setURLPath("/"+device.getDbDevice().getJsonVersion()+"/screenstate");
        mCb = cb;
        if(mCb == null) {
            // Rejecting null here lets sendResponse call the callback without checks.
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    public void setAsync(boolean on) {
        TLog.i(LOG, "inside setAsync ,Screen ON Key sent:"+on);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());

        try {
            getRequest().getJson().put("screenstate",on?"On":"Off");
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync Screenstate failed");
            return;
        }
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if(!getResponse().isBIsSuccess()) {
            // Failures report -1 rather than the HTTP code.
            mCb.onError(-1);
            return;
        }

        // Relies on the request still holding the type set by the last getAsync or setAsync call.
        if(getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
             mCb.onSuccess();
        } else {
            // It is a GET
            try {
                TLog.i(LOG, "inside setScreenState ,sendResponse:"+getResponse().getJson());
                boolean on = false;
                SCREENSTATE state= null;
                if(getResponse().getJson()!=null) {
                    // getString throws when "screenstate" is missing, and the catch then reports
                    // -1.
                    if(getResponse().getJson().getString("screenstate").equalsIgnoreCase("On")){
                        on=true;
                        state = SCREENSTATE.SCREENON;
                    }
                    else if(getResponse().getJson().getString("screenstate").equalsIgnoreCase("Off")){
                        state = SCREENSTATE.SCREENOFF;
                    }
                }


                TLog.i(LOG, "Screen state  " + on);
                // state stays null when the body is null or the value is neither On nor Off, and
                // the callback then receives null.
                mCb.onTVScreenStateReceived(state);
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());
                mCb.onError(-1);
            }
        }
    }

    public SCREENSTATE getmCurrentScreenState() {
        return mCurrentScreenState;

    }

    public void setmCurrentScreenState(SCREENSTATE mCurrentScreenState) {
        this.mCurrentScreenState = mCurrentScreenState;
    }
}
