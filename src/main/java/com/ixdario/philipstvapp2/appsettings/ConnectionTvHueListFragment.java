/*
 * Shows the connection screen: a Wi-Fi status label above an embedded TV pairing fragment. On
 * attach, a handler is registered with the message pump for four Wi-Fi and location messages, and
 * it is removed on detach. Those messages, view creation and resume all lead to updateWifi, which
 * rewrites the label from the current Wi-Fi state. Back-key handling is passed straight to the
 * embedded pairing fragment.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.Help.IMenuTabsList;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ConnectionTvHueListFragment extends BaseFragment implements IMenuTabsList.INotifyChange, Handler.Callback {

    private static final String TAG = "ConnectionTvHueListFragment";
    private TVPair mTVPair;
    private JeevesLauncherActivity mActivity;
    /**
     * Built with this fragment as its callback, so pump messages land in handleMessage on the
     * looper of the thread that created the fragment.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * The same array is used for registering and removing, so the handler is unsubscribed from
     * exactly the messages it subscribed to.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.LOCATION_PERMISSION_GRANT,
            MessagePumpEngine.MessageID.GET_WIFI_NAME
    };

    private TextView mTxtWifiSsid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        // The cast throws ClassCastException if the host is not the launcher activity.
        mActivity = (JeevesLauncherActivity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.connection_tv_hue_layout, container, false);
        FragmentManager fm = getChildFragmentManager();

        // The child fragment is only created while attached, and handleBackKey depends on mTVPair
        // having been set here.
        if (null != mActivity) {
            mTVPair = new TVPair();
            // commitAllowingStateLoss lets the replace go through even after the host has saved
            // its state, at the cost that the change may not survive a state restore.
            fm.beginTransaction().replace(R.id.ambilight_fragment, mTVPair).commitAllowingStateLoss();
        }
        mTxtWifiSsid = root.findViewById(R.id.lbl_wifi_ssid);
        updateWifi();
        return root;
    }

    public static ConnectionTvHueListFragment getInstance() {
        ConnectionTvHueListFragment fragment = new ConnectionTvHueListFragment();
        return fragment;
    }

    @Override
    public void notifyDataChanged() {
        Log.e("TEST", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.e(TAG," updateWifi onResume");
        updateWifi();
    }
    /**
     * Label rules: with Wi-Fi off, the label shows the no-connection string. With Wi-Fi on and no
     * BSSID, it shows "WLAN". A BSSID that splits on ':' into three or more parts, e.g. six
     * colon-separated groups giving 6 parts, also shows "WLAN". Anything with fewer parts, e.g.
     * one part with no colon, is shown as it is. Nothing happens until both the label and the
     * activity exist.
     */
    private  void updateWifi(){
        if (mTxtWifiSsid!=null&&mActivity!=null) {
            {
                if (SingletonProxy.isWifiEnabled()) {//WiFi is ON
                    String bssid = AppUtils.getBSSID(mActivity);
                    if (bssid != null) {
                        String codes [] = bssid.split(":");
                        if (codes != null && codes.length >= 3) {
                            mTxtWifiSsid.setText("WLAN");
                        } else{
                            mTxtWifiSsid.setText(bssid);
                        }
                    }
                    else
                    {
                        mTxtWifiSsid.setText("WLAN");
                    }
                } else {//WiFi is OFF
                    mTxtWifiSsid.setText(R.string.connection_no_wifi_connection);
                }
            }
        }
    }
    @Override
    public void handleTopBarChanges() {
        super.handleTopBarChanges();

        if (null != mActivity) {
            TopBar tb = mActivity.getTopBar();
            tb.hideAllIcon();
            tb.setTitle(getResources().getString(R.string.home_connection));
            tb.setupLeftButton(false);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
        switch (id) {
            case NM_WIFI_ENABLED:
                updateWifi();
                break;
            case NM_WIFI_DISABLED:
                // Disabling sets the label directly instead of rereading the Wi-Fi state, and
                // needs only the label to exist.
                if (mTxtWifiSsid != null) mTxtWifiSsid.setText(R.string.connection_no_wifi_connection);
                break;
            case GET_WIFI_NAME:
                updateWifi();
                break;
            case LOCATION_PERMISSION_GRANT:
                updateWifi();
                break;
            default:
                break;
        }
        // Returning false lets the Handler go on to run its own handleMessage as well.
        return false;
    }

    public boolean handleBackKey(){
        return mTVPair.handleBackKey();
    }
}
