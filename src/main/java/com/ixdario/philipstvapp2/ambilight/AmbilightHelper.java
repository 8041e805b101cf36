/*
 * Connects the app's ambilight screens to the selected TV. It builds an ordered list of available
 * ambilight mode nodes from the device's data manager and tracks which one is active. It then
 * sends mode, preset, brightness, saturation, color and audio settings back through that manager
 * or through async device requests. A fetch runs as a chain: settings are read synchronously, the
 * saved last-sent configuration is loaded, supported styles arrive asynchronously, and that reply
 * triggers a current-configuration request whose answer decides whether to report the fetched
 * modes, enable follow-app or restore the saved settings. Most changes are also saved as the
 * last-sent configuration, and app-wide messages arrive through a Handler that start registers and
 * stop removes.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.graphics.Color;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.AMBILIGHT_STYLES;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.BaseAmbilightConfiguration;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.FollowAudioAmbilightConfiguration;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.FollowAudioAmbilightConfiguration.AudioSettings;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.FollowColorAmbilightConfiguartion;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.FollowColorAmbilightConfiguartion.FOLLOW_COLOR_ALGORITHMS;
import com.ixdario.philipstvapp2.ambilight.AmbilightUtils.LastSentConfigurationValues;
import com.ixdario.philipstvapp2.dataclass.HsbColor;
import com.ixdario.philipstvapp2.dataclass.Topology;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.device.DeviceFunctions.AmbilightCurrentConfiguration;
import com.ixdario.philipstvapp2.device.DeviceFunctions.AmbilightCurrentConfiguration.IAmbilightCurrentConfiguration;
import com.ixdario.philipstvapp2.device.DeviceFunctions.AmbilightSupportedStylesControl.IAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.device.DeviceFunctions.ITvAmbilightProcessed.OnTvAmbilightProcessedReceived;
import com.ixdario.philipstvapp2.device.DeviceFunctions.TvInputKey.TvInputKeyCallback;
import com.ixdario.philipstvapp2.device.IDeviceService.DeviceServiceType;
import com.ixdario.philipstvapp2.device.TvDataManager;
import com.ixdario.philipstvapp2.json.TvAmbilightCached;
import com.ixdario.philipstvapp2.json.TvAmbilightData;
import com.ixdario.philipstvapp2.json.TvAmbilightData.TvColor;
import com.ixdario.philipstvapp2.json.TvAmbilightData.TvLayer;
import com.ixdario.philipstvapp2.json.TvAmbilightProcessed;
import com.ixdario.philipstvapp2.json.TvAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.json.TvAmbilightSupportedStyles.AmbilightSupportedStyleData;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility.AmbilightNode;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility.CurrentParentNode;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility.ListMenuObject;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility.StaticListMenuObject;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility.StaticParentNode;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility.StaticSliderNode;
import com.ixdario.philipstvapp2.utils.AnalyticsUtils;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.philipstvapp2.wolan.WoLanPacketSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements several device callbacks, so one instance receives the styles, current-configuration,
 * processed-color, key and wake-up replies. Results go to the UI through the
 * IAmbilightHelperCallbacks given to start. State lives in instance fields that both these
 * callbacks and UI calls read and write. Methods that touch the data manager, the handler or the
 * activity therefore depend on start having run with a selected device.
 */
public class AmbilightHelper implements Callback, IAmbilightSupportedStyles, IAmbilightCurrentConfiguration,
        OnTvAmbilightProcessedReceived, TvInputKeyCallback, WoLanPacketSender.CompletionCallbak {

    private static final String LOG = "AmbilightHelper";
    /**
     * Delay in milliseconds before the next color poll message is queued after processed colors
     * arrive.
     */
    public static final int FOLLOW_TV_COLORS_INTERVAL = 1000;
    private static final String LOUNGE_MODE = "lounge";
    /**
     * App message ids this helper subscribes to. start passes the same array to
     * addAppMessageHandler and stop passes it to removeAppMessageHandler, so the registration is
     * undone exactly.
     */
    private static final MessageID[] MESSAGES = {
            MessageID.SETTINGS_DATA_CHANGED,
            MessageID.ADM_TV_CAPABILITY_LOST,
            MessageID.ADM_TV_CAPABILITY_ADDED,
            MessageID.TRYING_TO_WAKE_UP,
            MessageID.MENU_SETTINGS_FETCH_FAILED,
            MessageID.MENU_SETTINGS_FETCHED,
            MessageID.AMBILIGHT_STATE_CHANGED,
            MessageID.NM_WIFI_DISABLED,
            MessageID.POWER_STATE_CHANGED,
    };

    /**
     * Local Handler message id. It is kept at or above 1000 so handleMessage can route it apart
     * from the ids decoded through MessageID.getID.
     */
    private static final int FOLLOW_TV_COLORS = 1001;
    /**
     * Timeout in milliseconds (45 s) for the TRYING_TO_WAKE_UP message that wakeUpAndSetAmbilight
     * posts; ADM_TV_CAPABILITY_ADDED for the same device removes it.
     */
    private static final long WAKE_UP_DELAY = 45000L;
    /**
     * Speed scales: the TV side uses 0 to 255 and the UI uses 0 to 10. getMappedSpeed and
     * mapSpeedValue convert between them with integer division.
     */
    private static final int STANDARD_SPEED_RANGE = 255;
    private static final int MAPPED_SPEED_RANGE = 10;

    /**
     * Created in start and set to null in stop; null checks guard every delayed-message call, so
     * these calls do nothing after stop.
     */
    private Handler mHandler;

    private AppDevice mSelectedDevice;
    private TvDataManager mTvDataManager;
    private JeevesLauncherActivity mActivity;

    /**
     * Ordered mode nodes filled by getAmbilightSettings. mActiveNodeIndex and the
     * AMBILIGHT_FOLLOW_MODES ordinals are positions in this list, so the insertion order there
     * decides what each index means.
     */
    private final List<AmbilightParsingUtility.AmbilightNode> mAmbilightModes = new ArrayList<>();

    private boolean mFollowAppOn = false;
    private boolean mTryingToWakeUp = false;

    /**
     * Configuration the TV last reported to onCurrentConfigurationRecieved. It is compared with
     * mLastSetColorValues to decide whether follow-app has changed the lights.
     */
    private AmbilightUtils.BaseAmbilightConfiguration mCurrentConfiguration;

    private IAmbilightHelperCallbacks mCb;
    /**
     * Position of the active mode in mAmbilightModes. It keeps its old value when
     * determineActiveNode finds no node id that matches.
     */
    private int mActiveNodeIndex = 0;

    /**
     * Parent style node; postMode writes the active node id into its current settings.
     */
    private AmbilightParsingUtility.AmbilightNode mAmbilightStyle;

    /**
     * Supported style data keyed by mode context string. onSupportedStylesRecieved fills it and
     * onCurrentConfigurationParamsChanged reads it to turn an algorithm index into a name.
     */
    private HashMap<String, TvAmbilightSupportedStyles.AmbilightSupportedStyleData> mStylesData;

    /**
     * Reused HSB value and zero delta that onSingleColorSelected fills before passing both to
     * onColorSettingsChanged.
     */
    private final HsbColor mColor = new HsbColor();
    private final HsbColor mColorDelta = new HsbColor();

    /**
     * Working audio and color settings. They are replaced from the saved last-sent configuration
     * when its type matches, and the setting-change methods change them in place.
     */
    private AudioSettings mAudioSettings;
    private ColorSettings mColorSettings;
    /**
     * Saved record of the last mode, preset position, custom flag and configuration. It is
     * rewritten and saved after every post or setting change.
     */
    private LastSentConfigurationValues mLastSentConfiguration;

    /**
     * Last configuration built here or loaded from storage. revertBackToOldSettings sends it again
     * when the saved mode was custom.
     */
    private AmbilightUtils.BaseAmbilightConfiguration mLastSetColorValues;
    /**
     * Slider menu objects cached by getAmbilightSettings; the max and current getters use fixed
     * fallback values while they are null.
     */
    private AmbilightParsingUtility.StaticSliderNode mBrightnessMenuObject;
    private AmbilightParsingUtility.StaticSliderNode mSaturationMenuObject;
    private Topology mTvTopology;

    /**
     * Color chosen in the UI, white by default; this class only stores and returns it.
     */
    private int mCurrentSelectedColor;
    private boolean mIsAmbiMusicDisabled;

    /**
     * -1 means no custom preset is selected. setAmbilightOn reposts the mode's stock preset only
     * in that state. isCurrentCustomMode treats any other value as custom when the active index is
     * the follow-color position.
     */
    private int mCurrentCustomModePresetIndex;
    private String mSelectedCustomMode;
    private boolean isTvUnReachable;

    /**
     * The bar that getTvLayer fills with a single color; LEFT by default.
     */
    private AMBILIGHT_BARS mCurrentSelectedBar;


    /**
     * Follow modes whose ordinals 0, 1 and 2 are used as positions in mAmbilightModes and compared
     * against mActiveNodeIndex. getMode returns the short mode string each constant carries.
     */
    public enum AMBILIGHT_FOLLOW_MODES {
        FOLLOW_VIDEO("video"), FOLLOW_AUDIO("audio"), FOLLOW_COLOR("expert");
        private final String mMode;

        AMBILIGHT_FOLLOW_MODES(String mMode) {
            this.mMode = mMode;
        }

        public String getMode() {
            return mMode;
        }
    }



    /**
     * Ambilight sides that a single color can be sent to; getName returns the lowercase side name.
     */
    public enum AMBILIGHT_BARS {
        RIGHT("right"), LEFT("left"), TOP("top"), BOTTOM("bottom");
        String mName;


        AMBILIGHT_BARS(String color) {
            this.mName = color;
        }

        public String getName() {
            return mName;
        }
    }


    public AMBILIGHT_BARS getCurrentSelectedBar() {
        return mCurrentSelectedBar;
    }

    public void setCurrentSelectedBar(AMBILIGHT_BARS mCurrentSelectedBar) {
        this.mCurrentSelectedBar = mCurrentSelectedBar;
    }

    /**
     * UI callbacks. onSettingsFetched receives the active index once modes are known.
     * onFollowAppEnabled fires when follow-app is active and the TV's configuration differs from
     * the last one sent. onError carries a localized message. onFetchingStatusStarted marks the
     * start of a fetch. onColorsReceived delivers four corner colors from processed data.
     * onLoungeModeOff is called with an empty string when ambilight turns off.
     */
    public interface IAmbilightHelperCallbacks {
        void onSettingsFetched(int activeNode);

        void onFollowAppEnabled();

        void onError(String errorMsg);

        void onFetchingStatusStarted();

        void onColorsReceived(TvAmbilightData.TvColor topLeft,
                              TvAmbilightData.TvColor topRight,
                              TvAmbilightData.TvColor bottomLeft,
                              TvAmbilightData.TvColor bottomRight);

        void onLoungeModeOff(String currentMode);
    }

    /**
     * Sets defaults only. The handler, activity, callbacks and data manager stay unset until
     * start.
     */
    public AmbilightHelper() {
        mColorSettings = new ColorSettings();
        mAudioSettings = new AudioSettings();
        mCurrentSelectedColor = Color.WHITE;
        mCurrentCustomModePresetIndex = -1;
        mLastSentConfiguration = new LastSentConfigurationValues();
        mTvDataManager = null;
        mActiveNodeIndex = 0;
        mTvTopology = null;
        mLastSetColorValues = null;
        mIsAmbiMusicDisabled = false;
        mStylesData = new HashMap<>();
        mHandler = null;
        mSelectedCustomMode = null;
        isTvUnReachable = false;
        mCurrentSelectedBar = AMBILIGHT_BARS.LEFT;
    }


    /**
     * Registers the message handler and stores the activity and callbacks before choosing which
     * device to use.
     */
    public void start(IAmbilightHelperCallbacks callback, JeevesLauncherActivity activity) {
        mHandler = new Handler(this);
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
        mActivity = activity;
        mCb = callback;
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        // Device identity is checked by object reference. A different device clears index, preset
        // and topology state and takes over the new device's data manager. A first device is taken
        // over directly. The same device, or no selected device, leaves the existing state as it
        // is.
        if (mSelectedDevice != null && appDevice != null
                && !AppUtils.isSameObjectReference(appDevice, mSelectedDevice)) {
            clearPreviousData();
            mSelectedDevice = appDevice;
            mTvDataManager = (TvDataManager) mSelectedDevice.getService(DeviceServiceType.TV_DATA_MANAGER);
        } else if (appDevice != null && mSelectedDevice == null) {
            mSelectedDevice = appDevice;
            mTvDataManager = (TvDataManager) mSelectedDevice.getService(DeviceServiceType.TV_DATA_MANAGER);
        }
    }

    /**
     * Resets per-device state when the selected TV changes; the mode list and saved configuration
     * are rebuilt on the next fetch instead.
     */
    private void clearPreviousData() {
        mCurrentCustomModePresetIndex = -1;
        mActiveNodeIndex = 0;
        mTvTopology = null;
    }

    public void setCurrentSelectedColor(int color) {
        this.mCurrentSelectedColor = color;
    }

    public int getCurrentSelectedColor() {
        return mCurrentSelectedColor;
    }

    public boolean isTvUnReachable() {
        return isTvUnReachable;
    }

    public void setTvUnReachable(boolean isTvUnReachable) {
        this.isTvUnReachable = isTvUnReachable;
    }

    /**
     * Passes the call to the data manager, so a device must have been found in start.
     */
    public void useDbSettingsValue() {
        mTvDataManager.useDbSettings();
    }

    /**
     * The order matters. Modes are rebuilt synchronously first, so that the styles reply and the
     * current-configuration reply chained from fetchStylesList find a filled list and a loaded
     * last-sent configuration.
     */
    public void fetchAmbilightSettings() {
        getAmbilightSettings();
        getAmbilightLastSentConfiguration();
        fetchStylesList();
    }

    /**
     * Asks the TV for its current ambilight configuration; the answer arrives in
     * onCurrentConfigurationRecieved or onCurrentConfigurationFailed. When the factory returns
     * null, no request is made and no callback follows.
     */
    private void getCurrentConfiguration() {
        AmbilightCurrentConfiguration currentConfiguration = DeviceDiversityFactory
                .getAmbilightCurrentConfiguration(mSelectedDevice, this);
        if (currentConfiguration != null) {
            currentConfiguration.getAsync();
        }
    }

    /**
     * Loads the saved last-sent record. Depending on the stored configuration's type it restores
     * either the color or the audio working settings; a stored configuration of neither type
     * leaves both unchanged.
     */
    private void getAmbilightLastSentConfiguration() {
        mLastSentConfiguration = AmbilightUtils.getAmbilightLastSentConfiguration();
        mLastSetColorValues = mLastSentConfiguration.getConfiguration();
        if (mLastSetColorValues instanceof FollowColorAmbilightConfiguartion) {
            mColorSettings = ((FollowColorAmbilightConfiguartion) mLastSetColorValues).getColorSettings();
        } else if (mLastSetColorValues instanceof FollowAudioAmbilightConfiguration) {
            mAudioSettings = ((FollowAudioAmbilightConfiguration) mLastSetColorValues).getAudioSettings();
        }
    }

    /**
     * Rebuilds mAmbilightModes in a fixed order: follow video, video projection, follow audio,
     * follow color, lounge light, follow app, follow flag, off. The first five are added only when
     * available, and follow audio only when music is not disabled. The last three are added
     * whenever the node exists. Example: with video, audio and color available and no projection
     * node, these take indices 0, 1 and 2, which match the enum ordinals.
     */
    private void getAmbilightSettings() {
        TLog.d(LOG, "getAmbilightSettings");
        if (mTvDataManager != null) {
            // The list is cleared only when the manager has context mappings; with none, new nodes
            // are appended after whatever is already there.
            if (mTvDataManager.getContextToNodeIdMap().size() > 0) {
                TLog.d(LOG, "mAmbilightModes.clear");
                mAmbilightModes.clear();
            }

            TLog.d(LOG, "getAmbilightSettings: follow_video node " + mTvDataManager.getNode("ambilight_follow_video"));
            if (mTvDataManager.getNode("ambilight_follow_video") != null) {
                AmbilightParsingUtility.AmbilightNode followVideo = mTvDataManager
                        .getNode("ambilight_follow_video");
                TLog.d(LOG, "getAmbilightSettings: " + followVideo.getContext() + " avail=" + followVideo.isAvailable() + " data=" + followVideo.getData());
                if (followVideo.isAvailable()) {
                    TLog.i(LOG, "Follow video added");
                    mAmbilightModes.add(followVideo);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_proj node " + mTvDataManager.getNode("ambilight_follow_video_projection"));
            if (mTvDataManager.getNode("ambilight_follow_video_projection") != null) {
                AmbilightParsingUtility.AmbilightNode followVideoProjection = mTvDataManager
                        .getNode("ambilight_follow_video_projection");
                if (followVideoProjection.isAvailable()) {
                    TLog.i(LOG, "video projection added");
                    mAmbilightModes.add(followVideoProjection);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_audio node " + mTvDataManager.getNode("ambilight_follow_audio"));
            if (!mIsAmbiMusicDisabled && mTvDataManager.getNode("ambilight_follow_audio") != null) {
                AmbilightParsingUtility.AmbilightNode followAudio = mTvDataManager
                        .getNode("ambilight_follow_audio");
                if (followAudio.isAvailable()) {
                    TLog.i(LOG, "audio added");
                    mAmbilightModes.add(followAudio);
                }
            } else {
                TLog.i(LOG, "AmbiMusic disabled");
            }

            TLog.d(LOG, "getAmbilightSettings: follow_color node " + mTvDataManager.getNode("ambilight_follow_color"));
            if (mTvDataManager.getNode("ambilight_follow_color") != null) {
                AmbilightParsingUtility.AmbilightNode followColor = mTvDataManager
                        .getNode("ambilight_follow_color");
                if (followColor.isAvailable()) {
                    TLog.i(LOG, "color added");
                    mAmbilightModes.add(followColor);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_color node " + mTvDataManager.getNode("ambilight_lounge_light"));
            if (mTvDataManager.getNode("ambilight_lounge_light") != null) {
                AmbilightParsingUtility.AmbilightNode loungeLightMode = mTvDataManager
                        .getNode("ambilight_lounge_light");
                if (loungeLightMode.isAvailable()) {
                    TLog.i(LOG, "color added");
                    mAmbilightModes.add(loungeLightMode);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_app node " + mTvDataManager.getNode("ambilight_follow_app"));
            if (mTvDataManager.getNode("ambilight_follow_app") != null) {
                AmbilightParsingUtility.AmbilightNode followApp = mTvDataManager
                        .getNode("ambilight_follow_app");
                // Availability is only logged here. The node joins the list either way, and
                // getNumberOfAvailableModes skips follow-app when counting.
                if (followApp.isAvailable()) {
                    TLog.i(LOG, "Follow app added");
                }
                mAmbilightModes.add(followApp);
            }

            TLog.d(LOG, "getAmbilightSettings: follow_flag node " + mTvDataManager.getNode("ambilight_follow_flag"));
            if (mTvDataManager.getNode("ambilight_follow_flag") != null) {
                AmbilightParsingUtility.AmbilightNode followFlag = mTvDataManager
                        .getNode("ambilight_follow_flag");
                if (followFlag.isAvailable()) {
                    TLog.i(LOG, "Follow flag added");
                }
                mAmbilightModes.add(followFlag);
            }

            TLog.d(LOG, "getAmbilightSettings: ambilight off node " + mTvDataManager.getNode("ambilight_off"));
            if (mTvDataManager.getNode("ambilight_off") != null) {
                AmbilightParsingUtility.AmbilightNode followFlag = mTvDataManager
                        .getNode("ambilight_off");
                if (followFlag.isAvailable()) {
                    TLog.i(LOG, "ambilight off added");
                }
                mAmbilightModes.add(followFlag);
            }


            TLog.i(LOG, "Modes array: " + mAmbilightModes.size());
            // determineActiveNode runs after the list is complete because it searches the list for
            // the active node id reported by the parser.
            mAmbilightStyle = mTvDataManager.getNode("ambilight_style");
            TLog.i(LOG, "mAmbilightStyle: " + mAmbilightStyle);
            determineActiveNode(AmbilightParsingUtility.getActivenodeId());

            AmbilightParsingUtility.AmbilightNode brightnessNode = mTvDataManager
                    .getNode("ambilight_brightness");
            if (brightnessNode != null) {
                // The cast expects the brightness node's menu object to be a slider; the
                // saturation node below is handled the same way.
                mBrightnessMenuObject = (StaticSliderNode) brightnessNode.getMenuObject();
            }

            AmbilightParsingUtility.AmbilightNode saturationNode = mTvDataManager
                    .getNode("ambilight_saturation");
            if (saturationNode != null) {
                mSaturationMenuObject = (StaticSliderNode) saturationNode.getMenuObject();
            }
        }

    }

    /**
     * Requests the TV's supported styles; onSupportedStylesRecieved handles the reply and
     * continues the fetch chain. A null control from the factory ends the chain here.
     */
    private void fetchStylesList() {
        DeviceFunctions.AmbilightSupportedStylesControl supportedStyles = DeviceDiversityFactory
                .getAmbilightSupportedStyles(mSelectedDevice, this);
        if (supportedStyles != null) {
            supportedStyles.getAsync();
        }
    }

    /**
     * Linear search for the first mode whose node id matches; with no match the previous active
     * index stays.
     */
    private void determineActiveNode(int activeNodeId) {
        TLog.i(LOG, "activeNodeId: " + activeNodeId);
        AmbilightParsingUtility.AmbilightNode currentNode;
        for (int i = 0; i < mAmbilightModes.size(); i++) {
            currentNode = mAmbilightModes.get(i);
            if (currentNode.getNodeId() == activeNodeId) {
                TLog.i(LOG, "Active currentNode:at:  " + i + " name: " + currentNode.getContext());
                mActiveNodeIndex = i;
                break;
            }
        }
    }

    /**
     * Turning on switches the TV's ambilight on only if it is off, reposts the active mode, and
     * reposts that mode's stock preset unless a custom preset is selected. Turning off only
     * switches the TV off. When turning on, a fetch also starts if the manager's settings are not
     * yet up to date.
     */
    public void setAmbilightOn(boolean on) {
        TLog.i(LOG, "setAmbilightOn: " + on);
        if (mTvDataManager != null) {
            if (on) {
                if (!mTvDataManager.isAmbilightOn()) {
                    mTvDataManager.setAmbilight(on);
                }
                // Posting the current index keeps its custom flag, because postMode clears the
                // flag only when the index changes.
                postMode(getCurrentActiveNode());
                if (getCurrentCustomPresetIndex() == -1) {
                    postFollowColorPreset(getCurrentPresetValue(getCurrentActiveNode()));
                }
            } else {
                mTvDataManager.setAmbilight(false);
            }
        }
        if (on) {
            // The callback and manager are checked before isSettingUpdated because that method
            // reads the manager.
            if(mCb != null && mTvDataManager != null && !isSettingUpdated()){
                mCb.onFetchingStatusStarted();
                startFetchingData();
            }
        }
    }

    private void onTvAndAmbilightBothOn() {
        TLog.i(LOG, "OnTvAndAmbilightBothOn");
        mCb.onFetchingStatusStarted();
        startFetchingData();
    }

    /**
     * Always requests the topology, then acts on the manager's state. Updated settings are rebuilt
     * and reported, or an error is raised when no usable mode exists. A failed fetch reports an
     * error. Otherwise nothing is reported, and later messages such as MENU_SETTINGS_FETCHED carry
     * the flow on. It needs a non-null manager, and the error paths read the message string from
     * the activity.
     */
    public void startFetchingData() {
        TLog.i(LOG, "inside startFecthingData");
        fetchAmbilightTopology();
        if (mTvDataManager.isSettingUpdated()) {
            TLog.i(LOG, "settings updated fetching ambilight status");
            fetchAmbilightSettings();
            if (getNumberOfAvailableModes() > 0) {
                mCb.onSettingsFetched(mActiveNodeIndex);
            } else {


                TLog.i(LOG, "Number of available modes is zero from start fetching data");
                // Analytics event that marks this empty-modes error apart from the failed-fetch
                // path below.
                AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_1");
                mCb.onError(mActivity.getResources().getString(R.string.hue_info_fetch_failed));
            }

        } else if (mTvDataManager.isSettingsFetchFailed()) {
            TLog.i(LOG, "settings fetch failed");
            mCb.onError(mActivity.getResources().getString(R.string.hue_info_fetch_failed));

        }
    }

    /**
     * Async topology request. A non-null result is stored and announced with AS_TOPOLOGY_FETCHED,
     * a null result is dropped without any message, and an error announces
     * AS_TOPOLOGY_FETCH_FAILED. The stored topology sets the LED counts that getTvLayer uses.
     */
    public void fetchAmbilightTopology() {
        DeviceFunctions.ITvAmbilightTopology fetchTopology = DeviceDiversityFactory.getAmbilightTopology(
                mSelectedDevice,
                new DeviceFunctions.ITvAmbilightTopology.IOnTvAmbilightToplogyListener() {

                    @Override
                    public void onTvAmbilightTopologyReceived(Topology topology) {
                        TLog.d(LOG, "Topology fetch success.");
                        if (topology != null) {
                            mTvTopology = topology;
                            MessagePumpEngine.sendAppMessage(MessageID.AS_TOPOLOGY_FETCHED);
                        }
                    }

                    @Override
                    public void onTvAmbilightTopologyError(int errorCode) {
                        TLog.d(LOG, "Topology fetch failed errorCode:" + errorCode);
                        MessagePumpEngine.sendAppMessage(MessageID.AS_TOPOLOGY_FETCH_FAILED);

                    }
                }
                );
        if (fetchTopology != null) {
            fetchTopology.getAsync();
        }
    }

    /**
     * Null until a topology reply arrives or setTvTopology is called; it is cleared again when the
     * selected device changes.
     */
    public Topology getTopology() {
        return mTvTopology;
    }


    public void setTvTopology(Topology topo) {
        mTvTopology = topo;
    }


    /**
     * Reads the manager directly, so it needs a non-null manager, unlike isAmbilightOn, which
     * accepts a missing one.
     */
    public boolean isSettingUpdated() {
        return mTvDataManager.isSettingUpdated();
    }

    /**
     * @see TvDataManager#isSettingsAvailableFromDb()
     */
    public boolean isSettingsAvailableFromDb() {
        return mTvDataManager.isSettingsAvailableFromDb();
    }

    /**
     * @see TvDataManager#isSettingsFetchFailed()
     */
    public boolean isSettingsFetchFailed() {
        return mTvDataManager.isSettingsFetchFailed();
    }


    /**
     * Passes the call to the data manager, so a device must have been found in start.
     */
    public void downloadAmbilightDataFromTv() {
        mTvDataManager.downloadAmbilightDataFromTv();
    }

    /**
     * Second step of the chain that the styles reply starts. The stored configuration is what
     * checkForDifferentConfiguration and getCurrentSpeedValue read.
     */
    @Override
    public void onCurrentConfigurationRecieved(BaseAmbilightConfiguration currentConfiguration) {
        TLog.i(LOG, "OnCurrentConfiguration recieved:");
        mCurrentConfiguration = currentConfiguration;
        checkAndSetFollowApp();
    }

    /**
     * Decides what to report once the TV's configuration is known. In follow-app mode, a
     * configuration that differs from the last one sent means follow-app is driving the lights; an
     * unchanged one restores the saved settings. In any other mode the fetched modes are reported,
     * or an error when no mode counts as available.
     */
    private void checkAndSetFollowApp() {
        if (isCurrentModeFollowApp()) {
            if (checkForDifferentConfiguration()) {
                mFollowAppOn = true;
                mCb.onFollowAppEnabled();
            } else {
                revertBackToOldSettings();
            }
        } else {
            if (getNumberOfAvailableModes() > 0) {
                mCb.onSettingsFetched(mActiveNodeIndex);
            } else {
                TLog.w(LOG, "Number of available modes is zero check later");
                mCb.onError(mActivity.getResources().getString(R.string.hue_info_fetch_failed));
            }
        }
    }

    /**
     * Returns the context of the active node, or an empty string when the list is empty or the
     * lookup throws, for example for an index beyond the list.
     */
    public String getCurrentMode() {
        TLog.i(LOG, "getCurrentMode():mActiveNodeIndex=" + mActiveNodeIndex);
        try {
            if (mAmbilightModes == null || mAmbilightModes.size() > 0) {
                AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
                TLog.i(LOG, "activeNode:" + " " + activeNode.getContext());

                return activeNode.getContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * True only when the active node's context is the follow-app context; an empty list gives
     * false because getCurrentMode returns an empty string.
     */
    public boolean isCurrentModeFollowApp() {
        if ("ambilight_follow_app".equals(getCurrentMode())) {
            return true;
        }
        return false;
    }

    public boolean isCurrentModeFollowFlag() {

        if ("ambilight_follow_flag".equals(getCurrentMode())) {
            return true;
        }
        return false;

    }

    public boolean isCurrentAmbilightOff() {

        if ("ambilight_off".equals(getCurrentMode())) {
            return true;
        }
        return false;

    }

    /**
     * Counts the entries the UI shows for the active mode. Indices 0 to 2 read the active node's
     * available presets, and index 2 adds the saved custom modes. Index 3 counts the presets of
     * the node at index 2 plus the custom modes. Any higher index counts as one entry, and an
     * empty list gives 0. Example: active index 2 with 6 presets and 2 saved custom modes gives 8.
     */
    public int getModeSize() {
        if (!mAmbilightModes.isEmpty()) {

            AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
            TLog.i(LOG, "getModeSize(): activeNode: " + activeNode.getContext() + ",mActiveNodeIndex=" + mActiveNodeIndex);
            TLog.i(LOG, "getModeSize: menuObject=" + activeNode.getMenuObject());
            if (mActiveNodeIndex <= AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
                ListMenuObject listMenuObject = (ListMenuObject) activeNode
                        .getMenuObject();
                int size = listMenuObject.getAvailableListMenuObjects().size();
                if (mActiveNodeIndex == AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
                    return size + getCustomModoSize();
                }
                return size;
            } else if (mActiveNodeIndex == 3) {
                AmbilightParsingUtility.AmbilightNode followColor = mAmbilightModes
                        .get(AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal());
                ListMenuObject listMenuObject = (ListMenuObject) followColor
                        .getMenuObject();
                int size = listMenuObject.getAvailableListMenuObjects().size()
                        + getCustomModoSize();
                return size;

            }
            return 1;
        }

        return 0;
    }


    /**
     * Counts the custom modes saved in the app database; returns 0 when the engine or its database
     * manager is not available.
     */
    public int getCustomModoSize() {
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null) {
            if (appEngine.getDataBaseManager() != null) {
                List<?> custModes = AppEngine.getInstance().getDataBaseManager()
                        .getAllCustomModes();
                int size = custModes.size();
                TLog.i(LOG, "custModes.size=" + custModes.size());
                return size;
            }

        }
        return 0;
    }

    /**
     * Builds display labels for the active mode's presets, but only when the active index is 0 to
     * 2. Otherwise, or when the node has no list menu object, it returns null. It uses the
     * available presets when any exist, else the full preset list.
     */
    public List<String> getModeData() {
        AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
        TLog.i(LOG, "getModeData(): activeNode: " + activeNode.getContext());

        if (mActiveNodeIndex <= AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {

            ListMenuObject listMenuObject = (ListMenuObject) activeNode
                    .getMenuObject();
            if (listMenuObject != null) {
                List<StaticListMenuObject> list;
                List<String> vList;
                String str;
                if (listMenuObject.getAvailableListMenuObjects().size() > 0) {
                    list = listMenuObject.getAvailableListMenuObjects();
                    vList = new ArrayList<String>(
                            list.size());
                } else {
                    list = listMenuObject.getListMenuObjects();
                    vList = new ArrayList<String>(
                            list.size());

                }
                for (int j = 0; j < list.size(); j++) {

                    str = list.get(j).getStringId();
                    String translation = mTvDataManager.getTranslation(str);
                    // A missing or empty translation falls back to the part of the string id after
                    // the last dot, so an id ending in ".warm" gives "warm". An id with no dot is
                    // used whole, because lastIndexOf returns -1 and substring starts at 0.
                    if (translation == null || translation.isEmpty()) {
                        int prev = str.lastIndexOf(".");
                        translation = str.substring(prev + 1);
                    }
                    vList.add(translation);
                }

                return vList;
            }
        }
        return null;
    }

    /**
     * Builds labels in the same way as getModeData() but for a named mode found by context instead
     * of the active index; FOLLOW_COLOR falls back to the lounge-light node. It returns an empty
     * list, not null, when the node is missing or its menu object is not a list.
     */
    public List<String> getModeData(AMBILIGHT_FOLLOW_MODES mode) {

        TLog.i(LOG, "getModeData(AMBILIGHT_FOLLOW_MODES mode): " + mode);
        int index = -1;
        switch (mode) {
            case FOLLOW_VIDEO:
                index = findNodeIndex("ambilight_follow_video");
                break;
            case FOLLOW_AUDIO:
                index = findNodeIndex("ambilight_follow_audio");
                break;
            case FOLLOW_COLOR:
                index = findNodeIndex("ambilight_follow_color");
                // When follow color is absent, lounge light is tried instead.
                if (index == -1) {
                    index = findNodeIndex("ambilight_lounge_light");
                }
                break;
            default:
                break;
        }

        TLog.d(LOG, "getModeData: nodeIndex = " + index);
        if (mAmbilightModes.size() > 0 && index >= 0) {
            AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(index);

            TLog.i(LOG, "getModeData(): activeNode: " + activeNode.getContext() + " " + (activeNode.getMenuObject() instanceof ListMenuObject));

            if (activeNode.getMenuObject() instanceof ListMenuObject) {
                ListMenuObject listMenuObject = (ListMenuObject)activeNode.getMenuObject();
                if (listMenuObject != null) {
                    List<StaticListMenuObject> list;
                    List<String> vList;
                    String str;
                    if (listMenuObject.getAvailableListMenuObjects().size() > 0) {
                        list = listMenuObject.getAvailableListMenuObjects();
                        vList = new ArrayList<String>(
                                list.size());
                    } else {
                        list = listMenuObject.getListMenuObjects();
                        vList = new ArrayList<String>(
                                list.size());

                    }
                    for (int j = 0; j < list.size(); j++) {

                        str = list.get(j).getStringId();
                        String translation = mTvDataManager.getTranslation(str);
                        TLog.d(LOG, "stringId=" + str + " str=" + translation);
                        if (translation == null || translation.isEmpty()) {
                            int prev = str.lastIndexOf(".");
                            translation = str.substring(prev + 1);
                        }
                        vList.add(translation);
                    }

                    return vList;
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Position of the saved last mode, or -1 when none was saved; a saved mode that is no longer
     * in the list maps to 0 through getNodeIndex.
     */
    public int getLastSetModeSubIndex() {
        String mode = mLastSentConfiguration.getMode();
        if (mode != null) {
            TLog.i(LOG, "reverting back to old settings: " + mode);
            return getNodeIndex(mode);
        }
        return -1;
    }

    /**
     * Restores the saved state, then posts the mode and notifies the UI. A saved custom
     * configuration moves the active index down to at most the follow-color position (2), marks
     * that node custom and sends the stored configuration as it is; a saved index of 4 therefore
     * becomes 2. A saved stock preset posts that preset position again. With no saved mode, the
     * follow-video node is chosen when available and preset 0 is posted. The active index is set
     * before postFollowColorPreset because that method reads it.
     */
    private void revertBackToOldSettings() {
        String mode = mLastSentConfiguration.getMode();
        if (mode != null) {
            TLog.d(LOG, " revertBackToOldSettings reverting back to old settings: "
                    + mode);
            mActiveNodeIndex = getNodeIndex(mode);
            if (mLastSentConfiguration.isCustom()) {
                if (mActiveNodeIndex > AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
                    mActiveNodeIndex = AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal();
                }
                ((ListMenuObject) mAmbilightModes.get(mActiveNodeIndex).getMenuObject())
                        .setCustom(true);
                sendCurrentConfiguration(mLastSetColorValues);
            } else {
                postFollowColorPreset(mLastSentConfiguration.getPresetPosition());
            }
        } else {
            TLog.d(LOG,
                    " revertBackToOldSettings last settings are null, reverting back to follow video");
            if (mTvDataManager != null) {
                AmbilightNode followVideo = mTvDataManager
                        .getNode("ambilight_follow_video");
                if (followVideo != null && followVideo.isAvailable()) {
                    mActiveNodeIndex = getNodeIndex("ambilight_follow_video");
                } else {
                    AmbilightNode followVideo_proj = mTvDataManager
                            .getNode("ambilight_follow_video_projection");
                    if (followVideo_proj != null && followVideo_proj.isAvailable()) {
                        mActiveNodeIndex = getNodeIndex("ambilight_follow_video");
                    }
                }
            }

            postFollowColorPreset(0);
        }
        postMode(mActiveNodeIndex);

        mCb.onSettingsFetched(mActiveNodeIndex);
    }

    /**
     * Linear search by context string that returns the first match.
     */
    public int getNodeIndex(String context) {
        TLog.i(LOG, "getNodeIndex : " + context);
        for (int i = 0; i < mAmbilightModes.size(); i++) {
            if (mAmbilightModes.get(i).getContext().equals(context)) {
                return i;
            }
        }
        // Returns 0 when no context matches. Callers therefore cannot tell "absent" apart from
        // "first entry"; findNodeIndex returns -1 in that case.
        return 0;
    }

    /**
     * Turns getNodeIndex's fallback of 0 into -1 by checking that the entry at the returned index
     * really has the requested context; an empty list also gives -1.
     */
    private int findNodeIndex(String context) {
        int index = getNodeIndex(context);
        return (index < mAmbilightModes.size()
                && mAmbilightModes.get(index).getContext().equals(context)) ? index : -1;
    }

    /**
     * Returns false when the TV has not reported a configuration. When the TV's and the last-set
     * configuration are both audio, or both color, they are compared with equals. Any other
     * pairing, including a null last-set configuration, counts as different. Example: the TV in
     * follow color while the last one sent was audio gives true.
     */
    private boolean checkForDifferentConfiguration() {
        TLog.d(LOG, " checkForDifferentConfiguration inside currentConfiguration: ");
        if (mCurrentConfiguration != null) {
            boolean isDifferent = false;
            boolean isAudioConfig = (mCurrentConfiguration instanceof FollowAudioAmbilightConfiguration
                    && (mLastSetColorValues instanceof FollowAudioAmbilightConfiguration));
            boolean isColorConfig = (mCurrentConfiguration instanceof FollowColorAmbilightConfiguartion)
                    && (mLastSetColorValues instanceof FollowColorAmbilightConfiguartion);
            if (isAudioConfig) {
                isDifferent = !mCurrentConfiguration.equals(mLastSetColorValues);
            } else if (isColorConfig) {
                FollowColorAmbilightConfiguartion currentColorValues = (FollowColorAmbilightConfiguartion) mCurrentConfiguration;
                FollowColorAmbilightConfiguartion lastSetColorValues = (FollowColorAmbilightConfiguartion) mLastSetColorValues;
                ColorSettings currentColorSettings = currentColorValues.getColorSettings();
                ColorSettings lastSetColorSettings = lastSetColorValues.getColorSettings();

                TLog.d(LOG, "checkForDifferentConfiguration current config: " + mCurrentConfiguration.getStyleName() +
                        " color values h,s,b: " + currentColorSettings.getColor().getHue() + " " +
                        currentColorSettings.getColor().getSaturation() + " " +
                        currentColorSettings.getColor().getBrightness() +
                        " delta h s b : " + currentColorSettings.getColorDelta().getHue() + " "
                        + currentColorSettings.getColorDelta().getSaturation() + " " +
                        currentColorSettings.getColorDelta().getBrightness());
                TLog.d(LOG, " checkForDifferentConfigurationlast set  config: " + mLastSetColorValues.getStyleName() +
                        " color values h,s,b: " + lastSetColorSettings.getColor().getHue() + " " +
                        lastSetColorSettings.getColor().getSaturation() + " " +
                        lastSetColorSettings.getColor().getBrightness() +
                        " delta h s b : " + lastSetColorSettings.getColorDelta().getHue() + " "
                        + lastSetColorSettings.getColorDelta().getSaturation() + " " +
                        lastSetColorSettings.getColorDelta().getBrightness());

                isDifferent = !mCurrentConfiguration.equals(mLastSetColorValues);
                TLog.d(LOG, " checkForDifferentConfiguration isDifferent Value : " + isDifferent);
            } else {
                isDifferent = true;
                TLog.d(LOG, " checkForDifferentConfiguration different configurations: ");
            }
            return isDifferent;
        } else {
            return false;
        }
    }

    /**
     * Returns the working color settings, which storage restores and the change handlers modify.
     * They are not necessarily what the TV reports.
     */
    public ColorSettings getLastSetColorSettings() {
        return mColorSettings;
    }

    public AudioSettings getLastSetAudioSettings() {
        return mAudioSettings;
    }

    /**
     * Without the TV's configuration, follow-app cannot be confirmed, so that mode falls back to
     * the saved settings; other modes are reported as fetched.
     */
    @Override
    public void onCurrentConfigurationFailed(int errorCode) {
        TLog.w(LOG, " Error: GetCurrent Configuration has failed");
        if (isCurrentModeFollowApp()) {
            mFollowAppOn = false;
            revertBackToOldSettings();
        } else {
            mCb.onSettingsFetched(mActiveNodeIndex);
        }
    }

    @Override
    public void onCurrentConfigurationSent() {
        TLog.i(LOG, "config sent saving in database");
    }

    /**
     * Maps each supported style to the mode context used as its key in mStylesData; styles other
     * than video, audio, color and off are ignored, and repeated replies overwrite earlier
     * entries. The current-configuration request is made only after this map is filled.
     */
    @Override
    public void onSupportedStylesRecieved(
            List<AmbilightSupportedStyleData> supportedStyles) {
        TLog.i(LOG, "supported styles received: ");
        for (AmbilightSupportedStyleData data : supportedStyles) {
            switch (data.getStyleName()) {
                case FOLLOW_VIDEO:
                    mStylesData.put("ambilight_follow_video", data);
                    break;
                case FOLLOW_AUDIO:
                    mStylesData.put("ambilight_follow_audio", data);
                    break;
                case FOLLOW_COLOR:
                    mStylesData.put("ambilight_follow_color", data);
                    break;
                case OFF:
                    mStylesData.put("ambilight_off", data);
                    break;
                default:
                    break;

            }
        }
        getCurrentConfiguration();
    }


    /**
     * Local ids of 1000 and above are matched directly; lower values are app message ids decoded
     * through MessageID. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what >= 1000) {
            switch (msg.what) {
                case FOLLOW_TV_COLORS:
                    break;

                default:
                    break;
            }
        } else {

            switch (MessageID.getID(msg.what)) {
                case POWER_STATE_CHANGED:

                    TLog.i(LOG, " TVC_POWER_STATE_CHANGED");
                    break;
                case SETTINGS_DATA_CHANGED:
                    TLog.i(LOG, "settings Data Changed");
                    refreshData();
                    break;
                case AMBILIGHT_STATE_CHANGED:
                    TLog.i(LOG, "ambilight state changed");
                    // The payload is cast to boolean, so senders of this message must attach a
                    // Boolean.
                    boolean isAmbilightOn = (boolean) msg.obj;
                    if (isAmbilightOn) {
                        mCb.onFetchingStatusStarted();
                        fetchAmbilightSettings();
                    } else {
                        if (mActivity != null) {
                            // Reported only while an activity is attached, that is, between start
                            // and stop.
                            mCb.onLoungeModeOff("");
                        }

                    }
                    break;
                case ADM_TV_CAPABILITY_ADDED:
                    TLog.i(LOG, "ADM_TV_CAPABILITY_ADDED");
                    AppDevice device = null;
                    if (msg.obj != null && msg.obj instanceof AppDevice) {
                        device = (AppDevice) msg.obj;
                    }
                    // Only the selected device, as the same object, counts. Its return removes the
                    // pending wake-up timeout, which wakeUpAndSetAmbilight posted with the
                    // MessageID ordinal as the Handler's what value.
                    if (device != null && AppUtils.isSameObjectReference(device, mSelectedDevice)) {
                        TLog.i(LOG, "Selected TV is on");
                        if (mHandler != null) {
                            mHandler.removeMessages(MessageID.TRYING_TO_WAKE_UP.ordinal());
                        }
                        mTryingToWakeUp = false;
                        mCb.onFetchingStatusStarted();

                    } else {
                        TLog.i(LOG, "Not selected TV");
                    }

                    break;
                case MENU_SETTINGS_FETCHED: {
                    TLog.i(LOG, "menu settings fetched");
                    // The manager is read from the device again before rebuilding, so the fetch
                    // uses the device's current service instance.
                    if (mSelectedDevice != null) {
                        mTvDataManager = (TvDataManager) mSelectedDevice
                                .getService(DeviceServiceType.TV_DATA_MANAGER);
                        fetchAmbilightSettings();
                    }
                }
                    break;

                case MENU_SETTINGS_FETCH_FAILED:
                    TLog.i(LOG, "settings fetch failed");
                    if(mActivity != null) {
                        mCb.onError(mActivity.getResources().getString(R.string.hue_info_fetch_failed));
                    }
                default:
                    break;

            }

        }

        return false;
    }

    /**
     * Rebuilds the mode list from scratch and clears follow-app. Modes are reported only while the
     * TV's ambilight is on; with no manager, it only signals that a fetch has started.
     */
    private void refreshData() {
        mAmbilightModes.clear();
        mFollowAppOn = false;
        getAmbilightSettings();
        if (mTvDataManager != null) {
            if (mTvDataManager.isAmbilightOn()) {
                if (getNumberOfAvailableModes() > 0) {
                    TLog.i(LOG, "modes greater than zero");
                    mCb.onSettingsFetched(mActiveNodeIndex);

                } else {
                    TLog.i(LOG, "Number of available modes is zero");
                    mCb.onError(mActivity.getResources().getString(R.string.hue_info_fetch_failed));
                }
            } else {
                TLog.i(LOG, "AMbilight not on");
            }
        } else {
            TLog.w(LOG, "TVDATA Manager is null");
            if (mCb != null) {
                mCb.onFetchingStatusStarted();
            }

        }

    }


    /**
     * Reports ambilight as on when there is no manager.
     */
    public boolean isAmbilightOn() {
        if (mTvDataManager != null) {
            return mTvDataManager.isAmbilightOn();
        }
        return true;
    }


    /**
     * Get Mode Name using the index position of the Mode data in
     * mAmbilightModes
     */
    public String getContext(int index) {

        // Indices of -1, or at or beyond the list size, give null.
        if (index < mAmbilightModes.size() && index != -1) {
            return mAmbilightModes.get(index).getContext();
        }
        return null;
    }


    /**
     * Scales 0 to 255 down to 0 to 10 with integer division: 128 gives 1280 / 255 = 5, and 255
     * gives 10.
     */
    private static int getMappedSpeed(int speed) {
        //standard rage= 0-255
        //mapped range= 0-10
        return (speed * MAPPED_SPEED_RANGE) / STANDARD_SPEED_RANGE;
    }


    /**
     * Sets the custom flag on a mode's preset list; any position at or above the follow-color
     * position (2) is redirected to that position. The logging block records details only when the
     * given position does not hold a list menu object. The cast below needs a list menu object at
     * the final position.
     */
    public void setCustomMode(int position, boolean val) {
        boolean isListMenuObject = mAmbilightModes.get(position).getMenuObject() instanceof AmbilightParsingUtility.ListMenuObject;
        if (!isListMenuObject) {
            TLog.d(LOG, "setCustomMode: modePosition=" + position + " val=" + val);
            TLog.d(LOG, "get = " + mAmbilightModes.get(position));
            TLog.d(LOG, "menuObject = " + mAmbilightModes.get(position).getMenuObject());
        }
        position = (position >= AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) ? AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal() : position;
        ListMenuObject listMenuObject = (ListMenuObject) mAmbilightModes.get(position)
                .getMenuObject();
        if (listMenuObject != null) {
            listMenuObject.setCustom(val);
        }
    }


    /**
     * Returns the preset index to highlight for a mode. For a custom list this is the number of
     * available presets, the index just past them; otherwise it is the list's current position.
     * Example: 5 available presets with custom set gives 5. Non-list nodes, an empty mode list and
     * lookup errors all give 0.
     */
    public int getCurrentPresetValue(int modePosition) {
        if (!mAmbilightModes.isEmpty()) {
            try {
                TLog.i(LOG, "getCurrentPresetValue: mode pos=" + modePosition + " " + mAmbilightModes.get(modePosition).getMenuObject());
                if (mAmbilightModes.get(modePosition).getMenuObject() instanceof AmbilightParsingUtility.ListMenuObject) {
                    ListMenuObject listMenuObject = (ListMenuObject) mAmbilightModes.get(modePosition)
                            .getMenuObject();
                    if (listMenuObject.isCustom()) {//Lastly selected preset by the user
                        return listMenuObject.getAvailableListMenuObjects().size();
                    } else {
                        return listMenuObject.getCurrentSetListPosition();
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return 0;

    }


    /**
     * Speed on the 0 to 10 scale from the TV's last reported configuration, but only when that is
     * a follow-color configuration; otherwise 0.
     */
    public int getCurrentSpeedValue() {

        ColorSettings colorSettings = null;

        if (mCurrentConfiguration != null) {
            if (AMBILIGHT_STYLES.FOLLOW_COLOR.equals(mCurrentConfiguration.getStyleName())) {

                colorSettings = (((FollowColorAmbilightConfiguartion) mCurrentConfiguration)
                        .getColorSettings());

            }
        }
        if (colorSettings != null) {
            return getMappedSpeed(colorSettings.getSpeed());
        }
        return 0;
    }

    /**
     * A device counts as online when it currently offers the JSON notification service.
     */
    public boolean isSelectedTvOnline() {
        TLog.i(LOG, "isSelectedTvOnline : " + mSelectedDevice);
        if (mSelectedDevice != null) {

            boolean isTvOnline = mSelectedDevice
                    .hasCapability(DeviceServiceType.JSON_NOTIFICATION);
            return isTvOnline;
        }
        return false;
    }


    /**
     * Marks a wake-up attempt, schedules the 45 s timeout message, tells the activity that a
     * complete power-on is not required, and sends the wake-up packet. After stop the handler is
     * null, so no timeout is scheduled, but the activity call still needs an attached activity.
     */
    public void wakeUpAndSetAmbilight() {
        TLog.i(LOG, "send magic packet to wake up TV");
        mTryingToWakeUp = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MessageID.TRYING_TO_WAKE_UP.ordinal(), WAKE_UP_DELAY);
        }
        mActivity.isCompletePowerOnRequired(false);
        new WoLanPacketSender(this, mSelectedDevice).startWakeUpOnTV();


    }

    /**
     * The packet sender's result callbacks leave all state unchanged; the device's return is seen
     * through ADM_TV_CAPABILITY_ADDED instead.
     */
    @Override
    public void onError(int error) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onWoLanPacketSendCompleted() {

    }


    /**
     * Called when the user takes control back from follow-app. It clears the flag and restores the
     * saved settings, which also posts the mode again and notifies the UI.
     */
    public void onTakeBackControl() {
        mFollowAppOn = false;
        revertBackToOldSettings();
    }

    /**
     * Unregisters with the same message list, drops any pending color poll, and detaches the
     * handler and the activity; the UI callback reference is kept.
     */
    public void stop() {
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        if (mHandler != null) {
            mHandler.removeMessages(FOLLOW_TV_COLORS);
        }

        mHandler = null;
        mActivity = null;
    }


    /**
     * Calculate the total number of available modes by ignoring the
     * FOLLOW_APP mode
     */
    private int getNumberOfAvailableModes() {
        // Nodes that are present but unavailable, such as follow flag or off, which are added
        // whenever they exist, are not counted.
        int count = 0;
        for (AmbilightNode node : mAmbilightModes) {
            if ((!node.getContext().equals("ambilight_follow_app"))
                    && (node.isAvailable())) {
                count++;
            }
        }
        return count;
    }


    /**
     * Falls back to 10 while the brightness slider is unknown.
     */
    public int getMaxBrightness() {
        return mBrightnessMenuObject != null ? mBrightnessMenuObject.getMaxVal() : 10;
    }

    /**
     * When the slider allows negative values it returns the width of the range, so min -5 and max
     * 5 give 10; otherwise it returns the max. It falls back to 10 without a slider.
     */
    public int getMaxSaturation() {
        return mSaturationMenuObject != null ? (mSaturationMenuObject.getMinVal() < 0 ? (Math.abs(mSaturationMenuObject.getMinVal()) + Math.abs
                (mSaturationMenuObject.getMaxVal())) : mSaturationMenuObject.getMaxVal()) : 10;
    }

    /**
     * Raw slider value, or 0 without a slider.
     */
    public int getCurrentBrightness() {
        return mBrightnessMenuObject != null ? mBrightnessMenuObject
                .getCurrentSettings().getCurrentValue() : 0;
    }

    /**
     * Shifted so the UI range starts at 0: min -5 and current 0 give 5. Returns -1 without a
     * slider.
     */
    public int getCurrentSaturation() {
        return mSaturationMenuObject != null ? mSaturationMenuObject
                .getCurrentSettings().getCurrentValue() - mSaturationMenuObject.getMinVal() : -1;
    }

    /**
     * Selects a preset for the active mode. The position is looked up in the available presets
     * first, and if it lies beyond them, in the full preset list. Example: with 3 available of 5
     * total, position 4 takes full-list entry 4, and position 5 does nothing. A preset that is
     * found turns ambilight on for the node, becomes the list's current value, is pushed with
     * updateNode and is saved as the last-sent state. Any exception, such as a non-list menu
     * object on the active node, is logged and swallowed.
     */
    public void postFollowColorPreset(int presetPosition) {
        try {
            if (!mAmbilightModes.isEmpty()) {
                AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes
                        .get(mActiveNodeIndex);
                TLog.i(LOG, "activeNode: " + activeNode.getContext() + " " + activeNode.getNodeId() + " " + activeNode);
                ListMenuObject listMenuObject = (ListMenuObject) activeNode
                        .getMenuObject();
                StaticListMenuObject enumObj;
                if (listMenuObject != null) {
                    if (presetPosition < listMenuObject
                            .getAvailableListMenuObjects().size()) {
                        enumObj = listMenuObject
                                .getAvailableListMenuObjects().get(presetPosition);
                        if (enumObj != null) {
                            mTvDataManager.updateAmbilight(true,
                                    activeNode.getNodeId());
                            listMenuObject.setCurrentSetValue(enumObj.getEnumId());
                            TLog.i(LOG, "current value set: " + enumObj.getEnumId());
                            updateNode(activeNode);
                            mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                            mLastSentConfiguration.setMode(activeNode.getContext());
                            // Read after setCurrentSetValue so the saved position reflects the new
                            // selection.
                            mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));

                            mLastSentConfiguration.setCustom(((ListMenuObject) activeNode
                                    .getMenuObject()).isCustom());

                            AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
                        } else {
                            TLog.w(LOG, "enumobject to be updated is null");
                        }
                    } else if (presetPosition < listMenuObject.getListMenuObjects().size()){
                        TLog.d(LOG, "postPreset: preset=" + presetPosition + " availableSize=" + listMenuObject.getAvailableListMenuObjects().size() + " ListStructSize=" + listMenuObject.getListMenuObjects().size());
                        enumObj = listMenuObject.getListMenuObjects().get(presetPosition);
                        TLog.d(LOG, "postPreset: enumObj=" + enumObj);
                        if (enumObj != null) {
                            mTvDataManager.updateAmbilight(true,
                                    activeNode.getNodeId());
                            listMenuObject.setCurrentSetValue(enumObj.getEnumId());
                            TLog.i(LOG, "current value set: " + enumObj.getEnumId());
                            updateNode(activeNode);
                            mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                            mLastSentConfiguration.setMode(activeNode.getContext());
                            mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                            mLastSentConfiguration.setCustom(((ListMenuObject) activeNode
                                    .getMenuObject()).isCustom());

                            AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
                        }

                    }
                } else {
                    TLog.e(LOG, "postFollowColorPreset: listMenuObject=" + listMenuObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCurrentCustomPresetIndex() {
        return mCurrentCustomModePresetIndex;
    }

    public void setCurrentCustomPresetIndex(int modesPosition) {
        mCurrentCustomModePresetIndex = modesPosition;
    }


    /**
     * Stores the bar first because getTvLayer reads it. It then converts the packed color to HSB
     * in the reused mColor, keeps the packed value for the RGB that getTvLayer needs, and zeroes
     * the delta before passing both on.
     */
    public void onSingleColorSelected(int newColor, AMBILIGHT_BARS bars) {
        setCurrentSelectedBar(bars);
        final HsbColor newOne = AmbilightUtils.colorToHsb(newColor);
        mColor.setHue(newOne.getHue());
        mColor.setSaturation(newOne.getSaturation());
        mColor.setBrightness(newOne.getBrightness());
        mColor.setOriginalColor(newColor);
        mColorDelta.setHue(0);
        mColorDelta.setSaturation(0);
        mColorDelta.setBrightness(0);
        onColorSettingsChanged(mColor, mColorDelta);
    }


    /**
     * Makes the mode at menuIndex active. When the mode changes, the old mode's custom flag is
     * cleared first. Then the index moves, the style node's current settings receive the node id,
     * and the last-sent state is saved. It needs the style node and a list menu object on the new
     * node. Any exception, including an out-of-range index, is logged and swallowed, and by then
     * the index may already have changed.
     */
    public void postMode(int menuIndex) {
        try {
            if (mAmbilightModes.size() > 0) {
                if (menuIndex != mActiveNodeIndex) {
                    setCustomMode(mActiveNodeIndex, false);
                }
                mActiveNodeIndex = menuIndex;
                AmbilightNode activeNode = mAmbilightModes.get(menuIndex);
                StaticParentNode parentNode = (StaticParentNode) mAmbilightStyle
                        .getMenuObject();
                CurrentParentNode currentParentNode = parentNode
                        .getCurrentSettings();

                if (currentParentNode != null) {
                    currentParentNode.setActiveNodeId(activeNode
                            .getNodeId());
                    TLog.i(LOG, "activeNodeId set: " + currentParentNode.getActiveNodeId());
                } else {
                    TLog.e(LOG, "postMode: currentParentNode=" + currentParentNode);
                }
                mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                mLastSentConfiguration.setMode(activeNode.getContext());
                mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                mLastSentConfiguration.setCustom(((ListMenuObject) activeNode
                        .getMenuObject()).isCustom());

                AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);

            } else {
                TLog.e(LOG, "postMode FAILED settings not dowloaded");
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public int getCurrentActiveNode() {
        return mActiveNodeIndex;
    }

    /**
     * Maps a follow mode to its list position by context. Unlike getModeData(mode), FOLLOW_COLOR
     * has no lounge-light fallback here, and a missing node is only logged.
     */
    public void postMode(AMBILIGHT_FOLLOW_MODES mode) {
        TLog.i(LOG, "postMode(AMBILIGHT_FOLLOW_MODES mode)::");
        int index = -1;
        switch (mode) {
            case FOLLOW_VIDEO:
                index = findNodeIndex("ambilight_follow_video");
                break;
            case FOLLOW_AUDIO:
                index = findNodeIndex("ambilight_follow_audio");
                break;
            case FOLLOW_COLOR:
                index = findNodeIndex("ambilight_follow_color");
                break;
            default:
                break;
        }
        if (index != -1) {
            postMode(index);
        } else {
            TLog.e(LOG, "PostMode failed nodeIndex" + index);
        }
    }

    /**
     * Writes the raw slider value into the brightness node and pushes it; a missing node or menu
     * object does nothing.
     */
    public void onBrightnessChanged(int value) {
        AmbilightNode node = mTvDataManager
                .getNode("ambilight_brightness");
        if (node != null) {
            StaticSliderNode menuObject = (StaticSliderNode) node
                    .getMenuObject();
            if (menuObject != null) {
                menuObject.getCurrentSettings().setCurrentValue(value);
                updateNode(node);
            }
        }

    }

    /**
     * Converts the 0-based UI value back to the slider scale by adding the minimum of
     * mSaturationMenuObject, cached in getAmbilightSettings: min -5 and UI value 5 give 0. It then
     * pushes the freshly read node.
     */
    public void onSaturationChanged(int value) {
        AmbilightNode node = mTvDataManager
                .getNode("ambilight_saturation");
        StaticSliderNode menuObject = (StaticSliderNode) node
                .getMenuObject();
        if ((menuObject) != null) {
            int currentValue = mSaturationMenuObject.getMinVal() + value;
            menuObject.getCurrentSettings().setCurrentValue(currentValue);
            updateNode(node);
        }

    }

    /**
     * The manager takes a list, so the single node is wrapped in one.
     */
    private void updateNode(AmbilightNode node) {
        List<AmbilightNode> list = new ArrayList<AmbilightNode>();
        list.add(node);
        mTvDataManager.updateNode(list);
    }

    /**
     * One async request for processed colors; the reply arrives in onTvAmbilightProcessedReceived.
     */
    public void fetchColors() {
        TvAmbilightProcessed tvAmbilightProcessed = new TvAmbilightProcessed(mSelectedDevice, this);
        tvAmbilightProcessed.getAsync();
    }

    /**
     * Reads only layer1. On each side the first entry is taken as the bottom and the last as the
     * top, so a side with one entry gives the same color for both. Missing sides stay null and are
     * passed on as null.
     */
    @Override
    public void onTvAmbilightProcessedReceived(Map<String, TvLayer> data) {
        TvLayer tvLayer = data.get("layer1");
        if (tvLayer != null) {
            List<TvColor> mLeftColor = tvLayer.getLeft();
            List<TvColor> mRightColor = tvLayer.getRight();

            TvColor leftBottomColor = null;
            TvColor leftTopColor = null;

            TvColor rightBottomColor = null;
            TvColor rightTopColor = null;


            if (mLeftColor != null) {
                int size = mLeftColor.size();
                leftBottomColor = mLeftColor.get(0);
                leftTopColor = mLeftColor.get(size - 1);
            }

            if (mRightColor != null) {
                int size = mRightColor.size();
                rightBottomColor = mRightColor.get(0);
                rightTopColor = mRightColor.get(size - 1);
            }
            setLeftRightColor(leftTopColor, rightBottomColor, leftBottomColor, rightTopColor);

        } else {
            TLog.w(LOG, "Layer1 color object is null");
        }

    }


    /**
     * If the left-top or right-bottom sample is pure black (0, 0, 0), the UI update is skipped;
     * otherwise the four corners go out in top-left, top-right, bottom-left, bottom-right order.
     * In both cases the poll message is queued again after FOLLOW_TV_COLORS_INTERVAL ms, and any
     * pending one is removed first so only one stays queued.
     */
    private void setLeftRightColor(TvColor leftTopColor, TvColor rightBottomColor, TvColor leftBottomColor, TvColor rightTopColor) {
        boolean leftColor = false;
        boolean rightColor = false;
        if (leftTopColor != null) {
            if (leftTopColor.getRed() == 0 && leftTopColor.getGreen() == 0 && leftTopColor.getBlue() == 0) {
                leftColor = true;
            }
        }
        if (rightBottomColor != null) {
            if (rightBottomColor.getRed() == 0 && rightBottomColor.getGreen() == 0 && rightBottomColor.getBlue() == 0) {
                rightColor = true;
            }
        }

        if (leftColor || rightColor) {
            TLog.i(LOG, "All colors zero, do not Update");
        } else {
            mCb.onColorsReceived(leftTopColor, rightTopColor, leftBottomColor, rightBottomColor);
        }
        if (mHandler != null) {
            mHandler.removeMessages(FOLLOW_TV_COLORS);
            mHandler.sendEmptyMessageDelayed(FOLLOW_TV_COLORS, FOLLOW_TV_COLORS_INTERVAL);
        }

    }


    /**
     * Applies an expert algorithm and speed to the active mode. algoIndex picks a name from the
     * active mode's supported-style algorithms, and valueOf turns it into the enum, so the name
     * must match a constant. Audio sends a new configuration without updating the last-set values.
     * Color also scales the speed up, records the configuration as last set and saves it as
     * custom. Other modes do nothing, and an active mode without style data is only logged.
     */
    public void onCurrentConfigurationParamsChanged(int algoIndex, int speed) {

        final String activeContext = mAmbilightModes.get(mActiveNodeIndex).getContext();
        if (mStylesData.get(activeContext) != null) {
            String algorithm =
                    mStylesData.get(activeContext).getAlgorithms().get(algoIndex);
            switch (activeContext) {
                case "ambilight_follow_audio":
                    FollowAudioAmbilightConfiguration audioConfig = new FollowAudioAmbilightConfiguration();
                    audioConfig.setStyleName(AMBILIGHT_STYLES.FOLLOW_AUDIO);
                    audioConfig.setExpert(true);
                    FollowAudioAmbilightConfiguration.FOLLOW_AUDIO_ALGORITHMS audioAlgo = FollowAudioAmbilightConfiguration.FOLLOW_AUDIO_ALGORITHMS
                            .valueOf(algorithm);
                    mAudioSettings.setAlgorithm(audioAlgo);
                    audioConfig.setAudioSettings(mAudioSettings);
                    sendCurrentConfiguration(audioConfig);
                    break;
                case "ambilight_follow_color":
                    FollowColorAmbilightConfiguartion lastConfig = new FollowColorAmbilightConfiguartion();
                    lastConfig.setStyleName(AMBILIGHT_STYLES.FOLLOW_COLOR);
                    lastConfig.setExpert(true);
                    FOLLOW_COLOR_ALGORITHMS colorAlgo = FOLLOW_COLOR_ALGORITHMS.valueOf(algorithm);
                    mColorSettings.setAlgorithm(colorAlgo);
                    // Speed example: UI value 5 becomes 5 * 255 / 10 = 127.
                    mColorSettings.setSpeed(mapSpeedValue(speed));
                    lastConfig.setColorSettings(mColorSettings);
                    sendCurrentConfiguration(lastConfig);
                    mLastSetColorValues = lastConfig;
                    TLog.i(LOG, "replace to follow Color Congis");

                    mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                    mLastSentConfiguration.setMode("ambilight_follow_color");
                    mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                    mLastSentConfiguration.setCustom(true);
                    AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
                    break;

                default:
                    break;
            }
        } else {
            TLog.w(LOG, "styles data for any context cant be null");
        }
    }

    /**
     * Sends a configuration to the TV; the reply goes to onCurrentConfigurationSent. When the
     * factory returns null, nothing is sent.
     */
    private void sendCurrentConfiguration(BaseAmbilightConfiguration configuration) {
        AmbilightCurrentConfiguration currentConfiguration = DeviceDiversityFactory
                .getAmbilightCurrentConfiguration(mSelectedDevice,
                        AmbilightHelper.this);
        if (currentConfiguration != null) {
            currentConfiguration.setAsync(configuration);
        }
    }

    /**
     * Updates the shared audio settings, wraps them in a new expert follow-audio configuration,
     * saves it as the custom last-sent state, and then sends it to the TV.
     */
    public void onAudioSettingChanged(HsbColor color, HsbColor colorDelta, int tuneIndex) {
        mAudioSettings.setTuning(tuneIndex);
        mAudioSettings.setColor(color);
        mAudioSettings.setColorDelta(colorDelta);
        FollowAudioAmbilightConfiguration lastConfig = new FollowAudioAmbilightConfiguration();
        lastConfig.setAudioSettings(mAudioSettings);
        lastConfig.setExpert(true);
        lastConfig.setStyleName(AMBILIGHT_STYLES.FOLLOW_AUDIO);
        mLastSetColorValues = lastConfig;
        TLog.i(LOG, "replace to follow AudioCongis");

        mLastSentConfiguration.setConfiguration(mLastSetColorValues);
        mLastSentConfiguration.setMode("ambilight_follow_audio");
        mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
        mLastSentConfiguration.setCustom(true);
        AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
        sendCurrentConfiguration(lastConfig);

    }

    /**
     * Runs only with a selected device. It stores color and delta in the shared color settings,
     * records and saves a custom follow-color configuration, and switches the TV to follow color.
     * It then sends a per-LED color layer through the cached-data request instead of through
     * sendCurrentConfiguration.
     */
    public void onColorSettingsChanged(HsbColor color, HsbColor colorDelta) {
        if (mSelectedDevice != null) {
            mColorSettings.setColor(color);
            mColorSettings.setColorDelta(colorDelta);
            FollowColorAmbilightConfiguartion lastConfig = new FollowColorAmbilightConfiguartion();
            lastConfig.setColorSettings(mColorSettings);
            lastConfig.setExpert(true);
            lastConfig.setStyleName(AMBILIGHT_STYLES.FOLLOW_COLOR);
            mLastSetColorValues = lastConfig;
            TLog.i(LOG, "replace to follow ColorCongis");

            mLastSentConfiguration.setConfiguration(mLastSetColorValues);
            mLastSentConfiguration.setMode("ambilight_follow_color");
            mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
            mLastSentConfiguration.setCustom(true);
            AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
            AmbilightUtils.setTVAmbilightMode(mSelectedDevice, AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR);
            TvAmbilightCached setCachedData = new TvAmbilightCached(mSelectedDevice, null);
            setCachedData.setAsync(getTvLayer(color));
        }
    }


    /**
     * Builds a layer1 map with one RGB entry per LED on the selected bar only. LED counts come
     * from the topology, or are 4 left, 4 right, 8 top and 8 bottom without one. Example: topology
     * left 6 with LEFT selected gives six copies of the color on the left side. RGB comes from the
     * original packed color, not from the HSB fields.
     */
    private Map<String, TvLayer> getTvLayer(HsbColor hsbColor) {
        Map<String, TvLayer> layersData = new HashMap<String, TvLayer>();
        TvLayer layer = new TvLayer();


        int r = android.graphics.Color.red(hsbColor.getOriginalColor());
        int g = android.graphics.Color.green(hsbColor.getOriginalColor());
        int b = android.graphics.Color.blue(hsbColor.getOriginalColor());
        int right = 4;
        int left = 4;
        int top = 8;
        int bottom = 8;

        if (mTvTopology != null) {
            left = mTvTopology.getLeft();
            right = mTvTopology.getRight();
            top = mTvTopology.getTop();
            bottom = mTvTopology.getBottom();
        }

        // Only the currently selected bar is filled with the color.
        switch (mCurrentSelectedBar) {
            case LEFT:
                for (int i = 0; i < left; i++) {
                    layer.getLeft().add(new TvColor(r, g, b));
                }
                break;
            case TOP:
                for (int i = 0; i < top; i++) {
                    layer.getTop().add(new TvColor(r, g, b));
                }
                break;
            case RIGHT:
                for (int i = 0; i < right; i++) {
                    layer.getRight().add(new TvColor(r, g, b));
                }
                break;
            case BOTTOM:
                for (int i = 0; i < bottom; i++) {
                    layer.getBottom().add(new TvColor(r, g, b));
                }
                break;
            default:

        }
        layersData.put("layer1", layer);
        return layersData;
    }


    /**
     * MappedSpeedValue = 0-10
     * <p>
     * Actual DefaultSpeedValue = 0-255
     */
    public static int mapSpeedValue(int speed) {
        // Scales up with integer arithmetic and raises 0 to 1: 0 gives 1, 5 gives 127 and 10 gives
        // 255.
        int value = (speed * STANDARD_SPEED_RANGE) / MAPPED_SPEED_RANGE;
        return (value == 0) ? 1 : value;
    }

    /**
     * True when the active index is the follow-color position (2) with a custom preset selected,
     * or when follow-app is active.
     */
    public boolean isCurrentCustomMode() {
        TLog.d(LOG, "activeNode==FollowColor: " + (getCurrentActiveNode() == AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) + " CustomPresetIndex=" + getCurrentCustomPresetIndex() + " followApp=" + isCurrentModeFollowApp());
        return ((getCurrentActiveNode() == AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal() && getCurrentCustomPresetIndex() != -1) || isCurrentModeFollowApp());
    }

    /**
     * Sets the custom preset index to the number of follow-color labels, which is the position
     * just past the stock presets.
     */
    public void setCustomPresetIndex() {
        List<String> palette = getModeData(AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR);
        if(palette != null) {
            setCurrentCustomPresetIndex(palette.size());
        }
    }

    public String getSelectedCustomMode() {
        return mSelectedCustomMode;
    }

    public void setSelectedCustomMode(String selectedMode) {
        mSelectedCustomMode = selectedMode;
    }

    // CHECK if ambilight is available in tv

    public boolean isAmbilightAvailable(){
        // Uses the engine's currently selected device, not the one taken over in start, and reads
        // no instance state, so it does not depend on start.
        AppDevice selectedDevice = AppEngine.getInstance().getSelectedDevice();
        if(selectedDevice != null) {
            TvDataManager dataManager = (TvDataManager)selectedDevice.getService(DeviceServiceType.TV_DATA_MANAGER);
            return dataManager.isAmbilightAvailable();
        }
        return false;
    }

    /**
     * @see TvDataManager#isLocalAlDataSaved(AppDevice)
     */
    public boolean isLocalAmbilightSaved(AppDevice device) {
      // Passes the call to the data manager, so a device must have been found in start.
      return mTvDataManager.isLocalAlDataSaved(device);
    }

}
