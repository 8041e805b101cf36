/*
 * Fetches the TV's encrypted serial number from system/serialnumber_encrypted with a GET whose
 * connection timeout is three seconds. It has no device object; instead it carries its own IP
 * address, port, expected certificate and expected hostname and hands them to the base class
 * through the overridden getters. sendResponse decrypts the serialnumber_encrypted field with
 * AppUtils.decryptJsonResponse and passes the plain value to onSuccess, while a failed request
 * calls onError.
 */
package com.ixdario.philipstvapp2.json;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

public class TVSerialnumberEncrypted extends JsonBaseCodec implements DeviceFunctions.IFetchTVSerialNo{
    private final static String LOG = TVSerialnumberEncrypted.class.getSimpleName();
    /**
     * Milliseconds handed to setConnectionTimeout, so 3 * 1000 gives a three-second limit.
     */
    final int SERIALNUMBER_ENCRYPTED_TIMEOUT = 3 * 1000;// 3 second

    private String mIpAddress;
    private String mPort;
    private final FetchTVSerialNoCallback mCB;
    private String mExpectedCertificate;
    private String mExpectedHostname;

    public TVSerialnumberEncrypted(String ipAddress, String port, String expectedCert, String expectedHostname, FetchTVSerialNoCallback callback) {
        mIpAddress = ipAddress;
        // With no port given, 1925 is used; an explicit port string is kept as passed.
        if (port==null){
            mPort = String.valueOf(1925);
        } else  {
            mPort = port;
        }
        mCB = callback;
        mExpectedCertificate = expectedCert;
        mExpectedHostname = expectedHostname;
        setURLPath("/system/serialnumber_encrypted");
    }

    @Override
    protected String getIPAddress() {
        return mIpAddress;
    }

    @Override
    protected String getPort() {
        return mPort;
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
    public void setAsync(){
        getRequest().setJson(null);
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setConnectionTimeout(SERIALNUMBER_ENCRYPTED_TIMEOUT);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {

        if (!getResponse().isBIsSuccess()){
            TLog.e(LOG, "Get serialnumber_encrypted from TV fail");
            mCB.onError();
            return;
        }

        // A successful response with no JSON body, or with the field missing or empty, ends here
        // with neither onSuccess nor onError called, so the caller gets no answer at all.
        if (getResponse().getJson() != null) {
            String serialNumber = getResponse().getJson().optString("serialnumber_encrypted", null);
            if (!TextUtils.isEmpty(serialNumber)){
                serialNumber = AppUtils.decryptJsonResponse(serialNumber);
                mCB.onSuccess(serialNumber);
                TLog.w(LOG, "serialnumber_encrypted:" + serialNumber);
            }
        }

    }
}
