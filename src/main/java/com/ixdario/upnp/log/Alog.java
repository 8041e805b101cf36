/*
 * Wraps android.util.Log so that a message is written only in a debug build, and only when
 * Log.isLoggable allows its tag at that level.
 */
package com.ixdario.upnp.log;

import android.util.Log;

import com.ixdario.upnp.BuildConfig;

public final class Alog {

    /**
     * Fixed per build; when it is false, every method returns 0 without logging.
     */
    public static final boolean ENABLE_LOG = BuildConfig.DEBUG;

    private Alog() {
    }

    /**
     * Returns the value Log.d gives back, or 0 when logging is off or the tag is not loggable at
     * DEBUG. The other methods follow the same pattern at their own level.
     */
    public static int d(String tag, String msg) {
        int i = 0;
        if (ENABLE_LOG) {
            if (Log.isLoggable(tag, Log.DEBUG))
                i = Log.d(tag, msg);
        }
        return i;
    }

    public static int i(String tag, String msg) {
        int i = 0;
        if (ENABLE_LOG) {
            if (Log.isLoggable(tag, Log.INFO))
                i = Log.i(tag, msg);
        }
        return i;
    }

    public static int e(String tag, String msg) {
        int i = 0;
        if (ENABLE_LOG) {
            if (Log.isLoggable(tag, Log.ERROR))
                i = Log.e(tag, msg);
        }
        return i;
    }

    public static int v(String tag, String msg) {
        int i = 0;
        if (ENABLE_LOG) {
            if (Log.isLoggable(tag, Log.VERBOSE))
                i = Log.v(tag, msg);
        }
        return i;
    }

    public static int w(String tag, String msg) {
        int i = 0;
        if (ENABLE_LOG) {
            if (Log.isLoggable(tag, Log.WARN))
                i = Log.w(tag, msg);
        }
        return i;
    }

}
