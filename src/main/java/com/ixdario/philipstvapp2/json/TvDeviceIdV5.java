package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;

/**
 * Basic implementation for requesting TV device id.
 */
public class TvDeviceIdV5 extends JsonBaseCodec {

    private static final String LOG = "TvDeviceIdV5";

    public interface TVDeviceIdCallback {
        void onTVDeviceIdError(int httpCode);

        void onTVDeviceIdReceived(String id);
    }

    // Contains required callbacks for the request.
    private final TVDeviceIdCallback mCb;

    /**
     * Create new device id with given TV device id callback.
     *
     * @param device     {@link AppDevice} of Philips TV deivce whose and the device settings
     * @param cb     Callback
     */
    public TvDeviceIdV5(AppDevice device, final TVDeviceIdCallback cb) {
        super(device);
        int mTvJsonVersion = device.getDbDevice().getJsonVersion();
        // Built from the device JSON version, e.g. version 6 gives "/6/system/deviceid_encrypted".
        setURLPath("/" + mTvJsonVersion + "/system/deviceid_encrypted");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync() {

        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Json null for get(request)
        getRequest().setJson(null);

        addToRequestQueue();

    }

    @Override
    protected void sendResponse() {

        if (!getResponse().isBIsSuccess()) {
            // -1 is reported instead of the HTTP code.
            mCb.onTVDeviceIdError(-1);
            return;
        }

        try {
            // isNull is true both for a missing key and for JSON null; in either case, or with no
            // body, neither callback is called.
            if (getResponse().getJson() != null && !getResponse().getJson().isNull("deviceid_encrypted")) {
                String deviceId = getResponse().getJson().getString("deviceid_encrypted");
                TLog.i(LOG, "deviceid_encrypted :" + deviceId);
                TLog.i(LOG, "deviceID :" + deviceId);
                mCb.onTVDeviceIdReceived(deviceId);
            }
        } catch (JSONException e) {
            TLog.w(LOG, "JSONException:" + e.getMessage());
            // Only reached when the value cannot be read as a string.
            mCb.onTVDeviceIdError(-1);
        }
    }
}
