/*
 * Fetches the TV's encrypted serial number over its JSON API and hands the decrypted value to a
 * callback. The constructor fixes the address, the port and the request path, and setAsync
 * configures a bodiless GET with a 3000 ms connection timeout and queues it through the base
 * codec. When the reply arrives, sendResponse calls onSuccess with the decrypted serial, or
 * onError for a failed request, a reply without JSON, or a missing or empty field. Nothing reaches
 * the callback unless setAsync is called.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;

import org.json.JSONObject;

public class TVSerialnumberEncrypted extends JsonBaseCodec implements DeviceFunctions.IFetchTVSerialNo {

    /**
     * Connection timeout in milliseconds, 3000 or three seconds, applied to the request in
     * setAsync.
     */
    final int SERIALNUMBER_ENCRYPTED_TIMEOUT = 3000;
    private static final String LOG = TVSerialnumberEncrypted.class.getSimpleName();
    private String mIpAddress;
    private String mPort;
    private final FetchTVSerialNoCallback mCB;
    private String mExpectedCertificate; //For secure communication
    private String mExpectedHostname; //For secure communication

    public TVSerialnumberEncrypted(final String ipAddress, final String port, final String expectedCertificate, final String expectedHostname, final FetchTVSerialNoCallback cb) {

        this.mIpAddress = ipAddress;
        // A null port falls back to the default JSON API port, so a port value is always present;
        // an empty string is kept as given.
        if (port == null) {
            this.mPort = String.valueOf(NsdConst.DEFAULT_JSON_PORT);
        } else {
            this.mPort = port;
        }
        this.mCB = cb;
        this.mExpectedCertificate = expectedCertificate;
        this.mExpectedHostname = expectedHostname;
        // Endpoint queried by setAsync; the path carries no API version segment, unlike the
        // ambilight endpoints.
        setURLPath("/system" + "/serialnumber_encrypted");
    }

    @Override
    protected String getIPAddress() {
        return this.mIpAddress;
    }

    @Override
    protected String getPort() {
        return this.mPort;
    }

    @Override
    public String getExpectedCertificate() {
        return mExpectedCertificate;
    }

    @Override
    public String getExpectedHostname() {
        return mExpectedHostname;
    }

    @Override
    public void setAsync() {
        // The GET carries no body, and a response body is required because sendResponse reads the
        // serial from its JSON.
        getRequest().setJson(null);
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setConnectionTimeout(SERIALNUMBER_ENCRYPTED_TIMEOUT);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        String serialnumberEncrypted = null;

        // A failed request and a successful one without a JSON body are both errors, and the early
        // return keeps the callback from firing a second time.
        if (!getResponse().isBIsSuccess() || getResponse().getJson() == null) {
            TLog.e(LOG, "Get serialnumber_encrypted from TV fail");
            mCB.onError();
            return;
        }

        JSONObject jsonObject = getResponse().getJson();

        if (jsonObject != null) {
            // optString with a null fallback yields null for a missing key, so the isEmpty check
            // below sends both a missing and an empty value to onError.
            serialnumberEncrypted = getResponse().getJson().optString("serialnumber_encrypted",null);

            if (!TextUtils.isEmpty(serialnumberEncrypted)) {
                // The callback receives the decrypted serial produced by AppUtils, not the
                // encrypted string from the JSON.
                String decryptedSerialNumber =  AppUtils.decryptJsonResponse(serialnumberEncrypted);
                mCB.onSuccess(decryptedSerialNumber);
                TLog.w(LOG, "serialnumber_encrypted:" + decryptedSerialNumber);
            } else {
                mCB.onError();
            }
        }
    }
}
