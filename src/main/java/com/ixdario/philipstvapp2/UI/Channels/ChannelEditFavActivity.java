/*
 * Builds a tickable copy of one channel list, keeps the select-all control and the add button in
 * step with the ticks, and opens a dialog on the add button to pick a favourite list. Choosing an
 * existing list adds the ticked channels straight away; choosing a new name first creates that
 * list and then adds the channels to the id it returns. Success closes the screen, and failures go
 * to one handler that reacts only to the TV context error.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Channels.Adapter.EditFavAdapter;
import com.ixdario.philipstvapp2.UI.Channels.Utils.AddToBottomDialog;
import com.ixdario.philipstvapp2.UI.Channels.Utils.ChannelUtils;
import com.ixdario.philipstvapp2.UI.Channels.Utils.EditChannelItem;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * Lets the user tick channels of the list named by the "CHANNEL_ID" extra and add them to a
 * favourite list of the TV named by "DEVICE_ID", or to a new favourite list.
 */
public class ChannelEditFavActivity extends BaseActivity {
    private final static String TAG = ChannelEditFavActivity.class.getName();
    /**
     * Lets the anonymous callbacks reach the activity, where this would name the callback object
     * instead.
     */
    private final Activity activity = this;

    private PTADeviceModel ptaDeviceModel;
    /**
     * One wrapper per channel carrying its tick; the adapter gets this same list, so tick changes
     * made here show after notifyDataSetChanged.
     */
    private final ArrayList<EditChannelItem> channelItems = new ArrayList<>();
    private EditFavAdapter editFavAdapter;
    private ImageView selectAllImage;
    private TextView selectAllText;
    private TextView addTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_edit_fav);
        // Precondition: the SDK must hold a model for this device id, since the model is
        // dereferenced directly below without a null check.
        ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(getIntent().getStringExtra("DEVICE_ID"));

        TopBar topBar = findViewById(R.id.channel_topbar);
        topBar.setTitleText(getString(R.string.pta_channel_select_channels));
        topBar.showBack();

        ArrayList<ChannelItem> channels = ptaDeviceModel.getTvChannel().getChannels(getIntent().getStringExtra("CHANNEL_ID"));
        // A null list leaves the screen empty, so isAllSelected stays false and the add button
        // stays disabled.
        if (channels != null) {
            for (ChannelItem channel : channels) {
                EditChannelItem item = new EditChannelItem();
                item.setChannelItem(channel);
                channelItems.add(item);
            }
        }

        RecyclerView channelList = findViewById(R.id.edit_channel);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        channelList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.channel_item_devider));
        channelList.addItemDecoration(dividerItemDecoration);
        editFavAdapter = new EditFavAdapter(this, channelItems);
        // A tick in the adapter calls back here so the select-all control and the add button
        // follow every single change.
        editFavAdapter.registerClickListener(this::updateSelectState);
        channelList.setAdapter(editFavAdapter);

        selectAllImage = findViewById(R.id.selected_image);
        selectAllText = findViewById(R.id.select_all);
        findViewById(R.id.select_all_layout).setOnClickListener(v -> {
            // Ticks every channel, or clears them all when every channel is already ticked.
            boolean select = !isAllSelected();
            for (EditChannelItem item : channelItems) {
                item.setSelected(select);
            }
            // The whole list is redrawn because every row's tick may have changed.
            editFavAdapter.notifyDataSetChanged();
            updateSelectState();
        });

        addTo = findViewById(R.id.add_to);
        addTo.setOnClickListener(v -> showAddToDialog());
        // Run once so the controls match the ticks the items start with before the user touches
        // anything.
        updateSelectState();
    }

    private boolean isAllSelected() {
        // The empty check keeps an empty list from counting as all ticked. For example 3 of 3
        // ticked gives true, 2 of 3 gives false, and 0 channels gives false even though 0 equals
        // 0.
        return !channelItems.isEmpty() && getSelectedChannels().size() == channelItems.size();
    }

    /**
     * Rebuilt from the ticks on each call, in list order, as a new list that callers can keep.
     */
    private ArrayList<ChannelItem> getSelectedChannels() {
        ArrayList<ChannelItem> selected = new ArrayList<>();
        for (EditChannelItem item : channelItems) {
            if (item.isSelected()) {
                selected.add(item.getChannelItem());
            }
        }
        return selected;
    }

    private void updateSelectState() {
        boolean allSelected = isAllSelected();
        selectAllImage.setImageResource(allSelected ? R.mipmap.checked : R.drawable.unchecked);
        selectAllText.setText(allSelected ? R.string.pta_button_deselect_all : R.string.pta_button_select_all);
        boolean anySelected = !getSelectedChannels().isEmpty();
        addTo.setEnabled(anySelected);
        // Dimmed as well as disabled: alpha is 0.32 with nothing ticked and 1 once at least one
        // channel is ticked.
        addTo.setAlpha(anySelected ? 1f : 0.32f);
    }

    private void showAddToDialog() {
        AnalyticsUtils.traceToGA("tv_chs_add_to", null, null, null);
        // Taken once when the dialog opens, so both dialog paths add the channels that were ticked
        // at that moment, even if the ticks change later.
        final ArrayList<ChannelItem> selected = getSelectedChannels();
        AddToBottomDialog addToBottomDialog = new AddToBottomDialog(this, ptaDeviceModel);
        addToBottomDialog.registerListener(new AddToBottomDialog.AddToFavListListener() {
            @Override
            public void addToFav(String channelID) {
                addChannelsToFavourite(channelID, selected);
            }

            @Override
            public void createNewFav(String newFavName) {
                // The list is created first and only its returned id is used to add the channels,
                // so a failed creation adds nothing and goes straight to handleError.
                PTASdk.getInstance().addFavourites(ptaDeviceModel.getDeviceID(), newFavName, new ResultCallback() {
                    @Override
                    public void onSuccess(String favId) {
                        // The new favourite list's id comes back here, as in ChannelListFragment.
                        addChannelsToFavourite(favId, selected);
                    }

                    @Override
                    public void onError(String errorCode) {
                        handleError(errorCode);
                    }
                });
            }
        });
        addToBottomDialog.show();
    }

    private void addChannelsToFavourite(String favId, ArrayList<ChannelItem> selected) {
        PTASdk.getInstance().addChannelToFavourite(ptaDeviceModel.getDeviceID(), favId, selected, new ResultCallback() {
            @Override
            public void onSuccess(String message) {
                TLog.d(TAG, "channels added to " + message);
                // The callback may arrive off the main thread, so finish is posted to it.
                runOnUiThread(activity::finish);
            }

            @Override
            public void onError(String errorCode) {
                handleError(errorCode);
            }
        });
    }

    /**
     * Shared by the creation step and the adding step; the screen stays open after an error, so
     * the user can try again.
     */
    private void handleError(String errorCode) {
        // "201" is the TV context error code; other errors are only logged.
        runOnUiThread(() -> {
            if (APIConst.CHANNEL_TV_CONTEXT_ERROR.equals(errorCode)) {
                ChannelUtils.showTVContextError(activity);
            }
            TLog.d(TAG, "add to favourite fail " + errorCode);
        });
    }
}
