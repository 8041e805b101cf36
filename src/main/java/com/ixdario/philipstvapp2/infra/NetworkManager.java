/*
 * Turns Android connectivity and Wi-Fi broadcasts into app messages posted through
 * MessagePumpEngine, and answers direct queries about Wi-Fi and internet state. The constructor
 * registers the inner receiver for both broadcast actions, reads whether Wi-Fi is enabled, and
 * posts one matching initial message. After that the receiver keeps mWifiEnabled and mLastBssId up
 * to date, and isWifiEnabled reads that same flag. hasInternetAvailable does not use the flag; it
 * asks ConnectivityManager each time. unRegisterReceiver stops the broadcasts.
 */
package com.ixdario.philipstvapp2.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.utils.TLog;

public class NetworkManager {

	private static final String LOG = NetworkManager.class.getSimpleName();

	/**
	 * Starts from WifiManager at construction. The receiver sets it true on a Wi-Fi connect and
	 * false on a disconnecting, disconnected or suspended state, and it also decides whether
	 * mobile messages are sent.
	 */
	private boolean mWifiEnabled ;
	private WifiManager wm;
	private NetworkBroadcastReceiver networkBroadcastReceiver;
	private final ConnectivityManager mConnectivityManager;
	/**
	 * Null until the first Wi-Fi connection is seen, so the first connect reports NM_WIFI_ENABLED
	 * rather than a network change.
	 */
	private String mLastBssId = null;

	public NetworkManager(Context context) {
		TLog.i(LOG, "NetWork  Manager Instance Created");
		networkBroadcastReceiver = new NetworkBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// Will return intent if sticky intent is matching
		Intent stickyIntentNetworkState = context.registerReceiver(
				networkBroadcastReceiver, intentFilter);
		// The sticky intent is only logged here; the receiver also handles broadcasts delivered to
		// it.
		if (stickyIntentNetworkState != null) {
			TLog.i(LOG, "sticky: " + stickyIntentNetworkState.getAction());
		}
		wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiEnabled = wm.isWifiEnabled();

		if (mWifiEnabled)
			MessagePumpEngine.sendAppMessage(MessageID.NM_WIFI_ENABLED);
		else
			MessagePumpEngine.sendAppMessage(MessageID.NM_WIFI_DISABLED);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Android throws IllegalArgumentException if this receiver is not registered, so call it only
	 * once per instance.
	 */
	public void unRegisterReceiver(Context context) {
		context.unregisterReceiver(networkBroadcastReceiver);
	}

	public boolean isWifiEnabled() {
		return mWifiEnabled;
	}

	public boolean hasInternetAvailable() {
		// Up to API 22 the active network is checked. Newer levels accept any connected
		// network.
		if (Build.VERSION.SDK_INT <= 22) {
			return getNetworkConnectedPreLollyPop();
		} else {
			return getNetworkConnectedPostLollyPop();
		}
	}

	private boolean getNetworkConnectedPreLollyPop() {
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
		return activeNetwork != null
				&& activeNetwork.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Stops at the first network reporting CONNECTED. A network with null info leaves the result
	 * unchanged, and an empty array returns false.
	 */
	private boolean getNetworkConnectedPostLollyPop() {
		boolean connected = false;
		Network[] networks = mConnectivityManager.getAllNetworks();
		for (Network network : networks) {
			NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
			if (networkInfo != null) {
				connected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
			}
			if (connected) {
				break;
			}
			
		}
		return connected;
	}

    /**
     * Returns the SSID as WifiManager reports it; null comes back only when WifiManager was
     * unavailable.
     */
    public String getSSID() {
        if (wm != null)
            return wm.getConnectionInfo().getSSID();
        return null;
    }

    public class NetworkBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			TLog.d(LOG+"--Neek", "onReceive()==> "+action);

			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Network info is in an extra
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				TLog.d(LOG, "NetworkBroadcastReceiver:NETWORK_STATE_CHANGED_ACTION:" + networkInfo.getType());
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					TLog.d(LOG, "NetworkBroadcastReceiver:connected");

					if (networkInfo.isConnected()) {
						// New BSSID
						String bssId = intent.getStringExtra(WifiManager.EXTRA_BSSID);
						// If the last BSSID is A and the new one is B, NM_NETWORK_CHANGED is sent
						// and the flag is left as it was. On a first connect or the same BSSID,
						// NM_WIFI_ENABLED is sent and the flag is set.
						if (mLastBssId != null && !mLastBssId.equals(bssId)) {
							TLog.i(LOG, "NetworkBroadcastReceiver:NM_NETWORK_CHANGED");
							MessagePumpEngine.sendAppMessage(MessageID.NM_NETWORK_CHANGED);
						} else {
							TLog.i(LOG, "NetworkBroadcastReceiver:NM_WIFI_ENABLED");
							MessagePumpEngine.sendAppMessage(MessageID.NM_WIFI_ENABLED);
							mWifiEnabled = true;
						}
						// Stored on both branches, so the next connect compares against the latest
						// access point.
						mLastBssId = bssId;
					} else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED
					|| networkInfo.getState() == NetworkInfo.State.DISCONNECTING
					|| networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
						TLog.i(LOG, "NetworkBroadcastReceiver:NM_WIFI_DISABLED");
						// Only sent when the flag was still true, so repeated disconnect
						// broadcasts yield a single NM_WIFI_DISABLED.
						if(mWifiEnabled)
							MessagePumpEngine.sendAppMessage(MessageID.NM_WIFI_DISABLED);
						mWifiEnabled = false;
					}
				} else {
					TLog.d(LOG, "NetworkBroadcastReceiver:not TYPE_WIFI:" + networkInfo.getType());
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Reads the current active network instead of the intent's extras.
				NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
				if(networkInfo == null) {
					// No active network means mobile is reported off only while Wi-Fi is also
					// flagged off.
					if (!mWifiEnabled) {
						TLog.i(LOG, "NetworkBroadcastReceiver:NM_MOBILE_DISABLED");
						MessagePumpEngine.sendAppMessage(MessageID.NM_MOBILE_DISABLED);
					}
				} else {
					TLog.d(LOG,"NetworkBroadcastReceiver:CONNECTIVITY_ACTION " + networkInfo.getType());
					if (networkInfo.isConnected()) {
						if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							TLog.i(LOG, "NetworkBroadcastReceiver:NM_WIFI_ENABLED");
							mWifiEnabled = true;
							MessagePumpEngine.sendAppMessage(MessageID.NM_WIFI_ENABLED);
						} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							TLog.i(LOG, "NetworkBroadcastReceiver:NM_MOBILE_ENABLED");
							// NM_MOBILE_ENABLED is suppressed while Wi-Fi is flagged enabled, so a
							// mobile connect does not override Wi-Fi.
							if (!mWifiEnabled) {
								MessagePumpEngine.sendAppMessage(MessageID.NM_MOBILE_ENABLED);
							}
						}
					} else {
						TLog.d(LOG, "NetworkBroadcastReceiver:networkInfo Type" + networkInfo.getType());
					}
				}
			} else {
				TLog.d(LOG, "NetworkBroadcastReceiver:other state: " + action);
			}

		}
	}
}
