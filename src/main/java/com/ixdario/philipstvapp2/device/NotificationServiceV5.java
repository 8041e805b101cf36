/*
 * Keeps a long-polling loop running against a TV's notifychange endpoint. A background thread
 * repeatedly POSTs a JSON snapshot of what the app currently holds about the TV: context levels,
 * power state, text entry, EPG source, current channel and channel list, app version, current
 * activity, pointer state and network devices. When the TV answers, each recognised section of the
 * reply is written back into the shared TvCurrentInfo and the matching AppDevice callback is
 * invoked, so the next request echoes the new state. The outer service's start, stop, pause and
 * resume create, end or block that thread. The level strings are mapped to a TvState by a set of
 * static helpers.
 */
package com.ixdario.philipstvapp2.device;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.dataclass.AllChItem;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.device.AbsNotifyService.TvCurrentInfo.PointerState;
import com.ixdario.philipstvapp2.device.AbsNotifyService.TvCurrentInfo.TvState;
import com.ixdario.philipstvapp2.device.IDeviceService.DeviceServiceType;
import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.json.TvApplicationList.AppDetails;
import com.ixdario.philipstvapp2.json.TvChannelDbV5;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadHelper;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo.DownloadResponseCb;
import com.ixdario.philipstvapp2.utils.DownloadResponseInfo;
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
 * One instance serves one AppDevice. Its notification thread is the only writer of most
 * TvCurrentInfo fields touched here, but stop() also writes keyboard, initial string and EPG
 * source from the caller's thread.
 */
public class NotificationServiceV5 extends AbsNotifyService {
    private static final String LOG = NotificationServiceV5.class.getSimpleName();

    /**
     * Sleep used for a null IP address and for 4xx replies, since it is also the starting value of
     * sleepTime: 600000 ms, which is 10 minutes.
     */
    private static final int PERM_ERROR_SLEEP_TIME = 600000;
    /**
     * Sleep after a 3xx reply: 60000 ms, which is one minute.
     */
    private static final int TEMP_ERROR_SLEEP_TIME = 60000;
    /**
     * Sleep after a failed connect, a code below 200 (including the -1 from a JSON or argument
     * error) or a 5xx reply: 10 seconds.
     */
    private static final int GEN_ERROR_SLEEP_TIME = 10000;

    private static final int CONNECT_TIMEOUT_MILLISEC = 10000;
    /**
     * The read timeout is fifteen times the connect timeout, so a poll request may stay open for
     * up to 150 seconds while the TV holds it.
     */
    private static final int READ_TIMEOUT_MILLISEC = 150000;

    /**
     * Keys of the context object, used both when writing the request and when reading the reply in
     * handleContext; "powerstate" is used for both the outer and the inner key.
     */
    private static final String POWERSTATE = "powerstate";
    private static final String CONTEXT = "context";
    private static final String LEVEL1 = "level1";
    private static final String LEVEL2 = "level2";
    private static final String LEVEL3 = "level3";
    private static final String DATA = "data";

    /**
     * Values compared case-insensitively against level1, level2, level3 or data by the
     * getContextFor helpers. NA holds "NORMAL", the level1 value that, like an empty level1, sends
     * the lookup to getContextForNA.
     */
    private static final String HOME = "Home";
    private static final String APP_SECTION = "apps_section";
    private static final String SETUP_MENU = "Setup Menu";
    private static final String SETUP_UNDERSCORE_MENU = "Setup_Menu";
    private static final String CHANNEL_INSTALLATION = "channel_installation";
    private static final String SATELITE_INSTALLATION = "satellite_installation";
    private static final String NA = "NORMAL";
    private static final String WATCH_TV = "WatchTv";
    private static final String WATCH_SATELLITE = "WatchSatellite";
    private static final String WATCH_EXTENSION = "WatchExtension";
    private static final String PLAY_STATE = "Playstate";
    private static final String OPTIONS = "options";
    private static final String RECORDING_FOREGROUND = "recording_foreground";
    private static final String EPG = "Epg";

    private static final String BROWSE_STATE = "browsestate";
    private static final String NETFLIX = "Netflix";

    private static final String SKYPE = "Skype";
    private static final String BROWSE_USB = "BrowseUsb";
    private static final String BROWSE_DLNA = "BrowseDlna";
    private static final String DMP = "DMP";
    private static final String DMR_LOADING = "DMR Loading";
    private static final String NETTV = "NetTv";
    private static final String VOD = "vod";
    private static final String CUTV = "CUTV";
    private static final String TOD = "tod";
    private static final String TELETEXT = "Teletext";
    private static final String PVR = "PVR";

    /**
     * Top-level keys of the notification object. Each one is written by an append method and read
     * back by the handler of the same section.
     */
    private static final String CHANNELLIST = "channelList";
    private static final String ACTIVITIESTV = "activities/tv";
    private static final String CHANNELDB = "channeldb/tv";
    private static final String ACTIVITIESCURRENT = "activities/current";
    private static final String NETWORKDEVICES = "network/devices";
    private static final String APPLICATION_VERSION = "applications/version";

    private static final String POINTER_STATUS = "status";
    private static final String POINTER_STATUS_ENABLED = "enabled";
    private static final String POINTER_STATUS_DISABLED = "disabled";
    private static final String POINTER_STATUS_VISIBLE = "visible";
    private static final String INPUTTEXTENTRY = "input/textentry";
    private static final String TEXTENTRY = "textentry";
    private static final String REQUESTED = "requested";
    private static final String NOTREQUESTED = "not requested";
    private static final String INITSTRING = "initialstring";
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String EPGSOURCE = "epgsource";
    private static final String SYSEPGSOURCE = "system/epgsource";
    private static final String INPU_POINTER = "input/pointer";

    /**
     * Holds the state that is sent out and updated here. Its level strings, keyboard state,
     * pointer state, current application and similar values feed the next request.
     */
    private final AppDevice mDevice;
    private final TvDataManager mTvDataManager;
    private final TvCurrentInfo mTVContext;
    /**
     * A null value means not started; isRunning, pause and resume all depend on this, and stop
     * resets it so a later start builds a new thread.
     */
    private JsonNotificationThread mNotifyThread = null;
    /**
     * Starts as an empty array, so the first request sends an empty device list. It is replaced by
     * the array from the last reply that carried network/devices, and that array is sent back on
     * every later poll.
     */
    private JSONArray mNetWorkDevices = new JSONArray();

    /**
     * TVContext is not asserted but is used at once, so it must be non-null as well. The level
     * strings are cleared, so the first poll sends all four context fields as empty strings.
     * device.onContextResponse() is then called so listeners see the reset.
     */
    public NotificationServiceV5(AppDevice device, TvDataManager tvDataManager, TvCurrentInfo TVContext) {
        Assert.assertNotNull(LOG, device);
        Assert.assertNotNull(LOG, tvDataManager);

        mDevice = device;
        mTvDataManager = tvDataManager;
        mTVContext = TVContext;
        // Sets the stored TvState to its own current value, so the previous TvState is kept while
        // only the level strings are reset.
        mTVContext.setTVContext((mTVContext.getTVContext() != null) ? mTVContext.getTVContext() : null);
        mTVContext.setContextActivity(null);
        mTVContext.setContextMenu(null);
        mTVContext.setLevel3(null);
        mTVContext.setData(null);
        device.onContextResponse();
    }

    /**
     * Only a level1 of NetTv with level2 browsestate yields an app, looked up by level3. For
     * example, with ("NetTv", "browsestate", "vod") it returns the first installed app whose label
     * contains "vod". Any other combination returns null, and handleContext then stores that null
     * as the current application.
     */
    private AppDetails getCurrentNetTVApplication(String ca1, String ca2, String cm2, String data) {
        if (NETTV.equalsIgnoreCase(ca1) && BROWSE_STATE.equalsIgnoreCase(ca2)) {
            AppDetails netTvApp;
            netTvApp = getApplicationFromList(cm2);
            TLog.i(LOG, "getCurrentNetTVApplication: netTvApp:" + netTvApp);
            return netTvApp;
        }
        return null;
    }

    /**
     * Matches by a case-sensitive substring of the app label, not by class name, and returns the
     * first hit in list order. A null list, a null argument or no match gives null.
     */
    private AppDetails getApplicationFromList(String className) {
        List<AppDetails> appsList = mTvDataManager.getAllApplicationsList();

        if(appsList == null){
            return null;
        }

        String currentLable,currentClassName;
        for (AppDetails app : appsList) {
            currentLable = app.getLabel();
            currentClassName = className;
            if (currentClassName != null && currentLable != null && currentLable.contains(className))
                return app;
        }
        return null;
    }

    /**
     * Called with level2 and level3, so ca1 here is level2 and ca2 is level3. Home maps to APP for
     * apps_section and to DASHBOARD for anything else. Either spelling of the setup menu gives
     * INSTALLATION when level3 equals or contains an installation key, and SETTINGS otherwise. For
     * example, "Setup_Menu" with "dvbt_channel_installation" gives INSTALLATION through
     * contains(). An unknown level2 logs a warning and stays NA_NA.
     */
    private static TvState getContextForNA(String ca1, String ca2) {
        TvState tvState = TvState.NA_NA;
        if (HOME.equalsIgnoreCase(ca1)) {
            tvState = APP_SECTION.equalsIgnoreCase(ca2) ? TvState.APP : TvState.DASHBOARD;
        } else if (SETUP_MENU.equalsIgnoreCase(ca1) || SETUP_UNDERSCORE_MENU.equalsIgnoreCase(ca1)) {
            tvState =
                    (CHANNEL_INSTALLATION.equalsIgnoreCase(ca2)) || (SATELITE_INSTALLATION.equalsIgnoreCase(ca2)) || (ca2.contains(CHANNEL_INSTALLATION)) || (ca2.contains(SATELITE_INSTALLATION)) ? TvState.INSTALLATION : TvState.SETTINGS;
        } else if (NA.equalsIgnoreCase(ca1)) {
            tvState = TvState.NA_NA;
        } else
            TLog.w(LOG, "NORMAL:INVALID SUBMENU");

        return tvState;
    }

    /**
     * Shared by WatchTv and WatchSatellite. Playstate gives PLAYSTATE, or RECORDINGSTATE when
     * level3 is recording_foreground in any case. Options gives OPTIONS. Any other level2 is
     * logged and stays plain WATCH_BC.
     */
    private static TvState getContextForWatchChannel(String ca2, String cm2) {
        TvState tvState = TvState.WATCH_BC;
        if (PLAY_STATE.equalsIgnoreCase(ca2)) {
            tvState = TvState.WATCH_BC_PLAYSTATE;
            if (cm2.equalsIgnoreCase(RECORDING_FOREGROUND))
                tvState = TvState.WATCH_BC_RECORDINGSTATE;
        } else if (OPTIONS.equalsIgnoreCase(ca2)) {
            tvState = TvState.WATCH_BC_OPTIONS;
        } else
            TLog.w(LOG, "WatchTV/Sat:INVALID SUBMENU");
        return tvState;
    }

    /**
     * Same pattern as the channel case, without the recording check. An unknown level2 leaves
     * WATCHEXT.
     */
    private static TvState getContextForWatchExt(String ca2) {
        TvState tvState = TvState.WATCHEXT;
        if (PLAY_STATE.equalsIgnoreCase(ca2)) {
            tvState = TvState.WATCHEXT_PLAYSTATE;
        } else if (OPTIONS.equalsIgnoreCase(ca2)) {
            tvState = TvState.WATCHEXT_OPTIONS;
        } else
            TLog.w(LOG, "WatchExt:INVALID SUBMENU");
        return tvState;
    }

    private static TvState getContextForSkype() {
        return TvState.SKYPE;
    }

    private static TvState getContextForEpg() {
        return TvState.EPG;
    }

    /**
     * The default and the browsestate branch give the same value; only Playstate changes it, and
     * an unknown level2 just adds a warning.
     */
    private static TvState getContextForBrowseUsb(String ca2) {
        TvState tvState = TvState.BROWSEUSB_BROWSESTATE;
        if (PLAY_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.BROWSEUSB_PLAYSTATE;
        else if (BROWSE_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.BROWSEUSB_BROWSESTATE;
        else
            TLog.w(LOG, "BrowseUsb:INVALID SUBMENU");
        return tvState;
    }

    /**
     * Receives the context's data string, not level3, as cm2. With level2 Playstate, a data value
     * of "DMP" or "DMR Loading" selects its own state, and any other value gives
     * BROWSEDLNA_PLAYSTATE. handleContext never stores those two special states.
     */
    private static TvState getContextForBrowseDlna(String ca2, String cm2) {
        TvState tvState = TvState.BROWSEDLNA_BROWSESTATE;
        if (PLAY_STATE.equalsIgnoreCase(ca2))
            tvState =
                    (cm2.equalsIgnoreCase(DMP)) ? TvState.BROWSEDLNA_PLAYSTATE_DMP : (cm2.equalsIgnoreCase(DMR_LOADING)) ? TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING : TvState.BROWSEDLNA_PLAYSTATE;
        else if (BROWSE_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.BROWSEDLNA_BROWSESTATE;
        else
            TLog.w(LOG, "BrowseDlna:INVALID SUBMENU");
        return tvState;
    }

    /**
     * Playstate maps to NETTV. Under browsestate, level3 vod gives NETTV_VOD and CUTV or tod give
     * NETTV_ONLINETV. Every other case stays NETTV_BROWSESTATE, with a warning logged.
     */
    private static TvState getContextForNetTv(String ca2, String cm2) {
        TvState tvState = TvState.NETTV_BROWSESTATE;
        if (PLAY_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.NETTV;
        else if (BROWSE_STATE.equalsIgnoreCase(ca2)) {
            if (VOD.equalsIgnoreCase(cm2))
                tvState = TvState.NETTV_VOD;
            else if ((CUTV.equalsIgnoreCase(cm2)) || (TOD.equalsIgnoreCase(cm2)))
                tvState = TvState.NETTV_ONLINETV;
            else
                TLog.w(LOG, "NetTv:INVALID level3");
        } else
            TLog.w(LOG, "NetTv:INVALID SUBMENU");
        return tvState;
    }

    /**
     * An unknown level2 leaves NETTV, not a Netflix state.
     */
    private static TvState getContextForNetFlix(String ca2) {
        TvState tvState = TvState.NETTV;
        if (PLAY_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.NETFLIX_PLAYSTATE;
        else if (BROWSE_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.NETFLIX_BROWSESTATE;
        else
            TLog.w(LOG, "NetFlix:INVALID SUBMENU");
        return tvState;
    }

    private static TvState getContextForTeletext() {
        return TvState.TELETEXT;
    }

    /**
     * Every input gives TAD_PVR; level2 only decides whether a warning is logged.
     */
    private static TvState getContextForPvr(String ca2) {
        TvState tvState = TvState.TAD_PVR;
        if (PLAY_STATE.equalsIgnoreCase(ca2))
            tvState = TvState.TAD_PVR;
        else
            TLog.w(LOG, "Pvr:INVALID SUBMENU");
        return tvState;
    }

    /**
     * Dispatches on level1; an unmatched level1 returns NA_NA without a warning. For example,
     * {"level1":"WatchTv","level2":"Playstate","level3":"recording_foreground"} goes to
     * getContextForWatchChannel and yields WATCH_BC_RECORDINGSTATE.
     */
    private static TvState getContext(String cA1, String cA2, String cA3, String cA5) {
        TvState tvState = TvState.NA_NA;
        TLog.i(LOG, "TVCONTEXT cA: " + cA1);
        if ("".equals(cA1) || NA.equalsIgnoreCase(cA1)) {
            tvState = getContextForNA(cA2, cA3);
        } else if (WATCH_TV.equalsIgnoreCase(cA1)) {
            tvState = getContextForWatchChannel(cA2, cA3);
        } else if (WATCH_SATELLITE.equalsIgnoreCase(cA1)) {
            tvState = getContextForWatchChannel(cA2, cA3);
        } else if (WATCH_EXTENSION.equalsIgnoreCase(cA1)) {
            tvState = getContextForWatchExt(cA2);
        } else if (EPG.equalsIgnoreCase(cA1)) {
            tvState = getContextForEpg();

        } else if (NETTV.equalsIgnoreCase(cA1)) {
            tvState = getContextForNetTv(cA2, cA3);
        } else if (NETFLIX.equalsIgnoreCase(cA1)) {
            tvState = getContextForNetFlix(cA2);
        } else if (SKYPE.equalsIgnoreCase(cA1)) {
            tvState = getContextForSkype();
        } else if (BROWSE_USB.equalsIgnoreCase(cA1)) {
            tvState = getContextForBrowseUsb(cA2);
        } else if (BROWSE_DLNA.equalsIgnoreCase(cA1)) {
            tvState = getContextForBrowseDlna(cA2, cA5);
        } else if (TELETEXT.equalsIgnoreCase(cA1)) {
            tvState = getContextForTeletext();
        } else if (PVR.equalsIgnoreCase(cA1)) {
            tvState = getContextForPvr(cA2);

        }
        TLog.i(LOG, "TVCONTEXT " + tvState.name());
        return tvState;
    }

    @Override
    public DeviceServiceType getServiceType() {
        return DeviceServiceType.JSON_NOTIFICATION;
    }

    @Override
    public boolean isRunning() {
        // Stays true while the thread is paused, and becomes false only after stop() clears the
        // field.
        return mNotifyThread != null;
    }

    /**
     * The IP is read only for logging and the thread name; the thread itself reads the address
     * again on every loop.
     */
    @Override
    public void start() {
        String ipAddress = mDevice.getDeviceIPAddress();
        if (mNotifyThread == null) {
            TLog.i(LOG, "JsonNotification Service starting for " + ipAddress);
            mNotifyThread = new JsonNotificationThread("notifyThread_" + ipAddress);
            mNotifyThread.start();
        } else {
            TLog.i(LOG, "JsonNotification Service already started for " + ipAddress);
        }
    }

    /**
     * The keyboard, initial string and EPG source are reset and the device is notified before the
     * thread is told to exit, so listeners see the text entry closed even if no further reply
     * arrives.
     */
    @Override
    public void stop() {
        TLog.i(LOG, "JsonNotification Service stopping for " + mDevice.getDeviceIPAddress());
        mTVContext.setCurrentKeyboardState(false);
        mTVContext.setInitialString("");
        mTVContext.setEpgSource(null);
        mDevice.onKeyBoardStateChange();

        if (mNotifyThread != null) {
            mNotifyThread.stopThread();
            // A Java Thread cannot be started twice, so the field is cleared and the next start()
            // creates a fresh thread.
            mNotifyThread = null;
        }
    }

    /**
     * Does nothing before start() or after stop().
     */
    @Override
    public void pause() {
        // pause the notification thread
        if (mNotifyThread != null) {
            mNotifyThread.pauseThread();
        }
    }

    @Override
    public void resume() {
        if (mNotifyThread != null)
            mNotifyThread.resumeThread();
    }

    /**
     * Runs the polling loop and is also the DownloadResponseCb for its own requests. mIsExiting is
     * volatile because other threads write it. mIsPaused is read and written under this object's
     * monitor. mNotificationRequest is set by onConnect and cleared by onDisconnect.
     */
    private class JsonNotificationThread extends Thread implements DownloadResponseCb {
        private volatile boolean mIsExiting = false;
        private boolean mIsPaused = false;
        private HttpURLConnection mNotificationRequest = null;

        JsonNotificationThread(String threadName) {
            setName(threadName);
        }

        /**
         * The flag is set first, so that once the disconnect or the interrupt wakes the loop, it
         * sees the exit request and leaves. Disconnecting the open request ends a blocked read in
         * listenForTVEventsAndNotify, and interrupt() ends a wait() or sleep().
         */
        public void stopThread() {
            mIsExiting = true;
            if (mNotificationRequest != null)
                getNotificationDisconnectTast().execute(mNotificationRequest);
            interrupt();
        }

        /**
         * Only the first call while running has an effect. It cuts the open request and interrupts
         * the thread so the loop reaches the paused wait without finishing a 150 s read or a long
         * sleep.
         */
        public void pauseThread() {
            synchronized (this) {
                if (!mIsPaused) {
                    mIsPaused = true;
                    if (mNotificationRequest != null)
                        getNotificationDisconnectTast().execute(mNotificationRequest);
                    interrupt();
                }
            }
        }

        /**
         * An AsyncTask instance can be executed only once, so a new task is built on each call.
         * The disconnect therefore runs on a background thread rather than on the caller's thread.
         */
        private AsyncTask<HttpURLConnection, Void, Void> getNotificationDisconnectTast() {
            return new AsyncTask<HttpURLConnection, Void, Void>() {
                @Override
                protected Void doInBackground(HttpURLConnection... connection) {
                    if (connection[0] != null)
                        connection[0].disconnect();
                    return null;
                }
            };
        }

        /**
         * Ignored after stopThread, so a stopped thread stays stopped. notifyAll wakes the wait()
         * loop in run().
         */
        public void resumeThread() {
            if (!mIsExiting) {
                synchronized (this) {
                    if (mIsPaused) {
                        mIsPaused = false;
                        notifyAll();
                    }
                }
            }
        }

        @Override
        public void run() {
            // The address and port are read again on each pass, so a changed device address takes
            // effect on the next poll.
            while (!mIsExiting) {
                String currentIpAddress = mDevice.getDbDevice().getIPAddress();
                String currentPort = mDevice.getDevicePort();

                // wait while paused
                synchronized (this) {
                    // A loop rather than a single wait, so an interrupt or a spurious wakeup while
                    // still paused goes back to waiting, while a stop leaves. Only resumeThread
                    // clears mIsPaused and calls notifyAll on this object.
                    while (mIsPaused && !mIsExiting) {
                        try {
                            TLog.i(LOG, "sleeping in Thread:" + this.getName());
                            wait();
                        } catch (InterruptedException e) {
                            TLog.w(LOG, "Thread:" + this.getName() + " wokenup:" + e.getMessage());
                        }
                    }
                }
                // Covers a stop that arrives while paused: the wait loop exits on mIsExiting and
                // no request is sent.
                if (mIsExiting) {
                    break;
                }

                // Starts at the 10 minute value, which then applies to a null IP and to the 4xx
                // branch, neither of which assigns sleepTime.
                int sleepTime = PERM_ERROR_SLEEP_TIME;
                if (currentIpAddress != null) {
                    // Refreshes the channel version in the shared context before the request is
                    // built, so appendTVActicvityJson sends the current value.
                    mTvDataManager.updateTVContextChannelVersion(mTVContext);

                    // long polling the TV
                    TLog.devel(LOG, "listening for TV event/notify for ip:" + currentIpAddress + ":" + currentPort);
                    int returnCode = listenForTVEventsAndNotify(currentIpAddress, currentPort);
                    TLog.devel(LOG, "response code from TV: " + returnCode);

                    // A stop during the long-poll shows up here, because disconnecting the request
                    // makes the download return early.
                    if (mIsExiting) {
                        TLog.i(LOG, "exiting from Thread:" + this.getName());
                        break;
                    }

                    // -100 is handled as a failed connection: the app is told the TV is not
                    // reachable and the next try waits 10 s.
                    if (returnCode == -100) {
                        // Could not connect to the TV
                        TLog.i(LOG, "Could not connect to TV");
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.JN_TV_NOT_REACHABLE, mDevice);
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    } else if (returnCode < 200) {
                        // informational or unknown result
                        TLog.w(LOG, "Informational Error while listening for TV event, waiting for 10 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    } else if (returnCode < 300) {
                        // No errors, Retry again
                        continue;
                    } else if (returnCode < 400) {
                        // Redirection
                        TLog.w(LOG, "Redirection Error while listening for TV event, waiting for 60 sec");
                        sleepTime = TEMP_ERROR_SLEEP_TIME;
                    } else if (returnCode < 500) {
                        // Client Error
                        TLog.w(LOG, "Client Error while listening for TV event, waiting for 600 sec");
                    } else {
                        // Server Error
                        TLog.w(LOG, "Server Error while listening for TV event, waiting for 10 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    }
                } else {
                    TLog.w(LOG, "ipAddress is null, waiting for 600 sec");
                }

                // pauseThread and stopThread interrupt this sleep, and the loop then checks the
                // pause and exit flags at the top.
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    TLog.i(LOG, "wakeup from sleep");
                }
            }

            TLog.i(LOG, "JsonNotification Service stopped");
        }

        /**
         * Builds one object with eleven sections, sends it as the POST body and returns the code
         * from DownloadHelper.downloader. A JSONException, or an IllegalArgumentException such as
         * a NumberFormatException from a non-numeric ccid, skips the request and returns -1.
         */
        private int listenForTVEventsAndNotify(String ipAddress, String port) {
            JSONObject json = new JSONObject();
            try {
                JSONObject notObj = new JSONObject();
                appendTVContextJson(notObj);
                appendTVWOWLANSupport(notObj);
                appendTextEntryJson(notObj);
                appendEPGSourceJson(notObj);
                appendTVActicvityJson(notObj);
                appendChannelList(notObj);
                appendNetTVVersionJson(notObj);
                appendTVPowerstateJson(notObj);
                appendApplicationVersion(notObj);
                appendCurrentActicvityJson(notObj);
                appendInputPointerJson(notObj);

                json.put("notification", notObj);

                String url;

                // With the stored protocol "http" the port is forced to 1925 and no certificate is
                // passed to formUrl. Otherwise the device port is used together with its expected
                // certificate.
                if(mDevice.getDbDevice().getNotifyChangeProtocal() != null && mDevice.getDbDevice().getNotifyChangeProtocal().equals("http")){
                    TLog.w(LOG,"listenForTVEventsAndNotify use http, port change to "+1925);
                    url = JsonBaseCodec.formUrl(ipAddress, Integer.toString(1925), "/5/notifychange", null);
                }else{
                    url = JsonBaseCodec.formUrl(ipAddress, port, "/5/notifychange", mDevice.getDbDevice().getExpectedCertificate());
                }
                String data = json.toString();
                TLog.i(LOG, "url:" + url + " data:" + data);
                DownloadRequestInfo httpRequestInfo = new DownloadRequestInfo(url, DownloadRequestInfo.RequestType.POST, data, this);
                httpRequestInfo.setContentType("application/json;charset=utf-8");
                httpRequestInfo.setConnectTimeOut(CONNECT_TIMEOUT_MILLISEC);
                httpRequestInfo.setReadTimeOut(READ_TIMEOUT_MILLISEC);
                // Each poll uses its own connection, with connection close requested.
                httpRequestInfo.setConnectionClose(true);

                // The authenticator is set only for the non-http path, while the expected
                // certificate and hostname are set on both paths.
                if(mDevice.getDbDevice().getNotifyChangeProtocal() != null && mDevice.getDbDevice().getNotifyChangeProtocal().equals("http")){
                    TLog.w(LOG,"listenForTVEventsAndNotify use http");
                }
                else{
                    httpRequestInfo.setAuthenticator(mDevice.getDbDevice().getAuthenticator());
                }

                httpRequestInfo.setExpectedCertificate(mDevice.getDbDevice().getExpectedCertificate());
                httpRequestInfo.setExpectedHostname(mDevice.getDbDevice().getExpectedHostname());

                // Passes this thread as the callback, so onConnect, onResponseReceived, onError
                // and onDisconnect all refer to this request.
                return DownloadHelper.downloader(httpRequestInfo);

            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());
            } catch (IllegalArgumentException iae) {
                TLog.w(LOG, "IllegalArgumentException:" + iae.getMessage());
            }

            return -1;
        }

        private void appendTVWOWLANSupport(JSONObject json) {
            try {
                // Sends back the array from the last reply unchanged, or the empty starting array.
                json.put(NETWORKDEVICES, mNetWorkDevices);
            } catch (JSONException e) {
                TLog.w(LOG, "getTVWOWLANSupport:" + e.getMessage());
            }
        }

        /**
         * Produces {"powerstate":{"powerstate":text}}, with an empty text when no power state is
         * known yet; handlePowerStateResponse reads the same nested shape.
         */
        private void appendTVPowerstateJson(JSONObject json) {
            try {
                JSONObject obj = new JSONObject();
                if (mTVContext.getPowerState() != null)
                    obj.put("powerstate", mTVContext.getPowerState().getText());
                else
                    obj.put("powerstate", "");
                json.put(POWERSTATE, obj);
            } catch (JSONException e) {
                TLog.w(LOG, "error while preparing powerstate Json:" + e.getMessage());
            }
        }

        /**
         * Declared to throw, but catches its own JSONException, so a failure only leaves the
         * section out. "requested" or "not requested" follows the stored keyboard flag, and a null
         * initial string is sent as "".
         */
        private JSONObject appendTextEntryJson(JSONObject notificationObj) throws JSONException {
            try {
                JSONObject json = new JSONObject();
                if (mTVContext.getCurrentKeyboardState())
                    json.put(TEXTENTRY, REQUESTED);
                else
                    json.put(TEXTENTRY, NOTREQUESTED);
                if (mTVContext.getInitialString() != null)
                    json.put(INITSTRING, mTVContext.getInitialString());
                else
                    json.put("initialstring", "");

                notificationObj.put(INPUTTEXTENTRY, json);
            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json:" + e.getMessage());
            }
            return notificationObj;
        }

        /**
         * If level1 is null, all four fields are sent as "". Otherwise each null level is replaced
         * by "", so the TV always gets all four keys.
         */
        private JSONObject appendTVContextJson(JSONObject json) {
            try {
                JSONObject obj = new JSONObject();
                if (mTVContext.getContextActivity() != null) {
                    obj.put(LEVEL1, mTVContext.getContextActivity());
                    if (mTVContext.getContextMenu() != null)
                        obj.put(LEVEL2, mTVContext.getContextMenu());
                    else
                        obj.put(LEVEL2, "");
                    if (mTVContext.getLevel3() != null)
                        obj.put(LEVEL3, mTVContext.getLevel3());
                    else
                        obj.put(LEVEL3, "");
                    if (mTVContext.getData() != null)
                        obj.put(DATA, mTVContext.getData());
                    else
                        obj.put(DATA, "");
                } else {
                    obj.put(LEVEL1, "");
                    obj.put(LEVEL2, "");
                    obj.put(LEVEL3, "");
                    obj.put(DATA, "");
                }
                json.put(CONTEXT, obj);
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating Context Json:" + e.getMessage());
            }
            return json;
        }

        public JSONObject appendChannelList(JSONObject notificationObj) {
            try {
                // The channel database object comes entirely from TvDataManager and is sent under
                // channeldb/tv.
                JSONObject channelList = mTvDataManager.getJsonChannelListDB(mTVContext);
                notificationObj.put(CHANNELDB, channelList);
            } catch (JSONException e) {
                TLog.w(LOG, "Error while creating channel List:" + e.getMessage());
            }
            return notificationObj;
        }

        /**
         * channelList is added only when a channel type is known. The channel object is always
         * present, and empty when there is no current channel.
         */
        public JSONObject appendTVActicvityJson(JSONObject notificationObj) {
            try {
                JSONObject obj = new JSONObject();
                /** build channel list object */
                if (mTVContext.getCurrentChannelType() != null) {
                    JSONObject channel = new JSONObject();
                    channel.put(ID, mTVContext.getCurrentChannelType());
                    channel.put(VERSION, mTVContext.getChannelVersion());
                    obj.put(CHANNELLIST, channel);
                }

                /** build current channel object */
                if (mTVContext.getCurrentChannel() != null) {
                    JSONObject tv = new JSONObject();
                    tv.put("name", mTVContext.getCurrentChannel().getName());
                    tv.put("preset", mTVContext.getCurrentChannel().getPresetId());
                    // ccid is sent as a number, and handleTVActivities reads it back with getInt.
                    // A non-numeric ccid throws NumberFormatException, which reaches
                    // listenForTVEventsAndNotify as an IllegalArgumentException, gives -1 and
                    // causes a 10 s wait.
                    tv.put("ccid", Integer.parseInt(mTVContext.getCurrentChannel().getCcId()));
                    obj.put("channel", tv);
                } else {
                    obj.put("channel", new JSONObject());
                }

                notificationObj.put(ACTIVITIESTV, obj);
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating tv activity:" + e.getMessage());
            }
            return notificationObj;
        }

        public JSONObject appendCurrentActicvityJson(JSONObject notificationObj) {
            try {
                JSONObject obj = new JSONObject();
                AppDetails appInfo = mTVContext.getCurrentApplication();

                // With no current application an empty object is sent, which carries no component.
                if (appInfo != null) {
                    JSONObject component = new JSONObject();
                    component.put("packageName", appInfo.getPackage());
                    component.put("className", appInfo.getClassName());
                    obj.put("component", component);
                }

                notificationObj.put(ACTIVITIESCURRENT, obj);
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating tv application:" + e.getMessage());
            }
            return notificationObj;
        }

        public JSONObject appendApplicationVersion(JSONObject notificationObj) {
            try {
                String obj = mTVContext.getCurrentApplicationVersion();
                TLog.i(LOG, "currentapp version: " + obj);
                // A null version is sent as JSON null; handleAppVersionResponse turns that back
                // into a Java null.
                notificationObj.put(APPLICATION_VERSION, (obj != null) ? obj : JSONObject.NULL);
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating tv application version:" + e.getMessage());
            }
            return notificationObj;
        }

        public JSONObject appendNetTVVersionJson(JSONObject notificationObj) {
            try {
                // Reads the version through mDevice.getTvCurrentInfo(), not through mTVContext,
                // and sends "" when it is null.
                if (mDevice.getTvCurrentInfo().getNetTVVersion() != null)
                    notificationObj.put("system/nettvversion", mDevice.getTvCurrentInfo().getNetTVVersion());
                else
                    notificationObj.put("system/nettvversion", "");
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating Net TV Json");
            }
            return notificationObj;
        }

        public JSONObject appendEPGSourceJson(JSONObject json) {
            try {
                JSONObject obj = new JSONObject();
                // A null EPG source leaves the inner object empty, so {} is sent.
                if (mTVContext.getEpgSource() != null)
                    obj.put(EPGSOURCE, mTVContext.getEpgSource());
                json.put(SYSEPGSOURCE, obj);
            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json:" + e.getMessage());
            }
            return json;
        }

        private JSONObject appendInputPointerJson(JSONObject notificationObj) {
            try {
                JSONObject pointerJson = new JSONObject();
                // The three known pointer states map to their strings; any other enum value sends
                // an empty status.
                switch (mTVContext.getPointerState()) {
                    case ENABLED:
                        pointerJson.put(POINTER_STATUS, POINTER_STATUS_ENABLED);
                        break;
                    case DISABLED:
                        pointerJson.put(POINTER_STATUS, POINTER_STATUS_DISABLED);
                        break;
                    case VISIBLE:
                        pointerJson.put(POINTER_STATUS, POINTER_STATUS_VISIBLE);
                        break;
                    default:
                        pointerJson.put(POINTER_STATUS, "");
                        break;
                }
                notificationObj.put(INPU_POINTER, pointerJson);
            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing input/pointer Json:" + e.getMessage());
            }
            return notificationObj;
        }

        /**
         * A missing key makes get() throw, which is logged, and false is returned with no state
         * change. The keyboard counts as open only for the exact text "requested". The initial
         * string is replaced only when the key is present, otherwise the old one stays.
         */
        private boolean handleTextEntryResponse(JSONObject json) {
            JSONObject obj;
            boolean toRet = false;
            if (json != null)
                try {
                    obj = (JSONObject) json.get(INPUTTEXTENTRY);
                    if (obj != null) {
                        boolean keyBoardState = obj.getString(TEXTENTRY).equals(REQUESTED);
                        mTVContext.setCurrentKeyboardState(keyBoardState);
                        if (obj.has(INITSTRING))
                            mTVContext.setInitialString(obj.getString(INITSTRING));
                        mDevice.onKeyBoardStateChange();
                        toRet = true;
                    }
                } catch (JSONException e) {
                    TLog.d(LOG, "No response for input/textentry: " + e.getMessage());
                }
            return toRet;
        }

        /**
         * An empty status changes nothing and fires no callback, yet still returns true. A
         * non-empty but unknown status leaves the stored state as it was and still calls
         * onMousePointerStateChange.
         */
        private boolean handleInputPointerJson(JSONObject json) {
            if (json != null)
                try {
                    JSONObject pointerJson = (JSONObject) json.get(INPU_POINTER);
                    String pointerState = pointerJson.getString(POINTER_STATUS);

                    if (!TextUtils.isEmpty(pointerState)) {
                        if (pointerState.equalsIgnoreCase(POINTER_STATUS_DISABLED))
                            mTVContext.setPointerState(PointerState.DISABLED);
                        else if (pointerState.equalsIgnoreCase(POINTER_STATUS_ENABLED))
                            mTVContext.setPointerState(PointerState.ENABLED);
                        else if (pointerState.equalsIgnoreCase(POINTER_STATUS_VISIBLE))
                            mTVContext.setPointerState(PointerState.VISIBLE);
                        mDevice.onMousePointerStateChange();
                    }
                    return true;
                } catch (JSONException e) {
                    TLog.d(LOG, "No response for InputPointer " + e.getMessage());
                }
            return false;
        }

        private boolean handleAppVersionResponse(JSONObject json) {
            boolean toRet = false;
            try {
                // Returns true whenever the key is present, after the stored version has been
                // replaced, even when the new value is null.
                if (json != null) {
                    // The value must be a JSON string or a JSON null. The device is notified on
                    // every response that carries the key.
                    Object versionValue = json.get(APPLICATION_VERSION);
                    String version = (versionValue == JSONObject.NULL) ? null : (String) versionValue;
                    mTVContext.setCurrentApplicationVersion(version);
                    if (mTVContext != null) {
                        toRet = true;
                        mDevice.onAppVersionChange();
                        toRet = true;
                    }
                }
            } catch (JSONException ex) {
                TLog.d(LOG, "No response for " + APPLICATION_VERSION + ": " + ex.getMessage());
            }
            return toRet;
        }

        /**
         * Only called with a non-null reply from onResponseReceived. The inner text is mapped by
         * DevicePowerState.getState, and the device is notified on every reply that has the
         * section, whether or not the state changed.
         */
        private boolean handlePowerStateResponse(JSONObject json) {
            TLog.i(LOG, "inside handlePowerStateResponse");
            try {
                JSONObject powerObj = (JSONObject) json.get(POWERSTATE);
                if (powerObj != null) {
                    TLog.i(LOG, "powerObj is received");
                    mTVContext.setPowerState(DevicePowerState.getState(powerObj.getString(POWERSTATE)));
                    TLog.i(LOG, "POwer state is : " + mTVContext.getPowerState());
                    mDevice.onPowerStateResponse();
                    return true;
                }
            } catch (JSONException ex) {
                TLog.d(LOG, "powerstate not present: " + ex.getMessage());
            }
            return false;
        }

        /**
         * Only acts when network/devices is present. It takes the first entry whose wake-on-lan is
         * exactly "Enabled" and that has a non-empty ip and a non-blank mac. If no entry
         * qualifies, the stored MAC becomes null. For example, one Disabled entry plus one Enabled
         * entry with mac "" stores null. The whole array is kept and sent back on the next poll.
         */
        private void handleWowlanStateResponse(JSONObject json) {
            JSONArray deviceArray = json.optJSONArray(NETWORKDEVICES);
            if (deviceArray != null) {
                WwlanDetails mMac = null;
                int deviceCnt = deviceArray.length();
                for (int i = 0; i < deviceCnt; i++) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = (JSONObject)deviceArray.get(i);
                    } catch (JSONException e) {
                        TLog.w(LOG, "handleWowlanStateResponse:" + e.getMessage());
                    }

                    if (jsonObj != null) {
                        // optString returns "" for a missing key, so the length checks reject an
                        // absent ip or mac.
                        String wakeOnLan = jsonObj.optString("wake-on-lan");
                        String mIPAddress = jsonObj.optString("ip");

                        if (wakeOnLan != null && wakeOnLan.equals("Enabled") && mIPAddress != null && mIPAddress.length() > 0) {
                            String mMacAddr = jsonObj.optString("mac");
                            if (mMacAddr != null && mMacAddr.trim().length() > 0) {
                                mMac = new WwlanDetails(mMacAddr, mIPAddress);
                                break;
                            }
                        }
                    }
                }

                mTVContext.setWoLanMac(mMac);
                mNetWorkDevices = deviceArray;
                mDevice.onWOWLanStateResponse();
                if (mMac != null) {
                    TLog.i(LOG, "Current MAC " + mMac.getMac());
                }
                else {
                    TLog.i(LOG, "Current MAC is null");
                }
            }
        }

        /**
         * Compares the derived TvState with the stored one using equals.
         */
        private boolean isDifferentContext(TvState newContext) {
            return mTVContext == null || !mTVContext.getTVContext().equals(newContext);
        }

        /*
         * {"context":{"level1":"","level2":"","level3":"","data":""}}
         */
        private boolean handleContext(JSONObject json) {
            boolean rtnVal = false;
            try {
                JSONObject contextObj = (JSONObject) json.get(CONTEXT);
                if (contextObj != null) {
                    TLog.i(LOG, "contextObj is received");
                    String cA1 = contextObj.getString(LEVEL1);
                    String cA2 = contextObj.getString(LEVEL2);
                    String cA3 = contextObj.getString(LEVEL3);
                    String cA5 = contextObj.getString(DATA);
                    TLog.i(LOG, "States " + cA1 + " " + cA2 + " " + cA3 + " " + cA5);

                    mTVContext.setContextActivity(cA1);
                    mTVContext.setContextMenu(cA2);
                    mTVContext.setLevel3(cA3);
                    mTVContext.setData(cA5);

                    TvState tvState = getContext(cA1, cA2, cA3, cA5);
                    // Runs on every context reply and may reset the current application to null
                    // when level1 is not NetTv browsestate. handleTVCurrentActivity runs after
                    // this in onResponseReceived and compares against the value set here.
                    AppDetails app = getCurrentNetTVApplication(cA1, cA2, cA3, cA5);
                    mTVContext.setCurrentApplication(app);

                    if (isDifferentContext(tvState)) {
                        // These two DLNA states are never stored, so the previous TvState stays
                        // and no context callback fires.
                        if ((tvState == TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING) || (tvState == TvState.BROWSEDLNA_PLAYSTATE_DMP)) {
                            TLog.i(LOG, "ignoring : " + tvState);
                        } else {
                            if (mTVContext.getTVContext() != tvState) {
                                mTVContext.setTVContext(tvState);
                                mDevice.onContextResponse();
                            }
                        }
                        rtnVal = true;
                    }

                } else {
                    TLog.i(LOG, "same context do not update");
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "CONTEXT not present: " + ex.getMessage());
            }
            return rtnVal;
        }

        private boolean handleEpgSource(JSONObject json) {
            boolean rtnVal = false;
            try {
                JSONObject epgSourceObj = (JSONObject) json.get(SYSEPGSOURCE);
                if (epgSourceObj != null) {
                    TLog.i(LOG, "EPGSOURCE is received");
                    // A present object without an inner epgsource key throws here, which is
                    // logged, and the stored source is kept.
                    String epgRsrc = epgSourceObj.getString(EPGSOURCE);
                    mTVContext.setEpgSource(epgRsrc);
                    mDevice.onEPGSourceReceived();
                    rtnVal = true;
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "EPGSOURCE not present: " + ex.getMessage());
            }
            return rtnVal;
        }

        private boolean handleNetTVVersion(JSONObject json) {
            boolean rtnVal = false;
            try {
                // Reads a string at the top level of the reply, unlike most sections, which are
                // nested objects. A missing key is logged, and the stored version is kept.
                String netTVVersion = json.getString("system/nettvversion");
                if (netTVVersion != null) {
                    TLog.i(LOG, "NETTVVERSION is received");
                    mTVContext.setNetTVVersion(netTVVersion);
                    mDevice.onNetTVVersionReceived();
                    rtnVal = true;
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "NETTVVERSION not present: " + ex.getMessage());
            }
            return rtnVal;
        }

        private boolean handleChannelList(JSONObject activitesObj) {
            ArrayList<ChannelDbItem> channelListDb = new ArrayList<ChannelDbItem>();
            boolean rtnVal = false;
            try {
                JSONObject channelListDbObj = activitesObj.getJSONObject(CHANNELDB);
                // Only a zero result from parseChannelDbResponse hands the parsed list to
                // TvDataManager; otherwise the list is dropped and false is returned.
                if (TvChannelDbV5.parseChannelDbResponse(channelListDbObj, channelListDb) == 0) {
                    mTvDataManager.onChannelDbResponse(channelListDb);
                    rtnVal = true;
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "handleChannelList JSONException : " + ex.getMessage());
            }
            return rtnVal;
        }

        /**
         * Returns true as soon as activities/tv exists, even if the channel part then fails to
         * parse. The channel and channelList parts are read in separate try blocks, so an empty
         * channel object, which has no ccid, keeps the old channel but still updates the channel
         * type and version. onCurrentChannelUpdate fires only when channelList carries both id and
         * version.
         */
        private boolean handleTVActivities(JSONObject json) {
            JSONObject activitesObj = null;
            boolean rtnVal = false;
            try {
                activitesObj = json.getJSONObject(ACTIVITIESTV);
                rtnVal = true;

                JSONObject channelObj = activitesObj.getJSONObject("channel");
                // ccid and preset arrive as JSON numbers and are stored as strings, the reverse of
                // appendTVActicvityJson.
                AllChItem ch = new AllChItem(Integer.toString(channelObj.getInt("ccid")), String.valueOf(channelObj.getInt("preset")), channelObj.getString("name"));
                mTVContext.setCurrentChannel(ch);

                rtnVal = true;
            } catch (JSONException ex) {
                TLog.w(LOG, "While parsing channel " + ex.getMessage());
            }

            if (activitesObj != null) {
                try {
                    JSONObject channelListObj = activitesObj.getJSONObject(CHANNELLIST);
                    mTVContext.setCurrentChannelType(channelListObj.getString(ID));
                    mTVContext.setChannelVersion(channelListObj.getString(VERSION));
                    mDevice.onCurrentChannelUpdate();
                } catch (JSONException ex) {
                    TLog.w(LOG, "While parsing channelList " + ex.getMessage());
                }
            }

            return rtnVal;
        }

        /**
         * With no previous application, any activity counts as different. TextUtils.equals treats
         * two nulls as equal.
         */
        private boolean isDifferentActivity(String packageName, String className) {
            boolean rtnVal = true;
            AppDetails prevAppInfo = mTVContext.getCurrentApplication();

            if (prevAppInfo != null) {
                boolean samePackageName = TextUtils.equals(prevAppInfo.getPackage(), packageName);
                boolean sameClassName = TextUtils.equals(prevAppInfo.getClassName(), className);

                if (samePackageName && sameClassName) {
                    rtnVal = false;
                }
            }

            return rtnVal;
        }

        /**
         * Returns true once activities/current exists. Without a component nothing changes and no
         * callback fires. With a component the device is notified every time, even when the
         * application is unchanged.
         */
        private boolean handleTVCurrentActivity(JSONObject json) {
            boolean rtnVal = false;
            try {
                JSONObject ApplicationObj = json.getJSONObject(ACTIVITIESCURRENT);
                rtnVal = true;
                JSONObject compentObj = ApplicationObj.optJSONObject("component");

                if (compentObj != null) {
                    String packageName = compentObj.optString("packageName");
                    String className = compentObj.optString("className");

                    if (isDifferentActivity(packageName, className)) {
                        // Looks the app up by exact package and class name. If there is no match,
                        // a new AppDetails is built from the two names so the current application
                        // still reflects what the TV reported.
                        AppDetails curr = getApplicationFromList(packageName, className);
                        if (curr == null) {
                            curr = new AppDetails(null, packageName, className, null, -1, null, null, "unknown");
                            mTVContext.setCurrentApplication(curr);
                        } else {
                            mTVContext.setCurrentApplication(curr);
                        }
                    } else {
                        TLog.i(LOG, "current application unchanged");
                    }
                    mDevice.onApplicationUpdateReceived();
                } else {
                    TLog.i(LOG, "same activity recieved");
                }
            } catch (JSONException ex) {
                TLog.w(LOG, "While parsing application " + ex.getMessage());
            }

            return rtnVal;
        }

        /**
         * Unlike the label-substring lookup used for the NetTv context, this needs an exact,
         * case-sensitive match of both package and class name, and returns the first such app.
         */
        private AppDetails getApplicationFromList(String packageName, String className) {
            List<AppDetails> appsList = mTvDataManager.getAllApplicationsList();

            if (appsList == null) {
                return null;
            }

            String currentPackageName, currentClassName;
            for (AppDetails app : appsList) {
                currentPackageName = app.getPackage();
                currentClassName = app.getClassName();

                if (currentPackageName != null && currentPackageName.equals(packageName)) {
                    if ((currentClassName != null) && currentClassName.equals(className)) {
                        return app;
                    }
                }
            }
            return null;
        }

        @Override
        public void onConnect(HttpURLConnection connection) {
            // Keeps the live connection so pauseThread and stopThread can disconnect it from
            // another thread.
            mNotificationRequest = connection;
        }

        /**
         * Each handler checks its own section and logs when it is missing, so a partial reply
         * updates only what it carries. The order matters: handleContext may reset the current
         * application before handleTVCurrentActivity compares against it.
         */
        @Override
        public void onResponseReceived(InputStream in, DownloadResponseInfo respInfo) {
            // parse JSON and update the TV context
            JSONObject json = AppUtils.parseResponseToJson(in);

            if (json != null) {
                TLog.i(LOG, "response: " + json.toString());
                handleTextEntryResponse(json);
                handlePowerStateResponse(json);
                handleTVActivities(json);
                handleWowlanStateResponse(json);
                handleContext(json);
                handleEpgSource(json);
                handleNetTVVersion(json);
                handleChannelList(json);
                handleAppVersionResponse(json);
                handleTVCurrentActivity(json);
                handleInputPointerJson(json);
            }
        }

        @Override
        public void dataNotChanged(String uri, Map<String, List<String>> headerFields) {
            // nothing to do
        }

        /**
         * Only a 403 is acted on, and only when the device reports that pairing is required: the
         * stored pairing is cleared and a pairing request message is posted. Other error codes are
         * ignored here.
         */
        @Override
        public void onError(int error, String reason) {
            // Pairing Required
            if (error == 403) {
                if (mDevice != null) {
                    if (mDevice.isPairingRequired()) {
                        mDevice.clearPairing();
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED, mDevice);
                    }
                }
            }
        }

        @Override
        public void onDisconnect(HttpURLConnection connection) {
            // Clearing the reference means a later pause or stop does not try to disconnect a
            // finished request.
            mNotificationRequest = null;
        }
    }
}
