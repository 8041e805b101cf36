/*
 * Shows one of the TV's channel lists in a vertical RecyclerView, picking the list by a page index
 * kept in the fragment arguments and reading channels from the device model held by the hosting
 * ChannelListActivity. A tap asks PTASdk to switch the TV to that channel when the TV is online. A
 * long press opens a popup menu that depends on whether the list is editable: remove the channel
 * from this list, or add it to an existing or a new favourite list. A search box, hidden for
 * editable lists, filters the shared channelItems list by name or preset id. The activity pushes
 * changes in through notifyDataChange and updateDevice, and SDK results are only logged or turned
 * into error dialogs.
 */
package com.ixdario.philipstvapp2.UI.Channels.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Channels.Adapter.ChannelListAdapter;
import com.ixdario.philipstvapp2.UI.Channels.ChannelListActivity;
import com.ixdario.philipstvapp2.UI.Channels.Utils.ChannelUtils;
import com.ixdario.philipstvapp2.UI.Widget.InputDialog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class Name    ChannelListFragment
 * Display the playable channel list.
 **/
public class ChannelListFragment extends Fragment {

    private static final String TAG = ChannelListFragment.class.getName();
    private static final int MAX_FAVOURITE_LIST_SIZE = 8;
    /**
     * Key for the page index in the fragment arguments; onCreateView reads it back from there.
     */
    private static final String POSITION = "position";

    private View rootView;
    private ChannelListActivity channelListActivity;
    private PTADeviceModel ptaDeviceModel;

    private RecyclerView channelList;
    private ChannelListAdapter channelListAdapter;

    /**
     * Passed once to the adapter in setupChannelList; search and refresh clear and refill this
     * same list and then call notifyDataSetChanged instead of handing the adapter a new list.
     */
    private ArrayList<ChannelItem> channelItems = new ArrayList<>();
    /**
     * Id of the shown list, chosen from the TV's channel id list by position and used for lookups,
     * switching and deleting; null until setupChannelList gets past its model checks.
     */
    private String channelID;

    /**
     * Favourite list names and ids, refilled by prepareChannelList on each long press in a
     * non-editable list; handleItemPopUpSelect pairs them by index, so both come from the same
     * model read.
     */
    private List<String> channelLists;
    private List<String> channelListIds;

    private int position;

    public ChannelListFragment() {

    }

    /**
     * The index is stored both in the field and in the arguments, so a copy the system recreates
     * through the no-argument constructor gets it back in onCreateView.
     */
    public ChannelListFragment(int position) {
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putInt(POSITION, position);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TLog.d(TAG, "onCreateView()");
        // A page the system recreates comes back through the no-argument constructor, with its
        // arguments.
        if (getArguments() != null) {
            position = getArguments().getInt(POSITION);
        }
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        // The host must be a ChannelListActivity, or this cast throws ClassCastException; initView
        // and every handler read the device model through it.
        channelListActivity = (ChannelListActivity) getActivity();

        initView(view);

        return view;
    }

    private void initView(View view) {
        rootView = view;

        // The model is read once here; the tap handler, notifyDataChange and updateDevice read it
        // again later.
        ptaDeviceModel = channelListActivity.getPtaDeviceModel();

        setupChannelList(view);
    }

    private void setupChannelList(View view) {

        // Cleared first so a recreated view does not append the channels a second time to the list
        // kept by this fragment instance.
        channelItems.clear();

        channelList = view.findViewById(R.id.channel_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(channelListActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        channelList.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                channelListActivity, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.channel_item_devider));
        channelList.addItemDecoration(dividerItemDecoration);

        // Without a model or channel ids the page stays empty: no adapter, no search wiring, and
        // channelID stays null.
        if (ptaDeviceModel == null || ptaDeviceModel.getTvChannel() == null ||
                ptaDeviceModel.getTvChannel().getChanelIDList() == null) {
            return;
        }
        // The position given to the constructor, kept in the arguments, picks which channel list
        // this page shows, so it must be a valid index into the TV's channel id list. Without
        // arguments it stays 0, the first list.
        channelID = ptaDeviceModel.getTvChannel().getChanelIDList().get(position);

        // Runs after channelID is set because the search box visibility depends on whether that
        // list is editable; the text watcher only uses the adapter once text changes, after the
        // adapter is created below.
        initChannelSearch();
        if (ptaDeviceModel.getTvChannel().getChannels(channelID) != null) {
            channelItems.addAll(ptaDeviceModel.getTvChannel().getChannels(channelID));
        }

        channelListAdapter = new ChannelListAdapter(channelListActivity, channelItems);
        channelList.setAdapter(channelListAdapter);
        channelListAdapter.registerClickListener(new ChannelListAdapter.ClickListener() {
            @Override
            public void onItemClick(ChannelItem item) {
                // Re-read on every tap so the switch uses whatever model the activity holds now,
                // for example after updateDevice.
                ptaDeviceModel = channelListActivity.getPtaDeviceModel();
                if (ptaDeviceModel.getTvCommonAttribute().isOnline()) {
                    // The preset id and name are joined with a space, so preset 5 named News
                    // becomes "5 News" in the formatted message, which shows for 3000 ms.
                    String message = String.format(getString(R.string.pta_channel_switch), item.getPresetId() + " " + item.getName());
                    channelListActivity.showMessage(message, 3 * 1000);
                    AnalyticsUtils.traceToGA("tv_chs_switch_ch", null, null,item.getName());
                    // Both callbacks are empty, so the outcome of the switch is not reported here.
                    PTASdk.getInstance().switchChannel(ptaDeviceModel.getDeviceID(), channelID, item, new ResultCallback() {
                        @Override
                        public void onSuccess(String message) {

                        }

                        @Override
                        public void onError(String errorCode) {

                        }
                    });
                } else {
                    UIUtils.showOperationFailDialog(channelListActivity, null);
                }
            }

            @Override
            public void onItemLongClick(final ChannelItem channelItem, View view) {
                // A long press does nothing on Linux TVs or when the model reports a negative
                // maximum favourite list count.
                if (ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
                    return;
                }
                if (ptaDeviceModel.getTvChannel().getMaxFavChannelListCount() < 0) {
                    return;
                }
                final List<MenuList.PopupItem> popupItemArrayList = new ArrayList<>();
                final MenuList popupWindowHelper = new MenuList();

                // The menu shows items in the order preparePopupList adds them, and the index the
                // menu returns is used into this same list below.
                preparePopupList(popupItemArrayList);

                popupWindowHelper.getPopupWindowWithIcon(getContext(), popupItemArrayList);

                popupWindowHelper.setOnItemClickListener(new MenuList.IPopupWindowItemClickListener() {
                    @Override
                    public void onItemClick(int itemID) {
                        handleItemPopUpSelect(channelItem, popupItemArrayList.get(itemID));
                        popupWindowHelper.dismiss();
                    }
                });

                // The popup height is set from the number of items.
                popupWindowHelper.setPopupWindowHeigh(channelListActivity, popupItemArrayList.size());
                popupWindowHelper.showAsLongPressDropDown(view);
            }
        });

    }

    private void handleItemPopUpSelect(final ChannelItem channelItem, MenuList.PopupItem popupItem) {
        // Online state is checked when an item is chosen, not when the menu opens.
        if (!ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            ChannelUtils.showTVContextError(channelListActivity);
            return;
        }
        switch (popupItem.getItemType()) {
            case FAV_ITEM:
                // The chosen item is matched back by title: indexOf gives the first match, so
                // duplicate names map to the first list's id. With names [A, B] and ids [x, y],
                // choosing B gives 1 and id y; a title not found gives -1 and nothing is sent.
                int position = channelLists.indexOf(popupItem.getTitle());
                if (position >= 0 && position < channelListIds.size()) {
                    final ArrayList<ChannelItem> items = new ArrayList<>();
                    items.add(channelItem);
                    TLog.d(TAG, "long press add Channel:" + channelItem.getName() + "  to: "
                            + channelLists.get(position));
                    PTASdk.getInstance().addChannelToFavourite(ptaDeviceModel.getDeviceID(),
                            channelListIds.get(position), items, new ResultCallback() {
                        @Override
                        public void onSuccess(String message) {
                            SharedPreferencesUtils.setParam(channelListActivity, "SELECTED_CHANNEL_ID", message);    // Add or move channel to which will be return selected channel list id
                        }

                        @Override
                        public void onError(String errorCode) {

                            // Posted to the UI thread so the dialog is shown from the main thread
                            // whatever thread the callback comes on; other error codes are
                            // ignored.
                            channelListActivity.runOnUiThread(() -> {
                                if (errorCode.equals(APIConst.CHANNEL_TV_CONTEXT_ERROR)) {
                                    ChannelUtils.showTVContextError(channelListActivity);
                                }
                            });
                        }
                    });
                }
                break;
            case DELETE:
                removeChannelItem(channelItem);
                break;
            case NEW_FAV_LIST:
                createNewFavouriteList(channelItem);
                break;
            default:
                break;
        }

    }

    private void initChannelSearch() {
        // Editable lists hide the search box; non-editable lists show it. The listeners below are
        // attached in both cases.
        if (ptaDeviceModel.getTvChannel().isChannelsEditable(channelID)) {
            rootView.findViewById(R.id.channel_search).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.channel_search).setVisibility(View.VISIBLE);
        }
        EditText search = rootView.findViewById(R.id.channel_search_text);
        ImageView searchDel = rootView.findViewById(R.id.search_del);
        // Clearing the text fires onTextChanged with an empty string, which every name contains,
        // so the full list comes back.
        searchDel.setOnClickListener((view) -> {
            search.setText("");
        });
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                channelItems.clear();
                // A model with no channels for this id filters to an empty list.
                if (ptaDeviceModel.getTvChannel().getChannels(channelID) != null) {
                    for (ChannelItem channelItem : ptaDeviceModel.getTvChannel().getChannels(channelID)) {
                        // Names match case-insensitively because both sides are lowercased; preset
                        // ids use a plain contains on the typed text. Typing 1 keeps presets 10
                        // and 21 and any name containing 1.
                        if (channelItem.getName().toLowerCase().contains(s.toString().toLowerCase()) ||
                                channelItem.getPresetId().contains(s)) {
                            channelItems.add(channelItem);
                        }
                    }
                }
                channelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The Done action hides the keyboard and is consumed; other actions return false so
        // default handling runs.
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(search);
                return true;
            }
            return false;
        });
    }

    private void hideKeyboard(EditText view) {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
        if (imm != null) {
            // A view not attached to a window has no token, and then the keyboard is left as it
            // is.
            if (view.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Remove selected channel from channel list
     *
     * @param selectChannelItem
     */
    private void removeChannelItem(ChannelItem selectChannelItem) {
        // Offline TVs get the not-editable alert and no request is sent.
        if (!ptaDeviceModel.getTvCommonAttribute().isOnline()) {
            UIUtils.alertChanelListNotEditable(getActivity());
            return;
        }
        AnalyticsUtils.traceToGA("tv_chs_delete_ch_from_favourites", null, null, null);
        // Deletes from the list this page shows; channelItems is not changed here, so the row
        // stays until the list is refilled.
        PTASdk.getInstance().deleteChannelFromFavourite(ptaDeviceModel.getDeviceID(), channelID,
                selectChannelItem, new ResultCallback() {
                    @Override
                    public void onSuccess(String message) {
                        //do nothing.
                    }

                    @Override
                    public void onError(String errorCode) {

                        channelListActivity.runOnUiThread(() -> {
                            if (errorCode.equals(APIConst.CHANNEL_TV_CONTEXT_ERROR)) {
                                ChannelUtils.showTVContextError(channelListActivity);
                            }
                        });
                    }
                });
    }

    /**
     * Create a new favourite list and add channel to it.
     *
     * @param channelItem
     */
    private void createNewFavouriteList(final ChannelItem channelItem) {
        // OK passes the entered text to handleCreateNewFav unchecked and closes the dialog; Cancel
        // only closes it.
        final InputDialog inputDialog = new InputDialog(channelListActivity);
        inputDialog.setInputTitle(getString(R.string.pta_channel_create_favourites));

        inputDialog.setupOptionHandle(new InputDialog.DialogOptionHandle() {
            @Override
            public void onOkClick(String inputData) {
                handleCreateNewFav(inputData, channelItem);
                inputDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                inputDialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * create new fav list and handle the first item
     *
     * @param favName
     * @param channelItem
     */
    private void handleCreateNewFav(String favName, final ChannelItem channelItem) {
        // Two chained requests: the string passed to the first onSuccess is used as the new list's
        // id when adding the channel; if the second request fails, that is only logged.
        PTASdk.getInstance().addFavourites(ptaDeviceModel.getDeviceID(), favName, new ResultCallback() {
            @Override
            public void onSuccess(String favId) {
                ArrayList<ChannelItem> items = new ArrayList<>();
                items.add(channelItem);
                PTASdk.getInstance().addChannelToFavourite(ptaDeviceModel.getDeviceID(), favId, items, new ResultCallback() {
                    @Override
                    public void onSuccess(String message) {
                        TLog.d(TAG, "create fav with channel success");
                    }

                    @Override
                    public void onError(String errorCode) {
                        TLog.d(TAG, "create fav with channel fail");
                    }
                });
            }

            @Override
            public void onError(String errorCode) {
                // The constant is on the left, so a null error code does not throw.
                if (APIConst.CHANNEL_TV_CONTEXT_ERROR.equals(errorCode)) {
                    channelListActivity.runOnUiThread(() -> ChannelUtils.showTVContextError(channelListActivity));
                }
                TLog.d(TAG, "need to handle add fail");
            }
        });
    }

    /**
     * Prepare drop-down list in long press
     *
     * @param popupItemArrayList
     */
    private void preparePopupList(List<MenuList.PopupItem> popupItemArrayList) {

        // Editable lists offer only Delete; other lists offer a divider, one entry per favourite
        // list, and possibly a new-list entry.
        if (ptaDeviceModel.getTvChannel().isChannelsEditable(channelID)) {
            TLog.d(TAG, "long press on editable channel list: " + channelID);
            MenuList.PopupItem delItem = new MenuList.PopupItem(getContext(), MenuList.CC_POPUP_ITEM.DELETE);
            popupItemArrayList.add(delItem);
        } else {
            TLog.d(TAG, "long press on not editable channel list: " + channelID);
            MenuList.PopupItem dividerItem = new MenuList.PopupItem(getContext(), MenuList.CC_POPUP_ITEM.ADD_TO_DIVIDER);
            popupItemArrayList.add(dividerItem);
            prepareChannelList(popupItemArrayList);
        }
    }

    private void prepareChannelList(List<MenuList.PopupItem> popupItemArrayList) {
        channelLists = ptaDeviceModel.getTvChannel().getFavChannelList();
        channelListIds = ptaDeviceModel.getTvChannel().getFavChannelIDList();

        for (String channelList : channelLists) {
            MenuList.PopupItem item = new MenuList.PopupItem(MenuList.CC_POPUP_ITEM.FAV_ITEM, channelList);
            popupItemArrayList.add(item);
        }
        // The new-list entry appears only while there are fewer lists than the model's maximum:
        // with a maximum of 3, three lists give no entry and two give one.
        if (channelLists.size() < ptaDeviceModel.getTvChannel().getMaxFavChannelListCount()) {
            MenuList.PopupItem item = new MenuList.PopupItem(getContext(), MenuList.CC_POPUP_ITEM.NEW_FAV_LIST);
            popupItemArrayList.add(item);
        }
    }

    /**
     * Refreshes only when the adapter exists and the model has at least one channel for channelID;
     * a null or empty result leaves the previous rows on screen.
     */
    public void notifyDataChange() {
        ptaDeviceModel = channelListActivity.getPtaDeviceModel();
        List<ChannelItem> channels = ptaDeviceModel.getTvChannel().getChannels(channelID);
        if (channelListAdapter != null && channelListActivity != null
                && channels != null && channels.size() > 0) {
            ptaDeviceModel = channelListActivity.getPtaDeviceModel();
            channelItems.clear();
            channelItems.addAll(channels);
            channelListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only swaps the model reference; the rows are not refreshed until notifyDataChange or a
     * search.
     */
    public void updateDevice() {
        ptaDeviceModel = channelListActivity.getPtaDeviceModel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Id of the channel list this page shows (the older launcher stores it when it leaves the
     * channel lists).
     */
    public String GetCurrentID() {
        // Null when the view was never created or the model had no channel ids.
        return channelID;
    }
}
