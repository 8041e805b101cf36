package com.ixdario.philipstvapp2.UI.Aurora;

import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P16: an Aurora item chosen on the phone is the TV's current Aurora item. */
@RunWith(RobolectricTestRunner.class)
public class AuroraJobTest extends FeatureScreens {

    @Test
    public void itemReachesTheTv() {
        tapFeature(R.string.pta_aurora);
        screens.waitFor(AuroraActivity.class, 30_000);
        tapText("Weather");   // the second Aurora style
        assertTrue(screens.until(() -> tv.auroraCurrent().get("node_id").getAsInt() == 301
                && tv.auroraCurrent().get("selected_item").getAsInt() == 2, 10_000));
    }
}
