package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is a part of error log functionality which will log application errors in the PTA-xx.
 */
public class LogcatHelper {

    private String PATH_LOGCAT;
    private static LogcatHelper instance;
    private FileOutputStream out = null;
    private boolean mIsWorking = false;

    /**
     * This method is responsible to do initialization of parameters related error logging.
     * @param context
     */
    private LogcatHelper(Context context) {

        // Uses external storage when it is mounted, otherwise the app's private files directory.
        // Both places use a "PTA" subfolder.
        if (android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PTA";
        } else {// if external storage is not mounted, use the files directory of the app
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "PTA";
        }
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            // Creates a new folder if folder doest not exists
            file.mkdirs();
        }


        try {
            // One file per day, named like PTA-yyyy-MM-dd.log. The stream opens in append mode, so
            // a second start on the same day adds to that day's file. If opening fails, out
            // stays null.
            String mLogName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            out = new FileOutputStream(new File(PATH_LOGCAT, "PTA" +"-"+ mLogName + ".log"), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
    }

    /**
     * Only the first call creates the instance. Later calls, even with another Context, are
     * ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
    }

    public static LogcatHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("logcat help not init ever,please init before");
        }
        return instance;
    }

    /**
     * This  method is responsible to write error log to PTA-xx file.
     * @param content
     */
    public void writeToExternalStoragePublic(final byte[] content) {

        // The write runs on a new thread so the caller does not block on file I/O.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (LogcatHelper.this) {
                    if (mIsWorking || out == null) {
                        return;
                    }
                    mIsWorking = true;
                    try {
                        out.write(content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mIsWorking = false;
                    }
                }

            }
        });
        thread.start();


    }
}
