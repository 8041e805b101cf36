/*
 * Shows the Ambilight control screen for the TV whose id comes in the "DEVICE_ID" intent extra.
 * onCreate builds the top bar, loads the device model from PTASdk, builds three mode tabs linked
 * to a ViewPager2 fed by ALTabsAdapter, and creates the light-control dialog in its hidden state.
 * Tab taps, page swipes and engine callbacks all keep the shared selectedTab index, the header
 * picture and the pager in step. The overflow menu turns Ambilight on or off, opens the
 * light-control dialog, or asks the current page's fragment for a random preset. The engine
 * callbacks reload the device model and pass the new state to every page fragment that exists.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.AmbiLight.Adapter.ALTabsAdapter;
import com.ixdario.philipstvapp2.UI.AmbiLight.Widgets.LightControlDialog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.MenuList.CC_POPUP_ITEM;
import com.ixdario.philipstvapp2.UI.Widget.MenuList.PopupItem;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AmbiLightActivity extends BaseActivity {

    private static final String TAG = AmbiLightActivity.class.getName();

    /**
     * Each mode pairs a header picture resource with a tab title resource. The declaration order
     * is also the order fetchALModes adds them, so VIDEO, AUDIO and COLOR become tab positions 0,
     * 1 and 2.
     */
    public enum AL_MODES {

        VIDEO_MODE(R.mipmap.video_mode, R.string.pta_ambilight_tab_video),
        AUDIO_MODE(R.mipmap.audio_mode, R.string.pta_ambilight_tab_audio),
        COLOR_MODE(R.mipmap.color_mode, R.string.pta_ambilight_tab_color);

        private final int mScreenThumbId;
        private final int mScreenNameId;

        public int getScreenNameId() {
            return mScreenNameId;
        }

        public int getScreenThumbId() {
            return mScreenThumbId;
        }

        AL_MODES(int screenThumbId, int screenNameId) {
            mScreenThumbId = screenThumbId;
            mScreenNameId = screenNameId;
        }
    }

    private PTADeviceModel ptaDeviceModel;
    /**
     * A mode's index in this list equals its tab position and its pager page, so
     * alModes.get(position) gives the picture for whichever page is selected.
     */
    private ArrayList<AL_MODES> alModes = new ArrayList<>();
    private TabLayout alTabs;
    private ViewPager2 mViewPage;

    private ALTabsAdapter mAdapter;
    private ImageView modePic;
    private Error_Dialog errorDialog;
    private Activity activity = this;
    private LightControlDialog lightControlDialog;
    public int selectIndexCustom = -1;
    /**
     * Tab position whose fragment receives random-preset requests. It is written by the tab
     * listener, the page callback, the initial posted runnable and handleAmbilightChange.
     */
    private int selectedTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambilight_main);
        initView();
    }

    /**
     * initData must run before initTabs and before the dialog is built, because both read
     * ptaDeviceModel; initTabs uses its device id for downloadConfiguration.
     */
    private void initView() {
        initTopbar();
        initData();
        initTabs();
        // The dialog is created once and hidden here. handleAmbilightChange checks isShowing() on
        // it to decide whether to push new brightness and saturation values.
        lightControlDialog = new LightControlDialog(this, ptaDeviceModel);
        lightControlDialog.hide();
    }

    private void initTopbar() {
        TopBar topBar = findViewById(R.id.al_topbar);
        topBar.setTitleText(getString(R.string.pta_home_ambilight));
        topBar.showRemoteControl();
        topBar.showOption();
        topBar.showBack();

        topBar.registerMoreClick(this::handleMoreClick);
        topBar.registerRemoteClick(view ->
                UIUtils.enterRemoteControl(getIntent().getStringExtra("DEVICE_ID"), false, AmbiLightActivity.this));
    }

    private void initData() {
        // Looks up the model for the intent's device id. The engine callbacks later replace it
        // with a fresh lookup, so other methods always read the latest model assigned.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
    }

    public PTADeviceModel getPtaDeviceModel() {
        return ptaDeviceModel;
    }

    private void initTabs() {
        alTabs = findViewById(R.id.al_tabs);
        modePic = findViewById(R.id.al_mode_pic);

        // alModes must be filled before the loop, which adds one tab per mode in list order.
        fetchALModes();
        for (AL_MODES alMode : alModes) {
            TabLayout.Tab tab = alTabs.newTab();
            alTabs.addTab(tab.setText(alMode.getScreenNameId()));
            tabLayoutMaxLineFix(tab.view);
        }

        mViewPage = findViewById(R.id.al_mode_views);
        // With three pages, a limit of 2 keeps every page within reach of the current one, so all
        // pages stay created whichever is shown.
        mViewPage.setOffscreenPageLimit(2);
        mAdapter = new ALTabsAdapter(this, alTabs);
        mViewPage.setAdapter(mAdapter);

        alTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPage.setCurrentItem(tab.getPosition(), true);
                modePic.setImageResource(alModes.get(tab.getPosition()).getScreenThumbId());
                selectedTab = tab.getPosition();
                TLog.d(TAG, "debug");
                // Analytics events follow tab position: 0 logs video_mode, 1 logs audio_mode and 2
                // logs color_mode.
                if (tab.getPosition() == 0) {
                    AnalyticsUtils.traceToGA("ambilight",
                            "video_mode", null, null);
                } else if (tab.getPosition() == 1) {
                    AnalyticsUtils.traceToGA("ambilight",
                            "audio_mode", null, null);
                } else if (tab.getPosition() == 2) {
                    AnalyticsUtils.traceToGA("ambilight",
                            "color_mode", null, null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TLog.d(TAG, "debug");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselected tab re-syncs the pager, picture and selectedTab just like a
                // selection, but logs no analytics.
                mViewPage.setCurrentItem(tab.getPosition(), true);
                modePic.setImageResource(alModes.get(tab.getPosition()).getScreenThumbId());
                selectedTab = tab.getPosition();
            }
        });

        mViewPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                modePic.setImageResource(alModes.get(position).getScreenThumbId());
                // setScrollPosition only moves the tab indicator and does not select the tab, so a
                // swipe does not run onTabSelected a second time.
                alTabs.setScrollPosition(position, 0f, true);
                selectedTab = position;

            }
        });

        // Posted so it runs after onCreate finishes and the views are attached. It picks the
        // starting tab: 0 when Ambilight is off, otherwise the current mode. For example, mode 1
        // opens the audio tab.
        alTabs.post(new Runnable() {
            @Override
            public void run() {
                if (ptaDeviceModel.getTvAmbilightAttribute().isAmbilightOn()) {
                    selectedTab = ptaDeviceModel.getTvAmbilightAttribute().getCurrentMode();
                    // Mode 3 is shown on the third tab
                    if (ptaDeviceModel.getTvAmbilightAttribute().getCurrentMode() == 3) {
                        selectedTab = 2;
                    }
                } else {
                    selectedTab = 0;
                }
                mViewPage.setCurrentItem(selectedTab, true);
                alTabs.setScrollPosition(selectedTab, 0f, true);
                //Disable long press to show a tooltip
                UIUtils.disableLongPress(alTabs);
            }
        });

        PTASdk.getInstance().isAuroraOpen();
        PTASdk.getInstance().downloadConfiguration(ptaDeviceModel.getDeviceID());
    }

    /**
     * Uses reflection to set the TabView's private defaultMaxLines field to 1 so each tab title
     * stays on one line. If the field is missing or cannot be set, the exception is swallowed and
     * the tab keeps its default.
     */
    private void tabLayoutMaxLineFix(TabLayout.TabView targetTabView) {
        Class classes = targetTabView.getClass();
        try {
            Field field = classes.getDeclaredField("defaultMaxLines");
            field.setAccessible(true);
            field.setInt(targetTabView, 1);
        } catch (Exception e) {
        }
    }

    private void fetchALModes() {
        alModes.add(AL_MODES.VIDEO_MODE);
        alModes.add(AL_MODES.AUDIO_MODE);
        alModes.add(AL_MODES.COLOR_MODE);
    }

    public ArrayList<AL_MODES> getAlModes() {
        return alModes;
    }

    /**
     * A new menu is built on every click. The clicked index maps straight back into the same list,
     * so list.get(index) gives the chosen item.
     */
    private void handleMoreClick(View view) {
        List<PopupItem> list = new ArrayList<>();
        MenuList menuList = new MenuList();

        fillOptions(list);
        menuList.getPopupWindowWithIcon(this, list);
        menuList.setOnItemClickListener(index -> {
            PopupItem popupItem = list.get(index);
            handleOptionSelected(popupItem.getItemType());
            menuList.dismiss();
        });

        menuList.showAsDropDownWithOffset(view);
    }

    /**
     * Items are added in this order: text search (only on non-Linux TVs), random preset, light
     * control, then either "off" or "on" depending on the current state. Offline, or online with
     * Aurora open, grays out all four Ambilight items. Online with Aurora closed grays out only
     * light control, and only when Ambilight is off. Text search is never grayed out.
     */
    private void fillOptions(List<PopupItem> menuItems) {
        PopupItem randomItem = new PopupItem(this, CC_POPUP_ITEM.RANDOM_PRESET);
        PopupItem lightControlItem = new PopupItem(this, CC_POPUP_ITEM.LIGHT_CONTROL);
        PopupItem ambiLightOffItem = new PopupItem(this, CC_POPUP_ITEM.AMBILIGHT_OFF);
        PopupItem ambiLightOnItem = new PopupItem(this, CC_POPUP_ITEM.AMBILIGHT_ON);
        boolean isGrayOut = false;

        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            PopupItem textSearchItem = new PopupItem(this, CC_POPUP_ITEM.TEXT_SEARCH);
            menuItems.add(textSearchItem);
        }

        if (ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            isGrayOut = ptaDeviceModel.getTvAmbilightAttribute().isAuroraOpen();
            if (isGrayOut) {
                lightControlItem.setGrayOut(true);
            } else {
                lightControlItem.setGrayOut(!ptaDeviceModel.getTvAmbilightAttribute().isAmbilightOn());
            }

            randomItem.setGrayOut(isGrayOut);
            ambiLightOffItem.setGrayOut(isGrayOut);
            ambiLightOnItem.setGrayOut(isGrayOut);
        } else {
            lightControlItem.setGrayOut(true);
            randomItem.setGrayOut(true);
            ambiLightOffItem.setGrayOut(true);
            ambiLightOnItem.setGrayOut(true);
        }
        menuItems.add(randomItem);
        menuItems.add(lightControlItem);
        if (ptaDeviceModel.getTvAmbilightAttribute().isAmbilightOn()) {
            menuItems.add(ambiLightOffItem);
        } else {
            menuItems.add(ambiLightOnItem);
        }
    }

    /**
     * Every action except text search first passes UIUtils.CheckTVValid. The analytics trace after
     * the switch runs for every option, even when that check fails.
     */
    private void handleOptionSelected(CC_POPUP_ITEM optionType) {
        switch (optionType) {
            case TEXT_SEARCH:
                UIUtils.enterTextSearch(getIntent().getStringExtra("DEVICE_ID"), false, this);
                break;
            case RANDOM_PRESET:
                handleRandomPreset();
                break;
            case LIGHT_CONTROL:
                if (UIUtils.CheckTVValid(this, ptaDeviceModel, null)) {
                    lightControlDialog.show();
                    // While the dialog is showing, handleAmbilightChange copies brightness and
                    // saturation from the reloaded model into it.
                    PTASdk.getInstance().downloadConfiguration(ptaDeviceModel.getDeviceID());
                }
                break;
            case AMBILIGHT_OFF:
                if (UIUtils.CheckTVValid(this, ptaDeviceModel, null)) {
                    PTASdk.getInstance().setAmbilightOnOff(ptaDeviceModel.getDeviceID(), false);
                    // Switching off moves to tab 0, matching the rule elsewhere that Ambilight off
                    // shows the video tab.
                    alTabs.selectTab(alTabs.getTabAt(0));
                }
                break;
            case AMBILIGHT_ON:
                if (UIUtils.CheckTVValid(this, ptaDeviceModel, null)) {
                    PTASdk.getInstance().setAmbilightOnOff(ptaDeviceModel.getDeviceID(), true);
                }
                break;
            default:
                break;

        }
        AnalyticsUtils.traceToGA("ambilight", optionType.getTraceEvent(), null, null);

    }

    private void handleRandomPreset() {
        TLog.d(TAG, "handleRandomPreset");
        if (UIUtils.CheckTVValid(this, ptaDeviceModel, null)) {
            // The fragment for the selected tab may not exist; in that case the request does
            // nothing.
            if (mAdapter.getALPresetFragment(selectedTab) != null) {
                mAdapter.getALPresetFragment(selectedTab).handleRandomPreset();
            }
        }
    }

    @Override
    protected void handleAmbilightChange(boolean state) {
        // The engine reports from its own thread, also while onCreate is still building the views:
        // handled on the UI thread, after them, while this screen is alive.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> {
                if (!isDestroyed()) {
                    handleAmbilightChange(state);
                }
            });
            return;
        }
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
        // Maps the TV state to a tab. Mode 3 becomes 2, and Ambilight off forces 0 over any mode.
        // For example, off with mode 3 gives 2, then 0.
        alTabs.post(() -> {
            boolean isAuroraClosed = !ptaDeviceModel.getTvAmbilightAttribute().isAuroraOpen();
            int currentMode = ptaDeviceModel.getTvAmbilightAttribute().getCurrentMode();
            if (currentMode == 3) {
                currentMode = 2;
            }
            if (!ptaDeviceModel.getTvAmbilightAttribute().isAmbilightOn()) {
                currentMode = 0;
            }
            mViewPage.setCurrentItem((currentMode), true);
            alTabs.setScrollPosition(currentMode, 0f, true);

            // Each existing fragment is told whether Aurora is closed. When Aurora is open, the
            // error dialog below explains that Ambilight is unavailable.
            for (int i = 0; i < alTabs.getTabCount(); i++) {
                if (mAdapter.getALPresetFragment(i) != null) {
                    mAdapter.getALPresetFragment(i).notifyAmbiLightDataChange(isAuroraClosed);
                }
            }
            selectedTab = currentMode;
            if (!isAuroraClosed) {
                showAmbilightDisable(this);
            }
        });

        // Runs right away, outside the posted block, using the model reloaded above.
        if (lightControlDialog.isShowing()) {
            lightControlDialog.updateData(ptaDeviceModel.getTvAmbilightAttribute().getBrightness(),
                                          ptaDeviceModel.getTvAmbilightAttribute().getSaturation());
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so no window stays attached to a
        // destroyed activity.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (lightControlDialog != null) {
            lightControlDialog.dismiss();
        }
        super.onDestroy();
        //Clear the preset was selected cache of custom mode.
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM, null);
    }

    /**
     * The dialog is built once and reused. OK only hides it, so later calls show the same instance
     * again.
     */
    public void showAmbilightDisable(Context context) {
        if (errorDialog == null) {
            errorDialog = new Error_Dialog(context);
            errorDialog.setErrorTitle(context.getString(com.ixdario.philipstvapp2.R.string.pta_home_ambilight));
            errorDialog.setErrorMessage(context.getString(
                    com.ixdario.philipstvapp2.R.string.pta_ambilight_not_working_during_aurora_alert_body_message));
            errorDialog.hideCancelButton();
            errorDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
                @Override
                public void onOkClick() {
                    errorDialog.hide();
                }

                @Override
                public void onCancelClick() {

                }
            });
        }
        errorDialog.show();
    }

    @Override
    protected void handleTVStateChange() {
        // Follow features are allowed only when the TV is online, not in standby and Aurora is
        // closed. Standby counts as false when no app device matches the id. Each fragment
        // receives this combined flag through the same method that handleAmbilightChange uses for
        // the Aurora state.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
        boolean isStandby = PresenterUtils.getAppDeviceByID(
                getIntent().getStringExtra("DEVICE_ID")) != null ?
                            PresenterUtils.getAppDeviceByID(getIntent().getStringExtra("DEVICE_ID")).getTVPowerState().equals(
                                    AbsNotifyService.DevicePowerState.STANDBY) : false;
        boolean canUseFollowFeature = ptaDeviceModel.getTvCommonAttribute().isOnline() && !isStandby &&
                !ptaDeviceModel.getTvAmbilightAttribute().isAuroraOpen();
        for (int i = 0; i < alTabs.getTabCount(); i++) {
            if (mAdapter.getALPresetFragment(i) != null) {
                mAdapter.getALPresetFragment(i).notifyAmbiLightDataChange(canUseFollowFeature);
            }
        }
    }

    /**
     * Refreshes every existing fragment except the one at selectedTabId, using the current
     * Aurora-closed flag.
     */
    public void notifyFragmentChange(int selectedTabId) {
        boolean isAuroraClosed = !ptaDeviceModel.getTvAmbilightAttribute().isAuroraOpen();
        for (int i = 0; i < alTabs.getTabCount(); i++) {
            if (mAdapter.getALPresetFragment(i) != null && i != selectedTabId) {
                mAdapter.getALPresetFragment(i).notifyAmbiLightDataChange(isAuroraClosed);
            }
        }
    }

    /**
     * Clears the selection in every tab's fragment except the one at selectedTabId.
     */
    public void resetFragmentSelectItem(int selectedTabId) {
        for (int i = 0; i < alTabs.getTabCount(); i++) {
            if (selectedTabId != i) {
                mAdapter.getALPresetFragment(i).clearSelectItem();
            }
        }
    }
}
