package com.ixdario.philipstvapp2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.utils.DummySharedPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.PoolByteArray;

import java.util.Date;
import java.util.Random;

/**
 * SingletonProxy class provides global static access to AppState.
 */
@SuppressWarnings ("WeakerAccess")
public class SingletonProxy
{
    /* Helper to handle activity callbacks */
    private static final BaseFragmentActivity.IActivityLifecycleCallbacks ACTIVITY_LIFECYCLE_CB = new DummyActivityLifecycleCb();
    private static Context mAppContext;
    /* AppState instance - one per application */
    private static AppState mAppState;

    private SingletonProxy()
    {
    }

    // The context is stored before AppState is built, and mAppState is assigned before its
    // onAppCreated runs. Proxy calls made during that hook therefore reach the new instance, not
    // the fallbacks.
    static void onAppCreated(Context context)
    {
        mAppContext = context;
        mAppState = new AppState();
        mAppState.onAppCreated(context);
    }

    /**
     * Termination method for application.
     *
     * @param context Context which handle termination.
     */
    public static void onAppTerminated(Context context)
    {
        // This can be called before any create or more than once. Both fields are cleared
        // afterwards, so every getter falls back to its default value.
        if (mAppState != null)
        {
            mAppState.onAppTerminated(context);
        }

        /* Drop singleton */
        mAppState = null;
        mAppContext = null;
    }

    /**
     * Event handler for low memory message from system.
     */
    public static void onLowMemory()
    {
        if (mAppState != null)
        {
            // AppState.onLowMemory is static. The null check only limits it to the time an
            // AppState exists.
            AppState.onLowMemory();
        }
    }

    /**
     * Event handler for trim memory signal from system.
     *
     * @param level Memory state code as defined in TRIM_MEMORY_* constants
     */
    public static void onTrimMemory(int level)
    {
        if (mAppState != null)
        {
            AppState.onTrimMemory(level);
        }
    }

    /**
     * Retrieves application's context.
     *
     * @return Application level context. If application has not been created, null value is returned.
     */
    public static Context getAppContext()
    {
        return mAppContext;
    }

    /**
     * Retrieves activity lifecycle callback singleton.
     */
    public static BaseFragmentActivity.IActivityLifecycleCallbacks getLifecycleCb()
    {
        // When there is no AppState, a no-op callback object is returned, so callers never receive
        // null.
        return (mAppState != null) ? mAppState : ACTIVITY_LIFECYCLE_CB;
    }

    /**
     * Checks whether Phone App is currently in foreground.
     *
     * @return true if application is in foreground; false otherwise.
     */
    public static boolean isInForeground()
    {
        // Without an AppState the app is reported as in the foreground. This matches
        // getActivityCount reporting one activity.
        return mAppState == null || mAppState.isInForeground();
    }

    /**
     * Retrieves count of running activities.
     *
     * @return Running activities count.
     */
    public static int getActivityCount()
    {
        return (mAppState != null) ? mAppState.getActivityCount() : 1;
    }

    /**
     * Retrieves count of running activities that are hibernated.
     */
    public static int getHibernatedActivityCount()
    {
        return (mAppState != null) ? mAppState.getHibernatedActivityCount() : 0;
    }

    /**
     * Retrieves reference to MessagePumpEngine.
     */
    public static MessagePumpEngine getPumpEngine()
    {
        // This is the only getter here that can return null on the fallback path, so callers must
        // check the result.
        return (mAppState != null) ? mAppState.getPumpEngine() : null;
    }

    /**
     * Retrieves a random value between min and max.
     */
    public static int getRand(int min, int max)
    {
        // The fallback yields min inclusive to max exclusive; for example, min 5 and max 10 give
        // 5..9. max must exceed min, or Random.nextInt throws IllegalArgumentException. max - min
        // must also fit in an int.
        return (mAppState != null) ? mAppState.getRand(min, max) : (new Random()).nextInt(max - min) + min;
    }

    /**
     * Checks whether notification message is being displayed.
     *
     * @return true if notification is displayed.
     */
    public static boolean isShowingNotificationMessage()
    {
        return mAppState != null && mAppState.isShowingNotificationMessage();
    }

    /**
     * Sets state that indicates whether notification message is being displayed.
     */
    public static void setShowingNotificationMessage(boolean val)
    {
        if (mAppState != null)
        {
            mAppState.setShowingNotificationMessage(val);
        }
    }

    /**
     * Retrieves device's Wifi MAC Address
     *
     * @return MAC Address, or null if cannot be determined
     */
    public static String getMACAddress()
    {
        // This depends only on the context, so it still works before AppState exists.
        return (mAppContext != null) ? AppState.getMACAddress(mAppContext) : null;
    }

    /**
     * Retrieves location where application stores its data
     *
     * @return path to application's data folder or null if not available
     */
    public static String getAppDataPath()
    {
        return (mAppContext != null) ? AppState.getAppDataPath(mAppContext) : null;
    }

    /**
     * Retrieves version name of the phone APK
     *
     * @return Version of the APK
     */
    public static String getApplicationVersionName()
    {
        // The string getters never return null; they fall back to "1.0" or "".
        return (mAppState != null) ? mAppState.getApplicationVersionName() : "1.0";
    }

    /**
     * Retrieves Summary of the phone APK
     *
     * @return Summary of the APK
     */
    public static String getAppSummary()
    {
        return (mAppState != null) ? mAppState.getAppSummary() : "";
    }

    /**
     * Retrieves Package Name of the phone APK
     *
     * @return Package name of the APK
     */
    public static String getAppPackName()
    {
        return (mAppState != null) ? mAppState.getAppPackName() : "";
    }

    /**
     * Retrieves Application name
     *
     * @return Application name
     */
    public static String getAppName()
    {
        return (mAppState != null) ? mAppState.getAppName() : "";
    }

    /**
     * Retrieves application build date.
     */
    public static Date getApplicationBuildDate()
    {
        // Without an AppState the current time is returned, not a build time.
        return (mAppState != null) ? mAppState.getApplicationBuildDate() : (new Date());
    }

    /**
     * Retrieves SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(String name, int mode)
    {
        // This is never null. Without a context, a DummySharedPreferences is returned instead.
        return (mAppContext != null) ? mAppContext.getSharedPreferences(name, mode) : new DummySharedPreferences();
    }

    /**
     * Retrieves PoolByteArray
     */
    public static PoolByteArray getPoolByteArray()
    {
        // Without an AppState, each call creates a new pool, so separate callers share nothing.
        return (mAppState != null) ? mAppState.getPoolByteArray() : new PoolByteArray(1024);
    }

    public static void cancelAlarmForReminder(int reminderId)
    {
        // The alarm and reminder calls below are silently ignored while no AppState exists.
        if (null != mAppState)
        {
            mAppState.cancelAlarmForReminder(reminderId);
        }
    }

    public static void configureAlarmForWakeUp(long timeInMillis)
    {
        if (null != mAppState)
        {
            mAppState.configureAlarmForWakeUp(timeInMillis);
        }
    }


    public static boolean hasInternetConnection()
    {
        // These connectivity checks report false when no AppState exists.
        return null != mAppState && mAppState.hasInternetConnection();
    }

    public static boolean isWifiEnabled()
    {
        return (null != mAppState && mAppState.isWifiEnabled());
    }

    public static boolean isPhone()
    {
        return (null != mAppState && mAppState.isPhone());
    }

    public static void configureAlarmForReminder(int reminderTime, int requestcode, String scID, JeevesLauncherActivity activity,int reminderNotifyTime, String reminderProgramTitle, String reminderChannelName)
    {
        if (mAppState != null)
        {
            mAppState.configureAlarmForReminder(reminderTime, requestcode, scID, activity, reminderNotifyTime, reminderProgramTitle, reminderChannelName);
        }
    }

    public static String getWifiSSID()
    {
        if (mAppState != null)
            return mAppState.getWifiSSID();

        return null;
    }


    // This is a no-op listener handed out by getLifecycleCb while no AppState exists.
    private static class DummyActivityLifecycleCb implements BaseFragmentActivity.IActivityLifecycleCallbacks
    {
        @Override
        public void onBaseActivityStarted(Activity activity)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityStopped(Activity activity)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityBackPressed(Activity activity)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityDestroyed(Activity activity)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityPaused(Activity activity)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityResumed(Activity activity)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityRestoreInstanceState(Activity _activity, Bundle state)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivitySaveInstanceState(Activity _activity, Bundle state)
        {
            /* Do nothing */
        }

        @Override
        public void onBaseActivityUserLeaveHint(Activity _activity)
        {
            /* Do nothing */
        }
    }
}
