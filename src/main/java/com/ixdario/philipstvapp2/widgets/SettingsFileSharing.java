/*
 * Settings row whose switch turns media file sharing on or off, keeping the stored preference and
 * the sharing state sent through MessagePumpEngine in step. Each attach to a window restores the
 * switch from the stored preference and registers the row as its listener. Turning the switch on
 * needs the media browser permissions. When they are missing, the row asks the hosting activity
 * for them and flips the switch back until the result arrives.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp2.opensource.widgets.Switch;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.upnp.service.UPnPCPMSBinder;

/**
 * Settings row view using LinearLayout
 *
 */
public class SettingsFileSharing extends LinearLayout implements Switch.OnCheckedChangeListener {

    public SettingsFileSharing(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingsFileSharing(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsFileSharing(final Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout editor preview skips setup, which reads preferences and looks up child views.
        if (!isInEditMode())
            initView();
    }

    /**
     * init view to set some initial value and attach required listeners
     */
    private void initView() {

        boolean isShared = JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS);

        final Switch switchButton = (Switch) findViewById(R.id.item_file_sharing_toggle_button);
        // The listener of an earlier attach is removed first, so the restore sends no sharing message.
        switchButton.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
        switchButton.setChecked(isShared);
        switchButton.setOnCheckedChangeListener(this);

        final TextView detailText = (TextView) findViewById(R.id.item_file_sharing_selection_details);
        switchButton.setVisibility(VISIBLE);
        switchButton.setOnCheckedChangeListener(this);
    }

    // Switch.OnCheckedChangeListener callback methods
    @Override
    public void onCheckedChanged(final Switch buttonView, final boolean isChecked) {
        Context context = getContext();
        // Without a PermissionHelperFragmentActivity host nothing is sent or stored, so the switch
        // and the preference can differ.
        if (!(context instanceof PermissionHelperFragmentActivity)) {
            return;
        }
        PermissionHelperFragmentActivity parentActivity = (PermissionHelperFragmentActivity) context;
        if (isChecked) {
            if (PermissionHelperFragmentActivity.isMediaBrowserPermissionsGranted(parentActivity)) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED, UPnPCPMSBinder.FileSharingState.PUBLIC);
            } else {
                // The result arrives later; any state other than DENIED sends PUBLIC and turns the
                // switch on again.
                parentActivity.requestMediaBrowserPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                    @Override
                    public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState appPermissionState, String[] requestedPermissions, int[] permissionsGranted) {
                        if(appPermissionState != PermissionHelperFragmentActivity.AppPermissionVerifyState.DENIED) {
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED, UPnPCPMSBinder.FileSharingState.PUBLIC);
                            // post runs the change after the current callback returns, rather than
                            // from inside the listener call.
                            buttonView.post(new Runnable() {
                                @Override
                                public void run() {
                                    buttonView.setChecked(true);
                                }
                            });
                        }
                    }
                });

                // Posted right after the request, so the switch shows off while the permission
                // result is pending.
                buttonView.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonView.setChecked(false);
                    }
                });
            }
        } else {
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED, UPnPCPMSBinder.FileSharingState.OFF);
        }

        // The preference records isChecked as received, before any permission result, including
        // when a request has just been started.
        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS, isChecked);
    }
}
