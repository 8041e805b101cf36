// The stand-in TV's JSON API (see TvStandIn): the requests of the app's engine (TVEngine/Engine/TVAPI,
// NotificationServiceV6), answered from and written to the TvStandIn state. Any /<n>/ version prefix is accepted.
package tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static tv.TvStandIn.str;

/**
 * Answers HTTP requests on the TvStandIn's host and port with JSON, reading and changing that
 * shared state while holding its monitor. handle logs each request and answers the serial-number,
 * system and three pairing paths without Digest authentication. Any other path without a valid
 * Digest header from a paired device gets a 401 challenge, and the rest go to route, which matches
 * the path (prefixed "SET " for POST or PUT) against fixed cases and falls back to the
 * channel-list handler. Each routed request that reaches the end of that switch calls notifyAll on
 * the state, which wakes notifyChange long-polls; these wait up to 30 seconds for changes() to
 * find a difference from what the client posted. open must run before anything is served,
 * closeSoon stops the listener about 300 ms later only if the TV is then off, and close sets
 * closed, stops the server and interrupts the pool's threads.
 */
class TvHttp {
    private static final String REALM = "StandInTV";
    private static final long HOLD_MS = 30000;
    private static final Pattern VERSIONED = Pattern.compile("^/(\\d+)(/.*)$");
    private static final Pattern DIGEST_FIELD = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final TvStandIn tv;
    private final String nonce = new BigInteger(64, TvStandIn.RANDOM).toString(16);
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tv-http");
        t.setDaemon(true);
        return t;
    });
    private HttpServer server;
    private volatile boolean closed;

    TvHttp(TvStandIn tv) {
        this.tv = tv;
    }

    synchronized void open() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(tv.host, tv.port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("TV port " + tv.host + ":" + tv.port + ": " + e.getMessage(), e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Stops listening after the pending long-polls have answered (standby). */
    void closeSoon() {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
                // stop now
            }
            synchronized (this) {
                if (server != null && !tv.on) {
                    server.stop(1);
                    server = null;
                }
            }
        }, "tv-standby");
        t.setDaemon(true);
        t.start();
    }

    synchronized void close() {
        closed = true;
        if (server != null) {
            server.stop(0);
            server = null;
        }
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (tv) {
            tv.requests.add(method + " " + path);
        }
        try {
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Matcher m = VERSIONED.matcher(path);
            String p = m.matches() ? m.group(2) : path;
            if (p.equals("/system/serialnumber_encrypted")) {
                JsonObject reply = new JsonObject();
                reply.addProperty("serialnumber_encrypted", tv.encrypt(tv.serial));
                send(ex, 200, reply);
            } else if (p.equals("/system")) {
                send(ex, 200, system());
            } else if (p.equals("/pair/request") && method.equals("POST")) {
                pairRequest(ex, body);
            } else if (p.equals("/pair/grant") && method.equals("POST")) {
                pairGrant(ex, method, body);
            } else if (p.equals("/pair/grant_new") && method.equals("POST")) {
                pairGrantNew(ex, body);
            } else if (!authorized(ex, method, null)) {
                challenge(ex);
            } else {
                route(ex, method, p, body);
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("BAD_REQUEST", e.toString()));
        } catch (InterruptedException e) {
            send(ex, 503, error("STOPPED", "the TV is stopping"));
        }
    }

    private void route(HttpExchange ex, String method, String p, JsonObject body) throws IOException, InterruptedException {
        boolean post = method.equals("POST") || method.equals("PUT");
        JsonObject amb = tv.ambilight;
        String[] parts = p.split("/");
        if (p.equals("/notifychange") && post) {
            send(ex, 200, notifyChange(body, ex.getLocalAddress().getAddress().getHostAddress()));
            return;
        }
        JsonElement reply;
        synchronized (tv) {
            switch (post ? "SET " + p : p) {
                case "/powerstate": reply = member("powerstate", tv.on ? "On" : "Standby"); break;
                case "SET /powerstate": tv.setPower("On".equalsIgnoreCase(str(body, "powerstate"))); reply = body; break;
                case "SET /input/key": reply = inputKey(body); break;
                case "SET /input/textentry": tv.textEntered = str(body, "currentstring"); reply = body; break;
                case "/input/onscreenkeyboard/visible": reply = member("visible", tv.keyboard ? "show" : "hide"); break;
                case "SET /input/onscreenkeyboard/visible":
                    tv.keyboard = "show".equalsIgnoreCase(str(body, "visible"));
                    reply = body;
                    break;
                case "/audio/volume": reply = tv.volume; break;
                case "SET /audio/volume":
                    if (body.has("current")) tv.volume.addProperty("current", body.get("current").getAsInt());
                    if (body.has("muted")) tv.volume.addProperty("muted", body.get("muted").getAsBoolean());
                    reply = tv.volume;
                    break;
                case "/context": reply = tv.context; break;
                case "/activities/tv": reply = activity(); break;
                case "SET /activities/tv": {
                    JsonObject ch = body.getAsJsonObject("channel");
                    if (ch == null || !ch.has("ccid") || !tv.switchChannel(ch.get("ccid").getAsInt())) {
                        send(ex, 404, error("NOT_FOUND", "no such channel"));
                        return;
                    }
                    reply = activity();
                    break;
                }
                case "SET /activities/launch": {
                    tv.launches.add(body);
                    JsonObject intent = body.getAsJsonObject("intent");
                    if (intent != null && intent.has("component")) tv.component = intent.getAsJsonObject("component");
                    reply = body;
                    break;
                }
                case "/applications": {
                    JsonObject apps = new JsonObject();
                    apps.addProperty("version", "1");
                    apps.add("applications", tv.data.get("applications"));
                    reply = apps;
                    break;
                }
                case "SET /strings": reply = strings(body); break;
                case "SET /alexa/state": tv.alexaState = str(body, "alexastate"); reply = body; break;
                case "SET /auth_type": reply = body; break;
                case "/channeldb/tv": reply = channelDb(); break;
                case "/ambilight/topology": reply = amb.get("topology"); break;
                case "/ambilight/supportedstyles": reply = member("supportedStyles", amb.get("supportedStyles")); break;
                case "/ambilight/currentconfiguration": reply = amb.get("currentConfiguration"); break;
                case "SET /ambilight/currentconfiguration": amb.add("currentConfiguration", body); reply = body; break;
                case "/ambilight/mode": reply = member("current", str(amb, "mode")); break;
                case "SET /ambilight/mode": amb.addProperty("mode", str(body, "current")); reply = body; break;
                case "/ambilight/power": reply = ambilightPower(); break;
                case "SET /ambilight/power": amb.addProperty("power", str(body, "power")); reply = ambilightPower(); break;
                case "/ambilight/lounge": reply = amb.get("lounge"); break;
                case "SET /ambilight/lounge": amb.add("lounge", body); reply = body; break;
                case "SET /ambilight/cached": amb.add("cached", body); reply = body; break;
                case "/ambilight/cached":
                case "/ambilight/processed": reply = amb.has("cached") ? amb.get("cached") : pixels(); break;
                case "/menuitems/settings/structure": {
                    String etag = Integer.toString(amb.getAsJsonObject("menuStructure").hashCode());
                    ex.getResponseHeaders().set("ETag", etag);
                    if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                        send(ex, 304, null);
                        return;
                    }
                    reply = amb.get("menuStructure");
                    break;
                }
                case "SET /menuitems/settings/current": reply = menuCurrent(body); break;
                case "SET /menuitems/settings/update": {
                    for (JsonElement v : body.getAsJsonArray("values")) {
                        JsonObject value = v.getAsJsonObject().getAsJsonObject("value");
                        tv.menuCurrent.put(value.get("Nodeid").getAsInt(), value);
                    }
                    tv.menuVersion++;
                    String style = tv.ambilightStyle();
                    if (style != null) {
                        amb.addProperty("power", style.equals("ambilight_off") ? "Off" : "On");
                    }
                    reply = new JsonObject();
                    break;
                }
                case "/aurora/settings/structure": reply = tv.aurora.get("structure"); break;
                case "/aurora/settings/current": reply = values(auroraCurrent()); break;
                case "/aurora/settings/gallery": reply = values(tv.aurora.get("gallery")); break;
                case "/aurora/settings/isopen": reply = member("isopen", tv.aurora.get("isOpen")); break;
                case "SET /aurora/settings/update": {
                    JsonObject value = body.getAsJsonArray("values").get(0).getAsJsonObject().getAsJsonObject("value");
                    int node = value.get("node_id").getAsInt();
                    if (findNode(tv.aurora.getAsJsonObject("structure").getAsJsonObject("node"), node, null) == null) {
                        send(ex, 404, member("reason", "no aurora node " + node));
                        return;
                    }
                    JsonObject current = new JsonObject();
                    current.addProperty("node_id", node);
                    current.add("selected_item", value.getAsJsonObject("data").get("selected_item"));
                    tv.aurora.add("current", current);
                    tv.auroraVersion++;
                    reply = new JsonObject();
                    break;
                }
                case "SET /huelamp/lock": {
                    String lockId = str(body, "lockId");
                    if (tv.hueLockId != null && !tv.hueLockId.equals(lockId)) {
                        send(ex, 409, error("LOCKED", "another client holds the lock"));
                        return;
                    }
                    boolean lock = body.has("lock") && body.get("lock").getAsBoolean();
                    String token = lockId.isEmpty() ? new BigInteger(64, TvStandIn.RANDOM).toString(16) : lockId;
                    tv.hueLockId = lock ? token : null;
                    reply = member("lockId", token);
                    break;
                }
                case "/huelamp/identifier": {
                    JsonObject id = new JsonObject();
                    for (String k : new String[] {"username", "password", "clientkey"}) {
                        String value = str(tv.hue, k);
                        id.addProperty(k, value.isEmpty() ? "" : tv.encrypt(value));
                    }
                    reply = id;
                    break;
                }
                case "/huelamp/configuration": reply = tv.hue.get("configuration"); break;
                case "SET /huelamp/configuration": {
                    if (body.has("lockId") && !str(body, "lockId").equals(tv.hueLockId)) {
                        send(ex, 409, error("LOCKED", "the lock is not held by " + str(body, "lockId")));
                        return;
                    }
                    JsonObject config = tv.hue.getAsJsonObject("configuration");
                    for (String k : new String[] {"bridgeId", "brightnessLimit", "lamps"}) {
                        if (body.has(k)) config.add(k, body.get(k));
                    }
                    reply = config;
                    break;
                }
                case "/huelamp/power": reply = member("power", str(tv.hue, "power")); break;
                case "SET /huelamp/power": tv.hue.addProperty("power", str(body, "power")); reply = body; break;
                default:
                    reply = channelDbItem(ex, method, parts, body);
                    if (reply == null) {
                        return;
                    }
            }
            tv.notifyAll();
            reply = reply.deepCopy();
        }
        send(ex, 200, reply);
    }

    // ------------------------------------------------------------------ system and pairing

    private JsonObject system() {
        JsonObject d = tv.data, sys = new JsonObject();
        sys.addProperty("name", tv.name);
        sys.addProperty("menulanguage", str(d, "menuLanguage"));
        sys.addProperty("country", str(d, "country"));
        sys.addProperty("serialnumber_encrypted", tv.encrypt(tv.serial));
        sys.addProperty("model", str(d, "model"));
        sys.addProperty("softwareversion", str(d, "softwareVersion"));
        sys.addProperty("deviceid", str(d, "deviceId"));
        sys.addProperty("nettvversion", str(d, "nettvVersion"));
        sys.addProperty("epgsource", str(d, "epgSource"));
        sys.addProperty("isInLRU", "true");
        sys.addProperty("os_type", str(d.getAsJsonObject("featuring").getAsJsonObject("systemfeatures"), "os_type"));
        JsonObject api = new JsonObject();
        api.addProperty("Major", 6);
        api.addProperty("Minor", 4);
        api.addProperty("Patch", 0);
        sys.add("api_version", api);
        sys.add("featuring", d.get("featuring"));
        return sys;
    }

    private void pairRequest(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject device = body.getAsJsonObject("device");
        String id = str(device, "id");
        if (id.isEmpty()) {
            send(ex, 400, error("INVALID_PARAMETER", "device.id missing"));
            return;
        }
        String fixed = str(tv.data, "pin");
        String pin = fixed.isEmpty() ? TvStandIn.newPin() : fixed;
        String key = new BigInteger(128, TvStandIn.RANDOM).toString(16);
        long timestamp = System.currentTimeMillis() / 1000;
        synchronized (tv) {
            tv.pairSessions.put(id, new String[] {key, Long.toString(timestamp), pin});
            tv.lastPin = pin;
        }
        System.out.println("[tv] pairing request from " + str(device, "device_name") + ": PIN " + pin);
        JsonObject reply = error("SUCCESS", "Authorization required");
        reply.addProperty("auth_key", key);
        reply.addProperty("timestamp", timestamp);
        reply.addProperty("timeout", 60);
        send(ex, 200, reply);
    }

    private void pairGrant(HttpExchange ex, String method, JsonObject body) throws IOException {
        String id = str(body.getAsJsonObject("device"), "id");
        String[] session;
        synchronized (tv) {
            session = tv.pairSessions.get(id);
        }
        if (session == null) {
            send(ex, 200, error("INVALID_PIN", "no pairing request from " + id));
            return;
        }
        if (!authorized(ex, method, new String[] {id, session[0]})) {
            challenge(ex);
            return;
        }
        JsonObject auth = body.getAsJsonObject("auth");
        String pin = str(auth, "pin"), timestamp = str(auth, "auth_timestamp");
        if (!pin.equals(session[2]) || !timestamp.equals(session[1])
                || !tv.signature(timestamp, pin).equals(str(auth, "auth_signature"))) {
            System.out.println("[tv] pairing refused: wrong PIN or signature");
            send(ex, 200, error("INVALID_PIN", "Invalid PIN"));
            return;
        }
        synchronized (tv) {
            tv.pairSessions.remove(id);
            tv.credentials.put(id, session[0]);
        }
        System.out.println("[tv] paired with " + id);
        send(ex, 200, error("SUCCESS", "Paired"));
    }

    private void pairGrantNew(HttpExchange ex, JsonObject body) throws IOException {
        String id = str(body.getAsJsonObject("device"), "id");
        JsonObject auth = body.getAsJsonObject("auth");
        String pin = str(auth, "pin"), timestamp = str(auth, "auth_timestamp");
        // the app sends the QR's PIN as a number (leading zeros lost)
        boolean pinOk = pin.matches("\\d+") && Integer.parseInt(pin) == Integer.parseInt(tv.qrPin);
        if (id.isEmpty() || !pinOk || !tv.signature(timestamp, pin).equals(str(auth, "auth_signature"))) {
            System.out.println("[tv] QR pairing refused: wrong PIN or signature");
            send(ex, 200, error("INVALID_PIN", "Invalid PIN"));
            return;
        }
        String key = new BigInteger(128, TvStandIn.RANDOM).toString(16);
        synchronized (tv) {
            tv.credentials.put(id, key);
        }
        System.out.println("[tv] paired with " + id + " (QR)");
        JsonObject reply = error("SUCCESS", "Paired");
        reply.addProperty("auth_key", key);
        send(ex, 200, reply);
    }

    /**
     * HTTP Digest (qop=auth, MD5) as TVModel/TVDevice/DigestAuthenticator answers it: the user and password of
     * a paired device (or only, when given, the one pair user/password). Any nonce of this realm is taken.
     */
    private boolean authorized(HttpExchange ex, String method, String[] only) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = DIGEST_FIELD.matcher(header.substring(7));
        while (m.find()) {
            f.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String user = f.get("username");
        String password;
        if (only != null) {
            password = only[0].equals(user) ? only[1] : null;
        } else {
            synchronized (tv) {
                password = tv.credentials.get(user);
            }
        }
        if (password == null || !REALM.equals(f.get("realm"))) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(method + ":" + f.get("uri"));
        String expected = md5(ha1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":"
                + f.get("qop") + ":" + ha2);
        return expected.equals(f.get("response"));
    }

    private void challenge(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate",
                "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", qop=\"auth\", algorithm=MD5");
        send(ex, 401, error("UNAUTHORIZED", "Digest authentication required"));
    }

    // ------------------------------------------------------------------ notifychange

    /** Answers with what differs from the state the app posted; waits up to HOLD_MS for a change. */
    private JsonObject notifyChange(JsonObject body, String localIp) throws InterruptedException {
        JsonObject known = body.has("notification") ? body.getAsJsonObject("notification") : new JsonObject();
        long until = System.currentTimeMillis() + HOLD_MS;
        synchronized (tv) {
            JsonObject changes = changes(known, localIp);
            for (long left = HOLD_MS; changes.size() == 0 && tv.on && !closed && left > 0;
                    left = until - System.currentTimeMillis()) {
                tv.wait(left);
                changes = changes(known, localIp);
            }
            return changes.deepCopy();
        }
    }

    private JsonObject changes(JsonObject known, String localIp) {
        JsonObject out = new JsonObject();
        String power = tv.on ? "On" : "Standby";
        if (!power.equals(str(obj(known, "powerstate"), "powerstate"))) {
            out.add("powerstate", member("powerstate", power));
        }
        JsonObject ctx = obj(known, "context");
        for (String level : new String[] {"level1", "level2", "level3", "data"}) {
            if (!str(ctx, level).equals(str(tv.context, level))) {
                out.add("context", tv.context);
                break;
            }
        }
        JsonObject act = obj(known, "activities/tv"), knownChannel = obj(act, "channel"), knownList = obj(act, "channelList");
        JsonObject list = TvStandIn.byId(tv.channelLists, tv.channelListId);
        if (!str(knownChannel, "ccid").equals(Integer.toString(tv.ccid))
                || !str(knownList, "id").equals(tv.channelListId) || !str(knownList, "version").equals(str(list, "version"))) {
            out.add("activities/tv", activity());
        }
        JsonArray devices = new JsonArray();
        JsonObject device = new JsonObject();
        device.addProperty("type", "Wifi");
        device.addProperty("mac", tv.mac);
        device.addProperty("wake-on-lan", "Enabled");
        device.addProperty("ip", localIp);
        devices.add(device);
        if (!devices.equals(known.get("network/devices"))) {
            out.add("network/devices", devices);
        }
        JsonObject text = obj(known, "input/textentry");
        String requested = tv.keyboard ? "requested" : "not requested";
        if (!requested.equals(str(text, "textentry")) || !tv.initialString.equals(str(text, "initialstring"))) {
            JsonObject entry = member("textentry", requested);
            entry.addProperty("initialstring", tv.initialString);
            out.add("input/textentry", entry);
        }
        String epg = str(tv.data, "epgSource");
        if (!epg.equals(str(obj(known, "system/epgsource"), "epgsource"))) {
            out.add("system/epgsource", member("epgsource", epg));
        }
        String nettv = str(tv.data, "nettvVersion");
        if (!nettv.equals(str(known, "system/nettvversion"))) {
            out.addProperty("system/nettvversion", nettv);
        }
        JsonObject db = channelDb();
        if (!db.equals(known.get("channeldb/tv"))) {
            out.add("channeldb/tv", db);
        }
        if (!"1".equals(str(known, "applications/version"))) {
            out.addProperty("applications/version", "1");
        }
        if (tv.component != null && !tv.component.equals(obj(known, "activities/current").get("component"))) {
            out.add("activities/current", member("component", tv.component));
        }
        String menuVersion = Integer.toString(tv.menuVersion);
        if (known.has("menuitems/settings/version")
                && !menuVersion.equals(str(obj(known, "menuitems/settings/version"), "version"))) {
            out.add("menuitems/settings/version", member("version", menuVersion));
        }
        if (!Integer.toString(tv.auroraVersion).equals(str(obj(known, "aurora/settings/value"), "version"))) {
            out.addProperty("aurora/settings/value", Integer.toString(tv.auroraVersion));
        }
        if (!Integer.toString(tv.galleryVersion).equals(str(obj(known, "aurora/settings/gallery_upgrade"), "version"))) {
            out.addProperty("aurora/settings/gallery_upgrade", Integer.toString(tv.galleryVersion));
        }
        if (!tv.aurora.get("isOpen").equals(known.get("aurora/settings/isOpen"))) {
            out.add("aurora/settings/isOpen", tv.aurora.get("isOpen"));
        }
        return out;
    }

    // ------------------------------------------------------------------ remote control

    private JsonObject inputKey(JsonObject body) {
        if (body.has("unicode")) {
            tv.keysReceived.add("unicode:" + str(body, "unicode"));
            return body;
        }
        if (body.has("keys")) {
            StringBuilder digits = new StringBuilder();
            for (JsonElement k : body.getAsJsonArray("keys")) {
                tv.keysReceived.add(k.getAsString());
                if (k.getAsString().matches("Digit\\d")) digits.append(k.getAsString().charAt(5));
            }
            // a number typed on the TV's remote tunes to that preset
            JsonObject list = TvStandIn.byId(tv.channelLists, tv.channelListId);
            for (JsonElement c : list.getAsJsonArray("channels")) {
                if (digits.length() > 0 && str(c.getAsJsonObject(), "preset").equals(digits.toString())) {
                    tv.ccid = c.getAsJsonObject().get("ccid").getAsInt();
                }
            }
            return body;
        }
        String key = str(body, "key");
        tv.keysReceived.add(key);
        JsonArray channels = TvStandIn.byId(tv.channelLists, tv.channelListId).getAsJsonArray("channels");
        int index = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getAsJsonObject().get("ccid").getAsInt() == tv.ccid) index = i;
        }
        int volume = tv.volume.get("current").getAsInt();
        switch (key) {
            case "Standby": tv.setPower(false); break;
            case "ChannelStepUp": tv.ccid = channels.get((index + 1) % channels.size()).getAsJsonObject().get("ccid").getAsInt(); break;
            case "ChannelStepDown":
                tv.ccid = channels.get((index + channels.size() - 1) % channels.size()).getAsJsonObject().get("ccid").getAsInt();
                break;
            case "VolumeUp": tv.volume.addProperty("current", Math.min(volume + 1, tv.volume.get("max").getAsInt())); break;
            case "VolumeDown": tv.volume.addProperty("current", Math.max(volume - 1, tv.volume.get("min").getAsInt())); break;
            case "Mute": tv.volume.addProperty("muted", !tv.volume.get("muted").getAsBoolean()); break;
            default: break;
        }
        return body;
    }

    private JsonObject activity() {
        JsonObject list = TvStandIn.byId(tv.channelLists, tv.channelListId);
        JsonObject ch = TvStandIn.channel(list, tv.ccid);
        JsonObject channel = new JsonObject();
        channel.addProperty("ccid", tv.ccid);
        channel.add("preset", preset(ch));
        channel.addProperty("name", str(ch, "name"));
        JsonObject channelList = new JsonObject();
        channelList.addProperty("id", tv.channelListId);
        channelList.addProperty("version", str(list, "version"));
        JsonObject act = member("channel", channel);
        act.add("channelList", channelList);
        return act;
    }

    // ------------------------------------------------------------------ channel db

    private JsonObject channelDb() {
        JsonObject db = new JsonObject();
        db.add("channelLists", withoutChannels(tv.channelLists));
        db.add("favoriteLists", withoutChannels(tv.favoriteLists));
        return db;
    }

    private static JsonArray withoutChannels(JsonArray lists) {
        JsonArray out = new JsonArray();
        for (JsonElement e : lists) {
            JsonObject copy = e.getAsJsonObject().deepCopy();
            copy.remove("channels");
            out.add(copy);
        }
        return out;
    }

    /** /channeldb/tv/channelLists/<id>, /channeldb/tv/favoriteLists/<id> (GET, PUT), /channeldb/tv/modifyfavourite/<id>. */
    private JsonElement channelDbItem(HttpExchange ex, String method, String[] parts, JsonObject body) throws IOException {
        if (parts.length != 5 || !parts[1].equals("channeldb") || !parts[2].equals("tv")) {
            send(ex, 404, error("NOT_FOUND", "not served: " + method + " " + String.join("/", parts)));
            return null;
        }
        JsonObject list = TvStandIn.byId(parts[3].equals("channelLists") ? tv.channelLists : tv.favoriteLists, parts[4]);
        if (list == null) {
            send(ex, 404, error("NOT_FOUND", "no list " + parts[4]));
            return null;
        }
        if (method.equals("GET") && !parts[3].equals("modifyfavourite")) {
            ex.getResponseHeaders().set("ETag", str(list, "version"));
            if (str(list, "version").equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                send(ex, 304, null);
                return null;
            }
            JsonObject out = list.deepCopy();
            out.remove("channels");
            JsonArray channels = new JsonArray();
            if (parts[3].equals("channelLists")) {
                for (JsonElement c : list.getAsJsonArray("channels")) {
                    JsonObject ch = c.getAsJsonObject().deepCopy();
                    ch.add("preset", preset(ch));
                    channels.add(ch);
                }
                out.add("Channel", channels);
            } else {
                JsonObject parent = TvStandIn.byId(tv.channelLists, str(list, "parentId"));
                for (JsonElement c : list.getAsJsonArray("channels")) {
                    JsonObject ch = new JsonObject();
                    ch.addProperty("ccid", c.getAsInt());
                    ch.add("preset", preset(parent == null ? null : TvStandIn.channel(parent, c.getAsInt())));
                    channels.add(ch);
                }
                out.add("channels", channels);
            }
            return out;
        }
        if (parts[3].equals("channelLists")) {
            send(ex, 405, error("NOT_ALLOWED", "channel lists are read-only"));
            return null;
        }
        JsonArray channels = list.getAsJsonArray("channels");
        if (method.equals("PUT") && parts[3].equals("favoriteLists")) {
            list.add("channels", body.getAsJsonArray("channels"));
        } else if (method.equals("POST") && parts[3].equals("modifyfavourite")) {
            if (body.has("name")) {
                list.addProperty("name", str(body, "name"));
            }
            for (JsonElement c : obj(body, "remove").has("channels") ? obj(body, "remove").getAsJsonArray("channels") : new JsonArray()) {
                channels.remove(new JsonPrimitive(c.getAsInt()));
            }
            for (JsonElement c : obj(body, "add").has("channels") ? obj(body, "add").getAsJsonArray("channels") : new JsonArray()) {
                if (!channels.contains(new JsonPrimitive(c.getAsInt()))) channels.add(c.getAsInt());
            }
        } else {
            send(ex, 405, error("NOT_ALLOWED", method + " " + parts[3]));
            return null;
        }
        TvStandIn.bump(list);
        return new JsonObject();
    }

    /** A channel's preset as the TV's features say: a string with channels:[preset_string], else a number. */
    private JsonElement preset(JsonObject channel) {
        String preset = str(channel, "preset");
        JsonArray features = obj(tv.data.getAsJsonObject("featuring"), "jsonfeatures").getAsJsonArray("channels");
        boolean asString = features != null && features.contains(new JsonPrimitive("preset_string"));
        return asString || !preset.matches("-?\\d+") ? new JsonPrimitive(preset) : new JsonPrimitive(Integer.parseInt(preset));
    }

    // ------------------------------------------------------------------ ambilight, aurora, strings

    private JsonObject ambilightPower() {
        JsonObject power = member("power", str(tv.ambilight, "power"));
        power.addProperty("powerstate", str(tv.ambilight, "power"));
        return power;
    }

    /** Per the topology, every pixel of each side in the lounge colour's brightness as grey. */
    private JsonObject pixels() {
        JsonObject topology = tv.ambilight.getAsJsonObject("topology");
        int level = obj(obj(tv.ambilight, "lounge"), "color").has("brightness")
                ? obj(obj(tv.ambilight, "lounge"), "color").get("brightness").getAsInt() : 0;
        JsonObject layers = new JsonObject();
        for (int layer = 1; layer <= topology.get("layers").getAsInt(); layer++) {
            JsonObject sides = new JsonObject();
            for (String side : new String[] {"left", "top", "right", "bottom"}) {
                JsonObject pixels = new JsonObject();
                for (int i = 0; i < topology.get(side).getAsInt(); i++) {
                    JsonObject rgb = new JsonObject();
                    rgb.addProperty("r", level);
                    rgb.addProperty("g", level);
                    rgb.addProperty("b", level);
                    pixels.add(Integer.toString(i), rgb);
                }
                sides.add(side, pixels);
            }
            layers.add("layer" + layer, sides);
        }
        return layers;
    }

    private JsonObject menuCurrent(JsonObject body) {
        JsonArray values = new JsonArray();
        for (JsonElement n : body.getAsJsonArray("nodes")) {
            JsonObject value = tv.menuCurrent.get(n.getAsJsonObject().get("nodeid").getAsInt());
            if (value != null) {
                values.add(member("value", value));
            }
        }
        JsonObject reply = member("version", Integer.toString(tv.menuVersion));
        reply.add("values", values);
        return reply;
    }

    private JsonObject auroraCurrent() {
        JsonObject current = tv.aurora.getAsJsonObject("current");
        JsonObject value = new JsonObject();
        value.add("node_id", current.get("node_id"));
        value.add("data", member("selected_item", current.get("selected_item")));
        return value;
    }

    private JsonObject strings(JsonObject body) {
        JsonObject known = tv.data.getAsJsonObject("strings");
        JsonArray translations = new JsonArray();
        for (JsonElement s : body.getAsJsonArray("strings")) {
            String id = str(s.getAsJsonObject(), "string_id");
            if (known.has(id)) {
                JsonObject t = member("string_id", id);
                t.add("string_translation", known.get(id));
                translations.add(t);
            }
        }
        JsonObject reply = member("locale", body.get("locale"));
        reply.add("translations", translations);
        return reply;
    }

    /** The node with this node_id (or, when id < 0, this context) in a menu tree. */
    static JsonObject findNode(JsonObject node, int id, String context) {
        if (id >= 0 ? node.has("node_id") && node.get("node_id").getAsInt() == id : context.equals(str(node, "context"))) {
            return node;
        }
        JsonArray children = obj(node, "data").getAsJsonArray("nodes");
        for (int i = 0; children != null && i < children.size(); i++) {
            JsonObject found = findNode(children.get(i).getAsJsonObject(), id, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ JSON and HTTP helpers

    private static JsonObject values(JsonElement value) {
        JsonArray values = new JsonArray();
        values.add(member("value", value));
        return member("values", values);
    }

    private static JsonObject member(String name, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(name, (JsonElement) value);
        } else {
            o.addProperty(name, (String) value);
        }
        return o;
    }

    private static JsonObject obj(JsonObject o, String member) {
        JsonElement e = o == null ? null : o.get(member);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject error(String id, String text) {
        JsonObject e = member("error_id", id);
        e.addProperty("error_text", text);
        return e;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every reply has a body (4xx/5xx too: the app's client needs one); 304 has none. */
    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        if (code == 304) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        byte[] bytes = (body == null ? JsonNull.INSTANCE : body).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
