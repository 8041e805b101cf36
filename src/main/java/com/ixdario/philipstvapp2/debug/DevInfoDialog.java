/*
 * Provides a developer settings dialog for picking the sign-on URL, resetting EPG data, showing
 * device and build details, and switching AppDebugConfig flags. newInstance builds the dialog,
 * onCreateView inflates the layout, and onActivityCreated calls initView, which wires every
 * button, the spinner and all checkboxes to this one instance. The three listener callbacks then
 * branch on the view id and report each outcome through a single reused toast. The spinner field
 * is shared between initView and the Select handler, so initView must run before any click.
 */
package com.ixdario.philipstvapp2.debug;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseDialogFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DevInfoDialog extends BaseDialogFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Tag for every TLog call in this dialog.
     */
    private static final String LOG = "DevInfoDialog";


    /**
     * Set in initView and read by setEpgSignonUrl when Select is pressed, so it stays null until
     * the view has been wired.
     */
    private Spinner mEpgSpinner;


    /**
     * Style 0 is the normal dialog style, and the full-screen device default theme gives the
     * dialog room for its many settings rows.
     */
    public static DevInfoDialog newInstance() {
        DevInfoDialog dialog = new DevInfoDialog();
        dialog.setStyle(0, android.R.style.Theme_DeviceDefault);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_info, container, false);
        // The title is set here because the dialog object exists by the time the view is created.
        getDialog().setTitle(R.string.development_build_settings_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        View view = getView();
        if (view == null) {
            return;
        }

        // Button showing device and build info
        view.findViewById(R.id.more_info).setOnClickListener(this);

        // Button to clear EPG data
        view.findViewById(R.id.clear_epg_database).setOnClickListener(this);

        // Button to apply the selected SAS sign-on URL
        view.findViewById(R.id.button_sas_signon_select).setOnClickListener(this);

        // Dropdown menu for SAS sign-on URL
        mEpgSpinner = (Spinner) view.findViewById(R.id.spinner_sas_signon_url);
        // The stored preference comes first, so the spinner's default position 0 shows the URL in
        // use now. It may repeat one of the fixed entries that follow.
        String items[] = {
                JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.SAS_SIGN_ON_URL),
                "https://sas.signon.example/tvauth/login",
                "https://sasacc.signon.example/tvauth/login",
                "https://sastest.signon.example/tvauth/login",
                "https://sasdev1.signon.example/tvauth/login",
                "https://sasdev2.signon.example/tvauth/login",
                "https://sasdev3.signon.example/tvauth/login",
                "http://203.0.113.140:8082/tvauth/login",
                "https://sasacc1.signon.example/tvauth/login"
        };
        ArrayAdapter<String> adapter;
        // One dropdown row layout is used both for the closed spinner and for its open list.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
        mEpgSpinner.setAdapter(adapter);
        mEpgSpinner.setOnItemSelectedListener(this);

        // force TAD to SD
        CompoundButton checkBox = (CompoundButton) view.findViewById(R.id.force_tad_to_sd);
        // Each checkbox gets its stored value before its listener is attached. Attaching it first
        // would make setChecked fire onCheckedChanged, which would rewrite the flag and show a
        // toast as the dialog opens.
        checkBox.setChecked(AppDebugConfig.isForceTadToSd());
        checkBox.setOnCheckedChangeListener(this);


        // create checkbox for DLNA Detection
        checkBox = (CompoundButton) view.findViewById(R.id.disable_tv_detection_via_dlna);
        checkBox.setChecked(AppDebugConfig.isDisableTvDetectionViaDlna());
        checkBox.setOnCheckedChangeListener(this);


        // create checkbox for NSD Detection
        checkBox = (CompoundButton) view.findViewById(R.id.disable_tv_detection_via_nsd);
        checkBox.setChecked(AppDebugConfig.isDisableTvDetectionViaNsd());
        checkBox.setOnCheckedChangeListener(this);

        // download incremental program-data
        checkBox = (CompoundButton) view.findViewById(R.id.download_incremental_program_data);
        checkBox.setChecked(AppDebugConfig.isDownloadIncrementalProgramData());
        checkBox.setOnCheckedChangeListener(this);

        // developer mode log
        checkBox = (CompoundButton) view.findViewById(R.id.developer_mode_log);
        checkBox.setChecked(AppDebugConfig.isDeveloperMode());
        checkBox.setOnCheckedChangeListener(this);

        // enable strict mode
        checkBox = (CompoundButton) view.findViewById(R.id.enable_strict_mode);
        checkBox.setChecked(AppDebugConfig.isStrictMode());
        checkBox.setOnCheckedChangeListener(this);

        // enable strictmode network
        checkBox = (CompoundButton) view.findViewById(R.id.enable_strict_mode_main_thread_network);
        checkBox.setChecked(AppDebugConfig.isStrictMainThreadNetworking());
        checkBox.setOnCheckedChangeListener(this);

        // enable strictmode closable leak
        checkBox = (CompoundButton) view.findViewById(R.id.enable_strict_mode_closable_leak);
        checkBox.setChecked(AppDebugConfig.isStrictClosableLeak());
        checkBox.setOnCheckedChangeListener(this);

        // enable strictmode sqlite
        checkBox = (CompoundButton) view.findViewById(R.id.enable_strict_mode_sqlite_leak);
        checkBox.setChecked(AppDebugConfig.isStrictSqliteLeak());
        checkBox.setOnCheckedChangeListener(this);
    }


    /**
     * Made once and then reused, so quick events replace the text on screen instead of queueing
     * one toast after another.
     */
    private Toast mToast = null;

    /**
     * Uses the application context so the toast does not keep a reference to the activity.
     */
    private void showToast(CharSequence text) {
        if (mToast != null) {
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(getActivity().getApplicationContext(),
                    text, Toast.LENGTH_LONG);
        }

        mToast.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Choosing an item only shows a hint. Nothing is saved until the Select button runs
        // setEpgSignonUrl.
        if ( parent.getId() == R.id.spinner_sas_signon_url) {
            showToast("Press Select to apply this setting");
        } else {
            showToast("Item Select Event not handled");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Both the Clear EPG button and setEpgSignonUrl end here and post INIT_SIGNON to the message
     * pump.
     */
    private void resetEpgData() {
        getEngine();
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.INIT_SIGNON);
    }

    private void setEpgSignonUrl() {
        // Reads the string at the spinner's current position, which may be position 0, the
        // previously stored URL.
        String urlSelected = mEpgSpinner.getItemAtPosition(mEpgSpinner.getSelectedItemPosition()).toString();

        // The preference is written before resetEpgData posts INIT_SIGNON, so the new URL is
        // already stored when the message is sent.
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.SAS_SIGN_ON_URL, urlSelected);
        TLog.d(LOG, "Setting URL as: "+" " + urlSelected);
        showToast("EPG URL:" + urlSelected);
        resetEpgData();
    }

    @Override
    public void onClick(View v) {
        // Null when no TV is selected. The More Info branch then skips the device block and shows
        // only the build info.
        final AppDevice dev = getSelectedDevice();
        final int id = v.getId();

        if (id == R.id.more_info) {
            // Show more info
            String text = "";
            if (dev != null) {
                final DbDevice dbDevice = dev.getDbDevice();
                final AbsNotifyService.TvCurrentInfo tvCurrentInfo = dev.getTvCurrentInfo();
                // Lists the stored device record first, then the live channel and context from
                // getTvCurrentInfo. Each field sits on its own line, and blank lines separate the
                // groups.
                text += "DeviceInfo:" +
                        "\nSLNO:" + dbDevice.getSerialNumber() +
                        "\nDevice-ID:" + dbDevice.getDeviceId() +
                        "\nEPG-Source:" + dbDevice.getEpgSource() +
                        "\nLastSelectedTime:" + new Date(dbDevice.getLastSelectedTime()) +
                        "\nSoftware version:" + dbDevice.getSoftwareVersion() +
                        "\nBSS-ID:" + dbDevice.getBssId() +
                        "\n" +
                        "\nFirst VR:" + dbDevice.getFirstDateLogged() +
                        "\nBilled VR:" + dbDevice.getBilledDateLogged() +
                        "\n" +
                        "\nTV MAC :" + dbDevice.getMacAddress() +
                        // The program's AppDevice keeps no DLNA search or TAD state; the DMR/DMS ids
                        // are the stored ones.
                        "\nDMR-ID:" + dbDevice.getDmrId() +
                        "\nDMS-ID:" + dbDevice.getDmsId() +
                        "\nDLNA name:" + dev.getFriendlyName() +
                        "\n" +
                        "\nContext Info:" +
                        "\nChannel:" + tvCurrentInfo.getCurrentChannelType() + "(" + tvCurrentInfo.getChannelVersion() + "):" + tvCurrentInfo.getCurrentChannel() +
                        "\nContext:" + tvCurrentInfo.getTVContext() + ":" + tvCurrentInfo.getData() +
                        "\n\n";
            }
            // The dialog is shown only after buildinfo.txt is read. If the asset is missing, the
            // IOException is only logged, and no dialog appears, not even one with the device
            // text.
            AssetManager am = getResources().getAssets();
            try {
                InputStream is = am.open("buildinfo.txt");
                text += "Build-Info:" + SingletonProxy.getAppSummary() + "\n" + AppUtils.getUtf8String(is);
                MoreInfoDialog.newInstance(text).show(getFragmentManager(), "dialog");
            } catch (IOException e) {
                final String str = "more info IOException:"+e.getMessage();
                TLog.w(LOG, str);
            }
        } else if (id == R.id.clear_epg_database) {
            // Resets the EPG without changing the stored sign-on URL.
            resetEpgData();
        } else if (id == R.id.button_sas_signon_select) {
            setEpgSignonUrl();
        } else {
            showToast("Click Event not handled");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selected device is needed only by the TAD branch below. It is fetched for every
        // change.
        final AppDevice dev = getSelectedDevice();
        if (buttonView.getId() == R.id.force_tad_to_sd) {
            AppDebugConfig.setForceTadToSd(isChecked);
            if (isChecked) {
                showToast("Forcing TAD from SD");
            } else {
                showToast("TAD from HD");
            }
            // With a TV selected, cached playable URLs are cleared, so the ones built under the
            // old SD/HD choice are dropped. With no device, only the flag changes.
            if (dev != null) {
                final TvDataManager dataManager =
                        (TvDataManager) dev.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
                dataManager.clearAllPlayableUrls();
            }
        } else if (buttonView.getId() == R.id.disable_tv_detection_via_dlna) {
            AppDebugConfig.setDisableTvDetectionViaDlna(isChecked);
            if (isChecked) {
                showToast("TV Detection via DLNA disabled");
            } else {
                showToast("TV Detection via DLNA enabled");
            }
        } else if (buttonView.getId() == R.id.disable_tv_detection_via_nsd) {
            AppDebugConfig.setDisableTvDetectionViaNsd(isChecked);
            if (isChecked) {
                showToast("TV Detection via Nsd disabled");
            } else {
                showToast("TV Detection via Nsd enabled");
            }
        } else if (buttonView.getId() == R.id.download_incremental_program_data) {
            AppDebugConfig.setDownloadIncrementalProgramData(isChecked);
            if (isChecked) {
                showToast("download incremental program data");
            } else {
                showToast("download full program data");
            }
        } else if (buttonView.getId() == R.id.developer_mode_log) {
            AppDebugConfig.setDeveloperMode(isChecked);
            if (isChecked) {
                showToast("Developer mode logging started");
            } else {
                showToast("Developer mode logging stopped");
            }
        } else if (buttonView.getId() == R.id.enable_strict_mode) {
            // This flag and the three strict mode options after it are only stored here. The
            // toasts tell the user that a restart is needed for them to apply.
            AppDebugConfig.setStrictMode(isChecked);
            if (isChecked) {
                showToast("Please restart to start strict mode");
            } else {
                showToast("Please restart to disable strict mode");
            }
        } else if (buttonView.getId() == R.id.enable_strict_mode_main_thread_network) {
            AppDebugConfig.setStrictMainThreadNetworking(isChecked);
            if (isChecked) {
                showToast("Please restart to enable main thread networ detection");
            } else {
                showToast("Please restart to disable main thread networ detection");
            }
        } else if (buttonView.getId() == R.id.enable_strict_mode_sqlite_leak) {
            AppDebugConfig.setStrictSqliteLeak(isChecked);
            if (isChecked) {
                showToast("Please restart to enable Sqlite leak detection");
            } else {
                showToast("Please restart to disable Sqlite leak detection");
            }
        } else if (buttonView.getId() == R.id.enable_strict_mode_closable_leak) {
            AppDebugConfig.setStrictClosableLeak(isChecked);
            if (isChecked) {
                showToast("Please restart to enable Closable leak detection");
            } else {
                showToast("Please restart to disable Closable leak detection");
            }
        } else {
            // Reached only if a checkbox not wired in initView uses this listener.
            showToast("Checked Event not handled");
        }
    }
}
