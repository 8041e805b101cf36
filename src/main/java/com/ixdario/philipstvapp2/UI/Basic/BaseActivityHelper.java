package com.ixdario.philipstvapp2.UI.Basic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Base Activity helper for theme
 */
public class BaseActivityHelper {
    /**
     * Uses BaseActivity's name, so these logs appear under the same tag as BaseActivity.
     */
    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final String DAY_MODE = "DAY_MODE";

    private BaseActivityHelper() {
    }

    private static int getNightMode(Context context) {
        TLog.d(TAG, "getNightMode()");
        SharedPreferences sharedPreferences = context.getSharedPreferences(DAY_MODE,
                Context.MODE_PRIVATE);
        // Preferences file and key are both DAY_MODE. With nothing stored, this defaults to
        // MODE_NIGHT_NO, so a fresh install starts in light mode.
        return sharedPreferences.getInt(DAY_MODE, AppCompatDelegate.MODE_NIGHT_NO);
    }

    private static void setNightMode(Context context, int mode) {
        TLog.d(TAG, "setNightMode(): " + mode);
        context.getSharedPreferences(DAY_MODE, Context.MODE_PRIVATE).edit()
                .putInt(DAY_MODE, mode).apply();
    }

    private static void applyDayMode(Context context) {
        TLog.d(TAG, "applyDayMode()");
        AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_NO);
        setNightMode(context, AppCompatDelegate.MODE_NIGHT_NO);
    }

    private static void applyNightMode(Context context) {
        TLog.d(TAG, "applyNightMode()");
        AppCompatDelegate.setDefaultNightMode(
                AppCompatDelegate.MODE_NIGHT_YES);
        setNightMode(context, AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Method for getting the current mode
     *
     * @param context context used to read the stored mode
     * @return true if dark mode is active
     */
    public static boolean isDarkMode(Context context) {
        int nightMode = getNightMode(context);
        // Follow-system is resolved from the current configuration. The setters in this class only
        // ever store NO or YES.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            int currentNightMode = (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK);
            return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        } else {
            return nightMode == AppCompatDelegate.MODE_NIGHT_YES;
        }
    }

    /**
     * Static method for changing the mode
     *
     * @param activity {@link Activity} which wants to change mode
     */
    public static void toggleDarkMode(Activity activity) {
        if (isDarkMode(activity)) {
            TLog.d(TAG, "toggle mode to day mode");
            applyDayMode(activity);
        } else {
            TLog.d(TAG, "toggle mode to night mode");
            applyNightMode(activity);
        }
        // Recreated so the newly stored mode takes effect on this screen right away.
        activity.recreate();
    }

    /**
     * Static method for applying selected dark mode
     *
     * @param activity {@link Activity} which wants to change mode
     */
    public static void applyDarkMode(Activity activity) {
        // Re-applies the current mode without toggling. A stored follow-system value is replaced
        // by an explicit YES or NO here.
        if (isDarkMode(activity)) {
            TLog.d(TAG, "toggle mode to day mode");
            applyNightMode(activity);
        } else {
            TLog.d(TAG, "toggle mode to night mode");
            applyDayMode(activity);
        }
    }
}
