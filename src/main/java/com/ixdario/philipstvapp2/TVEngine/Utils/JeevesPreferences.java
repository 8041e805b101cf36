package com.ixdario.philipstvapp2.TVEngine.Utils;

import java.util.Set;

/**
 * The app's persistent settings: one shared preferences file reached through PreferencesHelper.
 * Each key carries its type through its default value, so a key is always read and written as the
 * same type; a String key that was never written (or was written as null) reads back as its
 * default.
 */
public final class JeevesPreferences {

	private static final PreferencesHelper PREFERENCES = new PreferencesHelper("JeevesPreferences");

	private JeevesPreferences() {
	}

	public enum SHAREDPREFERENCE_KEY {
		// Ambilight
		AL_CURRENTTAB_PRESET_CUSTOM(null),
		AL_LAST_CURRENTTAB_PRESET_CUSTOM(null),
		AL_TOPOLOGY_VALUE(null),
		AMBILIGHT_FETURES_JSON_MAP(null),
		BOOL_AMBILIGHT_IS_CUSTOM(false),
		INT_AMBILIGHT_LAST_SENT_COLOR_BRIGHTNESS(0),
		INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_BRIGHTNESS(0),
		INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_HUE(0),
		INT_AMBILIGHT_LAST_SENT_COLOR_DELTA_SATURATION(0),
		INT_AMBILIGHT_LAST_SENT_COLOR_HUE(0),
		INT_AMBILIGHT_LAST_SENT_COLOR_SATURATION(0),
		INT_AMBILIGHT_LAST_SENT_SPEED(0),
		INT_AMBILIGHT_LAST_SENT_TUNING(0),
		INT_AMBILIGHT_LAST_SET_PRESET_POSITION(0),
		STRING_AMBILIGHT_ALGORITHM(null),
		STRING_AMBILIGHT_MODE(null),
		STRING_AMBILIGHT_STYLE_NAME(null),
		STRING_MENU_SETTINGS_ETAG(null),
		// Aurora: the settings structure as JSON (AuroraData)
		AURORA_SETTING_STRUCTURE(null),
		// Ambilight + Hue
		BRIDGE_CACHE_IP(null),
		BRIDGE_CACHE_MAC(null),
		CAN_CLEAR_LOCK_TOKEN(null),
		HUE_CONFIG_TO_DEVICE_ID(null),
		LOCAL_HUE_CONFIG_DATA(null),
		LOCK_TOKEN(null),
		SELECTED_LIGHT_ID_SET(null),
		STORE_STRING_HUE_LAST_CONNECTED_USERNAME(null),
		STRING_HUE_LAST_CONNECTED_CLIENTKEY(null),
		STRING_HUE_LAST_CONNECTED_IP(null),
		STRING_HUE_LAST_CONNECTED_USERNAME(null),
		TOP_DISPLAY_PARENT_BRIDGES(null),
		// TV state and text/voice
		CURRENT_ALEXA_STATE(null),
		INT_CONTAINER_UPDATE_ID(-1),
		INT_VOICE_LANGUAGE(1),
		STRING_SERVER_TAG_RECORDING(null),
		STRING_TV_GUIDE_LANGUAGE_CODE(""),
		TEXT_ENTRY_FETURES_JSON_MAP(null),
		TV_HDD_CONNECTION_STATUS(null),
		XTV_MESSAGE_ID(null),
		// Older versions' screens (nextgen/, appsettings/)
		BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED(false),
		BOOL_APP_LOCK(false),
		BOOL_CAMERA_PERMISSION_REQUEST(false),
		BOOL_NO_CHANNELS(false),
		BOOL_VIDEO_QUALITY(false),
		FIRST_SHOW_LIMITMESSAGE(true),
		INT_SETTINGS_LAUNCH_OPTION(AppConst.CSLaunchOption.ASK.ordinal()),
		INT_VIDEO_QUALITY_SELECTED_POS(0),
		// Older versions' screens (ambilight/, search/); -2: no tab or preset saved yet
		AL_LAST_CURRENTTAB_INDEX(-2),
		AL_LAST_CURRENTTAB_PRESET_VALUE(-2),
		STRING_RES_LANGUAGES(null),
		// Older versions' classes (infra/, debug/, the launcher activity and its fragments)
		BOOL_DISABLE_BYTE_ALIGN_OFFSET(false),
		BOOL_DONOT_HONOUR_RANGE_HEADER(false),
		BOOL_SETTINGS_FILE_SHARE_STATUS(false),
		BOOL_SHOW_NOTIFICATION(false),
		BOOL_TAD_EXOPLAYER_UNSUPPORTED(false),
		BOOL_TAD_MEDIAPLAYER_UNSUPPORTED(false),
		BOOL_TEXT_SEARCH_TV(false),
		BOOL_VOICE_SEARCH_TV(false),
		FIRST_DISPLAY_FILESHARE(false),
		INT_APP_LAUNCH_COUNT(0),
		// 0 until a version was stored: UpgradeManager takes it for a fresh install
		INT_APP_VERSION_CODE(0),
		// holds the list id as text despite the name
		INT_CHANNEL_FAV_ID(null),
		IS_CHANGE_LOCALE_LANGUAGE(null),
		SAS_SIGN_ON_URL(null),
		STRING_APP_VERSION_NAME(null),
		STRING_USER_AGENT(null);

		private final Object mDefault;

		SHAREDPREFERENCE_KEY(Object defaultValue) {
			mDefault = defaultValue;
		}
	}

	public static String getString(SHAREDPREFERENCE_KEY key) {
		return PREFERENCES.getString(key.mDefault, key.name());
	}

	public static void setString(SHAREDPREFERENCE_KEY key, String value) {
		PREFERENCES.setString(key.mDefault, key.name(), value);
	}

	public static int getInteger(SHAREDPREFERENCE_KEY key) {
		return PREFERENCES.getInteger(key.mDefault, key.name());
	}

	public static void setInteger(SHAREDPREFERENCE_KEY key, int value) {
		PREFERENCES.setInteger(key.mDefault, key.name(), value);
	}

	public static boolean getBoolean(SHAREDPREFERENCE_KEY key) {
		return PREFERENCES.getBoolean(key.mDefault, key.name());
	}

	public static void setBoolean(SHAREDPREFERENCE_KEY key, boolean value) {
		PREFERENCES.setBoolean(key.mDefault, key.name(), value);
	}

	public static Set<String> getStringSet(SHAREDPREFERENCE_KEY key) {
		return PREFERENCES.getStringSet(key.name());
	}

	public static void setStringSet(SHAREDPREFERENCE_KEY key, Set<String> value) {
		PREFERENCES.setStringSet(key.name(), value);
	}

	/**
	 * The object is kept as its JSON text; null when the key was never written.
	 */
	public static <T> T getObjectParam(SHAREDPREFERENCE_KEY key, Class<T> classType) {
		return PREFERENCES.getObjectParam(key.mDefault, key.name(), classType);
	}

	public static void setObjectParam(SHAREDPREFERENCE_KEY key, Object object) {
		PREFERENCES.setObjectParam(key.mDefault, key.name(), object);
	}
}
