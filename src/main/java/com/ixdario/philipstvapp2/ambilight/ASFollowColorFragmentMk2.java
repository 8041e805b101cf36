/*
 * Builds and drives the follow-color preset list. getModeData puts the TV's system presets first,
 * then one Custom entry, then the user's custom modes read from the database, and records how many
 * system presets there are. Every later choice splits on that count. With 3 system presets,
 * indices 0–2 are TV presets, index 3 is Custom, and 4 and above are stored custom modes whose
 * per-bar colors are applied. Clicks and the power-state callback both post the follow-color mode
 * to the TV first when it is not the active one. A long press offers deletion of custom entries.
 */
package com.ixdario.philipstvapp2.ambilight;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.CustomModes;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.DatabaseManager;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvStateManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class for showing the ambilight follow color fragment.
 *
 */

public class ASFollowColorFragmentMk2 extends AlPresetFragment
{
    private static final String LOG = "ASFollowColorFragmentMk2";
    /**
     * Custom modes loaded by getCustomModes; it is cleared and refilled on each call, so repeated
     * getModeData calls do not duplicate entries.
     */
    private final List<AmbilightMode> customModeList = new ArrayList<>();
    /**
     * Taken from the engine on first need and kept afterwards; getCustomModes, setCustomModeData
     * and the delete action all read it.
     */
    private DatabaseManager mDataBaseManager = null;
    /**
     * Number of system presets from the last getModeData call; it is also the index of the Custom
     * entry, and every higher index is a custom mode.
     */
    private int mSystemModesSize = 0;

    @Override
    protected AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType() {
        return AmbilightHelper.AMBILIGHT_FOLLOW_MODES.FOLLOW_COLOR;
    }

    @Override
    protected List<AmbilightMode> getModeData() {
        List<AmbilightMode> modeList = new ArrayList<>();

        // A null reply leaves zero system presets, so the Custom entry lands at index 0.
        List<String> data = mAmbilightHelper.getModeData(getModeType());

        if (data != null) {
            for (String mode : data) {
                modeList.add(new AmbilightMode(mode, false));
            }
        }

        // Stored before the Custom and custom entries are appended, so it counts system presets
        // only.
        mSystemModesSize = modeList.size();

        // Refills customModeList, which is appended after the Custom entry below.
        getCustomModes();
        modeList.add(new AmbilightMode(
                SingletonProxy.getAppContext().getResources()
                        .getString(R.string.ambilight_preset_custom)
                , false));

        modeList.addAll(customModeList);
        return modeList;
    }

    private void getCustomModes() {
        // load custom modes.
        TLog.d(LOG, "getCustomModes()");
        customModeList.clear();
        // The manager is fetched only while it is unset and an engine is available; once set it is
        // reused.
        if (getEngine() != null && mDataBaseManager == null) {
            mDataBaseManager = getEngine().getDataBaseManager();
        }

        // Each stored record becomes an entry flagged as custom, which the delete action checks.
        for (CustomModes mode : mDataBaseManager.getAllCustomModes()) {
            customModeList.add(new AmbilightMode(mode.getMode(), true));
        }
    }

    @Override
    public void onHandlePowerStateComplete() {

        TvStateManager.GenericTvState tvState = TvStateManager.getInstance().getTvState();
        TLog.d(LOG, "onHandlePowerStateComplete: state= " +  tvState +
                " pos=" + newSelectedPos);

        // Only Active and StandbyKeep apply the pending selection; any other state does nothing.
        switch (tvState) {
            case Active:
            case StandbyKeep:
                updateSelection(newSelectedView);

                if (mAmbilightHelper != null) {
                    // The mode is posted again when the helper's setting is not marked updated or
                    // another mode is the active node, so the preset sent below applies to
                    // follow-color.
                    if (!mAmbilightHelper.isSettingUpdated() ||
                            mAmbilightHelper.getCurrentActiveNode() !=
                                    getModeType().ordinal()) {

                        // Post the current selected mode.
                        mAmbilightHelper.postMode(getModeType().ordinal());
                    }
                    // The Custom entry itself, where newSelectedPos equals the count, matches
                    // neither branch, so no colors are sent for it here.
                    if (newSelectedPos < mSystemModesSize) {
                        // Normal case.
                        mAmbilightHelper.postFollowColorPreset(
                                newSelectedPos, null);
                        // -1 marks that no custom preset is current.
                        mAmbilightHelper.setCurrentCustomPresetIndex(-1);
                    } else if (newSelectedPos > mSystemModesSize) {
                        // custom presets.
                        setCustomModeData(mMode.get(newSelectedPos).getModeName());
                        // The stored custom index is the list position, not a database index.
                        mAmbilightHelper.setCurrentCustomPresetIndex(newSelectedPos);
                    }
                }
                break;
        }
    }

    @Override
    protected void handleItemSelected(View v, int position) {
        // Without a view there is nothing to highlight, so the click is ignored.
        if (v == null) {
            TLog.i(LOG, " handleItemSelected: v == null ");
            return;
        }

        TLog.i(LOG, " handleItemSelected: pos=" + position + " " +
                v.toString());

        if (mAmbilightHelper != null) {

            // Switches the TV to follow-color first, so any preset sent below lands in this mode.
            if (mAmbilightHelper.getCurrentActiveNode() !=
                    getModeType().ordinal()) {
                mAmbilightHelper.postMode(getModeType().ordinal());
            }

            //resetting custom mode tab each time on click of any mode
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_CURRENTTAB_PRESET_CUSTOM, null);
            // Records the clicked entry's name, whether it is a system preset, Custom or a custom
            // mode.
            mAmbilightHelper.setSelectedCustomMode(mMode.get(position).getModeName());

            updateSelection(v);
            // Example with 3 system presets: position 1 posts TV preset 1, position 5 applies the
            // second stored custom mode, and position 3 opens the color wheel.
            if (position < mSystemModesSize) {
                mAmbilightHelper.postFollowColorPreset(position, null);
                mAmbilightHelper.setCurrentCustomPresetIndex(-1);
            } else if (position > mSystemModesSize) {
                setCustomModeData(mMode.get(position).getModeName());
                mAmbilightHelper.setCurrentCustomPresetIndex(position);
                // Remembers the last chosen custom mode by name.
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM,mMode.get(position).getModeName());
            } else {
                //position == mSystemModesSize -> "Custom" entry, open the color wheel
                ColorWheelDialog dialog = ColorWheelDialog.newInstance(getChildFragmentManager());
                // The dialog is given this fragment as its target before it is shown.
                dialog.setTargetFragment(this, 0);
                dialog.setToUpdateColorToTV(true);
                dialog.show(getFragmentManager(), "ColorWheelDialog");
                // Marks the Custom tab as chosen; every click clears this key first.
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_CURRENTTAB_PRESET_CUSTOM,
                        "Custom");

            }
        }
    }

    public void openNewModeDialog() {
        TLog.i(LOG, "openNewModeDialog");
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment newModeDialogFragment =
                fragmentManager.findFragmentByTag("NewModeDialog");
        // A dialog is created only when none tagged NewModeDialog exists in the child manager;
        // otherwise the call does nothing.
        if (newModeDialogFragment == null) {
            NewModeDialog.newInstance(fragmentManager);
        }
    }

    @Override
    protected void handleItemLongClick(final View view, final int position) {
        // The popup holds a single Delete item, so the clicked index is not checked.
        List<PopupWindowHelper.PopupItem> items = new ArrayList<>();

        PopupWindowHelper popupWindowHelper = new PopupWindowHelper();
        items.add(new PopupWindowHelper.PopupItem(getContext(),
                PopupWindowHelper.CC_POPUP_ITEM.DELETE));

        popupWindowHelper.getPopupWindowWithIcon(getContext(), items);

        popupWindowHelper.setOnItemClickListener(index -> {
            /**
             * Handle delete click : delete custom mode if it's custom mode.
             **/
            if (position > mSystemModesSize && position < mMode.size()) {
                AmbilightMode selectedMode = mMode.get(position);
                // The preceding entry's name is passed along with the deleted one; for the first
                // custom mode, that entry is Custom.
                AmbilightMode prevMode = mMode.get(position - 1);
                // Only entries flagged as custom are removed; the range check above already
                // excludes system presets and the Custom entry.
                if (selectedMode.isCustomMode()) {
                    // Delete from database for the mode.
                    mDataBaseManager.deleteCustomMode(selectedMode.getModeName(),
                            prevMode.getModeName());
                    //GA Deleting custom color
                    AnalyticsUtils.traceToGA(
                            "ambilight_custom_color_delete", null, null, null);
                }
            }
            // Dismiss popup menu.
            popupWindowHelper.dismiss();
        });
        // The height is sized to the item count before the popup is shown.
        popupWindowHelper.setPopupWindowHeigh(view.getContext(),
                items.size());

        // Show popup menu.
        popupWindowHelper.showAsDropDownWithOffset(view);
    }

    private void setCustomModeData(String modeName) {
        TLog.i(LOG, "setCustomModeData():");
        // Looks up the stored mode by name; an unknown name leaves every bar unchanged.
        CustomModes mode = mDataBaseManager.getCustomMode(modeName);

        if (mode != null) {
            int colorLeft = mode.get_left_color();
            int colorRight = mode.get_right_color();
            int colorTop = mode.get_top_color();
            // The left, right and top bars always get their stored colors, with one call per bar.
            mAmbilightHelper.onSingleColorSelected(
                    colorLeft, AmbilightHelper.AMBILIGHT_BARS.LEFT);
            mAmbilightHelper.onSingleColorSelected(
                    colorRight, AmbilightHelper.AMBILIGHT_BARS.RIGHT);
            mAmbilightHelper.onSingleColorSelected(
                    colorTop, AmbilightHelper.AMBILIGHT_BARS.TOP);

            // The bottom color is sent only when a topology is known and it reports a bottom count
            // above zero.
            if ((mAmbilightHelper.getTopology() != null) &&
                    mAmbilightHelper.getTopology().getBottom() > 0) {
                int colorBottom = mode.get_bottom_color();
                mAmbilightHelper.onSingleColorSelected(
                        colorBottom, AmbilightHelper.AMBILIGHT_BARS.BOTTOM);
            }
        }
    }

    @Override
    public int getImageResource() {
        return R.mipmap.ambilight_color;
    }

    @Override
    protected boolean isCurrModeFollowAppMode() {
        return true;
    }
}
