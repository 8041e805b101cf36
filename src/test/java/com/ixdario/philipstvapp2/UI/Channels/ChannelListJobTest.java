/*
 * Drives the channel list screens against the TV that FeatureScreens has paired. Each test taps
 * the Channels card and waits for ChannelListActivity to show Sport, the sign that the download
 * has finished, before it reads the shown texts. The tvData override picks the changed data by the
 * running test's name, so the TestName rule has to be set before the base class's @Before calls
 * tvData. The last test saves the screen's state into a Bundle and builds a second activity from
 * it.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonParser;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/** The TV's channel lists, a filter, and a tap on a channel switches the TV to it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListJobTest extends FeatureScreens {

    @Rule
    public TestName test = new TestName();

    /** For the preset test the TV sends presets as text and the first channel (One) has preset 2.5. */
    @Override
    protected Path tvData() throws IOException {
        // Every test but the preset one gets the unchanged data file.
        if (!test.getMethodName().equals("listsChannelsInPresetOrder")) {
            return super.tvData();
        }
        // Turns on text presets in the TV's channel features and gives the first channel of the
        // first list the preset "2.5". The preset test then expects One to sort between Two and
        // Three.
        return tvDataChanged(data -> {
            data.getAsJsonObject("featuring").getAsJsonObject("jsonfeatures")
                    .add("channels", JsonParser.parseString("[\"preset_string\"]"));
            data.getAsJsonArray("channelLists").get(0).getAsJsonObject().getAsJsonArray("channels")
                    .get(0).getAsJsonObject().addProperty("preset", "2.5");
        });
    }

    @Test
    public void showsTheTvsChannelsAndSwitchesOnTap() {
        tapFeature(R.string.pta_channel_label);
        ChannelListActivity lists = screens.waitFor(ChannelListActivity.class, 60_000);
        // The other names are checked only after Sport shows, because the lists fill in while the
        // download is still running.
        assertTrue(screens.until(() -> Screens.texts(lists).contains("Sport"), 10_000));
        assertTrue(Screens.texts(lists).containsAll(java.util.Arrays.asList("All channels", "Favourites", "One", "Two")));

        // Typing "spo" keeps Sport and drops Two. Clearing the field afterwards brings the full
        // list back, so Two can be tapped.
        screens.type(R.id.channel_search_text, "spo");
        assertTrue(Screens.texts(lists).contains("Sport"));
        assertFalse(Screens.texts(lists).contains("Two"));

        screens.type(R.id.channel_search_text, "");
        tapText("Two");
        // until polls for up to 10 seconds for the TV to report channel 2 as current after the
        // tap.
        assertTrue(screens.until(() -> tv.currentChannel() == 2, 10_000));
    }

    @Test
    public void listsChannelsInPresetOrder() {
        tapFeature(R.string.pta_channel_label);
        ChannelListActivity lists = screens.waitFor(ChannelListActivity.class, 60_000);
        assertTrue(screens.until(() -> Screens.texts(lists).contains("Sport"), 10_000));
        List<String> texts = Screens.texts(lists);
        // indexOf gives -1 for a name that isn't shown, so the texts are the assertion message, to
        // show what the screen held when an order check fails.
        assertTrue(texts.toString(), texts.indexOf("Two") < texts.indexOf("One"));
        assertTrue(texts.toString(), texts.indexOf("One") < texts.indexOf("Three"));
    }

    /** The system rebuilds the lists screen from its saved state (rotation, process restore): each page keeps its list. */
    @Test
    public void rebuiltScreenKeepsEachPagesList() {
        tapFeature(R.string.pta_channel_label);
        ChannelListActivity lists = screens.waitFor(ChannelListActivity.class, 60_000);
        assertTrue(screens.until(() -> Screens.texts(lists).contains("Sport"), 10_000));
        // The activity's state is saved through the instrumentation, as the system saves it before
        // it destroys the activity.
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(lists, saved);

        // setup(saved) runs create, start and resume with the saved Bundle, so the fragment
        // manager restores the pages from that state.
        ActivityController<ChannelListActivity> rebuilt =
                Robolectric.buildActivity(ChannelListActivity.class, lists.getIntent()).setup(saved);
        screens.run(1_000);
        boolean favouritesShown = false;
        for (Fragment page : rebuilt.get().getSupportFragmentManager().getFragments()) {
            List<String> texts = Screens.texts(page.requireView());
            // A page that shows Three but not Two is the favourites page, and one such page among
            // the restored fragments is enough.
            favouritesShown |= texts.contains("Three") && !texts.contains("Two");
        }
        // The rebuilt activity is torn down before the assert, so a failing check doesn't leave it
        // running.
        rebuilt.pause().stop().destroy();
        assertTrue(favouritesShown);
    }
}
