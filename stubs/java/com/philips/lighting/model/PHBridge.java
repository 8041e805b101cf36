// Stand-in for the Hue Java SDK's PHBridge (the SDK is not served by any registry): a connected bridge, its
// cache, and light state changes sent over the bridge's local REST API (PUT /api/<user>/lights/<id>/state).
package com.philips.lighting.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.philips.lighting.hue.sdk.PHBridgeHttp;
import com.philips.lighting.hue.sdk.PHNotificationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PHBridge {
    /** The SDK's error code for a bridge that does not answer. */
    private static final int BRIDGE_NOT_RESPONDING = 46;

    /** Light changes go out one after another, off the caller's thread. */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "hue-light-state");
        t.setDaemon(true);
        return t;
    });

    private final PHBridgeResourcesCache resourceCache;
    private final PHNotificationManager notificationManager;
    private String lightsRead;

    /** Made by the SDK once the bridge accepts the username; bridge errors go to notificationManager. */
    public PHBridge(PHBridgeConfiguration configuration, PHNotificationManager notificationManager) {
        this.resourceCache = new PHBridgeResourcesCache(configuration);
        this.notificationManager = notificationManager;
    }

    public PHBridgeResourcesCache getResourceCache() {
        return resourceCache;
    }

    /** The SDK's listeners (used by the heartbeat). */
    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /** Sends the fields set in state to the light; a bridge error or no answer is reported through onError. */
    public void updateLightState(PHLight light, PHLightState state) {
        final JsonObject body = new JsonObject();
        if (state.alertMode != null) {
            body.addProperty("alert", state.alertMode.value);
        }
        final PHBridgeConfiguration c = resourceCache.getBridgeConfiguration();
        final String path = "/api/" + c.getUsername() + "/lights/" + light.getIdentifier() + "/state";
        SENDER.execute(() -> {
            try {
                JsonElement answer = PHBridgeHttp.request("PUT", c.getIpAddress(), path, body);
                if (answer.isJsonArray()) {
                    for (JsonElement item : answer.getAsJsonArray()) {
                        JsonObject error = item.isJsonObject() ? item.getAsJsonObject().getAsJsonObject("error") : null;
                        if (error != null) {
                            notificationManager.onError(error.get("type").getAsInt(), error.get("description").getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                notificationManager.onError(BRIDGE_NOT_RESPONDING, "Bridge not responding: " + e.getMessage());
            }
        });
    }

    /**
     * Replaces the lights cache with the bridge's "lights" object (id -> light). Lights that can't be read are
     * left out and named in errors. Returns whether the lights differ from the last ones read.
     */
    public synchronized boolean readLights(JsonObject lightsObject, List<PHHueParsingError> errors) {
        String text = lightsObject.toString();
        if (text.equals(lightsRead)) {
            return false;
        }
        lightsRead = text;
        List<PHLight> lights = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : lightsObject.entrySet()) {
            try {
                JsonObject l = entry.getValue().getAsJsonObject();
                PHLight light = new PHLight(l.get("name").getAsString(), entry.getKey(),
                        l.get("swversion").getAsString(), l.get("modelid").getAsString());
                PHLightState state = new PHLightState();
                state.setReachable(l.getAsJsonObject("state").get("reachable").getAsBoolean());
                light.setLastKnownLightState(state);
                lights.add(light);
            } catch (RuntimeException e) {
                errors.add(new PHHueParsingError("light " + entry.getKey() + ": " + e));
            }
        }
        resourceCache.setLights(lights);
        return true;
    }
}
