/*
 * Binds channel items to rows showing name and preset id, and forwards taps and long presses to
 * one registered ClickListener. Each click handler reads the listener field only when the click
 * happens, so rows bound before registration still report clicks afterwards, and clicks with no
 * listener do nothing.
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
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;

/**
 * ChannelListAdapter is channel list item adapter
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ItemViewHolder> {
    private static final String TAG = ChannelListAdapter.class.getName();
    /**
     * Held by reference as passed in; the owner's changes to this list appear once the adapter is
     * notified.
     */
    private ArrayList<ChannelItem> channelItems;
    private Context context;
    private ClickListener clickListener;

    public ChannelListAdapter(Context context, ArrayList<ChannelItem> channelItems) {
        this.context = context;
        this.channelItems = channelItems;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.widget_channel_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ChannelItem channelItem = channelItems.get(position);
        holder.channelName.setText(channelItem.getName());
        holder.channelPreset.setText(channelItem.getPresetId());
        // Captures the bound item rather than the position, so a click reports the channel that
        // was shown when the row was last bound.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(channelItem);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (clickListener != null) {
                TLog.d(TAG, "long click");
                clickListener.onItemLongClick(channelItem, holder.itemView);
            }
            // Returning true consumes the long press, so a normal click is not fired after it;
            // this holds even when no listener is registered.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return channelItems.size();
    }

    /**
     * onItemLongClick also receives the row view that was pressed, alongside the channel.
     */
    public interface ClickListener {
        void onItemClick(ChannelItem item);
        void onItemLongClick(ChannelItem item, View itemView);
    }

    public void registerClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView channelPreset;
        TextView channelName;

        ItemViewHolder(View itemView) {
            super(itemView);
            channelPreset = itemView.findViewById(R.id.channel_preset_id);
            channelName = itemView.findViewById(R.id.channel_name);
        }
    }
}
