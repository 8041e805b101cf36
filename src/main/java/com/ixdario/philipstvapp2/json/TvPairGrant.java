/*
 * Sends the pair/grant request that completes pairing with the TV using a PIN. The body reuses
 * TvPairRequest's device object with the session id and adds an auth block signed from the
 * timestamp and PIN. The request is authenticated with digest credentials built from the session
 * id and key. sendResponse maps the TV's error_id to the success, timeout or failure callback.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DigestAuthenticator;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls tv pair/grant
 * JSON pair from TV
 */
public class TvPairGrant extends JsonBaseCodec implements DeviceFunctions.ITvPairGrant {

    private final static String LOG = TvPairGrant.class.getSimpleName();
    private final String mSessionKey;
    private final String mSessionId;
    private final DeviceFunctions.ITvPairGrant.ITvPairGrantCallback mCb;
    private final String mPin;
    /**
     * Sent as auth_timestamp and also used as the signed value, so both come from this one number.
     */
    private final long mAuthTimeStamp;

    public TvPairGrant(AppDevice device, String sessionId, String sessionKey, String pin, long authTimeStamp, DeviceFunctions.ITvPairGrant.ITvPairGrantCallback tvPairGrantCallback) {
        super(device);
        mSessionId = sessionId;
        mSessionKey = sessionKey;
        mPin = pin;
        mAuthTimeStamp = authTimeStamp;
        mCb = tvPairGrantCallback;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/pair/grant");
    }

    @Override
    public void setAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            TvPairRequest.putDeviceObject(getRequest().getJson(), mSessionId);

            JSONObject auth = new JSONObject();

            auth.put("auth_timestamp", mAuthTimeStamp);

            //Auth App ID
            auth.put("auth_appId", "1");

            //Create auth signature
            String timestamp = String.valueOf(mAuthTimeStamp);
            // AppUtils computes the signature from the decimal string of the timestamp sent above
            // and the PIN, so the signed value and auth_timestamp always match.
            String signature = AppUtils.getHMACSHA1(timestamp, mPin);

            auth.put("auth_signature", signature);

            //PIN for pair
            auth.put("pin", mPin);

            getRequest().getJson().put("auth", auth);

            addToRequestQueue();
        } catch (JSONException ex) {
            TLog.e(LOG, "TvPairGrant failed:" + ex.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        // With no callback, the reply is ignored.
        if (mCb == null) {
            return;
        }

        if (getResponse().isBIsSuccess()) {
            JSONObject response = getResponse().getJson();
            if (response != null) {
                // optString returns "" for a missing key, so a reply without error_id falls to the
                // failure branch with empty strings rather than nulls.
                String errorId = response.optString("error_id");
                String errorText = response.optString("error_text");
                if ("SUCCESS".equalsIgnoreCase(errorId)) {
                    // On success, the same session id and key used for this grant are handed back.
                    mCb.onTvPairGrantSuccess(mSessionId, mSessionKey);
                } else if ("TIMEOUT".equalsIgnoreCase(errorId)) {
                    mCb.onTvPairGrantTimeout(mSessionId, mSessionKey);
                } else {
                    mCb.onTvPairGrantFailure(errorId, errorText);
                }
            } else {
                mCb.onTvPairGrantFailure(null, null);
            }

        } else {
            // Transport or HTTP failures report a null id and text, which sets them apart from a
            // rejection reported in the reply.
            mCb.onTvPairGrantFailure(null, null);
        }
    }

    @Override
    protected void setAuthParams(DownloadRequestInfo request) {
        if (getDevice() != null) {
            // Digest credentials are built from the session id and key; with no device, no
            // authenticator is set.
            DigestAuthenticator auth = new DigestAuthenticator(mSessionId, mSessionKey);
            request.setAuthenticator(auth);
        }
    }

}
