/*
 * Maps EPG source names to enum constants and offers a name lookup plus a check for each constant.
 */
package com.ixdario.philipstvapp2.device;

/**
 * Enum class to define epg source
 *
 */
public enum EpgSource {

    EPG_BROADCAST("broadcast"), EPG_IP("ip"), EPG_ONE("one");

    private final String mName;

    private EpgSource (String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Compares against each constant's name case-insensitively in declaration order, so "IP"
     * yields EPG_IP; returns null when nothing matches, including for a null name.
     */
    public static EpgSource getEpgSource(String name) {
        EpgSource[] sources = EpgSource.values();
        for (EpgSource source : sources) {
            if (source.mName.equalsIgnoreCase(name)) {
                return source;
            } 
        }
        return null;
    }

    /**
     * Compares by identity, so a null argument gives false.
     */
    public static boolean isBrodCastEpg (EpgSource epgSource) {
        return epgSource == EPG_BROADCAST;
    }
    
    public static boolean isIpEpg (EpgSource epgSource) {
        return epgSource == EPG_IP;
    }
    
    public static boolean isOneEpg (EpgSource epgSource) {
        return epgSource == EPG_ONE;
    }
}
