// Stand-in for the Hue Java SDK's heartbeat processor (the SDK is not served by any registry): one poll of a
// connected bridge's full config (GET /api/<user>). Reports changed lights through onCacheUpdated, a bridge that
// stops answering through onConnectionLost (once) and its return through onConnectionResumed.
package com.philips.lighting.hue.sdk.heartbeat;

import com.google.gson.JsonElement;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeHttp;
import com.philips.lighting.hue.sdk.PHMessageType;
import com.philips.lighting.hue.sdk.PHNotificationManager;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueParsingError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class PHHeartbeatProcessor implements Runnable {
    /** What a poll reads; FULL_CONFIG = the bridge's whole datastore (lights and config). */
    public enum PHHeartbeatType {
        FULL_CONFIG
    }

    /** Bridges whose last poll got no answer. */
    private static final Set<PHBridge> LOST = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final PHBridge bridge;
    private final PHHeartbeatType type;

    public PHHeartbeatProcessor(PHBridge bridge, PHHeartbeatType type) {
        this.bridge = bridge;
        this.type = type;
    }

    @Override
    public void run() {
        PHBridgeConfiguration c = bridge.getResourceCache().getBridgeConfiguration();
        PHNotificationManager listeners = bridge.getNotificationManager();
        JsonElement answer;
        try {
            answer = PHBridgeHttp.request("GET", c.getIpAddress(), "/api/" + c.getUsername(), null);
            if (!answer.isJsonObject() || !answer.getAsJsonObject().has("lights")) {
                throw new IOException("bridge refused " + type + ": " + answer);
            }
        } catch (IOException e) {
            if (LOST.add(bridge)) {
                listeners.onConnectionLost(new PHAccessPoint(c.getIpAddress(), c.getUsername(), c.getMacAddress()));
            }
            return;
        }
        if (LOST.remove(bridge)) {
            listeners.onConnectionResumed(bridge);
        }
        List<PHHueParsingError> errors = new ArrayList<>();
        if (bridge.readLights(answer.getAsJsonObject().getAsJsonObject("lights"), errors)) {
            listeners.onCacheUpdated(new ArrayList<>(Collections.singletonList(PHMessageType.LIGHTS_CACHE_UPDATED)), bridge);
        }
        if (!errors.isEmpty()) {
            listeners.onParsingErrors(errors);
        }
    }
}
