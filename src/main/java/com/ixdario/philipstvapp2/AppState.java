/*
 * Tracks app-wide state. When the app is created it builds the message pump and helper managers
 * and binds to AppInfraService. It then turns base-activity lifecycle callbacks into app-level
 * messages (BM_STARTING, BM_FOREGROUND, BM_BACKGROUND, BM_STOPPING) sent through
 * MessagePumpEngine. Three counters follow started, created and hibernated activities, and
 * mBIsStopping stops duplicate background and stopping messages once the launcher is closing.
 * Service-backed calls reach mAppInfraService only after onServiceConnected has set it; until then
 * they do nothing or fall back to ConnectivityManager scans or fixed defaults.
 */
package com.ixdario.philipstvapp2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.infra.AppDiversityManager;
import com.ixdario.philipstvapp2.infra.AppInfraService;
import com.ixdario.philipstvapp2.infra.LastStatusManager;
import com.ixdario.philipstvapp2.infra.UpgradeManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.PoolByteArray;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Date;
import java.util.Random;

public class AppState implements BaseFragmentActivity.IActivityLifecycleCallbacks, ServiceConnection {

    private static final String LOG = AppState.class.getSimpleName();
    /**
     * 64 KiB backing size for the shared pool returned by getPoolByteArray.
     */
    private static final int PERSISTENT_POOL_SIZE = 64 * 1024;
    private final PoolByteArray mPoolByteArray = new PoolByteArray(PERSISTENT_POOL_SIZE);

    private final MessagePumpEngine mPen = new MessagePumpEngine();
    private final Random mRand = new Random();
    private boolean mIsShowingNotificationMessage = false;
    private boolean mDeveloperMode = false;
    private UpgradeManager mUpgradeManager;
    private AppDiversityManager mDiversityManager;
    private AppInfraService mAppInfraService;
    /**
     * Static so getFirebaseAnalytics needs no instance; it stays null until onAppCreated has run.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    // Counter to determine if App is Foreground or background
    private int mActivityCount = 0;

    // Counter to determine if activity was created or not (onCreate/onDestroy)
    private int mActivityCreatedCount = 0;

    // Counter to determine how much activities are hibernated
    private int mActivityHibernatedCount = 0;

    /**
     * True while the launcher is closing, after a back press or a finishing pause, and cleared by
     * any resume. While set, it blocks BM_BACKGROUND and the BM_STOPPING from destroy, so stopping
     * is reported once.
     */
    private boolean mBIsStopping = false;
    private LastStatusManager mLastStatusManager;

    /**
     * Must run before the managers are used; the getters below return defaults while
     * mUpgradeManager is null. bindService is asynchronous and this object is the
     * ServiceConnection, so mAppInfraService stays null until onServiceConnected arrives.
     */
    public void onAppCreated(Context context) {

        // Set application strict inspection mode
        AppUtils.setStrictMode();

        mPen.init();
        mUpgradeManager = new UpgradeManager();
        mDiversityManager = new AppDiversityManager(context);
        mLastStatusManager = new LastStatusManager();
        context.bindService(new Intent(context, AppInfraService.class), this, Context.BIND_AUTO_CREATE);
        mFirebaseAnalytics=FirebaseAnalytics.getInstance(context);
    }
    public static FirebaseAnalytics getFirebaseAnalytics(){
        return mFirebaseAnalytics;
    }

    /**
     * Reverses onAppCreated: stops the pump and releases the binding made with this same
     * connection object.
     */
    public void onAppTerminated(Context context) {
        mPen.deinit();
        context.unbindService(this);
    }

    public static void onLowMemory() {
        TLog.i(LOG, "onLowMemory");
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_LOW_MEMORY);
    }

    /**
     * The trim level travels as the message's first argument; the second is fixed at 0.
     */
    public static void onTrimMemory(int level) {
        TLog.i(LOG, "onTrimMemory:" + level);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_TRIM_MEMORY, level, 0);
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppInfraService.LocalBinder binder = (AppInfraService.LocalBinder) service;
        if (binder != null) {
            mAppInfraService = binder.getService();
            // Tells listeners that alarm and network calls will now reach the service instead of
            // falling back.
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.JA_INFRA_SERVICE_READY);
            TLog.i(LOG, "Bind to AppInfraService");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // From here the service-backed methods fall back or do nothing until a new connection
        // arrives.
        mAppInfraService = null;
        TLog.i(LOG, "Unbind to AppInfraService");
    }


    @Override
    public void onBaseActivityStarted(Activity activity) {
        // Only the 0→1 step sends BM_FOREGROUND: starting A and then B takes the count to 1 and
        // then 2, but sends one message.
        if (mActivityCount == 0) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.BM_FOREGROUND);
        }
        mActivityCount++;
    }

    @Override
    public void onBaseActivityStopped(Activity activity) {
        // Matching decrement. Stopping A and B takes 2→1→0, and only the last step sends
        // BM_BACKGROUND, unless the launcher is already stopping.
        mActivityCount--;
        if (mActivityCount == 0) {
            if (!mBIsStopping) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.BM_BACKGROUND);
            }
        }
    }

    @Override
    public void onBaseActivityCreated(Activity activity, Bundle savedInstanceState) {
        // BM_STARTING goes out for the first created base activity, including one recreated from
        // saved state. The launch count grows only when there is no saved state, so restores are
        // not counted as launches.
        if (mActivityCreatedCount == 0) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.BM_STARTING);
            // On fresh activity start, increment app launch count
            if(null==savedInstanceState){
                if(null!=mLastStatusManager){
                    mLastStatusManager.incrementAppLaunchCount();
                    TLog.i(LOG, "Application launched "+mLastStatusManager.getAppLaunchCount()+" times");
                }
            }
        }
        // An activity rebuilt from saved state is no longer hibernated. The > 0 guard keeps the
        // count from going negative when no counted destroy came first.
        if (savedInstanceState != null && mActivityHibernatedCount > 0)
            mActivityHibernatedCount--;
        mActivityCreatedCount++;
    }

    @Override
    public void onBaseActivityDestroyed(Activity activity) {
        --mActivityCreatedCount;
        // The last destroyed activity sends BM_STOPPING unless it is only being recreated for a
        // configuration change or the launcher already sent BM_STOPPING from a pause or back
        // press.
        if (mActivityCreatedCount == 0 && !activity.isChangingConfigurations() && !mBIsStopping) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.BM_STOPPING);
        }
        // Destroyed without finishing means the system may recreate it, so it counts as hibernated
        // until onBaseActivityCreated sees its saved state.
        if (!activity.isFinishing())
            mActivityHibernatedCount++;

    }

    @Override
    public void onBaseActivityResumed(Activity activity) {
        // Any resumed activity means the app is not closing after all.
        mBIsStopping = false;
    }

    @Override
    public void onBaseActivityPaused(Activity activity) {
        // The flag is recomputed on every pause, so pausing any other activity clears it; only a
        // finishing JeevesLauncherActivity sets it.
        boolean wasStopping = mBIsStopping;
        mBIsStopping = (activity instanceof JeevesLauncherActivity && activity.isFinishing());
        // Sends only on the false→true change. After a back press has set the flag and sent
        // BM_STOPPING, the finishing pause that follows does not send it again.
        if (mBIsStopping && !wasStopping) {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.BM_STOPPING);
        }
    }

    @Override
    public void onBaseActivityBackPressed(Activity activity) {
        // Back on the launcher counts as closing the app. Setting the flag here makes the later
        // pause and destroy skip their own BM_STOPPING and the stop skip BM_BACKGROUND.
        if (activity instanceof JeevesLauncherActivity) {
            mBIsStopping = true;
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.BM_STOPPING);
        }
    }

    @Override
    public void onBaseActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onBaseActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onBaseActivityUserLeaveHint(Activity activity) {


    }

    public boolean isInForeground() {
        TLog.d(LOG, "isInForeground:" + mActivityCount );
        return mActivityCount > 0;
    }

    /**
     * Returns the created count, not the started count that isInForeground uses.
     */
    public int getActivityCount() {
        return mActivityCreatedCount;
    }
    public int getHibernatedActivityCount() {
        return mActivityHibernatedCount;
    }

    public MessagePumpEngine getPumpEngine() {
        return mPen;
    }

    public static String getMACAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            return wifiInf.getMacAddress(); // Looks like "aa:bb:cc:dd:ee:ff".
        }
        return null;
    }
    /**
     * The result lies in [min, max): min 3 and max 7 give 3 to 6. max must be greater than min,
     * because nextInt rejects a bound of zero or less.
     */
    public int getRand(int min, int max) {
        return mRand.nextInt(max - min) + min;
    }

    public static String getAppDataPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public boolean isShowingNotificationMessage() {
        return mIsShowingNotificationMessage;
    }

    public void setShowingNotificationMessage(boolean isShowingNotificationMessage) {
        this.mIsShowingNotificationMessage = isShowingNotificationMessage;
    }

    public PoolByteArray getPoolByteArray() {
        return mPoolByteArray;
    }

    /**
     * The fallbacks here and below cover calls made before onAppCreated sets mUpgradeManager.
     */
    public String getApplicationVersionName() {
        if (null != mUpgradeManager)
            return mUpgradeManager.getApplicationVersionName();
        else return "1.0.0";//default to avoid crashes
    }

    public String getAppSummary() {
        if (null != mUpgradeManager)
            return mUpgradeManager.getAppSummary();
        else return "";
    }

    /**
     * Without the manager this returns the current time, not a build time.
     */
    public java.util.Date getApplicationBuildDate() {
        if (null != mUpgradeManager)
            return mUpgradeManager.getApplicationBuildDate();
        else return new Date();
    }

    public String getAppPackName() {
        if (null != mUpgradeManager)
            return mUpgradeManager.getAppPackName();
        else return "";
    }
    public String getAppName(){
        if(null!=mUpgradeManager)
            return mUpgradeManager.getAppName();
        else
            return "";
    }

    /**
     * Alarm calls are dropped silently while the service is unbound.
     */
    public void cancelAlarmForReminder(int id) {
        if (null != mAppInfraService)
            mAppInfraService.cancelAlarmForReminder(id);
    }

    public void configureAlarmForWakeUp(long seconds) {
        if(null!=mAppInfraService)
            mAppInfraService.configureAlarmForWakeUp(seconds);
    }

    /**
     * With the service bound, either Wi-Fi enabled or internet available counts as connected.
     * Unbound, it scans connected networks through isHasNetworkEnable.
     */
    public boolean hasInternetConnection() {
        if (null != mAppInfraService)
            return mAppInfraService.isWifiEnabled() || mAppInfraService.hasInternetAvailable();
        else
            return isHasNetworkEnable();
    }

    /**
     * The unbound fallback reports whether a connected Wi-Fi network is found, not whether Wi-Fi
     * is switched on.
     */
    public boolean isWifiEnabled() {
        if (null != mAppInfraService) {
            return mAppInfraService.isWifiEnabled();
        } else {
            return isHasWifiEnable();
        }
    }

    /**
     * Returns true at the first connected network of type Wi-Fi, mobile or Ethernet. Other
     * connected types are skipped and the scan goes on. It uses SingletonProxy's application
     * context, so no activity is needed.
     */
    public static boolean isHasNetworkEnable() {

        ConnectivityManager mConnectivityManager;
        NetworkInfo mNetworkInfo;
        boolean isHasNetWork = false;

        mConnectivityManager = (ConnectivityManager) SingletonProxy.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfos = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfos != null) {
                for (int i = 0; i < mNetworkInfos.length; i++) {
                    if (mNetworkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        mNetworkInfo = mNetworkInfos[i];
                        {
                            if ((mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) ||
                                    (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ||
                                    (mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                                isHasNetWork = true;
                                break;
                            } else
                                isHasNetWork = false;

                        }
                    }
                }
            }
        }
        return isHasNetWork;
    }

    /**
     * The first connected Wi-Fi, mobile or Ethernet network in getAllNetworkInfo order decides the
     * result. Wi-Fi gives true; mobile or Ethernet give false and end the scan, even if a
     * connected Wi-Fi comes later. Other types are skipped, and no match gives false.
     */
    public static boolean isHasWifiEnable() {

        ConnectivityManager mConnectivityManager;
        NetworkInfo mNetworkInfo;
        boolean isHasNetWork = false;

        mConnectivityManager = (ConnectivityManager) SingletonProxy.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfos = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfos != null) {
                for (int i = 0; i < mNetworkInfos.length; i++) {
                    if (mNetworkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        mNetworkInfo = mNetworkInfos[i];
                        {
                            if ((mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                                isHasNetWork = true;
                                break;
                            } else if ((mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                                isHasNetWork = false;
                                break;
                            } else if ((mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                                isHasNetWork = false;
                                break;
                            }

                        }
                    }
                }
            }
        }
        return isHasNetWork;
    }

    /**
     * False until onAppCreated has built the diversity manager.
     */
    public boolean isPhone() {
        return mDiversityManager != null && mDiversityManager.isPhone();
    }

    public void configureAlarmForReminder(int reminderTime, int requestcode, String scID, JeevesLauncherActivity activity, int reminderNotifyTime, String reminderProgramTitle, String reminderChannelName) {
        if (null != mAppInfraService)
            mAppInfraService.configureAlarmForReminder(reminderTime, requestcode, scID, activity, reminderNotifyTime, reminderProgramTitle, reminderChannelName);
    }

    /**
     * Null while the service is unbound.
     */
    public String getWifiSSID() {
        if (null != mAppInfraService)
            return mAppInfraService.getWifiSSID();
        else return null;
    }

}
