/*
 * Holds the capabilities reported for one TV: per-category lists of enum values, a few enum
 * settings, boolean flags and the raw feature JSON. Callers fill it through the put and set
 * methods and query it through the is and get methods. Availability checks are plain membership
 * tests on the matching list, and counts are list sizes. Lists accept repeated values, so adding
 * the same value twice raises its count but not its availability. Nothing here is synchronized.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceFeatures {

    public enum Recordings {
        LIST,
        SCHEDULE,
        MANAGE
    }

    public enum EditFavorites {
        TV_CHANNELS,
        SAT_CHANNELS
    }

    public enum FavCapability {
        RENAME,
        REORDER
    }

    public enum Ambilight {
        LOUNGE_LIGHT,
        HUE,
        AMBILIGHT,
        HUESTREAMING
    }

    public enum Applications {
        TV_APPS,
        TV_GAMES,
        TV_SETTINGS,
        SMART_INFO
    }

    public enum MenuItems {
        SETUP_MENU
    }

    public enum TextEntry {
        CONTEXT_BASE,
        INITIAL_STRING_AVAILABLE,
        EDITOR_INFO_AVAILABLE,
        NOT_AVAILABLE
    }

    public enum Activities {
        INTENT
    }

    public enum Pointers {
        NOT_AVAILABLE,
        CONTEXT_BASED
    }

    public enum Content {
        DMR,
        DMS_TAD,
        PVR
    }

    public enum TvType {
        CONSUMER,
        HOTEL_TV
    }

    public enum TvSearch {
        NONE,
        INTENT
    }

    public enum TvPairingType {
        AUTOMATIC,
        DIGEST_AUTH
    }

    /**
     * Each list is an ArrayList with no duplicate check, and contains compares enum constants, so
     * insertion order never affects the is methods.
     */
    private final List<Recordings> mRecordingFeatures = new ArrayList<>();
    private final List<EditFavorites> mEditFavorites = new ArrayList<>();
    private final List<FavCapability> mFavCapabilities = new ArrayList<>();
    private final List<Ambilight> mAmbilightFeatures = new ArrayList<>();
    private final List<Applications> mApplications = new ArrayList<>();
    private final List<MenuItems> mMenuItems = new ArrayList<>();
    private final List<TextEntry> mTextEntry = new ArrayList<>();
    private final List<Pointers> mPointer = new ArrayList<>();
    private final List<Activities> mActivities = new ArrayList<>();
    private final List<Content> mContents = new ArrayList<>();
    /**
     * Stays null until setDeviceFeatureJson is called; no parsing happens in this class.
     */
    private JSONObject mDeviceFeatureJson = null;

    /**
     * Defaults used when nothing is set: a consumer TV with no search support and automatic
     * pairing.
     */
    private TvType mTvType = TvType.CONSUMER;
    private TvSearch mTvSearch = TvSearch.NONE;

    private TvPairingType mTvPairingType = TvPairingType.AUTOMATIC;
    /**
     * All flags start false, so a feature is off until its setter is called with true.
     */
    private boolean mServerMappingSupported = false;
    private boolean isSecuredTransport = false;
    private boolean isCompanionScreenSupport = false;
    private boolean mIsPresetFieldString=false;
    private boolean mIsLinexTv=false;

    /**
     * Reads mAmbilight, declared further down; a method body may use a field declared after it.
     */
    public boolean ismAmbilight() {
        return mAmbilight;
    }

    public void setmAmbilight(boolean mAmbilight) {
        this.mAmbilight = mAmbilight;
    }
    public boolean ismAmbilightHue() {
        return mAmbilightHue;
    }

    public void setmAmbilightHue(boolean mAmbilightHue) {
        this.mAmbilightHue = mAmbilightHue;
    }

    private boolean mIsAlexa = false;
    private boolean mIsQuickMenu = false;

    public boolean ismIsQuickMenu() {
        return mIsQuickMenu;
    }

    public void setmIsQuickMenu(boolean mIsQuickmenu) {
        this.mIsQuickMenu = mIsQuickmenu;
    }

    private boolean mAurora = false;
    private boolean mAmbilight = false;
    private boolean mAmbilightHue = false;

    /**
     * Counts are list sizes, so a value put twice counts twice; for example, calling
     * putRecordingFeature(LIST) twice gives 2.
     */
    public int getRecordingFeatureCount() { return mRecordingFeatures.size(); }

    public int getEditFavoritesCount() { return mEditFavorites.size(); }

    public int getAmbilightFeaturesCount() {
        return mAmbilightFeatures.size();
    }

    public int getApplicationsCount() {
        return mApplications.size();
    }

    public boolean isServerMappingSupported() {
        return mServerMappingSupported;
    }

    public void setServerMappingSupported(boolean mServerMappingSupported) {
        this.mServerMappingSupported = mServerMappingSupported;
    }

    /**
     * Backed by mIsLinexTv, which only setLinuxTvV6 changes.
     */
    public boolean isLinuxTvV6(){
        return mIsLinexTv;
    }

    public void setLinuxTvV6(boolean mIsLinuxTv){
        this.mIsLinexTv=mIsLinuxTv;
    }

    public int getMenuItemsCount() { return mMenuItems.size(); }

    public int getTextEntryCount() { return mTextEntry.size(); }

    public int getPointerCount() { return mPointer.size(); }

    public int getActivitiesCount() { return mActivities.size(); }

    public void putRecordingFeature(Recordings feature) {
        this.mRecordingFeatures.add(feature);
    }

    /**
     * True once any putEditFeatureFeature call has added this value.
     */
    public boolean isEditFeatureAvailable(EditFavorites feature) { return mEditFavorites.contains(feature); }

    public void putEditFeatureFeature(EditFavorites feature) {
        this.mEditFavorites.add(feature);
    }

    public void putFavCapability(FavCapability capability) {
        this.mFavCapabilities.add(capability);
    }

    public boolean isFavCapability(FavCapability feature) {
        return mFavCapabilities.contains(feature);
    }

    /**
     * On a miss, logs the requested value and the list size as an error, then each stored entry as
     * a warning numbered from 1. For example, asking for HUE when the list holds [AMBILIGHT] logs
     * size 1 and "Item 1 AMBILIGHT". The returned result is the plain membership test either way.
     */
    public boolean isAmbilightFeatureAvailable(Ambilight feature) {
        boolean result = mAmbilightFeatures.contains(feature);
        if(!result){
            Log.e("DeviceFeatures", "AmbilightFeature==> for " + feature + " in size " + mAmbilightFeatures.size());
            for(int i =0; i< mAmbilightFeatures.size();i++){
                Log.w("DeviceFeatures", "AmbilightFeature Item "+ (i+1)+ " " + mAmbilightFeatures.get(i));
            }
        }
        return result;
    }

    public void putAmbilightFeature(Ambilight feature) {
        mAmbilightFeatures.add(feature);
    }

    public boolean isApplicationAvailable(Applications feature) {
        return mApplications.contains(feature);
    }

    /**
     * Same membership test as isApplicationAvailable; the result depends only on the value passed,
     * not on the method name, so passing TV_APPS here checks TV_APPS.
     */
    public boolean isGamesAvailable(Applications feature) {
        return mApplications.contains(feature);
    }

    /**
     * Also the same test as isApplicationAvailable; pass SMART_INFO to check that entry.
     */
    public boolean isSmartinfoAvailable(Applications feature) {
        return mApplications.contains(feature);
    }


    public void putApplications(Applications feature) {
        mApplications.add(feature);
    }

    public boolean isMousePointerAvailable(Pointers feature) {
        return mPointer.contains(feature);
    }

    public void putMousePointer(Pointers feature) {
        mPointer.add(feature);
    }

    public boolean isMenuItemAvailable(MenuItems feature) {
        return mMenuItems.contains(feature);
    }

    public void putMenuItems(MenuItems feature) {
        mMenuItems.add(feature);
    }

    public boolean isTextEntryAvailable(TextEntry feature) {
        return mTextEntry.contains(feature);
    }

    public void putTextEntry(TextEntry feature) {
        mTextEntry.add(feature);
    }

    public boolean isActivityAvailable(Activities feature) {
        return mActivities.contains(feature);
    }

    public void putActivity(Activities feature) {
        mActivities.add(feature);
    }

    public boolean isContentAvailable(Content feature) {
        return mContents.contains(feature);
    }

    public void putContent(Content feature) {
        mContents.add(feature);
    }

    /**
     * Overwrites any earlier value; null is accepted and is then returned by getTvType.
     */
    public void setTvType(TvType result) {
        mTvType = result;
    }

    public TvType getTvType() {
        return mTvType;
    }

    public void setTvSearchType(TvSearch result) {
        mTvSearch = result;
    }

    public TvSearch getTvSearchType() {
        return mTvSearch;
    }

    /**
     * The reference is stored as given, so later changes to that object are visible through
     * getDeviceFeatureJson.
     */
    public void setDeviceFeatureJson(JSONObject json) {
        mDeviceFeatureJson = json;
    }

    public JSONObject getDeviceFeatureJson() {
        return mDeviceFeatureJson;
    }

    public TvPairingType getTvPairingType() {
        return mTvPairingType;
    }

    public void setTvPairingType(TvPairingType tvPairingType) {
        this.mTvPairingType = tvPairingType;
    }

    public void setSecuredTransport(boolean supported) {
        isSecuredTransport = supported;
    }

    public boolean isSecuredTransport() {
        return isSecuredTransport;
    }

    public void setCompanionScreenSupport(boolean companionScreenSupport) {
        isCompanionScreenSupport = companionScreenSupport;
    }

    public boolean isCompanionScreenSupported() {
        return isCompanionScreenSupport;
    }

    public boolean isPresetFieldString() { return mIsPresetFieldString; }

    public void setPresetFieldString(boolean isString) { mIsPresetFieldString= isString; }

    public boolean isAlexa() {
        return mIsAlexa;
    }

    public void setAlexa(boolean mIsAlexa) {
        this.mIsAlexa = mIsAlexa;
    }

    /**
     * A standalone flag; nothing in this class derives it from the feature lists.
     */
    public boolean isAurora() {
        return mAurora;
    }

    public void setAurora(boolean mAurora) {
        this.mAurora = mAurora;
    }
}
