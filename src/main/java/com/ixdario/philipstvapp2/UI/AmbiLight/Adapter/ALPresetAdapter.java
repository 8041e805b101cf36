/*
 * Shows a list of ambilight presets in a RecyclerView, highlights the chosen row and passes taps
 * to an ItemClickHandler. Each row's look depends on two things: the item's selected and custom
 * flags, and the host activity's selectIndexCustom field. Because of that, the context given to
 * the constructor must be an AmbiLightActivity. Taps reach the handler set by setupClickHandler,
 * and long presses are wired only on custom rows. setItemEnable only affects rows bound after the
 * call, so callers must notify the adapter after changing it.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Adapter;

import android.annotation.SuppressLint;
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
import com.ixdario.philipstvapp2.UI.AmbiLight.AmbiLightActivity;
import com.ixdario.philipstvapp2.UI.AmbiLight.Utils.AmbiLightItem;

import java.util.List;

public class ALPresetAdapter extends RecyclerView.Adapter<ALPresetAdapter.PresetViewHolder> {
    private final Context context;
    /**
     * Defaults to true. When false, each bound row is dimmed to 32% alpha and its view is
     * disabled.
     */
    private boolean enable = true;
    private List<AmbiLightItem> ambiLightItems;
    private ItemClickHandler itemClickHandler;
    /**
     * Holds the caller's list reference, so changes the caller makes to it appear after a notify
     * call.
     */
    public ALPresetAdapter(Context context, List<AmbiLightItem> items){
        this.context = context;
        this.ambiLightItems = items;
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater from = LayoutInflater.from(context);
        View inflate = from.inflate(R.layout.widget_al_preset_item, parent, false);
        return new PresetViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, @SuppressLint("RecyclerView") int position) {
        AmbiLightItem ambiLightItem = ambiLightItems.get(position);
        // The cast throws ClassCastException unless the adapter was built with an
        // AmbiLightActivity as its context.
        AmbiLightActivity ac = (AmbiLightActivity) context;
        // A selected item is highlighted only while no custom entry is chosen, that is, while
        // selectIndexCustom is below zero. Otherwise only the custom row at selectIndexCustom gets
        // the highlight. For example, with selectIndexCustom 5, only row 5 turns blue and bold,
        // and only if it is a custom item.
        if(ambiLightItem.isSelected() && ac.selectIndexCustom<0){
            holder.presetName.setTextColor(context.getColor(R.color.primary_blue));
            holder.presetName.setTypeface(holder.presetName.getTypeface(), Typeface.BOLD);
            holder.selected.setVisibility(View.VISIBLE);
        } else if (ac.selectIndexCustom == position && ambiLightItem.isCustomMode()) {
            holder.presetName.setTextColor(context.getColor(R.color.primary_blue));
            holder.presetName.setTypeface(holder.presetName.getTypeface(), Typeface.BOLD);
            holder.selected.setVisibility(View.VISIBLE);
        }
        else{
            holder.presetName.setTextColor(context.getColor(R.color.title_color));
            holder.presetName.setTypeface(Typeface.create("neuefrutigerworld_book", Typeface.NORMAL));
            holder.selected.setVisibility(View.INVISIBLE);
        }
        holder.presetName.setText(ambiLightItem.getPresetName());
        if(!enable){
            holder.presetName.setAlpha(0.32f);
        }
        else{
            holder.presetName.setAlpha(1f);
        }
        holder.itemView.setEnabled(enable);
        // The listener captures the position at bind time and hands that index to the handler.
        holder.itemView.setOnClickListener((v)->{
            if(itemClickHandler!=null){
                itemClickHandler.onItemClick(position);
            }
        });
        if(ambiLightItem.isCustomMode()){
            holder.itemView.setOnLongClickListener((v)->{
                if(itemClickHandler!=null){
                    itemClickHandler.onItemLongClick(position, holder.itemView);
                }
                // Returning true consumes the long press, so no click follows on release.
                return true;
            });
        }
        else{
            // Clearing the listener stops a holder recycled from a custom row from keeping its
            // long-press action.
            holder.itemView.setOnLongClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        return ambiLightItems.size();
    }
    /**
     * Caches the name text and the selection marker so binding does not search the row's views
     * each time.
     */
    public class PresetViewHolder extends RecyclerView.ViewHolder {
        TextView presetName;
        ImageView selected;
        public PresetViewHolder(@NonNull View itemView) {
            super(itemView);
            presetName = itemView.findViewById(R.id.al_preset_name);
            selected = itemView.findViewById(R.id.al_preset_select);
        }
    }

    public interface ItemClickHandler{
        void onItemClick(int position);
        /**
         * Gets the pressed row view so the receiver can anchor a popup to it.
         */
        void onItemLongClick(int position, View anchor);
    }

    public void setupClickHandler(ItemClickHandler handler){
        this.itemClickHandler = handler;
    }

    public void setItemEnable(boolean enable) {
        this.enable = enable;
    }
}
