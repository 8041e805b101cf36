/*
 * Fetches a TV's system information, first fetching its encrypted serial number, and retries with
 * other JSON API versions or over HTTPS when the TV rejects the request. getSerialNOAndSystemInfo
 * runs the serial fetch on a new thread and, on success or error, calls getSystemInfo with the
 * serial or null. getSystemInfo asks DeviceDiversityFactory for a request object built from the
 * current port, service name, tried version and certificate settings. Replies arrive at
 * onSystemInfoReceived or onSystemInfoError, which either pass them to the constructor's callback
 * or change those settings and start another attempt.
 */
package com.ixdario.philipstvapp2.services;

import com.ixdario.philipstvapp2.device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.device.IpDetails;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.json.TVSerialnumberEncrypted;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.Timer;
import java.util.TimerTask;

public class SystemInfoService implements DeviceFunctions.TvSystemInfo.TvSystemInfoCallback {
    private static final String LOG = SystemInfoService.class.getSimpleName();
    private final String mServiceName;
    private int mJsonVersion;
    private final DeviceFunctions.TvSystemInfo.TvSystemInfoCallback mCB;
    private final String mIpAddress;
    private String mPort;
    private final IpDetails.IpServiceSource mIpServiceSource;
    /**
     * Cleared by the retry on error -18 and set again by a success or any other error, so that
     * error is retried at most once in a row.
     */
    private boolean needTryAgain = true;// to stop from repetition of try again
    /**
     * Version sent on the current attempt; it starts at the constructor's version and is stepped
     * by onSystemInfoError.
     */
    private int mTriedJsonVersion;
    private String mExpectedCertificate;
    private String mCertHostName;

    private final Timer mTimer = new Timer();

    private final TimerTask mTimerTask = new TimerTask() {

        @Override
        public void run() {
            getSerialNOAndSystemInfo();
        }
    };
    private static final int DEFAULT_JSON_VERSION = 0;
    private static final long DELAYED_TIME_OUT = 5000;

    public SystemInfoService(String ipaddress, String port, String serviceName, IpDetails.IpServiceSource ipServiceSource, int jsonVersion, DeviceFunctions.TvSystemInfo.TvSystemInfoCallback cb, REQUEST_TYPE type) {
        mIpAddress = ipaddress;
        mPort = port;
        mServiceName = serviceName;
        mIpServiceSource = ipServiceSource;
        mCB = cb;
        mJsonVersion = jsonVersion;
        mTriedJsonVersion = jsonVersion;

        //set certificates for HTTPS requests
        if (type == REQUEST_TYPE.HTTPS_JSON) {
            mExpectedCertificate = "xtv_ca.crt";
            mCertHostName = "restfultv.example";
        } else {
            mExpectedCertificate = null;
            mCertHostName = null;
        }
    }
    public void getSerialNOAndSystemInfo() {

        TVSerialnumberEncrypted SerialDev = new TVSerialnumberEncrypted(mIpAddress, null, null, mCertHostName, new DeviceFunctions.IFetchTVSerialNo.FetchTVSerialNoCallback() {
            @Override
            public void onSuccess(String encryptedSerialNo) {
                TLog.d(LOG," service name :"+mServiceName);
                getSystemInfo(encryptedSerialNo);
            }

            @Override
            public void onError() {
                TLog.d(LOG," service name :"+mServiceName);
                getSystemInfo(null);
            }
        });
        // setAsync runs on its own thread, so this method returns at once and getSystemInfo is
        // reached later through the callback above.
        Thread mythread = new Thread((new Runnable() {
            @Override
            public void run() {
                SerialDev.setAsync();
            }
        }));
        mythread.start();

    }
    public void getSystemInfo(String encryptedSerialNo) {

        TLog.i(LOG, "getSystemInfo()==> " + mIpAddress + " ServiceName:" +mServiceName + "," + mTriedJsonVersion);

        DeviceFunctions.TvSystemInfo systemObj = DeviceDiversityFactory.getDeviceFunctionSystemInfo(mIpAddress, mPort, mServiceName, mIpServiceSource, this, mTriedJsonVersion, mExpectedCertificate, mCertHostName);
        // With no object from the factory, no request is sent and no callback of this class fires.
        if (systemObj != null) {
            systemObj.getAsync(encryptedSerialNo);
        }

        TLog.i(LOG, "getSystemInfo()==> End");
    }

    @Override
    public void onSystemInfoReceived(TVDevice tvDevice) {
        TLog.d(LOG,"onSystemInfoReceived Address:" + tvDevice.getAddress() + " ServiceName:" + tvDevice.getServiceName()+",deviceid:"+tvDevice.getDeviceId()+ ", source:" + tvDevice.getEpgSource());


        mCB.onSystemInfoReceived(tvDevice);
        needTryAgain = true;
        mTimer.cancel();
    }


    @Override
    public void onSystemInfoError(int errorCode, String errorString, String ipAddress) {
        TLog.w(LOG, "onSystemInfoError()==> " + errorCode + " >> " + errorString + " >> " + ipAddress);
        TLog.w(LOG, "onSystemInfoError()==>mJsonVersion:" + mJsonVersion + " ,mTriedJsonVersion:" + mTriedJsonVersion);
        // Error -18 restarts once from version 0 with a fresh serial fetch, but only while
        // AppEngine.JSON_REQUEST_SOCKETTIMEOUT is above 3.
        if (errorCode == -18 && needTryAgain && AppEngine.JSON_REQUEST_SOCKETTIMEOUT > 3) {
            TLog.e(LOG, "onSystemInfoError()==> try again");
            needTryAgain = false;
            mTriedJsonVersion = DEFAULT_JSON_VERSION;
            getSerialNOAndSystemInfo();
            return;
        }

        needTryAgain = true;

        // Stepping happens only when the caller asked for version 0; with any other requested
        // version a 403 or 404 goes to the last branch and is reported.
        if ((errorCode == 404 || errorCode == 403) && mJsonVersion == DEFAULT_JSON_VERSION) {

            // step through the JSON versions 0 -> 1 -> 5 -> 6 before giving up
            switch (mTriedJsonVersion) {
                case DEFAULT_JSON_VERSION:
                    mTriedJsonVersion = 1;
                    getSerialNOAndSystemInfo();
                    break;
                case 1:
                    mTriedJsonVersion = 5;
                    getSerialNOAndSystemInfo();
                    break;
                case 5:
                    mTriedJsonVersion = 6;
                    getSerialNOAndSystemInfo();
                    break;

                case 6:
                    mCB.onSystemInfoError(errorCode, errorString, ipAddress);
                    mTimer.cancel();
                    break;
            }

        } else if (errorCode == -20) {
            TLog.d(LOG, "get error message from system API, try HTTPS with port 1926");

            // Moves to HTTPS on NsdConst.HTTPS_JSON_PORT with version 6 and the HTTPS certificate
            // settings, then calls getSystemInfo directly without a new serial fetch. mJsonVersion
            // becomes the HTTPS_JSON ordinal, 1, so later 403 or 404 errors are reported instead
            // of stepping versions.
            mPort = String.valueOf(NsdConst.HTTPS_JSON_PORT);
            mJsonVersion = REQUEST_TYPE.HTTPS_JSON.ordinal();
            mTriedJsonVersion = 6;
            mExpectedCertificate = "xtv_ca.crt";
            mCertHostName = "restfultv.example";

            getSystemInfo(null);

        } else {
            TLog.e(LOG, "onSystemInfoError()==> onSystemInfoError..");
            mCB.onSystemInfoError(errorCode, errorString, ipAddress);
            mTimer.cancel();
        }
    }

    /**
     * Reads the number before the first underscore: "6_tv" gives 6; "_tv", a name without an
     * underscore, and null give 0; "ab_tv" logs a NumberFormatException and gives 0.
     */
    public static int getSystemJsonVersion(String receivedServiceName) {
        int jsonVersion = DEFAULT_JSON_VERSION;
        if (receivedServiceName != null) {
            int indexOf = receivedServiceName.indexOf('_');
            if (indexOf > 0) {
                String jsonverstring = receivedServiceName.substring(0, indexOf);
                try {
                    jsonVersion = Integer.parseInt(jsonverstring);
                } catch (NumberFormatException ex) {
                    TLog.e(LOG, "NumberFormatException:" + ex.getMessage() + ",for " + jsonverstring + ",in serviceName:" + receivedServiceName);
                }

            }
        }
        return jsonVersion;
    }

    public enum REQUEST_TYPE {HTTP_JSON, HTTPS_JSON}
}
