/*
 * Holds the data for one channel mapping: CCID, SCID, logo ID, and the EPG-default and recommended
 * flags, all readable and writable.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

public class ChannelMap {
    private String mLogoId;
    private String mCcid;
    private String mScid;
    private boolean mEpgdefault;
    private boolean mRecommended;

    /**
     * Leaves every string null and both flags false.
     */
    public ChannelMap() {

    }

    /**
     * Does not set the logo ID; it stays null until setLogoId is called.
     */
    public ChannelMap(String ccidStr, String scidStr, boolean epgdefault, boolean recommended) {
        mCcid = ccidStr;
        mScid = scidStr;
        mEpgdefault = epgdefault;
        mRecommended = recommended;
    }


    public String getLogoId() {
        return mLogoId;
    }

    public void setLogoId(String logoId) {
        mLogoId = logoId;
    }

    public String getCcid() {
        return mCcid;
    }

    public String getScid() {
        return mScid;
    }

    public boolean isEpgdefault() {
        return mEpgdefault;
    }

    public boolean isRecommended() {
        return mRecommended;
    }

    public void setCcid(String ccid) {
        mCcid = ccid;
    }

    public void setScid(String scid) {
        mScid = scid;
    }

    public void setEpgdefault(boolean epgdefault) {
        mEpgdefault = epgdefault;
    }

    public void setRecommended(boolean recommended) {
        mRecommended = recommended;
    }


    /**
     * Prints only the CCID, SCID and recommended flag, leaving out the logo ID and the EPG-default
     * flag.
     */
    @Override
    public String toString() {
        return "[ CCID:" + mCcid + ",SCID:" + mScid + ",recommended:" + mRecommended + "]";
    }
}
