package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelTableItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions.TvChannelControl;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService.TvCurrentInfo.PointerState;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService.TvCurrentInfo.TvState;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService.DeviceServiceType;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager.IOnTVCurrentChannelItemListener;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo.DownloadResponseCb;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo.RequestType;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * JSON notification service (version 1) that long-polls the TV's notifychange endpoint.
 */
public class NotificationServiceV1 extends AbsNotifyService {
    private static final String LOG;

    private static final boolean ENABLE_CURRENT_CHANNEL_POLLING_SUPPORT = false;
    private static final String CURRENT_CHANNEL_ID = "id";

    static {
        LOG = "NotificationServiceV1";
    }

    private final ChannelDownloadRunnable mChannelDownloadRunnable = new ChannelDownloadRunnable();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AppDevice mDevice;
    private final TvDataManager mTvDataManager;
    private final TvCurrentInfo mTVContext;
    private JsonNotificationThread mNotifyThread = null;

    private static final String NOTREQUESTED = "not requested";
    private static final String REQUESTED = "requested";

    private static final String MENU = "menu";
    private static final String ACTIVITY = "activity";
    private static final String RECORDING = "Recording";
    private static final String PLAY_STATE = "Playstate";
    
    private static final String CURRENT_CHANNEL = "channels/current";
	private static final String EPGSOURCE = "epgsource";
	private static final String WAKE_ON_LAN = "wake-on-lan";
	private static final String MAC = "mac";
	private static final String IP_ADDRESS = "ip";
	private static final String NETWORKDEVICES = "network/devices/Wifi";
	private static final String SYSEPGSOURCE = "system/epgsource";

    private static final int TEMP_ERROR_SLEEP_TIME = 60000; // Sleep time on
															// temporary error
															// state (in
															// interval
															// between 300 and
															// 399)--60 secs

    private static final int PERM_ERROR_SLEEP_TIME = 600000; // Sleep time on a
															// permanent error
															// state (in
															// interval between
															// 400 and 499)--
															// 600 secs

    private static final int GEN_ERROR_SLEEP_TIME = 10000; // 10 seconds

    /**
     * 150000 ms is 150 s. A single notifychange request can block this long while connecting, and
     * again while reading.
     */
    private static final int CONNECT_TIMEOUT_MILLISEC = 150000;

    private static final int READ_TIMEOUT_MILLISEC = 150000;

    private static final int CHANNEL_POLLING_TIME = 3000; // 3 seconds

    private static final String INPUTTEXTENTRY = "input/textentry";
    private static final String INPU_POINTER = "input/pointer";

    private static final String POINTER_STATUS = "pointerstatus";
    private static final String POINTER_STATUS_VISIBLE = "visible";
    private static final String POINTER_STATUS_ENABLED = "enabled";
    private static final String POINTER_STATUS_DISABLED = "disabled";

   
    private static final String CONTEXT = "context";
    private static final String INITSTRING = "initialstring";
    private static final String TEXTENTRY = "textentry";
    private static final String POWERSTATE = "powerstate";
    private static final String POWERSTATE_OBJECT = "power_state";
    private static final String WAKE_ON_LAN_ENABLED = "Enabled";
    private static final String WAKE_ON_LAN_DISABLED = "Disabled";
    private static final boolean ENABLE_WAKE_ON_LAN_SUPPORT = true;
    
    private static final int RET_ERROR_TIMES = 3;

    private String mCurrentChannelFingerPrint = null;

    /**
     * Constructor.
     *
     * @param device the device which is associated.
     * @param dataManager tvdatamanager instance that is required to download channellist support.
     * @param tvContext Tv context which should be shared between the services.
     */
    public NotificationServiceV1(AppDevice device, TvDataManager dataManager,
            TvCurrentInfo tvContext) {
        Assert.assertNotNull(LOG, device);
        Assert.assertNotNull(LOG, dataManager);

        mDevice = device;
        mTvDataManager = dataManager;

        // tvContext is not asserted, but it is used on the next lines, so it must be non-null.
        mTVContext = tvContext;
        // A device without JSON notification capability starts in the WOW_LAN state.
        if (!mDevice.hasCapability(DeviceServiceType.JSON_NOTIFICATION)) {
            mTVContext.setTVContext(TvState.WOW_LAN);
        }
    }

    @Override
    public DeviceServiceType getServiceType() {
        return DeviceServiceType.JSON_NOTIFICATION;
    }

    @Override
    public boolean isRunning() {
        return mNotifyThread != null;
    }

    @Override
    public void start() {
        String ipAddress = mDevice.getDeviceIPAddress();
        if (mNotifyThread == null) {
            TLog.i(LOG, "JsonNotification Service starting for " + ipAddress);
            // Only one notify thread exists per service. A second start only logs a message.
            mNotifyThread = new JsonNotificationThread("notifyThread_" + ipAddress);
            mNotifyThread.start();
            try {
                // The notify thread is already running when this call is made. A JSONException
                // here is only logged, and the service stays running.
                mTvDataManager.refreshChannelListDBsForV1();
            } catch (JSONException e) {
                TLog.e(LOG, "Triggering channeldb json is Failed...");
            }
        } else {
            TLog.i(LOG, "JsonNotification Service already started for " + ipAddress);
        }
    }

    @Override
    public void stop() {
        TLog.i(LOG, "JsonNotification Service stopping for " + mDevice.getDeviceIPAddress());
        // The keyboard state is cleared and the device notified even if the service was never
        // started.
        mTVContext.setCurrentKeyboardState(false);
        mTVContext.setInitialString("");
        mDevice.onKeyBoardStateChange();
        if (mNotifyThread != null) {
            mNotifyThread.stopThread();
            mNotifyThread = null;
        }
    }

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
     * Called when the current channel of the TV has been received; updates the shared
     * TV context and informs the device.
     */
	private void onActivityReceived(String tableId, String version, ChannelItem item) {
		if (tableId != null && version != null && item != null) {
			TLog.i(LOG, "TvChannelControl: id:" + tableId + ":" + version
					+ ",:-" + item);
			// TODO Change the table ID as well?
			mTVContext.setCurrentChannelType(tableId);
			mTVContext.setChannelVersion(version);
			mTVContext.setCurrentChannel(item);
		} else {
			TLog.i(LOG, "TvChannelControl: Error id:" + tableId + ":"
					+ version + ",Channel:-" + item);
		}
		// The device is notified even when the channel data is incomplete. In that case the shared
		// context is left unchanged.
		mDevice.onCurrentChannelUpdate();
	}

    /**
     * Runnable used to trigger the current channel download.
     */
    private class ChannelDownloadRunnable implements Runnable,
            TvChannelControl.TvChannelCallback {

        @Override
        public void run() {
            TvChannelControl channelControl = DeviceDiversityFactory.getDeviceFunctionChannel(mDevice,
                    this);
            if (channelControl != null) {
                channelControl.getAsync();
            }
        }

        // call back from the TvChannelControl when channel are received
        @Override
        public void onGetActivityReceived(String id, String version, ChannelItem channelItem) {
            // Success and error both reschedule, so the channel is polled every 3 s until the
            // service stops.
            NotificationServiceV1.this.onActivityReceived(id, version, channelItem);
            recheckCurrentChannel();
        }

        // call back from the TvChannelControl if any error occurs.
        @Override
        public void onGetActivityError(int errorcode) {
            TLog.i(LOG, "TvChannelControl:Error:" + errorcode);
            recheckCurrentChannel();
        }

        /**
         * Schedules the next current channel download while the service is running.
         */
        public void recheckCurrentChannel() {
            // Removing any pending post first keeps at most one channel download queued. The next
            // download is scheduled only while the notify thread exists.
            mHandler.removeCallbacks(mChannelDownloadRunnable);
            if (isRunning()) {
                mHandler.postDelayed(mChannelDownloadRunnable, CHANNEL_POLLING_TIME);
            }
        }

    }

    /**
     * This thread runs the long-poll loop. mIsPaused is guarded by this object's monitor, which is
     * also used for wait and notifyAll.
     */
    private class JsonNotificationThread extends Thread implements DownloadResponseCb {
        private boolean mIsExiting = false;
        private boolean mIsPaused = false;
        private HttpURLConnection mNotificationRequest = null;

        JsonNotificationThread(String str) {
            super();
            setName(str);
        }

        public void stopThread() {
            mIsExiting = true;
            if (mNotificationRequest != null) {
                // The blocking request is disconnected on an AsyncTask, off the calling thread, so
                // the downloader returns from its read instead of holding the loop for up to the
                // 150 s read timeout.
                getNotificationDisconnectTask().execute(mNotificationRequest);
            }

            // The interrupt wakes the loop from Thread.sleep or from the pause wait, so it sees
            // mIsExiting without waiting out a sleep of up to 600 s.
            interrupt();
        }

        public void pauseThread() {
            synchronized (this) {
                if (!mIsPaused) {
                    mIsPaused = true;
                    if (mNotificationRequest != null) {
                        getNotificationDisconnectTask().execute(mNotificationRequest);
                    }

                    // The interrupt ends any error sleep early. The loop then reaches the wait
                    // below and parks there until resumeThread clears mIsPaused.
                    interrupt();
                }
            }
        }

        public void resumeThread() {
            // A thread that is stopping is never resumed.
            if (mIsExiting) {
                return;
            }
            synchronized (this) {
                if (mIsPaused) {
                    mIsPaused = false;
                    this.notifyAll();
                }
            }
        }

        private AsyncTask<HttpURLConnection, Void, Void> getNotificationDisconnectTask() {

            return new AsyncTask<HttpURLConnection, Void, Void>() {

                @Override
                protected Void doInBackground(HttpURLConnection... params) {
                    HttpURLConnection request = params[0];
                    if (request != null) {
                        request.disconnect();
                    }
                    return null;
                }

            };

        }

        @Override
        public void run() {
            while (!mIsExiting) {
                int tvNotifyResponseCode = -1;
                int sleepTime = 0;

                // The address and port are read on every pass, so a changed address is used for
                // the next request.
                String tvIpAddress = mDevice.getDbDevice().getIPAddress();
                String tvPort = mDevice.getDevicePort();

                synchronized (this) {
                    while (mIsPaused && !mIsExiting) {
                        try {
                            TLog.i(LOG, "sleeping in Thread:" + getName());
                            // An interrupt during the wait is only logged. The enclosing while
                            // re-checks mIsPaused and mIsExiting, so only resumeThread, through
                            // notifyAll, or stopThread lets the loop go on.
                            this.wait();
                        } catch (InterruptedException e) {
                            TLog.w(LOG, "Thread:" + getName() + " wokenup:" + e.getMessage());
                        }
                    }
                }
                if (mIsExiting) {
                    TLog.i(LOG, "exiting from Thread:" + getName());
                    break;
                }
                // Without an IP address no request is made, and the loop retries after the 600 s
                // permanent-error wait.
                if (tvIpAddress != null) {
                    // refresh the channel version with the latest value, to be
                    // sent in the notifychange request
                    mTvDataManager.updateTVContextChannelVersion(mTVContext);

                    TLog.d(LOG,
                            "listening for TV event/notify for ip:" + tvIpAddress + ":" + tvPort);

                    tvNotifyResponseCode = listenForTVEventsAndNotify(tvIpAddress, tvPort);

                    TLog.d(LOG, "response code from TV: " + tvNotifyResponseCode);

                    // This check is made right after the request returns, so a stop during the
                    // long poll exits without logging an error or sleeping.
                    if (mIsExiting) {
                        TLog.i(LOG, "exiting from Thread:" + getName());
                        break;
                    }

                    // -100: the downloader could not connect to the TV
                    if (tvNotifyResponseCode == AppConst.HTTP_HOST_NOT_REACHABLE) {
                        TLog.i(LOG, "Could not connect to TV");

                        // notify the app that the TV is not reachable
                        MessagePumpEngine.sendAppMessage(
                                MessagePumpEngine.MessageID.JN_TV_NOT_REACHABLE, mDevice);

                        // since the TV connection is lost, wait for 10 sec
                        // and retry
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    } else if (tvNotifyResponseCode < 200) {
                        // Informational error code
                        TLog.w(LOG,
                                "Informational Error while listening for TV event, waiting for 10 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    } else if (tvNotifyResponseCode < 300) {
                        // A 2xx reply skips the sleep below, so the next notifychange request is
                        // sent at once and the TV is polled back to back while it keeps answering.
                        continue;
                    } else if (tvNotifyResponseCode < 400) {
                        // Temporary error code: wait for 1 min and retry
                        TLog.w(LOG,
                                "Redirection Error while listening for TV event, waiting for 60 sec");
                        sleepTime = TEMP_ERROR_SLEEP_TIME;
                    } else if (tvNotifyResponseCode < 500) {
                        // Permanent error code: wait for 10 min and retry
                        TLog.w(LOG,
                                "Client Error while listening for TV event, waiting for 600 sec");
                        sleepTime = PERM_ERROR_SLEEP_TIME;
                    } else {
                        TLog.w(LOG,
                                "Server Error while listening for TV event, waiting for 10 sec");
                        sleepTime = GEN_ERROR_SLEEP_TIME;
                    }

                } else {
                    // wait for 600 sec
                    TLog.w(LOG, "ipAddress is null, waiting for 600 sec");
                    sleepTime = PERM_ERROR_SLEEP_TIME;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    TLog.i(LOG, "wakeup from sleep");
                }
            } // while
            TLog.i(LOG, "JsonNotification Service stopped");
        }

        private int listenForTVEventsAndNotify(String tvIpAddress, String tvPort) {
            JSONObject notifyJsonObject = new JSONObject();
            JSONObject notifyObject = null;
            int responseCode = -1;
            // Each append step catches its own JSONException, so a section that fails is left out
            // while the remaining sections are still sent.
            try {

                notifyObject = new JSONObject();

                // update the TVContext object with the context of the TV
                appendTVContextJson(notifyObject);

                // update the text entry state and string
                appendTextEntryJson(notifyObject);
                
                // update the input pointer status 
                appendInputPointerJson(notifyObject);
                
                // update the power status of the device
                appendTVPowerstateJson(notifyObject);
                
                appendTVWOWLANSupport(notifyObject);
                
                appendTVCurrentChannel(notifyObject);

                notifyJsonObject.put("notification", notifyObject);

                String url = JsonBaseCodec.formUrl(tvIpAddress, tvPort, "/1/notifychange", mDevice
                        .getDbDevice().getExpectedCertificate());
                String data = notifyJsonObject.toString();

                TLog.i(LOG, "url:" + url + " data:" + data);

                DownloadRequestInfo downloadRequestInfo = new DownloadRequestInfo(url,
                        RequestType.POST, data, this);
                downloadRequestInfo.setContentType("application/json;charset=utf-8");
                downloadRequestInfo.setConnectTimeOut(CONNECT_TIMEOUT_MILLISEC);
                downloadRequestInfo.setReadTimeOut(READ_TIMEOUT_MILLISEC);
                // Each notifychange request uses its own connection, closed after the response.
                downloadRequestInfo.setConnectionClose(true);
                downloadRequestInfo.setExpectedCertificate(mDevice.getDbDevice()
                        .getExpectedCertificate());
                downloadRequestInfo.setExpectedHostname(mDevice.getDbDevice().getExpectedHostname());
                // The returned HTTP status drives the retry policy in run. -100 means the TV could
                // not be reached.
                responseCode = DownloadHelper.downloader(downloadRequestInfo);
                return responseCode;
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());

            } catch (IllegalArgumentException e) {
                TLog.w(LOG, "IllegalArgumentException:" + e.getMessage());
            }

            return -1;
        }

        /**
         * Function to prepare the "TVContext" Json
         * <p>
         * The form of the string created will be:
         * "context":{"activity":"WatchTv","menu":"Epg","Recording":"Off"}
         *
         * @param notifyObject JsonObject to which the context json are appended 
         * @return JSONObject containing the context Json
         */
        private JSONObject appendTVContextJson(JSONObject notifyObject) {
            JSONObject contextObject = null;
            try {
                contextObject = new JSONObject();
                // Null fields are sent as "" so that all three keys are always present in the
                // context object.
                if (mTVContext.getContextActivity() != null) {
                    contextObject.put(ACTIVITY, mTVContext.getContextActivity());
                } else {
                    contextObject.put(ACTIVITY, "");
                }
                if (mTVContext.getContextMenu() != null) {
                    contextObject.put(MENU, mTVContext.getContextMenu());
                } else {
                    contextObject.put(MENU, "");
                }
                if (mTVContext.getContextRecording() != null) {
                    contextObject.put(RECORDING, mTVContext.getContextRecording());
                } else {
                    contextObject.put(RECORDING, "");
                }

                notifyObject.put(CONTEXT, contextObject);
            } catch (JSONException e) {
                TLog.w(LOG, "Error creating Context Json:" + e.getMessage());
            }
            return notifyObject;
        }
       
        /**
         * Function to prepare the "TextEntry" Json.
         * <P>
         *  this json is sent to the TV to send the current keyboard state
         * <p>
         * The form of the string created will be:
         * "input/textentry":{"textentry":"requested","initialstring":""}
         *
         * @param notifyObject JsonObject to which the TextEntry json are appended 
         * @return JSONObject containing the Keyboard state Json
         */
        private JSONObject appendTextEntryJson(JSONObject notifyObject) {
            JSONObject textEntryObject = null;
            try {
                textEntryObject = new JSONObject();
                if (mTVContext.getCurrentKeyboardState()) {
                    textEntryObject.put(TEXTENTRY, REQUESTED);
                } else {
                    textEntryObject.put(TEXTENTRY, NOTREQUESTED);
                }
                if (mTVContext.getInitialString() != null) {
                    textEntryObject.put(INITSTRING, mTVContext.getInitialString());
                } else {
                    textEntryObject.put(INITSTRING, "");
                }
                notifyObject.put(INPUTTEXTENTRY, textEntryObject);

            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json:" + e.getMessage());
            }
            return notifyObject;
        }
        
        /**
         * Function to prepare the "PointerState" Json.
         * <p>
         * this json is sent to the TV to send the current PointerState
         * The form of the string created will be:
         * "{"input\/pointer":{"pointerstatus":""}}" 
         *
         * @param notifyObject JsonObject to which the PointerState json are appended 
         * @return JSONObject containing the PointerState Json
         */
        private JSONObject appendInputPointerJson(JSONObject notifyObject) {
            JSONObject pointerObject = null;
            try {
                pointerObject = new JSONObject();
                // getPointerState must not return null. A switch on null throws
                // NullPointerException, which the JSONException handler does not catch.
                switch (mTVContext.getPointerState()) {
                    case ENABLED: {
                        pointerObject.put(POINTER_STATUS, POINTER_STATUS_ENABLED);
                        break;
                    }
                    case DISABLED: {
                        pointerObject.put(POINTER_STATUS, POINTER_STATUS_DISABLED);
                        break;
                    }
                    case VISIBLE: {
                        pointerObject.put(POINTER_STATUS, POINTER_STATUS_VISIBLE);
                        break;
                    }
                    default: {
                        pointerObject.put(POINTER_STATUS, "");
                        break;
                    }
                }
                notifyObject.put(INPU_POINTER, pointerObject);
            } catch (JSONException e) {
                TLog.w(LOG, "Error while preparing textentry Json:" + e.getMessage());
            }
            return notifyObject;
        }
        
        /**
         * Function to prepare the "Powerstate" Json.
         * <P>
         * this json is sent to the TV to send the current Powerstate
         * The form of the string created will be:
         * "{"power_state":{"powerstate":"Internal Permanent"}}"
         *
         * @param notifyObject JsonObject to which the Powerstate json are appended 
         */
        private void appendTVPowerstateJson(JSONObject notifyObject) {

            JSONObject powerStateObject = null;
            try {
                powerStateObject = new JSONObject();

                if (mTVContext.getPowerState() != null) {
                    powerStateObject.put(POWERSTATE, mTVContext.getPowerState().getText());
                } else {
                    powerStateObject.put(POWERSTATE, "");
                }

                notifyObject.put(POWERSTATE_OBJECT, powerStateObject);

            } catch (JSONException e) {
                TLog.w(LOG, "error while preparing powerstate Json:" + e.getMessage());
            }
        }
        
        /**
         * Method to append the "WAKE-ON_LAN capability of the Device".
         * <p>
         * The form of the string created will be:
         * {"network/devices/Wifi":{"wake-on-lan":"Enabled"}}
         *
         * @param notifyObject JsonObject to which the Wowlan Support Json are appended 
         */
	private void appendTVWOWLANSupport(JSONObject notifyObject) {
		JSONObject wolanObject = null;
                try {
                    wolanObject = new JSONObject();
                    // The TV is told that wake-on-lan is enabled only once its MAC details have
                    // been received from an earlier response.
                    if ((mTVContext.getWoLanMac() != null) && (ENABLE_WAKE_ON_LAN_SUPPORT)) {
                        wolanObject.put(WAKE_ON_LAN, WAKE_ON_LAN_ENABLED);
                    } else {
                        wolanObject.put(WAKE_ON_LAN, WAKE_ON_LAN_DISABLED);
                    }
                    notifyObject.put(NETWORKDEVICES, wolanObject);
                } catch (JSONException jsonException) {
                    TLog.w(LOG, "error appendTVWOWLANSupport :" + jsonException.getMessage());
                }
	}
	
        /**
         * Method to append the "currentChannel json that is sent to the device".
         * <p>
         * The form of the string created will be:
         * {"channels/current":{"id":13245482079076874686}}
         *
         * @param notifyObject JsonObject to which the currentChannel json are appended 
         */
	private void appendTVCurrentChannel(JSONObject notifyObject) {
		JSONObject currentChannel = null;
                try {
                    currentChannel = new JSONObject();
                    // While no fingerprint has been received, the field is null, and org.json
                    // drops a key put with a null value, so "channels/current" is sent as an empty
                    // object.
                    currentChannel.put(CURRENT_CHANNEL_ID, mCurrentChannelFingerPrint);
                    notifyObject.put(CURRENT_CHANNEL, currentChannel);
                } catch (JSONException jsonException) {
                    TLog.w(LOG, "error appendTVCurrentChannel:" + jsonException.getMessage());
                }
		
	}
        
        /**
         * Function to handle the "Input Pointer" Json response from the TV.
         * <p>
         * The expected form of the string will be:
         * {"input/pointer":{"pointerstatus":"visible"}}
         * 
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
        private boolean handleInputPointerJson(JSONObject response) {
            if (response != null) {
                try {
                    // get throws JSONException when the key is absent, so a response without this
                    // section returns false. The same holds for the other handlers below.
                    final JSONObject pointerObject = (JSONObject) response.get(INPU_POINTER);
                    String status = pointerObject.getString(POINTER_STATUS);
                    // An unrecognised non-empty status leaves the pointer state unchanged but
                    // still notifies the device. An empty status is accepted with no change and no
                    // notification.
                    if (!TextUtils.isEmpty(status)) {
                        if (status.equalsIgnoreCase(POINTER_STATUS_DISABLED)) {
                            mTVContext.setPointerState(PointerState.DISABLED);
                        } else if (status.equalsIgnoreCase(POINTER_STATUS_ENABLED)) {
                            mTVContext.setPointerState(PointerState.ENABLED);
                        } else if (status.equalsIgnoreCase(POINTER_STATUS_VISIBLE)) {
                            mTVContext.setPointerState(PointerState.VISIBLE);
                        }
                        mDevice.onMousePointerStateChange();
                    }
                    return true;
                } catch (JSONException e) {
                    TLog.d(LOG, "No response for InputPointer " + e.getMessage());
                }
            }
            return false;
        }
        
        /**
         * Function to handle the response from the TV that contains "CurrentChannel" information.
         * <p>
         * The expected form of the json will be:
         * "channels/current":{"id":13245482079076874686}}
         *
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
        private boolean handleTVCurrentChannelResponse(JSONObject response) {
            if (response != null) {
                try {
                    final JSONObject currentChannel = (JSONObject) response.get(CURRENT_CHANNEL);
                    if (currentChannel != null) {
                        // This fingerprint is stored so that appendTVCurrentChannel sends it back
                        // in the next notifychange request.
                        mCurrentChannelFingerPrint = currentChannel.getString(CURRENT_CHANNEL_ID);
                        TLog.i(LOG, "Current channel is received:" + mCurrentChannelFingerPrint);
                        final TvDataManager tdm = (TvDataManager) mDevice
                                .getService(DeviceServiceType.TV_DATA_MANAGER);
                        // The table version comes from the TV_DATA_MANAGER service of the device,
                        // while the channel item is looked up through mTvDataManager.
                        mTvDataManager.checkTVCurrentChannelItem(mCurrentChannelFingerPrint, new IOnTVCurrentChannelItemListener() {
                            
                            @Override
                            public void onTVCurrentChannelItem(ChannelTableItem tableItem,
                                    ChannelItem item) {
                                //Version of the table would be needed.
                                onActivityReceived(tableItem.getId(),
                                        tdm.getChannelListVerion(tableItem.getId()), item);
                            }
                        });
                    }
                    return true;
                } catch (JSONException e) {
                    TLog.d(LOG, "No response for current Channel: " + e.getMessage());
                }
            }
            return false;
        }
        
        /**
         * Function to handle the response from the TV that contains "textentry" information.
         * <p>
         * The expected form of the json will be:
         * "input/textentry":{"textentry":"requested","initialstring":""}
         *
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
        private boolean handleTextEntryResponse(JSONObject response) {
            if (response != null) {
                try {
                    final JSONObject textEntry = (JSONObject) response.get(INPUTTEXTENTRY);
                    if (textEntry != null) {
                        String tempMsg = textEntry.getString(TEXTENTRY);
                        // The match is exact and case-sensitive. Any value other than "requested"
                        // means the keyboard is not requested.
                        mTVContext.setCurrentKeyboardState(tempMsg.equals(REQUESTED));

                        // If initialstring is absent, the previous initial string is kept.
                        if (textEntry.has(INITSTRING)) {
                            mTVContext.setInitialString(textEntry.getString(INITSTRING));
                        }
                        mDevice.onKeyBoardStateChange();
                        return true;
                    }
                } catch (JSONException e) {
                    TLog.d(LOG, "No response for input/textentry: " + e.getMessage());
                }
            }
            return false;
        }
        
        /**
         * Function to handle the response from the TV that contains "EpgSource" information.
         * <p>
         * This is only used if {@link NotificationServiceV1#ENABLE_WAKE_ON_LAN_SUPPORT} flag is enabled.
         * <p>
         * The expected form of the string will be:
         * "{"system/epgsource":{"epgsource":"Auto"}}"
         *
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
        private boolean handleEpgSource(JSONObject response) {
            try {
                final JSONObject epgSource = (JSONObject) response.get(SYSEPGSOURCE);
                if (epgSource != null) {
                    String tempMsg = epgSource.getString(EPGSOURCE);
                    TLog.i(LOG, "EPGSOURCE is received:" + tempMsg);
                    mTVContext.setEpgSource(tempMsg);
                    mDevice.onEPGSourceReceived();
                    return true;
                }
            } catch (JSONException e) {
                TLog.d(LOG, "EPGSOURCE not present: " + e);
            }
            return false;
        }
        
        /**
         * Function to handle the response from the TV that contains "Powerstate" information.
         * <p>
         * This is only used if {@link NotificationServiceV1#ENABLE_WAKE_ON_LAN_SUPPORT} flag is enabled.
         * <p>
         * The expected form of the string will be:
         * "{"power_state":{"powerstate":"Internal Permanent"}}"
         *
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
        private boolean handlePowerStateResponse(JSONObject response) {
            TLog.i(LOG, "inside handlePowerStateResponse");
            try {
                final JSONObject powerStateObject = (JSONObject) response.get(POWERSTATE_OBJECT);
                if (powerStateObject != null) {
                    TLog.i(LOG, "powerObj is received");
                    mTVContext.setPowerState(DevicePowerState.getState(powerStateObject
                            .getString(POWERSTATE)));
                    TLog.i(LOG, "POwer state is : " + mTVContext.getPowerState());
                    mDevice.onPowerStateResponse();
                    return true;
                }
            } catch (JSONException e) {
                TLog.d(LOG, "powerstate not present: " + e.getMessage());
            }
            return false;

        }
        
        /**
         * Function to handle the response from the TV that contains WakeOnLan information.
         * <p>
         * This is only used if {@link NotificationServiceV1#ENABLE_WAKE_ON_LAN_SUPPORT} flag is enabled.
         * <p>
         * The expected form of the string will be:
         * {"network/devices/Wifi":{"wake-on-lan":"Enabled","mac":"00:11:22:33:44:55","ip":"203.0.113.10"}}
         *
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
	private boolean handleWolanStateResponse(JSONObject response) {
		TLog.i(LOG, "inside handleWowlanStateResponse");
		try {
			final JSONObject wolanStateObject = (JSONObject) response
					.get(NETWORKDEVICES);
			if (wolanStateObject != null) {
			    String result = wolanStateObject.getString(WAKE_ON_LAN);
				if (result != null) {
                    TLog.i(LOG, "wolanObj is received:" + result);

                    // The match is case-sensitive. Any other value clears the stored details, and
                    // appendTVWOWLANSupport then reports "Disabled" to the TV.
                    if (result.equals(WAKE_ON_LAN_ENABLED)) {
                        // When the value is "Enabled", a missing mac or ip throws JSONException.
                        // The stored details then stay unchanged, onWOWLanStateResponse is not
                        // called, and false is returned.
                        WwlanDetails wwlanDetail = new WwlanDetails(
                                wolanStateObject.getString(MAC),
                                wolanStateObject.getString(IP_ADDRESS));
                        
                        mTVContext.setWoLanMac(wwlanDetail);
                    } else {
                        mTVContext.setWoLanMac(null);
                    }
                    
                    mDevice.onWOWLanStateResponse();
                    TLog.i(LOG, "wolanObj state is : "
                            + mTVContext.getWoLanMac());
                    return true;
                }

			}
		} catch (JSONException e) {

			TLog.d(LOG, "wolanObj not present: " + e.getMessage());
		}
		return false;
	}
        
        /**
         * Method to get the TvState based on the current Activity/menu/Recording info from the response.
         * <p>
         * @param activity - current activity of the device
         * @param menu - current menu of the device
         * @param recording - current recording state of the device
         * @return TvState of the device.
         */
        public TvState getContext(String activity, String menu, String recording) {
            TvState state = TvState.NA_NA;

            // The "Home" menu takes precedence over every activity. activity, menu and recording
            // must be non-null, because equals and contains are called on them. For example,
            // "WatchTv"/"Playstate"/"On" gives WATCH_BC_RECORDINGSTATE, while
            // "WatchTv"/"Playstate"/"Off" gives WATCH_BC_PLAYSTATE.
            if (menu.equals("Home")) {
                state = TvState.DASHBOARD;

            } else if (activity.equals("WatchTv") || activity.equals("WatchSatellite")) {
                // Recording is matched by substring, so any value containing "On" counts as
                // recording.
                if (menu.equals("Playstate") && recording.contains("On")) {
                    state = TvState.WATCH_BC_RECORDINGSTATE;
                } else if (menu.equals("Playstate")) {

                    state = TvState.WATCH_BC_PLAYSTATE;

                } else if (menu.equals("Options")) {
                    state = TvState.WATCH_BC_OPTIONS;
                } else if (menu.equals("Settings")) {
                    state = TvState.WATCH_BC_SETTINGS;
                } else if (menu.contains("Autostore")) {
                    state = TvState.WATCH_BC_AUTOSHARE;
                } else {
                    state = TvState.WATCH_BC;
                }

            } else if (activity.equals("WatchExtension")) {
                if (menu.equals("Playstate")) {
                    state = TvState.WATCHEXT_PLAYSTATE;
                } else if (menu.equals("Options")) {
                    state = TvState.WATCHEXT_OPTIONS;
                } else {
                    state = TvState.WATCHEXT;
                }

            } else if (activity.equals("Zapper")) {
                state = TvState.WATCH_BC_ZAPPER;
            } else if (activity.equals("Epg")) {
                state = TvState.EPG;

            } else if (activity.equals("NetTv")) {
                if (menu.equals("Playstate")) {
                    state = TvState.NETTV_PLAYSTATE;
                } else if (menu.equals("Browsestate")) {
                    state = TvState.NETTV_BROWSESTATE;
                } else {
                    state = TvState.NETTV;
                }
            } else if (activity.equals("Skype")) {
                if (menu.equals("NORMAL")) {
                    state = TvState.SKYPE;
                } else {
                    state = TvState.NA_NA;
                }
            } else if (activity.equals("BrowseUsb")) {
                if (menu.equals("Playstate")) {
                    state = TvState.BROWSEUSB_PLAYSTATE;
                } else if (menu.equals("Browsestate")) {
                    state = TvState.BROWSEUSB_BROWSESTATE;
                } else {
                    state = TvState.BROWSEUSB_BROWSESTATE;
                }
            } else if (activity.equals("BrowseDlna")) {
                if (menu.equals("Playstate")) {
                    state = TvState.BROWSEDLNA_PLAYSTATE;
                } else if (menu.equals("Browsestate")) {
                    state = TvState.BROWSEDLNA_BROWSESTATE;
                } else {
                    state = TvState.BROWSEDLNA_BROWSESTATE;
                }
            } else if (activity.equals("MultiView")) {
                state = TvState.WATCH_BC_PLAYSTATE;
            } else if (activity.equals("Teletext")) {
                if (menu.equals("NORMAL")) {
                    state = TvState.TELETEXT;
                } else {
                    state = TvState.NA_NA;
                }
            } else if (activity.equals("NORMAL")) {

                if (menu.equals("NORMAL")) {
                    state = TvState.NA_NA;
                } else if (menu.equals("Experience_settings_menu")) {
                    state = TvState.NA_EXPERIENCE_SETTINGS;
                } else if (menu.equals("green_eco")) {
                    state = TvState.NA_GREEN_ECO;
                } else if (menu.equals("Setup_Menu")) {
                    state = TvState.NA_SETUP;
                } else if (menu.equals("AV Settings")) {
                    state = TvState.NA_AV_SETTINGS;
                } else if (menu.equals("Source_menu")) {
                    state = TvState.NA_SOURCE;
                } else if (menu.equals("Network_installation")) {
                    state = TvState.NA_NETWORK_INSTALLATION;
                } else {
                    state = TvState.NA_NA;
                }
            } else {
                state = TvState.NA_NA;
            }

            TLog.i(LOG, "getContext:" + activity + "/" + menu + ":-" + state);
            return state;

        }
        
        /**
         * Function to handle the context json response from the TV.
         * <p>
         * This expected form of the json will be:
         * "context":{"activity":"WatchTv","menu":"Epg","Recording":"Off"}
         *
         * @param response JsonObject containing the response json from the TV
         * @return boolean true if the Json response has been processed properly else false.
         */
        private boolean handleContext(JSONObject response) {
            try {
                final JSONObject contextObj = (JSONObject) response.get(CONTEXT);
                if (contextObj != null) {
                    TLog.i(LOG, "contextObj is received");
                    // getString throws when any of the three keys is missing, so a partial context
                    // changes nothing and the method returns false.
                    String activity = contextObj.getString("activity");
                    String menu = contextObj.getString("menu");
                    String recording = contextObj.getString(RECORDING);
                    TLog.i(LOG, "States:" + activity + ":" + menu + ":" + recording);
                    TvState newTvContext = getContext(activity, menu, recording);
                    mTVContext.setContextActivity(activity);
                    mTVContext.setContextMenu(menu);
                    mTVContext.setContextRecording(recording);
                    // The context strings above are always stored, since they are echoed in the
                    // next request. The device is told only when the derived TvState changes, and
                    // never when the new state is WATCH_BC_ZAPPER. The zapper state is still
                    // stored.
                    if (mTVContext.getTVContext() != newTvContext) {

                        mTVContext.setTVContext(newTvContext);
                        if (newTvContext != TvState.WATCH_BC_ZAPPER) {
                            mDevice.onContextResponse();
                        }
                    }
                    return true;
                }
            } catch (JSONException e) {
                TLog.w(LOG, "CONTEXT not present: " + e.getMessage());
            }
            return false;
        }

        @Override
        public void onConnect(HttpURLConnection con) {
            // The open connection is kept so that stopThread and pauseThread can disconnect a
            // request that is still blocked. onDisconnect clears it again.
            mNotificationRequest = con;

        }

        @Override
        public void onResponseReceived(InputStream inStream, DownloadResponseInfo rinfo) {

            // Each handler looks only for its own section and returns false when it is absent. One
            // response can therefore update several parts of the context, and device callbacks
            // fire in the order of the calls below.
            JSONObject response = AppUtils.parseResponseToJson(inStream);
            if (response != null) {
                TLog.i(LOG, "response: " + response.toString());

                handleTVCurrentChannelResponse(response);
                handleTextEntryResponse(response);
                if (ENABLE_WAKE_ON_LAN_SUPPORT) {
                    handlePowerStateResponse(response);
                    handleWolanStateResponse(response);
                    handleEpgSource(response);
                }
                handleContext(response);
                handleInputPointerJson(response);
            }

        }

        @Override
        public void onError(int responseCode, String response) {
            // not implemented, will be handled on requester function
        }

        @Override
        public void onDisconnect(HttpURLConnection con) {
            mNotificationRequest = null;
        }

        @Override
        public void dataNotChanged(String arg0, Map<String, List<String>> arg1) {
            // not implemented, will be handled on requester function

        }

    }

}
