package com.ixdario.philipstvapp2.UI.hue.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.UI.hue.ChooseLampsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Checkbox list of the bridge's lights. mSelectedLampList holds the chosen lights, and each check
 * or uncheck blinks that light and reports whether every light is now selected.
 */
public class LampsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG = "ChooseLampsActivity";
    private static final int MAX_SELECTED_LAMPS = 9;
    private OnBulbsSelectionChangedCallBack callBack;
    private ChooseLampsActivity mActivity = null;
    private AHBridgeManager mBridgeManager = null;
    private AmbilightHueDataManager mHueDataManager = null;
    public final List<PHLight> mSelectedLampList;
    public List<PHLight> mLightList;

    /**
     * Only copies the light state into lights already in mLightList, matched by identifier. Lights
     * not already listed are ignored, so the item count never changes here.
     */
    public void updateData(List<PHLight> lights) {
        if (lights == null) return;
        for (PHLight item : lights) {
            for (PHLight light : mLightList) {
                if (Objects.equals(item.getIdentifier(), light.getIdentifier())) {
                    light.setLastKnownLightState(item.getLastKnownLightState());
                }
            }
        }
        notifyDataSetChanged();
    }

    // 重选
    private void initSelectLightData() {
        String cacheMac = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC);
        // A saved selection belongs to the bridge whose MAC was cached, so it is only restored for
        // that same bridge. A null cached MAC still restores.
        if (cacheMac != null && !cacheMac.equals(mHueDataManager.getAmbilightHueInstance().getBridge())) {
            return;
        }
        // When the activity reports getUnAllCheck(), the selection is left as it is and nothing is
        // restored.
        if (mActivity.getUnAllCheck()) return;
        mSelectedLampList.clear();
        Set<String> selected = JeevesPreferences.getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET);
        if (selected != null) {
            // One light is added per saved identifier, in the set's iteration order. Identifiers
            // with no matching light are skipped.
            for (String id : selected) {
                for (PHLight light : mLightList) {
                    if (Objects.equals(light.getIdentifier(), id)) {
                        mSelectedLampList.add(light);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Constructor used by activity
     *
     * @param activity      Activity where bulb choosing will occur
     * @param bridgeManager Reference of the AHBridgeManager
     * @param dataManager   Reference of the dataManager instance
     */
    public LampsAdapter(ChooseLampsActivity activity, AHBridgeManager bridgeManager, AmbilightHueDataManager dataManager, OnBulbsSelectionChangedCallBack callBack) {
        mActivity = activity;
        this.mBridgeManager = bridgeManager;
        this.mLightList = new ArrayList<>();
        this.mLightList = bridgeManager.getAllLights();
        this.mHueDataManager = dataManager;
        this.mSelectedLampList = new ArrayList<>();
        // Must run after mLightList and mHueDataManager are assigned, since it reads both.
        // callBack is not used there, so it may be set afterwards.
        initSelectLightData();
        this.callBack = callBack;
    }

    /**
     * Method that creates the viewHolder for the RecyclerView
     *
     * @return viewHolder instance
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hue_lamp_item, parent, false);
        return new BulbHolder(v);
    }

    /**
     * Method that binds the ViewHolder with its related data
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //first of all, get the viewHodler
        BulbHolder bulbHolder = (BulbHolder) holder;

        //secondly, define the currentBulb
        PHLight currentBulb = mLightList.get(position);

        //check if bulb is reachable
        if (!currentBulb.getLastKnownLightState().isReachable()) {
            bulbHolder.lampName.setTextColor(mActivity.getColor(R.color.device_off));
        } else {
            bulbHolder.lampName.setTextColor(mActivity.getColor(R.color.text_color));
        }

        //set the bulb's name text
        bulbHolder.lampName.setText(currentBulb.getName());

        //DO NOT REMOVE! important to prevent the listener from firing

        bulbHolder.lampCheckbox.setOnCheckedChangeListener(null);
        // The listener was detached first, because a recycled checkbox still carries a listener
        // bound to another bulb and setChecked would fire it.
        bulbHolder.lampCheckbox.setChecked(isPresentInSelectionList(currentBulb));

        bulbHolder.lampCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonCompoundView, boolean isChecked) {
                // Runs only on a real user toggle; the selection list is edited directly, without
                // a notify.
                if (isChecked) {
                    mSelectedLampList.add(currentBulb);
                } else {
                    mSelectedLampList.remove(currentBulb);
                }
                lightBlink(currentBulb);
                // "All selected" is decided by count alone, comparing the selection size with the
                // number of listed lights.
                if (mSelectedLampList != null && mSelectedLampList.size() == getItemCount()) {
                    callBack.allBulbsSelected(LampsAdapter.this, true);
                } else callBack.allBulbsSelected(LampsAdapter.this, false);
            }
        });
    }

    /**
     * Get length of items
     *
     * @return the amount of items in the mLightList
     */
    @Override
    public int getItemCount() {
        return mLightList.size();
    }


    /**
     * Method for selecting all the bulbs in the mLightList
     */
    public void selectAllInSelectedLampList() {
        // Every light blinks, including ones already selected. The selection is then replaced so
        // it matches mLightList exactly and in order.
        for (PHLight light : this.mLightList) {
            lightBlink(light);
        }
        mSelectedLampList.clear();
        mSelectedLampList.addAll(this.mLightList);
        notifyDataSetChanged();
    }

    /**
     * Method for deselecting all the bulbs in the mLightList
     */
    public void deselectAllInSelectedLampList() {
        for (PHLight light : this.mLightList) {
            lightBlink(light);
        }
        mSelectedLampList.clear();
        notifyDataSetChanged();
    }

    // Make the model to blink
    private void lightBlink(PHLight light) {
        mBridgeManager.blinkBulbById(light);
    }

    private static class BulbHolder extends RecyclerView.ViewHolder {

        //define UI items
        final TextView lampName;
        final CheckBox lampCheckbox;

        /**
         * Constructor for the customObject
         *
         * @param v the view which contains the components within
         */
        public BulbHolder(View v) {
            super(v);
            //bind the UI items
            lampName = (TextView) v.findViewById(R.id.txtVw_BulbName);
            lampCheckbox = (CheckBox) v.findViewById(R.id.chk_huebulb);
        }
    }


    /**
     * Method to determine whether a bulb is present in the mSelectedLampList
     *
     * @param bulbToBeChecked bulb to be checked in list
     * @return true if bulb is present, false if bulb is not present
     */
    private boolean isPresentInSelectionList(PHLight bulbToBeChecked) {
        Log.d(LOG, "selected lamp size: " + mSelectedLampList.size());
        for (int i = 0; i < mSelectedLampList.size(); i++) {
            PHLight light = mSelectedLampList.get(i);
            Log.d(LOG, bulbToBeChecked.getIdentifier() + " == " + light.getIdentifier());
            // Identifiers are matched case-insensitively, so "A1" and "a1" count as the same bulb.
            if (bulbToBeChecked.getIdentifier().equalsIgnoreCase(light.getIdentifier())) {
                Log.d(LOG, "TRUE");
                return true;
            }
        }
        return false;
    }

    public interface OnBulbsSelectionChangedCallBack {
        void allBulbsSelected(LampsAdapter adapter, boolean isAllBulbsChecked);
    }

}
