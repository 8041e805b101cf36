package com.ixdario.philipstvapp2.UI.Aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Path;

/** An Aurora item chosen on the phone is the TV's current Aurora item. */
@RunWith(RobolectricTestRunner.class)
public class AuroraJobTest extends FeatureScreens {
    @Rule
    public final TestName test = new TestName();

    /** For fiveModesShowFourTabs, a TV whose Aurora has five modes. */
    @Override
    protected Path tvData() throws IOException {
        if (!test.getMethodName().equals("fiveModesShowFourTabs")) {
            return super.tvData();
        }
        return tvDataChanged(data -> {
            JsonArray nodes = data.getAsJsonObject("aurora").getAsJsonObject("structure").getAsJsonObject("node")
                    .getAsJsonObject("data").getAsJsonArray("nodes");
            for (int id = 303; id <= 305; id++) {
                nodes.add(JsonParser.parseString("{\"node_id\": " + id + ", \"context\": \"aurora_mode" + id
                        + "\", \"string_id\": \"aurora.mode" + id + "\", \"data\": {\"enums\": []}}"));
            }
        });
    }

    @Test
    public void itemReachesTheTv() {
        tapFeature(R.string.pta_aurora);
        screens.waitFor(AuroraActivity.class, 30_000);
        tapText("Weather");   // the second Aurora style
        assertTrue(screens.until(() -> tv.auroraCurrent().get("node_id").getAsInt() == 301
                && tv.auroraCurrent().get("selected_item").getAsInt() == 2, 10_000));
    }

    /** Recreated, as on turning the phone, the style tab still follows the TV: a gallery item chosen unmarks Clock. */
    @Test
    public void tabsFollowTheTvWhenRecreated() {
        tapFeature(R.string.pta_aurora);
        AuroraActivity before = screens.waitFor(AuroraActivity.class, 30_000);
        before.recreate();
        assertTrue(screens.until(() -> screens.top() != before, 5_000));
        screens.run(500);
        assertTrue(marked("Clock"));   // the TV's current item
        tapText("Gallery");
        tapText("Sea");
        assertTrue(screens.until(() -> tv.auroraCurrent().get("node_id").getAsInt() == 302, 10_000));
        screens.run(3000);   // the TV's notification of the change
        tapText("Aurora style");
        screens.run(500);
        assertFalse(marked("Clock"));
    }

    @Test
    public void fiveModesShowFourTabs() {
        tapFeature(R.string.pta_aurora);
        AuroraActivity aurora = screens.waitFor(AuroraActivity.class, 30_000);
        screens.run(2000);
        assertEquals(4, ((TabLayout) aurora.findViewById(R.id.aurora_tabs)).getTabCount());   // the clock tab too
    }

    /** Whether the shown row of name carries the selected tick. */
    private boolean marked(String name) {
        View text = find(screens.top().getWindow().getDecorView(), name);
        if (text == null) {
            throw new AssertionError("no row \"" + name + "\" in " + Screens.texts(screens.top()));
        }
        return ((View) text.getParent()).findViewById(R.id.al_preset_select).getVisibility() == View.VISIBLE;
    }
}
