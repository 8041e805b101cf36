/*
 * Screen that lets the user drag the channels of one channel list into a new order and send that
 * order to the TV. onCreate sets the layout, then initData looks up the device model and channel
 * list from the DEVICE_ID and CHANNEL_ID extras and wires the reorder adapter and drag helper.
 * Only after that does initView build the top bar, which reads that model. Dragging rearranges the
 * fetched list in place; Save sends it through PTASdk and leaves the screen on success, while
 * Cancel goes back without calling the SDK.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.APIConst;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Channels.Adapter.ChannelReorderAdapter;
import com.ixdario.philipstvapp2.UI.Channels.Utils.ChannelUtils;
import com.ixdario.philipstvapp2.UI.Channels.Utils.ItemTouchHelperCallback;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ChannelReorderActivity is reorder channel page
 */
public class ChannelReorderActivity extends BaseActivity {
    private static final String TAG = ChannelReorderActivity.class.getName();
    /**
     * Lets lambdas and the anonymous callback refer to this activity without a qualified this.
     */
    private final Activity activity = this;
    private PTADeviceModel ptaDeviceModel;
    private String channelID;
    /**
     * The same instance is given to the adapter, which reorders it, and later to reorderChannels,
     * so what is sent is the dragged order.
     */
    private ArrayList<ChannelItem> channelItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_reoder);
        // initData must run first, because initTopbar reads ptaDeviceModel, which initData sets.
        initData();
        initView();
    }

    private void initView() {
        initTopbar();
        TextView reorderSave = findViewById(R.id.reorder_save);
        reorderSave.setOnClickListener(v -> handleReorderChannels());
        TextView reorderCancel = findViewById(R.id.reorder_cancel);
        reorderCancel.setOnClickListener(v -> activity.onBackPressed());
    }

    private void initTopbar() {
        TopBar topBar = findViewById(R.id.reoder_title);
        topBar.setTitleText(getString(R.string.pta_channel_label));
        topBar.showBack();
        topBar.showRemoteControl();
        // The more-options button is shown only for TVs that are not Linux TVs; its only menu
        // entry is text search.
        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            topBar.showOption();
        }
        topBar.registerMoreClick(this::handleMoreClick);
        topBar.registerRemoteClick(v -> {
            UIUtils.enterRemoteControl(getIntent().getStringExtra("DEVICE_ID"), true, this);
        });
    }

    /**
     * Builds a popup menu anchored to the pressed view; for a Linux TV the item list stays empty.
     */
    private void handleMoreClick(View view) {
        List<MenuList.PopupItem> popupItems = new ArrayList<>();

        MenuList menuList = new MenuList();
        if (!ptaDeviceModel.getTvCommonAttribute().isLinuxTV()) {
            popupItems.add(new MenuList.PopupItem(this, MenuList.CC_POPUP_ITEM.TEXT_SEARCH));
        }

        menuList.getPopupWindowWithIcon(this, popupItems);
        menuList.setOnItemClickListener(position -> {
            // The clicked index maps back into popupItems, so the menu order must match that list.
            MenuList.PopupItem popupItem = popupItems.get(position);
            handleOptionSelected(popupItem.getItemType());
            menuList.dismiss();
        });
        menuList.showAsDropDownWithOffset(view);
    }

    private void handleOptionSelected(MenuList.CC_POPUP_ITEM itemType) {
        if (itemType == MenuList.CC_POPUP_ITEM.TEXT_SEARCH) {
            // enter text search page
            UIUtils.enterTextSearch(getIntent().getStringExtra("DEVICE_ID"),true, this);
            AnalyticsUtils.traceToGA(itemType.getTraceEvent(), null, null, null);
        }
    }
    private void initData() {
        RecyclerView channelRv = findViewById(R.id.reorder_channels);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        channelRv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.channel_item_devider));
        channelRv.addItemDecoration(dividerItemDecoration);

        // Device and channel list both come from the launching intent's DEVICE_ID and CHANNEL_ID
        // extras.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));
        channelID = getIntent().getStringExtra("CHANNEL_ID");
        channelItems = ptaDeviceModel.getTvChannel().getChannels(channelID);

        ChannelReorderAdapter channelReorderAdapter = new ChannelReorderAdapter(this, channelItems);
        channelRv.setAdapter(channelReorderAdapter);

        // The callback is given the adapter, whose ItemTouchHelperAdapter methods carry out each
        // move on the list.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(channelReorderAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(channelRv);
    }

    private void handleReorderChannels() {
        AnalyticsUtils.traceToGA("tv_chs_reordered_chs", null, null, null);
        // Sends the current in-memory order; both result callbacks switch to the UI thread before
        // touching the activity.
        PTASdk.getInstance().reorderChannels(ptaDeviceModel.getDeviceID(), channelID, channelItems, new ResultCallback() {
            @Override
            public void onSuccess(String succMsg) {
                // Going back on success closes this screen.
                runOnUiThread(() -> activity.onBackPressed());
            }

            @Override
            public void onError(String errMsg) {
                // "201" is the TV context error code
                if (errMsg.equals(APIConst.CHANNEL_TV_CONTEXT_ERROR)) {
                    // Only the TV context error shows a message; any other error leaves the screen
                    // as it is.
                    runOnUiThread(() -> ChannelUtils.showTVContextError(activity));
                }
            }
        });
    }
}
