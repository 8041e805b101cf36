/*
 * Runs as an Android service that owns a list of app sub-services (IAppService managers) and
 * drives their start, pause, resume and stop from its own looper thread. onCreate publishes the
 * static instance, registers the managers and starts AppEngineThread, whose Handler receives both
 * app-wide MessagePumpEngine messages and the engine's own timer events. Binding starts the
 * managers. Unbinding schedules a full stop after 10 s, and going to the background or turning the
 * screen off schedules a pause after 5 s. The engine also holds the selected TV, restoring it from
 * the database by last-selected time or auto-selecting the first discovered TV. Managers report
 * back through onServiceStarted and onServiceStopped, and once none is running the database
 * manager is stopped and then the service stops itself.
 */
package com.ixdario.philipstvapp2.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.Help.HelpConnectionHelper;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.ambilighthue.AHBridgeManager;
import com.ixdario.philipstvapp2.ambilighthue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.device.IDeviceService;
import com.ixdario.philipstvapp2.device.TVDevice;
import com.ixdario.philipstvapp2.epg.EpgVoiceUsageLoggerService;
import com.ixdario.philipstvapp2.manualpairing.ManualPairingManager;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.Assert;

public class AppEngine extends Service {
    public static final String CHANNEL_ID_STRING = "AppEngine";
    /**
     * Private timer and startup event codes. handleMessage tells them apart from
     * MessagePumpEngine.MessageID ordinals only because they are larger than the number of enum
     * values, so new codes must stay above that count.
     */
    private static final int IDLE_RUN_EVENT = 1000;
    private static final int IDLE_PAUSE_EVENT = 1001;
    private static final int KEEP_ALIVE_EVENT = 1002;
    private static final int DLNA_SEARCH_EVENT = 1003;
    private static final int AE_APP_ENGINE_STARTED = 1004;

    /**
     * Delays in milliseconds: 10 s before a full stop after unbind, 5 s before pausing in the
     * background, 30 s between keep-alive logs, and 60 s for the DLNA search timer.
     */
    private static final long IDLE_RUN_TIMEOUT = 10 * 1000;
    private static final long IDLE_PAUSE_TIMEOUT = 5 * 1000;
    private static final long KEEP_ALIVE_TIMEOUT = 30 * 1000;
    private static final long DLNA_TIMEOUT = 60 * 1000;

    private static final String LOG = "AppEngine";
    /**
     * App-wide message IDs that the engine thread subscribes to when its loop starts and
     * unsubscribes from when the loop ends.
     */
    private static final MessagePumpEngine.MessageID MESSAGES[] = new MessagePumpEngine.MessageID[] {
            MessagePumpEngine.MessageID.BM_BACKGROUND,
            MessagePumpEngine.MessageID.BM_FOREGROUND,
            MessagePumpEngine.MessageID.PM_SCREEN_OFF,
            MessagePumpEngine.MessageID.PM_SCREEN_ON,
            MessagePumpEngine.MessageID.PM_USER_PRESENT,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
            MessagePumpEngine.MessageID.JA_INFRA_SERVICE_READY,
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.RESCAN_DEVICES,
            MessagePumpEngine.MessageID.QR_SYSTEM_SUCCESS,
            MessagePumpEngine.MessageID.BG_DOWNLOAD_START,
            MessagePumpEngine.MessageID.AE_ALL_SERVICE_STARTED,
            MessagePumpEngine.MessageID.RESEARCH_DLNA_SERVER
    };

    /**
     * Set in onCreate and cleared in onDestroy. getInstance returns null outside that window.
     */
    private static AppEngine mAppEngine = null;
    private final AppEngineThread mEngineThread = new AppEngineThread(LOG);
    private final IBinder mEngineBinder = new EngineBinder();
    /**
     * Managers started, paused, resumed and stopped as a group, in insertion order. The database
     * manager is deliberately kept out of this list.
     */
    private final Collection<IAppService> mServices = new ArrayList<IAppService>();
    /**
     * Assigned from the engine thread inside run(), so it is null until that thread has prepared
     * its looper, and null again after onDestroy.
     */
    private Handler mMessageHandler = null;
    private DatabaseManager mDatabaseManager = null;
    private AppDeviceManager mDeviceManager = null;
    private JsonService mJsonService = null;
    private DownLoadManager mDownloadManager = null;
    private AmbilightHueDataManager mAmbilightHueDataManager = null;
    private ManualPairingManager mManualPairingManager = null;
    private SearchManager mSearchManager = null;
    private CachedDownloadManager mCachedDownloadManager = null;
    private AppDevice mSelectedDevice = null;
    private AppDevice mSelectedDMS = null;
    /**
     * While true, background and screen-off messages do not schedule a pause. Set by
     * BG_DOWNLOAD_START and cleared only in onUnbind.
     */
    private boolean mBgDownload = false;
    private EpgVoiceUsageLoggerService mVoiceUsageService = null;
    private final AmbilightHelper mAmbilightHelper = new AmbilightHelper();
    private AHBridgeManager mAHBridgeManager = null;
    /**
     * True when the current TV was picked automatically (isManuallySelected false), false after a
     * user selection.
     */
    private boolean mIsAutoSelectedTv = false;
    private boolean mIsExitInMediaBrowser = false;
    private HelpConnectionHelper mHelpHelper = null;
    /**
     * Ensures at most one TV_PAIRING_REQUIRED message per engine instance, because nothing here
     * resets it.
     */
    private boolean isPairingRequestSentAlready = false;
    /**
     * When false, a newly found TV that needs pairing is neither auto-selected nor sent as a
     * pairing request.
     */
    private boolean mAutoPair = true;
    public static int JSON_REQUEST_SOCKETTIMEOUT = 0;

    /**
     * Compares two strings after trimming both. It returns false if either is null or blank after
     * trimming, so " abc " vs "abc" gives true but "  " vs " " gives false.
     */
    private static boolean isStringTrimmedEquals(String string1, String string2) {
        boolean isSuccess = false;
        if ((string1 != null) && (string2 != null)) {
            string1 = string1.trim();
            string2 = string2.trim();
            if (!string1.isEmpty() && !string2.isEmpty()) {
                if (string1.equals(string2)) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Logs an error but still returns null when the service has not been created or has already
     * been destroyed, so callers must check the result.
     */
    static public AppEngine getInstance() {
        if (mAppEngine == null) {
            TLog.e(LOG, "getInstance()==> App Engine NULL");
        }
        return mAppEngine;
    }

    private static void setInstance(AppEngine object) {
        TLog.w(LOG, "setInstance==> " + object);
        mAppEngine = object;
    }

    public void setAutoPair(boolean val) {
        TLog.w(LOG, "setAutoPair==> " + val);
        mAutoPair = val;
    }

    public boolean getAutoPair() {
        TLog.d(LOG, "autoPair is =>" + mAutoPair);
        return mAutoPair;
    }

    @Override
    public void onCreate() {
        AppUtils.setStrictMode();
        TLog.i(LOG, "onCreate");
        super.onCreate();
        // Must come before prepareStartFrogeground, which reaches the NotificationManager through
        // getInstance() and would throw a NullPointerException if the instance were still null.
        setInstance(this);

        prepareStartFrogeground();
        // The thread sets mMessageHandler asynchronously, so the handler may not exist yet when
        // the managers are constructed below.
        mEngineThread.start();
        // Each assignment both stores the manager in its field and registers it in mServices, so
        // the field getters and the group lifecycle operate on the same objects.
        mServices.add(mDeviceManager = new AppDeviceManager(this));
        mServices.add(mJsonService = new JsonService(this));
        mServices.add(mManualPairingManager = new ManualPairingManager(this));
        mServices.add(mAmbilightHueDataManager = new AmbilightHueDataManager());
        // Created outside mServices so that stopAllServices and the idle timers never stop it. It
        // is only stopped from onServiceStopped once every other manager has stopped.
        mDatabaseManager = new DatabaseManager(this);
        mServices.add(mDownloadManager = new DownLoadManager(this));
        mServices.add(mCachedDownloadManager = new CachedDownloadManager(this,getApplicationContext()));
        mServices.add(mSearchManager = new SearchManager(this));
        mServices.add(mVoiceUsageService = new EpgVoiceUsageLoggerService(this));
        mServices.add(mAHBridgeManager = new AHBridgeManager(this));

        // Its start leads to onServiceStarted with a DatabaseManager, which restores the
        // previously selected TV.
        mDatabaseManager.start();

        TLog.d(LOG, "loadAllManagers==> mServices: " + mServices.size());
        for (IAppService item : mServices) {
            TLog.v(LOG, "loadAllManagers()==> Item: " + item.getServiceType());
        }
        // AE_APP_ENGINE_STARTED is posted only if the engine thread has already created its
        // handler by this point. With the 100 ms delay, the thread then starts all eligible
        // managers and sets the language.
        if (mMessageHandler != null) {
            mMessageHandler.sendEmptyMessageDelayed(AE_APP_ENGINE_STARTED, 100);
        }
        mHelpHelper = new HelpConnectionHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TLog.i(LOG, "onStartCommand");
        prepareStartFrogeground();
        // START_STICKY makes the system recreate the service after killing it. onStartCommand
        // re-posts the foreground notification each time.
        return START_STICKY;
    }

    /**
     * On API 26 and above, creates a silent channel (IMPORTANCE_NONE) and runs the service in the
     * foreground with notification id 1, whose tap opens the launcher activity. Below API 26 it
     * does nothing.
     */
    private void prepareStartFrogeground() {
        int id = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) AppEngine.getInstance()
                    .getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_STRING,
                    "PTA 2.0", NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(notificationChannel);
            Intent notificationIntent = new Intent(getApplicationContext(), JeevesLauncherActivity.class);
            PendingIntent pendingIntent;
            // API 31 and above requires PendingIntent to declare mutability, so FLAG_IMMUTABLE is
            // passed there and no flags are passed on older versions.
            if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, 0);
            }
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.app_icon_white)
                    .setContentText("Click to start controlling your Philips TV Remote")
                    .setAutoCancel(true).build();
            // Id 1 is the same id that onDestroy and onTrimMemory cancel.
            startForeground(id, notification);
        }
    }

    @Override
    public void onDestroy() {
        TLog.i(LOG, "onDestroy");

        // Clearing queued messages first keeps pending idle or keep-alive events from firing after
        // teardown. Quitting the looper lets run() return and unregister the handler from
        // MessagePumpEngine.
        if (mMessageHandler != null) {
            mMessageHandler.removeCallbacksAndMessages(null);
            mMessageHandler.getLooper().quit();
            mMessageHandler = null;
        }

        // The notification is cancelled and foreground state dropped before the instance is
        // cleared, because the cancel goes through getInstance().
        if (getInstance() != null) {
            ((NotificationManager) AppEngine.getInstance().getSystemService(NOTIFICATION_SERVICE))
                    .cancel(1);
            stopForeground(true);
        }
        setInstance(null);

        // Called on the calling thread rather than posted, since the engine handler has already
        // been shut down above.
        mEngineThread.stopAllServices();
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
        // Cancels the foreground notification (id 1) at every trim level, while the service itself
        // keeps running.
        TLog.i(LOG, "onTrimMemory:" + level);
        ((NotificationManager) AppEngine.getInstance().getSystemService(NOTIFICATION_SERVICE))
                .cancel(1);
        super.onTrimMemory(level);
    }

    @Override
    public IBinder onBind(Intent intent) {
        TLog.i(LOG, "onBind");
        // Starting the managers also cancels any pending idle stop or pause scheduled by an
        // earlier unbind or background message.
        startAllServices();
        setDeviceLanguage();
        return mEngineBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TLog.i(LOG, "onUnbind, stopping service delay:" + IDLE_RUN_TIMEOUT);
        // Unbinding ends the background-download exemption, so later background messages schedule
        // a pause again.
        mBgDownload = false;
        if (mMessageHandler != null) {
            TLog.i(LOG, "onUnbind:call run event");
            // Get the previous scheduled run event and cancel it
            mMessageHandler.removeMessages(IDLE_RUN_EVENT);
            // If no client binds again within 10 s, IDLE_RUN_EVENT stops all managers. A rebind
            // cancels this message through startAllServices.
            mMessageHandler.sendEmptyMessageDelayed(IDLE_RUN_EVENT, IDLE_RUN_TIMEOUT);
        }
        // Returning true asks the system to call onRebind, not onBind, when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        TLog.i(LOG, "onRebind startAllServices");
        startAllServices();
    }

    public HelpConnectionHelper getHelpHelper() {
        return mHelpHelper;
    }
    /**
     * Runs only while no TV guide language code is stored, so a value chosen earlier is never
     * overwritten. It matches the device locale's language against the language map, ignoring
     * case.
     */
    private static void setDeviceLanguage() {
        if (TextUtils.isEmpty(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE))) {
            String languageCode = Locale.getDefault().getLanguage();

            ApplicationSettings.LanguageMap languageMap[] = ApplicationSettings.getLanguageMap();
            String mappedLanguageCode;

            // find language entry
            boolean found = false;
            int index = 0;
            // Stops at the first match, so index is the position of that entry. For example, a
            // match at entry 3 stores that entry's map code and the voice language integer 3.
            for (index = 0; index < languageMap.length; index++) {
                if (languageCode.equalsIgnoreCase(languageMap[index].getLanguageCode())) {
                    found = true;
                    break;
                }
            }
            // If the locale has no entry, the code falls back to "eng-GBR" with voice language
            // index 1.
            if (found == true) {
                mappedLanguageCode = languageMap[index].getLanguageMapCode();
            } else {
                mappedLanguageCode = "eng-GBR";
                index = 1;
            }
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE, mappedLanguageCode);
            JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_VOICE_LANGUAGE, index);
        }
    }

    /**
     * Starts each manager that is not running, skipping Wi-Fi-dependent ones while Wi-Fi is off.
     * For example, with Wi-Fi off, a stopped Wi-Fi-dependent manager stays stopped and a stopped
     * non-Wi-Fi one starts.
     */
    private void startAllServices() {
        TLog.d(LOG, "startAllServices: " + mServices.size());
        if (mMessageHandler != null) {
            TLog.i(LOG, "clearing messages");
            // Removing both idle events means any start request cancels a pending stop or pause.
            mMessageHandler.removeMessages(IDLE_RUN_EVENT);
            mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
        }

        boolean wifiong = SingletonProxy.isWifiEnabled();

        boolean anyServiceStarted = false;
        for (IAppService item : mServices) {
            if (!item.isRunning() && (wifiong || !item.isWifiDependent())) {
                anyServiceStarted = true;
                TLog.v(LOG, "startAllServices==> Start " + item.getServiceType());
                item.start();
            }
        }

        // When nothing needed starting, AE_ALL_SERVICE_STARTED is sent right away so listeners
        // still get the notice.
        if (!anyServiceStarted) {
            TLog.d(LOG, "startAllServices==> send  AE_ALL_SERVICE_STARTED");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STARTED);
        }
    }

    /**
     * Asks every manager to rescan, then restarts the 60 s DLNA_SEARCH_EVENT timer, replacing any
     * pending one. It must run after the engine thread has created its handler, or the timer is
     * not set.
     */
    private void forceRescan() {
        TLog.devel(LOG, "forceRescan");
        for (IAppService item : mServices) {
            item.forceRescan();
        }
        if (mMessageHandler != null) {
            mMessageHandler.removeMessages(DLNA_SEARCH_EVENT);
            mMessageHandler.sendEmptyMessageDelayed(DLNA_SEARCH_EVENT, DLNA_TIMEOUT);
        } else {
            TLog.e(LOG, "forceRescan()==> mMessageHandler is NULL");
        }
    }

    public AppDevice getSelectedDMS() {
        return mSelectedDMS;
    }

    public void setSelectedDMS(AppDevice selectedDMS) {
        mSelectedDMS = selectedDMS;
    }

    public JsonService getJsonService() {
        return mJsonService;
    }

    public AppDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public DatabaseManager getDataBaseManager() {
        return mDatabaseManager;
    }

    public DownLoadManager getDownloadManager() {
        return mDownloadManager;
    }

    public ManualPairingManager getManualPairingManager() {
        return mManualPairingManager;
    }

    public AmbilightHueDataManager getHueDataManager(){
        return mAmbilightHueDataManager;
    }

    public SearchManager getSearchManager() {
        return mSearchManager;
    }

    public AHBridgeManager getAHBridgeManager() {return mAHBridgeManager;}

    public CachedDownloadManager getCachedDownloadManager() {
        return mCachedDownloadManager;
    }

    public EpgVoiceUsageLoggerService getVoiceUsageService() {
        return mVoiceUsageService;
    }

    public boolean isAutoSelectedTv() {
        return mIsAutoSelectedTv;
    }


    /**
     * Public calls always count as a user selection, so mIsAutoSelectedTv becomes false.
     */
    public void setSelectedDevice(AppDevice device) {
        setSelectedDevice(device, true);
    }

    /**
     * Only deselects and clears the field. Unlike setSelectedDevice(null), it does not persist
     * anything, reset the container update id or broadcast AE_TV_SELECTION_CHANGE.
     */
    public void resetSelectedDevice() {
        if (mSelectedDevice != null) {
            TLog.w(LOG, "setSelectedDevice()==> deselecting the TV:" + mSelectedDevice);
            mSelectedDevice.setSelected(false, false);
            mSelectedDevice = null;
        }
    }

    private void setSelectedDevice(AppDevice device, boolean isManuallySelected) {
        TLog.d(LOG + "--Kestrel", "setSelectedDevice()==> device:" + device + " ~ " + (device == null ? "NULL object" : device.getDeviceIPAddress()));
        TLog.d(LOG + "--Kestrel", "setSelectedDevice()==> userSelection: " + isManuallySelected);
        // Compares by reference, so selecting the already selected object does nothing, while a
        // different AppDevice for the same TV counts as a change.
        if (AppUtils.isSameObjectReference(mSelectedDevice, device) == false) {
            mIsAutoSelectedTv = !isManuallySelected;
            // Resets the stored container update id to -1 on every change of TV.
            JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_CONTAINER_UPDATE_ID, -1);
            if (mSelectedDevice != null) {
                TLog.w(LOG, "setSelectedDevice()==> deselecting the TV:" + mSelectedDevice);
                mSelectedDevice.setSelected(false, false);
            }
            // Passing null clears the selection. The change is still broadcast, but nothing is
            // persisted.
            mSelectedDevice = device;
            TLog.d(LOG + "--Kestrel", "setSelectedDevice()==> change mSelectedDevice to device");
            if (mSelectedDevice != null) {
                TLog.i(LOG, "setSelectedDevice()==> selecting the TV:" + mSelectedDevice.getDbDevice().getDeviceName());
                mSelectedDevice.setSelected(true, true);
                // The timestamp written here is what onDatabaseManagerStarted later uses to pick
                // the most recently selected TV.
                mSelectedDevice.getDbDevice().setLastSelectedTime(System.currentTimeMillis());
                updateDeviceEntry(mSelectedDevice);
            } else {
                TLog.e(LOG + "--Kestrel", "setSelectedDevice()==> device is NULL");
            }
            // Listeners receive isManuallySelected so they can tell a user pick from an
            // auto-selection.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE, isManuallySelected);
        } else {
            TLog.w(LOG, "duplicate select call ignored");
        }
    }

    /**
     * Writes the device's DbDevice through the database manager only while some TV is selected.
     * When the argument is the selected TV itself, the DbDevice is also written to
     * "dbdeviceobj.bin" and an update message is sent.
     */
    public void updateDeviceEntry(AppDevice appDevice) {
        if (appDevice != null && mSelectedDevice != null) {
            mDatabaseManager.updateDeviceEntry(appDevice.getDbDevice());
            if (AppUtils.isSameObjectReference(mSelectedDevice, appDevice) && getInstance() != null) {
                AppUtils.writeObjectToFile(getInstance().getApplicationContext(), appDevice.getDbDevice(), "dbdeviceobj.bin");
                TLog.i(LOG, "selecting the TV: UPDATE DB DEVICE");
                AppUtils.sendUpdateDbDeviceObjMsg(getInstance().getApplicationContext(), appDevice.getDbDevice());
            }
        }
    }

    public AppDevice getNewDevice(TVDevice device) {
        return new AppDevice(device);
    }

    /**
     * Same rules as updateDeviceEntry, but the database write uses
     * DatabaseManager.updateDeviceEntrySync.
     */
    public void updateDeviceEntrySync(AppDevice appDevice) {
        if (appDevice != null && mSelectedDevice != null) {
            mDatabaseManager.updateDeviceEntrySync(appDevice.getDbDevice());
            if (AppUtils.isSameObjectReference(mSelectedDevice, appDevice) && getInstance() != null) {
                AppUtils.writeObjectToFile(getInstance().getApplicationContext(), appDevice.getDbDevice(), "dbdeviceobj.bin");
                TLog.i(LOG, "selecting the TV: UPDATE DB DEVICE");
                AppUtils.sendUpdateDbDeviceObjMsg(getInstance().getApplicationContext(), appDevice.getDbDevice());
            }
        }
    }

    /**
     * Restores the selected TV when the database manager has started, keeping any TV already
     * selected. It picks the stored device with the greatest last-selected time.
     */
    private void onDatabaseManagerStarted() {
        if (mSelectedDevice == null) {
            List<DbDevice> devices = mDatabaseManager.getAllDevicesSync();
            if (devices != null) {
                // The comparison is strict and starts from 0, so devices whose time is 0 are never
                // chosen and the first device wins a tie. For example, times 0, 500 and 500 pick
                // the second device.
                long lastSelectedTimeValue = 0;
                DbDevice lastSelectedDevice = null;
                for (DbDevice device : devices) {
                    if (lastSelectedTimeValue < device.getLastSelectedTime()) {
                        lastSelectedTimeValue = device.getLastSelectedTime();
                        lastSelectedDevice = device;
                    }
                }

                if (lastSelectedDevice != null) {
                    AppDevice reqDevice = null;

                    // Look for the saved TV among the discovered devices
                    if(mDeviceManager != null) {
                        List<AppDevice> deviceList = mDeviceManager.getAccessibleDevices(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                        for (AppDevice device : deviceList) {
                            // Prefers a discovered device already flagged as selected or with the
                            // same serial number, so the restored selection shares the live object
                            // the device manager holds.
                            if ((device.isSelectedDevice()) ||
                                (device.getSerialNumber().equals(lastSelectedDevice.getSerialNumber()))) {
                                // not checking with name, IP addresses can't be part of check
                                reqDevice = device;
                                break;
                            }
                        }
                    } else {
                        TLog.i(LOG, "Device manager is not running, creating local instance");
                    }

                    // When no discovered device matches, a new AppDevice is built from the stored
                    // record.
                    if (reqDevice == null) {
                        TLog.i(LOG, "creating local instance of app device");
                        reqDevice = new AppDevice(lastSelectedDevice);
                    }

                    mSelectedDevice = reqDevice;
                    TLog.i(LOG, "selecting the TV from DB:" + mSelectedDevice.getDbDevice().getDisplayName());
                    // Selected with a second argument of false, unlike setSelectedDevice, and
                    // without writing a new last-selected time.
                    mSelectedDevice.setSelected(true, false);
                    // Asks the manual pairing manager to rescan the restored TV.
                    // AE_TV_SELECTION_CHANGE is then sent without the manual flag.
                    mManualPairingManager.rescanSelectedDevice();
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE);
                } else {
                    TLog.w(LOG, "No device list but still list is given by database");
                }
            } else {
                TLog.i(LOG, "No TV info is in database, will do auto selection of TV");
            }
        } else {
            TLog.i(LOG, "retaining previously selected TV");
        }
    }


    public AmbilightHelper getAmbilightHelper() {
        return mAmbilightHelper;
    }

    public AppDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    public void onServiceStarted(IAppService item) {
        TLog.d(LOG, "onServiceStarted:" + item.getServiceType());
        // The database manager is not in mServices, so its start is recognised by type and used
        // only to restore the selected TV.
        if (item instanceof DatabaseManager) {
            onDatabaseManagerStarted();
            return;
        }

        boolean wifiong = SingletonProxy.isWifiEnabled();

        for (IAppService run : mServices) {
            if (!run.isRunning() && (wifiong || !run.isWifiDependent())) {
                break;
            }
        }
    }

    /**
     * Counts running managers in mServices, so the database manager is not included. Shutdown
     * proceeds only when that count reaches zero.
     */
    public void onServiceStopped(IAppService item) {

        int running = 0;
        for (IAppService run : mServices) {
            if (run.isRunning()) {
                running++;
            }
        }
        TLog.d(LOG, "onServiceStopped:" + item.getServiceType() + " " + running + " managers still running");
        // While any manager is still running, nothing is done.
        if (running > 0) {

        } else {
            // Don't stop the other services
            if (SingletonProxy.getHibernatedActivityCount() > 0) {
                TLog.i(LOG, "onServiceStopped:all service stopped except DatabaseManager. hibernated activity exist");
            } else if (mDatabaseManager.isRunning()) {
                TLog.w(LOG, "onServiceStopped()==> stop DatabaseManager");
                mDatabaseManager.stop();
            } else {
                TLog.e(LOG, "onServiceStopped:all service stopped");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STOPPED);
                stopSelf();
            }
        }
    }

    /**
     * Owns the looper on which every engine event is handled, so the idle, keep-alive and
     * app-message handling below runs serially on this thread.
     */
    private class AppEngineThread extends Thread implements Handler.Callback {
        public AppEngineThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // setup thread to handle messages
            Looper.prepare();
            // The Handler is bound to this thread's looper and uses this object as its callback,
            // so handleMessage runs here.
            Handler mesasgeHandler = new Handler(this);
            mMessageHandler = mesasgeHandler;
            MessagePumpEngine.addAppMessageHandler(mesasgeHandler, MESSAGES);

            TLog.v(LOG, "run()==> 30sec later send KEEP_ALIVE_EVENT");
            // The first keep-alive fires after 30 s. Each one then re-posts itself, logging the
            // app summary every 30 s until the looper quits.
            mesasgeHandler.sendEmptyMessageDelayed(KEEP_ALIVE_EVENT, KEEP_ALIVE_TIMEOUT);

            // Blocks until the looper is quit in onDestroy, after which the subscriptions are
            // removed.
            Looper.loop();
            MessagePumpEngine.removeAppMessageHandler(mesasgeHandler, MESSAGES);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Codes above the MessageID count are the engine's own events. Anything else is
            // converted back to a MessageID.
            if (msg.what > MessagePumpEngine.MessageID.values().length) {
                switch (msg.what) {
                    case IDLE_PAUSE_EVENT: {
                        TLog.i(LOG, "Pause All Services");
                        pauseServices();
                    }
                    break;
                    case IDLE_RUN_EVENT: {
                        TLog.i(LOG, "Stop All Services");
                        // Reached 10 s after unbind unless a rebind or another start request
                        // removed the message.
                        stopAllServices();
                    }
                    break;
                    case KEEP_ALIVE_EVENT: {
                        TLog.i(LOG, "KEEP_ALIVE_EVENT");
                        if (mMessageHandler != null) {
                            mMessageHandler.sendEmptyMessageDelayed(KEEP_ALIVE_EVENT, KEEP_ALIVE_TIMEOUT);
                        }
                        TLog.i(LOG, "Build Info:" + SingletonProxy.getAppSummary());
                    }


                    break;
                    case AE_APP_ENGINE_STARTED: {
                        TLog.i(LOG, "APP_ENGINE_STARTED");
                        startAllServices();
                        // Sets the default language only if none is stored yet, matching onBind.
                        AppEngine.setDeviceLanguage();
                    }
                    break;
                    default:
                        TLog.w(LOG, "unhandled message" + msg.what);
                }

            } else {
                MessagePumpEngine.MessageID msgID = MessagePumpEngine.MessageID.getID(msg.what);
                switch (msgID) {
                    case PM_SCREEN_OFF:
                    case BM_BACKGROUND: {
                        // A running background download suppresses the pause. Otherwise, a pending
                        // pause is replaced so the 5 s delay restarts from the latest message.
                        if (!mBgDownload && mMessageHandler != null) {
                            TLog.i(LOG, "App Engine Pausing delay: " + msgID + " " + IDLE_PAUSE_TIMEOUT);
                            if (mMessageHandler != null) {
                                // Get the previous scheduled pause event and cancel it
                                mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
                                mMessageHandler.sendEmptyMessageDelayed(IDLE_PAUSE_EVENT, IDLE_PAUSE_TIMEOUT);
                            }
                        }
                    }
                    break;
                    case PM_SCREEN_ON:
                    case PM_USER_PRESENT:
                    case BM_FOREGROUND: {
                        TLog.i(LOG, "App Engine Resumed " + msgID);
                        // Resuming also removes any pending pause. The selected TV's EPG source
                        // handler, when the factory returns one, then fetches asynchronously.
                        resumeServices();
                        DeviceFunctions.TvSystemEpgSource handler
                                = DeviceDiversityFactory.getDeviceFunctionEpgSourceHandler(getSelectedDevice());
                        if (handler != null){
                            handler.getAsync();
                        }
                    }

                    break;

                    case RESCAN_DEVICES: {
                        TLog.d(LOG, "RESCAN_DEVICES");
                        forceRescan();
                    }


                    break;
                    case JA_INFRA_SERVICE_READY: {
                        TLog.d(LOG, "JA_INFRA_SERVICE_READY");
                        startAllServices();
                    }

                    break;
                    case ADM_TV_CAPABILITY_ADDED: {
                        // Throws an AssertionError if the message object is not an AppDevice.
                        Assert.assertTrue(LOG, msg.obj instanceof AppDevice);
                        TLog.i(LOG, "ADM_TV_CAPABILITY_ADDED selected : " + mSelectedDevice + " new : " + msg.obj);
                        AppDevice appDevice = (AppDevice) msg.obj;
                        DbDevice dbDevice = appDevice.getDbDevice();
                        // A newly discovered TV is only considered while no TV is selected, so
                        // later discoveries never replace the current selection.
                        if (mSelectedDevice == null) /* first time TV is discovered */
                        {
                            TLog.i(LOG, "first time TV dtected");
                            boolean isDeviceAlreadyPaired = false;
                            if (dbDevice != null) {
                                // Counts as already paired only when the stored authenticator
                                // reports valid credentials. A username of "1", compared ignoring
                                // case, is treated as not paired.
                                DownloadRequestInfo.IAuthenticator auth = dbDevice.getAuthenticator();
                                if (auth != null) {
                                    isDeviceAlreadyPaired = auth.hasValidCredentials();
                                    if (auth.getAuthUsername().equalsIgnoreCase("1")) {
                                        isDeviceAlreadyPaired = false;
                                    }
                                }
                            }
                            if (appDevice.isPairingRequired() && isDeviceAlreadyPaired != true) {
                                TLog.i(LOG, "First TV detected, Pairing required to auto-select the TV:" + appDevice.getDbDevice().getDisplayName());
                                // The pairing request is sent at most once per engine instance,
                                // and only while auto-pairing is enabled.
                                if (isPairingRequestSentAlready != true && mAutoPair) {
                                    isPairingRequestSentAlready = true;
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED,appDevice);
                                }
                            } else {
                                TLog.i(LOG, "First TV detected, auto-selecting the TV:" + appDevice.getDbDevice().getDisplayName());
                                appDevice.getDbDevice().getModelNumber();
                                // Auto-selection passes false, so mIsAutoSelectedTv becomes true
                                // and listeners see a non-manual selection change.
                                setSelectedDevice(appDevice, false);
                            }
                        }
                    }

                    break;
                    case BG_DOWNLOAD_START: {
                        // Stays set until onUnbind, keeping background and screen-off messages
                        // from pausing managers during the download.
                        mBgDownload = true;
                        TLog.i(LOG, "BG_DOWNLOAD_START startAllServices");
                        startAllServices();
                    }

                    break;
                    case NM_WIFI_ENABLED: {
                        TLog.i(LOG, "NM_WIFI_ENABLED startAllServices");
                        startAllServices();
                    }

                    break;
                    case NM_WIFI_DISABLED: {
                        TLog.i(LOG, "wifi disabled,stop wifi dependent services");
                        // Stops only the Wi-Fi-dependent managers, leaving the others running.
                        // NM_WIFI_ENABLED later starts them again through startAllServices.
                        stopWifiServices();
                    }

                    break;
                    case QR_SYSTEM_SUCCESS:
                        // Expects a TVDevice in obj and the grant value in arg1, which is passed
                        // as a decimal string. For example, arg1 1234 gives "1234".
                        TVDevice tvdev = (TVDevice) msg.obj;
                        AppDevice newDevice = new AppDevice(tvdev);
                        newDevice.pairGrantNew(String.valueOf(msg.arg1));

                        break;
                    default:
                        TLog.w(LOG, "unhandled message:" + msgID);
                }

            }
            return true;
        }

        /**
         * Cancels a pending pause and stops every running manager. Each manager's stop may lead
         * back to onServiceStopped.
         */
        private void stopAllServices() {
            TLog.i(LOG, "stopAllServices");
            if (mMessageHandler != null) {
                mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
            }

            boolean somethingTodo = false;

            for (IAppService item : mServices) {
                if (item.isRunning()) {
                    somethingTodo = true;
                    item.stop();
                }
            }

            // With nothing running, AE_ALL_SERVICE_STOPPED is sent directly, because in that case
            // no onServiceStopped call in this class sends it.
            if (!somethingTodo) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.AE_ALL_SERVICE_STOPPED);
            }
        }

        private void stopWifiServices() {
            TLog.i(LOG, "stopWifiServices");

            for (IAppService item : mServices) {
                if (item.isRunning() && item.isWifiDependent()) {
                    item.stop();
                }
            }
        }

        /**
         * Resumes running managers and starts stopped ones without checking Wi-Fi, unlike
         * startAllServices, so Wi-Fi-dependent managers start here even with Wi-Fi off.
         */
        private void resumeServices() {
            TLog.i(LOG, "resumeServices");
            if (mMessageHandler != null) {
                mMessageHandler.removeMessages(IDLE_PAUSE_EVENT);
            }

            for (IAppService item : mServices) {
                if (item.isRunning()) {
                    item.resume();
                } else {
                    item.start();
                }

            }
        }

        /**
         * Calls pause on every manager, whether or not it is running.
         */
        private void pauseServices() {
            TLog.i(LOG, "pauseServices");
            for (IAppService item : mServices) {
                item.pause();
            }
        }
    }

    /**
     * Returned from onBind so bound clients can reach this service instance through getService.
     */
    public class EngineBinder extends Binder {
        public AppEngine getService() {
            return AppEngine.this;
        }
    }
}
