package com.ixdario.philipstvapp2.UI.hue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists discovered Hue bridges. The selected row is tracked by object identity, and the text
 * colour reflects the bridge manager's connection state.
 */
public class BridgesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View holder for the bridges list
     */
    public static class BridgesViewHolder extends RecyclerView.ViewHolder {

        private TextView mBridgeName;
        private View mSelect;

        /**
         * Inflate the bridge list item
         *
         * @param view set the view
         */
        public BridgesViewHolder(View view) {
            super(view);

            //Set the holders for the UI elements
            mBridgeName = view.findViewById(R.id.tv_name);
            mSelect = view.findViewById(R.id.wg_select);
        }
    }

    /**
     * getAccessPoints() exposes this list itself, so outside changes to it bypass the adapter's
     * notifications.
     */
    private List<PHAccessPoint> accessPoints = new ArrayList<>();
    private OnItemClickListener onClick;
    private AHBridgeManager aHBridgeManager;
    /**
     * Compared with == when binding, so a selection survives updateData() only if the same
     * PHAccessPoint instances are passed in again.
     */
    public PHAccessPoint selectPoint;
    private Context context;

    public BridgesListAdapter(Context context, OnItemClickListener onClick, AHBridgeManager aHBridgeManager) {
        this.onClick = onClick;
        this.aHBridgeManager = aHBridgeManager;
        this.context = context;
    }

    // 更新位置
    private List<PHAccessPoint> newAccessListPoint(List<PHAccessPoint> aps) {
        List<PHAccessPoint> list = aps;
        String parentMacAddress = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TOP_DISPLAY_PARENT_BRIDGES);
        if (!TextUtils.isEmpty(parentMacAddress)) {
            List<PHAccessPoint> newList = new ArrayList<>();
            try {
                for (PHAccessPoint phAccessPoint : aps) {
                    if (parentMacAddress.equals(phAccessPoint.getMacAddress()))
                        newList.add(phAccessPoint);
                }
                for (PHAccessPoint phAccessPoint : aps) {
                    if (!parentMacAddress.equals(phAccessPoint.getMacAddress()))
                        newList.add(phAccessPoint);
                }
            } catch (Throwable throwable) {
            }
            list = newList;
        }
        return list;
    }


    /**
     * Update the list with access points
     *
     * @param accessPoints the new common list
     */
    public void updateData(List<PHAccessPoint> accessPoints) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list are not reflected. A null argument leaves the list empty without a notify.
        this.accessPoints.clear();

        if (this.accessPoints != null && accessPoints != null) {
            this.accessPoints.addAll(accessPoints);
            notifyDataSetChanged();
        }
    }

    /**
     * Create new view holder
     *
     * @param parent   the parent view group
     * @param viewType the view type
     * @return a new view holder for the bridge list item view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bridge_layout, parent, false);

        return new BridgesViewHolder(v);
    }

    /**
     * Bind the holder with the data in the list
     *
     * @param holder   the view holder
     * @param position the position of the item
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BridgesViewHolder accessPointHolder = ((BridgesViewHolder) holder);
        // accessPoint is captured by the click listener below, so each rebind replaces the
        // listener with one bound to the current row.
        PHAccessPoint accessPoint = accessPoints.get(position);

        accessPointHolder.mBridgeName.setText(formatToMacAddress(accessPoint.getBridgeId()));

        //Show the selection marker only for the selected bridge
        if (accessPoint == selectPoint) {
            accessPointHolder.mSelect.setVisibility(View.VISIBLE);
        } else {
            accessPointHolder.mSelect.setVisibility(View.GONE);
        }

        //Set the onClick listener, which selects the clicked bridge
        accessPointHolder.itemView.setOnClickListener(view -> {
            // Set before the callback so the listener can read selectPoint. The full refresh then
            // hides the marker on the previously selected row.
            selectPoint = accessPoint;
            onClick.onItemClick(view);
            notifyDataSetChanged();
        });

        // Colour is set on every bind because recycled rows keep the colour of their previous
        // bridge.
        final boolean connectionState = aHBridgeManager.isAccessPointConnected(accessPoint);

        if (!connectionState) {
            //Not connected: default text color
            accessPointHolder.mBridgeName.setTextColor(context.getResources().getColor(R.color.text_color));
        } else {
            //Connected: highlight in blue
            accessPointHolder.mBridgeName.setTextColor(context.getResources().getColor(R.color.primary_blue));
        }

    }

    /**
     * Format a bridge id as a colon separated, upper case MAC address
     *
     * @param basicId the bridge id
     * @return the formatted address
     */
    public static String formatToMacAddress(String basicId) {
        StringBuilder stringBuilder = new StringBuilder();
        // basicId must be non-null and of even length; an odd length makes the last append read
        // past the end and throw. Example: "0a1b2c" gives "0A:1B:2C". An empty id gives "".
        for (int i = 0; i < basicId.length(); i += 2) {
            stringBuilder.append(basicId, i, i + 2);
            if (i < basicId.length() - 2) {
                stringBuilder.append(":");
            }
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Get the length of the list
     *
     * @return the length of the list
     */
    @Override
    public int getItemCount() {
        return accessPoints.size();
    }

    /**
     * Callback for clicks on a bridge item
     */
    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public List<PHAccessPoint> getAccessPoints() {
        return accessPoints;
    }

    public void reset() {
        // A new list is assigned rather than clearing the old one, so a list obtained earlier from
        // getAccessPoints() keeps its old contents.
        accessPoints = new ArrayList<>();
        notifyDataSetChanged();
    }
}
