package com.ixdario.philipstvapp2.UI.Aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;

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

    @Test
    public void fiveModesShowFourTabs() {
        tapFeature(R.string.pta_aurora);
        AuroraActivity aurora = screens.waitFor(AuroraActivity.class, 30_000);
        screens.run(2000);
        assertEquals(4, ((TabLayout) aurora.findViewById(R.id.aurora_tabs)).getTabCount());   // the clock tab too
    }
}
