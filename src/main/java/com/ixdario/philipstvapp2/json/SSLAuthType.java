/*
 * POSTs {"ssl_auth_type":"2_way"} to "/<jsonVersion>/auth_type" on a device and reports the
 * outcome to a required callback. setPostAsync fills the inherited request and queues it.
 * sendResponse maps the base class's success flag to onSuccess or onError with the HTTP code.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SSLAuthType extends JsonBaseCodec implements DeviceFunctions.SetAlexaSSLType {
    private static final String LOG = "TvPowerState";
    private final DeviceFunctions.SetAlexaSSLType.SetAlexaSSLTypeCallBack mCb;

    /**
     * Json to set SSL type.
     * Json request "<json version>/auth_type"
     */

    public SSLAuthType(AppDevice device, DeviceFunctions.SetAlexaSSLType.SetAlexaSSLTypeCallBack cb) {
        super(device);
        // The device and its DbDevice must be non-null here, even though the base constructor
        // accepts null. A null callback is only rejected after this line.
        setURLPath("/"+ device.getDbDevice().getJsonVersion() +"/auth_type");
        mCb = cb;

        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    @Override
    protected void sendResponse() {
        // Send response to the callback
        if (!getResponse().isBIsSuccess()) {
            // onError passes only the code, such as an HTTP status or the base class's
            // HTTP_REQUEST_ERROR.
            mCb.onError(getResponse().getHttpCode());
        } else {
            // Any received response counts as success, whatever its HTTP status.
            mCb.onSuccess();
        }
    }

    @Override
    public void setPostAsync() {
        TLog.i(LOG, "inside setPostAsync" );
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // The body is set before it is filled so the base check on POST bodies passes. The queue
        // result is not checked, so a refused request gets no callback.
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("ssl_auth_type","2_way");
            addToRequestQueue();
        } catch (JSONException e ) {
            TLog.e(LOG, "setPostAsync Alexa SSL auth type failed");
        }

    }
}
