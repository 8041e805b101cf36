/*
 * Probes one address with a TCP connect during TV discovery, asks a reachable address for its
 * system info, and then counts itself down in the shared TVDiscoveryHelper counter so discovery
 * can tell when every probe has finished.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.manualpairing.ManualPairingManager;
import com.ixdario.philipstvapp2.services.SystemInfoService;
import com.ixdario.philipstvapp2.utils.TLog;

import java.net.InetSocketAddress;
import java.net.Socket;

class SocketConnectThread extends Thread {

	private static final String LOG = SocketConnectThread.class.getSimpleName();
	private String mIpAddress;
	int mPort;

	SocketConnectThread(String ip, int port) {
		mIpAddress = ip;
		mPort = port;
	}

	public synchronized void checkPingDone() {
		synchronized (SocketConnectThread.class) {
			// The class lock serialises the decrement across all probe threads; whichever thread
			// brings the count to zero sets pingDone.
			TVDiscoveryHelper.sendCount -= 1;
			TLog.d(LOG, "sendCount is:" + TVDiscoveryHelper.sendCount);
			if (TVDiscoveryHelper.sendCount == 0) {
				TLog.d(LOG, "Found TV done");
				TVDiscoveryHelper.pingDone = true;
			}
		}
	}

	@Override
	public void run() {
		boolean isException = false;
		Socket sock = null;
		try {
			sock = new Socket();
			// Gives up after 3000 ms; any failure, including a timeout, only marks the address as
			// unreachable.
			sock.connect(new InetSocketAddress(mIpAddress, mPort), 3000);
		} catch (Exception exception) {
			isException = true;
			TLog.d(LOG, "exception:" + exception);
		}

		if (!isException && sock.isConnected()) {
			// IP address reachable, query its system info
			TLog.d(LOG, "Found TV ip:" + mIpAddress);
			ManualPairingManager.getSystemInfo(null, mIpAddress, String.valueOf(1925), false,
					SystemInfoService.REQUEST_TYPE.HTTP_JSON, null);
		}

		if (sock != null) {
			try {
				sock.close();
			} catch (Exception e) {
				TLog.d(LOG, "close socket fail");
			}
		}

		// Runs on success and on failure alike; skipping it would leave sendCount above zero.
		checkPingDone();
	}
}
