// Stand-in for the Hue Java SDK's PHLightState (the SDK is not served by any registry): a light's state as read
// from the bridge, or the fields to change; a field left null is not sent.
package com.philips.lighting.model;

public class PHLightState {
    PHLight.PHLightAlertMode alertMode;
    private Boolean reachable;

    public void setAlertMode(PHLight.PHLightAlertMode alertMode) {
        this.alertMode = alertMode;
    }

    public Boolean isReachable() {
        return reachable;
    }

    public void setReachable(Boolean reachable) {
        this.reachable = reachable;
    }
}
