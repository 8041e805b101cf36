/*
 * Android service that owns one UPnPCPMSBinder, created in onCreate, and hands it to bound
 * clients. While a client is bound, it listens for media scanner and mount broadcasts and asks the
 * binder to rescan. Unbinding or destruction drops the listener and starts an asynchronous
 * shutdown of the binder. Because onUnbind returns true, a client binding after the last one left
 * arrives through onRebind, which restores the binder reference and registers the listener again.
 */
package com.ixdario.upnp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.ixdario.upnp.log.Alog;

public class UPnPCPMSServcie extends Service {
    private static final String TAG = UPnPCPMSServcie.class.getSimpleName();

    /**
     * Null after onUnbind or onDestroy; the broadcast receiver checks for that before calling it.
     */
    private UPnPCPMSBinder mBinder = null;
    // The binder onBind handed out. The system gives this same one to every later client without
    // calling onBind again, so onRebind takes it back after onUnbind has dropped it.
    private UPnPCPMSBinder mBoundBinder = null;
    private BroadcastReceiver mMediaScannerReceiver = null;

    @Override
    public void onCreate() {
        Alog.i(TAG, "DLNA: onCreate: ");
        super.onCreate();
        // retrieve the binder and the ControlPoint
        Alog.i(TAG, "Starting Control Point Local Service in a new Thread");
        mBinder = new UPnPCPMSBinder(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Alog.i(TAG, "DLNA: in onStartCommand");
        if (mBinder == null) {
            Alog.i(TAG, "DLNA: binder is null");
        } else {
            Alog.i(TAG, "DLNA: binder is NOT null");
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Alog.i(TAG, "DLNA: in onDestroy");

        // stop the Control Point asynchronously
        unRegisterMediaScannerListener();
        // Covers destruction without a prior onUnbind. After onUnbind, mBinder is already null and
        // this step is skipped.
        if (mBinder != null) {
            mBinder.shutdownAsync();
            mBinder = null;
        }
        super.onDestroy();
        // Make sure our reference is null
        mBinder = null;
    }

    @Override
    public IBinder onBind(Intent arg) {
        Alog.i(TAG, "DLNA: in onBind");
        registerMediaScannerListener();
        mBoundBinder = mBinder;
        return mBinder;
    }

    @Override
    public void onRebind(Intent arg) {
        Alog.i(TAG, "DLNA: in onReBind");
        // The client starts it again with initializeStack, as after the first bind.
        mBinder = mBoundBinder;
        registerMediaScannerListener();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Alog.i(TAG, "DLNA: in onUnbind");
        unRegisterMediaScannerListener();
        // stop the Control Point asynchronously
        if (mBinder != null) {
            mBinder.shutdownAsync();
            mBinder = null;
        }
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    public void registerMediaScannerListener() {
        // The null check makes repeated calls register only one receiver.
        if (mMediaScannerReceiver == null) {
            mMediaScannerReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Uri uri = intent.getData();

                    // A finished scan or an unmount triggers scanForUpdates on the binder if one
                    // is held, while a mount only logs.
                    if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                        Alog.i(TAG, "DLNA: in ACTION_MEDIA_SCANNER_FINISHED: " + uri.getPath());
                        if (mBinder != null)
                            mBinder.scanForUpdates();

                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        Alog.i(TAG, "DLNA: ACTION_MEDIA_MOUNTED ");
                    } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        Alog.i(TAG, "DLNA: ACTION_MEDIA_UNMOUNTED ");
                        if (mBinder != null)
                            mBinder.scanForUpdates();
                    } else {
                        Alog.i(TAG, "DLNA: ACTION:  " + action);
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            // With a data scheme set, the filter matches only intents whose data is a file: URI,
            // for all three actions.
            filter.addDataScheme("file");
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            registerReceiver(mMediaScannerReceiver, filter);
        }
    }

    public void unRegisterMediaScannerListener() {
        if (mMediaScannerReceiver != null) {
            // Nulling the field lets registerMediaScannerListener register again and makes a
            // second call here do nothing.
            unregisterReceiver(mMediaScannerReceiver);
            mMediaScannerReceiver = null;
        }
    }
}
