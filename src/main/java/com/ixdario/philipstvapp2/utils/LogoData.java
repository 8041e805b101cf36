/*
 * Holds a downloaded logo's bytes together with the response headers and a path to save it to. The
 * byte array is cloned on the way in and on the way out, so callers never share it, while the
 * header map is kept by reference.
 */
package com.ixdario.philipstvapp2.utils;

import java.util.Map;

public class LogoData
{

    private Map<String, String> mResponseHeader;
    private byte[] mDatabytes;
    private String mSavePath;

    public LogoData(final Map<String, String> header, byte[] data)
    {
        mResponseHeader = header;
        mDatabytes = data.clone();
    }

    /**
     * Leaves the header map and the save path null.
     */
    public LogoData(final byte[] data)
    {
        mDatabytes = data.clone();
    }


    public Map<String, String> getResponseHeader() {
        return mResponseHeader;
    }

    public void setResponseHeader(final Map<String, String> mResponseHeader) {
        this.mResponseHeader = mResponseHeader;
    }

    public byte[] getDatabytes() {
        return mDatabytes.clone();
    }

    public void setDatabytes(final byte[] mdatabytes) {
        this.mDatabytes = mdatabytes.clone();
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(final String mSavePath) {
        this.mSavePath = mSavePath;
    }
}
