/*
 * Shows a two-column grid of home tiles for the selected TV, greys or enables each tile by pairing
 * and reachability, and sends taps to navigation methods on the host JeevesLauncherActivity. The
 * tile list depends on whether the selected device's features report Aurora: six tiles with it,
 * five without. Click handling, binding and item counting each pick that list again on every call,
 * so they agree as long as the device does not change between calls. Reachability is kept in the
 * static mIsCurrentTvOnLine. onResume sets it from the JSON_NOTIFICATION capability, and
 * message-pump events received by mHandler update it; mHandler is registered in onAttach and
 * removed in onDetach. The overflow menu adds an Ambilight plus Hue toggle and asks the TV for Hue
 * identifiers, which are stored in preferences.
 */
package com.ixdario.philipstvapp2.nextgen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.aurora.recycleradapter.DividerItemDecoration;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.channels.ChannelsTabsList;
import com.ixdario.philipstvapp2.channels.channellsithelperfragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.TabsFrameworkFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.utils.RecyclerItemClickListener;
import com.ixdario.philipstvapp2.nextgen.widgets.HomePopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.widgets.PTaDialogBuilder;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

/**
 * Acts as the popup-menu callback for the top bar's overflow menu and as the Handler.Callback that
 * receives app messages through mHandler.
 */
public class HomeFragment extends BaseMainFragment implements HomePopupWindowHelper.IHomePopupCallback, Handler.Callback {
    private static final String LOG = "HomeFragment";
    private static final String TAG = "HomeFragment";
    private JeevesLauncherActivity mActivity;
    private RecyclerView recyclerView;
    /**
     * Set in onPause and cleared in onResume; the delayed runnable in hideAllTopBar reads it so
     * the limited-message notice is not sent while the fragment is paused.
     */
    private boolean bPause = false;
    private HomeGridAdapter mHomeGridAdapter = null;
    /**
     * Runs handleMessage on the thread that created the fragment, since the fragment itself is the
     * callback; it also posts the delayed runnable in hideAllTopBar.
     */
    private final Handler mHandler = new Handler(this);
    private AmbilightHueDataManager mHueDataManager = null;
    /**
     * Last Aurora open state from UPDATE_IS_OPEN messages; it is passed on to
     * launchAmbilightSetting.
     */
    private boolean mIsOpenAurora=false;
    /**
     * Static, so the value outlives this instance and is shared by all HomeFragment instances;
     * onCreateView resets it to false when no device is selected.
     */
    private static boolean mIsCurrentTvOnLine = false;
    private int mTryReachTvCount = 0;
    private Handler mHandLer1 = new Handler();
    /**
     * Same array is used to add and to remove the handler, so registration in onAttach and removal
     * in onDetach cover the same IDs.
     */
    private MessagePumpEngine.MessageID[] mMessageIDs = {
            MessagePumpEngine.MessageID.NM_WIFI_DISABLED,
            MessagePumpEngine.MessageID.NM_WIFI_ENABLED,
            MessagePumpEngine.MessageID.POLLING_TV_REACHABLE,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
            MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
            MessagePumpEngine.MessageID.NM_NETWORK_CHANGED,
            MessagePumpEngine.MessageID.AE_TV_SELECTION_CHANGE,
            MessagePumpEngine.MessageID.UPDATE_IS_OPEN,
    };

    /**
     * Grid order when the device supports Aurora: index 3 is CONNECTION and index 5, the last, is
     * SETTING; the click and bind rules test these indices by position.
     */
    private final HOME_ITEMS[] mHomeOptionsHasAurora =
            new HOME_ITEMS[]{
                    HOME_ITEMS.WATCH_TV,
                    HOME_ITEMS.AMBILIGHT,
                    HOME_ITEMS.AMBILIGHT_HUE,
                    HOME_ITEMS.CONNECTION,
                    HOME_ITEMS.AURORA,
                    HOME_ITEMS.SETTING};
    /**
     * Grid order without Aurora: index 3 is still CONNECTION and the last index, 4, is SETTING, so
     * the position rules keep the same meaning.
     */
    private final HOME_ITEMS[] mHomeOptionsNoAurora =
            new HOME_ITEMS[]{
                    HOME_ITEMS.WATCH_TV,
                    HOME_ITEMS.AMBILIGHT,
                    HOME_ITEMS.AMBILIGHT_HUE,
                    HOME_ITEMS.CONNECTION,
                    HOME_ITEMS.SETTING};

    /**
     * Each entry holds three resource ids: the normal thumbnail, the thumbnail shown when the tile
     * is disabled, and the name string. Only some entries appear in the grid; HOME supplies the
     * top bar title.
     */
    public enum HOME_ITEMS {
        WATCH_TV(R.drawable.home_watch_tv_selector, R.mipmap.pta_home_watchtv_sel, R.string.home_watch_tv),
        VIDEO(R.drawable.home_video_selector, R.mipmap.pta_home_video_sel, R.string.home_video),
        MUSIC(R.drawable.home_music_selector, R.mipmap.pta_home_music_sel, R.string.home_music),
        PHOTO(R.drawable.home_photo_selector, R.mipmap.pta_home_photo_sel, R.string.home_photo),
        AMBILIGHT(R.drawable.home_ambilight_selector, R.mipmap.pta_home_ambilight_sel, R.string.home_ambilight),
        AMBILIGHT_HUE(R.drawable.home_hue_selector, R.mipmap.pta_home_ambilight_hue_sel, R.string.home_ambilight_hue),
        CONNECTION(R.drawable.home_remote_control, R.mipmap.pta_home_rc_sel, R.string.home_remote),
        HOME(R.mipmap.pta_home_nor20x20, R.mipmap.pta_home_hl20x20, R.string.home),
        CONNECTION_TV_HUE(R.mipmap.pta_home_connection, R.mipmap.pta_home_connection, R.string.home_connection),
        SETTING(R.drawable.home_setting_selector, R.mipmap.pta_home_settings, R.string.home_settings),
        AURORA(R.drawable.home_aurora_selector, R.mipmap.icon_aurora_p, R.string.Aurora);

        private final int mScreenThumbId;

        public int getScreenThumbId() {
            return mScreenThumbId;
        }

        public int getScreenNameId() {
            return mScreenNameId;
        }

        private final int mScreenThumbDisableId;

        public int getScreenThumbDisableId() {
            return mScreenThumbDisableId;
        }

        private final int mScreenNameId;

        /**
         * Arguments are in the order normal thumbnail, disabled thumbnail, name; a swap would show
         * the wrong icon for enabled and disabled tiles.
         */
        HOME_ITEMS(int screenThumbId, int screenThumbDisableId, int screenNameId) {
            mScreenThumbId = screenThumbId;
            mScreenThumbDisableId = screenThumbDisableId;
            mScreenNameId = screenNameId;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.home_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recyclerview);
        // Two columns, so a grid of five or six tiles needs three rows; getItemHeight uses the
        // same count.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        // Taps are resolved by adapter position, not by view; handleGridItemClick maps the
        // position back to a HOME_ITEMS entry.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleGridItemClick(view, position);
            }

        }));
        // Both branches build the same adapter; the only difference is that no selected device
        // forces the shared online flag to false.
        if (getSelectedDevice() != null) {
            mHomeGridAdapter = new HomeGridAdapter();
            recyclerView.setAdapter(mHomeGridAdapter);
        } else {
            mIsCurrentTvOnLine = false;
            mHomeGridAdapter = new HomeGridAdapter();
            recyclerView.setAdapter(mHomeGridAdapter);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Hue data manager is fetched once here; onResume and the power-state callback use it
        // and skip the work if it stayed null.
        if (getEngine() != null) {
            mHueDataManager = getEngine().getHueDataManager();
        }
        // The helper is given this fragment as its listener so that popup dismissal reaches
        // onDismiss.
        final HomePopupWindowHelper homePopupWindowHelper = new HomePopupWindowHelper(getContext());
        homePopupWindowHelper.setHomePopupListener(this);
    }

    private void handleGridItemClick(View view, int position) {
        final HOME_ITEMS[] mHomeOptions;
        // The list is picked again on each tap because the selected device or its features can
        // change after the grid was built.
        if (getSelectedDevice() != null && getSelectedDevice().getDeviceFeatures() != null && getSelectedDevice().getDeviceFeatures().isAurora()) {
            mHomeOptions = mHomeOptionsHasAurora;
        } else {
            mHomeOptions = mHomeOptionsNoAurora;
        }
        TLog.d(TAG, " yehf position= " + position);
        final HOME_ITEMS itemClicked;
        // Positions outside the current list are ignored, which covers a tap that lands while the
        // list length is changing.
        if (mHomeOptions.length > position && position >= 0) {
            itemClicked = mHomeOptions[position];
            if (mHomeGridAdapter != null) {
                if (mHomeGridAdapter.isSelectDeviceEnable()) {
                    TLog.d(TAG, " mIsCurrentTvOnLine = " + mIsCurrentTvOnLine);
                    // With a usable device, CONNECTION (index 3) and the last tile, SETTING,
                    // always open; other tiles open only when the TV is online. Example with
                    // Aurora: position 4 (AURORA) opens only if mIsCurrentTvOnLine is true.
                    if (position == 3 || position >= (mHomeOptions.length - 1) || mIsCurrentTvOnLine) {
                        itemClick(itemClicked);
                    }
                } else {
                    // Without a selected, paired device, only the last tile (SETTING) reacts; the
                    // rest are shown greyed by onBindViewHolder.
                    if (position >= (mHomeOptions.length - 1))
                        itemClick(itemClicked);
                }
            }
        }

    }

    private void itemClick(HOME_ITEMS itemClicked) {
        switch (itemClicked) {
            case WATCH_TV:
                onChannelsClick();
                AnalyticsUtils.traceToGA("home", "watch_tv", null, null);
                break;
            case AMBILIGHT:
                // Clears the activity's un-opened Ambilight flag before the Ambilight screen is
                // opened.
                if (null != mActivity) {
                    mActivity.setIsUnOpenAmbilight(false);
                }
                AnalyticsUtils.traceToGA("home", "ambilight", null, null);
                handleAmbilightClick();
                break;
            case AMBILIGHT_HUE:
                AnalyticsUtils.traceToGA("home", "ambilight_hue", null, null);
                handleAmbilightHueClick();
                break;
            case CONNECTION:
                AnalyticsUtils.traceToGA("home", "remote_control", null, null);
                if (null != mActivity) {
                    // Passes the current online flag so the activity can decide how to open the
                    // remote control.
                    mActivity.onRemoteControlClick(mIsCurrentTvOnLine);
                }
                break;
            case SETTING:
                AnalyticsUtils.traceToGA("home", "settings", null, null);
                if (null != mActivity) {
                    mActivity.launchSettingsFragment();
                }
                break;
            case AURORA:
                AnalyticsUtils.traceToGA("home", "aurora", null, null);
                if (null != mActivity) {
                    mActivity.launchAuroraFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a download of Ambilight data from the TV and a fetch of Ambilight settings, then
     * clears the back stack and opens either bridge discovery or lamp configuration. Discovery is
     * chosen only when Hue is supportable and no local bridge is configured for this device id.
     */
    private void handleAmbilightHueClick() {
        ((TvDataManager) getSelectedDevice().getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER)).downloadAmbilightDataFromTv();
        if (getEngine() != null) {
            getEngine().getAmbilightHelper().fetchAmbilightSettings();
        }
        if (null != mActivity) {
            mActivity.clearBackStack();
            if (!AHBridgeManager.isLocalHueConfiged(getSelectedDevice().getDeviceId()) && AppUtils.isHueSupportable()) {
                if (null != mActivity) {
                    mActivity.launchHueBridgesFragment();
                }
            } else {
                if (null != mActivity) {
                    mActivity.launchHueLampConfigureFragment("");
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Converts message.what back to a MessageID. Registered IDs without a case below, such as
        // POLLING_TV_REACHABLE and NM_NETWORK_CHANGED, leave the fragment unchanged.
        final MessagePumpEngine.MessageID messageType = MessagePumpEngine.MessageID.getID(message.what);
        TLog.d(LOG, "messageType:" + messageType.name());
        switch (messageType) {
            case NM_WIFI_DISABLED:
            case NM_WIFI_ENABLED:
                // Wi-Fi changes only rebind the tiles; the online flag is left as it is.
                if (null != mHomeGridAdapter) {
                    mHomeGridAdapter.notifyDataSetChanged();
                }
                break;
            // Capability added or lost updates the shared online flag, then rebinds the tiles.
            // Tile colours in onBindViewHolder come from the device capability, not from this
            // flag.
            case ADM_TV_CAPABILITY_ADDED:
                mIsCurrentTvOnLine = true;
                if (null != mHomeGridAdapter) {
                    mHomeGridAdapter.notifyDataSetChanged();
                }
                break;
            case ADM_TV_CAPABILITY_LOST:
                mIsCurrentTvOnLine = false;
                if (null != mHomeGridAdapter) {
                    mHomeGridAdapter.notifyDataSetChanged();
                }
                break;
            case AE_TV_SELECTION_CHANGE:
                // A newly selected TV can change the Aurora list and pairing state, so every tile
                // is rebound.
                if (null != mHomeGridAdapter) {
                    mHomeGridAdapter.notifyDataSetChanged();
                }
                break;
            case UPDATE_IS_OPEN:
                if (message != null) {
                    // The message object is cast straight to boolean, so senders of UPDATE_IS_OPEN
                    // must put a Boolean in obj.
                    boolean isOpenAurora = (boolean) message.obj;
                    TLog.d(LOG, " UPDATE_IS_OPEN isOpenAurora = " + isOpenAurora);
                    mIsOpenAurora = isOpenAurora;
                }
                break;
        }
        // Returning false reports the message as not handled by this callback.
        return false;
    }

    @Override
    public void onDismiss(View view) {
        // Clears the selected state of the view the popup was anchored to when the popup closes.
        view.setSelected(false);
    }

    private void handleAmbilightClick() {
        // The strobe warning is shown until it has been accepted once; after that the Ambilight
        // screen opens directly.
        if (JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED)) {
            mActivity.launchAmbilightSetting(mIsOpenAurora);
        } else {
            showAmbilightStrobeWarning();
        }
    }

    /**
     * Displays a dialog warning the user of Ambilight strobing until it is accepted.
     */
    private void showAmbilightStrobeWarning() {
        final String title = getString(R.string.ambilight_strobe_dialog_title);
        final String content = getString(R.string.ambilight_strobe_warning);
        final String positiveText = getString(R.string.button_ok);

        // A one-button dialog with no top-right close view; accepting stores the flag and opens
        // Ambilight settings in one step.
        new PTaDialogBuilder(title)
                .setContent(content)
                .setPositiveButtonText(positiveText)
                .setCloseViewOnTopRight(false)
                .setCallBack(new PTaDialogBuilder.CustomDialogInterface() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog, View view) {
                        // Saving acceptance before launching means the next tap skips the dialog
                        // even if the launch fails.
                        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED, true);
                        mActivity.launchAmbilightSetting(mIsOpenAurora);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(Dialog dialog, View view) {
                        // Declining stores false, so the warning appears again on the next tap.
                        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED, false);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCrossButtonClick(Dialog dialog, View view) {
                        // Closing with the cross leaves the stored flag unchanged.
                        dialog.dismiss();
                    }
                }).showDialog(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a JeevesLauncherActivity; any other context fails this cast.
        mActivity = (JeevesLauncherActivity) context;
        // Registration happens at attach time, so messages can arrive before the view exists; each
        // handler branch checks the adapter for null first.
        MessagePumpEngine.addAppMessageHandler(mHandler, mMessageIDs);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        // mActivity is cleared before the handler is removed, which is why the handler paths and
        // callbacks test mActivity for null.
        MessagePumpEngine.removeAppMessageHandler(mHandler, mMessageIDs);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Lets a runnable that is already posted see that the screen is no longer in the
        // foreground.
        bPause = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandLer1 != null) {
            mHandLer1 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bPause = false;
        // Online state is taken from the JSON_NOTIFICATION capability on every resume; with no
        // selected device, the previous static value is kept.
        final AppDevice appDevice = getSelectedDevice();
        if (null != appDevice) {
            if (appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                mIsCurrentTvOnLine = true;
            } else {
                mIsCurrentTvOnLine = false;
            }
        }
        if (null != mHomeGridAdapter) {
            mHomeGridAdapter.notifyDataSetChanged();
            // A usable device gets the home title with only the more-menu icon; otherwise the top
            // bar is stripped and the limited-message check is scheduled.
            if (mHomeGridAdapter.checkShowItem())
                handleTopBar();
            else
                hideAllTopBar();
        }
        if (mHueDataManager != null) {
            // Asks for the current Hue power state so that the overflow toggle knows which way to
            // switch.
            mHueDataManager.getHuePowerState(mHuePowerStateCallBack);
        }
    }

    @Override
    public void handleTopBar() {
        if (null != mActivity) {
            final TopBar topBar = mActivity.getTopBar();
            // Keeps the home title, hides every icon, then shows only the more-menu icon.
            topBar.setTitle(HOME_ITEMS.HOME.getScreenNameId());
            topBar.hideAllIcon();
            topBar.showMoreMenuIcon();
        }
    }

    public void hideAllTopBar() {
        if (null != mActivity) {
            final TopBar topBar = mActivity.getTopBar();
            // Sets the home title and hides the left button, remote icon, right arrow and
            // more-menu icon.
            topBar.setTitle(HOME_ITEMS.HOME.getScreenNameId());

            topBar.hideLeftButton();
            topBar.hideRemoteIcon();
            topBar.hideRightArrow();
            topBar.hideMoreMenuIcon();
        }
        // The check runs 50 ms later and needs every condition true: activity attached, a fragment
        // tagged HOME present, not paused, and the first-show preference still set. Clearing the
        // preference afterwards sends the message at most once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && mActivity.getSupportFragmentManager().findFragmentByTag(HOME_ITEMS.HOME.name()) != null && !bPause && Boolean.valueOf(JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.FIRST_SHOW_LIMITMESSAGE))) {
                    // Show the limited-message notice once while the home screen is visible
                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HOME_LIMITED_MESSAGE_SHOW, null);
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.FIRST_SHOW_LIMITMESSAGE, false);
                }
            }
        }, 50);
    }

    @Override
    public void fillPopupItems(List<PopupWindowHelper.PopupItem> itemList) {
        // Builds the overflow entry that toggles Ambilight plus Hue.
        PopupWindowHelper.PopupItem toggleAmbilightPlusHue = new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.TOOGLE_AL_HUE);
        if (getEngine() != null) {
            // Starts an asynchronous request for the TV's Hue identifiers; the results go to
            // mIAmbilightDataListeners, not into this menu.
            DeviceFunctions.IAmbilightHueData hueData = getSelectedDevice() == null ? null
                    : DeviceDiversityFactory.getAmbilightDataDownloader(getSelectedDevice());
            if (hueData != null) {
                hueData.getTVIdentifier(mIAmbilightDataListeners, null);
            }
        }
        // The toggle is greyed when Hue is unsupported or no local bridge is configured for the
        // selected TV. It is not greyed when the activity is detached.
        if (null != mActivity && (!AppUtils.isHueSupportable() || getSelectedDevice() == null
                || !AHBridgeManager.isLocalHueConfiged(getSelectedDevice().getDeviceId()))) {
            toggleAmbilightPlusHue.setGrayOut(true);
        } else {
            toggleAmbilightPlusHue.setGrayOut(false);
        }
        // The entry is always added; only its greyed state varies.
        itemList.add(toggleAmbilightPlusHue);
    }

    @Override
    public void handleOptionMenuSelect(PopupWindowHelper.CC_POPUP_ITEM item) {
        if (item == PopupWindowHelper.CC_POPUP_ITEM.TOOGLE_AL_HUE) {
            TLog.i(LOG, "TOOGLE_AL_HUE");
            final AmbilightHueDataManager dataManager = getEngine().getHueDataManager();
            if (dataManager != null) {
                // Asks for the opposite of the stored power state. Example: if it is stored as on,
                // handleAmbilightPlusHue(false) is sent.
                handleAmbilightPlusHue((!dataManager.getCurrentHuePowerState()));
            }
        }
    }

    /**
     * Receives the result of the power-state query made in onResume and stores the received value
     * in the Hue data manager.
     */
    private TvHuePowerState.ITvHuePowerStateReceived mHuePowerStateCallBack = new TvHuePowerState.ITvHuePowerStateReceived() {
        @Override
        public void onTvHuePowerStateReceived(boolean isHuePowerStateOn) {
            TLog.d(LOG, "onTvHuePowerStateReceived:" + "state = " + isHuePowerStateOn);
            mHueDataManager.updateCurrentHuePowerState(isHuePowerStateOn);
        }

        @Override
        public void onSuccess() {
            TLog.d(TAG, "Power state success");
        }

        @Override
        public void onError(int error) {
            TLog.d(TAG, "Power state error: " + error);
        }
    };

    /**
     * Does nothing unless the selected device has the JSON_NOTIFICATION capability and the engine
     * exists.
     */
    private void handleAmbilightPlusHue(final boolean enable) {
        final AppDevice appDevice = getSelectedDevice();
        if (null != appDevice && appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
            if (getEngine() != null) {
                final AmbilightHueDataManager dataManager = getEngine().getHueDataManager();
                final TvHuePowerState.ITvHuePowerStateReceived mITvHuePowerStateRecoivedCallback = new TvHuePowerState.ITvHuePowerStateReceived() {
                    @Override
                    public void onTvHuePowerStateReceived(boolean isHuePowerStateOn) {
                        // A state reported by the TV replaces the stored value.
                        dataManager.updateCurrentHuePowerState(isHuePowerStateOn);
                    }

                    @Override
                    public void onSuccess() {
                    /*
                    After setting the TV Hue power state command is sent the power state is directly updated to the manager
                     */
                        dataManager.updateCurrentHuePowerState(enable);
                    }

                    @Override
                    public void onError(int error) {
                        // On error, only a log line is written, so the stored power state keeps
                        // its old value.
                        TLog.d(TAG, "handleAmbilightPlusHue error: " + error);
                    }
                };
                if (dataManager != null) {
                    // Sends the requested state; the callback above updates the stored value when
                    // the TV reports back.
                    dataManager.setHuePowerState(mITvHuePowerStateRecoivedCallback, enable);
                }
            }
        }
    }

    /**
     * Listener for receiving Hue Smart bulb data from the TV.
     */
    private DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners mIAmbilightDataListeners = new DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners() {

        // Receives the TV's Hue identifiers. The username is stored twice: as received under one
        // key and decrypted under another. The password argument is not stored.
        @Override
        public void onTvHueIdentifierReceived(String userName, String pwd, final String clientKey) {
            TLog.d(TAG, "getTVHueIdentifiers received");
            // The username as received is stored whether or not it is empty.
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STORE_STRING_HUE_LAST_CONNECTED_USERNAME, userName);
            TLog.d(TAG, "userName store in STORE_STRING_HUE_LAST_CONNECTED_USERNAME success");
            // An empty username clears only the decrypted username; any stored client key is left
            // as it was.
            if (TextUtils.isEmpty(userName)) {
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, null);
            } else {
                userName = AppUtils.decryptJsonResponse(userName);
                TLog.i(TAG, "decrypted username from TV");
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME, userName);

                // The client key is decrypted and stored only when the result is non-empty; a
                // non-empty key that decrypts to empty leaves the old key in place.
                if (!TextUtils.isEmpty(clientKey)) {
                    String tempClientKeyValue = AppUtils.decryptJsonResponse(clientKey);
                    TLog.i(TAG, "decrypted clientKey from TV");
                    if (!TextUtils.isEmpty(tempClientKeyValue)) {
                        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, tempClientKeyValue);
                    }
                } else {
                    // Clear the stored client key when the TV sends none
                    JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_CLIENTKEY, null);
                }
            }
        }

        @Override
        public void onLockSuccess(final String message) {
            TLog.d(TAG, "onLockSuccess: " + message);
        }

        @Override
        public void onLockFailure(final int errorCode) {
            TLog.d(TAG, "onLockFailure: " + errorCode);
        }

        @Override
        public void onTvAmbilightHueConfigReceived(final String bridgeId, final int packageId, final List<Lamp> lampList) {
            // Hue configuration from the TV is only logged here, with the package id labelled as
            // immersion.
            TLog.d(TAG, "onTvAmbilightHueConfigReceived: " + "bridgeId " + bridgeId + ", immersion: " + packageId + ", lamps: " + lampList);
        }

        @Override
        public void onSuccess() {
            TLog.d(TAG, "getTVHueIdentifiers success");
        }

        @Override
        public void onError(final int error) {
            TLog.e(TAG, "getTVHueIdentifiers onError errorCode:" + error);
        }

        @Override
        public void onIdentifiError(final int error) {
            TLog.e(TAG, "getTVHueIdentifiers onIdentifiError errorCode:" + error);
        }
    };

    /**
     * Shows the current tile list. Item count, tile height and enabled or greyed look all depend
     * on the selected device each time they are computed.
     */
    private class HomeGridAdapter extends RecyclerView.Adapter<HomeGridAdapter.HomeViewHolder> {

        public class HomeViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views found once in the constructor and reused on every bind.
             */
            private ImageView mIcon;
            private TextView mName;
            private ImageView mDivider;

            public HomeViewHolder(View itemView) {
                super(itemView);
                mIcon = (ImageView) itemView.findViewById(R.id.card_icon);
                mName = (TextView) itemView.findViewById(R.id.card_name);
                mDivider = (ImageView) itemView.findViewById(R.id.card_divider);
                if (mActivity != null) {
                    // The font is loaded from the assets for each holder; it is not applied when
                    // the activity is detached.
                    final Typeface regulor = Typeface.createFromAsset(mActivity.getAssets(), "fonts/CentraleSans-Book.ttf");
                    mName.setTypeface(regulor);
                }
            }
        }

        @Override
        public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the tile as a RelativeLayout and fixes its height so that all rows fill the
            // screen.
            final RelativeLayout v = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_grid_item_layout, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // The layout params object is changed in place before the holder is built, so the
            // height takes effect on the first layout.
            params.height = getItemHeight();
            HomeViewHolder vh = new HomeViewHolder(v);
            return vh;
        }

        private int getItemHeight() {
            // Rows are the item count divided by two, rounded up: 6 tiles give 6/2+0 = 3, and 5
            // tiles give 2+1 = 3.
            int row = getItemCount() / 2 + getItemCount() % 2;
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height_screen = dm.heightPixels;
            int height_header = mActivity.getTopBar().getHeight();
            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height_status = getResources().getDimensionPixelSize(statusBarHeightId);
            boolean isNavigationBar = AppUtils.navigationBarExist(mActivity);
            int heightBottomBar = AppUtils.getNavigationBarHeight(mActivity);
            boolean isHasNotches = AppUtils.hasNotchInScreen(mActivity);
            // Without a navigation bar, the height is the screen height minus the top bar and
            // status bar, divided by rows. Example: (2000 - 150 - 50) / 3 = 600 pixels.
            if (!isNavigationBar)
                return (height_screen - height_header - height_status) / row;
            else {
                // Only with both a navigation bar and a notch is the navigation-bar height added;
                // with a 100-pixel bar the earlier example gives (2000 + 100 - 150 - 50) / 3 =
                // 633.
                if (isHasNotches) {
                    // Only with both a navigation bar and a notch is the value from
                    // AppUtils.getNavigationBarHeight added back to the usable height.
                    return (height_screen + heightBottomBar - height_header - height_status) / row;
                }
                return (height_screen - height_header - height_status) / row;
            }

        }

        /**
         * True when the engine has a selected device that either needs no pairing or is already
         * paired; this is the gate between the two tap and bind rules.
         */
        public boolean isSelectDeviceEnable() {
            AppEngine appEngine = getEngine();
            if (appEngine != null) {
                AppDevice appDevice = appEngine.getSelectedDevice();
                if (appDevice != null && (!appDevice.isPairingRequired() || appDevice.isPaired())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same test as isSelectDeviceEnable; it is used to decide top bar layout and tile colours.
         */
        public boolean checkShowItem() {
            if (isSelectDeviceEnable()) {
                return true;
            }
            return false;
        }

        @Override
        public void onBindViewHolder(HomeViewHolder holder, int position) {
            final HOME_ITEMS[] mHomeOptions;
            if (getSelectedDevice() != null && getSelectedDevice().getDeviceFeatures() != null && getSelectedDevice().getDeviceFeatures().isAurora())
                mHomeOptions = mHomeOptionsHasAurora;
            else
                mHomeOptions = mHomeOptionsNoAurora;
            // Indexes without a bounds check, so it relies on getItemCount using the same list
            // during this bind.
            final HOME_ITEMS item = mHomeOptions[position];
            if (item.getScreenThumbId() > 0) {
                if (checkShowItem()) {
                    TLog.d(TAG, " mIsCurrentTvOnLine = " + mIsCurrentTvOnLine);
                    // With a usable device, tiles other than index 3 and the last one are greyed
                    // when the engine's selected device lacks JSON_NOTIFICATION; this check reads
                    // the capability directly, not mIsCurrentTvOnLine.
                    if (position != 3 && position < (mHomeOptions.length - 1) && !AppEngine.getInstance().getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                        holder.mIcon.setImageResource(item.getScreenThumbDisableId());
                        holder.mName.setTextColor(getResources().getColor(R.color.homeitemDisableColor));
                    } else {
                        holder.mIcon.setImageResource(item.getScreenThumbId());
                        holder.mName.setTextColor(getResources().getColor(R.color.homeitemEnableColor));
                    }
                } else {
                    // Without a usable device, every tile except the last (SETTING) is greyed,
                    // which matches the one tile handleGridItemClick still opens.
                    if (position < (mHomeOptions.length - 1)) {
                        holder.mIcon.setImageResource(item.getScreenThumbDisableId());
                        holder.mName.setTextColor(getResources().getColor(R.color.homeitemDisableColor));
                    } else {
                        holder.mIcon.setImageResource(item.getScreenThumbId());
                        holder.mName.setTextColor(getResources().getColor(R.color.homeitemEnableColor));
                    }
                }
            }
            holder.mName.setText(item.getScreenNameId());
            // Even positions are the left column, so only they show the divider.
            if (position % 2 == 0) {
                holder.mDivider.setVisibility(View.VISIBLE);
            } else {
                holder.mDivider.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Picks the list length with the same Aurora test used in binding and clicks: 6 with
            // Aurora, otherwise 5.
            if (getSelectedDevice() != null && getSelectedDevice().getDeviceFeatures() != null && getSelectedDevice().getDeviceFeatures().isAurora())
                return mHomeOptionsHasAurora.length;
            return mHomeOptionsNoAurora.length;
        }
    }

    @Override
    public void onChannelsClick() {
        if (mActivity != null) {

            // A prepared list serves only to count channels. With channels, the tabbed channel
            // screen is opened under the CHANNELS tag; with none, the channel download helper
            // screen is opened instead.
            ChannelsTabsList tabslist = new ChannelsTabsList();
            tabslist.prepareTabsList();
            if (tabslist.getChannelListSize() > 0)
                mActivity.launchHomeMenuFragments(TabsFrameworkFragment.newInstance(new ChannelsTabsList()), JeevesLauncherActivity.SCREEN.CHANNELS.name());
            else {
                mActivity.launchTVdownloadFragments(new channellsithelperfragment(), true);
            }

        }

    }

    /**
     * Top bar changes are handled by handleTopBar and hideAllTopBar, not by this callback.
     */
    @Override
    public void handleTopBarChanges(TopBar topBar) {

    }
}
