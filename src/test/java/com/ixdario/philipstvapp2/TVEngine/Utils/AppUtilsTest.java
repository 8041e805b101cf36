/*
 * Checks AppUtils helpers against values computed here with the JDK: AES decryption of Base64 text
 * with the key and IV from the shared properties file, the pairing HMAC-SHA1 signature, JSON
 * parsing that accepts an array reply, and IPv4 and IPv6 address checks. keys() takes the
 * properties file path from the pta.keys system property.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The crypto contract the TV stand-in shares (stubs/keys.properties through PtaCore), the JSON
 * unwrapping the Hue bridge reply needs, and the IP checks of "find TV by IP".
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Loaded again on each call; a missing file throws FileNotFoundException and fails the test.
     */
    private static Properties keys() throws Exception {
        Properties keys = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("pta.keys", "stubs/keys.properties"))) {
            keys.load(in);
        }
        return keys;
    }

    @Test
    public void decryptsWhatTheTvEncryptsAndRejectsOtherText() throws Exception {
        Properties keys = keys();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(keys.getProperty("aes.key").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(keys.getProperty("aes.iv").getBytes(StandardCharsets.UTF_8)));
        // Base64 of the ciphertext, the form decryptJsonResponse takes.
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("SN-0042".getBytes(StandardCharsets.UTF_8)));

        assertEquals("SN-0042", AppUtils.decryptJsonResponse(encrypted));
        // the QR screen stays put on null
        assertNull(AppUtils.decryptJsonResponse("not encrypted"));
    }

    @Test
    public void pairingSignatureIsHmacSha1OfTimestampAndPin() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keys().getProperty("hmac.key").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The message is the timestamp directly followed by the PIN, "1700000000" + "0123" =
        // "17000000000123", with no separator; the digest is then Base64 encoded.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal("17000000000123".getBytes(StandardCharsets.UTF_8)));

        assertEquals(expected, AppUtils.getHMACSHA1("1700000000", "0123"));
    }

    @Test
    public void jsonReplyAsArrayGivesItsFirstObject() throws Exception {
        // An array reply yields its first object, while a plain object comes back as itself.
        JSONObject reply = AppUtils.getJsonObjectThrows("[{\"success\":{\"username\":\"u1\"}}]");
        assertEquals("u1", reply.getJSONObject("success").getString("username"));
        assertEquals(1, AppUtils.getJsonObjectThrows("{\"a\":1}").getInt("a"));
        // getJsonObject gives null for text that is not JSON.
        assertNull(AppUtils.getJsonObject("<html>"));
    }

    @Test
    public void ipAddressChecks() {
        assertTrue(AppUtils.isValidIPV4address("127.0.0.1"));
        assertTrue(AppUtils.isValidIPV4address("192.168.1.255"));
        // 256 is past the 0-255 octet range, three octets are too few, and a host name is not an
        // address.
        assertFalse(AppUtils.isValidIPV4address("192.168.1.256"));
        assertFalse(AppUtils.isValidIPV4address("192.168.1"));
        assertFalse(AppUtils.isValidIPV4address("tv.local"));

        assertTrue(AppUtils.isValidIPV6Address("fe80:0:0:0:202:b3ff:fe1e:8329"));
        // Forms with one :: and an IPv4 tail pass; two ::, seven groups without ::, a non-hex
        // digit and a bare IPv4 address do not.
        assertTrue(AppUtils.isValidIPV6Address("fe80::1"));
        assertTrue(AppUtils.isValidIPV6Address("::ffff:192.168.1.2"));
        assertFalse(AppUtils.isValidIPV6Address("1::2::3"));
        assertFalse(AppUtils.isValidIPV6Address("1:2:3:4:5:6:7"));
        assertFalse(AppUtils.isValidIPV6Address("fe80::g"));
        assertFalse(AppUtils.isValidIPV6Address("192.168.1.2"));
    }
}
