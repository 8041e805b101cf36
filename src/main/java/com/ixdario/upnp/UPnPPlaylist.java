/*
 * Holds playlist attributes in six fields addressed by integer type codes. Integer and string
 * values have separate setters and getters, and each pair only reacts to its own codes: setters
 * ignore other codes, getIntegerValue returns -1 and getStringValue returns "" for them.
 */
package com.ixdario.upnp;

public class UPnPPlaylist {

    /**
     * MAX_CHUNK_LENGTH and TOTAL_LENGTH_AVAILABLE work only with the integer accessors; the other
     * four work only with the string accessors. Passing UPnP_PLAYLIST_STATE to setIntegerValue,
     * for example, changes nothing.
     */
    public static final int UPnP_PLAYLIST_MAX_CHUNK_LENGTH = 0x1;
    public static final int UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE = 0x3;
    public static final int UPnP_PLAYLIST_CURRENT_MIME_TYPE = 0x6;
    public static final int UPnP_PLAYLIST_STATE = 0x7;
    public static final int UPnP_PLAYLIST_CURRENT_EXTENDED_TYPE = 0x8;
    public static final int UPnP_PLAYLIST_ALLOWED_FORMATS = 0x9;

    /**
     * The MIME type and state start with defaults, but extended type and allowed formats are null
     * until set, so getStringValue can return null for them.
     */
    private String mPlaylistCurrentMIMEType = "text/xml";
    private String mPlaylistState = "Idle";
    private String mPlaylistCurrentExtendedType = null;
    private String mPlaylistAllowedFormats = null;

    /**
     * Both integer values read as 0 until set.
     */
    private int mPlaylistMaxChunkLength = 0;
    private int mPlaylistTotalLengthAvail = 0;

    public void setIntegerValue(int type, int value) {

        switch (type) {

            case UPnP_PLAYLIST_MAX_CHUNK_LENGTH:
                mPlaylistMaxChunkLength = value;
                break;

            case UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE:
                mPlaylistTotalLengthAvail = value;
                break;

        }
    }

    /**
     * For example, getIntegerValue(UPnP_PLAYLIST_STATE) gives -1, because that code has no integer
     * field.
     */
    public int getIntegerValue(int type) {

        int value = -1;
        switch (type) {

            case UPnP_PLAYLIST_MAX_CHUNK_LENGTH:
                value = mPlaylistMaxChunkLength;
                break;

            case UPnP_PLAYLIST_TOTAL_LENGTH_AVAILABLE:
                value = mPlaylistTotalLengthAvail;
                break;
        }

        return value;
    }

    public void setStringValue(int type, String value) {

        switch (type) {

            case UPnP_PLAYLIST_CURRENT_MIME_TYPE:
                mPlaylistCurrentMIMEType = value;
                break;

            case UPnP_PLAYLIST_STATE:
                mPlaylistState = value;
                break;

            case UPnP_PLAYLIST_CURRENT_EXTENDED_TYPE:
                mPlaylistCurrentExtendedType = value;
                break;

            case UPnP_PLAYLIST_ALLOWED_FORMATS:
                mPlaylistAllowedFormats = value;
                break;

            default:
                break;
        }
    }

    /**
     * "" only marks an unknown code; a known code returns its stored value, which may be null.
     */
    public String getStringValue(int type) {

        String value = "";
        switch (type) {

            case UPnP_PLAYLIST_CURRENT_MIME_TYPE:
                value = mPlaylistCurrentMIMEType;
                break;

            case UPnP_PLAYLIST_STATE:
                value = mPlaylistState;
                break;

            case UPnP_PLAYLIST_CURRENT_EXTENDED_TYPE:
                value = mPlaylistCurrentExtendedType;
                break;

            case UPnP_PLAYLIST_ALLOWED_FORMATS:
                value = mPlaylistAllowedFormats;
                break;
        }

        return value;
    }
}
