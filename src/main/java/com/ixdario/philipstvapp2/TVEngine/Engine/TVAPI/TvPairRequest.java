/*
 * Performs the first step of pairing with the TV: a POST to pair/request that describes this app
 * and asks for read, write and control scopes, optionally adding the device's feature JSON. The
 * 16-character session id is drawn once in the constructor and reused for every retry. The same
 * device-object builder, putDeviceObject, is also called by the pairing grant classes. On a
 * SUCCESS reply the callback gets the session id together with the auth_key, timestamp and timeout
 * returned by the TV. Failures with HTTP code -18 are retried by calling setAsync again until
 * three sends have been made.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.os.Build;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * File Name : TvPairRequest
 *
 * Description : This class sends an HTTP pairing request to TV
 *
 * ******************************************************************************
 */
public class TvPairRequest extends JsonBaseCodec implements DeviceFunctions.ITvPairRequest {
    private static final String LOG = TvPairRequest.class.getSimpleName();
    private final DeviceFunctions.ITvPairRequest.ITvPairRequestCallback mCb;
    private final String mSessionId;
    private static final int SESSION_ID_STR_LENGTH = 16;
    /**
     * Counts the sends that reached the queue; sendResponse compares it with 3 to decide whether
     * to retry.
     */
    private int mRequireTimes = 0;

    public TvPairRequest(final AppDevice device, final DeviceFunctions.ITvPairRequest.ITvPairRequestCallback cb) {
        super(device);
        mCb = cb;
        mSessionId = AppUtils.getRandomString(SESSION_ID_STR_LENGTH);
        mRequireTimes = 0;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/pair/request");
    }

    /**
     * Writes a "device" object holding the session id, the local server name, "Android " plus the
     * OS release, the application package name, and fixed name and type strings. Any existing
     * "device" key in jsonObject is replaced.
     */
    public static void putDeviceObject(final JSONObject jsonObject, final String sessionId) throws JSONException {
        final JSONObject device = new JSONObject();
        device.put("id", sessionId);
        device.put("device_name", AppUtils.getLocalServerName());
        device.put("device_os", "Android " + Build.VERSION.RELEASE);
        device.put("app_id", PTASdk.getPTAContext().getPackageName());
        device.put("app_name", "Philips TV Remote");
        device.put("type", "native");
        jsonObject.put("device", device);
    }

    @Override
    public void setAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // The 3000 connection timeout keeps each attempt short, and together with the three-send
        // limit it bounds how long pairing waits when the TV does not answer.
        getRequest().setConnectionTimeout(3000);
        getRequest().setJson(new JSONObject());
        try {
            putDeviceObject(getRequest().getJson(), mSessionId);
            final JSONObject access = new JSONObject();
            final JSONArray scopes = new JSONArray();
            scopes.put("read");
            scopes.put("write");
            scopes.put("control");
            final DeviceFeatures features = getDeviceFeatures();
            // The featuring entry is added only when the device reports features and they produce
            // non-null JSON; otherwise access holds only the scope array.
            if (features != null) {
                final JSONObject jsonFeature = features.getDeviceFeatureJson();
                if (jsonFeature != null) {
                    access.put("featuring", jsonFeature);
                }
            }
            access.put("scope", scopes);
            getRequest().getJson().put("access", access);
            addToRequestQueue();
            // The counter is incremented after queueing, so a JSONException leaves it unchanged
            // and queues nothing.
            ++mRequireTimes;
        } catch (final JSONException e) {
            TLog.e(LOG, "TvPairRequest failed:" + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (mCb == null) {
            return;
        }
        if (getResponse().isBIsSuccess()) {
            final JSONObject json = getResponse().getJson();
            if (json != null) {
                final String errorId = json.optString("error_id");
                final String errorText = json.optString("error_text");
                final String authKey = json.optString("auth_key");
                // optLong returns 0 for missing or non-numeric values, so a SUCCESS reply without
                // timestamp or timeout still reports success, with zeros.
                final long timestamp = json.optLong("timestamp");
                final long timeout = json.optLong("timeout");
                if ("SUCCESS".equalsIgnoreCase(errorId)) {
                    mCb.onTvPairRequestSuccess(mSessionId, authKey, timestamp, timeout);
                } else {
                    mCb.onTvPairRequestFailure(errorId, errorText);
                }
            } else {
                mCb.onTvPairRequestFailure(null, null);
            }
        } else {
            if (getResponse().getHttpCode() == -18) {//-18 is the code for timeout
                // Trace: the first send sets the count to 1. A -18 reply retries and makes it 2,
                // and a second -18 makes it 3. A third -18 fails the 3 < 3 test, so the callback
                // sees failure after three sends in total.
                if (mRequireTimes < 3) {
                    TLog.w(LOG, "request time out, try again");
                    setAsync();
                } else
                {
                    TLog.w(LOG, "Pair require fail.");
                    mCb.onTvPairRequestFailure(null, null);
                }

            } else {
                // A failure with any other HTTP code is not retried.
                mCb.onTvPairRequestFailure(null, null);
            }
        }
    }
}
