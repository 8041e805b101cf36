/*
 * Tests the home screen and its tabs without FeatureScreens. setUp only starts the TV from the
 * default data. Each test then either pairs through pairedHome or opens HomeActivity straight on a
 * tab with home. The tests cover the TV list and its offline handling, text entry started from the
 * TV, the support and FAQ pages, feedback sent to a local CloudServer, the about and legal pages,
 * and the analytics log. tearDown closes the screens before it stops the TV.
 */
package com.ixdario.philipstvapp2.UI.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.RemoteControl.RcInputTextToTvActivity;
import com.ixdario.philipstvapp2.UI.Home.faq.FAQ01Activity;
import com.ixdario.philipstvapp2.UI.Home.faq.FAQDescActivity;
import com.ixdario.philipstvapp2.UI.Home.faq.FAQInfoActivity;
import com.ixdario.philipstvapp2.UI.Screens;
import com.ixdario.philipstvapp2.UI.TVPair.FindTVByIPActivity;
import com.ixdario.philipstvapp2.UI.TVPair.PairActivity;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


import cloud.CloudServer;
import tv.TvStandIn;

/** TV list, wake, support and FAQ, rating and feedback, about and legal, analytics. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Started fresh in setUp for each test.
     */
    private TvStandIn tv;
    /**
     * Created with the test instance. JUnit makes a new instance for each test method, so screens
     * is never shared between tests.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        tv = Screens.phoneWithTv(Screens.TV_DATA);
    }

    @After
    public void tearDown() {
        screens.close();
        tv.stop();
    }

    /** Pairs the stand-in TV through the IP and PIN screens, then opens the home page on the given tab. */
    private HomeActivity pairedHome() {
        screens.start(FindTVByIPActivity.class);
        screens.type(R.id.find_by_ip_ip, Screens.TV_IP);
        screens.tap(R.id.find_by_ip_connect);
        screens.waitFor(PairActivity.class, 10000);
        screens.type(R.id.pin_code, tv.pin());
        screens.tap(R.id.pair_button);
        screens.waitFor(DeviceFeatureListActivity.class, 10000);
        // HomeActivity is started only after the feature list appears, so the TV list already
        // holds the paired TV.
        return home(0);
    }

    /**
     * The tests use tab 0 for the TV list, tab 1 for support and feedback, and tab 2 for about.
     */
    private HomeActivity home(int tab) {
        HomeActivity home = (HomeActivity) screens.start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.dashboard_tabs)).getTabAt(tab).select();
        // The 300 ms run lets the tab switch finish before its views are tapped.
        screens.run(300);
        return home;
    }

    /** The TV goes to standby and the TV list shows it offline (its options menu appears). */
    private void tvOffline(HomeActivity home) {
        screens.run(4500);  // the app's reachability check (every 4 s) sees the TV on first
        tv.setPower(false);
        // until polls for up to 15 s for the options button to show, which marks the switch to
        // offline.
        assertTrue(screens.until(() -> home.findViewById(R.id.topbar_option).isShown(), 15000));
    }

    @Test
    public void tvListShowsTheTvAndRemovesItOnceOffline() {
        HomeActivity home = pairedHome();
        // The paired TV shows by name, and the discovered heading counts one device.
        assertTrue(Screens.texts(home).contains("Stand-in TV"));
        assertTrue(Screens.texts(home).contains(Screens.text(R.string.pta_device_list_discovered_devices) + " (1)"));
        tvOffline(home);
        screens.tap(R.id.topbar_option);
        // After the menu entry, the first row's delete_device button is clicked and the dialog is
        // confirmed.
        screens.tapMenu(Screens.text(R.string.remove_offline_TV_label));
        GridView list = home.findViewById(R.id.device_list);
        screens.run(300);
        list.getChildAt(0).findViewById(R.id.delete_device).performClick();
        screens.tap(R.id.dialog_ok);
        screens.run(300);
        assertTrue(Screens.texts(home).contains(Screens.text(R.string.pta_device_list_discovered_devices) + " (0)"));
        // Besides the heading count reaching zero, the PTASdk instance must hold no devices.
        assertTrue(PTASdk.getInstance().getCurrentDevices().isEmpty());
    }

    @Test
    public void tappingAnOfflineTvWakesItAndOpensItsFeatures() {
        HomeActivity home = pairedHome();
        tvOffline(home);
        GridView list = home.findViewById(R.id.device_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Reaching the feature list, and tv reporting power on, together show that the tap woke
        // the TV and opened its features.
        screens.waitFor(DeviceFeatureListActivity.class, 15000);
        assertTrue(tv.isOn());
    }

    @Test
    public void tvKeyboardOpensOneTextScreenOverTheLiveScreens() {
        pairedHome();
        // An empty text still opens the text screen. One more second is run, and then exactly one
        // RcInputTextToTvActivity may exist.
        tv.requestTextEntry("");
        screens.waitFor(RcInputTextToTvActivity.class, 10000);
        screens.run(1000);
        long textScreens = screens.activities().stream().filter(a -> a instanceof RcInputTextToTvActivity).count();
        assertEquals(1, textScreens);
    }

    @Test
    public void supportPageOpensTheTvSupportAndFaqPages() {
        home(1);
        screens.tap(R.id.tv_support);
        FAQDescActivity support = screens.waitFor(FAQDescActivity.class, 1000);
        // Robolectric's WebView shadow keeps the last loaded URL, which must equal the
        // tv_support_url string.
        assertEquals(Screens.text(R.string.tv_support_url),
                shadowOf((WebView) support.findViewById(R.id.wg_webview)).getLastLoadedUrl());
        // Going back returns to HomeActivity, where faq02 then opens the FAQ list.
        support.onBackPressed();
        screens.waitFor(HomeActivity.class, 1000);
        screens.tap(R.id.faq02);
        screens.waitFor(FAQ01Activity.class, 1000);
        screens.tap(R.id.faq01);
        FAQInfoActivity location = screens.waitFor(FAQInfoActivity.class, 1000);
        assertTrue(Screens.texts(location).contains(Screens.text(R.string.pta_faq_allow_location_access_answer)));
    }

    @Test
    public void feedbackReachesTheCloudAndEmptyTextIsRefused() throws Exception {
        // Port 0 lets the system pick a free port, and base_url points the app at it. The finally
        // block stops the server even when a check fails.
        CloudServer cloud = new CloudServer(0).start();
        try {
            SharedPreferencesUtils.setObjectParam(Screens.app(), "base_url", cloud.baseUrl());
            home(1);
            screens.tap(R.id.tv_feedBack);
            screens.tap(R.id.wg_send_feedback);
            screens.tap(R.id.wg_radio_app);
            View submit = Screens.dialog().findViewById(R.id.wg_submit);
            // Before any text is typed, submit is disabled, and that is how empty feedback is
            // refused.
            assertFalse(submit.isEnabled());
            screens.type(R.id.wg_feedback, "The remote works well");
            // The test waits until the cloud has issued a token before tapping submit.
            assertTrue(screens.until(() -> !cloud.issuedTokens().isEmpty(), 5000));
            screens.tap(R.id.wg_submit);
            assertTrue(screens.until(() -> !cloud.feedbacks().isEmpty(), 5000));
            JsonObject feedback = cloud.feedbacks().get(0);
            assertTrue(feedback.toString().contains("The remote works well"));
            // After the feedback arrives, a dialog with the success title must show within 2 s.
            assertTrue(screens.until(() -> Screens.dialogTexts()
                    .contains(Screens.text(R.string.pta_rating_successful_popup_title)), 2000));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLegalNotice() {
        home(2);
        screens.tap(R.id.about);
        AboutActivity about = screens.waitFor(AboutActivity.class, 1000);
        // The version line is the about_version string, a space, then 2.2.34.
        assertTrue(Screens.texts(about).contains(Screens.text(R.string.pta_settings_about_version) + " 2.2.34"));
        screens.tap(R.id.legacy);
        LegalNoticeActivity legal = screens.waitFor(LegalNoticeActivity.class, 1000);
        assertTrue(Screens.texts(legal).contains(Screens.text(R.string.pta_settings_legal_notice_title)));
        assertEquals(Screens.text(R.string.legal_notice_url),
                shadowOf((WebView) legal.findViewById(R.id.legal_notice_text)).getLastLoadedUrl());
    }

    /** A tap on a support page is logged as an analytics event with its action. */
    @Test
    public void screenEventsGoToTheAppsAnalytics() {
        home(1);
        screens.tap(R.id.faq01);
        screens.waitFor(FAQInfoActivity.class, 1000);
        // The analytics events are read back from Robolectric's log under the FirebaseAnalytics
        // tag. A match needs the message to start with support_page and to hold the faq action.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("support_page") && log.msg.contains("Action=faq_how to_connect")));
    }
}
