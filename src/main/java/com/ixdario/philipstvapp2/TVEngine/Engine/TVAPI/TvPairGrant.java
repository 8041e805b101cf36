/*
 * Sends a pairing grant to the TV as a POST to pair/grant. The body carries the device description
 * built by TvPairRequest.putDeviceObject and an auth block holding the PIN and a signature over
 * the timestamp. The caller's session id and key serve twice: the id goes into the device object,
 * and together they build the digest authenticator that setAuthParams attaches to the request.
 * setAsync builds and queues the request, and sendResponse reads error_id from the reply to pick
 * the success, timeout or failure callback.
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

public class TvPairGrant extends JsonBaseCodec implements DeviceFunctions.ITvPairGrant {
    private static final String LOG = TvPairGrant.class.getSimpleName();
    private final ITvPairGrantCallback mCb;
    private final String mSessionId;
    private final String mSessionKey;
    private final String mPin;
    private final long mAuthTimeStamp;

    public TvPairGrant(final AppDevice device, final String sessionId, final String sessionKey, final String pin, final long authTimeStamp, final ITvPairGrantCallback cb) {
        super(device);
        mSessionId = sessionId;
        mSessionKey = sessionKey;
        mPin = pin;
        mAuthTimeStamp = authTimeStamp;
        mCb = cb;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/pair/grant");
    }

    @Override
    public void setAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            TvPairRequest.putDeviceObject(getRequest().getJson(), mSessionId);
            final JSONObject auth = new JSONObject();
            auth.put("auth_timestamp", mAuthTimeStamp);
            auth.put("auth_appId", "1");
            // The signature is AppUtils.getHMACSHA1 applied to the timestamp as decimal text and
            // the PIN; for a timestamp of 1500 the first argument is "1500", the same value sent
            // in auth_timestamp.
            auth.put("auth_signature", AppUtils.getHMACSHA1("" + mAuthTimeStamp, mPin));
            auth.put("pin", mPin);
            getRequest().getJson().put("auth", auth);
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
        if (getResponse().isBIsSuccess()) {
            final JSONObject json = getResponse().getJson();
            if (json != null) {
                // optString yields "" when a key is absent, so a reply without error_id falls
                // through to the failure branch with an empty id rather than throwing. The
                // comparisons below ignore case, so "success" also counts.
                final String errorId = json.optString("error_id");
                final String errorText = json.optString("error_text");
                if ("SUCCESS".equalsIgnoreCase(errorId)) {
                    mCb.onTvPairGrantSuccess(mSessionId, mSessionKey);
                } else if ("TIMEOUT".equalsIgnoreCase(errorId)) {
                    mCb.onTvPairGrantTimeout(mSessionId, mSessionKey);
                } else {
                    mCb.onTvPairGrantFailure(errorId, errorText);
                }
            } else {
                // A reply with no JSON body and a failed request both report failure with null id
                // and text, which sets them apart from an error the TV reported in error_id.
                mCb.onTvPairGrantFailure(null, null);
            }
        } else {
            mCb.onTvPairGrantFailure(null, null);
        }
    }

    @Override
    protected void setAuthParams(final DownloadRequestInfo requestInfo) {
        // The authenticator is attached only when a device is present; otherwise this method sets
        // none.
        if (getDevice() != null) {
            requestInfo.setAuthenticator(new DigestAuthenticator(mSessionId, mSessionKey));
        }
    }
}
