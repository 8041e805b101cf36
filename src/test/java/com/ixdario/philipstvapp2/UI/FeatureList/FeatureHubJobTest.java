/*
 * Checks the feature cards the paired TV offers and their order. It then checks that the Ambilight
 * card first shows the strobe warning dialog, whose OK leads on to AmbiLightActivity.
 */
package com.ixdario.philipstvapp2.UI.FeatureList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.AmbiLight.AmbiLightActivity;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The TV's features; a tap opens the feature's screen, Ambilight after the strobe warning. */
@RunWith(RobolectricTestRunner.class)
public class FeatureHubJobTest extends FeatureScreens {

    @Test
    public void featuresOfTheTvOpenTheirScreens() {
        // The list is compared exactly, so a card that is added, missing or moved fails the test.
        assertEquals(Arrays.asList("Channels", "Remote control", "Ambilight", "Ambilight + Hue", "Aurora"),
                Screens.texts(features.findViewById(R.id.feature_list)));

        tapFeature(R.string.pta_home_ambilight);
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView())
                .contains(features.getString(R.string.pta_ambilight_strobe_warning)));
        // The screen opens only after OK is tapped in the warning dialog.
        screens.tap(R.id.dialog_ok);
        screens.waitFor(AmbiLightActivity.class, 30_000);
    }
}
