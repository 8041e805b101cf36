package com.ixdario.philipstvapp2.UI.RemoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Key taps and a held key reach the TV; Power wakes an off TV. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlJobTest extends FeatureScreens {

    /** The user's finger holds the view with id for millis, then lifts. */
    private void hold(int id, long millis) {
        Activity screen = screens.top();
        View view = screen.findViewById(id);
        // Asks the parents to scroll the whole view into sight; the 100 ms run lets that settle
        // before its position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        screens.run(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates, e.g. a 120x80 view at (40, 300) gives
        // (100, 340).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // Dispatches through the decor view so that the normal hit testing finds the view; the up
        // event reuses the down time, as one gesture needs.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        screens.run(millis);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void keysReachTheTvAndPowerWakesIt() {
        tapFeature(R.string.pta_home_remote);
        RemoteControlActivity remote = screens.waitFor(RemoteControlActivity.class, 10_000);
        screens.tap(R.id.wg_up);
        screens.tap(R.id.wg_ok);
        assertTrue(screens.until(() -> tv.keys().containsAll(Arrays.asList("CursorUp", "Confirm")), 10_000));

        int volume = tv.volume().get("current").getAsInt();
        // A 1.8 s hold followed by 1 s of settling must have sent at least three VolumeUp keys.
        hold(R.id.wg_volume_up, 1800);
        screens.run(1000);
        int held = Collections.frequency(tv.keys(), "VolumeUp");
        assertTrue(held >= 3);
        // A further 1.2 s must add none, which shows the repeats stop on release; the volume must
        // have risen by one for each key sent.
        screens.run(1200);
        assertEquals(held, Collections.frequency(tv.keys(), "VolumeUp"));
        assertEquals(volume + held, tv.volume().get("current").getAsInt());

        View keys = remote.findViewById(R.id.wg_volume_action);
        screens.run(4500);  // the app's reachability check (every 4 s) sees the TV on first
        tv.setPower(false);
        // With the TV off, the volume keys must be disabled within 15 s.
        assertTrue(screens.until(() -> !keys.isEnabled(), 15_000));
        screens.tap(R.id.wg_power);
        assertTrue(screens.until(tv::isOn, 15_000));
        assertTrue(screens.until(keys::isEnabled, 15_000));
    }
}
