/*
 * Fills a grid of channel tiles for one channel list by asking the selected device's TV data
 * manager for the item at each position. getCount, getItem and getView each look up the data
 * manager again through getTvDataManager, so a missing engine, device or manager gives an empty
 * grid rather than an error. getView inflates a tile only when no recycled view is offered, keeps
 * its icon, preset and name views in a GridViewHolder tag, and refills those views on every call.
 */
package com.ixdario.philipstvapp2.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.widgets.IAspectRatioView;

class GridViewAdapter extends BaseAdapter {

    private final AppEngine mAppEngine;
    /**
     * Passed with every data-manager query, so one adapter shows exactly one channel list.
     */
    private final String mCurrentListId;
    private final IChannelItemEvents mCallBack;

    public interface IChannelItemEvents{
        void onChannelWatchClick(ChannelItem channelItem);
    }

    public GridViewAdapter(AppEngine appEngine, String currentListId, IChannelItemEvents callBack) {
        mAppEngine = appEngine;
        mCallBack = callBack;
        mCurrentListId = currentListId;
    }

    @Override
    public int getCount() {
        TvDataManager dataManager = getTvDataManager();
        if (dataManager != null) {
            // When no data manager is reachable the count is 0, so the grid never asks getView for
            // positions it cannot fill.
            return dataManager.getChannelItemCount(mCurrentListId);
        }
        else{
            return 0;
        }
    }

    @Override
    public Object getItem(final int position) {
        TvDataManager dataManager = getTvDataManager();
        if(dataManager != null){
            // Uses the same list id and false flag as getView, so both look up the same item for a
            // position.
            return dataManager.getChannelItem(mCurrentListId, position, false);
        }
        else{

            return null;
        }
    }

    @Override
    public long getItemId(final int position) {
        // Every position reports id 0, so item ids cannot tell tiles apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        IAspectRatioView aspectRatioView;

        // Only a fresh tile is inflated and tagged; a recycled convertView already carries the
        // holder set by an earlier call, which the getTag cast below depends on.
        if (convertView == null) {
            // The cast requires the root of the channel_item layout to implement IAspectRatioView,
            // otherwise inflation ends in a ClassCastException.
            aspectRatioView = (IAspectRatioView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_item, parent, false);

            ImageView imageView = (ImageView) ((View)aspectRatioView).findViewById(R.id.channel_icon);
            TextView channelPreset = (TextView) ((View)aspectRatioView).findViewById(R.id.channel_preset);
            TextView channelIconNameView = (TextView) ((View)aspectRatioView).findViewById(R.id.channel_icon_name);
            convertView = (View)aspectRatioView;
            convertView.setTag(new GridViewHolder(imageView, channelPreset, channelIconNameView));

        }

        GridViewHolder holder = (GridViewHolder)convertView.getTag();
        ImageView imageView = holder.getChannelIconView();
        TextView channelPreset = holder.getChannelPresetView();
        TextView channelIconName = holder.getChannelLogoNameView();

        // Clears the icon first so a recycled tile does not keep the previous channel's logo.
        imageView.setImageBitmap(null);

        // get Channel from location
        TvDataManager dataManager = getTvDataManager();
        // The manager is fetched again here because the selected device can change between calls;
        // a null manager is handled like a missing item.
        ChannelItem channelItem = dataManager != null ? dataManager.getChannelItem(mCurrentListId, position, false) : null;

        if(channelItem != null) {

            channelPreset.setText(String.valueOf(channelItem.getPresetId()));

            // Dimentions for the icon
            int dimenWidth = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_width);
            int dimenHeight = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.gridview_channel_logo_height);

            // A null name is shown as empty text, so a recycled tile never keeps the previous
            // channel's name.
            if (channelItem.getName() != null) {
                channelIconName.setText(channelItem.getName());
            } else {
                channelIconName.setText("");
            }

        } else {
            // A missing item blanks the preset and name so a recycled view does not show the old ones.
            channelPreset.setText("");
            channelIconName.setText("");
        }

        return convertView;
    }

    /**
     * Walks engine, then selected device, then its TV_DATA_MANAGER service; a null at any step
     * yields null, and the cast assumes that service is a TvDataManager.
     */
    public TvDataManager getTvDataManager(){
        if (mAppEngine != null) {
            AppDevice selectedDevice = mAppEngine.getSelectedDevice();
            if (selectedDevice != null) {
                return (TvDataManager) selectedDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
            }
        }
        return null;
    }

    /**
     * Holds the three child views of one tile so getView can refill them without searching the
     * view tree on each reuse.
     */
    private static final class GridViewHolder {
        private final ImageView mChannelIconView;
        private final TextView mChannelPresetView;
        private final TextView mChannelIconNameView;

        public GridViewHolder(ImageView channelIconView, TextView channelPresetView, TextView channelIconNameView) {
            mChannelIconView = channelIconView;
            mChannelPresetView = channelPresetView;
            mChannelIconNameView = channelIconNameView;
        }

        public ImageView getChannelIconView() {
            return mChannelIconView;
        }

        public TextView getChannelPresetView() {
            return mChannelPresetView;
        }

        public TextView getChannelLogoNameView() {
            return mChannelIconNameView;
        }
    }
}
