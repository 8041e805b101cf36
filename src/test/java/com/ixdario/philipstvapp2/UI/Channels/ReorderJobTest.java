/*
 * Opens the reorder screen for the Favourites list and drags its first row below the second with
 * hand-built touch events. It then saves and checks that the TV's favourite list "1" now holds
 * channel 3 before channel 1.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A favourite channel dragged to another place keeps that place on the TV once saved. */
@RunWith(RobolectricTestRunner.class)
public class ReorderJobTest extends FeatureScreens {

    @Test
    public void draggedOrderIsSavedOnTheTv() {
        tapFeature(R.string.pta_channel_label);
        ChannelListActivity lists = screens.waitFor(ChannelListActivity.class, 60_000);
        assertTrue(screens.until(() -> Screens.texts(lists).contains("Favourites"), 10_000));
        tapText("Favourites");
        tapMenu(R.string.pta_menu_channel_reorder);
        ChannelReorderActivity reorder = screens.waitFor(ChannelReorderActivity.class, 10_000);
        RecyclerView rows = reorder.findViewById(R.id.reorder_channels);
        // The drag positions below use both rows, so the test waits until exactly two of them are
        // laid out.
        assertTrue(screens.until(() -> rows.getChildCount() == 2, 5_000));

        // the first channel (One) is held and dragged below the second (Three)
        View first = rows.getChildAt(0);
        View second = rows.getChildAt(1);
        // Coordinates are relative to the RecyclerView. from is the centre of the first row, and
        // to lies half a row's height below the bottom of the second row.
        float x = first.getWidth() / 2f;
        float from = first.getTop() + first.getHeight() / 2f;
        float to = second.getBottom() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Every event carries down as its downTime, so the view takes them as one gesture.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // The row is held still for 800 ms before any move, long enough for the press to count as
        // a long press.
        screens.run(800);
        for (int step = 1; step <= 10; step++) {
            // The move goes in ten equal steps. With from at 50 and to at 250, step 3 lands at y
            // 110.
            float y = from + (to - from) * step / 10f;
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            screens.run(50);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        screens.run(500);
        System.out.println("[test] " + Screens.texts(reorder));

        screens.tap(R.id.reorder_save);
        // Channel 3 is expected before channel 1, the reverse of the shown order before the drag.
        assertTrue(screens.until(() -> tv.favoriteChannels("1").equals(Arrays.asList(3, 1)), 10_000));
    }
}
