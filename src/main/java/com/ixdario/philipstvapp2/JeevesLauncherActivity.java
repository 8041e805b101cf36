/*
 * Hosts the app's screens as fragments in the main_panel container and routes navigation, TV
 * messages and dialogs through one activity. Most screens are swapped in by fragment transactions
 * whose tags are SCREEN or HomeFragment.HOME_ITEMS names; isExists and the back press logic find
 * them again by those tags. App-wide messages from MessagePumpEngine and the activity's own
 * delayed messages both arrive through mMessageHandler into handleMessage. Waking an offline TV
 * stamps mMagicPacketSendTime and schedules a two-minute retry, and a capability message within
 * that window sends the power-on key. The connection, Aurora and Hue lock dialogs share the
 * mPTaDialogBuilder field, so opening one of them closes the one before.
 */
package com.ixdario.philipstvapp2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp2.Help.AboutFragment;
import com.ixdario.philipstvapp2.Help.LegalNoticeFragment;
import com.ixdario.philipstvapp2.Help.PrivacyFragment;
import com.ixdario.philipstvapp2.ambilight.AlTabFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.ambilighthue.BridgesFragment;
import com.ixdario.philipstvapp2.ambilighthue.BulbsFragment;
import com.ixdario.philipstvapp2.ambilighthue.HueBridgeLinkFragment;
import com.ixdario.philipstvapp2.ambilighthue.LampConfigure;
import com.ixdario.philipstvapp2.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp2.appsettings.ConnectionTvHueListFragment;
import com.ixdario.philipstvapp2.appsettings.FileSharing;
import com.ixdario.philipstvapp2.appsettings.LaunchCompanionScreenFragment;
import com.ixdario.philipstvapp2.appsettings.LegalNotice;
import com.ixdario.philipstvapp2.appsettings.SettingOption;
import com.ixdario.philipstvapp2.appsettings.TVPair;
import com.ixdario.philipstvapp2.appsettings.WebViewFragment;
import com.ixdario.philipstvapp2.UI.Aurora.Fragment.AuroraFragment;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.base.BaseFragmentActivity;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.base.PermissionHelperFragmentActivity;
import com.ixdario.philipstvapp2.UI.Channels.Fragment.ChannelListFragment;
import com.ixdario.philipstvapp2.channels.ChannelReorderFragment;
import com.ixdario.philipstvapp2.channels.ChannelsTabsList;
import com.ixdario.philipstvapp2.channels.MarkFavouriteFragment;
import com.ixdario.philipstvapp2.channels.channellsithelperfragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DeviceFeatures;
import com.ixdario.philipstvapp2.dataclass.RecordingInfo;
import com.ixdario.philipstvapp2.debug.AppDebugConfig;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.TVPair.TvPairHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.ixdario.philipstvapp2.framework.TabsFrameworkFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.infra.LanguageManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.NetworkManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.SSLAuthType;
import com.ixdario.philipstvapp2.keyboard.TVTextEntryKeyboard;
import com.ixdario.philipstvapp2.nextgen.HomeFragment;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.SimpleNotifyMessage;
import com.ixdario.philipstvapp2.remotecontrol.RemoteControlFragment;
import com.ixdario.philipstvapp2.remotecontrol.RemoteControlNotification;
import com.ixdario.philipstvapp2.remotecontrol.SpeakFragment;
import com.ixdario.philipstvapp2.search.TextSearchFragment;
import com.ixdario.philipstvapp2.search.VoiceSearchFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.AppDeviceManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TvConnectionManager;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvStateManager;
import com.ixdario.philipstvapp2.widgets.EventNotification;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Wolan.WoLanPacketSender;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.service.UPnPCPMSBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher activity hosting the app's main fragments.
 */
public class JeevesLauncherActivity extends BaseFragmentActivity
   implements TopBar.AppHomeFragmentEventListener,TopBar.ItopBarSelectionListener,
         ApplicationSettings.SettingsEvents,
         TVPair.OnRefreshUpdateListener, Handler.Callback, EventNotification.IEventNotification,
         WoLanPacketSender.CompletionCallbak, DeviceFunctions.TvPowerControl.TvPowerStateCallback,
         DeviceFunctions.TvInputKey.TvInputKeyCallback{

    private static final String LOG = JeevesLauncherActivity.class.getSimpleName();
    private static final String CENTER_PANEL = "CenterPanel";
    private JeevesLauncherActivity mActivity;
    private NetworkManager networkManager;
    private LanguageManager mLanguageManager;
    private Fragment mCurrentFrag;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper, normally the
     * main thread. It serves as the MessagePumpEngine target, as the queue for the activity's own
     * ids, and as the place where back press runnables are posted.
     */
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Static, so the list outlives each activity instance and is shared by all of them; onCreate
     * clears it every time the activity is created.
     */
    public static final List<String> storeLampConfigure = new ArrayList<String>();

    //message Id's (custom)
    private static final int OPEN_LEFT_PANEL_EVENT = 1000;
    private static final int ON_FRESH_ACTIVITY_CREATION = 1001;
    /**
     * The activity's own message ids are 1000 to 1005, built as offsets from
     * OPEN_LEFT_PANEL_EVENT. handleMessage takes every what value of 1000 or more as one of these,
     * and resolves anything lower through MessageID.getID.
     */
    private static final int HANDLE_REMINDER_NOTIFICATION = OPEN_LEFT_PANEL_EVENT + 2;
    private static final int WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT = OPEN_LEFT_PANEL_EVENT + 4;

    //Constants
    private static final long WOW_MAGIC_PACKETS_SENT_DELAY = 2 * 60 * 1000L;   // two min

    private FragmentManager mFragmentManager = null;
    private TopBar mTopBar = null;
    private CCToolBar mToolBar = null;
    private EventNotification mEventNotification = null;
    private WoLanPacketSender mWoLanPacketSender = null;

    private boolean mOrientationChangeRestructed = false;
    /**
     * Holds 0 until packets are first sent. Since currentTimeMillis() minus 0 is far above the
     * 120000 ms window, the power-on check in ADM_TV_CAPABILITY_ADDED cannot pass before
     * retrySendingWOWPacketsLocal has run.
     */
    private long    mMagicPacketSendTime = 0;
    /**
     * Set in onPostResume from getIntent(). handleMessage reads it again and sets it back to null
     * once the reminder or remote control request has been posted.
     */
    private Intent  mNotificationIntent = null;
    private boolean mIsReminderNotifyLaunch = false;
    private boolean mIsRemoteControlNotifyLaunch = false;
    /**
     * Must be true for ADM_TV_CAPABILITY_ADDED to send the power-on key.
     * retrySendingWOWPacketsLocal sets it to true, and isCompletePowerOnRequired can turn it off.
     */
    private boolean mPowerOnRequired = true;

    private Toast mBackToast = null;
    private final static int HANDLE_BACK_PRESS_TOAST =  OPEN_LEFT_PANEL_EVENT + 3;
    private final static int HANDLE_REMOTE_CONTROL_NOTIFICATION =  OPEN_LEFT_PANEL_EVENT + 5;
    /**
     * True only for a creation without saved state; onAttachedToWindow clears it on first
     * attachment.
     */
    private boolean mIsFreshActivityCreation = false;
    private boolean preNowPlayingBarVisibleState = false;
    /**
     * Public and also written through setIsUnOpenAmbilight; AE_TV_SELECTION_CHANGE sets it to true
     * each time the selected TV changes.
     */
    public  boolean mIsUnOpenAmbilight = false;
    /**
     * mPTaDialogBuilder is replaced by each display and lamp message method;
     * mPTaNoWifiDialogBuilder is created once and reused; mMediaFileShareDialogBuilder is reset to
     * null whenever its dialog is closed.
     */
    private  PTaDialogBuilder mPTaDialogBuilder, mPTaNoWifiDialogBuilder, mMediaFileShareDialogBuilder;
    /**
     * Starts as NA. QR pairing failures set SYSTEM_FAIL just before the connection list is shown,
     * so that screen can read the reason through getQRPairingFail.
     */
    private QRPairError   mQRPairFail = QRPairError.NA;

    /**
     * Reason codes for a failed QR pairing, held in mQRPairFail.
     */
    public static enum QRPairError
    {
        NA, NO_IN_SAME_NETWORK, SYSTEM_FAIL
    }

    /*
     * Screens of the app, each with its title string resource (-1 if none).
     */
    public static enum SCREEN {
        MAIN(-1),
        PLAYER(-1),
        SETTINGS(R.string.home_settings),
        PAIR_TV(R.string.settings_select_tv),
        VIDEO_QUALITY(R.string.settings_video_quality),
        CONTENT_BROWSER(-1),
        VOICE_LANGUAGE(R.string.search_voice_language),
        SETTINGS_LEGAL_NOTICE(R.string.settings_legal_notice_title),
        SETTINGS_OPEN_SOURCE_LICENCE(R.string.settings_about_open_source),
        SETTINGS_ABOUT(R.string.settings_about),
        SETTINGS_LAUNCH_COMPANION_SCREEN(R.string.settings_launch_companion_screen),
        CHANNELS(R.string.channel_list_title),
        SETTINGS_FILE_SHARING(R.string.settings_file_sharing),
        MUSIC(R.string.home_music),
        ALL_VIDEOS(R.string.video_title),

        VIDEO(R.string.home_video),
        SEARCH_NAVIGATION(-1),
        CONNECTION(R.string.home_connection),
        HOME(R.string.home),
        NOW_ON_TV(R.string.button_on_tv),
        VOD(R.string.menu_video_on_demand),
        VOD_DETAILS(R.string.menu_video_on_demand),
        AMBILIGHTPLUS_HUE(R.string.home_ambilight_hue),
        AMBILIGHTPLUS_HUE_TABLET(R.string.home_ambilight_hue),
        HUELINK(R.string.hue_list_bridge),
        LAMP_CONFIGURE(-1),
        AMBILIGHT_BRIDGE_LINK(R.string.hue_list_bridge),
        HUE_BULB_LIST(-1),
        CHANNEL_REORDER(-1),
        AMBILIGHT(R.string.home_ambilight),
        REMOTE_CONTROL(R.string.home_remote),
        REMOTE_CONTROL_TEXT_ENTRY(R.string.text_entry),
        SEARCH(R.string.search_bar_search),
        VOICE_SEARCH(R.string.menu_search_voice),
        SERVER_LIST_FRAG(-1),
        PHOTO_PLAYER(-1),
        AV_REMOTE_PLAYERS(-1),
        AV_SELECT(-1),
        PHOTO_REMOTE_PLAYERS(-1),
        TV_SUPPORT(R.string.settings_tv_support);

        private final int mTitle;

        private SCREEN(int title) {
            mTitle = title;
        }

        /**
         * Returns the string resource id for the screen title, or -1 for screens declared without
         * one, so callers must check for -1 before resolving it.
         */
        public int getTitle() {
            return mTitle;
        }
    }

    /**
     * Tells apart playback targets rendered on this device (isLocalView true) from those sent to a
     * remote renderer.
     */
    public static enum PLAYER_VIEW {
        LOCAL_DLNA(true),
        LOCAL_CHANNELS(true),
        LOCAL_RECORDINGS(true),
        REMOTE_DLNA(false),
        REMOTE_CHANNELS(false);

        private final boolean mIsLocalView;

        private PLAYER_VIEW(boolean isLocal) {
            mIsLocalView = isLocal;
        }

        public boolean isLocalView() {
            return mIsLocalView;
        }
    }

    /*
     * Keep list of messages to filter. This will help in ignoring unnecessary
     * messages at the first step itself.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {
        MessagePumpEngine.MessageID.CURRENT_SELECTED_SERVER_LOST,
        MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED,
        MessagePumpEngine.MessageID.DMR_PLAYBACK_INFO_UPDATED,
        MessagePumpEngine.MessageID.DLNA_CURRENR_PLAYMODE,
        MessagePumpEngine.MessageID.EPG_SIGN_ON_COMPLETED,
        MessagePumpEngine.MessageID.EPG_SIGN_ON_FAILED,
        MessagePumpEngine.MessageID.SETTINGS_APPLOCK_STATE_CHANGE,
        MessagePumpEngine.MessageID.APP_DEVELOPER_MODE,
        MessagePumpEngine.MessageID.TVC_CHANNEL_CHANGED,
        MessagePumpEngine.MessageID.SUBSCRIBED_TO_RENDERER,
        MessagePumpEngine.MessageID.ADM_DMR_CAPABILITY_ADDED,
        MessagePumpEngine.MessageID.SCHEDULE_RECORDING_FAILED,
        MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
        MessagePumpEngine.MessageID.UNSCHEDULE_RECORDING_FAILED,
        MessagePumpEngine.MessageID.DISABLING_UNSUPPORTED_FEATURE,
        MessagePumpEngine.MessageID.OPEN_WATCH_TV_WINDOW,
        MessagePumpEngine.MessageID.HARD_DISK_NOT_CONNECTED,
        MessagePumpEngine.MessageID.HARD_DISK_FULL,
        MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE,
        MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED,
        MessagePumpEngine.MessageID.LAUNCH_HOME_FRAGMENT,
        MessagePumpEngine.MessageID.DMS_RESCANNING_COMPLETE,
        MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL,
        MessagePumpEngine.MessageID.TV_PAIR_BY_QR_INVALID_PIN,
        MessagePumpEngine.MessageID.TV_PAIR_BY_QR_REQUEST_FAILED,
        MessagePumpEngine.MessageID.TVC_KEYBOARD_STATE_CHANGED,
        MessagePumpEngine.MessageID.UPDATE_OSKB_STATUS,
        MessagePumpEngine.MessageID.CS_LAUNCHER,
        MessagePumpEngine.MessageID.PROMPT_USER_DIALOG,
        MessagePumpEngine.MessageID.RESEARCH_DLNA_SERVER,
        MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
        MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
        MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD,
        MessagePumpEngine.MessageID.CURRENT_IS_AURORA
    };

    /**
     * Nothing here runs at once: the runnable is posted and runs later, after the current message.
     * Each check can end the handling by returning, so the order below decides which screen gets
     * the key first.
     */
    @Override
    public void onBackPressed() {
        // Only used as a Runnable. It is posted to mMessageHandler and never started, so run()
        // executes on the handler's looper thread.
        Thread back_thread = new Thread(new Runnable() {
            public void run() {
                TLog.i(LOG, "back press:" + System.currentTimeMillis());
                MessagePumpEngine
                        .sendAppMessage(MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE);
                TLog.i(LOG, "MediaSelectFragment back press:" + System.currentTimeMillis());

                TLog.i(LOG, "LegalNoticeFragment back press:" + System.currentTimeMillis());
                // A legal notice screen with inner pages consumes the key while backPreviousPage()
                // returns true, and nothing else runs.
                Fragment legalFrag = mFragmentManager.findFragmentByTag("LegalNoticeFragment");
                if (legalFrag instanceof LegalNoticeFragment) {
                    LegalNoticeFragment newScene = (LegalNoticeFragment) legalFrag;
                    if (newScene != null && newScene.backPreviousPage()) {
                        return;
                    }
                }

                TLog.i(LOG, "CHANNELS back press:" + System.currentTimeMillis());
                // This step does not end the handling. If the channels tab shows a
                // ChannelListFragment, its current list id is saved as the favourite id, and the
                // back press then goes on.
                Fragment channels = mFragmentManager.findFragmentByTag(SCREEN.CHANNELS.name());
                if (channels instanceof TabsFrameworkFragment ) {
                    TabsFrameworkFragment channelFrag =  (TabsFrameworkFragment)channels;
                    if (channelFrag.getCurentFragment() instanceof ChannelListFragment) {
                        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_CHANNEL_FAV_ID,
                                ((ChannelListFragment)channelFrag.getCurentFragment()).GetCurrentID());
                    }
                }

                // Connection screens are checked under both tags, because handleRootMenuClicked
                // tags them CONNECTION_TV_HUE while launchScreen tags them CONNECTION. Each gets a
                // chance to consume the key through handleBackKey().
                Fragment connect = mFragmentManager.findFragmentByTag(HomeFragment.HOME_ITEMS.CONNECTION_TV_HUE.name());
                if (connect instanceof ConnectionTvHueListFragment) {
                    boolean isHandle = ((ConnectionTvHueListFragment) connect).handleBackKey();
                    if(isHandle){
                        return;
                    }
                }

                connect = mFragmentManager.findFragmentByTag(SCREEN.CONNECTION.name());
                if (connect instanceof ConnectionTvHueListFragment) {
                    boolean isHandle = ((ConnectionTvHueListFragment) connect).handleBackKey();
                    if(isHandle){
                        return;
                    }
                }

                TLog.i(LOG, "AV_REMOTE_PLAYERS back press:" + System.currentTimeMillis());
                // Returns null unless the main_panel fragment is visible and a BaseMainFragment; a
                // null value falls through to the default back handling.
                BaseMainFragment currentFragmet = getCurrentFragment();
                if (currentFragmet instanceof BulbsFragment) {
                    try {
                        mFragmentManager.popBackStack();
                    } catch (Exception ex) {
                        TLog.i(LOG, "Exception while comming transactions.." + ex);
                    }
                    // Leaving the bulbs screen pops one entry, then opens lamp configuration with
                    // an empty light id instead of going back normally.
                    launchHueLampConfigureFragment("");
                } else if (currentFragmet instanceof BridgesFragment) {
                    // From the bridges list, back always resets the stack and shows the home
                    // screen.
                    clearBackStack();
                    handleRootMenuClicked(HomeFragment.HOME_ITEMS.HOME);
                } else if (currentFragmet instanceof LampConfigure) {
                    // From lamp configuration, back pops the whole stack; no new screen is pushed.
                    clearBackStack();
                } else if (currentFragmet instanceof HueBridgeLinkFragment) {
                    // The bridge lock is released before the bridges list is shown again. Message
                    // listening is stopped first, so the data manager does not act on messages
                    // after leaving the screen.
                    if (getEngine() != null) {
                        AmbilightHueDataManager ambilightHueDataManager = getEngine()
                                .getHueDataManager();
                        if (ambilightHueDataManager != null) {
                            ambilightHueDataManager.stopListeningToMessages();
                            // Release the bridge lock when leaving the bridge link screen
                            Log.d(LOG, "HueBridgeLinkFragment: destroy() releaseLock()");
                            ambilightHueDataManager.releaseLock();
                        }
                    }

                    launchHueBridgesFragmentFromMenu();
                } else {
                    // Every other case falls back to the default activity behaviour, which pops
                    // the top back stack entry or finishes the activity when the stack is empty.
                    mActivity.HandleBackPress();
                }
            }
        });
        // Posting defers the lookups until pending work on the main queue has run. The "back press
        // end" log therefore normally prints before the checks above.
        mMessageHandler.post(back_thread);
        TLog.i(LOG, "back press end:" + System.currentTimeMillis());
    }

    /*
     * Performs the activity's default back press; called from the back press
     * runnable.
     */
    public void HandleBackPress() {
        // Calls the superclass directly. Calling onBackPressed() here would post the runnable
        // again instead of doing the default pop.
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores why QR pairing failed; the handlers for TV_PAIR_BY_QR_INVALID_PIN and
     * TV_PAIR_BY_QR_REQUEST_FAILED set SYSTEM_FAIL here.
     */
    public void setQRPairingFail(QRPairError pError)
    {
        mQRPairFail = pError;
    }
    public QRPairError getQRPairingFail()
    {
        return mQRPairFail;
    }
    /**
     * The steps run in order: set up the window and managers, show the home screen, register for
     * messages, start the engine and connection manager, then run the network and permission
     * checks. Views must be bound before handleRootMenuClicked, because the fragments go into
     * main_panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.i(LOG, "onCreate");
        super.onCreate(savedInstanceState);

        // A recreated activity (savedInstanceState not null) leaves the flag false.
        if (savedInstanceState == null) {
            /*
             * First launch of fresh activity
             */
            mIsFreshActivityCreation = true;
        }
        mActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        }
        networkManager = new NetworkManager(this);
        mLanguageManager = new LanguageManager(this);
        JeevesLauncherActivity.setStatusBarColor(this,R.color.colorPrimary1);
        setContentView(R.layout.jeeveslauncher);
        mEventNotification = (EventNotification)findViewById(R.id.event_notification);
        mEventNotification.setEventNotification(this);

        // Initialize managers
        mFragmentManager = getSupportFragmentManager();
        mTopBar = (TopBar)findViewById(R.id.topbarlayout);
        mTopBar.setItemChangedListener(this);
        mToolBar = (CCToolBar)findViewById(R.id.toolbar_layout);
        mTopBar.hideRemoteIcon();

        // Used to restrict landscape and portrait orientation
        restrictDeviceOrientation(true);

        // First fragment is HomeFragment for both tablet and phone scenario.
        handleRootMenuClicked(HomeFragment.HOME_ITEMS.HOME);

        /*
         * Register for interesting messages
         */
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
        // Initialize App Engine
        StartAPPEngine();
        // Runs after StartAPPEngine, so the engine exists before the connection manager starts.
        StartTvConnectionManager();

        // Emptied on each creation, so lamp configuration data left from an earlier instance is
        // dropped.
        storeLampConfigure.clear();

        // Obtain user agent string.
        fetchUserAgent();

        // Shows the no-Wi-Fi dialog only when there is no internet connection.
        checkAndShowConnectiondialog();

        // With a network, a ConnectionFragment is pushed above the untagged home screen. It is
        // tagged CONNECTION and added to the back stack, so back returns to home.
        if (AppUtils.isNetworkAvailable(getApplicationContext()))
            launchConnectionFragment(new ConnectionFragment(), true);

        // The location request is made only on Android 9 (API 28) or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            fetchLocationPermission();
        }
    }

    /**
     * Does nothing below API 21. The translucent status flag is cleared and system bar drawing is
     * enabled, because setStatusBarColor only takes effect with those flags set.
     */
    public static void setStatusBarColor(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Below API 23 the color is read through Resources.getColor(int); from API 23 on,
        // ContextCompat.getColor resolves it with the activity theme.
        if (Build.VERSION.SDK_INT < 23) {
            window.setStatusBarColor(activity.getResources().getColor(statusColor));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(activity, statusColor));
        }
    }

    /**
     * Requests location access only when it is not yet granted. A grant re-reads the Wi-Fi name
     * and saves the current BSSID on the selected device, so the stored network matches the one
     * the phone is on.
     */
    private void fetchLocationPermission(){
        if (!PermissionHelperFragmentActivity.isLocationGpsPermissionsGranted(this)) {
            requestLocationPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                @Override
                public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState verifyState, String[] permissions, int[] grantResults) {
                    if (verifyState == PermissionHelperFragmentActivity.AppPermissionVerifyState.GRANTED) {
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.GET_WIFI_NAME);
                        if(AppEngine.getInstance() != null && AppEngine.getInstance().getSelectedDevice() != null
                                && AppEngine.getInstance().getSelectedDevice().getDbDevice() != null) {
                            // Requires an engine, a selected device and its DB record; if any of
                            // them is missing, the BSSID is not saved and updateDeviceEntry is not
                            // called.
                            AppEngine.getInstance().getSelectedDevice().getDbDevice().setBssId(AppUtils.getBSSID(JeevesLauncherActivity.this));
                            AppEngine.getInstance().updateDeviceEntry(AppEngine.getInstance().getSelectedDevice());
                        }
                    }
                }
            });
        }
    }
    /*
     * Fetch user agent and store to shared preference.
     */
    private void fetchUserAgent() {
        // Works only when no user agent is stored yet; once a non-empty value is saved, later
        // launches reuse it unchanged.
        String userAgent = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_USER_AGENT);
        if (userAgent == null || (userAgent != null && userAgent.length() == 0)) {
            // The WebView default user agent exists from API 17. If it throws, or on older
            // devices, the JVM's http.agent property is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }
            StringBuffer sb = new StringBuffer();
            int len = userAgent.length();
            for (int i = 0; i < len; i++) {
                char c = userAgent.charAt(i);
                if (c > 31 && c < 127) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_USER_AGENT, sb.toString());
        }
    }

    /**
     * All three checks must pass, in order: the settings are updated, ambilight is on, and hue is
     * supported. Both of the first two need a selected device with the JSON_NOTIFICATION
     * capability.
     */
    public boolean isAmblightHueOn() {
        return isSettingsEnabled() && isAmblightOn() &&  AppUtils.isHueSupportable();
    }

    /**
     * Chooses one of three alerts. On the same network, a device that reports isOnline gets the
     * DMR option message and any other gets the timeout message. Off that network, the
     * connect-to-TV message is filled with the device's stored BSSID.
     */
    public void handleDMRError() {
        if (getEngine().getSelectedDevice() != null) {
            if (AppUtils.isTvInSameNetwork()) {
                // The program's TvConnectionManager keeps each device's reachability on the device.
                if ((TvConnectionManager.getInstance() != null) && (getEngine().getSelectedDevice().isOnline())) {
                    AppUtils.showAlertDialog(mActivity, getString(R.string.timeout_title), getString(R.string.dlna_dmr_option_required_message));
                } else {
                    AppUtils.showAlertDialog(mActivity, getString(R.string.connection_to_fail_title), getString(R.string.connection_timeout_error_body));
                }
            } else {
                String errorMSG = String.format(getString(R.string.connection_connect_to_tv), 
                		getSelectedDevice().getDbDevice().getBssId());
                AppUtils.showAlertDialog(mActivity, getString(R.string.connection_to_fail_title), errorMSG);
            }
        }
    }

    public boolean getAmblightHueEnableDisableStatus() {
        return isAmblightHueOn();
    }

    /**
     * Returns false when no device is selected; otherwise it asks the device's TV_DATA_MANAGER
     * service.
     */
    public boolean isHueAvailable() {
        boolean hueAvailable = false;
        AppDevice selectedDev = getSelectedDevice();
        if (selectedDev != null) {
            hueAvailable = ((TvDataManager) (selectedDev
                    .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER))).isHueAvailable();
        }
        return hueAvailable;
    }

    /*
     * Whether ambilight is on for the selected TV.
     */
    private boolean isAmblightOn() {
        AppDevice selectedDev = this.getSelectedDevice();
        // Without a selected device that has the JSON_NOTIFICATION capability, the result is false
        // without asking the data manager.
        if (selectedDev != null
                && selectedDev.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            return ((TvDataManager) (selectedDev
                    .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER))).isAmbilightOn();
        }
        return false;
    }

    /*
     * Whether the settings of the selected TV have been updated.
     */
    private boolean isSettingsEnabled() {
        // Returns false in the same cases as isAmblightOn; otherwise it reports isSettingUpdated
        // from the TV data manager.
        AppDevice selectedDev = this.getSelectedDevice();
        if (selectedDev != null
                && selectedDev.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            return ((TvDataManager) (selectedDev
                    .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER))).isSettingUpdated();
        }
        return false;
    }
    /*
     * This is called when the Activity is finished.
     */
    @Override
    protected void onDestroy() {
        // Cleanup runs in an order that leaves no callbacks behind: clear the log view, recycle
        // the top bar bitmaps, empty the static search result lists, unregister the receivers,
        // remove the message registrations, then drain the handler.
        TLog.i(LOG, "onDestroy");

        mIsReminderNotifyLaunch = false;
        TLog.setDevelText(null, null);
        mTopBar.recycleBGBitmaps();
        // These search result lists are static, so without clearing they would keep results past
        // the life of this activity.
        TextSearchFragment.searchResults.clear();
        VoiceSearchFragment.searchResults.clear();
        if(networkManager != null) {
            networkManager.unRegisterReceiver(this);
        }
        mLanguageManager.unRegisterReceiver(this);
        // Removes exactly the three ids that onPause re-registers, since the full MESSAGES set was
        // already removed in onPause.
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, new MessagePumpEngine.MessageID[] {
                MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL,
                MessagePumpEngine.MessageID.LAUNCH_HOME_FRAGMENT,
                MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED});
        // A null token removes every pending message and posted runnable, including any wake-up
        // retry or notification step still queued.
        mMessageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        TLog.i(LOG, "onPause");
        // Drops the pending reminder, back toast and wake-up retry messages. A paused activity
        // therefore does not restart NSD discovery when the two minutes end.
        removeAllMessages();
        // The full set is removed and then three ids are added back. QR pairing success,
        // launch-home and pairing-required messages therefore still arrive while the activity is
        // not in front.
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MessagePumpEngine.MessageID.TV_PAIR_BY_QR_SUCCESSFUL);
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MessagePumpEngine.MessageID.LAUNCH_HOME_FRAGMENT);
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MessagePumpEngine.MessageID.TV_PAIRING_REQUIRED);

        super.onPause();
    }

    @Override
    protected void onResume() {
        TLog.i(LOG, "onResume");

        super.onResume();
        // Registers the full message set again each time the activity comes to the front.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);

        // Finish the activity if the critical permissions are not granted
        if(!isCriticalPermissionsGranted()) {
            // The permission request is asynchronous, so the rest of onResume still runs. The
            // activity finishes only later, when the callback reports anything other than GRANTED.
            requestCriticalPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                @Override
                public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState verifyState, String[] permissions, int[] grantResults) {
                    if(verifyState != PermissionHelperFragmentActivity.AppPermissionVerifyState.GRANTED) {
                        JeevesLauncherActivity.this.finish();
                        TLog.i(LOG, "finish at onResume");
                    }
                }
            });
        }
        mTopBar.resetTitle();
        sendMainPanelScreenForAnalytics();

        /*
         * Add back to notification bar when user comes back to app.
         */
        if (JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SHOW_NOTIFICATION)) {
            RemoteControlNotification.sendNotification(this);
        }

        // The developer log view is shown and tied to TLog only in developer mode;
        // APP_DEVELOPER_MODE switches it later.
        if (AppDebugConfig.isDeveloperMode()) {
            TextView textView = (TextView) findViewById(R.id.developer_log_text);
            textView.setVisibility(View.VISIBLE);
            TLog.setDevelText(this, textView);
        }

        TvStateManager.getInstance();
        // The engine is started again if it is missing, for example after a resume without a fresh
        // onCreate.
        if (AppEngine.getInstance() == null) {
            StartAPPEngine();
        }

        // An intent marked QR_SCANED opens a ConnectionFragment carrying the scanned url, pin,
        // SSID, TV name and serial number. Auto pairing is turned off first, so the QR data drives
        // the pairing.
        Intent qrIntent = getIntent();
        if(qrIntent != null && qrIntent.getExtras() != null
                && qrIntent.getExtras().getBoolean("QR_SCANED", false)) {
            AppEngine.getInstance().setAutoPair(false);
            ConnectionFragment scene = new ConnectionFragment();
            Bundle extra = new Bundle();
            TLog.d(LOG, "Url :" + qrIntent.getExtras().getString("url"));
            // The pin is logged only as "empty" or "****", never as its value.
            TLog.d(LOG, "pin :" + (TextUtils.isEmpty(qrIntent.getExtras().getString("pin")) ? "empty" : "****"));
            TLog.d(LOG, "ssid :" + qrIntent.getExtras().getString("SSID"));
            TLog.d(LOG, "tv name :" + qrIntent.getExtras().getString("tv_name"));

            extra.putBoolean("QR_SCANED", qrIntent.getExtras().getBoolean("QR_SCANED", false));
            extra.putString("url", qrIntent.getExtras().getString("url"));
            extra.putString("pin", qrIntent.getExtras().getString("pin"));
            extra.putString("SSID", qrIntent.getExtras().getString("SSID"));
            extra.putString("tv_name", qrIntent.getExtras().getString("tv_name"));
            extra.putString("serial_number", qrIntent.getExtras().getString("serial_number"));

            scene.setArguments(extra);
            launchConnectionFragment(scene, true);
            // Removing the flag keeps a later resume with the same intent from opening the QR
            // connection screen again.
            qrIntent.removeExtra("QR_SCANED");
        }
    }

    /**
     * When acitivty start visible
     */
    @Override
    protected void onStart() {
        TLog.i(LOG, "onStart");
        super.onStart();

        // Keeps the soft keyboard hidden whenever the activity becomes visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void onStop() {
        TLog.i(LOG, "onStop");
        super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TLog.i(LOG, "onattachedto window");

        // Only clears the flag and logs; no other work depends on first attachment here.
        if (mIsFreshActivityCreation) {
            TLog.i(LOG, "first activity creation");
            mIsFreshActivityCreation = false;
        }
    }

    /**
     * Runs on mMessageHandler's looper. It always returns false, so the Handler's own
     * handleMessage also runs, and for a plain Handler that method does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what >= OPEN_LEFT_PANEL_EVENT) {
            switch (msg.what) {
                // Acts only if the saved intent is a program reminder. It looks up the channel by
                // scid and the channel type by that channel's ccid, then posts the details
                // request.
                case HANDLE_REMINDER_NOTIFICATION:
                    if ((mNotificationIntent != null)
                            && (mNotificationIntent.getExtras() != null)
                            && (mNotificationIntent.getExtras().getString("intent_indentifier")
                            .equals("epg_program_reminder_notification"))) {
                        final int programID = mNotificationIntent.getExtras().getInt(
                                "NOTIFICATION_REMINDER_PROGRAMID");
                        final String scid = mNotificationIntent.getExtras().getString(
                                "NOTIFICATION_REMINDER_SCID");

                        if (AppEngine.getInstance() != null) {
                            AppEngine engine = AppEngine.getInstance();
                            if (engine != null) {
                                TvDataManager tvDataManager = (TvDataManager) (engine
                                        .getSelectedDevice()
                                        .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER));

                                final ChannelItem channelItem = tvDataManager
                                        .getChannelItemByScid(scid);
                                final String channelType = tvDataManager
                                        .getChannelType(channelItem.getCcId());

                                // Posting moves the details request past the current message,
                                // after the lookups above have finished.
                                mMessageHandler.post(new Runnable() {
                                    public void run() {
                                        onChannelDetailsRequest(channelType, channelItem,
                                                programID, true);
                                    }
                                });
                                if (getIntent() != null) {
                                    // Mark the intent as handled so it is not processed again.
                                    getIntent().putExtra(
                                            "intent_indentifier", "null");
                                }

                                // Cleared so that a repeated HANDLE_REMINDER_NOTIFICATION finds no
                                // intent and does nothing.
                                mNotificationIntent = null;
                            }
                        }
                    }
                    break;
                // Same pattern as the reminder case: check the identifier, post the remote control
                // request, mark the intent as handled and drop the saved intent.
                case HANDLE_REMOTE_CONTROL_NOTIFICATION:
                    if ((mNotificationIntent != null)
                            && (mNotificationIntent.getExtras() != null)
                            && (mNotificationIntent.getExtras().getString("intent_indentifier")
                            .equals("remote_control_notification"))) {
                        mMessageHandler.post(new Runnable() {
                            public void run() {
                                onRemoteControlRequest();
                            }
                        });
                        if (getIntent() != null) {
                            // Mark the intent as handled so it is not processed again.
                            getIntent().putExtra(
                                    "intent_indentifier", "null");
                        }

                        mNotificationIntent = null;
                    }
                    break;
                // Fires 120000 ms after packets are sent. A device with the JSON_NOTIFICATION
                // capability only logs; one without it triggers a new NSD discovery.
                case WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT: {
                    /*
                     * WOW magic packets were sent but the TV is still not discovered;
                     * restart NSD discovery.
                     */
                    String             logTag = LOG;
                    TLog.w(logTag, "WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT" );
                    AppDevice          selectedDev = getSelectedDevice();
                    if (selectedDev != null) {
                        if (selectedDev.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                            TLog.d(logTag, "WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT==> setTvContext");
                        } else {
                            TLog.d(logTag, "WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT ==> rescranNsdDevice");
                            rescranNsdDevice();
                        }
                    }
                    break;
                }
                case HANDLE_BACK_PRESS_TOAST:
                    cancelToast();
                    break;
            }
        } else {
            MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
            switch (id) {
                /*
                 * One Message for current context and dlna context
                 */
                case DMR_PLAYBACK_INFO_UPDATED:
                // A playback info update and a TV context change are handled the same way.
                case TVC_CONTEXT_CHANGED:
                    TLog.w(LOG, "handleContext:  " + id);
                    handleTVContext(false);
                    break;
                case DLNA_CURRENR_PLAYMODE:
                    boolean isOn = (Boolean) msg.obj;
                    TLog.i(LOG, "DLNA_CURRENR_PLAYMODE " + isOn);
                    break;
                // The failure text is formatted with the device name and re-broadcast as
                // APP_NOTIFICATION_DATA_ADD, so the notification bar can show it. Without a device
                // in msg.obj nothing is sent.
                case EPG_SIGN_ON_FAILED:
                    String SingOnfailed = getResources().getString(
                            R.string.connection_pairing_failed_notification);
                    AppDevice devicefailed = (AppDevice) msg.obj;
                    if (devicefailed != null) {
                        SingOnfailed = String.format(SingOnfailed,
                                devicefailed.getDbDevice().getDeviceName());

                        SimpleNotifyMessage signonNotifyMessage = new SimpleNotifyMessage(
                                SingOnfailed,
                                INotifyMessage.Type.SINGON_FAILED);
                        MessagePumpEngine.sendAppMessage(
                                MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD,
                                signonNotifyMessage);
                    }
                    break;
                // Shows or hides the developer log view to follow the current developer mode.
                case APP_DEVELOPER_MODE:
                    TextView textView = (TextView) findViewById(R.id.developer_log_text);
                    if (AppDebugConfig.isDeveloperMode()) {
                        textView.setVisibility(View.VISIBLE);
                        TLog.setDevelText(this, textView);
                    } else {
                        textView.setVisibility(View.GONE);
                        TLog.setDevelText(null, null);
                    }
                    break;
                // Sends the power-on key only when all of these hold: a wake-up is still wanted,
                // the capability change is for the same object as the selected device, and it came
                // within two minutes of the magic packets. For example, packets at t=0 and the
                // message at t=90 s gives 90000 ≤ 120000, so the key is sent; at t=130 s it is
                // not.
                case ADM_TV_CAPABILITY_ADDED:
                {
                    String logTag = LOG;
                    TLog.w(logTag, "ADM_TV_CAPABILITY_ADDED"  );
                    AppDevice changedTvDev = null;
                    if(msg.obj instanceof AppDevice) {
                        changedTvDev = (AppDevice) msg.obj;
                    }

                    AppDevice selectedDev = getSelectedDevice();
                    boolean isSelectedTvDev = (changedTvDev != null && AppUtils.isSameObjectReference(changedTvDev, selectedDev))?true:false;

                    if (mPowerOnRequired &&
                            ((System.currentTimeMillis() - mMagicPacketSendTime)
                                    <= WOW_MAGIC_PACKETS_SENT_DELAY) && isSelectedTvDev && selectedDev != null) {
                        if (selectedDev.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                            TLog.i(logTag, "Tv discovered using NSD sending Power On Key");
                            // setAsync(true) asks the TV to power on; the result comes back
                            // through this activity's TvPowerStateCallback methods.
                            DeviceFunctions.TvPowerControl pwrControl = DeviceDiversityFactory.getDeviceFunctionPower(selectedDev, this);
                            pwrControl.setAsync(true);
                        }
                    }
                }
                    break;
                // These ids reach the handler but cause no action here.
                case ADM_TV_CAPABILITY_LOST:
                case TV_PAIR_BY_QR_SUCCESSFUL:
                case DMS_RESCANNING_COMPLETE:
                    break;

                case TV_PAIRING_REQUIRED:
                {
                    String logTag = LOG;
                    TLog.i(logTag, "TV_PAIRING_REQUIRED");
                    // The connection screen is looked up by the tag launchConnectionFragment gives
                    // it. When that screen is up, it only gets updated with the device.
                    if (msg.obj instanceof AppDevice) {
                        AppDevice pairRequiredDev = (AppDevice) msg.obj;
                        // The device is reset and asked to pair again only when no connection
                        // screen is registered under the CONNECTION tag and pairing is neither
                        // concurrent nor waiting for a PIN.
                        if(pairRequiredDev.isPairingRequired()) {

                            pairRequiredDev.getTvPairStatus();
                            FragmentManager manager = getSupportFragmentManager();
                            Fragment connectionFrag = manager.findFragmentByTag(SCREEN.CONNECTION.name());
                            if (connectionFrag != null && connectionFrag instanceof ConnectionFragment) {
                                ((ConnectionFragment) connectionFrag).updateScreen(pairRequiredDev);
                            } else {
                                /* For concurrent request */
                                if(pairRequiredDev.getTvPairStatus() == TvPairHelper.TvPairStatus.CONCURRENT_PAIRING
                                        || pairRequiredDev.getTvPairStatus() == TvPairHelper.TvPairStatus.PIN_REQUIRED) {
                                    // This break leaves the whole switch, so the device is neither
                                    // reset nor sent a new pair request.
                                    break;
                                }
                                /*
                                 * ConnectionFragment is not started.
                                 * This mean user is not started the pairing
                                 */
                                TLog.d(logTag, "TV software reinstalled");
                                pairRequiredDev.reset();
                                sendPairRequest(pairRequiredDev);
                            }
                        }
                    }
                }
                    break;
                // Both QR failures are handled the same way: record SYSTEM_FAIL, open the
                // connection list, and turn auto pairing back on.
                case TV_PAIR_BY_QR_INVALID_PIN:
                case TV_PAIR_BY_QR_REQUEST_FAILED:
                    TLog.d(LOG, " TV_PAIR_BY_QR_INVALID_PIN ");
                    // The handler runs on the main thread, where runOnUiThread runs the block at
                    // once. The failure reason is therefore set and the screen replaced before
                    // setAutoPair(true).
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setQRPairingFail(QRPairError.SYSTEM_FAIL);
                            handleRootMenuClicked(HomeFragment.HOME_ITEMS.CONNECTION);
                        }
                    });
                    getEngine().setAutoPair(true);
                    break;
                // A new TV selection marks ambilight as not yet opened, and sends the Alexa SSL
                // auth type to the new device if it supports Alexa.
                case AE_TV_SELECTION_CHANGE:
                    TLog.i(LOG, " from selection changed");
                    mIsUnOpenAmbilight = true;
                    sendAlexaSSLAuthType(AppEngine.getInstance().getSelectedDevice());
                    break;
                // Keyboard state changes call launchTextEntryKeyboard with false.
                case TVC_KEYBOARD_STATE_CHANGED:
                case UPDATE_OSKB_STATUS:
                    launchTextEntryKeyboard(false);
                    break;
                case NM_WIFI_DISABLED:
                    TLog.i(LOG, "WIFI Disconnected :");
                    checkAndShowConnectiondialog();
                    break;
                // Closes the dialog held in mPTaDialogBuilder, the one the display methods share,
                // if it is showing.
                case NM_WIFI_ENABLED:
                    TLog.i(LOG, "WIFI connected :");
                    if(mPTaDialogBuilder != null && mPTaDialogBuilder.isShowing()) {
                        mPTaDialogBuilder.dismiss();
                    }
                    break;
                // Resets the stack and shows the channel tabs under the CHANNELS tag.
                case OPEN_WATCH_TV_WINDOW:
                    launchMainFragments(TabsFrameworkFragment.newInstance(new ChannelsTabsList()), SCREEN.CHANNELS.name());
                    break;
                // Unlike handleRootMenuClicked(HOME), this uses the three-argument replacement, so
                // the home screen is tagged HOME and added to the back stack.
                case LAUNCH_HOME_FRAGMENT:
                    HomeFragment homeFragment = new HomeFragment();
                    final String HOME_NAME = HomeFragment.HOME_ITEMS.HOME.name();
                    clearBackStack();
                    handleMainPanelReplacement(homeFragment, R.id.main_panel, HOME_NAME);
                    break;
                case CURRENT_IS_AURORA:
                    displayTvIsAurora();
                    break;

                // Message ids not handled above go to the base activity.
                default:
                    super.handleMessage(msg);
            }
        }
        return false;
    }

    public void setIsUnOpenAmbilight(boolean isUnOpenAmbilight) {
        this.mIsUnOpenAmbilight = isUnOpenAmbilight;
    }

    /**
     * Builds a one-button retry dialog; the OK and close buttons both dismiss it, and the negative
     * button has no text and no action.
     */
    private void handleQRPairError() {
        new PTaDialogBuilder(getResources().getString(R.string.connection_pair_fail_title)).
                setContent(getResources().getString(R.string.connection_pair_retry)).
                setPositiveButtonText(getResources().getString(R.string.button_ok)).
                setNegativeButtonText(null).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                        mCurrentDialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {

                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v) {
                        mCurrentDialog.dismiss();
                    }
                }).showDialog(this);
    }

    public boolean getIsUnOpenAmbilight() {
        return  this.mIsUnOpenAmbilight;
    }

    /**
     * Makes the device the selected media server, then starts its content provider service if it
     * has one. A null device changes nothing.
     */
    protected void startDMSServer(AppDevice selectedDevs) {
        if (selectedDevs != null) {
            getEngine().setSelectedDMS(selectedDevs);
            IDeviceService cpService = selectedDevs
                    .getService(IDeviceService.DeviceServiceType.CONTENT_PROVIDER);
            if (cpService != null) {
                cpService.start();
            }
        }
    }

    /**
     * Scans only the first getFolderCount() items for a UPnPAVObject whose string value at index 7
     * equals "0/IROOT", ignoring case. It returns the first matching index, or -1. For example, a
     * match at item 2 returns 2.
     */
    private static int getMediaObjectPosition(IMenuList menuList) {
        int position = -1;
        int folderCount = menuList.getFolderCount();
        for (int i = 0; i < folderCount; i++) {
            Object obj = menuList.getItem(i);
            if (obj instanceof UPnPAVObject) {
                String objectId = ((UPnPAVObject) obj)
                        .getStringValue(7);
                if ("0/IROOT".equalsIgnoreCase(objectId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /*
     * Send a pair request for a device that requires pairing and is not paired yet.
     */
    private void sendPairRequest(AppDevice mSelectedDevice)
    {
        // Only a device that needs pairing and is not paired gets the connection screen. The stack
        // is cleared first, so that screen sits directly above the root content.
        if(mSelectedDevice != null ) {
            if (mSelectedDevice.isPairingRequired() && !mSelectedDevice.isPaired()) {
                clearBackStack();
                ConnectionFragment connectionFrag = new ConnectionFragment();
                Bundle extra = new Bundle();
                connectionFrag.setArguments(extra);
                connectionFrag.setConnectionDevice(mSelectedDevice);
                launchConnectionFragment(connectionFrag, true);
            }
        }
    }

    /**
     * Sends the Alexa SSL auth type to TVs that support Alexa.
     */
    private void sendAlexaSSLAuthType(AppDevice device) {
        // Only devices whose features report Alexa support get the request. It is posted
        // asynchronously, and both outcomes are only logged.
        if (device != null && device.getDeviceFeatures().isAlexa()) {
            SSLAuthType authType = new SSLAuthType(device, new DeviceFunctions.SetAlexaSSLType.SetAlexaSSLTypeCallBack() {
                @Override
                public void onSuccess() {
                    TLog.d(LOG, "set Alexa auth type success");
                }

                @Override
                public void onError(int error) {
                    TLog.d(LOG, "set Alexa auth type error");
                }
            });

            authType.setPostAsync();
        }
    }

    /**
     * Requests the given power state asynchronously; the reply arrives through the
     * onTVPowerStateReceived callbacks.
     */
    public void setTVPowerState(AppDevice dev, boolean state) {
        DeviceFunctions.TvPowerControl tvPowerFunc = DeviceDiversityFactory.getDeviceFunctionPower(dev, this);
        tvPowerFunc.setAsync(state);

    }
    /**
     * On Received TV Power  state
     *
     * @param status
     */
    @Override
    public void onTVPowerStateReceived(DeviceFunctions.TvPowerControl.PowerState status) {

    }

    @Override
    public void onTVPowerStateReceived(boolean status) {
    }

    /*
     * Restarts NSD discovery of devices.
     */
    private static void rescranNsdDevice() {
        // Returns quietly when the engine or its device manager is missing; otherwise it starts
        // NSD discovery again.
        AppEngine engine = AppEngine.getInstance();
        if (engine == null) {
            return;
        }

        AppDeviceManager devManager = engine.getDeviceManager();
        if (devManager == null) {
            return;
        }

        devManager.getNsdManager().startDiscovery();
    }

    @Override
    public void onDeviceLost() {
        String logTag = LOG;
        TLog.w(logTag, "onDeviceLost()" );
        AppDevice selectedDev = getSelectedDevice();
        if (selectedDev != null) {
            selectedDev.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION);
        }
    }

    @Override
    public void onDeviceAdded() {
        String logTag = LOG;
        TLog.i(logTag, "onDeviceAdded()" );
    }

    @Override
    public void onDeviceSelectionChange() {
        String logTag = LOG;
        TLog.i(logTag, "onDeviceSelectionChange()" );
    }

    /**
     * The privacy fragment is tagged "privacyFragment" and pushed on the back stack.
     */
    public void launchOpenSourceLicence() {
        PrivacyFragment privacyFrag = new PrivacyFragment();

        handleMainPanelReplacement(privacyFrag, R.id.main_panel, "privacyFragment", true);
    }

    /**
     * isNewstatus chooses between a tagged, back-stacked screen (true) and an untagged replace
     * (false). Only the first can be found again under the CONNECTION tag.
     */
    public void launchConnectionFragment(ConnectionFragment frag, boolean isNewstatus) {
        handleMainPanelReplacement(frag, R.id.main_panel, SCREEN.CONNECTION.name(), isNewstatus);
    }

    /**
     * The "LegalNoticeFragment" tag must match the one onBackPressed looks up, so inner page
     * navigation can consume the back key.
     */
    public void launchLegalNotice() {
        LegalNoticeFragment frag = new LegalNoticeFragment();
        handleMainPanelReplacement(frag, R.id.main_panel, "LegalNoticeFragment", true);
    }

    /**
     * Despite the name, any root item is accepted and passed on to handleRootMenuClicked.
     */
    public void launchConnectionFragment(final HomeFragment.HOME_ITEMS data) {
        handleRootMenuClicked(data);
    }

   /**
    * Clears the stack before handleRootMenuClicked, which clears it again and shows settings under
    * the SETTING tag.
    */
   public void launchSettingsFragment() {
        clearBackStack();
        handleRootMenuClicked(HomeFragment.HOME_ITEMS.SETTING);
    }
   
   public void launchAuroraFragment() {
           clearBackStack();
           handleRootMenuClicked(HomeFragment.HOME_ITEMS.AURORA);
   }

	
	/**
     * Function used to restrict orientation.
     * 
     * @param isRestricted true locks phones to portrait, false releases the lock
     */
    public void restrictDeviceOrientation(boolean isRestricted) {
        // Only phones are locked to portrait or released; on other devices the orientation is
        // never changed, but the flag is still stored.
        if (SingletonProxy.isPhone()) {
        if (isRestricted) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        }
        setOrientationChangeRestructed(isRestricted);
    }

    /**
     * Function to launch {@link AlTabFragment}.
     */
    public void launchAmbilightSetting(boolean isOpenAurora) {
        // IS_OPEN_AURORA tells AlTabFragment whether to open in Aurora mode. Nothing is done while
        // the fragment manager is missing.
        if (mFragmentManager != null) {
            Fragment alFragment = new AlTabFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_OPEN_AURORA",isOpenAurora);
            alFragment.setArguments(bundle);
         	handleMainPanelReplacement(alFragment, R.id.main_panel,
                    SCREEN.AMBILIGHT.name(), true);
        }
    }

    /**
     * Pops the top entry, then shows a fresh ambilight screen without a fragment tag. A later
     * findFragmentByTag for AMBILIGHT will not find it, although its back stack entry is named
     * AMBILIGHT.
     */
    public void launchAmbilightSettingOnResume() {        
        if (mFragmentManager != null) {
            try {
                mFragmentManager.popBackStack();
            } catch (Exception ex) {
                TLog.i(LOG, "Exception while comming transactions.." + ex);
            }
        }
        Fragment alFragment = new AlTabFragment();
        handleAmbilightFragment(alFragment, R.id.main_panel,
                SCREEN.AMBILIGHT.name());
    }

    /**
     * Retry sending WOW magic packets to turn ON TV.
     * A two minute timer fires WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT; if the TV is not
     * discovered using NSD by then, rescranNsdDevice() is done.
     */
    @Override
    public void onRightButtonClicked() {
        // Chooses by device state. A device with the JSON_NOTIFICATION capability only has its
        // context logged. A device on the same BSSID as the phone with a known MAC address gets
        // magic packets. Every other case is only logged.
        AppDevice selectedDevice = getSelectedDevice();
        boolean isForceUpdate = true;
        String logTag = LOG;
        TLog.i(logTag, "on right button clicked, dont ignore contxet now-------------------------");
        if (selectedDevice != null) {
            DbDevice dbDevice = selectedDevice.getDbDevice();
            String dbDeviceMacAddress = dbDevice.getMacAddress();

            TLog.i(logTag, "onRightButtonClicked()==> Device SSID: "
                    + dbDevice.getBssId() +  ", dbDeviceMacAddress:" + dbDeviceMacAddress);
            TLog.i(logTag, "onRightButtonClicked()==> Local BSSID: "
                    + AppUtils.getBSSID(AppEngine.getInstance()));
            if (selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                TLog.d(logTag, "onRightButtonClicked()==> handleTVContext ");
                handleTVContext(isForceUpdate);
            } else if (dbDevice.getBssId().equals(AppUtils.getBSSID(AppEngine.getInstance()))
                    && !TextUtils.isEmpty(dbDeviceMacAddress)) {
                TLog.d(logTag, "onRightButtonClicked()==> retrySendingWOWPacketsLocal");
                retrySendingWOWPacketsLocal(selectedDevice);
            } else {
                TLog.e(logTag, "onRightButtonClicked()==> dbDevice.getBssId(): "
                        + dbDevice.getBssId());

                TLog.e(logTag, "onRightButtonClicked()==> AppUtils.getBSSID(): "
                        + AppUtils.getBSSID(AppEngine.getInstance()));
                TLog.e(logTag, "onRightButtonClicked()==>  dbDeviceMacAddress: "
                        + dbDeviceMacAddress + "/" + TextUtils.isEmpty(dbDeviceMacAddress));
            }
        } else {
            TLog.e(logTag, "onRightButtonClicked()==> selectedDevice is NULL ");
        }
    }

    /**
     * The order matters. The power-on flag is set, packets are sent, and then the timestamp is
     * taken, so the two-minute power-on window and the scheduled retry both count from after the
     * send started.
     */
    private void retrySendingWOWPacketsLocal(AppDevice selectedDevice) {
        String      logTag = LOG;
        TLog.e(logTag, "retrySendingWOWPackets() called, TV is offline, User clicked right button to wake up." );
        mPowerOnRequired = true;
        mWoLanPacketSender = new WoLanPacketSender(this, selectedDevice);
        mWoLanPacketSender.startWakeUpOnTV();
        mMagicPacketSendTime = System.currentTimeMillis();
        /*
         * Send a WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT
         * after WOW_MAGIC_PACKETS_SENT_DELAY if we aren't discovered by then
         */
        mMessageHandler.sendEmptyMessageDelayed(WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT,
                WOW_MAGIC_PACKETS_SENT_DELAY);
        TLog.i(logTag, "retrySendingWOWPackets()--------------------------End----------------------------");
    }

    /*
     * Retry sending WOW magic packets to the given device.
     */
    public void retrySendingWOWPackets(AppDevice dev) {
        // Returns at once for null. Unlike onRightButtonClicked, it does not compare BSSIDs; it
        // only needs the device to lack the JSON_NOTIFICATION capability and to have a non-empty
        // MAC address.
        if (dev == null) {
            return;
        }
        DbDevice dbDevice = dev.getDbDevice();
        String dbDeviceMacAddress = dbDevice.getMacAddress();
        String logTag = LOG;

        TLog.i(logTag, "retrySendingWOWPackets() called, dbDevice:" + dbDevice +",dbDeviceMacAddress:" + dbDeviceMacAddress);
        /*
         * We have to send magic packet's only if TV is offline and MAC address exists for WOL
         */
        if (!dev.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION) && dbDeviceMacAddress != null
                && !dbDeviceMacAddress.isEmpty()) {
            retrySendingWOWPacketsLocal(dev);
        } else {
            TLog.w(logTag, "onRightButtonClicked() called,TV is online OR MAC address is "
                    + "either empty,null");
        }
    }

    /**
     * Passing false stops ADM_TV_CAPABILITY_ADDED from sending the power-on key, even inside the
     * two-minute window.
     */
    public void isCompletePowerOnRequired(boolean powerOnRequired) {
        TLog.i(LOG, "setting complete wake up on tv required to : " + powerOnRequired);
        mPowerOnRequired = powerOnRequired;
    }

	/**
	 * Sets the title first. An open PAIR_TV screen is popped by the posted back press; otherwise
	 * settings are pushed only when nothing is tagged SETTINGS. Settings opened through
	 * handleRootMenuClicked are tagged SETTING, so that check does not find them.
	 */
	public void onSettingsClick() {

        mTopBar.setTitle(getResources().getString(R.string.home_settings));
		/*
		 * TVPair fragment is already on back stack, just pop it out.
		 */
        if (mFragmentManager.findFragmentByTag(SCREEN.PAIR_TV.name()) != null) {
        	onBackPressed();
        } else {
        	/*
        	 * Settings screen is not already on back stack,so add it from scratch
        	 */
            if(!isExists(SCREEN.SETTINGS)) {
                this.clearBackStack();
                ApplicationSettings settings = new ApplicationSettings();
                handleMainPanelReplacement(settings, R.id.main_panel, SCREEN.SETTINGS.name());
            }
        }

    }

    @Override
    public void onRemoteControlClick() {
        mTopBar.setTitle("");
        RemoteControlFragment remoteControlScene = new RemoteControlFragment();
        handleMainPanelReplacement(remoteControlScene, R.id.main_panel, SCREEN.REMOTE_CONTROL.name(), true);
    }

	/*
     * Launch remote control with current status of TV
	 * @param 
     * boolean isCurrentOnline 
     * True TV connected and False TV is not connected 
     */
    public void onRemoteControlClick(boolean isCurrentOnline) {
        // IS_CURRENT_ON_LINE tells the remote control screen whether the TV was reachable when it
        // opened.
        mTopBar.setTitle("");
        RemoteControlFragment remoteControlScene = new RemoteControlFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_CURRENT_ON_LINE", isCurrentOnline);
        remoteControlScene.setArguments(args);
		handleMainPanelReplacement(remoteControlScene, R.id.main_panel, SCREEN.REMOTE_CONTROL.name(), true);
	}

    /**
     * Runs on the UI thread, so other threads can call it. The top bar is hidden before the speak
     * screen is pushed under "speakFragment".
     */
    public void onSpeakClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopBar.setVisibility(View.GONE);

                SpeakFragment speakFrag = new SpeakFragment();
                handleMainPanelReplacement(speakFrag, R.id.main_panel, "speakFragment", true);
            }
        });
    }

    /**
     * Kept as a field so the click listener reads the same list the popup was built from.
     */
    private List<PopupWindowHelper.PopupItem> mMorePopUpListItems = new ArrayList<PopupWindowHelper.PopupItem>();
    @Override
    public void onMoreControlClick(View view) {
        // The text search item always comes first, and the current fragment appends its own items.
        // A selected TV whose features report LinuxTvV6 grays the text item; with no selected TV
        // its gray state is left unchanged.
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper();

        mMorePopUpListItems.clear();

        PopupWindowHelper.PopupItem item = new PopupWindowHelper.PopupItem(getBaseContext(),PopupWindowHelper.CC_POPUP_ITEM.SEARCH_TYPE_TEXT);

        // logic for text search is for tablet as well
        if (getSelectedDevice() != null) {
            DeviceFeatures feature = getSelectedDevice().getDbDevice().getDeviceFeatures();
            if (feature != null && feature.isLinuxTvV6()) {
                item.setGrayOut(true);
            }else {
                item.setGrayOut(false);
            }
        }
        mMorePopUpListItems.add(item);

        final BaseMainFragment baseMainFragment = getCurrentFragment();
        if (baseMainFragment != null) {
            baseMainFragment.fillPopupItems(mMorePopUpListItems);
        }
        PopupWindow popup = popupWindowHelper.getPopupWindowWithIcon(this, mMorePopUpListItems);

        // A click is first offered to handleItemClick for the search types. Only unhandled,
        // non-grayed items go to the fragment, and the popup is dismissed in every case.
        popupWindowHelper.setOnItemClickListener(new PopupWindowHelper.IPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int position) {
                /*
                 * The item list may have changed since the popup was shown.
                 */
                if (position < mMorePopUpListItems.size()) {
                    PopupWindowHelper.PopupItem selected = mMorePopUpListItems.get(position);
                    final PopupWindowHelper.CC_POPUP_ITEM itemType = selected.getItemType();

                    if (!handleItemClick(itemType)) {
                        if ((baseMainFragment != null) && !(selected.isGrayOut())) {
                            baseMainFragment.handleOptionMenuSelect(itemType);
                        }
                    }
                }
                popupWindowHelper.dismiss();
            }
        });

        popup.setElevation(32f);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Context context = view.getContext();
        Resources res = context.getResources();

        // The x position puts the popup's right edge at the right padding from the screen edge.
        // For example, a 1080 px wide screen with 16 px padding and a 200 px popup gives 1080 − 16
        // − 200 = 864. The y position is the anchor's screen top plus the top padding.
        int right = res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.home_popup_padding_right)
                - res.getDimensionPixelSize(R.dimen.home_popup_width);
        int top = location[1] + res.getDimensionPixelSize(R.dimen.home_popup_padding_top);

        // With LEFT | TOP gravity, the x and y values are offsets from the top-left corner of the
        // window.
        popup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, right, top);
    }

    /**
     * Returns the main_panel fragment only when it is visible and a BaseMainFragment; otherwise it
     * returns null.
     */
    private BaseMainFragment getCurrentFragment(){
        BaseMainFragment topFrag = null;
        Fragment lastFragment =  mFragmentManager.findFragmentById(R.id.main_panel);
        if (lastFragment != null && lastFragment.isVisible() && lastFragment instanceof BaseMainFragment) {
            topFrag = (BaseMainFragment)lastFragment;
        }
        return topFrag;
    }

    /**
     * Returns true for both search types, even when nothing is launched, so the fragment never
     * receives them. Every other type returns false, and the caller forwards it to the fragment.
     */
    private boolean handleItemClick(PopupWindowHelper.CC_POPUP_ITEM itemType) {
        boolean isHandled = true;
        switch (itemType) {
            case SEARCH_TYPE_VOICE:

                // Voice search opens at once when the permission is already granted. Otherwise it
                // opens only after a later GRANTED result.
                if (PermissionHelperFragmentActivity.isVoiceSearchPermissionsGranted(JeevesLauncherActivity.this)) {
                    TLog.d(LOG, "AUDIO_RECORD Permission already granted");
                    launchSearchVoiceFragment();
                } else {
                    requestVoiceSearchPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                        @Override
                        public void onAppPermissionResult(
                                PermissionHelperFragmentActivity.AppPermissionVerifyState verifyState,
                                String[] permissions, int[] grantResults) {
                            if(verifyState == PermissionHelperFragmentActivity.AppPermissionVerifyState.GRANTED) {
                               launchSearchVoiceFragment();
                            }
                        }
                    });
                }
                break;
            case SEARCH_TYPE_TEXT:
                // Text search opens only for a selected TV whose features are missing or not
                // LinuxTvV6. The analytics event is sent either way.
                if (getSelectedDevice() != null) {
                    DeviceFeatures feature = getSelectedDevice().getDbDevice()
                            .getDeviceFeatures();
                    if (feature == null || !feature.isLinuxTvV6()) {
                        launchSearchTextFragment();
                    }
                }
                AnalyticsUtils.traceToGA("text_search", null, null, null);
                break;
            default:
                 isHandled = false;
                 break;
        }
        return isHandled;
    }

    /**
     * Does nothing if voice search is already tagged. If text search is tagged, the top entry is
     * popped first, so the two search screens replace each other instead of stacking.
     */
    private void launchSearchVoiceFragment(){
        if (!isExists(SCREEN.VOICE_SEARCH)) {
            if(isExists(SCREEN.SEARCH)) {
                try {
                    mFragmentManager.popBackStack();
                } catch (Exception ex) {
                    TLog.i(LOG, "Exception while comming transactions.." + ex);
                }
            }

            handleMainPanelReplacement(new VoiceSearchFragment(), R.id.main_panel, SCREEN.VOICE_SEARCH.name(), true);
        }

    }

    /**
     * Mirror of launchSearchVoiceFragment: an open voice search is popped before text search is
     * pushed.
     */
    private void launchSearchTextFragment(){
        if (!isExists(SCREEN.SEARCH)) {

            if(isExists(SCREEN.VOICE_SEARCH)) {
                try {
                    mFragmentManager.popBackStack();
                } catch (Exception ex) {
                    TLog.i(LOG, "Exception while comming transactions.." + ex);
                }
            }
            handleMainPanelReplacement(new TextSearchFragment(), R.id.main_panel, SCREEN.SEARCH.name(), true);
        }
    }

    @Override
	public void onPairTVClick () {
	/*
	 * If device is a phone, just launch the pairing panel directly;
	 * on a tablet, open Settings first and replace its child with 'PAIR TV'.
	 */

        TVPair tvPair = null;

        // On phones, settings may be pushed first and TVPair then pushed above it in main_panel,
        // but only when PAIR_TV is not yet tagged.
        if(SingletonProxy.isPhone ()) {
    		if (isExists(SCREEN.PAIR_TV) == false) {
                tvPair = new TVPair();
    			onSettingsClick();
                handleMainPanelReplacement(tvPair, R.id.main_panel, SCREEN.PAIR_TV.name());
    		}
        } else {
		// for tablet 
        if (isExists (SCREEN.SETTINGS) == false) { // 'Settings' not visible
			// On a tablet without settings shown, only settings are opened; no TVPair is made, so
			// no listener is set.
			onSettingsClick ();
    } else {
			// 'Settings' screen is visible, now replace it's child 'PAIR TV'
            if (isExists (SCREEN.PAIR_TV) == false) { // do replace...
            // The TVPair replaces the settings child in selected_fragment without a back stack
            // entry, so back does not undo this switch.
            onSettingsClick ();
            tvPair = new TVPair();
			replaceFragment (tvPair, R.id.selected_fragment, SCREEN.PAIR_TV.name());
		}

        }
		}

        // Only a TVPair created above gets this activity as its refresh listener.
        if (tvPair != null) {
        	tvPair.setOnRefreshUpdateListener(this);
        }

	}

    /**
     * This method is used call when user select any item on Home Page(Aurora,TV Connection, Setting, Home)
     * It will set the Screen based on the selection.
     *
     * @param items
     */
    public void handleRootMenuClicked(final HomeFragment.HOME_ITEMS items) {
        // Every root item clears the stack before it is shown. HOME alone is shown without a tag
        // or back stack entry; CONNECTION and CONNECTION_TV_HUE share the CONNECTION_TV_HUE tag.
        // Items without a case change nothing.
        String tag = null;
        // Fragment, not BaseFragment: AuroraFragment is the program's (UI/Aurora/Fragment).
        Fragment fragment = null;
        boolean addToDeck = true;

        switch (items) {
            case HOME:
                fragment = new HomeFragment();
                tag = HomeFragment.HOME_ITEMS.HOME.name();
                // With addToDeck false the tag is not applied, so the home screen cannot be found
                // by findFragmentByTag.
                addToDeck = false;
                break;
            case SETTING:
                fragment = new ApplicationSettings();
                tag = HomeFragment.HOME_ITEMS.SETTING.name();
                break;
            case CONNECTION_TV_HUE:
            case CONNECTION: {
                tag = HomeFragment.HOME_ITEMS.CONNECTION_TV_HUE.name();
                fragment = ConnectionTvHueListFragment.getInstance();
            }
            break;
            case AURORA: {
                fragment = new AuroraFragment();
                tag = HomeFragment.HOME_ITEMS.AURORA.name();
                break;
            }
            default:
                break;
        }
        if (fragment != null) {
            clearBackStack();
            handleMainPanelReplacement(fragment, R.id.main_panel, tag, addToDeck);
        }
    }

    /**
     * Pushes the fragment tagged and on the back stack; a null fragment is ignored.
     */
    public void launchHomeMenuFragments(Fragment fragment, String tag) {
        if (fragment != null) {
            handleMainPanelReplacement(fragment, R.id.main_panel, tag, true);
        }
    }

    /**
     * Replaces without a tag or back stack entry, so back skips over this screen.
     */
    public void launchHomeMenuFragmentsWithRePlace(Fragment fragment, String tag) {
        if (fragment != null) {
            handleMainPanelReplacement(fragment, R.id.main_panel, tag, false);
        }
    }

    /**
     * Same as launchHomeMenuFragments, but the stack is cleared first, so the new screen sits
     * above the root content.
     */
    public void launchMainFragments(Fragment fragment, String tag) {
        if (fragment != null) {
            clearBackStack();
            handleMainPanelReplacement(fragment, R.id.main_panel, tag, true);
        }
    }

    /**
     * isnewstatus decides whether the screen is tagged CHANNELS and back-stacked, or replaced
     * without a tag.
     */
    public void launchTVdownloadFragments(channellsithelperfragment fragment, boolean isnewstatus) {
        handleMainPanelReplacement(fragment, R.id.main_panel, SCREEN.CHANNELS.name(), isnewstatus);
    }


    /**
     * This method is to clear back stack change which have been done during transaction with
     * AddToBackStack
     */
    public void clearBackStack() {
        // popBackStack is asynchronous, so one pop is queued per entry and
        // executePendingTransactions then applies them together. For example, three entries queue
        // three pops. An IllegalStateException, such as one thrown during a transaction, is
        // logged.
        try {
            int backStackCount = mFragmentManager.getBackStackEntryCount();
            for (int count = 0; count < backStackCount; count++) {
                mFragmentManager.popBackStack();
            }
            TLog.i(LOG, "Current thread :" + Thread.currentThread());
            mFragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            TLog.e(LOG, "Exception while comming transactions.." + e);
        }
    }

    /*
     * Replaces the fragment in the given panel.
     *
     * addToDeck = true: the fragment is tagged with the given name and added
     * to the back stack, so it can be popped off.
     * addToDeck = false: the fragment is not added to the back stack.
     */
    private void handleMainPanelReplacement(Fragment newBody, int resId,
                                            String name, boolean addToDeck) {
        // Nothing happens once the activity is finishing. Otherwise the event message is cleared
        // and the panel content replaced, and the commit goes through even after state has been
        // saved.
        if (isFinishing() == false) {
            MessagePumpEngine
                    .sendAppMessage(MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (addToDeck) {
                transaction.replace(resId, newBody, name).addToBackStack(name).commitAllowingStateLoss();
            } else {
                transaction.replace(resId, newBody).commitAllowingStateLoss();
            }
            /* send new fragment to top on back-stack */
            if (newBody.isAdded()) {
                // The commit is asynchronous. Pending transactions are flushed here only when
                // newBody already reports isAdded() at this point.
                mFragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public void onItemSelectionChanged(final int selectedIndex) {
    }

    @Override
    public void onLeftButtonClicked() {
    }

    @Override
    public void onEventNotificationShown() {
    }

    @Override
    public void onEventNotificationClose() {
    }

    /**
     * Always targets main_panel, tags the fragment, adds it to the back stack and never flushes
     * pending transactions.
     */
    private void handleMainPanelReplacement(Fragment newBody, String name){
        if (isFinishing() == false) {
            MessagePumpEngine
                    .sendAppMessage(MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.main_panel, newBody, name).addToBackStack(name).commitAllowingStateLoss();
        }
    }

    /**
     * Always tags the fragment and adds it to the back stack; the flush rule is the same as in the
     * four-argument form.
     */
    private void handleMainPanelReplacement(Fragment newBody, int resId,
            String name) {
        if (isFinishing() == false) {
			MessagePumpEngine
					.sendAppMessage(MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE);
			mFragmentManager.beginTransaction().replace(resId, newBody, name)
					.addToBackStack(name).commitAllowingStateLoss();
            if(newBody.isAdded()) {
                mFragmentManager.executePendingTransactions();
            }
		}
	}

    /*
     * Replaces the panel content with the ambilight fragment without tagging it,
     * and adds the transaction to the back stack under the given name.
     */
    private void handleAmbilightFragment(Fragment newBody, int resId, String name) {
        // Uses getSupportFragmentManager() directly, not mFragmentManager, and never flushes.
        if (isFinishing() == false) {

            MessagePumpEngine
                    .sendAppMessage(MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE);
            getSupportFragmentManager().beginTransaction().replace(resId, newBody)
                    .addToBackStack(name).commitAllowingStateLoss();
        }
    }

    /**
     * True when any fragment is registered under the screen's enum name. Untagged replacements are
     * never found this way.
     */
    private boolean isExists(SCREEN screen)
	{
        return (mFragmentManager.findFragmentByTag(screen.name()) == null)? false: true;
    }

    /**
     * Replaces the content without a back stack entry, so the back key cannot undo the change.
     */
    private void replaceFragment(Fragment newBody, int resId, String name) {
        if (isFinishing() == false) {
        	MessagePumpEngine
            .sendAppMessage(MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE);
    		mFragmentManager.beginTransaction().replace (resId, newBody, name)
    				.commitAllowingStateLoss ();
    	}
    }

    @Override
	public void onVoiceLanguageClick() {
	
		// Puts the voice language option into selected_fragment only when it is not open yet;
		// there is no back stack entry.
		if (isExists (SCREEN.VOICE_LANGUAGE) == false) {
        SettingOption scene = new SettingOption();
        scene.setOption(SCREEN.VOICE_LANGUAGE);

            replaceFragment(scene, R.id.selected_fragment, SCREEN.VOICE_LANGUAGE.name());
    	}

    }

    @Override
    public void onVideoQualityClick() {

        // Same as the voice language option, with the video quality screen.
        if (!isExists(SCREEN.VIDEO_QUALITY)) {
            SettingOption scene = new SettingOption();
            scene.setOption(SCREEN.VIDEO_QUALITY);
            replaceFragment(scene, R.id.selected_fragment, SCREEN.VIDEO_QUALITY.name());
        }
	}

    @Override
	public void onLegalNoticeClick () {
		launchScreen(SCREEN.SETTINGS_LEGAL_NOTICE);
	}

    @Override
	public void onOpenSourceLicenceClick () {
		launchScreen(SCREEN.SETTINGS_OPEN_SOURCE_LICENCE);
	}

    @Override
    public void connectionClick() {
        launchScreen(SCREEN.CONNECTION);
    }

    @Override
    public void onTvSupportClick() {

		launchScreen (SCREEN.TV_SUPPORT);
	}

    @Override
	public void onAboutClick () {
		launchScreen(SCREEN.SETTINGS_ABOUT);
	}

    @Override
	public void onLaunchCompanionScreenClick() {
		launchScreen(SCREEN.SETTINGS_LAUNCH_COMPANION_SCREEN);
	}

    @Override
    public void onFileSharingClick() {
        launchScreen(SCREEN.SETTINGS_FILE_SHARING);
	}

	/**
	 * Each settings screen is pushed through setFragement, so an already tagged screen is not
	 * opened twice. TV support needs internet and otherwise shows the no-Wi-Fi dialog; other
	 * screens are ignored.
	 */
	private void launchScreen(SCREEN screen) {
		switch (screen) {
		case SETTINGS_LEGAL_NOTICE:
		case SETTINGS_OPEN_SOURCE_LICENCE: {
			LegalNotice legal = new LegalNotice();
			legal.setScreen(screen);
			setFragement(screen, legal);
			return;
		}
		case SETTINGS_ABOUT:
			AboutFragment about = new AboutFragment();
			setFragement(screen, about);
			return;
        case SETTINGS_LAUNCH_COMPANION_SCREEN:
			LaunchCompanionScreenFragment companion = new LaunchCompanionScreenFragment();
			setFragement(screen, companion);
			return;
        case SETTINGS_FILE_SHARING:
			FileSharing fileShare = new FileSharing();
			setFragement(screen, fileShare);
			return;
        case TV_SUPPORT:
        {
            if (SingletonProxy.hasInternetConnection()) {
                WebViewFragment webView = new WebViewFragment();
                setFragement(screen, webView);
            } else {
                checkAndShowConnectiondialog();
            }

			return;
        }
        // Tagged CONNECTION, which is the second tag onBackPressed checks for connection screens.
        case CONNECTION:
            setFragement(screen, ConnectionTvHueListFragment.getInstance());
			return;
		default:
			return;
		}

	}

	/**
	 * Pushes the fragment tagged with the screen name, unless a fragment with that tag already
	 * exists.
	 */
	private void setFragement(SCREEN screen, Fragment fragment) {
        if (!isExists(screen)) {
            handleMainPanelReplacement(fragment, R.id.main_panel, screen.name());
        }
	}

	public TopBar getTopBar() {
		return mTopBar;
	}

	public CCToolBar getToolBar() {
		return mToolBar;
	}

    public void setTopBarTitle(String title) {
        mTopBar.setTitle(title);
    }

    public void setTopBarTitle(SCREEN screen) {
        mTopBar.setTitle(screen);
    }

    /**
     * Logs a request to handle the TV context.
     * @param isForceUpdate
     */
    private static void handleTVContext(boolean isForceUpdate) {
        // Only writes the flag to the debug log, tagged with LOG plus a suffix; no state changes.
        String logTag = LOG;
        TLog.d(logTag + "--Neek", "handleTVContext()==>isForceUpdate: " + isForceUpdate);
    }

    public void onRemoteControlRequest() {
        onRemoteControlClick();
    }

    /**
     * Pops the top entry only when its name is SEARCH_NAVIGATION; an unnamed top entry is left
     * alone. A transaction IllegalStateException is logged.
     */
    public void clearSearchNavigation() {
        try {
            /*
             * Pop the top back stack entry if it is SEARCH_NAVIGATION.
             */
            int backStackCount = mFragmentManager.getBackStackEntryCount();
            if (backStackCount > 0
                    && mFragmentManager.getBackStackEntryAt((backStackCount - 1))
                    .getName() != null) {
                if (mFragmentManager.getBackStackEntryAt((backStackCount - 1)).getName()
                        .equals(SCREEN.SEARCH_NAVIGATION.name())) {
                    mFragmentManager.popBackStack();
                }
            }
        } catch (IllegalStateException e) {
            TLog.e(LOG, "Exception while comming transactions.." + e);
        }
    }

    /**
     * The reorder screen is registered under the MAIN tag and pushed on the back stack.
     */
    public void onChannelReorderRequest(String listID) {
        ChannelReorderFragment reorderFragment = ChannelReorderFragment.newInstance(listID);
        reorderFragment.setFavouriteListTitle(listID);
        handleMainPanelReplacement(reorderFragment, R.id.main_panel, SCREEN.MAIN.name());
    }

    /**
     * The screen is titled and created from listTitle and tagged CHANNELS on the back stack.
     */
    public void onChannelFavouriteMarkRequest(String mainListID, String listTitle) {

        MarkFavouriteFragment markfragment = MarkFavouriteFragment.newInstance(listTitle);
        markfragment.setFavouriteListTitle(listTitle);
        handleMainPanelReplacement(markfragment, R.id.main_panel, SCREEN.CHANNELS.name(), true);
    }

    /**
     * True only for the five WATCH_BC states of the selected TV; with no device or no context the
     * result is false.
     */
    private boolean isWatchBCContext() {
        AppDevice selectedDevice = this.getEngine().getSelectedDevice();
        if (selectedDevice != null) {
            AbsNotifyService.TvCurrentInfo.TvState tvContext = selectedDevice.getTvCurrentInfo().getTVContext();
            TLog.d(LOG, "tvContext " + tvContext);
            if (tvContext != null) {
                switch (tvContext) {
                    case WATCH_BC_PLAYSTATE:
                    case WATCH_BC_AUTOSHARE:
                    case WATCH_BC_OPTIONS:
                    case WATCH_BC_SETTINGS:
                    case WATCH_BC:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the given channel is the one currently watched on the TV.
     */
    private Boolean CheckCurrentChannel(String pMainListID, ChannelItem pChannelItem) {
        // Matches only while the TV is watching broadcast. Both the list id and the ccid must
        // match, ignoring case. For example, list "A1" with ccid "7" matches current type "a1" and
        // current channel "7".
        Boolean isEqual = false;
        AppDevice mService = this.getEngine().getSelectedDevice();
        if (isWatchBCContext()) {
            if (mService.getTvCurrentInfo().getCurrentChannel() == null) {
                return isEqual;
            }
            String mCurChannel = mService.getTvCurrentInfo().getCurrentChannel().getCcId();
            String mCurListId = mService.getTvCurrentInfo().getCurrentChannelType();
            if (pMainListID != null && pMainListID.equalsIgnoreCase(mCurListId) &&
                    mCurChannel != null && mCurChannel.equalsIgnoreCase(pChannelItem.getCcId())) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    // THis is call when user select channel from channel Fragment.
    public void swithChannelOnTV(String pMainListID, ChannelItem pChannelItem) {
        // Returns early when the TV already shows this channel. A TV with the JSON_NOTIFICATION
        // capability gets the channel change and a SWITCHING_CHANNEL_EVENT with the channel name;
        // other TVs get an error dialog.
        String logTag = LOG;
        TLog.d(logTag + "--Neek", "swithChannelOnTV()==> channelItem: " + pChannelItem);
        AppDevice selectedDevice = this.getEngine().getSelectedDevice();

        // Nothing to do if the TV already shows this channel
        if (CheckCurrentChannel(pMainListID,pChannelItem)) {
        	return;
        }
        
        if (selectedDevice != null && selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            if (pMainListID != null && pChannelItem != null) {
                DeviceFunctions.TvChannelControl channelControl = DeviceDiversityFactory.getDeviceFunctionChannel(selectedDevice, new DeviceFunctions.TvChannelControl.TvChannelCallback() {

                    @Override
                    public void onGetActivityReceived(String ccid,
                                                      String channelID, ChannelItem item) {}

                    @Override
                    public void onGetActivityError(int error) {}
                });
                if (channelControl != null) {
                    channelControl.setAsync(pMainListID, pChannelItem);
                    // The event is sent only after the async switch has been requested, and only
                    // when a channel control was returned.
                    MessagePumpEngine.sendAppMessage(
                            MessagePumpEngine.MessageID.SWITCHING_CHANNEL_EVENT,
                            pChannelItem.getName());
                }
            } else {
                TLog.w(logTag, "onChannelChange:channelListId="
                        + pMainListID + ",channelItem="
                        + pChannelItem);
            }
        } else {
            // The dialog depends on reachability. Same network and network available gives the
            // timeout message; otherwise the message asks to connect a device, or names the TV's
            // stored BSSID when one is selected.
            if (AppUtils.isTvInSameNetwork() && AppUtils.isNetworkAvailable(mActivity)) {
                AppUtils.showAlertDialog(mActivity, getResources().getString(R.string.timeout_title),
                        getResources().getString(R.string.connection_timeout_error_body));
            } else {
                AppUtils.showAlertDialog(mActivity, getResources().getString(R.string.connection_to_fail_title),
                        selectedDevice == null ? getString(R.string.connection_notify_fav_connect_device)
                                : String.format(getString(R.string.connection_connect_to_tv), selectedDevice.getDbDevice().getBssId()));
            }
        }
    }

    /**
     * Requests the channel change with none of the checks in swithChannelOnTV: no current-channel
     * test, no capability test and no switching event.
     */
    public void onTadRemotePlayerLaunch(String pMainListID, ChannelItem pChannelItem) {
        String logTag = LOG;
        TLog.d(logTag + "--Neek", "onTadRemotePlayerLaunch()==> channelItem: " + pChannelItem);
        AppDevice selectedDevice = this.getEngine().getSelectedDevice();
        
        if (pMainListID != null && pChannelItem != null) {
            DeviceFunctions.TvChannelControl channelControl = DeviceDiversityFactory.getDeviceFunctionChannel(selectedDevice, new DeviceFunctions.TvChannelControl.TvChannelCallback() {

                @Override
                public void onGetActivityReceived(String ccid,
                                                  String channelID, ChannelItem item) {}

                @Override
                public void onGetActivityError(int error) {}
            });
            if (channelControl != null) {
                channelControl.setAsync(pMainListID, pChannelItem);
            }
        } else {
            TLog.w(logTag, "onChannelChange:channelListId="
                    + pMainListID + ",channelItem="
                    + pChannelItem);
        }
    }

    @Override
    public void onError(int error) {}

    @Override
    public void onRefreshComplete() {}

    @Override
    public void onRefreshing() {}

    @Override
    public void onSuccess() {}

    public void onChannelDetailsRequest(String channelType, ChannelItem channelItem, int progID, boolean isNotify) {
        //Do nothing
    }

    public void onChannelDetailsRequest(String channelType, String channelccid, int progID) {
        //Do nothing
    }

    public void onRecordingDetailsRequest(String ccID, ChannelItem channelItem, RecordingInfo details, int progID) {
        //Do nothing
    }

    /**
     * Looks up the pairing screen by the PAIR_TV tag and asks it to refresh its pairing state;
     * nothing happens when it is not open.
     */
    public void checkDeviceListOnrefreshComplete() {
        TVPair tvPairScene =  (TVPair) getSupportFragmentManager().findFragmentByTag(SCREEN.PAIR_TV.name());
        if (tvPairScene != null) {
            tvPairScene.updateTvPairing();
        }
    }

    /**
     * Tells an open pairing screen to remove its retry view.
     */
    public void updateTvPairUIAfterRefreshing() {
        TVPair tvPairScene =  (TVPair) getSupportFragmentManager().findFragmentByTag(SCREEN.PAIR_TV.name());
        if (tvPairScene != null) 
        {
        	tvPairScene.removeTvPairRetryScreen();
        }
    }

    /**
     * Runs on the UI thread, so other threads can call it to clear one notification type.
     */
    public void cleanUpNotification(final INotifyMessage.Type notficationType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEventNotification.clearNotification(notficationType);
            }
        });
    }

    public void dismissPopUp(View v) {
        if (mTopBar != null) {
            mTopBar.dismissPopUp();
        }
    }

    /**
     * Drops the sender once it reports completion; a new one is made on the next retry.
     */
    @Override
    public void onWoLanPacketSendCompleted() {
        TLog.i(LOG, "onWoLanPacketSendCompleted() set mWoLanPacketSender = null");
        mWoLanPacketSender = null;
    }

    public boolean isOrientationChangeRestructed() {
        return mOrientationChangeRestructed;
    }

    public void setOrientationChangeRestructed(boolean orientationChangeRestructed) {
        mOrientationChangeRestructed = orientationChangeRestructed;
    }

    /**
     * setIntent makes getIntent() return the newest intent, which onPostResume and onResume read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        TLog.i(LOG, "onPostResume");
        
        handleTVContext(false);
        
        // Routes notification launches in two hops. A posted runnable sends the matching message,
        // so handleMessage runs after the work already queued. handleMessage then checks the
        // identifier again before acting.
        mNotificationIntent = getIntent();
        if ((mNotificationIntent != null) && (mNotificationIntent.getExtras() != null)) {
            String notificationFrom = mNotificationIntent.getExtras().getString("intent_indentifier");
            if ((notificationFrom != null) && (notificationFrom.equals("epg_program_reminder_notification"))) {
                mIsReminderNotifyLaunch = true;
                // Removes any queued OPEN_LEFT_PANEL_EVENT before the notification is handled.
                mMessageHandler.removeMessages(OPEN_LEFT_PANEL_EVENT);
                mMessageHandler.post(new Runnable() {
                    public void run() {
                        mMessageHandler.sendEmptyMessage(HANDLE_REMINDER_NOTIFICATION);
                    }
                });
            }else if((notificationFrom != null) && (notificationFrom.equals("remote_control_notification"))){
                mIsRemoteControlNotifyLaunch = true;
                mMessageHandler.removeMessages(OPEN_LEFT_PANEL_EVENT);
                mMessageHandler.post(new Runnable() {
                    public void run() {
                        mMessageHandler.sendEmptyMessage(HANDLE_REMOTE_CONTROL_NOTIFICATION);
                    }
                });
            }
        }
    }

    /**
     * Set in onPostResume for a remote control notification launch and kept until
     * setLaunchedRemoteControl resets it.
     */
    public boolean isLaunchedForRemoteControl(){
        return mIsRemoteControlNotifyLaunch;
    }
   
    public void setLaunchedRemoteControl(){
        mIsRemoteControlNotifyLaunch = false;
    }

	/**
	 * Opens the system share chooser with only facebookMsg as plain text.
	 */
	public void onShareSocialInfo(String facebookMsg, String subject,String link) {

		TLog.d(LOG, "In onshareSocial Info");
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, facebookMsg);
		startActivity(Intent.createChooser(intent,getResources().getString(R.string.button_share)));
	}

	public void onBridgeItemClicked(final String bridgeName, final String bridgeIp, final boolean isAutodetected, final PHAccessPoint accessPoint,final String backButtonSource) {

		TLog.d(LOG,
				"Bridge Item: " + bridgeName + bridgeIp + isAutodetected);
		/*
         * 1. check if the bridge was auto-detected and a last-connected username exists
         * 2. if Yes, show the bulbs screen
         * 3. if No, show the bridge link screen
         */
        final String lastConnectedUsername = JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        // A known username is read before any change. An auto-detected bridge with that username
        // goes straight to the bulbs on a cleared stack. Otherwise the stored name is cleared and
        // the link screen still gets the value read here.
        if ((isAutodetected) && (!TextUtils.isEmpty(lastConnectedUsername))) {
            clearBackStack();
            launchHueBulbFragment(backButtonSource);
        } else {
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME,
                    null);
            HueBridgeLinkFragment bridgeLinkFragment = HueBridgeLinkFragment.getInstance(backButtonSource);
            bridgeLinkFragment.setBridgeDetails(bridgeName, bridgeIp, accessPoint,
                    lastConnectedUsername);
            handleMainPanelReplacement(bridgeLinkFragment, R.id.main_panel,
                    SCREEN.AMBILIGHT_BRIDGE_LINK.name());
        }
	}

    /**
     * Cancels and forgets the back toast, if any.
     */
    private void cancelToast() {
        if (mBackToast != null) {
            mBackToast.cancel();
            mBackToast = null;
        }
    }
 
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key other than back cancels the back toast.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            cancelToast();
        }
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SYSTEM_VOLUME_UP);
                }
                // Volume keys send the volume message only on ACTION_DOWN. Both down and up return
                // false without calling super, so views and onKeyDown never see them.
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SYSTEM_VOLUME_DOWN);
                }
                return false;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Any touch cancels the back toast before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        cancelToast();
        // just let super handle it!
        return super.dispatchTouchEvent(ev);
    }

    private void removeAllMessages() {
        if (mMessageHandler != null) {
            mMessageHandler.removeMessages(HANDLE_REMINDER_NOTIFICATION);
            mMessageHandler.removeMessages(HANDLE_BACK_PRESS_TOAST);
            mMessageHandler.removeMessages(WOW_MAGIC_PACKETS_SENT_DELAY_RETRY_EVENT);
        }
    }

    /**
     * Clears the stack and opens the bulbs screen with "Connection" as its back button source.
     */
    @Override
    public void onRightArrowClick() {
        clearBackStack();
        launchHueBulbFragment("Connection");
    }

    /**
     * Shows the TV text entry keyboard for the selected device; nothing happens when newInstance
     * returns null.
     */
    public void launchTextEntryKeyboard(boolean isShow) {
        TVTextEntryKeyboard kb = TVTextEntryKeyboard.newInstance(this);
        if (kb != null) {
            kb.show(this, this.getSelectedDevice(), isShow);
        }
    }

    /**
     * Opens the bridges list tagged and back-stacked under the AMBILIGHT_HUE name.
     */
    public void launchHueBridgesFragment(){
        BridgesFragment bridgesFragment = BridgesFragment.newInstance(HomeFragment.HOME_ITEMS
                .AMBILIGHT_HUE.name());
        if (bridgesFragment != null) {
            handleMainPanelReplacement(bridgesFragment, R.id.main_panel, HomeFragment.HOME_ITEMS.AMBILIGHT_HUE.name(), true);
        }
    }

    /**
     * Despite the name, replaceFragment adds no back stack entry.
     */
    public void launchHueBridgesFragmentAddStack(){
        BridgesFragment bridgesFragment = BridgesFragment.newInstance(HomeFragment.HOME_ITEMS
                .AMBILIGHT_HUE.name());
        if (bridgesFragment != null) {
            replaceFragment(bridgesFragment, R.id.main_panel, HomeFragment.HOME_ITEMS.AMBILIGHT_HUE.name());
        }
    }
    
    /**
     * Pops the top entry, then pushes a bridges list created with the extra true flag, so the list
     * replaces the screen it was opened from.
     */
    public void launchHueBridgesFragmentFromMenu() {
        try {
            if (mFragmentManager != null)
                mFragmentManager.popBackStack();
        } catch (Exception ex) {
            TLog.i(LOG, "Exception while comming transactions.." + ex);
        }
        BridgesFragment bridgesFragment = BridgesFragment.newInstance(HomeFragment.HOME_ITEMS
                .AMBILIGHT_HUE.name(), true);
        if (bridgesFragment != null) {
            handleMainPanelReplacement(bridgesFragment, R.id.main_panel, HomeFragment.HOME_ITEMS.AMBILIGHT_HUE.name(), true);
        }

    }
    
    /**
     * Same as launchHueBridgesFragmentFromMenu without the pop first.
     */
    public void launchBackBridgeFragment() {
        BridgesFragment bridgesFragment = BridgesFragment.newInstance(HomeFragment.HOME_ITEMS
                .AMBILIGHT_HUE.name(), true);
        if (bridgesFragment != null) {
            handleMainPanelReplacement(bridgesFragment, R.id.main_panel, HomeFragment.HOME_ITEMS.AMBILIGHT_HUE.name(), true);
        }

    }

    /**
     * The tag is the resolved screen name string for AMBILIGHT_HUE, not an enum name.
     */
    public void launchHueBulbFragment(String backButtonSource){
        mTopBar.resetParameters();
        handleMainPanelReplacement(BulbsFragment.getInstance(backButtonSource),
                getResources().getString(HomeFragment.HOME_ITEMS.AMBILIGHT_HUE.getScreenNameId()));
    }

    /**
     * On phones the lamp screen replaces the panel content. On other devices it is added over the
     * current fragment, which stays in place, and pending transactions are flushed at once.
     */
    public void launchHueLampConfigureFragment(String lightId){
        LampConfigure lampConfigureFragment = LampConfigure.getInstance(lightId);
        mTopBar.resetParameters();
        if (SingletonProxy.isPhone()) {
            handleMainPanelReplacement(lampConfigureFragment, SCREEN.LAMP_CONFIGURE.name());
        } else {
            if (isFinishing() == false) {
                mFragmentManager
                        .beginTransaction()
                        .add(R.id.main_panel, lampConfigureFragment, SCREEN.LAMP_CONFIGURE.name())
                        .addToBackStack(SCREEN.LAMP_CONFIGURE.name())
                        .commitAllowingStateLoss();
                mFragmentManager.executePendingTransactions();
            }
        }
    }



    /**
     * The no-Wi-Fi dialog is built once and reused, and shown only when no internet connection is
     * found and it is not already showing. The positive button dismisses it; the cross button does
     * nothing.
     */
    public void checkAndShowConnectiondialog(){
        if(!SingletonProxy.hasInternetConnection()){
            if(mPTaNoWifiDialogBuilder == null) {
                mPTaNoWifiDialogBuilder = new PTaDialogBuilder(getResources().getString(
                        R.string.connection_wifi_connection)).
                        setContent(getResources().getString(R.string.connection_wifi_connection_body)).
                        setPositiveButtonText(getResources().getString(R.string.button_ok)).
                        setNegativeButtonText(null).
                        setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                                        @Override
                                        public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                                            mPTaNoWifiDialogBuilder.dismiss();
                                        }

                                        @Override
                                        public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {

                                        }

                                        @Override
                                        public void onCrossButtonClick(Dialog mCurrentDialog, View v) {

                                        }
                                    });
            }
            if(!mPTaNoWifiDialogBuilder.isShowing()) {
                mPTaNoWifiDialogBuilder.showDialog(this);
            }
        }
    }

    /**
     * The first-display flag is cleared before the dialog shows, so the prompt is marked as shown
     * even if it is only dismissed. Every button dismisses the dialog and resets the field to
     * null.
     */
    public void DisplayFileShareReqDialog()
    {
        mMediaFileShareDialogBuilder =  new PTaDialogBuilder(getResources().getString(R.string.home_file_share_title)).
                setContent(getResources().getString(R.string.home_file_share_body)).
                setPositiveButtonText(this.getResources().getString(R.string.button_ok)).
                setCloseViewOnTopRight(false).
                setNegativeButtonText(this.getResources().getString(R.string.button_cancel)).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface()
                {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v)
                    {
                        // With permission already granted, sharing is switched to PUBLIC at once.
                        // Otherwise it changes only in the async result; any result except DENIED
                        // switches to PUBLIC and also saves the setting.
                        if (PermissionHelperFragmentActivity.isMediaBrowserPermissionsGranted(mActivity)) {
                            TLog.d(LOG, " onCheckedChanged FILE_SHARING_STATUS_CHANGED PUBLIC 0");
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED, UPnPCPMSBinder.FileSharingState.PUBLIC);
                        } else {
                            mActivity.requestMediaBrowserPermissions(new PermissionHelperFragmentActivity.IAppPermissionResult() {
                                @Override
                                public void onAppPermissionResult(PermissionHelperFragmentActivity.AppPermissionVerifyState verifyState, String[] permissions, int[] grantResults) {
                                    if(mActivity == null){
                                        return;
                                    }
                                    if (verifyState != PermissionHelperFragmentActivity.AppPermissionVerifyState.DENIED) {
                                        TLog.d(LOG, " onCheckedChanged FILE_SHARING_STATUS_CHANGED PUBLIC 1");
                                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.FILE_SHARING_STATUS_CHANGED, UPnPCPMSBinder.FileSharingState.PUBLIC);
                                        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS, true);
                                    }
                                }
                            });

                        }
                        mMediaFileShareDialogBuilder.dismiss();
                        mMediaFileShareDialogBuilder = null;

                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v)
                    {
                        mMediaFileShareDialogBuilder.dismiss();
                        mMediaFileShareDialogBuilder = null;
                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v)
                    {
                        mMediaFileShareDialogBuilder.dismiss();
                        mMediaFileShareDialogBuilder = null;
                    }
                });
        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.FIRST_DISPLAY_FILESHARE, false);
        mMediaFileShareDialogBuilder.showDialog(this);
    }

    /**
     * Returns true for a valid selected TV. Otherwise it shows a failure dialog, naming the TV's
     * stored BSSID or asking to connect a device, and returns false.
     */
    public boolean checkIfTVValid() {
        boolean isValid = false;
        if(AppUtils.isValidTVReference(getSelectedDevice(), mActivity)){
                isValid = true;
        }else{
            String errorMSG = getSelectedDevice() == null ? getString(R.string.connection_notify_fav_connect_device)
                    : String.format(getString(R.string.connection_connect_to_tv), getSelectedDevice().getDbDevice().getBssId());
            AppUtils.showAlertDialog(mActivity, getString(R.string.connection_to_fail_title), errorMSG);
        }
        return isValid;
    }

    public void onFeatureDisable(HomeFragment.HOME_ITEMS item){
        item.ordinal();
    }

    /**
     * Reports the saved file sharing setting.
     */
    public static boolean fileShareEnable() {
        if(JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_SETTINGS_FILE_SHARE_STATUS)) {
            return true;
        }
        return false;
    }

    /**
     * Returns without a dialog for an empty Wi-Fi name. Otherwise any dialog in mPTaDialogBuilder
     * is closed, and a failure dialog naming the network is shown in its place.
     */
    public void displayConnFailWifiMsg(String wifiName){

        String tvErrorMessage;
        if(TextUtils.isEmpty(wifiName)){
            return;
        }
        if(TextUtils.isEmpty(wifiName)){
            tvErrorMessage = mActivity.getResources().getString(R.string.connection_notify_fav_connect_device);
        }else{
            tvErrorMessage = String.format(mActivity.getResources().getString(R.string.connection_connect_to_tv), wifiName);
        }
        // Each display method clears the shared field first, so at most one of these dialogs is
        // shown. Their buttons dismiss whatever dialog the field holds when they are clicked.
        if(mPTaDialogBuilder != null){
            mPTaDialogBuilder.dismiss();
            mPTaDialogBuilder = null;
        }
        mPTaDialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.connection_to_fail_title)).
                setContent(tvErrorMessage).
                setPositiveButtonText(getResources().getString(R.string.button_ok)).
                setCloseViewOnTopRight(false).
                setNegativeButtonText(null).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }
                });
        mPTaDialogBuilder.showDialog(this);
    }

    /**
     * Shows the connection timeout dialog in the shared slot, replacing any dialog shown there.
     */
    public void displayTvConnFailMsg(){
        if(mPTaDialogBuilder != null){
            mPTaDialogBuilder.dismiss();
            mPTaDialogBuilder = null;
        }
        mPTaDialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.timeout_title)).
                setContent(getResources().getString(R.string.connection_timeout_error_body)).
                setPositiveButtonText(getResources().getString(R.string.button_ok)).
                setCloseViewOnTopRight(false).
                setNegativeButtonText(null).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }
                });
        mPTaDialogBuilder.showDialog(this);
    }

    /**
     * Shown on CURRENT_IS_AURORA to say ambilight does not work while Aurora runs.
     */
    public void displayTvIsAurora() {
        if(mPTaDialogBuilder != null){
            mPTaDialogBuilder.dismiss();
            mPTaDialogBuilder = null;
        }
        mPTaDialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.ambilight_not_working_during_aurora_alert_title_message)).
                setContent(getResources().getString(R.string.ambilight_not_working_during_aurora_alert_body_message)).
                setPositiveButtonText(getResources().getString(R.string.button_ok)).
                setCloseViewOnTopRight(false).
                setNegativeButtonText(null).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }
                });
        mPTaDialogBuilder.showDialog(this);
    }
    /**
     * Tells the user the hue lamp lock could not be taken; it uses the same shared dialog slot.
     */
    public void lampAlreadyLockMsg() {

        if(mPTaDialogBuilder != null){
            mPTaDialogBuilder.dismiss();
            mPTaDialogBuilder = null;
        }
        mPTaDialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.timeout_title)).
                setContent(getResources().getString(R.string.hue_lock_fail_tile)).
                setPositiveButtonText(getResources().getString(R.string.button_ok)).
                setCloseViewOnTopRight(false).
                setNegativeButtonText(null).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }
                });
        mPTaDialogBuilder.showDialog(this);
    }
    /**
     * Asks the user to configure hue again; it replaces any dialog in the shared slot.
     */
    public void lampHueGetSdkNullMsg() {
        if(mPTaDialogBuilder != null){
            mPTaDialogBuilder.dismiss();
            mPTaDialogBuilder = null;
        }
        mPTaDialogBuilder = new PTaDialogBuilder(getResources().getString(R.string.timeout_title)).
                setContent(getResources().getString(R.string.hue_re_configure_hue)).
                setPositiveButtonText(getResources().getString(R.string.button_ok)).
                setCloseViewOnTopRight(false).
                setNegativeButtonText(null).
                setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog mCurrentDialog, View v) {
                        mPTaDialogBuilder.dismiss();
                    }
                });
        mPTaDialogBuilder.showDialog(this);
    }
    /**
     * The field is reset only when the dialog was showing; a hidden dialog object stays in the
     * field.
     */
    public void dismissPtaDialog() {
        if(mPTaDialogBuilder != null && mPTaDialogBuilder.isShowing()) {
            mPTaDialogBuilder.dismiss();
            mPTaDialogBuilder = null;
        }
    }

    private void sendMainPanelScreenForAnalytics(){
    }
}
