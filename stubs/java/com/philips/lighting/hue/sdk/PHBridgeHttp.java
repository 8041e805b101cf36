// Part of the stand-in for the Hue Java SDK (the SDK is not served by any registry): one request to a bridge's
// local REST API (v1, JSON over HTTP), shared by the SDK's classes. The bridge's port is the Java system property
// hue.bridge.port (default 80, a bridge's own port).
package com.philips.lighting.hue.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class PHBridgeHttp {
    private static final int TIMEOUT_MS = 3000;

    private PHBridgeHttp() {
    }

    /** Sends method path (and body, if any) to the bridge at ip and returns its JSON answer. */
    public static JsonElement request(String method, String ip, String path, JsonElement body) throws IOException {
        URL url = new URL("http://" + ip + ":" + System.getProperty("hue.bridge.port", "80") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " without body from " + url);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            return JsonParser.parseString(text.toString(StandardCharsets.UTF_8.name()));
        } catch (JsonParseException e) {
            throw new IOException("not a JSON answer from " + url, e);
        } finally {
            connection.disconnect();
        }
    }
}
