/*
 * Runs a long-polling loop against a TV's /6/notifychange endpoint. A worker thread repeatedly
 * POSTs a JSON snapshot of what the app currently knows: context levels, text entry, power state,
 * channel database, current channel and application, several settings versions, pointer state and
 * more. The reply to each request is parsed key by key, and the new values are written into the
 * shared TvCurrentInfo, the TvDataManager or the preferences, after which the AppDevice or the
 * message pump is notified. The next snapshot is built from those updated values. start, stop,
 * pause and resume drive the thread, the HTTP status decides how long to wait before the next
 * poll, and static helpers turn the TV's context strings into a TvState.
 */
package com.ixdario.philipstvapp2.device;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.AllChItem;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures;
import com.ixdario.philipstvapp2.dataclass.DeviceFeatures.Content;
import com.ixdario.philipstvapp2.device.AbsNotifyService.TvCurrentInfo.TvState;
import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.json.TvApplicationList;
import com.ixdario.philipstvapp2.json.TvChannelDbV6;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadHelper;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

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
 * JSON notification service for one AppDevice, sharing its TvCurrentInfo and TvDataManager with
 * the rest of the app; it runs at most one JsonNotificationThread at a time.
 */
public class NotificationServiceV6 extends AbsNotifyService {

    private static final String LOG = NotificationServiceV6.class.getSimpleName();
    /**
     * Keys of the notification JSON and the level strings the TV reports; the context helpers
     * compare level strings with equalsIgnoreCase.
     */
    private static final String CONTEXT = "context";
    private static final String LEVEL1 = "level1";
    private static final String LEVEL2 = "level2";
    private static final String LEVEL3 = "level3";
    private static final String DATA = "data";
    private static final String NETWORKDEVICES = "network/devices";
    private static final String VERSION_ID = "version";
    private static final String TOD = "tod";
    private static final String CUTV = "CUTV";
    private static final String VOD = "vod";
    private static final String SETUP_UNDERSCORE_MENU = "Setup_Menu";
    private static final String WATCH_SATELLITE = "WatchSatellite";
    private static final String WATCH_TV = "WatchTv";
    private static final String NETFLIX = "Netflix";
    private static final String NETTV = "NetTv";
    private static final String HOME = "Home";
    private static final String TELETEXT = "Teletext";
    private static final String SKYPE = "Skype";
    private static final String EPG = "Epg";
    private static final String BROWSE_DLNA = "BrowseDlna";
    private static final String DMR_LOADING = "DMR Loading";
    private static final String DMP = "DMP";
    private static final String BROWSE_USB = "BrowseUsb";
    private static final String WATCH_EXTENSION = "WatchExtension";
    private static final String PLAY_STATE = "Playstate";
    private static final String BROWSE_STATE = "browsestate";
    private static final String SETUP_MENU = "Setup Menu";
    private static final String APP_SECTION = "apps_section";
    /**
     * NA holds the level-1 value NORMAL; getContext sends both this value and an empty level1 to
     * getContextForNA.
     */
    private static final String NA = "NORMAL";
    private static final String PVR = "PVR";
    private static final String IS_OPEN = "aurora/settings/isOpen";
    private static final String SETTINGS_GALLERY_UPGRADE = "aurora/settings/gallery_upgrade";
    private static final String UPDATE_AURORA_VALUE = "aurora/settings/value";
    private static final String EDITOR_INFO = "editor_info";
    private static final String WATCH_VIRTUAL = "WatchVirtualSource";
    private static final String CHANNEL_INSTALLATION = "channel_installation";
    private static final String SATELITE_INSTALLATION = "satellite_installation";
    private static final String TEXTENTRY = "textentry";
    private static final String REQUESTED = "requested";
    private static final String NOTREQUESTED = "not requested";
    private static final String INPUTTEXTENTRY = "input/textentry";
    private static final String INPU_POINTER = "input/pointer";
    private static final String MESSAGE_ID = "msg_id";
    private static final String DEVICE_ID = "device_id";
    private static final String COMPANION_LAUNCHER = "companionlauncher";
    private static final String RECORDING_FOREGROUND = "recording_foreground";
    private static final String ID = "id";
    private static final String MENU_SETTINGS_VERSION = "menuitems/settings/version";
    private static final  String AURORA_STATE = "aurora/settings/version";
    private static final String POINTER_STATUS = "status";
    private static final String POINTER_STATUS_DISABLED = "disabled";
    private static final String POINTER_STATUS_ENABLED = "enabled";
    private static final String POINTER_STATUS_VISIBLE = "visible";
    private static final String RECORDING_STORAGE = "system/storage/status";
    private static final String RECORDING_LIST = "recordings/list";
    private static final String ACTIVITIESTV = "activities/tv";
    private static final String CHANNELLIST = "channelList";
    private static final String ACTIVITIESCURRENT = "activities/current";
    private static final String APPLICATION_VERSION = "applications/version";
    private static final String ALEXA_STATE = "alexastate";

    private final AppDevice mDevice;
    private final TvDataManager mTvDataManager;
    private final TvCurrentInfo mTVContext;

    private static final long  TEMP_ERROR_SLEEP_TIME = 60 * 1000;
    /**
     * Used when the device has no IP address: 600 000 ms, i.e. ten minutes, before the loop tries
     * again.
     */
    private static final long  PERM_ERROR_SLEEP_TIME = 60 * 1000 * 10;
    /**
     * Default delay of 10 s before the next poll; each iteration of run starts from this value.
     */
    private static final long  GEN_ERROR_SLEEP_TIME = 10 * 1000;
    /**
     * Connect timeout applied to every notifychange request.
     */
    private static final int CONNECT_TIMEOUT_MILLISEC = 10 * 1000; //10 Second
    private static final int    RET_ERROR_TIMES = 3;

    /**
     * Read timeout of 150 s, which lets a single POST wait that long for the TV's answer before
     * DownloadHelper gives up.
     */
    private static final int READ_TIMEOUT_MILLISEC =  150 * 1000; //150 Second
    private static final String CHANNELDB = "channeldb/tv";
    /**
     * Non-null means the service counts as running, paused or not; start sets it and stop clears
     * it.
     */
    private JsonNotificationThread      mNotifyThread = null;
    /**
     * Last network device array received from the TV, echoed back under network/devices in every
     * request; it starts as an empty array.
     */
    private JSONArray mNetWorkDevices = new JSONArray();
    /**
     * Cached channel database JSON sent under channeldb/tv. Null makes appendChannelList load it
     * from the data manager; start resets it and handleChannelList replaces it with the TV's
     * reply.
     */
    private JSONObject mChannelDBList = null;
	private static final String EPGSOURCE = "epgsource";
    private static final String SYSEPGSOURCE = "system/epgsource";
    private static final  String POWERSTATE = "powerstate";
    private static final String INITSTRING = "initialstring";
    private static final String OPTIONS = "options";

    /**
     * Resets the shared context before polling starts. The stored TAD_PVR state is downgraded to
     * PVR when the device lacks DMS_TAD, the four context levels are cleared, and the device is
     * told the context changed. tvCurrentInfo must not be null, because it is dereferenced without
     * a check.
     */
    public NotificationServiceV6(final AppDevice device, final TvDataManager dataManager, final TvCurrentInfo tvCurrentInfo) {

        TLog.w(LOG, "NotificationServiceV6-----");

        Assert.assertNotNull(LOG, device);

        if(dataManager != null) {
            Assert.assertNotNull(LOG, dataManager);
        }

        mDevice = device;
        mTvDataManager = dataManager;
        mTVContext = tvCurrentInfo;

        TvState state = null;

        // When no context is stored, state stays null, and null is written back below.
        if(tvCurrentInfo.getTVContext() != null) {
            state = tvCurrentInfo.getTVContext();
        }
        // TAD_PVR survives only if the device features are unknown (null) or list DMS_TAD content;
        // this is the same downgrade handleContext applies to each new context.
        if (TvState.TAD_PVR == state) {
            DeviceFeatures features = device.getDeviceFeatures();
            if (features != null) {
                if (!features.isContentAvailable(Content.DMS_TAD)) {
                    state = TvState.PVR; // fallback
                    TLog.w(LOG, "NotificationServiceV6()==> reset to PVR");
                }
            }
        }

        tvCurrentInfo.setTVContext(state);

        // With the activity cleared, appendTVContextJson sends empty strings for all four levels
        // on the first request.
        tvCurrentInfo.setContextActivity(null);
        tvCurrentInfo.setContextMenu(null);
        tvCurrentInfo.setLevel3(null);
        tvCurrentInfo.setData(null);
        mDevice.onContextResponse();
    }

    /**
     * Maps level2/level3 under a NORMAL or empty activity. Home with level3 apps_section gives APP
     * and any other Home gives DASHBOARD. Either setup-menu spelling gives INSTALLATION when
     * level3 equals or contains a channel or satellite installation key, and SETTINGS otherwise;
     * for example "Setup_Menu" with "x_channel_installation" gives INSTALLATION. Any other submenu
     * ends as NA_NA. level3 must not be null in the setup branch because contains is called on it.
     */
    private static TvState getContextForNA(String submenu, String level3){
         TvState result = TvState.NA_NA;
         if(HOME.equalsIgnoreCase(submenu)){
             if(APP_SECTION.equalsIgnoreCase(level3)){
                 result = TvState.APP;
             }else {
                 result = TvState.DASHBOARD;
             }
         }else if(SETUP_MENU.equalsIgnoreCase(submenu) || SETUP_UNDERSCORE_MENU.equalsIgnoreCase(submenu)) {
                 if(CHANNEL_INSTALLATION.equalsIgnoreCase(level3) || SATELITE_INSTALLATION.equalsIgnoreCase(level3) || level3.contains(CHANNEL_INSTALLATION) || level3.contains(SATELITE_INSTALLATION)){
                     result = TvState.INSTALLATION;
                 }else {
                     result = TvState.SETTINGS;
                 }
         }else{
             if(NA.equalsIgnoreCase(submenu)){
                 result = TvState.NA_NA;
             }else{
                 TLog.w(LOG, NA+":INVALID SUBMENU");
             }
         }
         return result;
    }

    /**
     * Shared by WatchTv, WatchSatellite and WatchVirtualSource. Playstate gives
     * WATCH_BC_PLAYSTATE, or WATCH_BC_RECORDINGSTATE when level3 is recording_foreground; options
     * gives WATCH_BC_OPTIONS. Any other submenu is logged and stays WATCH_BC. level3 is
     * dereferenced only in the Playstate branch.
     */
    private static TvState getContextForWatchChannel(String submenu, String level3) {
            TvState result = TvState.WATCH_BC;
            if(PLAY_STATE.equalsIgnoreCase(submenu)){
                result = TvState.WATCH_BC_PLAYSTATE;
                if(level3.equalsIgnoreCase(RECORDING_FOREGROUND)){
                    result = TvState.WATCH_BC_RECORDINGSTATE;
                }
            }else {
                if(OPTIONS.equalsIgnoreCase(submenu)){
                    result = TvState.WATCH_BC_OPTIONS;
                }else{
                    TLog.w(LOG, "WatchTV/Sat:INVALID SUBMENU");
                }
            }
        return result;
    }

    /**
     * Playstate and options select their WATCHEXT variants; any other submenu is logged and stays
     * plain WATCHEXT.
     */
    private static TvState getContextForWatchExt(String submenu) {
            TvState result = TvState.WATCHEXT;
            if(PLAY_STATE.equalsIgnoreCase(submenu)){
                result = TvState.WATCHEXT_PLAYSTATE;
            }else {
                if(OPTIONS.equalsIgnoreCase(submenu)){
                    result = TvState.WATCHEXT_OPTIONS;
                }else{
                    TLog.w(LOG, "WatchExt:INVALID SUBMENU");
                }
            }
        return result;
    }

    private static TvState getContextForSkype() {
        return TvState.SKYPE;
    }

	private static TvState getContextForEpg() {
		return TvState.EPG;
    }

    /**
     * Only Playstate changes the result; browsestate and unknown submenus both yield
     * BROWSEUSB_BROWSESTATE, and unknown ones are also logged.
     */
    private static TvState getContextForBrowseUsb(String submenu) {
            TvState result = TvState.BROWSEUSB_BROWSESTATE;
            if(PLAY_STATE.equalsIgnoreCase(submenu)){
                result = TvState.BROWSEUSB_PLAYSTATE;
            }else {
                if(BROWSE_STATE.equalsIgnoreCase(submenu)){
                    result = TvState.BROWSEUSB_BROWSESTATE;
                }else{
                    TLog.w(LOG, BROWSE_USB+":INVALID SUBMENU");
                }
            }
        return result;
    }

    /**
     * Under Playstate, the data field separates DMP and "DMR Loading" from a plain DLNA play
     * state. handleContext never stores these two states, so they do not replace the stored
     * context. data must not be null when the submenu is Playstate.
     */
    private static TvState getContextForBrowseDlna(String submenu, String data) {
            TvState result = TvState.BROWSEDLNA_BROWSESTATE;
            if(PLAY_STATE.equalsIgnoreCase(submenu)){
                result = TvState.BROWSEDLNA_PLAYSTATE;
                if(data.equalsIgnoreCase(DMP)){
                    result = TvState.BROWSEDLNA_PLAYSTATE_DMP;
                }else if(data.equalsIgnoreCase(DMR_LOADING)){
                    result = TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING;
                }
            }else {
            if(BROWSE_STATE.equalsIgnoreCase(submenu)) {
                    result = TvState.BROWSEDLNA_BROWSESTATE;
                }else{
                    TLog.w(LOG, BROWSE_DLNA+":INVALID SUBMENU");
                }
            }
        return result;
    }

    /**
     * Playstate gives NETTV. browsestate with level3 vod gives NETTV_VOD, and browsestate with
     * CUTV or tod gives NETTV_ONLINETV. Any other combination is logged and returns
     * NETTV_BROWSESTATE.
     */
    private static TvState getContextForNetTv(String submenu,String level3) {
            TvState result = TvState.NETTV_BROWSESTATE;
            if(PLAY_STATE.equalsIgnoreCase(submenu)){
                result = TvState.NETTV;
            }else {
                if(BROWSE_STATE.equalsIgnoreCase(submenu) ){
                        if(VOD.equalsIgnoreCase(level3)){
                            result = TvState.NETTV_VOD;
                       }else if(CUTV.equalsIgnoreCase(level3) || TOD.equalsIgnoreCase(level3)){
                            result = TvState.NETTV_ONLINETV;
                       }else{
                            TLog.w(LOG, NETTV+":INVALID level3");
                       }
                }else{
                    TLog.w(LOG, NETTV+":INVALID SUBMENU");
                }
            }
        return result;
    }

    /**
     * Playstate and browsestate pick the matching NETFLIX state; any other submenu is logged and
     * the initial value is returned.
     */
    private static TvState getContextForNetFlix(String submenu) {
            TvState result = TvState.NETTV;
            if(PLAY_STATE.equalsIgnoreCase(submenu)){
                result = TvState.NETFLIX_PLAYSTATE;
            }else {
                if(BROWSE_STATE.equalsIgnoreCase(submenu)){
                    result = TvState.NETFLIX_BROWSESTATE;
                }else{
                    TLog.w(LOG, "NetFlix:INVALID SUBMENU");
                }
            }
        return result;
    }

    private static TvState getContextForTeletext() {
        return TvState.TELETEXT;
    }

    /**
     * Always returns TAD_PVR, since the submenu only decides whether a warning is logged;
     * handleContext may then downgrade the result to PVR.
     */
    private static TvState getContextForPvr(String submenu) {
        TvState result = TvState.TAD_PVR;
        if (PLAY_STATE.equalsIgnoreCase(submenu)) {
            result = TvState.TAD_PVR;
        } else {
            TLog.w(LOG, "Pvr:INVALID SUBMENU");
        }
        return result;
    }
    /**
     * Dispatches on level1, compared ignoring case, to the helper for that activity; an unmatched
     * activity gives NA_NA. For example, "WatchSatellite" with "Playstate" and
     * "recording_foreground" goes through getContextForWatchChannel and yields
     * WATCH_BC_RECORDINGSTATE.
     */
    private static TvState getContext(String contextActivity, String submenu, String level3, String data) {
        TvState state;

        TLog.v(LOG,"    ----TVCONTEXT cA: " + contextActivity);

        if (("".equals(contextActivity)) || (NA.equalsIgnoreCase(contextActivity))) {
            state = getContextForNA(submenu,level3);
        } else if (WATCH_TV.equalsIgnoreCase(contextActivity)) {
            state = getContextForWatchChannel(submenu,level3);
        } else if (WATCH_SATELLITE.equalsIgnoreCase(contextActivity)) {
            state = getContextForWatchChannel(submenu,level3);
        } else if (WATCH_EXTENSION.equalsIgnoreCase(contextActivity)) {
            state = getContextForWatchExt(submenu);
        } else if (EPG.equalsIgnoreCase(contextActivity)) {
               state = getContextForEpg();
        }else if (NETTV.equalsIgnoreCase(contextActivity)) {
            state = getContextForNetTv(submenu,level3);
        } else if (NETFLIX.equalsIgnoreCase(contextActivity)) {
            state = getContextForNetFlix(submenu);
        } else if (SKYPE.equalsIgnoreCase(contextActivity)) {
            state = getContextForSkype();
        }else if (BROWSE_USB.equalsIgnoreCase(contextActivity)) {
            state = getContextForBrowseUsb(submenu);
        } else if (BROWSE_DLNA.equalsIgnoreCase(contextActivity)) {
            state = getContextForBrowseDlna(submenu,data);
        } else if (TELETEXT.equalsIgnoreCase(contextActivity)) {
            state = getContextForTeletext();
        } else if (PVR.equalsIgnoreCase(contextActivity)) {
            state = getContextForPvr(submenu);
        }else if (WATCH_VIRTUAL.equalsIgnoreCase(contextActivity)) {
            state = getContextForWatchChannel(submenu,level3);
        } else {
            state = TvState.NA_NA;
        }

        TLog.v(LOG,"    ----TVCONTEXT "+state.name());
        return state;
    }

    @Override
    public IDeviceService.DeviceServiceType getServiceType() {
        return IDeviceService.DeviceServiceType.JSON_NOTIFICATION;
    }

    /**
     * True from start until stop, including while the thread is paused, because only the reference
     * is checked.
     */
    @Override
    public boolean isRunning() {
        return mNotifyThread != null;
    }

    @Override
    public void start() {

        // Dropping the cached channel database makes the first request of this run rebuild it from
        // the data manager.
        mChannelDBList = null;
        String deviceIp = mDevice.getDeviceIPAddress();
        // Only one worker per service: a second start while one exists only logs.
        if (mNotifyThread == null) {

            TLog.v(LOG, "JsonNotification Service starting for " + deviceIp);
            mNotifyThread = new JsonNotificationThread("notifyThread_"+deviceIp);
            mNotifyThread.start();

        }
        else {
            TLog.i(LOG, "JsonNotification Service already started for " + deviceIp);
        }
    }

    @Override
    public void stop() {

        // The keyboard state, initial string and EPG source are reset, and the device is notified,
        // before the thread is stopped, so listeners see text entry end when polling ends.
        TLog.i(LOG, "JsonNotification Service stopping for " + mDevice.getDeviceIPAddress());

        mTVContext.setCurrentKeyboardState(false);
        mTVContext.setInitialString("");
        mTVContext.setEpgSource(null);
        mDevice.onKeyBoardStateChange();

        // stopThread marks the worker as exiting, aborts its open request and interrupts it.
        // Dropping the reference lets a later start create a fresh thread.
        if (mNotifyThread != null) {
            mNotifyThread.stopThread();
            mNotifyThread = null;
        }
    }

    @Override
    public void pause() {

        // Has no effect before start or after stop.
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
     * Worker-thread for listening for TV events
     */
    private class JsonNotificationThread extends Thread implements DownloadRequestInfo.DownloadResponseCb {

        /**
         * Volatile because stop writes it from another thread while run reads it in every loop
         * pass and after each blocking call.
         */
        private volatile boolean mIsExiting = false;
        /**
         * Guarded by this thread object's monitor. pauseThread and resumeThread flip it, and run
         * waits on it.
         */
        private boolean mIsPaused = false;
        /**
         * Connection of the request currently in flight, kept between onConnect and onDisconnect,
         * so stop and pause can abort a request blocked in its read.
         */
        private HttpURLConnection mNotificationRequest = null;
        
        /**
         * Default constructor.
         * 
         * @param name name for the notification thread.
         */
        JsonNotificationThread(final String name) {
            TLog.i(LOG, "JsonNotificationThread==> " + name);
            setName(name);
        }

        /**
         * Stop this notification thread.
         */
        public void stopThread() {

            // Set before the disconnect and the interrupt so that, once the blocking call returns,
            // run sees the flag and leaves instead of polling again.
            mIsExiting = true;
            if (mNotificationRequest != null) {
                // Disconnecting makes the blocked downloader return at once instead of waiting out
                // the 150 s read timeout.
                getNotificationDisconnectTask().execute(mNotificationRequest);
            }
            interrupt();
        }

        /**
         * Pause this notification thread.
         */
        public void pauseThread() {

            // The flag changes under the monitor that run waits on. A repeated pause is ignored,
            // so the disconnect and interrupt happen once per pause.
            synchronized (this) {
                if (!mIsPaused) {
                    mIsPaused = true;
                    if (mNotificationRequest != null) {
                        getNotificationDisconnectTask().execute(mNotificationRequest);
                    }
                    // Interrupts a running sleep so the loop reaches its pause wait straight away.
                    interrupt();
                }
            }
        }

        /**
         * Resume this notification thread.
         */
        public void resumeThread() {

            TLog.i(LOG, "resumeThread()==> " + getName());
            // Once stop has been called, a resume is ignored and the thread is left to exit.
            if (!mIsExiting) {
                synchronized (this) {
                    if (mIsPaused) {
                        mIsPaused = false;
                        // Wakes the wait in run; the loop there re-checks mIsPaused and moves on
                        // to the next poll.
                        notifyAll();
                    }
                }
            }
        }

        /**
         * Get task to disconnect from device.
         * 
         * @return Asynctask for disconnecting from device.
         */
        private AsyncTask<HttpURLConnection, Void, Void> getNotificationDisconnectTask() {

            // A new task is built for each call because an AsyncTask instance can be executed only
            // once. The disconnect runs on the task's background thread rather than on the
            // caller's thread.
            AsyncTask<HttpURLConnection, Void, Void> disconnectTask = new AsyncTask<HttpURLConnection, Void, Void>() {

                protected Void doInBackground(final HttpURLConnection... params) {

                    if (params[0] != null) {
                        params[0].disconnect();
                    }
                    return null;
                }
            };
            return disconnectTask;
        }

        @Override
        public void run() {
            
            TLog.v(LOG, "Thread:" + getName());
            while (!mIsExiting) {
                // Address and port are read again on every pass, so a change on the device is
                // picked up at the next poll; getDbDevice must not return null here.
                final String ipAddress = mDevice.getDbDevice().getIPAddress();
                final String port      = mDevice.getDevicePort();
                long sleepTime = GEN_ERROR_SLEEP_TIME; // 10sec
                int respCode = -1;
                TLog.v(LOG, " ");
                TLog.d(LOG, "running Thread while--------------");
                // Blocks here while paused, and resumeThread's notifyAll ends the wait. An
                // interrupt only logs; the loop then checks the flags again, so a spurious wake-up
                // never leaves the paused state, while a stop does.
                synchronized (this) {
                    while (mIsPaused && !mIsExiting) {
                        try {
                            TLog.i(LOG, "sleeping in Thread:" + getName());
                            wait();
                        }
                        catch (final InterruptedException err) {
                            TLog.w(LOG, "Thread:" + getName() + " wokenup:" + err.getMessage());
                        }
                    }
                }
                // A stop issued while paused leaves the wait above, and this check ends the loop
                // before any new request is sent.
                if (mIsExiting) {
                    break;
                }

                if (ipAddress != null) {
                    // Refreshes the channel version in the shared context so the snapshot built
                    // next carries the current value.
                    mTvDataManager.updateTVContextChannelVersion(mTVContext);
                    TLog.d(LOG, "listening for TV event/notify for ==> "+ipAddress+":"+port);
                    respCode = listenForTVEventsAndNotify(ipAddress,port);

                    if(respCode != HttpURLConnection.HTTP_OK){
                        TLog.e(LOG,"response code from TV: "+respCode);
                    }else{
                        TLog.i(LOG,"response code from TV: HTTP_OK");
                    }

                    // A stop that aborted the request makes the downloader return early; exiting
                    // here avoids sleeping and polling again.
                    if (mIsExiting) {
                        TLog.i(LOG, "exiting from Thread:" + getName());
                        break;
                    }

                    // The delay depends on the response code. -100 and 5xx wait 10 s. Other codes
                    // below 200 wait 1 s, including the -1 left when listenForTVEventsAndNotify
                    // catches an exception. 3xx waits 60 s, and 2xx polls again with no delay.
                    if(respCode == -100){ // TV not reachable
                        TLog.e(LOG,"Could not connect to TV,send JN_TV_NOT_REACHABLE");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    } else if (respCode < 200) {
                        TLog.w(LOG, "Informational Error while listening for TV event, waiting for 10 sec");
                        sleepTime = 1000;// 1sec
                    } else if (respCode < 300) {
                        // Success: poll again right away
                        continue;
                    } else if (respCode < 400) {
                        TLog.w(LOG, "Redirection Error while listening for TV event, waiting for 60 sec");
                        sleepTime = 1000 * 60;// 60sec
                    } else if (respCode < 500) {
                        TLog.w(LOG, "Client Error while listening for TV event, waiting for 600 sec");
                    } else {
                        TLog.w(LOG, "Server Error while listening for TV event, waiting for 10 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;// 10sec
                    }
                } else {
                    // Without an IP address no request is made and the thread waits ten minutes
                    // before trying again.
                    TLog.w(LOG, "ipAddress is null, waiting for 600 sec");
                    sleepTime = PERM_ERROR_SLEEP_TIME;// 600sec
                }
                // An interrupt from stop or pause ends the sleep early; the loop then re-checks
                // the pause and exit flags.
                try {
                    Thread.sleep(sleepTime);
                }
                catch (final InterruptedException err) {
                    TLog.i(LOG, "wakeup from sleep");
                }
            }
            TLog.i(LOG, "JsonNotification Service stopped");
        }

        /**
         * Listen for notification response form Tv.
         * 
         * @param ipAddress based on security enabled it may be ip or FQDN.
         * @return value represent response for the request.
         */
        private int listenForTVEventsAndNotify(final String ipAddress, final String port) {

            JSONObject jsonobj = null;
            JSONObject  notification = null;
            int respCode = -1;

            TLog.i(LOG, "----listenForTVEventsAndNotify("+ipAddress+","+port+")");

            notification = new JSONObject();

            try {
                jsonobj = new JSONObject();
                // Each appender adds its own key and catches its own JSONException, so one failing
                // section is logged and the others are still sent.
                appendTVContextJson(jsonobj);
                appendTVWOWLANSupport(jsonobj);
                appendTextEntryJson(jsonobj);
				appendEPGSourceJson(jsonobj);
                appendTVActicvityJson(jsonobj);
                appendChannelList(jsonobj);
                appendAmbilightCurrentSettingsVersion(jsonobj);
                appendNetTVVersionJson(jsonobj);
                appendTVPowerstateJson(jsonobj);
                appendApplicationVersion(jsonobj);
                appendCurrentActicvityJson(jsonobj);
                appendRecordingsStorage(jsonobj);
                appendRecordingsListVersion(jsonobj);
                appendInputPointerJson(jsonobj);
                appendCompanionLauncher(jsonobj);
                appendAurora(jsonobj);
                appendAuroraGalleryUpgrade(jsonobj);

                // The snapshot is sent wrapped in a single "notification" object.
                notification.put("notification", jsonobj);

                String url = null ;

                // With the plain-http protocol set, the URL uses fixed port 1925 and no expected
                // certificate; otherwise the device port and its expected certificate are used.
                if(mDevice.getDbDevice().getNotifyChangeProtocal()!=null &&  mDevice.getDbDevice().getNotifyChangeProtocal().equals("http")){
                    TLog.w(LOG,"listenForTVEventsAndNotify use http, port change to 1925");
                    url = JsonBaseCodec.formUrl(ipAddress, Integer.toString(1925), "/6/notifychange", null);
                }else{
                    url = JsonBaseCodec.formUrl(ipAddress, port, "/6/notifychange", mDevice.getDbDevice().getExpectedCertificate());
                }

                final String postData = notification.toString();

                TLog.i(LOG, "----listenForTVEventsAndNotify()==> url:"+url);
                if(postData == null){
                    TLog.e(LOG, "----listenForTVEventsAndNotify()==> notification is NULL");
                }else {
                    TLog.v(LOG, "----listenForTVEventsAndNotify()==> Post Data: " + postData.length());
                }

                // This worker is the callback, which ties the reply to onConnect,
                // onResponseReceived, onError and onDisconnect above and below.
                DownloadRequestInfo info = new DownloadRequestInfo(url, DownloadRequestInfo.RequestType.POST, postData, this);
                info.setContentType("application/json;charset=utf-8");
                info.setConnectTimeOut(CONNECT_TIMEOUT_MILLISEC);
                info.setReadTimeOut(READ_TIMEOUT_MILLISEC);
                info.setConnectionClose(false);
                if(mDevice.getDbDevice().getAuthenticator()==null){
                    TLog.e(LOG, "----listenForTVEventsAndNotify()==> mDevice.getDbDevice().getAuthenticator() is NULL");
                }
                // The authenticator is attached only when the notify protocol is not plain http,
                // while the expected certificate and hostname below are passed in both cases.
                if(mDevice.getDbDevice().getNotifyChangeProtocal()!=null &&  mDevice.getDbDevice().getNotifyChangeProtocal().equals("http")){
                    TLog.w(LOG,"listenForTVEventsAndNotify use http");
                }else{
                    info.setAuthenticator(mDevice.getDbDevice().getAuthenticator());
                }
                info.setExpectedCertificate(mDevice.getDbDevice().getExpectedCertificate());
                info.setExpectedHostname(mDevice.getDbDevice().getExpectedHostname());

                TLog.i(LOG, "----listenForTVEventsAndNotify()==> begin downloader..");

                // Blocks until the TV answers, the read timeout expires, or stop or pause
                // disconnect the connection.
                respCode = DownloadHelper.downloader(info);

                if(respCode != HttpURLConnection.HTTP_OK){
                    TLog.w(LOG, "----listenForTVEventsAndNotify()==> Error Post Data: " + postData);
                }
            } catch (final Exception err) {
                TLog.e(LOG, "Exception:" + err.toString());
                try {
                    TLog.e(LOG, "JSONObject:" + notification.get("notification"));
                } catch (JSONException e) {
                    TLog.e(LOG, "JSONException: get notification failed: " + e.toString());
                }
            }
            TLog.d(LOG, "----listenForTVEventsAndNotify()==> ResponseCode: " + respCode);
            return respCode;
        }

        /**
         * Echoes the device array last received from the TV, which is empty until the first
         * network/devices reply arrives.
         */
        private void appendTVWOWLANSupport(JSONObject jsonobj) {
            try{
                jsonobj.put(NETWORKDEVICES,mNetWorkDevices);
            }catch (JSONException e){
                TLog.w(LOG, "getTVWOWLANSupport:" + e.getMessage());
            }
        }

        /**
         * Sends the known power state text, or an empty string when none is known yet, nested
         * under powerstate.
         */
        private void appendTVPowerstateJson(JSONObject jsonobj){

            try{
                JSONObject json = new JSONObject();

                if (mTVContext.getPowerState() != null) {
                    json.put(POWERSTATE,mTVContext.getPowerState().getText());
                }else{
                    json.put(POWERSTATE,"");
                }
                jsonobj.put(POWERSTATE, json);
            }catch (JSONException e){
                TLog.w(LOG, "error while preparing powerstate Json:" + e.getMessage());
            }
        }

        /**
         * Reads the stored voice-assistant state from preferences and wraps it as {alexastate:
         * value}, with an empty string when the preference is empty or null.
         */
        private void appendTVAlexaStateJson(JSONObject jsonobj){

            try{
                JSONObject json = new JSONObject();

                String alexaState = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.CURRENT_ALEXA_STATE);

                if (!TextUtils.isEmpty(alexaState)) {
                    json.put(ALEXA_STATE,alexaState);
                }else{
                    json.put(ALEXA_STATE,"");
                }
                jsonobj.put(ALEXA_STATE, json);
            }catch (JSONException e){
                TLog.w(LOG, "error while alexastate Json:" + e.getMessage());
            }
        }

        /**
         * Reports whether text entry is currently requested, together with the initial string
         * (empty when null). editor_info is added only when it is non-empty, so the key is absent
         * otherwise.
         */
        private JSONObject  appendTextEntryJson(JSONObject jsonobj){

            try{
                JSONObject json = new JSONObject();

                if (mTVContext.getCurrentKeyboardState() == true) {
                    json.put(TEXTENTRY,REQUESTED);
                }else{
                    json.put(TEXTENTRY,NOTREQUESTED);
                }

                if (mTVContext.getInitialString() != null) {
                    json.put(INITSTRING,mTVContext.getInitialString());
                } else {
                    json.put(INITSTRING,"");
                }
                final String editorInfo = mTVContext.getEditorInfo();
                if(!TextUtils.isEmpty(editorInfo)) {
                    json.put(EDITOR_INFO, editorInfo);
                }
                jsonobj.put(INPUTTEXTENTRY, json);
            }catch (JSONException e){
                TLog.w(LOG, "Error while preparing textentry Json :" + e.getMessage());
            }
            return jsonobj;
        }
	
		/**
		 * Sends the four context levels. When no activity is stored, as right after the
		 * constructor, all four are empty strings; otherwise each null level is sent as an empty
		 * string.
		 */
		private JSONObject appendTVContextJson(JSONObject jsonobj){
            try{
                JSONObject context = new JSONObject();
                if(mTVContext.getContextActivity() != null){
                    context.put(LEVEL1, mTVContext.getContextActivity());
                    if(mTVContext.getContextMenu() != null)
                        context.put(LEVEL2, mTVContext.getContextMenu());
                    else
                        context.put(LEVEL2, "");

                    if(mTVContext.getLevel3()!= null)
                        context.put(LEVEL3, mTVContext.getLevel3());
                    else
                        context.put(LEVEL3, "");

                    if(mTVContext.getData()!= null)
                        context.put(DATA, mTVContext.getData());
                    else
                        context.put(DATA, "");
                    
                }else{
                    context.put(LEVEL1, "");
                    context.put(LEVEL2, "");
                    context.put(LEVEL3, "");
                    context.put(DATA, "");
                }
                jsonobj.put(CONTEXT, context);
            }catch (JSONException e){
                TLog.w(LOG,"Error creating Context Json:"+e.getMessage());
            }
            return jsonobj;
        }

    /**
     * The channel database is loaded from the data manager once and then reused for every poll
     * until handleChannelList replaces it. If the data manager returns null, org.json's put with a
     * null value removes the key, so channeldb/tv is left out.
     */
    public JSONObject appendChannelList(JSONObject jsonobj){
        try{
            if(mChannelDBList==null){
                mChannelDBList = mTvDataManager.getJsonChannelListDB(mTVContext);
            }
            jsonobj.put(CHANNELDB,mChannelDBList);
        }
        catch (JSONException e){
            TLog.w(LOG,"Error while creating channel List:"+e.getMessage());
        }
        return jsonobj;
    }

    /**
     * channelList, carrying the type id and version, is added only when a channel type is known,
     * while channel is always present and empty when no current channel is set. Integer.parseInt
     * throws NumberFormatException for a non-numeric ccid; this is not a JSONException, so it
     * reaches the catch in listenForTVEventsAndNotify and the request ends with -1.
     */
    public JSONObject appendTVActicvityJson(JSONObject jsonobj) {
        try {
            JSONObject tvActivityJsonObj = new JSONObject();

            if (mTVContext.getCurrentChannelType() != null) {
                JSONObject channelList = new JSONObject();
                channelList.put(ID, mTVContext.getCurrentChannelType());
                channelList.put(VERSION_ID, mTVContext.getChannelVersion());
                tvActivityJsonObj.put(CHANNELLIST, channelList);
            }

            if (mTVContext.getCurrentChannel() != null) {
                JSONObject currentChannel = new JSONObject();
                currentChannel.put("name", mTVContext.getCurrentChannel().getName());
                currentChannel.put("preset", mTVContext.getCurrentChannel().getPresetId());
                currentChannel.put("ccid", Integer.parseInt( mTVContext.getCurrentChannel().getCcId()));
                tvActivityJsonObj.put("channel", currentChannel);
            } else {
                tvActivityJsonObj.put("channel", new JSONObject());
            }

            jsonobj.put(ACTIVITIESTV, tvActivityJsonObj);

        } catch (JSONException e) {
            TLog.w(LOG, "Error creating tv activity:" + e.getMessage());
        }

        return jsonobj;
    }


        /**
         * Describes the current application by package and class name; with no current
         * application, activities/current is sent as an empty object.
         */
        public JSONObject appendCurrentActicvityJson(JSONObject jsonobj){
            try{
                JSONObject component = null;
                JSONObject json = new JSONObject();
                final TvApplicationList.AppDetails currentApp = mTVContext.getCurrentApplication();

                if(currentApp != null){
                    component = new JSONObject();
                    component.put("packageName",currentApp.getPackage());
                    component.put("className",currentApp.getClassName());
                    json.put("component", component);
                }
                jsonobj.put(ACTIVITIESCURRENT, json);

            }catch (JSONException e){
                TLog.w(LOG,"Error creating tv application:"+e.getMessage());
            }
            return jsonobj;
        }

        public JSONObject appendApplicationVersion(JSONObject jsonobj){
            try{
                Object value = mTVContext.getCurrentApplicationVersion();
                TLog.v(LOG, "currentApp version: " + value);
                // An explicit JSONObject.NULL keeps the key in the request, whereas a plain null
                // would remove it.
                if(value == null) { //put null object explicitly if the value is not present
                    value = JSONObject.NULL;
                }
                jsonobj.put(APPLICATION_VERSION,value);

            }catch (JSONException e){
                TLog.w(LOG,"Error creating tv application version:"+e.getMessage());
            }
            return jsonobj;
        }

        /**
         * The Net TV version is read through mDevice's TvCurrentInfo and sent as an empty string
         * when unknown.
         */
        public JSONObject appendNetTVVersionJson(JSONObject jsonobj){
            try{
                if(mDevice.getTvCurrentInfo().getNetTVVersion() != null)
                    jsonobj.put("system/nettvversion", mDevice.getTvCurrentInfo().getNetTVVersion());
                else
                    jsonobj.put("system/nettvversion", "");
            }catch (JSONException e){
                TLog.w(LOG,"Error creating Net TV Json");
            }
            return jsonobj;
        }

        /**
         * system/epgsource is always sent, as an empty object while no EPG source is known.
         */
        public JSONObject  appendEPGSourceJson(JSONObject jsonobj){

            try{
                JSONObject json = new JSONObject();

                if (mTVContext.getEpgSource() != null) {
                    json.put(EPGSOURCE,mTVContext.getEpgSource());
                }

                jsonobj.put(SYSEPGSOURCE, json);
            }catch (JSONException e){
                TLog.w(LOG, "Error while preparing textentry Json  :" + e.getMessage());
            }
            return jsonobj;
        }

        /**
         * Sends the stored storage-status preference. If the first put fails, the key is retried
         * with an empty string; a null preference value removes the key instead.
         */
        private JSONObject appendRecordingsStorage(JSONObject jsonobj) {
            try {

                jsonobj.put(RECORDING_STORAGE, JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TV_HDD_CONNECTION_STATUS));

            } catch (JSONException e) {
                TLog.w(LOG, " Error while preparing textentry Json:" + e.getMessage());
                try {
                    jsonobj.put(RECORDING_STORAGE, "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            return jsonobj;
        }

        private JSONObject appendRecordingsListVersion(JSONObject jsonobj) {
            try {

                Object value = mTVContext.getCurrentRecordingVersion();

                JSONObject jsonObject = new JSONObject();
                // Wraps the recording-list version as {version: value}, with JSONObject.NULL
                // keeping the field when no version is known.
                jsonObject.put("version", (value == null) ? JSONObject.NULL : value);
                jsonobj.put(RECORDING_LIST, jsonObject);

            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json:" + e.getMessage());
            }

            return jsonobj;
        }

        /**
         * Turns the pointer state enum into its status string; any other enum value is sent as an
         * empty status. getPointerState must not return null, because switching on a null enum
         * throws.
         */
        private JSONObject appendInputPointerJson(JSONObject jsonobj) {
            try {

                JSONObject pointerObject = new JSONObject();

                switch (mTVContext.getPointerState()) {
                    case ENABLED:
                        pointerObject.put(POINTER_STATUS, POINTER_STATUS_ENABLED);
                        break;

                    case DISABLED:
                        pointerObject.put(POINTER_STATUS, POINTER_STATUS_DISABLED);
                        break;

                    case VISIBLE:
                        pointerObject.put(POINTER_STATUS, POINTER_STATUS_VISIBLE);
                        break;

                    default:
                        pointerObject.put(POINTER_STATUS, "");
                        break;
                }
                jsonobj.put(INPU_POINTER, pointerObject);
            }
            catch (JSONException e) {
                TLog.w(LOG, "Error while preparing input/pointer Json:" + e.getMessage());
            }

            return jsonobj;
        }

        /**
         * Sends this handset's device id and the stored message id under companionlauncher.
         */
        private JSONObject appendCompanionLauncher(JSONObject jsonobj) {
            try {
                JSONObject launcherObject = new JSONObject();
                launcherObject.put(DEVICE_ID, AppUtils.getAndroidDeviceID());

                launcherObject.put(MESSAGE_ID, JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.XTV_MESSAGE_ID));

                jsonobj.put(COMPANION_LAUNCHER, launcherObject);
            }
            catch (JSONException e) {
                TLog.w(LOG, "Error while preparing companionlauncher Json:" + e.getMessage());
            }

            return jsonobj;
        }

        /**
         * Sends the current aurora version wrapped as {version: ...}, while handleAurora reads the
         * same key from the reply as a string.
         */
        private JSONObject appendAurora(JSONObject jsonobj) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(VERSION_ID, mTVContext.getCurrentAuroraVersion());
                jsonobj.put(UPDATE_AURORA_VALUE, jsonObject);

            } catch (JSONException e) {
                TLog.w(LOG, " appendAurora VERSION_ID version AURORA =  " + jsonobj.toString());
            }

            return jsonobj;
        }

        /**
         * Sends the gallery-upgrade value wrapped as {version: ...}; settingsGalleryUpgrade reads
         * the reply's key as a string.
         */
        private JSONObject appendAuroraGalleryUpgrade(JSONObject jsonobj) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(VERSION_ID, mTVContext.getCurrentAuroraGalleryUpgrade());
                jsonobj.put(SETTINGS_GALLERY_UPGRADE, jsonObject);

            } catch (JSONException e) {
                TLog.w(LOG, " appendAuroraGalleryUpgrade VERSION_ID version AURORA =  " + jsonobj.toString());
            }

            return jsonobj;
        }

		/**
         * Appending ambilight settings version.
         * 
         * @param jsonobj represents JSONObject for the notification.
         */
        private void appendAmbilightCurrentSettingsVersion(final JSONObject jsonobj) {

            TLog.v(LOG, "appendAmbilightCurrentSettingsVersion()");
            try {
                String version = mTVContext.getAmbilightCurrentSettingsVersion();
                JSONArray nodeIdsArray = null;
                JSONObject menuObject = new JSONObject();

                final List<Integer> requiredIDs = mTvDataManager.getRequiredNodeIds();

                if ((requiredIDs != null) && (requiredIDs.size() > 0)) {
                    synchronized (requiredIDs) {
                        nodeIdsArray = new JSONArray(requiredIDs);
                        if(version==null){
                            menuObject.put(VERSION_ID, "");
                        }else{
                            menuObject.put(VERSION_ID, version);
                        }
                        TLog.i(LOG, "  appendAmbilightCurrentSettingsVersion()==> Version: " + menuObject.get(VERSION_ID));
                        menuObject.put("nodes", nodeIdsArray);
                        jsonobj.put(MENU_SETTINGS_VERSION, menuObject);
                    }
                } else {
                    TLog.w(LOG, "  appendAmbilightCurrentSettingsVersion()==> required ID is NULL");
                }
            } catch (final JSONException err) {
                TLog.w(LOG, "Error while preparing appendAmbilightCurrentSettingsVersion:" + err.getMessage());
            }
        }

        /**
         * Returns false when input/pointer is missing. A recognized status updates the pointer
         * state. Any non-empty status, even an unrecognized one, notifies the device without
         * changing the state, and an empty status changes and notifies nothing but still returns
         * true.
         */
        private boolean handleInputPointerJson(JSONObject jsonobj) {
            boolean result = false;

            if (jsonobj != null) {
                try {
                    JSONObject obj = (JSONObject) jsonobj.get(INPU_POINTER);

                    String value = obj.getString(POINTER_STATUS);

                    if (!TextUtils.isEmpty(value)) {
                        if (value.equalsIgnoreCase(POINTER_STATUS_DISABLED)) {
                            mTVContext.setPointerState(TvCurrentInfo.PointerState.DISABLED);
                        } else if (value.equalsIgnoreCase(POINTER_STATUS_ENABLED)) {
                            mTVContext.setPointerState(TvCurrentInfo.PointerState.ENABLED);
                        } else if (value.equalsIgnoreCase(POINTER_STATUS_VISIBLE)) {
                            mTVContext.setPointerState(TvCurrentInfo.PointerState.VISIBLE);
                        }

                        mDevice.onMousePointerStateChange();
                    }


                    result = true;
                } catch (JSONException e) {
                    TLog.v(LOG, "  handleInputPointerJson()==> No response for InputPointer " + e.getMessage());
                }
            }

            return result;
        }

        /**
         * Reads alexastate.alexastate from a reply, stores it in preferences for the next
         * snapshot, and broadcasts it to listeners on the message pump.
         */
        private void getResponseAlexa(JSONObject jsonobj){
            try {
                JSONObject alexa_state = jsonobj.getJSONObject(ALEXA_STATE);

                String state = alexa_state.getString("alexastate");
                TLog.i(LOG, " yehf getResponseAlexa = " + state);

                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.CURRENT_ALEXA_STATE, state);

                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, state);

            } catch (JSONException e) {
                TLog.v(LOG, "  yehf JSONException " + e.getMessage());
            }

        }

        /**
         * Only when the reply carries the aurora value is the stored version replaced and the
         * aurora listener message sent.
         */
        private void handleAurora(JSONObject jsonobj) {
            try{
                if (jsonobj.has(UPDATE_AURORA_VALUE)) {
                    String auroraVersion = jsonobj.getString(UPDATE_AURORA_VALUE);
                    mTVContext.setCurrentAuroraVersion(auroraVersion);
                    TLog.d(LOG, " auroraVersion = " + auroraVersion);

                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AURORA_STATE_LISTENER);
                }

            } catch (JSONException e) {
                TLog.v(LOG, " auroraVersion yehf JSONException " + e.getMessage());
            }
        }

        /**
         * Stores the gallery-upgrade value and asks for gallery data to be refreshed, only when
         * the key is present. Any exception, not just JSONException, is logged and ignored.
         */
        private void settingsGalleryUpgrade(JSONObject jsonobj) {
            try{
                if (jsonobj.has(SETTINGS_GALLERY_UPGRADE)) {
                    String settings_gallery_upgrade = jsonobj.getString(SETTINGS_GALLERY_UPGRADE);
                    mTVContext.setCurrentAuroraGalleryUpgrade(settings_gallery_upgrade);
                    TLog.d(LOG, " auroraGalleryUpgrade = " + settings_gallery_upgrade);

                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_GALLERY_DATA);
                    TLog.d(LOG, " aurora_settings_gallery_upgrade = " + SETTINGS_GALLERY_UPGRADE);
                }

            } catch (Exception e) {
                TLog.v(LOG, " settingsGalleryUpgrade yehf JSONException " + e.getMessage());
            }
        }
        /**
         * Broadcasts the settings-open flag only when the reply contains it.
         */
        private void hasIsOpen(JSONObject jsonobj) {
            TLog.v(LOG, " isOpen response=  "+jsonobj);
            try{
                if (jsonobj.has(IS_OPEN)) {
                    boolean isOpen = jsonobj.getBoolean(IS_OPEN);
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_IS_OPEN, isOpen);
                }

            } catch (JSONException e) {
                TLog.v(LOG, " auroraVersion yehf JSONException " + e.getMessage());
            }
        }

        /**
         * Only an exact, case-sensitive "requested" turns the keyboard on; any other value turns
         * it off. The initial string and editor info are replaced only when present, so earlier
         * values are kept otherwise. The device is notified each time input/textentry is present.
         */
        private boolean handleTextEntryResponse(JSONObject jsonobj) {
            boolean result = false;

            if (jsonobj != null) {
                try {
                    JSONObject obj = (JSONObject) jsonobj.get(INPUTTEXTENTRY);
                    if (obj != null) {
                        String textEntry = obj.getString("textentry");

                        if (textEntry.equals(REQUESTED)) {
                            mTVContext.setCurrentKeyboardState(true);
                        } else {
                            mTVContext.setCurrentKeyboardState(false);
                        }

                        if (obj.has(INITSTRING)) {
                            TLog.d(LOG, "intialstring is "+obj.getString("initialstring"));
                            mTVContext.setInitialString(obj.getString("initialstring"));
                        }
                        if (obj.has(EDITOR_INFO)) {
                            mTVContext.setEditorInfo(obj.getString("editor_info"));
                        }
                        mDevice.onKeyBoardStateChange();
                        result = true;
                    }
                }
                catch (final JSONException err) {
                    TLog.v(LOG, "  handleTextEntryResponse()==> " + err.getMessage());
                }
            }

            return result;
        }

        private boolean handleAppVersionResponse(JSONObject jsonobj) {
            boolean result = false;
            if (jsonobj != null) {
                try {
                    Object appVersionValue = jsonobj.get(APPLICATION_VERSION);
                    // JSONObject.NULL from the reply becomes a Java null, matching the way
                    // appendApplicationVersion sends an unknown version.
                    String appVersion = (appVersionValue == JSONObject.NULL) ? null : (String) appVersionValue;
                    mTVContext.setCurrentApplicationVersion(appVersion);
                    if (mTVContext != null) {
                        result = true;

                        mDevice.onAppVersionChange();
                        result = true;
                    }
                }
                catch (final JSONException err) {
                    TLog.v(LOG, "  handleAppVersionResponse()==> " + err.getMessage());
                }
            }

            return result;
        }

        /**
         * get throws when powerstate is missing, so the method then returns false without touching
         * the state. On success the device is told about the power state first and then about the
         * context.
         */
        private boolean handlePowerStateResponse(JSONObject jsonobj) {
            boolean result = false;

            try {
                JSONObject obj = (JSONObject) jsonobj.get(POWERSTATE);
                if (obj != null) {
                    TLog.i(LOG, "  handlePowerStateResponse()==> Power State: " + obj.getString(POWERSTATE));
                    mTVContext.setPowerState(DevicePowerState.getState(obj.getString(POWERSTATE)));
                    result = true;
                    mDevice.onPowerStateResponse();
                    mDevice.onContextResponse();
                }
            }
            catch (final JSONException err) {
                TLog.v(LOG, "  handlePowerStateResponse()==> " + err.getMessage());
            }
            return result;
        }

        /**
         * Picks the first device whose wake-on-lan is exactly "Enabled" and that has a non-empty
         * ip and a non-blank mac. For example, with [{wake-on-lan:"Disabled"},
         * {wake-on-lan:"Enabled", ip:…, mac:…}] the second entry is chosen. optString returns ""
         * for missing fields, so entries without them are skipped. The chosen details, or null,
         * replace the stored MAC, and the array is kept for the next request. When network/devices
         * is absent, nothing changes.
         */
        private void handleWowlanStateResponse(JSONObject jsonobj) {
            JSONArray deviceArray = jsonobj.optJSONArray(NETWORKDEVICES);
            if(deviceArray != null){
                int count = deviceArray.length();
                WwlanDetails wolan = null;
                String mac = null;
                String ipAddress = null;
                for (int i =0; i< count; i++){
                    JSONObject device = null;
                    try{
                        device =(JSONObject) deviceArray.get(i);
                    }catch (JSONException e) {
                        TLog.w(LOG, "    handleWowlanStateResponse()==> " + e.getMessage());
                    }
                    if(device != null){
                        String val = device.optString("wake-on-lan");
                        ipAddress = device.optString("ip");

                        TLog.d(LOG, "    handleWowlanStateResponse()==>-----wake-on-lan: "+val);
                        TLog.d(LOG, "    handleWowlanStateResponse()==>-------ipAddress: "+ipAddress);

                        if(val != null && val.equals("Enabled") && ipAddress != null && ipAddress.length()>0){
                            mac = device.optString("mac");
                            TLog.d(LOG, "    handleWowlanStateResponse()==>--------localMac: "+mac);
                            if(mac != null && mac.trim().length()>0){
                                TLog.d(LOG, "    handleWowlanStateResponse()==> new WwlanDetails("+mac+","+ipAddress+")");
                                wolan = new WwlanDetails(mac,ipAddress);
                                break;
                            }else{
                                TLog.e(LOG, "    handleWowlanStateResponse()==> local MAC is NULL");
                            }
                        }else{
                            TLog.e(LOG, "    handleWowlanStateResponse()==> wake-on-lan is Disable");
                        }
                    }else{
                        TLog.e(LOG, "    handleWowlanStateResponse()==> JSONObject is NULL");
                    }
                }
                if(wolan!=null){
                    TLog.i(LOG, "    handleWowlanStateResponse()==> Current MAC "+wolan.getMac());
                }else{
                    TLog.e(LOG, "    handleWowlanStateResponse()==> Current MAC is null");
                }
                mTVContext.setWoLanMac(wolan);
                mNetWorkDevices = deviceArray;
                mDevice.onWOWLanStateResponse();
            }else{
                TLog.v(LOG, "   handleWowlanStateResponse()==> deviceArray is null");
            }
        }

        /**
         * Checks whether the given state differs from the current TV context.
         * @param newState state derived from the received context
         * @return true if the state differs false otherwise
         */
        private boolean isDifferentContext(final TvState newState) {
            // A null context counts as different; otherwise the enum values are compared.
            return (mTVContext == null || !newState.equals(mTVContext.getTVContext()));
        }

        /**
         * All four levels are read before any is stored, so a reply missing one of them changes
         * nothing. The raw levels are then saved, mapped to a TvState, downgraded from TAD_PVR
         * when DMS_TAD is unavailable, and the current application is set from the Net TV levels.
         * Because onResponseReceived calls handleTVCurrentActivity afterwards, activities/current
         * in the same reply overrides that application. Returns true whenever the mapped state
         * differs, even when a DLNA DMP or DMR-loading state is ignored.
         */
        private boolean handleContext(JSONObject jsonobj) {
            boolean result = false;
            try {
                JSONObject contextObj = (JSONObject)jsonobj.get(CONTEXT);
                if(contextObj != null){
                    TLog.v(LOG, "  handleContext()==>contextObj is received");

                    final String contextActivity = contextObj.getString(LEVEL1);
                    final String level2 = contextObj.getString(LEVEL2);
                    final String level3 = contextObj.getString(LEVEL3);
                    final String data = contextObj.getString(DATA);
                    TLog.v(LOG, "  handleContext()==> States "+contextActivity +" "+level2 + " " + level3 + " " + data);

                    mTVContext.setContextActivity(contextActivity);
                    mTVContext.setContextMenu(level2);
                    mTVContext.setLevel3(level3);
                    mTVContext.setData(data);

                    TvState state = getContext(contextActivity,level2,level3,data);

                    if (TvState.TAD_PVR == state) {
                        DeviceFeatures features = mDevice.getDeviceFeatures();
                        if (features != null) {
                            if (!features.isContentAvailable(Content.DMS_TAD)) {
                                state = TvState.PVR; // fallback
                                TLog.w(LOG, "NotificationServiceV6()==> reset to PVR");
                            }
                        }
                    }

                    final TvState currentState = state;

                    // Returns null unless the TV is browsing Net TV, so this call clears the
                    // current application for every other context.
                    final TvApplicationList.AppDetails appInfo = getCurrentNetTVApplication(contextActivity, level2, level3, data);

                    TLog.i(LOG, "NotificationServiceV6()==> setCurrentApplication " + appInfo);
                    mTVContext.setCurrentApplication(appInfo);

                    if(isDifferentContext(currentState)){
                        // DMR loading and DMP play states are never stored, so the previous
                        // context and its listeners stay as they were.
                        if(currentState != TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING && currentState != TvState.BROWSEDLNA_PLAYSTATE_DMP){
                            if(mTVContext.getTVContext() != currentState){
                                mTVContext.setTVContext(currentState);
                                TLog.i(LOG, "  handleContext() called, state:" + currentState);
                                mDevice.onContextResponse();
                            }

                        }else{
                            TLog.i(LOG, "ignoring : "+currentState);
                        }
                        result = true;
                    }
                } else{
                    TLog.i(LOG, "same context do not update");
                }
            }
            catch (JSONException err)
            {
                TLog.v(LOG, "  handleContext()==> CONTEXT not present: "+err.getMessage());
            }
            return result;
        }

        /**
         * handles the EPG source response form TV
         * @param jsonobj response obj received
         * @return true if epg source is read false otherwise
         */
        private boolean handleEpgSource(JSONObject jsonobj) {
            boolean result = false;
            try {
                JSONObject epgSource = (JSONObject)jsonobj.get(SYSEPGSOURCE);
                if(epgSource != null){
                    TLog.v(LOG, "  handleEpgSource()==> EPGSOURCE is received");

                    final String source = epgSource.getString(EPGSOURCE);
                    mTVContext.setEpgSource(source);
                    mDevice.onEPGSourceReceived();
                    result = true;
                }
            }
            catch (JSONException err)
            {
                TLog.v(LOG, "  handleEpgSource()==> EPGSOURCE not present: "+err.getMessage());
            }
            return result;
        }
        /**
         * Handles the nettvversion update response form TV
         * @param jsonobj response object from the api
         * @return true if nettv version is valid false otherwise
         */
        private boolean handleNetTVVersion(JSONObject jsonobj) {
            boolean result = false;
            try {
                final String nettvVersion = jsonobj.getString("system/nettvversion");
                if(nettvVersion != null){
                    TLog.i(LOG, "    handleNetTVVersion()==> NETTVVERSION is " + nettvVersion);
                    mTVContext.setNetTVVersion(nettvVersion);
                    mDevice.onNetTVVersionReceived();
                    result = true;

                }
            }
            catch (JSONException err)
            {
                TLog.v(LOG, "  handleNetTVVersion()==> " + err.getMessage());
            }
            return result;
        }
        /**
         * Parses channeldb/tv into channel items; only a parse result of 0 passes them to the data
         * manager and returns true. The raw object is cached either way, so the next request
         * echoes what the TV last sent.
         */
        private boolean handleChannelList(JSONObject jsonobj) {
            boolean result = false;
            ArrayList<ChannelDbItem> mChannelList = new ArrayList<ChannelDbItem>();
            try {
                final JSONObject channeldb =jsonobj.getJSONObject(CHANNELDB);
                if (TvChannelDbV6.parseChannelDbResponse(channeldb, mChannelList) == 0) {
                    mTvDataManager.onChannelDbResponse(mChannelList);
                    result = true;
                }
                mChannelDBList = channeldb;
                TLog.d(LOG, "  handleChannelList()==> mChannelDBList:" + mChannelDBList);
            }
            catch (JSONException err) {
                TLog.v(LOG, "  handleChannelList()==>" + err.getMessage());
            }
            return result;
        }

        /**
         * Handles tv activity
         * @param jsonobj response received
         * @return true if tv activity is valid false otherwise
         */

        private boolean handleTVActivities(JSONObject jsonobj) {
            boolean result = false;
            JSONObject tvActivity = null;

            try {
                // Notification V6
                tvActivity = jsonobj.getJSONObject(ACTIVITIESTV);
                result = true;
                String presetStr = null;

                try {
                    // Found channel details !
                    JSONObject channel = tvActivity.getJSONObject("channel");

                    // The preset is read as a string or as an int according to the device
                    // features. When the device or its features are unknown, the preset stays
                    // null.
                    final DbDevice dbDevice = mDevice.getDbDevice();
                    if (dbDevice != null && dbDevice.getDeviceFeatures() != null){
                        if(dbDevice.getDeviceFeatures().isPresetFieldString())
                            presetStr = channel.getString("preset");
                        else
                            presetStr = String.valueOf(channel.getInt("preset"));
                    }

                    // The ccid arrives as an int and is stored as its decimal string, the form
                    // used to look the channel up in checkIfCurrentChannelLegal.
                    final AllChItem currentChannel =
                            new AllChItem(
                                    Integer.toString(channel.getInt("ccid")),
                                    presetStr,
                                    channel.getString("name"));
                    // Runs before the channel is stored, so a channel the data manager does not
                    // know triggers a full channel download.
                    checkIfCurrentChannelLegal(currentChannel);
                    mTVContext.setCurrentChannel(currentChannel);
                } catch (JSONException e) {
                    result = true;
                    TLog.v(LOG, "  handleTVActivities()==> " + e.getMessage());
                }

                if (tvActivity != null) {
                    try {
                        JSONObject channelListObj = tvActivity.getJSONObject(CHANNELLIST);

                        mTVContext.setCurrentChannelType(channelListObj.getString("id"));
                        TLog.d(LOG, "  handleTVActivities()==> CurrentChannelType: " + mTVContext.getCurrentChannelType());
                        mTVContext.setChannelVersion(channelListObj.getString("version"));
                        // The device is notified only after both the type id and version have been
                        // read.
                        mDevice.onCurrentChannelUpdate();
                    }
                    catch (JSONException err) {
                        TLog.v(LOG, "  handleTVActivities()==> " + err.getMessage());
                    }
                }
            }
            catch (final JSONException err) {
                result = false;
                TLog.v(LOG, "  handleTVActivities()==> " + err.getMessage());
            }

            return result;
        }

        /**
         * check if the current channel is available in the list
         * @param currentChannel current channel
         */
        private void checkIfCurrentChannelLegal(final ChannelItem currentChannel){

            ChannelItem channel = mTvDataManager.getChannelItem(currentChannel.getCcId());

            boolean needRefresh;
            if (channel == null) {
                needRefresh = true;
            }
            else if (currentChannel.getChannelType()==null) {
                needRefresh = false;
            }
            else {
                needRefresh = !currentChannel.getChannelType().equalsIgnoreCase(channel.getChannelType());
            }

            if (needRefresh) {
                mTvDataManager.clearTvChannelData();
                mTvDataManager.downloadTVChannel();
            }
        }
    /**
     *
     * @param inpackage package name of the reported activity
     * @param inclass class name of the reported activity
     * @return false if the activity matches the current application
     */
    private boolean isDifferentActivity(final String inpackage,final String inclass) {

            boolean result = true;
            final TvApplicationList.AppDetails currentApp = mTVContext.getCurrentApplication();

            if(currentApp != null){
                final String packageName = currentApp.getPackage();
                final String className = currentApp.getClassName();
                final boolean isPackageEqual = TextUtils.equals(packageName, inpackage);
                final boolean isClassEqual = TextUtils.equals(className, inclass);

                if(isPackageEqual && isClassEqual){
                    result = false;
                }
            }
            return result;
        }
        /**
         * Handles tv activity.
         * 
         * @param jsonobj represents JSONObject received as response for request.
         * @return true if handled false otherwise.
         */

        private boolean handleTVCurrentActivity(JSONObject jsonobj) {
            boolean result = false;

            try {
                final JSONObject appjsonobj = jsonobj.getJSONObject(ACTIVITIESCURRENT);
                result = true;
                JSONObject component = appjsonobj.optJSONObject("component");

                if(component != null){
                    final String packageName = component.optString("packageName");
                    final String className   = component.optString("className");
                    TvApplicationList.AppDetails app = null;
                    if(isDifferentActivity(packageName, className)){
                        app = getApplicationFromList(packageName,className);
                        if(app==null){
                            app = new TvApplicationList.AppDetails(null, packageName, className, null, -1, null, null,"unknown");
                            TLog.v(LOG, "  handleTVCurrentActivity()==> update APP: " + packageName);
                            mTVContext.setCurrentApplication(app);
                        }else{
                            TLog.v(LOG, "  handleTVCurrentActivity()==> new APP: " + packageName);
                            mTVContext.setCurrentApplication(app);
                        }
                    }else{
                        TLog.w(LOG, "  handleTVCurrentActivity()==> same Activity, unchanged");
                    }
                    mDevice.onApplicationUpdateReceived();
                }else{
                    TLog.w(LOG, "  handleTVCurrentActivity()==> same Activity recieved");
                }
            }
            catch (final JSONException err) {
                result = false;
                TLog.v(LOG, "  handleTVCurrentActivity()==> " + err.getMessage());
            }
            return result;
        }

        /**
         * Stores the reported storage status for the next snapshot. A status of "removed",
         * compared ignoring case, also posts the hard-disk-not-connected message.
         */
        private void handleStoragePresence(JSONObject jsonObject) {

            try {
                if (jsonObject.has(RECORDING_STORAGE)) {
                    String status = jsonObject.getString(RECORDING_STORAGE);
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.TV_HDD_CONNECTION_STATUS, status);
                   if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("removed")) {
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HARD_DISK_NOT_CONNECTED);
                    }
                }

            } catch (JSONException e) {
                TLog.w(LOG, "  handleStoragePresence()==> While parsing application " + e.getMessage());
            }
        }
        /**
         * Only a version that differs, ignoring case, from the stored one is passed to AppDevice
         * and then saved, so repeated replies with the same version fire no update.
         */
        private void handleAmbilightCurrentSettingsVersion(JSONObject jsonobj){
            try {
                String sharedVersion = mTVContext.getAmbilightCurrentSettingsVersion();
                String version = jsonobj.getJSONObject(MENU_SETTINGS_VERSION).getString(VERSION_ID);
                TLog.i(LOG, "handleAmbilightCurrentSettingsVersion()==> " + version);
                if(sharedVersion==null ||!sharedVersion.equalsIgnoreCase(version)) {
                    AppDevice.onMenuSettingsCurrentVersionChanged(version);
                    mTVContext.setAmbilightCurrentSettingsVersion(version);
                }
            } catch (JSONException e) {
                TLog.v(LOG, "  handleAmbilightCurrentSettingsVersion()==> " + e.getMessage());
            }
        }

        /**
         * Returns the first application whose package and class both match exactly, or null when
         * the list is missing or has no match.
         */
        private TvApplicationList.AppDetails getApplicationFromList(final String packageName, final String className) {


            List<TvApplicationList.AppDetails> listTemp = mTvDataManager.getAllApplicationsList();

            if(listTemp == null)
                return null;

            TvApplicationList.AppDetails appInfo = null;

            if(listTemp != null){
                for(TvApplicationList.AppDetails item : listTemp) {
                    String pkg = item.getPackage();
                    String act = item.getClassName();

                    if(pkg!= null && pkg.equals(packageName) && act!=null && act.equals(className)){
                        appInfo = item;
                        break;
                    }
                }
            }

            return appInfo;
        }

        /**
         * Get current application info from application list.
         *
         * @param activity represents current level-1 activity.
         * @param menu represents current menu.
         * @param level3 represents level-3, used as the application title when browsing Net TV.
         * @param data represents context data.
         * @return AppData for current application.
         */
        private TvApplicationList.AppDetails getCurrentNetTVApplication(final String activity, final String menu, final String level3, final String data) {

            TvApplicationList.AppDetails applicationInfo = null;

            if(NETTV.equalsIgnoreCase(activity) && BROWSE_STATE.equalsIgnoreCase(menu)){
                applicationInfo = getApplicationFromList(level3);
                TLog.i(LOG, "getCurrentNetTVApplication: netTvApp:" + applicationInfo);
            }
            return applicationInfo;
        }

        /**
         * Returns the first application whose label contains the title, case-sensitively. For
         * example, a title of "Video" matches a label of "Video Store". An empty title matches the
         * first item that has a non-null label, because contains("") is true.
         */
        private TvApplicationList.AppDetails getApplicationFromList(final String title) {

            List<TvApplicationList.AppDetails> listTemp = mTvDataManager.getAllApplicationsList();

            if(listTemp == null)
                return null;

            TvApplicationList.AppDetails applicationInfo = null;


            if(listTemp != null){
                for(TvApplicationList.AppDetails item : listTemp) {
                    final String label = item.getLabel();

                    if(title != null && label != null && label.contains(title)){
                        applicationInfo = item;
                        break;
                    }
                }
            }

            return applicationInfo;
        }

        /**
         * Keeps the live connection so stopThread and pauseThread can disconnect it.
         */
        @Override
        public void onConnect(final HttpURLConnection connection) {

            mNotificationRequest = connection;
        }

        /**
         * Each handler looks for its own key and ignores a missing one, so one reply can update
         * any subset of the state. The order matters: handleContext sets the Net TV application
         * before handleTVCurrentActivity can replace it. Text entry is skipped when AppUtils
         * reports it unsupported.
         */
        @Override
        public void onResponseReceived(final InputStream inputStream, final DownloadResponseInfo downloadInfo) {

            TLog.i(LOG, "onResponseReceived()==> ---------Begin---------");
            final JSONObject jsonObject = AppUtils.parseResponseToJson(inputStream);

            if(jsonObject != null) {
                TLog.i(LOG, " onResponseReceivedData    "+ jsonObject.toString().length() + "/" +jsonObject.toString());

                if(!AppUtils.isTextEntryNotSupport())
                    handleTextEntryResponse(jsonObject);
                handlePowerStateResponse(jsonObject);
                handleTVActivities(jsonObject);
                handleWowlanStateResponse(jsonObject);
                handleContext(jsonObject);
                handleEpgSource(jsonObject);
                handleNetTVVersion(jsonObject);
                handleChannelList(jsonObject);
                handleAppVersionResponse(jsonObject);
                handleTVCurrentActivity(jsonObject);
                handleAmbilightCurrentSettingsVersion(jsonObject);
                handleStoragePresence(jsonObject);
                handleInputPointerJson(jsonObject);
                handleAurora(jsonObject);
                hasIsOpen(jsonObject);
                settingsGalleryUpgrade(jsonObject);

                TLog.i(LOG, "onResponseReceived()==> ----------End----------");
            } else {
                TLog.e(LOG, "onResponseReceived()==> Json is NULL");
            }
        }
        @Override
        public void dataNotChanged(final String url, Map<String, List<String>> responseHeaders) {
            TLog.v(LOG, "dataNotChanged()");
        }

        /**
         * A 403 clears pairing and asks for it again, but only when the device says pairing is
         * required. A 503 posts the not-reachable message. The run loop still picks its delay from
         * the returned code.
         */
        @Override
        public void onError(final int errorCode, final String errorMessage) {
            TLog.w(LOG, "onError()==>" + errorCode + " " + errorMessage);

            if (errorCode == 403) {
                if (mDevice != null) {
                    if (mDevice.isPairingRequired()) {
                        mDevice.clearPairing();
                        TLog.w(LOG, "onError()==>send TV_PAIRING_REQUIRED");
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED, mDevice);
                    }
                }
            }

            if (errorCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                TLog.w(LOG, "onError()==> HTTP_STATUS_CODE_SERVER_UNAVAILABLE");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE, mDevice);
            }

        }

        /**
         * Cleared so stop and pause do not try to disconnect a connection that is already closed.
         */
        @Override
        public void onDisconnect(HttpURLConnection connection) {
            mNotificationRequest = null;
        }
    }

}
