package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Describes the downloadrequest info.
 *
 */
public final class DownloadRequestInfo {

    /**
     * The enum describing the requesttype
     */
    public enum RequestType {
        /**
         * Each constant holds the method name exactly as sent on the wire, e.g.
         * POST.getRequestString() returns "POST".
         */
        GET("GET"),
        POST("POST"),
        DELETE("DELETE"),
        PUT("PUT");

        private final String mRequestString;

        RequestType(String requestString) {
            this.mRequestString = requestString;
        }

        /**
         * @return string representation of request.
         */
        public String getRequestString() {
            return mRequestString;
        }

    }

    /**
     * The Enum describing the encoding format of the request.
     */
    public enum EncodeFormat {
        /**
         *  Which says that the requested data is not encoded at all. And also the resource is not compressed.
         */
        NONE,
        /**
         *  The inputstream should be converted to Gzipinputstream
         */
        GZIP,
        /**
         * The inputstream should be converted to inflaterinputstream
         */
        DEFLATE
    }

    /**
     * Mandatory parameters.
     *
     */
    private final String mRequestUrl;
    /**
     * Only the URL, method, request data and callback are fixed at construction. Every other field
     * keeps the default below until its setter runs.
     */
    private final RequestType mRequestType;
    /**
     * For the String fields, null means the value has not been set.
     */
    private String mContentType = null;
    private String mVersion = null;
    private String mLanguage = null;
    private String mQuery = null;
    private String mCookieHeaderValue = null;
    private String mUserAgent = null;
    private IAuthenticator mAuthenticator = null;
    /**
     * The default is null, not NONE, so readers of this field must handle both.
     */
    private EncodeFormat mEncodeFormat = null;
    /**
     * Both timeouts are in milliseconds per their setters, and both stay 0 until set.
     */
    private int mConnectTimeOut = 0;
    private int mReadTimeOut = 0;
    private boolean mIsConnectionClose = false;
    /**
     * Asset file name of the certificate to trust, and the hostname to check it against. Both are
     * null until set.
     */
    private String mExpectedCertificate = null;
    private String mExpectedHostname = null;
    private final String mRequestData;
    private final DownloadResponseCb mCB;
    /**
     * Changed only by increaseDownLoadTimes; nothing here caps it.
     */
    private int mDownloadTimes = 0; // the number of times this request was
                                   // executed


    /**
     * The Constructor of Download Request.
     * @param requestUrl Complete request URL to a resource.
     * @param requestType HTTP request type (Http get/post, etc).
     * @param requestData URL encoded data sent with the request (optional).
     * @param cb callback to fwd the request either success/error.
     */
	public DownloadRequestInfo(final String requestUrl, final RequestType requestType,
                               final String requestData, final DownloadResponseCb cb) {
		// None of the arguments is checked for null; they are stored as given.
		this.mRequestUrl = requestUrl;
		this.mRequestType = requestType;
		this.mRequestData = requestData;
		this.mCB = cb;
	}

    /**
     * Call once per execution of this request so that getDownloadTimes reports how many attempts
     * were made.
     */
    public void increaseDownLoadTimes() {
        mDownloadTimes++;
    }

    /**
     * @return The no of times this request has been sent so far.
     */
    public int getDownloadTimes() {
        return mDownloadTimes;
    }



    /**
     * @return The IAuthenticator feature.
     */
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    /**
     * @param authenticator The authenticator that will be know the user is authorized or not for a service.
     */
    public void setAuthenticator(final IAuthenticator authenticator) {
        this.mAuthenticator = authenticator;
    }

    /**
     * @return Url of the request.
     */
    public String getRequestUrl() {
        return mRequestUrl;
    }

    /**
     * @return The RequestType of the request.
     */
    public RequestType getRequestType() {
        return mRequestType;
    }

    /**
     * @return The requestdata.
     */
    public String getRequestData() {
        return mRequestData;
    }

    /**
     * @return the Request Content type of the request.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * The Content Type of the Request.
     * @param contentType The contentType of the request to be sent with sending the HttpURLConnection.
     */
    public void setContentType(final String contentType) {
        this.mContentType = contentType;
    }

    /**
     * @return The version value that will be sent as a request header.
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * @param version The version value that will be sent as a request header.
     */
    public void setVersion(final String version) {
        this.mVersion = version;
    }

    /**
     * @return The language value that will be sent as a request header
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * @param language The language value that will be sent as a request header.
     */
    public void setLanguage(final String language) {
        this.mLanguage = language;
    }

    /**
     * @return The EncodeFormat during the process of opening connection to server.
     */
    public EncodeFormat getEncodeFormat() {
        return mEncodeFormat;
    }

    /**
     * @param encodeFormat Set the encodeformat of the request header.
     */
    public void setEncodeFormat(final EncodeFormat encodeFormat) {
        this.mEncodeFormat = encodeFormat;
    }

    /**
     * @return  The query parameters that were set for the requesturl.
     */
    public String getQueryParameters() {
        return mQuery;
    }

    /**
     * @param query The query parameters that need to be appended to the requestUrl.
     */
    public void setQueryParameters(final String query) {
        // Kept separately from mRequestUrl; it is not merged into the URL here.
        this.mQuery = query;
    }

    /**
     * @return The cookie value that was set to the request hader.
     */
    public String getCookieHeaderValue() {
        return mCookieHeaderValue;
    }

    /**
     * @param cookieHeaderValue The cookie value that needs to be sent as a request header.
     */
    public void setCookieHeaderValue(final String cookieHeaderValue) {
        this.mCookieHeaderValue = cookieHeaderValue;
    }

    /**
     * @return  Callback info .
     */
    public DownloadResponseCb getCallBack() {
        return mCB;
    }

    /**
     * @return The connecttimeout of the request sent.
     */
    public int getConnectTimeOut() {
        return mConnectTimeOut;
    }

    /**
     * @param connectTimeOut The connection timeout in milliseconds.
     */
    public void setConnectTimeOut(int connectTimeOut) {
        this.mConnectTimeOut = connectTimeOut;
    }

    /**
     * @return Read connection time out of the request.
     */
    public int getReadTimeOut() {
        return mReadTimeOut;
    }

    /**
     * @param readTimeOut The read time out in milliseconds.
     */
    public void setReadTimeOut(int readTimeOut) {
        this.mReadTimeOut = readTimeOut;
    }

    /**
     * @return A flag whether this connection should be closed.
     */
    public boolean isConnectionClose() {
        return mIsConnectionClose;
    }

    /**
     * @param isConnectionClose A Boolean value that says whether to close the connection or not.
     */
    public void setConnectionClose(final boolean isConnectionClose) {
        this.mIsConnectionClose = isConnectionClose;
    }

    /**
     * @return A Certificate Name String which is kept at assets.
     */
    public String getExpectedCertificate() {
        return mExpectedCertificate;
    }

    /**
     * @param expectedCertificate A Certificate that to be set to the SSL connection.
     */
    public void setExpectedCertificate(final String expectedCertificate) {
        this.mExpectedCertificate = expectedCertificate;
    }

    /**
     * @return The expected hostname of the connection.
     */
    public String getExpectedHostname() {
        return mExpectedHostname;
    }

    /**
     * @param expectedHostname A hostname to set for the connection.
     */
    public void setExpectedHostname(final String expectedHostname) {
        this.mExpectedHostname = expectedHostname;
    }

    /**
     * @return The user agent set to the request header.
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * @param userAgent The user agent to be set to the header.
     */
    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    /**
     * An Interface that provides the api or provides the means of authorizing the user to a service.
     *
     */
    public interface IAuthenticator {
        /**
         * @return the hasValidCredntials of the service.
         */
        boolean hasValidCredentials();

        /**
         * @return The username of the service.
         */
        String getAuthUsername();

        /**
         * @return Password of the Service.
         */
        String getAuthPassword();

        /**
         * @param eTag The authentication challenge.
         * @return Authorize of the service for the user.
         */
        boolean isValidAuthChallengeAndSetParams(final String authChallenge);

        /**
         * @return A Boolean which says Whether Header created for the service is Valid or not.
         */
        boolean hasValidHeaders();

        /**
         * @param url The URL of the Site.
         * @param requestType Type of the Request.
         * @return The authorization header value.
         */
        String getAuthHeader(final URL url, final RequestType requestType);
    };

    /**
     * Callback fwd for the request sent.
     *
     */
    public interface DownloadResponseCb {

        /**
         * Failure of the request.
         * @param error the errorcode
         * @param errormsg the error string
         */
        void onError(final int error, final String errormsg);

        /**
         * On successfullconnection.
         * @param urlConnection
         */
        void onConnect(final HttpURLConnection urlConnection);
        /**
         * on diconnect.
         * @param urlConnection
         */
        void onDisconnect(final HttpURLConnection urlConnection);

        /**
         * Success of the request with the inputstream
         * @param stream The resultant output stream.
         * @param downloadInfo The Download Info.
         */
        void onResponseReceived(final InputStream stream, final DownloadResponseInfo downloadInfo);



        /**
         * Server response: data has not changed since eTag value
         * @param eTag The etag value.
         * @param headers the response header from server in the form of map.
         */
        void dataNotChanged(final String eTag, final Map<String , List<String >> headers);
    }

    /**
     * The Basic Implementation of the need of the callback. This is a helper class.
     */
    public static class SimpleDownloadResponseCb implements DownloadResponseCb {

        /**
         * Every callback is a no-op, so subclasses override only the events they care about.
         */
        @Override
        public void onError(int error, String errormsg) {
            //empty need not implement.
        }

        @Override
        public void onConnect(HttpURLConnection urlConnection) {
          //empty need not implement.
        }

        @Override
        public void onDisconnect(HttpURLConnection urlConnection) {
          //empty need not implement.
        }

        @Override
        public void onResponseReceived(InputStream stream, DownloadResponseInfo downloadInfo) {
          //empty need not implement.
        }

        @Override
        public void dataNotChanged(String eTag, Map<String, List<String>> headers) {
          //empty need not implement.
        }
    }
}
