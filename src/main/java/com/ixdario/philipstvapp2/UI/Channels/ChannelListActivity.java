/*
 * Shows a device's channel lists as tabs paired with a ViewPager2 of pages, and offers a menu to
 * search or to edit, reorder, rename or delete favourite lists. onCreate loads the device model
 * from the "DEVICE_ID" extra, then builds the top bar, the tabs and the first-time hint. Both tab
 * selection and page swipes write channelPosition and the selected list ID, and the ID is also
 * saved in shared preferences, so a tab rebuild or a later visit reselects the same list. The
 * channel-change callback reloads the model and rebuilds the tabs, while the TV-state callback
 * reloads it and asks each existing page fragment to update its device.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Channels.Adapter.ChannelTabsAdapter;
import com.ixdario.philipstvapp2.UI.Channels.Utils.ChannelUtils;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.InputDialog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UI.Widget.TopMessage;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelListActivity extends BaseActivity{
    private final static String TAG = ChannelListActivity.class.getName();
    private ViewPager2 mViewPage;
    private TabLayout channelTabs;
    private ChannelTabsAdapter mAdapter;
    /**
     * Index of the current list. The same value indexes the tabs, the pager pages, getChanelIDList
     * and getChannelLists, so those must stay in matching order.
     */
    private int channelPosition = 0;
    private String selectedChannelID;
    /**
     * Preference key that keeps the selected list ID across rebuilds and restarts;
     * updateChannelTabs reads it back to restore the position.
     */
    public final static String SELECTED_CHANNEL_ID = "SELECTED_CHANNEL_ID";
    /**
     * Preference key that is read with a default of true, so the hint shows only until the flag
     * has been written once.
     */
    private final static String FIRST_TIME_OPEN = "FIRST_TIME_OPEN";
    private PTADeviceModel ptaDeviceModel;
    /**
     * Lets anonymous callbacks reach the activity, where a bare this would mean the inner object.
     */
    private Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        // init must run after setContentView, because initView looks its views up by ID.
        init();
    }

    private void init() {
        // The model is loaded first: updateChannelTabs returns early without it, and the page
        // callback dereferences it.
        initData();
        initView();
    }

    private void initView() {
        initTopbar();
        initTabs();
        handleFirstTimeMessage();
    }

    private void initData() {
        // The same "DEVICE_ID" extra is read again by handleTVStateChange and by the
        // remote-control button.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(this.getIntent().getStringExtra("DEVICE_ID"));
    }

    public PTADeviceModel getPtaDeviceModel() {
        return this.ptaDeviceModel;
    }

    private void initTabs() {
        channelTabs = findViewById(R.id.channel_tabs);
        mViewPage = findViewById(R.id.channel_pages);
        // ViewPager2 keeps up to 8 pages on each side of the visible one alive instead of
        // recreating them.
        this.mViewPage.setOffscreenPageLimit(8);

        // initTabs runs again from handleChannelChange. This guard keeps a single adapter and page
        // callback, while the tabs themselves are rebuilt on every call.
        if (this.mAdapter == null) {
            this.mAdapter = new ChannelTabsAdapter(this, channelTabs);
            this.mViewPage.setAdapter(this.mAdapter);

            this.mViewPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Pages beyond the ID list are ignored, so the get below stays in range.
                    if (position < ptaDeviceModel.getTvChannel().getChanelIDList().size()) {
                        channelPosition = position;
                        selectedChannelID = ptaDeviceModel.getTvChannel().getChanelIDList().get(position);
                        SharedPreferencesUtils.setParam(getApplicationContext(), SELECTED_CHANNEL_ID, selectedChannelID);
                        // Moves the tab indicator to follow a swipe of the pager.
                        channelTabs.setScrollPosition(position, 0f, true);
                    }
                }
            });
        }
        updateChannelTabs();
        channelTabs.addOnTabSelectedListener(listener);
    }

    /**
     * Selecting and reselecting a tab both go to handleChannelListSelected; losing the selection
     * needs no work.
     */
    TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            handleChannelListSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            handleChannelListSelected(tab);
        }
    };

    private void handleChannelListSelected(TabLayout.Tab tab) {
        // There is no bounds check here. The tab position must be valid in getChanelIDList, which
        // holds while it has as many entries as getChannelLists, the list the tabs are built from.
        channelPosition = tab.getPosition();
        // false makes the pager jump straight to the page without a smooth-scroll animation.
        this.mViewPage.setCurrentItem(tab.getPosition(), false);
        selectedChannelID = this.ptaDeviceModel.getTvChannel().getChanelIDList().get(channelPosition);
        SharedPreferencesUtils.setParam(getApplicationContext(), SELECTED_CHANNEL_ID, selectedChannelID);
        TLog.d(TAG, "handleChannelListSelected");
    }

    private void updateChannelTabs() {
        if (ptaDeviceModel == null) {
            return;
        }
        channelTabs.removeAllTabs();
        // The stored ID is read before any tab is added. Adding the first tab selects it, and once
        // the listener is registered that would overwrite the stored ID with the first list's ID.
        String selectedChannelId = SharedPreferencesUtils.getStringParam(getApplicationContext(), SELECTED_CHANNEL_ID, null);

        for (String chListName:ptaDeviceModel.getTvChannel().getChannelLists()) {
            String s = chListName;
            // Long names are cut: a 30-character name becomes its first 26 characters plus "...",
            // 29 in all.
            if (s.length() > 26) {
                s = s.substring(0,26) + "...";
            }
            channelTabs.addTab(channelTabs.newTab().setText(s));
        }
        // Posted to the tab bar, so the restore runs on a later UI-thread pass after this rebuild
        // returns.
        channelTabs.post(() -> {
            // If there is no stored ID, or it matches no list, channelPosition keeps its previous
            // value (0 on a first open).
            if (selectedChannelId != null) {
                for (int i = 0; i < this.ptaDeviceModel.getTvChannel().getChanelIDList().size(); i++) {
                    if (this.ptaDeviceModel.getTvChannel().getChanelIDList().get(i).equals(selectedChannelId)) {
                        channelPosition = i;
                        break;
                    }
                }
            }
            mViewPage.setCurrentItem(channelPosition, false);
            channelTabs.setScrollPosition(channelPosition, 0f, true);
            // Refreshing stops when the adapter has no fragment for the current position.
            // Otherwise every fragment the adapter returns gets notifyDataChange.
            if (mAdapter == null || mAdapter.getChanelListFragment(channelPosition) == null) {
                return;
            }
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.getChanelListFragment(i) != null) {
                    mAdapter.getChanelListFragment(i).notifyDataChange();
                }
            }
        });
    }

    private void initTopbar() {
        TopBar topBar = findViewById(R.id.channel_list_topbar);

        topBar.setTitleText(getString(R.string.pta_channel_label));
        topBar.showBack();
        topBar.showRemoteControl();
        topBar.showOption();

        topBar.registerMoreClick(v -> handleMoreClick(v));
        // The remote control opens for the same device extra, with false as its second argument.
        topBar.registerRemoteClick(v -> {
            UIUtils.enterRemoteControl(ChannelListActivity.this.getIntent().getStringExtra("DEVICE_ID"), false, ChannelListActivity.this);
        });
    }

    /**
     * Offline or missing devices get the not-editable alert instead of the menu.
     */
    private void handleMoreClick(View v) {
        if (ptaDeviceModel == null || !ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.alertChanelListNotEditable(this);
            return;
        }
        List<MenuList.PopupItem> popupItems = new ArrayList<>();
        MenuList popupWindow = new MenuList();

        // Whether the current list is editable decides the menu: editable lists get reorder/rename
        // (through checkAndAddReOrderItem) and delete, other lists get edit favourites.
        String channelId = this.ptaDeviceModel.getTvChannel().getChanelIDList().get(channelPosition);

        // Text search is offered only on TVs that are not Linux TVs.
        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
        } 

        if (this.ptaDeviceModel.getTvChannel().isChannelsEditable(channelId)) {
            checkAndAddReOrderItem(popupItems);
            popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.DELET_FAVOURITES));
        }
    
        else {
            popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.EDIT_FAVOURITES));
        }      

        // The click listener maps the clicked position back into popupItems, so the order of the
        // adds above is the menu order.
        popupWindow.getPopupWindowWithIcon(this, popupItems);
        popupWindow.setOnItemClickListener(position -> {
            handleOptionSelected(popupItems.get(position).getItemType());
            popupWindow.dismiss();
        });
        popupWindow.showAsDropDownWithOffset(v);
    }

    private void checkAndAddReOrderItem(List<MenuList.PopupItem> popupItems) {
        // Reorder and rename need a positive maximum favourite-list count. Linux TVs also gate
        // each item on its own capability flag, while other TVs always get both.
        if (this.ptaDeviceModel.getTvChannel().getMaxFavChannelListCount() > 0) {
            if (this.ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
                if (this.ptaDeviceModel.getTvChannel().isHasReOrderCapability()) {
                    popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.REORDER_CHANNELS));
                }
                if (this.ptaDeviceModel.getTvChannel().isHasReNameCapability()) {
                    popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.RENAME_FAVOURITES));
                }
            }
            else {
                popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.REORDER_CHANNELS));
                popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.RENAME_FAVOURITES));
            }
        }
    }

    private void handleOptionSelected(MenuList.CC_POPUP_ITEM itemType) {
        // Online state is checked again at click time, because the model can be replaced by
        // handleTVStateChange while the menu is open.
        if (!this.ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.showOperationFailDialog(this.activity, null);
            return;
        }
        switch (itemType) {
            case EDIT_FAVOURITES:
                handleEditFav();
                break;
            case DELET_FAVOURITES:
                handleDeleteFav();
                break;
            case RENAME_FAVOURITES:
                handleRenameFav();
                break;
            case TEXT_SEARCH:
                UIUtils.enterTextSearch(this.ptaDeviceModel.getDeviceID(), false, this);
                AnalyticsUtils.traceToGA(itemType.getTraceEvent(), null, null, null);
                break;
            case REORDER_CHANNELS:
                handleReorderChannels();
                break;
            default:
                break;
        }
        // Text search has already been traced with its own event as the first argument. Every
        // other item is traced under "tv_channels" with its event as the second argument.
        if (itemType != MenuList.CC_POPUP_ITEM.TEXT_SEARCH) {
            AnalyticsUtils.traceToGA("tv_channels", itemType.getTraceEvent(), null, null);
        }
    }

    private void handleEditFav() {
        // Edit, reorder, delete and rename all require isInEditStatus and show the same
        // not-editable alert when it is false.
        if (this.ptaDeviceModel.getTvChannel().isInEditStatus()) {
            Intent editFav = new Intent(this, ChannelEditFavActivity.class);
            // The device serial number is passed as the DEVICE_ID extra for the edit screen.
            editFav.putExtra("DEVICE_ID", this.ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
            editFav.putExtra("CHANNEL_ID", this.ptaDeviceModel.getTvChannel().getChanelIDList().get(channelPosition));
            startActivity(editFav);
        } else {
            UIUtils.alertChanelListNotEditable(this);
        }
    }

    private void handleReorderChannels() {
        if (this.ptaDeviceModel.getTvChannel().isInEditStatus()) {
            Intent reorderFav = new Intent(this, ChannelReorderActivity.class);
            reorderFav.putExtra("DEVICE_ID", this.ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
            reorderFav.putExtra("CHANNEL_ID", this.ptaDeviceModel.getTvChannel().getChanelIDList().get(channelPosition));
            startActivity(reorderFav);
        } else {
            UIUtils.alertChanelListNotEditable(this);
        }
    }

    private void handleDeleteFav() {
        if (this.ptaDeviceModel.getTvChannel().isInEditStatus()) {
            Error_Dialog error_dialog = new Error_Dialog(this);
            error_dialog.setErrorTitle(getString(R.string.pta_channel_delete_favourites));
            // The dialog shows the list's full display name, not the truncated tab text.
            error_dialog.setErrorMessage(this.ptaDeviceModel.getTvChannel().getChannelLists().get(channelPosition));
            error_dialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
                @Override
                public void onOkClick() {
                    AnalyticsUtils.traceToGA("tv_chs_deleted_favourites", null, null, null);
                    // channelPosition is read when OK is pressed, not when the dialog opened. The
                    // outcome of the delete is only logged here.
                    PTASdk.getInstance().deleteFavourite(ptaDeviceModel.getDeviceID(),
                            ptaDeviceModel.getTvChannel().getChanelIDList().get(channelPosition), new ResultCallback() {

                                @Override
                                public void onSuccess(String s) {
                                    TLog.d(TAG, "delete success");
                                }

                                @Override
                                public void onError(String s) {
                                    TLog.d(TAG, "delete fail");
                                }
                    });
                    // The dialog closes as soon as the request is issued, without waiting for the
                    // callback.
                    error_dialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    AnalyticsUtils.traceToGA("tv_chs_deleted_favourites_cancel", null, null, null);
                    error_dialog.dismiss();
                }
            });
            error_dialog.show();
        } else {
            UIUtils.alertChanelListNotEditable(this);
        }
    }

    private void handleRenameFav() {
        if (this.ptaDeviceModel.getTvChannel().isInEditStatus()) {
            InputDialog inputDialog = new InputDialog(this);
            inputDialog.setInputTitle(getString(R.string.pta_menu_rename_favourites));
            inputDialog.setupOptionHandle(new InputDialog.DialogOptionHandle() {
                @Override
                public void onOkClick(String text) {
                    AnalyticsUtils.traceToGA("tv_chs_renamed_favourites", null, null, null);

                    PTASdk.getInstance().renameFavourite(ptaDeviceModel.getDeviceID(),
                            ptaDeviceModel.getTvChannel().getChanelIDList().get(channelPosition), text, new ResultCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    TLog.d(TAG, "need to handle rename success");
                                }

                                @Override
                                public void onError(String s) {
                                    // runOnUiThread makes the error dialog appear on the UI
                                    // thread, whichever thread delivers the callback.
                                    runOnUiThread(() -> {
                                        if (APIConst.CHANNEL_TV_CONTEXT_ERROR.equals(s)) {
                                            ChannelUtils.showTVContextError(ChannelListActivity.this.activity);
                                        }
                                        TLog.d(TAG, "need to handle rename fail");
                                    });
                                }
                    });
                    inputDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    AnalyticsUtils.traceToGA("tv_chs_renamed_favourites_cancel", null, null, null);
                    inputDialog.dismiss();
                }
            });
            inputDialog.show();
        } else {
            UIUtils.alertChanelListNotEditable(this);
        }
    }

    public void showMessage(String topMsg, int time) {
        TopMessage topMessage = findViewById(R.id.channel_topmessage);
        topMessage.setMessage(topMsg, time);
    }

    private void handleFirstTimeMessage() {
        // On the first ever open, this shows the long-press hint for 5000 and then stores false,
        // so the hint does not appear again.
        if (SharedPreferencesUtils.getBooleanParam(getApplicationContext(), FIRST_TIME_OPEN, true)) {
            showMessage(getString(R.string.pta_channel_long_press), 5000);
            SharedPreferencesUtils.setParam(getApplicationContext(), FIRST_TIME_OPEN, false);
        }
    }    

    /**
     * Stores the new list ID before rebuilding, so updateChannelTabs reselects that list. A null
     * ID or a favourite-sync code keeps the previous selection.
     */
    @Override
    protected void handleChannelChange(String channelListId) {
        TLog.d(TAG, "onChannelChange ");
        // Wrapped in runOnUiThread because the work below rebuilds views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "401" and "402" report a favourite sync, not a list id.
                if (APIConst.CHANNEL_FAV_SYNC_ERROR.equals(channelListId)) {
                    showMessage(getString(R.string.pta_channel_notify_fav_sync_failed), 3000);
                } else if (channelListId != null && !APIConst.CHANNEL_FAV_SYNC_SUCCESS.equals(channelListId)) {
                    SharedPreferencesUtils.setParam(getApplicationContext(), SELECTED_CHANNEL_ID, channelListId);
                }
                // The model is reloaded before the rebuild. initTabs reuses the existing adapter,
                // and updateChannelTabs restores the position from the stored ID.
                initData();
                initTabs();
            }
        });
    }

    @Override
    protected void handleTVStateChange() {
        TLog.d(TAG, "onTVStateChange ");
        // Only the model is replaced and the tabs are not rebuilt. Existing page fragments are
        // told to updateDevice instead.
        this.ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
        if (mAdapter == null || mAdapter.getChanelListFragment(channelPosition) == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getChanelListFragment(i) != null) {
                mAdapter.getChanelListFragment(i).updateDevice();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the remembered position when returning, for example from the edit or reorder
        // screens, without animation.
        this.mViewPage.setCurrentItem(this.channelPosition, false);
        UIUtils.disableLongPress(this.channelTabs);
    }
}
