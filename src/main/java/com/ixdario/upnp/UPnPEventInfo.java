package com.ixdario.upnp;

/**
 * An event of a renderer or media server, filled by the native stack (it writes the two arrays).
 * Keys: integer 1 = source (renderer: 0 AVTransport, 1 RenderingControl; server: 0 system update,
 * 1 container update), 12 = current track (1-based), 13 = volume (0-100), 14 = mute (0/1);
 * string 17 = TransportState ("PLAYING", "PAUSED_PLAYBACK", "STOPPED").
 */
public class UPnPEventInfo {
    private static final int KEY_COUNT = 32;

    private final int[] integerValues = new int[KEY_COUNT];
    private final String[] stringValues = new String[KEY_COUNT];

    /**
     * @return the value of the key, or -1 for a key outside the table.
     */
    public int getIntegerValue(int key) {
        if (key < 0 || key >= KEY_COUNT) {
            return -1;
        }
        return integerValues[key];
    }

    /**
     * @return the value of the key, or null when it is not set.
     */
    public String getStringValue(int key) {
        if (key < 0 || key >= KEY_COUNT) {
            return null;
        }
        return stringValues[key];
    }

    @Override
    public String toString() {
        return "source " + integerValues[1] + " track " + integerValues[12] + " state " + stringValues[17];
    }
}
