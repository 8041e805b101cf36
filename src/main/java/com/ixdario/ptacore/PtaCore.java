package com.ixdario.ptacore;

/**
 * Static native accessors only; each call needs the PtaCore library loaded by the static block.
 */
public final class PtaCore {


    public static native String getEncryptionIvString();

    public static native String getEncryptionKeyString();

    public static native String getAuthPassword();

    public static native byte[] getAuthKey();


    // A missing native library is ignored here; the native methods then fail when called.
    static {
        try { System.loadLibrary("PtaCore");} catch(UnsatisfiedLinkError ignore) {}
    }
}
