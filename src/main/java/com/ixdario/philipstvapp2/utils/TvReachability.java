/*
 * Checks whether a TV can be reached by opening a TCP connection to its HTTPS JSON port in a
 * background AsyncTask and reports the result to a callback. The device IP is resolved before the
 * task runs, the connect attempt happens in doInBackground, and the boolean is delivered from
 * onPostExecute. Each instance owns one task, and AsyncTask lets a task execute only once, so
 * checkTVReachability can be called a single time per instance.
 */
package com.ixdario.philipstvapp2.utils;

import android.os.AsyncTask;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.NsdConst;

public class TvReachability {

    final AppDevice device;
    final CheckTvReachablilty checkTvReachablilty;
    private static final int TV_RECHABLE_TIMEOUT = 20000;//20 sec
    final TVReachabilityCallBack isTvReachableCallback;
    private final Timer mTimer = new Timer();

    public TvReachability(AppDevice device, int timeout, TVReachabilityCallBack isTvReachableCallback) {
        this.device = device;
        this.checkTvReachablilty = new CheckTvReachablilty(timeout);
        this.isTvReachableCallback = isTvReachableCallback;
    }

    public TvReachability(AppDevice device, TVReachabilityCallBack isTvReachableCallback) {
        this.device = device;
        this.checkTvReachablilty = new CheckTvReachablilty();
        this.isTvReachableCallback = isTvReachableCallback;
    }

    public void checkTVReachability() {
        checkTvReachablilty.execute();
    }

    private class CheckTvReachablilty extends AsyncTask<Void, Void, Boolean> {
        byte[] ipInBytes;
        InetAddress ip;
        int timeOut = TV_RECHABLE_TIMEOUT;

        private CheckTvReachablilty() {
        }

        private CheckTvReachablilty(int timeOut) {
            this.timeOut = timeOut;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TLog.d("TvReachability", "CheckTvReachablilty :onPreExecute()");
            try {
                if (device != null) {
                    // onPreExecute runs on the UI thread. A textual IP address needs no lookup,
                    // but a host name would be resolved here.
                    ip = InetAddress.getByName(device.getDbDevice().getIPAddress());
                    ipInBytes = ip.getAddress();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            TLog.d("TvReachability", "CheckTvReachablilty :doInBackground()");
            boolean isTVRechable = false;
            try {
                InetAddress address = InetAddress.getByAddress(ipInBytes);
                InetSocketAddress socketAddress = new InetSocketAddress(address, NsdConst.HTTPS_JSON_PORT);
                try {
                    try (Socket socket = new Socket()) {
                        // Waits at most 5000 ms for the TCP handshake; a refusal, a timeout or an
                        // unroutable address all land in the inner catch as not reachable.
                        socket.connect(socketAddress, 5000);
                        TLog.d("TvReachability", "Host is reachable");
                    }
                    // only reachable once the socket was also closed cleanly
                    isTVRechable = true;
                } catch (Exception e) {
                    TLog.d("TvReachability", "Host is not reachable");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            TLog.d("TvReachability", "CheckTvReachablilty End:isTVRechable " + isTVRechable);
            return isTVRechable;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mTimer.cancel();
            TLog.d("TvReachability", "CheckTvReachablilty onPostExecute and callback:isTVRechable " + aBoolean);
            // The callback runs on the UI thread and is skipped when none was given.
            if (isTvReachableCallback != null)
                isTvReachableCallback.isTvReachable(aBoolean);
        }
    }

    public interface TVReachabilityCallBack {
        void isTvReachable(boolean isTVReachable);
    }
}
