/*
 * Runs one JSON call to a TV device over HTTP or HTTPS and returns the outcome to a subclass
 * through sendResponse. A subclass sets the URL path, fills the JsonRequest (type, body, version,
 * timeout) and calls addToRequestQueue, which checks the request and hands this Runnable to the
 * engine's JsonService. run builds the URL from the device's address, port and certificate, sets
 * up a DownloadRequestInfo with this object as callback, and runs DownloadHelper.downloader on a
 * single-thread executor, making at most two attempts of up to 60 seconds each. The outcome
 * arrives through onResponseReceived, dataNotChanged or onError, each of which fills the shared
 * JsonResponse before sendResponse runs.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.LogSys.TpvLog;
import com.ixdario.philipstvapp2.LogSys.model.LogBean;
import com.ixdario.philipstvapp2.LogSys.model.LogErrorCode;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.JsonService;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBaseCodec implements Runnable, DownloadRequestInfo.DownloadResponseCb {

    // HTTP request URLconnection exception
    public static final int HTTP_REQUEST_ERROR = -44;

    private static final String LOG = JsonBaseCodec.class.getSimpleName();


    /**
     * JSON request protocol prefix.
     */
    public static final String JSON_PROTOCOL = "http://";
    /**
     * JSON https request protocol prefix.
     */
    public static final String JSON_HTTPS_PROTOCOL = "https://";
    /**
     * JSON request URL string.
     */
    private String mURLPath = null;

    /**
     * JSON request data structure.
     */
    private final JsonRequest mRequest = new JsonRequest();
    /**
     * JSON response data structure.
     */
    private final JsonResponse mResponse = new JsonResponse();
    /**
     * Device belong to the message
     */
    private AppDevice mDevice;


    /**
     * JSON Request structure.
     */
    public static class JsonRequest {

        /**
         * Stays null until a subclass sets it; addToRequestQueue checks the body only for POST and
         * PUT.
         */
        private DownloadRequestInfo.RequestType mType = null;
        private String mURL = null;
        /**
         * Defaults to true, so a received response reaches sendResponse unless a subclass clears
         * this flag.
         */
        private boolean mIsResponseRequired = true;
        private JSONObject mJson = null;
        private String mVersion = null;
        /**
         * Zero or less means run leaves the DownloadRequestInfo connect timeout as it is; only
         * positive values are applied.
         */
        private int mConnectionTimeout = 0;


        protected JsonRequest() {
        }

        public DownloadRequestInfo.RequestType getType() {
            return mType;
        }

        public void setType(DownloadRequestInfo.RequestType type) {
            mType = type;
        }

        public String getURL() {
            return mURL;
        }

        /**
         * Get URL path from JsonBaseCodec
         */
        public void formUrl(JsonBaseCodec msgObj) {
            // Rebuilds mURL from the device's current state on every call, so it is null whenever
            // the IP address or port is null.
            mURL = JsonBaseCodec.formUrl(msgObj.getIPAddress(), msgObj.getPort(), msgObj.getURLPath(), msgObj.getExpectedCertificate());
        }

        public boolean isIsResponseRequired() {
            return mIsResponseRequired;
        }

        public void setBIsResponseRequired(boolean isResponseRequired) {
            mIsResponseRequired = isResponseRequired;
        }

        public JSONObject getJson() {
            return mJson;
        }

        public void setJson(JSONObject json) {
            mJson = json;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            mVersion = version;
        }

        public int getConnectionTimeout() {
            return mConnectionTimeout;
        }

        public void setConnectionTimeout(int connectionTimeout) {
            this.mConnectionTimeout = connectionTimeout;
        }
    }

    /**
     * JSON Response structure.
     */

    public static class JsonResponse {

        private boolean mBIsSuccess = false;
        /**
         * Holds -1 until a callback fills it. After onError it holds the code passed there, which
         * can be negative, such as HTTP_REQUEST_ERROR.
         */
        private int mHttpCode = -1;
        private String mResponseStr;
        private JSONObject mJson;
        private String mEtag;
        /**
         * Only onError sets this; it keeps the data string passed with the error.
         */
        private String mErrorData;

        protected JsonResponse() {
        }

        public boolean isBIsSuccess() {
            return mBIsSuccess;
        }

        public String getErrorData() {
            return mErrorData;
        }

        public void setBIsSuccess(boolean isSuccess) {
            mBIsSuccess = isSuccess;
        }

        public int getHttpCode() {
            return mHttpCode;
        }

        public void setHttpCode(int httpCode) {
            mHttpCode = httpCode;
        }

        public String getResponseStr() {
            return mResponseStr;
        }

        public void setResponseStr(String responseStr) {
            mResponseStr = responseStr;
        }

        public JSONObject getJson() {
            return mJson;
        }

        public void setJson(JSONObject json) {
            mJson = json;
        }

        public String getEtag() {
            return mEtag;
        }

        public void setEtag(String mEtag) {
            this.mEtag = mEtag;
        }

    }

    public JsonBaseCodec() {
    }

    /**
     * A null device, or a DbDevice without an authenticator, is only logged; the device is stored
     * as given.
     */
    public JsonBaseCodec(AppDevice device) {
        if (device != null) {
            TLog.i(LOG, "JsonBaseCodec()==>AppDevice: " + device.toString());
            DbDevice db = device.getDbDevice();
            if (db == null || db.getAuthenticator() == null) {
                TLog.e(LOG, "JsonBaseCodec()==>DbDevice is NULL");
                TLog.e(LOG, "JsonBaseCodec()==>DbDevice AUTH is NULL");
            }
        } else {
            TLog.w(LOG, "JsonBaseCodec()==>AppDevice is NULL ");
        }
        mDevice = device;
    }

    /**
     * @return true if request was added
     */
    protected boolean addToRequestQueue() {
        // With no engine instance nothing can be queued, so the method returns false.
        AppEngine engine = AppEngine.getInstance();

        if (engine == null) {
            return false;
        }

        //Check if it's all right to send message if device and notification don't support
        if (!getURLPath().contains("/system") && !getURLPath().contains("/pair") && !(engine.getSelectedDevice() == null))
            if (!engine.getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                // A path containing neither "/system" nor "/pair" is refused when a device is
                // selected that lacks JSON_NOTIFICATION; with no selected device this check is
                // skipped.
                return false;
            }
        JsonService json = engine.getJsonService();

        boolean checkPostReqType = false;
        boolean checkPutReqType = false;

        // A POST or PUT without a JSON body is refused further down; for example, POST with mJson
        // null sets checkPostReqType and returns false. Other request types may have no body.
        if (getRequest().mType == DownloadRequestInfo.RequestType.POST) {
            if (getRequest().mJson == null) {
                checkPostReqType = true;
            }
        }
        if (getRequest().mType == DownloadRequestInfo.RequestType.PUT) {
            if (getRequest().mJson == null) {
                checkPutReqType = true;
            }
        }

        TLog.w(LOG, "addToRequestQueue()==> checkPostReqType: " + checkPostReqType);
        TLog.w(LOG, "addToRequestQueue()==>  checkPutReqType: " + checkPutReqType);
        TLog.w(LOG, "addToRequestQueue()==>         URL Path: " + getURLPath());

        if (getURLPath() == null || (checkPostReqType) || (checkPutReqType)) {
            TLog.w(LOG, getURLPath() + ":Invalid parameter, Cannot add request to thread pool");
            return false;
        }

        // The request counts as queued only when the JsonService exists and its addToRequestQueue
        // returns a non-null result.
        if (json != null && json.addToRequestQueue(this) != null) {
            return true;
        }

        TLog.w(LOG + "--Neek", getURLPath() + ":addToRequestQueue()==>addToRequestQueue is NULL:" + json);

        return false;
    }

    /**
     * get ip address from current device
     */
    protected String getIPAddress() {
        // Reads the address through the stored device's DbDevice, so this needs a device that has
        // a DbDevice.
        return getDevice().getDbDevice().getIPAddress();
    }

    protected String getPort() {
        return getDevice().getDevicePort();
    }


    public void run() {

        TLog.d(LOG, getURLPath() + ">>Run...");

        try {
            // The URL is rebuilt at run time, so an address or certificate change made after
            // queuing is used here.
            getRequest().formUrl(this);

            String url = getRequest().getURL();
            // A null URL means the IP address or port was missing. This is reported through
            // onError, so the subclass still gets sendResponse.
            if (url != null) {
                TLog.d(LOG, "   Request URL :" + url);
                String jsonStr = null;
                // Requests without a JSON body pass a null body string to the downloader.
                if (getRequest().mJson != null) {
                    jsonStr = getRequest().mJson.toString();
                }
                TLog.v(LOG, getURLPath() + " >> Request parmas: " + jsonStr);

                final DownloadRequestInfo reqInfo =
                        new DownloadRequestInfo(url, getRequest().mType, jsonStr, this);
                reqInfo.setVersion(getRequest().mVersion);
                TLog.v(LOG, getURLPath() + " >> --reqInfo version: " + getRequest().mVersion);

                // The authenticator comes from the device's DbDevice; when it is missing this is
                // only logged and the request still goes out.
                setAuthParams(reqInfo);
                if(reqInfo.getAuthenticator() == null) {
                    TLog.e(LOG, getURLPath() + " >> -----Authenticator is NULL ");
                }
                reqInfo.setContentType("application/json;charset=utf-8");
                TLog.v(LOG, getURLPath() + " >> -----reqInfo Type: application/json;charset=utf-8");
                // The same certificate that made formUrl pick https is passed on, together with
                // the expected hostname, for the secure connection.
                reqInfo.setExpectedCertificate(getExpectedCertificate());
                TLog.v(LOG, getURLPath() + " >> --reqInfo ceritify: " + getExpectedCertificate());
                reqInfo.setExpectedHostname(getExpectedHostname());
                TLog.v(LOG, getURLPath() + " >> --reqInfo Hostname: " + getExpectedHostname());

                if (getRequest().getConnectionTimeout() > 0) {
                    reqInfo.setConnectTimeOut(getRequest().getConnectionTimeout());
                }
                int retryTimes = 0;
                TLog.i(LOG, getURLPath() + " >> downloader...");
                Future<?> download = null;
                ExecutorService exec = Executors.newSingleThreadExecutor();
                while (retryTimes < 2){
                    retryTimes++;
                    if (exec.isShutdown()) exec = Executors.newSingleThreadExecutor();
                    try {
                        if (!exec.isShutdown()) {
                            download = exec.submit(() -> {
                                // The return code is only logged here. The response reaches this
                                // object through the callback methods, because reqInfo was built
                                // with this as its callback.
                                int retCode = DownloadHelper.downloader(reqInfo);

                                if (retCode < 0) {
                                    TLog.w(LOG, getURLPath() + " >>" + "HTTP_REQUEST_ERROR");
                                }
                                TLog.d(LOG, getURLPath() + " >> retCode: " + retCode + "   End.");

                            });
                            // Blocks the thread running run until the download finishes or the
                            // wait times out.
                            download.get(60, TimeUnit.SECONDS);
                        }
                        break;
                    } catch (ExecutionException e) {
                        // ExecutionException and InterruptedException are rethrown as
                        // RuntimeException, so run ends without calling onError.
                        throw new RuntimeException(e);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    } catch (TimeoutException e) {
                        TLog.w(LOG, "retry download");
                    } finally {
                        // Runs on every exit from the try, including break, so each attempt
                        // cancels its task and shuts down its executor.
                        if (download != null)
                            download.cancel(true);
                        exec.shutdown();
                    }
                }
            } else {
                TLog.w(LOG, "IP address/port is null for device");
                onError(HTTP_REQUEST_ERROR, null);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException while forming the URL or building the request is
            // reported as HTTP_REQUEST_ERROR through onError.
            TLog.w(LOG, getURLPath() + " >> IllegalArgumentException:" + e.getMessage());
            onError(HTTP_REQUEST_ERROR, null);
        }

    }

    public void onConnect(HttpURLConnection client) {
        // On connect, the only action is to refresh the request URL.
        getRequest().formUrl(this);
    }

    public void onResponseReceived(InputStream inStm, DownloadResponseInfo reqInfo) {
        getRequest().formUrl(this);
        String url = getRequest().getURL();

        TLog.d(LOG, "onResponseReceived(" + url + ")");

        // The body is read as UTF-8. The response is marked successful whatever HTTP code reqInfo
        // reports, and that code is stored next to it.
        getResponse().mResponseStr = AppUtils.getUtf8String(inStm);
        getResponse().mBIsSuccess = true;
        getResponse().mHttpCode = reqInfo.getResponseCode();
        TLog.i(LOG, "onResponseReceived(" + url + ")==> mHttpCode: " + getResponse().mHttpCode);

        getResponse().mEtag = reqInfo.getEtag();
        TLog.i(LOG, "onResponseReceived(" + url + ")==> mEtag: " + getResponse().mEtag);
        try {
            // If parsing fails, mJson keeps its earlier value, which is null on a fresh codec. A
            // LogBean with JSONERROR_102 and the raw body is written, and processing goes on to
            // sendResponse.
            getResponse().mJson = AppUtils.getJsonObjectThrows(getResponse().mResponseStr);

        }catch (JSONException e){
            //mResponse string is not a valid Json
            LogBean logBean= new LogBean(getRequest().getURL(), getRequest().getJson(),
                    LogErrorCode.JSONERROR_102.INSTANCE.getCode(),getResponse().mResponseStr);
            logBean.setErrorMsg(e.getMessage());
            TpvLog.getInstance().writeLog(logBean);

        }

        TLog.i(LOG, " data json " + String.valueOf(getResponse().mJson));


        if (getResponse().mJson != null) {
            TLog.i(LOG, "onResponseReceived(" + url + ")==> mJson length: " + getResponse().mJson.toString().length());
        } else {
            TLog.e(LOG, "onResponseReceived(" + url + ")==> mJson is NULL");
        }

        // This flag controls only this path; dataNotChanged and onError call sendResponse
        // regardless of it.
        if (getRequest().isIsResponseRequired()) {
            TLog.d(LOG, "onResponseReceived(" + url + ")==> OK, send Response>>>>>>>>>>>>>>>>>> ");
            sendResponse();
        } else {
            TLog.e(LOG, "onResponseReceived()==> isIsResponseRequired NO");
        }

        TLog.d(LOG, "onResponseReceived(" + url + ")==> End ");
        TLog.d(LOG, " ");
    }


    public void dataNotChanged(String etag, Map<String, List<String>> headerFields) {

        TLog.d(LOG + "--Neek", "dataNotChanged()==> HTTP_ERROR_DATA_UNCHANGED");

        // A 304 reply is treated as success with no JSON but with the new etag, so subclasses can
        // tell "unchanged" apart from a failure.
        getResponse().mEtag = etag;
        getResponse().mBIsSuccess = true;
        getResponse().mJson = null;
        getResponse().mHttpCode = 304;

        TLog.d(LOG + "--Neek", "dataNotChanged()==> senResponse HTTP_ERROR_DATA_UNCHANGED");

        sendResponse();
    }


    public void onError(int error, String data) {

        TLog.w(LOG, getURLPath() + " >>onError()==> Code:" + error + " ,Data: " + data);

        // On 403, pairing is cleared and TV_PAIRING_REQUIRED is posted only when the device
        // reports that pairing is required.
        if(error == 403){
            if(mDevice != null && mDevice.isPairingRequired()){
                TLog.e(LOG, "onError()==>clearPairing...");
                mDevice.clearPairing();
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED, mDevice);
            }
        }

        // host not reachable
        if(error == AppConst.HTTP_HOST_NOT_REACHABLE){
            TLog.w(LOG, getURLPath() + " >>onError()==> HTTP_HOST_NOT_REACHABLE");
        }


        // The error code goes into mHttpCode, so subclasses see either an HTTP status or a
        // negative local code such as HTTP_REQUEST_ERROR.
        getResponse().mHttpCode = error;
        getResponse().mBIsSuccess = false;
        getResponse().mJson = null;
        getResponse().mErrorData = data;

        TLog.e(LOG, getURLPath() + " >>sendResponse..." + error);
        // The subclass is notified before the error is written to the log.
        sendResponse();

        LogBean logBean= new LogBean(getRequest().getURL(), getRequest().getJson(),
                error,data);

        // For "/system" URLs the log entry is replaced by one with no data, carrying the
        // CONNECTIONERROR3_2 code and description.
        if (getRequest().getURL() != null && getRequest().getURL().contains("/system")) {
            logBean = new LogBean(getRequest().getURL(), getRequest().getJson(),
                    error, null);
            logBean.setStatus_code(LogErrorCode.CONNECTIONERROR3_2.INSTANCE.getCode());
            logBean.setErrorMsg(LogErrorCode.CONNECTIONERROR3_2.INSTANCE.getDesc());
        }
        TpvLog.getInstance().writeLog(logBean);

    }

    public void onDisconnect(HttpURLConnection client) {
        getRequest().formUrl(this);
    }


    protected abstract void sendResponse();


    /**
     * Form URL using the parameter specified
     *
     * @param ipAddr      IP address.
     * @param port        Port number
     * @param urlPath     Path for URL
     * @param certificate certificate
     */
    public static String formUrl(
            String ipAddr,
            String port,
            String urlPath,
            String certificate) {
        String prefix = (certificate != null) ? JSON_HTTPS_PROTOCOL : JSON_PROTOCOL;
        boolean isIPV6 = isIPV6Address(ipAddr);
        ipAddr = isIPV6 ? "[" + ipAddr + "]" : ipAddr;

        // If either the address or the port is null, the result is null and run reports an error.
        return ((ipAddr == null || port == null)
                ? null
                : prefix + ipAddr + ":" + port + urlPath);
    }

    /**
     * Checks if the given IP address is IPV6 or IPV4
     *
     * @param ip4Address
     * @return TRUE, if the IP address is IPV6 ; FALSE,otherwise
     */
    private static boolean isIPV6Address(String ip4Address) {
        try {
            // InetAddress.getByName parses literal addresses directly but may do a DNS lookup for
            // a hostname. A name that cannot be resolved counts as not IPv6 and is used
            // unbracketed.
            InetAddress mInetAddress = InetAddress.getByName(ip4Address);
            return (mInetAddress instanceof Inet6Address);
        } catch (UnknownHostException exception) {
            return false;
        }
    }

    /**
     * Copies the DbDevice authenticator into the request even when it is null; only a missing
     * DbDevice leaves the request untouched.
     */
    protected void setAuthParams(DownloadRequestInfo reqInfo) {
        TLog.i(LOG, "setAuthParams()" );
        DbDevice dd = getDbDevice();
        if(dd != null) {
            if(dd.getAuthenticator() == null) {
                TLog.e(LOG, "setAuthParams()==> dbDevice.getAuthenticator() is NULL");
            }
            TLog.v(LOG, "setAuthParams()==> " + dd.getAuthenticator());
            reqInfo.setAuthenticator(dd.getAuthenticator());
        } else {
            TLog.e(LOG, "setAuthParams()==> dbDevice is NULL");
        }
    }

    protected String getURLPath() {
        return mURLPath;
    }

    protected void setURLPath(String urlPath) {
        mURLPath = urlPath;
    }

    protected JsonResponse getResponse() {
        return mResponse;
    }

    protected JsonRequest getRequest() {
        return mRequest;
    }

    protected AppDevice getDevice() {
        return mDevice;
    }

    /**
     * Returns null when there is no device or DbDevice. The feature, certificate and hostname
     * getters below then return null as well, and a null certificate means formUrl uses http.
     */
    protected DbDevice getDbDevice() {
        if(mDevice != null && mDevice.getDbDevice() != null) {
            return mDevice.getDbDevice();
        } else {
            TLog.e(LOG, "getDbDevice()==>mDevice: " + mDevice);
            return null;
        }
    }

    protected DeviceFeatures getDeviceFeatures(){
        DbDevice dbd = getDbDevice();
        if(dbd == null) {
            TLog.e(LOG, "getDeviceFeatures()==> dbDevice is NULL");
            return null;
        }
        return dbd.getDeviceFeatures();
    }



    public String getExpectedCertificate() {

        DbDevice dbd = getDbDevice();
        if(dbd == null) {
            TLog.e(LOG, "getExpectedCertificate()==> dbDevice is NULL");
            return null;
        }
        return dbd.getExpectedCertificate();

    }


    public String getExpectedHostname() {

        DbDevice dbd = getDbDevice();
        if(dbd == null) {
            TLog.e(LOG, "getExpectedHostname()==> dbDevice is NULL");
            return null;
        }
        return dbd.getExpectedHostname();
    }

}
