/*
 * Requests the TV's encrypted device id and delivers it through a callback. The URL carries the
 * device's JSON API version. getAsync queues a GET with no body, and sendResponse reads the
 * "deviceid_encrypted" field from the reply.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;

public class TvDeviceIdV5 extends JsonBaseCodec {
    private static final String LOG = TvDeviceIdV5.class.getSimpleName();
    private final TVDeviceIdCallback mCb;

    public TvDeviceIdV5(AppDevice appDevice, TVDeviceIdCallback cb) {
        super(appDevice);
        int urlVersion = appDevice.getDbDevice().getJsonVersion();
        // With JSON version 6 the path becomes /6/system/deviceid_encrypted.
        setURLPath("/" + urlVersion + "/system/deviceid_encrypted");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess() == false) {
            // Request failures are reported as -1 rather than as an HTTP status.
            mCb.onTVDeviceIdError(-1);
            return;
        }

        try {
            // isNull is true both when the key is absent and when it holds JSON null, so in either
            // case, as with a missing body, no callback fires; getString below therefore only runs
            // on a present value.
            if (getResponse().getJson() != null && getResponse().getJson().isNull("deviceid_encrypted") == false) {
                String deviceId = getResponse().getJson().getString("deviceid_encrypted");
                TLog.i(LOG, "deviceid_encrypted :" + deviceId);
                TLog.i(LOG, "deviceID :" + deviceId);
                mCb.onTVDeviceIdReceived(deviceId);
            }
        } catch (JSONException e) {
            TLog.w(LOG, "JSONException:" + e.getMessage());
            mCb.onTVDeviceIdError(-1);
        }
    }

    public interface TVDeviceIdCallback {
        void onTVDeviceIdReceived(String deviceId);

        void onTVDeviceIdError(int httpCode);
    }

}
