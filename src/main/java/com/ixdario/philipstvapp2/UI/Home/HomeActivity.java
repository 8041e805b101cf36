/*
 * Hosts the main dashboard: a tab row and a swipeable pager, kept in step because tab clicks and
 * page swipes both run through handleTabSelected. The homeFragments array supplies each tab's
 * icon, title and analytics event. On creation it restores the last tab from saved state. If the
 * launching intent carries scheme data, it decodes that into connection details and opens
 * ConnectTVActivity. A back press first lets the device list page consume it; otherwise a second
 * press within two seconds is needed to leave.
 */
package com.ixdario.philipstvapp2.UI.Home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivityHelper;
import com.ixdario.philipstvapp2.UI.Home.Adapter.DashboardAdapter;
import com.ixdario.philipstvapp2.UI.Home.Fragment.DeviceListFragment;
import com.ixdario.philipstvapp2.UI.TVPair.ConnectTVActivity;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIConst;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity  {
    private static final String TAG = HomeActivity.class.getName();

    private TabLayout mDashboardTabs;
    private ViewPager2 mViewPage;
    private DashboardAdapter mAdapter;

    private int currentTabIndex = 0;
    private boolean mIsExit;
    /**
     * Clears the exit flag when the delayed message from onBackPressed arrives, which closes the
     * two-second window for a second back press.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsExit = false;
        }
    };
    /**
     * Static, so it outlives a single instance. onCreate reads it and handleKeyboardStatus clears
     * it, so it only affects the creation that follows setting it.
     */
    public static boolean isLaunchInputPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mDashboardTabs = findViewById(R.id.dashboard_tabs);
        mViewPage = findViewById(R.id.home_page);
        addTabs();

        mAdapter = new DashboardAdapter(this, mDashboardTabs);
        mViewPage.setAdapter(mAdapter);

        mDashboardTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts the enum's default icon back on the tab being left, since handleTabSelected
                // may have swapped in a dark-mode settings icon.
                tab.setIcon(homeFragments[tab.getPosition()].getDrawableRes());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                handleTabSelected(tab.getPosition());
            }
        });

        mViewPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handleTabSelected(position);
                traceUserSelectionToGA(position);

                // Moves only the tab indicator to match a swiped page.
                mDashboardTabs.setScrollPosition(position, 0f, true);
            }
        });

        if (savedInstanceState != null) {
            int currentPositionInGroup = savedInstanceState.getInt("selected_tab");
            mViewPage.setCurrentItem(currentPositionInGroup, false);
            mDashboardTabs.setScrollPosition(currentPositionInGroup, 0f, false);
        }

        handleSchemeData();

        UIUtils.disableLongPress(mDashboardTabs);
        handleKeyboardStatus(isLaunchInputPage);
    }

    private void addTabs() {
        for (HomeFragment homeFragment : homeFragments) {
            mDashboardTabs.addTab(mDashboardTabs.newTab()
                .setIcon(homeFragment.getDrawableRes())
                .setText(homeFragment.getTitleRes()));
        }
    }

    private void handleTabSelected(int position) {
        // In dark mode, the settings tab (index 2) shows R.mipmap.settings1 while selected and
        // R.mipmap.settings otherwise. In light mode the icons are left alone.
        if (BaseActivityHelper.isDarkMode(this)) {
            if (position == 2)
                mDashboardTabs.getTabAt(2).setIcon(R.mipmap.settings1);
            else
                mDashboardTabs.getTabAt(2).setIcon(R.mipmap.settings);
        }

        mViewPage.setCurrentItem(position, true);
        currentTabIndex = position;

        // Leaving the first page resets each DeviceListFragment's mode. The boolean result is
        // ignored here, unlike in onBackPressed.
        if (position != 0) {
            for (Fragment fragment : mAdapter.getFragments()) {
                if (fragment instanceof DeviceListFragment) {
                    ((DeviceListFragment) fragment).resetMode();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // On the first tab, a DeviceListFragment whose resetMode returns true consumes the press.
        if (currentTabIndex == 0) {
            for (Fragment fragment : mAdapter.getFragments()) {
                if (fragment instanceof DeviceListFragment) {
                    if (((DeviceListFragment) fragment).resetMode()) {
                        return;
                    }
                }
            }
        }

        // The first press sets mIsExit and schedules its reset after 2000 ms. A second press
        // before the handler clears the flag reaches the default back behaviour.
        if (!mIsExit) {
            mIsExit = true;
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleKeyboardStatus(boolean isKeyboardOpen) {
        super.handleKeyboardStatus(isKeyboardOpen);
        isLaunchInputPage = false;
    }

    private void handleSchemeData() {
        String schemeData = getIntent().getStringExtra(UIConst.SCHEME_DATA);
        TLog.d(TAG, "scheme data0 is :" + schemeData);

        if (schemeData != null) {
            // The payload is the text after the first "==". For example, "abc==XY Z" gives data[1]
            // "XY Z", which becomes "XY+Z". Input such as "abc==" yields one element, because
            // split drops trailing empty strings, so it is ignored.
            String[] data = schemeData.split("==");
            if (data.length < 2) {
                return;
            }
            TLog.d(TAG, "scheme data1scheme data1 is :" + data[1]);
            // Only one substitution runs: if a space is present, any "%20" in the same string
            // stays as it is.
            if(data[1].contains(" ")){
                data[1] = data[1].replace(" ", "+");
            }else if (data[1].contains("%20")) {
                data[1] = data[1].replace("%20","+");
            }
            startConnectionPage(AppUtils.decryptJsonResponse(data[1]));
        }
    }

    /**
     * Requires a JSON object with ip, pin, ssid, tv_network_name and serial_number. If a key is
     * missing, a JSONException is logged and no screen opens.
     */
    private void startConnectionPage(String qrData) {
        try {
            JSONObject jsonObj = new JSONObject(qrData);
            Intent mIntent = new Intent(this, ConnectTVActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("QR_SCANED", true);
            bundle.putString("url", (String) jsonObj.get("ip"));
            bundle.putString("pin", (String) jsonObj.get("pin"));
            bundle.putString("SSID", (String) jsonObj.get("ssid"));
            bundle.putString("tv_name", (String) jsonObj.get("tv_network_name"));
            bundle.putString("serial_number", (String) jsonObj.get("serial_number"));
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_tab", currentTabIndex);
    }

    /**
     * Instance initializers run before onCreate, so this array is ready for addTabs and the
     * listeners.
     */
    private final HomeFragment[] homeFragments = {
        HomeFragment.HOME,
        HomeFragment.SUPPORT,
        HomeFragment.SETTING
    };

    private void traceUserSelectionToGA(int currPosition) {
        // The page position indexes homeFragments directly, e.g. position 1 sends "support".
        AnalyticsUtils.traceToGA(homeFragments[currPosition].getEvent(), null, null, null);
    }

    private enum HomeFragment {
        HOME(R.string.pta_home, R.mipmap.home, "home"),
        SUPPORT(R.string.pta_support_title, R.mipmap.ic_support, "support"),
        SETTING(R.string.pta_home_settings, R.mipmap.settings, "settings");

        private final int titleRes;
        private final int res;
        private final String event;

        HomeFragment(int titleRes, int res, String eventSpec) {
            this.titleRes = titleRes;
            this.res = res;
            this.event = eventSpec;
        }

        public int getDrawableRes() {
            return res;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public String getEvent() {
            return event;
        }
    }
}
