/*
 * Holds what a download returned besides its body: the ETag, the header map and the HTTP status
 * code, each set by whoever reads the response.
 */
package com.ixdario.philipstvapp2.utils;

import java.util.List;
import java.util.Map;

public final class DownloadResponseInfo
{
    private String mEtag = null;
    private Map<String, List<String>> mMap = null;
    /**
     * Stays 0 until setResponseCode is called.
     */
    private int mResponseCode = 0;

    public String getEtag()
    {
        return mEtag;
    }

    public void setEtag(final String etag)
    {
        this.mEtag = etag;
    }

    public Map<String, List<String>> getMap()
    {
        return mMap;
    }

    public void setMap(final Map<String, List<String>> map)
    {
        this.mMap = map;
    }

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public void setResponseCode(final int responseCode)
    {
        this.mResponseCode = responseCode;
    }

}
