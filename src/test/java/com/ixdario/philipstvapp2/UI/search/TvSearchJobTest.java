package com.ixdario.philipstvapp2.UI.search;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Path;

/**
 * A query typed in the text search starts the TV's global search with it; sent to an off TV, the user is told
 * the TV did not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSearchJobTest extends FeatureScreens {

    /** The feature list offers the text search for TVs that are not Linux TVs. */
    @Override
    protected Path tvData() throws IOException {
        return tvDataChanged(data -> data.getAsJsonObject("featuring").getAsJsonObject("systemfeatures")
                .addProperty("os_type", "Android"));
    }

    @Test
    public void queryLaunchesTheTvSearch() {
        tapMenu(R.string.pta_menu_search_text);
        TvSearchActivity search = screens.waitFor(TvSearchActivity.class, 10_000);
        screens.type(R.id.wg_editText, "weather");
        ((EditText) search.findViewById(R.id.wg_editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(screens.until(() -> tv.launches().stream().map(launch -> launch.getAsJsonObject("intent"))
                .anyMatch(intent -> "android.search.action.GLOBAL_SEARCH".equals(intent.get("action").getAsString())
                        && "weather".equals(intent.getAsJsonObject("extras").get("query").getAsString())), 10_000));
    }

    @Test
    public void searchOnAnOffTvShowsThatItDidNotAnswer() {
        tapMenu(R.string.pta_menu_search_text);
        TvSearchActivity search = screens.waitFor(TvSearchActivity.class, 10_000);
        screens.run(4500);  // the app's reachability check (every 4 s) sees the TV on first
        tv.setPower(false);
        assertTrue(screens.until(() -> !search.getCurrentDeviceModel().getTvCommonAttribute().isOnline(), 15_000));
        screens.type(R.id.wg_editText, "weather");
        ((EditText) search.findViewById(R.id.wg_editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(screens.until(() -> Screens.dialogTexts().contains(Screens.text(R.string.pta_timeout_title)), 5_000));
        assertTrue(tv.launches().isEmpty());
    }
}
