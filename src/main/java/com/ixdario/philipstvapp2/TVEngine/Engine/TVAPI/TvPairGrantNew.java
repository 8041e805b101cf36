/*
 * Performs the pairing grant through pair/grant_new and generates its own session id instead of
 * taking one from the caller. setAsync draws a fresh 16-character random id, puts it in the device
 * object, adds an auth block with the PIN and a signature over the timestamp, and queues the POST.
 * setAuthParams builds a digest authenticator from that id and the session key passed to the
 * constructor. On success the callback receives the generated id paired with the auth_key from the
 * reply, so the key reported there comes from the TV, not from the constructor.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.DigestAuthenticator;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvPairGrantNew extends JsonBaseCodec implements DeviceFunctions.ITvPairGrantNew {
    /**
     * The log tag is the literal "TvPairGrant", so messages from this class share the tag of
     * TvPairGrant.
     */
    private static final String LOG = "TvPairGrant";
    private final DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback mCb;
    private final String mSessionKey;
    private final String mPin;
    private final long mAuthTimeStamp;
    private static final int SESSION_ID_STR_LENGTH = 16;
    /**
     * Unlike the other fields, this one is not final: it stays null until setAsync runs and is
     * replaced on every call, so setAuthParams and sendResponse see the id of the most recent
     * send.
     */
    private String mSessionId;

    public TvPairGrantNew(final AppDevice device, final String sessionKey, final String pin, final long authTimeStamp, final DeviceFunctions.ITvPairGrantNew.ITvPairGrantNewCallback cb) {
        super(device);
        mSessionKey = sessionKey;
        mPin = pin;
        mAuthTimeStamp = authTimeStamp;
        mCb = cb;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/pair/grant_new");
    }

    @Override
        public void setAsync() {
            // Because the id is regenerated here, each send, including a repeated one on the same
            // instance, goes out under a new device id.
            mSessionId = AppUtils.getRandomString(SESSION_ID_STR_LENGTH);
            getRequest().setType(DownloadRequestInfo.RequestType.POST);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(new JSONObject());
            try {
                TvPairRequest.putDeviceObject(getRequest().getJson(), mSessionId);
                final JSONObject auth = new JSONObject();
                auth.put("auth_timestamp", mAuthTimeStamp);
                auth.put("auth_appId", "1");
                // Same signing as TvPairGrant: AppUtils.getHMACSHA1 over the timestamp as decimal
                // text and the PIN.
                auth.put("auth_signature", AppUtils.getHMACSHA1("" + mAuthTimeStamp, mPin));
                auth.put("pin", mPin);
                getRequest().getJson().put("auth", auth);
                // only the device part is logged, the auth part carries the pin
                TLog.d(LOG, " getRequest getJson =  " + getRequest().getJson().optJSONObject("device"));
                addToRequestQueue();
            } catch (final JSONException e) {
                TLog.e(LOG, "TvPairGrant failed:" + e.getMessage());
            }
        }

        @Override
        protected void sendResponse() {
            if (mCb == null) {
                return;
            }
            TLog.e(LOG, " TvPairGrant getResponse = " + getResponse().toString());

            if (getResponse().isBIsSuccess()) {
                final JSONObject json = getResponse().getJson();
                if (json != null) {
                    final String errorId = json.optString("error_id");
                    final String errorText = json.optString("error_text");
                    if ("SUCCESS".equalsIgnoreCase(errorId)) {
                        // auth_key is read with optString, so a SUCCESS reply without it reports
                        // an empty string as the key.
                        mCb.onTvPairGrantNewSuccess(mSessionId, json.optString("auth_key"));
                    } else if ("TIMEOUT".equalsIgnoreCase(errorId)) {
                        // The timeout path hands back the constructor's session key, not a key
                        // from the reply, together with the generated id.
                        mCb.onTvPairGrantNewTimeout(mSessionId, mSessionKey);
                    } else {
                        mCb.onTvPairGrantNewFailure(errorId, errorText);
                    }
                } else {
                    mCb.onTvPairGrantNewFailure(null, null);
                }
            } else {
                mCb.onTvPairGrantNewFailure(null, null);
            }
        }

        @Override
        protected void setAuthParams(final DownloadRequestInfo requestInfo) {
        if (getDevice() != null) {
            // mSessionId here is the value setAsync assigned before queueing the request; before
            // any setAsync call it is null.
            requestInfo.setAuthenticator(new DigestAuthenticator(mSessionId, mSessionKey));
        }
    }
}
