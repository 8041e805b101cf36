package com.ixdario.philipstvapp2.json;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatHelper {
    private static LogcatHelper instance = null;
    private String PATH_LOGCAT = null;
    private FileOutputStream out = null;
    private boolean mIsWorking = false;

    private LogcatHelper(Context context) {
        // External storage is used when mounted; otherwise the app's internal files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PTA";
        } else {
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "PTA";
        }
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // The file name comes from the day the instance is created, in yyyy-MM-dd. It is
            // opened in append mode, so an existing file for that day is added to.
            String logFileName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            out = new FileOutputStream(new File(PATH_LOGCAT, "PTA-" + logFileName + ".log"), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context)//must be called before used
    {
        // Only the first init takes effect. Later contexts are ignored.
        if (instance == null) {
            instance = new LogcatHelper(context);
        }

    }

    public static LogcatHelper getInstance() {
        if (instance == null)
            throw new RuntimeException("logcat help not init ever,please init before");
        return instance;
    }


    public void writeToExternalStoragePublic(final byte[] content) {
        Thread r = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A write that starts while another is running is dropped. The stream stays
                    // open for the next write.
                    synchronized (LogcatHelper.this) {
                        if(mIsWorking || out == null)
                            return;

                        mIsWorking = true;
                    }
                    out.write(content);
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synchronized (LogcatHelper.this) {
                    mIsWorking = false;
                }
            }
        });
        r.start();
    }

}
