/*
 * Runs DownloadHelper.downloader against a local JDK HttpServer on a free port and checks two
 * paths: an error status with no body reaches the callback's onError with its code, and a 200
 * reply carrying an X-Object-Meta-Location header is followed to the URL it names, whose body goes
 * to onResponseReceived. The assertions run right after downloader returns, so both tests rely on
 * it calling back before it returns.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A TV without /system answers 404, often with no body: the status must reach the caller, since
 * SystemInfoService falls back to /1, /5 and /6/system only on 404/403.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {

    @Test
    public void errorStatusWithEmptyBodyReachesTheCaller() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer to send no body, so the client sees a 404 with
            // nothing to read.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Stays 0 if onError is never called, which no real status code can be.
        final int[] error = {0};
        try {
            DownloadHelper.downloader("http://127.0.0.1:" + server.getAddress().getPort() + "/system",
                    new DownloadRequestInfo.DownloadResponseCb() {
                        @Override public void onError(int code, String message) { error[0] = code; }
                        @Override public void onConnect(HttpURLConnection connection) { }
                        @Override public void onDisconnect(HttpURLConnection connection) { }
                        @Override public void onResponseReceived(InputStream stream, DownloadResponseInfo info) { }
                        @Override public void dataNotChanged(String etag, Map<String, List<String>> headers) { }
                    });
        } finally {
            server.stop(0);
        }
        assertEquals(404, error[0]);
    }

    @Test
    public void locationMetaHeaderIsFollowedToItsTarget() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port can be read before start because create already binds the socket.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/object", exchange -> {
            // Points to a second context on the same server; this first reply has no body, so
            // "stored" can only come from following the header.
            exchange.getResponseHeaders().add("X-Object-Meta-Location", base + "/stored/object");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/stored/object", exchange -> {
            byte[] body = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final String[] received = {null};
        int status;
        try {
            // downloader returns the final status; only onResponseReceived is overridden here.
            status = DownloadHelper.downloader(base + "/object", new DownloadRequestInfo.SimpleDownloadResponseCb() {
                @Override
                public void onResponseReceived(InputStream stream, DownloadResponseInfo info) {
                    try {
                        received[0] = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        // An IOException is kept as its text, so the assertion shows it rather
                        // than a bare null.
                        received[0] = e.toString();
                    }
                }
            });
        } finally {
            server.stop(0);
        }
        // 200 together with "stored" shows the status and body are those of the followed target.
        assertEquals(200, status);
        assertEquals("stored", received[0]);
    }
}
