/*
 * Client-side helper that binds to UPnPCPMSServcie and, once connected, registers the given
 * control point and media server callbacks on the service's binder. unbind marks the binder
 * STOPPING and removes the callbacks before unbinding. onServiceDisconnected removes them when the
 * connection is lost. isBinded and mBinder are set together in onServiceConnected and cleared
 * together.
 */
package com.ixdario.upnp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdario.upnp.log.Alog;

public class UPnPCPMSWrapper implements ServiceConnection {
    private static final String LOG = UPnPCPMSWrapper.class.getSimpleName();

    private boolean isBinded = false;
    private UPnPCPMSBinder mBinder = null;
    /**
     * Static, so every instance shares the intent built by the latest bind call.
     */
    private static Intent mIntent;
    private final IUPnPControlPointCallbacks mCPListener;
    private final IUPnPMediaServerCallbacks mDMSListener;

    public UPnPCPMSWrapper(final IUPnPControlPointCallbacks cpListener, final IUPnPMediaServerCallbacks dmsListener) {
        Alog.i(LOG, "Constructor");
        mCPListener = cpListener;
        mDMSListener = dmsListener;
    }

    public void bind(final Context context) {
        Alog.i(LOG, "bind()");

        // isBinded turns true only in onServiceConnected, so a second bind made before the
        // connection arrives also calls bindService.
        if (!isBinded) {
            Alog.i(LOG, ": Starting Service: " + context + " MyContext:" + this);
            mIntent = new Intent(context.getApplicationContext(), UPnPCPMSServcie.class);
            context.bindService(mIntent, this, Context.BIND_AUTO_CREATE);

        } else {
            Alog.i(LOG, "service is already binded:" + isBinded + "   Shutdown Status:" + mBinder.getShutDownStatus());
        }
    }

    public void unbind(final Context context) {

        Alog.i(LOG, "unbind()");
        if (isBinded) {
            mBinder.setShutDownStatus(UPnPCPMSBinder.ControlpointStatus.STOPPING);
            mBinder.unRegisterDLNACPAndDMSCallbacks(mCPListener, mDMSListener);

            Alog.i(LOG, "unbind service:" + context + " MyContext:" + this);

            try {
                context.unbindService(this);
            } catch (IllegalArgumentException iae) {
                Alog.e(LOG, "IllegalArgumentException:" + iae.getMessage());
            }

            isBinded = false;
            mBinder = null;
        } else {
            Alog.i(LOG, "service is not binded");
            // unbindService throws IllegalArgumentException when this connection is not
            // registered; here it is caught and logged.
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException iae) {
                Alog.e(LOG, "IllegalArgumentException:" + iae.getMessage());
            }

        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Alog.w(LOG, "UPnPCPMSService Connected: " + binder);
        isBinded = true;
        // The cast only succeeds when the service runs in the client's process and returns its
        // binder object directly.
        mBinder = (UPnPCPMSBinder) binder;
        mBinder.registerDLNACPAndDMSCallbacks(mCPListener, mDMSListener);
    }

    /**
     * The system calls this when the service's process is lost, not on a normal unbind, so the
     * callbacks are removed here as well.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        isBinded = false;
        if (null != mBinder) {
            mBinder.unRegisterDLNACPAndDMSCallbacks(mCPListener, mDMSListener);
            mBinder = null;
            Alog.w(LOG, "UPnPCPMSService Disconnected. mBinder is not null. unregisterControlPointCallback done.");
        } else
            Alog.w(LOG, "UPnPCPMSService Disconnected. mBinder is null.");

    }

    public boolean isBinded() {
        return isBinded;
    }

    public UPnPCPMSBinder getControlPoint() {
        // Null until connected and again after unbind or disconnection.
        return mBinder;
    }
}
