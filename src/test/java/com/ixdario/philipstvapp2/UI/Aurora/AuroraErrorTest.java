package com.ixdario.philipstvapp2.UI.Aurora;

import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Path;

/** A TV that answers an error for its Aurora settings: the failure page, and its retry loads again. */
@RunWith(RobolectricTestRunner.class)
public class AuroraErrorTest extends FeatureScreens {

    /** Without Aurora settings the stand-in answers 400 to /aurora/settings/structure. */
    @Override
    protected Path tvData() throws IOException {
        return tvDataChanged(data -> data.getAsJsonObject("aurora").remove("structure"));
    }

    @Test
    public void failedLoadOffersRetry() {
        tapFeature(R.string.pta_aurora);
        AuroraDownloadFailActivity failed = screens.waitFor(AuroraDownloadFailActivity.class, 30_000);
        long asked = structureRequests();
        screens.tap(R.id.retry_download);
        assertTrue(screens.until(() -> structureRequests() > asked
                && screens.top() instanceof AuroraDownloadFailActivity && screens.top() != failed, 30_000));
    }

    private long structureRequests() {
        return tv.requests().stream().filter(r -> r.endsWith("/aurora/settings/structure")).count();
    }
}
