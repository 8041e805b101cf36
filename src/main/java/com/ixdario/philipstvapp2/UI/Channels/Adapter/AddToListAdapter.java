/*
 * Feeds a popup list of channel-list names, one row per string, and marks with a plus icon the
 * rows that fall after the device's existing favorite lists but within its maximum favorite-list
 * count. The device model is read on every bind, so the icon follows the favorite-list size at the
 * moment the row is drawn.
 */
package com.ixdario.philipstvapp2.UI.Channels.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;

import java.util.List;

/**
 * AddToListAdapter is list popup adapter
 */
public class AddToListAdapter extends BaseAdapter {
    private List<String> channelLists;
    private Context context;
    private PTADeviceModel ptaDeviceModel;

    public AddToListAdapter(List<String> channels, Context context, PTADeviceModel ptaDeviceModel) {
        this.channelLists = channels;
        this.context = context;
        this.ptaDeviceModel = ptaDeviceModel;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the popup shows nothing rather than indexing
        // into it.
        return channelLists == null ? 0 :channelLists.size();
    }

    @Override
    public Object getItem(int position) {
        return channelLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_add_to_item, parent, false);
            ImageView layoutIcon = convertView.findViewById(R.id.fav_icon);
            // The layout's own icon is stored in the view's tag when the row is first inflated, so
            // a recycled row that earlier showed the plus icon can be put back to it.
            layoutIcon.setTag(layoutIcon.getDrawable());
        }
        ImageView favIcon = convertView.findViewById(R.id.fav_icon);
        TextView favName = convertView.findViewById(R.id.fav_name);
        favName.setText(channelLists.get(position));
        // positions past the existing fav lists but within the max fav list count show the add icon
        if (position > ptaDeviceModel.getTvChannel().getFavChannelList().size() - 1
                && position <= ptaDeviceModel.getTvChannel().getMaxFavChannelListCount() - 1) {
            favIcon.setImageResource(R.mipmap.plus);
        } else {
            // Restores the icon saved at inflation. Example: with 2 favorite lists and a maximum
            // of 4, positions 2 and 3 get the plus icon, while positions 0, 1 and 4 keep the
            // original.
            favIcon.setImageDrawable((Drawable) favIcon.getTag());
        }

        return convertView;
    }
}
