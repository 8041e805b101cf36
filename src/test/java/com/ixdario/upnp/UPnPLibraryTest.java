/*
 * Exercises the UPnP library end to end under Robolectric. UpnpStack.start brings up a
 * UPnPCPMSBinder that reports to a UpnpStack.Recorder. Each test then covers device discovery,
 * renderer control, browsing and search, saved playlists, sharing of the phone's own media, or the
 * service's bind, unbind and rebind cycle. Device keys, titles and values come from the data the
 * stack finds at start. PhoneMedia answers MediaStore queries for the sharing tests, and removing
 * an entry from its static ROWS makes that item vanish. The After method shuts down whatever stack
 * a test left in the field.
 */
package com.ixdario.upnp;

import static com.ixdario.upnp.UpnpStack.NAS;
import static com.ixdario.upnp.UpnpStack.PHONE;
import static com.ixdario.upnp.UpnpStack.SPEAKER;
import static com.ixdario.upnp.UpnpStack.TV;
import static com.ixdario.upnp.UpnpStack.TV_MEDIA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixdario.upnp.service.UPnPCPMSBinder;
import com.ixdario.upnp.service.UPnPCPMSBinder.FileSharingState;
import com.ixdario.upnp.service.UPnPCPMSBinder.SearchCondition;
import com.ixdario.upnp.service.UPnPCPMSServcie;
import com.ixdario.upnp.service.UPnPCPMSWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The library's jobs, through UPnPCPMSWrapper and UPnPCPMSBinder, against the native stand-in and its
 * data file (stubs/native/IxdaRioDLNAStack/devices.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UPnPLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects what the stack reports: the renderer, server and other device maps, the enabled
     * flag, scan starts and completions, and transport and rendering events. Tests poll these
     * fields.
     */
    private final UpnpStack.Recorder client = new UpnpStack.Recorder();
    /**
     * Stays null until a test starts a stack, and startDiscoverAndStop sets it back to null after
     * its own shutdown so shutdown() runs only once.
     */
    private UPnPCPMSBinder stack;

    @After
    public void shutdown() {
        if (stack != null) {
            stack.shutdown();
        }
    }

    /**
     * Keeps the titles in array order so a listing can be compared with a plain list; an empty
     * array gives an empty list.
     */
    static List<String> titles(UPnPAVObject[] objects) {
        List<String> titles = new ArrayList<>();
        for (UPnPAVObject o : objects) {
            titles.add(o.getTitle());
        }
        return titles;
    }

    @Test
    public void startDiscoverAndStop() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);

        // With sharing OFF, the renderers must be exactly TV and SPEAKER, the servers exactly
        // TV_MEDIA and NAS, and the first other device must be the Hallway Printer.
        assertEquals(new HashSet<>(Arrays.asList(TV, SPEAKER)), client.renderers.keySet());
        assertEquals(new HashSet<>(Arrays.asList(TV_MEDIA, NAS)), client.servers.keySet());
        assertEquals("Hallway Printer", client.devices.values().iterator().next().getFriendlyName());
        assertTrue(client.renderers.get(TV).getProtocolInfo().contains("video/mp4"));
        assertTrue(stack.searchAllDevices());

        // After shutdown, the recorder must see enabled turn false within 5 s with both device
        // maps emptied, and the binder must report STOPPED.
        stack.shutdown();
        UpnpStack.await(() -> !client.enabled, 5000);
        assertFalse(client.enabled);
        assertTrue(client.renderers.isEmpty() && client.servers.isEmpty());
        assertEquals(UPnPCPMSBinder.ControlpointStatus.STOPPED, stack.getShutDownStatus());
        stack = null;
    }

    @Test
    public void controlRenderer() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        // The first item of container 1 on TV_MEDIA is the video every renderer call below works
        // on.
        UPnPAVObject video = stack.browse(TV_MEDIA, "1", 0, "*", 0, 0, "")[0];

        // Each control call returns 0 on success, and the transport state is read back after each
        // one to show the change took hold.
        assertEquals(0, stack.setUrl(TV, video));
        assertEquals(0, stack.play(TV));
        assertEquals("PLAYING", stack.getTransportInfo(TV, 0)[0]);
        assertEquals(0, stack.pause(TV));
        assertEquals("PAUSED_PLAYBACK", stack.getTransportInfo(TV, 0)[0]);
        assertEquals(0, stack.seekByTime(TV, 100));
        // Seeking to 100 s must show as 0:01:40 (1 min 40 s) in field 4 of the position info.
        assertEquals("0:01:40", stack.getPositionInfo(TV)[4]);
        assertEquals(0, stack.stop(TV));
        assertEquals("STOPPED", stack.getTransportInfo(TV, 0)[0]);

        // The true flag means the app's volume scale, and on that scale 30 must read back as 30.
        assertEquals(0, stack.setVolume(TV, 30, true));
        assertEquals(30, stack.getVolume(TV, true));
        assertEquals(0, stack.setMute(TV, true));
        assertTrue(stack.getMute(TV));

        UPnPTransformSetting[] zoom = {new UPnPTransformSetting("Zoom", "200"), new UPnPTransformSetting("Rotation", "90")};
        assertEquals(0, stack.setTransform(TV, zoom));
        Map<String, String> current = new HashMap<>();
        // Turns the returned transforms into a name-to-value map so the checks do not depend on
        // their order.
        for (UPnPTransformSetting s : stack.getCurrentTransformsList(TV)) {
            current.put(s.getStringValue(UPnPTransformSetting.TRANSFORM_SETTING_NAME),
                    s.getStringValue(UPnPTransformSetting.TRANSFORM_SETTING_VALUE));
        }
        assertEquals("200", current.get("Zoom"));
        assertEquals("90", current.get("Rotation"));
    }

    @Test
    public void browseAndSearch() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);

        // Container 0 of TV_MEDIA is the root, and it must list exactly these three folders in
        // this order.
        assertEquals(Arrays.asList("Videos", "Music", "Pictures"), titles(stack.browse(TV_MEDIA, "0", 0, "*", 0, 0, "")));
        UPnPAVObject[] music = stack.browse(TV_MEDIA, "2", 0, "*", 0, 0, "");
        assertEquals(Arrays.asList("Morning Song", "Evening Song"), titles(music));
        assertEquals(UPnPAVInfo.ObjectType.AUDIOITEM.getId(), music[0].getObjectType());
        assertEquals(215, music[0].getResourceValueLong(45, 0));

        // AnyOfTheWord must match items containing either word, so searching container 10 of NAS
        // for "rain hills" finds Slow Rain and Song of the Hills.
        UPnPAVObject[] found = stack.search(NAS, "10", "rain hills", SearchCondition.AnyOfTheWord, "*", 0, 0);
        assertEquals(Arrays.asList("Slow Rain", "Song of the Hills"), titles(found));
    }

    @Test
    public void savedPlaylists() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        UPnPAVObject[] jazz = stack.browse(NAS, "11", 0, "*", 0, 0, "");

        // A successful save returns 0. The loaded copy must keep the browsed titles in order and
        // the second item's resource value 35.
        assertEquals(0, stack.savePlaylist("Evening", "audio", jazz));
        assertArrayEquals(new String[] {"Evening"}, stack.getSavedPlaylistNames("audio"));
        UPnPAVObject[] saved = stack.getSavedPlaylist("Evening", "audio");
        assertEquals(titles(jazz), titles(saved));
        assertEquals(jazz[1].getResourceValue(35, 0), saved[1].getResourceValue(35, 0));

        // A rename must leave the file at playlist/audio/Night.xml under the app's files dir, and
        // a delete must remove both the file and the name.
        assertTrue(stack.renamePlaylist("Evening", "Night", "audio"));
        assertArrayEquals(new String[] {"Night"}, stack.getSavedPlaylistNames("audio"));
        File file = new File(app.getFilesDir(), "playlist/audio/Night.xml");
        assertTrue(file.exists());
        assertTrue(stack.deletePlaylist("Night", "audio"));
        assertFalse(file.exists());
        assertEquals(0, stack.getSavedPlaylistNames("audio").length);
    }

    @Test
    public void playlistWithDotInNameLoadsAfterRestart() throws Exception {
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        UPnPAVObject[] jazz = stack.browse(NAS, "11", 0, "*", 0, 0, "");
        // After a full shutdown and a new stack with a fresh Recorder, the name Vol.2 must be
        // listed whole and must load the same songs.
        assertEquals(0, stack.savePlaylist("Vol.2", "audio", jazz));
        stack.shutdown();

        stack = UpnpStack.start(app, new UpnpStack.Recorder(), FileSharingState.OFF);
        assertArrayEquals(new String[] {"Vol.2"}, stack.getSavedPlaylistNames("audio"));
        assertEquals(titles(jazz), titles(stack.getSavedPlaylist("Vol.2", "audio")));
    }

    /** MediaStore of the phone: one video, one song, one photo. */
    public static class PhoneMedia extends ContentProvider {
        /**
         * Maps a media type (video, audio, images) to one row, stored as alternating column names
         * and values. ROWS is static, so a test can remove a row and put it back.
         */
        private static final Map<String, Object[]> ROWS = new HashMap<>();

        static {
            ROWS.put("video", new Object[] {"_id", "101", "title", "Phone Video", "mime_type", "video/mp4",
                    "_data", "/sdcard/Movies/phone.mp4", "_size", 1000000L, "duration", 61000L, "resolution", "1280x720"});
            ROWS.put("audio", new Object[] {"_id", "201", "album_id", 5, "title", "Phone Song", "mime_type", "audio/mp3",
                    "album", "Phone Album", "artist", "Phone Artist", "_data", "/sdcard/Music/song.mp3", "duration", 180000L});
            ROWS.put("images", new Object[] {"_id", "301", "title", "Phone Photo", "mime_type", "image/jpeg",
                    "_data", "/sdcard/DCIM/photo.jpg", "width", 640, "height", 480});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only paths of three segments ending in media get a row, and the middle segment picks
            // it, so external/video/media gives the video row. Any other URI gets an empty cursor.
            List<String> path = uri.getPathSegments();
            Object[] row = path.size() == 3 && path.get(2).equals("media") ? ROWS.get(path.get(1)) : null;
            // Columns follow the caller's projection, or just _id if none is given; a column the
            // row lacks is left null.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {"_id"});
            if (row != null) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int c = 0; c < values.length; c++) {
                    // Looks for the column's name at the even indices and takes the value that
                    // follows it.
                    for (int k = 0; k < row.length; k += 2) {
                        if (row[k].equals(cursor.getColumnName(c))) {
                            values[c] = row[k + 1];
                        }
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The write methods change nothing and report no change, so the rows can only be altered
         * through ROWS.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void sharePhoneMedia() throws Exception {
        // Registers PhoneMedia under the MediaStore authority, so MediaStore queries made inside
        // the test process reach it.
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        stack = UpnpStack.start(app, client, FileSharingState.OFF);

        // Switching to LOCAL sharing brings up the phone's server; the test waits for three
        // completed scans before checking it.
        stack.onFileSharingStatusChanged(FileSharingState.LOCAL);
        UpnpStack.await(() -> client.scansCompleted.size() == 3, 10000);

        assertEquals("Test phone", client.servers.get(PHONE).getFriendlyName());
        assertTrue(client.scansStarted.contains(PHONE + "/3") && client.scansCompleted.contains(PHONE + "/4"));
        // The All Videos path lists the shared videos, and the row's 61000 duration must come back
        // as 61 in resource value 45.
        UPnPAVObject video = stack.browse(PHONE, "0/FOROOT/All Videos", 0, "*", 0, 0, "")[0];
        assertEquals("Phone Video", video.getTitle());
        assertEquals(61, video.getResourceValueLong(45, 0));
        assertEquals(Arrays.asList("Phone Song"), titles(stack.search(PHONE, "0", "song", SearchCondition.AnyOfTheWord, "*", 0, 0)));

        // played on the TV from the phone's address
        assertEquals(0, stack.setUrl(TV, video));
        assertTrue(stack.getMediaInfo(TV)[1].startsWith("http://127.0.0.1:49152/"));

        // Switching sharing OFF must remove the phone's server from the recorder within 5 s.
        stack.onFileSharingStatusChanged(FileSharingState.OFF);
        UpnpStack.await(() -> !client.servers.containsKey(PHONE), 5000);
        assertFalse(client.servers.containsKey(PHONE));
    }

    @Test
    public void deletedVideoLeavesTheSharedServer() throws Exception {
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        stack = UpnpStack.start(app, client, FileSharingState.OFF);
        stack.onFileSharingStatusChanged(FileSharingState.LOCAL);
        UpnpStack.await(() -> client.scansCompleted.size() == 3, 10000);
        assertEquals(1, stack.browse(PHONE, "0/FOROOT/All Videos", 0, "*", 0, 0, "").length);

        // Removing the video row and sending a change on the external video URI must start a new
        // round of three scans (six completions in all), after which All Videos is empty.
        Object[] video = PhoneMedia.ROWS.remove("video");
        try {
            app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
            UpnpStack.await(() -> client.scansCompleted.size() == 6, 10000);
            assertEquals(0, stack.browse(PHONE, "0/FOROOT/All Videos", 0, "*", 0, 0, "").length);
        } finally {
            // Restoring the row in finally matters because ROWS is static and other tests of this
            // class read it.
            PhoneMedia.ROWS.put("video", video);
        }
    }

    @Test
    public void rebindAfterAllClientsLeftRescansAndStopsTheStack() throws Exception {
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        // Gives the data directory a StatFs of 10000 total, free and available blocks, and the
        // Wi-Fi connection the address 127.0.0.1.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // a started service outlives its clients; like Android, bindService hands every client the binder
        // of the first onBind, and the service hears onUnbind when all have left and onRebind when one is back
        Intent intent = new Intent(app, UPnPCPMSServcie.class);
        // The service is created once, and its first onBind binder is registered as the answer to
        // every bindService for this component.
        UPnPCPMSServcie service = Robolectric.buildService(UPnPCPMSServcie.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UPnPCPMSServcie.class),
                service.onBind(intent));
        UPnPCPMSWrapper first = new UPnPCPMSWrapper(client, client);
        first.bind(app);
        UpnpStack.await(() -> client.enabled, 5000);
        // The first client starts the stack itself with LOCAL sharing and waits for its three
        // scans to complete.
        first.getControlPoint().initializeStack("Test phone", FileSharingState.LOCAL, true, UpnpStack.PHONE_ID);
        UpnpStack.await(() -> client.scansCompleted.size() == 3, 10000);
        first.unbind(app);
        // onUnbind must return true, asking to be told by onRebind when a client comes back.
        assertTrue(service.onUnbind(intent));

        UpnpStack.Recorder second = new UpnpStack.Recorder();
        UPnPCPMSWrapper again = new UPnPCPMSWrapper(second, second);
        again.bind(app);
        // After the second bind, the stack must first be STOPPED, then return to STARTED with
        // three new scans once it is initialised again.
        service.onRebind(intent);
        UpnpStack.await(() -> second.enabled, 5000);
        stack = again.getControlPoint();
        UpnpStack.await(() -> stack.getShutDownStatus() == UPnPCPMSBinder.ControlpointStatus.STOPPED, 5000);
        stack.initializeStack("Test phone", FileSharingState.LOCAL, true, UpnpStack.PHONE_ID);
        UpnpStack.await(() -> second.scansCompleted.size() == 3
                && stack.getShutDownStatus() == UPnPCPMSBinder.ControlpointStatus.STARTED, 10000);

        // the phone's media scanner finished: the shared server scans again
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
        // A second full round of three scans brings the new recorder to six completions.
        UpnpStack.await(() -> second.scansCompleted.size() == 6, 10000);
        assertEquals(6, second.scansCompleted.size());

        // all clients leave again: the stack they used is shut down
        again.unbind(app);
        assertTrue(service.onUnbind(intent));
        UpnpStack.await(() -> stack.getShutDownStatus() == UPnPCPMSBinder.ControlpointStatus.STOPPED, 5000);
        assertEquals(UPnPCPMSBinder.ControlpointStatus.STOPPED, stack.getShutDownStatus());
    }
}
