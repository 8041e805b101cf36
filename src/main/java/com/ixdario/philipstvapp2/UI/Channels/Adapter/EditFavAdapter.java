/*
 * Lists channels wrapped in EditChannelItem with a checked or unchecked mark, and toggles an
 * item's selected flag when its row is tapped. The selection lives in the wrapper objects of the
 * caller's list, so the caller reads the choices from that same list. After each toggle every row
 * is rebound and the registered ClickListener, if any, is notified with no arguments.
 */
package com.ixdario.philipstvapp2.UI.Channels.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.UI.Channels.Utils.EditChannelItem;

import java.util.ArrayList;

/**
 * EditFavAdapter is Edit favorite list adapter
 */
public class EditFavAdapter extends RecyclerView.Adapter<EditFavAdapter.ItemViewHolder> {
    private static final String TAG = EditFavAdapter.class.getName();
    private ArrayList<EditChannelItem> channelItems;
    private Context context;
    private ClickListener clickListener;

    public EditFavAdapter(Context context, ArrayList<EditChannelItem> channelItems) {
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
        // Reuses the plain channel row layout: the wrapped ChannelItem supplies the texts and the
        // wrapper supplies the selection state.
        ChannelItem channelItem = channelItems.get(position).getChannelItem();
        holder.channelName.setText(channelItem.getName());
        holder.channelPreset.setText(channelItem.getPresetId());
        boolean isChecked = channelItems.get(position).isSelected();
        // Both image and background are set in each branch because rows are recycled; clearing the
        // background in the unchecked branch removes the mark left by a checked item bound
        // earlier.
        if (isChecked) {
            holder.selectIcon.setImageResource(R.mipmap.checked);
            holder.selectIcon.setBackground(context.getDrawable(R.drawable.checked));
        } else {
            holder.selectIcon.setImageDrawable(context.getDrawable(R.drawable.unchecked));
            holder.selectIcon.setBackground(null);
        }
        // The handler captures position and isChecked from this bind, and the full rebind that
        // follows refreshes them. Example: tapping an unchecked row marks it selected and redraws
        // it checked, and a second tap clears it.
        holder.itemView.setOnClickListener(v -> {
            channelItems.get(position).setSelected(!isChecked);
            notifyDataSetChanged();
            if (clickListener != null) {
                // Called after the flag is updated and the rebind requested, so the listener sees
                // the new selection.
                clickListener.onItemClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return channelItems.size();
    }

    public interface ClickListener {
        void onItemClick();
    }

    public void registerClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView channelPreset;
        TextView channelName;
        ImageView selectIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            channelPreset = itemView.findViewById(R.id.channel_preset_id);
            channelName = itemView.findViewById(R.id.channel_name);
            selectIcon = itemView.findViewById(R.id.item_selected);
        }
    }
}
