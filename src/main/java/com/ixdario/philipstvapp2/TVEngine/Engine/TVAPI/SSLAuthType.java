/*
 * Asks the TV to switch its SSL authentication to "2_way" by POSTing {"ssl_auth_type":"2_way"} to
 * "/<jsonVersion>/auth_type". The outcome is reported to the callback: onSuccess when the base
 * codec marked the response successful, otherwise onError with the stored HTTP or error code.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SSLAuthType extends JsonBaseCodec implements DeviceFunctions.SetAlexaSSLType {

    private static final String LOG = "TvPowerState";
    private final SetAlexaSSLTypeCallBack mCb;

    public SSLAuthType(AppDevice device, SetAlexaSSLTypeCallBack cb) {
        super(device);
        // The device and its DbDevice must be non-null here, since the JSON version is read from
        // them to build the path.
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/auth_type");
        mCb = cb;

        // The callback is checked only after the base constructor and the path setup have run.
        if(cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    protected void sendResponse() {
        // The success flag is set by onResponseReceived or dataNotChanged, and cleared by onError
        // along with the error code.
        if(!getResponse().isBIsSuccess()) {
            mCb.onError(getResponse().getHttpCode());
        }else{
            mCb.onSuccess();
        }
    }

    @Override
    public void setPostAsync() {
        TLog.i(LOG,"inside setPostAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());

        try {
            getRequest().getJson().put("ssl_auth_type", "2_way");
            // The result of addToRequestQueue is ignored, so a refused request produces no
            // callback.
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG,"setPostAsync Alexa SSL auth type failed");

        }
    }

}
