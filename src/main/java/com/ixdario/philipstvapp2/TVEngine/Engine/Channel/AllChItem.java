/*
 * Holds one channel's data: its ids, name, logo and URL fields, mapping flags copied from a
 * ChannelMap, and flags that track whether its data is being downloaded, loaded from the database
 * or cancelled. Two items are equal when their ccids match, and every instance returns the same
 * fixed hash code. Most members are plain getters and setters. The only derived values come from
 * setMappingDetails, which copies the mapping into string ids and flags, and from
 * isTadableChannel, which checks the service type and the type.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * This class represent the generalized channel format.
 */
public class AllChItem implements ChannelItem {

    public static final String CHANNEL_TYPE_ANALOG = "analog";

    /**
     * Every instance returns this hash code. Because of that, equal items always hash alike, even
     * after setCcId changes the ccid that equals compares, but all items share one hash bucket.
     */
    private static final int STATIC_HASH_CODE = 15394;
    /**
     * isTadableChannel requires the type to start with this prefix, which is case-sensitive.
     */
    private static final String TADABLE_CHANNEL_TYPE_PREFIX = "DVB_";
    /**
     * isTadableChannel compares the service type to this value ignoring case.
     */
    private static final String TADABLE_CHANNEL_SERVICE_TYPE = "audio_video";

    private String mCcId;
    private String mScId;
    private String mRcId;
    private String mLogoId;
    /**
     * Both constructors start these counters at -1, so a value of -1 means it has never been set.
     */
    private int mRcIdUpdateCount;
    private int mRcIdDownloadedUpdateCount;

    private String mPresetId;
    private String mFingerprint;
    private String mChannelName;
    private String mLogoVersion;

    private String mPlayableURL;
    private String mLogoURL;
    private String mBaseUrl;
    private String mBaseThumbNailUrl;

    private boolean mIsScrambled;
    private boolean mEpgdefault;
    private boolean mRecommended;


    private boolean mIsChannelDataDownloading;
    private boolean mIsChannelDataLoadingFromDb;
    private boolean mIsChannelDataDownloadingCancelled;
    private boolean mIsTadDataDownloading;
    /**
     * Starts true in both constructors, so a logo download is retried until
     * setRetrylogoDownload(false) is called.
     */
    private boolean mIsRetryLogo;

    private String mServiceType;
    private String mType;

    public AllChItem(String ccId,String presetId, String chName){
        // This constructor leaves logoVersion, serviceType and type null. With a null type or
        // service type, isTadableChannel returns true.
        mRcIdUpdateCount = -1;
        mRcIdDownloadedUpdateCount = -1;
        mIsScrambled = false;
        mEpgdefault = false;
        mRecommended = false;
        mIsRetryLogo = true;

        mCcId = ccId;
        mPresetId = presetId;
        mChannelName = chName;
    }

    public AllChItem(String ccId,String presetId, String chName,String logoVersion,String serviceType,String type){
        // The defaults here match the shorter constructor. Only the three extra fields differ.
        mRcIdUpdateCount = -1;
        mRcIdDownloadedUpdateCount = -1;
        mIsScrambled = false;
        mEpgdefault = false;
        mRecommended = false;
        mIsRetryLogo = true;

        mCcId = ccId;
        mPresetId = presetId;
        mChannelName = chName;
        mLogoVersion = logoVersion;
        mServiceType = serviceType;
        mType = type;
    }

    @Override
    public String toString() {
        // The name is read through getName(), which returns mChannelName.
        return "[CCID:"+mCcId+
                ",PresetID:"+mPresetId+
                ",Name:"+getName()+
                "]"+
                "[scid:"+mScId+
                ",rcid:"+mRcId+"]";
    }

    @Override
    public boolean equals(Object other) {
        // The result is false when the other object is not a ChannelItem (which includes null) or
        // when this item's ccid is null. Otherwise the two ccids are compared, so an item of any
        // other ChannelItem class with the same ccid counts as equal.
        boolean equal = false;

        if((other != null) && (other instanceof ChannelItem) && (mCcId != null)){
            equal = mCcId.equals(((ChannelItem) other).getCcId());
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return STATIC_HASH_CODE;
    }

    public String getCcId() {
        return mCcId;
    }

    public String getScId() {
        return mScId;
    }

    public String getRcId() {
        return mRcId;
    }

    public String getLogoId() {
        return mLogoId;
    }

    public int getRcIdUpdateCount() {
        return mRcIdUpdateCount;
    }

    public int getRcIdDownloadedUpdateCount() {
        return mRcIdDownloadedUpdateCount;
    }

    public String getPresetId() {
        return mPresetId;
    }

    public String getFingerprint() {
        return mFingerprint;
    }

    public String getName() {
        return mChannelName;
    }

    public String getLogoVersion() {
        return mLogoVersion;
    }

    public String getPlayableURL() {
        return mPlayableURL;
    }

    public String getLogoURL() {
        return mLogoURL;
    }

    public boolean isEpgdefault() {
        return mEpgdefault;
    }

    public boolean isRecommended() {
        return mRecommended;
    }

    public String getBaseThumbNailUrl() {
        return mBaseThumbNailUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setCcId(String ccId) {
        this.mCcId = ccId;
    }

    public void setScId(String scId) {
        this.mScId = scId;
    }

    public void setLogoId(String logoId) {
        this.mLogoId = logoId;
    }

    public void setRcId(String rcId) {
        this.mRcId = rcId;
    }

    public void setRcIdUpdateCount(int rcIdUpdateCount) {
        this.mRcIdUpdateCount = rcIdUpdateCount;
    }

    public void setRcIdDownloadedUpdateCount(int rcIdDownloadedUpdateCount) {
        this.mRcIdDownloadedUpdateCount = rcIdDownloadedUpdateCount;
    }

    public void setPresetId(String presetId) {
        this.mPresetId = presetId;
    }

    public void setFingerprint(String fingerprint) {
        this.mFingerprint = fingerprint;
    }

    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    public void setLogoVersion(String logoVersion) {
        this.mLogoVersion = logoVersion;
    }

    public void setPlayableURL(String playableURL) {
        this.mPlayableURL = playableURL;
    }

    public void setLogoURL(String logoURL) {
        this.mLogoURL = logoURL;
    }

    public void setEpgdefault(boolean epgdefault) {
        this.mEpgdefault = epgdefault;
    }

    public void setRecommended(boolean recommended) {
        this.mRecommended = recommended;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public void setBaseThumbNailUrl(String baseThumbNailUrl) {
        this.mBaseThumbNailUrl = baseThumbNailUrl;
    }

    public void setMappingDetails(ChannelMap mapping){
        // Appending "" turns whatever getScid() and getLogoId() return into strings. A null object
        // value becomes the text "null".
        mScId = mapping.getScid()+"";
        mLogoId= mapping.getLogoId()+"";
        mEpgdefault = mapping.isEpgdefault();
        mRecommended = mapping.isRecommended();
        TLog.v("AlChItem", "setMappingDetails()==>SCID:"+mScId+" ,LogoId:"+mLogoId+" ,EPG:"+mEpgdefault+" ,IsRecommend:"+mRecommended);
    }

    public boolean getIsScrambled() {
        return mIsScrambled;
    }

    public void setIsScrambled(boolean mIsScrambled) {
        this.mIsScrambled = mIsScrambled;
    }

    public boolean getRecommended() {
        return mRecommended;
    }

    public boolean getEpgDefault() {
        return mEpgdefault;
    }

    public boolean isChannelDataDownloading() {
        return mIsChannelDataDownloading;
    }

    public boolean isChannelDataLoadingFromDb() {
        return mIsChannelDataLoadingFromDb;
    }

    public boolean isChannelDataDownloadingCancelled() {
        return mIsChannelDataDownloadingCancelled;
    }

    public void setChannelDataDownloading(boolean isChannelDataDownloading) {
        this.mIsChannelDataDownloading = isChannelDataDownloading;
        // Starting a download clears any earlier cancel request, so a cancel from a previous run
        // does not stop the new one. Passing false leaves the cancelled flag as it is.
        if(this.mIsChannelDataDownloading){
            this.mIsChannelDataDownloadingCancelled = false;
        }
    }

    public void setChannelDataLoadingFromDb(boolean isChannelDataDownloading) {
        this.mIsChannelDataLoadingFromDb = isChannelDataDownloading;
    }

    /**
     * This only sets the cancelled flag. The downloading flag is not changed, so callers must
     * clear it themselves.
     */
    public void cancleChannelDataDownloading(boolean isChannelDataDownloadingCancelled) {
        this.mIsChannelDataDownloadingCancelled = isChannelDataDownloadingCancelled;
    }

    public boolean isTadDataDownloading() {
        return mIsTadDataDownloading;
    }

    public void setTadDataDownloading(boolean mIsTadDataDownloading) {
        this.mIsTadDataDownloading = mIsTadDataDownloading;
    }

    @Override
    public boolean isRetrylogoDownload() {
        return mIsRetryLogo;
    }

    @Override
    public void setRetrylogoDownload(boolean val) {
        mIsRetryLogo = val;
    }

    @Override
    public String getUniqueId() {
        // The ccid is the unique id, which matches how equals compares items.
        return getCcId();
    }

    public String getServiceType(){
        return mServiceType;
    }

    public String getChannelType(){
        return mType;
    }

    // Channels with unknown service type or type are treated as tadable
    public boolean isTadableChannel(){
        // Examples: type "DVB_T" with service "Audio_Video" gives true, because the service match
        // ignores case. Type "DVB_C" with service "radio" gives false. Type "analog" gives false
        // with any service. A null in either field gives true.
        boolean retVal = true;
        if((mServiceType != null) && (mType != null)){
            if(mType.startsWith(TADABLE_CHANNEL_TYPE_PREFIX)){
                if(!TADABLE_CHANNEL_SERVICE_TYPE.equalsIgnoreCase(mServiceType)){
                    retVal = false;
                }
            }else{
                retVal = false;
            }
        }

        return retVal;
    }
}
