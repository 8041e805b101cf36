/*
 * Keeps saved playlists as XML files in one folder per media type under playlistPath/playlist,
 * mirrored by an in-memory list of names per type. A type of image, video or audio picks its own
 * folder and list; null, empty or any other value picks mix. Saving and loading playlist contents
 * go through the control point, while rename and delete act on the files directly and then adjust
 * the list. The constructor creates the folders and rebuilds the lists from existing file names,
 * and each path-building operation first checks through canonical paths that the file stays inside
 * its type folder.
 */
package com.ixdario.upnp;

import android.os.RemoteException;

import com.ixdario.upnp.log.Alog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class helps to save a playlist object in local file
 */
public class UPnPPlaylistManager {
    private static final String TAG = UPnPPlaylistManager.class.getSimpleName();
    private static final String PLAYLIST_DIR = "playlist";
    private static final String MIX = "mix";
    private static final String AUDIO = "audio";
    private static final String VIDEO = "video";
    private static final String IMAGE = "image";
    /**
     * Cap applied per type list, and only when saving a new name; replacing an existing name is
     * always allowed.
     */
    private static final int MAX_NO_OF_PLAYLIST = 20;
    private UPnPControlPoint mControlPoint = null;
    private String playlistPath = null;
    /**
     * Each list holds playlist names without the ".xml" suffix, one list per type folder.
     */
    private final ArrayList<String> listOfPlaylistObjectMix = new ArrayList<String>();
    private final ArrayList<String> listOfPlaylistObjectImage = new ArrayList<String>();
    private final ArrayList<String> listOfPlaylistObjectVideo = new ArrayList<String>();
    private final ArrayList<String> listOfPlaylistObjectAudio = new ArrayList<String>();
    /**
     * Returned by savePlaylist when the cap is hit; every other savePlaylist result comes from the
     * control point or is -1.
     */
    private static final int MAX_PLAYLIST_REACHED = 304;

    /**
     * mkdir creates one level only, so the playlist folder must exist before initPlaylistFolder
     * creates the type folders; mkdir results are not checked.
     */
    public UPnPPlaylistManager(UPnPControlPoint instance, String playlistPath) {
        mControlPoint = instance;
        this.playlistPath = playlistPath;
        // create playlist folder
        File playlist = new File(playlistPath + "/" + PLAYLIST_DIR);
        if (!playlist.exists()) {
            playlist.mkdir();
        }
        // Recover all saved playlist
        initPlaylistFolder(MIX);
        initPlaylistFolder(IMAGE);
        initPlaylistFolder(VIDEO);
        initPlaylistFolder(AUDIO);
    }

    /**
     * Rejects a null name or one that escapes the type folder, such as "../x", with -1. Otherwise
     * it saves through the control point, and a new name is recorded only when the result is 0.
     */
    public int savePlaylist(String fileName, String mediaFileName, UPnPAVObject[] UPnPAVObjects) throws RemoteException {
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        mediaFileName = getFolderByType(mediaFileName);
        String filepath = playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName + "/" + fileName + ".xml";
        File folder = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName);
        if (fileName == null || !isInsideFolder(folder, new File(filepath))) {
            return -1;
        }
        int result;
        // It exists already it will replace the playlist
        if (listOfPlaylistObject.contains(fileName)) {
            result = mControlPoint.savePlaylist(filepath, UPnPAVObjects);

        } else {
            // It does not exist already, we have to add it to the list
            // but first make sure the maximum is not reached
            if (listOfPlaylistObject.size() >= MAX_NO_OF_PLAYLIST) {
                return MAX_PLAYLIST_REACHED;
            } else {
                result = mControlPoint.savePlaylist(filepath, UPnPAVObjects);
                if (result == 0) {
                    listOfPlaylistObject.add(fileName);
                }
            }
        }
        return result;
    }

    /**
     * Loads only names already in the type's list; any other name, or null, gives null without
     * touching the disk.
     */
    public UPnPAVObject[] getSavedPlaylist(String fileName, String mediaFileName) {
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        mediaFileName = getFolderByType(mediaFileName);
        if (fileName != null && listOfPlaylistObject.contains(fileName)) {
            String filepath = playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName + "/" + fileName + ".xml";
            return mControlPoint.getSavedPlaylist(filepath);
        }
        return null;
    }

    /**
     * Returns a copy of the list. An empty list triggers a folder rescan, which returns null on
     * SecurityException.
     */
    public String[] getSavedPlaylistNames(String mediaFileName) {
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        if ((listOfPlaylistObject != null) && (listOfPlaylistObject.size() > 0)) {
            Alog.i(TAG, "listOfPlaylistObject not null");
            return listOfPlaylistObject.toArray(new String[listOfPlaylistObject.size()]);
        } else {
            // recover all saved playlist
            return recoverSavedPlaylist(mediaFileName);
        }
    }

    /**
     * A newly created folder starts with an empty list; an existing one has its list rebuilt from
     * the files in it.
     */
    private void initPlaylistFolder(String mediaFileName) {
        /* It requires to clean up the list to recover saved the file. */
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        mediaFileName = getFolderByType(mediaFileName);
        File playlist = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName);
        if (!playlist.exists()) {
            playlist.mkdir();
            listOfPlaylistObject.clear();
        }else{
            recoverSavedPlaylist(mediaFileName);
        }
    }
    
    /**
     * Matching is exact and case-sensitive, so "Audio" selects the mix list, just as
     * getFolderByType selects the mix folder.
     */
    private ArrayList<String> getListObjectByType(String mediaFileName){
        if (mediaFileName == null || mediaFileName.isEmpty()) {
            return listOfPlaylistObjectMix;
        }
        if (mediaFileName.equals(IMAGE)) {
            return listOfPlaylistObjectImage;
        } else if (mediaFileName.equals(VIDEO)) {
            return listOfPlaylistObjectVideo;
        } else if (mediaFileName.equals(AUDIO)) {
            return listOfPlaylistObjectAudio;

        }
        return listOfPlaylistObjectMix;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * stops a sibling such as "mix2" from passing as inside "mix". Example: mix/../audio/x.xml
     * resolves to playlist/audio/x.xml and fails for the mix folder.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Alog.i(TAG, "IOException in isInsideFolder: " + e.getMessage());
            return false;
        }
    }

    /**
     * Uses the same rules as getListObjectByType, so a type's folder and list always correspond.
     */
    private static String getFolderByType(String mediaFileName){
        if (mediaFileName == null || mediaFileName.isEmpty()) {
            return MIX;
        } else if(!mediaFileName.equals(IMAGE) 
                  && !mediaFileName.equals(VIDEO)
                  && !mediaFileName.equals(AUDIO)){
              return MIX;
        } else {
            return mediaFileName;
        }
    }

    /**
     * Clears the list, then adds each file name up to its last dot: "party.v2.xml" gives "party.v2".
     * Names without a dot are skipped. Returns null on SecurityException.
     */
    private String[] recoverSavedPlaylist(String mediaFileName) {
        String[] files = null;
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        mediaFileName = getFolderByType(mediaFileName);
        final File folder = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName);
        try {
            if (folder.exists()) {
                String[] temps;
                listOfPlaylistObject.clear();
                files = folder.list();
                for (String name : files) {
                    // The split only tests for a dot. "x." splits to one part and is skipped,
                    // while ".hidden" splits to two and adds an empty name. Any extension counts,
                    // so "notes.txt" adds "notes".
                    temps = name.split("\\.");
                    if (temps.length > 1) {
                        String baseName = name.substring(0, name.lastIndexOf('.'));
                        Alog.i(TAG, "file name: " + baseName);
                        listOfPlaylistObject.add(baseName);
                    }
                }
            }
        } catch (SecurityException e) {
            Alog.i(TAG, "SecurityException in createSavedPlaylist: " + e.getMessage());
            return null;
        }
        return listOfPlaylistObject.toArray(new String[listOfPlaylistObject.size()]);
    }

    /**
     * Fails when the source file is missing, when newName is already listed, or when either path
     * leaves the folder. The list is updated only after a successful rename, and only if oldName
     * was listed.
     */
    public boolean renamePlaylist(String oldName, String newName, String mediaFileName) {
        // Make sure that the new name is not used
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        mediaFileName = getFolderByType(mediaFileName);
        File from = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName
                + "/" + oldName + ".xml");
        File to = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName
                + "/" + newName + ".xml");
        File folder = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName);
        if (!isInsideFolder(folder, from) || !isInsideFolder(folder, to)) {
            return false;
        }
        try {
            if (from.exists() && !listOfPlaylistObject.contains(newName)) {
                boolean result = from.renameTo(to);
                if (result) {
                    if (listOfPlaylistObject.contains(oldName)) {
                        listOfPlaylistObject.remove(oldName);
                        listOfPlaylistObject.add(newName);
                    }
                }
                return result;
            } else {
                return false;
            }
        } catch (SecurityException e) {
            Alog.i(TAG, "SecurityException in renamePlaylist: " + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes the named file inside the type folder; a missing file or a path outside the folder
     * gives false, and the name leaves the list only after a successful delete.
     */
    public boolean deletePlaylist(String fileName, String mediaFileName) {
        ArrayList<String> listOfPlaylistObject = getListObjectByType(mediaFileName);
        mediaFileName = getFolderByType(mediaFileName);
        File file = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName
                + "/" + fileName + ".xml");
        File folder = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + mediaFileName);
        if (!isInsideFolder(folder, file)) {
            return false;
        }
        try {
            if (file.exists()) {
                boolean result = file.delete();
                if (result) {
                    if (listOfPlaylistObject.contains(fileName)) {
                        listOfPlaylistObject.remove(fileName);
                    }
                }
                return result;
            } else {
                return false;
            }
        } catch (SecurityException e) {
            Alog.i(TAG, "SecurityException in deletePlaylist: " + e.getMessage());
            return false;
        }
    }

    /**
     * Looks directly under the playlist folder, not inside a type folder, so a caller must include
     * the type: "mix/party" checks playlist/mix/party.xml.
     */
    public boolean checkIfFileExist(String fileName) {
        File file = new File(playlistPath + "/" + PLAYLIST_DIR + "/" + fileName + ".xml");
        if (!isInsideFolder(new File(playlistPath + "/" + PLAYLIST_DIR), file)) {
            return false;
        }
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

}
