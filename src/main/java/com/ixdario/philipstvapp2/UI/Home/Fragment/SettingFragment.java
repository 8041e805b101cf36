/*
 * Builds the settings page with a dark mode toggle and an entry to the about screen. The toggle
 * icon is read from BaseActivityHelper.isDarkMode on creation and again after each toggle, so it
 * shows the mode that helper reports rather than a flag kept in the fragment.
 */
package com.ixdario.philipstvapp2.UI.Home.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivityHelper;
import com.ixdario.philipstvapp2.UI.Home.AboutActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.AppManager;

/**
 * Fragment used to show different settings currently including a dark mode switch.
 */
public class SettingFragment extends Fragment {
    private static final String TAG = SettingFragment.class.getName();
    private ImageView toggle;
    /**
     * Taken in onCreateView and passed to the dark mode helpers and to the about intent.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TLog.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        activity = getActivity();
        initView(view);
        return view;
    }

    /**
     * Init views.
     *
     * @param view
     */
    private void initView(View view) {
        initTopbar(view);
        initSettingList(view);
    }

    /**
     * Init the topbar title.
     *
     * @param view Parent view.
     */
    private void initTopbar(View view) {
        TopBar topBar = view.findViewById(R.id.settings_topbar);
        topBar.setTitleText(getString(R.string.pta_home_settings));
    }

    /**
     * Init all setting items
     *
     * @param view Parent view.
     */
    private void initSettingList(View view) {
        view.findViewById(R.id.dark_mode_toggle).setOnClickListener((v) -> handleToggleDarkMode());
        view.findViewById(R.id.about).setOnClickListener((v) -> openAboutActivity());
        // The toggle image is looked up before setToggleIcon runs, as that method draws into it.
        toggle = view.findViewById(R.id.dark_mode_toggle_image);
        setToggleIcon();

    }

    private void handleToggleDarkMode() {
        // The shared AppManager flag is set before the mode switch is applied.
        AppManager.switchDarkStatus = true;
        BaseActivityHelper.toggleDarkMode(activity);
        // The icon is redrawn from the helper's state after switching: the highlighted switch in
        // dark mode and the plain one otherwise.
        setToggleIcon();
    }

    private void setToggleIcon() {
        if (BaseActivityHelper.isDarkMode(activity)) {
            toggle.setImageResource(R.mipmap.toggle_switch_hl);
        } else {
            toggle.setImageResource(R.mipmap.toggle_switch);
        }
    }

    private void openAboutActivity() {
        // The tap is logged before the about screen opens.
        AnalyticsUtils.traceToGA("settings", "settings_about", null, null);
        startActivity(new Intent(activity, AboutActivity.class));
    }

}
