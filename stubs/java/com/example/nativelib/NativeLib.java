// Stand-in for com.example.nativelib.NativeLib, a native key-material module that is not in the tree and that no
// registry serves. It reads the shared made-up key file named by the system property pta.keys (default
// stubs/keys.properties). AppConst and DeviceUtils call getAuthPassword() in static initializers, so no member
// throws: a missing file or entry gives "".
package com.example.nativelib;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public final class NativeLib {
    private static final String TAG = "NativeLib";

    private NativeLib() {
    }

    /** Digest password of the automatic-pairing user "1" (entry auth.password). */
    public static String getAuthPassword() {
        return read("auth.password");
    }

    private static String read(String name) {
        String path = System.getProperty("pta.keys", "stubs/keys.properties");
        try (InputStream in = new FileInputStream(path)) {
            Properties keys = new Properties();
            keys.load(in);
            return keys.getProperty(name, "").trim();
        } catch (Throwable e) {
            try {
                Log.w(TAG, "no " + name + " from " + path + ": " + e);
            } catch (Throwable ignored) {
                // android.util.Log outside an Android runtime: still no throw
            }
            return "";
        }
    }
}
