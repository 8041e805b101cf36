// Stand-in for the Hue Java SDK's PHAccessPoint (the SDK is not served by any registry): a bridge found by the
// search or named by the app. Plain fields, because the app passes it through Gson in an Intent extra.
package com.philips.lighting.hue.sdk;

import java.util.Objects;

public class PHAccessPoint {
    private String ipAddress;
    private String username;
    private String macAddress;
    String bridgeId;

    public PHAccessPoint() {
    }

    public PHAccessPoint(String ipAddress, String username, String macAddress) {
        this.ipAddress = ipAddress;
        this.username = username;
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /** The bridge's "bridgeid" (16 hex digits), known for access points the search found. */
    public String getBridgeId() {
        return bridgeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PHAccessPoint)) {
            return false;
        }
        PHAccessPoint other = (PHAccessPoint) o;
        return Objects.equals(ipAddress, other.ipAddress) && Objects.equals(username, other.username)
                && Objects.equals(macAddress, other.macAddress) && Objects.equals(bridgeId, other.bridgeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ipAddress, username, macAddress, bridgeId);
    }
}
