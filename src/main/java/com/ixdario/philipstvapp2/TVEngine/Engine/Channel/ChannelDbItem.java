/*
 * Describes one channel list reported by the TV. The id, parent id and favorite flag are fixed at
 * construction, while the version and the list metadata can be set afterwards. The downloaders use
 * isFavorite and getParentID to link a favorite list to the main list it belongs to.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

public class ChannelDbItem {

    /**
     * For a favorite list, this holds the id of its main list. ChannelDownloaderV1 matches it
     * against main list ids.
     */
    private final String mParentID;
    private final String mId;
    /**
     * The version can change after construction. ChannelDownloaderV1 passes it to the callback as
     * the list version.
     */
    private String mVersion;
    private String mScidListVersion;
    private String mDisplayName;
    private boolean mIsEditable;
    private boolean mIsVirtual;

    /**
     * These metadata fields, and the display name and scid list version, stay null until their
     * setters are called.
     */
    private String mInstallationCountry;
    private String mOperator;
    private String mListType;
    private String mMedium;

    /**
     * Fixed at construction. ChannelDownloaderV1 uses it to choose the favorite-handling branch.
     */
    private final boolean mIsFavorite;

    public ChannelDbItem(String id,String version,boolean isfav,String parentId){
        mId = id;
        mVersion = version;
        mIsFavorite = isfav;
        mParentID = parentId;
    }

    public String getID(){
        return mId;
    }

    public String getParentID(){
        return mParentID;
    }

    public boolean isFavorite(){
        return mIsFavorite;
    }

    public boolean isEditable(){
        return mIsEditable;
    }

    public boolean isVirtual(){
        return mIsVirtual;
    }

    public void setIsEditable(boolean isEditable){
        this.mIsEditable = isEditable;
    }

    public void setIsVirtual(boolean isVirtual){
        this.mIsVirtual = isVirtual;
    }

    public String getVersion(){
        return mVersion;
    }

    public String getDisplayName(){
        return mDisplayName;
    }

    public String getScidListVersion(){
        return mScidListVersion;
    }

    public String getInstallationCountry(){
        return mInstallationCountry;
    }

    public String getOperator(){
        return mOperator;
    }

    public void setVersion(String version){
        mVersion = version;
    }

    public void setScidListVersion(String version){
        this.mScidListVersion = version;
    }

    public void setDisplayName(String name){
        this.mDisplayName = name;
    }

    public void setInstallationCountry(String country){
        this.mInstallationCountry = country;
    }

    public void setOperator(String operator){
        this.mOperator = operator;
    }

    public String getListType(){
        return mListType;
    }

    public void setListType(String listType){
        this.mListType = listType;
    }

    public String getMedium(){
        return mMedium;
    }

    public void setMedium(String medium){
        this.mMedium = medium;
    }

    @Override
    public String toString() {
        // The display name, country, operator and the favorite, editable and virtual flags are
        // left out of this text.
        return "[ ID:"+ mId +
                ",ParentID:"+ mParentID +
                ",Version:"+ mVersion +
                ",SCID Listverison:"+mScidListVersion+
                ",ListType:"+mListType +
                ",Medium:"+mMedium+" ]";
    }

}
