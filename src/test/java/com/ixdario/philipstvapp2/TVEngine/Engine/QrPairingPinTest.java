/*
 * Starts a local HTTP server that answers as the TV, boots the SDK and its AppEngine service under
 * Robolectric, pairs with the PIN "0123", and checks the body the app posts to /pair/grant_new.
 * The server's system reply carries a serial encrypted with the same AES key and IV the app
 * decrypts with, so the app can read the TV and go on to pairing. Every other path gets a SUCCESS
 * reply with an auth key. The test thread pumps the main looper until the grant body arrives or
 * about ten seconds pass.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * QR pairing: the PIN read from the QR code reaches /pair/grant_new as the same text, leading
 * zero included.
 */
@RunWith(RobolectricTestRunner.class)
public class QrPairingPinTest {

    @Test
    public void qrPinKeepsItsLeadingZero() throws Exception {
        // The key file path comes from the pta.keys system property, else a path relative to the
        // working directory; a missing file throws and fails the test.
        Properties keys = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("pta.keys", "stubs/keys.properties"))) {
            keys.load(in);
        }
        // Encrypts the serial the way AppUtils.decryptJsonResponse decrypts it:
        // AES/CBC/PKCS5Padding with the UTF-8 bytes of aes.key and aes.iv, then Base64 of the
        // ciphertext.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getProperty("aes.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keys.getProperty("aes.iv").getBytes(StandardCharsets.UTF_8)));
        String serial = Base64.getEncoder().encodeToString(cipher.doFinal("SN-QR".getBytes(StandardCharsets.UTF_8)));
        // A one-element array lets the handler lambda, which runs on the server's own thread, hand
        // the body back; it stays null until grant_new is called.
        final String[] grant = {null};
        // the TV's /system and /pair/grant_new; the body of grant_new is kept
        HttpServer tv = HttpServer.create(new InetSocketAddress("127.0.0.77", 1925), 0);
        tv.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "{\"error_id\":\"SUCCESS\",\"auth_key\":\"k\"}";
            // Both paths get the full system reply, with API major 6 and digest_auth_pairing, so
            // the app takes the digest pairing path.
            if (path.endsWith("/system") || path.endsWith("/serialnumber_encrypted")) {
                reply = "{\"name\":\"TV\",\"serialnumber_encrypted\":\"" + serial + "\",\"api_version\":{\"Major\":6,\"Minor\":0,\"Patch\":0},"
                        + "\"featuring\":{\"jsonfeatures\":{},\"systemfeatures\":{\"pairing_type\":\"digest_auth_pairing\"}}}";
            } else if (path.endsWith("/pair/grant_new")) {
                grant[0] = body;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 reply, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        tv.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PTASdk.getInstance().setPTAContext(app);
            Robolectric.buildService(AppEngine.class).create().bind();
            PTASdk.getInstance().PTASdkInit();
            // The PIN goes in as text with its leading zero; if it were turned into a number on
            // the way, the body would carry 123 and the assertion would fail. Both callbacks are
            // empty because the result is read on the server side.
            PTASdk.getInstance().pairTVWithPin("127.0.0.77", "0123", new ResultCallback() {
                @Override public void onSuccess(String s) { }
                @Override public void onError(String e) { }
            });
            // Each pass runs queued main-looper tasks, then sleeps 50 ms; 200 passes give about 10
            // s before the loop stops and the assertion reports the null.
            for (int i = 0; i < 200 && grant[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // stop(0) closes the port without waiting, and sits in finally so the port is freed
            // even when pairing throws.
            tv.stop(0);
        }
        // The message is the received body, or "null", so a failure shows what was posted; the
        // check wants the PIN as a JSON string, zero included.
        assertTrue(String.valueOf(grant[0]), grant[0] != null && grant[0].contains("\"pin\":\"0123\""));
    }
}
