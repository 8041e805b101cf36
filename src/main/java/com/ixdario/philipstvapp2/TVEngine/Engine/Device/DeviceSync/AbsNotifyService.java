/*
 * Declares the shared state types for device notification services. TvCurrentInfo is a mutable
 * record of what the TV is currently doing: channel, screen context, power state, pointer and
 * keyboard state, and assorted version strings. DevicePowerState maps the TV's power text to an
 * enum. WwlanDetails pairs a MAC address with an IP address. Setting the power state is the one
 * update that notifies the rest of the app, by posting POWER_STATE_CHANGED through
 * MessagePumpEngine; every other setter only stores its value.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The class is abstract and adds no methods of its own here, so each concrete service must
 * implement every IDeviceService method.
 */
public abstract class AbsNotifyService implements IDeviceService {

    /**
     * Most setters are protected, so only code in this package or a TvCurrentInfo subclass can
     * write those fields. The pointer, power, version, recording and application setters are
     * public. Fields without an initializer stay null or false until their setter runs.
     */
    public static class TvCurrentInfo {
        /**
         * The tag is the outer class's simple name, so log lines from this nested class read
         * "AbsNotifyService".
         */
        private static final String LOG = AbsNotifyService.class.getSimpleName();


        public enum TvState {
            DASHBOARD,
            TAD_PVR,
            APP,
            SKYPE,
            INSTALLATION,
            SETTINGS,
            EPG,
            NA_NA,
            NA_EXPERIENCE_SETTINGS,
            NA_GREEN_ECO,
            NA_SETUP,
            NA_AV_SETTINGS,
            NA_SOURCE,
            NA_NETWORK_INSTALLATION,
            WATCH_BC_PLAYSTATE,
            WATCH_BC_RECORDINGSTATE,
            WATCH_BC,
            WATCH_BC_OPTIONS,
            WATCH_BC_SETTINGS,
            WATCH_BC_AUTOSHARE,
            WATCH_BC_ZAPPER,
            WATCHEXT,
            WATCHEXT_PLAYSTATE,
            WATCHEXT_OPTIONS,
            NETTV,
            NETTV_VOD,
            NETTV_ONLINETV,
            NETFLIX_PLAYSTATE,
            NETFLIX_BROWSESTATE,
            NETTV_PLAYSTATE,
            NETTV_BROWSESTATE,
            BROWSEUSB_PLAYSTATE,
            BROWSEUSB_BROWSESTATE,
            BROWSEDLNA_PLAYSTATE,
            BROWSEDLNA_BROWSESTATE,
            BROWSEDLNA_PLAYSTATE_DMP,
            BROWSEDLNA_PLAYSTATE_DMR_LOADING,
            BROWSEDLNA_PLAYSTATE_DMR_PLAYING,
            TELETEXT,
            WOW_LAN,
            PVR
        }

        public enum PointerState {
            VISIBLE,ENABLED,DISABLED,NONE
        }

        /**
         * Holds one channel version per id type. The map never gets a null key, because both the
         * getter and the setter that take a type ignore a null one.
         */
        private final Map<String, String> mChannelVersionMap = new HashMap<>();
        private String mChannelType;
        private ChannelItem mChannel;
        private String mNetTVVersion;
        private String mAmbilightCurrentSettingsVersion;
        private String mChannelVersion;
        private String mEpgSource;
        private TvApplicationList.AppDetails mCurrentApplication;

        /**
         * Starts as NA_NA, so a reader sees that value rather than null before any context
         * arrives.
         */
        private TvState mTVContext = TvState.NA_NA;
        private String mContextActivity;
        private String mContextMenu;
        private String mLevel3;
        private String mData;

        /**
         * Starts as NOT_AVAILABLE, whose text is empty, so getPowerState never returns null unless
         * setPowerState is given null.
         */
        private DevicePowerState mPowerState = DevicePowerState.NOT_AVAILABLE;
        private WwlanDetails mWoLanMac;
        /**
         * Holds the four-letter text "null" rather than a null reference, so a null check will not
         * detect that no application version has been set.
         */
        private String mCurrentApplicationVersion = "null";
        /**
         * The Aurora version and the gallery upgrade value both start as the text "0" and are kept
         * as strings, not numbers.
         */
        private String mAurora = "0";
        private String mGalleryUpgrade = "0";
        private PointerState mPointerState = PointerState.NONE;

        /**
         * The recording version and the editor info start as empty strings. The initial string has
         * no initializer and starts as null.
         */
        private String mCurrentRecordingVersion = "";
        private boolean mCurrentKeyboardState;
        private String mInitialString;
        private String mEditorInfo = "";
        private boolean isAuroraOpened = false;

        private String mContextRecording;

        public String getChannelVersion() {
            return mChannelVersion;
        }

        /**
         * Returns the same mData field as getData, so both getters always agree.
         */
        public String getContextExtraData(){
            return mData;
        }

        public boolean getCurrentKeyboardState() {
            return mCurrentKeyboardState;
        }

        public PointerState getPointerState() {
            return mPointerState;
        }

        public String getInitialString() {
            return mInitialString;
        }

        public String getEditorInfo() {
            return mEditorInfo;
        }

        public DevicePowerState getPowerState() {
            return mPowerState;
        }

        public String getCurrentChannelType() {
            return mChannelType;
        }

        public ChannelItem getCurrentChannel() {
            return mChannel;
        }

        public String getNetTVVersion() {
            return mNetTVVersion;
        }


        public String getEpgSource() {
            return mEpgSource;
        }



        public String getAmbilightCurrentSettingsVersion() {
            return mAmbilightCurrentSettingsVersion;
        }

        public TvState getTVContext() {
            return mTVContext;
        }

        protected String getContextActivity() {
            return mContextActivity;
        }

        protected String getContextMenu() {
            return mContextMenu;
        }

        protected String getLevel3() {
            return mLevel3;
        }

        public String getData() {
            return mData;
        }


        /**
         * Returns null both for a null type and for a type that was never stored. A type that was
         * stored with a null version also returns null, so callers cannot tell these cases apart.
         */
        public String getChannelVersion(String type) {
            if (type != null) {
                return mChannelVersionMap.get(type);
            } else return null;
        }

        public WwlanDetails getWoLanMac() {
            return mWoLanMac;
        }

        protected void setWoLanMac(WwlanDetails wolanDetails) {
            mWoLanMac = wolanDetails;
        }

        protected void setInitialString(String str) {
            mInitialString = str;
        }

        protected void setEditorInfo(String str) {
            mEditorInfo = str;
        }

        protected void setCurrentChannelType(String channelType) {
            mChannelType = channelType;
        }

        protected void setChannelVersion(String version) {
            mChannelVersion = version;
        }

        protected void setCurrentChannel(ChannelItem channel) {
            mChannel = channel;
        }


        protected void setNetTVVersion(String version) {
            mNetTVVersion = version;
        }

        protected void setTVContext(TvState tvstate) {
            this.mTVContext = tvstate;
        }

        public void setContextActivity(String contextActivity) {
            this.mContextActivity = contextActivity;
        }

        protected void setContextMenu(String contextMenu) {
            this.mContextMenu = contextMenu;
        }

        protected void setLevel3(String level3) {
            this.mLevel3 = level3;
        }

        protected void setData(String data){
            this.mData = data;
        }

        protected void setCurrentKeyboardState(boolean currentKeyboardState) {
            this.mCurrentKeyboardState = currentKeyboardState;
        }

        public void setPointerState(PointerState state) {
            this.mPointerState = state;
        }

        /**
         * Logs the new state's text and posts POWER_STATE_CHANGED on every call, even if the state
         * has not changed. A null argument is stored first and then getText throws a
         * NullPointerException, so in that case no message is sent.
         */
        public void setPowerState(DevicePowerState mTvState) {
            this.mPowerState = mTvState;
            TLog.i(LOG, "inside power state: " + mPowerState.getText());
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POWER_STATE_CHANGED);
        }

        protected void setEpgSource(String epgSource) {
            this.mEpgSource = epgSource;
        }

        /**
         * A null idType is silently dropped. A repeated idType replaces the earlier version.
         */
        public void setChannelVersion(String idType, String channelVersion) {
            if (idType != null) {
                mChannelVersionMap.put(idType, channelVersion);
            }
        }

        protected void setAmbilightCurrentSettingsVersion(String ambilightCurrentSettingsVersion) {
            this.mAmbilightCurrentSettingsVersion = ambilightCurrentSettingsVersion;
        }

        public String getCurrentApplicationVersion() {
            return mCurrentApplicationVersion;
        }

        public void setCurrentApplicationVersion(String currentApplicationVersion) {
            this.mCurrentApplicationVersion = currentApplicationVersion;
        }

        public String getCurrentRecordingVersion() {
            return mCurrentRecordingVersion;
        }

        public void setCurrentRecordingVersion(String currentRecordingVersion) {
            this.mCurrentRecordingVersion = currentRecordingVersion;
        }

        public String getCurrentAuroraVersion() {
            return mAurora;
        }

        public void setCurrentAuroraVersion(String currentAuroraVersion) {
            this.mAurora = currentAuroraVersion;
        }

        public String getCurrentAuroraGalleryUpgrade() {
            return mGalleryUpgrade;
        }

        public void setCurrentAuroraGalleryUpgrade(String currentAuroraGalleryVersion) {
            this.mGalleryUpgrade = currentAuroraGalleryVersion;
        }

        public String getContextRecording() {
            return mContextRecording;
        }

        public void setContextRecording(String contextRecording) {
            this.mContextRecording = contextRecording;
        }

        public boolean isAuroraOpened() {
            return isAuroraOpened;
        }

        /**
         * Matches only the exact, case-sensitive activity names "WatchTv" and "WatchSatellite".
         * Objects.equals makes a null activity return false instead of throwing.
         */
        public boolean isWatchTv() {
            return Objects.equals(mContextActivity, "WatchTv") || Objects.equals(mContextActivity, "WatchSatellite");
        }

        public void setAuroraOpened(boolean auroraOpened) {
            isAuroraOpened = auroraOpened;
        }

        public TvApplicationList.AppDetails getCurrentApplication() {
            return mCurrentApplication;
        }

        public void setCurrentApplication(TvApplicationList.AppDetails currentApplication) {
            this.mCurrentApplication = currentApplication;
        }

    }

    /**
     * Holds a single public playback position, which starts at 0 and can be read or written
     * directly by any code.
     */
    public static class PlaySignleMedia {
        public int currentposition = 0;
    }

    /**
     * Both fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    public static class WwlanDetails {
        private final String mMac;
        private final String mIp;

        public WwlanDetails(String mac, String ip) {
            mMac = mac;
            mIp = ip;
        }

        public String getMac() {
            return mMac;
        }

        public String getIp() {
            return mIp;
        }
    }

    public enum DevicePowerState {
        /**
         * Each constant carries the exact text that getState compares against. For example,
         * getState("On") gives ON, while getState("on") falls through to NOT_AVAILABLE.
         */
        NOT_AVAILABLE(""), STANDBY("Standby"), ON("On"), NETWORK_STANDBY("network_standby"), STANDBYKEEP("StandbyKeep");
        private final String mText;

        DevicePowerState(String str) {
            this.mText = str;
        }

        public String getText() {
            return mText;
        }

        /**
         * Each declared text gives its state, case-sensitively. Null and any other text give
         * NOT_AVAILABLE.
         */
        public static DevicePowerState getState(String text) {
            // The constant's text is the receiver of equals, so a null argument makes each
            // comparison false instead of throwing.
            if (STANDBY.getText().equals(text)) return STANDBY;
            if (ON.getText().equals(text)) return ON;
            if (NETWORK_STANDBY.getText().equals(text)) return NETWORK_STANDBY;
            if (STANDBYKEEP.getText().equals(text)) return STANDBYKEEP;
            else return NOT_AVAILABLE;

        }

    }
}
