/*
 * Runs an Android bound service that tracks whether each known TV answers on the JSON port.
 * onCreate publishes the instance statically and starts a polling thread. Every four seconds that
 * thread submits one check per device in the AppEngine device manager to a four-thread pool, and
 * each check is a two-second TCP connect. updateTVPowerState changes a device's online flag and
 * sends a MessagePumpEngine message only when the state flips. onDestroy clears the static
 * instance, which ends the polling loop on its next pass, and shuts the pool.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TvConnectionManager extends Service {

    private static final String TAG = "TvConnectionManager";

    public static final String TV_CONNECTION_MANAGER = "TvConnectionManager";

    private static TvConnectionManager mTvConnectionManager;


    /**
     * getService gives bound clients in the same process the running instance itself.
     */
    private final IBinder mTvConnectionBinder = new TvConnectionBinder();

    public class TvConnectionBinder extends Binder {
        public TvConnectionManager getService() {
            return TvConnectionManager.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        TLog.i(TAG, "onBind");
        return mTvConnectionBinder;
    }

    @Override
    public void onCreate() {
        TLog.i(TAG, "onCreate");
        super.onCreate();
        setInstance(this);

        startTVStatePollingThread();
    }

    /**
     * Returns null before onCreate and after onDestroy, so callers must check.
     */
    public static TvConnectionManager getInstance() {
        if(mTvConnectionManager == null)
        TLog.e(TAG, "getInstance()==> TvConnectionManager NULL");
        return mTvConnectionManager;
    }
    private static void setInstance(TvConnectionManager instance){
        TLog.w(TAG, "setInstance==> " + instance);
        mTvConnectionManager = instance;
    }
    private void updateTVPowerState(boolean statuspingTV, AppDevice device) {
        // Locking on the service keeps the isOnline read and write together, since several pool
        // threads may report on devices at once.
        synchronized (this){
            // Nothing is changed or sent until AppEngine exists.
            if(AppEngine.getInstance()==null){
                return;
            }
                if (!statuspingTV) {
                    // Messages go out only on a change; repeated failures on a device that is
                    // already offline send nothing.
                    if (device.isOnline()) {
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE, device);
                        device.setIsOnline(false);
                    }
                    TLog.e(TAG, "pingTv: fail");
                } else {
                    TLog.e(TAG, "pingTv: success");
                    if (!device.isOnline()) {
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_REACHABLE, device);
                        device.setIsOnline(true);
                    }
                }
        }

    }
    // Polls every known device's reachability until the service instance is no longer this one
    private Thread DeviceStatePolling = new Thread(() -> {
        while (true){
            try{
                // onDestroy sets the static instance to null, so this test ends the loop. A newer
                // service instance also stops an older loop.
                if (mTvConnectionManager != this) {
                    break;
                }
                // Any exception here, such as AppEngine not yet created or the pool already shut
                // down, is caught so the loop keeps running, and the sleep in finally still
                // happens.
                for (AppDevice device : AppEngine.getInstance().getDeviceManager().getAllDevice()) {
                        // Each device check runs on the pool so one slow connect does not delay
                        // the others. A device with no stored IP address is skipped.
                        this.fixedThreadPool.submit(() -> {
                            String host1 = device.getDbDevice().getIPAddress();
                            if(host1!=null) {
                                boolean statuspingTV = CheckXTVconnection(host1);
                                TLog.d(TAG,Thread.currentThread().getName()+"ping status: "+statuspingTV+" pingTV device: "+device);
                                updateTVPowerState(statuspingTV, device);
                            }
                        });
                }
            } catch(Exception e){
                e.printStackTrace();
            } finally {
                try{
                    Thread.sleep(4000L);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * This is declared after the polling lambda. That works because the lambda reads it only when
     * it runs, after construction.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(4);

    /**
     * Reachable means a TCP connect to NsdConst.DEFAULT_JSON_PORT succeeded within two seconds.
     * Any IOException gives false, and the socket is closed in every case.
     */
    private static boolean CheckXTVconnection(String host1) {
        boolean isConnected=false;
        final Socket socket;
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host1, NsdConst.DEFAULT_JSON_PORT), 2000);
            isConnected= socket.isConnected();
        } catch (IOException e) {
            TLog.e(TAG,e.getMessage());
        } finally{
            try {
                socket.close();
            } catch (IOException e) {
                TLog.e(TAG,e.getMessage());
            }
        }
        return isConnected;
    }

    private void startTVStatePollingThread() {
        DeviceStatePolling.start();
    }
    @Override
    public void onDestroy() {
        TLog.i(TAG, "onDestroy");
        // The instance is still set at this point, so its NotificationManager can cancel
        // notification 1 before the instance is cleared.
        if(TvConnectionManager.getInstance()!=null)
        ((NotificationManager) TvConnectionManager.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        setInstance(null);
        // shutdown lets queued and running checks finish but rejects new submissions.
        fixedThreadPool.shutdown();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            TLog.w(TAG, "Interrupted Exception:" + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
