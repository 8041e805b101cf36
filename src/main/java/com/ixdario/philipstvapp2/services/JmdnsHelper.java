/*
 * Watches three mDNS service types with a JmDNS instance bound to the phone's Wi-Fi address and
 * forwards resolved and removed services to the callback. initSafe acquires a multicast lock,
 * picks an IPv4 Wi-Fi address or else an IPv6 one, creates JmDNS and registers this object as
 * listener; deinitSafe undoes each of those steps. isInitialized is true exactly while mZeroConf
 * is non-null, and startDiscovery, stopDiscovery and tearDown map onto initSafe and deinitSafe, so
 * stopping discovery discards the JmDNS instance and starting again builds a new one.
 */
package com.ixdario.philipstvapp2.services;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.TLog;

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

/**
 * The listener methods may run on JmDNS threads, so they share this object's monitor with the
 * lifecycle methods.
 */
public class JmdnsHelper implements INsdService, ServiceListener {

	private static final String LOG = JmdnsHelper.class.getSimpleName();

	private final INsdHelperCallback mCb;
	private final Context mContext;

	/**
	 * Non-null only between a successful initSafe and the next deinitSafe.
	 */
	private JmDNS mZeroConf = null;
	/**
	 * Held while JmDNS runs, because Android drops incoming multicast packets unless such a lock
	 * is held.
	 */
	private WifiManager.MulticastLock mLock = null;

	/**
	 * Both arguments must be non-null; the JUnit asserts throw AssertionError otherwise.
	 */
	public JmdnsHelper(Context context, INsdHelperCallback cb) {
		Assert.assertNotNull(LOG, context);
		Assert.assertNotNull(LOG, cb);

		TLog.d(LOG, "Constructor()");

		mContext = context;
		mCb = cb;
	}
	
	//This will support ipv6 address.
	private InetAddress getIPV6Address()
	{
		// Returns the first non-loopback IPv6 address in the platform's interface order, or null
		// if there is none or enumeration throws.
		try
		{
			for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address )
					{
						return inetAddress;
					}
				}
			}
		}
		catch (Exception ex)
		{
			TLog.e("IP Address", ex.toString());
		}
		return null;
	}
	//This will support ipv4 address .
	public InetAddress getIPV4Address()
	{
		// Same search as the IPv6 variant but for IPv4, returning the first match or null.
		try
		{
			for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address )
					{
						return inetAddress;
					}
				}
			}
		}
		catch (Exception ex)
		{
			TLog.e("IP Address", ex.toString());
		}
		return null;
	}


	/**
	 * Returns true without doing anything when the lock already exists, so repeated calls keep the
	 * running instance; each failure path calls deinitSafe so the acquired lock is released.
	 */
	private synchronized boolean initSafe() {
		if (mLock == null) {
			final WifiManager wifi = (WifiManager) mContext
					.getSystemService(android.content.Context.WIFI_SERVICE);
			mLock = wifi.createMulticastLock("ZeroConf-lock");
			mLock.setReferenceCounted(true);
			mLock.acquire();

			try {
				InetAddress addr = null;

				// With neither address family on Wi-Fi this returns false, and the manager's init
				// thread retries after its delay.
				if(AppUtils.getWifiInetAddress(Inet4Address.class) != null)
					addr = AppUtils.getWifiInetAddress(Inet4Address.class);
				else if(AppUtils.getWifiInetAddress(Inet6Address.class) != null)
					addr = AppUtils.getWifiInetAddress(Inet6Address.class);
				else {
					deinitSafe();
					return false;
				}

				if (addr == null ) {
					deinitSafe();
					return false;
				}
				// getHostName may perform a reverse lookup; the result is only logged.
				String hostname = addr.getHostName();
				// JmDNS is bound to the Wi-Fi address of the device.
				mZeroConf = JmDNS.create(addr);
				TLog.d(LOG, "Instance of JmDNS created hostName:"+hostname +
						" IP:"+addr.getHostAddress());

				// deinitSafe removes these same three types, so both lists must stay in step.
				mZeroConf.addServiceListener(
					"_philipstv_rpc._tcp.local.", this);
				mZeroConf.addServiceListener(
					"_anymote._tcp.local.", this);
				mZeroConf.addServiceListener(
						"_philipstv_s_rpc._tcp.local.", this);

			} catch (final Exception e) {
				// Any exception, not only IOException, ends initialization here.
				TLog.e(LOG, "JmDNS IOException:" + e.getMessage());
				deinitSafe();
				return false;
			}
		}
		return true;
	}


	/**
	 * Each resource is released only if present and its field is then nulled, so a repeated call
	 * only logs.
	 */
	private synchronized void deinitSafe() {
		if (mLock != null) {
			mLock.release();
			mLock = null;
		}

		if (mZeroConf != null) {
			mZeroConf.removeServiceListener("_philipstv_rpc._tcp.local.",this);
			mZeroConf.removeServiceListener("_anymote._tcp.local.",this);
			mZeroConf.removeServiceListener("_philipstv_s_rpc._tcp.local.",this);

			mZeroConf.unregisterAllServices();
			try {
				mZeroConf.close();
				TLog.d(LOG, "JmDNS closed");
			} catch (final IOException e) {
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
		return null != mZeroConf;
	}

	@Override
	public synchronized void serviceResolved(final ServiceEvent event) {
		TLog.d(LOG, "Service resolved()==> Type: " + event.getType());
		final ServiceInfo info = event.getInfo();

		TLog.devel(LOG,"  ----------Name: " + info.getName());
		TLog.devel(LOG,"  --Host Address: "
				+ info.getHostAddresses()[0]);
		TLog.devel(LOG,"  --------Domain: " + info.getDomain());
		TLog.devel(LOG,"  ----------Port: " + info.getPort());
		TLog.devel(LOG,"  ------Protocol: " + info.getProtocol());

		// Anymote uses DEFAULT_JSON_PORT over HTTP, the secure RPC type uses HTTPS_JSON_PORT over
		// HTTPS, and any other type uses the advertised port over HTTP; only the first host
		// address is passed on.
		if("_anymote._tcp.local.".equalsIgnoreCase(event.getType())) {
			mCb.onTVDeviceDiscovered("_anymote._tcp.local.", info.getName(),
			info.getHostAddresses()[0], NsdConst.DEFAULT_JSON_PORT, SystemInfoService.REQUEST_TYPE.HTTP_JSON);
		} else if ("_philipstv_s_rpc._tcp.local.".equalsIgnoreCase(event.getType())) {
			mCb.onTVDeviceDiscovered("_philipstv_s_rpc._tcp.local.", info.getName(),
			info.getHostAddresses()[0], NsdConst.HTTPS_JSON_PORT, SystemInfoService.REQUEST_TYPE.HTTPS_JSON);
		}
		else {
			mCb.onTVDeviceDiscovered("_philipstv_rpc._tcp.local.", info.getName(),
			info.getHostAddresses()[0], info.getPort(), SystemInfoService.REQUEST_TYPE.HTTP_JSON);
		}
	}

	@Override
	public synchronized void serviceRemoved(final ServiceEvent event) {
		TLog.devel(LOG,
			"Service removed: " + event.getName() 
			+ " of type " + event.getType()
			+" Service Name :" + event.getInfo());
		final ServiceInfo info = event.getInfo();
		// Reported by service name, the same key the manager stores devices under.
		mCb.onTVDeviceLost(info.getName());
	}

	@Override
	public void serviceAdded(final ServiceEvent event) {
		// mZeroConf is copied under the monitor so the lookup below runs without holding it; a
		// stop in between simply leaves the local copy stale.
		final JmDNS zeroConf;
		synchronized (this) {
			zeroConf = mZeroConf;
		}
		if (null != zeroConf) {
			final ServiceInfo info = zeroConf.getServiceInfo(event.getType(),
				event.getName());
			TLog.devel(LOG,
				"Service added: " + event.getName() + " of type "
				+ event.getType() + " Service info: " + info);
		}
	}

	@Override
	public synchronized void startDiscovery() {
		TLog.d(LOG, "discover NSD Services");
		// Starting discovery reruns initialization and ignores whether it succeeded.
		initSafe();
	}

	@Override
	public synchronized void stopDiscovery() {
		TLog.d(LOG, "stop discovery");
		// Closes JmDNS and releases the lock, so isInitialized turns false.
		deinitSafe();
	}

	@Override
	public synchronized void tearDown() {
		TLog.d(LOG, "tearDown");
		deinitSafe();
	}
}
