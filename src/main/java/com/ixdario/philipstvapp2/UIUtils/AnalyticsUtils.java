/*
 * Defines the fixed set of analytics strings the app reports, plus one static helper that turns
 * them into a Firebase Analytics event. A caller passes one of these constants as the event name,
 * together with action, label and value strings. traceToGA packs those three strings into a fresh
 * Bundle under the keys Action, Label and Value, then hands it to the Firebase Analytics instance
 * it gets from PTAApp. Nothing is kept between calls except the constants, so calls need no
 * particular order.
 */
package com.ixdario.philipstvapp2.UIUtils;

import android.os.Bundle;

import com.ixdario.philipstvapp2.PTAApp;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Holds only static members. Every constant is a plain string that is recorded verbatim as an
 * event name or as a parameter value, so changing a value splits reports between the old and the
 * new string.
 */
public class AnalyticsUtils {
    /**
     * Log tag built from the class's simple name; it is used only by the diagnostic message in
     * traceToGA.
     */
    private static final String TAG = AnalyticsUtils.class.getSimpleName();

    /* Event List */
    public static final String EVENT_HOME = "home";
    /**
     * The prefix is the only thing marking a string's role: EVENT_ names fit the event argument of
     * traceToGA, ACTION_ names fit the action argument, and VALUE_ names fit the label or value
     * arguments.
     */
    public static final String EVENT_FIND_TV = "find_tv";
    public static final String EVENT_CONNECTION_PAIR = "tv_connection_pair";

    /**
     * Holds the same text, "remote_control", as ACTION_REMOTE_CONTROL further down, so in reports
     * the two can only be told apart by whether the string arrived as the event name or as the
     * Action parameter.
     */
    public static final String EVENT_REMOTER = "remote_control";
    public static final String EVENT_TV_CHANNEL = "tv_channels";
    public static final String EVENT_SUPPORT = "support";
    public static final String EVENT_SETTING = "settings";

    /**
     * Connection-flow events: the number of TVs found, a retry after none were found, a change of
     * the connected TV, and a failed connection.
     */
    public static final String EVENT_CONNECTION_NO_OF_TV = "connection_no_of_tv";
    public static final String EVENT_CONNECTION_RETRY = "connection_retry_for_no_tv_found";
    public static final String EVENT_CONNECTION_CHANGE = "change_tv_connection";
    public static final String EVENT_CONNECTION_FAIL="tv_connection_fail";

    /**
     * Five bucket names for how long the camera description stays on screen. The duration is
     * carried by the name itself, so a caller reports, for example, a 12-second showing by
     * choosing the 5_30s constant rather than by passing the number 12.
     */
    public static final String EVENT_CAMERA_DESCRIPTION_SHOW_TIME_5S
                = "camera_description_showtime_5s";
    public static final String EVENT_CAMERA_DESCRIPTION_SHOW_TIME_5S_30S
                = "camera_description_showtime_5_30s";
    public static final String EVENT_CAMERA_DESCRIPTION_SHOW_TIME_30S_60S
                = "camera_description_showtime_30_60s";
    public static final String EVENT_CAMERA_DESCRIPTION_SHOW_TIME_1_2MIN
                = "camera_description_showtime_1_2min";
    public static final String EVENT_CAMERA_DESCRIPTION_SHOW_TIME_2MIN_MORE
                = "camera_description_showtime_2_min_more";
    /**
     * Three ways of locating a TV (network scan, typed IP address, QR code), sent as action
     * strings.
     */
    public static final String ACTION_NETWORK_SCAN = "network_scan";
    public static final String ACTION_IP_ADDRESS = "ip_address";
    public static final String ACTION_QR_CODE = "qr_code";

    //GA: combination of pairing results and errors
    public static final String VALUE_ERROR_NSD_SERIAL_NUMBER = "connetion_error_1";
    /**
     * The six pairing error codes differ only in their trailing digit, so the link from each digit
     * to its cause exists only in these constant names. Reusing a digit for a different cause
     * would merge two causes in existing reports.
     */
    public static final String VALUE_ERROR_NSD_SERVICE_NAME = "connetion_error_2";
    public static final String VALUE_ERROR_PING_TV_FAIL = "connetion_error_3";
    public static final String VALUE_ERROR_SYSTEM_API = "connetion_error_4";
    public static final String VALUE_ERROR_NSD_LEAVE = "connetion_error_5";
    public static final String VALUE_ERROR_POLLING_TV_FAIL = "connetion_error_6";

    /**
     * Ambilight actions: switching on or off, choosing a mode, using light control, or the Hue
     * feature, with a separate string for disabling Hue.
     */
    public static final String ACTION_AMBILIGHT_RANDOM = "random_preset";
    public static final String ACTION_AMBILIGHT_OFF = "ambilight_off";
    public static final String ACTION_AMBILIGHT_ON = "ambilight_on";
    public static final String ACTION_AMBILIGHT_VIDEO_MODE = "video_mode";
    public static final String ACTION_AMBILIGHT_AUDIO_MODE = "audio_mode";
    public static final String ACTION_AMBILIGHT_COLOR_MODE = "color_mode";
    public static final String ACTION_AMBILIGHT_LIGHT_CONTROL = "light_control";
    public static final String ACTION_AMBILIGHT_HUE = "ambilight_hue";
    public static final String ACTION_AMBILIGHT_HUE_DISABLE = "disable";

    /**
     * EVENT_AMBILIGHT and ACTION_AMBILIGHT carry the same text, "ambilight". As with the
     * remote-control pair, only the argument slot tells them apart.
     */
    public static final String EVENT_AMBILIGHT = "ambilight";
    public static final String ACTION_AMBILIGHT = "ambilight";

    /* Event Label */
    //Channel list download fail
    public static final String VALUE_CHANNEL_LIST_FAIL = "Channel_list_download_fail";

    /**
     * Ambilight settings-fetch failures, numbered one to three, sit next to the retry event. The
     * Hue configuration errors below follow the same trailing-digit scheme.
     */
    public static final String EVENT_AMBILIGHT_RETRY = "ambilight_retry_to_fetch_settings";
    public static final String VALUE_ERROR_AMBI_JSON = "ambilight_fetch_error_1";
    public static final String VALUE_ERROR_AMBI_HTTP = "ambilight_fetch_error_2";
    public static final String VALUE_ERROR_AMBI_TV_UNREACHABLE = "ambilight_fetch_error_3";

    public static final String VALUE_ERROR_HUE_LOCK = "ambilight_hue_config_error_1";
    public static final String VALUE_ERROR_HUE_CONFIG_ERROR = "ambilight_hue_config_error_2";

    //Ambilight hue
    public static final String ACTION_AMBILIGHT_HUE_SELECT_BRIDGE = "select_bridge";
    public static final String ACTION_AMBILIGHT_HUE_SELECT_LAMP = "select_lamps";
    public static final String EVENT_AMBILIGHT_HUE_NO_OF_BRIDGE = "ambilight_hue_no_of_bridge";
    public static final String EVENT_AMBILIGHT_HUE_NO_OF_LAMP = "ambilight_hue_no_of_lamp";
    public static final String EVENT_AMBILIGHT_HUE = "Ambilight+Hue";
    public static final String EVENT_AMBILIGHT_HUE_CFG_FAIL_RETRY = "ambilight_hue_retry_for_configuration_fail";
    public static final String EVENT_AMBILIGHT_HUE_SET_ANGLE = "ambilight_hue_set_angle";
    public static final String EVENT_AMBILIGHT_HUE_SET_DISTANCE = "ambilight_hue_set_distance";
    public static final String EVENT_AMBILIGHT_HUE_SET_HEIGHT = "ambilight_hue_set_height";
    public static final String EVENT_AMBILIGHT_HUE_SET_BRIGHTNESS = "ambilight_hue_set_brightness";
    /**
     * Four short position codes that are sent as-is. Any report filter has to match these exact
     * abbreviations, not the longer constant names.
     */
    public static final String VALUE_AMBILIGHT_HUE_BETWEEN_VIEW_AND_SCREEN = "BVAS";
    public static final String VALUE_AMBILIGHT_HUE_SAME_PLANE_AS_VIEWER = "SPAV";
    public static final String VALUE_AMBILIGHT_HUE_SAME_PLANE_AS_SCREEN = "SPAS";
    public static final String VALUE_AMBILIGHT_HUE_BEHIND_THE_VIEWER = "BTV";
    public static final String VALUE_AMBILIGHT_HUE_LOW = "low";
    public static final String VALUE_AMBILIGHT_HUE_HEIGHT = "high";

    //Customized ambilight colors
    public static final String ACTION_AMBILIGHT_PRESET_VIDEO_MODE = "ambilight_video_mode";
    public static final String ACTION_AMBILIGHT_PRESET_AUDIO_MODE = "ambilight_audio_mode";
    public static final String ACTION_AMBILIGHT_PRESET_COLOR_MODE = "ambilight_color_mode";
    public static final String EVENT_AMBILIGHT_CUSTOM = "ambilight_user_custom_color_mode";
    public static final String EVENT_AMBILIGHT_LEFT_COLOR_SET = "ambilight_custom_left_color_set";
    public static final String EVENT_AMBILIGHT_RIGHT_COLOR_SET = "ambilight_custom_right_color_set";
    public static final String EVENT_AMBILIGHT_TOP_COLOR_SET = "ambilight_custom_top_color_set";
    public static final String EVENT_AMBILIGHT_BOTTOM_COLOR_SET = "ambilight_custom_bottom_color_set";
    public static final String EVENT_AMBILIGHT_CUSTOM_COLOR_SAVE
                = "ambilight_custom_color_save";
    public static final String EVENT_AMBILIGHT_CUSTOM_COLOR_DEL
                = "ambilight_custom_color_delete";

    public static final String EVENT_AMBILIGHT_BRIGHTNESS = "ambilight_brightness_set";
    public static final String EVENT_AMBILIGHT_SATURATION = "ambilight_saturation_set";
    /**
     * Nine lamp-position codes, three on the top side and two on each of the other sides, again
     * sent as literal abbreviations.
     */
    public static final String VALUE_AMBILIGHT_HUE_TOPSIDE_LEFT = "TSL";
    public static final String VALUE_AMBILIGHT_HUE_TOPSIDE_MDDDLE = "TSM";
    public static final String VALUE_AMBILIGHT_HUE_TOPSIDE_RIGHT = "TSR";
    public static final String VALUE_AMBILIGHT_HUE_LEFT_SIDE_UP = "LSU";
    public static final String VALUE_AMBILIGHT_HUE_LEFT_SIDE_DOWN = "LSD";
    public static final String VALUE_AMBILIGHT_HUE_RIGHT_SIDE_UP = "RSU";
    public static final String VALUE_AMBILIGHT_HUE_RIGHT_SIDE_DOWN = "RSD";
    public static final String VALUE_AMBILIGHT_HUE_BOTTOM_SIDE_LEFT = "BSL";
    public static final String VALUE_AMBILIGHT_HUE_BOTTOM_SIDE_RIGHT = "BSR";

    //Remote control keys
    public static final String EVENT_KEY_POWER = "rc_power";
    public static final String EVENT_KEY_OK = "rc_ok";
    public static final String EVENT_KEY_HOME = "rc_home";
    public static final String EVENT_KEY_BACK = "rc_back";
    public static final String EVENT_KEY_TV_GUIDE = "rc_tv_guide";
    public static final String EVENT_KEY_SOURCES = "rc_sources";
    public static final String EVENT_KEY_INFO = "rc_info";
    public static final String EVENT_KEY_OPTIONS = "rc_options";
    public static final String EVENT_KEY_QUICK_MENU = "rc_quick_menu";
    public static final String EVENT_KEY_EXIT = "rc_exit";
    public static final String EVENT_KEY_TEXT_ENTRY = "rc_text_entry";
    public static final String EVENT_KEY_LEFT = "rc_left";
    public static final String EVENT_KEY_RIGHT = "rc_right";
    public static final String EVENT_KEY_TOP = "rc_top";
    public static final String EVENT_KEY_BOTTOM = "rc_bottom";
    public static final String EVENT_KEY_CHANNEL_UP = "rc_channel_up";
    public static final String EVENT_KEY_CHANNEL_DOWN = "rc_channel_down";
    public static final String EVENT_KEY_VOLUME_UP = "rc_volume_up";
    public static final String EVENT_KEY_VOLUME_DOWN = "rc_volume_down";
    public static final String EVENT_KEY_VOLUME_MUTE = "rc_volume_mute";
    public static final String EVENT_KEY_RED = "rc_red_color_key";
    public static final String EVENT_KEY_GREEN = "rc_green_color_key";
    public static final String EVENT_KEY_YELLOW = "rc_yellow_color_key";
    public static final String EVENT_KEY_BLUE = "rc_blue_color_key";
    public static final String EVENT_KEY_PLAY = "rc_play";
    public static final String EVENT_KEY_PAUSE = "rc_pause";
    public static final String EVENT_KEY_STOP = "rc_stop";
    public static final String EVENT_KEY_RECORD = "rc_record";
    public static final String EVENT_KEY_FR = "rc_fast_rewind";
    public static final String EVENT_KEY_FF = "rc_fast_forward";
    public static final String EVENT_KEY_ALEXA = "rc_alexa";
    public static final String EVENT_KEY_MORE = "rc_option_key_group";
    public static final String EVENT_KEY_PLAY_CONTROL = "rc_play_control_key_group";
    public static final String EVENT_KEY_COLOR = "rc_color_key_group";

    //App rating
    public static final String EVENT_RATING = "app_rating_device_detail";


    public static final String EVENT_HOME_TEXT_SEARCH = "home_text_search";

    /**
     * The two possible outcomes of the camera permission prompt, recorded as separate event
     * strings rather than as one event with a value.
     */
    public static final String CAMERA_PERMISSION_ALLOW = "camera_permission_allow";
    public static final String CAMERA_PERMISSION_NOT_ALLOW = "camera_permission_not_allow";

    // Support page
    public static final String EVENT_SUPPORT_PAGE = "support_page";
    /**
     * Support-page actions. The how-to-connect value contains a space, so it must be matched
     * exactly as written.
     */
    public static final String ACTION_SUPPORT_HOW_TO_CONNECT = "faq_how to_connect";
    public static final String ACTION_SUPPORT_CANNOT_FIND_TV = "faq_cannot_find_TV";
    public static final String ACTION_SUPPORT_TV_SUPPORT = "tv_support";

    // Text search
    public static final String EVENT_TEXT_SEARCH = "text_search";
    public static final String ACTION_WATCH_TV = "watch_tv";
    public static final String ACTION_REMOTE_CONTROL = "remote_control";
    public static final String ACTION_AURORA = "aurora";

    // TV channel favourites
    public static final String EVENT_TV_CHANNEL_FAV_DELETE_CHANNEL = "tv_chs_delete_ch_from_favourites";
    public static final String EVENT_TV_CHANNEL_FAV_DELETE_OK = "tv_chs_deleted_favourites";
    public static final String EVENT_TV_CHANNEL_FAV_DELETE_CANCEL
                = "tv_chs_deleted_favourites_cancel";
    public static final String EVENT_TV_CHANNEL_FAV_REORDER_DONE = "tv_chs_reordered_chs";
    public static final String EVENT_TV_CHANNEL_ADD_TO = "tv_chs_add_to";
    public static final String EVENT_TV_CHANNEL_FAV_RENAME_OK =
                                "tv_chs_renamed_favourites";
    public static final String EVENT_TV_CHANNEL_FAV_RENAME_CANCEL =
                                "tv_chs_renamed_favourites_cancel";
    public static final String EVENT_TV_CHANNEL_ADD_FAV =  "tv_chs_add_ch_to_custom_favourite";
    public static final String EVENT_TV_CHANNEL_CREATE_FAV =  "tv_chs_to_create_new_favourite";
    public static final String EVENT_TV_CHANNEL_CREATE_FAV_OK =  "tv_chs_create_favourite";
    public static final String EVENT_TV_CHANNEL_CREATE_FAV_CANCEL =  "tv_chs_create_favourite_cancel";
    public static final String ACTION_TV_CHANNEL_SELECT_CHANNELS = "select_channels";
    public static final String ACTION_TV_CHANNEL_EDIT_FAV = "edit_favourites";
    public static final String ACTION_TV_CHANNEL_FAV_DELETE = "delete_favourites";
    public static final String ACTION_TV_CHANNEL_FAV_REORDER = "reorder_channels";
    public static final String ACTION_TV_CHANNEL_FAV_RENAME = "rename_favourites";

    public static final String EVENT_CHANNEL_RETRY_DOWNLOAD = "tv_chs_retry_download_ch_list";
    public static final String EVENT_TV_CHANNEL_SWITCH = "tv_chs_switch_ch";

    /**
     * Settings entries. The legal-notice value is written in capitalised words with a space,
     * unlike the snake_case values above, and is recorded exactly as written.
     */
    public static final String EVENT_ABOUT="about";
    public static final String ACTION_SETTING_ABOUT="settings_about";
    public static final String ACTION_SETTING_CONNECTION="settings_connection";
    public static final String ACTION_SETTING_LEGAL_NOTICE="Legal Notice";

    /* For value is null case */
    public static final String INVALID_VALUE = "NA";

    /**
     * Method to send event to Firebase Analytics
     *
     * @param event event name; nothing is sent when null
     * @param action action, stored under "Action"
     * @param label optional label, stored under "Label"
     * @param value optional value, stored under "Value" unless it is {@link #INVALID_VALUE}
     */
    public static void traceToGA(String event, String action, String label, String value) {
        // This check only writes a debug log and does not return. A null action therefore still
        // goes into the Bundle, and a null event is stopped later by the check right before
        // logEvent.
        if (event == null || action == null) {
            TLog.d(TAG, "Incorrect parameter while send EVENT to GA");
        }

        // A new Bundle is built on every call, so parameters from one event never carry over into
        // the next.
        Bundle params = new Bundle();
        params.putString("Action", action);
        // The label is optional: when it is null, the Label key is left out instead of being
        // stored with no value.
        if(label !=null){
            params.putString("Label", label);
        }
        // The comparison ignores case, so "NA", "na" and "Na" are all dropped. For example, value
        // "3" produces Value=3, while "na" leaves only Action and any Label in the Bundle.
        if (value != null && !value.equalsIgnoreCase(INVALID_VALUE)) {
            params.putString("Value", value);
        }

        // The instance is fetched again for the call below. When PTAApp returns null, or when the
        // event is null, the Bundle that was built is discarded and nothing is sent or logged.
        if (event != null && PTAApp.getFirebaseAnalytics() != null) {
                PTAApp.getFirebaseAnalytics().logEvent(event, params);
        }
    }

}
