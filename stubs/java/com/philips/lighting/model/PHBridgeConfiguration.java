// Stand-in for the Hue Java SDK's PHBridgeConfiguration (the SDK is not served by any registry): address, user
// and MAC of a connected bridge.
package com.philips.lighting.model;

public class PHBridgeConfiguration {
    private final String ipAddress;
    private final String username;
    private final String macAddress;

    /** Made by the SDK once the bridge accepts the username. */
    public PHBridgeConfiguration(String ipAddress, String username, String macAddress) {
        this.ipAddress = ipAddress;
        this.username = username;
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
