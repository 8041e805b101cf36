/*
 * Wraps Android's NsdManager to browse for the TV RPC DNS-SD service type and turns each resolved
 * instance into a device report on INsdHelperCallback. startDiscovery registers this object as the
 * discovery listener. Each found service of the matching type is resolved, and onServiceResolved
 * then passes the name, host address, port and plain HTTP JSON request type to the callback. Lost
 * services are reported by service name only. Start and stop use the same listener instance, so
 * stopDiscovery and tearDown act on the discovery begun by startDiscovery.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class NsdHelper implements INsdService,
        NsdManager.DiscoveryListener,
		NsdManager.ResolveListener
{
	private static final String LOG = "NsdHelper";

	private final NsdManager mNsdManager;
	private final INsdHelperCallback mCb;

	public NsdHelper(Context context, INsdHelperCallback cb) {
		TLog.d(LOG, "NsdHelper Constructor Called");
		mCb = cb;
		mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}

	@Override
	public void onDiscoveryStarted(String serviceType) {
		TLog.d(LOG, "Service discovery started");
	}

	@Override
	public void onServiceFound(NsdServiceInfo serviceInfo) {
		TLog.d(LOG, "Service discovery success :"+serviceInfo);

		// This is a prefix match, so a reported type that carries the same name followed by a dot
		// or domain still passes; any other type is only logged.
		if (serviceInfo.getServiceType().startsWith("_philipstv_rpc._tcp")) {
			// A new listener is made for each resolve because NsdManager rejects a listener that
			// is still registered for another request. It only forwards to this object's own
			// handlers.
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
		} else {
			TLog.d(LOG, "Unknown Service Type: " + serviceInfo.getServiceType());
		}
	}

	@Override
	public void onServiceLost(NsdServiceInfo service) {
		TLog.e(LOG, "service lost" + service);
		// The callback gets only the service name, so it must match devices by the name it
		// received in onTVDeviceDiscovered.
		mCb.onTVDeviceLost(service.getServiceName());
		TLog.d(LOG,"Device Lost info: Service Name "+service.getServiceName());
	}

	@Override
	public void onDiscoveryStopped(String serviceType) {
		TLog.i(LOG, "Discovery stopped: " + serviceType);
	}

	@Override
	public void onStartDiscoveryFailed(String serviceType, int errorCode) {
		TLog.e(LOG, "Start Discovery failed: Error code:" + errorCode);
		try {
			// Stopping after a failed start clears any leftover registration of this listener. If
			// none exists, NsdManager throws IllegalArgumentException, which is logged.
			mNsdManager.stopServiceDiscovery(this);
		} catch (IllegalArgumentException e) {
			TLog.e(LOG, "Discovery listener not registered: " + e.getMessage());
		}
	}

	@Override
	public void onStopDiscoveryFailed(String serviceType, int errorCode) {
		TLog.e(LOG, " Stop Discovery failed: Error code:" + errorCode);
		try {
			mNsdManager.stopServiceDiscovery(this);
		} catch (IllegalArgumentException e) {
			TLog.e(LOG, "Discovery listener not registered: " + e.getMessage());
		}
	}

	@Override
	public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
		TLog.e(LOG, "Resolve failed :" + errorCode);
	}

	@Override
	public void onServiceResolved(NsdServiceInfo serviceInfo) {
		TLog.d(LOG, "Resolve Succeeded. " + serviceInfo);

		// The reported type is always the fixed string given to discoverServices, not the
		// service's own type, and the request type is always plain HTTP JSON.
		mCb.onTVDeviceDiscovered("_philipstv_rpc._tcp.local.",
								 serviceInfo.getServiceName(),
								 serviceInfo.getHost().getHostAddress(),
								 serviceInfo.getPort(), SystemInfoService.REQUEST_TYPE.HTTP_JSON);

		TLog.d(LOG, "TV Device Discovery Info :" +
						"Service Name :" + serviceInfo.getServiceName() +
						"Host :" + serviceInfo.getHost().toString() +
						" Port:" + serviceInfo.getPort());
	}

	@Override
	public boolean initializeNsd() {
		// The constructor does all the setup, so this and isInitialized both report true
		// unconditionally.
		return true;
	}

	@Override
	public void startDiscovery() {
		mNsdManager.discoverServices("_philipstv_rpc._tcp.local.", 
		 NsdManager.PROTOCOL_DNS_SD, this);
	}

	@Override
	public void stopDiscovery() {
		mNsdManager.stopServiceDiscovery(this);
	}

	@Override
	public void tearDown() {
		// Teardown only stops discovery, using the same listener that started it.
		mNsdManager.stopServiceDiscovery(this);
	}

	@Override
	public boolean isInitialized() {
		return true;
	}
}
