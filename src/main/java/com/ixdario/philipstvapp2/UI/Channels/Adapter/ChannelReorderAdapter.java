/*
 * Shows channel items with their name, preset id and 1-based place in the list, and lets an
 * ItemTouchHelperCallback drag them into a new order. On each move, onItemMove swaps the two
 * entries in the caller's list and animates that row. onItemMoved then tells the registered
 * callback and rebinds every row so the shown indices match the new order. Because the list is the
 * caller's own instance, the reordered contents are what the caller reads afterwards.
 */
package com.ixdario.philipstvapp2.UI.Channels.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.UI.Channels.Utils.ItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ChannelReorderAdapter is reorder channel item adapter
 */
public class ChannelReorderAdapter extends RecyclerView.Adapter<ChannelReorderAdapter.ItemViewHolder> implements ItemTouchHelperCallback.ItemTouchHelperAdapter{
    private static final String TAG = ChannelReorderAdapter.class.getName();
    /**
     * Same list object the caller passed in; swaps here change the caller's list directly.
     */
    private ArrayList<ChannelItem> channelItems;
    private Context context;
    private OnChannelMoveCallBack onChannelMoveCallBack;

    public ChannelReorderAdapter(Context context, ArrayList<ChannelItem> channelItems) {
        this.context = context;
        this.channelItems = channelItems;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.widget_channel_reorder_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ChannelItem channelItem = channelItems.get(position);
        holder.channelName.setText(channelItem.getName());
        holder.channelPreset.setText(channelItem.getPresetId());
        // Shows position plus one, so the first row reads 1. Because the label depends on
        // position, a full rebind is needed after rows move.
        holder.channelIndex.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        return channelItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A swap keeps the list size unchanged. When called with adjacent positions, repeated
        // swaps walk an item step by step, e.g. moving from 0 to 2 as swaps (0,1) then (1,2).
        Collections.swap(channelItems, fromPosition, toPosition);
        // notifyItemMoved animates the moved row without rebinding the others, so index labels
        // stay stale until onItemMoved.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (onChannelMoveCallBack != null) {
            onChannelMoveCallBack.onItemMove();
        }
        // Rebinds all rows so every index label matches the new order.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public interface OnChannelMoveCallBack {
        void onItemMove();
    }

    /**
     * Stores the single callback told about moves; a later call replaces it, and null turns
     * notifications off.
     */
    public void registerCreationSelected(OnChannelMoveCallBack onChannelMoveCallBack) {
        this.onChannelMoveCallBack = onChannelMoveCallBack;
    }
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView channelPreset;
        TextView channelName;
        TextView channelIndex;


        ItemViewHolder(View itemView) {
            super(itemView);
            channelPreset = itemView.findViewById(R.id.reorder_channel_preset_id);
            channelName = itemView.findViewById(R.id.reorder_channel_name);
            channelIndex = itemView.findViewById(R.id.reorder_preset_id);
        }
    }
}
