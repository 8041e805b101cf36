/*
 * Shows a file-sharing switch whose state is kept in preferences and turned into a
 * FILE_SHARING_STATUS_CHANGED app message. Each resume restores the switch from the stored flag
 * with the listener detached. Each user toggle picks PUBLIC, LOCAL or OFF from the new position
 * and from whether media browser permissions are granted. It requests those permissions when
 * switching on without them, and then stores the new position.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.opensource.widgets.Switch;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.upnp.service.UPnPCPMSBinder;

public class FileSharing extends BaseMainFragment
        implements Switch.OnCheckedChangeListener {

    private static final String LOG = "FileSharing";
    private JeevesLauncherActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.file_sharing, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume rather than once, so the switch matches the stored flag whenever
        // the screen comes back into view.
        initView();
    }

    private void initView(){
        View view = getView();
        Switch switchButton = view.findViewById(R.id.item_file_sharing_toggle_button);
        // The listener is removed before the stored value is restored and put back afterwards.
        // This keeps the restore from being treated as a user toggle that would resend the message
        // and rewrite the preference.
        switchButton.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
        switchButton.setChecked(JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS));
        switchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();
        // Relies on mActivity from onAttach, so this must only run while attached.
        TopBar tb = mActivity.getTopBar();
        tb.setTitle(getResources().getString(JeevesLauncherActivity.SCREEN.SETTINGS_FILE_SHARING.getTitle()));
        tb.setupLeftButton(!SingletonProxy.isPhone());
    }

    @Override
    public void handleTopBarChanges(TopBar tb) {
    }

    @Override
    public void onCheckedChanged(final Switch buttonView, boolean checked) {
        // When detached, nothing is sent and the preference is not written.
        if (mActivity==null)
            return;
        if (checked) {
            if (PermissionHelperFragmentActivity.isMediaBrowserPermissionsGranted(mActivity)) {
                TLog.d(LOG," onCheckedChanged FILE_SHARING_STATUS_CHANGED PUBLIC 0");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED,
                        UPnPCPMSBinder.FileSharingState.PUBLIC);
            } else {
                // Switching on without permission starts the request and sets the switch back off.
                // PUBLIC is only sent from the callback, once the result is anything but DENIED.
                mActivity.requestMediaBrowserPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                    @Override
                    public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState appPermissionVerifyState, String[] permissions, int[] grantResults) {
                        // The result can arrive after the fragment has detached, in which case it
                        // is ignored.
                        if (mActivity==null)
                            return;
                        if (appPermissionVerifyState != PermissionHelperFragmentActivity.AppPermissionVerifyState.DENIED) {
                            TLog.d(LOG," onCheckedChanged FILE_SHARING_STATUS_CHANGED PUBLIC 1");
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED,
                                    UPnPCPMSBinder.FileSharingState.PUBLIC);
                            // Posted to the switch's queue so it runs after the current callback
                            // has finished.
                            buttonView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // set back to turn on state
                                    buttonView.setChecked(true);
                                }
                            });
                        }
                    }
                });
                // Also posted, so the off position shows while the permission request is pending.
                buttonView.post(new Runnable() {
                    @Override
                    public void run() {
                        // set back to turn off state
                        buttonView.setChecked(false);
                    }
                });


            }
        } else {
            // Switching off sends LOCAL when permissions are granted and OFF when they are not.
            if (PermissionHelperFragmentActivity.isMediaBrowserPermissionsGranted(mActivity)) {
                TLog.d(LOG," onCheckedChanged FILE_SHARING_STATUS_CHANGED LOCAL 2");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED,
                        UPnPCPMSBinder.FileSharingState.LOCAL);
            } else {
                TLog.d(LOG," onCheckedChanged FILE_SHARING_STATUS_CHANGED OFF 3");
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED,
                        UPnPCPMSBinder.FileSharingState.OFF);
            }
        }


        // Written for every toggle that gets this far, including the permission-request path,
        // where true is stored although the switch is posted back off.
        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS, checked);
    }


    @Override
    public boolean isFullScreenView() {
        return true;
    }

}
