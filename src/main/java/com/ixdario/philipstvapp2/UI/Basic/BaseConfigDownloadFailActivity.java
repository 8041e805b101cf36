/*
 * Abstract screen for a TV whose configuration download has failed, tied to the device whose id
 * comes in the DEVICE_ID intent extra. onCreate sets the layout, loads the device model from the
 * SDK, wires the top bar and the retry button, and calls customTitle and customMessage after
 * topBar and failMessage are found, so subclasses can fill in their text. Retry, the menu choice
 * and the text hooks only log or act minimally here and are meant for overriding. A TV state
 * change reloads the device model so later online and Linux checks use the current data.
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

public abstract class BaseConfigDownloadFailActivity extends BaseActivity {
    private static final String TAG = BaseConfigDownloadFailActivity.class.getSimpleName();

    protected TopBar topBar;
    protected PTADeviceModel ptaDeviceModel;
    protected TextView failMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_download_fail);
        initView();

    }

    private void initView() {
        // The model must be loaded before initTopbar, which reads its Linux-TV flag.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(
                getIntent().getStringExtra("DEVICE_ID"));
        initTopbar();
        initFailMessage();
        findViewById(R.id.retry_download).setOnClickListener((v) -> handleRetryDownload());
    }

    private void initTopbar() {
        topBar = (TopBar) findViewById(R.id.download_fail_topbar);
        topBar.showBack();
        // Linux TVs get only the back button; all other TVs also get the option button.
        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            topBar.showOption();
        }
        topBar.registerRemoteClick((v) -> {
            UIUtils.enterRemoteControl(getIntent().getStringExtra("DEVICE_ID"), true,
                    BaseConfigDownloadFailActivity.this);
        });
        topBar.registerMoreClick(this::handleMoreClick);
        customTitle();
    }

    private void initFailMessage() {
        TLog.d(TAG, "custom title");
        failMessage = (TextView) findViewById(R.id.fail_message);
        customMessage();
    }

    protected void handleMoreClick(View view) {
        // An offline TV shows the connection-fail dialog with its SSID instead of the menu. When
        // online, the menu holds text search only for non-Linux TVs, so for a Linux TV it opens
        // with no items.
        if (!ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.showConnectionFailDialog(BaseConfigDownloadFailActivity.this,
                    ptaDeviceModel.getTvCommonAttribute().getSSID(),
                    null);
        } else {
            List<MenuList.PopupItem> list = new ArrayList<>();
            MenuList popuWindow = new MenuList();
            if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
                list.add(new MenuList.PopupItem(BaseConfigDownloadFailActivity.this,
                        MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
            }
            popuWindow.getPopupWindowWithIcon(BaseConfigDownloadFailActivity.this, list);
            popuWindow.setOnItemClickListener(
                    position -> handleOptionSelected(list.get(position).getItemType(), popuWindow));
            popuWindow.showAsDropDownWithOffset(view);
        }
    }

    /**
     * Override to handle ProfileDownload fail option selected
     *
     * @param itemType item type
     * @param popuWindow popupwindow
     * */
    protected void handleOptionSelected(final MenuList.CC_POPUP_ITEM itemType,
            final MenuList popuWindow) {
        if (itemType == MenuList.CC_POPUP_ITEM.TEXT_SEARCH) {
            UIUtils.enterTextSearch(getIntent().getStringExtra("DEVICE_ID"), true,
                    BaseConfigDownloadFailActivity.this);
            // Dismissed only for text search; an override that handles other item types must
            // dismiss the popup itself.
            popuWindow.dismiss();
        }
    }

    /**
     * Override to custom title
     */
    protected void customTitle() {
        TLog.d(TAG, "custom title");
    }

    /**
     * Override to custom message
     */
    protected void customMessage() {
        TLog.d(TAG, "custom Message");
    }

    /**
     * Override to handle retry download
     */
    protected void handleRetryDownload() {
        TLog.d(TAG, "retry download");
    }

    @Override
    protected void handleTVStateChange() {
        TLog.d(TAG, "onTVStateChange ");
        // Reloads the model so the next handleMoreClick sees the TV's current online state; the
        // top bar set up in onCreate is not redrawn.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(
                getIntent().getStringExtra("DEVICE_ID"));
    }

}
