/*
 * Renders each feature entry as an info card in a list, styling it by whether the item is a core
 * feature and whether the device is online. The hosting screen supplies the item list.
 * setDeviceStatus flips the online flag and makes the list rebuild its cards through getView.
 */
package com.ixdario.philipstvapp2.UI.FeatureList.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;

import java.util.ArrayList;

public class FeatureListAdapter extends BaseAdapter {
    private static final String TAG = FeatureListAdapter.class.getName();
    private ArrayList<DeviceFeatureListActivity.HOME_ITEMS> homeItems;
    private Context context;
    /**
     * Starts true, so cards are drawn at full strength until a status arrives.
     */
    private boolean onLine = true;

    public FeatureListAdapter(ArrayList<DeviceFeatureListActivity.HOME_ITEMS> homeItems, Context mContext) {
        this.homeItems = homeItems;
        this.context = mContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return homeItems == null ? 0 : homeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.homeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.widget_info_card, parent, false);
        } else {
            view = convertView;
        }

        ImageView mDetailImage = view.findViewById(R.id.feature_image);
        TextView mDetailText = view.findViewById(R.id.feature_message);

        DeviceFeatureListActivity.HOME_ITEMS mItem = this.homeItems.get(position);

        // A recycled view may still hold the dimmed alpha from an earlier offline pass, so the
        // alpha is reset before the state is checked.
        view.setAlpha(1.0f);
        // While offline, every item except REMOTE_CONTROL is dimmed to 0.32 and given the normal
        // background, even a core feature.
        if (!onLine && mItem != DeviceFeatureListActivity.HOME_ITEMS.REMOTE_CONTROL) {
            view.setAlpha(0.32f);
            view.setBackground(context.getDrawable(R.drawable.featurecrad_normal_feature));
        } else {
            if (mItem.isCoreFeature()) {
                view.setBackground(context.getDrawable(R.drawable.featurecard_core_feature));
            } else {
                view.setBackground(context.getDrawable(R.drawable.featurecrad_normal_feature));
            }
        }

        mDetailImage.setImageResource(mItem.getScreenThumbId());
        mDetailText.setText(mItem.getScreenNameId());

        Resources resource = context.getResources();
        Typeface font = resource.getFont(R.font.neuefrutigerworld_book);
        mDetailText.setTypeface(Typeface.create(font, Typeface.NORMAL));


        return view;
    }

    public void setDeviceStatus(Boolean aBoolean) {
        this.onLine = aBoolean;
        // Notifying the list makes it call getView again, so each row picks up the new alpha and
        // background.
        this.notifyDataSetInvalidated();
    }

}
