package com.ixdario.philipstvapp2.TVEngine.Utils;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

/**
 * An Helper class That fwd the LOG.
 *
 */
public final class TLog {

    /**
     * Static helpers only; never instantiated.
     */
    private TLog() {

    }

    /**
     * Enable the Logging With all the priorities.
     */
    public static final int MAX_LOG_LEVEL = Log.VERBOSE;
    /**
     * Prefixed to every tag so this app's lines can be filtered together, e.g. tag "Net" is logged
     * as "[PTA3.0]Net".
     */
    private static final String PROJ_VERSION = "[PTA3.0]";

    public static final boolean ENABLE_LOG =true;

    /**
     * Every method forwards directly to android.util.Log and returns its result; d also shows the
     * line in the developer-mode view (setDevelText). ENABLE_LOG and MAX_LOG_LEVEL are not checked
     * here.
     */
    public static int d(final String tag, final String msg) {
        appendDevelText(tag, msg);
        return Log.d(PROJ_VERSION+tag, msg);
    }

    public static int d(final String tag, final String msg, final Throwable tr) {
        return Log.d(PROJ_VERSION+tag, msg, tr);
    }

    public static int e(final String tag, final String msg) {

        return Log.e(PROJ_VERSION+tag, msg);
    }

    public static int e(final String tag, final String msg, final Throwable tr) {
        return Log.e(PROJ_VERSION+tag, msg, tr);
    }

    public static int i(final String tag, final String msg) {
        return Log.i(PROJ_VERSION+tag, msg);
    }

    public static int i(final String tag, final String msg, final Throwable tr) {
        return Log.i(PROJ_VERSION+tag, msg, tr);
    }

    public static int v(final String tag, final String msg) {
        return android.util.Log.v(PROJ_VERSION+tag, msg);
    }

    public static int v(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.v(PROJ_VERSION+tag, msg, tr);
    }

    public static int w(final String tag, final Throwable tr) {
        return android.util.Log.w(PROJ_VERSION+tag, tr);
    }

    public static int w(final String tag, final String msg, final Throwable tr) {
        return android.util.Log.w(PROJ_VERSION+tag, msg, tr);
    }

    public static int w(String mTag, String mMessage) {
        return Log.w(PROJ_VERSION+mTag, mMessage);
    }

    private static volatile Activity sDevelActivity;
    private static volatile TextView sDevelText;

    /**
     * Developer mode: debug lines (d) are also shown in the given view of the activity. (null, null)
     * detaches it.
     */
    public static synchronized void setDevelText(final Activity activity, final TextView textView) {
        sDevelActivity = activity;
        sDevelText = textView;
    }

    private static void appendDevelText(final String tag, final String msg) {
        final Activity activity = sDevelActivity;
        final TextView textView = sDevelText;
        if (activity == null || textView == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.append(tag + ": " + msg + "\n");
            }
        });
    }
}
