/*
 * Shows the control list layout under a top bar with its left button enabled, and listens on the
 * app message pump while started. The Handler is added in onStart and removed in onStop, so the
 * alert text changes only while the fragment is visible. A received channel list replaces the
 * alert text, and a network change is answered by broadcasting DISABLING_UNSUPPORTED_FEATURE.
 */
package com.ixdario.philipstvapp2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ControlTVFragment extends BaseMainFragment implements Handler.Callback{

    private static final String LOG = ControlTVFragment.class.getSimpleName();
    private TextView mContentAlert;
    /**
     * The same array is used to add and to remove the handler, so both calls cover the same
     * messages.
     */
    private final static MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{
            MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED,
            MessagePumpEngine.MessageID.NM_NETWORK_CHANGED
    };

    final private Handler mMessageHandler = new Handler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TLog.d(LOG, "onCreateView");
        View view = inflater.inflate(R.layout.control_list_fragment, container, false);
        mContentAlert = (TextView)view.findViewById(R.id.epg_content_alert);



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);

    }
    @Override
    public void onStop() {
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);

        super.onStop();
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {
        topBar.setupLeftButton(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for CHANNEL_LIST_RECEIVED. The network case returns false, so the
        // Handler treats that message as not consumed.
        MessagePumpEngine.MessageID msgID = MessagePumpEngine.MessageID.getID(msg.what);
        switch (msgID)
        {
            case CHANNEL_LIST_RECEIVED:
                mContentAlert.setText("Revert message");
                return true;
            case NM_NETWORK_CHANGED:
                TLog.i(LOG, "NM_NETWORK_CHANGED");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.DISABLING_UNSUPPORTED_FEATURE);
                break;
        }
        return false;
    }
}
