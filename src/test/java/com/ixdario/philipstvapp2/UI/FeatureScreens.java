package com.ixdario.philipstvapp2.UI;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Paths;

import tv.TvStandIn;

/**
 * Base of the feature-screen job tests: the stand-in TV runs on 127.0.0.1, the app starts from its launcher as a
 * user who agreed to the terms before, finds the TV, and the user taps it on the home screen to open its features.
 */
public abstract class FeatureScreens {
    /** A /24 of its own per test JVM, so parallel runs and stand-in TVs on 127.0.0.1 stay out of the scan. */
    private static final int NET = 100 + (int) (ProcessHandle.current().pid() % 150);
    protected static final String TV_IP = "127.0." + NET + ".1";
    protected TvStandIn tv;
    protected Screens screens;
    protected DeviceFeatureListActivity features;

    @Before
    public void openFeatures() throws Exception {
        tv = TvStandIn.start(Paths.get("stubs/servers/tv/tv-data.json"), TV_IP, TvStandIn.HTTP_PORT,
                Integer.getInteger("pta.wol.port", 9), TvStandIn.VOICE_PORT, false);
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        // the cloud is not part of these jobs: sign-on goes to a closed port and fails at once
        SharedPreferencesUtils.setObjectParam(Screens.app(), "base_url", "http://127.0.0.1:9/");
        Screens.phoneOnWifi();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 127 | (NET << 16) | (2 << 24);   // the phone at 127.0.NET.2, in DhcpInfo's byte order
        dhcp.netmask = 0x00ffffff;                       // 255.255.255.0
        shadowOf((WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        screens = new Screens();
        screens.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Screens.app(), SplashScreen.class));
        HomeActivity home = screens.waitFor(HomeActivity.class, 60_000);
        GridView tvs = home.findViewById(com.ixdario.philipstvapp2.R.id.device_list);
        if (!screens.until(() -> tvs.getCount() > 1, 30_000)) {
            throw new AssertionError("the stand-in TV is not listed: " + Screens.texts(home));
        }
        tvs.performItemClick(tvs.getAdapter().getView(1, null, tvs), 1, 1);
        // a first connection pairs with the PIN the TV shows
        screens.waitFor(com.ixdario.philipstvapp2.UI.TVPair.PairActivity.class, 30_000);
        screens.type(com.ixdario.philipstvapp2.R.id.pin_code, tv.pin());
        screens.tap(com.ixdario.philipstvapp2.R.id.pair_button);
        features = screens.waitFor(DeviceFeatureListActivity.class, 30_000);
    }

    @After
    public void stopTv() {
        if (tv != null) {
            tv.stop();
        }
    }

    /** Taps the row or button that shows text, on the screen in front or in its dialog. */
    protected void tapText(String text) {
        View found = find(Screens.dialog() != null ? Screens.dialog().getWindow().getDecorView() : null, text);
        if (found == null) {
            found = find(screens.top().getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + Screens.name(screens.top()) + ": "
                    + Screens.texts(screens.top()));
        }
        while (!found.isClickable() && found.getParent() instanceof View) {
            if (found.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) found.getParent();
                int position = list.getPositionForView(found);
                list.performItemClick(found, position, list.getItemIdAtPosition(position));
                screens.run(200);
                return;
            }
            found = (View) found.getParent();
        }
        found.performClick();
        screens.run(200);
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the options menu of the screen in front and taps its entry named by the string textId. */
    protected void tapMenu(int textId) {
        screens.tap(com.ixdario.philipstvapp2.R.id.topbar_option);
        PopupWindow popup = shadowOf(Screens.app()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no options menu on " + Screens.name(screens.top()));
        }
        ListView items = popup.getContentView().findViewById(com.ixdario.philipstvapp2.R.id.popup_list);
        String text = Screens.app().getString(textId);
        for (int i = 0; i < items.getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (Screens.texts(row).contains(text)) {
                items.performItemClick(row, i, i);
                screens.run(200);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the menu: " + Screens.texts(popup.getContentView()));
    }

    /** Taps the feature card named by the string nameId on the feature list. */
    protected void tapFeature(int nameId) {
        GridView grid = features.findViewById(com.ixdario.philipstvapp2.R.id.feature_list);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((DeviceFeatureListActivity.HOME_ITEMS) grid.getItemAtPosition(i)).getScreenNameId() == nameId) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no feature " + Screens.app().getString(nameId) + " in " + Screens.texts(features));
    }
}
