/*
 * Shows the ambilight presets of one tab and switches the TV to the preset the user taps.
 * onCreateView reads the tab index from the arguments, takes the mode from the host
 * AmbiLightActivity, and builds the list from the device model's ambilight attribute, marking the
 * TV's current preset. A tap shows the activity's loading view, records the selection in the
 * activity and calls PTASdk.switchAmbilight, whose callback returns to the UI thread. In tab 2,
 * row 0 is a custom entry that opens CustomiseColorDialog, so preset indices there are shifted by
 * one. Long presses on custom rows offer deletion.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.AmbiLight.Adapter.ALPresetAdapter;
import com.ixdario.philipstvapp2.UI.AmbiLight.AmbiLightActivity;
import com.ixdario.philipstvapp2.UI.AmbiLight.Utils.AmbiLightItem;
import com.ixdario.philipstvapp2.UI.AmbiLight.Widgets.CustomiseColorDialog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ALPresetFragment extends Fragment {
    private final static String TAG = ALPresetFragment.class.getName();
    /**
     * This argument key carries the tab index, so a fragment recreated through the no-argument
     * constructor can still find its position.
     */
    private final static String TAB_POSITION = "tabPosition";

    private RecyclerView presetList;
    private ALPresetAdapter alPresetAdapter;
    /**
     * The list is final and refilled in place, so the adapter, which holds this same list, sees
     * every rebuild.
     */
    private final List<AmbiLightItem> ambiLightItems = new ArrayList<>();
    private int tabPosition;
    private AmbiLightActivity.AL_MODES modes;
    private PTADeviceModel ptaDeviceModel;
    private TextView switchToText;
    private LinearLayout loadingView;
    private AmbiLightActivity ambiLightActivity;
    /**
     * Used when the system recreates the fragment; onCreateView takes tabPosition back from the
     * arguments the other constructor set.
     */
    public ALPresetFragment(){
    }
    /**
     * Stores the index both in the field and in the arguments, because only the arguments survive
     * recreation.
     */
    public ALPresetFragment(int position){
        this.tabPosition = position;
        Bundle arguments = new Bundle();
        arguments.putInt(TAB_POSITION, position);
        setArguments(arguments);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TLog.d(TAG,"onCreateView()");
        View view = inflater.inflate(R.layout.fragment_al_preset, container, false);
        ambiLightActivity = (AmbiLightActivity) getActivity();
        // Read from the arguments because an instance built by the no-argument constructor has
        // only those.
        tabPosition = getArguments().getInt(TAB_POSITION);
        // The tab index also indexes the activity's mode list, so the tab order and the mode order
        // must match.
        modes = ambiLightActivity.getAlModes().get(tabPosition);
        ptaDeviceModel = ambiLightActivity.getPtaDeviceModel();
        initView(view);
        return view;
    }

    private void initView(View view) {
        presetList = view.findViewById(R.id.al_preset_list);
        LinearLayoutManager mainMenuLayoutManager = new LinearLayoutManager(ambiLightActivity);
        mainMenuLayoutManager.setOrientation(RecyclerView.VERTICAL);
        presetList.setLayoutManager(mainMenuLayoutManager);

        // add separator between presets
        DividerItemDecoration channelsDividerItemDecoration = new DividerItemDecoration(ambiLightActivity, mainMenuLayoutManager.getOrientation());
        channelsDividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.channel_item_devider));
        presetList.addItemDecoration(channelsDividerItemDecoration);
        updateAmibilightItems();
        alPresetAdapter = new ALPresetAdapter(ambiLightActivity, ambiLightItems);
        // Rows start disabled while the device's aurora flag is on.
        alPresetAdapter.setItemEnable(!ptaDeviceModel.getTvAmbilightAttribute().isAuroraOpen());

        presetList.setAdapter(alPresetAdapter);
        TLog.d(TAG, "mode is "+modes.name()+", ambiLightItems is "+ System.identityHashCode(ambiLightItems));
        alPresetAdapter.setupClickHandler(new ALPresetAdapter.ItemClickHandler() {
            @Override
            public void onItemLongClick(int position, View anchor) {
                try {
                    // Exceptions are printed instead of being thrown into the RecyclerView's touch
                    // handling.
                    handlItemLongClick(position,anchor);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onItemClick(int position) {
                try {
                    // Taps do nothing when CheckTVValid rejects the device.
                    if(UIUtils.CheckTVValid(getContext(), ptaDeviceModel,null)){
                        handleItemClick(position);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        presetList.scrollToPosition(ptaDeviceModel.getTvAmbilightAttribute().getPresetPosition());
        // The loading view belongs to the activity layout, so all tabs share it.
        loadingView = getActivity().findViewById(R.id.switch_to_view);
        loadingView.setOnClickListener(null);
    }

    /**
     * Appends without clearing first, so a rebuild must clear the list beforehand, as
     * notifyAmbiLightDataChange does.
     */
    private void updateAmibilightItems(){
        switch (modes){
            case VIDEO_MODE:{
                ambiLightItems.addAll(fillList(false, false,
                        ptaDeviceModel.getTvAmbilightAttribute().getFollowVideoItems() ));
                break;
            }
            case AUDIO_MODE:{
                ambiLightItems.addAll(fillList( false, false,
                        ptaDeviceModel.getTvAmbilightAttribute().getFollowAudioItems() ));
                break;
            }
            case COLOR_MODE:{
                // In the color mode the list holds a leading custom entry, then the color presets,
                // then the user's custom colors flagged as custom mode.
                ambiLightItems.addAll(fillList( true, false,
                        ptaDeviceModel.getTvAmbilightAttribute().getFollowColorItems() ));
                ambiLightItems.addAll(fillList( false, true,
                        ptaDeviceModel.getTvAmbilightAttribute().getCustomItems() ));
                break;
            }
        }
        // Only the tab that matches the TV's current mode marks a preset. In mode 2 the index
        // moves down past the custom entry, so preset 3 becomes row 4. An index beyond the list is
        // logged instead of marked.
        if(ptaDeviceModel.getTvAmbilightAttribute().getCurrentMode() == tabPosition){
            int position = ptaDeviceModel.getTvAmbilightAttribute().getPresetPosition();
            if(ptaDeviceModel.getTvAmbilightAttribute().getCurrentMode() == 2){// color list
                position = position+1;
            }
            if(position<ambiLightItems.size()) {
                ambiLightItems.get(position).setSelected(true);
            }else{
                TLog.e(TAG,"position: "+position+", current id: "+ tabPosition+", current list size : "+ambiLightItems.size());
            }
        }
        // When the TV reports mode 3, tab 2 marks the row at presetPosition + 1.
        if(tabPosition == 2 && ptaDeviceModel.getTvAmbilightAttribute().getCurrentMode() ==3){
            int position = ptaDeviceModel.getTvAmbilightAttribute().getPresetPosition();
            ambiLightItems.get(position+1).setSelected(true);
        }
    }

    /**
     * isFollowLayer prepends the custom entry. isCustomMode flags every added item, which makes
     * the adapter offer a long press on it. All items start unselected.
     */
    private List<AmbiLightItem> fillList(boolean isFollowLayer, boolean isCustomMode, List<String> sources ){
        List<AmbiLightItem> items = new ArrayList<>();
        if(isFollowLayer){
            items.add(new AmbiLightItem(getString(R.string.pta_ambilight_preset_custom),
                    false, false));
        }
        for (String item: sources) {
            items.add(new AmbiLightItem(item,
                    false, isCustomMode));
        }
        return items;
    }

    private void handleItemClick(int position){
        // Row 0 of tab 2 opens the dialog below, so no loading view is shown for it.
        if(tabPosition == 2 && position == 0){
        }
        else{
            showLoadingView(ambiLightItems.get(position).getPresetName());
        }
        TLog.d(TAG, "handleItemClick: "+ position);
        // Clears every selection first, so at most one row ends up highlighted.
        for (AmbiLightItem ambiLightItem:
                ambiLightItems) {
            ambiLightItem.setSelected(false);
        }
        String presetName = null;
        boolean isCustomMode = false;
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_CURRENTTAB_PRESET_CUSTOM, null);
        int selectPosition = position;
        if (tabPosition == 2) {
            if (position == 0) {
                CustomiseColorDialog customiseColorDialog = new CustomiseColorDialog(ambiLightActivity, ptaDeviceModel, this);
                customiseColorDialog.show();
                return;
            } else {
                // Rows after the color presets are user custom colors, sent by name with
                // isCustomMode true. For example, with 5 color presets, rows 1 to 5 give
                // selectPosition 0 to 4, and row 6 is the first custom color.
                if(position>ptaDeviceModel.getTvAmbilightAttribute().getFollowColorItems().size()){
                    //custom mode
                    isCustomMode = true;
                    presetName = ambiLightItems.get(position).getPresetName();
                }
                // the first entry of the color list is the "custom" item
                selectPosition = position -1;
            }
            ambiLightItems.get(position).setSelected(true);
            alPresetAdapter.notifyDataSetChanged();
            // Stores the custom color name under this key, or null when a plain preset was chosen.
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_LAST_CURRENTTAB_PRESET_CUSTOM, presetName);
        }
        // A custom row stores its index in the activity so ALPresetAdapter highlights it. Any
        // other row sets -1 so the plain selected flag applies instead.
        if(ambiLightItems.get(position).isCustomMode()){
            ambiLightActivity.selectIndexCustom = position;
        }else {
            ambiLightActivity.selectIndexCustom = -1;
        }
        ambiLightActivity.resetFragmentSelectItem(tabPosition);

        TLog.d(TAG, "switchAmbilight: tabPosition  "+tabPosition+", selectPosition "+selectPosition+", name "+presetName+", custom "+isCustomMode);

        logClickEvent(presetName, isCustomMode);
        // On success, the tapped row is marked again and the list is redrawn. On error, only the
        // loading view is hidden. Outside tab 2 that error leaves no row selected, because
        // selection was cleared above.
        PTASdk.getInstance().switchAmbilight(ptaDeviceModel.getDeviceID(), tabPosition, selectPosition,
                presetName, isCustomMode, new ResultCallback(){
                    @Override
                    public void onSuccess(String successMsg) {
                        ambiLightActivity.runOnUiThread(()->{
                            hideLoadingView();
                            ambiLightItems.get(position).setSelected(true);
                            TLog.d(TAG,"mode is "+modes.name()+", ambiLightItems is "+ System.identityHashCode(ambiLightItems));
                            alPresetAdapter.notifyDataSetChanged();
                        });
                    }

            @Override
            public void onError(String message) {
                ambiLightActivity.runOnUiThread(()->{
                    hideLoadingView();
                });

            }
        });
    }

    /**
     * Builds a popup with a single delete entry, anchored at the pressed row. Choosing it deletes
     * the custom color at that row and then dismisses the popup.
     */
    private void handlItemLongClick(int position, View anchor) {
        List<MenuList.PopupItem> sources = new ArrayList<>();
        MenuList popupWindowHelper = new MenuList();
        sources.add(new MenuList.PopupItem(getContext(), MenuList.CC_POPUP_ITEM.DELETE));
        popupWindowHelper.getPopupWindowWithIcon(getContext(), sources);
        popupWindowHelper.setOnItemClickListener(new MenuList.IPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int selection) {
                handleItemPopUpSelect( position);
                popupWindowHelper.dismiss();
            }
        });
        popupWindowHelper.setPopupWindowHeigh(ambiLightActivity, sources.size());
        popupWindowHelper.showAsLongPressDropDown(anchor);
    }

    /**
     * Refreshes after 100 ms on the main looper. It reloads the device model and rebuilds the list
     * in place, so the adapter's reference stays valid. It does nothing before onCreateView has
     * built the adapter, nor once the fragment has left its activity.
     */
    public void notifyAmbiLightDataChange(boolean enable) {
        TLog.i("hzb","refresh fragment====>:" + tabPosition);
        if (alPresetAdapter != null){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()!=null){
                        ptaDeviceModel = ambiLightActivity.getPtaDeviceModel();
                        ambiLightItems.clear();
                        updateAmibilightItems();
                        TLog.d(TAG,"mode is "+modes.name()+", ambiLightItems is "+ System.identityHashCode(ambiLightItems));
                        alPresetAdapter.setItemEnable(enable);
                        alPresetAdapter.notifyDataSetChanged();
                    }
                }
            }, 100);
        }
    }

    private void handleItemPopUpSelect(int position) {
        AnalyticsUtils.traceToGA("ambilight_custom_color_delete", null, null, null);
        // Deletes by preset name, not by index. The local list is left as it is until a later
        // refresh rebuilds it.
        PTASdk.getInstance().deleteAmbilightCustomColor(ptaDeviceModel.getDeviceID(), ambiLightItems.get(position).getPresetName());
    }

    public void handleRandomPreset() {
        int random = AppUtils.getRandomNumberInRange(0, ambiLightItems.size()-1);
        if(tabPosition == 2){
            // Tab 2 uses a lower bound of 1 instead of 0, so the random pick skips the custom
            // entry row that opens the dialog.
            random = AppUtils.getRandomNumberInRange(1, ambiLightItems.size()-1);
        }
        handleItemClick(random);
    }

    /**
     * ALTabsAdapter compares this value to pager positions to find this fragment.
     */
    public int getPosition() {
        return this.tabPosition;
    }

    private void showLoadingView(String name){
        String tip = String.format(getString(R.string.pta_channel_switch), name);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView(){
        // Hides the view after a 1000 ms delay on the main looper, so the overlay stays up briefly
        // after the reply.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            loadingView.setVisibility(View.GONE);
        }, 1000);
    }

    /**
     * Deselects every row. It relies on the adapter, so it only works once onCreateView has run.
     */
    public void clearSelectItem() {
        for(int i = 0; i< ambiLightItems.size(); i++){
            ambiLightItems.get(i).setSelected(false);
        }
        alPresetAdapter.notifyDataSetChanged();
    }

    /**
     * Makes row 0 the only selected row, redraws the list, then passes this tab's index to the
     * activity's notifyFragmentChange. The list must not be empty when this is called.
     */
    public void notifyCustomColorChange(){
        for(AmbiLightItem item : ambiLightItems){
            item.setSelected(false);
        }
        ambiLightItems.get(0).setSelected(true);
        alPresetAdapter.notifyDataSetChanged();
        notifyOtherFragment();
    }

    private void notifyOtherFragment() {
        AmbiLightActivity ac = (AmbiLightActivity) getActivity();
        ac.notifyFragmentChange(tabPosition);
    }

    /**
     * Video and audio taps send trace "ambilight" with a category for their mode. Color presets
     * send "ambilight_color_mode". Custom colors use their own trace ID with no category and no
     * preset name. Any other mode sends "ambilight" with no category.
     */
    private void logClickEvent(String presetName, boolean isCustomMode){
        String traceID= "ambilight";
        String category= null;
        if(modes == AmbiLightActivity.AL_MODES.VIDEO_MODE){
            traceID = "ambilight";
            category = "ambilight_video_mode";
        } else if (modes == AmbiLightActivity.AL_MODES.AUDIO_MODE) {
            traceID = "ambilight";
            category = "ambilight_audio_mode";
        } else if (modes == AmbiLightActivity.AL_MODES.COLOR_MODE) {
            category = "ambilight_color_mode";
            if(isCustomMode){
                traceID = "ambilight_user_custom_color_mode";
                category = null;
                presetName = null;
            }
        }
        AnalyticsUtils.traceToGA(traceID, category, presetName, null);
    }
}
