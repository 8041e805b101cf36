/*
 * Reads or sets whether the TV's on-screen keyboard is visible, through the base codec's request
 * queue at the input/onscreenkeyboard/visible path. A GET asks for a reply, which sendResponse
 * turns into onSuccess(true/false) or onError. A POST of show or hide expects no reply.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvOskbVisibility extends JsonBaseCodec {

    private final static String LOG = TvOskbVisibility.class.getSimpleName();

    private final DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback mCb;

    public TvOskbVisibility(AppDevice device, DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback cb) {
        super(device);

        mCb = cb;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/input/onscreenkeyboard/visible");
        // A null callback is rejected here, so sendResponse can call mCb without checking it.
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    /**
     * Gets the on-screen keyboard visibility from the TV.
     */
    public void getAsyncVisiblity() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // A GET carries no body; clearing the JSON drops any body left by an earlier
        // setAsyncVisibility on this same object.
        getRequest().setJson(null);

        addToRequestQueue();
    }

    public void setAsyncVisibility(boolean visible) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            // true maps to "show" and false to "hide", the same strings sendResponse reads back.
            if (visible)
                getRequest().getJson().put("visible", "show");
            else
                getRequest().getJson().put("visible", "hide");
            addToRequestQueue();
        } catch (JSONException ex) {
            TLog.e(LOG, "JSONException: " + ex.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        // Error code -1 means the request itself failed; -2 below means the reply had no string
        // "visible" field.
        if (getResponse().isBIsSuccess() == false) {
            mCb.onError(-1);
            return;
        }
        // A successful reply with no JSON body calls neither callback.
        if (getResponse().getJson() != null) {
            try {
                // Any value other than "show", such as "hide", is reported as not visible.
                if (getResponse().getJson().getString("visible").equals("show")) {
                    mCb.onSuccess(true);
                } else {
                    mCb.onSuccess(false);
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "JSONException:" + ex.getMessage());
                mCb.onError(-2);
            }
        }
    }
}
