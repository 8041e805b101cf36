/*
 * Declares the contracts for talking to a TV asynchronously as nested enums and interfaces, with
 * no state or method bodies of its own. Most control interfaces pair void request methods such as
 * getAsync and setAsync with a nested callback interface. Because the requests return nothing,
 * results, integer error codes and "not changed" signals are shaped to come back through those
 * callbacks. The enums supply the fixed strings that requests carry, such as power states, remote
 * key names and launch item types. IAmbilightHueData and TvMouseEvent instead take listeners per
 * call or declare no callback at all.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightLounge;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightData;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHueLock;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvScreenState;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceFunctions {

    /*Util/common interfaces/enum that can be used by other functions*/
    public enum DFType {
        /**
         * Constants carry no attached value, so name() and ordinal() are their only data;
         * inserting or reordering constants changes the ordinals of every later one.
         */
        POWER,
        OSKB,
        INPUT_KEY,
        MOUSE,
        EPG_SOURCE,
        CHANNEL_DOWNLOAD,
        TAD_SERVICE,
        APPS,
        APP_LAUNCH,
        ITEM_LAUNCH,
        AMBILIGHT,
        RECORDINGS,
        CHANNEL_SERVER_MAPPING,
        RECORDINGS_CONFLICT,
        CHANNEL_REORDER,
        CHANNEL_FAVOURITE
    }

    /*Different device functions callback/listeners*/
    public interface TvSystemInfo {
        /**
         * urlType is passed back in onSystemInfoError together with a name, so one callback can
         * tell apart failures from several requests made with different url types.
         */
        void getAsync(final String urlType);

        interface TvSystemInfoCallback {
            void onSystemInfoError(int code, String urlType, String name);

            void onSystemInfoReceived(TVDevice device);
        }
    }


    public interface TvAppControl {
        void getAsync();

        interface TvAppsCallback {
            void onApplicationListError(int code);

            /**
             * The version string arrives together with the parsed list, so a receiver can store
             * both from one call.
             */
            void onApplicationListReceived(List<TvApplicationList.AppDetails> appDetailsList, String version);
        }
    }

    public interface TvChannelControl {
        void getAsync();

        /**
         * The request takes both a source string and a ChannelItem, while the callback answers
         * with a list id, a type and the channel.
         */
        void setAsync(String source, ChannelItem channel);

        interface TvChannelCallback {
            void onGetActivityError(int code);

            void onGetActivityReceived(String listId, String type, ChannelItem channel);
        }
    }

    public interface TvVolumeControl {
        void getAsync();

        /**
         * Sends mute and level together in one call, so changing only one of them means passing
         * the current value of the other.
         */
        void setAsync(boolean isMuted, int speakerLevel);

        interface TvVolumeCallback {
            void onError(int code);

            /**
             * Reports min and max alongside the current level, giving the range that a
             * speakerLevel for setAsync can be checked against.
             */
            void onTVVolumeReceived(boolean isMuted, int speakerLevel, int min, int max);

            void onSuccess();
        }
    }

    public interface TvActivityLaunch {

        void setAsync(TvApplicationList.AppDetails appDetails);

        interface TvActivityLaunchCallback {
            public void onAppLaunchError(int code);

            public void onSuccess();
        }
    }

    public interface TvContext {
        void getAsync();

        interface tvContextCallback {

            void onError(int code);

            void onTVContextReceived();
        }
    }

    public interface TvPowerControl {
        void getAsync();

        /**
         * Two setAsync overloads take a PowerState or a primitive boolean; a null literal can only
         * match the PowerState one, because a primitive parameter cannot take null.
         */
        void setAsync(PowerState state);

        void setAsync(boolean activityEnabled);

        interface TvPowerStateCallback {
            void onError(int code);

            void onSuccess();

            void onTVPowerStateReceived(PowerState powerState);

            /**
             * Overloads the PowerState variant above, so an implementer must supply both bodies
             * even if it issues only one kind of request.
             */
            void onTVPowerStateReceived(boolean activityEnabled);
        }

        /**
         * Each constant stores a string equal to its own name, and toString returns that string,
         * so concatenating a constant gives "Standby", "StandbyKeep" or "On".
         */
        public enum PowerState {
            Standby("Standby"),
            StandbyKeep("StandbyKeep"),
            On("On");

            /**
             * Set only by the constructor and never reassigned, so each constant's string stays
             * fixed.
             */
            private String value;

            PowerState(String value) {
                this.value = value;
            }

            @Override
            public String toString() {
                return value;
            }
        }
    }


    public interface TvAmbilightControl {

        void setAsync(boolean isEnabled);

        interface TvAmbilightStateCallback {
            void onError(int code);

            void onSuccess();

            void onTVAmbilightStateReceived(boolean isEnabled);
        }
    }

    public interface ITvAmbilightTopology {
        void getAsync();

        interface IOnTvAmbilightToplogyListener {
            void onTvAmbilightTopologyError(int errorCode);

            void onTvAmbilightTopologyReceived(Topology topology);
        }
    }

    public interface ITvAmbilightMode {
        void getAsync();

        void setAsync(String mode);

        interface IOnTvAmbilightMode {
            void onError(int code);

            void onSuccess();

            void onTvAmbilightModeReceived(String mode);
        }
    }

    public interface ITvAmbilightLounge {
        void getAsync();

        void setAsync(AmbilightLounge lounge);

        interface OnTvAmbilightLounge {
            void onError(int code);

            void onTvAmbilightLoungeReceived(AmbilightLounge lounge);

            void onSuccess();
        }
    }


    public interface ITvAmbilightProcessed {
        void getAsync();

        /**
         * Extends the listener type from TvAmbilightData, so an implementer must also provide
         * every method of that parent interface besides this layer-map method.
         */
        interface OnTvAmbilightProcessedReceived extends TvAmbilightData.OnTvAmbilightDataReceived {
            void onTvAmbilightProcessedReceived(Map<String, TvAmbilightData.TvLayer> layers);
        }
    }

    public interface TvScreenControl {
        void getAsync();

        void setAsync(boolean isOn);

        interface TvScreenStateCallback {
            public void onError(int code);

            public void onSuccess();

            void onTVScreenStateReceived(TvScreenState.SCREENSTATE screenState);
        }
    }

    public interface MenuStructureControl {
        void getAsync();

        interface IMenuStrucuture {
            /**
             * This spelling of the method carries a locale value and an ambilight-support flag,
             * while the "Recieved" spelling below carries a menu-support flag; they are distinct
             * methods and both must be implemented.
             */
            void onMenuStructureReceived(Map<Integer, AmbilightParsingUtility.AmbilightNode> mapNodes, String localeValue, boolean isAmbilightSupported, String version);

            void onMenuStructureRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> mapNodes, boolean isMenuSupported, String version);

            void onMenuStructureError(int code);

            /**
             * Takes only a version, a signal that the structure matches one already held, separate
             * from both success and error.
             */
            void onDataNotChanged(String version);
        }
    }

    public interface StringsControl {
        void setAsync(String[] stringIds, String country, String language, String variant, boolean isDefault);

        interface IStrings {
            void onStringsError(int code);

            /**
             * As in IMenuStrucuture, the "Received" and "Recieved" spellings are separate methods;
             * only the first takes a locale value, and both report isUpdated and isDefault.
             */
            void onStringsReceived(Map<String, String> strings, String localeValue, boolean isUpdated, boolean isDefault);

            void onStringsRecieved(Map<String, String> strings, boolean isUpdated, boolean isDefault);
        }
    }

    public interface MenuStructureCurrentSettingsControl {
        /**
         * Takes the ids to query along with the full node map, so results can be matched back to
         * nodes that are already known.
         */
        void setAsync(List<Integer> mapNodesId, Map<Integer, AmbilightParsingUtility.AmbilightNode> fullNodeList);

        interface IMenuStructureCurrentSettings {
            void onMenuStructureCurrentSettingsReceived(Map<Integer, AmbilightParsingUtility.AmbilightNode> mapNodes, String localeValue, boolean isAmbilightSupported);

            void onMenuStructureCurrentSettingsRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> mapNodes);

            /**
             * Unlike most callbacks here, failure carries no error code.
             */
            void onCurrentSettingsFetchFailed();
        }
    }

    public interface MenuStructureUpdateSettingsControl {
        void setAsync();

        interface IMenuStructureUpdateSettings {
            void onSuccess();

            /**
             * onRequestSent is declared separately from onSuccess, so an implementation can report
             * that a request went out before its outcome is known.
             */
            void onRequestSent();

            void onError(int code);
        }
    }

    public interface SetAlexaState {
        /**
         * Neither setPostAsync here nor the one in SetAlexaSSLType takes parameters, so any data
         * they send must come from the implementing object.
         */
        void setPostAsync();

        interface SetAlexaStateSettings {
            void onSuccess();

            void onError(int code);
        }
    }

    public interface SetAlexaSSLType {
        void setPostAsync();

        interface SetAlexaSSLTypeCallBack {
            void onSuccess();

            void onError(int code);
        }
    }

    public interface AmbilightSupportedStylesControl {
        void getAsync();

        interface IAmbilightSupportedStyles {
            void onSupportedStylesRecieved(List<TvAmbilightSupportedStyles.AmbilightSupportedStyleData> styleList);

            void onError(int code);
        }
    }

    public interface AmbilightCurrentConfiguration {
        void getAsync();

        void setAsync(AmbilightUtils.BaseAmbilightConfiguration configurationData);

        interface IAmbilightCurrentConfiguration {
            void onCurrentConfigurationRecieved(AmbilightUtils.BaseAmbilightConfiguration config);

            void onCurrentConfigurationSent();

            void onCurrentConfigurationFailed(int code);
        }
    }

    public interface TvInputKey {

        /**
         * Three overloads take a raw key string, an RcKeys constant or an int code; a null literal
         * matches both the String and the RcKeys versions and will not compile, and a char
         * argument widens to the int version.
         */
        void setAsync(String Code);

        void setAsync(RcKeys Code);

        void setAsync(final int Code);

        interface TvInputKeyCallback {
            void onError(int code);

            void onSuccess();
        }

        /**
         * Each constant pairs the key name sent to the TV, returned by getRCKey, with an event
         * name returned by getEvent.
         */
        public enum RcKeys {
            STANDBY("Standby", "rc_power"),
            QuickMenu("QuickMenu", "rc_quick_menu"),
            CURSOR_UP("CursorUp", "rc_top"),
            CURSOR_DOWN("CursorDown", "rc_bottom"),
            CURSOR_LEFT("CursorLeft", "rc_left"),
            CURSOR_RIGHT("CursorRight", "rc_right"),
            CONFIRM("Confirm", "rc_ok"),
            BACK("Back", "rc_back"),
            EXIT("Exit", "rc_exit"),
            /**
             * EXIT and WATCH_TV give the same getEvent string, so the event value alone does not
             * tell these two keys apart.
             */
            WATCH_TV("WatchTV", "rc_exit"),
            HOME("Home", "rc_home"),
            SOURCE("Source", "rc_sources"),
            /**
             * Constants built with null as the second argument make getEvent return null, so
             * callers that use the event must check for null first.
             */
            LIST("List", null),
            FIND("Find", null),
            OPTIONS("Options", "rc_options"),
            ADJUST("Adjust", null),
            RED_COLOUR("RedColour", "rc_red_color_key"),
            GREEN_COLOUR("GreenColour", "rc_green_color_key"),
            YELLOW_COLOUR("YellowColour", "rc_yellow_color_key"),
            BLUE_COLOUR("BlueColour", "rc_blue_color_key"),
            PLAY("Play", "rc_play"),
            PLAY_PAUSE("PlayPause", null),
            PAUSE("Pause", "rc_pause"),
            FAST_FORWARD("FastForward", "rc_fast_forward"),
            NEXT("Next", null),
            STOP("Stop", "rc_stop"),
            REWIND("Rewind", "rc_fast_rewind"),
            PREVIOUS("Previous", null),
            RECORD("Record", "rc_record"),
            CHANNEL_STEP_UP("ChannelStepUp", "rc_channel_up"),
            CHANNEL_STEP_DOWN("ChannelStepDown", "rc_channel_down"),
            DIGIT0("Digit0", null),
            DIGIT1("Digit1", null),
            DIGIT2("Digit2", null),
            DIGIT3("Digit3", null),
            DIGIT4("Digit4", null),
            DIGIT5("Digit5", null),
            DIGIT6("Digit6", null),
            DIGIT7("Digit7", null),
            DIGIT8("Digit8", null),
            DIGIT9("Digit9", null),
            DOT("Dot", null),
            VOLUME_UP("VolumeUp", "rc_volume_up"),
            VOLUME_DOWN("VolumeDown", "rc_volume_down"),
            MUTE("Mute", "rc_volume_mute"),
            SOUND_STYLE("SoundStyle", null),
            SURROUND_MODE("SurroundMode", null),
            HEADPHONES_VOLUME("HeadphonesVolume", null),
            TELETEXT("Teletext", null),
            CLOSED_CAPTION("ClosedCaption", null),
            TV_GUIDE("TvGuide", "rc_tv_guide"),
            INFO("Info", "rc_info"),
            AMBILIGHT_ON_OFF("AmbilightOnOff", null),
            VIEW_MODE("Viewmode", null),
            /**
             * A Java constant name cannot start with a digit, so THREED_FORMAT, THREED_DEPTH and
             * TWO_PLAYER_GAMING carry key strings that start with one.
             */
            THREED_FORMAT("3dFormat", null),
            MULTIVIEW("Multiview", null),
            PICTURE_STYLE("PictureStyle", null),
            THREED_DEPTH("3dDepth", null),
            TWO_PLAYER_GAMING("2PlayerGaming", null),
            SETUP("Setup", null),
            WHITE_COLOUR("WhiteColour", null),
            POWER_ON("PowerOn", null),
            POWER_OFF("PowerOff", null),
            ONLINE("Online", null),
            SHARE("Share", null);

            private final String mRCKeyString;
            private final String traceEvent;

            RcKeys(String RCKeyString, String traceEvent) {
                this.mRCKeyString = RCKeyString;
                this.traceEvent = traceEvent;
            }


            public String getRCKey() {
                return mRCKeyString;
            }

            public String getEvent() {
                return traceEvent;
            }
        }

    }

    public interface TvOnScreenKeyBoard {
        /**
         * Visibility has its own get and set requests, apart from setAsync, which sends an event
         * type and input string.
         */
        void getAsyncVisiblity();

        void setAsync(String eventType, String eventInput);

        void setAsyncVisibility(boolean isVisible);

        interface TvOnScreenKeyboardCallback {
            void onError(int code);

            /**
             * onSuccess takes a boolean rather than nothing, so the same callback can deliver the
             * visibility value read by getAsyncVisiblity.
             */
            void onSuccess(boolean code);
        }
    }


    public interface OnTvRefresh {
        void setAsync();

        void getAsync();

        interface TvRefreshCallback {
            void onTVRefreshStateReceived(boolean isRefreshing);
        }
    }

    public interface TvString {
        /**
         * Takes a JSONObject and reports a string-to-string map on success.
         */
        void setAsync(JSONObject jsonObject);

        interface TvStringCallback {
            void onError(int code);

            void onSuccess(Map<String, String> mapView);
        }
    }

    public interface TvChannelDbCallback {

        void onTvChannelDbError(int code);

        void onTvChannelDbReceived(List<ChannelDbItem> list);
    }

    /**
     * Every method takes the ChannelDbItem that the call concerns, so responses for several lists
     * requested at once can be told apart.
     */
    public interface TvChannelListDbCallback {

        void onChannelListDbError(ChannelDbItem listDbItem, int code);

        void onChannelListDbReceived(ChannelDbItem listDbItem, List<ChannelItem> list, String version, String service, String useAccuracy);

        void onChannelListDbNotChanged(ChannelDbItem listDbItem);
    }

    /**
     * Covers four requests; mappingNeeded is passed as a String, not a boolean.
     */
    public interface IChannelDownloader {
        void getChannelListsDb();

        void getChannelsForChannelList(ChannelDbItem channelDbItem, String mappingNeeded);

        void getCurrentChannelList();

        void getChannelsForFavoriteList(ChannelDbItem channelDbItem, String mappingNeeded);


        /**
         * One callback carries outcomes for all four requests: the list database, each channel
         * list (with a not-changed case), and the current list.
         */
        public interface IChannelDownloaderCallBack {
            void onChannelDbError(int errorCode);

            void onChannelDbResponse(List<ChannelDbItem> channelList);

            void onChannelListError(ChannelDbItem channelDbItem, int errorId);

            void onChannelListNotChanged(ChannelDbItem channelDbItem);

            void onChannelListResponse(ChannelDbItem channelDbItem, List<ChannelItem> channelList, String version, String serviceType, String useAccuracy);

            void onCurrentChannelListReceived(String list, String serviceType);

            void onCurrentChannelListError(int errorId);
        }
    }

    public interface IScidMappingsDownloadInterface {
        /**
         * Declares no callback, and all three arguments are strings.
         */
        void getServerChannelMappings(String scidRevision, String countryCode, String channelList);
    }

    public interface ITvChannelReorder {
        /**
         * Parameters are typed AbstractList rather than List, so callers must pass a subclass such
         * as ArrayList; a variable declared only as List will not compile here.
         */
        void setAsync(AbstractList<Integer> channelIds, String listId);

        interface TvChannelReorderStateCallback {
            void onFavChannelReorderError(String listId, int code);

            void onFavChannelReorderSuccess();

            void onTvChannelReorderStateReceived();
        }
    }

    public interface ITvChannelFavourite {
        /**
         * Separate added and removed lists let one call both mark and unmark favourites.
         */
        void setAsync(AbstractList<Integer> addedChannelIds, AbstractList<Integer> removedChannelIds);

        interface TvFavouriteMarkCallback {
            void onFavChannelStateReceived();

            void onFavMarkError(String listId, int code);

            void onFavMarkSuccess();
        }
    }

    public interface ITvFavChannelLisRename {
        void setAsync(String name);

        interface TvFavChannelListRenameStateCallback {
            void onFavListRenameError(String listId, int code);

            void onFavListRenameSuccess();
        }
    }


    public interface TvSettingsStructure {
        void getAsync();

        interface TvSettingsStructureCallback {

            void onError(int code);

            /**
             * Success carries two counts, one for the lowest and one for the highest structure
             * level.
             */
            void onSuccess(int lowestLevelStructureCount, int highestlevelStructureCount);
        }
    }

    public interface TvSystemEpgSource {
        void getAsync();

        void setAsync();

        interface TvSystemEpgSourceCallback {
            void onError(int code);

            void onSuccess(String source);
        }
    }


    /**
     * Declares no callback; sendClick's boolean selects press or release, and shutdown ends the
     * session the other calls use.
     */
    public interface TvMouseEvent {
        void shutdown();

        void sendClick(boolean mDown);

        void sendMouseEvent(int moveX, int moveY);
    }

    public interface IFetchTVSerialNo {
        void setAsync();

        interface FetchTVSerialNoCallback {
            void onSuccess(String serialNo);

            void onError();
        }
    }

    public interface TvLaunchItem {
        void setAsync();

        interface TvLaunchItemCallback {
            void onLaunchItemSuccess();

            void onLaunchItemError();
        }

        /**
         * Each constant holds a media type string sent through getSetType, for example VOD gives
         * "application/vnd.droidtv.vod".
         */
        public enum LaunchItemType {
            VOD("application/vnd.droidtv.vod"),
            CUTV("application/vnd.droidtv.tod");

            private final String mSetType;

            LaunchItemType(String type) {
                this.mSetType = type;
            }

            public String getSetType() {
                return mSetType;
            }
        }
    }

    public interface IFetchTVTimestamp {
        void setAsync();

        interface FetchTVTimestampCallback {
            /**
             * The timestamp is a long, while the error code is an int.
             */
            void onSuccess(long timestamp);

            void onError(int errorcode);
        }
    }

    public interface ITvPairRequest {
        void setAsync();

        interface ITvPairRequestCallback {
            /**
             * Success carries an auth key plus a string timestamp, a long error code and a long
             * timestamp.
             */
            void onTvPairRequestSuccess(String authKey, String timeStamp, long errorCode, long mAuthTimeStamp);

            void onTvPairRequestFailure(String authKey, String authTimeStamp);
        }
    }

    /**
     * ITvPairGrant and ITvPairGrantNew have the same shape but separate callback types, so one
     * class can implement both and still know which request finished; timeout is reported apart
     * from failure.
     */
    public interface  ITvPairGrant {
        void setAsync();

        interface ITvPairGrantCallback {
            void onTvPairGrantSuccess(String authKey, String authTimeStamp);

            void onTvPairGrantFailure(String authKey, String errorId);
            void onTvPairGrantTimeout(String authKey, String errorId);
        }
    }

    public interface  ITvPairGrantNew {
        void setAsync();

        interface ITvPairGrantNewCallback {
            void onTvPairGrantNewSuccess(String authKey, String authTimeStamp);

            void onTvPairGrantNewFailure(String authKey, String errorId);
            void onTvPairGrantNewTimeout(String authKey, String errorId);
        }
    }

    public interface TvAmbilightCnModeControl {
        void getAsync();

        /**
         * Each call sets one mode key on or off, while getAsync reports every key with its state
         * in one map.
         */
        void setAsync(String theModeKey, boolean theEnable);

        interface TvAmbilightCnModeStateCallback {
            void onTVAmbilightCnModeStateReceived(Map<String, Boolean> theKeyValue);

            void onSuccess();

            void onError(int code);
        }
    }

    public interface TvUpdate {
        interface TvUpdateStateCallback {
            void onError(int code);

            void onSuccess();
        }

        /**
         * Takes the same code and flags pair that TvCurrent reports in its success callback.
         */
        void setAsync(int code, int flags);
    }

    public interface TvCurrent {
        interface TvCurrentStateCallback {
            void onError(int code);

            void onSuccess(int code, int flags);
        }

        void getAsync();
    }

    public interface TvIsOpen {

        void getAsync();

        interface TvIsOpenCallback {
            void onError(int code);

            void onSuccess(boolean isOpen);
        }
    }

    public interface TvGallery {

        void getAsync();

        interface TvGalleryStateCallback {
            void onError(int code);

            /**
             * Success carries a position and an item id as ints.
             */
            void onSuccess(int position, int itemID);
        }
    }

    public interface TvAmbilightHueControl {
        void getAsync();

        /**
         * The name, layer count and lamp list match the arguments of
         * onTvAmbilightHueConfigReceived below.
         */
        void setAsync(String name, int layers, List<Lamp> lampsList);

        interface TvAmbilightHueStateCallback {
            void onError(int code);

            void onSuccess();
        }
    }

    /**
     * Unlike the other interfaces, each method takes its listener as an argument. setConfiguration
     * and getConfiguration need a lockId, delivered by onLockSuccess after getLock, so getLock
     * comes first; unLock then takes that lockId with a listener of a different type.
     */
    public interface IAmbilightHueData {


        interface IAmbilightDataListeners {
            void onTvAmbilightHueConfigReceived(String name, int layers, List<Lamp> lampsList);

            void onSuccess();

            void onError(int code);

            /**
             * Reports the MAC address, serial number and name from getTVIdentifier; failure of
             * that request goes to onIdentifiError rather than onError.
             */
            void onTvHueIdentifierReceived(String tvMacAddress, String tvSerialNumber, String name);

            void onIdentifiError(int code);

            /**
             * When we have lock successfully on HUE
             *
             * @param lockId
             */
            void onLockSuccess(String lockId);

            /**
             * When we can't lock on HUE for communication
             */
            void onLockFailure(int code);
        }

        /**
         * Set HUE configuration onto TV
         */
        void setConfiguration(String name, int layer, List<Lamp> lampsList, String lockId, IAmbilightDataListeners listener);

        /**
         * get HUE configuration from TV
         */
        void getConfiguration(final IAmbilightDataListeners listener, String lockId);

        /**
         * Get Lock on HIDR for HUE configuration
         */
        void getLock(final IAmbilightDataListeners listener, final String name);

        /**
         * UnLock on HIDR after HUE configuration's set on TV
         */
        void unLock(String lockId, TvHueLock.IOnTvHueLockListener listener);

        /**
         * Get TV identifier
         */
        void getTVIdentifier(IAmbilightDataListeners listener, String urlType);


        /**
         * Set TV ambilight HUE state
         *
         * @param listener
         * @param enable
         */
        void setHuePowerState(final TvHuePowerState.ITvHuePowerStateReceived listener, boolean enable);

        /**
         * Get TV ambilight HUE state
         *
         * @param listener
         */
        void getHuePowerState(final TvHuePowerState.ITvHuePowerStateReceived listener);
    }

    /**
     * Stand-alone listener with no request method declared beside it.
     */
    public interface ICompanionScreenRegistrationListeners {
        public void onSuccess();

        public void onError(int code);
    }

    public interface ICompanionScreenLaunchRequestListeners {
        /**
         * Success carries the JSONObject response.
         */
        public void onSuccess(JSONObject response);

        public void onError(int code);
    }
}
