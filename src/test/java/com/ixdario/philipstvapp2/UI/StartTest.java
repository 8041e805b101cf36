package com.ixdario.philipstvapp2.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivityHelper;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UI.Home.LegalNoticeActivity;
import com.ixdario.philipstvapp2.UI.TVPair.ConnectNoWIFIActivity;
import com.ixdario.philipstvapp2.UI.TVPair.ScanningTVActivity;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import tv.TvStandIn;

/** Start and route, consent, location gate, theme: from the launcher, on the real screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private TvStandIn tv;
    private final Screens screens = new Screens();
    private Intent launcher;

    @Before
    public void setUp() throws Exception {
        // Unlike phoneWithTv, this grants no location permission, so the app's prompt is answered
        // by the helper (allow by default).
        tv = Screens.startTv(Screens.TV_DATA);
        Screens.phoneOnWifi();
        // With no TV known, a first start has to scan.
        Screens.forgetTvs();
        // Built as the launcher sends it (MAIN with LAUNCHER), aimed at the splash.
        launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Screens.app(), SplashScreen.class);
    }

    @After
    public void tearDown() {
        screens.close();
        tv.stop();
    }

    @Test
    public void returningUserGoesFromSplashToHome() {
        // Consent given and not a first start: the splash goes straight to home within 5 s.
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        SharedPreferencesUtils.setParam(Screens.app(), "FIRST_START", false);
        screens.start(launcher);
        screens.waitFor(HomeActivity.class, 5000);
    }

    @Test
    public void offWifiTheNoWifiPageWaitsForWifi() {
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        // The phone leaves Wi-Fi before launch, and the 700 ms run gives the splash time to
        // register its receiver.
        Screens.phoneOffWifi();
        screens.start(launcher);
        screens.run(700);
        // Android hands its last connectivity broadcast (sticky) to the receiver the splash registers by now
        Screens.phoneOffWifi();
        ConnectNoWIFIActivity noWifi = screens.waitFor(ConnectNoWIFIActivity.class, 2000);
        // Still without Wi-Fi, Next must bring up a dialog within 1 s.
        screens.tap(R.id.no_wifi_next);
        assertTrue(screens.until(() -> Screens.dialog() != null, 1000));
        Screens.dialog().dismiss();
        // Rejoining broadcasts the connectivity change, and within 300 ms the page must finish
        // itself.
        Screens.phoneOnWifi();
        screens.run(300);
        assertTrue(noWifi.isFinishing());
    }

    @Test
    public void consentIsSavedAndTheFirstStartScansForTvs() {
        // With no saved flags the splash routes to the welcome screen, whose Next stays disabled
        // until the box is ticked.
        screens.start(launcher);
        WelcomeActivity welcome = screens.waitFor(WelcomeActivity.class, 5000);
        assertFalse(welcome.findViewById(R.id.wg_next).isEnabled());
        TextView privacy = welcome.findViewById(R.id.privacy_text);
        // Calls the first link in the privacy text directly, as a tap on it would.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        links[0].onClick(privacy);
        screens.run(100);
        LegalNoticeActivity legal = screens.waitFor(LegalNoticeActivity.class, 1000);
        assertTrue(Screens.texts(legal).contains(Screens.app().getString(R.string.tou_ps_agreement_text_2)));
        // Back closes the notice and uncovers the welcome screen.
        legal.onBackPressed();
        screens.waitFor(WelcomeActivity.class, 1000);
        screens.tap(R.id.check);
        screens.tap(R.id.wg_next);
        // A scan that finds the TV at once opens home in the same turn, so the scan is looked for among the opened.
        assertTrue(screens.until(() -> screens.opened.stream().anyMatch(a -> a instanceof ScanningTVActivity), 1000));
        // Ticking and Next must have saved the consent as true.
        assertTrue(SharedPreferencesUtils.getBooleanParam(Screens.app(), "AGREE_PRIVACY", false));
        // The scan gets 20 s to find the TV at TV_IP and open home.
        screens.waitFor(HomeActivity.class, 20000);
    }

    /** After the first start's scan opens home, Back leaves the app rather than going back to the scan. */
    @Test
    public void backFromHomeAfterTheFirstScanLeavesTheApp() {
        // Only consent is set, with FIRST_START unset, so the route passes through the first scan.
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        screens.start(launcher);
        HomeActivity home = screens.waitFor(HomeActivity.class, 20000);
        home.onBackPressed();
        home.onBackPressed();
        screens.run(300);
        // A null front screen means the stack is empty: no scan screen was left below home.
        assertNull(screens.top());
    }

    @Test
    public void deniedLocationLeadsToTheAppSettings() {
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        // With the permission introduction marked as seen and every prompt denied, a location
        // dialog must appear within 3 s.
        SharedPreferencesUtils.setParam(Screens.app(), "PERMISSION_FIRST_START", false);
        screens.allowPermissions = false;
        screens.start(launcher);
        assertTrue(screens.until(() -> Screens.dialog() != null, 3000));
        assertTrue(Screens.dialogTexts()
                .contains(Screens.text(R.string.pta_location_services_access_permission_title)));
        screens.tap(R.id.dialog_ok);
        // OK asks Android for the app's details settings; being no activity of the app, the intent
        // lands in outside.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                screens.outside.get(screens.outside.size() - 1).getAction());
    }

    @Test
    public void darkModeSwitchIsSavedAndApplied() {
        Screens.grantLocation();
        // Opens home directly, skipping the splash; location is granted first because setUp
        // doesn't grant it.
        HomeActivity home = (HomeActivity) screens.start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.dashboard_tabs)).getTabAt(2).select();
        screens.run(300);
        screens.tap(R.id.dark_mode_toggle);
        screens.run(300);
        // The switch must be saved, and the screen in front must run in night mode.
        assertTrue(BaseActivityHelper.isDarkMode(Screens.app()));
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                screens.top().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
