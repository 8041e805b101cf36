/*
 * Classifies the CPU architecture once at class load from the os.arch property. On construction it
 * reads whether the build uses the phone layout and records per-model playback workarounds as
 * boolean preferences. The constructor only ever sets these flags to true, so isDisableExoPlayer
 * sees a model flag only after an instance has been built. That method then adds a second check
 * that needs the selected device's stored record. Models are matched by exact equality with
 * Build.MODEL.
 */
package com.ixdario.philipstvapp2.infra;

import android.content.Context;
import android.os.Build;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Locale;

/**
 * Handles all the diversity, if any based on
 * OS versions, model selection.
 */
public class AppDiversityManager {

	private static final String LOG = AppDiversityManager.class.getSimpleName();
	/**
	 * Set once by the static block below, so it is never null after class load; a missing or
	 * unrecognised value falls back to ARMEABI.
	 */
	public static OsArch OS_ARCH;

	public enum OsArch {
		ARMEABI, ARMEABI_V7A, X86, MIPS
	}

	static {
		// Matching is by prefix on the lowercased value: for example "aarch64" maps to
		// ARMEABI_V7A, and "i686" misses the "x86" prefix but ends with "86", so it maps to X86.
		String arch = System.getProperty("os.arch");
		if (arch == null) {
			OS_ARCH = OsArch.ARMEABI;
		}
		else {
			// Locale.ENGLISH keeps the lowercasing independent of the device locale, so the prefix
			// checks below behave the same on every device.
			arch = arch.toLowerCase(Locale.ENGLISH);
			if (arch.startsWith("armv5") || arch.startsWith("armv6")) {
				OS_ARCH = OsArch.ARMEABI;
			}
			else if(arch.startsWith("armv7") || arch.startsWith("armv8") || arch.startsWith("aarch")) {
				OS_ARCH = OsArch.ARMEABI_V7A;
			}
			else if (arch.startsWith("x86") || arch.endsWith("86")) {
				OS_ARCH = OsArch.X86;
			}
			else if (arch.startsWith("mip")) {
				OS_ARCH = OsArch.MIPS;
			}
			else {
				OS_ARCH = OsArch.ARMEABI;
			}
		}
	}

	/**
	 * Fixed at construction; isPhone only returns it.
	 */
	private final boolean mIsPhone;

	private static final int JSON_VERSION_5 = 5;

	private static final String GALAXY_NEXUS = "Galaxy Nexus";
	private static final String LG_OPTIMUS = "LG-E975";
	private static final String SAMSUNG_S4 = "SM-N900";
	private static final String SAMSUNG_S5 = "SM-G900H";
	private static final String SAMSUNG_NOTE_3 = "GT-I9500";
	private static final String HTC_ONE_MAX = "HTC One max";
	private static final String PADFONE_INFINITY = "PadFone Infinity";
	private static final String ASUS_TRANSFORMER_PAD_K010 = "K010";
	private static final String SONY_EXPERIA_Z = "C6602";
	private static final String SONY_EXPERIA_T = "LT30p";
	private static final String SONY_EXPERIA_Z_TAB = "SGP321";

	/*
	 * Constructor
	 */
	public AppDiversityManager(Context context) {
		// is_phone is a resource boolean, so its value depends on which resource qualifiers match
		// the running device.
		mIsPhone = context.getResources().getBoolean(R.bool.is_phone);
		String modelNumber = Build.MODEL;
		TLog.i(LOG, "construct ,modelNumber:" + modelNumber);
		// The comparison is exact and case-sensitive; a model that is not listed sets nothing and
		// leaves any earlier stored flags as they are.
		switch (modelNumber) {
		case SAMSUNG_S4:
		case SAMSUNG_S5:
		case SAMSUNG_NOTE_3:
			// These three models get two flags at once: the media player flag and the flag that
			// stops range headers being honoured.
			JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY
					.BOOL_TAD_MEDIAPLAYER_UNSUPPORTED, true);
			JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY
					.BOOL_DONOT_HONOUR_RANGE_HEADER, true);
			break;
		case HTC_ONE_MAX: {
			JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY
					.BOOL_TAD_EXOPLAYER_UNSUPPORTED, true);
			break;
		}
		case ASUS_TRANSFORMER_PAD_K010:{
			JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY
					.BOOL_TAD_EXOPLAYER_UNSUPPORTED, true);
			break;
		}
		// Both models set only the byte-align-offset flag; control then falls into default, which
		// just breaks.
		case SONY_EXPERIA_Z:
		case SONY_EXPERIA_T:{
			JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY
					.BOOL_DISABLE_BYTE_ALIGN_OFFSET, true);
		}
		default:
			break;
		}
	}

	/**
	 * Returns true when we need to disable ExoPlayer, false otherwise.
	 */
	public static boolean isDisableExoPlayer(AppDevice appDevice) {
		//Read the flag from sharedpreference
		boolean isDisableTadExoPlayer = JeevesPreferences.getBoolean(
				JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TAD_EXOPLAYER_UNSUPPORTED);

		//If sharedpreference flag is not set, then check for model specific exoplayer cases.
		if(!isDisableTadExoPlayer){
			// Reached only when the stored flag is false, so a true flag written by the
			// constructor skips the model check entirely.
			String modelNumber = Build.MODEL;
			switch (modelNumber) {
				case GALAXY_NEXUS:
				case LG_OPTIMUS:{
					DbDevice dbDeviceInfo = appDevice.getDbDevice();
					if (dbDeviceInfo != null) {
						// The player is disabled only when the stored record's JSON version is
						// exactly 5; a null record or any other version leaves the result false.
						// For these two models appDevice itself must be non-null.
						if (JSON_VERSION_5 == dbDeviceInfo.getJsonVersion()) {
							isDisableTadExoPlayer = true;
						}
					}
					break;
				}
			}
		}
		return isDisableTadExoPlayer;
	}

	/*
	 * Whether we are running phone or tablet
	 */
	public boolean isPhone() {
		return mIsPhone;
	}

}
