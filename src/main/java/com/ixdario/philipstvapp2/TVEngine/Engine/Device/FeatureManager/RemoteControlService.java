/*
 * Runs as an Android Service that sends remote-control keys or numbers to the saved TV, one
 * command per start intent. All work goes through a single-worker executor. onCreate queues the
 * load of the target DbDevice from a file, and each onStartCommand queues a task that reads the
 * intent and passes the command to the device's input-key function. UPDATE_DB_DEVICE messages from
 * MessagePumpEngine can later replace the target; they are handled on mHandler. onDestroy
 * unregisters the handler and shuts the executor down.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteControlService extends Service implements DeviceFunctions.TvInputKey.TvInputKeyCallback,Handler.Callback {
    private static final String LOG = "RemoteControlService";
    public static final String CHANNEL_ID_STRING = "RemoteControlService";
    /**
     * Intent extras read by onStartCommand: RC_KEY holds a serializable RcKeys value and RC_NUMBER
     * holds an int.
     */
    public static final String RC_NUMBER = "number";
    public static final String RC_KEY = "rckey";


    /**
     * The target TV. The loader task on the worker writes it, and so does handleMessage; it stays
     * null until the file has been read.
     */
    private DbDevice mDbDevice;
    private ExecutorService mThreadPool = null;
    private Handler mHandler = new Handler(this);
    private static final MessagePumpEngine.MessageID[] MESSAGES= {MessagePumpEngine.MessageID.UPDATE_DB_DEVICE};

    @Override
    public void onCreate() {
        super.onCreate();
        TLog.d(LOG, "onCreate()");

        // Zero core threads and a maximum of one give at most one worker, which stops after 60 s
        // idle. Tasks run one at a time in queue order, with up to 1024 waiting. That order is
        // what puts the file load ahead of any command.
        mThreadPool = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(1024));

        // The target device is read from "dbdeviceobj.bin" on the worker when the service is
        // created, ahead of any command.
        if (mDbDevice == null) {
            mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    mDbDevice = AppUtils.getDbDeviceObjFromFile(
                            RemoteControlService.this.getApplicationContext(), "dbdeviceobj.bin");
                }
            });
        }
        MessagePumpEngine.addAppMessageHandler(mHandler,MESSAGES);
    }

    @Override
    public void onDestroy() {
        TLog.d(LOG, "onDestroy()");
        MessagePumpEngine.removeAppMessageHandler(mHandler,MESSAGES);
        mThreadPool.shutdownNow();
        mThreadPool = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try{
            // Submission throws RejectedExecutionException when the 1024-slot queue is full. The
            // command is then logged and dropped.
            mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    DeviceFunctions.TvInputKey.RcKeys event = null;
                    event = (DeviceFunctions.TvInputKey.RcKeys) intent.getSerializableExtra(RC_KEY);
                    int number = intent.getIntExtra(RemoteControlService.RC_NUMBER, 0);
                    // A key extra takes precedence over a number. A number of 0 equals the
                    // missing-extra default, so it is never sent.
                    if (event != null) {
                        TLog.d(LOG, "RCKEY  : DbDevice= " + event.getRCKey() + ":" + mDbDevice);
                        sendRCKey(event);
                    } else if (number != 0) {
                        sendRCNumber(number);
                    }
                }
            });

        }catch(RejectedExecutionException e){
            TLog.w(LOG, "RejectedExecutionException:" + e.getMessage());
        }

        // With START_NOT_STICKY, a killed process is not restarted just to deliver commands again.
        return START_NOT_STICKY;
    }

    private void sendRCKey(DeviceFunctions.TvInputKey.RcKeys key) {
        // A new input-key function is obtained for each command from the current mDbDevice. A null
        // result drops the command.
        DeviceFunctions.TvInputKey rcKey = DeviceDiversityFactory.getDeviceFunctionInputKey(mDbDevice, this);
        if (rcKey != null) {
            rcKey.setAsync(key);
        }
    }

    private void sendRCNumber(int number) {
        DeviceFunctions.TvInputKey rcKey= DeviceDiversityFactory.getDeviceFunctionInputKey(mDbDevice, this);
        if (rcKey != null){
            rcKey.setAsync(number);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        MessagePumpEngine.MessageID messageType = MessagePumpEngine.MessageID.getID(msg.what);

        if (messageType == MessagePumpEngine.MessageID.UPDATE_DB_DEVICE) {
            // A message whose object is not a DbDevice, null included, leaves the current target
            // unchanged.
            if (msg.obj instanceof DbDevice) {
                TLog.i(LOG, "updating DbDevice ...");
                mDbDevice = (DbDevice) msg.obj;

            } else {
                TLog.w(LOG, "received device is null");
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start intents.
        return null;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int mError) {

    }
}
