// Stand-in for a TV (a device): its JSON API (API version 6, plain HTTP, port 1925, HTTP Digest on paired calls),
// its pairing (the PIN goes to standard output; the QR payload is printed and can be written as the image the
// camera stand-in films), the notifychange long-poll, a Wake-on-LAN listener (UDP), the voice socket (TLS, port
// 58012) and, best effort, mDNS _philipstv_rpc._tcp. Name, serial number, MAC, channels, favourite lists,
// ambilight/aurora/hue settings come from a data file (default stubs/servers/tv/tv-data.json); the state lives in
// memory and changes when the app asks. Key material comes from the shared made-up file named by the system
// property pta.keys (stubs/keys.properties).
// In standby the JSON API stops listening (the TV is off the network) until a magic packet with its MAC arrives.
//
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=tv.TvStandIn
//        [-Dexec.args="[data.json] [--host 127.0.0.1] [--port 1925] [--wol-port 9] [--voice-port 58012]
//                      [--no-mdns] [--qr-image file.pgm]"]
// Standard input takes: standby | on | channel <ccid> | keyboard [initial text] | qr
package tv;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TvStandIn {
    public static final int HTTP_PORT = 1925;
    public static final int VOICE_PORT = 58012;
    static final SecureRandom RANDOM = new SecureRandom();

    final String host;
    final int port;
    final int wolPort;
    final int voicePort;
    private final boolean mdns;
    private final Properties keys = new Properties();

    // What the data file gives; the JsonObjects below are changed in place.
    final JsonObject data;
    final String name, serial, mac;
    final JsonArray channelLists, favoriteLists;
    final JsonObject ambilight, aurora, hue, volume;
    final Map<Integer, JsonObject> menuCurrent = new LinkedHashMap<>();

    // State the app changes (guarded by this; notifyAll() after each change wakes the notifychange long-poll).
    volatile boolean on;
    JsonObject context;
    int ccid;
    String channelListId;
    boolean keyboard;
    String initialString = "";
    String textEntered;
    JsonObject component;
    int menuVersion = 1, auroraVersion = 1, galleryVersion = 1;
    String hueLockId;
    String alexaState;
    final List<String> keysReceived = new ArrayList<>();
    final List<JsonObject> launches = new ArrayList<>();
    final List<String> requests = new ArrayList<>();
    final ByteArrayOutputStream voice = new ByteArrayOutputStream();

    // Pairing: device id -> {auth_key, timestamp, pin} of an open /pair/request; Digest user -> password.
    final Map<String, String[]> pairSessions = new HashMap<>();
    final Map<String, String> credentials = new HashMap<>();
    String lastPin;
    final String qrPin;

    private TvHttp http;
    private TvLinks links;

    TvStandIn(Path dataFile, String host, int port, int wolPort, int voicePort, boolean mdns) throws IOException {
        this.host = host;
        this.port = port;
        this.wolPort = wolPort;
        this.voicePort = voicePort;
        this.mdns = mdns;
        String keyFile = System.getProperty("pta.keys", "stubs/keys.properties");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in);
        }
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        name = str(data, "name");
        serial = str(data, "serialNumber");
        mac = str(data, "mac");
        channelLists = data.getAsJsonArray("channelLists");
        favoriteLists = data.getAsJsonArray("favoriteLists");
        ambilight = data.getAsJsonObject("ambilight");
        aurora = data.getAsJsonObject("aurora");
        hue = data.getAsJsonObject("hue");
        volume = data.getAsJsonObject("volume");
        for (JsonElement value : ambilight.getAsJsonArray("menuCurrent")) {
            menuCurrent.put(value.getAsJsonObject().get("Nodeid").getAsInt(), value.getAsJsonObject());
        }
        on = "On".equalsIgnoreCase(str(data, "power"));
        context = data.getAsJsonObject("context");
        JsonObject current = data.getAsJsonObject("currentChannel");
        ccid = current.get("ccid").getAsInt();
        channelListId = current.get("channelList").getAsString();
        if (!isPinPairing()) {
            credentials.put("1", keys.getProperty("auth.password", "").trim());
        }
        String fixed = str(data, "pin");
        qrPin = fixed.isEmpty() ? newPin() : fixed;
    }

    /** Starts a TV from dataFile on 127.0.0.1:1925, voice on 58012, Wake-on-LAN on pta.wol.port (9), no mDNS. */
    public static TvStandIn start(Path dataFile) throws IOException {
        return start(dataFile, "127.0.0.1", HTTP_PORT, Integer.getInteger("pta.wol.port", 9), VOICE_PORT, false);
    }

    public static TvStandIn start(Path dataFile, String host, int port, int wolPort, int voicePort, boolean mdns)
            throws IOException {
        TvStandIn tv = new TvStandIn(dataFile, host, port, wolPort, voicePort, mdns);
        tv.http = new TvHttp(tv);
        tv.links = new TvLinks(tv);
        if (tv.on) {
            tv.http.open();
        }
        tv.links.open(mdns);
        return tv;
    }

    public void stop() {
        http.close();
        links.close();
        synchronized (this) {
            notifyAll();
        }
    }

    // ------------------------------------------------------------------ state for tests

    /** "METHOD /path" of every request received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** RC keys received on /input/key, in order ("unicode:x" for a unicode request). */
    public synchronized List<String> keys() {
        return new ArrayList<>(keysReceived);
    }

    public synchronized boolean isOn() {
        return on;
    }

    /** Turns the TV on (JSON API listening) or to standby (JSON API off, Wake-on-LAN still listening). */
    public void setPower(boolean power) {
        synchronized (this) {
            if (on == power) {
                return;
            }
            on = power;
            notifyAll();
        }
        System.out.println("[tv] power " + (power ? "On" : "Standby"));
        if (power) {
            http.open();
        } else {
            http.closeSoon();
        }
    }

    public synchronized int currentChannel() {
        return ccid;
    }

    public synchronized String currentChannelList() {
        return channelListId;
    }

    /** Switches channel on the TV's side (as its own remote would); false if no list holds ccid. */
    public synchronized boolean switchChannel(int newCcid) {
        JsonObject list = listOf(newCcid);
        if (list == null) {
            return false;
        }
        ccid = newCcid;
        channelListId = list.get("id").getAsString();
        notifyAll();
        return true;
    }

    /** The ccids of a favourite list in order, null if there is no such list. */
    public synchronized List<Integer> favoriteChannels(String listId) {
        JsonObject fav = byId(favoriteLists, listId);
        if (fav == null) {
            return null;
        }
        List<Integer> ccids = new ArrayList<>();
        fav.getAsJsonArray("channels").forEach(c -> ccids.add(c.getAsInt()));
        return ccids;
    }

    public synchronized String favoriteListName(String listId) {
        JsonObject fav = byId(favoriteLists, listId);
        return fav == null ? null : str(fav, "name");
    }

    /** The last text the app entered (/input/textentry currentstring). */
    public synchronized String textEntered() {
        return textEntered;
    }

    public synchronized boolean keyboardShown() {
        return keyboard;
    }

    /** The TV asks for text (a text field got the focus): notifychange reports input/textentry "requested". */
    public synchronized void requestTextEntry(String initial) {
        keyboard = true;
        initialString = initial == null ? "" : initial;
        notifyAll();
    }

    /** Context of the active ambilight style (e.g. ambilight_follow_video, ambilight_off). */
    public synchronized String ambilightStyle() {
        JsonObject style = menuValue("ambilight_style");
        if (style == null || !style.getAsJsonObject("data").has("activenode_id")) {
            return null;
        }
        JsonObject node = TvHttp.findNode(ambilight.getAsJsonObject("menuStructure").getAsJsonObject("node"),
                style.getAsJsonObject("data").get("activenode_id").getAsInt(), null);
        return node == null ? null : str(node, "context");
    }

    /** Current value ({"Nodeid",..,"data":{..}}) of the menu node with this context, null if none. */
    public synchronized JsonObject menuValue(String nodeContext) {
        JsonObject node = TvHttp.findNode(ambilight.getAsJsonObject("menuStructure").getAsJsonObject("node"), -1,
                nodeContext);
        return node == null ? null : menuCurrent.get(node.get("node_id").getAsInt());
    }

    /** /ambilight/currentconfiguration as last set. */
    public synchronized JsonObject ambilightConfiguration() {
        return ambilight.getAsJsonObject("currentConfiguration").deepCopy();
    }

    /** /ambilight/mode "current" (internal, expert, lounge ...). */
    public synchronized String ambilightMode() {
        return str(ambilight, "mode");
    }

    /** /ambilight/power: "On" or "Off". */
    public synchronized String ambilightPower() {
        return str(ambilight, "power");
    }

    /** Aurora's current item: {"node_id":n,"selected_item":m}. */
    public synchronized JsonObject auroraCurrent() {
        return aurora.getAsJsonObject("current").deepCopy();
    }

    /** The TV's Ambilight+Hue state: {"power","lockId","configuration":{bridgeId, brightnessLimit, lamps}}. */
    public synchronized JsonObject hueState() {
        JsonObject state = new JsonObject();
        state.addProperty("power", str(hue, "power"));
        state.addProperty("lockId", hueLockId);
        state.add("configuration", hue.getAsJsonObject("configuration").deepCopy());
        return state;
    }

    /** Bodies of /activities/launch requests, in order. */
    public synchronized List<JsonObject> launches() {
        return new ArrayList<>(launches);
    }

    /** {"current","min","max","muted"}. */
    public synchronized JsonObject volume() {
        return volume.deepCopy();
    }

    /** Audio bytes received on the voice socket (the "hello" heartbeats taken out). */
    public synchronized byte[] voiceBytes() {
        return TvLinks.withoutHeartbeats(voice.toByteArray());
    }

    /** The PIN shown for the last /pair/request (null before any). */
    public synchronized String pin() {
        return lastPin;
    }

    /** Digest users the TV accepts (paired device ids; "1" for an automatic-pairing TV). */
    public synchronized List<String> pairedUsers() {
        return new ArrayList<>(credentials.keySet());
    }

    /** The PIN carried by the QR code (checked by /pair/grant_new). */
    public String qrPin() {
        return qrPin;
    }

    /** The text of the pairing QR code the TV shows: "...?data=<encrypted JSON>" (QRScanActivity's format). */
    public String qrText() {
        return "ptapair://pair?data=" + qrPayload();
    }

    /** The same payload as a deep link ("...==<encrypted JSON>", HomeActivity's format). */
    public String deepLink() {
        return "ptapair://pair?data==" + qrPayload();
    }

    /** AES of {"ip","pin","ssid","tv_network_name","serial_number"} as the app decrypts it. */
    public String qrPayload() {
        JsonObject qr = new JsonObject();
        qr.addProperty("ip", address());
        qr.addProperty("pin", qrPin);
        qr.addProperty("ssid", str(data, "ssid"));
        qr.addProperty("tv_network_name", name);
        qr.addProperty("serial_number", serial);
        return encrypt(qr.toString());
    }

    // ------------------------------------------------------------------ helpers shared with TvHttp / TvLinks

    /** The address the phone reaches the TV at. */
    String address() {
        return "0.0.0.0".equals(host) ? "127.0.0.1" : host;
    }

    boolean isPinPairing() {
        JsonObject sys = data.getAsJsonObject("featuring").getAsJsonObject("systemfeatures");
        return sys != null && "digest_auth_pairing".equalsIgnoreCase(str(sys, "pairing_type"));
    }

    /** Base64(AES/CBC/PKCS5Padding(text)) with aes.key / aes.iv, the scheme of AppUtils.decryptJsonResponse. */
    String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key("aes.key"), "AES"), new IvParameterSpec(key("aes.iv")));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt: " + e, e);
        }
    }

    /** Base64(HMAC-SHA1(hmac.key, data + pin)), the scheme of AppUtils.getHMACSHA1. */
    String signature(String signedData, String pin) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(key("hmac.key"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(hmac.doFinal((signedData + pin).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign: " + e, e);
        }
    }

    private byte[] key(String entry) {
        return keys.getProperty(entry, "").trim().getBytes(StandardCharsets.UTF_8);
    }

    static String newPin() {
        return Integer.toString(1000 + RANDOM.nextInt(9000));
    }

    static String str(JsonObject o, String member) {
        JsonElement e = o == null ? null : o.get(member);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The channel list holding ccid, the current list first. */
    JsonObject listOf(int wanted) {
        JsonObject current = byId(channelLists, channelListId);
        if (current != null && channel(current, wanted) != null) {
            return current;
        }
        for (JsonElement list : channelLists) {
            if (channel(list.getAsJsonObject(), wanted) != null) {
                return list.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject channel(JsonObject list, int wanted) {
        for (JsonElement c : list.getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("ccid").getAsInt() == wanted) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    static void bump(JsonObject versioned) {
        String version = str(versioned, "version");
        versioned.addProperty("version", Integer.toString(version.matches("\\d+") ? Integer.parseInt(version) + 1 : 1));
    }

    // ------------------------------------------------------------------ command line

    public static void main(String[] args) throws IOException {
        String dataFile = "stubs/servers/tv/tv-data.json", host = "127.0.0.1", qrImage = null;
        int port = HTTP_PORT, wolPort = Integer.getInteger("pta.wol.port", 9), voicePort = VOICE_PORT;
        boolean mdns = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host": host = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--wol-port": wolPort = Integer.parseInt(args[++i]); break;
                case "--voice-port": voicePort = Integer.parseInt(args[++i]); break;
                case "--no-mdns": mdns = false; break;
                case "--qr-image": qrImage = args[++i]; break;
                default: dataFile = args[i];
            }
        }
        TvStandIn tv = start(Paths.get(dataFile), host, port, wolPort, voicePort, mdns);
        System.out.println("[tv] " + tv.name + " (" + tv.serial + ", MAC " + tv.mac + ") on http://" + host + ":" + port
                + ", Wake-on-LAN udp " + wolPort + ", voice tls " + voicePort + (tv.isOn() ? "" : ", in standby"));
        tv.printQr(qrImage);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            switch (words[0]) {
                case "standby": tv.setPower(false); break;
                case "on": tv.setPower(true); break;
                case "channel": System.out.println("[tv] " + tv.switchChannel(Integer.parseInt(words[1]))); break;
                case "keyboard": tv.requestTextEntry(words.length > 1 ? words[1] : ""); break;
                case "qr": tv.printQr(qrImage); break;
                default: if (!words[0].isEmpty()) System.out.println("[tv] commands: standby on channel keyboard qr");
            }
        }
        try {
            new java.util.concurrent.CountDownLatch(1).await(); // no more input: keep serving
        } catch (InterruptedException e) {
            tv.stop();
        }
    }

    private void printQr(String image) throws IOException {
        System.out.println("[tv] QR PIN: " + qrPin);
        System.out.println("[tv] QR text: " + qrText());
        System.out.println("[tv] deep link: " + deepLink());
        if (image != null) {
            System.out.println("[tv] QR image: " + camera.QrImage.write(qrText(), new File(image)).getAbsolutePath());
        }
    }
}
