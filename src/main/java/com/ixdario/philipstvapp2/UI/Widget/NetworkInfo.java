/*
 * Compound view that shows the current network name and keeps it current. It fills the name once
 * while it is being built, then registers receivers on attach for connectivity changes and for
 * location mode or provider changes. Each broadcast calls setNetworkName again. On detach both
 * receivers are unregistered and cleared, so each attach registers a new pair.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

/**
 * NetworkInfo View, it contains a name which means current network
 */
public class NetworkInfo extends LinearLayout {
    private static final String TAG = NetworkInfo.class.getSimpleName();
    private TextView networkName;
    /**
     * Non-null only between attach and detach.
     */
    BroadcastReceiver networkReceiver;
    BroadcastReceiver locationModeChangeReceiver;

    public NetworkInfo(Context context) {
        super(context);
        init();
    }

    public NetworkInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public NetworkInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NetworkInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        TLog.d(TAG, "init()");
        LayoutInflater.from(getContext()).inflate(R.layout.widget_network, this);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        TLog.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        setupBroadcastReceiver();
    }

    /**
     * The network receiver is only built when null; it is always null after detach, so each attach
     * gets a new instance, and the location receiver is also rebuilt each time.
     */
    private void setupBroadcastReceiver() {
        if(networkReceiver ==null){
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setNetworkName();
                }
            };
        }
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        locationModeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that carry no action are ignored.
                if(intent.getAction()!=null) {
                    setNetworkName();
                }
            }
        };
        getContext().registerReceiver(locationModeChangeReceiver,intentFilter);
    }

    private void initView() {
        networkName = (TextView) findViewById(R.id.network_name);
        // Runs during construction, before any receiver exists, so the view shows a name right
        // away.
        setNetworkName();
    }
    /*
      Gets the name of the current wifi connection and sets it as text to the view,
      falling back to a "no wifi" or WLAN label when it is unknown.
    */
    private void setNetworkName(){
        // Posting to the main looper keeps the TextView update on the UI thread, whichever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(() -> {
            String ssid = UIUtils.getBSSID(getContext());
            // With no SSID available, the label depends on the Wi-Fi radio: off shows the no-Wi-Fi
            // text, and on shows the generic WLAN label.
            if(ssid==null){
                TLog.d(TAG,"network ssid is null");
                if(!isWifiEnabled(getContext())){
                    ssid = getContext().getString(R.string.pta_connection_no_wifi_connection);
                }else{
                    ssid = getContext().getString(R.string.wlan);
                }
            }
            networkName.setText(ssid);
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TLog.d(TAG, "onDetachedFromWindow");
        // Both receivers are registered in onAttachedToWindow, so every detach follows an attach
        // that registered them.
        getContext().unregisterReceiver(networkReceiver);
        getContext().unregisterReceiver(locationModeChangeReceiver);
        networkReceiver = null;
        locationModeChangeReceiver = null;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager counts as Wi-Fi disabled.
        return manager != null && manager.isWifiEnabled();
    }
}
