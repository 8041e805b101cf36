/*
 * Runs the Ambilight+Hue setup from the feature hub: finding a bridge, linking through its button,
 * picking lamps, placing and dimming one, and finally switching the feature on from the menu.
 * After each step it checks what the HueBridge or the TV recorded. Before each test a HueBridge is
 * started at bridgeIp, and that address is written to the hue.bridge.hosts system property. Both
 * are undone after the test. The screens helper, the tv, TV_IP, tapFeature and tapMenu are
 * inherited from FeatureScreens.
 */
package com.ixdario.philipstvapp2.UI.hue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import hue.HueBridge;

/**
 * Ambilight+Hue set up from the feature hub against the stand-in Hue bridge (port 80, where the app creates
 * its bridge user, on an address of the test's own /24) and the stand-in TV.
 */
@RunWith(RobolectricTestRunner.class)
public class HueJobTest extends FeatureScreens {
    private final String bridgeIp = TV_IP.substring(0, TV_IP.lastIndexOf('.')) + ".3";
    private HueBridge bridge;

    @Before
    public void startBridge() throws Exception {
        bridge = new HueBridge();
        bridge.start(bridgeIp, 80);
        System.setProperty("hue.bridge.hosts", bridgeIp);
    }

    @After
    public void stopBridge() {
        // The field is null only if new HueBridge() threw, and the property is cleared either way.
        if (bridge != null) {
            bridge.stop();
        }
        System.clearProperty("hue.bridge.hosts");
    }

    @Test
    public void bridgeLampsAndPlacementReachTheTv() {
        tapFeature(R.string.pta_home_ambilight_hue);
        HueFoundBridgeActivity found = screens.waitFor(HueFoundBridgeActivity.class, 10_000);
        RecyclerView bridges = found.findViewById(R.id.wg_bridge_list);
        // Waits for exactly one listed bridge before clicking it, because getChildAt(0) is null
        // while the list is still empty.
        assertTrue(screens.until(() -> bridges.getChildCount() == 1, 20_000));
        bridges.getChildAt(0).performClick();
        screens.tap(R.id.wg_next);

        LinkBridgeActivity link = screens.waitFor(LinkBridgeActivity.class, 10_000);
        screens.run(2000);   // the user reads the hint, then presses the bridge's link button
        bridge.pressLinkButton();
        // The test takes wg_next turning visible as the sign that linking has finished. The bridge
        // must then hold one user named ANDROID_DEVICE, and the TV must hold the bridge's id.
        assertTrue(screens.until(() -> link.findViewById(R.id.wg_next).isShown(), 20_000));
        Map<String, String> users = bridge.getUsers();
        assertEquals(1, users.size());
        assertEquals("ANDROID_DEVICE", users.values().iterator().next());
        assertEquals("02:00:00:a1:b2:c3", hueConfiguration().get("bridgeId").getAsString());
        screens.tap(R.id.wg_next);

        ChooseLampsActivity choose = screens.waitFor(ChooseLampsActivity.class, 10_000);
        RecyclerView lamps = choose.findViewById(R.id.wg_lamp_list);
        // Three lamps have to be listed, and ticking the first must send a select alert for lamp 1
        // to the bridge.
        assertTrue(screens.until(() -> lamps.getChildCount() == 3, 10_000));
        lamps.getChildAt(0).findViewById(R.id.chk_huebulb).performClick();
        assertTrue(screens.until(() -> bridge.getAlerts().contains(new HueBridge.Alert("1", "select")), 5_000));
        screens.tap(R.id.wg_next);

        // the lamp is dragged from the screen's plane to the left, between viewer and screen, and dimmed
        HueControlActivity control = screens.waitFor(HueControlActivity.class, 10_000);
        // Drags the bulb's centre straight down to 6.5/14 of the room view's height (650 px in a
        // room 1400 px tall), which the TV must save as BETWEEN_VIEWER_AND_SCREEN and
        // LEFT_SIDE_DOWN.
        ViewGroup room = control.findViewById(R.id.wg_hue_drag);
        View bulb = room.getChildAt(0);
        float x = bulb.getLeft() + bulb.getWidth() / 2f;
        touch(room, x, bulb.getTop() + bulb.getHeight() / 2f, x, room.getHeight() * 6.5f / 14);
        SeekBar brightness = control.findViewById(R.id.brightness_seekbar);
        float y = brightness.getHeight() / 2f;
        // A touch and release at 80% of the seek bar's width sets its progress; the saved
        // brightness must equal that progress and be above 10.
        touch(brightness, brightness.getWidth() * 0.8f, y, brightness.getWidth() * 0.8f, y);
        screens.tap(R.id.wg_save);
        // Keeps polling until the TV's configuration holds exactly one lamp, and only then reads
        // that lamp's fields.
        assertTrue(screens.until(() -> hueConfiguration().getAsJsonArray("lamps").size() == 1, 10_000));
        JsonObject lamp = hueConfiguration().getAsJsonArray("lamps").get(0).getAsJsonObject();
        assertEquals("1", lamp.get("id").getAsString());
        assertEquals("BETWEEN_VIEWER_AND_SCREEN", lamp.get("distance").getAsString());
        assertEquals("LEFT_SIDE_DOWN", lamp.get("angle").getAsString());
        assertEquals(brightness.getProgress(), lamp.get("brightness").getAsInt());
        assertTrue(brightness.getProgress() > 10);
        assertFalse(tv.hueState().get("lockId").isJsonNull());   // written under the lock the app holds

        // back on the feature hub, the menu switches Ambilight+Hue on
        screens.tap(R.id.topbar_back);
        // The two back taps leave the control screen, then the link screen, and return to the
        // feature list, whose menu must then set the TV's Hue power to On.
        screens.waitFor(LinkBridgeActivity.class, 5_000);
        screens.tap(R.id.topbar_back);
        screens.waitFor(DeviceFeatureListActivity.class, 5_000);
        tapMenu(R.string.pta_menu_toogle_al_hue);
        assertTrue(screens.until(() -> "On".equals(tv.hueState().get("power").getAsString()), 5_000));
    }

    @Test
    public void noBridgeFoundUntilRetryFindsOne() throws Exception {
        bridge.stop();   // nothing answers at the address the search asks
        tapFeature(R.string.pta_home_ambilight_hue);
        HueFoundBridgeActivity found = screens.waitFor(HueFoundBridgeActivity.class, 10_000);
        String noBridge = Screens.text(R.string.pta_hue_no_huebridge);
        // With nothing listening at the address, the no-bridge text must appear within 20 s.
        assertTrue(screens.until(() -> Screens.texts(found).contains(noBridge), 20_000));

        // Restarting the bridge at the same address lets Retry find it. Its id shows as the six
        // octets checked in the other test, upper-cased, with FF:FE inserted between the third and
        // fourth.
        bridge.start(bridgeIp, 80);
        screens.tap(R.id.wg_retry);
        assertTrue(screens.until(() -> Screens.texts(found).contains("02:00:00:FF:FE:A1:B2:C3"), 20_000));
    }

    /**
     * Calls tv.hueState() again on every use, so each poll in until() reads it anew instead of a
     * saved copy.
     */
    private JsonObject hueConfiguration() {
        return tv.hueState().getAsJsonObject("configuration");
    }

    /** A finger put down at (x1, y1), moved to (x2, y2) and lifted. */
    private void touch(View view, float x1, float y1, float x2, float y2) {
        // All four events share the down time t and are spaced 100 ms apart. The single midpoint
        // move gives the view an in-between position before the final one.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
        // Runs 500 ms after the gesture so the view has handled it before the caller reads its
        // state.
        screens.run(500);
    }
}
