package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import java.util.List;
import java.util.Map;

/**
 * The Response info of the Download request.
 *
 */
public final class DownloadResponseInfo {
    /**
     * Every field stays null or 0 until it is set. A response code of 0 therefore means none was
     * recorded.
     */
    private String mEtag = null;
    private Map<String , List< String >> mMap = null;
    private int mResponseCode = 0;


    /**
     * @return The Etag of the response.
     */
    public String getEtag() {
        return mEtag;
    }

    /**
     * @param eTag Id of the tag.
     */
    public void setEtag(final String eTag) {
        this.mEtag = eTag;
    }

    /**
     * @return The Response Header From the server in the form of Map.
     */
    public Map<String, List<String>> getMap() {
        return mMap;
    }

    /**
     * @param map Response Header In the form of Map.
     */
    public void setMap(final Map<String, List<String>> map) {
        // The map is kept by reference, not copied, so later changes to it show through getMap.
        this.mMap = map;
    }

    /**
     * @return  the Responsecode that responded by the server system.
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @param response the Response code of the system.
     */
    public void setResponseCode(final int response) {
        this.mResponseCode = response;
    }


}
