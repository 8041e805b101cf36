package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.json.TvApplicationList;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.upnp.UPnPAVObject;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a base class for abstraction of the notification services.
 * 
 */
public abstract class AbsNotifyService implements IDeviceService {

    /**
     * Enum for the distinct Device's Power States.
     */
    public enum DevicePowerState {
        NOT_AVAILABLE(""), STANDBY("Standby"), ON("On"), 
        NETWORK_STANDBY("network_standby"), STANDBYKEEP("StandbyKeep");

        private final String mText;

        DevicePowerState(final String text) {
            mText = text;
        }

        /**
         * Method to get the value of the enum.
         * 
         * @return String, The text value of this state.
         */
        public String getText() {
            return mText;
        }
        
        /**
         * Each declared text gives its state. Every other text, including null, yields
         * NOT_AVAILABLE. The comparison is case-sensitive.
         */
        public static DevicePowerState getState(String strStateValue) {
            
            if(STANDBY.getText().equals(strStateValue)) {
                return STANDBY;
            } else if(ON.getText().equals(strStateValue)) {
                return ON;
            } else if(NETWORK_STANDBY.getText().equals(strStateValue)) {
                return NETWORK_STANDBY;
            } else if(STANDBYKEEP.getText().equals(strStateValue)) {
                return STANDBYKEEP;
            } else {
                return NOT_AVAILABLE;
            }
        }
    }

    /**
     * The class to hold all TV Context and Channel information.
     * 
     */
    public static class TvCurrentInfo {

        private static final String LOG = "AbsNotifyService";
        /**
         * Per-channel versions keyed by channel ID, kept apart from the single mChannelVersion.
         */
        private final Map<String, String> mChannelVersionMap = new HashMap<String, String>();
        private ChannelItem mChannel;
        private String mChannelType;
        private String mChannelVersion;
        private String mEpgSource;
        /**
         * Stays NA_NA until a context is set.
         */
        private TvState mTVContext = TvState.NA_NA;
        private String mNetTVVersion;
        private DevicePowerState mPowerState = DevicePowerState.NOT_AVAILABLE;
        /**
         * Starts as the four-letter text "null", not a null reference, so a null check does not
         * detect an unset version.
         */
        private String mCurrentApplicationVersion = "null";
        /**
         * Both start as "0" until the TV reports a value.
         */
        private String mAurora = "0";
        private String mGalleryUpgrade = "0";
        private TvApplicationList.AppDetails mCurrentApplication;
        private PointerState mPointerState = PointerState.NONE;
        private String mCurrentRecordingVersion = "";
        private boolean mCurrentKeyboardState;
        private String mEditorInfo = "";
        private String mInitialString;
        private WwlanDetails mWoLanMac;
        private String mContextActivity = null;
        private String mContextMenu = null;
        private String mLevel3 = null;
        private String mAmbilightCurrentSettingsVersion;
        private String mData = null;

        /**
         * This enum consists the possible state of the TV Context.
         * 
         */
        public enum TvState {
            /**
             * Dash Board.
             */
            DASHBOARD, /**
             * PVR Screen.
             */
            TAD_PVR, /**
             * Application App Screen.
             */
            APP, /**
             * Skype support
             */
            SKYPE, /**
             * Installation.
             */
            INSTALLATION, /**
             * Settings.
             */
            SETTINGS, /**
             * EPG.
             */
            EPG, /**
             * NA when States doesn't match.
             */
            NA_NA,
            NA_EXPERIENCE_SETTINGS,
            NA_GREEN_ECO,
            NA_SETUP,
            NA_AV_SETTINGS,
            NA_SOURCE,
            NA_NETWORK_INSTALLATION, /**
             * Watch TV.
             */
            WATCH_BC_PLAYSTATE, /**
             * Watch TV.
             */
            WATCH_BC_RECORDINGSTATE, /**
             * Watch TV.
             */
            WATCH_BC, /**
             * Watch TV.
             */
            WATCH_BC_OPTIONS, /**
             * Watch TV.
             */
            WATCH_BC_SETTINGS, /**
             * Watch TV.
             */
            WATCH_BC_AUTOSHARE, /**
             * Watch TV.
             */
            WATCH_BC_ZAPPER, /**
             * Watch external source.
             */
            WATCHEXT, /**
             * Watch external source.
             */
            WATCHEXT_PLAYSTATE, /**
             * Watch external source.
             */
            WATCHEXT_OPTIONS, /**
             * NetTV .
             */
            NETTV, /**
             * NetTV .
             */
            NETTV_VOD, /**
             * NetTV .
             */
            NETTV_ONLINETV, /**
             * Netflix. .
             */
            NETFLIX_PLAYSTATE, /**
             * Netflix. .
             */
            NETFLIX_BROWSESTATE, /**
             * NetTV.
             */
            NETTV_PLAYSTATE, /**
             * NetTV.
             */
            NETTV_BROWSESTATE, /**
             * Browse USB.
             */
            BROWSEUSB_PLAYSTATE, /**
             * Browse USB.
             */
            BROWSEUSB_BROWSESTATE, /**
             * Browse Other Device.
             */
            BROWSEDLNA_PLAYSTATE, /**
             * Browse Other Device.
             */
            BROWSEDLNA_BROWSESTATE, /**
             * Browse Other DMP Device.
             */
            BROWSEDLNA_PLAYSTATE_DMP, /**
             * Browse Other DMR Device.
             */
            BROWSEDLNA_PLAYSTATE_DMR_LOADING, /**
             * Browse Other DMR Device.
             */
            BROWSEDLNA_PLAYSTATE_DMR_PLAYING,
            /**
             * Teletext Mode
             */
            TELETEXT,
            /**
             * WoW Lan
             */
            WOW_LAN,

            /**
             * PVR screen
             */
            PVR;
        }

        /**
         * Enum for the pointer state.
         * 
         */
        public enum PointerState {
            VISIBLE,
            ENABLED,
            DISABLED,
            NONE;
        }

        /**
         * Get channel version
         * 
         * @return String . channel version;
         */
        public String getChannelVersion() {
            return mChannelVersion;
        }

        /**
         * Returns the same field as getData.
         */
        public String getContextExtraData() {
            return mData;
        }

        /**
         * Get the current keyboard state
         * 
         * @return boolean . Current state
         */
        public boolean getCurrentKeyboardState() {
            return mCurrentKeyboardState;
        }

        /**
         * Get the current pointer state
         * 
         * @return PointerState . Current point state
         */
        public PointerState getPointerState() {
            return mPointerState;
        }

        /**
         * Get the Device Initial Setup String
         * 
         * @return String. Device Initial Setup String
         */
        public String getInitialString() {
            return mInitialString;
        }

        /**
         * Get the EditorMessage from Device
         * 
         * @return String .Editor Message
         */
        public String getEditorInfo() {
            return mEditorInfo;
        }

        /**
         * Get the Device Power State
         * 
         * @return DevicePowerState . Current Power State of Device.
         */
        public DevicePowerState getPowerState() {
            return mPowerState;
        }

        /**
         * Get the Channel Type
         * 
         * @return String . Channel Type
         */
        public String getCurrentChannelType() {
            return mChannelType;
        }

        /**
         * Get the Current Channel
         * 
         * @return ChannelItem . Channel Item
         */
        public ChannelItem getCurrentChannel() {
            return mChannel;
        }

        /**
         * Get the NetTV Version .Used to check if the Device supports NetTV
         * Feature
         * 
         * @return String . NetTV Version
         */
        public String getNetTVVersion() {
            return mNetTVVersion;
        }

        /**
         * Get the EPG Source
         * 
         * @return String. EPG Source in Device
         */
        public String getEpgSource() {
            return mEpgSource;
        }

        /**
         * Get the Ambilight Current Settings Version
         * 
         * @return String . Value containing Ambilight Current Settings Version
         */
        public String getAmbilightCurrentSettingsVersion() {
            return mAmbilightCurrentSettingsVersion;
        }

        /**
         * Get the current TV situation.<br>
         * Refer to TvState.class for details about the value
         * 
         * @return TvState . Enum of the Current TV situation.
         */
        public TvState getTVContext() {
            return mTVContext;
        }

        /**
         * Get the Device Context Activity
         * 
         * @return String. Context Activity in the Device.
         */
        protected String getContextActivity() {
            return mContextActivity;
        }

        /**
         * Get the Device Context Menu
         * 
         * @return String . Context Menu in the Device
         */
        protected String getContextMenu() {
            return mContextMenu;
        }

        /**
         * Get the Device Context Level 3 Options
         * 
         * @return String . Level 3 options in the Device
         */
        protected String getLevel3() {
            return mLevel3;
        }

        /**
         * get the Extra Data in Context.
         * 
         * @return String. Extra Data for particular Context
         */
        public String getData() {
            return mData;
        }

        /**
         * Get the Channel Version stored as Map. The Map contains
         * &ltChannelID&gt ,&ltChannel Version&gt pair.
         * 
         * @param channelId :String . Specify the channel ID whose channel
         *            version is expected.
         * @return String. Channel Version for the provided channel ID
         */
        public String getChannelVersion(final String channelId) {
            // A null ID and an ID that was never set both give null.
            String ret = null;

            if (null != channelId) {
                ret = mChannelVersionMap.get(channelId);
            }

            return ret;
        }

        public WwlanDetails getWoLanMac() {
            return mWoLanMac;
        }

        /**
         * Set the device's Wake On Lan details
         * 
         * @param wolanDetails The MAC and IP values
         */
        protected void setWoLanMac(final WwlanDetails wolanDetails) {
            mWoLanMac = wolanDetails;
        }

        /**
         * Set the Intial String for Device
         * 
         * @param initialString . Intial String for Device
         */
        protected void setInitialString(final String initialString) {
            mInitialString = initialString;
        }

        /**
         * Set the Editor Info from the Device
         * 
         * @param message The Editor Info message
         */
        protected void setEditorInfo(final String message) {
            mEditorInfo = message;
        }

        /**
         * Set the Currently tuned channel Type.
         * 
         * @param channeltype The Channel Type
         */
        protected void setCurrentChannelType(final String channeltype) {
            mChannelType = channeltype;

        }

        /**
         * Set the Channel Version
         * 
         * @param version The Channel Version
         */
        protected void setChannelVersion(final String version) {
            mChannelVersion = version;
        }

        /**
         * Set the Current Channel
         * 
         * @param channel The Current Channel.
         */
        protected void setCurrentChannel(final ChannelItem channel) {
            mChannel = channel;
        }

        /**
         * Set the NetTV Version.
         * 
         * @param nettvversion given NetTV Version
         */
        protected void setNetTVVersion(final String nettvversion) {
            mNetTVVersion = nettvversion;
        }

        /**
         * Set the TV Context
         * 
         * @param tvState The TV Context.
         */
        protected void setTVContext(final TvState tvState) {
            mTVContext = tvState;
        }

        /**
         * Set the Device's Context Activity Value.
         * 
         * @param activity The context Activity Value.
         */
        public void setContextActivity(final String activity) {
            mContextActivity = activity;
        }

        /**
         * Set the Device's Context Menu Value.
         * 
         * @param menu The context Menu Value.
         */
        protected void setContextMenu(final String menu) {
            mContextMenu = menu;
        }

        /**
         * Set the Device's Context Level3 Value.
         * 
         * @param l3 The context Level 3 Value.
         */
        protected void setLevel3(final String l3) {
            mLevel3 = l3;
        }

        /**
         * Set the Extra Data in the Context.
         * 
         * @param data The Extra Data in context
         */
        protected void setData(final String data) {
            mData = data;
        }

        /**
         * Set the ccurrent keyboard state.
         * 
         * @param state The keyboard state
         */
        protected void setCurrentKeyboardState(final boolean state) {
            mCurrentKeyboardState = state;

        }

        /**
         * Set the current Pointer State.
         * 
         * @param state The Pointer State
         */
        public void setPointerState(final PointerState state) {
            mPointerState = state;
        }

        /**
         * Set the Device power State.
         * 
         * @param state The power state
         */
        public void setPowerState(final DevicePowerState state) {
            // The message is sent on every call, also when the state is unchanged. A null state
            // throws in the log line before any message is sent.
            mPowerState = state;
            TLog.i(LOG, "inside power state: " + mPowerState.getText());
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POWER_STATE_CHANGED);
        }

        /**
         * Set the EPG Source
         * 
         * @param epgSource The EPG source
         */
        protected void setEpgSource(final String epgSource) {
            mEpgSource = epgSource;
        }

        /**
         * Set the Channel Version in the Map.
         * 
         * @param channelId The Channel Id
         * @param version The channel version
         */
        protected void setChannelVersion(final String channelId, final String version) {
            // Null IDs are ignored. A null version is stored and reads back as null, the same as a
            // missing entry.
            if (null != channelId) {
                mChannelVersionMap.put(channelId, version);
            }
        }

        /**
         * Set the Ambilight current settings Version from the Device.
         * 
         * @param ambilightVersion The Ambilight current settings Version.
         */
        protected void setAmbilightCurrentSettingsVersion(final String ambilightVersion) {
            mAmbilightCurrentSettingsVersion = ambilightVersion;
        }

        /**
         * Get the Application
         * 
         * @return AppDetails. The Current Application
         */
        public TvApplicationList.AppDetails getCurrentApplication() {
            return mCurrentApplication;
        }

        /**
         * Set the Current Application
         * 
         * @param mCurrentApplication The Application
         */
        public void setCurrentApplication(final TvApplicationList.AppDetails mCurrentApplication) {
            this.mCurrentApplication = mCurrentApplication;
        }

        /**
         * Get the Current Application Version
         * 
         * @return The Current Application Version
         */
        public String getCurrentApplicationVersion() {
            return mCurrentApplicationVersion;
        }

        /**
         * Set the Application Version
         * 
         * @param currentApplicationVersion The Current Application Version
         */
        public void setCurrentApplicationVersion(final String currentApplicationVersion) {
            mCurrentApplicationVersion = currentApplicationVersion;
        }

        /**
         * Get the Current Recording Version.
         * 
         * @return String . Current Recording Version.
         */
        public String getCurrentRecordingVersion() {
            return mCurrentRecordingVersion;
        }

        /**
         * Set the Current Recording Verion
         * 
         * @param currentRecordingVersion Recording Version
         */
        public void setCurrentRecordingVersion(final String currentRecordingVersion) {
            this.mCurrentRecordingVersion = currentRecordingVersion;
        }

        /**
         * Get the Aurora Version.
         * 
         * @return String . The Aurora Version.
         */
        public String getCurrentAuroraVersion() {
            return mAurora;
        }

        /**
         * Set the current Aurora Version
         * 
         * @param aurora The Aurora Version.
         */
        public void setCurrentAuroraVersion(final String aurora) {
            mAurora = aurora;
        }

        /**
         * Get the current Aurora GalleryUpgrade
         * 
         * @return String . Current Aurora GalleryUpgrade
         */
        public String getCurrentAuroraGalleryUpgrade() {
            return mGalleryUpgrade;
        }

        /**
         * Set the current GalleryUpgrade
         * 
         * @param gus Aurora GalleryUpgrade
         */
        public void setCurrentAuroraGalleryUpgrade(final String gus) {
            mGalleryUpgrade = gus;
        }

        private String mContextRecording;

        /**
         * Get the Current Recording Context
         * 
         * @return String . Current Recording Context
         */
        public String getContextRecording() {
            return mContextRecording;
        }

        /**
         * Set the current Recording Conext
         * 
         * @param mContextRecording Current Recording Conext
         */
        public void setContextRecording(String mContextRecording) {
            this.mContextRecording = mContextRecording;
        }

    }

    /**
     * This Class holds the MAC and IP address.
     * 
     */
    public static class WwlanDetails {
        private final String mMac;
        private final String mIp;

        /**
         * 
         * construct an instance with MAC and IP address
         * 
         * @param macADD The MAC Address
         * @param ipAdd The IP Address
         */
        public WwlanDetails(final String macADD, final String ipAdd) {
            mMac = macADD;
            mIp = ipAdd;
        }

        /**
         * Get the MAC address
         * 
         * @return String . TV Wowlan MAC
         */
        public String getMac() {
            return mMac;
        }

        /**
         * Get the IP address
         * 
         * @return Sring . TV Wowlan IP address
         */
        public String getIp() {
            return mIp;
        }
    }

    /*
     * Holds a playlist and the current position in it.
     */
    public static class PlaySignleMedia {
        public int currentposition = 0;
        public UPnPAVObject[] Playlist = null;
    }

}
