/*
 * Finds TVs on the phone's Wi-Fi network by trying a TCP connection to port 1925 on every host of
 * the local /24 subnet, using a shared pool of 15 threads. getInstance must run before
 * stratFindTv, since only getInstance creates the pool. The static sendCount, pingDone and ipList
 * fields are shared with the probing tasks and are reset at the start of each scan.
 */
package com.ixdario.philipstvapp2.device;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp2.utils.TLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TVDiscoveryHelper {

    private static final String LOG = "TVDiscoveryHelper";
    private static TVDiscoveryHelper instance = null;
    public static int sendCount = 255;
    public static List<String> ipList = new ArrayList<String>();
    public static boolean pingDone = true;

    private static ExecutorService mThreadPool = null;

    /**
     * Creates the singleton lazily and recreates the thread pool if it is missing or has been shut
     * down.
     */
    public static TVDiscoveryHelper getInstance() {

        if (instance == null) {
            instance = new TVDiscoveryHelper();
        }

        if (mThreadPool == null || mThreadPool.isShutdown()) {
            mThreadPool = Executors.newFixedThreadPool(15);
        }

        return instance;
    }

    private static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * Returns true only if a TCP connection is made within timeout milliseconds. The socket is
     * closed in both cases.
     */
    public static boolean checkOneTv(String ip, int port, int timeout) {
        Socket socket = null;
        boolean result = true;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeout);
        } catch (Exception e) {
            result = false;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                TLog.d(LOG, "close socket fail");
            }
        }

        return result;
    }

    public static void stratFindTv(Activity context) {
        if (context == null)
            return;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null)
            return;
        DhcpInfo di = wm.getDhcpInfo();
        TLog.d(LOG, "ipAddress：" + intToIp(di.ipAddress));
        // Keeps the first three octets of the phone's own address, so the scan covers hosts .1 to
        // .255 of that subnet.
        int a = di.ipAddress & 0xFF;
        int b = (di.ipAddress >> 8) & 0xFF;
        int c = (di.ipAddress >> 16) & 0xFF;
        // Resets the shared progress fields before any task is submitted, so the tasks of this
        // scan start from 255 and not finished.
        sendCount = 255;
        pingDone = false;
        // probe every host of the local /24 subnet on port 1925
        for (int i = 1; i <= 255; i++) {
            final String ip = String.valueOf(a) + "." + String.valueOf(b) + "." + String.valueOf(c) + "." + String.valueOf(i);
            SocketConnectThread runnable = new SocketConnectThread(ip, 1925);
            mThreadPool.submit(runnable);
        }
    }

    public static void findAllTvWithSystem(Activity context) {
        // Runs the FindTVThread search on its own thread, so the caller does not block.
        Thread thFindTv = new FindTVThread(context);
        thFindTv.start();
    }
}
