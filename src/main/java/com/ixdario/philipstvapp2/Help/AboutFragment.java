/*
 * Shows the app's About screen. The layout is inflated in onCreateView; onActivityCreated then
 * finds the labels, wires the legal notice and licence labels to onClick, and fills in the version
 * and TV model. The host activity reference is held between onAttach and onDetach. It is used to
 * set up the top bar and to open the legal notice and open source licence screens.
 */
package com.ixdario.philipstvapp2.Help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private static final String LOG = "AboutFragment";
    private TopBar topBar;
    /**
     * mVersionText gets the localized version label; mTvModel gets the selected device's friendly
     * name.
     */
    private TextView mVersionText, mTvModel;
    /**
     * Set in onAttach and cleared in onDetach; the cast means the host must be a
     * JeevesLauncherActivity.
     */
    private JeevesLauncherActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mVersionText = (TextView) getView().findViewById(R.id.lbl_version);

        TextView mTvLegalNotice = (TextView) getView().findViewById(R.id.lbl_legal);
        // The " >" suffix marks the label as a link to another screen.
        mTvLegalNotice.setText(getResources().getString(R.string.pta_settings_legal_notice_title) + " >");

        TextView mTvPrivacyPolicy = (TextView) getView().findViewById(R.id.lbl_policy);
        mTvModel = (TextView) getView().findViewById(R.id.lbl_tvmodel);

        mTvLegalNotice.setOnClickListener(this);
        mTvPrivacyPolicy.setOnClickListener(this);

        // Runs after the lookups above because it writes into those labels.
        setVersion();
    }

    /**
     * Builds text such as "<version label> 2.1" from the package's versionName. If the package
     * lookup fails, the error is logged and both labels keep their inflated text.
     */
    private void setVersion() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // The version label is only written while attached; the model label below does not
            // depend on this check.
            if (mActivity != null) {
                mVersionText.setText(mActivity.getResources().getString(R.string.pta_settings_about_version) + " " + pInfo.versionName);
            }

            final AppDevice selectedDevice = getSelectedDevice();

            // With no device selected, the model label is left unchanged.
            if (selectedDevice != null) {
                mTvModel.setText(selectedDevice.getFriendlyName());
            }
            Log.e(LOG, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e(LOG, "Version " + e);
        }
    }

    @Override
    public void handleTopBarChanges() {
        super.handleTopBarChanges();
        if (mActivity != null) {
            topBar = mActivity.getTopBar();
            topBar.setTitle(getResources().getString(R.string.pta_settings_about));
            topBar.setupLeftButton(false);
            topBar.hideMoreMenuIcon();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        // Restores the overflow icon hidden in handleTopBarChanges before the view goes away.
        topBar.showMoreMenuIcon();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Legal notice taps are also traced to analytics; licence taps are not.
            case R.id.lbl_legal:
                AnalyticsUtils.traceToGA("about", "Legal Notice", null, null);
                mActivity.launchLegalNotice();
                break;
            case R.id.lbl_policy:
                mActivity.launchOpenSourceLicence();
                break;
        }
    }
}
