/*
 * Works out the CPU architecture once, when the class loads, from the os.arch property, and reads
 * from a boolean resource whether the device is a phone.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.content.Context;
import android.content.res.Resources;

import com.ixdario.philipstvapp2.R;

import java.util.Locale;

public class AppDiversityManager {

    public static OsArch OS_ARCH;

    private final static String LOG = AppDiversityManager.class.getSimpleName();

    private final boolean mIsPhone;

    public enum OsArch {
        ARMEABI, ARMEABI_V7A, X86, MIPS;
    }

    static {
        // A null or unknown value maps to ARMEABI. A value ending in "86", such as i686, counts as
        // X86.
        final String arch = System.getProperty("os.arch");
        if (arch == null) {
            OS_ARCH = OsArch.ARMEABI;
        } else {
            final String lc = arch.toLowerCase(Locale.ENGLISH);
            if (lc.startsWith("armv5") || lc.startsWith("armv6")) {
                OS_ARCH = OsArch.ARMEABI;
            } else if (lc.startsWith("armv7") || lc.startsWith("armv8") || lc.startsWith("aarch")) {
                // armv8 is backwards compatible with armv7
                OS_ARCH = OsArch.ARMEABI_V7A;
            } else if (lc.startsWith("x86") || lc.endsWith("86")) {
                OS_ARCH = OsArch.X86;
            } else if (lc.startsWith("mip")) {
                OS_ARCH = OsArch.MIPS;
            } else {
                OS_ARCH = OsArch.ARMEABI;
            }
        }
    }

    public AppDiversityManager(Context context) {

        Resources resources = context.getResources();

        // Read once per instance; isPhone returns this cached value.
        mIsPhone = resources.getBoolean(R.bool.is_phone);

    }

    public boolean isPhone() {
        return mIsPhone;
    }
}
