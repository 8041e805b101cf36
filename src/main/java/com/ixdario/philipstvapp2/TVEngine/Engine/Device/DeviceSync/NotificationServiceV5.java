/*
 * Keeps a long-poll loop open with a TV, so that the app and the TV share one view of the TV's
 * state. A background thread repeatedly POSTs a single "notification" JSON object to
 * /5/notifychange. That object carries the app's current view: context, text entry, EPG source,
 * current channel, channel DB, versions, power state, pointer and network devices. The TV's
 * response is parsed back into the shared TvCurrentInfo, and AppDevice is told through its on...()
 * callbacks. start creates the thread, pause and resume park and release it, and stop ends it.
 * After each request the loop re-polls at once on a 2xx code, or sleeps 10 s, 60 s or 10 min
 * depending on the code class.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.AllChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService.TvCurrentInfo.TvState;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelDbV5;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo;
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

@SuppressWarnings("unused")
public class NotificationServiceV5 extends AbsNotifyService {


	/**
	 * Tag for every TLog call here, and also the message passed to the constructor's null
	 * assertions.
	 */
	private static final String LOG = "NotificationServiceV5";

	//JSON Strings
    private static final String PLAY_STATE = "Playstate";
    private static final String HOME = "Home";
    private static final String SETUP_MENU = "Setup Menu";
    private static final String SETUP_UNDERSCORE_MENU = "Setup_Menu";
    private static final String BROWSE_DLNA = "BrowseDlna";
    private static final String BROWSE_USB = "BrowseUsb";
    private static final String NETTV = "NetTv";
    private static final String NETFLIX = "Netflix";
    private static final String SKYPE = "Skype";
    private static final String TELETEXT = "Teletext";
    private static final String PVR = "PVR";

    /**
     * Level1 activity names. getContext compares them case-insensitively with the "level1" string
     * the TV reports.
     */
    private static final String WATCH_TV = "WatchTv";
    private static final String WATCH_SATELLITE = "WatchSatellite";
    private static final String WATCH_EXTENSION = "WatchExtension";
    private static final String EPG = "Epg";
    private static final String NA = "NORMAL";
    private static final String INPU_POINTER = "input/pointer";
    private static final String APP_SECTION = "apps_section";
    private static final String CHANNEL_INSTALLATION = "channel_installation";
    private static final String SATELITE_INSTALLATION = "satellite_installation";
    private static final String CUTV = "CUTV";
    private static final String TOD = "tod";
    private static final String VOD = "vod";
    private static final String RECORDING_FOREGROUND = "recording_foreground";
    private static final String BROWSE_STATE = "browsestate";
    private static final String DMP = "DMP";
    private static final String DMR_LOADING = "DMR Loading";
    /**
     * Top-level keys of the notification object. The same key is written when building a request
     * and read when parsing the response, so each piece of state makes a round trip under one
     * name.
     */
    private static final String ACTIVITIESTV = "activities/tv";
    private static final String CHANNELDB = "channeldb/tv";
    private static final String APPLICATION_VERSION = "applications/version";
    private static final String CHANNELLIST = "channelList";
    private static final String LEVEL1 = "level1";
    private static final String LEVEL2 = "level2";
    private static final String LEVEL3 = "level3";
    private static final String INPUTTEXTENTRY = "input/textentry";
    private static final String INITSTRING = "initialstring";
    private static final String NOTREQUESTED = "not requested";
    private static final String TEXTENTRY = "textentry";
    private static final String REQUESTED = "requested";
    private static final String CONTEXT = "context";
    private static final String DATA = "data";
    private static final String EPGSOURCE = "epgsource";
    private static final String SYSEPGSOURCE = "system/epgsource";
    private static final String ACTIVITIESCURRENT = "activities/current";
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String OPTIONS = "options";
    private static final String POWERSTATE = "powerstate";
    private static final String NETWORKDEVICES = "network/devices";

    /**
     * The read timeout is 150 s, so a request can stay open that long waiting for the TV to answer
     * before the download fails.
     */
    private static final int READ_TIMEOUT_MILLISEC = 150000;
    private static final int GEN_ERROR_SLEEP_TIME = 10000;                  // 10sec in ms
    private static final int TEMP_ERROR_SLEEP_TIME = 60000;                 // 60sec in ms
    /**
     * Used for 4xx codes and for a null IP address, and as the starting wait of every loop pass.
     */
    private static final int PERM_ERROR_SLEEP_TIME = 600000;                // 10min in ms
    private static final int CONNECT_TIMEOUT_MILLISEC = 10000;              // 10sec in ms
    private static final String POINTER_STATUS_VISIBLE = "visible";
    private static final String POINTER_STATUS_DISABLED = "disabled";
    private static final String POINTER_STATUS_ENABLED = "enabled";
    private static final String POINTER_STATUS = "status";

	private final AppDevice mDevice;
	private final TvDataManager mTvDataManager;
	/**
	 * Shared state object. The append... methods read it to build each request, and the handle...
	 * methods overwrite it from each response.
	 */
	private final TvCurrentInfo mTVContext;
	/**
	 * A non-null value means the service counts as running, even while paused. Only start sets it
	 * and only stop clears it.
	 */
	private JsonNotificationThread mNotifyThread = null;
	/**
	 * Last "network/devices" array received from the TV, sent back unchanged in the next request.
	 * It is an empty array until the first response that contains one.
	 */
	private JSONArray mNetWorkDevices = new JSONArray();

	/**
	 * device and tvDataManager must be non-null; the JUnit assertions throw AssertionError
	 * otherwise. The stored TvState is kept, but the raw level1, level2, level3 and data strings
	 * are cleared, so the first request sends empty context fields. The device is then told the
	 * context changed.
	 */
	public NotificationServiceV5(AppDevice device, TvDataManager tvDataManager, TvCurrentInfo tvContext) {

		Assert.assertNotNull(LOG, device);
		Assert.assertNotNull(LOG, tvDataManager);
		mDevice = device;
		mTvDataManager = tvDataManager;
		mTVContext = tvContext;

        TvState currentState=tvContext.getTVContext();
        tvContext.setTVContext(currentState!=null?currentState:null);
        tvContext.setContextActivity(null);
        tvContext.setContextMenu(null);
        tvContext.setLevel3(null);
        tvContext.setData(null);
        device.onContextResponse();
	}

    /**
     * Maps the context used when level1 is empty or "NORMAL". For example, ("Home",
     * "apps_section") gives APP, ("Home", anything else) gives DASHBOARD, and ("Setup_Menu",
     * "x/channel_installation") gives INSTALLATION. An unknown level2 logs and stays NA_NA.
     */
    private static TvState getContextForNA(String level2, String level3)
    {
        TvState tvContext= TvState.NA_NA;
        if(HOME.equalsIgnoreCase(level2))
        {
            if(APP_SECTION.equalsIgnoreCase(level3))
            {
                tvContext=TvState.APP;
            }
            else
            {
                tvContext=TvState.DASHBOARD;
            }
        }
        else if(SETUP_MENU.equalsIgnoreCase(level2) || SETUP_UNDERSCORE_MENU.equalsIgnoreCase(level2))
        {
            // The contains checks also catch level3 paths that only include an installation name.
            // level3 must be non-null here; handleContext passes values from getString, which
            // never returns null.
            if(CHANNEL_INSTALLATION.equalsIgnoreCase(level3) || SATELITE_INSTALLATION.equalsIgnoreCase(level3) || level3.contains(CHANNEL_INSTALLATION) || level3.contains(SATELITE_INSTALLATION))
            {
                tvContext=TvState.INSTALLATION;
            }
            else
            {
                tvContext=TvState.SETTINGS;
            }
        }
        else if(NA.equalsIgnoreCase(level2)) {
            tvContext = TvState.NA_NA;
        }else
        {
            TLog.w(LOG, "NORMAL:INVALID SUBMENU");
        }
        return tvContext;

    }
    /**
     * Shared by WatchTv and WatchSatellite. "Playstate" gives WATCH_BC_PLAYSTATE, or
     * WATCH_BC_RECORDINGSTATE when level3 is "recording_foreground". "options" gives
     * WATCH_BC_OPTIONS. Any other level2 keeps WATCH_BC.
     */
    private static TvState getContextForWatchChannel(String level2, String level3)
    {
        TvState tvContext= TvState.WATCH_BC;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.WATCH_BC_PLAYSTATE;
            if(level3.equalsIgnoreCase(RECORDING_FOREGROUND))
            {
                tvContext=TvState.WATCH_BC_RECORDINGSTATE;
            }
        }
        else if(OPTIONS.equalsIgnoreCase(level2))
        {
            tvContext=TvState.WATCH_BC_OPTIONS;
        }else
        {
            TLog.w(LOG, "WatchTV/Sat:INVALID SUBMENU");
        }
        return tvContext;
    }
    /**
     * "Playstate" and "options" pick their own states. Any other level2 logs and keeps WATCHEXT.
     */
    private static TvState getContextForWatchExt(String level2)
    {
        TvState tvContext= TvState.WATCHEXT;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.WATCHEXT_PLAYSTATE;
        }
        else if(OPTIONS.equalsIgnoreCase(level2))
        {
            tvContext=TvState.WATCHEXT_OPTIONS;
        }else
        {
            TLog.w(LOG, "WatchExt:INVALID SUBMENU");
        }
        return tvContext;
    }
    private static TvState getContextForSkype()
    {
        return TvState.SKYPE;
    }
    private static TvState getContextForEpg()
    {
        return TvState.EPG;
    }
    /**
     * The default equals the browsestate result, so an unknown level2 only adds a warning.
     */
    private static TvState getContextForBrowseUsb(String level2)
    {
        TvState tvContext= TvState.BROWSEUSB_BROWSESTATE;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.BROWSEUSB_PLAYSTATE;
        }
        else if(BROWSE_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.BROWSEUSB_BROWSESTATE;
        }
        else
        {
            TLog.w(LOG, "BrowseUsb:INVALID SUBMENU");
        }
        return tvContext;
    }
    /**
     * getContext passes the context's data string as the level3 argument. Under "Playstate", "DMP"
     * and "DMR Loading" pick their own states, which handleContext later ignores. Any other value
     * gives BROWSEDLNA_PLAYSTATE.
     */
    private static TvState getContextForBrowseDlna(String level2,String level3)
    {
        TvState tvContext= TvState.BROWSEDLNA_BROWSESTATE;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            if(level3.equalsIgnoreCase(DMP))
            {
                tvContext=TvState.BROWSEDLNA_PLAYSTATE_DMP;
            }else if (level3.equalsIgnoreCase(DMR_LOADING))
            {
                tvContext=TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING;
            }else
            {
                tvContext=TvState.BROWSEDLNA_PLAYSTATE;
            }
        }
        else if(BROWSE_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.BROWSEDLNA_BROWSESTATE;
        }
        else
        {
            TLog.w(LOG, "BrowseDlna:INVALID SUBMENU");
        }
        return tvContext;
    }
    /**
     * "Playstate" gives NETTV. Under "browsestate", "vod" gives NETTV_VOD, and "CUTV" or "tod"
     * gives NETTV_ONLINETV. Any other level3 logs and keeps NETTV_BROWSESTATE.
     */
    private static TvState getContextForNetTv(String level2,String level3)
    {
        TvState tvContext= TvState.NETTV_BROWSESTATE;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.NETTV;
        }else if(BROWSE_STATE.equalsIgnoreCase(level2))
        {
            if(VOD.equalsIgnoreCase(level3))
            {
                tvContext=TvState.NETTV_VOD;
            }else if(CUTV.equalsIgnoreCase(level3) || TOD.equalsIgnoreCase(level3))
            {
                tvContext=TvState.NETTV_ONLINETV;
            }else
            {
                TLog.w(LOG, "NetTv:INVALID level3");
            }
        }
        else
        {
            TLog.w(LOG, "NetTv:INVALID SUBMENU");
        }
        return tvContext;
    }
    /**
     * An unknown level2 falls back to NETTV, not to a Netflix state.
     */
    private static TvState getContextForNetFlix(String level2)
    {
        TvState tvContext= TvState.NETTV;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.NETFLIX_PLAYSTATE;
        }
        else if(BROWSE_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.NETFLIX_BROWSESTATE;
        }
        else
        {
            TLog.w(LOG, "NetFlix:INVALID SUBMENU");
        }
        return tvContext;
    }
    private static TvState getContextForTeletext()
    {
        return TvState.TELETEXT;
    }
    /**
     * Every path returns TAD_PVR; level2 only decides whether a warning is logged.
     */
    private static TvState getContextForPvr(String level2)
    {
        TvState tvContext= TvState.TAD_PVR;
        if(PLAY_STATE.equalsIgnoreCase(level2))
        {
            tvContext=TvState.TAD_PVR;
        }
        else
        {
            TLog.w(LOG, "Pvr:INVALID SUBMENU");
        }
        return tvContext;
    }

    /**
     * Picks the mapper from level1 and hands it the other strings. For example, ("WatchSatellite",
     * "Playstate", "recording_foreground", "") gives WATCH_BC_RECORDINGSTATE, and ("Skype", ...)
     * gives SKYPE whatever level2 says. An empty, "NORMAL" or unknown level1 ends in the NA mapper
     * or NA_NA.
     */
    private static TvState getContext(String curActivity, String level2, String level3, String data)
    {
        TvState tvContext= TvState.NA_NA;
        TLog.i(LOG, "TVCONTEXT cA: "+curActivity);
        if("".equals(curActivity)|| NA.equalsIgnoreCase(curActivity))
        {
            tvContext = getContextForNA(level2,level3);
        }
        else if(WATCH_TV.equalsIgnoreCase(curActivity)){
            tvContext = getContextForWatchChannel(level2,level3);
        }else if(WATCH_SATELLITE.equalsIgnoreCase(curActivity)){
            tvContext = getContextForWatchChannel(level2,level3);
        }else if(WATCH_EXTENSION.equalsIgnoreCase(curActivity)){
            tvContext = getContextForWatchExt(level2);
        }else if(EPG.equalsIgnoreCase(curActivity)){
            tvContext = getContextForEpg();
        }else if(NETTV.equalsIgnoreCase(curActivity)){
            tvContext = getContextForNetTv(level2,level3);
        }else if(NETFLIX.equalsIgnoreCase(curActivity)){
            tvContext = getContextForNetFlix(level2);
        }else if(SKYPE.equalsIgnoreCase(curActivity)){
            tvContext = getContextForSkype();
        }else if(BROWSE_USB.equalsIgnoreCase(curActivity)){
            tvContext = getContextForBrowseUsb(level2);
        }else if(BROWSE_DLNA.equalsIgnoreCase(curActivity)){
            tvContext = getContextForBrowseDlna(level2,data);
        }else if(TELETEXT.equalsIgnoreCase(curActivity)){
            tvContext = getContextForTeletext();
        }else if(PVR.equalsIgnoreCase(curActivity)){
            tvContext = getContextForPvr(level2);
        }
        else
        {
            tvContext = TvState.NA_NA;
        }
        TLog.i(LOG, "TVCONTEXT "+tvContext.name());
        return tvContext;
    }
	@Override
	public IDeviceService.DeviceServiceType getServiceType() {
		return IDeviceService.DeviceServiceType.JSON_NOTIFICATION;
	}


    /**
     *checks notification service is runnig or not
     */
	@Override
	public boolean isRunning() {
		// Also true while paused, because pause keeps the thread object.
		return mNotifyThread != null;
	}

    /**
     * starts notification service
     */
    @Override
	public void start() {
		// Calling start again is a no-op while a thread exists. The thread is named after the
		// device IP so log lines can be told apart.
		String ip = mDevice.getDeviceIPAddress();
		if (mNotifyThread == null) {
			TLog.i(LOG, "JsonNotification Service starting for " + ip);
			mNotifyThread = new JsonNotificationThread("notifyThread_" + ip);
			mNotifyThread.start();
		} else {
			TLog.i(LOG, "JsonNotification Service already started for " + ip);
		}
	}

	/**
     * stops notification service
     */
    @Override
	public void stop() {

		TLog.i(LOG, "JsonNotification Service stopping for " + mDevice.getDeviceIPAddress());
		// Text entry and EPG source are reset and the device is told before the thread stops, so
		// listeners never keep a keyboard request from a session that is over.
		mTVContext.setCurrentKeyboardState(false);
		mTVContext.setInitialString("");
		mTVContext.setEpgSource(null);
		mDevice.onKeyBoardStateChange();
		if (mNotifyThread != null) {
			mNotifyThread.stopThread();
			// Clearing the reference lets a later start create a fresh thread; a stopped Thread
			// object cannot be started again.
			mNotifyThread = null;
		}
	}


	/**
	 * notification service is paused till resume is called
	 */
	@Override
	public void pause() {
		// Does nothing before start or after stop.
		if (mNotifyThread != null) {
			mNotifyThread.pauseThread();
		}
	}

	/**
	 * notification service is resumed
	 */
	@Override
	public void resume() {
		if (mNotifyThread != null) {
			mNotifyThread.resumeThread();
		}
	}

	/**
	 * Runs the poll loop and also receives the download callbacks, so onConnect and onDisconnect
	 * keep track of the request that stopThread and pauseThread cut.
	 */
	private class JsonNotificationThread extends Thread implements DownloadRequestInfo.DownloadResponseCb {

		/**
		 * Volatile so the loop sees a stop set from another thread. mIsPaused is only read and
		 * written while holding this thread's monitor.
		 */
		private volatile boolean mIsExiting = false;
		private boolean mIsPaused = false;
		/**
		 * Set by onConnect and cleared by onDisconnect. Volatile because pause and stop read it
		 * from the caller's thread.
		 */
		private volatile HttpURLConnection mNotificationRequest = null;

		JsonNotificationThread(String threadName) {
			setName(threadName);
		}

		/**
		 * The flag is set first, so once the blocked request or sleep is broken the loop sees it
		 * and exits. The open request is disconnected on an AsyncTask rather than on the caller's
		 * thread. The interrupt then ends a sleep or a paused wait.
		 */
		public void stopThread() {
			mIsExiting = true;
			if (mNotificationRequest != null) {
				getNotificationDisconnectTast().execute(mNotificationRequest);
			}
			interrupt();
		}

		/**
		 * Guarded by mIsPaused, so repeated pauses do not disconnect again. The cut request
		 * returns an error and the interrupt cuts the error sleep short, so the loop reaches its
		 * paused wait right away.
		 */
		public void pauseThread() {
			synchronized (this) {
				if (!mIsPaused) {
					mIsPaused = true;
					if (mNotificationRequest != null) {
						getNotificationDisconnectTast().execute(mNotificationRequest);
					}
					interrupt();
				}

			}
		}

		/**
		 * A new task is built on each call because an AsyncTask instance can be executed only
		 * once.
		 */
		private AsyncTask<HttpURLConnection, Void, Void> getNotificationDisconnectTast() {
			return new AsyncTask<HttpURLConnection, Void, Void>() {
				@Override
				protected Void doInBackground(HttpURLConnection... params) {
					HttpURLConnection tmp = params[0];
					if (tmp != null) {
						tmp.disconnect();
					}
					return null;
				}
			};
		}

		/**
		 * Ignored after stop. notifyAll runs under the same monitor the loop waits on, so the
		 * cleared flag is seen when the wait returns.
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

			while (!mIsExiting) {
                // Every branch below overwrites this, except the 2xx path, which skips the sleep.
                int waitTime = PERM_ERROR_SLEEP_TIME;
				// IP and port are read again on every pass, so an address change takes effect on
				// the next request.
				String ip = mDevice.getDbDevice().getIPAddress();
                String port = mDevice.getDevicePort();
				synchronized (this) {
					// This waits on the thread object itself. resumeThread clears mIsPaused and
					// calls notifyAll under the same lock. An interrupt only logs and loops, so
					// the thread stays parked until the flag is cleared or stopThread runs.
					while (mIsPaused && !mIsExiting) {
						try {
							TLog.i(LOG, "sleeping in Thread:" + getName());
							wait();
						} catch (InterruptedException iex) {
							TLog.w(LOG, "Thread:" + getName() + " wokenup:" + iex.getMessage());
						}
					}
					// A stop during the wait must not start another request.
					if (mIsExiting) {
						break;
					}
				}

				if (ip != null) {
					// Runs before the request is built, so the payload methods see whatever it
					// updates in mTVContext.
					mTvDataManager.updateTVContextChannelVersion(mTVContext);
					TLog.d(LOG, "listening for TV event/notify for ip:" + ip + ":" + port);
					int responseCode = listenForTVEventsAndNotify(ip, port);
					TLog.d(LOG, "response code from TV: " + responseCode);
                    // Checked right after the blocking call, because stop ends it by disconnecting
                    // and no error handling or sleep should follow.
                    if (mIsExiting) {
                        TLog.i(LOG, "exiting from Thread:" + getName());
                        break;
                    }

                    // Codes are tested in order. For example, 204 re-polls at once, 304 waits 60
                    // s, 403 waits 10 min (onError may already have cleared pairing) and 503 waits
                    // 10 s. The -1 returned on a local build error is classified like any other
                    // code.
                    if (responseCode == AppConst.HTTP_HOST_NOT_REACHABLE) {
                        TLog.i(LOG, "Could not connect to TV");
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.JN_TV_NOT_REACHABLE, mDevice);
                        waitTime = GEN_ERROR_SLEEP_TIME;
                    } else if (responseCode < HttpURLConnection.HTTP_OK) {
                        TLog.w(LOG, "Informational Error while listening for TV event, waiting for 10 sec");
                        waitTime = GEN_ERROR_SLEEP_TIME;
                    } else if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        // success is handled in onResponseReceived, listen again right away
                        continue;
                    } else if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        TLog.w(LOG, "Redirection Error while listening for TV event, waiting for 60 sec");
                        waitTime = TEMP_ERROR_SLEEP_TIME;
                    } else if (responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        TLog.w(LOG, "Client Error while listening for TV event, waiting for 600 sec");
                        waitTime = PERM_ERROR_SLEEP_TIME;
                    } else {
                        TLog.w(LOG, "Server Error while listening for TV event, waiting for 10 sec");
                        waitTime = GEN_ERROR_SLEEP_TIME;
                    }
				} else {
					TLog.w(LOG, "ipAddress is null, waiting for 600 sec");
                    waitTime = PERM_ERROR_SLEEP_TIME;
				}
				try {
					// pause and stop interrupt this sleep. The loop then re-checks the paused and
					// exiting flags.
					Thread.sleep(waitTime);
				} catch (InterruptedException ie) {
					TLog.i(LOG, "wakeup from sleep");
				}
			}

			TLog.i(LOG, "JsonNotification Service stopped");
		}

        /**
         * Builds one notification object from every append method, sends it as a POST and returns
         * the status code the downloader reports. The response body reaches onResponseReceived.
         * Returns -1 when building fails with JSONException or IllegalArgumentException.
         */
        private int listenForTVEventsAndNotify(String serverName, String port) {
            JSONObject fullPayLoad = new JSONObject();
            try {
                JSONObject notification = new JSONObject();
                appendTVContextJson(notification);
                appendTVWOWLANSupport(notification);
                appendTextEntryJson(notification);
                appendEPGSourceJson(notification);
                appendTVActicvityJson(notification);
                appendChannelList(notification);
                appendNetTVVersionJson(notification);
                appendTVPowerstateJson(notification);
                appendApplicationVersion(notification);
                appendInputPointerJson(notification);
                fullPayLoad.put("notification", notification);
                    // when the device asks for http, use plain http on port 1925 instead of the secure port
                String url;
                    // When the stored protocol is "http", the URL uses the default JSON port and
                    // no expected certificate. Otherwise it uses the device port and passes the
                    // certificate to formUrl.
                    if (mDevice.getDbDevice().getNotifyChangeProtocal()!=null && mDevice.getDbDevice().getNotifyChangeProtocal().equals("http")) {
                        TLog.w(LOG,"listenForTVEventsAndNotify use http, port change to 1925");
                        url = JsonBaseCodec.formUrl(serverName, Integer.toString(NsdConst.DEFAULT_JSON_PORT), "/5/notifychange", null);
                    } else {
                        url = JsonBaseCodec.formUrl(serverName, port, "/5/notifychange",mDevice.getDbDevice().getExpectedCertificate());
                    }
				// connection close and the long read timeout make each notifychange call a single
				// request that waits for the TV's answer.
				String data = fullPayLoad.toString();
				TLog.i(LOG, "url:" + url + " data:" + data);
				DownloadRequestInfo downloadRequestInfo = new DownloadRequestInfo(url, DownloadRequestInfo.RequestType.POST, data, this);
				downloadRequestInfo.setContentType("application/json;charset=utf-8");
				downloadRequestInfo.setConnectTimeOut(CONNECT_TIMEOUT_MILLISEC);
				downloadRequestInfo.setReadTimeOut(READ_TIMEOUT_MILLISEC);
				downloadRequestInfo.setConnectionClose(true);

                // the authenticator is only passed when http is not requested
                if (mDevice.getDbDevice().getNotifyChangeProtocal()!=null && mDevice.getDbDevice().getNotifyChangeProtocal().equals("http")) {
                TLog.w(LOG,"listenForTVEventsAndNotify use http");
                }else
                {
                    downloadRequestInfo.setAuthenticator(mDevice.getDbDevice().getAuthenticator());
                }
                // The expected certificate and hostname are set in both cases; only the
                // authenticator depends on the protocol.
                downloadRequestInfo.setExpectedCertificate(mDevice.getDbDevice().getExpectedCertificate());
                downloadRequestInfo.setExpectedHostname(mDevice.getDbDevice().getExpectedHostname());

                return DownloadHelper.downloader(downloadRequestInfo);
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());
            } catch (IllegalArgumentException e) {
                TLog.w(LOG, "IllegalArgumentException:" + e.getMessage());
            }

			return -1;

		}
		// Wake On Wlan


		private void appendTVWOWLANSupport(JSONObject fullPayLoad) {
			// Sends back the array last received from the TV, so the app's network-device view
			// makes a round trip.
			try {
				fullPayLoad.put(NETWORKDEVICES, mNetWorkDevices);
			} catch (JSONException e) {
				TLog.w(LOG, "getTVWOWLANSupport:" + e.getMessage());
			}
		}

        /**
         * An unknown power state is sent as an empty string inside the "powerstate" object.
         */
        private void appendTVPowerstateJson(JSONObject fullPayLoad) {
            try {
                JSONObject mPowerstateObj = new JSONObject();
                if (mTVContext.getPowerState() != null) {
                    mPowerstateObj.put(POWERSTATE, mTVContext.getPowerState().getText());
                } else {
                    mPowerstateObj.put(POWERSTATE, "");
                }

                fullPayLoad.put(POWERSTATE, mPowerstateObj);
            } catch (JSONException ex) {
                TLog.w(LOG, "error while preparing powerstate Json:" + ex.getMessage());
            }

        }

		/**
		 * Sends "requested" or "not requested" and the initial string, with "" when there is none.
		 * The JSONException is caught here, so callers never see the declared throw.
		 */
		private JSONObject appendTextEntryJson(JSONObject fullPayLoad) throws JSONException {
			try {
				JSONObject textEntry = new JSONObject();
				if (mTVContext.getCurrentKeyboardState()) {
					textEntry.put(TEXTENTRY, REQUESTED);
				} else {
					textEntry.put(TEXTENTRY, NOTREQUESTED);
				}

				if (mTVContext.getInitialString() != null) {
					textEntry.put(INITSTRING, mTVContext.getInitialString());
				} else {
					textEntry.put(INITSTRING, "");
				}
				fullPayLoad.put(INPUTTEXTENTRY, textEntry);
			} catch (JSONException ex) {
				TLog.w(LOG, "Error while preparing textentry Json:" + ex.getMessage());
			}
			return fullPayLoad;
		}

        /**
         * When no level1 activity is known, all four fields are sent empty. Otherwise each missing
         * field becomes "", so the TV always gets the same four keys.
         */
        private JSONObject appendTVContextJson(JSONObject fullPayLoad) {
            try {
                JSONObject mTVContextObj = new JSONObject();
                if (mTVContext.getContextActivity() != null) {

                    mTVContextObj.put(LEVEL1, mTVContext.getContextActivity());
                    if (mTVContext.getContextMenu() != null) {
                        mTVContextObj.put(LEVEL2, mTVContext.getContextMenu());
                    } else {
                        mTVContextObj.put(LEVEL2, "");
                    }

                    if (mTVContext.getLevel3() != null) {
                        mTVContextObj.put(LEVEL3, mTVContext.getLevel3());
                    } else {
                        mTVContextObj.put(LEVEL3, "");
                    }

                    if (mTVContext.getData() != null) {
                        mTVContextObj.put(DATA, mTVContext.getData());
                    } else {
                        mTVContextObj.put(DATA, "");
                    }
                } else {
                    mTVContextObj.put(LEVEL1, "");
                    mTVContextObj.put(LEVEL2, "");
                    mTVContextObj.put(LEVEL3, "");
                    mTVContextObj.put(DATA, "");
                }

                fullPayLoad.put(CONTEXT, mTVContextObj);
            } catch (JSONException ex) {
                TLog.w(LOG, "Error creating Context Json:" + ex.getMessage());
            }
            return fullPayLoad;
        }


		public JSONObject appendChannelList(JSONObject fullPayLoad) {
			try {

				// The channel DB JSON comes entirely from the data manager, built from the current
				// context.
				fullPayLoad.put(CHANNELDB, mTvDataManager.getJsonChannelListDB(mTVContext));
			} catch (JSONException e) {
				TLog.w(LOG, "Error while creating channel List:" +e.getMessage());
			}
			return fullPayLoad;
		}
		/**
		 * "channelList" is sent only when a channel type is known. "channel" is always present, as
		 * an empty object when no channel is set. A non-numeric ccid makes parseInt throw
		 * NumberFormatException, an IllegalArgumentException, which listenForTVEventsAndNotify
		 * turns into -1.
		 */
		public JSONObject appendTVActicvityJson(JSONObject fullPayLoad) {
			try {
				JSONObject tvActivity = new JSONObject();
				if (mTVContext.getCurrentChannelType() != null) {
                    JSONObject json = new JSONObject();
					json.put(ID, mTVContext.getCurrentChannelType());
					json.put(VERSION, mTVContext.getChannelVersion());
					tvActivity.put(CHANNELLIST, json);
				}

				if (mTVContext.getCurrentChannel() != null) {
                    JSONObject json = new JSONObject();
					json.put("name", mTVContext.getCurrentChannel().getName());
					json.put("preset", mTVContext.getCurrentChannel().getPresetId());
					json.put("ccid", Integer.parseInt(mTVContext.getCurrentChannel().getCcId()));

					tvActivity.put("channel", json);
				} else {
					tvActivity.put("channel", new JSONObject());
				}
				fullPayLoad.put(ACTIVITIESTV, tvActivity);
			} catch (JSONException e) {
				TLog.w(LOG, "Error creating tv activity:" + e.getMessage());
			}
			return fullPayLoad;
		}

        public JSONObject appendApplicationVersion(JSONObject fullPayLoad) {
            try {
                String appVersionString = mTVContext.getCurrentApplicationVersion();
                // JSONObject.NULL is used because putting a plain null would remove the key, and
                // the TV would not see the version as unknown.
                Object appVersion = appVersionString;
                TLog.i(LOG, "currentapp version: "+appVersionString);
                if (null == appVersionString) {
                    appVersion = JSONObject.NULL;
                }
                fullPayLoad.put(APPLICATION_VERSION, appVersion);
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating tv application version:" + e.getMessage());
            }
            return fullPayLoad;
        }

		//"system/nettvversion"
		public JSONObject appendNetTVVersionJson(JSONObject fullPayLoad) {
			try {
				// Reads the version through mDevice.getTvCurrentInfo() and sends "" when it is
				// unset.
				if (mDevice.getTvCurrentInfo().getNetTVVersion() != null)
					fullPayLoad.put("system/nettvversion", mDevice.getTvCurrentInfo().getNetTVVersion());
				else {
					fullPayLoad.put("system/nettvversion", "");
				}
			} catch (JSONException e) {
				TLog.w(LOG, "Error creating Net TV Json");
			}
			return fullPayLoad;
		}

		//"system/epgsource"
		public JSONObject appendEPGSourceJson(JSONObject fullPayLoad) {
			try {
				JSONObject mEPGSourceObj = new JSONObject();
				// With no known source, an empty object is sent under "system/epgsource".
				if (mTVContext.getEpgSource() != null) {
					mEPGSourceObj.put(EPGSOURCE, mTVContext.getEpgSource());
				}
				fullPayLoad.put(SYSEPGSOURCE, mEPGSourceObj);
			} catch (JSONException ex) {

				TLog.w(LOG, "Error while preparing textentry Json:" + ex.getMessage());
			}
			return fullPayLoad;
		}

		private JSONObject appendInputPointerJson(JSONObject fullPayLoad) {

			try {
				JSONObject mInputPointerObj = new JSONObject();
				// Any pointer state other than the three named ones is sent as an empty status.
				switch (mTVContext.getPointerState()) {
					case VISIBLE:
						mInputPointerObj.put(POINTER_STATUS, POINTER_STATUS_VISIBLE );
						break;
					case DISABLED:
						mInputPointerObj.put(POINTER_STATUS, POINTER_STATUS_DISABLED );
						break;
					case ENABLED:
						mInputPointerObj.put(POINTER_STATUS, POINTER_STATUS_ENABLED );
						break;
					default:
                        mInputPointerObj.put(POINTER_STATUS, "" );
				}
				fullPayLoad.put(INPU_POINTER, mInputPointerObj);

			} catch (JSONException ex) {

				TLog.w(LOG, "Error while preparing input/pointer Json:" + ex.getMessage());
			}

			return fullPayLoad;
		}

		/**
		 * Callbacks of DownloadRequestInfo.DownloadResponseCb
		 */


		@Override
		public void onConnect(HttpURLConnection request) {
            // Kept so pauseThread and stopThread can disconnect a request that is still waiting.
            mNotificationRequest = request;
		}

		@Override
        public void onResponseReceived(InputStream responseStream, DownloadResponseInfo downloadObject) {
                // Every handler is called in turn and none depends on another. A missing or
                // malformed key is only logged by its own handler, so one bad part does not stop
                // the rest. A body that does not parse to JSON changes nothing.
                JSONObject notifyObj = AppUtils.parseResponseToJson(responseStream);
                if (notifyObj != null) {
                    TLog.i(LOG, "response: " + notifyObj.toString());
                    handleTextEntryResponse(notifyObj);
                    handlePowerStateResponse(notifyObj);
                    handleTVActivities(notifyObj);
                    handleWowlanStateResponse(notifyObj);
                    handleContext(notifyObj);
                    handleEpgSource(notifyObj);
                    handleNetTVVersion(notifyObj);
                    handleChannelList(notifyObj);
                    handleAppVersionResponse(notifyObj);
                    handleInputPointerJson(notifyObj);
                }
        }


		@Override
		public void onError(int errorCode, String errorString) {
            // Only a 403 on a device that needs pairing is acted on: pairing is cleared and
            // TV_PAIRING_REQUIRED is posted. Every code still returns to run for the retry delay.
            if (errorCode == 403) {
                if (mDevice != null && mDevice.isPairingRequired()) {
                    mDevice.clearPairing();
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED, mDevice);
                }
            }
		}

		@Override
		public void onDisconnect(HttpURLConnection request) {
			// Cleared so a later pause or stop does not disconnect a finished request.
			mNotificationRequest = null;
		}

		/**
		 * No action is taken here, and run still applies its own delay for the returned code.
		 */
		@Override
		public void dataNotChanged(String URL, Map<String, List<String>> headerFields) {
		}

		/**
		 * Handlers for JSON responses
		 */

		private boolean handleTextEntryResponse(JSONObject fullPayLoad) {
			// Returns false when "input/textentry" or its "textentry" field is missing, because
			// get and getString throw and the state stays as it was. The initial string is
			// optional; without it the previous value stays. Any value other than "requested"
			// means the keyboard is not requested.
			boolean isTextEntryHandled = false;
			try {
				JSONObject textEntry;
				if (fullPayLoad != null) {
					textEntry = (JSONObject) fullPayLoad.get(INPUTTEXTENTRY);
					if (textEntry != null) {
						String textEntryResponse = textEntry.getString(TEXTENTRY);
						mTVContext.setCurrentKeyboardState(textEntryResponse.equals(REQUESTED));
						if (textEntry.has(INITSTRING)) {
							mTVContext.setInitialString(textEntry.getString(INITSTRING));
						}
						mDevice.onKeyBoardStateChange();
						isTextEntryHandled = true;
					}
				}
			} catch (JSONException e) {
				TLog.d(LOG, "No response for input/textentry: " + e.getMessage());
			}
			return isTextEntryHandled;
		}

		private boolean handleInputPointerJson(JSONObject fullPayLoad) {
			boolean isInputPointerHandled = false;
			if (fullPayLoad != null) {
				try {
					// A missing key throws and returns false. A status that is present but not one
					// of the three known words leaves the state unchanged yet still notifies the
					// device. An empty status does neither, but the method still returns true.
					JSONObject mInputPointerObj = (JSONObject) fullPayLoad.get(INPU_POINTER);

					String pointerResponse = (mInputPointerObj.getString(POINTER_STATUS));
					if (!TextUtils.isEmpty(pointerResponse)) {
						if (pointerResponse.equalsIgnoreCase(POINTER_STATUS_DISABLED)) {
							mTVContext.setPointerState(TvCurrentInfo.PointerState.DISABLED);
						} else if (pointerResponse.equalsIgnoreCase(POINTER_STATUS_ENABLED)) {
							mTVContext.setPointerState(TvCurrentInfo.PointerState.ENABLED);
						} else if (pointerResponse.equalsIgnoreCase(POINTER_STATUS_VISIBLE)) {
							mTVContext.setPointerState(TvCurrentInfo.PointerState.VISIBLE);
						}
						mDevice.onMousePointerStateChange();
					}
					isInputPointerHandled = true;
				} catch (JSONException e) {
					TLog.d(LOG, "No response for InputPointer "+ e.getMessage());
				}
			}
			return isInputPointerHandled;
		}

        private boolean handleAppVersionResponse(JSONObject fullPayLoad) {
            boolean isAppVersionResponseHandled = false;
            if (fullPayLoad != null) {
                try {
                    // The value must be a JSON string or JSON null. The stored version is replaced
                    // before the callback.
                    Object appVersionValue = fullPayLoad.get(APPLICATION_VERSION);
                    // A JSON null is stored as a null version, so the next request sends it back
                    // as JSON null.
                    String appVersionResponse = JSONObject.NULL.equals(appVersionValue) ? null : (String) appVersionValue;
                    mTVContext.setCurrentApplicationVersion(appVersionResponse);
                    if (mTVContext != null) {
                        mDevice.onAppVersionChange();
                        isAppVersionResponseHandled = true;
                    }
                } catch (JSONException e) {
                    TLog.d(LOG, "No response for APPLICATION_VERSION: " + e.getMessage());
                }
            }
            return isAppVersionResponseHandled;
        }

        private boolean handlePowerStateResponse(JSONObject fullPayLoad) {
			TLog.i(LOG, "inside handlePowerStateResponse");
			boolean isPowerStateHandled = false;
			try {
				// Returns false without touching state when "powerstate" is missing. The string is
				// turned into a DevicePowerState before the device is told.
				JSONObject powerObj = (JSONObject) fullPayLoad.get(POWERSTATE);
                if (powerObj != null) {
					TLog.i(LOG, "powerObj is received");
					mTVContext.setPowerState(DevicePowerState.getState(powerObj.getString(POWERSTATE)));
					isPowerStateHandled = true;
					TLog.i(LOG, "POwer state is : " + mTVContext.getPowerState());
					mDevice.onPowerStateResponse();
				}
			} catch (JSONException e) {
				TLog.d(LOG, "powerstate not present: " + e.getMessage());
			}
			return isPowerStateHandled;
		}


		/**
		 * Updates the wake-on-WLAN details from the network devices the TV responded with.
		 *
		 * @param fullPayLoad Json Response from server
		 */
		private void handleWowlanStateResponse(JSONObject fullPayLoad) {
            // Picks the first entry with "wake-on-lan" equal to "Enabled", a non-empty "ip" and a
            // non-blank "mac". For example, [{"wake-on-lan":"Disabled"},
            // {"wake-on-lan":"Enabled","ip":"a","mac":"b"}] stores mac "b" with ip "a". optString
            // returns "" for missing keys, so absent fields fail the checks. Without a match, null
            // is stored. The whole array is kept for the next request.
            WwlanDetails currentWwlanDetails = null;
			JSONArray wolanArray = fullPayLoad.optJSONArray(NETWORKDEVICES);
			if (wolanArray != null) {
                int wwlanjsonLength = wolanArray.length();
				for (int i = 0; i < wwlanjsonLength; i++) {
                    JSONObject wwlanjsonObj = null;
					try {
						wwlanjsonObj = (JSONObject) wolanArray.get(i);
					} catch (JSONException e) {
						TLog.w(LOG, "handleWowlanStateResponse:" + e.getMessage());
					}
                    if (wwlanjsonObj != null) {
                        String wowMode = wwlanjsonObj.optString("wake-on-lan");
                        String ipAddress = wwlanjsonObj.optString("ip");
                        if (wowMode != null && wowMode.equals("Enabled") && ipAddress != null && ipAddress.length() > 0) {
                            String mac = wwlanjsonObj.optString("mac");
                            if (mac != null && mac.trim().length() > 0) {
                                currentWwlanDetails = new WwlanDetails(mac, ipAddress);
                                break;
                            }
                        }
                    }

				}
                mTVContext.setWoLanMac(currentWwlanDetails);
				mNetWorkDevices = wolanArray;
				mDevice.onWOWLanStateResponse();
				if (currentWwlanDetails != null) {
					TLog.i(LOG, "Current MAC " + currentWwlanDetails.getMac());
				} else {
					TLog.i(LOG, "Current MAC is null");
				}
			}

		}

        /**
         * True when the mapped TvState differs from the one already stored in the shared context.
         */
        private boolean isDifferentContext(TvState newContext)
        {
            boolean isDiffCtx = false;
            if(mTVContext == null)
            {
                isDiffCtx = true;
            }
            else if(!mTVContext.getTVContext().equals(newContext))
            {
                isDiffCtx = true;
            }
            return isDiffCtx;
        }
        /**
         * All four level strings must be present, because a getString failure throws before any
         * setter runs. The raw strings are always stored, but the mapped TvState is stored and
         * reported only when it changes. The DLNA DMP and DMR-loading states are never stored,
         * though the method still returns true for them.
         */
        private  boolean handleContext(JSONObject fullPayLoad)
        {
            boolean isContextHandled=false;
            try {
                JSONObject contextObj = (JSONObject)fullPayLoad.get(CONTEXT);
                String curActivity;
                String level2;
                String level3;
                String data;
                if(contextObj != null)
                {
                    TLog.i(LOG, "contextObj is received");
                    curActivity = contextObj.getString(LEVEL1);
                    level2 = contextObj.getString(LEVEL2);
                    level3 = contextObj.getString(LEVEL3);
                    data = contextObj.getString(DATA);
                    TLog.i(LOG, "States " + curActivity+" "+level2+" "+level3+" "+data);

                    mTVContext.setContextActivity(curActivity);
                    mTVContext.setContextMenu(level2);
                    mTVContext.setLevel3(level3);
                    mTVContext.setData(data);

                    TvState tvContext= getContext(curActivity, level2, level3, data);
                    if(isDifferentContext(tvContext)) {
                        isContextHandled = true;
                        if (tvContext == TvState.BROWSEDLNA_PLAYSTATE_DMR_LOADING || tvContext == TvState.BROWSEDLNA_PLAYSTATE_DMP)
                        {
                            TLog.i(LOG, "ignoring : " + tvContext);
                        }
                        else
                        {
                            if (mTVContext.getTVContext() != tvContext) {
                                mTVContext.setTVContext(tvContext);
                                mDevice.onContextResponse();
                            }
                        }
                    }
                }else
                {
                    TLog.i(LOG, "same context do not update");
                }
            } catch (JSONException e) {
                TLog.w(LOG, "CONTEXT not present: " + e.getMessage());
            }
            return isContextHandled;
        }

        /**
         * A missing "system/epgsource" key or "epgsource" field throws and is logged, and the
         * stored source stays as it was.
         */
        private boolean handleEpgSource(JSONObject fullPayLoad) {
			boolean isepgSourceHandled = false;
			try {
				JSONObject epgsourceObj = (JSONObject) fullPayLoad.get(SYSEPGSOURCE);
				if (epgsourceObj != null) {
					TLog.i(LOG, "EPGSOURCE is received");
					String epgSource = epgsourceObj.getString(EPGSOURCE);
					mTVContext.setEpgSource(epgSource);
					isepgSourceHandled = true;
					mDevice.onEPGSourceReceived();

				}
			} catch (JSONException e) {
				TLog.w(LOG, "EPGSOURCE not present: " + e.getMessage());
			}

			return isepgSourceHandled;
		}

		private boolean handleNetTVVersion(JSONObject fullPayLoad) {
			boolean isNettvVersionHandled = false;
			try {
				// getString throws when the key is absent, so the version and callback change only
				// when the TV sends one.
				String net_tvvesion = fullPayLoad.getString("system/nettvversion");
				if (net_tvvesion != null) {
					TLog.i(LOG, "NETTVVERSION is received");
					mTVContext.setNetTVVersion(net_tvvesion);
					isNettvVersionHandled = true;
					mDevice.onNetTVVersionReceived();
				}
			} catch (JSONException e) {
				TLog.w(LOG, "NETTVVERSION not present: " + e.getMessage());
			}
			return isNettvVersionHandled;
		}

		/**
		 * The channel list goes to the data manager only when parseChannelDbResponse returns 0.
		 * Otherwise, or when "channeldb/tv" is absent, nothing changes and false is returned.
		 */
		private boolean handleChannelList(JSONObject fullPayLoad){
            ArrayList<ChannelDbItem> channelList = new ArrayList<ChannelDbItem>();
			boolean isChannelListHandled = false;
			try
			{

                if (TvChannelDbV5.parseChannelDbResponse(fullPayLoad.getJSONObject(CHANNELDB),channelList)== 0) {
                    mTvDataManager.onChannelDbResponse(channelList);
                    isChannelListHandled = true;
                }
			} catch (JSONException e) {
				TLog.w(LOG, "handleChannelList JSONException : " + e.getMessage());
			}
			return isChannelListHandled;
		}

        /**
         * Handles tvActivities response
         *
         * @param jsonResponse JSON Payload
         * @return true if the payload holds tv activities, false otherwise.
         */
         private boolean handleTVActivities(JSONObject jsonResponse) {
            // The channel and channelList parts are parsed separately, so a bad channel does not
            // block the list update. For example, {"ccid":5,"preset":12,"name":"n"} becomes
            // AllChItem("5", "12", "n"). Returns true whenever "activities/tv" exists, even if
            // both inner parts fail.
            JSONObject tvActivity = null;
            try {
                tvActivity = jsonResponse.getJSONObject(ACTIVITIESTV);
                JSONObject json = tvActivity.getJSONObject("channel");
                AllChItem allChItem = new AllChItem(Integer.toString((json.getInt("ccid"))), String.valueOf(json.getInt("preset")), json.getString("name"));
                mTVContext.setCurrentChannel(allChItem);
            } catch (JSONException e) {
                TLog.w(LOG, "While parsing channel " + e.getMessage());
            }
            if (tvActivity == null) {
                return false;
            }
            try {
                JSONObject json = tvActivity.getJSONObject(CHANNELLIST);
                mTVContext.setCurrentChannelType(json.getString(ID));
                mTVContext.setChannelVersion(json.getString(VERSION));
                mDevice.onCurrentChannelUpdate();
            } catch (JSONException e) {
                TLog.w(LOG, "While parsing channelList " + e.getMessage());
            }
            return true;
        }
    }
}
