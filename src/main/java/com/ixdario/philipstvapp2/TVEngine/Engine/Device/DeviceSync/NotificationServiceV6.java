/*
 * Keeps an app-side copy of a TV's state in step with the TV through a repeated long-running HTTP
 * POST. A background thread builds a JSON "notification" object from the shared TvCurrentInfo, a
 * cached channel-database object and the last network-device list, and posts it to the TV's
 * /6/notifychange endpoint. It then waits for the reply and sleeps for a time chosen from the
 * response code. The outer service's start, stop, pause and resume calls drive that thread,
 * sharing the in-flight connection and two flags with it. Each append method writes one key of the
 * outgoing object, and each handle method reads the matching key from the reply, updates
 * TvCurrentInfo or preferences, and signals the AppDevice or the message pump. A set of static
 * helpers turns the TV's level1/level2/level3/data strings into a TvState.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.AllChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelDbV6;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * NotificationServiceV6 class
 */
public class NotificationServiceV6 extends AbsNotifyService {

    private static final String LOG = "NotificationServiceV6";
    /**
     * Level2 menu names that getContextForNA compares case-insensitively; the space and underscore
     * spellings of the setup menu lead to the same states.
     */
    private static final String HOME = "Home";
    private static final String SETUP_MENU = "Setup Menu";
    private static final String SETUP_UNDERSCORE_MENU = "Setup_Menu";
    /**
     * Used both as the level1 value that sends getContext to getContextForNA and as a level2 value
     * there, where it yields NA_NA.
     */
    private static final String NA = "NORMAL";
    /**
     * Level3 values that refine HOME and the setup menu; the installation names are also matched
     * as substrings, so any level3 containing them counts.
     */
    private static final String APP_SECTION = "apps_section";
    private static final String POWERSTATE = "powerstate";
    private static final String ALEXA_STATE = "alexastate";
    private static final String CHANNEL_INSTALLATION = "channel_installation";
    private static final String SATELITE_INSTALLATION = "satellite_installation";
    /**
     * Level1 activity names that getContext compares case-insensitively to pick a mapping helper.
     */
    private static final String SKYPE = "Skype";
    private static final String TELETEXT = "Teletext";
    private static final String NETTV = "NetTv";
    private static final String NETFLIX = "Netflix";
    private static final String WATCH_TV = "WatchTv";
    private static final String WATCH_VIRTUAL = "WatchVirtualSource";
    private static final String WATCH_SATELLITE = "WatchSatellite";
    private static final String WATCH_EXTENSION = "WatchExtension";
    /**
     * Level2 sub-state names shared by several helpers; PLAY_STATE and BROWSE_STATE appear under
     * different activities with different results.
     */
    private static final String PLAY_STATE = "Playstate";
    private static final String BROWSE_USB = "BrowseUsb";
    private static final String BROWSE_STATE = "browsestate";
    private static final String PVR = "PVR";
    private static final String BROWSE_DLNA = "BrowseDlna";
    /**
     * Level3 or data values that refine DLNA and NetTv states; DMP and DMR_LOADING are matched
     * against the data string, not level3.
     */
    private static final String EPG = "Epg";
    private static final String CUTV = "CUTV";
    private static final String DMR_LOADING = "DMR Loading";
    private static final String DMP = "DMP";
    private static final String VOD = "vod";
    private static final String TOD = "tod";
    private static final String OPTIONS = "options";
    private static final String EPGSOURCE = "epgsource";
    /**
     * Keys of the outgoing notification object; handlers read the same keys from the reply, so a
     * key changed on one side stops that round trip.
     */
    private static final String SYSEPGSOURCE = "system/epgsource";
    private static final String NETTV_VERSION = "system/nettvversion";
    private static final String CHANNELDB = "channeldb/tv";
    private static final String TEXTENTRY = "textentry";
    private static final String INITSTRING = "initialstring";
    private static final String EDITOR_INFO = "editor_info";
    private static final String ACTIVITIESTV = "activities/tv";
    private static final String ACTIVITIESCURRENT = "activities/current";
    private static final String CHANNELLIST = "channelList";
    private static final String NETWORKDEVICES = "network/devices";
    private static final String RECORDING_LIST = "recordings/list";
    private static final String RECORDING_STORAGE = "system/storage/status";
    private static final String DEVICE_ID = "device_id";
    private static final String MESSAGE_ID = "msg_id";

    /**
     * Keys inside the channelList object that appendTVActicvityJson writes and handleTVActivities
     * reads back.
     */
    private static final String ID = "id";
    private static final String VERSION_ID = "version";
    private static final String CONTEXT = "context";
    private static final String APPLICATION_VERSION = "applications/version";
    private static final String INPUTTEXTENTRY = "input/textentry";
    private static final String MENU_SETTINGS_VERSION = "menuitems/settings/version";
    private static final String RECORDING_FOREGROUND = "recording_foreground";
    /**
     * Same text as VERSION_ID; used as the version key in the recordings, aurora, gallery and
     * menu-settings sub-objects.
     */
    private static final String VERSION = "version";
    private static final String COMPANION_LAUNCHER = "companionlauncher";
    private static final String AURORA_STATE = "aurora/settings/version";
    private static final String UPDATE_AURORA_VALUE = "aurora/settings/value";
    private static final String SETTINGS_GALLERY_UPGRADE = "aurora/settings/gallery_upgrade";
    private static final String IS_OPEN = "aurora/settings/isOpen";
    private static final String INPU_POINTER = "input/pointer";

    // context under which tv works;
    private static final String LEVEL1 = "level1";
    /**
     * These four keys make up the context object sent by appendTVContextJson and parsed by
     * handleContext, whose values reach getContext in this order.
     */
    private static final String LEVEL2 = "level2";
    private static final String LEVEL3 = "level3";
    private static final String DATA = "data";

    // status is 3 kinds
    private static final String POINTER_STATUS = "status"; // "status" is disabled,
                                                                    // enabled, visible
    private static final String POINTER_STATUS_DISABLED = "disabled"; // means do not use
                                                                    // mouse pointer.
    private static final String POINTER_STATUS_ENABLED = "enabled"; // means use mouse pointer.
    private static final String POINTER_STATUS_VISIBLE = "visible"; // means is moving mouse now.

    // TEXTENTRY states
    private static final String REQUESTED = "requested";
    /**
     * Sent when the keyboard state is false; on the reply side only an exact, case-sensitive match
     * of REQUESTED sets the state, so this or any other value clears it.
     */
    private static final String NOTREQUESTED = "not requested";

    /**
     * Connect fails after 10 s, while a read may stay open for up to 150 s, so one POST can wait
     * about two and a half minutes for the TV's reply.
     */
    private static final int CONNECT_TIMEOUT_MILLISEC = 10000;
    private static final int READ_TIMEOUT_MILLISEC = 150000;

    /**
     * Sleep times between requests: 10 s, 60 s and 10 * 60 * 1000 = 600000 ms, that is 10 minutes,
     * chosen in run.
     */
    private static final long GEN_ERROR_SLEEP_TIME = 10 * 1000;
    private static final long TEMP_ERROR_SLEEP_TIME = 60 * 1000;
    private static final long PERM_ERROR_SLEEP_TIME = 10 * 60 * 1000;

    private static final int RET_ERROR_TIMES = 3;

    /**
     * Non-null from start until stop, including while paused; isRunning reports exactly this.
     */
    private JsonNotificationThread mNotifyThread = null;
    /**
     * Last network/devices array received from the TV, sent back unchanged in every request; it
     * starts empty, so the first request carries [].
     */
    private JSONArray mNetWorkDevices = new JSONArray();
    /**
     * Cached channel-database JSON; null means appendChannelList fetches it from TvDataManager,
     * and handleChannelList replaces it with whatever the TV last sent.
     */
    private JSONObject mChannelDBList = null;
    private final AppDevice mDevice;
    private final TvDataManager mTvDataManager;
    /**
     * Shared state object: the append methods read it to build each request and the handlers write
     * the TV's reply into it.
     */
    private final TvCurrentInfo mTVContext;

    /**
     * Normalizes the stored context before the first request and then tells the device, so
     * listeners see the reset state at once.
     */
    public NotificationServiceV6(AppDevice device, TvDataManager tvDataManager,
            TvCurrentInfo tvContext) {
        TLog.w(LOG, "NotificationServiceV6-----");
        // JUnit's assertNotNull throws AssertionError when device is null, so construction fails
        // there.
        Assert.assertNotNull(LOG, device);
        if (tvDataManager != null)
            Assert.assertNotNull(LOG, tvDataManager);

        this.mDevice = device;
        this.mTvDataManager = tvDataManager;
        this.mTVContext = tvContext;


        TvCurrentInfo.TvState state = (mTVContext.getTVContext() == null) ? null : mTVContext
                .getTVContext();

        // A TAD_PVR context is kept only when the device reports DMS_TAD content; when features
        // are known and lack it, the state drops to plain PVR, and when features are null it stays
        // TAD_PVR.
        if (TvCurrentInfo.TvState.TAD_PVR == state) {
            final DeviceFeatures features = device.getDeviceFeatures();
            if (features != null
                    && !features.isContentAvailable(DeviceFeatures.Content.DMS_TAD)) {
                // device has no TAD content, fall back to plain PVR.
                state = TvCurrentInfo.TvState.PVR;
                
                TLog.w(LOG, "NotificationServiceV6()==> reset to PVR");
            }
        }

        // Clearing the context activity makes appendTVContextJson take its all-empty branch, so
        // the first request sends empty strings for all four levels.
        mTVContext.setTVContext(state);
        mTVContext.setContextActivity(null);
        mTVContext.setContextMenu(null);
        mTVContext.setLevel3(null);
        mTVContext.setData(null);

        device.onContextResponse();

    }

    /**
     * Maps the level2 menu and level3 for the NORMAL or empty level1. For example, "Home" with
     * "apps_section" gives APP and "Home" with anything else gives DASHBOARD. "Setup_Menu" with
     * level3 "x_channel_installation_y" gives INSTALLATION through the contains test, while other
     * setup level3 values give SETTINGS. Any unknown menu logs a warning and returns NA_NA.
     */
    private static TvCurrentInfo.TvState getContextForNA(String cM, String level3) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.NA_NA;
        if (HOME.equalsIgnoreCase(cM)) {
            if (APP_SECTION.equalsIgnoreCase(level3)) {
                tvcontext = TvCurrentInfo.TvState.APP;
            } else {
                tvcontext = TvCurrentInfo.TvState.DASHBOARD;
            }
        } else if (SETUP_MENU.equalsIgnoreCase(cM)
                || SETUP_UNDERSCORE_MENU.equalsIgnoreCase(cM)) {
            if (CHANNEL_INSTALLATION.equalsIgnoreCase(level3)
                    || SATELITE_INSTALLATION.equalsIgnoreCase(level3)
                    || level3.contains(CHANNEL_INSTALLATION)
                    || level3.contains(SATELITE_INSTALLATION)) {
                tvcontext = TvCurrentInfo.TvState.INSTALLATION;
            } else {
                tvcontext = TvCurrentInfo.TvState.SETTINGS;
            }
        } else if (NA.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.NA_NA;
        } else {
            TLog.w(LOG, "NORMAL:INVALID SUBMENU");
        }
        return tvcontext;

    }

    /**
     * Shared by WatchTv, WatchSatellite and WatchVirtualSource. The default is WATCH_BC. Playstate
     * gives WATCH_BC_PLAYSTATE, or WATCH_BC_RECORDINGSTATE when level3 equals recording_foreground
     * ignoring case, and options gives WATCH_BC_OPTIONS.
     */
    private static TvCurrentInfo.TvState getContextForWatchChannel(String cM, String level3) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.WATCH_BC;
        if (PLAY_STATE.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.WATCH_BC_PLAYSTATE;
            // level3 is the receiver here, so it must be non-null; handleContext passes values
            // from getString, which throws instead of returning null.
            if (level3.equalsIgnoreCase(RECORDING_FOREGROUND)) { // recording
                tvcontext = TvCurrentInfo.TvState.WATCH_BC_RECORDINGSTATE;
            }
        } else if (OPTIONS.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.WATCH_BC_OPTIONS;
        } else {
            TLog.w(LOG, "WatchTV/Sat:INVALID SUBMENU");
        }
        return tvcontext;

    }

    /**
     * Extension source: Playstate and options pick their own states, and any other submenu logs
     * and stays WATCHEXT.
     */
    private static TvCurrentInfo.TvState getContextForWatchExt(String cM) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.WATCHEXT;
        if (PLAY_STATE.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.WATCHEXT_PLAYSTATE;
        } else if (OPTIONS.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.WATCHEXT_OPTIONS;
        } else {
            TLog.w(LOG, "WatchExt:INVALID SUBMENU");
        }
        return tvcontext;
    }

    private static TvCurrentInfo.TvState getContextForSkype() {
        return TvCurrentInfo.TvState.SKYPE;
    }

    private static TvCurrentInfo.TvState getContextForEpg() {
        return TvCurrentInfo.TvState.EPG;
    }

    /**
     * Playstate gives BROWSEUSB_PLAYSTATE; browsestate and any unknown submenu both give
     * BROWSEUSB_BROWSESTATE, the latter with a warning.
     */
    private static TvCurrentInfo.TvState getContextForBrowseUsb(String cM) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.BROWSEUSB_BROWSESTATE;
        if (PLAY_STATE.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.BROWSEUSB_PLAYSTATE;
        } else if (BROWSE_STATE.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.BROWSEUSB_BROWSESTATE;
        } else {
            TLog.w(LOG, "BrowseUsb:INVALID SUBMENU");
        }
        return tvcontext;
    }

    /**
     * Called with the context's data string as its second argument. Under Playstate, "DMP" gives
     * the DMP state, "DMR Loading" gives the DMR loading state and anything else gives
     * BROWSEDLNA_PLAYSTATE. handleContext later discards the first two.
     */
    private static TvCurrentInfo.TvState getContextForBrowseDlna(String cM, String level3) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.BROWSEDLNA_BROWSESTATE;
        if (PLAY_STATE.equalsIgnoreCase(cM)) { // Playstate
            if (level3.equalsIgnoreCase(DMP)) {
                tvcontext = TvCurrentInfo.TvState.BROWSEDLNA_PLAYSTATE_DMP;
            } else if (level3.equalsIgnoreCase(DMR_LOADING)) {
                tvcontext = TvCurrentInfo.TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING;
            } else {
                tvcontext = TvCurrentInfo.TvState.BROWSEDLNA_PLAYSTATE;
            }
        } else if (BROWSE_STATE.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.BROWSEDLNA_BROWSESTATE;
        } else {
            TLog.w(LOG, "BrowseDlna:INVALID SUBMENU");
        }
        return tvcontext;

    }

    /**
     * Playstate gives NETTV. Under browsestate, "vod" gives NETTV_VOD and "CUTV" or "tod" give
     * NETTV_ONLINETV. Any other level3 or submenu keeps the NETTV_BROWSESTATE default and only
     * logs.
     */
    private static TvCurrentInfo.TvState getContextForNetTv(String cM, String level3) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.NETTV_BROWSESTATE;
        if (PLAY_STATE.equalsIgnoreCase(cM)) { // Playstate
            tvcontext = TvCurrentInfo.TvState.NETTV;
        } else if (BROWSE_STATE.equalsIgnoreCase(cM)) {

            if (VOD.equalsIgnoreCase(level3)) {
                tvcontext = TvCurrentInfo.TvState.NETTV_VOD;
            } else if (CUTV.equalsIgnoreCase(level3) || TOD.equalsIgnoreCase(level3)) {
                tvcontext = TvCurrentInfo.TvState.NETTV_ONLINETV;
            } else {
                TLog.w(LOG, "NetTv:INVALID level3");
            }
        } else {
            TLog.w(LOG, "NetTv:INVALID SUBMENU");
        }
        return tvcontext;

    }

    /**
     * Playstate and browsestate give the two Netflix states; an unknown submenu falls back to
     * NETTV rather than a Netflix state.
     */
    private static TvCurrentInfo.TvState getContextForNetFlix(String cM) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.NETTV;
        if (PLAY_STATE.equalsIgnoreCase(cM)) { // Playstate
            tvcontext = TvCurrentInfo.TvState.NETFLIX_PLAYSTATE;
        } else if (BROWSE_STATE.equalsIgnoreCase(cM)) {
            tvcontext = TvCurrentInfo.TvState.NETFLIX_BROWSESTATE;
        } else {
            TLog.w(LOG, "NetFlix:INVALID SUBMENU");
        }
        return tvcontext;

    }

    private static TvCurrentInfo.TvState getContextForTeletext() {
        return TvCurrentInfo.TvState.TELETEXT;
    }

    /**
     * Both branches yield TAD_PVR, so the submenu only decides whether a warning is logged; the
     * PVR downgrade happens only in the constructor.
     */
    private static TvCurrentInfo.TvState getContextForPvr(String cM) {

        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.TAD_PVR;
        if (PLAY_STATE.equalsIgnoreCase(cM)) { // Playstate
            tvcontext = TvCurrentInfo.TvState.TAD_PVR;
        } else {
            TLog.w(LOG, "Pvr:INVALID SUBMENU");
        }
        return tvcontext;

    }

    // ContextActivity, ContextMenu,Level3,Data
    private static TvCurrentInfo.TvState getContext(String cA, String cM, String level3, String data) {

        TLog.v(LOG, "    ----TVCONTEXT cA: " + cA);
        TvCurrentInfo.TvState tvcontext = TvCurrentInfo.TvState.NA_NA;

        if (!"".equals(cA) && !NA.equalsIgnoreCase(cA)) {
            if (WATCH_TV.equalsIgnoreCase(cA)) { // "WatchTv"
                tvcontext = getContextForWatchChannel(cM, level3);
            } else if (WATCH_SATELLITE.equalsIgnoreCase(cA)) { // "WatchSatellite"
                tvcontext = getContextForWatchChannel(cM, level3);
            } else if (WATCH_EXTENSION.equalsIgnoreCase(cA)) { // "WatchExtension"
                tvcontext = getContextForWatchExt(cM);
            } else if (EPG.equalsIgnoreCase(cA)) { // "Epg"
                tvcontext = getContextForEpg();
            } else if (NETTV.equalsIgnoreCase(cA)) { // "NetTv"
                tvcontext = getContextForNetTv(cM, level3);
            } else if (NETFLIX.equalsIgnoreCase(cA)) { // "Netflix"
                tvcontext = getContextForNetFlix(cM);
            } else if (SKYPE.equalsIgnoreCase(cA)) {
                tvcontext = getContextForSkype();
            } else if (BROWSE_USB.equalsIgnoreCase(cA)) { // "BrowseUsb"
                tvcontext = getContextForBrowseUsb(cM);
            } else if (BROWSE_DLNA.equalsIgnoreCase(cA)) { // NOTE: It is "BrowseDlna"
                // The data value, not level3, is what the DLNA helper compares with DMP and DMR
                // Loading.
                tvcontext = getContextForBrowseDlna(cM, data);
            } else if (TELETEXT.equalsIgnoreCase(cA)) {
                tvcontext = getContextForTeletext();
            } else if (PVR.equalsIgnoreCase(cA)) {
                tvcontext = getContextForPvr(cM);
            } else if (WATCH_VIRTUAL.equalsIgnoreCase(cA)) {
                tvcontext = getContextForWatchChannel(cM, level3);
            }
        } else {
            tvcontext = getContextForNA(cM, level3);
        }

        TLog.v(LOG, "    ----TVCONTEXT " + tvcontext.name());

        return tvcontext;

    }

    @Override
    public IDeviceService.DeviceServiceType getServiceType() {

        return IDeviceService.DeviceServiceType.JSON_NOTIFICATION;
    }

    /**
     * Still true while paused, because pause keeps the thread object.
     */
    @Override
    public boolean isRunning() {

        return mNotifyThread != null;
    }

    /**
     * Repeated calls while a thread exists only log. Clearing the channel cache first makes the
     * next request rebuild it from TvDataManager rather than reuse a reply from an earlier
     * session.
     */
    @Override
    public void start() {

        // clear the channelDB json cache.
        mChannelDBList = null;
        final String ipAddress = mDevice.getDeviceIPAddress();
        if (mNotifyThread == null) {
            TLog.v(LOG, "JsonNotification Service starting for " + ipAddress);
            mNotifyThread = new JsonNotificationThread("notifyThread_" + ipAddress);
            mNotifyThread.start();
        } else {
            TLog.i(LOG, "JsonNotification Service already started for " + ipAddress);
        }
    }

    /**
     * Resets the keyboard and EPG fields and calls onKeyBoardStateChange before stopping, so
     * listeners drop any open text entry. The thread is then told to exit and forgotten; a later
     * start creates a new one.
     */
    @Override
    public void stop() {

        TLog.i(LOG, "JsonNotification Service stopping for " + mDevice.getDeviceIPAddress());

        mTVContext.setCurrentKeyboardState(false);
        mTVContext.setInitialString("");

        mTVContext.setEpgSource(null);
        // dummy callback to update the screen
        mDevice.onKeyBoardStateChange();

        if (mNotifyThread != null) {
            mNotifyThread.stopThread();
            mNotifyThread = null;
        }
    }

    /**
     * Does nothing when no thread exists; otherwise the thread aborts its current POST and blocks
     * until resume or stop.
     */
    @Override
    public void pause() {

        if (mNotifyThread != null) {
            mNotifyThread.pauseThread();
        }
    }

    @Override
    public void resume() {

        if (mNotifyThread != null) {
            mNotifyThread.resumeThread();
        }
    }

    /**
     * JsonNotificationThread class
     */
    private class JsonNotificationThread extends Thread implements DownloadRequestInfo.DownloadResponseCb {
        /**
         * Volatile because stopThread sets it from another thread while run reads it without
         * holding the monitor.
         */
        private volatile boolean mIsExiting = false;
        /**
         * Guarded by this thread object's monitor; pauseThread and resumeThread change it, and run
         * waits on it.
         */
        private boolean mIsPaused = false;
        /**
         * Set by onConnect and cleared by onDisconnect, so stop and pause can close a POST that is
         * still waiting for the TV.
         */
        private HttpURLConnection mNotificationRequest = null;

        JsonNotificationThread(String threadName) {
            TLog.i(LOG, "JsonNotificationThread==> " + threadName);
            setName(threadName);
        }

        /**
         * Stop thread .
         */
        public void stopThread() {
            mIsExiting = true;
            if (mNotificationRequest != null) {
                getNotificationDisconnectTask().execute(mNotificationRequest);
            }
            interrupt();
        }

        /**
         * Only the first call after a resume acts. Closing the open connection returns the
         * in-flight POST early, and the interrupt ends a sleep, so run reaches its pause wait
         * quickly.
         */
        public void pauseThread() {
            synchronized (this) {
                if (mIsPaused == false) {
                    // Cancel the notification request.
                    mIsPaused = true;
                    if (mNotificationRequest != null) {
                        getNotificationDisconnectTask().execute(mNotificationRequest);
                    }
                    interrupt();
                }
            }
        }

        /**
         * Ignored once stopThread has run. notifyAll wakes the wait in run, which re-checks both
         * flags before continuing.
         */
        public void resumeThread() {
            TLog.i(LOG, "resumeThread()==> " + getName());
            if (mIsExiting == false) {
                synchronized (this) {
                    if (mIsPaused == true) {
                        mIsPaused = false;
                        notifyAll();
                    }
                }
            }
        }

        /**
         * @return AsyncTask to close the connection
         */
        private AsyncTask<HttpURLConnection, Void, Void> getNotificationDisconnectTask() {
            AsyncTask<HttpURLConnection, Void, Void> disconnectTask = new AsyncTask<HttpURLConnection, Void, Void>() {
                @Override
                protected Void doInBackground(final HttpURLConnection... request) {
                    final HttpURLConnection requestToClose = request[0];
                    if (requestToClose != null) {
                        requestToClose.disconnect();
                    }
                    return null;
                }
            };
            return disconnectTask;
        }

        /**
         * Each round reads the address, honours pause, posts one request, and sleeps for a time
         * chosen from the result. The loop ends only when mIsExiting is seen, either at the pause
         * check or at the loop test after the sleep.
         */
        @Override
        public void run() {
            TLog.v(LOG, "Thread:" + getName());
            while (mIsExiting == false) {
                // The address and port are re-read every round, so a changed device address is
                // used on the next request.
                final String ipAddress = mDevice.getDbDevice().getIPAddress();
                final String port = mDevice.getDevicePort();
                long sleepTime = GEN_ERROR_SLEEP_TIME;
                TLog.v(LOG, " ");
                TLog.d(LOG, "running Thread while--------------");

                // If Pause is called, mIsPaused will be true.
                synchronized (this) {
                    while (mIsPaused == true && mIsExiting == false) {
                        try {
                            TLog.i(LOG, "sleeping in Thread:" + getName());
                            wait();
                        } catch (final InterruptedException e) {
                            TLog.w(LOG, "Thread:" + getName() + " wokenup:" + e.getMessage());
                        }
                    }
                    if (mIsExiting) {
                        break;
                    }
                }

                // Stays -1 when there is no address, so the request step is skipped.
                int responseCode = -1;
                if (ipAddress != null) {
                    // The channel version is refreshed before the request is built, so
                    // appendTVActicvityJson sends the current value.
                    mTvDataManager.updateTVContextChannelVersion(mTVContext);
                    TLog.d(LOG, "listening for TV event/notify for ==> " + ipAddress + ":" + port);
                    responseCode = listenForTVEventsAndNotify(ipAddress, port);
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        TLog.e(LOG, "response code from TV: " + responseCode);
                    } else {
                        TLog.i(LOG, "response code from TV: HTTP_OK");
                    }

                    // The exit check comes first so a stop during the POST only logs. The others
                    // map the code to a delay. HTTP_HOST_NOT_REACHABLE keeps 10 s. Below 200, such
                    // as the -1 from a failed request unless it matched HTTP_HOST_NOT_REACHABLE,
                    // waits 500 ms. 2xx waits 1 s, 3xx 60 s, and 4xx and 5xx 10 s.
                    if (mIsExiting) {
                        TLog.i(LOG, "exiting from Thread:" + getName());
                    } else if (responseCode == AppConst.HTTP_HOST_NOT_REACHABLE) {
                        TLog.e(LOG, "Could not connect to TV,send JN_TV_NOT_REACHABLE");
                    } else if (responseCode < HttpURLConnection.HTTP_OK) {
                        // 1xx: Informational
                        TLog.w(LOG, "Informational Error while listening for TV event, waiting for 10 sec");
                        sleepTime = 500;
                    } else if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        // 2xx: Success
                        sleepTime = 1000;
                    } else if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        // 3xx: Redirection
                        TLog.w(LOG, "Redirection Error while listening for TV event, waiting for 60 sec");
                        sleepTime = TEMP_ERROR_SLEEP_TIME;
                    } else if (responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // 4xx: Client Error
                        TLog.w(LOG, "Client Error while listening for TV event, waiting for 600 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    } else {
                        // 5xx: Server Error
                        TLog.w(LOG, "Server Error while listening for TV event, waiting for 10 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    }
                } else {
                    TLog.w(LOG, "ipAddress is null, waiting for 600 sec");
                    // With no address the thread waits 10 minutes before reading it again, unless
                    // pause, resume or stop interrupts the sleep.
                    sleepTime = PERM_ERROR_SLEEP_TIME;
                }
               // An interrupt from pauseThread or stopThread ends the sleep early; the next loop
               // pass then handles the pause or exit.
               try 
                {
                    Thread.sleep(sleepTime);
                }
                catch (final InterruptedException e)
                {
                    TLog.i(LOG, "wakeup from sleep");
                }
            }
            TLog.i(LOG, "JsonNotification Service stopped");
        }

        /**
         * Posts the current state to the TV and waits for its notify-change response.
         *
         * @return the HTTP response code, or -1 on failure
         */
        private int listenForTVEventsAndNotify(final String ipAddress, final String port) {
            TLog.i(LOG, "----listenForTVEventsAndNotify(" + ipAddress + "," + port + ")");

            final JSONObject mainObject = new JSONObject();
            int responseCode = -1;
            try {
                final JSONObject notification = new JSONObject();

                appendTVContextJson(notification);
                appendTVWOWLANSupport(notification);
                appendTextEntryJson(notification);
                appendEPGSourceJson(notification);
                appendTVActicvityJson(notification);
                appendChannelList(notification);
                appendAmbilightCurrentSettingsVersion(notification);
                appendNetTVVersionJson(notification);
                appendTVPowerstateJson(notification);
                appendApplicationVersion(notification);
                appendCurrentActicvityJson(notification);

                appendRecordingsStorage(notification);
                appendRecordingsListVersion(notification);
                appendInputPointerJson(notification);
                appendCompanionLauncher(notification);
                appendAurora(notification);
                appendAuroraGalleryUpgrade(notification);
                appendAuroraStatus(notification);
                mainObject.put("notification", notification);
                String notificationUrl = null;
                // With the "http" protocol the URL uses the default JSON port and no certificate,
                // whatever port the device reports; otherwise it uses the device port and its
                // expected certificate.
                if (mDevice.getDbDevice().getNotifyChangeProtocal() != null
                        && mDevice.getDbDevice().getNotifyChangeProtocal()
                                .equals("http")) {
                    TLog.w(LOG, "listenForTVEventsAndNotify use http, port change to 1925");
                    notificationUrl = JsonBaseCodec.formUrl(ipAddress,
                            Integer.toString(NsdConst.DEFAULT_JSON_PORT),
                            "/6/notifychange", null);
                } else {
                    notificationUrl = JsonBaseCodec.formUrl(ipAddress, port,
                            "/6/notifychange",
                            mDevice.getDbDevice().getExpectedCertificate());
                }

                final String postdata = mainObject.toString();

                TLog.i(LOG, "----listenForTVEventsAndNotify()==> url:" + notificationUrl);
                if (postdata == null) {
                    TLog.e(LOG, "----listenForTVEventsAndNotify()==> notification is NULL");
                } else {
                    TLog.v(LOG,
                            "----listenForTVEventsAndNotify()==> Post Data: " + postdata.length());
                }
                // Passing this as callback is what routes onConnect, onResponseReceived, onError
                // and onDisconnect back to this thread object.
                final DownloadRequestInfo downloadRequest = new DownloadRequestInfo(notificationUrl,
                        DownloadRequestInfo.RequestType.POST, postdata, this);
                downloadRequest.setContentType("application/json;charset=utf-8");
                downloadRequest.setConnectTimeOut(CONNECT_TIMEOUT_MILLISEC);
                downloadRequest.setReadTimeOut(READ_TIMEOUT_MILLISEC);
                // Keeping the connection open asks for reuse across the repeated POSTs instead of
                // closing after each reply.
                downloadRequest.setConnectionClose(false);

                if (mDevice.getDbDevice().getAuthenticator() == null) {
                    TLog.e(LOG,
                            "----listenForTVEventsAndNotify()==> mDevice.getDbDevice().getAuthenticator() is NULL");
                }
                // The authenticator is attached only on the non-http path, matching the URL choice
                // above; certificate and hostname are set on both paths.
                if (mDevice.getDbDevice().getNotifyChangeProtocal() != null
                        && mDevice.getDbDevice().getNotifyChangeProtocal()
                                .equals("http")) {
                    TLog.w(LOG, "listenForTVEventsAndNotify use http");
                } else {
                    downloadRequest.setAuthenticator(mDevice.getDbDevice().getAuthenticator());
                }

                downloadRequest.setExpectedCertificate(mDevice.getDbDevice()
                        .getExpectedCertificate());

                downloadRequest.setExpectedHostname(mDevice.getDbDevice().getExpectedHostname());

                TLog.i(LOG, "----listenForTVEventsAndNotify()==> begin downloader..");
                // Blocks until the TV answers, the 150 s read timeout passes, or stop or pause
                // closes the connection.
                responseCode = DownloadHelper.downloader(downloadRequest);
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    TLog.w(LOG, "----listenForTVEventsAndNotify()==> Error Post Data: " + postdata);
                }
            } catch (Exception e) {
                TLog.e(LOG, "Exception:" + e.toString());

                try {
                    TLog.e(LOG, "JSONObject:" + mainObject.get("notification"));
                } catch (final JSONException e1) {
                    TLog.e(LOG, "JSONException: get notification failed: " + e1.toString());
                }
            }
            TLog.d(LOG, "----listenForTVEventsAndNotify()==> ResponseCode: " + responseCode);
            return responseCode;
        }

        /**
         * Echoes the array stored by handleWowlanStateResponse, or the initial empty array before
         * any reply.
         */
        private void appendTVWOWLANSupport(JSONObject notification) {
            try {
                notification.put(NETWORKDEVICES, mNetWorkDevices);
            } catch (JSONException ex) {
                TLog.w(LOG, "getTVWOWLANSupport:" + ex.getMessage());
            }

        }

        /**
         * Produces a nested shape, for example {"powerstate":{"powerstate":"On"}} when getText
         * returns "On", or an empty string when no state is known.
         */
        private void appendTVPowerstateJson(JSONObject notification) {
            try {
                final JSONObject powerstJson = new JSONObject();
                if (mTVContext.getPowerState() != null) {
                    powerstJson.put(POWERSTATE, mTVContext.getPowerState().getText());
                } else {
                    powerstJson.put(POWERSTATE, "");
                }
                notification.put(POWERSTATE, powerstJson);

            } catch (final JSONException e) {
                TLog.w(LOG, "error while preparing powerstate Json:" + e.getMessage());
            }

        }

        /**
         * Same nested shape as power state, filled from the stored preference, with an empty
         * string when the preference is empty or null.
         */
        private void appendTVAlexaStateJson(JSONObject notification) {
            try {
                final JSONObject alexaStateJson = new JSONObject();
                String alexaState = JeevesPreferences
                        .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.CURRENT_ALEXA_STATE);
                if (!TextUtils.isEmpty(alexaState)) {
                    alexaStateJson.put(ALEXA_STATE, alexaState);
                } else {
                    alexaStateJson.put(ALEXA_STATE, "");
                }
                notification.put(ALEXA_STATE, alexaStateJson);
            } catch (final JSONException e) {
                TLog.w(LOG, "error while alexastate Json:" + e.getMessage());
            }
        }

        /**
         * Always writes textentry and initialstring, with an empty string when none is set;
         * editor_info is added only when non-empty. The reply side reads the same input/textentry
         * key.
         */
        private JSONObject appendTextEntryJson(final JSONObject notification) {
            try {
                final JSONObject textEntryNotificationObject = new JSONObject();

                if (mTVContext.getCurrentKeyboardState()) {
                    textEntryNotificationObject.put(TEXTENTRY, REQUESTED);
                } else {
                    textEntryNotificationObject.put(TEXTENTRY, NOTREQUESTED);
                }

                if (mTVContext.getInitialString() != null) {
                    textEntryNotificationObject.put(INITSTRING, mTVContext.getInitialString());
                } else {
                    textEntryNotificationObject.put(INITSTRING, "");
                }

                if (!TextUtils.isEmpty(mTVContext.getEditorInfo())) {
                    textEntryNotificationObject.put(EDITOR_INFO, mTVContext.getEditorInfo());
                }

                notification.put(INPUTTEXTENTRY, textEntryNotificationObject);
            } catch (final JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json :" + e.getMessage());
            }

            return notification;
        }

        /**
         * When no context activity is stored, all four levels go out as empty strings even if the
         * others hold values; otherwise each missing level becomes an empty string.
         */
        private JSONObject appendTVContextJson(final JSONObject mainObject) {
            try {
                final JSONObject context = new JSONObject();
                if (mTVContext.getContextActivity() != null) {
                    context.put(LEVEL1, mTVContext.getContextActivity());
                    if (mTVContext.getContextMenu() != null) {
                        context.put(LEVEL2, mTVContext.getContextMenu());
                    } else {
                        context.put(LEVEL2, "");
                    }
                    if (mTVContext.getLevel3() != null) {
                        context.put(LEVEL3, mTVContext.getLevel3());
                    } else {
                        context.put(LEVEL3, "");
                    }
                    if (mTVContext.getData() != null) {
                        context.put(DATA, mTVContext.getData());
                    } else {
                        context.put(DATA, "");
                    }
                } else {
                    context.put(LEVEL1, "");
                    context.put(LEVEL2, "");
                    context.put(LEVEL3, "");
                    context.put(DATA, "");
                }
                mainObject.put(CONTEXT, context);
            } catch (final JSONException ex) {
                TLog.w(LOG, "Error creating Context Json:" + ex.getMessage());
            }
            return mainObject;
        }
        
        /**
         * Fetches from TvDataManager only when the cache is null, so later rounds echo the cached
         * or last received object instead of rebuilding it.
         */
        public JSONObject appendChannelList(final JSONObject notification) 
        {
            try 
            {
                if(mChannelDBList == null) {
                    mChannelDBList = mTvDataManager.getJsonChannelListDB(mTVContext);
                }
                
                notification.put(CHANNELDB, mChannelDBList);
            } 
            catch (final JSONException ex) 
            {
                TLog.w(LOG, "Error while creating channel List:" + ex.getMessage());
            }

            return notification;
        }

        /**
         * channelList is added only when a channel type is known. channel is always present, as an
         * empty object when there is no current channel. A ccid that is not a decimal integer
         * throws NumberFormatException, which escapes the JSONException catch and makes that round
         * return -1.
         */
        public JSONObject appendTVActicvityJson(final JSONObject mainObject) {
            try {
                final JSONObject acvitities = new JSONObject();
                JSONObject channel;
                JSONObject currentChannelType;

                if ((mTVContext.getCurrentChannelType()) != null) {
                    currentChannelType = new JSONObject();
                    currentChannelType.put(ID, mTVContext.getCurrentChannelType());
                    currentChannelType.put(VERSION_ID, mTVContext.getChannelVersion());
                    acvitities.put(CHANNELLIST, currentChannelType);
                }

                if ((mTVContext.getCurrentChannel()) != null) {
                    channel = new JSONObject();
                    channel.put("name", mTVContext.getCurrentChannel().getName());
                    channel.put("preset", mTVContext.getCurrentChannel().getPresetId());
                    channel.put("ccid",
                            Integer.parseInt(mTVContext.getCurrentChannel().getCcId()));
                    acvitities.put("channel", channel);
                } else {
                    acvitities.put("channel", new JSONObject());
                }
                mainObject.put("activities/tv", acvitities);
            } catch (final JSONException e) {
                TLog.w(LOG, "Error creating tv activity:" + e.getMessage());
            }

            return mainObject;
        }

        /**
         * JSONObject.NULL keeps the key present with a JSON null; putting a plain null would
         * remove the key in org.json.
         */
        public JSONObject appendApplicationVersion(JSONObject mainObject) {
            String version = null;
            try {
                version = mTVContext.getCurrentApplicationVersion();
                TLog.v(LOG, "currentApp version: " + version);
                mainObject
                        .put(APPLICATION_VERSION, (version == null ? JSONObject.NULL : version));

            } catch (final JSONException e) {
                TLog.w(LOG, "Error creating tv application version:" + e.getMessage());
            }
            return mainObject;
        }

        /**
         * An unset version goes out as an empty string, so the key is present on every request.
         */
        public JSONObject appendNetTVVersionJson(JSONObject mainObject) {
            try {
                if (mDevice.getTvCurrentInfo().getNetTVVersion() != null) {
                    mainObject.put(NETTV_VERSION, mDevice.getTvCurrentInfo().getNetTVVersion());
                } else {
                    mainObject.put(NETTV_VERSION, "");
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "Error creating Net TV Json");
            }
            return mainObject;
        }

        /**
         * Sends an empty object when no EPG source is known, so the key stays present.
         */
        public JSONObject appendEPGSourceJson(final JSONObject notification) {
            try {

                final JSONObject epgSource = new JSONObject();
                if (mTVContext.getEpgSource() != null) {
                    epgSource.put(EPGSOURCE, mTVContext.getEpgSource());
                }
                notification.put(SYSEPGSOURCE, epgSource);

            } catch (final JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json  :" + e.getMessage());
            }

            return notification;
        }

        /**
         * Echoes the storage status last saved by handleStoragePresence. If the preference returns
         * null, org.json's put removes the key. The catch retries with an empty string.
         */
        private JSONObject appendRecordingsStorage(final JSONObject notification) {
            try {
                notification.put(
                        RECORDING_STORAGE,
                        JeevesPreferences
                                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TV_HDD_CONNECTION_STATUS));
            } catch (final JSONException e) {
                TLog.w(LOG, " Error while preparing textentry Json:" + e.getMessage());
                try {
                    notification.put(RECORDING_STORAGE, "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return notification;
        }

        /**
         * Sends {"version":null} through JSONObject.NULL until a recording version is known.
         */
        private JSONObject appendRecordingsListVersion(final JSONObject notification) {
            try {
                final Object ver = mTVContext.getCurrentRecordingVersion();
                final JSONObject recordingVersObject = new JSONObject();
                recordingVersObject.put(VERSION, (ver == null ? JSONObject.NULL : ver));
                notification.put(RECORDING_LIST, recordingVersObject);
            } catch (final JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json:" + e.getMessage());
            }
            return notification;
        }

        /**
         * Maps the three pointer states to their strings; any other enum value sends an empty
         * status.
         */
        private JSONObject appendInputPointerJson(final JSONObject notification) {
            try {
                final JSONObject inputPointerObj = new JSONObject();
                switch (mTVContext.getPointerState()) {
                case DISABLED:
                    inputPointerObj.put(POINTER_STATUS, POINTER_STATUS_DISABLED);
                    break;
                case ENABLED:
                    inputPointerObj.put(POINTER_STATUS, POINTER_STATUS_ENABLED);
                    break;
                case VISIBLE:
                    inputPointerObj.put(POINTER_STATUS, POINTER_STATUS_VISIBLE);
                    break;
                default:
                    inputPointerObj.put(POINTER_STATUS, "");
                    break;
                }
                notification.put(INPU_POINTER, inputPointerObj);

            } catch (final JSONException e) {
                TLog.w(LOG, "Error while preparing input/pointer Json:" + e.getMessage());
            }
            return notification;
        }

        /**
         * Pairs this Android device ID with the stored message ID under one object.
         */
        private JSONObject appendCompanionLauncher(final JSONObject notification) {
            try {
                JSONObject obj = new JSONObject();
                obj.put(DEVICE_ID, AppUtils.getAndroidDeviceID());
                obj.put(MESSAGE_ID, JeevesPreferences
                        .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.XTV_MESSAGE_ID));
                notification.put(COMPANION_LAUNCHER, obj);
            } catch (final JSONException e) {
                TLog.w(LOG, "Error while preparing companionlauncher Json:" + e.getMessage());
            }
            return notification;
        }

        /**
         * Echoes the aurora version that handleAurora last stored from the reply under the same
         * key.
         */
        private JSONObject appendAurora(final JSONObject notification) {
            try {
                final JSONObject uri = new JSONObject();
                uri.put(VERSION, mTVContext.getCurrentAuroraVersion());
                notification.put(UPDATE_AURORA_VALUE, uri);
            } catch (final JSONException ex) {
                TLog.w(LOG, " appendAurora VERSION_ID version AURORA =  " + notification.toString());
            }
            return notification;
        }

        /**
         * The open flag is written as a plain boolean at the top level, matching what hasIsOpen
         * reads back with getBoolean.
         */
        private JSONObject appendAuroraStatus(final JSONObject notification) {
            try {
                notification.put(IS_OPEN, mTVContext.isAuroraOpened());
            } catch (final JSONException ex) {
                TLog.w(LOG, " appendAuroraStatus is open " + mTVContext.isAuroraOpened());
            }
            return notification;
        }

        /**
         * Sends an empty current object when no application is stored, which includes the case
         * where handleTVCurrentActivity cleared it.
         */
        public JSONObject appendCurrentActicvityJson(final JSONObject mainObject) {
            try {
                final JSONObject current = new JSONObject();
                JSONObject component;

                TvApplicationList.AppDetails app = mTVContext.getCurrentApplication();
                if (app != null) {
                    component = new JSONObject();
                    component.put("packageName", app.getPackage());
                    component.put("className", app.getClassName());
                    current.put("component", component);
                }
                mainObject.put(ACTIVITIESCURRENT, current);
            } catch (final JSONException e) {
                TLog.w(LOG, "Error creating tv application:" + e.getMessage());
            }

            return mainObject;
        }

        /**
         * Echoes the gallery value that settingsGalleryUpgrade last stored.
         */
        private JSONObject appendAuroraGalleryUpgrade(final JSONObject notification) {
            JSONObject uri;
            try {
                uri = new JSONObject();
                uri.put(VERSION, mTVContext.getCurrentAuroraGalleryUpgrade());
                notification.put(SETTINGS_GALLERY_UPGRADE, uri);
            } catch (final JSONException ex) {
                TLog.w(LOG, " appendAuroraGalleryUpgrade VERSION_ID version AURORA =  "
                        + notification.toString());
            }
            return notification;
        }

        /**
         * The key is added only when TvDataManager gives a non-empty node list; otherwise the
         * request omits it. For example, ids [3, 7] with no stored version produce
         * {"version":"","nodes":[3,7]}. The list's monitor is held while it is copied into the
         * JSONArray.
         */
        private void appendAmbilightCurrentSettingsVersion(final JSONObject notification) {
            TLog.v(LOG, "appendAmbilightCurrentSettingsVersion()");

            try {

                String curVersion = mTVContext.getAmbilightCurrentSettingsVersion();
                JSONObject item = new JSONObject();
                List<Integer> idList = mTvDataManager.getRequiredNodeIds();

                if (idList != null && idList.size() > 0) {
                    synchronized (idList) {
                        JSONArray nodes = new JSONArray(idList);
                        if (curVersion == null) {
                            item.put(VERSION, "");
                        } else {
                            item.put(VERSION, curVersion);
                        }

                        TLog.i(LOG,
                                "  appendAmbilightCurrentSettingsVersion()==> Version: "
                                        + item.get(VERSION));
                        item.put("nodes", nodes);

                        notification.put(MENU_SETTINGS_VERSION, item);
                    }
                } else {
                    TLog.w(LOG,
                            "  appendAmbilightCurrentSettingsVersion()==> required ID is NULL");
                }

            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing appendAmbilightCurrentSettingsVersion:" + e.getMessage());
            }

        }

        /**
         * Returns true whenever the reply holds an input/pointer object, even with an empty or
         * unknown status. An unknown non-empty status keeps the old state but still fires
         * onMousePointerStateChange.
         */
        private boolean handleInputPointerJson(JSONObject notificationResponse) {
            if (notificationResponse != null) {
                try {
                    JSONObject inputPointerJson = (JSONObject) notificationResponse
                            .get(INPU_POINTER);
                    String status = inputPointerJson.getString(POINTER_STATUS);
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equalsIgnoreCase(POINTER_STATUS_DISABLED)) {
                            mTVContext.setPointerState(TvCurrentInfo.PointerState.DISABLED);
                        } else if (status.equalsIgnoreCase(POINTER_STATUS_ENABLED)) {
                            mTVContext.setPointerState(TvCurrentInfo.PointerState.ENABLED);
                        } else if (status.equalsIgnoreCase(POINTER_STATUS_VISIBLE)) {
                            mTVContext.setPointerState(TvCurrentInfo.PointerState.VISIBLE);
                        }
                        mDevice.onMousePointerStateChange();
                    }
                    return true;
                } catch (JSONException e) {
                    TLog.v(LOG, "  handleInputPointerJson()==> No response for InputPointer "
                            + e.getMessage());
                }
            }
            return false;
        }

        /**
         * Reads {"alexastate":{"alexastate":...}}, saves the value to preferences where
         * appendTVAlexaStateJson would read it, and broadcasts it on the message pump.
         */
        private void getResponseAlexa(JSONObject notificationResponse) {
            String alexaStateCode;
            try {
                JSONObject uri = notificationResponse.getJSONObject(ALEXA_STATE);
                alexaStateCode = uri.getString(ALEXA_STATE);
                TLog.i(LOG, " yehf getResponseAlexa = " + alexaStateCode);
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.CURRENT_ALEXA_STATE, alexaStateCode);
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, alexaStateCode);
            } catch (final JSONException ex) {
                TLog.v(LOG, "  yehf JSONException " + ex.getMessage());
            }
        }

        /**
         * Aurora Version(Volume)
         * @param notificationResponse
         */
        private void handleAurora(final JSONObject notificationResponse) {
            // The value is read with getString and stored, so appendAurora echoes it under the
            // same key on the next request.
            try {
                if (notificationResponse.has(UPDATE_AURORA_VALUE)) {
                    String auroraVersion = notificationResponse.getString(UPDATE_AURORA_VALUE);
                    mTVContext.setCurrentAuroraVersion(auroraVersion);
                    TLog.d(LOG, " auroraVersion = " + auroraVersion);
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_STATE_LISTENER);
                }
            } catch (final JSONException ex) {
                TLog.v(LOG, " auroraVersion yehf JSONException " + ex.getMessage());
            }
        }

        /**
         * Same pattern as handleAurora for the gallery key, but it catches every Exception rather
         * than only JSONException.
         */
        private void settingsGalleryUpgrade(final JSONObject notificationResponse) {
            try {
                if (notificationResponse.has(SETTINGS_GALLERY_UPGRADE)) {
                    String auroraGalleryUpgrade = notificationResponse
                            .getString(SETTINGS_GALLERY_UPGRADE);
                    mTVContext.setCurrentAuroraGalleryUpgrade(auroraGalleryUpgrade);
                    TLog.d(LOG, " auroraGalleryUpgrade = " + auroraGalleryUpgrade);
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_GALLERY_DATA);
                    TLog.d(LOG, " aurora_settings_gallery_upgrade = " + SETTINGS_GALLERY_UPGRADE);
                }
            } catch (final Exception ex) {
                TLog.v(LOG, " settingsGalleryUpgrade yehf JSONException " + ex.getMessage());
            }
        }

        /**
         * getBoolean also accepts the strings "true" and "false". The stored flag is echoed by
         * appendAuroraStatus and broadcast with UPDATE_IS_OPEN.
         */
        private void hasIsOpen(final JSONObject notificationResponse) {
            TLog.v(LOG, " isOpen response=  " + notificationResponse);
            try {
                if (notificationResponse.has(IS_OPEN)) {
                    boolean isOpenValue = notificationResponse.getBoolean(IS_OPEN);
                    mTVContext.setAuroraOpened(isOpenValue);
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_IS_OPEN, Boolean.valueOf(isOpenValue));
                }
            } catch (final JSONException ex) {
                TLog.v(LOG, " auroraVersion yehf JSONException " + ex.getMessage());
            }
        }

        /**
         * The keyboard flag becomes true only for an exact "requested". initialstring and
         * editor_info replace the stored values only when present, so earlier values survive a
         * reply without them. Returns true after notifying the device.
         */
        private boolean handleTextEntryResponse(JSONObject notificationResponse) {
            if (notificationResponse != null) {
                try {
                    JSONObject textEntryJson = (JSONObject) notificationResponse.get(INPUTTEXTENTRY);
                    if (textEntryJson != null) {
                        String tvp = textEntryJson.getString(TEXTENTRY);
                        if (tvp.equals(REQUESTED)) {
                            mTVContext.setCurrentKeyboardState(true);
                        } else {
                            mTVContext.setCurrentKeyboardState(false);
                        }

                        if (textEntryJson.has(INITSTRING)) {
                            TLog.d(LOG,
                                    "intialstring is "
                                            + textEntryJson.getString(INITSTRING));

                            mTVContext
                                    .setInitialString(textEntryJson.getString(INITSTRING));
                        }
                        if (textEntryJson.has(EDITOR_INFO)) {
                            mTVContext.setEditorInfo(textEntryJson.getString(EDITOR_INFO));
                        }
                        mDevice.onKeyBoardStateChange();
                        return true;
                    }
                } catch (final JSONException e) {
                    TLog.v(LOG, "  handleTextEntryResponse()==> " + e.getMessage());
                }
            }
            return false;

        }

        /**
         * A JSON null becomes a Java null, which appendApplicationVersion turns back into
         * JSONObject.NULL; a missing key throws, logs and returns false.
         */
        private boolean handleAppVersionResponse(JSONObject notificationResponse) {
            if (notificationResponse != null) {
                try {
                    Object appVersionValue = notificationResponse.get(APPLICATION_VERSION);
                    String strAppVersion = JSONObject.NULL.equals(appVersionValue) ? null : (String) appVersionValue;
                    mTVContext.setCurrentApplicationVersion(strAppVersion);
                    if (mTVContext != null) {
                        mDevice.onAppVersionChange();
                        return true;
                    }
                } catch (final JSONException e) {
                    TLog.v(LOG, "  handleAppVersionResponse()==> " + e.getMessage());
                }
            }
            return false;

        }

        /**
         * Returns true as soon as activities/current is present, even without a component. A
         * component that differs from the stored app is looked up in the app list or wrapped in a
         * minimal AppDetails. A component equal to the stored app sets it to null. Either way
         * listeners are notified.
         */
        private boolean handleTVCurrentActivity(JSONObject notificationResponse) {
            boolean handled = false;
            try {
                JSONObject respObj = notificationResponse.getJSONObject(ACTIVITIESCURRENT);
                handled = true;
                JSONObject component = respObj.optJSONObject("component");
                if (component != null) {
                    String packageName = component.optString("packageName");
                    String className = component.optString("className");

                    if (isDifferentActivity(packageName, className)) {
                        TvApplicationList.AppDetails app = getApplicationFromList(packageName, className);
                        // Unknown apps get placeholder details built from just the package and
                        // class names, with -1 and "unknown" for the remaining fields.
                        if (app == null) {
                            // Create new AppDetail object with fewer details
                            app = new TvApplicationList.AppDetails(null, packageName, className,
                                    null, -1, null, null, "unknown");
                            TLog.v(LOG, "  handleTVCurrentActivity()==> update APP: "
                                    + packageName);
                            mTVContext.setCurrentApplication(app);
                        } else {
                            TLog.v(LOG, "  handleTVCurrentActivity()==> new APP: "
                                    + packageName);
                            mTVContext.setCurrentApplication(app);
                        }
                    } else {
                        TLog.w(LOG, "  handleTVCurrentActivity()==> same Activity ,set NULL");
                        mTVContext.setCurrentApplication(null);
                    }

                    /*
                     * We must send either one signal whenever TV changes
                     * activity Null reference will take care activity remains
                     * same
                     */
                    mDevice.onApplicationUpdateReceived();
                } else {
                    TLog.w(LOG, "  handleTVCurrentActivity()==> same Activity recieved");
                }
            } catch (JSONException e) {
                TLog.v(LOG, "  handleTVCurrentActivity()==> " + e.getMessage());
            }
            return handled;
        }

        /**
         * Returns the first app whose package and class both match exactly; a null list or no
         * match gives null.
         */
        private TvApplicationList.AppDetails getApplicationFromList(String packageName, String className) {
            List<TvApplicationList.AppDetails> appList = mTvDataManager.getAllApplicationsList();
            if (appList == null) {
                return null;
            }
            for (TvApplicationList.AppDetails app : appList) {
                String pkg = app.getPackage();
                String cls = app.getClassName();
                if (pkg != null && pkg.equals(packageName)) {
                    if (cls != null && cls.equals(className)) {
                        return app;
                    }
                }
            }
            return null;
        }

        /**
         * A null stored app counts as different. TextUtils.equals treats two nulls as equal, so
         * the result is false only when both package and class match.
         */
        private boolean isDifferentActivity(String packageName, String className) {
            TvApplicationList.AppDetails curApp = mTVContext.getCurrentApplication();
            if (curApp != null) {
                boolean isPackageDefianed = TextUtils.equals(curApp.getPackage(), packageName);
                boolean isClassDefined = TextUtils.equals(curApp.getClassName(), className);
                if (isPackageDefianed && isClassDefined) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Converts the reply's nested powerstate string through DevicePowerState.getState, then
         * fires both the power-state and context callbacks.
         */
        private boolean handlePowerStateResponse(JSONObject notificationResponse) {
            boolean handled = false;
            try {
                JSONObject powerState = (JSONObject) notificationResponse.get(POWERSTATE);
                if (powerState != null) {
                    TLog.i(LOG, "  handlePowerStateResponse()==> Power State: "
                            + powerState.getString(POWERSTATE));
                    mTVContext.setPowerState(DevicePowerState.getState(powerState
                            .getString(POWERSTATE)));
                    handled = true;
                    mDevice.onPowerStateResponse();
                    mDevice.onContextResponse();
                }
            } catch (JSONException e) {
                TLog.v(LOG, "  handlePowerStateResponse()==> " + e.getMessage());
            }
            return handled;
        }

        private void handleWowlanStateResponse(JSONObject notificationResponse) {
            JSONArray deviceArray = notificationResponse.optJSONArray(NETWORKDEVICES);
            if (deviceArray != null) {
                int len = deviceArray.length();
                WwlanDetails currentRemoteMac = null;
                JSONObject netDevice = null;
                boolean isMatching = false;
                for (int i = 0; i < len; i++) {
                    netDevice = null;
                    try {
                        netDevice = (JSONObject) deviceArray.get(i);
                    } catch (JSONException e) {
                        TLog.w(LOG, "    handleWowlanStateResponse()==> " + e.getMessage());
                    }

                    if (netDevice != null) {
                        // optString returns an empty string for a missing key, so missing fields
                        // fail the equals and length tests below rather than throwing.
                        String isEnable = netDevice.optString("wake-on-lan");
                        String ipAddress = netDevice.optString("ip");

                        TLog.d(LOG, "    handleWowlanStateResponse()==>-----wake-on-lan: "
                                + isEnable);
                        TLog.d(LOG, "    handleWowlanStateResponse()==>-------ipAddress: "
                                + ipAddress);

                        if (isEnable != null && isEnable.equals("Enabled") && ipAddress != null
                                && ipAddress.length() > 0) {
                            String localMac = netDevice.optString("mac");
                            TLog.d(LOG, "    handleWowlanStateResponse()==>--------localMac: "
                                    + localMac);
                            if (localMac != null && localMac.trim().length() > 0) {
                                isMatching = true;
                                TLog.d(LOG,
                                        "    handleWowlanStateResponse()==> new WwlanDetails("
                                                + localMac + "," + ipAddress + ")");
                                currentRemoteMac = new WwlanDetails(localMac, ipAddress);
                                break;
                            } else {
                                TLog.e(LOG, "    handleWowlanStateResponse()==> local MAC is NULL");
                            }
                        } else {
                            TLog.e(LOG,
                                    "    handleWowlanStateResponse()==> wake-on-lan is Disable");
                        }

                    } else {
                        TLog.e(LOG, "    handleWowlanStateResponse()==> JSONObject is NULL");
                    }
                }
                // Log it: print Current MAC
                if (isMatching) {
                    TLog.i(LOG, "    handleWowlanStateResponse()==> Current MAC "
                            + currentRemoteMac.getMac());
                } else {
                    TLog.e(LOG, "    handleWowlanStateResponse()==> Current MAC is null");
                }

                mTVContext.setWoLanMac(currentRemoteMac);
                mNetWorkDevices = deviceArray;
                mDevice.onWOWLanStateResponse();
            } else {
                TLog.v(LOG, "   handleWowlanStateResponse()==> deviceArray is null");
            }
        }

        /**
         * Compares with the stored state by identity, which is enough for enum constants.
         */
        private boolean isDifferentContext(TvCurrentInfo.TvState newState) {
            if (mTVContext != null) {
                final TvCurrentInfo.TvState currentState = mTVContext.getTVContext();
                if (currentState == newState) {
                    return false;
                }
            }
            return true;
        }

        /**
         * All four levels must be present, or getString throws and nothing is stored. The raw
         * strings are saved first, so the next request echoes the TV's own context. The mapped
         * state is stored and announced only when it changed, and DLNA DMP and DMR loading states
         * are never stored. Returns true whenever the mapped state differed, including the ignored
         * cases.
         */
        private boolean handleContext(JSONObject notificationResponse) {
            boolean handled = false;
            try {
                JSONObject contextObj = (JSONObject) notificationResponse
                        .get(CONTEXT);

                if (contextObj != null) {
                    TLog.v(LOG, "  handleContext()==>contextObj is received");
                    String level1 = contextObj
                            .getString(LEVEL1);

                    String level2 = contextObj
                            .getString(LEVEL2);

                    String level3 = contextObj.getString(LEVEL3);

                    String data = contextObj.getString(DATA);

                    TLog.v(LOG, "  handleContext()==> States " + level1 + " " + level2 + " "
                            + level3 + " " + data);

                    mTVContext.setContextActivity(level1);
                    mTVContext.setContextMenu(level2);
                    mTVContext.setLevel3(level3);
                    mTVContext.setData(data);
                    final TvCurrentInfo.TvState state = getContext(level1, level2, level3, data);
                    if (isDifferentContext(state)) {
                        if (state.equals(TvCurrentInfo.TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING)
                                || state.equals(TvCurrentInfo.TvState.BROWSEDLNA_PLAYSTATE_DMP)) {
                            TLog.i(LOG, "ignoring : " + state);
                        } else {
                            if (mTVContext.getTVContext() != state) {
                                mTVContext.setTVContext(state);
                                TLog.i(LOG, "  handleContext() called, state:" + state);
                                mDevice.onContextResponse();
                            }
                        }
                        handled = true;
                    }
                } else {
                    TLog.i(LOG, "same context do not update");
                }
            } catch (JSONException e) {
                TLog.v(LOG, "  handleContext()==> CONTEXT not present: " + e.getMessage());
            }
            return handled;
        }

        /**
         * Stores the source string and notifies the device; a missing key, or a missing epgsource
         * inside it, throws and returns false.
         */
        private boolean handleEpgSource(JSONObject notificationResponse) {
            boolean handled = false;
            try {
                JSONObject epgSourceObj = (JSONObject) notificationResponse
                        .get(SYSEPGSOURCE);
                if (epgSourceObj != null) {
                    TLog.v(LOG, "  handleEpgSource()==> EPGSOURCE is received");
                    String epgSource = epgSourceObj
                            .getString(EPGSOURCE);
                    mTVContext.setEpgSource(epgSource);
                    mDevice.onEPGSourceReceived();
                    handled = true;
                }
            } catch (JSONException e) {
                TLog.v(LOG, "  handleEpgSource()==> EPGSOURCE not present: " + e.getMessage());
            }

            return handled;
        }

        /**
         * getString throws for a missing key and never returns null, so a present key always
         * updates the version and fires the callback.
         */
        private boolean handleNetTVVersion(JSONObject notificationResponse) {
            boolean handled = false;
            try {
                final String netTVversion = notificationResponse
                        .getString(NETTV_VERSION);

                if (netTVversion != null) {
                    TLog.i(LOG, "    handleNetTVVersion()==> NETTVVERSION is " + netTVversion);
                    mTVContext.setNetTVVersion(netTVversion);
                    mDevice.onNetTVVersionReceived();
                    handled = true;
                }

            } catch (JSONException e) {
                TLog.v(LOG, "  handleNetTVVersion()==> " + e.getMessage());
            }
            return handled;
        }

        /**
         * The parsed list reaches TvDataManager only when the parser returns 0. The cache is
         * replaced with the TV's object either way, so the next request echoes exactly what the TV
         * sent.
         */
        private boolean handleChannelList(JSONObject notificationResponse) 
        {
            boolean handled = false;
            final ArrayList<ChannelDbItem> channellist = new ArrayList<ChannelDbItem>();
            try 
            {
                final JSONObject channelDBnotification = notificationResponse
                        .getJSONObject(CHANNELDB);

                final int ret = TvChannelDbV6.parseChannelDbResponse(channelDBnotification,channellist);
                if(ret == 0)
                {
                    mTvDataManager.onChannelDbResponse(channellist);
                    handled = true;
                }
                mChannelDBList = channelDBnotification;
                TLog.d(LOG, "  handleChannelList()==> mChannelDBList:"
                        + String.valueOf(mChannelDBList));
            } catch (final JSONException e) {
                TLog.v(LOG, "  handleChannelList()==>" + e.getMessage());
            }
            return handled;

        }

        /**
         * Returns true once activities/tv is present. The channel is parsed as a string or an int
         * preset depending on device features, and the preset stays null when features are
         * unknown. The channelList part is still tried when the channel part failed, and
         * onCurrentChannelUpdate fires only when it succeeds.
         */
        private boolean handleTVActivities(JSONObject notificationResponse) 
        {
            boolean handled = false;
            JSONObject activities = null;
            JSONObject obj = null;

            try {
                obj = notificationResponse.getJSONObject(ACTIVITIESTV);
                handled = true;

                activities = obj;
                JSONObject channel;
                channel = obj.getJSONObject("channel");
                
                String presetValue = null;
                DbDevice tempDbDevice = mDevice.getDbDevice();
                if(tempDbDevice != null && tempDbDevice.getDeviceFeatures() != null)
                {
                    if(tempDbDevice.getDeviceFeatures().isPresetFieldString())
                    {
                        presetValue = channel.getString("preset");
                    }
                    else
                    {
                        presetValue = String.valueOf(channel.getInt("preset"));
                    }
                }

                final AllChItem newTvChannel = new AllChItem(
                        Integer.toString(channel.getInt("ccid")),
                                presetValue, channel.getString("name"));

                // Runs before the new channel is stored, so a channel missing from the local data
                // triggers a refresh first.
                checkIfCurrentChannelLegal(newTvChannel);
                mTVContext.setCurrentChannel(newTvChannel);

            } catch (JSONException e) {
                TLog.v(LOG, "  handleTVActivities()==> " + e.getMessage());
            }

            if (activities != null) {
                try {
                    JSONObject channellist = activities
                            .getJSONObject(CHANNELLIST);
                    mTVContext.setCurrentChannelType(channellist
                            .getString(ID));

                    TLog.d(LOG, "  handleTVActivities()==> CurrentChannelType: "
                            + mTVContext.getCurrentChannelType());
                    mTVContext.setChannelVersion(channellist
                            .getString(VERSION_ID));
                    mDevice.onCurrentChannelUpdate();

                } catch (JSONException e) {
                    TLog.v(LOG, "  handleTVActivities()==> " + e.getMessage());
                }
            }
            return handled;

        }

        /**
         * Clears and re-downloads channel data when the ccid is unknown locally, or when both
         * sides have a type and they differ ignoring case; a null type on the new item means only
         * the ccid lookup counts.
         */
        private void checkIfCurrentChannelLegal(ChannelItem currentChannel) {
            // check if we have channel updates
            ChannelItem tempChannelItem = mTvDataManager.getChannelItem(currentChannel.getCcId());
            if (tempChannelItem == null
                    || (currentChannel.getChannelType() != null
                            && !currentChannel.getChannelType()
                                    .equalsIgnoreCase(tempChannelItem.getChannelType()))) {
                mTvDataManager.clearTvChannelData();
                mTvDataManager.downloadTVChannel();
            }
        }

        /**
         * Saves whatever status the TV sends, which appendRecordingsStorage echoes back. Only
         * "removed", ignoring case, sends HARD_DISK_NOT_CONNECTED.
         */
        private void handleStoragePresence(JSONObject notificationResponse) {
            try {
                if (notificationResponse.has(RECORDING_STORAGE)) {
                    String general = notificationResponse.getString(RECORDING_STORAGE);
                    JeevesPreferences.setString(
                            JeevesPreferences.SHAREDPREFERENCE_KEY.TV_HDD_CONNECTION_STATUS,
                            general);
                    if (!TextUtils.isEmpty(general)) {
                        if (general.equalsIgnoreCase("removed")) {
                            MessagePumpEngine
                                    .sendAppMessage(MessagePumpEngine.MessageID.HARD_DISK_NOT_CONNECTED);
                        }
                    }
                }
            } catch (JSONException e) {
                TLog.w(LOG, "  handleStoragePresence()==> While parsing application "
                        + e.getMessage());
            }

        }

        /**
         * Acts when nothing is stored yet or the TV's version differs ignoring case; the static
         * device callback runs before the new version is stored.
         */
        private void handleAmbilightCurrentSettingsVersion(JSONObject notificationResponse) {
            try {
                String curVersion = mTVContext.getAmbilightCurrentSettingsVersion();
                JSONObject item = notificationResponse
                        .getJSONObject(MENU_SETTINGS_VERSION);
                String serverVersion = item.getString(VERSION);
                TLog.i(LOG, "handleAmbilightCurrentSettingsVersion()==> " + serverVersion);
                if (curVersion == null || !curVersion.equalsIgnoreCase(serverVersion)) {
                    AppDevice.onMenuSettingsCurrentVersionChanged(serverVersion);
                    mTVContext.setAmbilightCurrentSettingsVersion(serverVersion);
                }
            } catch (JSONException e) {
                TLog.v(LOG, "  handleAmbilightCurrentSettingsVersion()==> " + e.getMessage());
            }
        }

        /**
         * Parses the reply once and passes it to every handler in a fixed order. Each handler
         * catches its own JSONException, so a missing key skips only that handler. Text entry is
         * skipped entirely when AppUtils reports it unsupported, and a reply that fails to parse
         * is only logged.
         */
        @Override
        public void onResponseReceived(final InputStream stream, final DownloadResponseInfo response) 
        {
            TLog.i(LOG, "onResponseReceived()==> ---------Begin---------");

            final JSONObject notificationResponse = AppUtils.parseResponseToJson(stream);
            if (notificationResponse != null) 
            {
                TLog.i(LOG,
                        " onResponseReceivedData    " + notificationResponse.toString().length()
                                + "/" + notificationResponse.toString());
                if (!AppUtils.isTextEntryNotSupport()) 
                {
                    handleTextEntryResponse(notificationResponse);
                }
                handlePowerStateResponse(notificationResponse);

                handleTVActivities(notificationResponse);
                handleWowlanStateResponse(notificationResponse);
                handleContext(notificationResponse);
                handleEpgSource(notificationResponse);
                handleNetTVVersion(notificationResponse);
                handleChannelList(notificationResponse);
                handleAppVersionResponse(notificationResponse);
                handleTVCurrentActivity(notificationResponse);
                handleAmbilightCurrentSettingsVersion(notificationResponse);
                handleStoragePresence(notificationResponse);
                handleInputPointerJson(notificationResponse);
                handleAurora(notificationResponse);
                hasIsOpen(notificationResponse);
                settingsGalleryUpgrade(notificationResponse);
                TLog.i(LOG, "onResponseReceived()==> ----------End----------");

            } else {
                TLog.e(LOG, "onResponseReceived()==> Json is NULL");
            }

        }

        /**
         * Only logs; no state changes when the download layer reports unchanged data.
         */
        @Override
        public void dataNotChanged(String content, Map<String, List<String>> responseHeaderMap) {
            TLog.v(LOG, "dataNotChanged()");

        }

        /**
         * The two checks are independent. A 403 from a device that needs pairing clears the
         * pairing and asks the app to pair again. A 503 reports the TV as unreachable. Any other
         * status is only logged.
         */
        @Override
        public void onError(int statusCode, final String reasonPhrase) 
        {
            TLog.w(LOG, "onError()==>" + statusCode + " " + reasonPhrase);
            if ((statusCode == HttpURLConnection.HTTP_FORBIDDEN) && mDevice != null
                    && mDevice.isPairingRequired()) {
                mDevice.clearPairing();
                TLog.w(LOG, "onError()==>send TV_PAIRING_REQUIRED");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED,
                        mDevice);
            }

            if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                TLog.w(LOG, "onError()==> HTTP_STATUS_CODE_SERVER_UNAVAILABLE");
                MessagePumpEngine.sendAppMessage(
                        MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE, mDevice);
            }
        }

        /**
         * Stores the live connection so stopThread and pauseThread can close it from another
         * thread.
         */
        @Override
        public void onConnect(final HttpURLConnection object) 
        {
            mNotificationRequest = object;
        }

        @Override
        public void onDisconnect(final HttpURLConnection object) 
        {
            mNotificationRequest = null;
        }

    }

}
