/*
 * Runs TV discovery off the calling thread. It does nothing if no Context was given; otherwise it
 * fetches the TVDiscoveryHelper instance and then calls the static stratFindTv with the stored
 * context.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

import android.content.Context;

class FindTVThread extends Thread {
    private static final String LOG = "SocketConnectThread";

    public Context context;

    FindTVThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context == null) return;
        TVDiscoveryHelper.getInstance();
        TVDiscoveryHelper.stratFindTv(context);
    }
}
