package com.ixdario.philipstvapp2.services;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.ixdario.philipstvapp2.utils.TLog;

/**
 * Android NSD Helper
 */

public class NsdHelper implements INsdService, NsdManager.DiscoveryListener,
        NsdManager.ResolveListener {

    /**
     *  Logger Tag for this class
     */
    private final static String LOG = "NsdHelper";

    /**
     * Instance Variables
     */
    private final NsdManager mNsdManager;
    /**
     * Receives discovered and lost TVs. Both are identified by NSD service name, so devices must
     * be keyed by that name.
     */
    private final INsdHelperCallback mCb;

    /**
     * Constructor
     * @param context    Context of calling Activtity
     * @param cb  Callback interface
     */
    public NsdHelper(Context context, INsdHelperCallback cb) {
        TLog.d(LOG, "NsdHelper Constructor Called");
        this.mCb = cb;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public void onDiscoveryStarted(String regType) {
        TLog.d(LOG, "Service discovery started");
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        TLog.d(LOG, "Service discovery success :" + serviceInfo);

        // Only Philips RPC services are resolved. Each resolve gets its own listener that forwards
        // to this object, so results arrive in onServiceResolved.
        if (normalizeServiceType(serviceInfo.getServiceType()).equals(normalizeServiceType(NsdConst.SERVICE_TYPE_PHILIPS))) {
            mNsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                    NsdHelper.this.onResolveFailed(info, errorCode);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo info) {
                    NsdHelper.this.onServiceResolved(info);
                }
            });
        }else{
            TLog.d(LOG, "Unknown Service Type: "+serviceInfo.getServiceType());
        }
    }

    private static String normalizeServiceType(String type) {
        String t = type;
        while (t.endsWith(".")) {
            t = t.substring(0, t.length() - 1);
        }
        if (t.endsWith(".local")) {
            t = t.substring(0, t.length() - ".local".length());
        }
        return t;
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        TLog.e(LOG, "service lost" + serviceInfo);
        mCb.onTVDeviceLost(serviceInfo.getServiceName());
        TLog.d(LOG, "Device Lost info: Service Name "+serviceInfo.getServiceName());
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        TLog.i(LOG, "Discovery stopped: " + serviceType);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        TLog.e(LOG, "Start Discovery failed: Error code:" + errorCode);
        // NsdManager has normally unregistered this listener already, so a later startDiscovery
        // can pass it again. NsdManager rejects a listener that is still registered.
        try {
            mNsdManager.stopServiceDiscovery(this);
        } catch (IllegalArgumentException e) {
            TLog.d(LOG, "Discovery listener already unregistered");
        }
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        TLog.e(LOG, " Stop Discovery failed: Error code:" + errorCode);
        try {
            mNsdManager.stopServiceDiscovery(this);
        } catch (IllegalArgumentException e) {
            TLog.d(LOG, "Discovery listener already unregistered");
        }
    }


    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // Called when the resolve fails.  Use the error code to debug.
        TLog.e(LOG, "Resolve failed :" + errorCode);
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        TLog.d(LOG, "Resolve Succeeded. " + serviceInfo);
        // Every resolved TV is reported as HTTP_JSON, using the port from the resolved record.
        mCb.onTVDeviceDiscovered(NsdConst.SERVICE_TYPE_PHILIPS, serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort(), SystemInfoService.REQUEST_TYPE.HTTP_JSON);
        TLog.d(LOG, "TV Device Discovery Info :Service Name :" + serviceInfo.getServiceName() + "Host :" + serviceInfo.getHost().toString() + " Port:" + serviceInfo.getPort());
    }


    public boolean initializeNsd() {
        // Discovery protocol is initialized on startDiscovery call
        return true;
    }

    /**
     * The same listener instance is used for every discovery, so discovery must be stopped before
     * it is started again.
     */
    @Override
    public void startDiscovery() {
        // Start discovery
        mNsdManager.discoverServices(NsdConst.SERVICE_TYPE_PHILIPS, NsdManager.PROTOCOL_DNS_SD, this);
    }

    @Override
    public void stopDiscovery() {
        mNsdManager.stopServiceDiscovery(this);
    }

    @Override
    public void tearDown() {
        mNsdManager.stopServiceDiscovery(this);
    }

    @Override
    public boolean isInitialized() {
        // We are allowed to call startDiscovery, stopDiscovery every time for Android
        return true;
    }

}
