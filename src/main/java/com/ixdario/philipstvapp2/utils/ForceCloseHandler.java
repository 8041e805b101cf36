/*
 * Catches crashes for the whole process. init installs the singleton as the default
 * uncaught-exception handler and keeps the previous one. On a crash, uncaughtException writes a
 * report to a timestamped text file under PTAcrash on external storage, then passes the exception
 * on to the previous handler. The report holds the package version, device model, SDK level and
 * product, plus the stack trace.
 */
package com.ixdario.philipstvapp2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ForceCloseHandler implements Thread.UncaughtExceptionHandler {
    @SuppressLint("StaticFieldLeak")
    private static ForceCloseHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private static final String LOG = "ForceClose";

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ForceCloseHandler getInstance() {
        TLog.w(LOG, "get ForceCloseHandler");
        if (instance == null) {
            instance = new ForceCloseHandler();
        }
        return instance;
    }

    public void init(final Context context) {
        TLog.w(LOG, "init()");
        // Every call replaces the context used for reports. The handler is installed only while no
        // previous handler has been captured, so later calls do not chain it onto itself.
        this.context = context;

        if (mDefaultHandler == null) {
            TLog.w(LOG, "init()==> new mDefaultHandler ");
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(ForceCloseHandler.this);
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // The report is written before delegating because on Android the default handler ends the
        // process.
        savaInfoToSD(context, ex);
        TLog.w(LOG, "uncaughtException()==> ex: " + ex);
        TLog.w(LOG, "uncaughtException()==> mDefaultHandler: " + mDefaultHandler);
        // If no earlier handler was captured, the exception stops here after being saved and
        // logged.
        if (ex != null && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private static String savaInfoToSD(final Context context, final Throwable throwable) {
        TLog.w(LOG, "savaInfoToSD()");
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : obtainSimpleInfo(context).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key).append(" = ").append(value).append("\n");
        }

        sb.append(obtainExceptionInfo(throwable));

        String fileName = null;


        // Nothing is written when external storage is not mounted, and fileName then stays null.
        if (Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED) ) {

            String path = Environment.getExternalStorageDirectory().getPath().toString() + "/";
            File dir = new File(path + "PTAcrash" + File.separator);
            if (!dir.exists()) {
                dir.mkdir();
            }
            TLog.w(LOG, "Path: " + dir.toString());
            File[] files = dir.listFiles();
            // Rotation is all or nothing. With 21 files present, every one is deleted before the
            // new report is written, leaving one file; with 20 or fewer, nothing is removed.
            if (files != null && files.length > 20) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }

            FileOutputStream fos = null;
            try {
                // Names come from the current time to the second, so two reports in the same
                // second share a name and the later one replaces the earlier.
                fileName = dir.toString() + File.separator + paserTime(System.currentTimeMillis()) + ".txt";
                TLog.w(LOG, "fileName: " + fileName);
                fos = new FileOutputStream(fileName);
                // The text is encoded with the platform default charset.
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
                TLog.w(LOG, "savaInfoToSD() close");
            } catch (Exception e) {
                e.printStackTrace();
                TLog.e(LOG, "savaInfoToSD(): " + e.toString());
            } finally {
                // Closes the stream again when the write failed before the close inside the try
                // block. A second close on a closed stream does nothing.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return fileName;
    }

    private static String paserTime(final long timeInMills) {
        // Sets the process-wide default time zone to Asia/Shanghai before formatting. The file
        // name shows that zone's time, and any later use of the default zone in the process sees
        // it too.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        String times = format.format(new Date(timeInMills));

        return times;
    }

    /**
     * Captures the whole printStackTrace output, causes included, as one string.
     */
    private static String obtainExceptionInfo(final Throwable throwable) {
        StringWriter mStringWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
        throwable.printStackTrace(mPrintWriter);
        mPrintWriter.close();

        return mStringWriter.toString();
    }

    /**
     * HashMap keeps no fixed order, so the key = value lines can appear in any order in a report.
     */
    private static HashMap<String, String> obtainSimpleInfo(final Context context) {
        HashMap<String, String> map = new HashMap<>();
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        map.put("versionName", mPackageInfo.versionName);
        map.put("versionCode", "" + mPackageInfo.versionCode);
        map.put("MODEL", "" + Build.MODEL);
        map.put("SDK_INT", "" + Build.VERSION.SDK_INT);
        map.put("PRODUCT", "" + Build.PRODUCT);

        return map;
    }

}
