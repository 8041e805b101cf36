/*
 * Backs a checklist of Hue lights taken from the bridge manager, one row per light showing its
 * identifier, name and a checkbox set when the light is in the selected lamp list. Toggling a box
 * runs updateSelectedLampList. That method edits the selection and mirrors the change into the
 * data manager's lamp configuration through modifySelectedBulbs. When the edit is allowed it also
 * blinks the bulb; it then saves the selected ids to preferences and stores the selection in the
 * data manager. Afterwards the owning fragment is told whether every row is selected. Until
 * initSelectedLampList fills the selection from the data manager, no box is checked. The
 * activity's static storeLampConfigure list is shared state, read and appended here, holding
 * "id,angle,distance,brightness" strings.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter is responsible to manage light list
 */
public class BulbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The tag is taken from the fragment class, so log lines appear under the fragment's name.
     */
    private static final String LOG = BulbsFragment.class.getSimpleName();

    /**
     * Selection edits in updateSelectedLampList apply only while fewer than this many lamps are
     * selected, except unchecking, which always removes. With 9 held, checking a lamp adds and
     * blinks nothing, but the current selection is still saved.
     */
    private static final int MAX_SELECTED_LAMPS = 9;

    /**
     * Taken from the fragment at construction; the cast requires the fragment to be attached to
     * that activity type.
     */
    private JeevesLauncherActivity mActivity = null;

    private AHBridgeManager mBridgeManager = null;
    private List<PHLight> mLightList;

    private AmbilightHueDataManager mHueDataManager = null;
    private final List<PHLight> mSelectedLampList = new ArrayList<>();
   
    /**
     * The owning fragment itself; assigning it here requires BulbsFragment to implement
     * onBulbsSelectionChangedCallBack.
     */
    private onBulbsSelectionChangedCallBack callBack;

    public BulbAdapter(BulbsFragment fragment, AHBridgeManager bridgeManager, AmbilightHueDataManager mHueDataManager) {
        mActivity = (JeevesLauncherActivity) fragment.getActivity();
        mBridgeManager = bridgeManager;
        mLightList = new ArrayList<>();
        // The bridge manager's list object is kept as is, so rows and getItemCount follow that
        // object.
        mLightList = bridgeManager.getAllLights();
        this.mHueDataManager = mHueDataManager;
        this.callBack = fragment;
    }

    /**
    * If mSelectedLampList is not initialized or not added successfully, query selected lamp from SDK
    */
    public void initSelectedLampList() {

        // Cleared first so repeated calls rebuild the selection instead of appending duplicates.
        mSelectedLampList.clear();

        // If the data manager holds a null list, the selection simply stays empty.
        if (null != mHueDataManager.getSelectedLampList()) {
            if (!mHueDataManager.getSelectedLampList().isEmpty()) {
                mSelectedLampList.addAll(mHueDataManager.getSelectedLampList());
            } else {
                // An empty stored selection is treated as unset: every light refreshed from the
                // SDK becomes selected, and that list is stored back.
                List<PHLight> lights = mBridgeManager.refreshLightsFromSDK();
                mSelectedLampList.addAll(lights);
                mHueDataManager.setSelectedLampList(mSelectedLampList);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BulbHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.amblight_huelist_item, parent, false));

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final BulbHolder bulbHolder = (BulbHolder) holder;
        final PHLight currentBulb = mLightList.get(position);

        // This snapshot is captured by the checkbox listener below, so a later toggle logs the
        // reachability seen at bind time.
        final PHLightState state = currentBulb.getLastKnownLightState();
        TLog.i(LOG, "Bulb=" + currentBulb.getName() + ",state.reachable=" + state.isReachable());

        // Unreachable lights get the disabled color; reachable ones get ambilight blue whether
        // configured or not.
        if (!state.isReachable()) {
            bulbHolder.lampName.setTextColor(AppUtils.getColor(mActivity.getResources(), R.color.bulb_text_disabled, null));
        } else if (mHueDataManager.isBulbConfigured(currentBulb)) {
            bulbHolder.lampName.setTextColor(mActivity.getResources()
                    .getColor(R.color.ambilight_blue));
        } else {
            bulbHolder.lampName.setTextColor(mActivity.getResources()
                    .getColor(R.color.ambilight_blue));
        }

        bulbHolder.lampName.setText("(" + currentBulb.getIdentifier() + ")" + currentBulb.getName());

        // The listener is detached before setChecked, so restoring a recycled row's state does not
        // fire updateSelectedLampList, which would blink the bulb and save to preferences.
        bulbHolder.lampCheckbox.setOnCheckedChangeListener(null);
        bulbHolder.lampCheckbox.setChecked(isPresentInSelectionList(currentBulb));

        bulbHolder.lampCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                updateSelectedLampList(currentBulb, state, isChecked);
                // Compares counts only: with 3 rows and 3 selected lamps, the fragment is told all
                // bulbs are selected.
                if (mSelectedLampList != null && mSelectedLampList.size() == getItemCount())
                    callBack.allBulbsSelected(true);
                else
                    callBack.allBulbsSelected(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLightList.size();
    }

    /**
     * Update selected lamp list
     */
    public void updateSelectedLampList(PHLight bulb, PHLightState state, boolean isChecked) {
        if (!isChecked || mSelectedLampList.size() < MAX_SELECTED_LAMPS) {
            if (!isChecked) {
                Log.d(LOG, "Before mSelectedLampList.remove,size =" + mSelectedLampList.size());
                // Logging only; on an empty selection get(0) throws, and the exception is caught
                // and printed.
                try{
                    Log.d(LOG, "At the list = " + mSelectedLampList.get(0).toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.d(LOG, "To be remove = " + bulb.toString());
                // Removes the first lamp with the same identifier and breaks at once, so iteration
                // does not continue over the modified list.
                for (PHLight iterator : mSelectedLampList) {
                    if (bulb.getIdentifier().equals(iterator.getIdentifier())) {
                        mSelectedLampList.remove(iterator);
                        break;
                    }
                }
                Log.d(LOG, "After mSelectedLampList.remove,size =" + mSelectedLampList.size());
                modifySelectedBulbs(bulb.getIdentifier(), false);
            } else {
                TLog.e(LOG, "isPresentInSelectionList=> " + isPresentInSelectionList(bulb) + ", state=> " + state.isReachable());
                // A lamp already present is not added again, but its configuration entry is still
                // rebuilt.
                if (!isPresentInSelectionList(bulb)) {
                    modifySelectedBulbs(bulb.getIdentifier(), true);
                    mSelectedLampList.add(bulb);
                } else {
                    TLog.e(LOG, "mSelectedLampList has error, please check it!");
                    modifySelectedBulbs(bulb.getIdentifier(), true);
                }
            }
            // Blinks on every accepted check or uncheck, letting the user see which physical bulb
            // was toggled.
            mBridgeManager.blinkBulbById(bulb);
        }

        // Ids are collected into a set, so duplicate entries collapse; an empty set is saved as
        // null.
        Set<String> selectedLampIdSet = new HashSet<>();
        for (PHLight selectedBulb : mSelectedLampList) {
            selectedLampIdSet.add(selectedBulb.getIdentifier());
        }

        // save selected lamp id list
        JeevesPreferences.setStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET,
                selectedLampIdSet.size() == 0 ? null : selectedLampIdSet);

        mHueDataManager.setSelectedLampList(mSelectedLampList);

    }

    /**
     * Selects every light regardless of MAX_SELECTED_LAMPS and reachability, without touching
     * configuration, preferences or the data manager; the rebind does not trigger updates because
     * listeners are detached during setChecked.
     */
    public void selectAllInSelectedLampList() {
        mSelectedLampList.clear();
        mSelectedLampList.addAll(mLightList);
        notifyDataSetChanged();
    }

    public void deselectAllInSelectedLampList() {
        mSelectedLampList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns true when the selection is non-empty and at least one light is reachable, even if
     * that light is not selected; with 0 selected, the result is false whatever the reachability.
     */
    public boolean checkBulbRechability() {
        boolean allLampsUnselectedOrUnreachable = false;
        for (int index = 0; index < mLightList.size(); index++) {
            if (mLightList.get(index).getLastKnownLightState().isReachable()
                    && mSelectedLampList.size() > 0) {
                allLampsUnselectedOrUnreachable = true;
                break;
            }
        }
        return allLampsUnselectedOrUnreachable;
    }

    /**
     * Matches identifiers ignoring case; the removal loop in updateSelectedLampList compares them
     * case-sensitively.
     */
    private boolean isPresentInSelectionList(PHLight bulb) {

        boolean listFound = false;
        TLog.d(LOG, "selected lamp size: " + mSelectedLampList.size());
        int lampListSize = mSelectedLampList.size();
        for (int lampCount = 0; lampCount < lampListSize; lampCount++) {
            PHLight phbulb = mSelectedLampList.get(lampCount);
            TLog.d(LOG, bulb.getIdentifier() + " == " + phbulb.getIdentifier());
            if (bulb.getIdentifier().equalsIgnoreCase(phbulb.getIdentifier())) {
                TLog.d(LOG, "TRUE");
                listFound = true;
                break;
            }
        }

        return listFound;
    }

    /**
     * Modify selectedBulbs config,insert or delete
     */
    private void modifySelectedBulbs(String lampID, boolean isSelected) {

        // The data manager's live lamp list; edits below change it in place, except when it is
        // null and a new list is set.
        List<Lamp> selectedBulbs = mHueDataManager.getAmbilightHueInstance().getLamps();
        if (isSelected) {

            Lamp currentLamp = new Lamp();
            // Each stored entry is split on commas: field 0 is the id, 1 the angle, 2 the distance
            // and 3 the brightness, so "3,45,2,128" gives id "3", angle "45", distance "2" and
            // brightness 128.
            int storeLampConfigureSize = JeevesLauncherActivity.storeLampConfigure.size();

            if (storeLampConfigureSize > 0) {
                boolean lampExist = false;
                int storedLampIndex = -1;
                for (int i = 0; i < storeLampConfigureSize; i++) {
                    String lampId =
                            JeevesLauncherActivity.storeLampConfigure.get(i).split(",")[0];
                    if (lampID.equals(lampId)) {
                        lampExist = true;
                        storedLampIndex = i;
                        break;
                    }
                }
                if (lampExist) {
                    // lamp is not new, get it's angle and distance, then add to current config
                    currentLamp = new Lamp();
                    currentLamp.setId(lampID);
                    currentLamp.setAngle(JeevesLauncherActivity.storeLampConfigure.get(
                            storedLampIndex).split(",")[1]);
                    currentLamp.setDistance(JeevesLauncherActivity.storeLampConfigure.get(
                            storedLampIndex).split(",")[2]);
                    // An entry with fewer than four fields or a non-integer brightness makes this
                    // throw.
                    currentLamp.setBrightness(Integer.valueOf(
                            JeevesLauncherActivity.storeLampConfigure.get(storedLampIndex).split(
                                    ",")[3]));
                } else {
                    // set as default angle and distance for new lamp
                    currentLamp = new Lamp();
                    // A lamp missing from a non-empty store gets the default angle and distance,
                    // but unlike the empty-store branch it is not appended to storeLampConfigure.
                    currentLamp.setId(lampID);
                    currentLamp.setAngle(
                            mHueDataManager.getDefaultBulbAngle().getTitle());
                    currentLamp.setDistance(
                            mHueDataManager.getDefaultBulbDistance().getTitle());

                }
            } else {
                // set as default angle and distance for new lamp
                currentLamp = new Lamp();
                currentLamp.setId(lampID);
                currentLamp.setAngle(
                        mHueDataManager.getDefaultBulbAngle().getTitle());
                currentLamp.setDistance(
                        mHueDataManager.getDefaultBulbDistance().getTitle());

                // With the store empty, the new lamp's defaults are recorded, with brightness left
                // at whatever Lamp holds by default.
                JeevesLauncherActivity.storeLampConfigure.add(lampID + ","
                        + currentLamp.getAngle() + "," + currentLamp.getDistance() + "," + currentLamp.getBrightness());
            }

            if (null != selectedBulbs) {

                // Entries with this id are removed before currentLamp is appended at the end, so
                // the configuration gets the freshly built lamp.
                if (!selectedBulbs.isEmpty()) {
                    for (int index = 0; index < selectedBulbs.size(); index++) {
                        if (TextUtils.equals(selectedBulbs.get(index).getId(), lampID)) {
                            selectedBulbs.remove(index);
                        }
                    }
                }

                selectedBulbs.add(currentLamp);

            } else {
                // When the data manager has no lamp list yet, a new one holding just this lamp is
                // created and set on it.
                selectedBulbs = new ArrayList<Lamp>();
                selectedBulbs.add(currentLamp);
                mHueDataManager.getAmbilightHueInstance().setLamps(selectedBulbs);
            }
        } else {

            if (null != selectedBulbs) {

                // Unchecking drops entries with this id from the configuration; a null list only
                // produces a log line.
                if (!selectedBulbs.isEmpty()) {
                    for (int index = 0; index < selectedBulbs.size(); index++) {
                        if (TextUtils.equals(selectedBulbs.get(index).getId(), lampID)) {
                            selectedBulbs.remove(index);
                        }
                    }
                }
            } else {
                TLog.e(LOG + "--Jordan", "modifySelectedBulbs()==> selectedBulbs is NULL,nothing to remove");
            }
        }
    }

    /**
     * Implemented by the owning fragment and called after every checkbox change with whether the
     * selection count equals the row count.
     */
    public interface onBulbsSelectionChangedCallBack {
        void allBulbsSelected(boolean isAllBulbSelected);
    }

    /**
     * Delegate class for bulb views in main grid
     */
    private static class BulbHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        final TextView lampName;
        final CheckBox lampCheckbox;

        public BulbHolder(View view) {
            super(view);
            lampName = (TextView) view.findViewById(R.id.txtVw_BulbName);
            lampCheckbox = (CheckBox) view.findViewById(R.id.chk_huebulb);
        }
    }
}
