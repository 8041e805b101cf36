/*
 * Tracks Wi-Fi and mobile connectivity and forwards changes as MessagePumpEngine app messages. The
 * constructor registers NetworkBroadcastReceiver for connectivity and Wi-Fi network-state
 * broadcasts, then reads the Wi-Fi switch state from WifiManager and posts NM_WIFI_ENABLED or
 * NM_WIFI_DISABLED once. After that, the receiver updates mWifiEnabled and mLastBssId, which it
 * shares with isWifiEnabled, and uses them to choose between enabled, disabled, network-changed
 * and mobile messages. unRegisterReceiver stops delivery, while hasInternetAvailable queries
 * ConnectivityManager directly and ignores the tracked flags.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkManager
{
    private static final String LOG = NetworkManager.class.getSimpleName();
    private final ConnectivityManager mConnectivityManager;
    private NetworkBroadcastReceiver networkBroadcastReceiver = new NetworkBroadcastReceiver();
    /**
     * Shared by the constructor and the receiver. It first holds whether the Wi-Fi radio is
     * switched on, and later whether Wi-Fi was last seen connected; it gates the disabled and
     * mobile messages.
     */
    private boolean mWifiEnabled;
    /**
     * BSSID of the last connected Wi-Fi access point. It stays null until the first connected
     * Wi-Fi broadcast and is not reset on disconnect.
     */
    private String mLastBssId = null;
    private WifiManager wm;

    public NetworkManager(Context context)
    {
        TLog.i(LOG, "NetWork  Manager Instance Created");

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registering returns the current sticky broadcast, if any, and Android also delivers it
        // to the receiver, so onReceive can run soon after construction; here the returned intent
        // is only logged.
        Intent stickyIntent = context.registerReceiver(networkBroadcastReceiver, filter);
        if (null != stickyIntent) {
            final String action = stickyIntent.getAction();
            TLog.i(LOG, "sticky: " + action);
        }

        wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // WifiManager.isWifiEnabled reports the radio switch, not an active connection, so
        // NM_WIFI_ENABLED can be posted while no access point is joined.
        mWifiEnabled = wm.isWifiEnabled();
        if (mWifiEnabled)
        {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_WIFI_ENABLED);
        }
        else {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_WIFI_DISABLED);
        }

        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Android throws IllegalArgumentException if this receiver is not registered on the given
     * context, for example on a second call.
     */
    public void unRegisterReceiver(Context context){
        context.unregisterReceiver(networkBroadcastReceiver);
    }

    public boolean isWifiEnabled()
    {
        return mWifiEnabled;
    }


    public boolean hasInternetAvailable()
    {
        return getNetworkConnectedPostLollyPop();
    }


    /**
     * Returns true as soon as any network reports CONNECTED, and false otherwise, including when
     * getAllNetworks is empty. A network whose NetworkInfo is null leaves the result unchanged.
     * Example: infos null, DISCONNECTED, CONNECTED give false, false, then true, and the loop
     * breaks.
     */
    private boolean getNetworkConnectedPostLollyPop()
    {
        boolean isConnected = false;

        Network[] networks = mConnectivityManager.getAllNetworks();

        for (Network network : networks) {
            NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);

            if (networkInfo != null) {
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    isConnected = true;
                } else {
                    isConnected = false;
                }
            }

            if (isConnected) {
                break;
            }
        }
        return isConnected;
    }

    public class NetworkBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();
            TLog.d(LOG+"--Neek", "onReceive()==> "+action);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                TLog.d(LOG, "NetworkBroadcastReceiver:NETWORK_STATE_CHANGED_ACTION:" + networkInfo.getType());

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    TLog.d(LOG, "NetworkBroadcastReceiver:connected");
                    // Wi-Fi states other than connected, disconnected, disconnecting and
                    // suspended, such as connecting, match neither branch and are ignored.
                    if (networkInfo.isConnected())
                    {
                        String bssidString = intent.getStringExtra(WifiManager.EXTRA_BSSID);

                        // Need to check both current BSSID and last BSSID are valid, as we
                        // could get into a situation where we move from disconnected state to
                        // connected to a different network but still think we are connected to
                        // the old one.
                        if( mLastBssId != null && !mLastBssId.equals(bssidString) )
                        {
                            // Example: while connected to access point A, a broadcast naming B
                            // posts NM_NETWORK_CHANGED. The first connection after construction,
                            // or a reconnect to A, posts NM_WIFI_ENABLED instead. This branch
                            // leaves mWifiEnabled as it was.
                            TLog.i(LOG, "NetworkBroadcastReceiver:NM_NETWORK_CHANGED");
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
                        }
                        else {

                            TLog.i(LOG, "NetworkBroadcastReceiver:NM_WIFI_ENABLED");
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_WIFI_ENABLED);
                            mWifiEnabled = true;
                        }

                        // Stored in both branches, so the next connected broadcast is compared
                        // against this access point.
                        mLastBssId = bssidString;
                    }
                    else if(	networkInfo.getState() == NetworkInfo.State.DISCONNECTED ||
                            networkInfo.getState() ==  NetworkInfo.State.DISCONNECTING ||
                            networkInfo.getState() == NetworkInfo.State.SUSPENDED)
                    {
                        TLog.i(LOG, "NetworkBroadcastReceiver:NM_WIFI_DISABLED");
                        // NM_WIFI_DISABLED is posted only on the transition from enabled, so
                        // repeated disconnect, disconnecting or suspended broadcasts produce one
                        // message; the flag is cleared either way.
                        if( mWifiEnabled )
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_WIFI_DISABLED);
                        mWifiEnabled = false;
                    }
                }
                else
                {
                    TLog.d(LOG, "NetworkBroadcastReceiver:not TYPE_WIFI:" + networkInfo.getType());
                }
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                // check if the change was in the mobile state
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                // With no active network, NM_MOBILE_DISABLED is posted only while mWifiEnabled is
                // false; when it is true, nothing is posted here.
                if( networkInfo == null )
                {
                    if( !mWifiEnabled )
                    {
                        TLog.i(LOG, "NetworkBroadcastReceiver:NM_MOBILE_DISABLED");
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_MOBILE_DISABLED);
                    }
                }
                else
                {
                    TLog.d(LOG, "NetworkBroadcastReceiver:CONNECTIVITY_ACTION " + networkInfo.getType());
                    if (networkInfo.isConnected())
                    {
                        // Posts NM_WIFI_ENABLED whenever the active connected network is Wi-Fi,
                        // without checking the previous flag, and sets mWifiEnabled before
                        // sending.
                        if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        {
                            TLog.i(LOG, "NetworkBroadcastReceiver:NM_WIFI_ENABLED");
                            mWifiEnabled = true;
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_WIFI_ENABLED);
                        }
                        else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        {
                            TLog.i(LOG, "NetworkBroadcastReceiver:NM_MOBILE_ENABLED");
                            // Mobile data is reported only while Wi-Fi is not flagged enabled, and
                            // the flag itself is left unchanged.
                            if( !mWifiEnabled )
                                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.NM_MOBILE_ENABLED);
                        }
                    }
                    else
                    {
                        // An active network that is not connected is only logged, and no message
                        // is posted.
                        TLog.d(LOG, "NetworkBroadcastReceiver:networkInfo Type" + networkInfo.getType());
                    }
                }
            }
            else {
                TLog.d(LOG, "NetworkBroadcastReceiver:other state: " + action);
            }
        }

    }

}
