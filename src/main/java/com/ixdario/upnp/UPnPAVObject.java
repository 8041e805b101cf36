package com.ixdario.upnp;

/**
 * A media object (item or container) of a media server, held in key/value slots like UPnPPlaylist.
 * The native stack fills and reads the three tables directly; the typed accessors write the same
 * slots the keys read.
 * <ul>
 * <li>string keys: 0 title, 1 artist or description, 2 track title, 4 date, 5 album, 6 genre,
 * 7 object id, 8 parent id, 10 UPnP class, 11 MIME type, 22 album art URL, 66 UDN of the media
 * server the object comes from;</li>
 * <li>integer keys: 9 object type (the UPnPAVInfo.ObjectType ids), 64 size of the object's
 * description in bytes;</li>
 * <li>resource keys, per resource: 35 URL, 36 size in bytes, 37 width, 38 height, 45 duration in
 * seconds.</li>
 * </ul>
 */
public class UPnPAVObject {
    private static final int KEY_COUNT = 67;
    private static final int MAX_RESOURCES = 4;

    private static final int TITLE = 0;
    private static final int ARTIST = 1;
    private static final int ALBUM = 5;
    private static final int GENRE = 6;
    private static final int OBJECT_ID = 7;
    private static final int PARENT_ID = 8;
    private static final int OBJECT_TYPE = 9;
    private static final int UPNP_CLASS = 10;
    private static final int MIME_TYPE = 11;
    private static final int ALBUM_ART = 22;
    private static final int RES_URL = 35;
    private static final int RES_SIZE = 36;
    private static final int RES_RESOLUTION_X = 37;
    private static final int RES_RESOLUTION_Y = 38;
    private static final int RES_DURATION = 45;

    private final String[] stringValues = new String[KEY_COUNT];
    private final int[] integerValues = new int[KEY_COUNT];
    private final String[][] resourceValues = new String[MAX_RESOURCES][KEY_COUNT];
    private int numOfRes = 0;

    private static boolean isKey(int key) {
        return key >= 0 && key < KEY_COUNT;
    }

    private static boolean isResource(int key, int index) {
        return isKey(key) && index >= 0 && index < MAX_RESOURCES;
    }

    public String getStringValue(int key) {
        return isKey(key) ? stringValues[key] : null;
    }

    public void setStringValue(int key, String value) {
        if (isKey(key)) {
            stringValues[key] = value;
        }
    }

    /**
     * @return the value, or -1 for a key outside the table.
     */
    public int getIntegerValue(int key) {
        return isKey(key) ? integerValues[key] : -1;
    }

    public String getResourceValue(int key, int index) {
        return isResource(key, index) ? resourceValues[index][key] : null;
    }

    public void setResourceValue(int key, int index, String value) {
        if (isResource(key, index)) {
            resourceValues[index][key] = value;
        }
    }

    /**
     * @return the resource value as a number, or -1 when it is not set or not a number.
     */
    public long getResourceValueLong(int key, int index) {
        String value = getResourceValue(key, index);
        if (value != null) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return -1;
    }

    public int getNumOfRes() {
        return numOfRes;
    }

    public void setNumberOfRes(int numOfRes) {
        this.numOfRes = Math.min(numOfRes, MAX_RESOURCES);
    }

    public String getTitle() {
        return stringValues[TITLE];
    }

    public void setTitle(String title) {
        stringValues[TITLE] = title;
    }

    public int getObjectType() {
        return integerValues[OBJECT_TYPE];
    }

    public void setObjectType(int objectType) {
        integerValues[OBJECT_TYPE] = objectType;
    }

    public void setObjectID(String objectID) {
        stringValues[OBJECT_ID] = objectID;
    }

    public void setParentID(String parentID) {
        stringValues[PARENT_ID] = parentID;
    }

    public void setUPNPClass(String upnpClass) {
        stringValues[UPNP_CLASS] = upnpClass;
    }

    public void setMimeType(String mimeType) {
        stringValues[MIME_TYPE] = mimeType;
    }

    public void setAlbumArt(String albumArt) {
        stringValues[ALBUM_ART] = albumArt;
    }

    public void setAlbumID(String album) {
        stringValues[ALBUM] = album;
    }

    public void setArtistID(String artist) {
        stringValues[ARTIST] = artist;
    }

    public void setGenre(String genre) {
        stringValues[GENRE] = genre;
    }

    /**
     * Images carry their thumbnail as the second resource; audio and video carry it as album art.
     */
    public String getThumbnailURL() {
        if (numOfRes > 1 && resourceValues[1][RES_URL] != null) {
            return resourceValues[1][RES_URL];
        }
        return stringValues[ALBUM_ART];
    }

    public void setResourceUrl(String url, int index) {
        setResourceValue(RES_URL, index, url);
    }

    public void setResouceSize(long size, int index) {
        setResourceValue(RES_SIZE, index, Long.toString(size));
    }

    public void setResouceDuration(long duration, int index) {
        setResourceValue(RES_DURATION, index, Long.toString(duration));
    }

    public void setResouceResolX(int width, int index) {
        setResourceValue(RES_RESOLUTION_X, index, Integer.toString(width));
    }

    public void setResouceResolY(int height, int index) {
        setResourceValue(RES_RESOLUTION_Y, index, Integer.toString(height));
    }

    @Override
    public String toString() {
        return stringValues[OBJECT_ID] + " \"" + stringValues[TITLE] + "\" type " + integerValues[OBJECT_TYPE];
    }
}
