/*
 * Base class for JSON requests over HTTP(S) to a device, with one request and one response object
 * per instance. A subclass sets the URL path and request type, body and flags, then calls
 * addToRequestQueue. That call checks the request and hands this Runnable to the JsonService. run
 * builds the URL and a DownloadRequestInfo with body, authenticator, certificate, hostname and
 * timeout, and passes this codec as the download callback. The callbacks onResponseReceived,
 * dataNotChanged and onError fill the shared response and then call the subclass's sendResponse.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.IDeviceService;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.JsonService;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadHelper;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON base codec, which is base class for all other json http test commands
 *
 */
public abstract class JsonBaseCodec implements Runnable, DownloadRequestInfo.DownloadResponseCb {

    public static final String JSON_HTTPS_PROTOCOL = "https://"; //$NON-NLS-1$
    public static final String JSON_PROTOCOL = "http://"; //$NON-NLS-1$

    private static final String LOG = JsonBaseCodec.class.getSimpleName();
    /**
     * Created once per codec and reused, so any second send from the same instance overwrites the
     * first one's settings and results.
     */
    private final JsonRequest mRequest = new JsonRequest();
    private final JsonResponse mResponse = new JsonResponse();
    private String mURLPath = null;
    /**
     * Null when built with the no-argument constructor. The default getIPAddress and getPort
     * dereference it, so such subclasses must override both.
     */
    private AppDevice mDevice;

    /**
     * Passed to onError when run cannot build a URL or gets an IllegalArgumentException, so
     * sendResponse still runs with this code.
     */
    public static final int HTTP_REQUEST_ERROR = -44;

    /**
     * Constructor to initialize json object
     */
    public JsonBaseCodec() {
    }

    /**
     * Constructor to initialize json object
     */
    public JsonBaseCodec(AppDevice device) {
        // Only logs missing data; the device is stored even when its DbDevice or authenticator is
        // null.
        if (device != null) {
            TLog.i(LOG, "JsonBaseCodec()==>AppDevice: "+device.toString());
            DbDevice dbDevice = device.getDbDevice();
            if(dbDevice == null || dbDevice.getAuthenticator() == null) {
                TLog.e(LOG, "JsonBaseCodec()==>DbDevice is NULL");
                TLog.e(LOG, "JsonBaseCodec()==>DbDevice AUTH is NULL");
            }
        }
        else {
            TLog.w(LOG, "JsonBaseCodec()==>AppDevice is NULL ");
        }
        mDevice = device;
    }

    /**
     * Get the device IP address
     *
     * @return return string address
     */
    protected String getIPAddress() {
        // Needs a non-null device and DbDevice; with either one null this throws
        // NullPointerException.
        return getDevice().getDbDevice().getIPAddress();
    }

    /**
     * Get the port of device
     *
     * @return return port number
     */
    protected String getPort() {
        return getDevice().getDevicePort();
    }

    public static String formUrl(String address, String port, String urlPath, String certificate) {
        String protocol = JsonBaseCodec.JSON_PROTOCOL;
        if (certificate != null) {
            protocol = JsonBaseCodec.JSON_HTTPS_PROTOCOL;
        }
        String ipAddress = address;
        if (ipAddress != null && JsonBaseCodec.isIPV6Address(ipAddress)) {
            ipAddress = "[" + ipAddress + "]";
        }
        String url = null;
        if (ipAddress != null && port != null) {
            url = protocol + ipAddress + ":" + port + urlPath;
        }
        return url;
    }

    /**
     * Checks whether the given address resolves to an IPv6 address
     */
    private static boolean isIPV6Address(String ipAddressStr) {
        boolean isIPV6 = false;
        try {
            // A literal address is parsed directly. A host name is looked up, which can block, and
            // a name that cannot be resolved counts as not IPv6.
            InetAddress inetAddress = InetAddress.getByName(ipAddressStr);
            if(inetAddress instanceof Inet6Address) {
                isIPV6 = true;
            }
        } catch (UnknownHostException e) {
            isIPV6 =false;
        }
        return isIPV6;
    }

    public static class JsonRequest{
        /**
         * Null until a subclass sets it. addToRequestQueue only checks that POST and PUT carry a
         * body.
         */
        private DownloadRequestInfo.RequestType mType = null;
        private String mURL = null;
        /**
         * When false, onResponseReceived skips sendResponse, but dataNotChanged and onError still
         * call it.
         */
        private boolean mIsResponseRequired = true;
        private JSONObject mJson = null;
        private String mVersion = null;
        /**
         * 0 or less leaves the downloader's own connect timeout; run applies only positive values.
         */
        private int mConnectionTimeout = 0;

        protected JsonRequest() {
            // Protected constructor so it cannot be created from outside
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
         * Recomputed from the codec's overridable getters. run uses the result, and the connection
         * callbacks call it again to refresh the stored URL.
         */
        public void formUrl(JsonBaseCodec jsonBaseCodec) {
            mURL = JsonBaseCodec.formUrl(jsonBaseCodec.getIPAddress(), jsonBaseCodec.getPort(),
                    jsonBaseCodec.getURLPath(), jsonBaseCodec.getExpectedCertificate());
        }

        public boolean isIsResponseRequired() {
            return mIsResponseRequired;
        }

        public void setBIsResponseRequired(boolean BIsResponseRequired) {
            this.mIsResponseRequired = BIsResponseRequired;
        }

        public JSONObject getJson() {
            return mJson;
        }

        public void setJson(JSONObject json) {
            this.mJson = json;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String mVersion) {
            this.mVersion = mVersion;
        }

        public int getConnectionTimeout() {
            return mConnectionTimeout;
        }

        public void setConnectionTimeout(int timeout) {
            this.mConnectionTimeout = timeout;
        }
    }

    /**
     * JsonResponse class
     * */
    public static class JsonResponse{
        /**
         * The defaults false and -1 stand until a callback fills the response.
         */
        private boolean mBIsSuccess = false; //action is successful
        private int mHttpCode = -1; //http error code
        private String mResponseStr = null;
        private JSONObject mJson = null;
        private String mEtag = null;
        /**
         * Set only by onError, to the data that came with the failure.
         */
        private String mErrorData = null;

        protected JsonResponse() {
        }

        public boolean isBIsSuccess() {
            return mBIsSuccess;
        }

        public String getErrorData() {
            return mErrorData;
        }

        public void setBIsSuccess(boolean error) {
            this.mBIsSuccess = error;
        }

        public int getHttpCode() {
            return mHttpCode;
        }

        public void setHttpCode(int httpCode) {
            this.mHttpCode = httpCode;
        }

        public String getResponseStr() {
            return mResponseStr;
        }

        public void setResponseStr(String responseStr) {
            this.mResponseStr = responseStr;
        }

        public JSONObject getJson() {
            return mJson;
        }

        public void setJson(JSONObject json) {
            this.mJson = json;
        }

        public String getEtag() {
            return mEtag;
        }

        public void setEtag(String etag) {
            this.mEtag = etag;
        }
    }

    /**
     * Add request to thread pool
     *
     * @return true, if request is successful added into queue otherwise false
     */
    protected boolean addToRequestQueue() {
        // Returns false without queueing and without any callback in several cases: no engine, the
        // capability gate, a null path, POST or PUT without a body, or a missing or refusing
        // JsonService. Callers that need a reply must check the result.
        AppEngine appEngine = AppEngine.getInstance();
        JsonService jsonService = null;

        if (appEngine == null) {
            return false;
        }

        // Paths containing "/system" or "/pair" pass regardless of capability. Other paths are
        // refused only when a selected device exists and lacks JSON_NOTIFICATION. getURLPath must
        // be non-null here, since the null check comes later.
        if (!(this.getURLPath().contains("/system") || this.getURLPath().contains("/pair"))
        		&& appEngine.getSelectedDevice() != null && !appEngine.getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            return false;
        }

        jsonService = appEngine.getJsonService();
        // A POST or PUT with no JSON body is refused; other request types may go with a null body.
        boolean checkPostReqType = (this.getRequest().mType == DownloadRequestInfo.RequestType.POST) && (this.getRequest().mJson == null) ? true : false;
        boolean checkPutReqType = (this.getRequest().mType == DownloadRequestInfo.RequestType.PUT) && (this.getRequest().mJson == null) ? true : false;

        TLog.w(LOG, "addToRequestQueue()==> checkPostReqType: "+ checkPostReqType);
        TLog.w(LOG, "addToRequestQueue()==>  checkPutReqType: "+ checkPutReqType);
        TLog.w(LOG, "addToRequestQueue()==>         URL Path: "+ this.getURLPath());

        if (this.getURLPath() == null ||  checkPostReqType == true ||  checkPutReqType ==true ) {
            TLog.w(LOG, this.getURLPath() + ":Invalid parameter, Cannot add request to thread pool");
            return false;
        }

        // Append this request into thread pool
        if (jsonService == null || jsonService.addToRequestQueue(this) == null) {
            TLog.w(LOG+ "--Neek", this.getURLPath() +":addToRequestQueue()==>addToRequestQueue is NULL:"+jsonService);
            return false;
        }
        return true;
    }

    /**
     * Run json request with thread pool
     */
    @Override
    public void run() {
        TLog.d(LOG, getURLPath() + ">>Run...");
        try {
            getRequest().formUrl(this);
            String url = getRequest().getURL();
            // formUrl returns null when the IP or port is null. That case goes through onError so
            // the subclass still gets sendResponse.
            if (url != null) {
            	TLog.d(LOG, "   Request URL :" + url);
                String jsonStr = null;
                if (getRequest().mJson != null) {
                    jsonStr = getRequest().mJson.toString();
                }

                TLog.v(LOG, getURLPath() + " >> Request parmas: " + jsonStr);

                // This codec is the DownloadResponseCb, so download results come back through the
                // callback methods below.
                DownloadRequestInfo reqInfo = new DownloadRequestInfo(url, getRequest().mType, jsonStr, this);
                reqInfo.setVersion(getRequest().mVersion);
                TLog.v(LOG, getURLPath() + " >> --reqInfo version: "+ getRequest().mVersion);
                // Without a DbDevice no authenticator is set and the request goes out without one.
                setAuthParams(reqInfo);
                if(reqInfo.getAuthenticator() == null) {
                    TLog.e(LOG, getURLPath() + " >> -----Authenticator is NULL " );
                }
                reqInfo.setContentType("application/json;charset=utf-8");
                TLog.v(LOG, getURLPath() + " >> -----reqInfo Type: application/json;charset=utf-8" );
                reqInfo.setExpectedCertificate(getExpectedCertificate());
                TLog.v(LOG, getURLPath() + " >> --reqInfo ceritify: "+ getExpectedCertificate());
                reqInfo.setExpectedHostname(getExpectedHostname());
                TLog.v(LOG, getURLPath() + " >> --reqInfo Hostname: "+ getExpectedHostname());

                if (getRequest().getConnectionTimeout() > 0) {
                    reqInfo.setConnectTimeOut(getRequest().getConnectionTimeout());
                }

                TLog.i(LOG, getURLPath() + " >> downloader..." );
                // run itself does not call onError for a negative code; it only logs it, and
                // results are reported through the callbacks.
                int retCode = DownloadHelper.downloader(reqInfo);

                if (retCode < 0) {
                    // HTTP Error
                    TLog.w(LOG, getURLPath() + " >>HTTP_REQUEST_ERROR");
                }
                TLog.d(LOG, getURLPath()+ " >> retCode: " + retCode +"   End." );
            } else {
                TLog.w(LOG, "IP address/port is null for device");
                onError(HTTP_REQUEST_ERROR, null);
            }
        } catch (IllegalArgumentException ex) {
            TLog.w(LOG,  getURLPath() + " >> IllegalArgumentException:"+ex.getMessage());
            onError(HTTP_REQUEST_ERROR, null);
        }
    }

    @Override
    public void onConnect(HttpURLConnection httpURLConnection) {
        getRequest().formUrl(this);
    }

    @Override
    public void onResponseReceived(InputStream inputStream, DownloadResponseInfo downloadResponseInfo) {
        // Any response that reaches here is marked successful whatever its status code; subclasses
        // must read getHttpCode to tell them apart. mJson can be null, as the check below shows.
        getRequest().formUrl(this);
        String url = getRequest().getURL();
        TLog.d(LOG, "onResponseReceived("+url+")");
        getResponse().mResponseStr = AppUtils.getUtf8String(inputStream);
        getResponse().mBIsSuccess = true;
        getResponse().mHttpCode = downloadResponseInfo.getResponseCode();
        TLog.i(LOG, "onResponseReceived("+url+")==> mHttpCode: " + getResponse().mHttpCode);
        getResponse().mEtag = downloadResponseInfo.getEtag();
        TLog.i(LOG, "onResponseReceived("+url+")==> mEtag: " + getResponse().mEtag);
        // get json object from data array
        getResponse().mJson = AppUtils.getJsonObject(getResponse().mResponseStr);

        if (getResponse().mJson != null) {
            TLog.i(LOG, "onResponseReceived("+url+")==> mJson length: " + getResponse().mJson.toString().length());
        } else {
            TLog.e(LOG, "onResponseReceived("+url+")==> mJson is NULL");
        }

        // Send response to requested class to update its data
        if (getRequest().isIsResponseRequired() ){
            TLog.d(LOG, "onResponseReceived("+url+")==> OK, send Response>>>>>>>>>>>>>>>>>> ");
            sendResponse();
        }
        else {
            TLog.e(LOG, "onResponseReceived()==> isIsResponseRequired NO");
        }
        TLog.d(LOG, "onResponseReceived("+url+")==> End ");
        TLog.d(LOG, " ");
    }

    @Override
    public void dataNotChanged(String etag, Map<String, List<String>> respHeaders) {
        TLog.d(LOG+ "--Neek", "dataNotChanged()==> HTTP_ERROR_DATA_UNCHANGED" );
        getResponse().mEtag = etag;
        getResponse().mBIsSuccess = true;
        getResponse().mJson = null;
        getResponse().mHttpCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        TLog.d(LOG+ "--Neek", "dataNotChanged()==> senResponse HTTP_ERROR_DATA_UNCHANGED" );
        sendResponse();
    }

    @Override
    public void onError(int httpErrorCode, String responseData) {
        TLog.w(LOG, getURLPath() + " >>onError()==> Code:"+ httpErrorCode + " ,Data: " + responseData);
        // A 403 from a device that needs pairing clears its pairing and posts TV_PAIRING_REQUIRED
        // before the failure is reported.
        if ((httpErrorCode == HttpURLConnection.HTTP_FORBIDDEN) && (mDevice != null && mDevice.isPairingRequired())) {
            TLog.e(LOG, "onError()==>clearPairing...");
            mDevice.clearPairing();
            // As the pairing has failed sending alert to display error.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED, mDevice);
        }

        // Host not reachable
        if(httpErrorCode == -100) {
            TLog.w(LOG, getURLPath() + " >>onError()==> HTTP_HOST_NOT_REACHABLE");
        }

        // mResponseStr and mEtag are not cleared, so they keep values from any earlier response on
        // this instance.
        getResponse().mHttpCode = httpErrorCode;
        getResponse().mBIsSuccess = false;
        getResponse().mJson = null;
        getResponse().mErrorData = responseData;
        // Send response to requested class to update its data
        TLog.e(LOG, getURLPath() + " >>sendResponse..." +httpErrorCode);
        sendResponse();
    }

    @Override
    public void onDisconnect(HttpURLConnection httpURLConnection) {
        getRequest().formUrl(this);
    }

    /**
     * Overridable. The default copies the DbDevice's authenticator, which may itself be null.
     */
    protected void setAuthParams(DownloadRequestInfo reqInfo) {
        TLog.i(LOG, "setAuthParams()");
        DbDevice dbDevice = getDbDevice();
        if(dbDevice != null) {
            if(dbDevice.getAuthenticator() == null) {
                TLog.e(LOG, "setAuthParams()==> dbDevice.getAuthenticator() is NULL");
            }
            TLog.v(LOG, "setAuthParams()==> " + dbDevice.getAuthenticator());
            reqInfo.setAuthenticator(dbDevice.getAuthenticator());
        }else {
            TLog.e(LOG, "setAuthParams()==> dbDevice is NULL");
        }
    }

    /** URL path to use for calling testing commands. This is to be used in formUrl function */
    protected String getURLPath() {
        return mURLPath;
    }

    protected void setURLPath(String urlPath) {
        mURLPath = urlPath;
    }

    /**Function to send response to the requester */
    protected abstract void sendResponse();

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
     * Null when there is no device or it has no DbDevice; the certificate, hostname and feature
     * getters then return null too.
     */
    protected DbDevice getDbDevice() {
        if (mDevice != null && mDevice.getDbDevice() != null) {
            return mDevice.getDbDevice();
        }else {
            TLog.e(LOG, "getDbDevice()==>mDevice: "+mDevice);
            return null;
        }
    }

    protected DeviceFeatures getDeviceFeatures() {
        DbDevice dbDevice = getDbDevice();
        if(dbDevice == null) {
            TLog.e(LOG, "getDeviceFeatures()==> dbDevice is NULL");
            return null;
        }
        return dbDevice.getDeviceFeatures();
    }

    public String getExpectedCertificate() {
        DbDevice dbDevice = getDbDevice();
        if(dbDevice == null) {
            TLog.e(LOG, "getExpectedCertificate()==> dbDevice is NULL");
            return null;
        }
        return dbDevice.getExpectedCertificate();
    }

    /**
     * Handed to the request in run alongside the certificate; null without a DbDevice.
     */
    public String getExpectedHostname() {
        DbDevice dbDevice = getDbDevice();
        if(dbDevice == null) {
            TLog.e(LOG, "getExpectedHostname()==> dbDevice is NULL");
            return null;
        }
        return dbDevice.getExpectedHostname();
    }
}
