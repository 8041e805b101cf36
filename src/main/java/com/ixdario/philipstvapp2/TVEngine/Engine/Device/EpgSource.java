/*
 * Maps the three EPG source strings to constants: getEpgSource looks up a constant by its string,
 * and the is* helpers compare a value against a single constant.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device;

public enum EpgSource {
    EPG_BROADCAST("broadcast"),
    EPG_IP("ip"),
    EPG_ONE("one");

    private final String mName;

    private EpgSource(String name) {
        mName = name;
    }

    /**
     * Matches without regard to case, for example "IP" gives EPG_IP; null or unknown input returns
     * null.
     */
    public static EpgSource getEpgSource(String name) {
        for (EpgSource type : values()) {
            if (type.mName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Uses reference comparison, so a null argument gives false.
     */
    public static boolean isBrodCastEpg(EpgSource epgSource) {
        return (epgSource == EPG_BROADCAST);
    }

    public static boolean isIpEpg(EpgSource epgSource) {
        return (epgSource == EPG_IP);
    }

    public static boolean isOneEpg(EpgSource epgSource) {
        return (epgSource == EPG_ONE);
    }

    public String getName() {
        return mName;
    }
}
