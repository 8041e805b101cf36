/*
 * Shows the IP and MAC address of a Hue bridge access point. setAccessPoint has to be called
 * before the view is created, because the text is filled only in onCreateView.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;

public class TabLeftBridgeHeaderFragment extends BaseMainFragment {
    private PHAccessPoint mAccessPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout llayout = (RelativeLayout) inflater.inflate(R.layout.hue_bridge_left_layout, container, false);

        final TextView txtIPAddress = (TextView) llayout.findViewById(R.id.txt_bulb_ip);
        final TextView txtMacAddress = (TextView) llayout.findViewById(R.id.txt_bulb_mac);

        // Without an access point, both text views keep what the layout gives them.
        if (mAccessPoint != null) {
            txtIPAddress.setText(mAccessPoint.getIpAddress());
            txtMacAddress.setText(mAccessPoint.getMacAddress());
        }

        return llayout;
    }

    public void setAccessPoint(PHAccessPoint mAccessPoint) {
        this.mAccessPoint = mAccessPoint;
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {
    }

    @Override
    public boolean isAllowAutoScroll() {
        return false;
    }

}
