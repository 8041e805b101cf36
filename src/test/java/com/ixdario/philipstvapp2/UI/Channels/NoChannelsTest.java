/*
 * Every test here runs against a TV whose channel list and favourite list data are empty arrays.
 * The test checks that the channel feature ends on ChannelNoChannels with its message shown and
 * the retry button hidden.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Path;

/** A TV without installed channels: the channel download ends on the no-channels page, without a retry. */
@RunWith(RobolectricTestRunner.class)
public class NoChannelsTest extends FeatureScreens {

    @Override
    protected Path tvData() throws IOException {
        return tvDataChanged(data -> {
            // Both keys stay in the data, each holding an empty array, and are not removed.
            data.add("channelLists", new JsonArray());
            data.add("favoriteLists", new JsonArray());
        });
    }

    @Test
    public void tvWithoutChannelsSaysSo() {
        tapFeature(R.string.pta_channel_label);
        ChannelNoChannels none = screens.waitFor(ChannelNoChannels.class, 30_000);
        assertTrue(Screens.texts(none).contains(none.getString(R.string.pta_channel_no_channels)));
        // The retry button must be GONE, so a view that is only INVISIBLE fails the check.
        assertEquals(View.GONE, none.findViewById(R.id.retry_download).getVisibility());
    }
}
