/*
 * Shows a list of AuroraItem entries in a RecyclerView, one row per item with its name, and marks
 * selected items with bold blue text and a visible selection image. The adapter keeps the list
 * reference it was given, so the owner changes that list and calls notifyDataSetChanged to refresh
 * it. Row clicks go by position to the handler set through setupClickHandler.
 */
package com.ixdario.philipstvapp2.UI.Aurora.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.Aurora.Utils.AuroraItem;

import java.util.List;

public class AuroraItemAdapter extends RecyclerView.Adapter<AuroraItemAdapter.PresetViewHolder> {
    private final Context context;
    /**
     * Holds the caller's list itself rather than a copy, so changes the owner makes show up after
     * a notify call.
     */
    private List<AuroraItem> auroraItems;

    /**
     * Stays null until setupClickHandler is called, and rows clicked before then do nothing.
     */
    private ItemClickHandler itemClickHandler;

    public AuroraItemAdapter(Context context, List<AuroraItem> auroraItems) {
        this.context = context;
        this.auroraItems = auroraItems;
    }

    /**
     * onCreateViewHolder
     * Inflates the preset item layout and wraps it in a PresetViewHolder.
     * @param parent ViewGroup
     * @param viewType
     * @return PresetViewHolder
     */
    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_al_preset_item, parent, false);
        return new PresetViewHolder(view);
    }

    /**
     * onBindViewHolder
     * Shows the item name, highlights the selected item and sets the click listener.
     * @param holder PresetViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
        AuroraItem auroraItem =  auroraItems.get(position);
        // Both branches set the color, the typeface and the image visibility, because a recycled
        // holder keeps whatever the previous row set on it.
        if (auroraItem.isSelected()) {
            holder.presetName.setTextColor(context.getColor(R.color.primary_blue));
            holder.presetName.setTypeface(Typeface.create("neuefrutigerworld_book", Typeface.BOLD));
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.presetName.setTextColor(context.getColor(R.color.title_color));
            holder.presetName.setTypeface(Typeface.create("neuefrutigerworld_book", Typeface.NORMAL));
            // INVISIBLE keeps the image's layout space, so the name does not shift when the
            // selection moves.
            holder.selected.setVisibility(View.INVISIBLE);
        }
        holder.presetName.setText(auroraItem.getItemName());

        // The listener captures the position at bind time, which is the index the handler gets.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickHandler != null) {
                itemClickHandler.onItemClick(position);
            }
        });
    }

    /**
     * getItemCount
     * Simply return the size of your dataset (invoked by the layout manager).
     * @return int
     */
    @Override
    public int getItemCount() {
        return auroraItems.size();
    }

    public void setupClickHandler(ItemClickHandler clickHandler) {
        this.itemClickHandler = clickHandler;
    }

    /**
     * Looks up the name text and the selection image once for each inflated row.
     */
    public class PresetViewHolder extends RecyclerView.ViewHolder {
        TextView presetName;
        ImageView selected;

        public PresetViewHolder(View itemView) {
            super(itemView);
            presetName = itemView.findViewById(R.id.al_preset_name);
            selected = itemView.findViewById(R.id.al_preset_select);

        }
    }

    /**
     * Implemented by the owner to react to a tapped row by its adapter position.
     */
    public interface ItemClickHandler {
        void onItemClick(int position);
    }
}
