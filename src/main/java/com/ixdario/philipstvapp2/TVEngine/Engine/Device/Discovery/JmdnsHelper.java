/*
 * Wraps a JmDNS instance bound to the phone's Wi-Fi address and forwards resolved and removed
 * Philips TV services to an INsdHelperCallback. Initialization acquires a Wi-Fi multicast lock,
 * creates JmDNS and registers this object as listener for the plain and HTTPS Philips service
 * types; deinitialization undoes all of it. mLock and mZeroConf are both set after a successful
 * init and both null after a failure or deinit, so init can be retried and repeated shutdowns do
 * nothing. Starting discovery is the same as init, and stopping or tearing down is the same as
 * deinit.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.junit.Assert;

public class JmdnsHelper implements INsdService, ServiceListener {
    private static final String LOG = "JmdnsHelper";
    private final INsdHelperCallback mCb;
    private final Context mContext;
    private JmDNS mZeroConf = null;
    private WifiManager.MulticastLock mLock = null;

    /**
     * Both arguments must be non-null; JUnit's assertNotNull throws AssertionError otherwise.
     */
    public JmdnsHelper(Context context, INsdHelperCallback callback) {
        Assert.assertNotNull(LOG, context);
        Assert.assertNotNull(LOG, callback);
        TLog.d(LOG, "Constructor()");
        mContext = context;
        mCb = callback;
    }

    /**
     * Returns the first non-loopback IPv6 address found across all interfaces, or null if there is
     * none or the lookup throws.
     */
    private InetAddress getIPV6Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if(inetAddress instanceof Inet6Address)
                        {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            TLog.e("IP Address", ex.toString());
        }
        return null;
    }
    /**
     * Same search as getIPV6Address but for IPv4.
     */
    public InetAddress getIPV4Address() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if(inetAddress instanceof Inet4Address)
                        {
                            return inetAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            TLog.e("IP Address", ex.toString());
        }
        return null;
    }
    /**
     * Returns true at once when already initialized. Otherwise takes the multicast lock first,
     * since Android drops incoming multicast packets without one, then binds JmDNS to the Wi-Fi
     * IPv4 address, or IPv6 when there is no IPv4. Every failure path calls deinitSafe and returns
     * false, so the next attempt starts from scratch.
     */
    private synchronized boolean initSafe() {
        if (mLock == null) {
            WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mLock = wifiMgr.createMulticastLock("ZeroConf-lock");
            // Reference counted, so the single acquire here is matched by the single release in
            // deinitSafe.
            mLock.setReferenceCounted(true);

            mLock.acquire();

            try {
                InetAddress addressFromWifi = null;

                if (AppUtils.getWifiInetAddress(Inet4Address.class) != null)
                    addressFromWifi = AppUtils.getWifiInetAddress(Inet4Address.class);
                else if(AppUtils.getWifiInetAddress(Inet6Address.class) != null)
                    addressFromWifi = AppUtils.getWifiInetAddress(Inet6Address.class);
                else {
                    // Release the lock so that a later call can retry the initialization
                    deinitSafe();
                    return false;
                }

                if (addressFromWifi == null) {
                    deinitSafe();
                    return false;
                }
                String hostName = addressFromWifi.getHostName();

                mZeroConf = JmDNS.create(addressFromWifi);
                TLog.d(LOG, "Instance of JmDNS created hostName:" + hostName + " IP:" + addressFromWifi.getHostAddress());
                mZeroConf.addServiceListener(NsdConst.SERVICE_TYPE_PHILIPS, this);
                mZeroConf.addServiceListener(NsdConst.HTTPS_SERVICE_TYPE_PHILIPS, this);
            } catch (Exception e) {
                TLog.e(LOG, "JmDNS IOException:" + e.getMessage());
                deinitSafe();
                return false;
            }
        }
        return true;
    }

    /**
     * Can be called repeatedly: each resource is released only if present and its field is then
     * cleared.
     */
    private synchronized void deinitSafe() {
        if (mLock != null) {
            mLock.release();
            mLock = null;
        }
        if (mZeroConf != null) {
            mZeroConf.removeServiceListener(NsdConst.SERVICE_TYPE_PHILIPS, this);
            mZeroConf.removeServiceListener(NsdConst.HTTPS_SERVICE_TYPE_PHILIPS, this);
            mZeroConf.unregisterAllServices();
            try {
                // A close error is only logged; the field is still cleared so the next init
                // creates a new instance.
                mZeroConf.close();
                TLog.d(LOG, "JmDNS closed");
            } catch (IOException e) {
                TLog.w(LOG, "JmDNS close error:" + e.getMessage());
            }
            mZeroConf = null;
        }
        TLog.d(LOG, "deinitSafe exit");
    }

    @Override
    public synchronized boolean initializeNsd() {
        TLog.d(LOG, "initializeNsd");
        return initSafe();
    }

    @Override
    public synchronized boolean isInitialized() {
        if (mZeroConf != null)
            return true;

        return false;
    }

    @Override
    public synchronized void serviceResolved(ServiceEvent ev) {
        TLog.d(LOG, "Service resolved" + "()==> Type: " + ev.getType());
        ServiceInfo serviceInfo = ev.getInfo();

        TLog.d(LOG, "  ----------Name: " + serviceInfo.getName());
        TLog.d(LOG, "  --Host Address: " + serviceInfo.getHostAddresses()[0]);
        TLog.d(LOG, "  --------Domain: " + serviceInfo.getDomain());
        TLog.d(LOG, "  ----------Port: " + serviceInfo.getPort());
        TLog.d(LOG, "  ------Protocol: " + serviceInfo.getProtocol());
        String type = ev.getType();

        if (NsdConst.SERVICE_TYPE_ANYMOTE.equalsIgnoreCase(type)) {
            mCb.onTVDeviceDiscovered(NsdConst.SERVICE_TYPE_ANYMOTE,
                    serviceInfo.getName(),
                    serviceInfo.getHostAddresses()[0],
                    NsdConst.DEFAULT_JSON_PORT,
                    SystemInfoService.REQUEST_TYPE.HTTP_JSON);
        } else if (NsdConst.HTTPS_SERVICE_TYPE_PHILIPS.equalsIgnoreCase(type)) {
            mCb.onTVDeviceDiscovered(NsdConst.HTTPS_SERVICE_TYPE_PHILIPS,
                    serviceInfo.getName(),
                    serviceInfo.getHostAddresses()[0],
                    NsdConst.HTTPS_JSON_PORT,
                    SystemInfoService.REQUEST_TYPE.HTTPS_JSON);
        } else {
            mCb.onTVDeviceDiscovered(NsdConst.SERVICE_TYPE_PHILIPS,
                    serviceInfo.getName(),
                    serviceInfo.getHostAddresses()[0],
                    serviceInfo.getPort(),
                    SystemInfoService.REQUEST_TYPE.HTTP_JSON);
        }
    }

    @Override
    public synchronized void serviceRemoved(ServiceEvent ev) {
        TLog.d(LOG, "Service removed: " + ev.getName() + " of type " + ev.getType() + " Service Name :" + ev.getInfo());
        ServiceInfo serviceInfo = ev.getInfo();
        mCb.onTVDeviceLost(serviceInfo.getName());
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        JmDNS zeroConf;
        synchronized (this) {
            zeroConf = mZeroConf;
        }
        if (zeroConf != null) {
            ServiceInfo info = zeroConf.getServiceInfo(event.getType(), event.getName());
            TLog.d(LOG, "Service added: " + event.getName() + " of type " + event.getType() + " Service info: " + info);
        }
    }

    @Override
    public synchronized void startDiscovery() {
        TLog.d(LOG, "discover NSD Services");
        initSafe();
    }

    @Override
    public synchronized void stopDiscovery() {
        TLog.d(LOG, "stop discovery");
        deinitSafe();
    }

    @Override
    public synchronized void tearDown() {
        TLog.d(LOG, "tearDown");
        deinitSafe();
    }
}
