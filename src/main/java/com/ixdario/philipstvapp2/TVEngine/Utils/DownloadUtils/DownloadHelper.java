/*
 * Sends one HTTP request described by a DownloadRequestInfo and reports the outcome through that
 * request's DownloadResponseCb. downloader(request) asks getHttpURLConnection for a configured but
 * unconnected connection. It then connects, sends any POST or PUT body through writeRequireData
 * and reads the status. From there it re-sends to an X-Object-Meta-Location target, retries once
 * after a 401 challenge, hands a 2xx body to onResponseReceived, reports 304 through
 * dataNotChanged, or passes the error body or an exception code to onError. decodeInputStream
 * unwraps gzip or deflate responses, and the static isSocketTimeOut flag is shared by every call
 * on every thread.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Assert;

/**
 * Static-only helper; the private constructor blocks instances, so every entry point is a static
 * method.
 */
public final class DownloadHelper {
    /**
     * HTTP 304 Not Modified, which the server can send when the If-None-Match header built from
     * the request version still matches; downloader routes it to dataNotChanged instead of
     * onError.
     */
    public static final int HTTP_ERROR_DATA_UNCHANGED = 304;
    /**
     * Package-visible and shared by all calls: each downloader call clears it on entry and before
     * every return, and sets it only in the SocketTimeoutException handler. It therefore reads
     * true only from that call's onError and onDisconnect callbacks after a timeout.
     */
    static boolean isSocketTimeOut = false;
    private static final String LOG = "DownloadHelper";
    /**
     * Fallback timeouts in milliseconds, used only when the request's own value is zero or
     * negative; the local and remote pairs are all 30 seconds, so the local or remote choice does
     * not change the value.
     */
    private static final int LOCAL_CONNECT_TIMEOUT_MILLISEC = 30000;
    private static final int LOCAL_READ_TIMEOUT_MILLISEC = 30000;
    private static final int REMOTE_CONNECT_TIMEOUT_MILLISEC = 30000;
    private static final int REMOTE_READ_TIMEOUT_MILLISEC = 30000;

    private DownloadHelper() {
    }

    /**
     * Convenience overload that passes only the URL and callback. The second and third constructor
     * arguments, which the redirect path fills with request type and body, are null here; the
     * request is then run through the main downloader and its code returned.
     */
    public static int downloader(String url, DownloadRequestInfo.DownloadResponseCb cb) {
        DownloadRequestInfo request = new DownloadRequestInfo(url, null, null, cb);
        TLog.v(LOG, "downloader(" + url + ")==> Begin Downloader...");
        int retError = downloader(request);
        TLog.v(LOG, "downloader(" + url + ")==> Return Code: " + retError);
        return retError;
    }

    /**
     * Builds the URL, opens the connection through UrlConnectionFactory, and sets headers,
     * timeouts and method, but does not connect. Any exception, including a bad URL or a failed
     * host lookup, is logged and turned into null, which downloader maps to
     * RET_ERR_CREATECONNECTION. The index only tags log lines.
     */
    public static HttpURLConnection getHttpURLConnection(DownloadRequestInfo request, int index) {
        String requestLog = "getHttpURLConnection(" + index + ")==> ";
        String uriStr = request.getRequestUrl();
        String contentType = request.getContentType();
        DownloadRequestInfo.RequestType reqType = request.getRequestType();
        String etag = request.getVersion();
        String acceptLanguage = request.getLanguage();
        DownloadRequestInfo.EncodeFormat format = request.getEncodeFormat();
        String query = request.getQueryParameters();
        String cookie = request.getCookieHeaderValue();
        int connTimeOut = request.getConnectTimeOut();
        int readTimeOut = request.getReadTimeOut();
        boolean connectClose = request.isConnectionClose();
        String data = request.getRequestData();
        DownloadRequestInfo.IAuthenticator authenticator = request.getAuthenticator();
        String userAgent = request.getUserAgent();
        String expectedCert = request.getExpectedCertificate();
        String expectedHostname = request.getExpectedHostname();
        HttpURLConnection urlConnection = null;
        // These JUnit assertions sit before the try and throw AssertionError, an Error that no
        // catch here handles. A null URL, or a POST without a content type, therefore propagates
        // to the caller; PUT has no such check.
        Assert.assertNotNull(LOG, uriStr);
        Assert.assertFalse(LOG, reqType == DownloadRequestInfo.RequestType.POST && contentType == null);
        try {
            TLog.i(LOG, requestLog + reqType + ": " + uriStr);
            TLog.v(LOG, requestLog + " query: " + query);
            TLog.v(LOG, requestLog + " contentType: " + contentType);
            if (data == null) {
                TLog.e(LOG, requestLog + " RequestData is NULL");
            } else {
                TLog.v(LOG, requestLog + " RequestData: " + data.length());
            }
            if (!TextUtils.isEmpty(query)) {
                uriStr = String.format("%s?%s", uriStr, query);
            }
            URL url = new URL(uriStr);
            urlConnection = UrlConnectionFactory.setupUrlConnection(url, expectedCert, expectedHostname);
            if (userAgent != null) {
                urlConnection.setRequestProperty("User-Agent", userAgent);
            }
            if (authenticator == null) {
                TLog.e(LOG, requestLog + "Authenticator is NULL");
            } else {
                // The authenticator computes the header from the final URL, query included, and
                // the request type, so it sees the same address that is actually requested.
                String headerString = authenticator.getAuthHeader(url, reqType);
                if (headerString == null) {
                    TLog.w(LOG, requestLog + "setRequestProperty NULL");
                } else {
                    TLog.v(LOG, requestLog + "Authorization header set");
                }
                urlConnection.setRequestProperty("Authorization", headerString);
                // System.setProperty changes JVM-wide settings, so these values apply to every
                // later connection in the process, not just this one; they are set again on each
                // call that has an authenticator.
                System.setProperty("sun.security.ssl.allowUnsafeRenegotiation", "false");
                System.setProperty("sun.security.ssl.allowLegacyHelloMessages", "false");
            }
            // Set on every call whether or not an authenticator is present, again process-wide.
            System.setProperty("http.keepAlive", "false");
            if (connectClose) {
                urlConnection.setRequestProperty("Connection", "close");
            }
            // This follows ordinary HTTP 3xx redirects inside the connection; the custom
            // X-Object-Meta-Location header is handled separately in downloader.
            urlConnection.setInstanceFollowRedirects(true);
            TLog.i(LOG, "getHttpURLConnection version: " + etag);
            if (!TextUtils.isEmpty(etag)) {
                urlConnection.setRequestProperty("If-None-Match", etag);
            }
            if (acceptLanguage != null) {
                urlConnection.setRequestProperty("Accept-Language", acceptLanguage);
            }
            if (cookie != null) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
            // The host is resolved here, before any connect, and a lookup failure throws into the
            // catch below, returning null. isSiteLocalAddress is true for the 10/8, 172.16/12 and
            // 192.168/16 ranges.
            InetAddress addr = InetAddress.getByName(url.getHost());
            TLog.v(LOG, requestLog + "addr: " + addr);
            boolean isLocal = addr.isSiteLocalAddress();
            TLog.v(LOG, requestLog + "isLocal: " + isLocal + "," + connTimeOut + "," + readTimeOut);
            if (connTimeOut > 0) {
                urlConnection.setConnectTimeout(connTimeOut);
            } else if (isLocal) {
                urlConnection.setConnectTimeout(LOCAL_CONNECT_TIMEOUT_MILLISEC);
            } else {
                urlConnection.setConnectTimeout(REMOTE_CONNECT_TIMEOUT_MILLISEC);
            }
            if (readTimeOut > 0) {
                urlConnection.setReadTimeout(readTimeOut);
            } else if (isLocal) {
                urlConnection.setReadTimeout(LOCAL_READ_TIMEOUT_MILLISEC);
            } else {
                urlConnection.setReadTimeout(REMOTE_READ_TIMEOUT_MILLISEC);
            }
            // A type other than these four sets no method, leaving HttpURLConnection at its
            // default of GET. Only POST and PUT enable output, which writeRequireData needs.
            if (reqType == DownloadRequestInfo.RequestType.GET) {
                urlConnection.setRequestMethod("GET");
            } else if (reqType == DownloadRequestInfo.RequestType.DELETE) {
                urlConnection.setRequestMethod("DELETE");
            } else if (reqType == DownloadRequestInfo.RequestType.POST) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                if (contentType != null) {
                    urlConnection.setRequestProperty("Content-Type", contentType);
                }
            } else if (reqType == DownloadRequestInfo.RequestType.PUT) {
                urlConnection.setRequestMethod("PUT");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                if (contentType != null) {
                    urlConnection.setRequestProperty("Content-Type", contentType);
                }
            }
            TLog.v(LOG, "encodingFormat: " + format);
            // Asks the server not to compress the response; decodeInputStream still unwraps gzip
            // or deflate if the server compresses anyway.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            // Content-Encoding is declared only when writeRequireData will actually compress: POST
            // or PUT, non-null data, and a GZIP or DEFLATE format. Every other combination only
            // logs.
            if ((reqType == DownloadRequestInfo.RequestType.POST || reqType == DownloadRequestInfo.RequestType.PUT) && data != null) {
                if (format == DownloadRequestInfo.EncodeFormat.GZIP) {
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");
                    TLog.v(LOG, "Content-Encoding is gzip\r\n");
                } else if (format == DownloadRequestInfo.EncodeFormat.DEFLATE) {
                    urlConnection.setRequestProperty("Content-Encoding", "deflate");
                    TLog.v(LOG, "Content-Encoding is deflate\r\n");
                } else {
                    TLog.w(LOG, requestLog + "Unknow encodingFormat: " + format);
                }
            } else {
                TLog.e(LOG, requestLog + "Unknow type" + format);
            }
        } catch (Exception e) {
            TLog.e(LOG, requestLog + e);
            return null;
        }
        return urlConnection;
    }

    /**
     * Chooses a stream wrapper matching the declared Content-Encoding, writes the UTF-8 bytes of
     * data, then flushes and closes. Closing a GZIP or Deflater stream writes its trailer, so the
     * body is complete before the response is read. data must be non-null because its length is
     * logged first. Returns false on IOException.
     */
    public static boolean writeRequireData(HttpURLConnection urlConnection, DownloadRequestInfo.EncodeFormat format, String data) {
        TLog.v(LOG, "writeRequireData()==> encodingFormat: " + format + ", Data: " + data.length());
        OutputStream opStream = null;
        try {
            if (format == DownloadRequestInfo.EncodeFormat.GZIP) {
                opStream = new GZIPOutputStream(urlConnection.getOutputStream());
                TLog.v(LOG, "writeRequireData zip\r\n");
            } else if (format == DownloadRequestInfo.EncodeFormat.DEFLATE) {
                opStream = new DeflaterOutputStream(urlConnection.getOutputStream());
                TLog.v(LOG, "writeRequireData deflate\r\n");
            } else {
                opStream = new DataOutputStream(urlConnection.getOutputStream());
            }
            // The body length in bytes can exceed the logged character count; "é" is one character
            // but two UTF-8 bytes.
            opStream.write(data.getBytes(AppConst.UTF_8));
            opStream.flush();
            opStream.close();
            try {
                opStream.close();
            } catch (IOException closeEx) {
                TLog.e(LOG, "writeRequireData()==> IOException opStream:" + closeEx.toString());
            }
            return true;
        } catch (IOException e) {
            TLog.e(LOG, "writeRequireData()==> IOException opStream:" + e.toString());
            if (opStream != null) {
                try {
                    opStream.close();
                } catch (IOException closeEx) {
                    TLog.e(LOG, "writeRequireData()==> IOException opStream:" + closeEx.toString());
                }
            }
            return false;
        } catch (Throwable th) {
            if (opStream != null) {
                try {
                    opStream.close();
                } catch (IOException closeEx) {
                    TLog.e(LOG, "writeRequireData()==> IOException opStream:" + closeEx.toString());
                }
            }
            throw th;
        }
    }

    /**
     * Runs one request and returns the HTTP status, or a RET_ERR code for connection-creation or
     * body-write failure, or HTTP_HOST_NOT_REACHABLE. Other exceptions are reported through
     * onError, but the return value is whatever responseCode held, which is 0 if no status had
     * been read yet.
     */
    public static int downloader(DownloadRequestInfo request) {
        // A random tag shared by all log lines of this call; nested redirect and retry calls draw
        // their own. nextInt() can be any int, so the tag may be zero or negative.
        int index = new Random().nextInt() + 1;
        String log = "downloader(" + index + ")==> ";
        TLog.v(LOG, log);
        Assert.assertNotNull(LOG, request);
        isSocketTimeOut = false;
        HttpURLConnection urlConnection = getHttpURLConnection(request, index);
        String data = request.getRequestData();
        DownloadRequestInfo.RequestType reqType = request.getRequestType();
        DownloadRequestInfo.EncodeFormat format = request.getEncodeFormat();
        DownloadRequestInfo.DownloadResponseCb callback = request.getCallBack();
        DownloadRequestInfo.IAuthenticator authenticator = request.getAuthenticator();
        // On this early return no callback runs at all, neither onConnect, onDisconnect nor
        // onError; the caller sees only the return code.
        if (urlConnection == null) {
            TLog.w(LOG, log + " create HttpURLConnection ERROR ");
            TLog.e(LOG, log + "Return RET_ERR_CREATECONNECTION");
            return AppConst.RET_ERR_CREATECONNECTION;
        }
        URL url = urlConnection.getURL();
        int responseCode = 0;
        try {
            try {
                TLog.v(LOG, log + "connect... ");
                urlConnection.connect();
                TLog.v(LOG, log + "call onConnect");
                // onConnect fires after the connection opens and before any body is written, so
                // the callback sees the connection before the request is complete.
                callback.onConnect(urlConnection);
                if ((reqType == DownloadRequestInfo.RequestType.POST || reqType == DownloadRequestInfo.RequestType.PUT) && data != null) {
                    if (!writeRequireData(urlConnection, format, data)) {
                        TLog.e(LOG, log + "write output stream NG");
                        TLog.w(LOG, log + "Return RET_ERR_REQUIREDATA");
                        // This return skips the shared cleanup at the end, so the disconnect and
                        // onDisconnect must happen here.
                        urlConnection.disconnect();
                        TLog.v(LOG, log + "call onDisconnect 0");
                        callback.onDisconnect(urlConnection);
                        TLog.d("testdownloader", log + "write output stream NG");
                        isSocketTimeOut = false;
                        return AppConst.RET_ERR_REQUIREDATA;
                    }
                    TLog.v(LOG, log + "write output stream OK");
                }
                TLog.v(LOG, log + "Get Response ...");
                // Asking for the length makes HttpURLConnection send the request and read the
                // response headers. The value is -1 when unknown, as with chunked replies, and is
                // flagged only for non-GET requests.
                int contentLength = urlConnection.getContentLength();
                if (contentLength < 0 && reqType != DownloadRequestInfo.RequestType.GET) {
                    TLog.e(LOG, log + "ContentLength is " + contentLength);
                }
                responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    TLog.d(LOG, log + "ResponseCode: " + responseCode + " " + urlConnection.getResponseMessage());
                } else {
                    TLog.e(LOG, log + "ResponseCode: " + responseCode + " " + urlConnection.getResponseMessage());
                }
                // When this header is non-blank, the request is sent again to the URL it names
                // (which takes the place of the URL and its query), with the other settings kept,
                // and that result is returned.
                String locationUrl = urlConnection.getHeaderField("X-Object-Meta-Location");
                // The current connection is closed and reported before recursing, so the callback
                // sees one onConnect and onDisconnect pair per hop. The nested call's code, which
                // may itself be an error, is returned unchanged.
                if (locationUrl != null && !locationUrl.trim().isEmpty()) {
                    TLog.d(LOG, log + "Redirection present: " + locationUrl);
                    urlConnection.disconnect();
                    TLog.v(LOG, log + "call onDisconnect 1");
                    callback.onDisconnect(urlConnection);
                    // Already disconnected; the error paths must not disconnect it again
                    urlConnection = null;
                    // All settings are copied except the query parameters and the download count,
                    // so the new request starts from the constructor's count.
                    DownloadRequestInfo redirect = new DownloadRequestInfo(locationUrl, reqType, data, callback);
                    redirect.setContentType(request.getContentType());
                    redirect.setVersion(request.getVersion());
                    redirect.setLanguage(request.getLanguage());
                    redirect.setEncodeFormat(format);
                    redirect.setCookieHeaderValue(request.getCookieHeaderValue());
                    redirect.setAuthenticator(authenticator);
                    redirect.setConnectTimeOut(request.getConnectTimeOut());
                    redirect.setReadTimeOut(request.getReadTimeOut());
                    redirect.setConnectionClose(request.isConnectionClose());
                    redirect.setExpectedCertificate(request.getExpectedCertificate());
                    redirect.setExpectedHostname(request.getExpectedHostname());
                    redirect.setUserAgent(request.getUserAgent());
                    responseCode = downloader(redirect);
                    TLog.d(LOG, log + "Redirection End return : " + responseCode);
                    TLog.w(LOG, log + "Return Response Code " + responseCode);
                    isSocketTimeOut = false;
                    return responseCode;
                }
                String etag = urlConnection.getHeaderField("ETag");
                String authHeader = urlConnection.getHeaderField("WWW-Authenticate");
                DownloadResponseInfo responseInfo = new DownloadResponseInfo();
                // The auth-retry branch needs all three conditions: status 401, an authenticator,
                // and a WWW-Authenticate header. A 401 missing any of them falls through to the
                // error branch and reaches onError.
                if (responseCode != 401 || authenticator == null || authHeader == null) {
                    // Any 2xx, not just 200, takes this path; a 204 still calls
                    // onResponseReceived, with whatever stream the server supplies.
                    if (responseCode >= 200 && responseCode < 300) {
                        InputStream is = urlConnection.getInputStream();
                        String strLength = urlConnection.getHeaderField("Content-Length");
                        TLog.v(LOG, log + "InputStream length: " + strLength);
                        InputStream opIs = null;
                        try {
                            String strEncoding = urlConnection.getHeaderField("Content-Encoding");
                            TLog.v(LOG, log + "Content-Encoding: " + strEncoding);
                            opIs = decodeInputStream(is, strEncoding);
                            responseInfo.setEtag(etag);
                            responseInfo.setMap(urlConnection.getHeaderFields());
                            TLog.i(LOG, log + "callback onResponseReceived...");
                            // The callback must consume the stream during this call, because the
                            // finally block closes both the raw and decoded streams right after it
                            // returns.
                            callback.onResponseReceived(opIs, responseInfo);
                        } catch (NumberFormatException e) {
                            TLog.w(LOG, "NumberFormatException:" + e.getMessage() + ":" + url);
                            callback.onError(AppConst.RET_ERR_RESPONSE_NUMBERFORMAT, null);
                        } finally {
                            try {
                                is.close();
                                if (opIs != null) {
                                    opIs.close();
                                }
                            } catch (IOException closeEx) {
                                TLog.w(LOG, "IOException for close InputStream:" + closeEx.getMessage() + ":" + url);
                                callback.onError(AppConst.RET_ERR_RESPONSE_CLOSEINPUTSTREAM, null);
                            }
                        }
                    } else if (responseCode == HTTP_ERROR_DATA_UNCHANGED) {
                        // The etag comes from this response's ETag header and may be null if the
                        // server sent none.
                        callback.dataNotChanged(etag, urlConnection.getHeaderFields());
                    } else {
                        TLog.w(LOG, log + "Unknow State for " + url);
                        InputStream errorStream = urlConnection.getErrorStream();
                        String strEncoding = urlConnection.getHeaderField("Content-Encoding");
                        InputStream opIs = null;
                        String errorString;
                        try {
                            // The error body is decoded with the same Content-Encoding rules and
                            // read as UTF-8. A read failure sends a null message, and the status
                            // code still reaches onError.
                            opIs = decodeInputStream(errorStream, strEncoding);
                            errorString = AppUtils.getUtf8String(opIs);
                        } catch (IOException e) {
                            TLog.w(LOG, log + "IOException for get errStream:" + e.getMessage() + ":" + url);
                            errorString = null;
                        } finally {
                            try {
                                // An empty error body gives no error stream.
                                if (errorStream != null) {
                                    errorStream.close();
                                }
                                if (opIs != null) {
                                    opIs.close();
                                }
                            } catch (IOException closeEx) {
                                TLog.w(LOG, log + "IOException for close errStream:" + closeEx.getMessage() + ":" + url);
                            }
                        }
                        TLog.e(LOG, log + "callback onError()==> " + responseCode + "  " + errorString);
                        callback.onError(responseCode, errorString);
                    }
                } else {
                    // An invalid challenge is only logged: no callback fires and 401 is returned.
                    // With a valid challenge, a first attempt (count 0) increments the count and
                    // reruns the same request. If the rerun gets 401 again, its count is 1, so it
                    // calls onError(401, null) and returns 401.
                    if (!authenticator.isValidAuthChallengeAndSetParams(authHeader)) {
                        TLog.e(LOG, "Invalid Auth Header:" + authHeader);
                    } else {
                        TLog.d(LOG, log + "AuthHeader updated ,download again");
                        if (request.getDownloadTimes() != 0) {
                            callback.onError(responseCode, null);
                        } else {
                            request.increaseDownLoadTimes();
                            // The rerun opens its own connection with the updated authenticator;
                            // this call's connection is disconnected only after the rerun returns.
                            responseCode = downloader(request);
                            TLog.d(LOG, log + "AuthHeader ResponseCode: " + responseCode);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Each known exception type maps to its own RET_ERR code for onError; the return
                // value stays the last status read, or 0.
                TLog.w(LOG, log + "MalformedURLException:" + e.getMessage() + ":" + url);
                callback.onError(AppConst.RET_ERR_MalformedURL, null);
            } catch (IndexOutOfBoundsException e) {
                TLog.e(LOG, log + "HttpURLConnection Error,type: " + reqType);
                TLog.e(LOG, log + "HttpURLConnection Error, URL: " + url);
                TLog.e(LOG, log + "HttpURLConnection Error, Msg: " + e.toString());
                callback.onError(AppConst.RET_ERR_OUTOFINDEX, null);
            } catch (ProtocolException e) {
                TLog.w(LOG, log + "ProtocolException:" + e.getMessage() + ":" + url);
                callback.onError(AppConst.RET_ERR_PROTOCOL, null);
            } catch (SocketTimeoutException e) {
                TLog.e(LOG, log + e.toString());
                // Set true so that onError and the following onDisconnect can observe the timeout;
                // it is cleared again before return.
                isSocketTimeOut = true;
                callback.onError(AppConst.RET_ERR_SOCKETTIMEOUT, e.toString());
            } catch (Exception e) {
                TLog.e(LOG, log + "other Exception: " + e);
                String errorMessage = e.getMessage();
                if (errorMessage != null) {
                    // The unreachable-host texts are checked before "not verified", so a message
                    // containing both is reported as HTTP_HOST_NOT_REACHABLE. That case alone also
                    // replaces the return value.
                    if (!errorMessage.contains("EHOSTUNREACH") && !errorMessage.contains("ECONNREFUSED") && !errorMessage.contains("No route to host")) {
                        if (errorMessage.contains("not verified")) {
                            callback.onError(-18, e.toString());
                        } else {
                            callback.onError(AppConst.RET_ERR_UNNKOWEXCEPTION, e.toString());
                        }
                    } else {
                        TLog.e(LOG, log + "set HTTP_HOST_NOT_REACHABLE");
                        // The status string handed to onError is this call's log tag, so a tag of
                        // 42 gives "42".
                        String status = "" + index;
                        responseCode = AppConst.HTTP_HOST_NOT_REACHABLE;
                        callback.onError(AppConst.HTTP_HOST_NOT_REACHABLE, status);
                    }
                } else {
                    TLog.e(LOG, log + "Exception Message is NULL");
                    callback.onError(AppConst.RET_ERR_UNNKOWEXCEPTION, null);
                }
            }
        } catch (Throwable th) {
            // The connection is null here only when the redirect branch already disconnected it
            // and the nested call threw. Otherwise it is closed and reported before the throwable,
            // such as an Error or an exception raised inside a callback in a handler, is rethrown.
            if (urlConnection != null) {
                urlConnection.disconnect();
                TLog.v(LOG, log + "call onDisconnect");
                callback.onDisconnect(urlConnection);
            }
            isSocketTimeOut = false;
            throw th;
        }
        // The normal exit closes the connection and fires onDisconnect once, giving one
        // onDisconnect for each onConnect on every path that reached connect.
        if (urlConnection != null) {
            urlConnection.disconnect();
            TLog.v(LOG, log + "call onDisconnect");
            callback.onDisconnect(urlConnection);
        }
        isSocketTimeOut = false;
        // Only 200 is logged at info level; other 2xx codes are handled as success above but
        // logged here as errors.
        if (responseCode != 200) {
            TLog.e(LOG, log + "return: " + responseCode + "   End");
        } else {
            TLog.i(LOG, log + "return: " + responseCode + "   End");
        }
        return responseCode;
    }

    /**
     * Matches the encoding name without regard to case, so "GZIP" and "gzip" both unwrap; null or
     * any other value returns the input unchanged. GZIPInputStream reads the gzip header in its
     * constructor, so a body that does not start with a valid header throws IOException here, and
     * downloader reports it through its general exception handling.
     */
    private static InputStream decodeInputStream(InputStream input, String encoding) throws IOException {
        if (encoding != null) {
            if (encoding.equalsIgnoreCase("gzip")) {
                TLog.i(LOG, "response was encoded in GZIP format");
                return new GZIPInputStream(input);
            }
            if (encoding.equalsIgnoreCase("deflate")) {
                TLog.i(LOG, "response was encoded in deflate format");
                return new InflaterInputStream(input);
            }
        }
        return input;
    }
}
