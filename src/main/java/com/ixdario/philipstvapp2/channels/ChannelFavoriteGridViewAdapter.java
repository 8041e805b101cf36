/*
 * Supplies grid cells for marking channels as favourites. It does not cache the channel list: each
 * call fetches it again from the TvDataManager under the list type fixed at construction. Cells
 * are recycled through a ViewHolder stored in the view's tag. A channel's checkbox shows as
 * selected when the fragment's current selection map contains that channel's ccId.
 */
package com.ixdario.philipstvapp2.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

public class ChannelFavoriteGridViewAdapter extends BaseAdapter
{
    // Variables
    private TvDataManager mTvDataManager = null;

    /**
     * Key passed to getChannelList on every call; it stays fixed for the adapter's life.
     */
    private final String mCurrentListType;

    private MarkFavouriteFragment mFragment;

    private static class ViewHolder {
        private ImageView mSelector = null;

        private ImageView mChannelIcon = null;

        private TextView mChannelPreset = null;

        private TextView mChannelName = null;
    }

    ChannelFavoriteGridViewAdapter(TvDataManager tvDataManager, MarkFavouriteFragment fragment, String currTypeList) {
        super();
        mFragment = fragment;
        mTvDataManager = tvDataManager;
        mCurrentListType = currTypeList;
        TLog.d("view grid: mCurrentListType", currTypeList+"dm:"+tvDataManager);
    }

    /**
     * Returns 0 when there is no data manager or the manager returns no list for this type.
     */
    @Override
    public int getCount()
        {
        int ret = 0;
        if (mTvDataManager != null) {
            List<?> chList = mTvDataManager.getChannelList(mCurrentListType);
            if (chList != null) {
                TLog.d("view grid: chList.size()", chList.size()+"");
                ret = chList.size();
            }
        }
        return ret;
    }

    /**
     * Assumes getChannelList returns a non-null list and that position is within it, as getCount
     * reports.
     */
    @Override
    public Object getItem(int position)
    {
        if (mTvDataManager != null) {
            return mTvDataManager.getChannelList(mCurrentListType).get(position);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns 0 for every position, so item ids do not tell items apart.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast assumes any recycled view passed in was inflated by this adapter from the same
        // RelativeLayout-rooted layout.
        RelativeLayout layout = (RelativeLayout) convertView;

        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false; the grid attaches the returned cell itself.
            layout = (RelativeLayout) inflater.inflate(R.layout.channel_favourite_item, parent, false);

            ImageView channelIcon = (ImageView)layout.findViewById(R.id.channel_icon);

            TextView channelPreset = (TextView)layout.findViewById(R.id.channel_preset);

            TextView channelName = (TextView)layout.findViewById(R.id.channel_icon_name);

            ImageView selector = (ImageView) layout.findViewById(R.id.select_indicator);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mChannelIcon = channelIcon;
            viewHolder.mChannelPreset = channelPreset;
            viewHolder.mChannelName = channelName;
            viewHolder.mSelector = selector;

            layout.setTag(viewHolder);
        }

        // Every field is cleared first so a recycled cell never shows the previous channel's data.
        // The channel icon stays cleared for non-null channels.
        ViewHolder viewHolder = (ViewHolder) layout.getTag();
        AppUtils.setBackground(viewHolder.mChannelIcon, null);
        viewHolder.mChannelIcon.setImageDrawable(null);
        viewHolder.mChannelPreset.setText("");
        viewHolder.mChannelName.setText("");

        if (mTvDataManager != null) {
            TLog.d("channel grid view ", "mCurrentListType"+mCurrentListType);
            // The list is fetched again here rather than reused from getCount or getItem.
            ChannelItem ci = mTvDataManager.getChannelList(mCurrentListType).get(position);

            if (ci != null) {
                // Selection state comes from the fragment's current map, keyed by ccId; with no
                // map, every cell shows the unchecked box.
                if ((mFragment.getCurrentList() != null) && (mFragment.getCurrentList().containsKey(ci.getCcId()))) {
                    viewHolder.mSelector.setSelected(true);
                    viewHolder.mSelector.setImageDrawable(AppUtils.getDrawable(mFragment.getActivity().getResources(), R.mipmap.pta_checkbox_sel));
                } else {
                    viewHolder.mSelector.setSelected(false);
                    viewHolder.mSelector.setImageDrawable(AppUtils.getDrawable(mFragment.getActivity().getResources(), R.mipmap.pta_checkbox_nor));
                }
                viewHolder.mChannelPreset.setText(String.valueOf(ci.getPresetId()));
                viewHolder.mChannelName.setText(ci.getName());
            } else {
                viewHolder.mChannelPreset.setText("");
                viewHolder.mSelector.setSelected(false);
                viewHolder.mSelector.setImageDrawable(AppUtils.getDrawable(mFragment.getActivity().getResources(), R.mipmap.pta_checkbox_nor));
                viewHolder.mChannelIcon.setImageResource(R.drawable.pl_video_layer);
            }
        }
        return layout;
    }
}
