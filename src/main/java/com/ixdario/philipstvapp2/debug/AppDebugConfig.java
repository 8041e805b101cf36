/*
 * Each flag is a boolean in the private preferences file named by PREFERENCES_NAME. get reads it
 * with a default of false, so a flag that was never set means off, and set writes it with apply.
 * Every getter reads the preferences again rather than caching, so a change is seen by the next
 * call anywhere in the process. Only setDeveloperMode also sends an app message after storing its
 * value.
 */
package com.ixdario.philipstvapp2.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;

/**
 * Developer switches set from DevInfoDialog. They are kept in their own preferences file, so they
 * survive a restart (the strict-mode ones only take effect at the next start).
 */
public final class AppDebugConfig {

    /**
     * The file name and the keys below are the stored names; renaming one leaves the old value
     * unread, and the flag reads as false.
     */
    private static final String PREFERENCES_NAME = "AppDebugConfig";

    private static final String DEVELOPER_MODE = "developer_mode";
    private static final String STRICT_MODE = "strict_mode";
    private static final String STRICT_MAIN_THREAD_NETWORKING = "strict_main_thread_networking";
    private static final String STRICT_CLOSABLE_LEAK = "strict_closable_leak";
    private static final String STRICT_SQLITE_LEAK = "strict_sqlite_leak";
    private static final String FORCE_TAD_TO_SD = "force_tad_to_sd";
    private static final String DISABLE_TV_DETECTION_VIA_DLNA = "disable_tv_detection_via_dlna";
    private static final String DISABLE_TV_DETECTION_VIA_NSD = "disable_tv_detection_via_nsd";
    private static final String DOWNLOAD_INCREMENTAL_PROGRAM_DATA = "download_incremental_program_data";

    private AppDebugConfig() {
    }

    /**
     * Looked up through SingletonProxy on each call rather than kept in a field.
     */
    private static SharedPreferences preferences() {
        return SingletonProxy.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static boolean get(String key) {
        // False is the default for every flag, so a missing key and a stored false look the same.
        return preferences().getBoolean(key, false);
    }

    private static void set(String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk later, so a get right after
        // set already sees the new value.
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean isDeveloperMode() {
        return get(DEVELOPER_MODE);
    }

    /**
     * The launcher shows or hides its developer log when it gets APP_DEVELOPER_MODE.
     */
    public static void setDeveloperMode(boolean developerMode) {
        set(DEVELOPER_MODE, developerMode);
        // Sent after set, so a receiver that calls isDeveloperMode already reads the new value.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_DEVELOPER_MODE);
    }

    public static boolean isStrictMode() {
        return get(STRICT_MODE);
    }

    public static void setStrictMode(boolean strictMode) {
        set(STRICT_MODE, strictMode);
    }

    public static boolean isStrictMainThreadNetworking() {
        return get(STRICT_MAIN_THREAD_NETWORKING);
    }

    public static void setStrictMainThreadNetworking(boolean strictMainThreadNetworking) {
        set(STRICT_MAIN_THREAD_NETWORKING, strictMainThreadNetworking);
    }

    public static boolean isStrictClosableLeak() {
        return get(STRICT_CLOSABLE_LEAK);
    }

    public static void setStrictClosableLeak(boolean strictClosableLeak) {
        set(STRICT_CLOSABLE_LEAK, strictClosableLeak);
    }

    public static boolean isStrictSqliteLeak() {
        return get(STRICT_SQLITE_LEAK);
    }

    public static void setStrictSqliteLeak(boolean strictSqliteLeak) {
        set(STRICT_SQLITE_LEAK, strictSqliteLeak);
    }

    public static boolean isForceTadToSd() {
        return get(FORCE_TAD_TO_SD);
    }

    public static void setForceTadToSd(boolean forceTadToSd) {
        set(FORCE_TAD_TO_SD, forceTadToSd);
    }

    public static boolean isDisableTvDetectionViaDlna() {
        return get(DISABLE_TV_DETECTION_VIA_DLNA);
    }

    public static void setDisableTvDetectionViaDlna(boolean disable) {
        set(DISABLE_TV_DETECTION_VIA_DLNA, disable);
    }

    public static boolean isDisableTvDetectionViaNsd() {
        return get(DISABLE_TV_DETECTION_VIA_NSD);
    }

    public static void setDisableTvDetectionViaNsd(boolean disable) {
        set(DISABLE_TV_DETECTION_VIA_NSD, disable);
    }

    public static boolean isDownloadIncrementalProgramData() {
        return get(DOWNLOAD_INCREMENTAL_PROGRAM_DATA);
    }

    public static void setDownloadIncrementalProgramData(boolean incremental) {
        set(DOWNLOAD_INCREMENTAL_PROGRAM_DATA, incremental);
    }
}
