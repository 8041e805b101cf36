/*
 * Channel screen shown when a device's channel list failed to download or the TV has no channels
 * installed; it fills the shared fail screen with channel-specific title, message, retry and menu.
 * Retry opens ChannelDownloadingActivity and a channel change opens ChannelListActivity, and each
 * forwards the "DEVICE_ID" extra and then finishes this screen.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseConfigDownloadFailActivity;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelNoChannels extends BaseConfigDownloadFailActivity {
    private final static String TAG = ChannelNoChannels.class.getName();
    private Activity activity = this;

    @Override
    protected void handleRetryDownload() {
        // The trace runs before the online check, so every retry tap is recorded, even one that
        // fails.
        AnalyticsUtils.traceToGA("tv_chs_retry_download_ch_list", null, null, "Channel_list_download_fail");
        if (!this.ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.showOperationFailDialog(this.activity, null);
        } else {
            Intent intent = new Intent(activity, ChannelDownloadingActivity.class);
            intent.putExtra("DEVICE_ID", this.getIntent().getStringExtra("DEVICE_ID"));
            startActivity(intent);
            activity.finish();
        }
    }

    @Override
    protected void customTitle() {
        topBar.setTitleText(getString(R.string.pta_channel_label));
    }

    @Override
    protected void customMessage() {
        // A missing extra counts as installed, so the download-failure text and retry button stay.
        // Only an explicit false shows the no-channels text and hides retry.
        if (this.getIntent().getBooleanExtra("CHANNEL_INSTALLED", true)) {
            ((TextView)findViewById(R.id.fail_message)).setText(R.string.pta_channel_downloading_fail);
        } else {
            ((TextView)findViewById(R.id.fail_message)).setText(R.string.pta_channel_no_channels);
            findViewById(R.id.retry_download).setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleMoreClick(View v) {
        // An offline TV gets the connection-failure dialog with its SSID instead of the menu.
        if (!ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.showConnectionFailDialog(this, ptaDeviceModel.getTvCommonAttribute().getSSID(), null);
            return;
        }
        List<MenuList.PopupItem> popupItems = new ArrayList<>();
        MenuList popupWindow = new MenuList();
        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
        }
        MenuList.PopupItem editFavChannel = new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.EDIT_FAVOURITES);
        // Edit favourites is listed but greyed out; clicks on any item still go to the base
        // class's handleOptionSelected along with the popup.
        editFavChannel.setGrayOut(true);
        popupItems.add(editFavChannel);

        popupWindow.getPopupWindowWithIcon(this, popupItems);
        popupWindow.setOnItemClickListener(position -> handleOptionSelected(popupItems.get(position).getItemType(), popupWindow));
        popupWindow.showAsDropDownWithOffset(v);
    }  

    @Override
    protected void handleChannelChange(String channelListId) {
        TLog.d(TAG, "onChannelChange ");
        // Any channel change, whatever the ID, replaces this screen with the channel list for the
        // same device.
        Intent intent = new Intent(activity, ChannelListActivity.class);
        intent.putExtra("DEVICE_ID", this.getIntent().getStringExtra("DEVICE_ID"));
        startActivity(intent);
        activity.finish();
    }    
}
