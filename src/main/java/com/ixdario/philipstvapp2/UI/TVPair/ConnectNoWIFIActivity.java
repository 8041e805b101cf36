/*
 * Keeps the user on a "no Wi-Fi" screen until the device has an active, connected Wi-Fi network.
 * onCreate builds the top bar, the message and the next button, then registers a connectivity
 * broadcast receiver that onDestroy unregisters. The next button and the receiver both rely on the
 * same Wi-Fi test in isNetworkConnect. When the test passes, the screen closes through normal back
 * navigation; when it fails, the next button shows an error dialog. The overridden back press is
 * ignored while Wi-Fi is not connected.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MessageInfo;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AppManager;

public class ConnectNoWIFIActivity extends BaseActivity {
	private final static String TAG = ConnectNoWIFIActivity.class.getSimpleName();
	private Activity activity = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TLog.d(TAG, "onCreate()");
		setContentView(R.layout.activity_connect_no_wifi);
		initView();
	}

	private void initView() {
		TLog.d(TAG, "initView()");
		initTopBar();
		initMessage();
		setupButtonCallback();
		// The matching unregisterReceiver is in onDestroy, so the two calls must stay paired.
		// Unregistering a receiver that was never registered throws an IllegalArgumentException.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private boolean isLastActivity() {
		return AppManager.getAppManager().isActivityInStack(
				"HomeActivity");
	}

	private void initTopBar() {
		TLog.d(TAG, "initTopBar()");
		TopBar topBar = (TopBar) findViewById(R.id.no_wifi_topbar);
		topBar.setTitleText(getResources().getString(R.string.pta_connect_tv));
	}

	private void initMessage() {
		TLog.d(TAG, "initMessage()");
		MessageInfo messageInfo = (MessageInfo) findViewById(R.id.no_wifi_message);
		messageInfo.setTitleText(getString(R.string.pta_no_wi_fi));
		messageInfo.setMessageText(getString(R.string.connection_no_wifi_enable_body_msg));
	}

	private void setupButtonCallback() {
		TLog.d(TAG, "setupButtonCallback()");
		View nextButton = findViewById(R.id.no_wifi_next);
		// A tap runs handleConnectNext, which checks Wi-Fi again at tap time rather than reusing
		// any earlier result.
		nextButton.setOnClickListener(v -> handleConnectNext());
	}

	private void handleConnectNext() {
		if (isNetworkConnect()) {
			// This calls the superclass directly and skips this class's onBackPressed override.
			// The Wi-Fi check has just passed, so the result is the same and the network is not
			// queried a second time.
			super.onBackPressed();
		} else {
			Error_Dialog dialog = new Error_Dialog(this);
			dialog.setErrorTitle(getString(R.string.pta_connection_no_wifi_connection));
			dialog.setErrorMessage(getString(R.string.connection_no_wifi_enable_body_msg));
			// With the cancel button hidden, OK is the only action. It only dismisses the dialog,
			// so the user stays on this screen.
			dialog.hideCancelButton();
			dialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
				@Override
				public void onOkClick() {
					dialog.dismiss();
				}

				@Override
				public void onCancelClick() {
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key does nothing without connected Wi-Fi, so the user cannot leave this way
		// until the connection exists.
		if (isNetworkConnect()) {
			super.onBackPressed();
		}
	}

	/**
	 * This fires on every connectivity change. It calls onBackPressed only when the active network
	 * is a connected Wi-Fi network, and the override then rechecks and closes the screen. A switch
	 * to mobile data, or losing every network, leaves the screen open.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI
						&& info.isConnected()) {
					onBackPressed();
				}
			}
		}

    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
    }

	/**
	 * Returns true only when there is an active network, its type is TYPE_WIFI and it is
	 * connected. For example, an active mobile-data connection fails the type check and returns
	 * false, and a null active network also returns false.
	 */
	private boolean isNetworkConnect() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
