/*
 * Broadcast receiver that checks connectivity on each broadcast it receives and only writes a
 * debug log; it does not change any state.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.d("jdoe","connection lost");
        if (!isNetworkConnected(context)) {
            TLog.d("jdoe","connection lost");
        }

    }

    /**
     * No active network counts as disconnected, while a connecting network counts as connected.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
