/*
 * Routes app-wide events, keyed by MessageID, to any number of Android Handlers. Each MessageID
 * ordinal indexes a set of registered Handlers. Sending builds one Message per registered Handler
 * and posts it to that Handler's own queue, so each receiver handles it on its own looper thread.
 * Delayed and timed sends first go to a single internal Handler created by init(), whose callback
 * fans the message out to the Handlers registered at that moment, at the front of their queues.
 * The shared instance comes from getInstance(), the static wrappers forward to it, and every
 * access to the handler sets locks the list that holds them.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagePumpEngine implements Handler.Callback {
    private static final String LOG = "MessagePumpEngine";

    /**
     * Position in this list equals the MessageID ordinal, with one set per constant built in the
     * constructor. The list also serves as the lock for every lookup, registration and fan-out.
     * Because the sets are HashSets, a Handler registered twice for one id still gets one message
     * per send.
     */
    private final List<Set<Handler>> mMessageHandlerArray;

    /**
     * Target of delayed and timed sends. It is null until init() and again after deinit(); while
     * null, those sends post nothing and return false.
     */
    private Handler mDelayedMessageHandler = null;

    public MessagePumpEngine() {
        // add(index, ...) only succeeds when index equals the current size. values() is in ordinal
        // order, so ordinal 0 is added to the empty list at 0, ordinal 1 at 1, and so on, which
        // keeps list position equal to ordinal.
        mMessageHandlerArray = new ArrayList(MessageID.values().length);
        for (MessageID id : MessageID.values()) {
            mMessageHandlerArray.add(id.ordinal(),new HashSet<Handler>());
        }
    }

    /**
     * Returns the class name of the frame at the given depth, counted from the top of the current
     * thread's stack as getStackTrace reports it. The depth is fixed by the caller, so the frame
     * it names shifts with the call path: going through a static wrapper or an array overload adds
     * frames. A stack shallower than the depth throws ArrayIndexOutOfBoundsException.
     */
    private static String getCallerString(int distance) {
        return Thread.currentThread().getStackTrace()[distance].getClassName();
    }

    //STATIC APIs
    public static void addAppMessageHandler(Handler handler, MessageID[] ids) {
        // Every static wrapper follows this pattern: fetch the shared instance and forward the
        // call. The send variants return false when no instance comes back.
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            messagePump.addMessageHandler(handler, ids);
        }
    }

    public static void addAppMessageHandler(Handler handler, MessageID id) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            messagePump.addMessageHandler(handler, id);
        }
    }

    public static void removeAppMessageHandler(Handler handler, MessageID[] ids) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            messagePump.removeMessageHandler(handler, ids);
        }
    }

    public static void removeAppMessageHandler(Handler handler, MessageID id) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            messagePump.removeMessageHandler(handler, id);
        }
    }

    public static boolean sendAppMessage(MessageID id) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            // A send with no payload passes a null object and zero for both args. Receivers
            // identify the event by msg.what, which holds the ordinal.
            return messagePump.sendMessage(id.ordinal(), null, 0, 0);
        }
        return false;
    }

    public static boolean sendAppMessage(MessageID id, Object object) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessage(id.ordinal(), object, 0, 0);
        }
        return false;
    }

    public static boolean sendAppMessage(MessageID id, int arg1, int arg2) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessage(id.ordinal(), null, arg1, arg2);
        }
        return false;
    }

    public static boolean sendAppMessage(MessageID id, Object object, int arg1, int arg2) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessage(id.ordinal(), object, arg1, arg2);
        }
        return false;
    }

    public static boolean sendAppMessageAtFrontOfQueue(MessageID id) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            // The front-of-queue variants place each Message ahead of those already waiting in a
            // receiver's queue, so it is handled before earlier plain sends.
            return messagePump.sendMessageAtFrontOfQueue(id.ordinal(), null, 0, 0);
        }
        return false;
    }

    public static boolean sendAppMessageAtFrontOfQueue(MessageID id, Object object) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessageAtFrontOfQueue(id.ordinal(), object, 0, 0);
        }
        return false;
    }

    public static boolean sendAppMessageAtFrontOfQueue(MessageID id, int arg1, int arg2) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessageAtFrontOfQueue(id.ordinal(), null, arg1, arg2);
        }
        return false;
    }

    public static boolean sendAppMessageAtFrontOfQueue(MessageID id, Object object, int arg1, int arg2) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessageAtFrontOfQueue(id.ordinal(), object, arg1, arg2);
        }
        return false;
    }

    public static boolean sendAppMessageAtTime(long uptimeMillis,MessageID id) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            // uptimeMillis is on the Handler clock (the SystemClock.uptimeMillis base), not wall
            // time. A time already passed is delivered as soon as the internal Handler's looper
            // reaches it.
            return messagePump.sendMessageAtTime(uptimeMillis,id, null, 0, 0);
        }
        return false;
    }

    public static boolean sendAppMessageAtTime(long uptimeMillis,MessageID id, Object object, int arg1, int arg2) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessageAtTime(uptimeMillis,id, object, arg1, arg2);
        }
        return false;
    }

    public static boolean sendAppMessageDelayed(long delayMillis,MessageID id) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            // Goes through the internal Handler, so it posts nothing and returns false until
            // init() has run.
            return messagePump.sendMessageDelayed(delayMillis,id, null, 0, 0);
        }
        return false;
    }

    public static boolean sendAppMessageDelayed(long delayMillis,MessageID id, Object object, int arg1, int arg2) {
        MessagePumpEngine messagePump = MessagePumpEngine.getInstance();
        if (null != messagePump) {
            return messagePump.sendMessageDelayed(delayMillis,id, object, arg1, arg2);
        }
        return false;
    }

    public void init() {
        // new Handler(this) binds to the looper of the thread calling init(). Delayed and timed
        // messages therefore return on that thread, where handleMessage does the fan-out. Calling
        // init() on a thread without a Looper throws.
        mDelayedMessageHandler = new Handler(this);
    }

    public void deinit() {
        // This only drops the reference. Messages already queued still point at the old Handler
        // and reach handleMessage when due. Delayed or timed sends made after this return false.
        mDelayedMessageHandler = null;
    }

    public void addMessageHandler(Handler handler, MessageID[] ids) {
        // Registers the same handler for each id in turn. An empty array registers nothing, and a
        // null array throws NullPointerException.
        for (MessageID id : ids) {
            addMessageHandler(handler, id);
        }
    }

    public void addMessageHandler(Handler handler, MessageID id) {
        // Computed before the null check, so the stack walk runs even when the call is rejected.
        String callingTask = getCallerString(5);
        if (null == handler) {
            TLog.e(LOG, "Handler is null for pen :" + this);
            return;
        }
        synchronized (mMessageHandlerArray) {
            // Looked up by ordinal. The constructor filled every slot, so any valid id finds a set
            // here.
            Set<Handler> setHandler = mMessageHandlerArray.get(id.ordinal());
            if (null != setHandler) {
                // HashSet.add returns false for a handler already present. A duplicate
                // registration therefore only logs a warning, and the handler still receives one
                // message per send.
                if (setHandler.add(handler)) {
                    TLog.v(LOG, callingTask + " addMessageHandler[" + id + "] " + handler);
                }else{
                    TLog.w(LOG, callingTask + " addMessageHandler - handle already present for id "
                            + id);
                }
            } else {
                TLog.e(LOG, callingTask + " addMessageHandler FAILED for id " + id);
            }
        }
    }

    public void removeMessageHandler(Handler handler, MessageID[] ids) {
        // Unregisters the handler for each id in turn and clears that id's pending messages from
        // its queue each time.
        for (MessageID id : ids) {
            removeMessageHandler(handler, id);
        }
    }

    public void removeMessageHandler(Handler handler, MessageID id) {
        String callingTask = getCallerString(5);
        if (null == handler) {
            TLog.e(LOG, "Handler is null for pen:" + this);
            return;
        }
        synchronized (mMessageHandlerArray) {
            // Clears queued messages whose what equals this ordinal before unregistering. Messages
            // sent earlier but not yet handled are dropped instead of arriving after removal. This
            // removes every such message on that handler, including any posted to it by other code
            // with the same what value.
            handler.removeMessages(id.ordinal());
            Set<Handler> setHandler = mMessageHandlerArray.get(id.ordinal());
            if (null != setHandler) {
                // Removing a handler that was not registered returns false and is ignored without
                // logging.
                if (setHandler.remove(handler)) {
                    TLog.v(LOG, callingTask + " removeMessageHandler[" + id + "] " + handler);
                }
            } else {
                TLog.e(LOG, callingTask + " removeMessageHandler FAILED for id " + id);
            }
        }
    }

    //INSTANCE APIs
    public boolean sendMessage(MessageID id) {
        return sendMessage(id.ordinal(), null, 0, 0);
    }

    public boolean sendMessage(MessageID id, Object object) {
        return sendMessage(id.ordinal(), object, 0, 0);
    }

    public boolean sendMessage(MessageID id, int arg1, int arg2) {
        return sendMessage(id.ordinal(), null, arg1, arg2);
    }

    public boolean sendMessage(MessageID id, Object object, int arg1, int arg2) {
        // The public instance overloads convert the enum to its ordinal and fill absent payload
        // fields with null or zero before calling the shared fan-out.
        return sendMessage(id.ordinal(), object, arg1, arg2);
    }

    /**
     * Fans one event out to every handler registered for the ordinal. Each handler gets its own
     * pooled Message because a Message can sit in only one queue, but all of them carry the same
     * object reference. The lock is held for the whole loop, so registrations from other threads
     * wait and the set cannot change during iteration.
     */
    private boolean sendMessage(int id, Object object, int arg1, int arg2) {
        boolean sendStatus = false;
        synchronized (mMessageHandlerArray) {
            Set<Handler> setHandler = mMessageHandlerArray.get(id);
            if (null != setHandler) {
                try{
                    for (Handler handler : setHandler) {
                        // sendStatus is overwritten on each pass, so the result is that of the
                        // last handler iterated in HashSet order; with no handlers it stays false.
                        // Handler.sendMessage returns false when the target looper is quitting.
                        sendStatus = handler.sendMessage(Message.obtain(handler, id, arg1, arg2, object));
                    }
                }catch(Exception dE){
                    dE.printStackTrace();
                    TLog.e(LOG, "handler is on dead  "+MessageID.getID(id));
                }

            } else {
                TLog.e(LOG, "Could not notify " + MessageID.getID(id));
            }
        }
        return sendStatus;
    }

    public boolean sendMessageAtFrontOfQueue(MessageID id) {
        return sendMessageAtFrontOfQueue(id.ordinal(), null, 0, 0);
    }

    public boolean sendMessageAtFrontOfQueue(MessageID id, Object object) {
        return sendMessageAtFrontOfQueue(id.ordinal(), object, 0, 0);
    }

    public boolean sendMessageAtFrontOfQueue(MessageID id, int arg1, int arg2) {
        return sendMessageAtFrontOfQueue(id.ordinal(), null, arg1, arg2);
    }

    public boolean sendMessageAtFrontOfQueue(MessageID id, Object object, int arg1, int arg2) {
        return sendMessageAtFrontOfQueue(id.ordinal(), object, arg1, arg2);
    }

    /**
     * Same fan-out as sendMessage, except each Message goes ahead of pending ones. An exception
     * from a handler is not caught here: it leaves the method, and the synchronized block releases
     * the lock.
     */
    private boolean sendMessageAtFrontOfQueue(int id, Object object, int arg1, int arg2) {
        boolean sendStatus = false;
        synchronized (mMessageHandlerArray) {
            Set<Handler> setHandler = mMessageHandlerArray.get(id);
            if (null != setHandler) {
                for (Handler handler : setHandler) {
                    sendStatus = handler.sendMessageAtFrontOfQueue(Message.obtain(handler, id, arg1,
                            arg2, object));
                }
            } else {
                TLog.e(LOG, "AtFrontOfQueue:Could not notify " + MessageID.getID(id));
            }
        }
        return sendStatus;
    }

    public boolean sendMessageAtTime(long uptimeMillis,MessageID id) {
        return sendMessageAtTime(uptimeMillis,id, null, 0, 0);
    }

    public boolean sendMessageAtTime(long uptimeMillis,MessageID id, Object object, int arg1, int arg2) {
        boolean sendStatus = false;

        if ( mDelayedMessageHandler != null) {
            // The message targets the internal Handler, not the receivers, so registrations are
            // only looked up when it fires. Handlers added before the due time get it, and
            // handlers removed by then do not. removeMessageHandler clears only the receiver's own
            // queue, so it does not cancel a message waiting here.
            final Message message = Message.obtain(mDelayedMessageHandler, id.ordinal(), arg1, arg2, object);
            sendStatus = mDelayedMessageHandler.sendMessageAtTime(message,uptimeMillis);
        }
        return sendStatus;
    }

    public boolean sendMessageDelayed(long delayMillis,MessageID id) {
        return sendMessageDelayed(delayMillis,id, null, 0, 0);
    }

    public boolean sendMessageDelayed(long delayMillis,MessageID id, Object object, int arg1, int arg2) {
        boolean sendStatus = false;

        if ( mDelayedMessageHandler != null) {
            // A delay of 500 posts now and fires 500 ms later in uptime.
            // Handler.sendMessageDelayed treats a negative delay as zero.
            final Message message = Message.obtain(mDelayedMessageHandler, id.ordinal(), arg1, arg2, object);
            sendStatus = mDelayedMessageHandler.sendMessageDelayed(message,delayMillis);
        }

        return sendStatus;
    }

    // Delayed and timed messages come back here and are dispatched to the registered handlers
    @Override
    public boolean handleMessage(Message msg) {
        // The fields are copied into fresh Messages because the looper recycles msg after this
        // returns. Each copy goes to the front of a receiver's queue so it is not delayed again
        // behind messages queued meanwhile. A false result, including the case of no registered
        // handlers, makes Handler fall through to its own handleMessage.
        return sendMessageAtFrontOfQueue(msg.what,msg.obj,msg.arg1,msg.arg2);
    }

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and class
     * initialization guarantees a single creation even with concurrent first calls. Creating the
     * instance does not call init(), so delayed and timed sends fail until init() is called.
     */
    private static class MessagePumpHolder {
        private static final MessagePumpEngine instance = new MessagePumpEngine();
    }

    public static MessagePumpEngine getInstance() {
        return MessagePumpHolder.instance;
    }

    /**
     * Ordinals, not names, travel as Message.what and index the handler list. Adding, removing or
     * reordering constants renumbers every later id, so code that compares msg.what against a
     * stored number must use ordinal() rather than a fixed value.
     */
    public enum MessageID {

        //APPLICATION
        APP_LOW_MEMORY,
        APP_TRIM_MEMORY,
        APP_NOTIFICATION_DATA_ADD,
        APP_NOTIFICATION_DATA_UPDATE,
        APP_NOTIFICATION_DATA_REMOVE,
        APP_NOTIFICATION_DATA_REMOVE_TYPE,

        //BroadcastReceivers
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

        //ACCESS DEVICE MANAGER
        ADM_TV_CAPABILITY_ADDED,
        ADM_DMS_CAPABILITY_ADDED,
        ADM_DMR_CAPABILITY_ADDED,
        ADM_TAD_CAPABILITY_ADDED,
        ADM_TV_CAPABILITY_LOST,
        ADM_DMS_CAPABILITY_LOST,
        ADM_DMR_CAPABILITY_LOST,
        ADM_TAD_CAPABILITY_LOST,

        //ACCESS ENGINE
        AE_TV_SELECTION_CHANGE,
        AE_ALL_SERVICE_STARTED,
        AE_ALL_SERVICE_STOPPED,

        //NETWORK SERVICE DISCOVERY
        NSD_DEVICE_DISCOVERED_TV,
        NSD_DEVICE_LOST_TV,

        MANUALY_ADDED_DEVICE_DETECTED,
        MANUALY_ADDED_DEVICE_UNREACHABLE,
        MANUALY_ADDED_DEVICE_SYSTEM_ERROR,
        MANUALY_ADDED_DEVICE_LIST_UPDATED,
        MANUALY_ADDED_DEVICE_ALREADY_PAIRED,

        QR_SYSTEM_SUCCESS,

        MANUALY_ADDED_DEVICE_REQUESST,


        //JOINT
        JN_TV_NOT_REACHABLE,
        JN_SERVICE_ADD,

        //TV CONTROL
        TVC_POWER_STATE_CHANGED,
        TVC_KEYBOARD_STATE_CHANGED,
        TVC_CONTEXT_CHANGED,
        TVC_WOWLAN_STATE_CHANGED,
        TVC_MOUSE_POINTER_STATE_CHANGE,
        TVC_EPG_SOURCE_UPDATED,
        TVC_NETTV_VERSION_UPDATED,
        TVC_CHANNEL_CHANGED,
        TVC_APPLICATION_CHANGED,
        //MEDIA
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
        //CL
        CL_UPDATE_CALLBACK,

        //TAD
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


        //Settings
        SETTINGS_TV_SELECTION_CHANGE,
        SETTINGS_VOICE_LANGAUGE_CHANGE,
        SETTINGS_APPLOCK_STATE_CHANGE,
        SETTINGS_VIDEO_QUALITY_CHANGE,


        //TV DATA MANAGER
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

        //TV INFO UI MESSAGES
        OPEN_WATCH_TV_WINDOW,
        PREVIEW_IMAGE_DOWNLOADED,

        //DMR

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

        //CHANNEL UI Messages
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

        //UI Messages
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

        //Browse Progress
        BROWSE_COMPLETED,
        BROWSE_PROGRESS_NOTIFICATION,
        BROWSE_FAILED,

        // channel favouriting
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

        //USAGE RECOMMENDATIONS
        CURRENT_PROGRAMS_UPDATED,

        RECORDINGS_SETTINGS_STATUS_CHANGED,
        REMAINDERS_SETTINGS_STATUS_CHANGED,
        SETTINGS_DATA_CHANGED,
        MENU_SETTINGS_FETCH_FAILED,
        MENU_SETTINGS_FETCHED,
        AMBILIGHT_STATE_CHANGED,
        //pairing
        TV_PAIR_PIN_REQUIRED,
        TV_PAIR_REQUEST_FAILED,
        TV_PAIR_SUCCESSFUL,
        TV_PAIR_INVALID_PIN,
        TV_PAIR_BY_QR_SUCCESSFUL,
        TV_PAIR_BY_QR_INVALID_PIN,
        TV_PAIR_BY_QR_REQUEST_FAILED,
        TV_PAIR_NETWORK_ERROR,
        TV_PAIRING_REQUIRED,

        //FRAGMENT TRANSACTIONS
        THREE_PANEL_INITIALIZED,
        POWER_STATE_CHANGED,
        UPDATE_DB_DEVICE,

        //Pump Engine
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
        //AudioSoucre.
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

        //Alexa state logging messages
        AL_WAKINGUP_TV,
        AL_CHECKING_TV_REACHABLE,
        AL_FETCHDATA_FROM_DB,
        ALEXA_STATE_LISTENER,
        ALEXA_SSL_AUTH,

        //Aurora
        AURORA_STATE_LISTENER,
        AURORA_UPDATE,
        UPDATE_GALLERY_DATA,

        CURRENT_IS_AURORA,
        UPDATE_IS_OPEN;

        /**
         * Not read anywhere in this class. Ordinals here start at 0 and rise by one per constant.
         */
        public static final int CUSTOM_EVENT_START = 1000;

        /**
         * Inverse of ordinal(), used when logging failed sends. values() builds a fresh array on
         * each call, and an index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException.
         */
        public static MessageID getID(int index) {
            return values()[index];
        }

    }

}
