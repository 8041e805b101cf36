/*
 * Lets the user tick channels from one channel list and then add the ticked set to an existing
 * favourite list or to a new one. Each tick is added to or removed from a pending set kept in the
 * TV data manager, and the toolbar and top-bar texts follow that set's size. Picking a list merges
 * the set into it and asks the data manager to sync with the TV. The TV's answer comes back as app
 * messages through the message pump, which the fragment listens to only between onStart and
 * onStop. On success the back stack is cleared and the channel tabs or a download screen opens; on
 * failure the screen goes back.
 */
package com.ixdario.philipstvapp2.channels;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelFavMarkReorderDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.TabsFrameworkFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.SimpleNotifyMessage;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.widgets.ChannelGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Handler.Callback lets pump messages delivered to mMessageHandler be handled in handleMessage;
 * the scroll callbacks are empty.
 */
public class MarkFavouriteFragment extends BaseMainFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, Handler.Callback {

    private final static String  LOG  = MarkFavouriteFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the channel list type that onCreate reads back.
     */
    private static final String  CURRENT_LIST_ID = "current_list_id";

    private ChannelGridView      mContentGridView = null;

    private JeevesLauncherActivity mActivity          = null;

    private ChannelFavoriteGridViewAdapter mContentGridAdapter = null;

    private String                  mListTitle         = null;

    private TvDataManager           mTvDataManager     = null;

    private LinearLayout            mAdd;

    /**
     * Created with this fragment as its callback, so the handler posts to the looper of the thread
     * that constructs the fragment and dispatches to handleMessage.
     */
    private final android.os.Handler   mMessageHandler             = new android.os.Handler(this);

    /**
     * Once this many favourite lists exist, the "new favourite list" entry is left out of the
     * popup.
     */
    private static final int               MAX_FAVOURITE_LIST_SIZE = 8;

    /**
     * Filled together with mFavListNames by getFavUIChannelList; popup entry i maps to
     * mFavListIds.get(i) because the popup items are added in the same order as the names.
     */
    private final List<String>          mFavListIds        = new ArrayList<String>();

    private final List<String>          mFavListNames             = new ArrayList<String>();

    private String                  mCurrentListType = null;

    /**
     * When true, the next bulk action adds every channel; when false, it removes them. Each bulk
     * action flips it, and onItemClick sets it when all or none of the channels are ticked.
     */
    private boolean isInSelectAll = true;

    /**
     * App messages subscribed in onStart and removed in onStop; anything else reaching
     * handleMessage falls to its default branch.
     */
    private static final MessagePumpEngine.MessageID MESSAGES[] = {
        MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED,
        MessagePumpEngine.MessageID.NM_NETWORK_CHANGED,
        MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
        MessagePumpEngine.MessageID.CHANNEL_FAV_MARK_SUCCESS,
        MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED,
        MessagePumpEngine.MessageID.CHANNEL_CREATE_FAILED,
        MessagePumpEngine.MessageID.CHANNEL_SELECT_ALL,
        MessagePumpEngine.MessageID.CHANNEL_DESELECT_ALL
    };

    private boolean isInFavList(String ccId) {
        return mTvDataManager.checkIfKeyExistInFavList(ccId);
    }

    @Override
    public boolean isToolbarRequired() {
        return false;
    }

    @Override
    public boolean isOverscrollRequired() {
        return true;
    }

    /**
     * onCreate reads the list type back from these arguments, so instances need to be made through
     * this method.
     */
    public static MarkFavouriteFragment newInstance(String currentListType) {
        Bundle bundle = new Bundle();
        bundle.putString(CURRENT_LIST_ID, currentListType);
        MarkFavouriteFragment fragment = new MarkFavouriteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
    }

    @Override
    public void onStop() {
        MessagePumpEngine.removeAppMessageHandler(
                mMessageHandler, MESSAGES);
        super.onStop();
    }

    @Override
    public boolean isAllowAutoScroll() {
        return false;
    }

    public Map<String, ChannelItem> getCurrentList() {
        return mTvDataManager.fetchCurrentList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof JeevesLauncherActivity) {
            mActivity = (JeevesLauncherActivity) context;
        }
    }

    @Override
    public void onDetach() {
        // With these cleared, isAtTop answers true and isAtBottom answers false until a new view
        // is built.
        mContentGridView = null;
        mContentGridAdapter = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTvDataManager != null) {
            // Drops the pending ticks so the next time this screen opens it starts from an empty
            // selection.
            mTvDataManager.resetAddRemoveFavDataManager();
        }
    }

    /**
     * Answers true when there is no grid or adapter, or no items; otherwise only when position 0
     * is the first visible item and its top edge sits at 0. Scrolled up by 10 px, that child's top
     * is -10, so the result is false.
     */
    @Override
    public boolean isAtTop() {
        boolean atTop = true;

        if ((mContentGridAdapter != null) && (mContentGridView != null)) {
            View headerView = mContentGridView.getChildAt(0);

            if (mContentGridAdapter.getCount() == 0) {
                // if the list is empty it will be at the top.
            } else {
                atTop = (mContentGridView.getFirstVisiblePosition() == 0
                        && headerView != null && headerView.getTop() == 0);
            }
        }

        return atTop;
    }

    /**
     * getChildAt takes an index among the visible children, so last - first is used: with first =
     * 4 and last = 11 the child at index 7 is checked. The result is true only when the final
     * adapter item is visible and its bottom meets the grid's measured height.
     */
    @Override
    public boolean isAtBottom() {
        boolean atBottom = false;
        if (mContentGridAdapter != null && mContentGridView != null) {
            final int size = mContentGridAdapter.getCount();
            int first = mContentGridView.getFirstVisiblePosition();
            int last = mContentGridView.getLastVisiblePosition();
            View lastView = mContentGridView.getChildAt(last - first);
            final int height = mContentGridView.getMeasuredHeight();

            if ((size - 1) == last && lastView != null && lastView.getBottom() == height) {
                atBottom = true;
            }
        }
        return atBottom;
    }

    /**
     * The first item follows isInSelectAll (select or deselect all); the add item is enabled only
     * while the pending set holds at least one channel.
     */
    @Override
    protected List<CCToolBar.TOOLBAR_ITEMS> getToolBarOptionsList() {
        if (isInSelectAll) {
            if (mTvDataManager.fetchCurrentList().size() != 0) {
                return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.SELECT_ALL,
                        CCToolBar.TOOLBAR_ITEMS.ADD_TO);
            } else {
                return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.SELECT_ALL,
                        CCToolBar.TOOLBAR_ITEMS.ADD_TO_DISABLE);
            }

        } else {
            if (mTvDataManager.fetchCurrentList().size() != 0) {
                return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.DESELECT_ALL,
                        CCToolBar.TOOLBAR_ITEMS.ADD_TO);
            } else {
                return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.DESELECT_ALL,
                        CCToolBar.TOOLBAR_ITEMS.ADD_TO_DISABLE);
            }
        }
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {

    }

    /**
     * Both select and deselect pass isInSelectAll, so the flag, not the button, decides whether
     * channels are added or removed; refreshing the toolbar afterwards shows the flipped choice.
     */
    @Override
    public void onToolBarItemClick(View itemLayout, CCToolBar.TOOLBAR_ITEMS toolbarItem) {
        if (toolbarItem == CCToolBar.TOOLBAR_ITEMS.ADD_TO) {
            AnalyticsUtils.traceToGA("tv_chs_add_to", null, null, null);
            if (mTvDataManager != null) {
                // Reloads the names and ids just before building the popup so the index mapping in
                // showMorePopup matches the lists on screen.
                mTvDataManager.getFavUIChannelList(mFavListIds, mFavListNames);
            }
            List<PopupWindowHelper.PopupItem> list = new ArrayList<PopupWindowHelper.PopupItem>();
            for (String name : mFavListNames) {
                list.add(new PopupWindowHelper.PopupItem(PopupWindowHelper.CC_POPUP_ITEM.FAV_ITEM, name));
            }

            // With 8 lists already present the user can only pick an existing one.
            if (mFavListNames.size() < MAX_FAVOURITE_LIST_SIZE) {
                list.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.NEW_FAV_LIST));
            }

            showMorePopup(itemLayout, list);
        } else if (CCToolBar.TOOLBAR_ITEMS.SELECT_ALL == toolbarItem) {
            TLog.d(LOG, "select all ");
            addOrRemoveAllMenuItemsToSelectList(isInSelectAll);
            notifyToolbarContextChanged();
        } else if (CCToolBar.TOOLBAR_ITEMS.DESELECT_ALL == toolbarItem) {
            addOrRemoveAllMenuItemsToSelectList(isInSelectAll);
            notifyToolbarContextChanged();
        }
    }

    /**
     * An index below the id count selects that existing list; any larger index is the trailing
     * new-list entry. The popup is dismissed after either choice.
     */
    private void showMorePopup(View anchorView, List<PopupWindowHelper.PopupItem> list) {
        final PopupWindowHelper popupHelper = new PopupWindowHelper();

        popupHelper.getPopupWindowWithIcon(getContext(), list);
        popupHelper.setOnItemClickListener(new PopupWindowHelper.IPopupWindowItemClickListener() {

            @Override
            public void onItemClick(final int index) {
                if (index < mFavListIds.size()) {
                    final String favListId = mFavListIds.get(index);
                    updateFavoriteList(favListId);
                } else {
                    // User click create new user list.
                    createNewFavouriteList();
                }
                popupHelper.dismiss();
            }
        });
        popupHelper.showAsDropUp(anchorView);
    }

    private void createNewFavouriteList() {

        // A null argument and the CREATE_FAV type open the dialog for naming a new list rather
        // than renaming one.
        final ChannelFavouriteRenameDialog dialog = ChannelFavouriteRenameDialog
                .newInstance(null);
        dialog.setDialogType(ChannelFavouriteRenameDialog.DIALOG_TYPE.CREATE_FAV);
        dialog.show(getFragmentManager(), "ChannelFavouriteRenameDialog");
    }

    /**
     * The merge runs first so the sync sends the list with the pending ticks applied.
     */
    private void updateFavoriteList(final String favListId) {

        // save the add/remove fav list to the current
        mTvDataManager.mergeAddRemoveFavListWithType(favListId);
        // Sync the data with TV.
        mTvDataManager.updateTvWithFavouriteList(favListId, favouriteSyncListener(mTvDataManager));
    }

    /**
     * The data manager reports the TV's answer here; it is passed on as the app messages this
     * screen waits for.
     */
    private ChannelFavMarkReorderDataManager.IUpdateFavoriteListener favouriteSyncListener(final TvDataManager dataManager) {
        // Both outcomes are sent on as app messages, which reach handleMessage through
        // mMessageHandler.
        return new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener() {
            @Override
            public void onUpdateFavListSuccess() {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_MARK_SUCCESS);
            }

            @Override
            public void onUpdateFavListFailure(String listId, int code) {
                // The failure message carries the list's display name, looked up through the data
                // manager by the failed list id.
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED,
                        dataManager.getChannelTableItem(listId).getDisplayName());
            }
        };
    }

    /**
     * mActivity is only set in onAttach when the host is a JeevesLauncherActivity, and the top bar
     * is taken from it here.
     */
    @Override
    public void handleTopBar() {
        super.handleTopBar();
        TopBar topBar = mActivity.getTopBar();
        topBar.setTitle(getResources().getString(R.string.channel_select_channels));
        topBar.setupLeftButton(false);
        topBar.hideRemoteIcon();
        topBar.hideMoreMenuIcon();
        topBar.showChannelSelect();
    }

    public void setFavouriteListTitle(String title) {
        mListTitle = title;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // NOP
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // NOP
    }

    /**
     * The tapped channel is toggled in the pending set, and its indicator shows the new state.
     * Comparing the channel count with the pending count picks the top-bar text: with 20 channels,
     * 20 ticked switches to deselect, 0 ticked switches back to select, and anything between
     * leaves isInSelectAll as it was.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageView = (ImageView) view.findViewById(R.id.select_indicator);
        boolean isFav = isMarkFav(position);
        imageView.setSelected(isFav);
        mContentGridAdapter.notifyDataSetChanged();
        List<ChannelItem> channelList = mTvDataManager.getChannelList(mCurrentListType);
        Map<String, ChannelItem> add_remove_map = mTvDataManager.fetchCurrentList();
        int channelSize = channelList.size();
        int mapSize = add_remove_map.size();
        TLog.d(LOG, " channelSize = " + channelSize + " mapSize = " + mapSize);
        TopBar topBar = mActivity.getTopBar();
        if (channelList != null && topBar != null) {
            if (channelSize == mapSize) {
                topBar.updateSelectText(false);
                isInSelectAll = false;
            } else if (mapSize == 0) {
                topBar.updateSelectText(true);
                isInSelectAll = true;
            }
        }
        notifyToolbarContextChanged();
    }

    /**
     * Toggles one channel in the pending set and returns whether it is now ticked.
     */
    private boolean isMarkFav(int position) {
        ChannelItem channelItem = (ChannelItem)mContentGridAdapter.getItem(position);
        String ccId = channelItem.getCcId();
        boolean isFav = isInFavList(ccId);
        if (isFav) {
            mTvDataManager.removeChannelsInFavList(ccId);
            TLog.d(LOG, "removeFavChannels " + ccId);
            isFav = false;
        } else {
            mTvDataManager.addChannelsInFavList(ccId, channelItem);
            TLog.d(LOG, "addFavChannels " + ccId);
            isFav = true;
        }
        return isFav;
    }
    /**
     * With true, every channel not yet ticked is added; with false, every ticked one is removed.
     * Channels already in the wanted state are skipped, so a mixed grid ends fully ticked or fully
     * cleared.
     */
    private void addOrRemoveAllMenuItemsToSelectList(boolean isAllSelect) {
        int size = mContentGridAdapter.getCount();
        for (int i = 0; i < size; i++) {
            ChannelItem channelItem = (ChannelItem)mContentGridAdapter.getItem(i);
            String ccId = channelItem.getCcId();
            boolean isFav = isInFavList(ccId);
            if (isAllSelect) {
                if (!isFav) {
                    mTvDataManager.addChannelsInFavList(ccId, channelItem);
                }
            } else {
                if (isFav) {
                    mTvDataManager.removeChannelsInFavList(ccId);
                }
            }
        }
        mContentGridAdapter.notifyDataSetChanged();
        // The flag flips after each bulk action, so repeated taps alternate between selecting and
        // clearing everything.
        if (isInSelectAll) {
            isInSelectAll = false;
        } else {
            isInSelectAll = true;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the list type stored by newInstance; the adapter uses it and onItemClick counts
        // its channels.
        mCurrentListType = getArguments().getString(CURRENT_LIST_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        TLog.d(LOG, "on Create View");

        View root = inflater.inflate(R.layout.channel_favourite_fragment, container, false);

        mContentGridView = (ChannelGridView) root.findViewById(R.id.channel_favourite_grid);
        mAdd = (LinearLayout) root.findViewById(R.id.fav_add_layout);
        // Offers the same popup as the toolbar add item, anchored to the fav_add view inside this
        // layout.
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnalyticsUtils.traceToGA("tv_chs_add_to", null, null, null);
                if (mTvDataManager != null) {
                    mTvDataManager.getFavUIChannelList(mFavListIds, mFavListNames);
                }
                List<PopupWindowHelper.PopupItem> list = new ArrayList<PopupWindowHelper.PopupItem>();
                for (String name : mFavListNames) {
                    list.add(new PopupWindowHelper.PopupItem(PopupWindowHelper.CC_POPUP_ITEM.FAV_ITEM, name));
                }

                if (mFavListNames.size() < MAX_FAVOURITE_LIST_SIZE) {
                    list.add(new PopupWindowHelper.PopupItem(getContext(),
                            PopupWindowHelper.CC_POPUP_ITEM.NEW_FAV_LIST));
                }

                showMorePopup(root.findViewById(R.id.fav_add), list);
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContentGridView.setOnItemClickListener(this);

        // The adapter is built from getDataManager(), while the tick and sync calls in this
        // fragment go to the selected device's TV_DATA_MANAGER service.
        TvDataManager dataManager = getDataManager();

        AppDevice appDevice = getEngine().getSelectedDevice();
        mTvDataManager = (TvDataManager) appDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);

        mContentGridAdapter
                = new ChannelFavoriteGridViewAdapter(dataManager, this, mCurrentListType);

        mContentGridView.setAdapter(mContentGridAdapter);

        // Asks the grid to draw the channel list as soon as the adapter is set.
        mContentGridAdapter.notifyDataSetChanged();
    }

    /**
     * Maps msg.what back to a pump id and returns false after every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
        switch (id) {
        case CHANNEL_CREATE_FAILED:
            // Shown when creating a list fails, using the string resources for a not-allowed
            // configuration.
            AppUtils.showAlertDialog(getContext(),
                    this.getString(R.string.hue_config_not_allowed),
                    this.getString(R.string.channel_config_not_allow_message));
            break;
        case ADM_TV_CAPABILITY_LOST:
            // If NJ is lost then TV is in standby.
            if (!getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                String label1 = getResources()
                        .getString(R.string.channel_notify_fav_switch_on_tv);
                SimpleNotifyMessage data = new SimpleNotifyMessage(
                        label1, INotifyMessage.Type.TV_STANDBY);
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, data);
            }
            break;
        case NM_NETWORK_CHANGED:
            // If network is changed.
            if (!isTvInSameNetwork()) {
                String label1 = getResources()
                        .getString(R.string.connection_notify_fav_connect_device);
                SimpleNotifyMessage data = new SimpleNotifyMessage(
                        label1, INotifyMessage.Type.TV_NETWORK_CHANGED);
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, data);
            }
            break;
        case TVC_CONTEXT_CHANGED:
            // If device is not in watch BC context.
            if (!isWatchBCContext()) {
                String label1 = getResources()
                        .getString(R.string.channel_notify_fav_switch_watchtv);
                SimpleNotifyMessage data = new SimpleNotifyMessage(
                        label1, INotifyMessage.Type.CHANNEL_FAV_DEVICE_NOT_PAIRED);
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, data);
            }

            break;
        case CHANNEL_FAV_SYNC_FAILED:
            // A failed sync leaves this screen through the activity's back handling.
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
            break;
        case CHANNEL_FAV_MARK_SUCCESS:
            if (mActivity != null) {
                // The stack is cleared first so back navigation cannot return to this selection
                // screen. A tabs list is prepared only to count channel lists; with at least one,
                // a fresh ChannelsTabsList backs the tabs screen, and with none the download
                // helper screen opens.
                mActivity.clearBackStack();
                ChannelsTabsList tabsList = new ChannelsTabsList();
                tabsList.prepareTabsList();
                if (tabsList.getChannelListSize() > 0) {
                    mActivity.launchHomeMenuFragments(
                            TabsFrameworkFragment.newInstance(new ChannelsTabsList()),
                            JeevesLauncherActivity.SCREEN.CHANNELS.name());
                } else {
                    mActivity.launchTVdownloadFragments(new channellsithelperfragment(), true);
                }
            }
            break;
        case CHANNEL_SELECT_ALL:
            TLog.d(LOG, "select all ");
            // Follows the same path as the toolbar select item, so the flag decides the direction.
            addOrRemoveAllMenuItemsToSelectList(isInSelectAll);
            notifyToolbarContextChanged();
            break;
        case CHANNEL_DESELECT_ALL:
            addOrRemoveAllMenuItemsToSelectList(isInSelectAll);
            notifyToolbarContextChanged();
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * True only for the five WATCH_BC states; false when no device is selected or the TV reports
     * no state.
     */
    private boolean isWatchBCContext() {
        AbsNotifyService.TvCurrentInfo.TvState tvContext = null;
        AppDevice selectedDevice = getEngine().getSelectedDevice();
        if (selectedDevice != null) {
            tvContext = selectedDevice.getTvCurrentInfo().getTVContext();
            TLog.d(LOG, "tvContext " + tvContext);
            if (tvContext != null) {
                switch (tvContext) {
                case WATCH_BC_PLAYSTATE:
                case WATCH_BC_AUTOSHARE:
                case WATCH_BC_OPTIONS:
                case WATCH_BC_SETTINGS:
                case WATCH_BC:
                    return true;
                default:
                    break;
                }
            }
        }
        return false;
    }

    /**
     * False when the engine or selected device is missing, or when the device's stored BSSID
     * differs from the one the phone reports now.
     */
    private static boolean isTvInSameNetwork() {
        AppEngine engine = AppEngine.getInstance();
        if (engine != null) {
            AppDevice device = engine.getSelectedDevice();
            if (device != null && device.getDbDevice().getBssId().equals(
                    AppUtils.getBSSID(AppEngine.getInstance()))) {
                return true;
            }
        }
        return false;
    }
}
