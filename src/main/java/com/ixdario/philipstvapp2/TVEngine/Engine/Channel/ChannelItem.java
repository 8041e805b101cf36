/*
 * Defines a single TV channel for the channel lists, adding channel identifiers, EPG and
 * recommendation flags, a fingerprint, and mutable logo and data-download state flags to a
 * playable item.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

/**
 * Channel Item interface
 */
public interface ChannelItem extends TVPlayableItem {

    void setCcId(String ccid);

    /**
     * Serves as a map key in the favorite tables, and callers elsewhere parse it with
     * Integer.valueOf, so it must hold a decimal number.
     */
    String getCcId();

    String getLogoId();

    String getChannelType();

    String getServiceType();

    String getRcId();

    String getScId();

    String getPresetId();

    void setPresetId(String presetId);

    boolean getRecommended();

    boolean getEpgDefault();

    boolean getIsScrambled();

    boolean isRetrylogoDownload();

    int getRcIdUpdateCount();

    int getRcIdDownloadedUpdateCount();

    void setRcIdDownloadedUpdateCount(int incrementCount);

    void setIsScrambled(boolean scrambled);


    void setRetrylogoDownload(boolean retryLogo);


    void setTadDataDownloading(boolean tadDataDownloading);

    boolean isTadDataDownloading();


    void setChannelDataDownloading(boolean channelDataDownloading);

    boolean isChannelDataDownloading();

    void cancleChannelDataDownloading(boolean channelDataDownloading);

    boolean isChannelDataDownloadingCancelled();

    void setChannelDataLoadingFromDb(boolean channelDataLoadingFromDb);

    boolean isChannelDataLoadingFromDb();

    void setFingerprint(String fp);

    String getFingerprint();

}
