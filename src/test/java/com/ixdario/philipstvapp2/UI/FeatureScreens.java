/*
 * Base for the feature screen tests. Before each test it starts the TV from tvData, walks the
 * phone through the find-by-IP and PIN screens and keeps the feature list that results. After each
 * test it closes the screens and stops the TV. Subclasses give a different TV by overriding
 * tvData, usually through tvDataChanged. They drive the app with tapText, tapMenu and tapFeature,
 * which find views by their shown text or string resource and click them through list and view
 * click calls.
 */
package com.ixdario.philipstvapp2.UI;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.TVPair.FindTVByIPActivity;
import com.ixdario.philipstvapp2.UI.TVPair.PairActivity;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import tv.TvStandIn;

/**
 * Base of the feature-screen job tests: the stand-in TV runs at Screens.TV_IP, the user finds it by its address,
 * pairs with the PIN it shows and gets its feature list.
 */
public abstract class FeatureScreens {
    protected static final String TV_IP = Screens.TV_IP;
    /**
     * Set in openFeatures. It stays null if phoneWithTv throws, which is why stopTv checks it.
     */
    protected TvStandIn tv;
    protected Screens screens;
    /**
     * The feature list reached after pairing. tapFeature reads its grid.
     */
    protected DeviceFeatureListActivity features;

    @Before
    public void openFeatures() throws Exception {
        // tvData is an overridable call made here, so a subclass's override decides the TV's data
        // before any test method runs.
        tv = Screens.phoneWithTv(tvData());
        screens = new Screens();
        screens.start(FindTVByIPActivity.class);
        screens.type(R.id.find_by_ip_ip, TV_IP);
        screens.tap(R.id.find_by_ip_connect);
        screens.waitFor(PairActivity.class, 10_000);
        // The PIN is read from tv, so pairing uses the one that TV shows.
        screens.type(R.id.pin_code, tv.pin());
        screens.tap(R.id.pair_button);
        features = screens.waitFor(DeviceFeatureListActivity.class, 10_000);
    }

    /** The stand-in TV's data file; a test may give a variant of it. */
    protected Path tvData() throws IOException {
        return Screens.TV_DATA;
    }

    /** A copy of the stand-in TV's data file with change made to it. */
    protected static Path tvDataChanged(Consumer<JsonObject> change) throws IOException {
        // The shared file is read fresh on each call and only the temporary copy is written, so
        // Screens.TV_DATA itself is never changed.
        JsonObject data = JsonParser.parseString(Files.readString(Screens.TV_DATA)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("tv-data", ".json");
        // The copy is deleted when the JVM exits, not at the end of the test.
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        return file;
    }

    @After
    public void stopTv() {
        // Either field can still be null when openFeatures failed part way, so each is checked on
        // its own.
        if (screens != null) {
            screens.close();
        }
        if (tv != null) {
            tv.stop();
        }
    }

    /** Taps the row or button that shows text, on the screen in front or in its dialog. */
    protected void tapText(String text) {
        // The dialog is searched first, so a text that appears both in a dialog and behind it taps
        // the dialog's view.
        View found = find(Screens.dialog() != null ? Screens.dialog().getWindow().getDecorView() : null, text);
        if (found == null) {
            found = find(screens.top().getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on " + Screens.name(screens.top()) + ": "
                    + Screens.texts(screens.top()));
        }
        // Climbs from the text to its first clickable ancestor. A parent AdapterView stops the
        // climb, and the row is then clicked with performItemClick, passing its position and item
        // id as a list tap does.
        while (!found.isClickable() && found.getParent() instanceof View) {
            if (found.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) found.getParent();
                int position = list.getPositionForView(found);
                list.performItemClick(found, position, list.getItemIdAtPosition(position));
                // Each tap runs the main looper for 200 ms, so its effects show before the next
                // step.
                screens.run(200);
                return;
            }
            found = (View) found.getParent();
        }
        found.performClick();
        screens.run(200);
    }

    protected static View find(View view, String text) {
        // A hidden view is skipped along with all its children, so text on a hidden page never
        // matches.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, including styled text. The search is
        // depth-first in child order and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the options menu of the screen in front and taps its entry named by the string textId. */
    protected void tapMenu(int textId) {
        screens.tap(R.id.topbar_option);
        // Robolectric keeps the popup the app showed last. If it is missing or not showing,
        // topbar_option opened no menu.
        PopupWindow popup = shadowOf(Screens.app()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no options menu on " + Screens.name(screens.top()));
        }
        ListView items = popup.getContentView().findViewById(R.id.popup_list);
        String text = Screens.app().getString(textId);
        for (int i = 0; i < items.getCount(); i++) {
            // Each row is built from the adapter to read its text. The matching row is clicked
            // with its position as both position and id.
            View row = items.getAdapter().getView(i, null, items);
            if (Screens.texts(row).contains(text)) {
                items.performItemClick(row, i, i);
                screens.run(200);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the menu: " + Screens.texts(popup.getContentView()));
    }

    /** Taps the feature card named by the string nameId on the feature list. */
    protected void tapFeature(int nameId) {
        GridView grid = features.findViewById(R.id.feature_list);
        for (int i = 0; i < grid.getCount(); i++) {
            // Cards are matched by their string resource, not by the shown text.
            if (((DeviceFeatureListActivity.HOME_ITEMS) grid.getItemAtPosition(i)).getScreenNameId() == nameId) {
                // No looper run follows this click, so callers wait for the next screen themselves
                // with screens.waitFor.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no feature " + Screens.app().getString(nameId) + " in " + Screens.texts(features));
    }
}
