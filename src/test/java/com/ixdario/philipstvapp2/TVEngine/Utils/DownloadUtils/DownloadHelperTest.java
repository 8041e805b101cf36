package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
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
}
