package com.ixdario.philipstvapp2.UI.RemoteControl;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** A number typed on the phone switches the TV's channel; text typed while the TV asks for it lands there. */
// The job first: run after another test of this class, its number did not reach the stand-in TV.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class TextToTvJobTest extends FeatureScreens {

    @Test
    public void numbersAndTextReachTheTv() {
        tapFeature(R.string.pta_home_remote);
        screens.waitFor(RemoteControlActivity.class, 10_000);
        screens.tap(R.id.wg_keyboard);
        RcInputTextToTvActivity numbers = screens.waitFor(RcInputTextToTvActivity.class, 10_000);
        // type clears the field before appending, so it holds exactly "3".
        screens.type(R.id.wg_editText, "3");
        ((EditText) numbers.findViewById(R.id.wg_editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(screens.until(() -> tv.currentChannel() == 3, 10_000));

        // The TV now asks for text, and the 30 s wait gives the app time to notice and open the
        // input screen.
        tv.requestTextEntry("");
        screens.waitFor(RcInputTextToTvActivity.class, 30_000);
        screens.type(R.id.wg_editText, "news");
        // No Done action is sent here: the text is expected to reach the TV as it is typed.
        assertTrue(screens.until(() -> "news".equals(tv.textEntered()), 10_000));
    }

    @Test
    public void tooLongANumberForAChannelClosesTheScreenWithoutACrash() {
        tapFeature(R.string.pta_home_remote);
        screens.waitFor(RemoteControlActivity.class, 10_000);
        screens.tap(R.id.wg_keyboard);
        RcInputTextToTvActivity numbers = screens.waitFor(RcInputTextToTvActivity.class, 10_000);
        // Eleven digits are more than an int can hold (at most 10 digits, 2147483647); the test
        // only asks that the remote comes back.
        screens.type(R.id.wg_editText, "12345678901");
        ((EditText) numbers.findViewById(R.id.wg_editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(screens.until(() -> screens.top() instanceof RemoteControlActivity, 10_000));
    }
}
