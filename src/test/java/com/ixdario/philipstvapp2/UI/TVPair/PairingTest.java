/*
 * Drives the real pairing screens under Robolectric against a TvStandIn that setUp creates fresh
 * for each test and tearDown stops after closing the screens. Each test opens an activity or
 * intent through the shared Screens helper, then types and taps as a user would. It waits for the
 * screen it expects and checks what the app shows or what the TV recorded, such as its paired
 * users. The paths covered are network scan, IP entry with a PIN, camera QR code and deep link,
 * along with their failure pages and dialogs.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UI.Screens;
import com.ixdario.philipstvapp2.UI.SplashScreen;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import camera.QrImage;
import tv.TvStandIn;

/** Find TVs, find by IP, pair by PIN, QR code and deep link: real screens, the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    /**
     * Several tests stop this TV early to make it unreachable, and tearDown calls stop on it again
     * either way.
     */
    private TvStandIn tv;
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

    @Test
    public void networkScanFindsTheTvAndGoesHome() {
        screens.start(FindTVActivity.class);
        screens.tap(R.id.find_tv_by_network);
        // Allows up to 20 s for discovery and the move to the home screen, then runs 500 ms more
        // before the home screen's texts are read.
        HomeActivity home = screens.waitFor(HomeActivity.class, 20000);
        screens.run(500);
        assertTrue(Screens.texts(home).contains("Stand-in TV"));
    }

    @Test
    public void scanWithoutTvEndsOnNoTvPageAfterAMinute() {
        // With the TV stopped, the scan can find nothing, so the flow has to fall through to the
        // no-TV page.
        tv.stop();
        screens.start(FindTVActivity.class);
        screens.tap(R.id.find_tv_by_network);
        screens.waitFor(ScanningTVActivity.class, 2000);
        // At 59 s the scan page must still be on top, and 1.5 s later (60.5 s in all) the no-TV
        // page must appear, which places the timeout between those two points.
        screens.skip(59000);
        assertTrue(screens.top() instanceof ScanningTVActivity);
        screens.skip(1500);
        screens.waitFor(ConnectTVNoTVActivity.class, 1000);
        // The no-TV page's find button has to lead back to the first search page.
        screens.tap(R.id.no_tv_find_tv);
        screens.waitFor(FindTVActivity.class, 1000);
    }

    @Test
    public void ipAddressFindsTheTvAndPairsWithThePinItShows() {
        findByIp(Screens.TV_IP);
        screens.waitFor(PairActivity.class, 10000);
        // The TV shows a PIN once the app asks to pair, and typing that same PIN must leave
        // exactly one paired user.
        assertNotNull(tv.pin());
        screens.type(R.id.pin_code, tv.pin());
        screens.tap(R.id.pair_button);
        screens.waitFor(DeviceFeatureListActivity.class, 10000);
        assertEquals(1, tv.pairedUsers().size());
    }

    @Test
    public void wrongPinShowsThePairingError() {
        findByIp(Screens.TV_IP);
        screens.waitFor(PairActivity.class, 10000);
        // Picks a PIN that cannot match: 1111, unless the TV chose 1111, in which case 2222.
        String wrong = tv.pin().equals("1111") ? "2222" : "1111";
        screens.type(R.id.pin_code, wrong);
        screens.tap(R.id.pair_button);
        assertTrue(screens.until(() -> Screens.dialog() != null, 10000));
        assertTrue(Screens.dialogTexts().contains(Screens.text(R.string.pta_connection_pair_fail_title)));
        // A rejected PIN must leave the TV with no paired user.
        assertTrue(tv.pairedUsers().isEmpty());
    }

    @Test
    public void invalidOrUnreachableAddressIsRefused() {
        screens.start(FindTVByIPActivity.class);
        // The octet 300 is out of the 0–255 range, so the connect button must stay disabled.
        screens.type(R.id.find_by_ip_ip, "127.0.0.300");
        assertFalse(screens.top().findViewById(R.id.find_by_ip_connect).isEnabled());
        // A well-formed address whose TV is stopped must bring up the invalid-IP dialog and keep
        // the user on the IP page.
        tv.stop();
        screens.type(R.id.find_by_ip_ip, Screens.TV_IP);
        screens.tap(R.id.find_by_ip_connect);
        assertTrue(screens.until(() -> Screens.dialog() != null, 10000));
        assertTrue(Screens.dialogTexts().contains(Screens.text(R.string.pta_manual_pairing_invalid_ip_)));
        assertTrue(screens.top() instanceof FindTVByIPActivity);
    }

    @Test
    public void qrCodeFromTheCameraPairsTheTv() throws Exception {
        // The QR text is written to an image file whose path goes in the pta.qr.image system
        // property, and the finally block clears that property so no later test sees it.
        File image = new File("target/pairing-test-qr.pgm");
        QrImage.write(tv.qrText(), image);
        System.setProperty("pta.qr.image", image.getAbsolutePath());
        try {
            screens.start(FindTVActivity.class);
            screens.tap(R.id.find_tv_by_qr_code);
            screens.waitFor(FindTVScanQRMessage.class, 1000);
            // Confirming the scan message and then the dialog's OK must carry pairing all the way
            // to the feature list.
            screens.tap(R.id.find_by_qr_confirm);
            screens.tap(R.id.dialog_ok);
            screens.waitFor(DeviceFeatureListActivity.class, 15000);
            assertEquals(1, tv.pairedUsers().size());
        } finally {
            System.clearProperty("pta.qr.image");
        }
    }

    @Test
    public void deepLinkPairsTheTv() {
        // Stores privacy consent as true before the splash screen receives the link, which must
        // then pair one user and open the feature list.
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse(tv.deepLink()), Screens.app(), SplashScreen.class));
        screens.waitFor(DeviceFeatureListActivity.class, 15000);
        assertEquals(1, tv.pairedUsers().size());
    }

    @Test
    public void deepLinkWithoutTvDetailsOpensHome() {
        SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
        screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ptapair://pair"), Screens.app(), SplashScreen.class));
        screens.waitFor(HomeActivity.class, 5000);
    }

    /**
     * Opens the IP page, types the address and taps connect; each caller waits for the next screen
     * itself.
     */
    private void findByIp(String address) {
        screens.start(FindTVByIPActivity.class);
        screens.type(R.id.find_by_ip_ip, address);
        screens.tap(R.id.find_by_ip_connect);
    }
}
