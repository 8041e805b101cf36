/*
 * Describes one HTTP request. The URL, method, body and response callback are fixed at
 * construction. Optional settings such as content type, query, cookie, user agent, timeouts,
 * encoding, expected certificate and hostname, and an authenticator are set later and otherwise
 * stay null, 0 or false. A counter records download attempts. The file also defines the
 * authenticator contract that DigestAuthenticator implements, the method and encoding enums, and
 * the callback interface with an empty base implementation.
 */
package com.ixdario.philipstvapp2.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class DownloadRequestInfo
{

    /**
     * Contract for adding authentication to a request. A challenge header goes in through
     * isValidAuthChallengeAndSetParams, and getAuthHeader returns the header for a URL and method,
     * or null when it cannot build one.
     */
    public interface IAuthenticator
    {

        /**
         * The URL supplies the request URI and the request type supplies the method string;
         * DigestAuthenticator hashes both.
         */
        String getAuthHeader(final URL url, final RequestType reqType);

        /**
         * Returns whether the challenge is usable for a retry. In DigestAuthenticator, accepting
         * it replaces any stored challenge values.
         */
        boolean isValidAuthChallengeAndSetParams(final String authHeader);

        String getAuthUsername();

        String getAuthPassword();

        boolean hasValidCredentials();

        /**
         * In DigestAuthenticator this is true once a parsed challenge holds realm, nonce and qop.
         */
        boolean hasValidHeaders();
    }

    /**
     * Each constant carries the exact HTTP method token. getRequestString returns it wherever the
     * method name is needed, as in DigestAuthenticator's HA2.
     */
    public enum RequestType
    {
        GET("GET"),
        POST("POST"),

        DELETE("DELETE"),
        PUT("PUT");

        private final String mRequestString;

        RequestType(final String method)
        {
            mRequestString = method;
        }

        public String getRequestString()
        {
            return mRequestString;
        }
    }

    /**
     * Content encodings a request can ask for. The field holding it starts null, which is distinct
     * from NONE, until setEncodeFormat is called.
     */
    public enum EncodeFormat
    {
        NONE,
        GZIP,
        DEFLATE,
    }

    private String mContentType = null;
    private String mVersion = null;
    private String mLanguage = null;
    private String mQuery = null;
    private String mCookieHeaderValue = null;
    private String mUserAgent = null;
    private IAuthenticator mAuthenticator = null;
    private EncodeFormat mEncodeFormat = null;
    /**
     * Both timeouts stay 0 unless their setters are called.
     */
    private int mConnectTimeOut = 0;
    private int mReadTimeOut = 0;
    private boolean mIsConnectionClose = false;
    private String mExpectedCertificate = null;
    private String mExpectedHostname = null;

    /**
     * Attempt count, changed only by increaseDownLoadTimes and never reset in this class.
     */
    private int mDownloadTimes = 0;

    private final String mRequestUrl;
    private final RequestType mRequestType;
    /**
     * Request body, stored as given. Nothing here checks it against the request type.
     */
    private final String mRequestData;
    /**
     * Receives connection, response, not-modified and error events for this request.
     */
    private final DownloadResponseCb mCB;

    public DownloadRequestInfo(final String requestUrl,
            final RequestType requestType, final String strData,
            final DownloadResponseCb responseCb)
    {
        this.mRequestUrl = requestUrl;
        this.mRequestType = requestType;
        this.mRequestData = strData;
        this.mCB = responseCb;
    }

    public void increaseDownLoadTimes()
    {
        // Adds one per call, with no upper bound kept here.
        mDownloadTimes++;
    }

    public int getDownloadTimes()
    {
        return mDownloadTimes;
    }

    public IAuthenticator getAuthenticator()
    {
        return mAuthenticator;
    }

    public void setAuthenticator(final IAuthenticator authenticator)
    {
        this.mAuthenticator = authenticator;
    }

    public String getRequestUrl()
    {
        return mRequestUrl;
    }

    public RequestType getRequestType()
    {
        return mRequestType;
    }

    public String getRequestData()
    {
        return mRequestData;
    }

    public String getContentType()
    {
        return mContentType;
    }

    public void setContentType(final String contentType)
    {
        this.mContentType = contentType;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public void setVersion(final String version)
    {
        this.mVersion = version;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(final String language)
    {
        this.mLanguage = language;
    }

    public EncodeFormat getEncodeFormat()
    {
        return mEncodeFormat;
    }

    public void setEncodeFormat(final EncodeFormat encodeFormat)
    {
        this.mEncodeFormat = encodeFormat;
    }

    public String getQueryParameters()
    {
        return mQuery;
    }

    public void setQueryParameters(final String query)
    {
        this.mQuery = query;
    }

    public String getCookieHeaderValue()
    {
        return mCookieHeaderValue;
    }

    public void setCookieHeaderValue(final String cookieHeaderValue)
    {
        this.mCookieHeaderValue = cookieHeaderValue;
    }

    public DownloadResponseCb getCallBack()
    {
        return mCB;
    }

    public int getConnectTimeOut()
    {
        return mConnectTimeOut;
    }

    public void setConnectTimeOut(final int time)
    {
        this.mConnectTimeOut = time;
    }

    public int getReadTimeOut()
    {
        return mReadTimeOut;
    }

    public void setReadTimeOut(final int time)
    {
        this.mReadTimeOut = time;
    }

    public boolean isConnectionClose()
    {
        return mIsConnectionClose;
    }

    public void setConnectionClose(final boolean isConnectionClose)
    {
        this.mIsConnectionClose = isConnectionClose;
    }

    public String getExpectedCertificate()
    {
        return mExpectedCertificate;
    }

    public void setExpectedCertificate(final String expectedCertificate)
    {
        this.mExpectedCertificate = expectedCertificate;
    }

    public String getExpectedHostname()
    {
        return mExpectedHostname;
    }

    public void setExpectedHostname(final String expectedHostname)
    {
        this.mExpectedHostname = expectedHostname;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public void setUserAgent(final String userAgent)
    {
        this.mUserAgent = userAgent;
    }

    /**
     * Callbacks for one request: connection open and close, a response stream with its metadata,
     * an error with a request id, and dataNotChanged with the URL and request headers.
     */
    public interface DownloadResponseCb
    {
        void onResponseReceived(final InputStream inputStream,
                final DownloadResponseInfo responseInfo);

        void onError(final int reqId, final String errorString);

        void onDisconnect(final HttpURLConnection connection);

        void onConnect(final HttpURLConnection connection);

        void dataNotChanged(final String requestUrl,
                            Map<String, List<String>> requestHeader);
    }

    /**
     * Implements every callback as an empty method, so a listener can extend it and override only
     * the events it needs.
     */
    public static class SimpleDownloadResponseCb
            implements
            DownloadResponseCb
    {

        @Override
        public void onResponseReceived(final InputStream inputStream,
                final DownloadResponseInfo responseInfo)
        {
        }

        @Override
        public void onDisconnect(final HttpURLConnection connection)
        {
        }

        @Override
        public void onError(final int reqId, final String errorString)
        {
        }

        @Override
        public void onConnect(final HttpURLConnection connection)
        {
        }

        @Override
        public void dataNotChanged(String requestUrl,
                                   Map<String, List<String>> requestHeader) {

        }

    }

}
