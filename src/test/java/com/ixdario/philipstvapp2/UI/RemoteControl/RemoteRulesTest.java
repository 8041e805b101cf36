/*
 * Checks two refusals on the remote screen. If the phone's Wi-Fi is switched to another network, a
 * Power tap must ask the user to join the TV's Wi-Fi and must leave the TV untouched. If the
 * microphone permission is denied, the Alexa screen must close and no voice data may reach the TV.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** The rules the remote's jobs rest on: the phone must be on the TV's Wi-Fi; no microphone, no voice. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest extends FeatureScreens {

    @Test
    public void powerOffTheTvsWifiAsksToJoinItAndSendsNothing() {
        tapFeature(R.string.pta_home_remote);
        screens.waitFor(RemoteControlActivity.class, 10_000);
        // The phone moves to another SSID only after the remote has opened, so the check must
        // happen at the tap.
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("\"AnotherWifi\"");
        shadowOf((WifiManager) Screens.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
        screens.tap(R.id.wg_power);
        // The dialog names the TV's Wi-Fi, Screens.SSID.
        assertTrue(Screens.dialogTexts().toString().contains("StandInWifi"));
        screens.run(1000);
        // A second later the TV is still on and never got Standby.
        assertTrue(tv.isOn());
        assertFalse(tv.keys().contains("Standby"));
    }

    @Test
    public void deniedMicrophoneClosesAlexaAndStreamsNothing() {
        // The helper now answers every permission prompt with a denial.
        screens.allowPermissions = false;
        tapFeature(R.string.pta_home_remote);
        screens.waitFor(RemoteControlActivity.class, 10_000);
        screens.tap(R.id.wg_alexa);
        screens.run(2000);
        // The Alexa screen is looked for among all opened screens, since a finishing screen is
        // dropped from the stack.
        assertTrue(screens.opened.stream().anyMatch(a -> a instanceof RcAlexaActivity && a.isFinishing()));
        assertTrue(screens.top() instanceof RemoteControlActivity);
        assertEquals(0, tv.voiceBytes().length);
    }
}
