/*
 * Fetches a resource with Volley and hands it back as a LogoData. parseNetworkResponse wraps the
 * response headers and body and tags them with the save path given at construction, and
 * deliverResponse passes the result to the listener. The request sends a single Cookie header
 * built from the stored cookie string.
 */
package com.ixdario.philipstvapp2.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class DataRequest extends Request<LogoData>
{

    private String mSavePath;
    private String mCookieValue;
    private final Response.Listener<LogoData> mListener;
    private final static String COOKIE = "Cookie";


    public DataRequest(final int method, final String url,
            final Response.Listener<LogoData> listener,
            final Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Always issues a GET. The cookie and save path are stored after the delegating constructor
     * returns, so the four-argument form leaves both null.
     */
    public DataRequest(final String url, final String cookie,
            final String savePath, final Response.Listener<LogoData> listener,
            final Response.ErrorListener errorListener)
    {
        this(Method.GET, url, listener, errorListener);
        mCookieValue = cookie;
        mSavePath = savePath;
    }

    @Override
    protected void deliverResponse(LogoData response)
    {
        mListener.onResponse(response);

    }

    @Override
    protected Response<LogoData> parseNetworkResponse(
            final NetworkResponse response)
    {
        // Runs on Volley's network thread, and LogoData clones the byte array. Cache headers are
        // parsed so Volley's cache rules apply to the result.
        LogoData logoData = new LogoData(response.headers, response.data);
        logoData.setSavePath(mSavePath);
        return Response.success(logoData,
                HttpHeaderParser.parseCacheHeaders(response));

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        // Builds a fresh map on each call that holds only the Cookie header, so no other request
        // headers are added here.
        Map<String, String> headers = new HashMap<>();
        headers.put(COOKIE, mCookieValue);
        return headers;
    }
}
