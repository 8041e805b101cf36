// Stand-in for the Hue Java SDK's bridge resources cache (the SDK is not served by any registry): what the SDK
// last read from a connected bridge.
package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

public class PHBridgeResourcesCache {
    private final PHBridgeConfiguration configuration;
    private volatile List<PHLight> lights = new ArrayList<>();

    PHBridgeResourcesCache(PHBridgeConfiguration configuration) {
        this.configuration = configuration;
    }

    public PHBridgeConfiguration getBridgeConfiguration() {
        return configuration;
    }

    /** The lights as last read from the bridge, in the bridge's order; a new list on each call. */
    public List<PHLight> getAllLights() {
        return new ArrayList<>(lights);
    }

    void setLights(List<PHLight> lights) {
        this.lights = lights;
    }
}
