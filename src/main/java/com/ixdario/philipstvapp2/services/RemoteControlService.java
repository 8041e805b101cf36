/*
 * Runs as a started, non-bindable service that sends remote-control keys or numbers to the TV held
 * in mDbDevice. Each start intent becomes one task on a single worker thread, so sends are handed
 * off one at a time in arrival order; that same thread first reads the device from a file, and
 * UPDATE_DB_DEVICE messages from MessagePumpEngine replace it later. On Android O and later it
 * posts a notification and enters the foreground on every create and start call.
 */
package com.ixdario.philipstvapp2.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Remote Control Service
 */
public class RemoteControlService extends Service implements
        DeviceFunctions.TvInputKey.TvInputKeyCallback,
        Handler.Callback {

    private static final String LOG = "RemoteControlService";

    /**
     * The same array registers and unregisters mHandler, so both calls cover the same IDs.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.UPDATE_DB_DEVICE
    };

    public static final String CHANNEL_ID_STRING = "RemoteControlService";

    /**
     * Intent extra holding a serialized RcKeys value; it is checked before RC_NUMBER.
     */
    public static final String RC_KEY = "rckey";

    /**
     * Intent extra holding a number to press; 0, the default when absent, means no number.
     */
    public static final String RC_NUMBER = "number";

    /**
     * Null until the worker has read it from file, then replaced by each UPDATE_DB_DEVICE message.
     */
    private DbDevice mDbDevice;

    private ExecutorService mThreadPool = null;

    /**
     * Built while the service is constructed on the main thread, so messages are handled there
     * through this class's handleMessage.
     */
    private Handler mHandler = new Handler(this);

    @Override
    public IBinder onBind(Intent intent) {
        // not bindable
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prepareStartFrogeground();
        TLog.d(LOG, "onCreate()");
        // Core size 0 and maximum 1 give at most one worker thread, which ends after 60 seconds
        // idle; tasks wait in a FIFO queue of 1024, and once it is full submit throws
        // RejectedExecutionException.
        mThreadPool = new ThreadPoolExecutor(
                0, 1, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1024));
        // Read on the worker, so it finishes before the first key from onStartCommand is sent.
        if (mDbDevice == null) {
            mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    mDbDevice = AppUtils.getDbDeviceObjFromFile(getApplicationContext(), "dbdeviceobj.bin");
                }
            });
        }
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
    }

    @Override
    public void onDestroy() {
        TLog.d(LOG, "onDestroy()");
        stopForeground(true);
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        // shutdownNow interrupts a running send and discards queued ones that have not started.
        mThreadPool.shutdownNow();
        mThreadPool = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated on each start so the service enters the foreground every time, not only on
        // creation.
        prepareStartFrogeground();
        try {
            // Requests are sent one by one on a single worker thread
            mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    // The intent is read inside the task, after earlier tasks, including the
                    // device file read, have finished.
                    DeviceFunctions.TvInputKey.RcKeys rcKey =
                            (DeviceFunctions.TvInputKey.RcKeys) intent.getSerializableExtra(RC_KEY);
                    int rcNumber = intent.getIntExtra(RC_NUMBER, 0);
                    // A key wins over a number; if neither is present, or the number is 0, the
                    // intent does nothing.
                    if (rcKey != null )
                    {
                        TLog.d(LOG, "RCKEY  : DbDevice= " + rcKey.getRCKey() + ":" + mDbDevice);
                        sendRCKey(rcKey);
                    }
                    else if (rcNumber != 0) {
                        sendRCNumber(rcNumber);
                    }
                }
            });
        } catch (RejectedExecutionException uoe) {
            TLog.w(LOG, "RejectedExecutionException:" + uoe.getMessage());
        }
        return START_NOT_STICKY;
    }

    private void prepareStartFrogeground() {
        // Foreground service initializing changes after Oreo
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (AppEngine.getInstance() != null)) {
            NotificationManager notificationManager =
                    (NotificationManager) AppEngine.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING,
                    "PTA 2.0", NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(channel);
            Intent appIntent = new Intent(getApplicationContext(), JeevesLauncherActivity.class);
            PendingIntent appPendingIntent = null;
            // Android S and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE
            // is set there; older versions take 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                appPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        appIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                appPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        appIntent, 0);
            }
            Notification.Builder displayBuilder = new Notification.Builder(getApplicationContext(),
                    CHANNEL_ID_STRING);
            Notification notification = displayBuilder.setContentIntent(appPendingIntent)
                    .setSmallIcon(R.mipmap.app_icon_white)
                    .setContentText("Click to start controlling your Philips TV Remote")
                    .setAutoCancel(true).build();
            // Fixed id 1, so repeated calls update the same notification.
            startForeground(1, notification);
        }
    }

    /**
     * Using RC key
     * @param rmKey button to click on TV
     */
    private void sendRCKey(DeviceFunctions.TvInputKey.RcKeys rmKey) {
        // When the factory finds no key sender for mDbDevice, the key is dropped without notice;
        // this service receives the result callbacks, which ignore them.
        DeviceFunctions.TvInputKey tvInputKey = DeviceDiversityFactory.getDeviceFunctionInputKey(mDbDevice, this);
        if (tvInputKey != null) {
            tvInputKey.setAsync(rmKey);
        }
    }

    /**
     * Using RC number to press numbers of remote
     * @param rcnumber number to press on remote
     */
    private void sendRCNumber(int rcnumber) {
        DeviceFunctions.TvInputKey deviceKey = DeviceDiversityFactory.getDeviceFunctionInputKey(mDbDevice, this);
        if(deviceKey != null) {
            deviceKey.setAsync(rcnumber);
        }
    }


    // --- TvInputKeyCallback methods ---
    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any payload that is not a DbDevice, null included, leaves the current device unchanged.
        if (MessagePumpEngine.MessageID.getID(msg.what) == MessagePumpEngine.MessageID.UPDATE_DB_DEVICE) {
            if(msg.obj instanceof  DbDevice) {
                TLog.i(LOG, "updating DbDevice ...");
                mDbDevice = (DbDevice)msg.obj;
            }
            else {
                TLog.w(LOG, "received device is null");
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }
}
