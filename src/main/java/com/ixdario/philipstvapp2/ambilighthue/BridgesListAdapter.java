/*
 * Shows discovered Hue bridges (access points) in a RecyclerView, one row per access point
 * labelled with its MAC address. The owner pushes a list with updateData. Each row's text color
 * comes from asking the bridge manager whether that access point is connected. A tap passes only
 * the tapped row view to the click listener, so the listener must find the item from the view
 * itself. newAccessListPoint can reorder a list so the bridge whose MAC address is saved in
 * preferences comes first.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an adapter which is used in recyclerView that displays list of available access points
 */
public class BridgesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The callback receives the row view only, not a position or access point.
     */
    interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    private OnItemClickListener onClick;

    /**
     * The adapter's own list; updateData copies entries into it, so later changes to the caller's
     * list do not alter the rows.
     */
    private List<PHAccessPoint> accessPoints = new ArrayList<>();

    private AHBridgeManager aHBridgeManager;
    private Context context;

    BridgesListAdapter(Context context, OnItemClickListener onClick, AHBridgeManager aHBridgeManager) {
        this.onClick = onClick;
        this.aHBridgeManager = aHBridgeManager;
        this.context = context;
    }

    /**
     * set latest bridge as access point
     *
     * @param accessPointList
     * @return List<PHAccessPoint>
     */
    private List<PHAccessPoint> newAccessListPoint(List<PHAccessPoint> accessPointList) {

        // get latest bridge mac address
        String macAddress = JeevesPreferences
                .getString(JeevesPreferences.SHAREDPREFERENCE_KEY.TOP_DISPLAY_PARENT_BRIDGES);
        if ((macAddress == null) || (macAddress.isEmpty())) {
            // With no saved MAC address, the input list itself is returned unchanged, not a
            // reordered copy.
            return accessPointList;
        }

        List<PHAccessPoint> newlist = new ArrayList<>();
        try {
            // set latest bridge as access point
            for (PHAccessPoint phap : accessPointList) {
                if (macAddress.equals(phap.getMacAddress())) {
                    newlist.add(phap);
                }
            }
            for (PHAccessPoint phap : accessPointList) {
                if (!macAddress.equals(phap.getMacAddress())) {
                    newlist.add(phap);
                }
            }
        } catch (Exception e) {
            TLog.d(BridgesListAdapter.class.getName(), e.toString());
        } finally {
            // Returning from finally means an exception in the loops still yields whatever was
            // built so far, for example only the matching entries if the second pass throws.
            return newlist;
        }
    }

    public void updateData(List<PHAccessPoint> accessPointList)  {
        // Old rows are cleared first; if accessPointList is null, the list stays empty and no
        // change notification is sent.
        accessPoints.clear();
        if ((accessPoints != null) && (accessPointList != null)) {
            accessPoints.addAll(accessPointList);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View bridgesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv, parent, false);
        // The listener is attached once per created view, not on each bind, so recycled rows keep
        // it.
        bridgesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onItemClick(v);
            }
        });

        return new BridgesViewHolder(bridgesView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BridgesViewHolder bridgesViewHolder = (BridgesViewHolder) holder;
        PHAccessPoint accessPoint = accessPoints.get(position);

        // The label is the MAC address, the same key newAccessListPoint matches on.
        bridgesViewHolder.mBridgeName.setText(accessPoint.getMacAddress());

        /*
         * show normal color when access point is not connected
         * show highlighted color when access point is connected
         */
        if (!aHBridgeManager.isAccessPointConnected(accessPoint)) {
            // Both branches set a color explicitly because a recycled view would otherwise keep
            // the previous row's color.
            bridgesViewHolder.mBridgeName.setTextColor(AppUtils.getColor(context.getResources(), R.color.language_default_text_color, null));
        } else {
            bridgesViewHolder.mBridgeName.setTextColor(AppUtils.getColor(context.getResources(), R.color.language_selected_text_color, null));
        }

    }

    @Override
    public int getItemCount() {
        return accessPoints.size();
    }

    /**
     * Returns the live list, so callers see and affect adapter contents directly.
     */
    public List<PHAccessPoint> getAccessPoints() {
        return accessPoints;
    }

    public void reset(){
        // Replaces the list object rather than clearing it, so a list obtained earlier from
        // getAccessPoints no longer reflects the adapter.
        this.accessPoints = new ArrayList<>();
        this.notifyDataSetChanged();
    }
    /**
     * This class is defining list for available access points
     */
    public static class BridgesViewHolder extends RecyclerView.ViewHolder {
        private TextView mBridgeName;

        public BridgesViewHolder(View itemView) {
            super(itemView);
            mBridgeName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
