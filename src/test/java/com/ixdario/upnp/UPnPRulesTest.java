/*
 * Each test starts a stack with sharing OFF through UpnpStack.start and shuts it down through the
 * After method. In between, it drives one operation across a range of values, an edge case or a
 * round trip, and asserts a return code or a converted value. Expected values rest on the devices
 * and items the stack finds at start.
 */
package com.ixdario.upnp;

import static com.ixdario.upnp.UpnpStack.NAS;
import static com.ixdario.upnp.UpnpStack.TV;
import static com.ixdario.upnp.UpnpStack.TV_MEDIA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixdario.upnp.service.UPnPCPMSBinder;
import com.ixdario.upnp.service.UPnPCPMSBinder.FileSharingState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules the library's jobs rest on: volume scales, duration parsing, event routing, playlist chunks and limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPnPRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UpnpStack.Recorder client = new UpnpStack.Recorder();
    private UPnPCPMSBinder stack;

    @After
    public void shutdown() {
        if (stack != null) {
            stack.shutdown();
        }
    }

    @Test
    public void volume_appScaleRoundTripsAndTvValuesConvert() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        // Every app-scale volume from 0 to 60 must read back unchanged on the app scale.
        for (int v = 0; v <= 60; v++) {
            stack.setVolume(TV, v, true);
            assertEquals("volume " + v, v, stack.getVolume(TV, true));
        }
        // 75 on the app scale must read as 100 on the TV's scale, and 7 set on the TV's scale must
        // read back as 4 on the app's.
        stack.setVolume(TV, 75, true);
        assertEquals(100, stack.getVolume(TV, false));
        stack.setVolume(TV, 7, false);   // set on the TV itself
        assertEquals(4, stack.getVolume(TV, true));
    }

    @Test
    public void duration_isParsedFromHoursMinutesSeconds() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        UPnPAVObject film = new UPnPAVObject();
        film.setTitle("Long film");
        film.setStringValue(66, NAS);   // the server it comes from
        film.setNumberOfRes(1);
        film.setResourceUrl("http://127.0.0.1:8200/media/film.mp4", 0);
        // 3723 s is 1 h 2 min 3 s, so field 2 of the media info must read 1:02:03, and getDuration
        // must give 3723 back.
        film.setResouceDuration(3723, 0);
        stack.setUrl(TV, film);
        assertEquals("1:02:03", stack.getMediaInfo(TV)[2]);
        assertEquals(3723, stack.getDuration(TV));
    }

    @Test
    public void events_goToTransportOrRenderingListeners() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        // With the TV subscribed, play must appear as PLAYING in the latest transport event (value
        // 17), and mute as 1 in the first rendering event (value 14).
        stack.subscribe(TV);
        assertTrue(stack.isSubscribed(TV));
        stack.setUrl(TV, stack.browse(TV_MEDIA, "1", 0, "*", 0, 0, "")[0]);
        stack.play(TV);
        stack.setMute(TV, true);
        // Only the rendering list is awaited; the transport check reads whatever transport event
        // is last at that point.
        UpnpStack.await(() -> !client.rcsEvents.isEmpty(), 5000);
        assertEquals("PLAYING", client.avtEvents.get(client.avtEvents.size() - 1).getStringValue(17));
        assertEquals(1, client.rcsEvents.get(0).getIntegerValue(14));
    }

    @Test
    public void streamingPlaylist_isSentInChunksAndPlayedTrackByTrack() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        List<UPnPAVObject> songs = new ArrayList<>(Arrays.asList(stack.browse(NAS, "11", 0, "*", 0, 0, "")));
        songs.addAll(Arrays.asList(stack.browse(NAS, "12", 0, "*", 0, 0, "")));
        UPnPAVObject[] playlist = songs.toArray(new UPnPAVObject[0]);
        int chunk = playlist[0].getIntegerValue(64) + 1;   // one song a chunk

        // With the same playlist and chunk size, a fourth argument of 1499 must be refused with
        // -1, while 450000 must be accepted with 0.
        assertEquals(-1, stack.setStreamingPlaylist(TV, playlist, chunk, 1499));
        assertEquals(0, stack.setStreamingPlaylist(TV, playlist, chunk, 450000));
        assertTrue(stack.isInPlaylist(TV));
        // Field 0 of the media info must read 3. next must make the position's track 2, and
        // selectTrack(TV, 2) must put resource value 35 of playlist[2] in position field 3.
        assertEquals("3", stack.getMediaInfo(TV)[0]);
        assertEquals(0, stack.next(TV));
        assertEquals("2", stack.getPositionInfo(TV)[0]);
        assertEquals(0, stack.selectTrack(TV, 2));
        assertEquals(playlist[2].getResourceValue(35, 0), stack.getPositionInfo(TV)[3]);
    }

    @Test
    public void savedPlaylists_areLimited() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        UPnPAVObject song = new UPnPAVObject();
        song.setTitle("Song");
        // 301 null entries give 735, and a name containing ../ is refused with -1.
        assertEquals(735, stack.savePlaylist("Too long", "audio", new UPnPAVObject[301]));
        assertEquals(-1, stack.savePlaylist("../outside", "audio", new UPnPAVObject[] {song}));
        // Twenty video lists save with 0 and a 21st gives 304, while the same name still saves
        // under audio, so the limit of 20 applies per type.
        for (int i = 0; i < 20; i++) {
            assertEquals(0, stack.savePlaylist("List " + i, "video", new UPnPAVObject[] {song}));
        }
        assertEquals(304, stack.savePlaylist("List 20", "video", new UPnPAVObject[] {song}));
        assertEquals(0, stack.savePlaylist("List 20", "audio", new UPnPAVObject[] {song}));
    }

}
