/*
 * Runs as an Android Service that owns the app's background managers and drives them from one
 * dedicated looper thread. onCreate builds the managers, and binding starts them. Pump messages
 * then resume them, pause them after 5 s in the background, stop them 10 s after unbind, or stop
 * only the Wi‑Fi dependent ones when Wi‑Fi goes off. The same thread turns device, pairing,
 * Ambilight, Aurora, channel and keyboard messages into calls on the static PTAPresenter's device
 * helper. The engine also keeps the currently selected TV: it restores it from the database,
 * auto-selects the first detected TV or asks for pairing, and persists each change.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.ixdario.philipstvapp2.Help.HelpConnectionHelper;
import com.ixdario.philipstvapp2.Presenter.PTAPresenter;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Aurora.AuroraHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.AppDeviceManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.IAppService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.JsonService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualPairingManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.SearchManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVPair.TvPairHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Wolan.WoLanHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.TextSearch.LanguageHelp;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.NetworkManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.Assert;

public class AppEngine extends Service {


    private static final String LOG = "AppEngine";



    /**
     * Every assignment of the static singleton goes through here: onCreate sets it and onDestroy
     * clears it, so getInstance returns null before creation and after teardown.
     */
    private static void setInstance(AppEngine instance) {
        TLog.w(LOG, "setInstance==> " + instance);
        mAppEngine = instance;

    }


    //message handler
    private static final MessagePumpEngine.MessageID MESSAGES[] = {
            // handling foreground and background app messages.
            MessagePumpEngine.MessageID.BM_BACKGROUND,
            MessagePumpEngine.MessageID.BM_FOREGROUND,
            // handling power state connections
            MessagePumpEngine.MessageID.PM_SCREEN_OFF,
            MessagePumpEngine.MessageID.PM_SCREEN_ON,
            MessagePumpEngine.MessageID.PM_USER_PRESENT,
            //device management
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
            // infra server ready
            MessagePumpEngine.MessageID.JA_INFRA_SERVICE_READY,
            // power change
            MessagePumpEngine.MessageID.TVC_POWER_STATE_CHANGED,
            // Tv capabilty change
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            // Pairing messages
            MessagePumpEngine.MessageID.TV_PAIR_PIN_REQUIRED,
            MessagePumpEngine.MessageID.TV_PAIR_REQUEST_FAILED,
            MessagePumpEngine.MessageID.TV_PAIR_SUCCESSFUL,
            MessagePumpEngine.MessageID.TV_PAIR_INVALID_PIN,
            MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED,
            //Channel list is fetched message
            MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED,
            //Context change
            MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED,
            //Channel favourite sync results
            MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED,
            MessagePumpEngine.MessageID.CHANNEL_FAV_MARK_SUCCESS,
            //WiFi State Change
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.RESCAN_DEVICES,
            // QR pairing
            MessagePumpEngine.MessageID.QR_SYSTEM_SUCCESS,
            //AmbiHue Update is open
            MessagePumpEngine.MessageID.UPDATE_IS_OPEN,
            //AmbiHue Topology update
            MessagePumpEngine.MessageID.AS_TOPOLOGY_FETCHED,
            MessagePumpEngine.MessageID.AS_TOPOLOGY_FETCH_FAILED,
            MessagePumpEngine.MessageID.AL_FETCHDATA_FROM_DB,
            //Aurora update
            MessagePumpEngine.MessageID.AURORA_UPDATE,
            //Aurora state
            MessagePumpEngine.MessageID.AURORA_STATE_LISTENER,
            //Gallery Data
            MessagePumpEngine.MessageID.UPDATE_GALLERY_DATA,
            //Download and service status
            MessagePumpEngine.MessageID.BG_DOWNLOAD_START,
            MessagePumpEngine.MessageID.AE_ALL_SERVICE_STARTED,
            MessagePumpEngine.MessageID.RESEARCH_DLNA_SERVER,
            MessagePumpEngine.MessageID.TVC_KEYBOARD_STATE_CHANGED,
            //AmbieHue states
            MessagePumpEngine.MessageID.AS_NEW_CUSTOM_MODES_ADDED,
            MessagePumpEngine.MessageID.AS_NEW_CUSTOM_MODES_DELETED,
            MessagePumpEngine.MessageID.CHANNEL_LIST_UPDATE,
            MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE
    };
    /**
     * Delay after onUnbind before IDLE_RUN_EVENT stops all managers; a bind or rebind within this
     * window cancels it through startAllServices.
     */
    private static final long IDLE_RUN_TIMEOUT = 10000;
    /**
     * Delay after a background or screen-off message before IDLE_PAUSE_EVENT pauses all managers;
     * a foreground, screen-on or user-present message within it cancels the pause.
     */
    private static final long IDLE_PAUSE_TIMEOUT = 5000;
    /**
     * Period of KEEP_ALIVE_EVENT, which reschedules itself and calls startAllServices, so any
     * stopped manager is started again within about 30 s while the looper runs.
     */
    private static final long KEEP_ALIVE_TIMEOUT = 30000;
    /**
     * Delay forceRescan uses when queuing DLNA_SEARCH_EVENT.
     */
    private static final long DLNA_TIMEOUT = 60000;
    /**
     * Local event codes start at 1000 so handleMessage can tell them apart from pump messages by
     * being greater than the number of MessageID values; this holds only while that count stays
     * below 1000.
     */
    private static final int IDLE_RUN_EVENT = 1000;
    private static final int IDLE_PAUSE_EVENT = 1001;
    private static final int KEEP_ALIVE_EVENT = 1002;
    private static final int DLNA_SEARCH_EVENT = 1003;
    private static final int AE_APP_ENGINE_STARTED = 1004;
    public static final String CHANNEL_ID_STRING = "AppEngine";
    /**
     * Static singleton read by getInstance and by code in this class that reaches the engine
     * statically, such as deleteDevice and updateDeviceEntry.
     */
    private static AppEngine mAppEngine = null;
    //Connection timeout for JSON REQUEST
    public static int JSON_REQUEST_SOCKETTIMEOUT = 0;
    /**
     * Thread that prepares a looper, publishes mMessageHandler and runs handleMessage for both
     * local events and subscribed pump messages.
     */
    private final AppEngineThread mEngineThread = new AppEngineThread(LOG);
    private final IBinder mEngineBinder = new EngineBinder();
    /**
     * Managers started, stopped, paused, resumed and rescanned as a group, in the order they were
     * added in onCreate; the DatabaseManager is kept outside this list and is handled on its own.
     */
    private final Collection<IAppService> mServices = new ArrayList<>();
    /**
     * Set from the engine thread once its looper exists and cleared in onDestroy, so every use
     * checks it for null.
     */
    private Handler mMessageHandler = null;
    private DatabaseManager mDatabaseManager = null;
    private SearchManager mSearchManager = null;
    private AppDeviceManager mDeviceManager = null;
    private JsonService mJsonService = null;
    private AmbilightHueDataManager mAmbilightHueDataManager = null;
    private ManualPairingManager mManualPairingManager = null;
    private AppDevice mSelectedDevice = null;
    private AppDevice mSelectedDMS = null;
    /**
     * True between BG_DOWNLOAD_START and the next onUnbind; while set, background and screen-off
     * messages do not schedule the idle pause.
     */
    private boolean mBgDownload = false;
    private final AmbilightHelper mAmbilightHelper = new AmbilightHelper();
    private final AuroraHelper mAuroraHelper = new AuroraHelper();
    private AHBridgeManager mAHBridgeManager = null;
    private WoLanHelper woLanHelper;
    private HelpConnectionHelper mHelpHelper = null;
    /**
     * True when the current selection came from auto-selection rather than a user action; only
     * setSelectedDevice changes it, and only when the selected object really changes.
     */
    private boolean mIsAutoSelectedTv = false;
    private boolean mIsExitInMediaBrowser = false;
    /**
     * Set once the first TV_PAIRING_REQUIRED has been sent for an unpaired first TV, so later
     * capability-added messages do not ask for pairing again during this engine's life.
     */
    private boolean isPairingRequestSentAlready = false;
    /**
     * Gates the automatic pairing request for the first detected TV; it defaults to true and is
     * changed only by setAutoPair.
     */
    private boolean mAutoPair = true;
    private AppEngine.onStartCallback onStartCallback;

    /**
     * Static presenter whose device helper receives most of the engine's message results; it must
     * be set through setPtaPresenter before those messages arrive, because handleMessage
     * dereferences it with no null check.
     */
    private static PTAPresenter ptaPresenter;

    /**
     * The callback is invoked only from onStartCommand, so it fires only when the service is
     * started, not when it is merely bound.
     */
    public void registerStartCallback(AppEngine.onStartCallback startCallback) {
        onStartCallback = startCallback;
    }

    public PTAPresenter getPtaPresenter() {
        return ptaPresenter;
    }

    /**
     * Compares two strings ignoring the white spaces at the start and end
     * of the strings. Empty strings never match.
     *
     * @param userName
     * @param udid
     */
    private static boolean isStringTrimmedEquals(String userName, String udid) {

        // Example: " ab " and "ab" trim to "ab" and match, while "  " and "  " trim to empty and
        // give false, as does any null argument.
        boolean isEquals = false;

        if ((null != userName) && (null != udid)) {
            userName = userName.trim();
            udid = udid.trim();

            if ((!userName.isEmpty()) && (!udid.isEmpty())) {
                isEquals = userName.equals(udid);
            }
        }


        return isEquals;
    }

    /**
     * To get the AppEngine instance.
     *
     * @return The instance of the AppEngine.
     */
    public static AppEngine getInstance() {
        // Logs an error but still returns null when no instance is live, so callers must check the
        // result themselves.
        if (null == mAppEngine) {
            TLog.e(LOG, "getInstance()==> App Engine NULL");
        }

        return mAppEngine;
    }

    public void setAutoPair(boolean mAutoPair) {
        TLog.w(LOG, "setAutoPair==> " + mAutoPair);
        this.mAutoPair = mAutoPair;
    }

    public boolean getAutoPair() {
        TLog.d(LOG, "autoPair is =>" + mAutoPair);
        return mAutoPair;
    }

    @Override
    public void onCreate() {
        TLog.i(LOG, "onCreate");
        super.onCreate();
        // The instance is published before any manager is constructed, and each manager
        // constructor receives this service directly.
        setInstance(this);
        //To Execute all the services of App Engine
        mEngineThread.start();
        // Each manager is added to mServices right after construction, which fixes the order later
        // loops visit them in.
        mJsonService = new JsonService(this);
        mServices.add(mJsonService);
        mDeviceManager = new AppDeviceManager(this);
        mServices.add(mDeviceManager);
        mManualPairingManager = new ManualPairingManager(this);
        mServices.add(mManualPairingManager);
        mAmbilightHueDataManager = new AmbilightHueDataManager();
        mServices.add((mAmbilightHueDataManager));
        // Created here but not added to mServices, so startAllServices, pauseServices and
        // stopAllServices never touch it; it is started once below and stopped only from
        // onServiceStopped.
        mDatabaseManager = new DatabaseManager(this);
        mSearchManager = new SearchManager(this);
        mServices.add(mSearchManager);
        mAHBridgeManager = new AHBridgeManager(this);
        mServices.add((mAHBridgeManager));
        // Starting the database manager is what leads to onServiceStarted and the restore of the
        // last selected TV in onDatabaseManagerStarted.
        mDatabaseManager.start();
        TLog.d(LOG, "loadAllManagers==> mServices: " + mServices.size());
        for (IAppService item : mServices) {
            TLog.v(LOG, "loadAllManagers()==> Item: " + item.getServiceType());
        }

        // The handler is published by the engine thread, which may not have run yet, so this
        // startup message is queued only when it already exists; binding and the keep-alive event
        // also call startAllServices.
        if (null != mMessageHandler) {
            mMessageHandler.sendEmptyMessageDelayed(AE_APP_ENGINE_STARTED, 100);
        }
        //To initialize the WOL Helper class
        woLanHelper = new WoLanHelper();
        // Created here because the engine is only bound, so onStartCommand does not run.
        new NetworkManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TLog.i(LOG, "onStartCommand");
        // Notifies the registered listener once per start request; with no listener registered it
        // does nothing.
        if (null != onStartCallback) {
            onStartCallback.onStart();
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        TLog.i(LOG, "onDestroy");

        // Cleared first so getInstance returns null while the rest of teardown runs.
        setInstance(null);

        // Dropping all queued events and quitting the looper lets AppEngineThread.run return, and
        // that return unregisters the handler from the message pump.
        if (null != mMessageHandler) {
            //Delete all messages
            mMessageHandler.removeCallbacksAndMessages(null);
            //Quit the looper
            mMessageHandler.getLooper().quit();
            mMessageHandler = null;
        }
        {
            // Cancels notification id 1 and leaves the foreground state, removing the
            // notification.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1);
            stopForeground(true);
        }
        //Stop all services
        mEngineThread.stopAllServices();

        // stopAllServices runs here on the calling thread, after mMessageHandler was cleared, so
        // its pending-pause removal is skipped; the 100 ms sleep blocks before the base teardown,
        // and an interrupt is only logged.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            TLog.w(LOG, "Interrupted Exception:" + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        TLog.i(LOG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        TLog.i(LOG, "onTrimMemory:" + level);
        // Cancels the same notification id 1 that onDestroy cancels, at every trim level, through
        // the static instance.
        NotificationManager mNotificationManager = (NotificationManager) getInstance().getSystemService(getInstance().NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        TLog.i(LOG, "onBind");
        // Each first bind starts any stopped manager and cancels pending idle events, then fills
        // in default language preferences if none are stored yet.
        startAllServices();
        setDeviceLanguage();
        return mEngineBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TLog.i(LOG, "onUnbind, stopping service delay:" + IDLE_RUN_TIMEOUT);
        // Unbinding ends any background-download hold, so the stop scheduled below and later
        // background pauses are no longer blocked.
        mBgDownload = false;
        if (null != mMessageHandler) {
            TLog.i(LOG, "onUnbind:call run event");
            //Cancel previous
            mMessageHandler.removeMessages(IDLE_RUN_EVENT);
            //Send after IDLE Run Timer
            mMessageHandler.sendEmptyMessageDelayed(IDLE_RUN_EVENT, IDLE_RUN_TIMEOUT);
        }

        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again, and onRebind restarts the managers the same way.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        TLog.i(LOG, "onRebind startAllServices");
        startAllServices();
    }

    private static void setDeviceLanguage() {
        // Runs only while no TV guide language code is stored, so a value already saved is never
        // overwritten by the device locale.
        if (TextUtils.isEmpty(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE))) {
            String language = Locale.getDefault().getLanguage();
            LanguageHelp.LanguageMap[] languageMap = LanguageHelp.getLanguageMap();
            // Defaults used when the locale's language matches no entry: index 1 and the code
            // "eng-GBR".
            int languageIndex = 1;
            String languageCode = "eng-GBR";
            // Linear search on the two-letter language; the first entry whose code equals it
            // ignoring case wins, and its index and map code are both stored.
            for (int i = 0; i < languageMap.length; i++) {
                if (language.equalsIgnoreCase(languageMap[i].getLanguageCode())) {
                    languageIndex = i;
                    languageCode = languageMap[i].getLanguageMapCode();
                    break;
                }
            }

            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE, languageCode);
            JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE, languageIndex);
        }


    }

    private void startAllServices() {
        TLog.d(LOG, "startAllServices: " + mServices.size());
        // Removing pending run and pause events here is what cancels the delayed stop from
        // onUnbind and the delayed pause from a background message.
        if (null != mMessageHandler) {
            TLog.i(LOG, "clearing messages");
            mMessageHandler.removeMessages(IDLE_RUN_EVENT);
            mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
        }

        // Set when at least one manager needed starting in this call.
        boolean isBGService = false;
        for (IAppService item : mServices) {
            if (item.isRunning() == false) {
                TLog.v(LOG, "startAllServices==> Start " + item.getServiceType());
                item.start();
                isBGService = true;
            }
        }

        // When every manager was already running, AE_ALL_SERVICE_STARTED is broadcast at once from
        // here.
        if (isBGService == false) {
            TLog.d(LOG, "startAllServices==> send  AE_ALL_SERVICE_STARTED");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STARTED);
        }


    }

    public void forceRescan() {
        TLog.d(LOG, "forceRescan");

        // Each manager in mServices gets a rescan request; the separately held DatabaseManager
        // does not.
        for (IAppService item : mServices) {
            item.forceRescan();
        }

        // Any pending DLNA_SEARCH_EVENT is removed first, so repeated rescans keep a single event,
        // 60 s after the latest call.
        if (null != mMessageHandler) {
            mMessageHandler.removeMessages(DLNA_SEARCH_EVENT);
            mMessageHandler.sendEmptyMessageDelayed(DLNA_SEARCH_EVENT, DLNA_TIMEOUT);
        } else {
            TLog.e(LOG, "forceRescan()==> mMessageHandler is NULL");
        }

    }

    public AppDevice getSelectedDMS() {
        return this.mSelectedDMS;
    }

    public void setSelectedDMS(AppDevice device) {
        this.mSelectedDMS = device;
    }


    public JsonService getJsonService() {
        return mJsonService;
    }

    /**
     * To get the App Device Manager Instance.
     *
     * @return The App Device Manager.
     */

    public AppDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    /**
     * To get the Database Manager Instance.
     *
     * @return The Database Manager.
     */

    public DatabaseManager getDataBaseManager() {
        return mDatabaseManager;
    }

    /**
     * To get the Manual Pairing Manager Instance.
     *
     * @return The Manual Pairing Manager.
     */

    public ManualPairingManager getManualPairingManager() {
        return mManualPairingManager;
    }

    /**
     * To get the Ambilight Hue Data Manager.
     *
     * @return The Ambilight Hue data Manager.
     */

    public AmbilightHueDataManager getHueDataManager() {
        return mAmbilightHueDataManager;
    }

    /**
     * To get the Search Manager Instance.
     *
     * @return The Search Manager.
     */

    public SearchManager getSearchManager() {
        return mSearchManager;
    }

    public AHBridgeManager getAHBridgeManager() {
        return mAHBridgeManager;
    }

    /**
     * @return Whether Tv is auto selected or not
     */
    public boolean isAutoSelectedTv() {
        return mIsAutoSelectedTv;
    }

    /**
     * Set the new Selected Device as a user selection.
     *
     * @param device
     */
    public void setSelectedDevice(AppDevice device) {
        // A public selection always counts as a user action, so it clears mIsAutoSelectedTv when
        // the selection changes.
        setSelectedDevice(device, true);
    }

    public void startAmbiHelper(AppDevice device) {
        // Passes the device only to the Ambilight helper; the engine's own selection is unchanged.
        mAmbilightHelper.setSelectedDevice(device);
    }

    /**
     * Reset selected devices
     */

    public void resetSelectedDevice() {

        // Deselects without storing anything and without broadcasting AE_TV_SELECTION_CHANGE, and
        // it leaves mIsAutoSelectedTv and the container update id as they were.
        if (mSelectedDevice != null) {
            TLog.w(LOG, "setSelectedDevice()==> deselecting the TV:" + mSelectedDevice);
            mSelectedDevice.setSelected(false, false);
            mSelectedDevice = null;
        }
    }

    /**
     * Set selected devices
     */

    private void setSelectedDevice(AppDevice device, boolean isSelectedByUserAction) {
        // Given a device different from the current one, deselects the old TV, selects and
        // time-stamps the new one, persists it, and broadcasts AE_TV_SELECTION_CHANGE with the
        // user-action flag.
        TLog.d(LOG + "--Kestrel", "setSelectedDevice()==> device:" + device + " ~ " + ((device == null) ? "NULL object" : device.getDeviceIPAddress()));
        TLog.d(LOG + "--Kestrel", "setSelectedDevice()==> userSelection: " + isSelectedByUserAction);

        // Identity comparison: passing the very same object is ignored as a duplicate, while a
        // different object for the same TV still counts as a change.
        if (!AppUtils.isSameObjectReference(mSelectedDevice, device)) {
            // Example: auto-selection from ADM_TV_CAPABILITY_ADDED passes false, so this becomes
            // true; the public setSelectedDevice passes true, so it becomes false.
            mIsAutoSelectedTv = !isSelectedByUserAction;
            //reset ContainerUpdateId
            JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_CONTAINER_UPDATE_ID, -1);

            //de-selected device
            if (mSelectedDevice != null) {
                // The old TV is deselected with both flags false, unlike the new selection below,
                // which uses true for both.
                TLog.w(LOG, "setSelectedDevice()==> deselecting the TV:" + mSelectedDevice);
                mSelectedDevice.setSelected(false, false);
            }

            // A null device clears the selection here, and the broadcast below is still sent.
            mSelectedDevice = device;
            TLog.d(LOG + "--Kestrel", "setSelectedDevice()==> change mSelectedDevice to device");
            //select new device
            if (mSelectedDevice != null) {
                TLog.i(LOG, "setSelectedDevice()==> selecting the TV:" + mSelectedDevice.getDbDevice().getDeviceName());
                // The selection time stamped next is what onDatabaseManagerStarted later compares
                // to find the most recently selected TV.
                mSelectedDevice.setSelected(true, true);
                mSelectedDevice.getDbDevice().setLastSelectedTime(System.currentTimeMillis());
                // The new device is now mSelectedDevice, so updateDeviceEntry also writes it to
                // the local object file and sends the update message.
                updateDeviceEntry(mSelectedDevice);
            } else {
                TLog.e(LOG + "--Kestrel", "setSelectedDevice()==> device is NULL");
            }
            // This message is in MESSAGES, and its handler case forwards it to the presenter as a
            // device status change.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE, isSelectedByUserAction);
        } else {
            TLog.w(LOG, "duplicate select call ignored");
        }
    }

    public void updateDeviceEntry(AppDevice device) {
        // The database row is updated for any device; the file write and update message below
        // happen only when the device is the currently selected object.
        mDatabaseManager.updateDeviceEntry(device.getDbDevice());

        //Update DB Device object
        if ((null != device) &&
                (null != mSelectedDevice) &&
                AppUtils.isSameObjectReference(mSelectedDevice, device)) {
            // The application context for the file write and the update message comes from the
            // static instance, so both steps are skipped once onDestroy has cleared it.
            if (null != AppEngine.getInstance()) {
                AppUtils.writeObjectToFile(AppEngine.getInstance().getApplicationContext(),
                        device.getDbDevice(), "dbdeviceobj.bin");
                TLog.i(LOG, "selecting the TV: UPDATE DB DEVICE");
                AppUtils.sendUpdateDbDeviceObjMsg(AppEngine.getInstance().getApplicationContext(), device.getDbDevice());
            }
        }
    }

    public AppDevice getNewDevice(TVDevice device) {
        return new AppDevice(device);
    }

    public void updateDeviceEntrySync(AppDevice device) {
        // Unlike updateDeviceEntry, nothing is written to the database unless some TV is currently
        // selected.
        if (null != device && mSelectedDevice != null) {
            mDatabaseManager.updateDeviceEntrySync(device.getDbDevice());

            //Update DB Device object
            if (AppUtils.isSameObjectReference(mSelectedDevice, device)) {
                if (null != AppEngine.getInstance()) {
                    AppUtils.writeObjectToFile(AppEngine.getInstance().getApplicationContext(),
                            device.getDbDevice(), "dbdeviceobj.bin");
                    TLog.i(LOG, "selecting the TV: UPDATE DB DEVICE");
                    AppUtils.sendUpdateDbDeviceObjMsg(AppEngine.getInstance().getApplicationContext(), device.getDbDevice());
                }
            }
        }

    }

    /**
     * Restores the last selected TV from the database when none is selected.
     */

    private void onDatabaseManagerStarted() {
        // Restoring runs only while nothing is selected, so a TV chosen before the database
        // manager started is kept.
        if (mSelectedDevice == null) {
            List<DbDevice> fats_Device_list = mDatabaseManager.getAllDevicesSync();


            if (fats_Device_list != null) {
                // Starting at 0 with a strict comparison means a device whose last selected time
                // is 0 is never chosen, and on equal times the earlier entry in the list wins.
                long latestDeviceSelectTime = 0;
                DbDevice latestSelectedDbDevice = null;

                //Find the last selected device
                for (DbDevice dbDevice : fats_Device_list) {
                    // Example: stored times 0, 500 and 300 give 500 as the latest, so the second
                    // device is restored.
                    if (latestDeviceSelectTime < dbDevice.getLastSelectedTime()) {
                        latestDeviceSelectTime = dbDevice.getLastSelectedTime();
                        latestSelectedDbDevice = dbDevice;
                    }
                }

                if (latestSelectedDbDevice != null) {
                    AppDevice lastSelectedDevice = null;

                    //Find the device from device list
                    if (mDeviceManager != null) {
                        // The restore prefers a live object from the device manager so the
                        // selection shares state with the detected device list.
                        Collection<AppDevice> devices = mDeviceManager.getAccessibleDevices(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                        for (AppDevice item : devices) {
                            // A live device matches if it is already marked selected or has the
                            // stored device's serial number, and the first match in iteration
                            // order is taken.
                            if (item.isSelectedDevice() || item.getSerialNumber().equals(latestSelectedDbDevice.getSerialNumber())) {
                                lastSelectedDevice = item;
                                break;
                            }
                        }
                    } else {
                        TLog.i(LOG, "Device manager is not running, creating local instance");
                    }

                    //if not found, just create new TV device
                    if (lastSelectedDevice == null) {
                        TLog.i(LOG, "creating local instance of app device");
                        // With no live match, the device is rebuilt from the stored database
                        // record.
                        lastSelectedDevice = new AppDevice(latestSelectedDbDevice);
                    }

                    //select the lastSelectedDevice
                    mSelectedDevice = lastSelectedDevice;
                    // Selected directly instead of through setSelectedDevice, so no time stamp,
                    // database update, container id reset or change to mIsAutoSelectedTv happens
                    // here.
                    TLog.i(LOG, "selecting the TV from DB:" + mSelectedDevice.getDbDevice().getDisplayName());
                    mSelectedDevice.setSelected(true, false);

                    // The restored TV is rescanned so its live state can be refreshed, then a
                    // selection change with no payload is broadcast.
                    mManualPairingManager.rescanSelectedDevice();
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE);
                } else {
                    TLog.w(AppEngine.LOG, "No device list but still list is given by database");
                }
            } else {
                TLog.i(AppEngine.LOG, "No TV info is in database, will do auto selection of TV");
            }
        } else {
            TLog.i(LOG, "retaining previously selected TV");
        }
    }


    /**
     * @return The instance of the AmbilightHelper.
     */


    public AmbilightHelper getAmbilightHelper() {
        return mAmbilightHelper;
    }

    /**
     * The help sections of the older Help screens (Help/HelpConnectionFragment), read from
     * assets/help_data.xml on first use.
     */
    public HelpConnectionHelper getHelpHelper() {
        // Created and started with this service as its context on the first call; later calls
        // return the same object.
        if (null == mHelpHelper) {
            mHelpHelper = new HelpConnectionHelper();
            mHelpHelper.start(this);
        }
        return mHelpHelper;
    }

    public AppDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    public void onServiceStarted(IAppService iAppService) {
        TLog.d(LOG, "onServiceStarted:" + iAppService.getServiceType());

        // Only the DatabaseManager's start triggers the restore of the last selected TV; other
        // managers are just logged.
        if (iAppService instanceof DatabaseManager) {
            onDatabaseManagerStarted();
        }
    }

    public void onServiceStopped(IAppService iAppService) {
        // Counts the managers in mServices that still run; the DatabaseManager is outside that
        // list and is checked separately below.
        int pendingServices = 0;

        for (IAppService item : mServices) {
            if (item.isRunning())
                pendingServices++;
        }

        TLog.d(LOG, "onServiceStopped:" + iAppService.getServiceType() + " " + pendingServices + " managers still running");

        // Nothing more happens until the last manager in mServices has stopped.
        if (pendingServices > 0)
            return;

        // The database manager is stopped only after all other managers; a later call with it
        // already stopped broadcasts AE_ALL_SERVICE_STOPPED and ends the service.
        if (mDatabaseManager.isRunning()) {
            TLog.w(LOG, "onServiceStopped()==> stop DatabaseManager");
            mDatabaseManager.stop();
        } else {
            TLog.e(LOG, "onServiceStopped:all service stopped");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STOPPED);
            stopSelf();
        }
    }

    public static void setPtaPresenter(PTAPresenter ptaPresenter) {
        AppEngine.ptaPresenter = ptaPresenter;
    }

    public void wakeOverLan(AppDevice device) {
        // Sends the wake packets for the device through the helper created in onCreate.
        woLanHelper.retrySendingWOWPackets(device);
    }

    public void deleteDevice(DbDevice dbDevice) {
        // The device is dropped from the live device manager first and then deleted from the
        // database.
        mAppEngine.getDeviceManager().removeDevice(dbDevice);
        mDatabaseManager.deleteDevice(dbDevice);
    }

    /**
     * To get the Aurora Helper Instance.
     *
     * @return The Aurora Helper.
     */
    public AuroraHelper getmAuroraHelper() {
        return mAuroraHelper;
    }


    public interface onStartCallback {
        void onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Locale loc = newConfig.locale;

        Locale sysLoc = getResources().getConfiguration().locale;
        loc.equals(sysLoc);


    }

    //Class Name:AppEngineThread
    private class AppEngineThread extends Thread implements Handler.Callback {

        public AppEngineThread(String name) {
            super(name);
        }

        /**
         * Begins Message Pumping.
         */

        public void run() {
            // The looper must be prepared before the Handler is built, because the Handler binds
            // to this thread's looper.
            Looper.prepare();
            Handler handler = new Handler(this);
            mMessageHandler = handler;
            // Subscribes to every message ID in MESSAGES, so only those pump messages reach
            // handleMessage.
            MessagePumpEngine.addAppMessageHandler(handler, MESSAGES);
            TLog.v(LOG, "run()==> 30sec later send KEEP_ALIVE_EVENT");
            // The first keep-alive is queued before the loop starts; after that each keep-alive
            // queues the next one.
            handler.sendEmptyMessageDelayed(KEEP_ALIVE_EVENT, KEEP_ALIVE_TIMEOUT);
            // Blocks here until onDestroy quits the looper.
            Looper.loop();

            //When the Loop is quit, removes the message handler
            MessagePumpEngine.removeAppMessageHandler(handler, MESSAGES);
        }

        @Override
        public boolean handleMessage(Message message) {
            // Values above the MessageID count are the local 1000+ event codes; everything else is
            // converted back to a MessageID.
            if (message.what > MessagePumpEngine.MessageID.values().length) {
                switch (message.what) {
                    case IDLE_PAUSE_EVENT:
                        TLog.i(LOG, "Pause All Services");
                        pauseServices();
                        break;

                    case IDLE_RUN_EVENT:
                        TLog.i(LOG, "Stop All Services");
                        // Stops every running manager; once they have all reported stopping,
                        // onServiceStopped shuts the database manager and then the service.
                        stopAllServices();
                        break;

                    case KEEP_ALIVE_EVENT:
                        TLog.i(LOG, "KEEP_ALIVE_EVENT");
                        // The keep-alive is rescheduled before startAllServices, so it keeps
                        // repeating until onDestroy removes all messages.
                        if (null != mMessageHandler) {
                            //Reschedule the keep alive event every 30s
                            mMessageHandler.sendEmptyMessageDelayed(KEEP_ALIVE_EVENT, KEEP_ALIVE_TIMEOUT);
                        }
                        startAllServices();
                        break;
                    // Queued from onCreate when the handler already existed at that point.
                    case AE_APP_ENGINE_STARTED:
                        TLog.i(LOG, "APP_ENGINE_STARTED");
                        startAllServices();
                        break;
                    default:
                        TLog.w(LOG, "unhandled message" + message.what);
                        break;
                }
            } else {
                MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(message.what);
                switch (id) {
                    case BM_FOREGROUND:
                    case PM_USER_PRESENT:
                    case PM_SCREEN_ON:
                        TLog.i(LOG, "App Engine Resumed " + id);
                        resumeServices();
                        break;
                    case PM_SCREEN_OFF:
                    case BM_BACKGROUND:
                        // The pause is delayed so a quick return to the foreground can cancel it,
                        // and it is skipped while a background download holds the engine.
                        if ((false == mBgDownload) && (null != mMessageHandler)) {
                            TLog.i(LOG, "App Engine Pausing delay: " + id + " " + IDLE_PAUSE_TIMEOUT);
                            if (null != mMessageHandler) {
                                mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
                                mMessageHandler.sendEmptyMessageDelayed(IDLE_PAUSE_EVENT, IDLE_PAUSE_TIMEOUT);
                            }
                        }
                        break;
                    case AURORA_UPDATE:
                        // These Aurora and Ambilight messages must carry a Boolean in obj, which
                        // is unboxed here and passed on as the new-TV flag.
                        boolean newtv = (boolean) message.obj;
                        ptaPresenter.getPtaDeviceHelper().onAuroraUpdated(newtv);
                        break;
                    case AURORA_STATE_LISTENER:
                        mAuroraHelper.getCurrent();
                        break;
                    case UPDATE_IS_OPEN:
                        ptaPresenter.getPtaDeviceHelper().onAmbiLightUpdated(true);
                        break;
                    case AL_FETCHDATA_FROM_DB:
                    case AS_TOPOLOGY_FETCHED:
                        // The database-fetch and topology-fetched messages share this path: the
                        // helper reloads its Ambilight settings before the presenter is told of
                        // the update.
                        newtv = (boolean) message.obj;
                        TLog.d(LOG, "receive AS_TOPOLOGY_FETCHED");
                        mAmbilightHelper.fetchAmbilightSettings();
                        ptaPresenter.getPtaDeviceHelper().onAmbiLightUpdated(newtv);
                        break;
                    case AS_TOPOLOGY_FETCH_FAILED:
                        ptaPresenter.getPtaDeviceHelper().onAmbiLightUpdated(false);
                        break;
                    // AmbiHue force Refresh
                    case AS_NEW_CUSTOM_MODES_ADDED:
                    case AS_NEW_CUSTOM_MODES_DELETED:
                        TLog.d(LOG, "receive AS_NEW_CUSTOM_MODES_DELETED/AS_NEW_CUSTOM_MODES_ADDED");
                        ptaPresenter.getPtaDeviceHelper().onAmbiLightUpdated(true);
                        break;
                    //Gallery data fetched.
                    case UPDATE_GALLERY_DATA:
                        mAuroraHelper.getGallery();
                        break;
                    case CHANNEL_LIST_UPDATE:
                        ptaPresenter.getPtaDeviceHelper().onChannelUpdated(null);
                        break;
                    case CHANNEL_FAV_SYNC_FAILED:
                        ptaPresenter.getPtaDeviceHelper().onChannelUpdated(APIConst.CHANNEL_FAV_SYNC_ERROR);
                        break;
                    case CHANNEL_FAV_MARK_SUCCESS:
                        ptaPresenter.getPtaDeviceHelper().onChannelUpdated(APIConst.CHANNEL_FAV_SYNC_SUCCESS);
                        break;

                    case ADM_TV_CAPABILITY_ADDED:
                        // The message must carry an AppDevice; otherwise the assertion throws an
                        // AssertionError.
                        Assert.assertTrue(LOG, message.obj instanceof AppDevice);
                        AppDevice newTv = (AppDevice) message.obj;
                        TLog.i(LOG, "ADM_TV_CAPABILITY_ADDED selected : " + mSelectedDevice + " new : " + message.obj);

                        DbDevice dbDevice = newTv.getDbDevice();

                        // Only acts while no TV is selected, so a newly detected TV never replaces
                        // an existing selection.
                        if (mSelectedDevice == null) {
                            TLog.i(LOG, "first time TV dtected");

                            //getting auth from DB device
                            boolean isAuthAvailable = false;
                            if (dbDevice != null) {
                                DownloadRequestInfo.IAuthenticator authenticator = dbDevice.getAuthenticator();

                                if (authenticator != null) {
                                    // Credentials count as available only when the stored
                                    // authenticator reports them valid and its username is not
                                    // "1".
                                    isAuthAvailable = authenticator.hasValidCredentials();

                                    if (authenticator.getAuthUsername().equalsIgnoreCase("1")) {
                                        isAuthAvailable = false;
                                    }
                                }
                            }

                            // An unpaired TV with no usable credentials triggers one pairing
                            // request, and only when auto pairing is on; otherwise the TV is
                            // auto-selected with the user-action flag false.
                            if (newTv.isPairingRequired() && !isAuthAvailable) {
                                TLog.i(LOG, "First TV detected, Pairing required to auto-select the TV:" + newTv.getDbDevice().getDisplayName());
                                if (!isPairingRequestSentAlready && mAutoPair) {
                                    isPairingRequestSentAlready = true;
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED, newTv);
                                }
                            } else {
                                TLog.i(LOG, "First TV detected, auto-selecting the TV:" + newTv.getDbDevice().getDisplayName());
                                newTv.getDbDevice().getModelNumber();
                                setSelectedDevice(newTv, false);
                            }
                        }

                        break;
                    case JA_INFRA_SERVICE_READY:
                        TLog.d(LOG, "JA_INFRA_SERVICE_READY");
                        // Infra readiness restarts any stopped managers and cancels pending idle
                        // events.
                        startAllServices();
                        break;
                    //Device status changes.
                    case TVC_CONTEXT_CHANGED:
                    case ADM_TV_CAPABILITY_LOST:
                    case AE_TV_SELECTION_CHANGE:
                    case TVC_POWER_STATE_CHANGED:
                    case TV_PAIRING_REQUIRED:
                        // All of these reach the presenter as a single status-change call,
                        // including the selection and pairing-required messages the engine itself
                        // broadcasts.
                        ptaPresenter.getPtaDeviceHelper().onDeviceStatusChange();

                        break;
                    //Keyboard state changes.
                    case TVC_KEYBOARD_STATE_CHANGED:
                    case UPDATE_OSKB_STATUS:
                        // The message must carry an AppDevice; the keyboard visibility is read
                        // from its current TV info.
                        AppDevice appDevice = (AppDevice) message.obj;
                        boolean show = appDevice.getTvCurrentInfo().getCurrentKeyboardState();
                        ptaPresenter.getPtaDeviceHelper().onKeyboardStatusUpdated(show);
                        break;
                    case RESCAN_DEVICES:
                        TLog.d(LOG, "RESCAN_DEVICES");
                        forceRescan();
                        break;
                    case BG_DOWNLOAD_START:
                        // The flag is set before starting managers, so background and screen-off
                        // messages stop scheduling pauses until the next onUnbind.
                        mBgDownload = true;
                        TLog.i(LOG, "BG_DOWNLOAD_START startAllServices");
                        startAllServices();
                        break;
                    //PAIRING SUCCESS
                    case TV_PAIR_SUCCESSFUL:
                        AppDevice appDevice1 = (AppDevice) message.obj;
                        // The presenter is told first, then the paired device is persisted and
                        // selected as a user selection, which clears mIsAutoSelectedTv when the
                        // selection changes.
                        ptaPresenter.getPtaDeviceHelper().onPairRequireCallback(APIConst.PAIR_SUCCESS);
                        updateDeviceEntry(appDevice1);
                        setSelectedDevice(appDevice1);
                        break;
                    case QR_SYSTEM_SUCCESS:
                        Pair<TVDevice, String> qrPair = (Pair<TVDevice, String>) message.obj;
                        AppDevice qrAppDevice = new AppDevice(qrPair.first);
                        // The pin arrives as the text read from the QR code.
                        qrAppDevice.pairGrantNew(qrPair.second);
                        break;
                    //PAIR REQUEST FAILED
                    case TV_PAIR_REQUEST_FAILED:
                        AppDevice appDevice2 = (AppDevice) message.obj;
                        // Concurrent pairing is reported with its own code; any other failure
                        // status maps to REQUIRE_FAIL.
                        if (appDevice2.getTvPairStatus() == TvPairHelper.TvPairStatus.CONCURRENT_PAIRING) {
                            ptaPresenter.getPtaDeviceHelper().onPairRequireCallback(APIConst.REQUIRE_CONCURRENT_PAIRING);
                        } else {
                            ptaPresenter.getPtaDeviceHelper().onPairRequireCallback(APIConst.REQUIRE_FAIL);
                        }
                        break;
                    //PIN REQUIRED
                    case TV_PAIR_PIN_REQUIRED:
                        ptaPresenter.getPtaDeviceHelper().onPairRequireCallback(APIConst.REQUIRE_PIN_SUCCESS);
                        break;
                    //INVALID PIN
                    case TV_PAIR_INVALID_PIN:
                        ptaPresenter.getPtaDeviceHelper().onPairRequireCallback(APIConst.PAIR_FAIL);
                        break;
                    case NM_WIFI_ENABLED:
                        TLog.i(LOG, "NM_WIFI_ENABLED startAllServices");
                        startAllServices();

                        break;
                    case CHANNEL_LIST_RECEIVED:
                        TLog.d(LOG, "receive CHANNEL_LIST_RECEIVED");
                        ptaPresenter.getPtaDeviceHelper().onChannelUpdated((String) message.obj);
                        break;
                    case NM_WIFI_DISABLED:
                        TLog.i(LOG, "wifi disabled,stop wifi dependent services");
                        stopWifiServices();
                        break;
                    default:
                        TLog.w(LOG, "unhandled message:" + id);
                        break;
                }
            }

            return true;
        }

        private void stopAllServices() {
            TLog.i(LOG, "stopAllServices");


            // Cancels any pending pause so it cannot fire after the managers are stopped.
            if (null != mMessageHandler) {
                mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
            }

            // Set when at least one manager was running and has been asked to stop.
            boolean isBGService = false;
            for (IAppService item : mServices) {
                if (item.isRunning()) {
                    item.stop();
                    isBGService = true;
                }
            }

            // With nothing running, AE_ALL_SERVICE_STOPPED is broadcast at once from here.
            if (isBGService == false) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STOPPED);
            }
        }

        private void stopWifiServices() {
            TLog.i(LOG, "stopWifiServices");

            for (IAppService item : mServices) {
                // Only running managers that declare a Wi-Fi dependency are stopped;
                // NM_WIFI_ENABLED later restarts them through startAllServices.
                if (item.isRunning() && item.isWifiDependent()) {
                    item.stop();
                }
            }
        }

        private void resumeServices() {
            TLog.i(LOG, "resumeServices");

            // Cancels a pause that is scheduled but has not fired yet.
            if (null != mMessageHandler) {
                mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
            }

            // Running managers are resumed and stopped ones are started, so coming to the
            // foreground also revives managers stopped by the idle or Wi‑Fi paths.
            for (IAppService item : mServices) {
                if (item.isRunning()) {
                    item.resume();
                } else {
                    item.start();
                }
            }
        }

        private void pauseServices() {
            TLog.i(LOG, "pauseServices");

            for (IAppService item : mServices) {
                // Every manager in mServices is asked to pause, whether it is running or not.
                item.pause();
            }
        }
    }



    /**
     * Returned from onBind so clients bound in the same process can get this service object
     * through getService.
     */
    public class EngineBinder extends Binder {
        public AppEngine getService() {
            return AppEngine.this;
        }
    }
}
