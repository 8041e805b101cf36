// Stand-in for the Hue Java SDK's PHLight (the SDK is not served by any registry): one light of a bridge.
package com.philips.lighting.model;

public class PHLight {
    /** The alert to start on a light (the bridge's state field "alert"). */
    public enum PHLightAlertMode {
        /** One breathe cycle, so the light can be found in the room. */
        ALERT_SELECT("select");

        final String value;

        PHLightAlertMode(String value) {
            this.value = value;
        }
    }

    private String name;
    private final String identifier;
    private final String versionNumber;
    private final String modelNumber;
    private PHLightState lastKnownLightState;

    public PHLight(String name, String identifier, String versionNumber, String modelNumber) {
        this.name = name;
        this.identifier = identifier;
        this.versionNumber = versionNumber;
        this.modelNumber = modelNumber;
    }

    /** The bridge's id of the light, e.g. "1". */
    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public PHLightState getLastKnownLightState() {
        return lastKnownLightState;
    }

    public void setLastKnownLightState(PHLightState lastKnownLightState) {
        this.lastKnownLightState = lastKnownLightState;
    }
}
