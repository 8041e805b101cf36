/*
 * Sends app usage events to Firebase Analytics and holds the string vocabulary those events use. A
 * caller picks an event name from the EVENT_ constants and an action from the ACTION_ or
 * ACTION_KEY_ constants. It may add a label and a value, often one of the VALUE_ strings, and then
 * calls traceToGA. traceToGA packs the action, label and value into a Bundle and logs it under the
 * event name. The only shared state is the analytics instance returned by AppState; while that is
 * null, each call builds its bundle and then drops it.
 */
package com.ixdario.philipstvapp2.utils;

import android.os.Bundle;

import com.ixdario.philipstvapp2.AppState;

/**
 * This class is util calss for Google Analytics
 *
 */

public class AnalyticsUtils {

    /**
     * Debug tag for TLog, taken from the class's simple name, so it reads "AnalyticsUtils".
     */
    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    /**
     * Marker for the value argument of traceToGA: a value equal to it ignoring case ("NA", "na" or
     * "Na") is left out of the bundle instead of being sent.
     */
    public static final String INVALID_VALUE = "NA";

    /**
     * Event names, used as the first argument of traceToGA and logged as the event name itself.
     * Some strings repeat action strings (EVENT_HOME and ACTION_KEY_HOME are both "home", EVENT_RC
     * and ACTION_REMOTE_CONTROL both "remote_control", EVENT_SETTING and ACTION_SETTING both
     * "settings"). They do not collide, because one becomes the event name and the other the
     * "Action" bundle entry.
     */
    public static final String EVENT_HOME = "home";
    public static final String EVENT_RC = "remote_control";
    public static final String EVENT_SETTING = "settings";
    public static final String EVENT_AMBILIGHT = "ambilight";
    public static final String EVENT_CONNECTION_CHANGE = "change_tv_connection";
    public static final String EVENT_CONNECTION_FAIL = "tv_connection_fail";
    public static final String EVENT_CONNECTION_PAIR = "tv_connection_pair";
    public static final String EVENT_CONNECTION_NO_OF_TV = "connection_no_of_tv";
    public static final String EVENT_CONNECTION_RETRY = "connection_retry_for_no_tv_found";
    public static final String EVENT_HOME_TEXT_SEARCH = "home_text_search";
    public static final String EVENT_TEXT_SEARCH = "text_search";
    public static final String EVENT_ABOUT = "about";

    public static final String EVENT_TV_CHANNEL = "tv_channels";

    /**
     * ******************************************************************************
     *                                  TV CHANNEL EVENT
     * *******************************************************************************
     */

    public static final String EVENT_CHANNEL_RETRY_DOWNLOAD = "tv_chs_retry_download_ch_list";
    /**
     * Like the retry event above, every channel-list event name starts with "tv_chs_". The create,
     * delete and rename favourites dialogs each have an OK event and a cancel event, so the two
     * outcomes are counted apart.
     */
    public static final String EVENT_TV_CHANNEL_SWITCH = "tv_chs_switch_ch";
    public static final String EVENT_TV_CHANNEL_ADD_TO = "tv_chs_add_to";
    public static final String EVENT_TV_CHANNEL_CREATE_FAV = "tv_chs_to_create_new_favourite";
    public static final String EVENT_TV_CHANNEL_CREATE_FAV_CANCEL = "tv_chs_create_favourite_cancel";
    public static final String EVENT_TV_CHANNEL_CREATE_FAV_OK = "tv_chs_create_favourite";
    public static final String EVENT_TV_CHANNEL_ADD_FAV = "tv_chs_add_ch_to_custom_favourite";
    public static final String EVENT_TV_CHANNEL_FAV_DELETE_CHANNEL = "tv_chs_delete_ch_from_favourites";
    public static final String  EVENT_TV_CHANNEL_FAV_DELETE_OK = "tv_chs_deleted_favourites";
    public static final String  EVENT_TV_CHANNEL_FAV_DELETE_CANCEL = "tv_chs_deleted_favourites_cancel";
    public static final String EVENT_TV_CHANNEL_FAV_RENAME_OK = "tv_chs_renamed_favourites";
    public static final String EVENT_TV_CHANNEL_FAV_RENAME_CANCEL = "tv_chs_renamed_favourites_cancel";
    public static final String EVENT_TV_CHANNEL_FAV_REORDER_DONE = "tv_chs_reordered_chs";

    // Valuse for error while channel list is failed to download
    public static final String VALUE_CHANNEL_LIST_FAIL = "Channel_list_download_fail";

    /**
     * ******************************************************************************
     *                                  SETTING EVENT
     * *******************************************************************************
     */
    public static final String EVENT_AMBILIGHT_BRIGHTNESS = "ambilight_brightness_set";
    /**
     * Brightness and saturation share the "_set" suffix, matching the left, top and right custom
     * colour events below.
     */
    public static final String EVENT_AMBILIGHT_SATURATION = "ambilight_saturation_set";

    /**
     * Custom colour events: one per edge (left, top, right), plus save and delete of the custom
     * colour.
     */
    public static final String EVENT_AMBILIGHT_CUSTOM = "ambilight_user_custom_color_mode";
    public static final String EVENT_AMBILIGHT_LEFT_COLOR_SET = "ambilight_custom_left_color_set";
    public static final String EVENT_AMBILIGHT_TOP_COLOR_SET = "ambilight_custom_top_color_set";
    public static final String EVENT_AMBILIGHT_RIGHT_COLOR_SET = "ambilight_custom_right_color_set";
    public static final String EVENT_AMBILIGHT_CUSTOM_COLOR_SAVE = "ambilight_custom_color_save";
    public static final String EVENT_AMBILIGHT_CUSTOM_COLOR_DEL = "ambilight_custom_color_delete";

    public static final String EVENT_AMBILIGHT_RETRY = "ambilight_retry_to_fetch_settings";

    /**
     * Unlike the other event names, this one mixes case and contains a '+', so it does not follow
     * the lowercase, underscore-separated form.
     */
    public static final String EVENT_AMBILIGHT_HUE = "Ambilight+Hue";
    public static final String EVENT_AMBILIGHT_HUE_NO_OF_LAMP = "ambilight_hue_no_of_lamp";
    public static final String EVENT_AMBILIGHT_HUE_NO_OF_BRIDGE = "ambilight_hue_no_of_bridge";
    public static final String EVENT_AMBILIGHT_HUE_CFG_FAIL_RETRY = "ambilight_hue_retry_for_configuration_fail";
    public static final String EVENT_AMBILIGHT_HUE_SET_DISTANCE = "ambilight_hue_set_distance";
    public static final String EVENT_AMBILIGHT_HUE_SET_HEIGHT = "ambilight_hue_set_height";
    public static final String EVENT_AMBILIGHT_HUE_SET_ANGLE = "ambilight_hue_set_angle";
    public static final String EVENT_AMBILIGHT_HUE_SET_BRIGHTNESS = "ambilight_hue_set_brightness";

    /**
     * ******************************************************************************
     *                                  ACTIONS
     * *******************************************************************************
     */

    public static final String ACTION_AURORA = "aurora";
    /**
     * Action strings travel in the "Action" entry of the bundle, not as event names.
     */
    public static final String ACTION_REMOTE_CONTROL = "remote_control";
    public static final String ACTION_SETTING = "settings";
    public static final String ACTION_AMBILIGHT = "ambilight";

    public static final String ACTION_TV_CHANNEL_SELECT_CHANNELS = "select_channels";
    public static final String ACTION_TV_CHANNEL_EDIT_FAV = "edit_favourites";

    public static final String ACTION_TV_CHANNEL_FAV_DELETE = "delete_favourites";

    public static final String ACTION_TV_CHANNEL_FAV_RENAME = "rename_favourites";
    public static final String ACTION_TV_CHANNEL_FAV_REORDER = "reorder_channels";

    /**
     * The only action string here with capitals and a space; every other ACTION_ value is
     * lowercase with underscores.
     */
    public static final String ACTION_SETTING_LEGAL_NOTICE = "Legal Notice";
    public static final String ACTION_SETTING_ABOUT = "settings_about";
    public static final String ACTION_SETTING_CONNECTION = "settings_connection";
    public static final String ACTION_SETTING_TV_SUPPORT = "settings_tv_support";

    public static final String ACTION_AMBILIGHT_RANDOM = "random_preset";
    public static final String ACTION_AMBILIGHT_AUDIO_MODE = "audio_mode";
    public static final String ACTION_AMBILIGHT_COLOR_MODE = "color_mode";
    public static final String ACTION_AMBILIGHT_VIDEO_MODE = "video_mode";
    public static final String ACTION_AMBILIGHT_LIGHT_CONTROL = "light_control";

    public static final String ACTION_AMBILIGHT_ON = "ambilight_on";
    public static final String ACTION_AMBILIGHT_OFF = "ambilight_off";
    public static final String ACTION_AMBILIGHT_PRESET_COLOR_MODE = "ambilight_color_mode";
    public static final String ACTION_AMBILIGHT_PRESET_AUDIO_MODE = "ambilight_audio_mode";
    public static final String ACTION_AMBILIGHT_PRESET_VIDEO_MODE = "ambilight_video_mode";

    public static final String ACTION_AMBILIGHT_HUE = "ambilight_hue";
    public static final String ACTION_AMBILIGHT_HUE_DISABLE = "disable";
    public static final String ACTION_AMBILIGHT_HUE_SELECT_BRIDGE = "select_bridge";
    public static final String ACTION_AMBILIGHT_HUE_SELECT_LAMP = "select_lamps";

    /**
     * ******************************************************************************
     *                                  KEY ACTIONS
     * *******************************************************************************
     */
    public static final String ACTION_KEY_POWER = "power";
    /**
     * One action string per remote key, grouped as power, volume and channel, navigation, colour
     * keys, arrows, playback and shortcuts.
     */
    public static final String ACTION_KEY_SOURCES = "sources";

    public static final String ACTION_KEY_VOLUME_UP = "volume_up";
    public static final String ACTION_KEY_VOLUME_DOWN = "volume_down";
    public static final String ACTION_KEY_VOLUME_MUTE = "volume_mute";
    public static final String ACTION_KEY_CHANNEL_UP = "channel_up";
    public static final String ACTION_KEY_CHANNEL_DOWN = "channel_down";

    public static final String ACTION_KEY_OK = "ok";
    public static final String ACTION_KEY_EXIT = "exit";
    public static final String ACTION_KEY_BACK = "back";
    public static final String ACTION_KEY_INFO = "info";
    public static final String ACTION_KEY_OPTIONS = "options";

    public static final String ACTION_KEY_RED = "red_color_key";
    public static final String ACTION_KEY_GREEN = "green_color_key";
    public static final String ACTION_KEY_YELLOW = "yellow_color_key";
    public static final String ACTION_KEY_BLUE = "blue_color_key";

    public static final String ACTION_KEY_LEFT = "left";
    public static final String ACTION_KEY_RIGHT = "right";
    public static final String ACTION_KEY_TOP = "top";
    public static final String ACTION_KEY_BOTTOM = "bottom";

    public static final String ACTION_KEY_PLAY = "play";
    public static final String ACTION_KEY_PAUSE = "pause";
    public static final String ACTION_KEY_STOP = "stop";
    public static final String ACTION_KEY_RECORD = "record";
    public static final String ACTION_KEY_FF = "fast_forward";
    public static final String ACTION_KEY_FR = "fast_rewind";

    public static final String ACTION_KEY_HOME = "home";
    public static final String ACTION_KEY_TEXT_ENTRY = "text_entry";
    public static final String ACTION_KEY_TV_GUIDE = "tv_guide";
    public static final String ACTION_KEY_ALEXA = "alexa";

    /**
     * Has the same "watch_tv" text as ACTION_KEY_TV_GUIDE's neighbours but sits outside the key
     * group.
     */
    public static final String ACTION_WATCH_TV = "watch_tv";

    /**
     * ******************************************************************************
     *                                  ANALYTICS ERROR VALUES
     * *******************************************************************************
     */

    public static final String VALUE_ERROR_NSD_SERIAL_NUMBER = "connetion_error_1";
    /**
     * Connection error codes share one prefix and differ only by a trailing number, so the
     * constant name is the only record here of which failure each number means. Renumbering would
     * change what already-sent codes are taken to mean.
     */
    public static final String VALUE_ERROR_NSD_SERVICE_NAME = "connetion_error_2";
    public static final String VALUE_ERROR_PING_TV_FAIL = "connetion_error_3";
    public static final String VALUE_ERROR_SYSTEM_API = "connetion_error_4";
    public static final String VALUE_ERROR_NSD_LEAVE = "connetion_error_5";
    public static final String VALUE_ERROR_POLLING_TV_FAIL = "connetion_error_6";


    /**
     * Ambilight fetch errors follow the same prefix-plus-number scheme, numbered from 1 within
     * their own group.
     */
    public static final String VALUE_ERROR_AMBI_JSON = "ambilight_fetch_error_1";
    public static final String VALUE_ERROR_AMBI_HTTP = "ambilight_fetch_error_2";
    public static final String VALUE_ERROR_AMBI_TV_UNREACHABLE = "ambilight_fetch_error_3";

    /**
     * Configuration errors also restart numbering at 1, so a code is identified by its prefix and
     * number together.
     */
    public static final String VALUE_ERROR_HUE_LOCK = "ambilight_hue_config_error_1";
    public static final String VALUE_ERROR_HUE_CONFIG_ERROR = "ambilight_hue_config_error_2";

    /**
     * ******************************************************************************
     *                                  ANALYTICS HUE VALUES
     * *******************************************************************************
     */
    public static final String VALUE_AMBILIGHT_HUE_HEIGHT = "high";
    /**
     * Height values: "high" (declared just above as VALUE_AMBILIGHT_HUE_HEIGHT) and "low".
     */
    public static final String VALUE_AMBILIGHT_HUE_LOW = "low";

    /**
     * Short codes are sent instead of full phrases, so each must stay unique within its group: the
     * code string is all that reaches analytics.
     */
    public static final String VALUE_AMBILIGHT_HUE_BEHIND_THE_VIEWER = "BTV";
    public static final String VALUE_AMBILIGHT_HUE_SAME_PLANE_AS_VIEWER = "SPAV";
    public static final String VALUE_AMBILIGHT_HUE_BETWEEN_VIEW_AND_SCREEN = "BVAS";
    public static final String VALUE_AMBILIGHT_HUE_SAME_PLANE_AS_SCREEN = "SPAS";

    /**
     * Nine side codes, each built from a side letter pair and a position letter.
     */
    public static final String VALUE_AMBILIGHT_HUE_BOTTOM_SIDE_LEFT = "BSL";
    public static final String VALUE_AMBILIGHT_HUE_BOTTOM_SIDE_RIGHT = "BSR";
    public static final String VALUE_AMBILIGHT_HUE_LEFT_SIDE_UP = "LSU";
    public static final String VALUE_AMBILIGHT_HUE_LEFT_SIDE_DOWN = "LSD";
    public static final String VALUE_AMBILIGHT_HUE_TOPSIDE_LEFT = "TSL";
    public static final String VALUE_AMBILIGHT_HUE_TOPSIDE_MDDDLE = "TSM";
    public static final String VALUE_AMBILIGHT_HUE_TOPSIDE_RIGHT = "TSR";
    public static final String VALUE_AMBILIGHT_HUE_RIGHT_SIDE_UP = "RSU";
    public static final String VALUE_AMBILIGHT_HUE_RIGHT_SIDE_DOWN = "RSD";

    /**
     * Generic analytics event
     */
    public static void traceToGA(String event, String action, String label, String value) {

        // This check only writes a debug line and does not return, so a null action is still
        // stored under "Action". A null event is caught again at the send step below, where it
        // stops the log call.
        if (event == null || action == null) {
            TLog.d(TAG, "Incorrect parameter while send EVENT to GA");
        }

        // "Action", "Label" and "Value" are the parameter names that appear with the event in
        // analytics.
        Bundle bundle = new Bundle();
        bundle.putString("Action", action);

        // Label is optional; when it is null, the key is simply absent from the bundle.
        if (label != null) {
            bundle.putString("Label", label);
        }

        // Value is skipped when null or equal to INVALID_VALUE ignoring case. For example, value
        // "na" adds nothing, while value "3" adds Value="3" as a string. The null test must come
        // first, or equalsIgnoreCase would be called on null.
        if (value != null && !value.equalsIgnoreCase(INVALID_VALUE)) {
            bundle.putString("Value", value);
        }


        // Logs only when there is an event name and AppState holds an analytics instance;
        // otherwise the bundle is discarded without any error.
        if (event != null && AppState.getFirebaseAnalytics()!= null) {
            AppState.getFirebaseAnalytics().logEvent(event, bundle);
        }
    }
}
