/*
 * Adds Two and Sport to a favourites list, then renames that list, and checks each change in the
 * TV's favourite list "1" through tv.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channels added to a favourite list and a list renamed on the phone change on the TV. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobTest extends FeatureScreens {

    @Test
    public void addAndRenameReachTheTv() {
        tapFeature(R.string.pta_channel_label);
        ChannelListActivity lists = screens.waitFor(ChannelListActivity.class, 60_000);
        assertTrue(screens.until(() -> Screens.texts(lists).contains("Sport"), 10_000));

        // The menu entry opens ChannelEditFavActivity. The two taps select rows there, and add_to
        // then opens a dialog that asks for the target list.
        tapMenu(R.string.add_to_favourites);
        ChannelEditFavActivity edit = screens.waitFor(ChannelEditFavActivity.class, 10_000);
        tapText("Two");
        tapText("Sport");
        screens.tap(R.id.add_to);
        System.out.println("[test] dialog " + Screens.texts(Screens.dialog().getWindow().getDecorView()));
        tapText("Favourites");
        // Channels 2 and 5 must both be in list 1. containsAll lets channels that were already in
        // the list stay there.
        assertTrue(screens.until(() -> tv.favoriteChannels("1").containsAll(java.util.Arrays.asList(2, 5)), 10_000));
        screens.waitFor(ChannelListActivity.class, 10_000);

        // The Favourites page is selected first, so the rename entry acts on that list.
        tapText("Favourites");
        tapMenu(R.string.pta_menu_rename_favourites);
        screens.type(R.id.input_name, "Evening");
        screens.tap(R.id.dialog_ok);
        assertTrue(screens.until(() -> "Evening".equals(tv.favoriteListName("1")), 10_000));
    }
}
