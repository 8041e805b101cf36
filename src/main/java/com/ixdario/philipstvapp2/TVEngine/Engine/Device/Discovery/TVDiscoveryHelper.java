/*
 * Finds TVs on the local network by sweeping every host number under the Wi-Fi address's first
 * three octets, using SocketConnectThread probes on a shared pool. sendCount and pingDone track
 * one sweep: both are set when it starts, each probe counts down, and findAllTvWithSystem checks
 * them so sweeps do not overlap. getInstance must run before stratFindTv, because only getInstance
 * creates the pool.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TVDiscoveryHelper {
	private static final String LOG = "TVDiscoveryHelper";

	private static TVDiscoveryHelper instance = null;
	public static boolean pingDone = true;
	public static int sendCount = 255;
	// addresses the older pairing screen (appsettings/TVPair) probes again
	public static List<String> ipList = new ArrayList<String>();
	private static ExecutorService mThreadPool;
	
	public static TVDiscoveryHelper getInstance() {
		if (instance == null)
			instance = new TVDiscoveryHelper();
		// The pool is rebuilt after a shutdown so the singleton stays usable. With fifteen
		// threads, a 255-probe sweep runs at most fifteen connections at once.
		if (mThreadPool == null || mThreadPool.isShutdown()) {
			mThreadPool = Executors.newFixedThreadPool(15);
		}
		return instance;
	}


	    /**
	     * DhcpInfo stores the first octet in the low byte, so bytes are read lowest first:
	     * 0x0A01A8C0 gives 192.168.1.10.
	     */
	    private static String intToIp(int i) {
	        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
	                + "." + (i >> 24 & 0xFF);
	 }

	public static boolean checkOneTv(String ip, int port, int timeout) {

		Socket socket = null;
		boolean fail = false;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), timeout);
		} catch (Exception e) {
			fail = true;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				TLog.d(LOG, "close socket fail");
			}
		}
		// Returns true only when connect finished within timeout milliseconds; the socket is
		// closed either way.
		return !fail;

	}

	public static void stratFindTv(Context context){
		if(context == null){
			return ;
			}
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wifiMgr == null)
		return;

		 DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
		 TLog.d(LOG,"ipAddress："+intToIp(dhcpInfo.ipAddress));


	
		 int ipAddress =dhcpInfo.ipAddress;
        // Only the first three octets are kept; the loop supplies the host part, treating the
        // network as a /24.
        int lb = ipAddress & 0xFF;
        int lbb = (ipAddress >> 8) & 0xFF;
        int lbbb = (ipAddress >> 16) & 0xFF;
	// Reset before any submit so the probes count down from exactly the 255 that are sent.
	sendCount = 255;
	pingDone = false;
        for (int i = 1; i <= 255; i++) {
            String ip = String.valueOf(lb) + "."
                    + String.valueOf(lbb) + "."
                    + String.valueOf(lbbb) + "."
                    + String.valueOf(i);
	     SocketConnectThread scThread = new SocketConnectThread(ip, NsdConst.DEFAULT_JSON_PORT);
	     mThreadPool.submit(scThread);	 

        }



	}
	public static void findAllTvWithSystem(Context context) {
		// A new FindTVThread starts only when no sweep is in progress; otherwise the call does
		// nothing.
		if (pingDone) {
			FindTVThread checkTvThread = new FindTVThread(context);
			checkTvThread.start();
		}
	}

}
