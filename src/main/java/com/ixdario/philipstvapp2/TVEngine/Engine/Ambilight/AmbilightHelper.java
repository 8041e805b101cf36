/*
 * Drives a TV's Ambilight from the app. It builds an ordered list of available mode nodes from the
 * selected device's TvDataManager, tracks which one is active, and sends mode, preset, slider and
 * expert color or audio changes back to the TV. Settings arrive through a chain of calls:
 * fetchAmbilightSettings rebuilds the modes and loads the last sent configuration, the
 * supported-styles reply triggers a current-configuration request, and that reply either reports
 * the settings or restores the last sent ones. A Handler registered with MessagePumpEngine
 * receives app-wide messages, plus a private timer message that keeps polling the processed TV
 * colors. Many changes are also written to a persisted last-sent record so they can be restored
 * later, and start or setSelectedDevice must run before any method that uses mTvDataManager.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Wolan.WoLanPacketSender;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightCached;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightData;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightProcessed;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvAmbilightSupportedStyles;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbilightHelper implements Handler.Callback, DeviceFunctions.AmbilightSupportedStylesControl.IAmbilightSupportedStyles, DeviceFunctions.AmbilightCurrentConfiguration.IAmbilightCurrentConfiguration, DeviceFunctions.ITvAmbilightProcessed.OnTvAmbilightProcessedReceived, DeviceFunctions.TvInputKey.TvInputKeyCallback, WoLanPacketSender.CompletionCallbak {

    private static final String LOG = AmbilightHelper.class.getSimpleName();
    /**
     * Delay in milliseconds between a processed-colors reply and the next poll; setLeftRightColor
     * schedules FOLLOW_TV_COLORS with it.
     */
    public static final int FOLLOW_TV_COLORS_INTERVAL = 1_000;
    private static final String LOUNGE_MODE = "lounge";
    /**
     * Speed scale on the app side; mapSpeedValue and getMappedSpeed convert between it and
     * STANDARD_SPEED_RANGE by integer ratio.
     */
    private static final int MAPPED_SPEED_RANGE = 10;
    private static final int STANDARD_SPEED_RANGE = 255;
    /**
     * Milliseconds wakeUpAndSetAmbilight waits before its TRYING_TO_WAKE_UP message fires; an
     * ADM_TV_CAPABILITY_ADDED message for the selected TV removes it first.
     */
    private static final long WAKE_UP_DELAY = 45_000L;

    /**
     * App messages the handler is registered for in start and setSelectedDevice, and unregistered
     * from in stop.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.SETTINGS_DATA_CHANGED,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
            MessagePumpEngine.MessageID.TRYING_TO_WAKE_UP,
            MessagePumpEngine.MessageID.MENU_SETTINGS_FETCH_FAILED,
            MessagePumpEngine.MessageID.MENU_SETTINGS_FETCHED,
            MessagePumpEngine.MessageID.AMBILIGHT_STATE_CHANGED,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.POWER_STATE_CHANGED
    };
    /**
     * Private message id kept at or above 1_000 so handleMessage routes it to its private branch
     * instead of through MessageID.getID.
     */
    private static final int FOLLOW_TV_COLORS = 1_001;
    /**
     * Reused HSB holders: onSingleColorSelected overwrites them on each call and passes the same
     * objects on to the color settings.
     */
    private final HsbColor mColor = new HsbColor();
    private final HsbColor mColorDelta = new HsbColor();
    private IAmbilightHelperCallbacks mCb;
    private AppDevice mSelectedDevice;
    private boolean mIsAmbiMusicDisabled = false;
    /**
     * Available mode nodes in the fixed order built by getAmbilightSettings; mActiveNodeIndex
     * indexes this list, and several methods compare indexes with AMBILIGHT_FOLLOW_MODES ordinals.
     */
    private final List<AmbilightParsingUtility.AmbilightNode> mAmbilightModes = new ArrayList<>();
    /**
     * Style parent node whose current settings hold the active node id that postMode writes.
     */
    private AmbilightParsingUtility.AmbilightNode mAmbilightStyle;
    /**
     * Supported-style data keyed by mode context string, filled in onSupportedStylesRecieved and
     * read by onCurrentConfigurationParamsChanged.
     */
    private final HashMap<String, TvAmbilightSupportedStyles.AmbilightSupportedStyleData> mStylesData = new HashMap<>();
    private AmbilightUtils.FollowAudioAmbilightConfiguration.AudioSettings mAudioSettings = new AmbilightUtils.FollowAudioAmbilightConfiguration.AudioSettings();
    private AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings mColorSettings = new AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings();
    /**
     * Persisted record of the last mode, preset position, custom flag and expert configuration
     * sent; it is replaced from storage in getAmbilightLastSentConfiguration and saved after each
     * change.
     */
    private AmbilightUtils.LastSentConfigurationValues mLastSentConfiguration = new AmbilightUtils.LastSentConfigurationValues();
    /**
     * Last expert configuration built locally; checkForDifferentConfiguration compares it with the
     * TV's current one.
     */
    private AmbilightUtils.BaseAmbilightConfiguration mLastSetColorValues = null;
    private TvDataManager mTvDataManager = null;
    /**
     * Configuration last reported by the TV in onCurrentConfigurationRecieved.
     */
    private AmbilightUtils.BaseAmbilightConfiguration mCurrentConfiguration;
    private boolean mFollowAppOn = false;
    /**
     * Set while a wake-up packet is pending and cleared when the selected TV reports its
     * capabilities again.
     */
    private boolean mTryingToWakeUp = false;
    /**
     * Slider nodes read in getAmbilightSettings; null means the TV offers no such setting, and the
     * getters then fall back to fixed defaults.
     */
    private AmbilightParsingUtility.StaticSliderNode mBrightnessMenuObject;
    private AmbilightParsingUtility.StaticSliderNode mSaturationMenuObject;
    private Handler mHandler = new Handler(this);
    /**
     * Index into mAmbilightModes of the active mode; it is reset to 0 by clearPreviousData.
     */
    private int mActiveNodeIndex = 0;
    private Topology mTvTopology = null;
    private int mCurrentSelectedColor = -1;
    /**
     * Selected custom preset position, where -1 means none is selected; isCurrentCustomMode and
     * setAmbilightOn check for -1.
     */
    private int mCurrentCustomModePresetIndex = -1;
    private String mSelectedCustomMode = null;
    private boolean isTvUnReachable = false;
    private AMBILIGHT_BARS mCurrentSelectedBar = AMBILIGHT_BARS.LEFT;

    /**
     * Registers the handler and adopts the engine's selected device. There are three cases: a
     * different device than before clears the per-device state and switches to it; no previous
     * device simply adopts it; the same device, or no device, keeps the current state.
     */
    public void start(IAmbilightHelperCallbacks callbacks) {
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
        mCb = callbacks;
        AppDevice tempDevice = AppEngine.getInstance().getSelectedDevice();
        // isSameObjectReference decides device identity here, so only a different object counts as
        // a device change.
        if (mSelectedDevice != null && tempDevice != null && !AppUtils.isSameObjectReference(tempDevice, mSelectedDevice)) {
            clearPreviousData();
            mSelectedDevice = tempDevice;
            mTvDataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        } else if (tempDevice != null && mSelectedDevice == null) {
            mSelectedDevice = tempDevice;
            mTvDataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        }
    }

    /**
     * Always clears the per-device state and starts loading the ambilight data stored in the
     * database for the new device; selectedDevice must not be null, since its service is read
     * directly.
     */
    public void setSelectedDevice(AppDevice selectedDevice) {
        clearPreviousData();
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
        mSelectedDevice = selectedDevice;
        mTvDataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        mTvDataManager.fetchAmbilightDatasFromDb();
    }

    /**
     * Resets only the index and topology state; the mode list and the stored configurations stay
     * until the next rebuild.
     */
    private void clearPreviousData() {
        mCurrentCustomModePresetIndex = -1;
        mActiveNodeIndex = 0;
        mTvTopology = null;
    }

    public AMBILIGHT_BARS getCurrentSelectedBar() {
        return mCurrentSelectedBar;
    }

    public void setCurrentSelectedBar(AMBILIGHT_BARS mCurrentSelectedBar) {
        this.mCurrentSelectedBar = mCurrentSelectedBar;
    }

    public void setCurrentSelectedColor(int mCurrentSelectedColor) {
        this.mCurrentSelectedColor = mCurrentSelectedColor;
    }

    public int getCurrentSelectedColor() {
        return mCurrentSelectedColor;
    }

    public boolean isTvUnReachable() {
        return isTvUnReachable;
    }

    public void setTvUnReachable(boolean tvUnReachable) {
        isTvUnReachable = tvUnReachable;
    }

    /**
     * Delegates to the data manager; mTvDataManager must already be set by start or
     * setSelectedDevice.
     */
    public void useDbSettingsValue() {
        mTvDataManager.useDbSettings();
    }

    /**
     * Order matters: the modes are rebuilt from local nodes, the persisted last-sent record is
     * loaded, and only then is the async style request issued, whose reply continues the chain
     * into getCurrentConfiguration.
     */
    public void fetchAmbilightSettings() {
        getAmbilightSettings();
        getAmbilightLastSentConfiguration();
        fetchStylesList();
    }

    /**
     * Async request for the TV's current configuration; the reply arrives in
     * onCurrentConfigurationRecieved or onCurrentConfigurationFailed. Nothing is requested when
     * the factory returns null for this device.
     */
    private void getCurrentConfiguration() {
        final DeviceFunctions.AmbilightCurrentConfiguration current = DeviceDiversityFactory.getAmbilightCurrentConfiguration(mSelectedDevice, this);
        if (current != null) {
            current.getAsync();
        }
    }

    /**
     * Loads the persisted last-sent record and seeds mColorSettings or mAudioSettings from it, so
     * later edits start from what was sent last; any other configuration type leaves both
     * unchanged.
     */
    private void getAmbilightLastSentConfiguration() {
        mLastSentConfiguration = AmbilightUtils.getAmbilightLastSentConfiguration();
        mLastSetColorValues = mLastSentConfiguration.getConfiguration();
        if (mLastSetColorValues instanceof AmbilightUtils.FollowColorAmbilightConfiguartion) {
            mColorSettings = ((AmbilightUtils.FollowColorAmbilightConfiguartion) mLastSetColorValues).getColorSettings();
        } else if (mLastSetColorValues instanceof AmbilightUtils.FollowAudioAmbilightConfiguration) {
            mAudioSettings = ((AmbilightUtils.FollowAudioAmbilightConfiguration) mLastSetColorValues).getAudioSettings();
        }
    }

    /**
     * Rebuilds mAmbilightModes from the data manager's nodes in a fixed order: follow video, video
     * projection, follow audio, follow color, lounge light, follow app, follow flag and off.
     * Absent nodes are skipped, then the style, brightness and saturation nodes are picked up and
     * the active index is set from the parser's active node id.
     */
    private void getAmbilightSettings() {
        TLog.d(LOG, "getAmbilightSettings");

        if (mTvDataManager != null) {
            // The list is cleared only when the context map has entries; otherwise the nodes found
            // below are appended to whatever the list already holds.
            if (!mTvDataManager.getContextToNodeIdMap().isEmpty()) {
                TLog.d(LOG, "mAmbilightModes.clear");
                mAmbilightModes.clear();
            }

            TLog.d(LOG, "getAmbilightSettings: follow_video node " + mTvDataManager.getNode("ambilight_follow_video"));
            if (mTvDataManager.getNode("ambilight_follow_video") != null) {
                AmbilightParsingUtility.AmbilightNode followVideo = mTvDataManager.getNode("ambilight_follow_video");
                TLog.d(LOG, "getAmbilightSettings: " + followVideo.getContext() + " avail=" + followVideo.isAvailable() + " data=" + followVideo.getData());
                if (followVideo.isAvailable()) {
                    TLog.i(LOG, "Follow video added");
                    mAmbilightModes.add(followVideo);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_proj node " + mTvDataManager.getNode("ambilight_follow_video_projection"));
            if (mTvDataManager.getNode("ambilight_follow_video_projection") != null) {
                AmbilightParsingUtility.AmbilightNode followVideoProjection = mTvDataManager.getNode("ambilight_follow_video_projection");
                if (followVideoProjection.isAvailable()) {
                    TLog.i(LOG, "video projection added");
                    mAmbilightModes.add(followVideoProjection);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_audio node " + mTvDataManager.getNode("ambilight_follow_audio"));
            // Follow audio is left out when mIsAmbiMusicDisabled is set or the node is absent; the
            // other modes don't depend on that flag.
            if (mIsAmbiMusicDisabled || mTvDataManager.getNode("ambilight_follow_audio") == null) {
                TLog.i(LOG, "AmbiMusic disabled");
            } else {
                AmbilightParsingUtility.AmbilightNode followAudio = mTvDataManager.getNode("ambilight_follow_audio");
                if (followAudio.isAvailable()) {
                    TLog.i(LOG, "audio added");
                    mAmbilightModes.add(followAudio);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_color node " + mTvDataManager.getNode("ambilight_follow_color"));
            if (mTvDataManager.getNode("ambilight_follow_color") != null) {
                AmbilightParsingUtility.AmbilightNode followColor = mTvDataManager.getNode("ambilight_follow_color");
                if (followColor.isAvailable()) {
                    TLog.i(LOG, "color added");
                    mAmbilightModes.add(followColor);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_color node " + mTvDataManager.getNode("ambilight_lounge_light"));
            if (mTvDataManager.getNode("ambilight_lounge_light") != null) {
                AmbilightParsingUtility.AmbilightNode loungeLight = mTvDataManager.getNode("ambilight_lounge_light");
                if (loungeLight.isAvailable()) {
                    TLog.i(LOG, "color added");
                    mAmbilightModes.add(loungeLight);
                }
            }

            TLog.d(LOG, "getAmbilightSettings: follow_app node " + mTvDataManager.getNode("ambilight_follow_app"));
            if (mTvDataManager.getNode("ambilight_follow_app") != null) {
                AmbilightParsingUtility.AmbilightNode followApp = mTvDataManager.getNode("ambilight_follow_app");
                // Here the availability check only guards the log line, so the follow-app node is
                // added whenever it exists; getNumberOfAvailableModes excludes it from its count.
                if (followApp.isAvailable())
                    TLog.i(LOG, "Follow app added");
                mAmbilightModes.add(followApp);
            }

            TLog.d(LOG, "getAmbilightSettings: follow_flag node " + mTvDataManager.getNode("ambilight_follow_flag"));
            if (mTvDataManager.getNode("ambilight_follow_flag") != null) {
                AmbilightParsingUtility.AmbilightNode followFlag = mTvDataManager.getNode("ambilight_follow_flag");
                if (followFlag.isAvailable())
                    TLog.i(LOG, "Follow flag added");
                mAmbilightModes.add(followFlag);
            }

            TLog.d(LOG, "getAmbilightSettings: ambilight off node " + mTvDataManager.getNode("ambilight_off"));
            if (mTvDataManager.getNode("ambilight_off") != null) {
                AmbilightParsingUtility.AmbilightNode ambilightOff = mTvDataManager.getNode("ambilight_off");
                if (ambilightOff.isAvailable())
                    TLog.i(LOG, "ambilight off added");
                mAmbilightModes.add(ambilightOff);
            }

            TLog.i(LOG, "Modes array: " + mAmbilightModes.size());
            mAmbilightStyle = mTvDataManager.getNode("ambilight_style");
            TLog.i(LOG, "mAmbilightStyle: " + mAmbilightStyle);
            // Must run after the list is complete, because it stores a position in
            // mAmbilightModes; it leaves mActiveNodeIndex unchanged when no node matches.
            determineActiveNode(AmbilightParsingUtility.getActivenodeId());
            AmbilightParsingUtility.AmbilightNode brightnessObj = mTvDataManager.getNode("ambilight_brightness");
            if (brightnessObj != null) {
                // The cast assumes the brightness node carries a StaticSliderNode menu object.
                mBrightnessMenuObject = (AmbilightParsingUtility.StaticSliderNode) brightnessObj.getMenuObject();

            }
            AmbilightParsingUtility.AmbilightNode saturationObj = mTvDataManager.getNode("ambilight_saturation");
            if (saturationObj != null) {
                mSaturationMenuObject = (AmbilightParsingUtility.StaticSliderNode) saturationObj.getMenuObject();

            }
        }
    }

    /**
     * Async request whose reply lands in onSupportedStylesRecieved; nothing is requested when the
     * factory returns null.
     */
    private void fetchStylesList() {
        final DeviceFunctions.AmbilightSupportedStylesControl ambilightSupportedStyles = DeviceDiversityFactory.getAmbilightSupportedStyles(mSelectedDevice, this);
        if (ambilightSupportedStyles != null) {
            ambilightSupportedStyles.getAsync();
        }
    }

    /**
     * Linear search by node id. For example, with ids [10, 12, 15] and an activeNodeId of 12, the
     * index is set to 1; with 99, the index keeps its old value.
     */
    private void determineActiveNode(int activeNodeId) {
        TLog.i(LOG, "activeNodeId: " + activeNodeId);
        for (int i = 0; i < mAmbilightModes.size(); i++) {
            AmbilightParsingUtility.AmbilightNode currentNode = mAmbilightModes.get(i);
            int currentNodeId = currentNode.getNodeId();
            if (currentNodeId == activeNodeId) {
                TLog.i(LOG, "Active currentNode:at:  " + i + " name: " + currentNode.getContext());
                mActiveNodeIndex = i;
                return;
            }
        }
    }

    /**
     * When turning on, the TV is switched on only if it is off, then the active mode is posted
     * again and, unless a custom preset is selected, the current preset is sent again. Turning off
     * only sends the off state. A data fetch is started afterwards if the settings are not yet
     * marked updated.
     */
    public void setAmbilightOn(boolean isOn) {
        TLog.i(LOG, "setAmbilightOn: " + isOn);
        if (mTvDataManager != null) {
            if (isOn) {
                if (!mTvDataManager.isAmbilightOn()) {
                    mTvDataManager.setAmbilight(isOn);
                }
                postMode(getCurrentActiveNode());
                if (getCurrentCustomPresetIndex() == -1) {
                    postFollowColorPreset(getCurrentPresetValue(getCurrentActiveNode()), null);
                }
            } else {
                mTvDataManager.setAmbilight(false);
            }
        }
        // Runs after the block above, so a call made before settings are loaded still posts
        // whatever mode state exists and then triggers the fetch.
        if (isOn && mCb != null && mTvDataManager != null && !isSettingUpdated()) {
            mCb.onFetchingStatusStarted();
            startFetchingData();
        }
    }

    /**
     * Notifies that fetching started and then runs the same path as startFetchingData.
     */
    private void onTvAndAmbilightBothOn() {
        TLog.i(LOG, "OnTvAndAmbilightBothOn");
        if (mCb != null) {
            mCb.onFetchingStatusStarted();
        }
        startFetchingData();
    }

    /**
     * The topology request always goes out first and completes asynchronously. If the settings are
     * marked updated, the modes are rebuilt and reported at once; if their fetch failed, an error
     * is reported; otherwise nothing is reported here, and the MENU_SETTINGS_FETCHED or
     * MENU_SETTINGS_FETCH_FAILED cases of handleMessage handle those messages when they arrive.
     */
    public void startFetchingData() {
        TLog.i(LOG, "inside startFecthingData");
        fetchAmbilightTopology();
        if (mTvDataManager.isSettingUpdated()) {
            TLog.i(LOG, "settings updated fetching ambilight status");
            fetchAmbilightSettings();
            // A list holding only the follow-app node still counts as zero available modes, so it
            // takes the error branch.
            if (getNumberOfAvailableModes() > 0) {
                if (mCb != null) {
                    mCb.onSettingsFetched(mActiveNodeIndex);
                }
            } else {
                AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_1");
                TLog.i(LOG, "Number of available modes is zero from start fetching data");
                if (mCb != null) {
                    mCb.onError(PTASdk.getPTAContext().getString(R.string.pta_hue_info_fetch_failed));
                }
            }
        } else if (mTvDataManager.isSettingsFetchFailed()) {
            TLog.i(LOG, "settings fetch failed");
            if (mCb != null) {
                mCb.onError(PTASdk.getPTAContext().getString(R.string.pta_hue_info_fetch_failed));
            }

        }
    }

    /**
     * Fetches the TV's LED topology asynchronously. A non-null result is stored and announced with
     * AS_TOPOLOGY_FETCHED; a null result is ignored silently; an error is announced with
     * AS_TOPOLOGY_FETCH_FAILED and traced to analytics.
     */
    public void fetchAmbilightTopology() {
        final DeviceFunctions.ITvAmbilightTopology ambilightTopology = DeviceDiversityFactory.getAmbilightTopology(mSelectedDevice, new DeviceFunctions.ITvAmbilightTopology.IOnTvAmbilightToplogyListener() {
            @Override
            public void onTvAmbilightTopologyReceived(Topology topology) {
                TLog.d(LOG, "Topology fetch success.");
                if (topology != null) {
                    mTvTopology = topology;
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AS_TOPOLOGY_FETCHED, true);
                }

            }

            @Override
            public void onTvAmbilightTopologyError(int errorCode) {
                TLog.d(LOG, "Topology fetch failed errorCode:" + errorCode);
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AS_TOPOLOGY_FETCH_FAILED);
                AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings", null, null, "ambilight_fetch_error_2");
            }
        });
        if (ambilightTopology != null) {
            ambilightTopology.getAsync();
        }
    }

    /**
     * Lazily falls back to the topology JSON stored in preferences when none has been fetched. A
     * parse error or a null parse result leaves the field null, so callers must handle a null
     * return; getTvLayer has its own fixed fallback sizes.
     */
    public Topology getTopology() {
        if (mTvTopology == null) {
            TLog.i(LOG, "mTopOlogy=null");
            String topOlogyJs = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_TOPOLOGY_VALUE);
            if (topOlogyJs != null) {
                TLog.i(LOG, "topOlogyJs=" + topOlogyJs);

                try {
                    JSONObject jsonObject = new JSONObject(topOlogyJs);
                    Topology topology = AmbilightParsingUtility.parseTopology(jsonObject);
                    if (topology != null) {
                        setTvTopology(topology);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mTvTopology;
    }

    public void setTvTopology(Topology mTvTopology) {
        this.mTvTopology = mTvTopology;
    }

    public boolean isSettingUpdated() {
        return mTvDataManager.isSettingUpdated();
    }

    public boolean isSettingsAvailableFromDb() {
        return mTvDataManager.isSettingsAvailableFromDb();
    }

    public boolean isSettingsFetchFailed() {
        return mTvDataManager.isSettingsFetchFailed();
    }

    public void downloadAmbilightDataFromTv() {
        mTvDataManager.downloadAmbilightDataFromTv();
    }

    /**
     * Stores the TV's configuration and decides, in checkAndSetFollowApp, whether follow-app stays
     * on or the last settings are restored.
     */
    @Override
    public void onCurrentConfigurationRecieved(AmbilightUtils.BaseAmbilightConfiguration currentConfiguration) {
        TLog.i(LOG, "OnCurrentConfiguration recieved:");
        mCurrentConfiguration = currentConfiguration;
        checkAndSetFollowApp();
    }

    /**
     * In follow-app mode, a TV configuration that differs from the last one sent turns follow-app
     * on and notifies the UI; an equal one, or no configuration at all, restores the last
     * settings. In any other mode the settings are reported, or an error is reported if no mode is
     * available.
     */
    private void checkAndSetFollowApp() {
        if (isCurrentModeFollowApp()) {
            //check and set follow with last
            boolean isStartFollowApp = checkForDifferentConfiguration();
            if (isStartFollowApp) {
                mFollowAppOn = true;
                if (mCb != null) {
                    mCb.onFollowAppEnabled();
                }
            } else {
                revertBackToOldSettings();
            }

        } else {
            if (getNumberOfAvailableModes() > 0) {
                if (mCb != null) {
                    mCb.onSettingsFetched(mActiveNodeIndex);
                }
            } else {
                TLog.w(LOG, "Number of available modes is zero check later");
                if (mCb != null) {
                    mCb.onError(PTASdk.getPTAContext().getResources().getString(R.string.pta_hue_info_fetch_failed));
                }
            }
        }
    }

    /**
     * Returns the context string of the active node, or "" when the list is empty; an index
     * outside the list throws inside the try and also yields "".
     */
    public String getCurrentMode() {
        TLog.i(LOG, "getCurrentMode():mActiveNodeIndex=" + mActiveNodeIndex);
        try {
            if (mAmbilightModes != null && mAmbilightModes.size() > 0) {
                AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
                TLog.i(LOG, "activeNode: " + activeNode.getContext());
                return activeNode.getContext();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isCurrentModeFollowApp() {
        if ("ambilight_follow_app".equals(getCurrentMode())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCurrentModeFollowFlag() {
        if ("ambilight_follow_flag".equals(getCurrentMode())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCurrentAmbilightOff() {
        if ("ambilight_off".equals(getCurrentMode())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Number of entries the active mode offers. Indexes up to the FOLLOW_COLOR ordinal count their
     * available list items, with stored custom modes added at exactly that ordinal; index 3 counts
     * the follow-color list plus custom modes; any other index counts as 1. For example, active
     * index 2 with 5 available presets and 3 saved custom modes gives 8.
     */
    public int getModeSize() {
        if (!mAmbilightModes.isEmpty()) {
            int scanLevelOnStateSize = 0;

            AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
            TLog.i(LOG, "getModeSize(): activeNode: " + activeNode.getContext() + ",mActiveNodeIndex=" + mActiveNodeIndex);
            TLog.i(LOG, "getModeSize: menuObject=" + activeNode.getMenuObject());
            if (mActiveNodeIndex <= AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
                // The cast assumes the nodes at these first positions carry a ListMenuObject.
                AmbilightParsingUtility.ListMenuObject listMenuObjects = (AmbilightParsingUtility.ListMenuObject) activeNode.getMenuObject();
                List<AmbilightParsingUtility.StaticListMenuObject> availableListMenuObjects = listMenuObjects.getAvailableListMenuObjects();
                scanLevelOnStateSize = availableListMenuObjects.size();
                if (mActiveNodeIndex == AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
                    scanLevelOnStateSize += getCustomModoSize();
                }
            } else if (mActiveNodeIndex == 3) {
                // Follow color presets plus the saved custom modes
                AmbilightParsingUtility.AmbilightNode followColorNode = mAmbilightModes.get(AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal());
                AmbilightParsingUtility.ListMenuObject listMenuObjects = (AmbilightParsingUtility.ListMenuObject) followColorNode.getMenuObject();
                List<AmbilightParsingUtility.StaticListMenuObject> followColorListMenuObjects = listMenuObjects.getAvailableListMenuObjects();
                scanLevelOnStateSize = followColorListMenuObjects.size() + getCustomModoSize();
            } else {
                scanLevelOnStateSize = 1;
            }
            return scanLevelOnStateSize;
        } else {
            return 0;
        }
    }

    /**
     * Counts the rows returned by the database manager's getAllCustomModes; it is 0 when the
     * engine or its database manager is missing.
     */
    public int getCustomModoSize() {
        int customMOdeSize = 0;
        AppEngine appEngine = AppEngine.getInstance();
        if (appEngine != null && appEngine.getDataBaseManager() != null) {
            List<?> custModes = AppEngine.getInstance().getDataBaseManager().getAllCustomModes();
            customMOdeSize = custModes.size();
            TLog.i(LOG, "custModes.size=" + custModes.size());
        }
        return customMOdeSize;
    }

    /**
     * Labels for the active mode's list items, only for indexes up to the FOLLOW_COLOR ordinal,
     * otherwise null. The available items are used, or all items if none are available. A missing
     * translation falls back to the text after the last dot of the string id, so "a.b.c" gives "c"
     * and "abc" (no dot, lastIndexOf -1 + 1 = 0) gives "abc".
     */
    public List<String> getModeData() {
        AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
        TLog.i(LOG, "getModeData(): activeNode: " + activeNode.getContext());
        if (mActiveNodeIndex <= AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
            AmbilightParsingUtility.ListMenuObject listMenuObject = (AmbilightParsingUtility.ListMenuObject) activeNode.getMenuObject();
            if (listMenuObject == null) return null;
            List<AmbilightParsingUtility.StaticListMenuObject> subListMenuObjects;
            List<String> strings;
            if (listMenuObject.getAvailableListMenuObjects().size() > 0) {
                subListMenuObjects = listMenuObject.getAvailableListMenuObjects();
                strings = new ArrayList<>(subListMenuObjects.size());
            } else {
                subListMenuObjects = listMenuObject.getListMenuObjects();
                strings = new ArrayList<>(subListMenuObjects.size());
            }
            for (int i = 0; i < subListMenuObjects.size(); i++) {
                String context = subListMenuObjects.get(i).getStringId();
                String str = mTvDataManager.getTranslation(context);
                if (str == null || str.isEmpty()) {
                    str = context.substring(context.lastIndexOf(".") + 1);
                }
                strings.add(str);
            }
            return strings;
        }
        return null;
    }

    /**
     * Same labels as getModeData() but for a named mode instead of the active one; it returns an
     * empty list rather than null when the mode or its list is missing.
     */
    public List<String> getModeData(AMBILIGHT_FOLLOW_MODES mode) {
        TLog.i(LOG, "getModeData(AMBILIGHT_FOLLOW_MODES mode): " + mode);
        int activeNodeIndex = -1;
        switch (mode) {
            case FOLLOW_VIDEO:
                activeNodeIndex = getNodeIndex("ambilight_follow_video");
                break;
            case FOLLOW_AUDIO:
                activeNodeIndex = getNodeIndex("ambilight_follow_audio");
                break;
            case FOLLOW_COLOR:
                activeNodeIndex = getNodeIndex("ambilight_follow_color");
                // getNodeIndex returns 0 both for a missing context and for one at position 0, so
                // either case tries lounge light next, which also gives 0 if it is absent.
                if (activeNodeIndex == 0) {
                    activeNodeIndex = getNodeIndex("ambilight_lounge_light");
                }
                break;
        }
        TLog.d(LOG, "getModeData: nodeIndex = " + activeNodeIndex);
        if (mAmbilightModes.size() > 0 && activeNodeIndex >= 0) {
            AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(activeNodeIndex);
            TLog.i(LOG, "getModeData(): activeNode: " + activeNode.getContext() + " " + (activeNode.getMenuObject() instanceof AmbilightParsingUtility.ListMenuObject));
            if (activeNode.getMenuObject() instanceof AmbilightParsingUtility.ListMenuObject) {
                AmbilightParsingUtility.ListMenuObject listMenuObject = (AmbilightParsingUtility.ListMenuObject) activeNode.getMenuObject();
                if (listMenuObject == null) {
                    return new ArrayList<>();
                }
                List<AmbilightParsingUtility.StaticListMenuObject> subListMenuObjects;
                List<String> strings;
                if (listMenuObject.getAvailableListMenuObjects().size() > 0) {
                    subListMenuObjects = listMenuObject.getAvailableListMenuObjects();
                    strings = new ArrayList<>(subListMenuObjects.size());
                } else {
                    subListMenuObjects = listMenuObject.getListMenuObjects();
                    strings = new ArrayList<>(subListMenuObjects.size());
                }
                for (int i = 0; i < subListMenuObjects.size(); i++) {
                    String context = subListMenuObjects.get(i).getStringId();
                    String str = mTvDataManager.getTranslation(context);
                    TLog.d(LOG, "stringId=" + context + " str=" + str);

                    if (str == null || str.isEmpty()) {
                        str = context.substring(context.lastIndexOf(".") + 1);
                    }
                    strings.add(str);
                }
                return strings;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Position of the last sent mode in the current list, or -1 when nothing was sent; an unknown
     * context maps to 0 through getNodeIndex.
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
     * Restores the last sent mode. A custom one is clamped to the follow-color index, has its list
     * marked custom and has the last expert configuration sent again; a preset one has its saved
     * preset position posted. With no record, follow video's index is chosen and preset 0 is
     * posted. postMode then runs with the same index, so the custom flag set here survives,
     * because postMode clears it only when the index changes.
     */
    private void revertBackToOldSettings() {
        String mode = mLastSentConfiguration.getMode();
        if (mode != null) {
            TLog.d(LOG, " revertBackToOldSettings reverting back to old settings: " + mode);
            mActiveNodeIndex = getNodeIndex(mode);
            if (mLastSentConfiguration.isCustom()) {
                // Custom settings live under follow color, so any later index is pulled back to
                // that ordinal; for example, 4 becomes 2.
                if (mActiveNodeIndex > AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
                    mActiveNodeIndex = AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal();
                }
                // The cast assumes the follow-color node carries a ListMenuObject.
                AmbilightParsingUtility.ListMenuObject listMenuObject = (AmbilightParsingUtility.ListMenuObject) mAmbilightModes.get(mActiveNodeIndex).getMenuObject();
                listMenuObject.setCustom(true);
                sendCurrentConfiguration(mLastSetColorValues);
            } else {
                postFollowColorPreset(mLastSentConfiguration.getPresetPosition(), null);
            }

        } else {
            TLog.d(LOG, " revertBackToOldSettings last settings are null, reverting back to follow video");
            if (mTvDataManager != null) {
                AmbilightParsingUtility.AmbilightNode followVideo = mTvDataManager.getNode("ambilight_follow_video");
                if (followVideo != null && followVideo.isAvailable()) {
                    mActiveNodeIndex = getNodeIndex("ambilight_follow_video");
                } else {
                    AmbilightParsingUtility.AmbilightNode followVidProj = mTvDataManager.getNode("ambilight_follow_video_projection");
                    if (followVidProj != null && followVidProj.isAvailable()) {
                        mActiveNodeIndex = getNodeIndex("ambilight_follow_video");
                    }
                }
            }
            postFollowColorPreset(0, null);
        }
        postMode(mActiveNodeIndex);
        if (mCb != null) {
            mCb.onSettingsFetched(mActiveNodeIndex);
        }
    }

    /**
     * Returns the index of the mode node with the given context, or 0 if there is none.
     */
    @SuppressWarnings("WeakerAccess")
    public int getNodeIndex(String node) {
        TLog.i(LOG, "getNodeIndex : " + node);
        // Context strings are compared with equals, so a node whose getContext returns null throws
        // here.
        for (int i = 0; i < mAmbilightModes.size(); i++) {
            AmbilightParsingUtility.AmbilightNode ambilightNode = mAmbilightModes.get(i);
            if (ambilightNode.getContext().equals(node)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns true when the TV's configuration is not the one sent last. A null TV configuration
     * gives false; mismatched kinds, for example a follow-audio configuration on the TV against a
     * follow-color one sent last, give true; matching kinds are compared with equals, with the
     * color case also logging both HSB values and deltas.
     */
    private boolean checkForDifferentConfiguration() {
        TLog.d(LOG, " checkForDifferentConfiguration inside currentConfiguration: ");
        boolean isStartFollowApp = false;
        if (mCurrentConfiguration != null) {
            boolean isFollowAudio = mCurrentConfiguration instanceof AmbilightUtils.FollowAudioAmbilightConfiguration && mLastSetColorValues instanceof AmbilightUtils.FollowAudioAmbilightConfiguration;
            boolean isFollowColor = mCurrentConfiguration instanceof AmbilightUtils.FollowColorAmbilightConfiguartion && mLastSetColorValues instanceof AmbilightUtils.FollowColorAmbilightConfiguartion;
            if (!isFollowAudio && !isFollowColor) {
                //case not handled
                TLog.d(LOG, " checkForDifferentConfiguration different configurations: ");
                isStartFollowApp = true;
            } else if (isFollowAudio) {
                isStartFollowApp = !mCurrentConfiguration.equals(mLastSetColorValues);
            } else {
                AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings current = ((AmbilightUtils.FollowColorAmbilightConfiguartion) mCurrentConfiguration).getColorSettings();
                AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings last = ((AmbilightUtils.FollowColorAmbilightConfiguartion) mLastSetColorValues).getColorSettings();
                TLog.d(LOG, "checkForDifferentConfiguration current config: " + mCurrentConfiguration.getStyleName() + " color values h,s,b: "
                        + current.getColor().getHue() + " " + current.getColor().getSaturation() + " " + current.getColor().getBrightness()
                        + " delta h s b : " + current.getColorDelta().getHue() + " " + current.getColorDelta().getSaturation() + " " + current.getColorDelta().getBrightness());
                TLog.d(LOG, " checkForDifferentConfigurationlast set  config: " + mLastSetColorValues.getStyleName() + " color values h,s,b: "
                        + last.getColor().getHue() + " " + last.getColor().getSaturation() + " " + last.getColor().getBrightness()
                        + " delta h s b : " + last.getColorDelta().getHue() + " " + last.getColorDelta().getSaturation() + " " + last.getColorDelta().getBrightness());
                isStartFollowApp = !mCurrentConfiguration.equals(mLastSetColorValues);
                TLog.d(LOG, " checkForDifferentConfiguration isDifferent Value : " + isStartFollowApp);
            }
        }
        return isStartFollowApp;
    }

    /**
     * These return the settings objects seeded from the last-sent record or updated by later
     * edits; they are live objects that later edits keep changing.
     */
    public AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings getLastSetColorSettings() {
        return mColorSettings;
    }

    public AmbilightUtils.FollowAudioAmbilightConfiguration.AudioSettings getLastSetAudioSettings() {
        return mAudioSettings;
    }

    /**
     * Without a TV configuration, follow-app mode is dropped and the last settings restored; other
     * modes just report the settings already built.
     */
    @Override
    public void onCurrentConfigurationFailed(int errorCode) {
        TLog.w(LOG, " Error: GetCurrent Configuration has failed");
        if (isCurrentModeFollowApp()) {
            mFollowAppOn = false;
            revertBackToOldSettings();
        } else {
            if (mCb != null) {
                mCb.onSettingsFetched(mActiveNodeIndex);
            }
        }
    }

    @Override
    public void onCurrentConfigurationSent() {
        TLog.i(LOG, "config sent saving in database");
    }

    /**
     * Maps each supported style to the context key used in mStylesData; styles without a mapping
     * are dropped, and a repeated style overwrites the earlier entry. The current-configuration
     * request is sent only after this mapping, so onCurrentConfigurationParamsChanged can find
     * style data once the configuration arrives.
     */
    @Override
    public void onSupportedStylesRecieved(List<TvAmbilightSupportedStyles.AmbilightSupportedStyleData> supportedStyles) {
        TLog.i(LOG, "supported styles received: ");

        for (TvAmbilightSupportedStyles.AmbilightSupportedStyleData styles : supportedStyles) {
            switch (styles.getStyleName()) {
                case FOLLOW_VIDEO:
                    mStylesData.put("ambilight_follow_video", styles);
                    break;
                case FOLLOW_AUDIO:
                    mStylesData.put("ambilight_follow_audio", styles);
                    break;
                case FOLLOW_COLOR:
                    mStylesData.put("ambilight_follow_color", styles);
                    break;
                case OFF:
                    mStylesData.put("ambilight_off", styles);
                    break;
                default:
                    break;
            }
        }
        //Once we have the styles data we should fetch the current configuration
        getCurrentConfiguration();
    }

    @Override
    public boolean handleMessage(Message msg) {
        MessagePumpEngine.MessageID id;
        if (msg.what >= 1_000) {
            // Private message ids: FOLLOW_TV_COLORS fetches the TV colors again
            if (msg.what == FOLLOW_TV_COLORS) {
                // Part of the polling loop: fetchColors leads to onTvAmbilightProcessedReceived,
                // which reschedules this message, so polling continues only while replies keep
                // arriving.
                fetchColors();
            }
        } else {
            id = MessagePumpEngine.MessageID.getID(msg.what);
            switch (id) {
                case POWER_STATE_CHANGED:
                    TLog.i(LOG, " TVC_POWER_STATE_CHANGED");
                    break;
                case SETTINGS_DATA_CHANGED:
                    TLog.i(LOG, "settings Data Changed");
                    refreshData();
                    break;
                case AMBILIGHT_STATE_CHANGED:
                    TLog.i(LOG, "ambilight state changed");
                    // The message object must be a Boolean here, because it is unboxed directly.
                    final boolean isOn = (boolean) msg.obj;
                    if (isOn) {
                        if (mCb != null) {
                            mCb.onFetchingStatusStarted();
                        }
                        fetchAmbilightSettings();
                    }
                    // onLoungeModeOff is sent with an empty string whether the state turned on or
                    // off.
                    if (mCb != null) {
                        mCb.onLoungeModeOff("");
                    }
                    break;
                case ADM_TV_CAPABILITY_ADDED:
                    TLog.i(LOG, "ADM_TV_CAPABILITY_ADDED");
                    AppDevice addedDevice = null;
                    if (msg.obj != null && msg.obj instanceof AppDevice) {
                        addedDevice = (AppDevice) msg.obj;
                    }
                    // Only the exact selected device object counts; then the pending wake-up
                    // timeout is removed and the wake-up flag cleared.
                    if (addedDevice != null && AppUtils.isSameObjectReference(addedDevice, mSelectedDevice)) {
                        TLog.i(LOG, "Selected TV is on");
                        if (mHandler != null) {
                            mHandler.removeMessages(MessagePumpEngine.MessageID.TRYING_TO_WAKE_UP.ordinal());
                        }
                        mTryingToWakeUp = false;
                        if (mCb != null) {
                            mCb.onFetchingStatusStarted();
                        }

                    } else {
                        TLog.i(LOG, "Not selected TV");
                    }
                    break;
                case MENU_SETTINGS_FETCHED:
                    TLog.i(LOG, "menu settings fetched");
                    if (mSelectedDevice != null) {
                        // The data manager is read from the device again before rebuilding, so the
                        // rebuild uses whatever service the device now returns.
                        mTvDataManager = (TvDataManager) mSelectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                        fetchAmbilightSettings();
                    }
                    break;
                case MENU_SETTINGS_FETCH_FAILED:
                    AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_2");
                    TLog.i(LOG, "settings fetch failed");
                    if (mCb != null) {
                        mCb.onError(PTASdk.getPTAContext().getResources().getString(R.string.pta_hue_info_fetch_failed));
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Unlike getAmbilightSettings, this always clears the list first and also drops follow-app
     * mode before rebuilding; with modes present it only refreshes the topology and reports
     * nothing itself.
     */
    private void refreshData() {
        mAmbilightModes.clear();
        mFollowAppOn = false;
        getAmbilightSettings();
        if (mTvDataManager != null) {
            if (getNumberOfAvailableModes() > 0) {
                TLog.i(LOG, "modes greater than zero");
                fetchAmbilightTopology();
            } else {
                TLog.i(LOG, "Number of available modes is zero");
                if (mCb != null) {
                    mCb.onError(PTASdk.getPTAContext().getResources().getString(R.string.pta_hue_info_fetch_failed));
                }

            }
        } else {
            TLog.w(LOG, "TVDATA Manager is null");
            if (mCb != null) {
                mCb.onFetchingStatusStarted();
            }
        }

    }

    /**
     * Treats a missing data manager as on.
     */
    public boolean isAmbilightOn() {

        return mTvDataManager == null || mTvDataManager.isAmbilightOn();
    }

    /**
     * Returns null for -1 or an index past the end of the list.
     */
    public String getContext(int index) {
        if (index < mAmbilightModes.size() && index != -1) {
            return mAmbilightModes.get(index).getContext();
        }
        return null;
    }

    /**
     * Converts a TV speed back to the app scale with integer division. For example, 102 gives 10 *
     * 102 / 255 = 4, and 1 gives 0.
     */
    private static int getMappedSpeed(int speed) {
        return MAPPED_SPEED_RANGE * speed / STANDARD_SPEED_RANGE;
    }

    /**
     * Sets or clears the custom flag on a mode's list; any position at or past the FOLLOW_COLOR
     * ordinal is clamped to it, since custom values belong to follow color. The logging runs only
     * when the node at the unclamped position has no ListMenuObject.
     */
    public void setCustomMode(int modesPosition, boolean isCustom) {
        if (!(mAmbilightModes.get(modesPosition).getMenuObject() instanceof AmbilightParsingUtility.ListMenuObject)) {
            TLog.d(LOG, "setCustomMode: modePosition=" + modesPosition + " val=" + isCustom);
            TLog.d(LOG, "get = " + mAmbilightModes.get(modesPosition));
            TLog.d(LOG, "menuObject = " + mAmbilightModes.get(modesPosition).getMenuObject());
        }
        if (modesPosition >= AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal()) {
            modesPosition = AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal();
        }

        final AmbilightParsingUtility.ListMenuObject listMenuObject = (AmbilightParsingUtility.ListMenuObject) mAmbilightModes.get(modesPosition).getMenuObject();
        if (listMenuObject != null) {
            listMenuObject.setCustom(isCustom);
        }
    }


    /**
     * Preset position of a mode: a custom list returns its available count, which is the slot just
     * after the presets (5 presets give 5); otherwise it returns the list's current position. It
     * returns 0 for an empty list, a non-list node or a bad index.
     */
    public int getCurrentPresetValue(int parentStateNode) {
        if (!mAmbilightModes.isEmpty()) {
            try {
                TLog.i(LOG, "getCurrentPresetValue: mode pos=" + parentStateNode + " " + mAmbilightModes.get(parentStateNode).getMenuObject());
                if (mAmbilightModes.get(parentStateNode).getMenuObject() instanceof AmbilightParsingUtility.ListMenuObject) {
                    AmbilightParsingUtility.ListMenuObject listMenuObject = (AmbilightParsingUtility.ListMenuObject) mAmbilightModes.get(parentStateNode).getMenuObject();
                    if (listMenuObject.isCustom()) {
                        List<AmbilightParsingUtility.StaticListMenuObject> availableListMenuObjects = listMenuObject.getAvailableListMenuObjects();
                        return availableListMenuObjects.size();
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
     * Speed from the TV's follow-color configuration, converted to the app scale; it is 0 for any
     * other style or when no configuration has arrived.
     */
    public int getCurrentSpeedValue() {
        int value = 0;
        if (mCurrentConfiguration != null && AmbilightUtils.AMBILIGHT_STYLES.FOLLOW_COLOR.equals(mCurrentConfiguration.getStyleName())) {
            AmbilightUtils.FollowColorAmbilightConfiguartion configuartion = (AmbilightUtils.FollowColorAmbilightConfiguartion) mCurrentConfiguration;
            AmbilightUtils.FollowColorAmbilightConfiguartion.ColorSettings colorSettings = configuartion.getColorSettings();
            if (colorSettings != null) {
                value = getMappedSpeed(colorSettings.getSpeed());
            }
        }
        return value;
    }

    /**
     * Uses the JSON_NOTIFICATION capability of the selected device as the online signal; with no
     * device it reports offline.
     */
    public boolean isSelectedTvOnline() {
        TLog.i(LOG, "isSelectedTvOnline : " + mSelectedDevice);
        if (mSelectedDevice != null) {
            return mSelectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
        } else {
            return false;
        }
    }

    /**
     * Schedules the wake-up timeout before sending the packet, so the timeout is pending even if
     * the reply is immediate; ADM_TV_CAPABILITY_ADDED for this device removes it.
     */
    public void wakeUpAndSetAmbilight() {
        TLog.i(LOG, "send magic packet to wake up TV");
        mTryingToWakeUp = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MessagePumpEngine.MessageID.TRYING_TO_WAKE_UP.ordinal(), WAKE_UP_DELAY);
        }
        WoLanPacketSender wakeUpPairing = new WoLanPacketSender(this, mSelectedDevice);
        wakeUpPairing.startWakeUpOnTV();
    }

    /**
     * Leaves follow-app mode and re-applies the last settings sent from the app.
     */
    public void onTakeBackControl() {
        mFollowAppOn = false;
        revertBackToOldSettings();
    }

    /**
     * Unregisters from the message pump and drops any pending poll. Because mHandler becomes null,
     * setLeftRightColor stops rescheduling, which ends the color polling loop.
     */
    public void stop() {
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        if (mHandler != null) {
            mHandler.removeMessages(FOLLOW_TV_COLORS);
        }
        mHandler = null;
    }


    /**
     * Counts available nodes other than follow app; refreshData, startFetchingData and
     * checkAndSetFollowApp report an error when this is 0.
     */
    private int getNumberOfAvailableModes() {
        int availableModes = 0;
        for (int i = 0; i < mAmbilightModes.size(); i++) {
            AmbilightParsingUtility.AmbilightNode ambilightNode = mAmbilightModes.get(i);
            if (!ambilightNode.getContext().equals("ambilight_follow_app")) {
                if (ambilightNode.isAvailable()) {
                    availableModes++;
                }
            }
        }
        return availableModes;
    }

    public boolean isBrightnessSupport() {
        return mBrightnessMenuObject != null;
    }

    public boolean isSaturationSupport() {
        return mSaturationMenuObject != null;
    }

    /**
     * With no slider node, brightness and saturation fall back to a range of 0 to 10.
     */
    public int getMinBrightness() {
        if (mBrightnessMenuObject != null)
            return mBrightnessMenuObject.getMinVal();
        else
            return 0;
    }

    public int getMaxBrightness() {
        if (mBrightnessMenuObject != null) {
            return mBrightnessMenuObject.getMaxVal();
        } else
            return 10;
    }

    public int getMaxSaturation() {
        if (mSaturationMenuObject != null) {
            return mSaturationMenuObject.getMaxVal();
        } else
            return 10;
    }

    public int getMinSaturation() {
        if (mSaturationMenuObject != null) {
            return mSaturationMenuObject.getMinVal();
        } else
            return 0;
    }

    public int getCurrentBrightness() {
        if (mBrightnessMenuObject != null) {
            return mBrightnessMenuObject.getCurrentSettings().getCurrentValue();
        } else
            return 0;
    }

    /**
     * Returns the saturation offset from its minimum, to match onSaturationChanged; for example,
     * min 2 and current 7 give 5. It returns -1 when there is no saturation node.
     */
    public int getCurrentSaturation() {
        if (mSaturationMenuObject != null) {
            return mSaturationMenuObject.getCurrentSettings().getCurrentValue() - mSaturationMenuObject.getMinVal();
        } else
            return -1;
    }

    /**
     * Sends a preset of the active mode. A position inside the available items uses that item;
     * otherwise the full list is tried at the same position, for example available size 0, full
     * size 4 and progress 2 uses full item 2. The TV is switched on for the node, the list's
     * current enum id is set, the node is sent with updateNode, and the last-sent record is saved.
     * A position beyond both lists does nothing, and any exception is caught and printed.
     */
    public void postFollowColorPreset(int progress, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings updateSettingsCallback) {
        try {
            if (!mAmbilightModes.isEmpty()) {
                AmbilightParsingUtility.AmbilightNode activeNode = mAmbilightModes.get(mActiveNodeIndex);
                TLog.i(LOG, "activeNode: " + activeNode.getContext() + " " + activeNode.getNodeId() + " " + activeNode);
                AmbilightParsingUtility.ListMenuObject listMenuObject = (AmbilightParsingUtility.ListMenuObject) activeNode.getMenuObject();
                AmbilightParsingUtility.StaticListMenuObject staticListMenuObject = null;
                if (listMenuObject != null) {
                    if (progress < listMenuObject.getAvailableListMenuObjects().size()) {
                        staticListMenuObject = listMenuObject.getAvailableListMenuObjects().get(progress);
                        if (staticListMenuObject != null) {
                            mTvDataManager.updateAmbilight(true, activeNode.getNodeId());
                            listMenuObject.setCurrentSetValue(staticListMenuObject.getEnumId());
                            TLog.i(LOG, "current value set: " + staticListMenuObject.getEnumId());
                            updateNode(activeNode, updateSettingsCallback);
                            // Saved after updateNode so the stored preset position reflects the
                            // enum value just set.
                            mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                            mLastSentConfiguration.setMode(activeNode.getContext());
                            mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                            mLastSentConfiguration.setCustom(((AmbilightParsingUtility.ListMenuObject) activeNode.getMenuObject()).isCustom());
                            AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
                        } else {
                            TLog.w(LOG, "enumobject to be updated is null");
                        }
                    } else {
                        if (progress < listMenuObject.getListMenuObjects().size()) {
                            TLog.d(LOG, "postPreset: preset=" + progress + " availableSize=" +
                                    listMenuObject.getAvailableListMenuObjects().size() + " ListStructSize=" + listMenuObject.getListMenuObjects().size());
                            staticListMenuObject = listMenuObject.getListMenuObjects().get(progress);
                            TLog.d(LOG, "postPreset: enumObj=" + staticListMenuObject);
                            if (staticListMenuObject != null) {
                                mTvDataManager.updateAmbilight(true, activeNode.getNodeId());
                                listMenuObject.setCurrentSetValue(staticListMenuObject.getEnumId());
                                TLog.i(LOG, "current value set: " + staticListMenuObject.getEnumId());
                                updateNode(activeNode, updateSettingsCallback);
                                mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                                mLastSentConfiguration.setMode(activeNode.getContext());
                                mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                                mLastSentConfiguration.setCustom(((AmbilightParsingUtility.ListMenuObject) activeNode.getMenuObject()).isCustom());
                                AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
                            }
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

    /**
     * -1 means no custom preset is selected; setCustomPresetIndex stores the position just after
     * the follow-color presets.
     */
    public int getCurrentCustomPresetIndex() {
        return mCurrentCustomModePresetIndex;
    }

    public void setCurrentCustomPresetIndex(int mCurrentCustomModePresetIndex) {
        this.mCurrentCustomModePresetIndex = mCurrentCustomModePresetIndex;
    }

    /**
     * Builds a single-color expert setting: the HSB of the chosen color plus its ARGB value (used
     * by getTvLayer), with a zero delta so no color spread is applied, and sends it for the given
     * bar.
     */
    public void onSingleColorSelected(int selectedColor, AMBILIGHT_BARS aLbar) {
        setCurrentSelectedBar(aLbar);
        HsbColor mColorHSB = AmbilightUtils.colorToHsb(selectedColor);
        mColor.setHue(mColorHSB.getHue());
        mColor.setSaturation(mColorHSB.getSaturation());
        mColor.setBrightness(mColorHSB.getBrightness());
        mColor.setOriginalColor(selectedColor);
        //Only one single color is required
        mColorDelta.setHue(0);
        mColorDelta.setSaturation(0);
        mColorDelta.setBrightness(0);
        onColorSettingsChanged(mColor, mColorDelta);
    }

    /**
     * Switches the active mode by list position. A different position first clears the custom flag
     * of the old mode. The node id is written into the style node's current settings and the
     * last-sent record is saved. postMode itself makes no TV call; it changes only this in-memory
     * state and the stored record. An empty list only logs, and exceptions such as a non-list node
     * are caught.
     */
    public void postMode(int position) {
        try {
            if (mAmbilightModes.size() > 0) {
                if (position != mActiveNodeIndex) {
                    setCustomMode(mActiveNodeIndex, false);
                }
                mActiveNodeIndex = position;

                AmbilightParsingUtility.AmbilightNode node = mAmbilightModes.get(mActiveNodeIndex);
                AmbilightParsingUtility.StaticParentNode activeState = (AmbilightParsingUtility.StaticParentNode) mAmbilightStyle.getMenuObject();
                AmbilightParsingUtility.CurrentParentNode currentParentNode = activeState.getCurrentSettings();
                if (currentParentNode != null) {
                    currentParentNode.setActiveNodeId(node.getNodeId());
                    TLog.i(LOG, "activeNodeId set: " + currentParentNode.getActiveNodeId());
                } else {
                    TLog.e(LOG, "postMode: currentParentNode=" + currentParentNode);
                }
                mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                mLastSentConfiguration.setMode(node.getContext());
                mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                mLastSentConfiguration.setCustom(((AmbilightParsingUtility.ListMenuObject) node.getMenuObject()).isCustom());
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
     * Maps a follow mode to its list position and posts it; since getNodeIndex gives 0 for a
     * missing context, a missing mode posts position 0. The index stays -1 only if the mode
     * matches no case.
     */
    public void postMode(AMBILIGHT_FOLLOW_MODES modes) {
        TLog.i(LOG, "postMode(AMBILIGHT_FOLLOW_MODES mode)::");
        int activeNodeIndex = -1;
        switch (modes) {
            case FOLLOW_VIDEO:
                activeNodeIndex = getNodeIndex("ambilight_follow_video");
                break;
            case FOLLOW_AUDIO:
                activeNodeIndex = getNodeIndex("ambilight_follow_audio");
                break;
            case FOLLOW_COLOR:
                activeNodeIndex = getNodeIndex("ambilight_follow_color");
                break;
        }
        if (activeNodeIndex != -1) {
            postMode(activeNodeIndex);
        } else {
            TLog.e(LOG, "PostMode failed nodeIndex" + activeNodeIndex);
        }
    }

    /**
     * Sends the raw slider value; brightness uses no offset, unlike saturation.
     */
    public void onBrightnessChanged(int progress, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings updateSettingsCallback) {
        AmbilightParsingUtility.AmbilightNode ambilightNode = mTvDataManager.getNode("ambilight_brightness");
        if (ambilightNode != null) {
            AmbilightParsingUtility.StaticSliderNode staticSliderNode = (AmbilightParsingUtility.StaticSliderNode) ambilightNode.getMenuObject();
            if (staticSliderNode != null) {
                staticSliderNode.getCurrentSettings().setCurrentValue(progress);
                updateNode(ambilightNode, updateSettingsCallback);
            }
        }
    }

    /**
     * The progress is relative to the minimum, so it is shifted back before sending: min 2 and
     * progress 5 store 7. The saturation node and mSaturationMenuObject must both exist.
     */
    public void onSaturationChanged(int progress, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings updateSettingsCallback) {
        AmbilightParsingUtility.AmbilightNode ambilightNode = mTvDataManager.getNode("ambilight_saturation");
        AmbilightParsingUtility.StaticSliderNode staticSliderNode = (AmbilightParsingUtility.StaticSliderNode) ambilightNode.getMenuObject();
        if (staticSliderNode != null) {
            staticSliderNode.getCurrentSettings().setCurrentValue(mSaturationMenuObject.getMinVal() + progress);
            updateNode(ambilightNode, updateSettingsCallback);
        }
    }

    /**
     * Wraps a single node in a list because the data manager's updateNode takes a list.
     */
    private void updateNode(AmbilightParsingUtility.AmbilightNode node, DeviceFunctions.MenuStructureUpdateSettingsControl.IMenuStructureUpdateSettings updateSettingsCallback) {
        List<AmbilightParsingUtility.AmbilightNode> nodes = new ArrayList<>();
        nodes.add(node);
        mTvDataManager.updateNode(nodes, updateSettingsCallback);
    }

    /**
     * Starts one async processed-colors request; the reply comes back in
     * onTvAmbilightProcessedReceived.
     */
    public void fetchColors() {
        new TvAmbilightProcessed(mSelectedDevice, this).getAsync();
    }

    /**
     * Takes the first and last LED colors of the left and right sides of "layer1". A missing side
     * stays null. The colors are passed to setLeftRightColor in the order leftLast, rightFirst,
     * leftFirst, rightLast, which that method's parameters expect.
     */
    @Override
    public void onTvAmbilightProcessedReceived(Map<String, TvAmbilightData.TvLayer> tvLayers) {
        TvAmbilightData.TvColor leftFirstColor = null;
        TvAmbilightData.TvColor leftLastColor = null;
        TvAmbilightData.TvColor rightFirstColor = null;
        TvAmbilightData.TvColor rightLastColor = null;
        TvAmbilightData.TvLayer layer1 = tvLayers.get("layer1");
        if (layer1 != null) {
            List<TvAmbilightData.TvColor> left = layer1.getLeft();
            List<TvAmbilightData.TvColor> right = layer1.getRight();
            if (left != null) {
                int leftSize = left.size();
                leftFirstColor = left.get(0);
                leftLastColor = left.get(leftSize - 1);
            }

            if (right != null) {
                int rightsize = right.size();
                rightFirstColor = right.get(0);
                rightLastColor = right.get(rightsize - 1);
            }
            setLeftRightColor(leftLastColor, rightFirstColor, leftFirstColor, rightLastColor);
        } else {
            TLog.w(LOG, "Layer1 color object is null");
        }
    }

    /**
     * Skips the UI update when the left side's last LED or the right side's first LED reads 0,0,0;
     * a null color does not count as zero. The next poll is scheduled whether or not the UI was
     * updated, and removing the pending message first keeps at most one poll queued.
     */
    private void setLeftRightColor(TvAmbilightData.TvColor leftLastColor, TvAmbilightData.TvColor rightFirstColor,
                                   TvAmbilightData.TvColor leftFirstColor, TvAmbilightData.TvColor rightLastColor) {
        boolean isLeftAllZero = leftLastColor != null && leftLastColor.getRed() == 0
                && leftLastColor.getGreen() == 0 && leftLastColor.getBlue() == 0;
        boolean isRightAllZero = rightFirstColor != null && rightFirstColor.getRed() == 0
                && rightFirstColor.getGreen() == 0 && rightFirstColor.getBlue() == 0;

        if (!(isLeftAllZero || isRightAllZero)) {
            if (mCb != null) {
                // The callback receives leftLast, leftFirst, rightFirst, rightLast in that order.
                mCb.onColorsReceived(leftLastColor, leftFirstColor, rightFirstColor, rightLastColor);
            }
        } else {
            TLog.i(LOG, "All colors zero, do not Update");
        }
        if (mHandler != null) {
            mHandler.removeMessages(FOLLOW_TV_COLORS);
            mHandler.sendEmptyMessageDelayed(FOLLOW_TV_COLORS, FOLLOW_TV_COLORS_INTERVAL);
        }
    }

    /**
     * Applies an expert algorithm and speed to the active mode. index selects from that style's
     * supported algorithm names, and the name must match an enum constant, because valueOf throws
     * otherwise. Follow audio is only sent; follow color is sent, kept as the last set values and
     * saved as a custom follow-color configuration. Other modes, or a mode without style data,
     * send nothing.
     */
    public void onCurrentConfigurationParamsChanged(final int index, final int speed) {
        final String mode = mAmbilightModes.get(mActiveNodeIndex).getContext();
        if (mStylesData.get(mode) != null) {
            final TvAmbilightSupportedStyles.AmbilightSupportedStyleData ambilightSupportedStyleData = mStylesData.get(mode);
            final String algorithm = ambilightSupportedStyleData.getAlgorithms().get(index);
            switch (mode) {
                case "ambilight_follow_audio":
                    AmbilightUtils.FollowAudioAmbilightConfiguration followAudioConfig = new AmbilightUtils.FollowAudioAmbilightConfiguration();
                    followAudioConfig.setStyleName(AmbilightUtils.AMBILIGHT_STYLES.FOLLOW_AUDIO);
                    followAudioConfig.setExpert(true);
                    mAudioSettings.setAlgorithm(AmbilightUtils.FollowAudioAmbilightConfiguration.FOLLOW_AUDIO_ALGORITHMS.valueOf(algorithm));
                    followAudioConfig.setAudioSettings(mAudioSettings);
                    sendCurrentConfiguration(followAudioConfig);
                    break;
                case "ambilight_follow_color":
                    AmbilightUtils.FollowColorAmbilightConfiguartion followColorConfig = new AmbilightUtils.FollowColorAmbilightConfiguartion();
                    followColorConfig.setStyleName(AmbilightUtils.AMBILIGHT_STYLES.FOLLOW_COLOR);
                    followColorConfig.setExpert(true);
                    mColorSettings.setAlgorithm(AmbilightUtils.FollowColorAmbilightConfiguartion.FOLLOW_COLOR_ALGORITHMS.valueOf(algorithm));
                    // The speed is converted from the app scale to the TV scale before sending;
                    // see mapSpeedValue.
                    mColorSettings.setSpeed(mapSpeedValue(speed));
                    followColorConfig.setColorSettings(mColorSettings);
                    sendCurrentConfiguration(followColorConfig);
                    mLastSetColorValues = followColorConfig;
                    TLog.i(LOG, "replace to follow Color Congis");
                    mLastSentConfiguration.setConfiguration(mLastSetColorValues);
                    mLastSentConfiguration.setMode("ambilight_follow_color");
                    mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
                    mLastSentConfiguration.setCustom(true);
                    AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
                    break;
            }
        } else {
            TLog.w(LOG, "styles data for any context cant be null");
        }


    }

    /**
     * Sends asynchronously; the reply comes back to this helper as onCurrentConfigurationSent or a
     * failure callback. Nothing is sent when the factory returns null.
     */
    private void sendCurrentConfiguration(AmbilightUtils.BaseAmbilightConfiguration configuartion) {
        final DeviceFunctions.AmbilightCurrentConfiguration currentConfiguration = DeviceDiversityFactory.getAmbilightCurrentConfiguration(mSelectedDevice, this);
        if (currentConfiguration != null) {
            currentConfiguration.setAsync(configuartion);
        }
    }

    /**
     * Updates the shared audio settings and saves them as a custom follow-audio configuration
     * before sending them to the TV.
     */
    public void onAudioSettingChanged(HsbColor color, HsbColor delta, int selectedProgress) {
        mAudioSettings.setTuning(selectedProgress);
        mAudioSettings.setColor(color);
        mAudioSettings.setColorDelta(delta);
        final AmbilightUtils.FollowAudioAmbilightConfiguration configuration = new AmbilightUtils.FollowAudioAmbilightConfiguration();
        configuration.setAudioSettings(mAudioSettings);
        configuration.setExpert(true);
        configuration.setStyleName(AmbilightUtils.AMBILIGHT_STYLES.FOLLOW_AUDIO);
        mLastSetColorValues = configuration;
        TLog.i(LOG, "replace to follow AudioCongis");
        mLastSentConfiguration.setConfiguration(mLastSetColorValues);
        mLastSentConfiguration.setMode("ambilight_follow_audio");
        mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
        mLastSentConfiguration.setCustom(true);
        AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
        sendCurrentConfiguration(configuration);
    }

    /**
     * Works only with a selected device. The color settings are updated and saved as a custom
     * follow-color record, the TV is switched to follow-color mode, and then the cached color is
     * written for the selected bar only.
     */
    public void onColorSettingsChanged(HsbColor color, HsbColor delta) {
        if (mSelectedDevice != null) {
            mColorSettings.setColor(color);
            mColorSettings.setColorDelta(delta);
            final AmbilightUtils.FollowColorAmbilightConfiguartion configuartion = new AmbilightUtils.FollowColorAmbilightConfiguartion();
            configuartion.setColorSettings(mColorSettings);
            configuartion.setExpert(true);
            configuartion.setStyleName(AmbilightUtils.AMBILIGHT_STYLES.FOLLOW_COLOR);
            mLastSetColorValues = configuartion;
            TLog.i(LOG, "replace to follow ColorCongis");
            mLastSentConfiguration.setConfiguration(mLastSetColorValues);
            mLastSentConfiguration.setMode("ambilight_follow_color");
            mLastSentConfiguration.setPresetPosition(getCurrentPresetValue(mActiveNodeIndex));
            mLastSentConfiguration.setCustom(true);
            AmbilightUtils.saveLastSentConfiguration(mLastSentConfiguration);
            AmbilightUtils.setTVAmbilightMode(mSelectedDevice, AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR);
            TvAmbilightCached cached = new TvAmbilightCached(mSelectedDevice, null);
            cached.setAsync(getTvLayer(color));
        }
    }

    /**
     * Builds a "layer1" map in which only the selected bar gets one copy of the color per LED; the
     * other sides are left as the new TvLayer holds them. The RGB comes from the ARGB value
     * through android.graphics.Color. Without a topology the counts 4, 4, 8 and 8 are used for
     * left, right, top and bottom, so TOP gives 8 entries.
     */
    private Map<String, TvAmbilightData.TvLayer> getTvLayer(HsbColor color) {
        Map<String, TvAmbilightData.TvLayer> layerMap = new HashMap<>();
        TvAmbilightData.TvLayer layer = new TvAmbilightData.TvLayer();
        int red = Color.red(color.getOriginalColor());
        int green = Color.green(color.getOriginalColor());
        int blue = Color.blue(color.getOriginalColor());

        int lefSize, rightSize, topSize, bottomSize;
        if (mTvTopology != null) {
            lefSize = mTvTopology.getLeft();
            rightSize = mTvTopology.getRight();
            topSize = mTvTopology.getTop();
            bottomSize = mTvTopology.getBottom();
        } else {
            lefSize = 4;
            rightSize = 4;
            topSize = 8;
            bottomSize = 8;
        }

        switch (mCurrentSelectedBar) {
            case LEFT:
                for (int i = 0; i < lefSize; i++) {
                    layer.getLeft().add(new TvAmbilightData.TvColor(red, green, blue));
                }
                break;
            case TOP:
                for (int i = 0; i < topSize; i++) {
                    layer.getTop().add(new TvAmbilightData.TvColor(red, green, blue));
                }
                break;

            case RIGHT:
                for (int i = 0; i < rightSize; i++) {
                    layer.getRight().add(new TvAmbilightData.TvColor(red, green, blue));
                }
                break;
            case BOTTOM:
                for (int i = 0; i < bottomSize; i++) {
                    layer.getBottom().add(new TvAmbilightData.TvColor(red, green, blue));
                }
                break;
        }

        layerMap.put("layer1", layer);
        return layerMap;
    }

    /**
     * Converts an app-scale speed to the TV scale with integer math, never returning 0: 4 gives 4
     * * 255 / 10 = 102 and 0 becomes 1.
     */
    public static int mapSpeedValue(int seekBarValue) {
        int val = seekBarValue * STANDARD_SPEED_RANGE / MAPPED_SPEED_RANGE;
        if (val == 0) {
            val = 1;
        }
        return val;
    }

    /**
     * True when follow color is active with a custom preset selected, or when follow-app is
     * active; && binds tighter than || here.
     */
    public boolean isCurrentCustomMode() {
        boolean isFollowColor = getCurrentActiveNode() == AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR.ordinal();
        int customIndex = getCurrentCustomPresetIndex();
        TLog.d(LOG, "activeNode==FollowColor: " + isFollowColor + " CustomPresetIndex=" + customIndex + " followApp=" + isCurrentModeFollowApp());
        return isFollowColor && customIndex != -1 || isCurrentModeFollowApp();
    }

    /**
     * Marks the slot after the follow-color presets as the custom one; for example, 5 preset
     * labels give index 5.
     */
    public void setCustomPresetIndex() {
        List<String> modeData = getModeData(AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR);
        if (modeData != null) {
            setCurrentCustomPresetIndex(modeData.size());
        }

    }

    public String getSelectedCustomMode() {
        return mSelectedCustomMode;
    }

    public void setSelectedCustomMode(String mSelectedCustomMode) {
        this.mSelectedCustomMode = mSelectedCustomMode;
    }

    /**
     * Reads the engine's currently selected device rather than mSelectedDevice, and that device's
     * data manager must exist.
     */
    public boolean isAmbilightAvailable() {
        AppDevice appDevice = AppEngine.getInstance().getSelectedDevice();
        if (appDevice != null) {
            TvDataManager mTvDataManager = (TvDataManager) appDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
            return mTvDataManager.isAmbilightAvailable();
        }
        return false;
    }

    /**
     * Returns false when no data manager is set yet.
     */
    public boolean isLocalAmbilightSaved(AppDevice selectedDevice) {
        if (mTvDataManager != null) {
            return mTvDataManager.isLocalAlDataSaved(selectedDevice);
        }
        return false;
    }

    /**
     * No action for these completion callbacks; wake-up progress is followed through the delayed
     * TRYING_TO_WAKE_UP message and ADM_TV_CAPABILITY_ADDED instead.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onWoLanPacketSendCompleted() {

    }


    /**
     * Notifications to the UI: onSettingsFetched carries the active index into the mode list, and
     * onColorsReceived carries the four sampled LED colors in the order leftLast, leftFirst,
     * rightFirst, rightLast.
     */
    public interface IAmbilightHelperCallbacks {
        void onLoungeModeOff(String mode);

        void onFetchingStatusStarted();

        void onError(String string);

        void onColorsReceived(TvAmbilightData.TvColor color1, TvAmbilightData.TvColor color2,
                              TvAmbilightData.TvColor color3, TvAmbilightData.TvColor color4);

        void onSettingsFetched(int activeNode);

        void onFollowAppEnabled();
    }

    /**
     * Ambilight sides; getTvLayer fills only the selected side, and mName holds the lower-case
     * side name.
     */
    public enum AMBILIGHT_BARS {

        RIGHT("right"),
        LEFT("left"), TOP("top"), BOTTOM("bottom");

        String mName;

        AMBILIGHT_BARS(String string) {
            mName = string;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * The ordinals 0, 1 and 2 are compared with mode-list indexes across this class, so reordering
     * these constants changes which list positions count as follow color; mMode holds each mode's
     * short name.
     */
    public enum AMBILIGHT_FOLLOW_MODES {
        FOLLOW_VIDEO("video"), FOLLOW_AUDIO("audio"), FOLLOW_COLOR("expert");

        private final String mMode;

        AMBILIGHT_FOLLOW_MODES(String value) {
            mMode = value;
        }

        public String getMode() {
            return mMode;
        }
    }
}
