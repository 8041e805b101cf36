/*
 * Sends the pair/grant_new request, a variant of pair/grant in which this class makes a fresh
 * session id at send time instead of receiving one. The body holds the device object and the auth
 * block signed from the timestamp and PIN. The request uses digest credentials from that id and
 * the given session key. On success the TV's auth_key is passed back with the new id; a timeout
 * passes the session key instead.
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

public class TvPairGrantNew extends JsonBaseCodec implements DeviceFunctions.ITvPairGrantNew {

    private final static String LOG = TvPairGrant.class.getSimpleName();

    /**
     * Not final: each setAsync sets it anew, and it is null until the first call. setAuthParams
     * also reads it.
     */
    private String mSessionId;
    private final String mSessionKey;
    private final DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback mCb;
    private final String mPin;
    private final long mAuthTimeStamp;

    private static final int SESSION_ID_STR_LENGTH = 16;


    public TvPairGrantNew(AppDevice device, String sessionKey, String pin, long authTimeStamp, DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback tvPairGrantNewCallback) {
        super(device);
        mSessionKey = sessionKey;
        mPin = pin;
        mAuthTimeStamp = authTimeStamp;
        mCb = tvPairGrantNewCallback;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/pair/grant_new");
    }

    @Override
    public void setAsync() {

        // Each call makes a new 16-character id, so a second call on this object sends a different
        // id than the first.
        mSessionId = AppUtils.getRandomString(SESSION_ID_STR_LENGTH);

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
            // Signed from the decimal string of the same timestamp sent as auth_timestamp,
            // together with the PIN.
            String signature = AppUtils.getHMACSHA1(timestamp, mPin);

            auth.put("auth_signature", signature);

            //PIN for pair
            auth.put("pin", mPin);

            getRequest().getJson().put("auth", auth);
            TLog.d(LOG, " getRequest getJson prepared");
            addToRequestQueue();
        } catch (JSONException ex) {
            TLog.e(LOG, "TvPairGrant failed:" + ex.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (mCb == null) {
            return;
        }
        TLog.e(LOG, " TvPairGrant getResponse = " + getResponse().toString());
        if (getResponse().isBIsSuccess()) {
            JSONObject response = getResponse().getJson();
            if (response != null) {
                String errorId = response.optString("error_id");
                String errorText = response.optString("error_text");
                if ("SUCCESS".equalsIgnoreCase(errorId)) {
                    // optString yields "" when auth_key is absent, so a SUCCESS reply without a
                    // key still reports success, with an empty key.
                    String authkey = response.optString("auth_key");
                    mCb.onTvPairGrantNewSuccess(mSessionId,authkey);
                } else if ("TIMEOUT".equalsIgnoreCase(errorId)) {
                    // Unlike success, the timeout branch returns the caller's session key rather
                    // than a key from the TV.
                    mCb.onTvPairGrantNewTimeout(mSessionId, mSessionKey);
                } else {
                    // Also reached when error_id is missing, with both strings empty.
                    mCb.onTvPairGrantNewFailure(errorId, errorText);
                }
            } else {
                mCb.onTvPairGrantNewFailure(null, null);
            }

        } else {
            // A null id and text mark a failed request, as opposed to a rejection reported in the
            // reply.
            mCb.onTvPairGrantNewFailure(null, null);
        }
    }

    @Override
    protected void setAuthParams(DownloadRequestInfo request) {
        if (getDevice() != null) {
            // Uses the id made by the latest setAsync; with no device, no authenticator is
            // attached.
            DigestAuthenticator auth = new DigestAuthenticator(mSessionId, mSessionKey);
            request.setAuthenticator(auth);
        }
    }

}
