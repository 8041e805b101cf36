package com.ixdario.philipstvapp2.UIUtils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the stack of live activities and tells when the app comes to the foreground or goes to
 * the background. The first start counts as a background-to-foreground change.
 */
public class AppManager {
    private static final String TAG = AppManager.class.getSimpleName();

    /**
     * Set before a screen change that stops and starts the app's activities on purpose (theme
     * recreate, the no-Wi-Fi page): the next return to the foreground is then not counted.
     */
    public static boolean switchDarkStatus = false;

    private static AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<>();
    private APP_CHANGE_STATES states = APP_CHANGE_STATES.NA;
    private int startedCount = 0;

    public enum APP_CHANGE_STATES {
        NA,
        BG_2_FG,
        FG_2_BG
    }

    public interface AppStatusListener {
        void entryForeground();

        void entryBackground();
    }

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public static void init(Application application, AppStatusListener listener) {
        // A new process starts with an empty stack.
        instance = new AppManager();
        switchDarkStatus = false;
        final AppManager manager = instance;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                manager.activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                manager.startedCount++;
                if (manager.startedCount == 1) {
                    if (switchDarkStatus) {
                        switchDarkStatus = false;
                    } else {
                        TLog.d(TAG, "background to foreground");
                        manager.states = APP_CHANGE_STATES.BG_2_FG;
                        if (listener != null) {
                            listener.entryForeground();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                manager.startedCount--;
                if (manager.startedCount == 0) {
                    TLog.d(TAG, "foreground to background");
                    manager.states = APP_CHANGE_STATES.FG_2_BG;
                    if (listener != null) {
                        listener.entryBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                manager.activityStack.remove(activity);
            }
        });
    }

    /**
     * The activity created last among the live ones, or null when none is alive.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public boolean isActivityInStack(String simpleName) {
        for (Activity activity : activityStack) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    public APP_CHANGE_STATES getStates() {
        return states;
    }

    public void setStates(APP_CHANGE_STATES states) {
        this.states = states;
    }
}
