package com.ixdario.philipstvapp2.UI.Channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P12: the TV's channel lists, a filter, and a tap on a channel switches the TV to it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListJobTest extends FeatureScreens {

    @Test
    public void showsTheTvsChannelsAndSwitchesOnTap() {
        tapFeature(R.string.pta_channel_label);
        ChannelListActivity lists = screens.waitFor(ChannelListActivity.class, 60_000);
        assertTrue(screens.until(() -> Screens.texts(lists).contains("Sport"), 10_000));
        assertTrue(Screens.texts(lists).containsAll(java.util.Arrays.asList("All channels", "Favourites", "One", "Two")));

        screens.type(R.id.channel_search_text, "spo");
        assertTrue(Screens.texts(lists).contains("Sport"));
        assertFalse(Screens.texts(lists).contains("Two"));

        screens.type(R.id.channel_search_text, "");
        tapText("Two");
        assertTrue(screens.until(() -> tv.currentChannel() == 2, 10_000));
    }
}
