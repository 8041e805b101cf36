package com.ixdario.upnp;

/**
 * Description of a device found on the network. The native stack fills the fields; the library
 * itself describes the phone's own media server through the setters.
 */
public class UPnPDeviceInfo {

    /**
     * The TV media server's ReferredObjects feature.
     */
    public static class TVDMSFeatureReferredObjects {
    }

    private String udn;
    private String friendlyName;
    private String ipaddress;
    private String modelName;
    private String modelNumber;
    private String modelDescription;
    private String protocolInfo;
    private String tvSerialNumber;
    private int searchSupport;
    private int playbackPositionSupport;
    private int subtitleSupport;
    private int selectTrackForPlaylistSupport;
    private int tvDMSMultipleFavList;
    private TVDMSFeatureReferredObjects tvDMSReferredObjects;

    public String getUdn() {
        return udn;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public String getTVSerialNumber() {
        return tvSerialNumber;
    }

    public boolean getSearchSupport() {
        return searchSupport != 0;
    }

    public void setSearchSupport(int searchSupport) {
        this.searchSupport = searchSupport;
    }

    public boolean getPlaybackPositionSupport() {
        return playbackPositionSupport != 0;
    }

    public void setPlaybackPositionSupport(int playbackPositionSupport) {
        this.playbackPositionSupport = playbackPositionSupport;
    }

    public boolean getSubtitleSupport() {
        return subtitleSupport != 0;
    }

    public void setSubtitleSupport(int subtitleSupport) {
        this.subtitleSupport = subtitleSupport;
    }

    public boolean getSelectTrackForPlaylistSupport() {
        return selectTrackForPlaylistSupport != 0;
    }

    public boolean getValueOfTVDMSMultipleFavList() {
        return tvDMSMultipleFavList != 0;
    }

    public TVDMSFeatureReferredObjects getValueOfTVDMSReferredObjects() {
        return tvDMSReferredObjects;
    }

    @Override
    public String toString() {
        return friendlyName + " [" + udn + "] " + ipaddress + " " + modelName + " " + modelNumber;
    }
}
