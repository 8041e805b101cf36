/*
 * Holds one channel list response. Its ID is fixed at construction; the version, installation
 * country, operator and channel list are filled in afterwards.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import java.util.List;

public class ChannelListResponse {
    private final String mId;
    private String mVersion;

    private String mChannelInstallCountry;
    private String mChannelOperator;
    private List<ChannelItem> list;

    /**
     * The country, operator and list stay null until their setters are called.
     */
    public ChannelListResponse(String id, String version) {
        mId = id;
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getID() {
        return mId;
    }

    public String getChannelInstallCountry() {
        return mChannelInstallCountry;
    }

    public String getChannelOperator() {
        return mChannelOperator;
    }

    public List<ChannelItem> getList() {
        return list;
    }
    public void setVersion(String chVersion) {
        mVersion = chVersion;
    }

    public void setChannelInstallCountry(String installCountry) {
        this.mChannelInstallCountry = installCountry;
    }

    public void setChannelOperator(String chOpr) {
        this.mChannelOperator = chOpr;
    }

    /**
     * Stores the given list reference as is, so later changes to it show through getList.
     */
    public void setList(List<ChannelItem> list) {
        this.list = list;
    }
}
