package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.ambilighthue.Lamp;
import com.ixdario.philipstvapp2.dataclass.AmbilightLounge;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.RecordingInfo;
import com.ixdario.philipstvapp2.dataclass.Topology;
import com.ixdario.philipstvapp2.json.TvAmbilightData;
import com.ixdario.philipstvapp2.json.TvAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.json.TvApplicationList;
import com.ixdario.philipstvapp2.json.TvHueLock;
import com.ixdario.philipstvapp2.json.TvHuePowerState;
import com.ixdario.philipstvapp2.json.TvScreenState;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class contains list of functions that TV can process
 * 
 */
public class DeviceFunctions {

    /**
     * Enum that defines types of Device Functions
     * 
     * 
     */
    public enum DFType {
        /**
         * Constants are ordered by declaration. Inserting or moving one shifts ordinal() and
         * compareTo() for every constant after it, and changes the order seen by values(), EnumMap
         * and EnumSet. Adding new kinds at the end keeps the existing ordinals.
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
        /**
         * This is the last constant, so values().length is 16. The spelling is FAVOURITE, and
         * valueOf("CHANNEL_FAVORITE") throws IllegalArgumentException.
         */
        CHANNEL_FAVOURITE
    }

    /**
     * Function interface to get system information from TV.<br/>
     * 
     * Sample callback from Output for this function. <br/> 
     * <b>systeminfo: </b>
     * { "notify" : "systeminfo/summary", "data" :{ "serialNumber" : "15932901", 
     *     "country" : "DK", "model" : "Politiken", "region": "LAT",  "userActiveType" : "known" } }<br/>
     * 
     *
     */
    public interface TvSystemInfo {
        /**
         * Function interface that should be used to send request to get system information from TV
         * 
         * @param infoType type of information that is requested from the TV.
         */
        public void getAsync(String infoType);

        /**
         * Function interface that should be used to get response that got from Output
         * 
         * 
         */
        public interface TvSystemInfoCallback {

            /**
             * this function would be called once a response for SystemInfo function  received from TV
             * 
             * @param tvDevice tv device details of type TVDevice
             *            {@link com.ixdario.philipstvapp2.device.TVDevice}
             * @note To know what information can be received :
             *       Refer JSON protocol Device details.
             */
            public void onSystemInfoReceived(TVDevice tvDevice);

            /**
             * this function would be called when TV System Info result has error
             * 
             * @param errorType returned error type
             * @param infoType type of information requested from TV
             * @param errorMsg error message
             */
            public void onSystemInfoError(int errorType, String infoType, String errorMsg);
        }
    }

    /**
     * Function interface that should be used to control TV power. For TV that supports HUE supported
     * Light. You can set custom power state.<br/>
     * 
     * Sample callback from Output for this function. <br/> 
     * <b>Power : </b>{"notify":"power/state", "data" :{"powerstate": "On" } }
     * 
     *
     */
    public interface TvPowerControl {
        /**
         * Function interface that should be used to get TV power status
         */
        public void getAsync();

        /**
         * Function interface that should be used to set TV Power. Usage of this interface permitted
         * only when there is no HUE light in JS mode supported or when just wake up from stand by
         * is needed <br/>
         * <B>Examples :</B>
         * <ol>
         * <li>setAsync(true); // Wake up
         * <li>setAsync(false); // Standby Mode
         * </ol>
         * 
         * @param on true means can wake up from stand by mode false means could be put into stand
         *            by mode. But Will wake up automatically if there is TV event.
         */
        public void setAsync(boolean on);

        /**
         * Function interface that should be used to set TV Power state of three types. <br/> Use
         * this interface when TV supports HUE light and its mode is JS Mode. <br/>
         * 
         * @param state has three types. <br/>
         *            State i mean
         *           <ul>
         *           <li><b>Standby</b> As usual mode</li>
         *           <li><b>StandbyKeep</b> Applicable only when TV supports JS Mode</li>
         *           <li><b>On</b> Wake up set alarm etc</li>
         *           </ul>
         */
        public void setAsync(PowerState state);

        /**
         * power state values, refer setAsync(PowerState state) for details
         * 
         * 
         */
        public enum PowerState {
            /**
             * Each constant carries the exact text the TV uses. Enum.valueOf parses by constant
             * name, not by this text, so it only works for TV strings while the two stay
             * identical, as they do now, e.g. "StandbyKeep".
             */
            Standby("Standby"), StandbyKeep("StandbyKeep"), On("On");

            /**
             * This field is assigned only in the constructor, once per constant, so every
             * PowerState always reports the same text.
             */
            private String value;

            /**
             * Enum constructors are implicitly private and run only once per constant, when the
             * enum class initialises.
             */
            private PowerState(String value) {
                this.value = value;
            }

            /**
             * This override makes toString(), string concatenation and String.valueOf(state) yield
             * the wire text, while name() still returns the Java identifier.
             */
            @Override
            public String toString() {
                return value;
            }
        }

        /**
         * Function interface that should be used to set and get power state of TV
         * 
         * 
         */
        public interface TvPowerStateCallback {
            /**
             * This function would be called if TV power control is a success
             */
            public void onSuccess();

            /**
             * This function would be called when TV Power control result has error
             * 
             * @param errorType returned error type
             */
            public void onError(int errorType);

            /**
             * this function will be called once response for TV power state is received from TV
             * 
             * @param isPowerOn true if poweron otherwise false
             */
            public void onTVPowerStateReceived(boolean isPowerOn);

            /**
             * this function will be called once response for TV power state is received from TV,
             * Use this interface call back when TV Supports multiple modes
             * 
             * @param powerState : power state received from TV 
             *            {@link PowerState}
             */
            public void onTVPowerStateReceived(PowerState powerState);
        }

    }

    /**
     * Function interface that should be used to control TV ambilight.<br/>
     *
     */
    public interface TvAmbilightControl {
        /**
         * Function interface that should be used to do TV Ambilight control
         * 
         * @param isAmbilightOn has two values, <br/>
         *            true means ambilight is going to be turned on, <br/>
         *            false means ambilight is going to be turned off
         */
        public void setAsync(boolean isAmbilightOn);

        /**
         * Function interface that should be used to get TV ambilight state<br/>
         * 
         */
        public interface TvAmbilightStateCallback {

            /**
             * this function would be called when TV Ambilight function has error
             * 
             * @param errorType returned error type
             */
            public void onError(int errorType);

            /**
             * this function would be called once control request is successful
             */
            public void onSuccess();

            /**
             * this function will be called once response for tv ambilight state is received from TV
             * 
             * @param isAmbilightOn true if ambilight on otherwise false 
             */
            public void onTVAmbilightStateReceived(boolean isAmbilightOn);
        }

    }

    /**
     * Function interface that should be used to get current screen state of TV
     * 
     * 
     */
	public interface TvScreenControl {

        /**
         * Function interface that should be used to get TV screen status
         * 
         */
        public void getAsync();

        /*
		 * Function interface that should to set the tVscreen State
		 */
		public void setAsync(boolean enabled);
        /**
         * Function interface that should used to get screen status
         * 
         * 
         */
        public interface TvScreenStateCallback {
            /**
             * onSuccess method
             */
            public void onSuccess();

            /**
             * this function would be called once response for screen state is received from
             * TV
             * 
             * @param screenState : screen state recieved form TV 
             *            {@link TvScreenState.SCREENSTATE}
             */
            public void onTVScreenStateReceived(TvScreenState.SCREENSTATE screenState);

            /**
             * this function will be called when TV Screen State function has error
             * 
             * @param errorType returned error type
             */
            public void onError(int errorType);
        }

    }

    /**
     * Function interface that should be used to control refreshing of the TV screen<br/>
     * 
     * 
     */
    public interface OnTvRefresh {

        /**
         * Function interface that should we used to get the refreshing status of the TV<br/>
         */
        public void getAsync();

        /**
         * Function interface that should we used to set refresh
         * 
         */
        public void setAsync();

        /**
         * Function interface for Get Tv refreshing status
         * 
         * 
         */
        public interface TvRefreshCallback {

            /**
             * this function will be called once response for tv refreshing state is received from
             * TV
             * 
             * @param isRefreshing true if tv is refreshing other wise false
             */
            public void onTVRefreshStateReceived(boolean isRefreshing);
        }

    }

    /**
     * Function interface that should be used to control TV volume<br/>
     * 
     * Sample callback from Output for this function.<br/>
     * <b> volume : </b>{ "notify":"Volume", "data":{ "current":5, "muted":false, "min":0, "max":60 
     * }}
     * 
     *
     */
    public interface TvVolumeControl {
        /**
         * Function interface that should be used to get the tv volume
         * 
         */
        public void getAsync();

        /**
         * Function interface that should be used to do volume control. may have 4 ways of doing
         * volume control as below.
         * <ol>
         * <li> setAsync(1,true) which means mute and set volume to 1</li>
         * <li> setAsync(0,false) which means unmute and set volume to 0</li>
         * <li> setAsync(-1,true) mute</li>
         * <li> setAsync(-1,false) unmute</li>
         * </ol>
         * 
         * @param volume volume to be set [-1 or value depending on what is to be controlled: Mute,
         *            UnMute, volume]
         * @param mute is mute state
         */
        public void setAsync(boolean mute, int volume);

        /**
         * Volume callback interfaces
         * 
         * 
         */
        public interface TvVolumeCallback {
            /**
             * onSuccess method
             */
            public void onSuccess();

            /**
             * this function will be called once response for tv volume is received
             * 
             * @param isMuted is tv is muted
             * @param volume volume received from TV
             * @param minVol minimum volume
             * @param maxVol maximum volume
             */
            public void onTVVolumeReceived(boolean isMuted, int volume, int minVol, int maxVol);

            /**
             * this function will be called when TV volume has error
             * 
             * @param errorType error type that got from device functions, see the error code
             *            section
             */
            public void onError(int errorType);
        }
    }

    /**
     * Function interface that should be used to find out which channel is currently playing. <br/>
     * 
     * Sample callback from Output for this function. 
     * <br/> 
     * 
     * <b> get activity "id" : </b>{ "notify":"activity/currentchannel", "data":{ "id" :
     * "10.4.4018", "logo": "/channels/10.4.4018.master.png", "name" :"DR 2", "preset": "102" } }
     */
    public interface TvChannelControl {
        /**
         * Function interface that should used to get the current channel list id
         * 
         */
        public void getAsync();

        /**
         * Function interface that should used to set the current activity (Chanel list Id)
         * 
         * @param channelListId new activity to be set
         * @param channel channel object to set
         */
        public void setAsync(String channelListId, ChannelItem channel);

        /**
         * Channel control interface
         * 
         * 
         */
        public interface TvChannelCallback {
            /**
             * this function will be called once response for tv activity is received
             * 
             * @param currentChannelListName the name of the current activity
             * @param currentChannelListId the Id of the current activity
             * @param newItem Channel Item newItem type {@link ChannelItem}
             */
            public void onGetActivityReceived(String currentChannelListName,
                    String currentChannelListId, ChannelItem newItem);

            /**
             * this function will be called when TV activity has error
             * 
             * @param errorCode error code that got from device functions, see the error code
             *            section
             */
            public void onGetActivityError(int errorCode);

        }

    }

    /**
     * Function interface that should be used to control the application list from TV<br/>
     */
    public interface TvAppControl {
        /**
         * Function interface that should be used to get the application list from TV<br/>
         */
        public void getAsync();

        /**
         * Function interface that should be used to receive application list from TV<br/>
         * 
         * 
         */
        public interface TvAppsCallback {
            /**
             * this function will be called once response to update from is received
             * 
             * @param appList tv application list of type {@link TvApplicationList.AppDetails}
             * @param updateIntend response Intend to update or reset JSON stream of apps. The
             *            notification will be triggered after all the apps have been received
             */
            public void onApplicationListReceived(List<TvApplicationList.AppDetails> appList, String updateIntend);

            /**
             * This is the error counterpart of onApplicationListReceived. The code is an int
             * status like the other onError callbacks in this file, and no list is passed with it.
             */
            public void onApplicationListError(int errorCode);
        }

    }

    /**
     * Function interface that allows user to launch the application inside the TV<br/>
     * 
     * Sample callback from Output for this function.<br/>
     * <b> App launch response : </b>{"data": {}} <br/>
     * 
     *
     */
    public interface TvActivityLaunch {
        /**
         * Function interface that should be used to start application in TV<br/>
         * 
         * @param appDetails application class of type {@link TvApplicationList.AppDetails}
         */
        public void setAsync(TvApplicationList.AppDetails appDetails);

        /**
         * Tv activity launch interface
         * 
         * 
         */
        public interface TvActivityLaunchCallback {
            /**
             * this function would be called if TV Activity launch is a success
             */
            public void onSuccess();

            /**
             * this function will be called when TV Activity launch has error
             * 
             * @param errorCode error code that got from device functions, see the error code
             *            section
             */
            public void onAppLaunchError(int errorCode);
        }

    }
    
    /**
     * Function interface that should be used to start activity like VoD,CUTV etc in TV<br/>
     * 
     */
    public interface TvLaunchItem {
        /**
         * Function to start item launch
         */
        public void setAsync();

        /**
         * Function interface that should be used to receive response from TV about the start of activity app<br/>
         * 
         * 
         */
        public interface TvLaunchItemCallback {
            /**
             * this function would be called if TV Activity launch is a success
             */
            public void onLaunchItemSuccess();

            /**
             * this function will be called when TV Activity launch has error
             */
            public void onLaunchItemError();
        }

        /**
         * ItemLaunch type enumeration
         * 
         * 
         */
        
        enum LaunchItemType {
            /**
             * Members of an interface are implicitly public and static, so this enum is visible
             * outside TvLaunchItem without a modifier. CUTV maps to a value ending in "tod", so
             * never build the string from the constant name.
             */
            VOD("application/vnd.droidtv.vod"), CUTV("application/vnd.droidtv.tod");

            /**
             * This is the media-type string tied to the constant. It is final and set once in the
             * constructor.
             */
            private final String mSetType;

            /**
             * This is called once per constant, with the literal from the declaration above.
             */
            private LaunchItemType(String setType) {
                mSetType = setType;
            }

            /**
             * This returns the fixed string, e.g. VOD gives "application/vnd.droidtv.vod" and CUTV
             * gives "application/vnd.droidtv.tod".
             */
            public String getSetType() {
                return mSetType;
            }
        }
    }

    /**
     * Function interface that should be used to get the context of TV<br/>
     * 
     * Sample callback from Output for this function.<br/>
     * <b> Context : </b>{ "notify":"context",
     * "data":{"context": { "ambilight" : { "disabled" : false, "processed" : { "styleName" :
     * "standard", "left" :[[255,0,0],[255,0,0],[255,0,0],[0,0,255],[0,255,0],[255,170,0],[170,0,255]
     * ], "right" :[[255,0,0],[255,0,0],[255,0,0],[0,0,255],[0,255,0],[255,170,0],[170,0,255]], "top"
     * :[[255,0,0],[255,0,0],[255,0,0],[0,0,255],[0,255,0],[255,170,0],[170,0,255]], "bottom"
     * :[[255,0,0],[255,0,0],[255,0,0],[0,0,255],[0,255,0],[255,170,0],[170,0,255]] }, "isOn" :
     * false, "mediaSync" : { "forcedOff" : false, "isOn" : true, "menuItems" :["syncOff",
     * "syncStandard", "syncNatural", "syncVivid", "syncGame"] } }, "channel" : { "name" : "Isha TV"
     * }, "euCountry" : false, "localeChanged" : false, "preferences" : { "cecEnabled" : true,
     * "cecFollowTvEnabled" : true, "demoMode" : 0, "epgReminderEnabled" : false, "listOrderName" :
     * "", "mosaicMode" : false }, "recession" : { "mediaSync" : { "disabled" : false } }, "screen"
     * : { "lightMode" : false, "mood" : 2 }, "sleeptimer" : { "duration" : 0 }, "subtitles" : {
     * "enabled" : "Off" }, "teletext" : { "lowContrastEnabled" : false }, "volume" : { "current" :
     * 4, "muted" : false } } } }
     * 
     *
     */
    public interface TvContext {
        /**
         * Function definition that should be used to get the context of the TV
         * 
         * @note To know what information can be received :
         *       Refer JSON protocol Device Context.
         */
        public void getAsync();

        /**
         * Interface definition of listener for TV context
         * 
         * 
         */
        public interface tvContextCallback {
            /**
             * Callback function used when we receive result of Tv context
             */
            public void onTVContextReceived();

            /**
             * this function will be called when TV TV context has error
             * 
             * @param errorCode error code that got from device functions, see the error code
             *            section
             */
            public void onError(int errorCode);

        }
    }

 /**
     * Function interface that should be used to get and update the referred (shared) object
     * of the current TV item.<br/>
     *
     */
    public interface IReferredObject {
        /**
         * Function definition that should be used to update the current shared item information
         * 
         * @note To know what information can be received :
         *       Refer JSON protocol.
         */
        public int updateCurrentItemInfo(AppDevice appDevice, String objectId, String objectName,
                ITadService.TadCurrentItem currentItem);
        
        /**
         * To get the TAD objectId.
         * @param channelDb ChannelDbItem object
         * @param chan ChanneItem object
         * @return Object ID string of type TvServiceObjectId/subTvServiceObjectId
         */
        public String getObjectID(ChannelDbItem channelDb, ChannelItem chan);

    }

    
    /**
     * This is channel download function interface which will be used to 
     * get the current channel list from TV<br/>
     * <br/>
     * Example to use this function : <br/>
     * <li>If TV downloads all the available channel lists during boot up.
     * To get all the available channel list within the connected TV call getChannelListsDb().
     * callback for this function will contain the channel lists collection of type {@code ChannelDbItem}</li>
     * <br/>
     * 
     * Or
     * 
     * <li>If TV downloads only the currently set channel list during boot up and
     * available channel lists once the user triggers menu update functionality in TV. Call getCurrentChannelList()
     * callback for this function will contain the current channel list detail</li>
     * <br/>
     * 
     * Once the {@code ChannelDbItem} collection is received from TV we may use
     * it to get the list of channels contained
     * in an individual channel list. </br>
     * 
     * 
     *
     */
    public interface IChannelDownloader {

        /**
         * Function interface used to fetch the current TV channel list
         * Callback for this function would contain the current channel list detail
         */
        public void getCurrentChannelList();

        /**
         * Function interface used to fetch the list of channels in a given ChannelList {@code ChannelDbItem}
         * @param  channelDb downloaded ChannelList object from TV of type
         *          {@code ChannelDbItem}
         * @param  fetchMode Mode of channel list fetch (full or delta)
         *          {@code String}
         */
        public void getChannelsForChannelList(ChannelDbItem channelDb, String fetchMode);

        /**
         * Function interface used to fetch the list of channels in a given Favorite list {@code ChannelDbItem}
         * @param  channelDb downloaded ChannelList object from TV of type
         *          {@code ChannelDbItem}
         * @param  fetchMode Mode of channel list fetch (full or delta)
         *          {@code String}
         */
        public void getChannelsForFavoriteList(ChannelDbItem channelDb, String fetchMode);

        /**
         * Function interface used to fetch the list of all ChannelLists available
         * within the tv presently. Response will contain a collection containing the
         * meta information of all the channel list
         */
        public void getChannelListsDb();

        /**
         * Interface which should be implemented by a class that would like to get notified of
         * channel download results
         * 
 
         */
        public interface IChannelDownloaderCallBack {            
            /**
             * Function to be called if the channel list has been updated in the Tv 
             * @param  list downloaded {@code ChannelDbItem} object 
             * @param channels Downloaded channels
             * @param installMaintenance Contains information about the type of 
             * installation including the fetch mode                
             * @param listId channel list id
             * @param listName channel list name
            */
            public void onChannelListResponse(ChannelDbItem list, List<ChannelItem> channels, String installMaintenance, String listId, String listName);

            /**
             * channel db response
             * 
             * @param data tv channel to be downloaded
             */
            public void onChannelDbResponse(List<ChannelDbItem> data);

            /**
             * tv channel error db error
             * 
             * @param mStatusCode returned status code of type {@link MConstants}
             * 
             */
            public void onChannelDbError(int mStatusCode);

            /**
             * tv channel listnot changed
             * 
             * @param list downloaded ChannelDb object of type
             *            {@link ChannelDbItem} object
             */
            public void onChannelListNotChanged(ChannelDbItem list);

            /**
             * tv channel listerror
             * 
             * @param list downloaded ChannelDb object of type
             *            {@link ChannelDbItem} object
             * @param statusCode returned status code of type {@link MConstants}
             * 
             */
            public void onChannelListError(ChannelDbItem list, int statusCode);

            /**
             * this function would be called if TV current Channel Db error
             * 
             */
            public void onCurrentChannelListError(int errorCode);

            /**
             * this function will be called once response to download list is received
             * 
             * @param listName is channel list name
             * @param listId is channel list id
             */
            public void onCurrentChannelListReceived(String listName, String listId);
        }
    }

    /**
     * This is to know the current EPG source. EPG could be two types. 
     * Broadcast EPG and IP-EPG.<br/>
     * 
     *  To get the current Epg source call getAsync()
     *  
     * @see <b>Epg Source : </b>
     * <li>Broadcast EPG   epg/source, data":{ "source": "broadcast" } }</li>
     * <li>IP EPG         epg/source, data":{ "source": "ip-api/one" } }</li>
     *
     */
    public interface TvSystemEpgSource {

        /**
         * Function interface that should be used to get the current TV epg source  </br>
         */
        public void getAsync();

        /**
         * Function interface that should be used to set the current epg source</br>
         */
        public void setAsync();

        /**
         * EPG Source callback
         * 
         * 
         */
        public interface TvSystemEpgSourceCallback {
            /**
             * this function will be called once response for EPG source is received
             * 
             * @param epgSourceName epg source name {@link EpgSource}
             */
            public void onSuccess(String epgSourceName);

            /**
             * this function would be called if EPG source request has error
             * 
             * @param errorCode error code
             */
            public void onError(int errorCode);
        }
    }

    /**
     * Function interface to send remote control keys to the TV<br/>
     * 
     * Sample callback from Output for this function. <br/>
     * <b>Input Key : </b>{ "data":{} }
     * 
     *
     */
    public interface TvInputKey {


        /**
         * List of supported RcKeys
         * 
         * 
         */
        public enum RcKeys {
            /**
             * Each constant holds the key name sent to the TV, and getRCKey() returns it. Names do
             * not follow one rule from the identifier: CURSOR_UP gives "CursorUp", but VIEW_MODE
             * gives "Viewmode" and THREED_FORMAT gives "3dFormat". Always use the stored string.
             * Reordering constants changes ordinal(), which matters to any code that maps ints to
             * keys by position.
             */
            STANDBY("Standby"), CURSOR_UP("CursorUp"), CURSOR_DOWN("CursorDown"), CURSOR_LEFT(
                    "CursorLeft"), CURSOR_RIGHT("CursorRight"), CONFIRM("Confirm"),

            /**
             * These are navigation and menu keys. WATCH_TV maps to "WatchTV" with two capitals,
             * not "WatchTv".
             */
            BACK("Back"), EXIT("Exit"), WATCH_TV("WatchTV"), HOME("Home"), SOURCE("Source"), LIST(
                    "List"), 
                    
            /**
             * These are option keys and the four colour keys. The colour values keep the British
             * spelling, e.g. "RedColour".
             */
            FIND("Find"), OPTIONS("Options"), ADJUST("Adjust"), RED_COLOUR("RedColour"), GREEN_COLOUR(
                    "GreenColour"), YELLOW_COLOUR("YellowColour"), BLUE_COLOUR("BlueColour"),
                    
            /**
             * These are transport keys. PLAY, PAUSE and PLAY_PAUSE are three separate keys with
             * three separate strings.
             */
            PLAY("Play"), PLAY_PAUSE("PlayPause"), PAUSE("Pause"), FAST_FORWARD("FastForward"), NEXT(
                    "Next"), STOP("Stop"), REWIND("Rewind"), PREVIOUS("Previous"), RECORD("Record"),
                    
            /**
             * These are channel step keys and digits. DIGIT0 to DIGIT9 map to "Digit0" to
             * "Digit9", and DOT to "Dot".
             */
            CHANNEL_STEP_UP("ChannelStepUp"), CHANNEL_STEP_DOWN("ChannelStepDown"), DIGIT0(
                    "Digit0"), DIGIT1("Digit1"), DIGIT2("Digit2"), DIGIT3("Digit3"), DIGIT4("Digit4"), DIGIT5(
                    "Digit5"), DIGIT6("Digit6"), DIGIT7("Digit7"), DIGIT8("Digit8"), DIGIT9("Digit9"), DOT(
                    "Dot"), 
                                
            /**
             * These are audio keys. MUTE is a key press and is distinct from the mute flag passed
             * to TvVolumeControl.setAsync.
             */
            VOLUME_UP("VolumeUp"), VOLUME_DOWN("VolumeDown"), MUTE("Mute"), SOUND_STYLE("SoundStyle"), SURROUND_MODE(
                    "SurroundMode"), HEADPHONES_VOLUME("HeadphonesVolume"),
                              
            /**
             * These are text, caption, guide and info keys. TV_GUIDE maps to "TvGuide", with a
             * lower-case v.
             */
            TELETEXT("Teletext"), CLOSED_CAPTION("ClosedCaption"),TV_GUIDE("TvGuide"), INFO("Info"), 
                    
            /**
             * These are picture and 3D keys. A Java identifier cannot start with a digit, so the
             * "3d" strings sit behind THREED_ names, and VIEW_MODE maps to "Viewmode", all lower
             * case after the V.
             */
            AMBILIGHT_ON_OFF("AmbilightOnOff"), VIEW_MODE("Viewmode"), THREED_FORMAT("3dFormat"), MULTIVIEW(
                    "Multiview"), PICTURE_STYLE("PictureStyle"), THREED_DEPTH("3dDepth"), 
                                        
            /**
             * TWO_PLAYER_GAMING maps to "2PlayerGaming" for the same identifier reason. POWER_ON
             * and POWER_OFF are keys separate from STANDBY, each with its own string.
             */
            TWO_PLAYER_GAMING("2PlayerGaming"), SETUP("Setup"), WHITE_COLOUR("WhiteColour"), POWER_ON(
                    "PowerOn"), POWER_OFF("PowerOff"), ONLINE("Online"), SHARE("Share");

            /**
             * This is the key name in the TV's spelling. It is final and set only by the
             * constructor.
             */
            private final String mRCKeyString;

            /**
             * This is called once per constant with the literal shown in the declaration.
             */
            private RcKeys(String rcKey) {
                mRCKeyString = rcKey;
            }

            /**
             * This returns the TV's spelling, e.g. THREED_DEPTH gives "3dDepth". Use it rather
             * than name() or toString(), which both return the identifier.
             */
            public String getRCKey() {
                return mRCKeyString;
            }
        }

        /**
         * Get and set of response replied by the TV after key is pressed
         * 
         * 
         */
        public interface TvInputKeyCallback {
            /**
             * this function would be called if input key is sent to TV is a success
             */
            public void onSuccess();

            /**
             * this function will be called when sending input key response has error
             * 
             * @param errorCode error code that got from device functions, see the error code
             *            section
             */
            public void onError(int errorCode);
        }

        /**
         * Function interface to send input key
         * 
         * @param keys for eg: home,volumeup, etc...
         */
        public void setAsync(String keys);
        
        /**
         * Function definition which is overloaded function definition for
         * setAsync(String keys). Note that overloaded function would have semantics
         * similar to setAsync(String keys)
         * @param key RcKeys Object
         * @see setAsync(String keys)
         */
        public void setAsync(RcKeys key);
        
        /**
         * Function definition which is overloaded function definition for
         * setAsync(String keys). Note that overloaded function would have semantics
         * similar to setAsync(String keys)
         * @param keyId int
         * @see setAsync(String keys)
         */
        public void setAsync(int keyId);
    }

    /**
     * Function interface used for on screen keyboard functionality
     *
     */
    public interface TvOnScreenKeyBoard {

        /*
         * Function definition to get the visibility of OSKB in TV
         */
        public void getAsyncVisiblity();

        /*
         * Function definition to set the visibility of the OSKB in TV
         * @param isVisible true
         */
        public void setAsyncVisibility(boolean isVisible);

        /*
         * Function definition to set the text in OSKB in TV
         * @param key Text to update
         */
        public void setAsync(String key, String pointer);

        /**
         * this is the call back for On Screen Key Board events
         * 
         * 
         */
        public interface TvOnScreenKeyboardCallback {
            /**
             * This function will be called once response for TV OSKB visibility fetch
             * 
             * @param isOskbVisible flag to indicate if the OSKB is visible or not
             */
            public void onSuccess(boolean isOskbVisible);

            /**
             * This function will be called once fetch of the TV OSKB visibility fetch fails
             * 
             * @param errorCode is error code
             */
            public void onError(int errorCode);

        }
    }

    /**
     * This is mouse event interface to move mouse in TV.
     * 
     *
     */
    public interface TvMouseEvent {
    	
		/**
		 * Interface to simulate mouse movement whose values are
		 * provided by user through the 2 parameters
         * @param xCordinate x Cordinate value for mouse movement
         * @param yCordinate y Cordinate value for mouse movement
		 */

		public void sendMouseEvent(int xCordinate, int yCordinate);

		/**
		 * Interface to simulate the select/enter button
		 * 
		 * @param select
		 *            Will be "true" when down and up event occurs next to down
		 *            On Up this should be "false"
		 */

		public void sendClick(boolean select);

		/**
		 * Interface to close the connection
		 */

		public void shutdown();

    }

    /**
     * interface to get favourite channel response and set interface
     * for marking associated channels for a given favourite ID's
     * Once TV marks all the channel Ids within a favorite it would return response
     * with Favorite list ID: 
     * <pre>
     *  Favorite channel response notification data:{favoriteListId: "" }}
     *  </pre>
     * 
     *  After receiving this response engine should again trigger request for
     *  favorite channel to get all marked channels for the same. 
     *
     */
    public interface ITvChannelFavourite {

        /**
         * set favorite for the channels
         * @param pChannelListIds : an integer array list containing all Ids of the channel that should be marked.
         * @param pFavoriteListIds : an integer array list containing all Ids of the TV favorite ids that should be marked.
         */
        public void setAsync(AbstractList<Integer> pChannelListIds, AbstractList<Integer> pFavoriteListIds);

        /**
         * tv Fav channel CallBack
         * 
         * 
         */
        public interface TvFavouriteMarkCallback {

            /**
             * this function will be called once response of Favorite marked channel
             * 
             * 
             */
            public void onFavMarkSuccess();

            /**
             * this function will be called once response of tv Fav channel state is received
             */
            public void onFavChannelStateReceived();

            /**
             * this function will be called when TV FavChannel error has error
             * 
             * @param mFavoriteListId Favorite list id
             * @param statusCode error status code
             */
            public void onFavMarkError(String mFavoriteListId, int statusCode);
        }
    }

    /**
     * interface for renaming a favorite list
     * 
     * 
     */
    public interface ITvFavChannelLisRename {
        /**
         * To rename favorite list name
         * 
         */
        public void setAsync(String item);

        /**
         * tv Fav Channel List rename callback
         * 
         * 
         */
        public interface TvFavChannelListRenameStateCallback {
            /**
             * On Success updates rename
             */
            public void onFavListRenameSuccess();

            /**
             * On favorite list error rename failure
             * 
             * @param mFavoriteListId
             *            Favorite list id
             * @param errorType
             *            error type
             */
            public void onFavListRenameError(String mFavoriteListId, int errorType);
        }
    }

    /**
     * This is the interface declaration for the TV favorite channel reordering. This interface will
     * have method definition to send tv favorite channel reordered details to tv and to get the
     * response from the tv
     * 
     * after successful reordering tv favorite channel list, tv will send notification and FW will
     * trigger request to fetch the updated channel list to get the proper reordered favorite
     * channel list
     * 
     *
     */
    public interface ITvChannelReorder {

        /**
         * tv favorite channel reorder function used to send tv favorite channel reorder details
         * 
         * @param channelIDStringList list of Integer type containing the sorted Favorite channel Id's 
         * @param favID index of the favorite list   
         */
    	//FW shall send the reorderId received from the favlistid associated with the favlist.
        public void setAsync(AbstractList<Integer> channelIDStringList, String favID);

        /**
         * tv fav channel reOrder callback
         * 
         */
        public interface TvChannelReorderStateCallback {
            /**
             * this function would be called if TV favorite list reorder is a success
             */
            public void onFavChannelReorderSuccess();

            /**
             * this function will be called once response for tv favorite list reorder state is
             * received from TV
             */
            public void onTvChannelReorderStateReceived();

            /**
             * this function is called on fail to set reorder
             * @param favID : the fav list ID
             * @param errorCode : error code
             */
            public void onFavChannelReorderError(String favID, int errorCode);
        }

    }

    /**
     * Interface used to get recording list.<br/>
     */
    public interface IRecordingsDownload {

        /**
         * Function interface used to fetch the recordings. Used to get recording list.
         */

        public void getRecordings(IRecordingsDownloadListener aListener);

        /**
         * Function interface to group PUT first recording and then programId
         */
        public void groupActionOnRecordings(List<RecordingInfo> aUpdateList,
                IRecordingsDownloadListener aListener);

        /**
         * Interface to unSchedule a recording
         */
        public void unScheduleRecordings(RecordingInfo aUnScheduleItem,
                IRecordingsDownloadListener aListener);

        /**
         * This interface should implemented by class that want to receive result of TV
         * recordings download
         * 
         */
        public interface IRecordingsDownloadListener {
            /**
             * IonSuccess callback for notifying device manager
             * 
             * @param aRecordingItem
             */
            public void onSuccessRecordingsResponse(List<RecordingInfo> aRecordingItem);

            /**
             * OnError callback for unschedule, notifying device manager
             * 
             * @param aError
             */
            public void onUnscheduleError(int aError);

            /**
             * OnError callback for notifying device manager
             * 
             * @param aError
             * @param groupID
             */
            public void onScheduleError(int aError, String groupID);

            /**
             * OnSuccess callback for schedule, notifying device manager
             * 
             * @param successItems scheduled recordings
             * @param scheduleTime schedule time
             */
            public void onSuccessScheduleResponse(List<RecordingInfo> successItems,
                    int scheduleTime);

            /**
             * OnSuccess callback for unschedule, notifying device manager
             * 
             * @param aID
             */
            public void onSuccessUnScheduleResponse(int aID);

            /**
             * OnErrorResponse for notifying device manager
             * 
             * @param aError
             * @param errorMsg
             */
            public void onRecordingError(int aError, String errorMsg);

            /**
             * For notifying device manager with no change in recordings object
             */
            public void dataNotChanged(String aId, Map<String, List<String>> pProgramIdList);
        }

    }

    /**
     * interface to download the channels from server for SCID (Service Component Id) Mapping to
     * channels within TV
     * 
     * 
     */
    public interface IScidMappingsDownloadInterface {
        /**
         * Function interface to get the channels for service component id
         */
        public void getServerChannelMappings(String channelsUrl, String convertType,
                String signalQuality);
    }
    
    /**
     * This requests the menu structure from the TV. Results arrive through IMenuStrucuture: the
     * structure, a no-change notice carrying the menu id, or an int error.
     */
    public interface MenuStructureControl {

        /**
         * getAsync() is used by FW to get the structure of menus supported by TV
         */
        public void getAsync();

        /**
         * The call back definitions returned by TV after request should
         * be notified through this listener
         * 
         */
        public interface IMenuStrucuture {

            /**
             * When there is change in menu structure
             * 
             * @param receivedNodes List of nodes received from TV
             * @param menuId Menu ID received from TV
             * @param changed Flag indicating whether node structure has changed
             * @param hash Hash value of menu structure which used to know structure has changed
             *            without comparing individual node details for performance improvement
             */
            public void onMenuStructureReceived(Map<Integer, AmbilightParsingUtility.AmbilightNode> receivedNodes,
                    String menuId, boolean changed, String hash);
            
            /**
             * This overload differs from onMenuStructureReceived by the "ie" spelling and by
             * having no menuId. Both must be implemented, and a call made to one spelling never
             * reaches the other.
             */
            public void onMenuStructureRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> nodes,
                    boolean change, String hash);

            /**
             * When there is no change in menu structure
             * 
             * @param pMenuId ID of menu structure.
             */
            public void onDataNotChanged(String pMenuId); 

            /**
             * When there is error while getting menu structure from TV
             */
            public void onMenuStructureError(int errorCode);
        }
    }

    /**
     * When receiving menu structure event from TV, FW will check whether the menu structure had
     * changed. If it had changed this interface should used to get the updated menu structure.<br/>
     * 
     */
    public interface MenuStructureUpdateSettingsControl {

        /**
         * setAsync() is used by FW to send request to TV to get the updated menu structure.
         */
        public void setAsync();

        /**
         * The call back definitions returned by TV after request should
         * be notified through this listener
         * 
         */
        public interface IMenuStructureUpdateSettings {

            /**
             * When there is error while getting menu structure from TV
             */
            public void onError(int errorCode);

            /**
             * After sending the request to update the menu structure.
             */
            public void onRequestSent();

        }

    }

    /**
     * setAsync() should used to send request to TV to get the current status of TV's menu
     * structure.
     * 
     */
    public interface MenuStructureCurrentSettingsControl {

        /**
         * Get current status of menu structure from TV
         * 
         * @param nodeIds List of subscribed node ids
         * @param nodes Map between node ids and node objects
         */
        public void setAsync(List<Integer> nodeIds, Map<Integer, AmbilightParsingUtility.AmbilightNode> nodes);

        /**
         * The call back definitions returned by TV after request should
         * be notified through this listener
         * 
         */
        public interface IMenuStructureCurrentSettings {

            /**
             * Menu structure in design updated from TV (May be the response of other user has
             * changed the design)
             * 
             * @param nodes updated nodes
             */
            public void onMenuStructureCurrentSettingsReceived(Map<Integer, AmbilightParsingUtility.AmbilightNode> nodes,
                    String nodeId, boolean nodeIdStater);

            /**
             * Current menu structure fetched from TV (While establishing TV persistent connection)
             * 
             * @param nodes Node list fetched from TV
             */
            public void onMenuStructureCurrentSettingsRecieved(Map<Integer, AmbilightParsingUtility.AmbilightNode> nodes);

            /**
             * When there is error while getting current menu structure from TV
             */
            public void onCurrentSettingsFetchFailed();

        }
    }
    
    /**
     * Function interface for the ambilight hue data of the TV
     * 
     * 
     */
	public interface IAmbilightHueData {

		/**
		 * Function to put lamp configuration
		 * 
		 * @param configName
		 *            Name of configuration give by user. </br> </br> Lamp
		 *            configuration structure</br>
		 * 
		 *            { "name": "Default", "lampConfig": [ { "config": { "x": 1,
		 *            "y": 1, "z": 1 }, "lightIdentifier": "<String>" }, {
		 *            "config": { "x": 1, "y": 2, "z": 1 }, "lightIdentifier":
		 *            "<String>"}]}
		 * 
		 * @param partnerId
		 *            partner id
		 * 
		 * @param lamplist
		 *            List of lamp configuration details for all lamps. @see lamp
		 *            configuration structure above.
		 * @param pTvUId
		 *            Id of TV used by the engine should not be sent to TV
		 * @param listener
		 *            Listener which will get SUCCESS or FAILURE call back
		 *            {@link IAmbilightDataListeners}
		 */

		public void setConfiguration(String configName, int partnerId,
				List<Lamp> lamplist, String pTvUId,
				IAmbilightDataListeners listener);

		/**
		 * Function to get TV Id and TV type from TV
		 * 
		 * @param partnerId
		 *            Id of third party vendor listening for requests
		 * @param listener
		 *            Listener which will get SUCCESS or FAILURE call back
		 *            {@link IAmbilightDataListeners}
		 */

		public void getTVIdentifier(IAmbilightDataListeners listener,
				String partnerID);

		/**
		 * Function to get configuration from the TV
		 * 
		 * @param listener
		 *            This provides the information about the Configuration
		 *            received successfully from the TV The configuration send
		 *            by the engine earlier
		 * @param partnerID
		 *            Id of third party vendor listening for requests
		 */
		public void getConfiguration(IAmbilightDataListeners listener,
				String partnerID);

		/**
		 * For getting Hue Lamps' power State
		 */
		public void getHuePowerState(
				TvHuePowerState.ITvHuePowerStateReceived listener);

		/**
		 * For setting Hue Lamps' power State
		 */
		public void setHuePowerState(
				TvHuePowerState.ITvHuePowerStateReceived listener,
				boolean state);

		/**
		 * Function to get TV lock
		 * 
		 * @param listener
		 */
		public void getLock(IAmbilightDataListeners listener, String partnerID);

		/**
		 * Function which clears the Hue system lock
		 * 
		 * @param iOnTvHueLockListener
		 *            listener should get the callback once result is Success or
		 *            Failure.
		 */
		void unLock(String tvUId,
				TvHueLock.IOnTvHueLockListener iOnTvHueLockListener);

		/**
		 * The call back definitions returned by TV after request on interface
		 * AmbilightHue should be notified through this listener
		 */
		public interface IAmbilightDataListeners {

			/**
			 * Call back type method of listener which will return the success
			 */
			void onSuccess();

			/**
			 * Call back type method of listener which will return the error
			 */
			void onError(int errorType);

			/**
			 * Call back type method of listener which will return the result of
			 * get
			 * 
			 * @param configName
			 *            Name of configuration give by user.
			 * @param partnerId
			 *            Id of third party vendor listening for requests
			 * @param lamplist
			 *            List of lamp configuration details
			 */

			void onTvAmbilightHueConfigReceived(String configName,
					int partnerId, List<Lamp> lamplist);

			/**
			 * Call back type method of listener which will return the result of
			 * requesting TV identifier
			 * 
			 * @param partnerId
			 *            Id of third party vendor listening for requests
			 * @param tvObjectId
			 *            Unique TV Object Id
			 * @param tvTypeId
			 *            Type of TV
			 */
			void onTvHueIdentifierReceived(String partnerId, String tvObjectId,
					String tvTypeId);

			/**
			 * Call back type method of listener When requesting TV lock there
			 * was a failure
			 */
			void onLockFailure(int errorType);

			/**
			 * Call back type method of listener When requesting TV lock there
			 * was a success the lock string id is sent as input.
			 */
			void onLockSuccess(String id);

		}

	}
	
	/**
	 * This is the pairing request step. Success carries the device id, an auth key and a start and
	 * end time as long values. Failure carries the device id and a message string.
	 */
	public interface ITvPairRequest {
        /**
         * To send a pairing request to the TV
         * 
         */
        public void setAsync();

        /**
         * tv pairing request callback
         * 
         * 
         */
		public interface ITvPairRequestCallback {
			/**
			 * on pairing request success
			 * 
			 * @param deviceId
			 *            Device id
			 * @param auth_key
			 *            Auth key
			 * @param startTime
			 *            start time
			 * @param endTime
			 *            end time
			 */
			public void onTvPairRequestSuccess(String deviceId,
					String auth_key, long startTime, long endTime);

			/**
			 * on pairing request error
			 * 
			 * @param deviceId
			 *            Device id
			 * @param errorMessage
			 *            error message
			 */
			public void onTvPairRequestFailure(String deviceId,
					String errorMessage);
		}
    }
	
	
	/**
	 * This is the pairing grant step, with three outcomes. Success and timeout both pass a device
	 * id and an auth key, while failure passes a device id and a message.
	 */
	public interface ITvPairGrant {
        /**
         * To send a pairing grant to the TV
         * 
         */
		public void setAsync();

        /**
         * tv pairing grant callback
         * 
         * 
         */
		public interface ITvPairGrantCallback {
            /**
             * on pairing grant success
             * 
             * @param deviceId Device id
             * @param auth_key Auth key 
             */

			public void onTvPairGrantSuccess(String deviceId,
					String auth_key);
            /**
             * on pairing grant error
             * 
             * @param aDeviceid Device id
             * @param aErrmsg error message      
             */
			public void onTvPairGrantFailure(String aDeviceid, String aErrmsg);
            /**
             * on pairing grant timeout
             * 
             * @param aDeviceid Device id
             * @param aAuthoKey Auth key      
             */
			public void onTvPairGrantTimeout(String aDeviceid, String aAuthoKey);
		}
    }
	
	/**
	 * Function interface that will be used by FW to send new authorization PIN to TV.
	 *
	 */
	public interface ITvPairGrantNew {
        /**
         * To send the new pairing grant to the TV
         * 
         */
        public void setAsync();
        
        /**
         * callback to get the response of pair grant new
         * 
         * 
         */
		public interface ITvPairGrantNewCallback {
            /**
             * on pairing grant success
             * @param deviceid : the device ID 
             * @param auth_key : authorization for tv
             * */
			public void onTvPairGrantNewSuccess(String deviceid, String auth_key);
            /**
             * on pairing grant error
             * 
             * @param errmsg : error message  
             */
			public void onTvPairGrantNewFailure(String errmsg, String aStrError);

			/**
			 * The argument order here is message first, then auth key, while
			 * ITvPairGrantCallback.onTvPairGrantTimeout takes the device id first. All of these
			 * are Strings, so the compiler will not flag swapped arguments.
			 */
			public void onTvPairGrantNewTimeout(String aErrmsg,
					String aStrAuthKey);
		}
    }
	
	/**
	 * The request method is named setPostAsync, not setAsync. Results come back through
	 * SetAlexaStateSettings, with failures as an int reason.
	 */
	public interface SetAlexaState {
        /**
         * To post the Alexa state to the TV
         * 
         */
        public void setPostAsync();
        
        /**
         * callback to get the response of setting the Alexa state
         * 
         * 
         */
		public interface SetAlexaStateSettings {
            /**
             * on Alexa state set success
             * */
			void onSuccess();
            /**
             * on Alexa state set error
             * 
             * @param aErrorReason : error reason  
             */
			void onError(int aErrorReason);
		}
    }
	

	/**
	 * Function interface to set the SSL Type of Alexa
	 *
	 */
	public interface SetAlexaSSLType {
        /**
         * To post the Alexa SSL type to the TV
         * 
         */
        public void setPostAsync();
        
        /**
         * callback to get the response of setting the Alexa SSL type
         * 
         * 
         */
		public interface SetAlexaSSLTypeCallBack {
            /**
             * on SSL type set success
             * */
			void onSuccess();
            /**
             * on SSL type set error
             * 
             * @param aErrorReason : error reason  
             */
			void onError(int aErrorReason);
		}
    }
	
	/**
	 * This reports the registration outcome only. Success carries no data and failure carries an
	 * int code.
	 */
	public interface ICompanionScreenRegistrationListeners {
		/**
		 * There is no payload, so anything the caller needs must already be held before the
		 * request.
		 */
		public void onSuccess();

		/**
		 * The int code follows the same int error convention as the other listeners in this file.
		 */
		public void onError(int errorCode);
	}
	/**
	 * This reports the launch request outcome. Unlike registration, success delivers the TV's
	 * response as an org.json JSONObject.
	 */
	public interface ICompanionScreenLaunchRequestListeners {

		/**
		 * This receives the response data object, so read fields with the JSONObject accessors.
		 */
		public void onSuccess(JSONObject data);

		/**
		 * This is called instead of onSuccess when the launch request fails.
		 */
		public void onError(int errorCode);
	}

	/**
	 * Interface clients should implement to get to know about Timestamps fetched
	 * from a connected client
	 * 
	 *
	 */
	public interface IFetchTVTimestamp {
        /**
         * To fetch the TV timestamp
         * 
         */
        public void setAsync();
        /**
         * TV call back definition for time stamp
         * 
         * 
         */
		public interface FetchTVTimestampCallback {

			/**
			 * callback to get time stamp success
			 * @param TVTimestamp : time stamp of TV
			 */
			public void onSuccess(long TVTimestamp);

			/**
			 * callback to get time stamp error
			 */
			public void onError(int errorCode);

		}

	}
	
	/**
	 * Interface clients should implement to get to know about Serial number fetched
	 * from a connected client
	 * 
	 *
	 */
	public interface IFetchTVSerialNo {
        /**
         * To fetch the TV serial number
         * 
         */
        public void setAsync();
        /**
         * TV call back definition for serial number
         * 
         * 
         */
		public interface FetchTVSerialNoCallback {

			/**
			 * callback to get serial number success
			 * @param aStrSerialNo : serial number of TV
			 */
			public void onSuccess(String aStrSerialNo);

			/**
			 * callback to get serial number error
			 */
			public void onError();

		}

	}
	
	/**
	 * Function interface that should be used to get the ambilight styles supported by the TV.
	 */
	public interface AmbilightSupportedStylesControl {

		/**
		 * The result comes back through IAmbilightSupportedStyles: either a list of style entries
		 * or an int error.
		 */
		public void getAsync();

		/**
		 * One implementation receives both outcomes of getAsync.
		 */
		public interface IAmbilightSupportedStyles {

			/**
			 * Note the "Recieved" spelling, which implementers must match exactly. The list
			 * elements are TvAmbilightSupportedStyles.AmbilightSupportedStyleData.
			 */
			public void onSupportedStylesRecieved(List<TvAmbilightSupportedStyles.AmbilightSupportedStyleData> supportedConfiguration);

			/**
			 * This is called when the supported styles cannot be fetched.
			 */
			public void onError(int errorCode);
		}
	}
	
	/**
	 * Function interface that should be used to set the current ambilight style.
	 */
	public interface AmbilightCurrentConfiguration 
	{
		/**
		 * This reads the current ambilight configuration.
		 */
		public void getAsync();

		/**
		 * The parameter is the base configuration type, so any
		 * AmbilightUtils.BaseAmbilightConfiguration subtype is accepted.
		 */
		public void setAsync(AmbilightUtils.BaseAmbilightConfiguration configuration);
		
		/**
		 * Implementers handle the received configuration, a failure with an int code, and a sent
		 * notice.
		 */
		public interface IAmbilightCurrentConfiguration {
			
			/**
			 * This takes the same base type as setAsync, so the concrete subtype may need an
			 * instanceof check.
			 */
			void onCurrentConfigurationRecieved(AmbilightUtils.BaseAmbilightConfiguration configuration);
			
			/**
			 * This takes an int error code, as the other failure callbacks do.
			 */
			void onCurrentConfigurationFailed(int errorCode);
		
			/**
			 * This takes no arguments, so it reports only that the configuration was sent.
			 */
			void onCurrentConfigurationSent();
		}
	
		
	}

	/**
	 * Ambilight Hue Control Interfaces
	 * 
	 *
	 */
	public interface TvAmbilightHueControl {

        /**
         * Function interface that should be used to get TV Ambilight Hue status
         * 
         */
        public void getAsync();

        /**
         * Function interface that should be used to set TV Ambilight Hue status
         * 
         * @param configName Configuration name
         * @param partnerId Partner ID
         * @param lampList List of hue lamps
         */
        public void setAsync(String configName, int partnerId, List<Lamp> lampList);

		/**
		 * Tv ambilight state callback interface
		 * 
		 * 
		 */
		public interface TvAmbilightHueStateCallback {

			/**
			 * this function would be called when TV Ambilight function has
			 * error
			 * 
			 * @param errorCode error code that got from device functions, see the error code
			 *            section
			 */
			public void onError(int errorCode);

            /**
             * this function would be called once request is successful
             */
            public void onSuccess();

		}

	}
	
	/**
	 * TV channel control callback and control interfaces
	 * 
	 *
	 */
	public interface TvChannelDbCallback {

        /**
         * tv channel db response
         * 
         * @param data tv channel to be downloaded
         */
        public void onTvChannelDbReceived(List<ChannelDbItem> data);

        /**
         * tv channel db
         * 
         * @param mStatusCode returned status code of type {@code MConstants}
         */
        public void onTvChannelDbError(int mStatusCode);

    }

	/**
	 * TV channel control callback and control interfaces
	 * 
	 *
	 */
	public interface TvChannelListDbCallback {

        /**
         * tv channel list response
         * 
         * @param ChannelDb downloaded channel list object of type {@code ChannelDbItem}
         * @param data channels of the list
         * @param listInstallMaintenanceType String
         * @param listId channel list id
         * @param listName channel list name
         */
        public void onChannelListDbReceived(ChannelDbItem ChannelDb, List<ChannelItem> data,
                String listInstallMaintenanceType, String listId, String listName);

        /**
         * tv channel list state not changed
         * 
         * @param ChannelDb downloaded channel list object of type {@code ChannelDbItem}
         */
        public void onChannelListDbNotChanged(ChannelDbItem ChannelDb);

        /**
         * When there is an error downloading list
         * 
         * @param statusCode {@code MConstants}
         */
        public void onChannelListDbError(ChannelDbItem ChannelDb, int statusCode);

    }   
	
	/**
	 * Ambilight processed callback interfaces
	 * 
	 *
	 */
	public interface ITvAmbilightProcessed {

        /**
         * get processed ambilight data
         */
        public void getAsync();

        /**
         * This extends TvAmbilightData.OnTvAmbilightDataReceived, so implementers must also
         * provide every method of that interface. An instance can be passed wherever that listener
         * type is expected.
         */
        public interface OnTvAmbilightProcessedReceived extends TvAmbilightData.OnTvAmbilightDataReceived {

            /**
             * this will be called when processed ambilight layer details
             * are received
             * 
             * @param layers - processed layers
             */
            public void onTvAmbilightProcessedReceived(Map<String, TvAmbilightData.TvLayer> layers);
        }
    }
	
	/**
	 * Interface to implement to check ambilight topology supported by TV
	 * 
	 *
	 */
    public interface ITvAmbilightTopology {
        /**
         * The result comes back through IOnTvAmbilightToplogyListener, as a Topology or as an int
         * error.
         */
        public void getAsync();

        /**
         * Ambilight topology listener interfaces
         * 
         *
         */
        public interface IOnTvAmbilightToplogyListener {

            /**
             * tv Ambilight topology error
             * 
             * @param aError error type
             */
            public void onTvAmbilightTopologyError(int aError);

            /**
             * ambilight topology response
             * 
             * @param topology ambilight topology object {@link Topology}
             */
            public void onTvAmbilightTopologyReceived(Topology topology);
        }
    }

	/**
	 * Ambilight mode interfaces
	 * 
	 *
	 */
	public interface ITvAmbilightMode {

        // To get the ambilight current mode

        /**
         * get ambilight current mode
         */
        public void getAsync();

        // To set the ambilight current mode
        /**
         * set ambilight mode
         * 
         * @param aAmbiMode ambilight mode
         */
        public void setAsync(String aAmbiMode);

		/**
		 * Ambilight mode callback interfaces
		 * 
		 *
		 */
		public interface IOnTvAmbilightMode {
	
			/**
			 * ambilight mode error
			 * 
			 * @param aError error type
			 */
			public void onError(int aError);
	
			/**
			 * This takes no arguments, so it reports only that the request completed.
			 */
			public void onSuccess();
	
			/**
			 * The mode is passed as a plain String, the same type that setAsync accepts.
			 */
			public void onTvAmbilightModeReceived(String aAmbiMode);
		}
    }

	/**
	 * Interfaces for ambilight lounge
	 * 
	 *
	 */
	public interface ITvAmbilightLounge {

        // To get the ambilight lounge values from the TV'

        /**
         * get ambilight lounge settings
         */
        public void getAsync();

        // To set the ambilight lounge mode to the TV
        /**
         * set ambilight lounge
         * 
         * @param ambiLight Ambilight object {@link AmbilightLounge}
         */
        public void setAsync(AmbilightLounge ambiLight);

		/**
		 * Ambilight lounge callback interfaces
		 * 
		 *
		 */
		public interface OnTvAmbilightLounge {
	
			/**
			 * ambilight lounge mode error
			 * 
			 * @param aError error type
			 */
			public void onError(int aError);
	
			/**
			 * TV ambilight lounge setting success
			 */
			public void onSuccess();
	
			/**
			 * TV ambilight lounge mode received
			 * 
			 * @param obj ambilight object {@link AmbilightLounge}
			 */
			public void onTvAmbilightLoungeReceived(AmbilightLounge obj);
		}
    }

	/**
	 * Function interface to check whether the TV is open
	 *
	 */
	public interface TvIsOpen {
        /**
         * The answer comes back through TvIsOpenCallback, as a boolean or an int error.
         */
        public void getAsync();

		/**
		 * One implementation receives both outcomes.
		 */
		public interface TvIsOpenCallback {
			/**
			 * This is called instead of onSuccess when the check fails.
			 */
			public void onError(int errorCode);

			/**
			 * The flag is true when the TV reports itself open.
			 */
			public void onSuccess(boolean isOpen);
		}
    }

	/**
	 * Function interface to get the gallery state of the TV
	 *
	 */
	public interface TvGallery {
        /**
         * The result comes back through TvGalleryStateCallback.
         */
        public void getAsync();

		/**
		 * This has the same method signatures as TvCurrentStateCallback and
		 * TvSettingsStructureCallback. A class implementing more than one of them gets a single
		 * onSuccess(int, int) and a single onError(int), and cannot tell which request answered.
		 */
		public interface TvGalleryStateCallback {
			/**
			 * This carries an int error code.
			 */
			public void onError(int errorCode);

			/**
			 * This delivers two ints, a state and a value.
			 */
			public void onSuccess(int state, int value);
		}
    }

	/**
	 * Function interface to get the current state of the TV
	 *
	 */
	public interface TvCurrent {
        /**
         * The result comes back through TvCurrentStateCallback, in the same shape as TvGallery.
         */
        public void getAsync();

		/**
		 * See TvGalleryStateCallback: the signatures are identical, so use separate listener
		 * objects if both are needed.
		 */
		public interface TvCurrentStateCallback {
			/**
			 * This carries an int error code.
			 */
			public void onError(int errorCode);

			/**
			 * This delivers a state and a value as ints.
			 */
			public void onSuccess(int state, int value);
		}
    }

	/**
	 * Function interface to send an update to the TV
	 *
	 */
	public interface TvUpdate {
        /**
         * This takes the same state and value pair that the get callbacks deliver.
         */
        public void setAsync(int state, int value);

		/**
		 * On success no data is returned, only a confirmation.
		 */
		public interface TvUpdateStateCallback {
			/**
			 * This carries an int error code.
			 */
			public void onError(int errorCode);

			/**
			 * This takes no arguments.
			 */
			public void onSuccess();
		}
    }

	/**
	 * Function interface to request strings from the TV
	 *
	 */
	public interface TvString {
        /**
         * The request is a caller-built org.json JSONObject, sent as given.
         */
        public void setAsync(JSONObject request);

		/**
		 * The answer comes back as a String-to-String map or as an int error.
		 */
		public interface TvStringCallback {
			/**
			 * This carries an int error code.
			 */
			public void onError(int errorCode);

			/**
			 * The strings are keyed by String. Whether a key is present depends on the TV's reply.
			 */
			public void onSuccess(Map<String, String> strings);
		}
    }

	/**
	 * Function interface to get the settings structure of the TV
	 *
	 */
	public interface TvSettingsStructure {
        /**
         * The result comes back through TvSettingsStructureCallback.
         */
        public void getAsync();

		/**
		 * This has the same signatures as TvGalleryStateCallback and TvCurrentStateCallback, so
		 * the same rule about sharing one implementation applies.
		 */
		public interface TvSettingsStructureCallback {
			/**
			 * This carries an int error code.
			 */
			public void onError(int errorCode);

			/**
			 * This delivers a state and a value as ints.
			 */
			public void onSuccess(int state, int value);
		}
    }

	/**
	 * Function interface to control the ambilight CN modes of the TV
	 *
	 */
	public interface TvAmbilightCnModeControl {
        /**
         * The states come back through TvAmbilightCnModeStateCallback as a map.
         */
        public void getAsync();

        /**
         * This sets one mode per call, named by a String, to on or off.
         */
        public void setAsync(String mode, boolean enabled);

		/**
		 * Set results and get results arrive on the same implementation.
		 */
		public interface TvAmbilightCnModeStateCallback {
			/**
			 * This carries an int error code.
			 */
			public void onError(int errorCode);

			/**
			 * This takes no arguments, as the confirmation of setAsync.
			 */
			public void onSuccess();

			/**
			 * Values are boxed Booleans, so unboxing a null entry throws NullPointerException.
			 */
			public void onTVAmbilightCnModeStateReceived(Map<String, Boolean> modeStates);
		}
    }
}
