/*
 * Holds the default credentials for automatic pairing and the MD5 hex helper that
 * DigestAuthenticator uses for its hashes. md5Digest hashes the UTF-8 bytes of a string and passes
 * the 16-byte digest to byteArrayToHex, which renders it as 32 lowercase hex characters.
 */
package com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice;

import com.example.nativelib.NativeLib;
import com.ixdario.philipstvapp2.TVEngine.Utils.ModelUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
    private static final String TAG = DeviceModel.class.getSimpleName();
    /**
     * Read once from the native library when the class loads; TVAuthentication pairs it with
     * AUTH_ID for automatic pairing.
     */
    public static final String AUTH_PASSWORD = NativeLib.getAuthPassword();
    public static final String AUTH_ID = "1";
    private static final int BYTE_MASK = 0xFF;
    private static final int NIBBLE_MASK = 0x0F;
    private static final char[] HEX_TABLE = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    public static String md5Digest(String s) {

        MessageDigest digester;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            TLog.w(TAG, "NoSuchAlgorithmException:" + e.getMessage());
            // If MD5 is unavailable, the input comes back unhashed instead of an exception being
            // thrown.
            return s;
        }
        byte[] bytes = s.getBytes(ModelUtils.UTF_8);
        digester.update(bytes, 0, bytes.length);
        return byteArrayToHex(digester.digest());
    }

    public static String byteArrayToHex(byte[] byteArray) {
        char[] hexChars = new char[byteArray.length * 2];
        int i=0;

        for (byte b : byteArray) {
            // Masking turns the signed byte into 0..255, so 0xAB (-85) gives indexes 10 and 11 and
            // writes "ab".
            int v = b & BYTE_MASK;
            hexChars[i++] = HEX_TABLE[v >> 4];
            hexChars[i++] = HEX_TABLE[v & NIBBLE_MASK];
        }

        return new String(hexChars);
    }
}
