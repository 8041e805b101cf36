/*
 * Wraps a shared UPnPMediaServer in an Android Binder for two jobs: starting, stopping and
 * querying the network media server, and keeping the server's database in step with the device's
 * video, audio and image media store. InitializeMediaServer comes first, since it passes the
 * database path to the server and sets the UDN sent with every scan notice. startLocalDMS sets the
 * static run flag and registers one content observer, and each media change calls scanForUpdates;
 * under mScanLock, that spawns a low-priority thread which creates a DbInsertThread, compares each
 * media type's cursor rows with the IDs already stored, queues new objects and stale IDs, then
 * signals completion and joins it. The insert thread writes queued objects in batches, then
 * applies deletions, calls createOtherView and posts completion for each type. The server, run
 * flag and UDN are static so that the nested thread and the static getThumbnail can reach them.
 */
package com.ixdario.upnp.service;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.ixdario.upnp.IUPnPMediaServerEvents;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPMediaServer;
import com.ixdario.upnp.log.Alog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Binder exposing the UPnP media server (DMS) operations.
 * 
 */
public class UPnPMediaServerBinder extends Binder {

    private final static String CLASSNAME = UPnPMediaServerBinder.class.getSimpleName();
    /**
     * Web directory passed to start(), and the directory under which DATABASE_NAME is created by
     * InitializeMediaServer.
     */
    private String mWebDir = null;
    private String mDbDir = null;
    /**
     * True from a successful startNetworkDMS until stopNetworkDMS; setName and getName act only
     * while it is true, and getState reports it.
     */
    private boolean mIsMediaServerRunning = false;
    /**
     * Static, so each binder constructed with a non-null dbdir replaces the server that every
     * instance, the insert thread and getThumbnail use.
     */
    private static UPnPMediaServer mMediaServer;
    private ContentResolver mContentResolver;
    private static final String DATABASE_NAME = "DMSDatabase";
    /**
     * Container IDs: each is set as the parent ID of every new object of that kind and passed to
     * getObjectIDFromDatabase to fetch the IDs already stored for that kind.
     */
    private static final String ANDROID_AUDIO = "0/FOROOT/All Audio";
    private static final String ANDROID_VIDEO = "0/FOROOT/All Videos";
    private static final String ANDROID_IMAGE = "0/FOROOT/All Image";

    /**
     * Run flag of the local library sync; scans, cursor loops and the insert thread check it
     * between steps, and getThumbnail returns null while it is false.
     */
    private static Boolean mlocalDMSRunState = false;
    /**
     * Holds the name given to InitializeMediaServer and is sent with every scan start and
     * completion notice, so it is null until that call.
     */
    private static String mLocalServerUDN = null;

    /**
     * UPnP classes written to new objects by the three collection methods; audio rows are tagged
     * as music tracks.
     */
    public final static String CPMSO_UPNPCLASS_VIDEO_ITEM = "object.item.videoItem";
    public final static String CPMSO_UPNPCLASS_AUDIO_ITEM = "object.item.audioItem.musicTrack";
    public final static String CPMSO_UPNPCLASS_IMAGE_ITEM = "object.item.imageItem";
    /**
     * Only startNetworkDMS sets TRANSITIONING, around its blocking start call; stopNetworkDMS
     * polls until the field leaves that state.
     */
    private int mMediaServerStatus = SERVER_STOPPED;
    private static final int SERVER_TRANSITIONING = 6;
    private static final int SERVER_STARTED = 7;
    private static final int SERVER_STOPPED = 8;

    /**
     * UPnPMediaServerBinder constructor.
     * 
     * @param dir
     * @param dbdir
     */
    UPnPMediaServerBinder(String dir, String dbdir, ContentResolver contentResolver) {

        // With a null dbdir nothing is assigned: the static server keeps whatever an earlier
        // binder set, the resolver stays null, and later calls that dereference either need a
        // binder built with a non-null dbdir.
        if (dbdir != null) {
            mMediaServer = new UPnPMediaServer(contentResolver);
            mWebDir = dir;
            mDbDir = dbdir;
            mContentResolver = contentResolver;
        }
    }

    /**
     * Method for Initializing UPnPMediaServer. This method should be called once at the starting of Service.
     * 
     * @param localServerName
     */
    public void InitializeMediaServer(String localServerName) {

        // The database path is dbdir plus "/DMSDatabase", so a dbdir of "/files/db" gives
        // "/files/db/DMSDatabase". The UDN below is set even when no server exists.
        if (mMediaServer != null)
            mMediaServer.initialize(mDbDir + "/" + DATABASE_NAME, localServerName);
        setLocalServerUDN(localServerName);

    }

    /**
     * Calls the server without a null check, so the binder must have been built with a non-null
     * dbdir; removeUPnPEventListener has the same precondition.
     */
    public void addUPnPEventListener(IUPnPMediaServerEvents callback) {

        mMediaServer.addUPnPEventListener(callback);

    }

    public void removeUPnPEventListener() {

        mMediaServer.removeUPnPEventListener();

    }

    /**
     * Marks the local DMS as running and starts listening for media store changes.
     */
    public void startLocalDMS() {

        // The flag is set before registering, so a change notice arriving at once already finds
        // scanning enabled. Registering does not itself start a scan; the first one waits for a
        // media store change or a direct scanForUpdates call.
        Alog.i(CLASSNAME, "startLocalDMS: mlocalDMSRunState: true ");
        mlocalDMSRunState = true;
        registerContentObserver();
    }

    /**
     * One observer instance serves every registered URI, so stopLocalDMS can unregister all of
     * them with a single call. Each notification, including each one in a burst, starts its own
     * scan thread through scanForUpdates; those scans then queue behind mScanLock while the
     * callback returns quickly.
     */
    private ContentObserver mCO = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Alog.i(CLASSNAME, "ContentObserver change: " + selfChange + ",uri: " + uri);
            scanForUpdates();
        }

    };

    private void registerContentObserver() {

        // Below API 28 only the three collection URIs are watched, without descendants; from API
        // 28 descendants are included and the external_primary object URI is added too, so changes
        // reported under per-item URIs or that volume also trigger a scan.
        if (Build.VERSION.SDK_INT < 28) {
            mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, mCO);

            mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mCO);


            mContentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mCO);
        } else {
            mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mCO);

            mContentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mCO);


            mContentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mCO);

             mContentResolver.registerContentObserver(Uri.parse("content://media/external_primary/object"),true,mCO);
        }

    }

    /**
     * Marks the local DMS as stopped; running scans end at their next check.
     */
    public void stopLocalDMS() {

        Alog.i(CLASSNAME, "stopLocalDMS: mlocalDMSRunState: false ");
        // The content observer is unregistered here; startLocalDMS registers it again.
        mlocalDMSRunState = false;
        // The resolver is null when the binder was built with a null dbdir, hence the check.
        if (mContentResolver != null) {
            mContentResolver.unregisterContentObserver(mCO);
        }

    }


    /**
     * Method to start UPnPMediaServer.
     * 
     * @param serverName
     * @return
     */
    public int startNetworkDMS(String serverName) {
        // Returns 0 only when the server was idle and start() reports success; returns -1 when it
        // is already running, when no server exists, or when start() fails. The status passes
        // through TRANSITIONING to STARTED, or back to STOPPED on failure.
        int returnStatus = -1;

        if ((!mIsMediaServerRunning) && (mMediaServer != null)) {
            mMediaServerStatus = SERVER_TRANSITIONING;

            boolean status = mMediaServer.start(serverName, mWebDir, true);
            if (status) {
                Alog.i(CLASSNAME, "startNetworkDMS: Started Name: " + serverName);
                mIsMediaServerRunning = true;
                mMediaServerStatus = SERVER_STARTED;
                returnStatus = 0;
            } else {
                mMediaServerStatus = SERVER_STOPPED;
                Alog.e(CLASSNAME, "startNetworkDMS: Failed Name: " + serverName);
            }
        } else {
            Alog.e(CLASSNAME, "startNetworkDMS: Failed due to either mMediaServer is NULL or  DMS Already Running.");
            returnStatus = -1;
        }
        return returnStatus;
    }


    /**
     * Method to stop UPnPMediaServer. Waits while the server is transitioning.
     * 
     */
    public void stopNetworkDMS() {

        // Loops in 500 ms steps while another thread is inside startNetworkDMS. An interrupt is
        // logged and the wait resumes, so the loop ends only when the status changes.
        while (mMediaServerStatus == SERVER_TRANSITIONING) {
            Alog.i(CLASSNAME, "stopNetworkDMS: SERVER_TRANSITIONING.");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Alog.e(CLASSNAME, "stopNetworkDMS: InterruptedException: " + e.getMessage());
            }
        }
        // Stops only a server that this binder started; the status and running flag are reset
        // after stop() returns.
        if (mIsMediaServerRunning && mMediaServer != null) {
            mMediaServer.stop();
            mMediaServerStatus = SERVER_STOPPED;
            mIsMediaServerRunning = false;
            Alog.i(CLASSNAME, "stopNetworkDMS: Stopped.");
        } else
            Alog.i(CLASSNAME, "stopNetworkDMS: Already Stopped.");
    }

    /**
     * Insert thread of the current scan; replaced at the start of each scan and set to null by
     * stopDBInsert, which is why the collection methods test it before every queue call.
     */
    DbInsertThread DBinsert = null; // to stop and start a new instance

    /**
     * Held for a whole scan, from creating the insert thread to joining it, so concurrent
     * scanForUpdates calls run one after another.
     */
    private final Object mScanLock = new Object();

    /**
     * Static nested class, so it reaches the server, run flag and UDN only through the outer
     * class's static fields. The constructor starts the thread, which therefore runs as soon as it
     * is created; the field initializers have already built both queues by then.
     */
    static final class DbInsertThread extends Thread {

        // To Insert a new items
        private final Queue<UPnPAVObject> opAddQueue = new LinkedList<UPnPAVObject>();
        /**
         * Deletions are collected during the scan and applied once, only after the insert loop
         * ends.
         */
        private final Queue<String> opDeleteQueue = new LinkedList<String>(); // to delete the obsolete Item ID
        /**
         * Guarded by the thread's own monitor; set by onOperationComplete or stopThread, and ends
         * the insert loop at its next check.
         */
        private boolean isScanComplete = false;

        /**
         * Static, so the value is shared by every insert thread. It is set by any queued insert or
         * delete and read after the loop to decide whether createOtherView is called.
         */
        private static boolean updateNeeded = false; // new or obsolete items -> to decide crating other view can be performed

        public DbInsertThread() {

            start();
        }

        @Override
        public void run() {
            // Holds the thread's monitor for the whole loop; wait releases it, which is what lets
            // insertOperation, deleteOperation and the completion calls get in.
            synchronized (this) {
                while (!isScanComplete) {
                    if (opAddQueue.size() == 0) { // if no items
                        try {
                            // Timed wait: even without a notify, the loop rechecks the flag and
                            // the queue every 100 ms.
                            wait(100);
                        } catch (InterruptedException exception) {
                            Alog.w(CLASSNAME, "opAddQueue wait InterruptedException:" + exception.getMessage());
                        }
                    } else {
                        // Drains the whole queue as one batch while holding the lock. For example,
                        // three queued objects become one three-element array in a single
                        // addObjectListToDatabase call, and queue calls from the scan block until
                        // that database call returns.
                        UPnPAVObject[] dataInfo = opAddQueue.toArray(new UPnPAVObject[opAddQueue.size()]);
                        opAddQueue.clear();
                        mMediaServer.addObjectListToDatabase(dataInfo);
                    }
                }
            } // synchronized

            // createOtherView
            Alog.i(CLASSNAME, "LocalDMS: Scan: Initiate createOtherView. ");

            // Runs outside the lock. Each later step also needs the run flag still set and no
            // pending interrupt; an interrupt delivered during wait(100) is consumed by the catch
            // above and does not count here.
            if (opDeleteQueue.size() > 0 && mlocalDMSRunState && !isInterrupted()) {
                final String[] objectIDToDelete = opDeleteQueue.toArray(new String[opDeleteQueue.size() - 1]);
                mMediaServer.deleteObjectListFromDatabase(objectIDToDelete);
            }

            // Called once per item type, image, audio then video, passing the enum ordinals 4, 2
            // and 3 as type codes.
            if (updateNeeded && mlocalDMSRunState && !isInterrupted()) {
                mMediaServer.createOtherView(ObjectType.IMAGEITEM.ordinal());
                mMediaServer.createOtherView(ObjectType.AUDIOITEM.ordinal());
                mMediaServer.createOtherView(ObjectType.VIDEOITEM.ordinal());
                Alog.i(CLASSNAME, "LocalDMS: Scan: Items Added/Deleted. So createOtherView done.");
            } else {
                Alog.i(CLASSNAME, "LocalDMS: Scan: No Items Added/Deleted. So createOtherView not done.");
            }

            // Post completion
            if (mlocalDMSRunState && !isInterrupted()) {
                // Completion notices go out per type with the local UDN, after the views are
                // created, pairing with the onStartScanningFolder call each collection method
                // makes.
                mMediaServer.onScanningFolderCompleted(mLocalServerUDN, ObjectType.IMAGEITEM.ordinal());
                mMediaServer.onScanningFolderCompleted(mLocalServerUDN, ObjectType.AUDIOITEM.ordinal());
                mMediaServer.onScanningFolderCompleted(mLocalServerUDN, ObjectType.VIDEOITEM.ordinal());
                Alog.i(CLASSNAME, "LocalDMS: Scan: Posted Completion.");
            }


        } // run

        /**
         * Called from the scan thread for each new row; notify wakes the loop early instead of
         * letting it wait out its 100 ms timeout.
         */
        public void insertOperation(final UPnPAVObject objectInfo) {
            synchronized (this) {
                opAddQueue.add(objectInfo);
                updateNeeded = true;
                notify();
            }
        }

        /**
         * Only queues the ID; nothing is removed from the database until the insert loop has
         * ended.
         */
        public void deleteOperation(final String objectID) {
            synchronized (this) {
                updateNeeded = true;
                opDeleteQueue.add(objectID);
                notify();
            }
        }

        /**
         * Ends the loop and discards both queues, so pending inserts and deletions are dropped,
         * and interrupt wakes a thread blocked in wait. Entering the monitor first waits until any
         * batch being written has finished.
         */
        public void stopThread() {
            Alog.i(CLASSNAME, "LocalDMS: Scan: interrupt");
            synchronized (this) {
                isScanComplete = true;
                opDeleteQueue.clear();
                opAddQueue.clear();
                interrupt();
            }
        }

        /**
         * Sent by the scan thread after all three collections; with the flag set, the loop stops
         * at its next check and the steps after it follow.
         */
        public void onOperationComplete() {
            synchronized (this) {
                isScanComplete = true;
                notify();
            }
        }

    }

    /**
     * Stop the running thread.
     */
    public void stopDBInsert() {
        // Stops the current insert thread without joining it and clears the field. A scan still
        // running then skips its further queue calls, and its join on the local reference returns
        // once that thread ends.
        if (DBinsert != null) {
            Alog.i(CLASSNAME, "stopDBInsert: stop Thread state: " + DBinsert.getState());
            DBinsert.stopThread();
            DBinsert = null;
        }
    }

    /**
     * To set the Network DMS name.
     * 
     * @param serverName
     */
    public void setName(String serverName) {
        // Ignored when the name is null or the network server is not running.
        if (serverName != null) {
            if (mIsMediaServerRunning) {
                mMediaServer.setServerName(serverName);
            }
        }

    }

    /**
     * To get the friendly name of Network DMS.
     * 
     * @return
     */
    public String getName() {
        String name = null;

        // Returns null while the network server is not running, even if a server object exists.
        if (mIsMediaServerRunning) {
            name = mMediaServer.getServerName();
        }

        return name;
    }

    /**
     * To get the IP address of Network DMS.
     * 
     * @return
     */
    public String getIP() {
        String ip = null;

        // IP and port are read from the server whether or not it is running; with no server they
        // come back as null and 0.
        if (mMediaServer != null) {
            ip = mMediaServer.getIP();
        }

        return ip;
    }

    /**
     * To get the port addr of Network DMS.
     * 
     * @return
     */
    public int getPort() {
        int port = 0;
        if (mMediaServer != null) {
            port = mMediaServer.getPort();
        }
        return port;
    }

    /**
     * to get state of Network DMS: 0 when running, 1 otherwise
     * 
     * @return
     */
    public int getState() {
        int state = 0;

        if (!mIsMediaServerRunning) {
            state = 1;
        }
        return state;
    }

    /**
     * Returns the name passed to InitializeMediaServer, or null before that call.
     */
    public static String getLocalServerUDN() {
        return mLocalServerUDN;
    }

    private static void setLocalServerUDN(String mLocalServerUDN) {
        UPnPMediaServerBinder.mLocalServerUDN = mLocalServerUDN;
    }

    /**
     * Returns null unless mediaID is non-null and the local sync is running. The ID is URL-decoded
     * as UTF-8 and everything after its last "?" is passed on: "item%3Fx%3D5" decodes to
     * "item?x=5", and "x=5" is used. Without a "?" the lookup receives null. objectType is an
     * ObjectType ordinal, 2 audio, 3 video or 4 image; other known values return null.
     */
    public static String getThumbnail(String mediaID, int objectType) {

        String thumbnailUrl = null;
        String url = null;

        if (mediaID != null) {
            if (mlocalDMSRunState) {
                try {
                    mediaID = URLDecoder.decode(mediaID, "UTF-8");
                    int index = mediaID.lastIndexOf("?");

                    if (index != -1)
                        url = mediaID.substring(index + 1, mediaID.length());

                    ObjectType type = ObjectType.forValue(objectType);

                    switch (type) {
                        case VIDEOITEM:
                            thumbnailUrl = mMediaServer.getVideoThumbnailUrl(url);
                            break;

                        case AUDIOITEM:
                            // Audio items use their album art as the thumbnail.
                            thumbnailUrl = mMediaServer.getAudioAlbumartUrl(url);
                            break;

                        case IMAGEITEM:
                            thumbnailUrl = mMediaServer.getImageThumbnailUrl(url);
                            break;

                        default:
                            break;
                    }

                } catch (UnsupportedEncodingException e) {
                    Alog.w(CLASSNAME, "UnsupportedEncodingException:" + e.getMessage());

                }
            }
        }

        return thumbnailUrl;
    }

    public boolean scanForUpdates() {

        // Returns true in both branches, so the result does not tell whether a scan was started.
        if (mlocalDMSRunState) {
            Alog.i(CLASSNAME, "scanForUpdates: LocalDMS: Going to handle in separate thread. \n");

            // The scan runs off the caller's thread at minimum priority, so the caller returns at
            // once.
            final Thread scanMedia = new Thread("media_scanning") {
                @Override
                public void run() {

                    // A new DbInsertThread is created for every scan and replaces the field, and
                    // the three collections below all queue into it. The onOperationComplete call
                    // after them is what lets its loop end; without it the insert thread would
                    // keep polling every 100 ms. Scans run one at a time, and each waits for its
                    // insert thread to finish.
                    synchronized (mScanLock) {
                        DBinsert = new DbInsertThread(); // new thread instance
                        final DbInsertThread insertThread = DBinsert;
                        Alog.i(CLASSNAME, "Thread state: " + DBinsert.getState());

                        // videoCollection
                        String[] videoDataBaseList = mMediaServer.getObjectIDFromDatabase(ANDROID_VIDEO);
                        // Stored IDs for each type are fetched just before that type is scanned;
                        // video, audio and image run in that order on this thread.
                        videoCollection(videoDataBaseList);

                        // audioCollection
                        String[] audioDataBaseList = mMediaServer.getObjectIDFromDatabase(ANDROID_AUDIO);
                        audioCollection(audioDataBaseList);

                        // imageCollection
                        String[] imageDataBaseList = mMediaServer.getObjectIDFromDatabase(ANDROID_IMAGE);
                        imageCollection(imageDataBaseList);


                        // stopDBInsert may have set the field to null meanwhile; the join below
                        // uses the local reference, so it still waits for the stopped thread.
                        if (DBinsert != null) {
                            DBinsert.onOperationComplete();
                        }

                        try {
                            // An interrupt of the scan thread ends the wait early; mScanLock is
                            // still released when the block exits.
                            insertThread.join();
                        } catch (InterruptedException e) {
                            Alog.w(CLASSNAME, "media_scanning join InterruptedException:" + e.getMessage());
                        }
                    }

                }

            };// end thread

            scanMedia.setPriority(Thread.MIN_PRIORITY);
            scanMedia.start();

        } else {
            Alog.e(CLASSNAME, "LocalDMS: Not Running. \n");
            return true;
        }
        return true;
    }

    // Video Collection

    private void videoCollection(String[] dataBaseList) {

        ArrayList<String> tempObjList = new ArrayList<String>(); // contain the cursor data, lastly use to compare cursor and data base

        // SelectionArgs
        final String sortOrder = MediaStore.Video.VideoColumns.TITLE;
        // The trailing numbers give the projection order, but columns are looked up by name below,
        // so the loop does not depend on it.
        final String[] projectionvideo = new String[] {
                MediaStore.Video.Media._ID, // 0
                MediaStore.Video.Media.TITLE, // 1
                MediaStore.Video.Media.MIME_TYPE, // 2
                MediaStore.Video.Media.DATE_TAKEN, // 3
                MediaStore.Video.Media.DATA, // 4
                MediaStore.Video.Media.SIZE, // 5
                MediaStore.Video.Media.DURATION, // 6
                MediaStore.Video.Media.RESOLUTION // 7
        };
        // Parsed numeric _ID passed to createVideoThumbnail; while it is -1, no thumbnail is
        // requested.
        int localMediaID = -1;

        if (mlocalDMSRunState) {

            // The start notice goes out before the query, so a start is posted even when the query
            // then fails.
            mMediaServer.onStartScanningFolder(mLocalServerUDN, ObjectType.VIDEOITEM.ordinal());
            Cursor cursor = null;

            Alog.i(CLASSNAME, "LocalDMS: VideoScan: Started");

            // A failing query ends the video pass early, before the stale-ID check; the audio and
            // image passes still run.
            try {
                cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionvideo, null, null,
                        sortOrder);
            } catch (Exception e) {
                Alog.e(CLASSNAME, "videoCollection()==> " + e);
                return;
            }

            if (cursor != null) {

                final int rowCount = cursor.getCount();
                Alog.i(CLASSNAME, "LocalDMS: VideoScan: Count: " + rowCount);

                // An empty cursor queues no inserts, but the cursor is still closed below.
                if (cursor.moveToFirst() && rowCount > 0) {

                    // getColumnIndex returns -1 for a missing column. Each optional field below is
                    // skipped in that case, but the ID column is read without that check.
                    final int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    final int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                    final int mimeColumn = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                    final int dataTakenColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                    final int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    final int sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    final int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                    final int resolutionColumn = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);

                    // The loop also ends when the run flag is cleared mid-scan, leaving the
                    // remaining rows unread.
                    do {
                        // IDs are trimmed, so " 123" and "123" count as the same object.
                        String objectID = cursor.getString(idColumn).trim();
                        tempObjList.add(objectID); // seperate current Cursor Objects list to compare the database objects later

                        boolean existInDataBase = false;

                        // Linear, case-insensitive search per row. With stored IDs {5, 7} and
                        // cursor IDs {5, 9}, 5 is skipped, 9 gets a new object, and 7 is later
                        // queued for deletion. The cost grows with rows times stored IDs.
                        if (dataBaseList != null) {
                            for (int i = 0; i < dataBaseList.length; i++) {
                                if (dataBaseList[i].equalsIgnoreCase(objectID)) {
                                    existInDataBase = true;
                                    break;
                                }
                            }
                        }

                        // Only rows absent from the database are built into objects; rows already
                        // stored are not refreshed, so changed metadata under a known ID is not
                        // picked up.
                        if (!existInDataBase) {
                            UPnPAVObject objectInfo = new UPnPAVObject();
                            objectInfo.setObjectID(objectID);

                            try {
                                localMediaID = Integer.parseInt(objectID);
                            } catch (NumberFormatException e) {
                                Alog.e(CLASSNAME, "LocalDMS: VideoScan: NumberFormatException: " + e.getMessage());
                            }

                            if (titleColumn != -1) {
                                objectInfo.setTitle(cursor.getString(titleColumn));
                            }

                            if (mimeColumn != -1) {
                                objectInfo.setMimeType(cursor.getString(mimeColumn));
                            }

                            // 0 - as per current implementation, only one resource created for object.
                            objectInfo.setParentID(ANDROID_VIDEO);

                            // Video objects carry one resource, index 0, holding the path, size,
                            // duration and resolution.
                            objectInfo.setUPNPClass(CPMSO_UPNPCLASS_VIDEO_ITEM);
                            objectInfo.setObjectType(ObjectType.VIDEOITEM.ordinal());
                            objectInfo.setNumberOfRes(1);

                            if (dataTakenColumn != -1) {
                                long dataTaken = cursor.getLong(dataTakenColumn);

                                // A zero or negative date is left unset; otherwise it is formatted
                                // as local time through getdate.
                                if (dataTaken > 0) {
                                    String dTaken = getdate(dataTaken, "yyyy-MM-dd HH:mm:ss");
                                    objectInfo.setStringValue(4, dTaken); // date taken
                                }
                            }

                            if (dataColumn != -1) {
                                // The DATA column, the file path, becomes the URL of resource 0.
                                objectInfo.setResourceUrl(cursor.getString(dataColumn), 0);
                            }

                            if (sizeColumn != -1) {
                                long size = cursor.getLong(sizeColumn);
                                if (size > 0) {
                                    objectInfo.setResouceSize(size, 0);
                                }
                            }

                            if (durationColumn != -1) {
                                long duration = cursor.getLong(durationColumn);
                                if (duration > 0) {
                                    // Integer division truncates, so 125900 ms gives 125 s.
                                    objectInfo.setResouceDuration((duration / 1000), 0); // mill --> sec
                                }
                            }

                            if (resolutionColumn != -1) {
                                String resol = cursor.getString(resolutionColumn);
                                if (resol != null) {
                                    // Splits at the first "x": "1920x1080" gives width 1920 and
                                    // height 1080; without an "x", no resolution is set.
                                    final int index = resol.indexOf("x");
                                    if (index != -1) {
                                        final String width = resol.substring(0, index);
                                        final String heigth = resol.substring(index + 1);
                                        objectInfo.setResouceResolX(Integer.parseInt(width), 0);
                                        objectInfo.setResouceResolY(Integer.parseInt(heigth), 0);
                                    }
                                }
                            }

                            // Video - thumnail creation

                            if (localMediaID != -1) {
                                // The video thumbnail URL is stored as album art, not as a second
                                // resource as images do.
                                final UPnPMediaServer.ThumbnailInfo thumbInfo = mMediaServer.createVideoThumbnail(localMediaID);
                                if (thumbInfo != null) {
                                    objectInfo.setAlbumArt(thumbInfo.url); // alabumArtURL for Video
                                    Alog.i(CLASSNAME, "LocalDMS: VideoScan: Thumbnail: " + thumbInfo.url + ": found for : "
                                            + objectInfo.getTitle());

                                } else {
                                    Alog.i(CLASSNAME, "LocalDMS: VideoScan: Thumbnail: Not found for: " + objectInfo.getTitle());
                                }
                            }

                            // The object is dropped silently when stopDBInsert has cleared the
                            // field.
                            if (DBinsert != null)
                                DBinsert.insertOperation(objectInfo);

                        }
                    } while (cursor.moveToNext() && mlocalDMSRunState);

                } // cursor.moveToFirst
            } // cursor

            // @formatter:off
            if ((dataBaseList != null && tempObjList.size() > 0 && mlocalDMSRunState))
            { // to check obsolete object ID
                // This check uses contains, which is case-sensitive, while the match above uses
                // equalsIgnoreCase.
                for (int i = 0; i < dataBaseList.length; i++) {
                    if (!tempObjList.contains(dataBaseList[i])) {
                        if (DBinsert != null)
                            DBinsert.deleteOperation(dataBaseList[i]);
                    }
                } // for
            }
            else if (dataBaseList != null && tempObjList.size() == 0 && mlocalDMSRunState) {
                // No rows came back while the store is not empty, so every stored video ID is
                // queued for deletion.
                for (int i = 0; i < dataBaseList.length; i++) {
                    if (DBinsert != null)
                        DBinsert.deleteOperation(dataBaseList[i]);
                }
                Alog.i(CLASSNAME, "Deleted all videos, dataBaseList size = " + dataBaseList.length);
            }
            // @formatter:on

            if (cursor != null) {
                // Closed after the deletion pass; the early return above happens only before a
                // cursor exists.
                cursor.close();
            }

            Alog.i(CLASSNAME, "LocalDMS: VideoScan: Completed");
        }
    }

    // Audio Collection

    private void audioCollection(String[] dataBaseList) {

        ArrayList<String> tempObjList = new ArrayList<String>();

        if (mlocalDMSRunState) {
            mMediaServer.onStartScanningFolder(mLocalServerUDN, ObjectType.AUDIOITEM.ordinal());

            // The album art and genre tables are loaded in full before the audio query, so each
            // row needs a SparseArray lookup instead of a query. Either table is null if its query
            // fails, and the lookups below check for that.
            SparseArray<String> albumArtUrls = storeAllAudioAlbumartUrl();
            SparseArray<String> genres = storeAllAudioGenre();

            Alog.i(CLASSNAME, "LocalDMS: AudioScan: Started");

            final String[] projectionAudio = new String[] {
                    MediaStore.Audio.Media._ID, // 0
                    MediaStore.Audio.Media.ALBUM_ID, // 1
                    MediaStore.Audio.Media.TITLE, // 2
                    MediaStore.Audio.Media.MIME_TYPE, // 3
                    MediaStore.Audio.Media.ALBUM, // 4
                    MediaStore.Audio.Media.ARTIST, // 5
                    MediaStore.Audio.Media.DATA, // 6
                    MediaStore.Audio.Media.SIZE, // 7
                    MediaStore.Audio.Media.DURATION // 8
            };

            final String sortOrder = MediaStore.Audio.AudioColumns.TITLE;

            Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projectionAudio, null, null,
                    sortOrder);

            if (cursor != null) {

                final int rowCount = cursor.getCount();
                Alog.i(CLASSNAME, "LocalDMS: AudioScan: Count: " + rowCount);

                if (cursor.moveToFirst() && rowCount > 0) {

                    final int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    final int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    final int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    final int mimeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                    final int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    final int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    final int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    final int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                    do {
                        // Unlike the video and image IDs, the audio ID is not trimmed.
                        String objID = cursor.getString(idColumn);
                        tempObjList.add(objID);

                        boolean existInDataBase = false;

                        if (dataBaseList != null) {
                            for (int i = 0; i < dataBaseList.length; i++) {
                                if (dataBaseList[i].equalsIgnoreCase(objID)) {
                                    existInDataBase = true;
                                    break;
                                }
                            }
                        }

                        if (!existInDataBase) {
                            UPnPAVObject objectInfo = new UPnPAVObject();
                            objectInfo.setObjectID(objID);

                            if (titleColumn != -1) {
                                objectInfo.setTitle(cursor.getString(titleColumn));
                            }

                            // get from SparseArray technique

                            if (albumIdColumn != -1) {
                                int albumId = cursor.getInt(albumIdColumn);

                                if (albumId != -1) {
                                    String albumartUrl = albumArtUrls != null ? albumArtUrls.get(albumId) : null;

                                    if (albumartUrl != null) {
                                        Alog.i(CLASSNAME, "LocalDMS: AudioScan: AlbumArt: " + albumartUrl + ": found for : "
                                                + objectInfo.getTitle());
                                        objectInfo.setAlbumArt(albumartUrl);
                                        albumArtUrls.delete(albumId); // delete immediately to save memory

                                    } else {
                                        Alog.i(CLASSNAME, "LocalDMS: AudioScan: AlbumArt: Not found for: " + objectInfo.getTitle());
                                    }

                                    // The genre lookup sits inside the album check, so it runs
                                    // only when the album ID column exists and its value is not
                                    // -1; the key is the audio _ID read as an int.
                                    final int audioId = cursor.getInt(idColumn);
                                    String genreName = genres != null ? genres.get(audioId) : null;

                                    if (genreName != null) {
                                        objectInfo.setGenre(genreName);
                                        genres.delete(audioId); // delete immediately to save memory
                                    }
                                }

                            }

                            if (mimeColumn != -1) {
                                String mime = cursor.getString(mimeColumn);

                                if (mime != null) {
                                    // MIME types are normalised by substring: "audio/mp3" or
                                    // "audio/ext-mpeg" become "audio/mpeg", "application/ogg"
                                    // becomes "audio/ogg", and "video/mp4" becomes "audio/mp4".
                                    // Any other value, or null, is stored as read.
                                    if (mime.contains("audio/mp3") || mime.contains("audio/MP3") || mime.contains("audio/ext-mpeg")) {
                                        mime = "audio/mpeg";
                                    } else if (mime.contains("application/ogg")) {
                                        mime = "audio/ogg";
                                    } else if (mime.contains("video/mp4")) {
                                        mime = "audio/mp4";
                                    }
                                }
                                objectInfo.setMimeType(mime);
                            }

                            // Audio - 0 - as per current implementation, only one resource created for object.
                            objectInfo.setParentID(ANDROID_AUDIO);

                            // Audio objects carry one resource at index 0; the album and artist
                            // columns are stored as text through setAlbumID and setArtistID.
                            objectInfo.setUPNPClass(CPMSO_UPNPCLASS_AUDIO_ITEM);
                            objectInfo.setObjectType(ObjectType.AUDIOITEM.ordinal());

                            objectInfo.setNumberOfRes(1);

                            if (albumColumn != -1) {
                                objectInfo.setAlbumID(cursor.getString(albumColumn));
                            }

                            if (artistColumn != -1) {
                                objectInfo.setArtistID(cursor.getString(artistColumn));
                            }

                            if (dataColumn != -1) {
                                objectInfo.setResourceUrl(cursor.getString(dataColumn), 0);
                            }

                            if (sizeColumn != -1) {
                                long size = cursor.getLong(sizeColumn);
                                if (size > 0) {
                                    objectInfo.setResouceSize(size, 0);
                                }
                            }

                            if (durationColumn != -1) {
                                long duration = cursor.getLong(durationColumn);

                                if (duration > 0) {
                                    objectInfo.setResouceDuration((duration / 1000), 0); // mill --> sec
                                }
                            }

                            if (DBinsert != null) {
                                DBinsert.insertOperation(objectInfo);
                            }

                        }

                    } while (cursor.moveToNext() && mlocalDMSRunState);

                } // cursor.moveToFirst

            } // cursor

            // @formatter:off
            if ((dataBaseList != null && tempObjList.size() > 0 && mlocalDMSRunState))
            { // to check obsolete object ID
                for (int i = 0; i < dataBaseList.length; i++) {
                    if (!tempObjList.contains(dataBaseList[i])) {
                        Alog.i(CLASSNAME, "LocalDMS: AudioScan: Audio Deleted: " + dataBaseList[i]);
                        if (DBinsert != null)
                            DBinsert.deleteOperation(dataBaseList[i]);
                    }
                } // for
            }
            else if (dataBaseList != null){
                for (int i = 0; i < dataBaseList.length; i++) {
                        if (DBinsert != null)
                            DBinsert.deleteOperation(dataBaseList[i]);
                    }
                Alog.i(CLASSNAME,"Deleted all audio files, tempObjList size = " + tempObjList.size() + ",dataBaseList size = "+ dataBaseList.length);
            }

            if (cursor != null) {
                cursor.close();
            }

            // Clears the lookup tables once the audio pass is done; entries were also removed as
            // they were used.
            if (genres != null && genres.size() > 0) {
                genres.clear();
            }

            if (albumArtUrls != null && albumArtUrls.size() > 0) {
                albumArtUrls.clear();
            }

            Alog.i(CLASSNAME, "LocalDMS: AudioScan: Completed");
        }

    }


    // Image Collection

    public static class ImageThumbnail {
        int width;
        int height;
        String data;
    }

    private void imageCollection(String[] dataBaseList) {

        ArrayList<String> tempObjList = new ArrayList<String>();
        // Same role as in videoCollection: the parsed _ID passed to createImageThumbnail.
        int localMediaID = -1;

        if (mlocalDMSRunState) {

            mMediaServer.onStartScanningFolder(mLocalServerUDN, ObjectType.IMAGEITEM.ordinal());
            // Wall-clock start time, logged together with the end time as the duration of the
            // cursor pass.
            long esttime = new Date().getTime();			
			final String[] projectionImages = new String[] {
                    MediaStore.Images.Media._ID, // 0
                    MediaStore.Images.Media.TITLE, // 1
                    MediaStore.Images.Media.MIME_TYPE, // 2
                    MediaStore.Images.Media.DATE_TAKEN, // 3
                    MediaStore.Images.Media.DATA, // 4
                    MediaStore.Images.Media.SIZE, // 5
                    MediaStore.Images.Media.HEIGHT, // 6
                    MediaStore.Images.Media.WIDTH // 7
            };

			final String sortOrder = MediaStore.Images.ImageColumns.TITLE;

            Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Started");
			
            Cursor cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionImages, null,
                    null, sortOrder);

            if (cursor != null) {
                int rowCount = cursor.getCount();
                Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Count: " + rowCount);

                if (cursor.moveToFirst() && rowCount > 0) {
                    final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
                    final int mimeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                    final int dataTakenColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    final int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                    final int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                    final int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);

                    do {
                        String objectID = cursor.getString(idColumn).trim();
                        tempObjList.add(objectID); // seperate current Cursor Objects list to compare the database objects later

                        boolean existInDataBase = false;

                        if (dataBaseList != null) {
                            for (int i = 0; i < dataBaseList.length; i++) {
                                if (dataBaseList[i].equalsIgnoreCase(objectID)) {
                                    existInDataBase = true;
                                    break;
                                }
                            }
                        }

                        if (!existInDataBase) {
                            UPnPAVObject objectInfo = new UPnPAVObject();
                            objectInfo.setObjectID(objectID);

                            try {
                                localMediaID = Integer.parseInt(objectID);
                            } catch (NumberFormatException e) {
                                Alog.e(CLASSNAME, "LocalServer: PhotoScan: NumberFormatException: " + e.getMessage());
                            }

                            if (titleColumn != -1) {
                                objectInfo.setTitle(cursor.getString(titleColumn));
                            }

                            if (mimeColumn != -1) {
                                objectInfo.setMimeType(cursor.getString(mimeColumn));
                            }

                            // Two resources: first is for image, second for thumbnail.

                            objectInfo.setParentID(ANDROID_IMAGE);

                            objectInfo.setUPNPClass(CPMSO_UPNPCLASS_IMAGE_ITEM);
                            objectInfo.setObjectType(ObjectType.IMAGEITEM.ordinal());
                            // Images carry two resources: index 0 is the file with its size, date
                            // and dimensions, and index 1 is the generated thumbnail with its own
                            // width and height.
                            objectInfo.setNumberOfRes(2);

                            if (dataTakenColumn != -1) {
                                long dataTaken = cursor.getLong(dataTakenColumn);
                                if (dataTaken > 0) {
                                    String dTaken = getdate(dataTaken, "yyyy-MM-dd HH:mm:ss");
                                    objectInfo.setStringValue(4, dTaken); // date taken
                                }
                            }

                            if (dataColumn != -1) {
                                objectInfo.setResourceUrl(cursor.getString(dataColumn), 0);
                            }

                            if (sizeColumn != -1) {
                                long size = cursor.getLong(sizeColumn);
                                if (size > 0) {
                                    objectInfo.setResouceSize(size, 0);
                                }
                            }

                            // A height or width of zero or less is left unset.
                            if (heightColumn != -1) {
                                int height = cursor.getInt(heightColumn);

                                if (height > 0) {
                                    objectInfo.setResouceResolY(height, 0);
                                }
                            }

                            if (widthColumn != -1) {
                                int width = cursor.getInt(widthColumn);

                                if (width > 0) {
                                    objectInfo.setResouceResolX(width, 0);
                                }
                            }

                            // Image- thumnail creation
                            if (localMediaID != -1) {
                                // Any exception from thumbnail creation is logged, and the item is
                                // still queued, just without resource 1.
                                UPnPMediaServer.ThumbnailInfo thumbInfo = null;
                                try {
                                    thumbInfo = mMediaServer.createImageThumbnail(localMediaID);

                                } catch (Exception e) {
                                    Alog.e(CLASSNAME, "imageCollection==>createImageThumbnail: " + objectInfo.getTitle());
                                }

                                if (thumbInfo != null) {
                                    objectInfo.setResourceUrl(thumbInfo.url, 1);
                                    objectInfo.setResouceResolX(thumbInfo.width, 1);
                                    objectInfo.setResouceResolY(thumbInfo.height, 1);

                                    Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Thumbnail: " + thumbInfo.url + ": found for : "
                                            + objectInfo.getTitle());

                                } else {
                                    Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Thumbnail: Not found for: " + objectInfo.getTitle());
                                }

                            }

                            if (DBinsert != null)
                                DBinsert.insertOperation(objectInfo);

                        }
                    } while (cursor.moveToNext() && mlocalDMSRunState);
                }
            }
			long esttimeend = new Date().getTime();
            Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Cursor scan completed in(ms) : "+ (esttimeend-esttime));
			
    
            // @formatter:off
            if ((dataBaseList != null && tempObjList.size() > 0 && mlocalDMSRunState))
            { // to check obsolete object ID
                for (int i = 0; i < dataBaseList.length; i++) {
                    if (!tempObjList.contains(dataBaseList[i])) {
                        if (DBinsert != null)
                            DBinsert.deleteOperation(dataBaseList[i]);
                    }
                } // for
            } 
            else if(dataBaseList != null){
                // As in the audio pass, this branch runs whenever the first test fails with a
                // non-null list, and it queues every stored image ID for deletion.
                for (int i = 0; i < dataBaseList.length; i++) {
                    if (DBinsert != null)
                            DBinsert.deleteOperation(dataBaseList[i]					);
                }
                Alog.i(CLASSNAME,"Deleted all photos, tempObjList size = " + tempObjList.size() + ",dataBaseList size = "+ dataBaseList.length);
            }
            // @formatter:on


            if (cursor != null) {
                cursor.close();
            }

            Alog.i(CLASSNAME, "LocalDMS: PhotoScan: Completed");
        }
    }


    /*
     * Keep all the albumartUrl in Array, when queried in Audio Collection make use of it
     */
    private SparseArray<String> storeAllAudioAlbumartUrl() {

        // Maps album _ID to its ALBUM_ART value, which may be null. Returns null if the query
        // throws or yields no cursor, and an empty array when there are no albums.
        SparseArray<String> albumartUrlArray = new SparseArray<String>();
        Cursor cursorAudioAlbums = null;
        String[] audioalum = new String[] {
                MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums._ID
        };

        try {
            cursorAudioAlbums = mContentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, audioalum, null, null,
                    MediaStore.Audio.Albums._ID);
        } catch (Exception e) {
            Alog.e(CLASSNAME, "storeAllAudioAlbumartUrl()==> " + e);
            return null;
        }
        if (cursorAudioAlbums == null)
            return null;

        if (cursorAudioAlbums.getCount() > 0) {

            // Iterate through the resultset and get all the required infomation
            final int albumIdColumn = cursorAudioAlbums.getColumnIndex(MediaStore.Audio.Albums._ID);
            final int albumartColumn = cursorAudioAlbums.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);

            if (cursorAudioAlbums.moveToFirst()) {
                do {
                    // Rows come sorted by _ID; a cleared run flag stops the loop early and leaves
                    // the later albums out.
                    albumartUrlArray.put(cursorAudioAlbums.getInt(albumIdColumn), cursorAudioAlbums.getString(albumartColumn));

                } while (cursorAudioAlbums.moveToNext() && mlocalDMSRunState);
            }
        }
        cursorAudioAlbums.close();

        return albumartUrlArray;
    }

    /**
     * Method to get the genre name of every audio item, keyed by audio id.
     * 
     * @return Genre names.
     */

    private SparseArray<String> storeAllAudioGenre() {

        SparseArray<String> audioGenre = new SparseArray<String>();
        Cursor cursorAudioGenre = null;

        final String[] projectionaudioGenres = new String[] {
                MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME
        };

        try {
            // The genre table is keyed by audio _ID, filled from the members of each genre, and,
            // like the album art table, returns null if the query fails.
            cursorAudioGenre = mContentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projectionaudioGenres, null,
                    null, MediaStore.Audio.Genres._ID);
        } catch (Exception e) {
            Alog.e(CLASSNAME, "storeAllAudioGenre()==> " + e);
            return null;
        }
        if (cursorAudioGenre == null)
            return null;

        if (cursorAudioGenre.getCount() > 0) {

            // Iterate through the resultset and get all the required infomation
            final int genreIdColumn = cursorAudioGenre.getColumnIndex(MediaStore.Audio.Genres._ID);
            final int genreColumn = cursorAudioGenre.getColumnIndex(MediaStore.Audio.Genres.NAME);

            if (cursorAudioGenre.moveToFirst()) {
                do {
                    final String genreName = cursorAudioGenre.getString(genreColumn);
                    // One member query per genre maps each audio ID in it to the genre name. An
                    // audio item in several genres keeps the name of the genre read last, which is
                    // the one with the highest _ID, since genres are sorted by _ID.
                    final Cursor members = mContentResolver.query(
                            MediaStore.Audio.Genres.Members.getContentUri("external", cursorAudioGenre.getLong(genreIdColumn)),
                            new String[] { MediaStore.Audio.Genres.Members.AUDIO_ID }, null, null, null);
                    // A null member cursor just skips that genre.
                    if (members != null) {
                        while (members.moveToNext()) {
                            audioGenre.put(members.getInt(0), genreName);
                        }
                        members.close();
                    }

                } while (cursorAudioGenre.moveToNext() && mlocalDMSRunState);
            }
        }
        // The genre cursor is closed on every path that obtained one; member cursors are closed
        // inside the loop.
        cursorAudioGenre.close();

        return audioGenre;
    }

    /*
     * Formats the given timestamp (ms) with the given date format
     */
    public static String getdate(long timeStamp, String dateFormat) {

        String date = null;

        // The output uses the default locale and time zone, so the same timestamp can format
        // differently on different devices; a new formatter is built on each call.
        final DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        date = formatter.format(calendar.getTime());

        return date;
    }

    // Defines to identify an object type in MediaServer
    private enum ObjectType {

        /**
         * The ordinals are the integer type codes passed to the server and to getThumbnail:
         * CONTAINER 0 through EPGITEM 6, with AUDIOITEM 2, VIDEOITEM 3 and IMAGEITEM 4. Reordering
         * the constants changes those codes.
         */
        CONTAINER, ITEM, AUDIOITEM, VIDEOITEM, IMAGEITEM, APPITEM, EPGITEM;

        private static final SparseArray<ObjectType> typesByValue = new SparseArray<ObjectType>();

        static {
            for (ObjectType type : ObjectType.values()) {
                typesByValue.put(type.ordinal(), type);
            }
        }

        /**
         * Returns the constant whose ordinal equals value, or null for a value outside 0 to 6.
         */
        public static ObjectType forValue(int value) {
            return typesByValue.get(value);
        }
    }

    public void enableWatchAlong() {
    }

}
