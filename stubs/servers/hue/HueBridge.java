// Stand-in for a Hue bridge (a device): its local REST API (v1, JSON over HTTP) on 127.0.0.1, for the Hue SDK
// replacement (stubs/java/com/philips/lighting) and the engine's AmbiHueCreateNewUser (POST /api).
// Lights come from a data file (Java system property hue.bridge.lights, default stubs/servers/hue/lights.json);
// the port is hue.bridge.port (default 80, a bridge's own port, where AmbiHueCreateNewUser posts).
// The link button is pressed by the command "link" on standard input, by the setting hue.bridge.linkPressed=true
// (held pressed) or by pressLinkButton(); users can be created for 30 s after a press.
// It records the users it creates, light states and the alerts it receives.
//
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=hue.HueBridge
package hue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HueBridge {
    /** An alert a light received (PUT .../lights/<id>/state {"alert":..}). */
    public record Alert(String lightId, String alert) {
    }

    private static final long LINK_WINDOW_MS = 30000;

    private final String name;
    private final String mac;
    private final String bridgeId;
    private final JsonObject lights;
    /** username -> devicetype */
    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> created = new LinkedHashMap<>();
    private final List<Alert> alerts = new ArrayList<>();
    private final boolean linkHeld = Boolean.getBoolean("hue.bridge.linkPressed");
    private long linkPressedUntil;
    private boolean log;
    private HttpServer server;

    /** A bridge with the lights of the data file named by hue.bridge.lights. */
    public HueBridge() throws IOException {
        this(Paths.get(System.getProperty("hue.bridge.lights", "stubs/servers/hue/lights.json")));
    }

    /** A bridge with the name, MAC and lights of dataFile ({"name":..,"mac":..,"lights":{id: light}}). */
    public HueBridge(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        name = data.get("name").getAsString();
        mac = data.get("mac").getAsString();
        // A bridge's id is its MAC with FFFE in the middle.
        String hex = mac.replace(":", "").toUpperCase();
        bridgeId = hex.substring(0, 6) + "FFFE" + hex.substring(6);
        lights = data.getAsJsonObject("lights");
    }

    /** Starts on 127.0.0.1 at hue.bridge.port (default 80). */
    public void start() throws IOException {
        start("127.0.0.1", Integer.getInteger("hue.bridge.port", 80));
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Presses the link button: users can be created for the next 30 s. */
    public synchronized void pressLinkButton() {
        linkPressedUntil = System.currentTimeMillis() + LINK_WINDOW_MS;
    }

    /** The alerts received, oldest first. */
    public synchronized List<Alert> getAlerts() {
        return new ArrayList<>(alerts);
    }

    /** The users this bridge created: username -> devicetype. */
    public synchronized Map<String, String> getUsers() {
        return new LinkedHashMap<>(users);
    }

    /** The lights with their current states (id -> light, as GET /api/<user>/lights answers). */
    public synchronized JsonObject getLights() {
        return lights.deepCopy();
    }

    /** Plugs a light in or out (its state "reachable"). */
    public synchronized void setReachable(String lightId, boolean reachable) {
        lights.getAsJsonObject(lightId).getAsJsonObject("state").addProperty("reachable", reachable);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        JsonElement answer;
        synchronized (this) {
            answer = answer(method, path, body);
            if (log) {
                System.out.println(method + " " + path + " " + body + " -> " + answer);
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonElement answer(String method, String path, String body) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+")));
        if (parts.isEmpty() || !parts.get(0).equals("api")) {
            return error(3, path, "resource, " + path + ", not available");
        }
        parts.remove(0);
        if (parts.isEmpty()) {
            return method.equals("POST") ? createUser(body) : error(4, "/", "method, " + method + ", not available for resource, /");
        }
        String user = parts.remove(0);
        String resource = "/" + String.join("/", parts);
        boolean get = method.equals("GET");
        if (user.equals("config") && parts.isEmpty() && get) {
            return publicConfig();
        }
        if (!users.containsKey(user)) {
            // Without a known user only the public part of the config can be read.
            return resource.equals("/config") && get ? publicConfig() : error(1, resource, "unauthorized user");
        }
        if (resource.equals("/") && get) {
            JsonObject all = new JsonObject();
            all.add("lights", lights.deepCopy());
            all.add("config", fullConfig());
            return all;
        }
        if (resource.equals("/config") && get) {
            return fullConfig();
        }
        if (resource.equals("/lights") && get) {
            return lights.deepCopy();
        }
        if (parts.size() >= 2 && parts.get(0).equals("lights") && parts.size() <= 3) {
            JsonObject light = lights.getAsJsonObject(parts.get(1));
            if (light == null) {
                return error(3, "/lights/" + parts.get(1), "resource, /lights/" + parts.get(1) + ", not available");
            }
            if (parts.size() == 2 && get) {
                return light.deepCopy();
            }
            if (parts.size() == 3 && parts.get(2).equals("state") && method.equals("PUT")) {
                return setState(parts.get(1), light.getAsJsonObject("state"), body);
            }
        }
        return error(4, resource, "method, " + method + ", not available for resource, " + resource);
    }

    /** POST /api {"devicetype":..[,"generateclientkey":true]}: a new user while the link button is pressed. */
    private JsonElement createUser(String body) {
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return error(2, "", "body contains invalid json");
        }
        JsonElement deviceType = request.get("devicetype");
        if (deviceType == null || !deviceType.isJsonPrimitive()) {
            return error(5, "/", "invalid/missing parameters in body");
        }
        if (!linkHeld && System.currentTimeMillis() > linkPressedUntil) {
            return error(101, "", "link button not pressed");
        }
        String username = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 40);
        users.put(username, deviceType.getAsString());
        created.put(username, LocalDateTime.now().withNano(0).toString());
        JsonObject success = new JsonObject();
        success.addProperty("username", username);
        JsonElement clientKey = request.get("generateclientkey");
        if (clientKey != null && clientKey.isJsonPrimitive() && clientKey.getAsBoolean()) {
            success.addProperty("clientkey", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        }
        return item("success", success);
    }

    /** PUT /api/<user>/lights/<id>/state: sets each field given; records alerts. */
    private JsonElement setState(String id, JsonObject state, String body) {
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return error(2, "", "body contains invalid json");
        }
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            String key = field.getKey();
            String address = "/lights/" + id + "/state/" + key;
            if (!state.has(key)) {
                answer.addAll(error(6, address, "parameter, " + key + ", not available"));
            } else if (key.equals("reachable") || key.equals("colormode")) {
                answer.addAll(error(8, address, "parameter, " + key + ", is not modifiable"));
            } else {
                state.add(key, field.getValue());
                if (key.equals("alert")) {
                    alerts.add(new Alert(id, field.getValue().getAsString()));
                }
                JsonObject success = new JsonObject();
                success.add(address, field.getValue());
                answer.addAll(item("success", success));
            }
        }
        return answer;
    }

    private JsonObject publicConfig() {
        JsonObject config = new JsonObject();
        config.addProperty("name", name);
        config.addProperty("mac", mac);
        config.addProperty("bridgeid", bridgeId);
        config.addProperty("modelid", "BSB002");
        config.addProperty("apiversion", "1.16.0");
        config.addProperty("swversion", "1916000000");
        config.addProperty("factorynew", false);
        return config;
    }

    private JsonObject fullConfig() {
        JsonObject config = publicConfig();
        config.addProperty("ipaddress", server.getAddress().getHostString());
        config.addProperty("linkbutton", linkHeld || System.currentTimeMillis() <= linkPressedUntil);
        JsonObject whitelist = new JsonObject();
        for (Map.Entry<String, String> user : users.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", user.getValue());
            entry.addProperty("create date", created.get(user.getKey()));
            whitelist.add(user.getKey(), entry);
        }
        config.add("whitelist", whitelist);
        return config;
    }

    private static JsonArray error(int type, String address, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("address", address);
        error.addProperty("description", description);
        return item("error", error);
    }

    private static JsonArray item(String key, JsonObject value) {
        JsonObject item = new JsonObject();
        item.add(key, value);
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    /** Runs the bridge until "quit"; "link" presses the link button. */
    public static void main(String[] args) throws IOException {
        HueBridge bridge = new HueBridge();
        bridge.log = true;
        bridge.start();
        System.out.println("Hue bridge stand-in on http://127.0.0.1:" + bridge.getPort() + " (" + bridge.mac
                + "), lights " + bridge.lights.keySet() + (bridge.linkHeld ? ", link button held pressed" : "")
                + ". Commands: link, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("link")) {
                bridge.pressLinkButton();
                System.out.println("link button pressed (30 s)");
            } else if (line.trim().equals("quit")) {
                bridge.stop();
                return;
            }
        }
    }
}
