/*
 * Reads and sets whether the TV screen is on through the screenstate endpoint. getAsync sends a
 * GET, and setAsync sends a POST of {"screenstate":"On"} or {"screenstate":"Off"}; both expect a
 * reply. sendResponse decides how to read a reply from the type of the shared request object, so
 * the most recent call determines the branch. The nested SCREENSTATE enum maps between these texts
 * and states, and a screen-state field with accessors sits beside the request logic.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * File Name : TvScreenState
 *
 * Description : This class sends an HTTP request to TV to get/set screenstate
 *
 * ******************************************************************************
 */
public class TvScreenState extends JsonBaseCodec implements DeviceFunctions.TvScreenControl {
    private static final String LOG = TvScreenState.class.getSimpleName();
    private final TvScreenStateCallback mCb;
    /**
     * Starts as SCREENON; within this class only its getter and setter touch it.
     */
    private SCREENSTATE mCurrentScreenState = SCREENSTATE.SCREENON;

    public TvScreenState(final AppDevice device, final TvScreenStateCallback cb) {
        super(device);
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/screenstate");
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
        addToRequestQueue();
    }

    @Override
    public void setAsync(final boolean screenState) {
        TLog.i(LOG, "inside setAsync ,Screen ON Key sent:" + screenState);
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("screenstate", screenState ? "On" : "Off");
            addToRequestQueue();
        } catch (final JSONException e) {
            TLog.e(LOG, "setAsync Screenstate failed");
        }
    }

    @Override
    protected void sendResponse() {
        //TODO need to define error code
        if (!getResponse().isBIsSuccess()) {
            // Every failure is reported as -1, whatever the HTTP code.
            mCb.onError(-1);
        } else {
            // The request type set by the last getAsync or setAsync call picks the branch: a POST
            // needs only its success confirmed, while a GET carries the state to parse.
            if (getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
                mCb.onSuccess();
            } else {
                try {
                    TLog.i(LOG, "inside setScreenState ,sendResponse:" + getResponse().getJson());

                    boolean screenState = false;
                    SCREENSTATE state = null;


                    if (getResponse().getJson() != null) {
                        // The comparison ignores case. A value other than on or off leaves state
                        // null, and so does a reply without JSON, so the callback can receive
                        // null. A missing key throws and reaches onError(-1).
                        if (getResponse().getJson().getString("screenstate").equalsIgnoreCase("On")) {
                            screenState = true;
                            state = SCREENSTATE.SCREENON;
                        } else if (getResponse().getJson().getString("screenstate").equalsIgnoreCase("Off")) {
                            state = SCREENSTATE.SCREENOFF;
                        }
                    }
                    TLog.i(LOG, "Screen state  " + screenState);
                    mCb.onTVScreenStateReceived(state);
                } catch (final JSONException js) {
                    TLog.w(LOG, "JSONException:" + js.getMessage());
                    mCb.onError(-1);
                }
            }
        }
    }

    public SCREENSTATE getmCurrentScreenState() {
        return mCurrentScreenState;
    }

    public void setmCurrentScreenState(final SCREENSTATE mCurrentScreenState) {
        this.mCurrentScreenState = mCurrentScreenState;
    }

    public enum SCREENSTATE {
        /**
         * NOT_AVAILABLE carries an empty text and is never matched by getState; it serves only as
         * the fallback.
         */
        NOT_AVAILABLE(""),
        SCREENOFF("Off"),
        SCREENON("On");
        private final String mText;

        private SCREENSTATE(final String text) {
            this.mText = text;
        }

        public String getText() {
            return this.mText;
        }

        /**
         * Looks up a state by its text, ignoring case: "on" gives SCREENON and "OFF" gives
         * SCREENOFF. null, "" or any other text gives NOT_AVAILABLE, since equalsIgnoreCase
         * returns false for null.
         */
        public static SCREENSTATE getState(final String state) {
            if (SCREENOFF.getText().equalsIgnoreCase(state)) {
                return SCREENOFF;
            } else if (SCREENON.getText().equalsIgnoreCase(state)) {
                return SCREENON;
            }

            return NOT_AVAILABLE;
        }
    }
}
