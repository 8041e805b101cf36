package com.ixdario.philipstvapp2.UI.FeatureList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.RemoteControl.RcInputTextToTvActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TV going to standby dims its features; the TV's keyboard opens the text screen with its text. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvStateJobTest extends FeatureScreens {

    @Test
    public void screensFollowTheTv() {
        GridView cards = features.findViewById(R.id.feature_list);
        screens.run(4500);  // the app's reachability check (every 4 s) sees the TV on first
        tv.setPower(false);
        assertTrue(screens.until(() -> cards.getChildAt(0).getAlpha() < 1f, 30_000));
        tapFeature(R.string.pta_channel_label);
        assertSame(features, screens.top());

        tv.setPower(true);
        assertTrue(screens.until(() -> cards.getChildAt(0).getAlpha() == 1f, 30_000));

        tv.requestTextEntry("hello");
        RcInputTextToTvActivity text = screens.waitFor(RcInputTextToTvActivity.class, 30_000);
        assertEquals("hello", ((EditText) text.findViewById(R.id.wg_editText)).getText().toString());
        screens.run(2000);
        // one keyboard, one text screen
        assertEquals(1, screens.activities().stream().filter(a -> a instanceof RcInputTextToTvActivity).count());
    }
}
