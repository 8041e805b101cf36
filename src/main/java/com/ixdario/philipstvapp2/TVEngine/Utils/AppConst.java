/*
 * Gathers app-wide constants in a final class that cannot be instantiated. It holds HTTP status
 * class bounds, negative app error codes, return codes, time spans derived from minute and day
 * units, size units, thread pool limits, JSON and charset settings, channel-list and object-id
 * strings, intent and reminder keys, and service URLs. All values are compile-time constants
 * except UTF_8 and AUTH_PASSWORD, which are computed at class initialization. Java inlines
 * compile-time constants into the classes that use them, so changing one requires those classes to
 * be recompiled.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import com.example.nativelib.NativeLib;

import java.nio.charset.Charset;

public final class AppConst
{
	
	/**
	 * The private constructor, together with the final modifier, keeps the class from being
	 * instantiated or subclassed, so it serves only as a namespace for static members.
	 */
	private AppConst()
	{
		
	}
	
	public static enum CSLaunchOption
	{
		/**
		 * Ordinal values follow declaration order (0, 1, 2), so reordering these options changes
		 * any stored or compared ordinal.
		 */
		NEVER_ALLOW, ALWAYS_ALLOW, ASK
	}
	
	/**
	 * Cipher transformation string in algorithm/mode/padding form, as accepted by
	 * javax.crypto.Cipher.getInstance.
	 */
	public static final String AES_CBC_PKCS7_PADDING = "AES/CBC/PKCS7Padding";
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int VIDEO_QUALITY_HIGH_INDEX = 0;
	public static final int VIDEO_QUALITY_LOW_INDEX = 1;
	public static final String DIALOG = "dialog";

	public static final String DBDEVICE_OBJ_FILENAME = "dbdeviceobj.bin";
	
    /**
     * These are the first codes of the standard HTTP status classes 1xx, 3xx, 4xx and 5xx, so a
     * status belongs to a class when it is at least that bound and below the next one; 503 is the
     * single Service Unavailable code.
     */
    public static final int HTTP_STATUS_CODE_INFO = 100;
    public static final int HTTP_STATUS_CODE_REDIRECTION = 300;
    public static final int HTTP_STATUS_CODE_CLIENT_ERROR = 400;
    public static final int HTTP_STATUS_CODE_SERVER_ERROR = 500;
    public static final int HTTP_STATUS_CODE_SERVER_UNAVAILABLE = 503;

    /**
     * Negative, so it cannot collide with any real HTTP status: -401 mirrors 401 Unauthorized with
     * the sign flipped, and HTTP_HOST_NOT_REACHABLE below follows the same convention with -100.
     */
    public static final int HTTP_UNAUTHORIZED_ERROR = -401;
	/**
	 * These are SimpleDateFormat patterns. The quoted 'T' is a literal separator between the
	 * year-month-day part and hours:minutes. TIME_HOURS_MIN also carries the full date, with a
	 * space in place of the T.
	 */
	public static final String TIME_DATE_YEAR_HOURS_MIN = "yyyy-MM-dd'T'HH:mm";
	public static final String TIME_HOURS_MIN = "yyyy-MM-dd HH:mm";
    
    public static final int HTTP_HOST_NOT_REACHABLE = -100;
    
    public static final String UTF8 = "UTF-8";
    /**
     * Charset.forName runs at class initialization; every Java platform must support UTF-8, so
     * this lookup does not fail.
     */
    public static final Charset UTF_8 = Charset.forName(UTF8);
    public static final String AUTH_ID = "1";
    /**
     * Evaluated once, when AppConst is first initialized, by calling NativeLib. An exception
     * thrown there would surface as an ExceptionInInitializerError on the first use that triggers
     * initialization, and the class would then stay unusable.
     */
    public static final String AUTH_PASSWORD = NativeLib.getAuthPassword();

	public static final String JSON_DEFAULT_HOSTNAME = "restfultv.vendor.example";
	public static final String JSON_DEFAULT_CERTIFICATE = "xtv_ca.crt";
    public static final String JSON_CHARSET_UTF_8 = "application/json;charset=utf-8";
	
    /**
     * These are fragments that network exception messages can contain: the POSIX errno names
     * ECONNREFUSED and EHOSTUNREACH, and plain message text.
     */
    public static final String CONNECTION_REFUSSED = "ECONNREFUSED";
    public static final String HOST_UNREACHABLE = "EHOSTUNREACH";
	public static final String HOST_NOTVERIFIED = "not verified";
    public static final String NO_ROUTE_TO_HOST = "No route to host";

    public static final String DEPRECATION = "deprecation";
    public static final String NULL = "null";
	
	
	/**
	 * The success codes run from 0 to 5 and the generic error codes from -1 to -5.
	 */
	public static final int RET_SUCCCESS = 0;
	public static final int RET_SUCCCESS1 = 1;
	public static final int RET_SUCCCESS2 = 2;
	public static final int RET_SUCCCESS3 = 3;
	public static final int RET_SUCCCESS4 = 4;
	public static final int RET_SUCCCESS5 = 5;
	public static final int RET_ERR1 = -1;
	public static final int RET_ERR2 = -2;
	public static final int RET_ERR3 = -3;
	public static final int RET_ERR4 = -4;
	public static final int RET_ERR5 = -5;
	/**
	 * Each specific error is RET_ERR1 times a factor, so these codes run from -11 (create
	 * connection) through -19 (unknown exception), plus -20 here, staying clear of the -1 to -5
	 * range above.
	 */
	public static final int RET_SYSTEM_PORT_PROTOCOL_EXCEPTION = RET_ERR1 * 20;
	public static final int RET_ERR_CREATECONNECTION = RET_ERR1 * 11;
	public static final int RET_ERR_REQUIREDATA = RET_ERR1 * 12;
	public static final int RET_ERR_RESPONSE_NUMBERFORMAT = RET_ERR1 * 13;
	public static final int RET_ERR_RESPONSE_CLOSEINPUTSTREAM = RET_ERR1 * 14;
	public static final int RET_ERR_MalformedURL = RET_ERR1 * 15;
	public static final int RET_ERR_OUTOFINDEX = RET_ERR1 * 16;
	public static final int RET_ERR_PROTOCOL = RET_ERR1 * 17;
	public static final int RET_ERR_SOCKETTIMEOUT = RET_ERR1 * 18;
	public static final int RET_ERR_UNNKOWEXCEPTION = RET_ERR1 * 19;
	
	/**
	 * 4 * 1000 = 4000 ms.
	 */
	public static final int HIDE_ANIMATION_TIMEOUT = 4 * 1000;
	/**
	 * ALARM_TIME_GENERIC builds on this value: 60,000 ms × 60 × 4 = 14,400,000 ms, the four hours
	 * stated in its comment.
	 */
	public static final long ONE_MINUTE_IN_MS = 60 * 1000;
	// 4 hours
	public static final long ALARM_TIME_GENERIC = ONE_MINUTE_IN_MS * 60 * 4;

	/**
	 * 86,400,000 ms is 24 × 60 × 60 × 1000. Dividing by MILLISEC_TO_SEC gives ONE_DAY_IN_SEC =
	 * 86,400, and ONE_DAY_IN_SEC × 8 gives EIGHT_DAYS_IN_SEC = 691,200.
	 */
	public static final long ONE_DAY_IN_MILLISEC = 86400000;
	public static final long MILLISEC_TO_SEC= 1000;
	public static final long ONE_DAY_IN_SEC = ONE_DAY_IN_MILLISEC / MILLISEC_TO_SEC;
	public static final long EIGHT_DAYS_IN_SEC = ONE_DAY_IN_SEC * 8;

	public static final char JSON_OBJECT_START_CHAR = '{';
	public static final char JSON_OBJECT_END_CHAR = '}';
    
    // Threading
    public static final int MAX_REQUESTS_IN_QUEUE = 1024;
    /**
     * Zero core threads and a maximum of one: under ThreadPoolExecutor rules, such a pool runs
     * tasks one at a time on a single worker that may exit when idle.
     */
    public static final int CORE_POOL_SIZE = 0;
    public static final int MAX_POOL_SIZE = 1;
    
    public static final String SETTINGS = "Settings";
    public static final String MENU_SETTINGS = "menuSetting";
	
    public static final String PTA_IPEPG_DATA = "pta_ipepg_data";
    public static final String IPEPG_DATA = "ipepg_data";
    public static final int SUPPORTED_JSON_VERSION = 5;

	public static final String WATCH_TV = "WatchTv";
	public static final String WATCH_SATELLITE = "WatchSatellite";
	public static final String ALL_TV = "alltv";
	public static final String ALL_TER = "allter";
	public static final String ALL_CAB = "allcab";
	public static final String ALL_SAT = "allsat";
	public static final String FAV_SAT = "favsat";
	public static final String CHANNEL_LIST_TYPE_TV = "TV";
	public static final String CHANNEL_LIST_TYPE_SATELLITE = "Satellite";

	public static final String ALL_ANALOG = "allanalog";
	public static final String FAV_SATELLITE = "FavSatellite";
	public static final String FAV_TV_ID = "favtv";
	public static final String FAV_TV_TYPE = "FavTV";
	public static final String ANALOG = "Analog";
	
	public static final String STYLE_NAME = "styleName";
	public static final String NAME = "name";
	
	public static final String COLOR = "color";
	
	public static final String BLUE = "b : ";
	
	public static final String COLOR_FLAG = "colorFlag";
	public static final String COLOR_DELTA = "colorDelta";
	public static final String SPEED = "speed";
	public static final String SATURATION = "saturation";
	public static final String BRIGHTNESS = "brightness";
	/**
	 * 255 is the largest 8-bit alpha value, meaning fully opaque in ARGB colors.
	 */
	public static final int COLOR_OPAQUE = 255;
	public static final String SHADOW_FLAG = "shadowFlag";

	/**
	 * Context codes are -1 for unknown, then 1 and 2; zero is not assigned.
	 */
	public static final int CONTEXT_UNKNOW = -1;
	public static final int CONTEXT_WATCHTV = 1;
	public static final int CONTEXT_PVR = 2;

	public static final String NOTIFICATION_REMINDER_PROGRAMID = "NOTIFICATION_REMINDER_PROGRAMID";
	public static final String NOTIFICATION_REMINDER_SCID = "NOTIFICATION_REMINDER_SCID";
	
	/**
	 * The object ids below are written out in full rather than built from these prefixes:
	 * WATCH_TV_OBJ_ID is WatchTV_ plus A_, and WATCH_TV_FAV_OBJ_ID is WatchTV_ plus F_. Changing a
	 * prefix here therefore does not change them. Also, WATCH_TV above spells WatchTv with a
	 * lower-case v.
	 */
	public static final String FAV_CH_OBJ_ID_PREFIX = "F_"; /* favorite channel id prefix */
	public static final String ALL_CH_OBJ_ID_PREFIX = "A_";
	public static final String WATCH_TV_OBJ_ID = "WatchTV_A_";
	public static final String WATCH_TV_FAV_OBJ_ID = "WatchTV_F_";
	public static final String WATCH_SATELLITE_OBJ_ID = "WatchSatellite_A_";
	public static final String WATCH_SATELLITE_FAV_OBJ_ID = "WatchSatellite_F_";

    public static final String APP_BOARD_IDENTIFIER = "app_board_identifier";
	public static final String APP_LIST_TYPE = "app_list_type";
	public static final String APP_LIST_TYPE_GAMES = "game";
	public static final String APP_LIST_TYPE_APPS = "app";
	public static final String APP_LIST_TYPE_SMART_INFO = "smartinfo";
	public static final String APP_LIST_TYPE_UNKNOWN = "unknown";

	public static final String NEW_API = "NewApi";

	/**
	 * Size units: CONST_1M = 1024 × 1024 = 1,048,576 and CONST_4K = 4 × 1024 = 4096.
	 */
	public static final int HOURS_IN_DAY = 24;
	public static final int SECONDS_IN_MIN = 60;
	public static final int MIN_IN_HOUR = 60;
	public static final int CONST_1K = 1024;
	public static final int CONST_1M = CONST_1K * CONST_1K;
	public static final int CONST_4K = 4 * CONST_1K;

    public static final float GRADIENT_HEIGHT_FACTOR = 0.35f;

    public static final String PVR_RECORDING = "R";

    //Intents
    public static final String INTENT_IDENTIFIER = "intent_indentifier";
    public static final String REC_ERROR_DISKFULL = "rec_error_diskfull";  // For Broadcast message on recording stop.
    public static final String REC_ERROR_NODISK = "rec_error_nodisk";  // For Broadcast message on recording stop.
    public static final String REMOTE_CONTROL_NOTIFICATION = "remote_control_notification";
    public static final String EPG_PROGRAM_REMINDER_NOTIFICATION = "epg_program_reminder_notification";

    public static final String SAS_SIGNON_URL = "https://sas.tvservices.example/tvauth/login";

    /** Registration constants **/
    public static final String ZEASN_REGISTRATION_DEVICESTATE = "https://tou.partner.example/tou/status/";

    public static final String SAS_REGISTRATION_DEVICESTATE = "https://sasprod.tvservices.example/registration_devicestate";

    public static final String VOD_DESCRIPTION_BASE_URL = "http://rec.partner.example/api/work/";

    /*Onboarding constants*/
    public static final String APP_BOARDING_GOT_IT_BUTTON_STATE = "app_got_it_button_state";

    //Epg notification reminder keys
    public static final String REMINDER_PROGRAM_TITLE = "REMINDER_PROGRAM_TITLE";
    /**
     * These REMINDER_ keys are distinct strings from NOTIFICATION_REMINDER_PROGRAMID and
     * NOTIFICATION_REMINDER_SCID above, so a value stored under one key set is not found under the
     * other.
     */
    public static final String REMINDER_PROGRAMID = "REMINDER_PROGRAMID";
    public static final String REMINDER_SCID = "REMINDER_SCID";
    public static final String REMINDER_CHANNEL_NAME = "REMINDER_CHANNEL_NAME";
    public static final String REMINDER_NOTIFY_TIME = "REMINDER_NOTIFY_TIME";

}
