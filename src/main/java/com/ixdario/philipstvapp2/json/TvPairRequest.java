/*
 * Starts pairing by posting a pair/request to the TV that describes this phone and the access it
 * wants. Its static putDeviceObject builds the device block that TvPairGrant and TvPairGrantNew
 * also send. On success, sendResponse passes the TV's auth key, timestamp and timeout to the
 * callback. After a timeout code it resends the same request until three attempts have been made,
 * and it reports any other failure at once.
 */
package com.ixdario.philipstvapp2.json;

import android.os.Build;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls pair/request call to the TV
 * JSON pair from TV
 */
public class TvPairRequest extends JsonBaseCodec implements DeviceFunctions.ITvPairRequest {

    private final static String LOG = TvPairRequest.class.getSimpleName();
    /**
     * Length of the random id made once per instance; every resend of this request reuses it.
     */
    private static final int SESSION_ID_STR_LENGTH = 16;
    private final String mSessionId;
    private final DeviceFunctions.ITvPairRequest.ITvPairRequestCallback mCb;
    /**
     * Number of times setAsync has queued this request, counted only when the body was built
     * without error.
     */
    private int mRequireTimes;

    public TvPairRequest(AppDevice device, DeviceFunctions.ITvPairRequest.ITvPairRequestCallback tvPairRequestcb) {
        super(device);
        mSessionId = AppUtils.getRandomString(SESSION_ID_STR_LENGTH);
        mCb = tvPairRequestcb;
        mRequireTimes = 0;//Initialise the require times zero
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/pair/request");
    }

    /**
     * Adds a "device" object holding the given id as "id", a device name, "Android " plus the OS
     * release, the app package, and a fixed app name and type.
     */
    public static void putDeviceObject(JSONObject json, String sessionId) throws JSONException {

        JSONObject device = new JSONObject();

        device.put("id", sessionId);
        device.put("device_name", AppUtils.getLocalServerName());
        device.put("device_os", ("Android " + Build.VERSION.RELEASE));

        device.put("app_id", SingletonProxy.getAppPackName());

        device.put("app_name", "Philips TV Remote");
        device.put("type", "native");


        json.put("device", device);
    }

    @Override
    public void setAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // Connection timeout in milliseconds: 3 * 1000 = 3000 ms.
        getRequest().setConnectionTimeout(3 * 1000);
        getRequest().setJson(new JSONObject());

        try {
            //Put core device information
            putDeviceObject(getRequest().getJson(), mSessionId);
            JSONObject access = new JSONObject();
            JSONArray scope = new JSONArray();
            scope.put("read");
            scope.put("write");
            scope.put("control");

            // The featuring block is sent only when the base codec supplies features and they
            // convert to JSON; otherwise access holds just the scope list.
            DeviceFeatures deviceFeatures = getDeviceFeatures();
            if (deviceFeatures != null) {
                JSONObject features = deviceFeatures.getDeviceFeatureJson();
                if (features != null) {
                    access.put("featuring", features);
                }
            }

            access.put("scope", scope);
            getRequest().getJson().put("access", access);

            //Ask for pair, if time out, ask again at most 3 times
            addToRequestQueue();
            // Counted after queuing, so the first call leaves it at 1.
            mRequireTimes++;
        } catch (JSONException ex) {
            TLog.e(LOG, "TvPairRequest failed:" + ex.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (mCb == null) {
            return;
        }

        if (getResponse().isBIsSuccess()) {
            JSONObject response = getResponse().getJson();
            if (response != null) {
                String errorId = response.optString("error_id");
                String errorText = response.optString("error_text");
                String authKey = response.optString("auth_key");
                // optLong gives 0 for a missing or non-numeric timestamp or timeout, so the
                // callback may receive zeros.
                long timestamp = response.optLong("timestamp");
                long timeOut = response.optLong("timeout");
                if ("SUCCESS".equalsIgnoreCase(errorId)) {
                    mCb.onTvPairRequestSuccess(mSessionId, authKey, timestamp, timeOut);
                } else {
                    // Any error_id other than SUCCESS, including a missing one read as "", is a
                    // failure carrying the TV's id and text.
                    mCb.onTvPairRequestFailure(errorId, errorText);
                }
            } else {
                mCb.onTvPairRequestFailure(null, null);
            }
        } else {

            // -18 is the timeout code of the response
            if(getResponse().getHttpCode() == -18){
                // Trace: the first send sets the count to 1. A timeout at 1 resends (count 2), and
                // a timeout at 2 resends (count 3). A third timeout sees 3, stops and reports
                // failure.
                if (mRequireTimes < 3) {
                    TLog.w(LOG, "request time out, try again");
                    // The resend reuses the same session id and rebuilds the body from scratch.
                    setAsync();
                } else {
                    TLog.w(LOG, "Pair require fail.");
                    mCb.onTvPairRequestFailure(null, null);
                }
            } else{
                // Failures other than the timeout code are reported once, with no resend.
                mCb.onTvPairRequestFailure(null, null);
            }
        }
    }

}
