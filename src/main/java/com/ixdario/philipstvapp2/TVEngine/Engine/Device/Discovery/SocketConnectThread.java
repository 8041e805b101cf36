/*
 * Runs one probe of a subnet sweep: it tries a TCP connection to one address and port, and hands
 * any address that answers to ManualPairingManager for a system-info request. It then counts
 * itself off the shared TVDiscoveryHelper.sendCount. When the sweep's last probe finishes,
 * TVDiscoveryHelper.pingDone is set so a new sweep may start.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.ManualPairingManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.net.InetSocketAddress;
import java.net.Socket;

class SocketConnectThread extends Thread {
    private static final String LOG = "SocketConnectThread";

    private String mIpAddress;
    int mPort;

    SocketConnectThread(String ip, int port) {
        mIpAddress = ip;
        mPort = port;
    }

    public synchronized void checkPingDone() {
        // The lock is the TVDiscoveryHelper singleton, shared by every probe, so concurrent
        // decrements are not lost. The method's own synchronized only locks this thread object.
        synchronized (TVDiscoveryHelper.getInstance()) {
            TVDiscoveryHelper.sendCount--;
            TLog.d(LOG, "sendCount is:" + TVDiscoveryHelper.sendCount);
            if (TVDiscoveryHelper.sendCount <= 0) {
                TLog.d(LOG, "Found TV done");
                TVDiscoveryHelper.pingDone = true;
            }
        }
    }

    public void run() {

        Socket socket = null;
        boolean fail = false;
        try {
            socket = new Socket();
            // The three-second timeout limits how long an unused address holds a pool thread.
            socket.connect(new InetSocketAddress(mIpAddress, mPort), 3000);
        } catch (Exception e) {
            fail = true;
            TLog.d(LOG, "exception:" + e);
        }

        if (!fail && socket.isConnected()) {
            TLog.d(LOG, "Found TV ip:" + mIpAddress);
            // The follow-up request always uses NsdConst.DEFAULT_JSON_PORT over HTTP JSON,
            // whatever port was probed.
            ManualPairingManager.getSystemInfo(null, mIpAddress, String.valueOf(NsdConst.DEFAULT_JSON_PORT), false, SystemInfoService.REQUEST_TYPE.HTTP_JSON,null);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                TLog.d(LOG, "close socket fail");
            }
        }
        // Reached on both success and failure, so sendCount drops once per probe and reaches zero
        // after a full sweep.
        checkPingDone();
    }
}
