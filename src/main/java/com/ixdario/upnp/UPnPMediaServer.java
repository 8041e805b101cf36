/*
 * Bridges a native UPnP media server to Android. Public camelCase methods forward to private
 * native methods of the same name, while Java helpers answer thumbnail, album-art and duration
 * lookups through MediaStore, using the ContentResolver given to the constructor. Scan and update
 * events go to at most one registered listener. Thumbnail lookups first query MediaStore for a
 * stored path. When none is found, or the file at that path is gone, they ask MediaStore to build
 * a mini thumbnail and then query again for its path.
 */
package com.ixdario.upnp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdario.upnp.log.Alog;

import java.io.File;

public class UPnPMediaServer {

    /**
     * Size and local path of one thumbnail; it is an inner (non-static) class, so instances are
     * created with this.new and belong to an enclosing server.
     */
    public class ThumbnailInfo {
        public int height;
        public int width;
        public String url;
    }

    private static final String LOG = UPnPMediaServer.class.getSimpleName();

    /**
     * Used by every MediaStore query and thumbnail build in this class; it is set once by the
     * constructor and never replaced.
     */
    private ContentResolver contentResolver = null;

    public UPnPMediaServer(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Holds a single listener, so addUPnPEventListener replaces any earlier one rather than adding
     * a second; each forwarding method below does nothing while this is null.
     */
    private IUPnPMediaServerEvents eventlistener;

    public void addUPnPEventListener(IUPnPMediaServerEvents listener) {
        eventlistener = listener;
    }

    public void removeUPnPEventListener() {
        eventlistener = null;
    }

    public void onStartScanningFolder(String watchFolder, int inCurrentMediaTypes) {
        if (eventlistener != null) {
            eventlistener.onStartFolderScan(watchFolder, inCurrentMediaTypes);
        }
    }

    public void onScanningFolderCompleted(String watchFolder, int inCurrentMediaTypes) {
        if (eventlistener != null) {
            eventlistener.onFolderScanCompleted(watchFolder, inCurrentMediaTypes);
        }
    }

    @SuppressWarnings("unused")
    private void onInternalSystemUpdate(String uuid, int contentChange) {
        if (eventlistener != null) {
            eventlistener.onInternalSystemUpdate(uuid, contentChange);
        }
    }

    @SuppressWarnings("unused")
    private void onInternalContainerUpdate(String containerid, String updatelist, int changeType) {
        if (eventlistener != null) {
            eventlistener.onInternalContainerUpdate(containerid, updatelist, changeType);
        }
    }

    /**
     * Reads METADATA_KEY_DURATION, which is in milliseconds, and returns whole seconds: 90500 ms
     * becomes 90. Any failure in setDataSource or parsing leaves duration at 0, so the result is
     * 0. The retriever is released in every case, and a failure there is only logged.
     */
    private static int getDurationFromMediaMetaDataRetriever(String url) {
        int duration = 0;
        Alog.w(LOG, "dlna: uri " + url);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(url);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives null, and parseInt(null) throws NumberFormatException, a
            // subclass of IllegalArgumentException, which the first catch takes.
            duration = Integer.parseInt(time);
        } catch (IllegalArgumentException ex) {
            Alog.e(LOG, "IllegalArgumentException: " + ex.getMessage());
        } catch (RuntimeException ex) {
            Alog.e(LOG, "RuntimeException: " + ex.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                Alog.e(LOG, "release failed: " + ex);
            }
        }

        Alog.w(LOG, "getDurationFromMediaMetaDataRetriever::duration of " + url + " is " + duration);
        // Integer division truncates, so any duration under 1000 ms returns 0.
        duration = duration / 1000;
        return duration;
    }

    /**
     * Returns a local thumbnail path for a video id, or null. A non-numeric id, or the id "-1",
     * skips all lookups because -1 is the parse-failure marker. If a rebuild returns null after
     * the stored file was found missing, the old path is returned unchanged.
     */
    public String getVideoThumbnailUrl(String objectId) {
        ThumbnailInfo info;
        long nobjectId = -1;
        String result = null;

        try {
            // parseInt limits ids to int range even though the value is held in a long; larger ids
            // fail and return null.
            nobjectId = Integer.parseInt(objectId);
        } catch (NumberFormatException ne) {
            Alog.e(LOG, "getVideoThumbnailUrl: NumberFormatException: " + ne.getMessage());
        }

        if (nobjectId != -1) {
            result = getVideoThumbnailPathFromId(nobjectId);
            if (result == null) {
                Alog.i(LOG, "getVideoThumbnailUrl: Thumbnail is NULL, So create a new one for " + objectId);
                // createVideoThumbnail builds the bitmap and then re-queries the path, so info.url
                // can still be null.
                info = createVideoThumbnail(nobjectId);
                if (info != null)
                    result = info.url;
            }

            // check if the file still exists
            if ((result != null) && (!new File(result).exists())) {
                // The stored path can outlive its file, so the thumbnail is rebuilt once and its
                // path queried again.
                Alog.i(LOG, "getVideoThumbnailUrl: Thumbnail file not found." + result);
                info = createVideoThumbnail(nobjectId);
                if (info != null)
                    result = info.url;
            }
        }

        return result;
    }

    /**
     * Maps a track id to its album id, then to that album's art path; an unknown track gives -1
     * and therefore null.
     */
    public String getAudioAlbumartUrl(String objectId) {
        int albumId = getAlbumId(objectId);
        String result = null;
        if (albumId != -1) {
            result = getAudioAlbumartPathFromID(albumId);
        }
        return result;
    }

    /**
     * Same flow as getVideoThumbnailUrl but against the image thumbnail table: parse, look up,
     * build if absent, rebuild once if the file is missing.
     */
    public String getImageThumbnailUrl(String objectId) {
        ThumbnailInfo info;
        long nobjectId = -1;
        String result = null;

        try {
            nobjectId = Integer.parseInt(objectId);
        } catch (NumberFormatException ne) {
            Alog.e(LOG, "getImageThumbnailUrl: NumberFormatException: " + ne.getMessage());
        }
        if (nobjectId != -1) {
            result = getImageThumbnailPathFromID(nobjectId);
            if (result == null) {
                Alog.i(LOG, "getImageThumbnailUrl: Thumbnail is NULL, So create a new one for " + objectId);
                info = createImageThumbnail(nobjectId);
                if (info != null)
                    result = info.url;
            }

            // check if the file still exists
            if ((result != null) && (!new File(result).exists())) {
                Alog.i(LOG, "getImageThumbnailUrl: Thumbnail file not found." + result);
                info = createImageThumbnail(nobjectId);
                if (info != null)
                    result = info.url;
            }
        }

        return result;
    }

    /*
     * result.height - height of the generated thumbnail.
     * result.width - width of the generated thumbnail.
     * result.url - Thumbnail URL (local path).
     */
    public ThumbnailInfo createVideoThumbnail(long id) {
        // The bitmap serves only for its width and height and is recycled afterwards; url comes
        // from a separate path query and may be null even when a bitmap was returned.
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
        ThumbnailInfo result = null;
        if (bitmap != null) {
            result = this.new ThumbnailInfo();
            result.width = bitmap.getWidth();
            result.height = bitmap.getHeight();
            result.url = getVideoThumbnailPathFromId(id);
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Returns the DATA column of the first MINI_KIND row for this video id, or null when there is
     * no row or the query throws IllegalArgumentException; the cursor is always closed.
     */
    public String getVideoThumbnailPathFromId(long id) {
        String path = null;
        // The numeric id is concatenated into the selection, so no selection arguments are passed.
        String where = MediaStore.Video.Thumbnails.VIDEO_ID + " = " + id + " AND " + MediaStore.Video.Thumbnails.KIND
                + " = " + MediaStore.Video.Thumbnails.MINI_KIND;
        String[] projection = new String[] { MediaStore.Video.Thumbnails.DATA };
        Cursor c = null;
        try {
            c = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, where, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException instead of returning -1,
                // and the catch below handles it.
                int thumbColumn = c.getColumnIndexOrThrow(projection[0]);
                if (thumbColumn != -1)
                    path = c.getString(thumbColumn);
            }
        } catch (IllegalArgumentException ex) {
            Alog.e(LOG, "getVideoThumbnailPathFromId: could not get URI: " + ex.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        return path;
    }

    /**
     * Returns the ALBUM_ID of the first track whose _ID matches the bound argument via LIKE, or
     * -1. A missing row, a null or non-numeric album id (NumberFormatException is an
     * IllegalArgumentException) all leave ret at -1.
     */
    private int getAlbumId(String objectid) {
        String where = MediaStore.Audio.Media._ID + " LIKE ?";
        String[] selectionArgs = new String[] { objectid };
        String[] projection = new String[] { MediaStore.Audio.Media.ALBUM_ID };
        Cursor c = null;
        int ret = -1;
        String strId = null;

        try {
            c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                int idColumn = c.getColumnIndexOrThrow(projection[0]);
                if (idColumn != -1) {
                    strId = c.getString(idColumn);
                    ret = Integer.parseInt(strId);
                }
            }
        } catch (IllegalArgumentException ex) {
            Alog.i(LOG, "thumb: could not video ID: " + ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Queries the album by _ID and walks every returned row, so a later row overwrites an earlier
     * value. The result is null when no row matches or ALBUM_ART is null. Query exceptions are not
     * caught here; only the cursor close is guaranteed.
     */
    public String getAudioAlbumartPathFromID(int albumId) {
        String[] projection = new String[] { MediaStore.Audio.Albums.ALBUM_ART };
        String where = MediaStore.Audio.Albums._ID + " = " + albumId;
        Uri uri = MediaStore.Audio.Albums.getContentUri("external");

        Cursor cursor = null;
        String mAlbumArt = null;
        try {
            cursor = contentResolver.query(uri, projection, where, null, null);
            if (cursor != null
                    && cursor.moveToFirst()) {
                do {
                    int columnAlbumArt = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                    if (columnAlbumArt != -1) {
                        Alog.i(LOG, "getAudioAlbumartPathFromID: " + cursor.getString(columnAlbumArt));
                        mAlbumArt = cursor.getString(columnAlbumArt);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mAlbumArt;
    }

    /**
     * Mirrors createVideoThumbnail for images: the bitmap is used for its size and recycled, and
     * the path is re-queried.
     */
    public ThumbnailInfo createImageThumbnail(long id) {
        ThumbnailInfo result = null;

        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (bitmap != null) {
            result = this.new ThumbnailInfo();
            result.width = bitmap.getWidth();
            result.height = bitmap.getHeight();
            result.url = getImageThumbnailPathFromID(id);
            bitmap.recycle();
        }

        return result;
    }

    /**
     * Takes the first mini-thumbnail row's DATA path, or returns null when the cursor is null or
     * empty.
     */
    public String getImageThumbnailPathFromID(long id) {
        String path = null;
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(contentResolver, id,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    Alog.i(LOG, "getImageThumbnailPathFromID: Thumbnail URL: " + path);
                }
            }
            cursor.close();
        } else {
            Alog.i(LOG, "getImageThumbnailPathFromID: genresCursor is NULL");
        }
        return path;
    }

    /**
     * The name and base arguments go positionally to the native parameters declared as baseDir and
     * webDir.
     */
    public void initialize(String name, String base) {
        this.Initialize(name, base);
    }

    public void deinitialize() {
        this.Deinitialize();
    }

    /**
     * Same positional mapping as initialize, plus the msearch flag; returns the native boolean
     * result.
     */
    public boolean start(String name, String base, boolean enableMsearch) {
        return this.Start(name, base, enableMsearch);
    }

    public void stop() {
        this.Stop();
    }

    public void setServerName(String name) {
        this.SetServerName(name);
    }

    public String getServerName() {
        return this.GetServerName();
    }

    public String getIP() {
        return this.GetIP();
    }

    public int getPort() {
        return this.GetPort();
    }

    public String[] getObjectIDFromDatabase(String udn) {
        return this.GetObjectIDFromDatabase(udn);
    }

    public int addObjectListToDatabase(UPnPAVObject[] UPnPAVObjects) {
        return this.AddObjectListToDatabase(UPnPAVObjects);
    }

    public int deleteObjectListFromDatabase(String[] udn) {
        return this.DeleteObjectListFromDatabase(udn);
    }

    public void createOtherView(int pSearch) {
        this.CreateOtherView(pSearch);
    }

    private native String GetServerName();

    private native int GetPort();

    private native String GetIP();

    private native String[] GetObjectIDFromDatabase(String udn);

    private native int AddObjectListToDatabase(UPnPAVObject[] UPnPAVObjects);

    private native int DeleteObjectListFromDatabase(String[] udn);

    private native void CreateOtherView(int pSearch);

    private native void Initialize(String baseDir, String webDir);

    private native void Deinitialize();

    private native void SetServerName(String sName);

    private native void SetWebDir(String baseDir);

    private native boolean Start(String baseDir, String webDir, boolean msearch);

    @SuppressWarnings("unused")
    private native boolean PostData(byte[] data, int size);

    @SuppressWarnings("unused")
    private native void Stop();

    private native void SendSystemUpdate();

    private native int AddWatchFolder(String filepath);

    private native boolean DeleteWatchFolder(String filepath);

    @SuppressWarnings("unused")
    private native void ScanWatchFolder(String filepath);

    @SuppressWarnings("unused")
    private native void ScanWatchFolders();

    private native String[] GetWatchFolders();

    @SuppressWarnings("unused")
    private native String EnableWatchAlong();

    private native int MountWatchFolder(String filepath, boolean removeable);

    private native int UnmountWatchFolder(String filepath);
}
