/*
 * Abstract loading screen for a TV feature, bound to the device from the DEVICE_ID intent extra.
 * onCreate sets the layout, loads the device model, sets up the top bar and the loading text, and
 * only then calls downloadConfig, so a subclass override can already use topBar, loadingMessage
 * and ptaDeviceModel. customTitle, customMessage, downloadConfig and handleOptionSelected are
 * hooks for subclasses. Unlike the download-fail screen, this one does not reload the model on a
 * TV state change, and it dismisses the popup itself after every menu choice.
 */
package com.ixdario.philipstvapp2.UI.Basic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract  class BaseFeatureLoadingActivity extends BaseActivity {
    private static final String TAG = BaseFeatureLoadingActivity.class.getSimpleName();

    protected TopBar topBar;
    protected PTADeviceModel ptaDeviceModel;
    protected TextView loadingMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_loading);
        initView();
        // Runs last so the views and the device model exist when the subclass starts its download.
        downloadConfig();
    }


    private void initView() {
        // Loaded only here; the top bar and the more menu both read their online and Linux flags
        // from this model.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(
                getIntent().getStringExtra("DEVICE_ID"));
        initTopbar();
        initFailMessage();
    }

    private void initTopbar() {
        topBar = (TopBar) findViewById(R.id.feature_loading_topbar);
        topBar.showBack();
        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            topBar.showOption();
        }
        topBar.registerRemoteClick((v) -> {
            UIUtils.enterRemoteControl(getIntent().getStringExtra("DEVICE_ID"), true,
                    BaseFeatureLoadingActivity.this);
        });
        topBar.registerMoreClick(this::handleMoreClick);
        customTitle();
    }

    /**
     * Finds the loading text view before customMessage runs so the override can set its text.
     */
    private void initFailMessage() {
        TLog.d(TAG, "custom title");
        loadingMessage = (TextView) findViewById(R.id.feature_downloading_message);
        customMessage();
    }

    protected void handleMoreClick(View view) {
        // An offline TV gets the connection-fail dialog with its SSID; an online non-Linux TV gets
        // a menu with text search, and an online Linux TV an empty menu.
        if (!ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.showConnectionFailDialog(BaseFeatureLoadingActivity.this,
                    ptaDeviceModel.getTvCommonAttribute().getSSID(),
                    null);
        } else {
            List<MenuList.PopupItem> list = new ArrayList<>();
            MenuList popuWindow = new MenuList();
            if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
                list.add(new MenuList.PopupItem(BaseFeatureLoadingActivity.this,
                        MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
            }
            popuWindow.getPopupWindowWithIcon(BaseFeatureLoadingActivity.this, list);
            popuWindow.setOnItemClickListener(
                    position -> {
                        // The listener dismisses the popup after the handler returns, so overrides
                        // of handleOptionSelected need not dismiss it.
                        handleOptionSelected(list.get(position).getItemType());
                        popuWindow.dismiss();
                    });
            popuWindow.showAsDropDownWithOffset(view);
        }
    }

    /**
     * Override in child class to handle option selected
     *
     * @param itemType item type
     * */
    protected void handleOptionSelected(final MenuList.CC_POPUP_ITEM itemType) {
        // Other item types are ignored here; a subclass that adds menu items handles them in its
        // own override.
        if (itemType == MenuList.CC_POPUP_ITEM.TEXT_SEARCH) {
            UIUtils.enterTextSearch(getIntent().getStringExtra("DEVICE_ID"), true,
                    BaseFeatureLoadingActivity.this);
        }
    }

    /**
     * Override in child class to change title
     * */
    protected void customTitle() {
        TLog.d(TAG, "custom title");
    }

    /**
     * Override in child class to change message
     * */
    protected void customMessage() {
        TLog.d(TAG, "custom Message");
    }

    /**
     * Override in child class to download config
     * */
    protected void downloadConfig() {
        TLog.d(TAG, "download config");
    }

}
