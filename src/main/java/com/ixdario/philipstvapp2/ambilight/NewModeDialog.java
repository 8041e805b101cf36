/*
 * Lets the user save the ambilight's current left, right, top and bottom colors as a named custom
 * mode. newInstance shows the dialog, and onCreateDialog takes the database manager from the app
 * engine. onCreateView builds the name field and the OK and Cancel buttons. On OK, the name is
 * checked, the selected custom mode is set on the ambilight helper, and the color snapshot is
 * stored only when the phone is on the TV's Wi-Fi and the TV is on. The host activity reference
 * comes from onAttach and is cleared in onDetach, and the click handlers depend on it.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.CustomModes;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;

import org.junit.Assert;

public class NewModeDialog extends BaseDialogFragment {
    private static final String LOG = "NewModeDialog";

    /**
     * Set in onCreateDialog, which runs before the view is built, so it is available by the time
     * the OK button can be clicked.
     */
    private DatabaseManager mDataBaseManager = null;
    private EditText mNewModeName = null;
    /**
     * Valid only between onAttach and onDetach; the OK handler and isSameWifi read it to reach the
     * engine and the selected device.
     */
    private JeevesLauncherActivity mActivity;

    private AmbilightHelper mAmbilightHelper;

    /**
     * Empty constructor This is used by the Android OS to instantiate the
     * Dialog.
     */
    public NewModeDialog() {

    }

    /**
     * Displays the Dialog
     *
     * @param fm         FragmentManager
     * @return the shown dialog, or null if the manager state is already saved
     */
    public static NewModeDialog newInstance(final FragmentManager fm) {
        NewModeDialog dlg = new NewModeDialog();
        // show() commits a fragment transaction, which fails once the manager's state is saved, so
        // the caller gets null instead and must handle that case.
        if (fm.isStateSaved()) {
            TLog.d(LOG, " manager isStateSaved ");
            return null;
        } else {
            TLog.d(LOG, " manager " + LOG + " ");
            dlg.show(fm, LOG);
            return dlg;
        }
    }

    /**
     * This method creates and returns the dialog.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AppEngine engine = AppEngine.getInstance();
        // Stops with an AssertionError here rather than a later NullPointerException when asking
        // for the database manager.
        Assert.assertNotNull(LOG, engine);

        mDataBaseManager = engine.getDataBaseManager();
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Method invoked when creating GUI. To provide visual representation of the
     * content, you typically return a node that is the root of your fragment's
     * layout from here.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        TLog.i(LOG, "onCreateView():");
        // Requesting a window feature is only allowed before the dialog's content is set, which is
        // why it happens before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.fragment_new_mode_dialog, container, false);

        Button okButton = view.findViewById(R.id.btnOK);
        Button cancelButton = view.findViewById(R.id.btnCancel);

        mNewModeName = view.findViewById(R.id.button_save_as);
        mNewModeName.requestFocus();
        // Waits 200 ms so the field is attached and focused before the soft keyboard is requested;
        // the null checks cover a dialog closed during that delay.
        mNewModeName.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (getActivity() != null && mNewModeName != null) {
                                             InputMethodManager mgr = (InputMethodManager) getActivity()
                                                     .getSystemService(Context.INPUT_METHOD_SERVICE);
                                             mgr.showSoftInput(mNewModeName, 0);
                                         }
                                     }
                                 },
                200);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {

                EditText button_save_as = (EditText) view
                        .findViewById(R.id.button_save_as);
                // Surrounding spaces are dropped, so "  Sunset " is stored as "Sunset"; a blank
                // entry returns early and leaves the dialog open.
                String savedModeName = button_save_as.getText().toString()
                        .trim();
                if (savedModeName == null || savedModeName.isEmpty()) {
                    return;
                }
                AnalyticsUtils.traceToGA("ambilight_custom_color_save", null, null, null);

                boolean bCustomModeExists = mDataBaseManager
                        .isCustomModeExists(savedModeName);
                // A name already in the database, or the reserved name "Custom", closes the dialog
                // without saving and without any message.
                if (bCustomModeExists
                        || ("Custom".equals(savedModeName) ? true : false)) {
                    getDialog().dismiss();
                    return;
                }

                mAmbilightHelper = mActivity.getEngine().getAmbilightHelper();
                if (mAmbilightHelper != null) {
                    for (String custileModeName : mAmbilightHelper
                            .getModeData(AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR)) {
                        if (custileModeName.equals(savedModeName)) {
                            break;
                        }
                    }

                    // The helper's selection changes here, before the network and power checks, so
                    // it is updated even when nothing ends up stored.
                    mAmbilightHelper.setSelectedCustomMode(savedModeName);
                }

                // Storing requires the phone's current access point to match the BSSID recorded
                // for the selected TV.
                boolean isSameWifi = isSameWifi();
                if (isSameWifi) {
                    // Update the Database if TV is on the same WIFI
                    if (mActivity != null) {
                        if (mActivity.getEngine() != null
                                && mActivity.getEngine().getSelectedDevice() != null) {
                            // When the TV is not powered on, only a connection failure message is
                            // shown and no mode is written.
                            if (mActivity.getEngine().getSelectedDevice()
                                    .getTVPowerState() == AbsNotifyService.DevicePowerState.ON) {
                                // Remembers the new name as the last custom preset tab, so the
                                // same name is both persisted here and inserted below.
                                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM, savedModeName);
                                // Takes a snapshot of the four side colors as they are at the
                                // moment OK is pressed.
                                CustomModes customModes = new CustomModes(savedModeName,
                                        AmbilightUtils.getLeftColor().toColor(),
                                        AmbilightUtils.getRightColor().toColor(),
                                        AmbilightUtils.getTopColor().toColor(),
                                        AmbilightUtils.getBottomColor().toColor());
                                mDataBaseManager.addCustomMode(customModes);
                            } else {
                                mActivity.displayTvConnFailMsg();
                            }
                        }
                    }
                } else { // display incorrect same Wifi Dialog
                    noNetWorkDisplay();
                }
                // Reached on every path after a new, non-empty name, whatever the outcome of the
                // save.
                getDialog().dismiss();
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Passes the BSSID stored for the selected TV to the activity's Wi-Fi failure message; it does
     * nothing if there is no activity, engine or selected device.
     */
    private void noNetWorkDisplay() {
        if (mActivity != null) {
            if (mActivity.getEngine() != null
                    && mActivity.getEngine().getSelectedDevice() != null) {
                String wifi = mActivity.getEngine().getSelectedDevice()
                        .getDbDevice().getBssId();
                mActivity.displayConnFailWifiMsg(wifi);

            }
        }
    }

    /**
     * Returns false when Wi-Fi is off, when no device is selected, or when the phone's BSSID is
     * empty. Otherwise it compares the two BSSIDs ignoring case, so upper- and lower-case hex
     * forms of the same address match.
     */
    public boolean isSameWifi() {
        boolean isSameWifi = false;
        if (mActivity.getEngine() != null
                && mActivity.getEngine().getSelectedDevice() != null
                && SingletonProxy.isWifiEnabled()) {
            String mBssidAddress = mActivity.getEngine().getSelectedDevice()
                    .getDbDevice().getBssId();
            String getBssidAddress = AppUtils.getBSSID(mActivity);
            if (!TextUtils.isEmpty(getBssidAddress)
                    && getBssidAddress.equalsIgnoreCase(mBssidAddress)) {
                isSameWifi = true;
            }
        }
        return isSameWifi;
    }

    // The host activity must be a JeevesLauncherActivity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a destroyed activity from being held; the delayed keyboard
        // task checks getActivity() for the same reason.
        mActivity = null;
    }

}
