/*
 * Stand-in for the app's cloud service (the sign-on, feedback and log-switch API of TVEngine/Engine/ServerApi and the
 * S3 bucket LogSys/LogFileUpload uploads to). A small HTTP server on 127.0.0.1; no real service is reached and no real
 * credential is used.
 *   POST /signon?token=temptoken   issues a new token: {"statusCode":200,"body":"{\"Authtoken\":\"<token>\"}"}
 *   POST /savefeedbackratingstvapp  needs "Authorization: Bearer <issued token>"; stores the feedback (in memory and,
 *                                   with -Dcloud.feedback.file=<path>, one JSON line appended to that file)
 *   POST /isloggingenabled          needs the Bearer token; answers from the setting cloud.logging, no envelope:
 *                                   {"isEnabledLogging":..,"appVersionNumbersEnableLogging":[..]}
 *   PUT  /<bucket>/<key>            S3 single-part upload, path-style, as aws-android-sdk-s3's TransferUtility sends it:
 *                                   AWS Signature V4 checked with cloud.s3.access/cloud.s3.secret, aws-chunked payload
 *                                   decoded, Content-MD5 checked; the object is stored under bucket/key, ETag = its MD5
 * An envelope call with a missing or unknown token gets {"statusCode":401,..}; the log switch gets HTTP 401.
 * Settings (system properties): cloud.port (default 8099, for main); cloud.logging = comma list of app versions with
 * logging on (empty = off); cloud.s3.access, cloud.s3.secret = made-up upload credentials; cloud.feedback.file.
 * Start: java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/servers/cloud/CloudServer.java
 */
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    private static final Gson GSON = new Gson();
    private static final Pattern AUTH = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

    private final int requestedPort;
    private HttpServer server;
    private final String access = System.getProperty("cloud.s3.access", "STANDINACCESSKEY");
    private final String secret = System.getProperty("cloud.s3.secret", "standinsecretkey");
    private final String feedbackFile = System.getProperty("cloud.feedback.file");
    private volatile boolean loggingEnabled;
    private volatile List<String> loggingVersions = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> issued = new CopyOnWriteArrayList<>();
    private final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private boolean log;

    /** port 0 = any free port. */
    public CloudServer(int port) {
        requestedPort = port;
        String versions = System.getProperty("cloud.logging", "").trim();
        if (!versions.isEmpty()) setLogging(true, versions.split(","));
    }

    public CloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** For the app's settings base_url and log_base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** For the app's setting s3_endpoint. */
    public String s3Endpoint() {
        return "http://127.0.0.1:" + port();
    }

    /** For the app's setting s3_credentials: access key and secret joined by "-", as the app splits them. */
    public String credentials() {
        return access + "-" + secret;
    }

    /** The log switch: on for the listed app versions. */
    public void setLogging(boolean enabled, String... versions) {
        loggingEnabled = enabled;
        loggingVersions = new ArrayList<>(Arrays.asList(versions));
    }

    public List<String> issuedTokens() {
        return Collections.unmodifiableList(issued);
    }

    public List<JsonObject> feedbacks() {
        return Collections.unmodifiableList(feedbacks);
    }

    /** Stored objects by "bucket/key". */
    public Map<String, byte[]> objects() {
        return Collections.unmodifiableMap(objects);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("PUT")) {
                putObject(ex, path, body);
            } else if (!method.equals("POST")) {
                send(ex, 405, "text/plain", "method not allowed");
            } else if (path.equals("/signon")) {
                if (!"token=temptoken".equals(ex.getRequestURI().getRawQuery())) {
                    envelope(ex, 401, "invalid sign-on token");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                issued.add(token);
                log("sign-on: token " + token);
                JsonObject auth = new JsonObject();
                auth.addProperty("Authtoken", token);
                envelope(ex, 200, GSON.toJson(auth));
            } else if (path.equals("/savefeedbackratingstvapp")) {
                if (!authorized(ex)) {
                    envelope(ex, 401, "Unauthorized");
                    return;
                }
                JsonObject feedback = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                if (feedback == null || !feedback.has("feedbackComment")) {
                    envelope(ex, 400, "feedbackComment missing");
                    return;
                }
                feedbacks.add(feedback);
                log("feedback stored: " + feedback);
                if (feedbackFile != null) {
                    try (Writer w = new FileWriter(feedbackFile, StandardCharsets.UTF_8, true)) {
                        w.write(GSON.toJson(feedback) + "\n");
                    }
                }
                envelope(ex, 200, "saved");
            } else if (path.equals("/isloggingenabled")) {
                if (!authorized(ex)) {
                    send(ex, 401, "text/plain", "Unauthorized");
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("isEnabledLogging", loggingEnabled);
                answer.add("appVersionNumbersEnableLogging", GSON.toJsonTree(loggingVersions));
                log("log switch asked: " + answer);
                send(ex, 200, "application/json", GSON.toJson(answer));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7));
    }

    private void envelope(HttpExchange ex, int statusCode, String body) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("statusCode", statusCode);
        envelope.addProperty("body", body);
        send(ex, 200, "application/json", GSON.toJson(envelope));
    }

    private void putObject(HttpExchange ex, String path, byte[] body) throws Exception {
        int slash = path.indexOf('/', 1);
        if (slash < 0 || slash == path.length() - 1) {
            s3Error(ex, 400, "InvalidRequest", "path-style /bucket/key expected");
            return;
        }
        // Any well-formed Signature V4 header with the configured access key is accepted. Unlike
        // S3, the x-amz-date time is never compared with the server clock, where S3 refuses a
        // request too far off. The bucket also need not exist, where S3 answers NoSuchBucket.
        Matcher auth = AUTH.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (!auth.matches() || !auth.group(1).equals(access)) {
            s3Error(ex, 403, "InvalidAccessKeyId", "unknown access key");
            return;
        }
        String scope = auth.group(2);
        String[] scopeParts = scope.split("/");
        String amzDate = ex.getRequestHeaders().getFirst("x-amz-date");
        String payloadHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n').append(path).append('\n');
        canonical.append(canonicalQuery(ex.getRequestURI().getRawQuery())).append('\n');
        for (String name : auth.group(3).split(";")) {
            String value = String.valueOf(ex.getRequestHeaders().getFirst(name));
            canonical.append(name).append(':').append(value.trim().replaceAll(" +", " ")).append('\n');
        }
        // When x-amz-content-sha256 is missing, the hash of the received body is signed in its
        // place, whereas S3 requires that header for Signature V4. The declared hash is also never
        // compared with the body, while S3 refuses a payload that does not match it.
        canonical.append('\n').append(auth.group(3)).append('\n')
                .append(payloadHash != null ? payloadHash : hex(sha256(body)));
        String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 4; i++) key = hmac(key, scopeParts[i]);
        if (!hex(hmac(key, toSign)).equals(auth.group(4))) {
            s3Error(ex, 403, "SignatureDoesNotMatch", "signature does not match");
            return;
        }
        byte[] data = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(payloadHash) ? unchunk(body) : body;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        String contentMd5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
            s3Error(ex, 400, "BadDigest", "Content-MD5 does not match");
            return;
        }
        String name = URLDecoder.decode(path.substring(1), StandardCharsets.UTF_8);
        objects.put(name, data);
        log("object stored: " + name + " (" + data.length + " bytes)");
        ex.getResponseHeaders().add("ETag", "\"" + hex(md5) + "\"");
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private void log(String line) {
        if (log) System.out.println(line);
    }

    private static String canonicalQuery(String rawQuery) {
        if (rawQuery == null || rawQuery.isEmpty()) return "";
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            // A repeated query name keeps only its last value in this map, while Signature V4
            // keeps every pair and orders pairs with the same name by value.
            sorted.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        StringBuilder out = new StringBuilder();
        sorted.forEach((k, v) -> out.append(out.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return out.toString();
    }

    /** aws-chunked: "<hex size>;chunk-signature=<sig>\r\n<data>\r\n" ... ending with a chunk of size 0. */
    private static byte[] unchunk(byte[] body) {
        // Each chunk's chunk-signature is skipped unread, so a body whose chunk signatures are
        // wrong is still stored here. S3 checks each chunk signature against the one before it and
        // refuses such a body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') lineEnd++;
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.substring(0, header.indexOf(';')), 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message) throws IOException {
        send(ex, status, "application/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                        + "</Message></Error>");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(Integer.parseInt(System.getProperty("cloud.port", "8099")));
        server.log = true;
        server.start();
        System.out.println("cloud stand-in on " + server.baseUrl() + " (logging "
                + (server.loggingEnabled ? "on for " + server.loggingVersions : "off") + ")");
        System.out.println("app settings (share_date): base_url, log_base_url = " + server.baseUrl()
                + "  s3_endpoint = " + server.s3Endpoint() + "  s3_credentials = " + server.credentials());
    }
}
