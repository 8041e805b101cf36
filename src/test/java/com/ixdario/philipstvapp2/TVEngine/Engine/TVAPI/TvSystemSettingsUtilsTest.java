/*
 * Feeds featuring JSON, as a TV's system reply carries it, to
 * TvSystemSettingsUtils.parseDeviceFeatures and checks what it records: counts and flags in the
 * DeviceFeatures object passed in, and for Ambilight the JSON AppUtils keeps per serial number.
 * Each test sets the SDK context before parsing.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app list of an API 6 TV is fetched only when /system's featuring lists applications.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSystemSettingsUtilsTest {

    @Test
    public void v6FeaturesKeepApplicationsPointerRecordingsAndContent() throws Exception {
        PTASdk.getInstance().setPTAContext(RuntimeEnvironment.getApplication());
        DeviceFeatures features = new DeviceFeatures();
        TvSystemSettingsUtils.parseDeviceFeatures("SN1", features, new JSONObject(
                "{\"jsonfeatures\":{\"applications\":[\"TV_Apps\",\"TV_SmartInfo\"],\"pointer\":[\"context_based\"],"
                        + "\"recordings\":[\"List\"]},\"systemfeatures\":{\"content\":[\"dms_tad\"]}}"));

        // Two applications entries give a count of 2 and one recordings entry gives 1; content
        // sits under systemfeatures, not jsonfeatures, and is still read.
        assertEquals(2, features.getApplicationsCount());
        assertTrue(features.isMousePointerAvailable(DeviceFeatures.Pointers.CONTEXT_BASED));
        assertEquals(1, features.getRecordingFeatureCount());
        assertTrue(features.isContentAvailable(DeviceFeatures.Content.DMS_TAD));
    }

    @Test
    public void aTvThatLostAmbilightLeavesTheOtherTvsAmbilight() throws Exception {
        PTASdk.getInstance().setPTAContext(RuntimeEnvironment.getApplication());
        TvSystemSettingsUtils.parseDeviceFeatures("SN1", new DeviceFeatures(), new JSONObject(
                "{\"jsonfeatures\":{\"ambilight\":[\"Ambilight\",\"Hue\"]}}"));
        // SN2 is parsed twice, first with Ambilight and then with a reply that has none, so its
        // stored Ambilight JSON must go while SN1's stays.
        TvSystemSettingsUtils.parseDeviceFeatures("SN2", new DeviceFeatures(), new JSONObject(
                "{\"jsonfeatures\":{\"ambilight\":[\"Ambilight\"]}}"));
        TvSystemSettingsUtils.parseDeviceFeatures("SN2", new DeviceFeatures(), new JSONObject(
                "{\"jsonfeatures\":{\"pointer\":[\"context_based\"]}}"));

        // String.valueOf turns a missing value into "null", so this also fails when nothing was
        // stored for SN1.
        assertEquals("[\"Ambilight\",\"Hue\"]", String.valueOf(AppUtils.getAmbFetJsonByDevice("SN1")));
        assertNull(AppUtils.getAmbFetJsonByDevice("SN2"));
    }

    @Test
    public void auroraListedBeforeAnotherEntryStaysAvailable() throws Exception {
        PTASdk.getInstance().setPTAContext(RuntimeEnvironment.getApplication());
        DeviceFeatures features = new DeviceFeatures();
        // available is followed by a second entry; the flag must still be set when it is not the
        // last one in the list.
        TvSystemSettingsUtils.parseDeviceFeatures("SN1", features, new JSONObject(
                "{\"jsonfeatures\":{\"aurora\":[\"available\",\"gallery\"]}}"));

        assertTrue(features.isAurora());
    }
}
