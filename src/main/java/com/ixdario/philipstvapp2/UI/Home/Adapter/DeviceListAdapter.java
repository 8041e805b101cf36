/*
 * Feeds device cards to a grid, one card for each PTADeviceModel in a list it shares with its
 * owner, which edits that list and then calls notifyDataSetChanged. In normal mode position 0 is
 * drawn as a search card. In edit mode every position is drawn as a device, and offline devices
 * get a delete button that reports the clicked position through the registered notifyDeviceDelete
 * callback. The owner sets the mode and must keep the first entry of the list in step with it.
 */
package com.ixdario.philipstvapp2.UI.Home.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;

import java.util.ArrayList;

/**
 * Adapter  used to show all devices.
 * If device is paired with the phone, there is a icon that shows it has been paired.
 * User is able to delete the offline device.
 *
 */
public class DeviceListAdapter extends BaseAdapter {
    private static final String TAG = DeviceListAdapter.class.getName();
    /**
     * Held by reference, so changes the owner makes to this list show up on the next redraw.
     */
    private ArrayList<PTADeviceModel> deviceList;
    private Context context;
    private EditMode editMode = EditMode.NORMAL_MODE;
    /**
     * Null until registerDeviceDeletedNotify is called, and delete clicks do nothing while it is
     * null.
     */
    private notifyDeviceDelete callback = null;

    public DeviceListAdapter(ArrayList<PTADeviceModel> deviceList, Context context) {
        this.deviceList = deviceList;
        this.context = context;
    }

    public int getCount() {
        // A null list counts as empty, which gives an empty grid.
        return deviceList == null ? 0 : deviceList.size();
    }

    public Object getItem(int i) {
        return deviceList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled card views are reused, and each branch below sets the icon, text color and
        // delete button visibility so the look of a previous position does not carry over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_info_card, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.feature_image);
        TextView text = convertView.findViewById(R.id.feature_message);
        RelativeLayout deleteLayout = convertView.findViewById(R.id.delete_device);
        text.setText(deviceList.get(position).getDeviceName());
        if (editMode == EditMode.EDIT_MODE) {
            initDeviceCard(position, convertView, icon, text, deleteLayout);
        } else {
            // Outside edit mode the first slot is the search entry rather than a device, so it
            // gets the magnifier icon and no delete button.
            if (position != 0) {
                initDeviceCard(position, convertView, icon, text, deleteLayout);
            } else {
                icon.setImageResource(R.mipmap.magnifier_search);
                text.setTextColor(convertView.getContext().getColor(R.color.title_color));
                deleteLayout.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Set icon, text color and delete button of a device card.
     *
     * @param position Position of device.
     * @param convertView Card view.
     * @param icon Device icon.
     * @param text Device name.
     * @param deleteLayout Delete button.
     */
    private void initDeviceCard(int position, View convertView, ImageView icon, TextView text, RelativeLayout deleteLayout) {
        // An online device never shows the delete button. The paired icon and blue text need the
        // device to be both paired and selected, and otherwise the plain TV icon is used.
        if (deviceList.get(position).getTvCommonAttribute().isOnline()) {
            if (deviceList.get(position).getTvCommonAttribute().isbPair() && deviceList.get(position).getTvCommonAttribute().isSelected()) {
                icon.setImageResource(R.mipmap.tv_paired);
                text.setTextColor(convertView.getContext().getColor(R.color.primary_blue));
            } else {
                icon.setImageResource(R.mipmap.icon_73_watch_tv);
                text.setTextColor(convertView.getContext().getColor(R.color.title_color));
            }
            deleteLayout.setVisibility(View.GONE);
        } else {
            icon.setImageResource(R.mipmap.tv_off);
            text.setTextColor(convertView.getContext().getColor(R.color.tv_off));
            // Only offline devices in edit mode can be deleted. The listener passes this card's
            // position, which the owner uses to index the same shared list.
            if (editMode == EditMode.EDIT_MODE) {
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setOnClickListener(v -> {
                    if (callback != null) {
                        callback.onDeviceDelete(position);
                    }
                });
            } else {
                deleteLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setEditMode(EditMode mode) {
        editMode = mode;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public void registerDeviceDeletedNotify(notifyDeviceDelete callback) {
        this.callback = callback;
    }

    public enum EditMode {
        NORMAL_MODE,
        EDIT_MODE
    }

    public interface notifyDeviceDelete {
        void onDeviceDelete(int position);
    }
}
