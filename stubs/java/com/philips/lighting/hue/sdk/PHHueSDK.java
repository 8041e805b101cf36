// Stand-in for the Hue Java SDK's PHHueSDK (the SDK is not served by any registry): search, connect, push-link
// user creation and heartbeat over a bridge's local REST API (v1). Work runs on the SDK's own threads; results
// come through the PHSDKListeners registered with getNotificationManager().
package com.philips.lighting.hue.sdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.philips.lighting.hue.sdk.heartbeat.PHHeartbeatProcessor;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueParsingError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PHHueSDK {
    /** getSDKService: the bridge search. */
    static final byte SEARCH_BRIDGE = 1;
    /** Bridge error type: the link button was not pressed (push-link keeps asking). */
    static final int LINK_BUTTON_NOT_PRESSED = 101;
    /** The bridge does not answer. */
    static final int BRIDGE_NOT_RESPONDING = 46;
    /** The search found no bridge. */
    static final int NO_BRIDGE_FOUND = 1157;
    /** A bridge accepts new users for 30 s after its link button is pressed; push-link asks that long, once a second. */
    private static final long PUSHLINK_MS = 30000;
    private static final long PUSHLINK_RETRY_MS = 1000;

    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "hue-sdk");
        t.setDaemon(true);
        return t;
    };

    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager(this);
    private final List<PHAccessPoint> accessPointsFound = new CopyOnWriteArrayList<>();
    private final List<PHAccessPoint> disconnectedAccessPoints = new CopyOnWriteArrayList<>();
    private final Map<String, Long> lastHeartbeat = Collections.synchronizedMap(new HashMap<>());
    /** Connected bridges by IP address. */
    private final Map<String, PHBridge> connected = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, ScheduledFuture<?>> heartbeats = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> pushlinking = Collections.synchronizedSet(new HashSet<>());
    private final ExecutorService worker = Executors.newCachedThreadPool(DAEMON);
    private final ScheduledExecutorService heartbeatTimer = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private volatile boolean destroyed;
    private volatile String deviceName;
    private volatile PHBridge selectedBridge;

    public static PHHueSDK create() {
        return new PHHueSDK();
    }

    /** Sent as the "devicetype" of the users push-link creates. */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /** service 1: the PHBridgeSearchManager. */
    public Object getSDKService(byte service) {
        return service == SEARCH_BRIDGE ? searchManager : null;
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnectedAccessPoints;
    }

    /** Last heartbeat time by bridge IP address. */
    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public void setSelectedBridge(PHBridge bridge) {
        selectedBridge = bridge;
    }

    /** Whether the SDK holds a connection to the bridge at the access point's IP address. */
    public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
        return accessPoint != null && connected.containsKey(accessPoint.getIpAddress());
    }

    /**
     * Connects in the background with the access point's username (GET /api/<user>/config): onBridgeConnected
     * once the bridge knows the user, onAuthenticationRequired when it doesn't (or there is no username),
     * onError(46) when it doesn't answer.
     */
    public void connect(PHAccessPoint accessPoint) {
        execute(() -> doConnect(accessPoint));
    }

    /**
     * Creates a user on the bridge in the background (POST /api {"devicetype":..}), asking once a second while
     * the bridge answers 101 (link button not pressed, reported through onError each time), for up to 30 s. The
     * new username goes into the access point, which is then connected.
     */
    public void startPushlinkAuthentication(PHAccessPoint accessPoint) {
        if (!pushlinking.add(accessPoint.getIpAddress())) {
            return;
        }
        execute(() -> {
            try {
                pushlink(accessPoint);
            } finally {
                pushlinking.remove(accessPoint.getIpAddress());
            }
        });
    }

    /** Polls the bridge's full config every intervalMs (PHHeartbeatProcessor). */
    public void enableHeartbeat(PHBridge bridge, long intervalMs) {
        disableHeartbeat(bridge);
        if (!destroyed) {
            heartbeats.put(ipOf(bridge), heartbeatTimer.scheduleWithFixedDelay(new PHHeartbeatProcessor(bridge,
                    PHHeartbeatProcessor.PHHeartbeatType.FULL_CONFIG), intervalMs, intervalMs, TimeUnit.MILLISECONDS));
        }
    }

    public void disableHeartbeat(PHBridge bridge) {
        ScheduledFuture<?> beat = heartbeats.remove(ipOf(bridge));
        if (beat != null) {
            beat.cancel(false);
        }
    }

    public void disableAllHeartbeat() {
        synchronized (heartbeats) {
            for (ScheduledFuture<?> beat : heartbeats.values()) {
                beat.cancel(false);
            }
            heartbeats.clear();
        }
    }

    public void disconnect(PHBridge bridge) {
        disableHeartbeat(bridge);
        connected.remove(ipOf(bridge));
    }

    /** Stops all work of this SDK and forgets its listeners and bridges. */
    public void destroySDK() {
        destroyed = true;
        disableAllHeartbeat();
        worker.shutdownNow();
        heartbeatTimer.shutdownNow();
        notificationManager.clear();
        connected.clear();
        selectedBridge = null;
    }

    void execute(Runnable work) {
        if (!destroyed) {
            worker.execute(work);
        }
    }

    private static String ipOf(PHBridge bridge) {
        return bridge.getResourceCache().getBridgeConfiguration().getIpAddress();
    }

    private void doConnect(PHAccessPoint accessPoint) {
        String ip = accessPoint.getIpAddress();
        String user = accessPoint.getUsername();
        boolean noUser = user == null || user.isEmpty();
        PHBridge known = connected.get(ip);
        if (known != null && (noUser || user.equals(known.getResourceCache().getBridgeConfiguration().getUsername()))) {
            // already connected to this bridge
            notificationManager.onBridgeConnected(known, known.getResourceCache().getBridgeConfiguration().getUsername());
            return;
        }
        try {
            JsonElement config = PHBridgeHttp.request("GET", ip, noUser ? "/api/config" : "/api/" + user + "/config", null);
            // Only a user the bridge knows sees the whole config, which holds the whitelist of users.
            if (noUser || !config.isJsonObject() || !config.getAsJsonObject().has("whitelist")) {
                notificationManager.onAuthenticationRequired(accessPoint);
                return;
            }
            JsonElement mac = config.getAsJsonObject().get("mac");
            PHBridge bridge = new PHBridge(new PHBridgeConfiguration(ip, user,
                    mac != null ? mac.getAsString() : accessPoint.getMacAddress()), notificationManager);
            JsonElement lights = PHBridgeHttp.request("GET", ip, "/api/" + user + "/lights", null);
            JsonObject error = item(lights, "error");
            if (error != null) {
                notificationManager.onError(error.get("type").getAsInt(), error.get("description").getAsString());
                return;
            }
            List<PHHueParsingError> errors = new ArrayList<>();
            bridge.readLights(lights.getAsJsonObject(), errors);
            connected.put(ip, bridge);
            if (!errors.isEmpty()) {
                notificationManager.onParsingErrors(errors);
            }
            notificationManager.onBridgeConnected(bridge, user);
        } catch (IOException | IllegalStateException e) {
            notificationManager.onError(BRIDGE_NOT_RESPONDING, "Bridge not responding: " + e.getMessage());
        }
    }

    private void pushlink(PHAccessPoint accessPoint) {
        JsonObject body = new JsonObject();
        body.addProperty("devicetype", deviceName);
        long end = System.currentTimeMillis() + PUSHLINK_MS;
        while (!destroyed) {
            JsonObject success;
            JsonObject error;
            try {
                JsonElement answer = PHBridgeHttp.request("POST", accessPoint.getIpAddress(), "/api", body);
                success = item(answer, "success");
                error = item(answer, "error");
                if (success == null && error == null) {
                    throw new IOException("not a bridge answer: " + answer);
                }
            } catch (IOException e) {
                notificationManager.onError(BRIDGE_NOT_RESPONDING, "Bridge not responding: " + e.getMessage());
                return;
            }
            if (success != null) {
                accessPoint.setUsername(success.get("username").getAsString());
                doConnect(accessPoint);
                return;
            }
            int type = error.get("type").getAsInt();
            notificationManager.onError(type, error.get("description").getAsString());
            if (type != LINK_BUTTON_NOT_PRESSED || System.currentTimeMillis() >= end) {
                return;
            }
            try {
                Thread.sleep(PUSHLINK_RETRY_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The object under key in the first entry of a bridge's answer array ([{"success":..}] / [{"error":..}]). */
    private static JsonObject item(JsonElement answer, String key) {
        if (answer.isJsonArray()) {
            JsonArray array = answer.getAsJsonArray();
            if (array.size() > 0 && array.get(0).isJsonObject() && array.get(0).getAsJsonObject().has(key)) {
                return array.get(0).getAsJsonObject().getAsJsonObject(key);
            }
        }
        return null;
    }
}
