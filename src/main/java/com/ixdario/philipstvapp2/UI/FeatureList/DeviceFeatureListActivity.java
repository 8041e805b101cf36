/*
 * Screen listing the features of one TV, found through the DEVICE_ID intent extra, that routes
 * each tap to the matching screen. onCreate runs initTopbar, which loads the device model, before
 * initFeatureGrid builds the grid from that model's feature flags, so their order matters. Grid
 * taps pass offline, network and analytics steps before a switch hands them to handlers. For
 * channels, Ambilight and Aurora, those handlers choose between a loading screen and the main
 * screen. The top bar menu offers text search and an Ambilight Hue power toggle, and TV state
 * callbacks reload the model and refresh the online state shown.
 */
package com.ixdario.philipstvapp2.UI.FeatureList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvHuePowerState;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.AmbiLight.AmbiLightActivity;
import com.ixdario.philipstvapp2.UI.AmbiLight.AmbilightLoadingActivity;
import com.ixdario.philipstvapp2.UI.Aurora.AuroraActivity;
import com.ixdario.philipstvapp2.UI.Aurora.AuroraLoadingActivity;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Channels.ChannelDownloadingActivity;
import com.ixdario.philipstvapp2.UI.Channels.ChannelListActivity;
import com.ixdario.philipstvapp2.UI.FeatureList.Adapter.FeatureListAdapter;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UI.Home.feedback.FeedbackHelper;
import com.ixdario.philipstvapp2.UI.RemoteControl.RemoteControlActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UI.hue.HueFoundBridgeActivity;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceFeatureListActivity extends BaseActivity {
    private static final String TAG = DeviceFeatureListActivity.class.getName();

    private TopBar topBar;
    private GridView featureList;
    private FeatureListAdapter featureListAdapter;

    /**
     * Used for Intents built inside anonymous listeners, where this would name the listener.
     */
    private Activity activity = this;
    private PTADeviceModel ptaDeviceModel;
    private ArrayList<HOME_ITEMS> homeItems = new ArrayList<>();
    /**
     * Shared-preferences key recording that the Ambilight strobe warning was confirmed. Nothing
     * here clears it, so after the first confirmation the warning is skipped.
     */
    private final String BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED = "al_legal_mesg_acceped";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_feature_list);

        initView();

        // ptaDeviceModel was loaded by initTopbar inside initView. It is null when no device
        // matches the extra, and then no feedback prompt is offered.
        if(ptaDeviceModel != null) {
            FeedbackHelper.getInstance().autoShowFeedback(this, ptaDeviceModel.getTvCommonAttribute().getModelName());
        }

    }

    @Override
    protected void handleKeyboardStatus(boolean isKeyboardActive) {
        super.handleKeyboardStatus(isKeyboardActive);
    }

    /**
     * Initiate TopBar and feature list view.
     */
    private void initView() {
        initTopbar();
        initFeatureGrid();
    }


    /**
     * TopBar initiate.
     */
    private void initTopbar() {
        TLog.d(TAG, "initTopbar() ");

        topBar = (TopBar) findViewById(R.id.feature_list_topbar);
        topBar.showBack();

        // The model is fetched here rather than in onCreate, so initFeatureGrid, which runs after
        // this method, can read it.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
        // The option button appears only when handleMoreClick would have at least one entry: text
        // search for non-Linux TVs, or the Hue toggle.
        if(ptaDeviceModel != null && (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV() || ptaDeviceModel.getDeviceFeatures().ismAmbilightHue())) {
            topBar.showOption();
        }
        if(ptaDeviceModel != null) {
            topBar.setTitleText(ptaDeviceModel.getDeviceName());
        }

        topBar.registerMoreClick(this::handleMoreClick);
        topBar.registerBackClick(view -> handleBackClick());
    }

    private void handleBackClick() {
        startActivity(new Intent(activity, HomeActivity.class));
    }

    private void initFeatureGrid(){
        TLog.d(TAG, "initFeatureGrid() ");
        featureList = (GridView) findViewById(R.id.feature_list);
        // homeItems is filled before the adapter is built. With no device model it stays empty and
        // the grid shows nothing.
        getFeatureFromDevice();
        featureListAdapter = new FeatureListAdapter(homeItems, this);
        featureList.setAdapter(featureListAdapter);
        featureListAdapter.notifyDataSetChanged();

        // ptaDeviceModel is read at tap time, so later taps see the model reloaded by
        // handleTVStateChange and the other change callbacks.
        featureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the TV is offline, every feature except the remote is ignored.
                if (!ptaDeviceModel.getTvCommonAttribute().isOnline() && (homeItems.get(position)
                        != HOME_ITEMS.REMOTE_CONTROL)) {
                    return;
                }

                String deviceSSID = ptaDeviceModel.getTvCommonAttribute().getSSID();
                // Features also need the phone on the network named by the TV's SSID. Otherwise a
                // connection-failure dialog is shown and nothing launches.
                if(!UIUtils.inSameNetwork(activity,deviceSSID)){
                    UIUtils.showConnectionFailDialog(activity,deviceSSID,null);
                    return;
                }

                // Each item's traceEvent is sent as the analytics action before dispatch.
                AnalyticsUtils.traceToGA("home", homeItems.get(position).getTraceEvent(), null, null);
                switch (homeItems.get(position)){
                    case REMOTE_CONTROL: {
                        RemoteControlActivity.launch(DeviceFeatureListActivity.this,
                                ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
                    } break;
                    case CHANNELS: {
                        handleChannelClick();
                    } break;
                    case AMBILIGHT: {
                        handleAmbilightClick();
                    } break;
                    case AMBILIGHT_HUE: {
                        String deviceId = ptaDeviceModel.getTvCommonAttribute().getSerialNumber();
                        HueFoundBridgeActivity.launch(activity, false, deviceId);
                    } break;
                    case AURORA: {
                        handleAuroraClick();
                    } break;
                }
            }
        });
    }

    /**
     * Grid order follows insertion, not enum order: channels and remote always come first, then
     * the optional features. A TV with Ambilight and Aurora but no Hue gives CHANNELS,
     * REMOTE_CONTROL, AMBILIGHT, AURORA.
     */
    private void getFeatureFromDevice() {
        if (ptaDeviceModel == null) {
            return;
        }

        homeItems.add(HOME_ITEMS.CHANNELS);
        homeItems.add(HOME_ITEMS.REMOTE_CONTROL);

        if (ptaDeviceModel.getDeviceFeatures().ismAmbilight()) {
            homeItems.add(HOME_ITEMS.AMBILIGHT);
        }

        if (ptaDeviceModel.getDeviceFeatures().ismAmbilightHue()) {
            homeItems.add(HOME_ITEMS.AMBILIGHT_HUE);
        }

        if (ptaDeviceModel.getDeviceFeatures().isAurora()) {
            homeItems.add(HOME_ITEMS.AURORA);
        }
    }

    private void handleMoreClick(View v) {
        // Menu positions index into pList, so the click handler maps a position back to an item
        // type through it.
        List<MenuList.PopupItem> pList = new ArrayList<>();
        MenuList menuList = new MenuList();

        if(!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            pList.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
        }
        if(ptaDeviceModel.getDeviceFeatures().ismAmbilightHue()) {
            pList.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.AMIBILIGHT_HUE));
        }

        menuList.getPopupWindowWithIcon(this, pList);

        menuList.setOnItemClickListener(position -> {
            MenuList.CC_POPUP_ITEM cc_popup_item = pList.get(position).getItemType();

            if (cc_popup_item == MenuList.CC_POPUP_ITEM.TEXT_SEARCH) {
                UIUtils.enterTextSearch(ptaDeviceModel.getDeviceID(), false, this);
                AnalyticsUtils.traceToGA(cc_popup_item.getTraceEvent(), null, null, null );
            } else if (cc_popup_item == MenuList.CC_POPUP_ITEM.AMIBILIGHT_HUE) {
                AmbilightHueDataManager ambilightHueDataManager = PTASdk.getInstance().getHueDataManager();
                // The request asks for the opposite of the cached state. Success stores that
                // requested value, a state report stores what the TV sent, and an error leaves the
                // cache unchanged.
                final boolean huePowerState = !ambilightHueDataManager.getCurrentHuePowerState();
                ambilightHueDataManager.setHuePowerState(new TvHuePowerState.ITvHuePowerStateReceived() {
                                                             @Override
                                                             public void onTvHuePowerStateReceived(boolean currentHuePowerState) {
                                                                 ambilightHueDataManager.updateCurrentHuePowerState(currentHuePowerState);
                                                             }

                                                             @Override
                                                             public void onSuccess() {
                                                                 ambilightHueDataManager.updateCurrentHuePowerState(huePowerState);

                                                             }

                                                             @Override
                                                             public void onError(int error) {
                                                             }
                                                         }
                        , huePowerState);
            }

            // The menu closes after any choice, even while a Hue request is still in flight.
            menuList.dismiss();
        });
        menuList.showAsDropDownWithOffset(v);
    }

    private void handleChannelClick() {
        Class<?> targetClass;
        // Channels open the list directly when the TV's channels are already available, and
        // otherwise open the downloading screen first.
        if(ptaDeviceModel.getTvChannel().isChannelAvailable()) {
            targetClass = ChannelListActivity.class;
        } else{
            targetClass = ChannelDownloadingActivity.class;
        }

        Intent mTvIntent = new Intent(activity, targetClass);
        mTvIntent.putExtra("DEVICE_ID", ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
        startActivity(mTvIntent);
    }

    private void handleAmbilightClick() {
        // The strobe warning must be confirmed once before Ambilight opens; the stored flag skips
        // it afterwards.
        if (SharedPreferencesUtils.getBooleanParam(this, BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED, false)) {
            launchAmbilightActivity();
        } else {
            showAmbilightLegalMessage();
        }
    }

    private void showAmbilightLegalMessage() {
        Error_Dialog errorDialog = new Error_Dialog(this);
        errorDialog.setErrorTitle(getString(R.string.pta_ambilight_strobe_dialog_title));
        errorDialog.setErrorMessage(getString(R.string.pta_ambilight_strobe_warning));
        // With the cancel button hidden and onCancelClick empty, confirming is the only way
        // forward from the dialog.
        errorDialog.hideCancelButton();
        errorDialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                errorDialog.dismiss();
                // The flag is saved before launching, so a later tap goes straight to
                // launchAmbilightActivity.
                SharedPreferencesUtils.setParam(DeviceFeatureListActivity.this,
                        BOOL_AMBILIGHT_LEGAL_MESSAGE_ACCEPTED, true);
                launchAmbilightActivity();
            }

            @Override
            public void onCancelClick() {
                // keep the dialog
            }
        });
        errorDialog.show();
    }

    private void launchAmbilightActivity() {
        Class<?> targetClass;
        // Saved local Ambilight settings open the main screen. Otherwise the TV context is checked
        // before the loading screen fetches the settings, and if the check fails only an analytics
        // event is sent.
        if (ptaDeviceModel.getTvAmbilightAttribute().isLocalAmbiSaved()) {
            targetClass = AmbiLightActivity.class;
        } else {
            if (!UIUtils.CheckTVValid(this, ptaDeviceModel, null)) {
                AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings",
                        null, null, "ambilight_fetch_error_3");
                return;
            }
            targetClass = AmbilightLoadingActivity.class;
        }
        launchTargetActivity(targetClass);
    }

    private void handleAuroraClick() {
        // Launch Aurora UI directly if settings are saved, otherwise load them first.
        Class<?> targetClass;
        if (ptaDeviceModel.getTvAuroraAttribute().isLocalAuroraSaved()) {
            targetClass = AuroraActivity.class;
        } else {
            // Check TV context valid before request Aurora data.
            if (!UIUtils.CheckTVValid(this, ptaDeviceModel, null)) {
                return;
            }
            targetClass = AuroraLoadingActivity.class;
        }

        launchTargetActivity(targetClass);
    }

    private void launchTargetActivity(Class<?> targetClass) {
        Intent intent = new Intent(activity, targetClass);
        intent.putExtra("DEVICE_ID", ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
        startActivity(intent);
    }

    /**
     * Grid entries, each holding thumbnail and label resource IDs, a core flag, and the analytics
     * action sent when tapped. isCoreFeature is true for exactly the two items that
     * getFeatureFromDevice always adds.
     */
    public enum HOME_ITEMS {
        CHANNELS(R.mipmap.icon_116_list_view, R.string.pta_channel_label, true, "watch_tv"),
        AMBILIGHT(R.mipmap.al_on, R.string.pta_home_ambilight, false, "ambilight"),
        AMBILIGHT_HUE(R.mipmap.al_toggle, R.string.pta_home_ambilight_hue, false , "ambilight_hue"),
        AURORA(R.mipmap.aurora, R.string.pta_aurora, false, "aurora"),
        REMOTE_CONTROL(R.mipmap.remote_control, R.string.pta_home_remote, true, "remote_control");

        private final int mScreenThumbId;
        private final int mScreenNameId;
        private boolean isCoreFeature;
        private String traceEvent;

        public int getScreenNameId() {
            return mScreenNameId;
        }

        public int getScreenThumbId() {
            return mScreenThumbId;
        }

        public boolean isCoreFeature() {
            return isCoreFeature;
        }

        public String getTraceEvent() {
            return traceEvent;
        }

        HOME_ITEMS(int screenThumbId, int screenNameId, boolean isCoreFeature, String traceEvent) {
            this.mScreenThumbId = screenThumbId;
            this.mScreenNameId = screenNameId;
            this.isCoreFeature = isCoreFeature;
            this.traceEvent = traceEvent;
        }
    }

    @Override
    protected void handleTVStateChange() {
        // The model is reloaded on the calling thread, then the views are updated through
        // runOnUiThread, which runs the update on the main thread whichever thread delivered the
        // change. A null model leaves the views as they were.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));

        runOnUiThread(() -> {
            if (ptaDeviceModel != null) {
                featureListAdapter.setDeviceStatus(ptaDeviceModel.getTvCommonAttribute().isOnline());
                topBar.setDeviceOff(!ptaDeviceModel.getTvCommonAttribute().isOnline());
            }
        });
    }

    @Override
    protected void handleAmbilightChange(boolean isChanged) {
        // Refreshing the model lets launchAmbilightActivity read the current isLocalAmbiSaved
        // value; the grid itself is not rebuilt.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
    }

    @Override
    protected void handleAuroraChange(boolean isChanged) {
        // Same refresh, so handleAuroraClick reads the current isLocalAuroraSaved value.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then HomeActivity is started, matching the top
        // bar's back button.
        super.onBackPressed();

        handleBackClick();
    }
}
