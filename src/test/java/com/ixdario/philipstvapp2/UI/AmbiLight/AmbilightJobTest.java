package com.ixdario.philipstvapp2.UI.AmbiLight;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An Ambilight preset chosen on the phone becomes the TV's setting; the brightness slider sets the TV's. */
@RunWith(RobolectricTestRunner.class)
public class AmbilightJobTest extends FeatureScreens {

    @Test
    public void presetAndBrightnessReachTheTv() {
        tapFeature(R.string.pta_home_ambilight);
        screens.tap(R.id.dialog_ok);
        screens.waitFor(AmbiLightActivity.class, 30_000);

        tapText("Follow audio");
        tapText("Retro");   // the third follow-audio preset
        assertTrue(screens.until(() -> selected(tv.menuValue("ambilight_follow_audio")) == 3, 10_000));

        tapMenu(R.string.pta_menu_light_control);
        SeekBar brightness = Screens.dialog().findViewById(R.id.bright_seekbar);
        float x = brightness.getPaddingLeft()
                + (brightness.getWidth() - brightness.getPaddingLeft() - brightness.getPaddingRight()) * 0.8f;
        float y = brightness.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        brightness.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        brightness.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(screens.until(() -> tv.menuValue("ambilight_brightness").getAsJsonObject("data")
                .get("value").getAsInt() == brightness.getProgress(), 10_000));
    }

    /** Left right after it opens, while the TV's first answers still refresh the tabs, the screen closes cleanly. */
    @Test
    public void leavingAtOnceClosesCleanly() {
        tapFeature(R.string.pta_home_ambilight);
        screens.tap(R.id.dialog_ok);
        screens.waitFor(AmbiLightActivity.class, 30_000);
        screens.tap(R.id.topbar_back);
        screens.waitFor(DeviceFeatureListActivity.class, 5_000);
        screens.run(1000);
    }

    /**
     * Recreated, as on turning the phone, each tab shows its own mode's presets again, and a preset chosen then
     * reaches the TV.
     */
    @Test
    public void tabsKeepTheirPresetsWhenRecreated() {
        tapFeature(R.string.pta_home_ambilight);
        screens.tap(R.id.dialog_ok);
        AmbiLightActivity before = screens.waitFor(AmbiLightActivity.class, 30_000);
        assertTrue(screens.until(() -> Screens.texts(before).contains("Retro"), 5_000));

        before.recreate();
        assertTrue(screens.until(() -> screens.top() != before, 5_000));
        screens.run(500);
        assertTrue(Screens.texts(screens.top()).contains("Retro"));   // a follow-audio preset
        assertTrue(Screens.texts(screens.top()).contains("Hot lava"));   // a follow-colour preset

        tapText("Follow audio");
        tapText("Retro");
        assertTrue(screens.until(() -> selected(tv.menuValue("ambilight_follow_audio")) == 3, 10_000));
    }

    private static int selected(JsonObject value) {
        return value == null ? -1 : value.getAsJsonObject("data").get("selected_item").getAsInt();
    }
}
