/*
 * Delivers app-wide events to Android Handlers in a publish/subscribe style, keyed by the
 * MessageID enum. Each id's ordinal indexes one set of subscribed Handlers. A send posts a
 * separate Message to every Handler in that set, with what set to the ordinal. The static helpers
 * look up the shared instance through SingletonProxy and do nothing, returning false, when there
 * is none. Timed and delayed sends first queue on an internal Handler whose callback is this
 * class; when that message fires, handleMessage broadcasts it at the front of the subscribers'
 * queues. For that reason init must run before any timed send. Registration, removal and broadcast
 * all lock the same handler list.
 */
package com.ixdario.philipstvapp2.utils;

import android.os.Handler;
import android.os.Message;

import com.ixdario.philipstvapp2.SingletonProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementing Handler.Callback lets the Handler created in init route its due messages back into
 * handleMessage, which broadcasts them.
 */
public class MessagePumpEngine implements Handler.Callback{
    private final static String LOG = "MessagePumpEngine";

    /**
     * An id's ordinal is used both as Message.what and as the index into the handler list, so
     * receivers turn msg.what back into a constant with getID.
     */
    public enum MessageID {

        APP_LOW_MEMORY,
        APP_TRIM_MEMORY,
        APP_NOTIFICATION_DATA_ADD,
        APP_NOTIFICATION_DATA_UPDATE,
        APP_NOTIFICATION_DATA_REMOVE,
        APP_NOTIFICATION_DATA_REMOVE_TYPE,

        BM_FOREGROUND,
        BM_BACKGROUND,
        BM_STARTING,
        BM_STOPPING,

        PM_SCREEN_OFF,
        PM_SCREEN_ON,
        PM_USER_PRESENT,
        PM_UNLOCK_KEYGUARD,

        NM_NETWORK_CHANGED,
        NM_WIFI_ENABLED,
        GET_WIFI_NAME,
        NM_WIFI_DISABLED,
        NM_MOBILE_ENABLED,
        NM_MOBILE_DISABLED,

        ADM_TV_CAPABILITY_ADDED,
        ADM_DMS_CAPABILITY_ADDED,
        ADM_DMR_CAPABILITY_ADDED,
        ADM_TAD_CAPABILITY_ADDED,

        ADM_TV_CAPABILITY_LOST,
        ADM_DMS_CAPABILITY_LOST,
        ADM_DMR_CAPABILITY_LOST,
        ADM_TAD_CAPABILITY_LOST,

        AE_TV_SELECTION_CHANGE,
        AE_ALL_SERVICE_STARTED,
        AE_ALL_SERVICE_STOPPED,

        NSD_DEVICE_DISCOVERED_TV,
        NSD_DEVICE_LOST_TV,
        MANUALY_ADDED_DEVICE_DETECTED,
        MANUALY_ADDED_DEVICE_UNREACHABLE,
        MANUALY_ADDED_DEVICE_SYSTEM_ERROR,
        MANUALY_ADDED_DEVICE_LIST_UPDATED,
        MANUALY_ADDED_DEVICE_ALREADY_PAIRED,
        QR_SYSTEM_SUCCESS,
        MANUALY_ADDED_DEVICE_REQUESST,

        JN_TV_NOT_REACHABLE,
        JN_SERVICE_ADD,

        TVC_POWER_STATE_CHANGED,
        TVC_KEYBOARD_STATE_CHANGED,
        TVC_CONTEXT_CHANGED,
        TVC_WOWLAN_STATE_CHANGED,
        TVC_MOUSE_POINTER_STATE_CHANGE,
        TVC_EPG_SOURCE_UPDATED,
        TVC_NETTV_VERSION_UPDATED,
        TVC_CHANNEL_CHANGED,
        TVC_APPLICATION_CHANGED,

        DLNA_DEVICE_DISCOVERED_RENDERER,
        DLNA_DEVICE_DISCOVERED_SERVER,
        DLNA_DEVICE_LOST_RENDERER,
        DLNA_DEVICE_LOST_SERVER,
        DLNA_LOCAL_SERVER_NAME_CHANGE,
        DLNA_LOCAL_SERVER_STARTED,
        DLNA_LOCAL_SERVER_STOPPED,
        DLNA_INTERNAL_SYSTEM_UPDATE,
        DLNA_CONTAINER_UPDATE,
        DLNA_BROWSE_DATA_UPDATED,
        DLNA_FOLDER_SCAN_FOR_LOCAL_MEDIA_SERVER_IN_PROGRESS,
        DLNA_PLAY_POSITION_CHANGED,
        DLNA_END_OF_MEDIA,
        DLNA_DEVICE_UPDATE,
        DLNA_CURRENR_RENDERER_VOLUME,
        TOGGLE_VOLUME_MUTED,
        TOGGLE_VOLUME_UNMUTED,
        CL_UPDATE_CALLBACK,
        TS_PLAY_URL_UPDATED,
        TS_PLAY_URL_PREFIX_UPDATED,
        TAD_STREAM_NO_ROUTE_ERROR,
        TAD_CURRENT_CHANNEL_CHANGED,
        TAD_CURRENT_CHANNEL_ANALOG,
        TAD_TV_NOCHANNELS,
        TAD_GENERIC_ERROR,
        TAD_NOWPLAYING_ITEM_UPDATED,
        TAD_NO_STREAMING_ITEM,
        TAD_NO_NOWPLAYING_ITEM,
        ANALYTICS_TAD_PLAYBACK_STARTED,
        TAD_PLAY_POSITION_CHANGED,
        TAD_RESET_SEEK,
        THUMBNAIL_IMAGE_DOWNLOADED,

        SETTINGS_TV_SELECTION_CHANGE,
        SETTINGS_VOICE_LANGAUGE_CHANGE,
        SETTINGS_APPLOCK_STATE_CHANGE,
        SETTINGS_VIDEO_QUALITY_CHANGE,

        RESCAN_DEVICES,

        CHANNEL_LIST_RECEIVED,
        CHANNEL_LOGO_FETCHED,
        USER_ACTIVE_CHANNEL_LIST_CHANGED,
        CHANNEL_MASTER_TABLE_UPDATED,
        TV_DATA_MANAGER_READY,
        SCHEDULE_RECORDING_FAILED,
        UNSCHEDULE_RECORDING_FAILED,
        RECORD_LIST_RECEIVED,
        RECORDING_LIST_REFETCH,
        RECORDINGS_CONFLICTED,
        OPEN_WATCH_TV_WINDOW,
        PREVIEW_IMAGE_DOWNLOADED,
        DLNA_CURRENR_RENDERER_MUTE_VALUE,
        DLNA_RENDERER_PLAYBACK_ERROR,
        DLNA_CURRENR_PLAYMODE,
        MEDIA_INFO_UPDATE,
        CURRENT_SELECTED_SERVER_LOST,
        FILE_SHARING_STATUS_CHANGED,
        DMR_PLAYBACK_INFO_UPDATED,
        DMS_RESCANNING,
        DMS_RESCANNING_COMPLETE,
        CHECK_AND_REMOVE_DEVICE,
        LOCAL_CONTENT_CHANGED,
        RESEARCH_DLNA_SERVER,

        EPG_SIGN_ON_FAILED,
        EPG_SIGN_ON_COMPLETED,
        EPG_SIGNED_OUT,
        PROGRAM_DATA_FETCHED,
        PROGRAM_DATA_NOT_AVAILABLE,
        PROGRAM_DATA_FETCHED_FAILED,

        NEW_RECOMMENDATION_FETCHED,
        RCID_UPDATED,
        RCID_NOT_CHANGED,
        DOWLOADING_RECOMMENDATIONS,
        RECOMMENDATION_FETCH_ERROR,

        GN_AUTH_TOKEN_UPDATED,
        GN_AUTH_TOKEN_FAILED,

        TOU_STATUS_UPDATED,

        DLNA_PLAY_NEXT,
        DLNA_SUBSCRIBE,
        DLNA_UNSUBSCRIBE,
        DLNA_MEDIA_OBJECT_UPDATE,
        IMAGE_PLAY_COMPLETED,
        JA_INFRA_SERVICE_READY,
        TV_NAME_CHANGED,
        INIT_SIGNON,
        HIDE_CONTROLS,
        APPS_LIST_RECEIVED,
        APPS_LIST_ERROR,
        UPDATE_OSKB_STATUS,
        CLEAR_PLAYLIST_NOTIFICATION,
        DLNA_PLAYLIST_PUSH_FAILED,

        BROADCASTERS_LIST_RECIEVED,
        BROADCASTERS_LIST_ERROR,
        FETCH_CUTV_ITEM,
        CUTV_ITEMS_FETCHED,
        CUTV_FETCH_ERROR,
        CUTV_ITEMS_LOADING,
        MARKED_FAV,
        FAV_CUTV_ITEMS_FETCHED,

        VOD_STORE_LIST_RECIEVED,
        VOD_GENRE_LIST_RECIEVED,
        VOD_ITEMS_LOADING,
        VOD_FETCH_ERROR,

        APP_DEVELOPER_MODE,
        BG_DOWNLOAD_START,
        CHANNEL_DB_ERROR,
        CHANNEL_LIST_REQUEST_ERROR,
        SERVER_CHANNEL_MAPPPINGS_ERROR,
        MAPPINGS_UPTO_DATE,

        USAGE_LOGGING_EVENT_DISCOVERED_TV,

        SUBTITLE_INFO_RECIEVED,
        FOLDER_SCAN_COMPLETED,
        RETRY_BROWSE_AFTER_TIMEOUT,
        CURRENT_SUBTITLE_INFO,
        RCS_SUBTITLE_INFO_RECIEVED,
        JSON_SERVICE_STARTED,
        GALLERY_PICKER_RELEASED,

        HORIZONTAL_PAN_INFO,
        VERTICAL_PAN_INFO,
        ZOOM_INFO,
        ROTATE,
        GET_TRANSFORM_ARRAY_NULL,
        ROTATE_INFO,

        TVC_APP_VERSION_CHANGED,
        SUBSCRIBED_TO_RENDERER,
        CURRENT_AV_OBJECT,
  
        NO_CHANNELS_DETECTED,
        DISABLE_CONTROL_TV,

        REMINDER_NOTIFICATION_SELECTED,
        FOLLOW_TV_COLORS,
        TRYING_TO_WAKE_UP,
        DISABLING_UNSUPPORTED_FEATURE,

        OIL_LIST_UPDATED,
        CONFLICT_RESOLUTION_CANCELLED,

        HARD_DISK_NOT_CONNECTED,
        HARD_DISK_FULL,
        UPDATE_LAST_PLAYBAC_POSITION,
        DMS_SELECTED,
        RECORDING_FAILED_POST_REC_SUCCESS,

        TAD_STREAMING_ITEM_CHANGED,
        TAD_NOWPLAYING_ITEM_CHANGED,
        TAD_STREAMING_ITEM_UPDATED,

        DELETE_PLAYLIST,
        GET_PLAYLIST_ITEMS,
        GET_PLAYLIST_NAMES,
        RENAME_PLAYLIST,
        SAVE_PLAYLIST,

        PLAYLIST_RENAMED,
        PLAYLIST_DELETED,

        VOD_PROGRAM_UPDATED,
        HUE_ACCESSPOINTS_FOUND,
        HUE_ERROR,
        HUE_CONNECTED,
        LAMP_UPDATED,
        LAMP_ERROR,
        LAMPS_FOUND,
        SYSTEM_VOLUME_UP,
        SYSTEM_VOLUME_DOWN,
        GALLERY_FETCH_COMPLETE,
        MENU_SETTINGS_CURRENT_VERSION,
        CUTV_PROGRAM_UPDATED,
        DLNA_RENDERER_PLAYBACK_SUCCESS,
        TV_VOLUME_UPDATED,
        CONNECT_TO_TV_BRIDGE,
        EXPIRED_GRACENOTE_TOKEN_MESSAGE_ID,
        INVALID_CHANNEL_SET_MESSAGE_ID,
        BROWSE_IN_PROGRESS,
        BROWSE_COMPLETED,
        BROWSE_PROGRESS_NOTIFICATION,
        BROWSE_FAILED,
        CHANNEL_FAV_DEVICE_NOT_PAIRED,
        CHANNEL_FAV_SYNC_FAILED,
        CHANNEL_FAV_MARK_SUCCESS,
        CHANNEL_FAV_RENAME_FAILED,
        CHANNEL_CREATE_FAILED,
        CHANNEL_LIST_UPDATE,
        CHANNEL_SELECT_ALL,
        CHANNEL_DESELECT_ALL,
        BULBS_SELECT_ALL,
        BULBS_DESELECT_ALL,
        CURRENT_PROGRAMS_UPDATED,
        RECORDINGS_SETTINGS_STATUS_CHANGED,
        REMAINDERS_SETTINGS_STATUS_CHANGED,
        SETTINGS_DATA_CHANGED,
        MENU_SETTINGS_FETCH_FAILED,
        MENU_SETTINGS_FETCHED,
        AMBILIGHT_STATE_CHANGED, TV_PAIR_PIN_REQUIRED, TV_PAIR_REQUEST_FAILED, TV_PAIR_SUCCESSFUL, TV_PAIR_INVALID_PIN,
        TV_PAIR_BY_QR_SUCCESSFUL,
        TV_PAIR_BY_QR_INVALID_PIN,
        TV_PAIR_BY_QR_REQUEST_FAILED,
        TV_PAIR_NETWORK_ERROR,
        TV_PAIRING_REQUIRED,
        THREE_PANEL_INITIALIZED,
        POWER_STATE_CHANGED,
        UPDATE_DB_DEVICE,

        SET_PLAYLIST,
        SET_IMAGE_PLAYLIST,

        UI_PLAY_NEXT,
        UI_PLAY_PREV,
        UI_UPDATE_CURRENT_POSITION,
        UI_CLOSE,
        UI_PAUSE_IMAGE,
        UI_RESUME_IMAGE,
        UI_NEXT_IMAGE,
        UI_PRE_IMAGE,
        UI_PUSH_SINGLE_MEDIA,
        UI_HIDE,
        UI_PLAYBACK_END,

        SHOW_NOW_PLAYING_BAR,
        HIDE_NOW_PLAYING_BAR,
        CS_LAUNCHER,
        PROMPT_USER_DIALOG,
        CONNECTION_PROGRESS_UPDATE,
        SEARCH_VOICE,
        SWITCHING_CHANNEL_EVENT,
        SIMPLE_NOTIFY_MESSAGE,
        PROGRESS_NOTIFICATION_MESSAGE,
        DLNA_STOPPED_MESSAGE,
        APP_DISCONNECT_FROM_TV,
        CREATE_FAV_EVENT,
        CLEAR_EVENT_MESSAGE,
        LAUNCH_HOME_FRAGMENT,
        AS_NEW_CUSTOM_MODES_ADDED,
        AS_NEW_CUSTOM_MODES_DELETED,
        TV_NOT_REACHABLE_ERROR,
        TV_IS_REACHABLE,
        AS_TOPOLOGY_FETCHED,
        AS_TOPOLOGY_FETCH_FAILED,
        POLLING_TV_NOT_REACHABLE,
        POLLING_TV_REACHABLE,
        LOCATION_PERMISSION_GRANT,
        HOME_LIMITED_MESSAGE_SHOW,
        HOME_LIMITED_MESSAGE_HIDE,
        HUE_CONFIG_CACHE_UPDATE,
        AL_WAKINGUP_TV,
        AL_CHECKING_TV_REACHABLE,
        AL_FETCHDATA_FROM_DB,
        ALEXA_STATE_LISTENER,
        ALEXA_SSL_AUTH,
        AURORA_STATE_LISTENER,
        UPDATE_GALLERY_DATA,
        CURRENT_IS_AURORA,
        UPDATE_IS_OPEN;

        public static final int CUSTOM_EVENT_START = 1000;

        /**
         * Maps a Message.what back to its constant by position. For example, getID(0) returns
         * APP_LOW_MEMORY. A negative value, or one at or past the number of constants, throws
         * ArrayIndexOutOfBoundsException. values() builds a fresh array on every call.
         */
        public static MessageID getID(int msgId) {
            return MessageID.values()[msgId];
        }
    }

    /* Hold the handle lists corresponding to MessageID's */
    private final List<Set<Handler>> mMessageHandlerArray;

    /* Handler to facilitate delayed messaged posting */
    private Handler mDelayedMessageHandler = null;

    /**
     * Create the object instance.
     */
    public MessagePumpEngine() {

        // Adds one empty HashSet per constant in ordinal order, so index i always holds the set
        // for the id with ordinal i. Because every id gets a set here, the null-set branches
        // further down cannot be reached for a valid id.
        mMessageHandlerArray = new ArrayList<Set<Handler>>(MessageID.values().length);
        for (MessageID messageID : MessageID.values()) {
            mMessageHandlerArray.add(messageID.ordinal(), new HashSet<Handler>());
        }
    }

    /**************************************************************************************************
     *                                 Static Function for app components
     *
     * For component in app, add message id and handler to application pump engine
     * use application pump engine to send msg to application component
     *************************************************************************************************/

    public static void addAppMessageHandler(Handler handler, MessageID[] messageIDs) {
        // When SingletonProxy has no engine, the registration is skipped without any log or error.
        // The caller cannot tell that it was skipped.
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();

        if (appPumpEngine != null) {
            appPumpEngine.addMessageHandler(handler, messageIDs);
        }
    }

    /**
     * Single-id variant of the helper above; it likewise does nothing when no shared engine
     * exists.
     */
    public static void addAppMessageHandler(Handler handler, MessageID messageID) {
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();

        if (appPumpEngine != null) {
            appPumpEngine.addMessageHandler(handler, messageID);
        }
    }

    /**
     * Unsubscribes the handler from each id in turn on the shared engine, if one exists.
     */
    public static void removeAppMessageHandler(Handler handler, MessageID[] messageIDs) {
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();

        if (appPumpEngine != null) {
            appPumpEngine.removeMessageHandler(handler, messageIDs);
        }
    }

    /**
     * Single-id removal on the shared engine. Like the instance method, it also drops messages
     * with this id that are already queued on the handler.
     */
    public static void removeAppMessageHandler(Handler handler, MessageID messageID) {
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();

        if (appPumpEngine != null) {
            appPumpEngine.removeMessageHandler(handler, messageID);
        }
    }

    /**
     * Returns false when no shared engine exists. Otherwise it returns the status of the
     * broadcast, which reflects only the last handler posted to.
     */
    public static boolean sendAppMessage(MessageID messageID) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessage(messageID.ordinal(), null, 0, 0);
        }
        return status;
    }

    /**
     * Same as above, carrying msgObj in Message.obj with both int arguments set to zero.
     */
    public static boolean sendAppMessage(MessageID messageID, Object msgObj) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessage(messageID.ordinal(), msgObj, 0, 0);
        }
        return status;
    }


    /**
     * Carries two ints in arg1 and arg2 with a null obj, which avoids boxing small values into an
     * object.
     */
    public static boolean sendAppMessage(MessageID messageID, int msgObjArg1, int msgObjArg2) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessage(messageID.ordinal(), null, msgObjArg1, msgObjArg2);
        }
        return status;
    }

    /**
     * Full form. Every other sendAppMessage overload reduces to this call with null or zero
     * defaults.
     */
    public static boolean sendAppMessage(MessageID messageID, Object msgObj, int msgObjArg1, int msgObjArg2) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessage(messageID.ordinal(), msgObj, msgObjArg1, msgObjArg2);
        }
        return status;
    }

    /**
     * Posts ahead of anything already pending in each subscriber's queue.
     */
    public static boolean sendAppMessageAtFrontOfQueue(MessageID messageID) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageAtFrontOfQueue(messageID.ordinal(), null, 0, 0);
        }
        return status;
    }

    /**
     * Front-of-queue variant carrying an object payload.
     */
    public static boolean sendAppMessageAtFrontOfQueue(MessageID messageID, Object msgObj) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageAtFrontOfQueue(messageID.ordinal(), msgObj, 0, 0);
        }
        return status;
    }

    /**
     * Front-of-queue variant carrying two int arguments.
     */
    public static boolean sendAppMessageAtFrontOfQueue(MessageID messageID, int msgObjArg1, int msgObjArg2) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageAtFrontOfQueue(messageID.ordinal(), null, msgObjArg1, msgObjArg2);
        }
        return status;
    }

    /**
     * Full front-of-queue form. Unlike sendMessage, the underlying loop has no try/catch, so an
     * exception from a post reaches the caller.
     */
    public static boolean sendAppMessageAtFrontOfQueue(MessageID messageID, Object msgObj, int msgObjArg1, int msgObjArg2) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageAtFrontOfQueue(messageID.ordinal(), msgObj, msgObjArg1, msgObjArg2);
        }
        return status;
    }

    /**
     * updateMillis is an absolute time on the uptime clock that Handler.sendMessageAtTime uses,
     * not a delay. The call returns false if init has not run.
     */
    public static boolean sendAppMessageAtTime(long updateMillis, MessageID messageID) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageAtTime(updateMillis, messageID, null, 0, 0);
        }
        return status;
    }

    /**
     * Full timed form. The payload travels through the internal handler and is broadcast unchanged
     * when the time is reached.
     */
    public static boolean sendAppMessageAtTime(long updateMillis, MessageID messageID, Object msgObj, int msgObjArg1, int msgObjArg2) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageAtTime(updateMillis, messageID, msgObj, msgObjArg1, msgObjArg2);
        }
        return status;
    }


    /**
     * updateMillis is a relative delay here. For example, 500 queues the message to be broadcast
     * about half a second after the call.
     */
    public static boolean sendAppMessageDelayed(long updateMillis, MessageID messageID) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageDelayed(updateMillis, messageID, null, 0, 0);
        }
        return status;
    }

    /**
     * Full delayed form. It returns false if there is no shared engine or the engine was never
     * initialised.
     */
    public static boolean sendAppMessageDelayed(long updateMillis, MessageID messageID, Object msgObj, int msgObjArg1, int msgObjArg2) {
        boolean status = false;
        MessagePumpEngine appPumpEngine = SingletonProxy.getPumpEngine();
        if (appPumpEngine != null) {
            status = appPumpEngine.sendMessageDelayed(updateMillis, messageID, msgObj, msgObjArg1, msgObjArg2);
        }
        return status;
    }

    /**
     * Handler(Callback) binds to the calling thread's Looper, so this must run on a thread that
     * has one. Delayed messages are later broadcast from that thread.
     */
    public void init() {
        mDelayedMessageHandler = new Handler(this);
    }

    /**
     * Only clears the reference, so later timed or delayed sends return false. Messages already
     * queued on the old handler are not removed and still reach handleMessage.
     */
    public void deinit() {
        mDelayedMessageHandler = null;
    }

    /**
     * Add a message handle(Handler) to get the required message background thread " Thread Safe Method "
     *
     * @param aMessageHandler - a Handler to receive , message.
     * @param aMessageID      - list of message IDs for which the handle should be added
     */
    public void addMessageHandler(Handler aMessageHandler, MessageID aMessageID[]) {
        // Registers the handler for each id separately, so one bad id does not undo the others. A
        // null array throws NullPointerException.
        for (MessageID msgID : aMessageID) {
            addMessageHandler(aMessageHandler, msgID);
        }
    }

    /**
     * Add a message handle to get the required message background thread " Thread Safe Method "
     *
     * @param aMessageHandler - a Handler to receive , message.
     * @param aMessageID      - message IDs for which the handle should be added
     */
    public void addMessageHandler(Handler aMessageHandler, MessageID aMessageID) {
        // Serves only as a prefix for the log lines below. The same holds in removeMessageHandler.
        String func_name = getCallerString(5);

        // A null handler is logged and ignored rather than stored. HashSet would accept null, and
        // the send loops would then fail on it.
        if (aMessageHandler == null) {
            TLog.e(LOG, "Handler is null for pen :" + this);
        } else {
            // Locks the same list as removal and the send loops, so a broadcast never walks a set
            // while another thread changes it.
            synchronized (mMessageHandlerArray) {
                final Set<Handler> oHandlerSet = mMessageHandlerArray.get(aMessageID.ordinal());
                if (oHandlerSet != null) {
                    // Set semantics make a second registration of the same handler a no-op with a
                    // warning. The handler still gets one copy per send, and a single removal
                    // undoes it.
                    if (oHandlerSet.add(aMessageHandler)) {
                        TLog.v(LOG, func_name
                                + " addMessageHandler[" + aMessageID + "] " + aMessageHandler);
                    } else {
                        TLog.w(LOG, func_name
                                + " addMessageHandler - handle already present for id " + aMessageID);
                    }
                } else {
                    TLog.e(LOG, func_name
                            + " addMessageHandler FAILED for id " + aMessageID);
                }
            }
        }
    }

    /**
     * Removes the message handle of the handler of the message id if the Handler is present  " Thread Safe Method "
     *
     * @param aMessageHandler - a Handler to receive , message.
     * @param aMessageID      - list of message IDs for which the handle should be removed
     */
    public void removeMessageHandler(Handler aMessageHandler, MessageID aMessageID[]) {
        // Removes the handler from each id in turn. A null array throws NullPointerException.
        for (MessageID msgID : aMessageID) {
            removeMessageHandler(aMessageHandler, msgID);
        }
    }

    /**
     * Removes the message handle of the handler of the message id if the Handler is present  " Thread Safe Method "
     *
     * @param aMessageHandler - a Handler to receive , message.
     * @param aMessageID      - message ID for which the handle should be removed
     */
    public void removeMessageHandler(Handler aMessageHandler, MessageID aMessageID) {
        String func_name = getCallerString(5);

        if (aMessageHandler == null) {
            TLog.e(LOG, "Handler is null for pen:" + this);
        } else {
            synchronized (mMessageHandlerArray) {
                // Drops messages with this what that are already queued on the handler, so it gets
                // no late deliveries after unsubscribing. This is done inside the lock, so no
                // broadcast can slip in between. Messages with the same what posted to this
                // handler by other code are removed too. Timed messages still waiting in the
                // internal handler's queue are not affected.
                aMessageHandler.removeMessages(aMessageID.ordinal());
                final Set<Handler> oHandlerSet = mMessageHandlerArray.get(aMessageID.ordinal());
                if (oHandlerSet != null) {
                    // Removing a handler that was never registered is silent.
                    if (oHandlerSet.remove(aMessageHandler)) {
                        TLog.v(LOG, func_name
                                + " removeMessageHandler[" + aMessageID + "] " + aMessageHandler);
                    }
                } else {
                    TLog.e(LOG, func_name
                            + " removeMessageHandler FAILED for id " + aMessageID);
                }
            }
        }
    }

    /**
     * Send message to message handlers " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     */
    public boolean sendMessage(MessageID aMessageID) {
        // The public overloads convert the enum to its ordinal and default obj to null and both
        // args to 0 before calling the int-keyed method below.
        return sendMessage(aMessageID.ordinal(), null, 0, 0);
    }

    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     * @param aMsgObj    - message object to be sent via message pump
     */
    public boolean sendMessage(MessageID aMessageID, Object aMsgObj) {
        return sendMessage(aMessageID.ordinal(), aMsgObj, 0, 0);
    }

    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     */
    public boolean sendMessage(MessageID aMessageID, int aMsgObjArg1, int aMsgObjArg2) {
        return sendMessage(aMessageID.ordinal(), null, aMsgObjArg1, aMsgObjArg2);
    }

    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     * @param aMsgObj    - message object to be sent via message pump
     */
    public boolean sendMessage(MessageID aMessageID, Object aMsgObj, int aMsgObjArg1, int aMsgObjArg2) {
        // Full public form. It goes straight to the private broadcast with the caller's payload
        // and args.
        return sendMessage(aMessageID.ordinal(), aMsgObj, aMsgObjArg1, aMsgObjArg2);
    }

    /**
     * Send message to message handlers " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     */
    private boolean sendMessage(int aMessageID, Object aMsgObj, int aMsgObjArg1, int aMsgObjArg2) {
        // Stays false when the set is empty, so sending an id with no subscribers returns false.
        boolean status = false;
        synchronized (mMessageHandlerArray) {
            // An index outside the list throws IndexOutOfBoundsException. The public methods
            // always pass a valid ordinal, but handleMessage passes along whatever what it
            // receives.
            Set<Handler> oHandlerSet = mMessageHandlerArray.get(aMessageID);
            if (oHandlerSet != null) {
                try {
                    // Each handler gets its own pooled Message, because one Message can be queued
                    // only once. status is overwritten on each pass, so with three handlers whose
                    // posts give true, false, true in HashSet iteration order, the result is true.
                    // That order is unspecified.
                    for (Handler oMsgHandler : oHandlerSet) {
                        status = oMsgHandler.sendMessage(Message.obtain(oMsgHandler, aMessageID, aMsgObjArg1, aMsgObjArg2, aMsgObj));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // getID only turns the ordinal back into a readable name for the log.
                    TLog.e(LOG , "handler is on dead  "+MessageID.getID(aMessageID));
                }
            } else {
                TLog.e(LOG , "Could not notify "+MessageID.getID(aMessageID));
            }
        }
        return status;
    }


    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     */
    public boolean sendMessageAtFrontOfQueue(MessageID aMessageID) {
        // Front-of-queue overloads mirror sendMessage: ordinal, null obj and zero args by default.
        return sendMessageAtFrontOfQueue(aMessageID.ordinal(), null, 0, 0);
    }

    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     * @param aMsgObj    - message object to be sent via message pump
     */
    public boolean sendMessageAtFrontOfQueue(MessageID aMessageID, Object aMsgObj) {
        return sendMessageAtFrontOfQueue(aMessageID.ordinal(), aMsgObj, 0, 0);
    }


    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     */
    public boolean sendMessageAtFrontOfQueue(MessageID aMessageID, int aMsgObjArg1, int aMsgObjArg2) {
        return sendMessageAtFrontOfQueue(aMessageID.ordinal(), null, aMsgObjArg1, aMsgObjArg2);
    }

    /**
     * Send message to message handlers
     * " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     * @param aMsgObj    - message object to be sent via message pump
     */
    public boolean sendMessageAtFrontOfQueue(MessageID aMessageID, Object aMsgObj, int aMsgObjArg1, int aMsgObjArg2) {
        // Full public front-of-queue form. It goes straight to the private loop below.
        return sendMessageAtFrontOfQueue(aMessageID.ordinal(), aMsgObj, aMsgObjArg1, aMsgObjArg2);
    }

    /**
     * Send message to message handlers " Thread Safe Method "
     *
     * @param aMessageID - message ID to be sent via message pump
     */
    private boolean sendMessageAtFrontOfQueue(int aMessageID, Object aMsgObj, int aMsgObjArg1, int aMsgObjArg2) {
        // Each message goes ahead of everything already pending at the subscriber. Two
        // front-of-queue sends to the same handler therefore arrive in reverse: if A is sent and
        // then B, the handler sees B first. No exception is caught here.
        boolean status = false;
        synchronized (mMessageHandlerArray) {
            Set<Handler> oHandlerSet = mMessageHandlerArray.get(aMessageID);
            if (oHandlerSet != null) {
                for (Handler oMsgHandler : oHandlerSet) {
                    // As in sendMessage, the handler gets its own pooled Message, and status keeps
                    // only the result of the last post.
                    status = oMsgHandler.sendMessageAtFrontOfQueue(Message.obtain(oMsgHandler, aMessageID, aMsgObjArg1, aMsgObjArg2, aMsgObj));
                }
            } else {
                TLog.e(LOG , "AtFrontOfQueue:Could not notify "+MessageID.getID(aMessageID));
            }
        }
        return status;
    }

    /**
     * Shorthand for a timed send with no payload.
     */
    public boolean sendMessageAtTime(long uptimeMillis, MessageID aMessageID) {
        return sendMessageAtTime(uptimeMillis, aMessageID, null, 0, 0);
    }

    /**
     * The subscriber set is read when the message fires, not when this is called. A handler
     * registered in between receives it, and one removed in between does not.
     */
    public boolean sendMessageAtTime(long uptimeMillis, MessageID aMessageID, Object aMsgObj, int aMsgObjArg1, int aMsgObjArg2) {
        boolean status = false;
        // Before init, or after deinit, nothing is queued and false is returned.
        if (mDelayedMessageHandler != null) {
            // The target is the internal handler, not a subscriber, and what carries the ordinal
            // so that handleMessage can broadcast under the same id.
            Message oMessage = Message.obtain(mDelayedMessageHandler, aMessageID.ordinal(), aMsgObjArg1, aMsgObjArg2, aMsgObj);
            status = mDelayedMessageHandler.sendMessageAtTime(oMessage, uptimeMillis);
        }
        return status;
    }

    /**
     * Shorthand for a delayed send with no payload.
     */
    public boolean sendMessageDelayed(long delayMillis, MessageID aMessageID) {
        return sendMessageDelayed(delayMillis, aMessageID, null, 0, 0);
    }

    public boolean sendMessageDelayed(long delayMillis, MessageID aMessageID, Object aMsgObj, int aMsgObjArg1, int aMsgObjArg2) {
        boolean status = false;
        if (mDelayedMessageHandler != null) {
            Message oMessage = Message.obtain(mDelayedMessageHandler, aMessageID.ordinal(), aMsgObjArg1, aMsgObjArg2, aMsgObj);
            // The delay is counted from now. When it expires, the internal handler's Looper thread
            // calls handleMessage.
            status = mDelayedMessageHandler.sendMessageDelayed(oMessage, delayMillis);
        }
        return status;
    }

    @Override
    public boolean handleMessage(Message aMessage) {
        // The due message is broadcast at the front of each subscriber's queue, so it overtakes
        // messages already waiting there. Returning the post status as the Callback result means a
        // false status lets Handler fall through to its own handleMessage.
        return sendMessageAtFrontOfQueue(aMessage.what, aMessage.obj, aMessage.arg1, aMessage.arg2);
    }

    /* Caller tracing is disabled; always yields an empty string. */
    private static String getCallerString(int aCallerLevel) {
        return "";
    }
}
