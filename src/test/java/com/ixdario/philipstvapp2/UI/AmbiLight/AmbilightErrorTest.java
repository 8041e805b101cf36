package com.ixdario.philipstvapp2.UI.AmbiLight;

import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;
import com.ixdario.philipstvapp2.UI.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Path;

/** A TV that answers an error for its Ambilight topology: the failure page, and its retry asks the TV again. */
@RunWith(RobolectricTestRunner.class)
public class AmbilightErrorTest extends FeatureScreens {

    /** Without a topology the stand-in answers an error to /ambilight/topology. */
    @Override
    protected Path tvData() throws IOException {
        return tvDataChanged(data -> data.getAsJsonObject("ambilight").remove("topology"));
    }

    @Test
    public void failedLoadOffersRetry() {
        tapFeature(R.string.pta_home_ambilight);
        screens.tap(R.id.dialog_ok);   // the strobe warning
        AmbiDownloadFailActivity failed = screens.waitFor(AmbiDownloadFailActivity.class, 30_000);
        assertTrue(Screens.texts(failed).contains(failed.getString(R.string.pta_ambilight_loading_settings_failed)));
        long asked = topologyRequests();
        screens.tap(R.id.retry_download);
        assertTrue(screens.until(() -> topologyRequests() > asked && screens.top() != failed, 30_000));
    }

    private long topologyRequests() {
        return tv.requests().stream().filter(r -> r.endsWith("/ambilight/topology")).count();
    }
}
