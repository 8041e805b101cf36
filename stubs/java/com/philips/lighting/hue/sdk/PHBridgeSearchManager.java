// Stand-in for the Hue Java SDK's bridge search (the SDK is not served by any registry). Finds bridges through a
// setting: the Java system property hue.bridge.hosts, a comma-separated list of addresses (default 127.0.0.1).
// Each address is asked for the bridge's public config (GET /api/config on port hue.bridge.port); each that
// answers with a bridge's "mac" is found.
package com.philips.lighting.hue.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PHBridgeSearchManager {
    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    /**
     * Searches in the background; the result comes through onAccessPointsFound, or onError(1157) when no bridge
     * answers. The flags pick UPnP, portal and IP-scan discovery; the one method here (asking the addresses of
     * the setting) stands for all of them.
     */
    public void search(boolean upnp, boolean portal, boolean ipScan) {
        sdk.execute(this::probe);
    }

    private void probe() {
        List<PHAccessPoint> found = new ArrayList<>();
        for (String host : System.getProperty("hue.bridge.hosts", "127.0.0.1").split(",")) {
            host = host.trim();
            if (host.isEmpty()) {
                continue;
            }
            try {
                JsonElement answer = PHBridgeHttp.request("GET", host, "/api/config", null);
                JsonObject config = answer.isJsonObject() ? answer.getAsJsonObject() : null;
                if (config != null && config.has("mac")) {
                    PHAccessPoint ap = new PHAccessPoint(host, null, config.get("mac").getAsString());
                    ap.bridgeId = config.has("bridgeid") ? config.get("bridgeid").getAsString() : null;
                    found.add(ap);
                }
            } catch (IOException e) {
                // no bridge at this address
            }
        }
        if (found.isEmpty()) {
            sdk.getNotificationManager().onError(PHHueSDK.NO_BRIDGE_FOUND, "No bridge found");
        } else {
            sdk.getNotificationManager().onAccessPointsFound(found);
        }
    }
}
