/*
 * Queries and sets whether the TV's on-screen keyboard is shown, through the
 * input/onscreenkeyboard/visible endpoint under the device's JSON API version. getAsyncVisiblity
 * issues a GET that expects a reply, and setAsyncVisibility issues a POST whose reply is not
 * required. Both reconfigure the single request object inherited from JsonBaseCodec before
 * queueing it. Replies arrive in sendResponse, which turns them into calls on the callback given
 * to the constructor.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvOskbVisibility extends JsonBaseCodec {
    private static final String LOG = TvOskbVisibility.class.getSimpleName();
    private final DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback mCb;

    public TvOskbVisibility(AppDevice device, DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback cb) {
        super(device);
        mCb = cb;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/input/onscreenkeyboard/visible");
        // The URL path is set before this check, but a null callback still aborts construction, so
        // sendResponse calls mCb without testing it.
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsyncVisiblity(){
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    public void setAsyncVisibility(boolean visibility){
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            if(visibility)
                getRequest().getJson().put("visible","show");
            else
                getRequest().getJson().put("visible","hide");

            addToRequestQueue();
        } catch (final JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
            if(!getResponse().isBIsSuccess()) {
                mCb.onError(-1);
                return;
            }

            if (getResponse().getJson()!= null) {
                try {
                    // The match is case-sensitive: only the exact string "show" reports true, and
                    // any other value reports false. A reply without a "visible" key makes
                    // getString throw, and that is reported as error -2.
                    if (getResponse().getJson().getString("visible").equals("show")) {
                        mCb.onSuccess(true);
                    } else
                        mCb.onSuccess(false);
                } catch (final JSONException js) {
                    TLog.w(LOG, "JSONException:" + js.getMessage());
                    mCb.onError(-2);
                }
            }
    }
}
