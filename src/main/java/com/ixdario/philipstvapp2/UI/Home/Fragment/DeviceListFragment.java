/*
 * Shows the discovered TVs in a grid and routes taps to discovery, wake-up, pairing or the feature
 * list. The fragment owns deviceModels and shares it with DeviceListAdapter; updateDeviceList
 * rebuilds it from PTASdk's current devices on resume and on each TV state change while resumed,
 * putting a Find TV placeholder first in normal mode. Edit mode, entered from the top-bar menu,
 * drops that placeholder so grid positions map straight to devices, and a confirmed delete removes
 * the device through PTASdk. Tapping a device shows a loading overlay, wakes the TV if it is
 * offline, then either requests pairing or connects and opens the feature list.
 */
package com.ixdario.philipstvapp2.UI.Home.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.TVStateCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.Home.Adapter.DeviceListAdapter;
import com.ixdario.philipstvapp2.UI.TVPair.FindTVActivity;
import com.ixdario.philipstvapp2.UI.TVPair.PairActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MenuList;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mainly showing all devices discovered.
 */
public class DeviceListFragment extends Fragment {
    private static final String TAG = DeviceListFragment.class.getName();
    private TopBar topBar;
    private TextView deviceNumber;
    private GridView deviceList;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Shared with the adapter. Index 0 is the Find TV placeholder in normal mode only, so
     * positions from the grid and from the delete callback index this list directly.
     */
    private ArrayList<PTADeviceModel> deviceModels = new ArrayList<>();
    private Activity activity;
    /**
     * Kept so the state callback's anonymous class can check isAdded on this fragment.
     */
    private Fragment fragment = this;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TLog.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        activity = getActivity();
        initView(view);
        return view;
    }

    /**
     * Init views.
     *
     * @param view
     */
    private void initView(View view) {
        initTopbar(view);
        initDeviceList(view);
    }

    /**
     * Inflate the topbar.
     *
     * @param view
     */
    private void initTopbar(View view) {
        topBar = view.findViewById(R.id.home_topbar);
        topBar.setTitleText(getString(R.string.philips_smart_tv));
        topBar.registerMoreClick((v) -> handleMoreClick(v));
    }

    /**
     * Init a grid view to show all devices.
     *
     * @param view Parent view.
     */
    private void initDeviceList(View view) {
        deviceNumber = view.findViewById(R.id.device_num);
        deviceList = view.findViewById(R.id.device_list);
        // The adapter starts on the empty list, which is filled in onResume.
        deviceListAdapter = new DeviceListAdapter(deviceModels, activity);
        // A delete tap on a card opens a confirmation dialog first instead of deleting at once.
        deviceListAdapter.registerDeviceDeletedNotify(this::showAlertDialog);
        deviceList.setAdapter(deviceListAdapter);
        deviceList.setOnItemClickListener((parent, view1, position, id) -> handleItemClick(position));
    }

    /**
     * Call API to remove device and update device List.
     *
     * @param position Position of deleted device.
     */
    private void handleDeviceDeleted(int position) {
        // Edit mode is left before the rebuild so that updateDeviceList puts the Find TV
        // placeholder back at index 0. The serial number is read for the SDK call before the entry
        // is removed from the local list.
        deviceListAdapter.setEditMode(DeviceListAdapter.EditMode.NORMAL_MODE);
        PTASdk.getInstance().deleteDevice(deviceModels.get(position).getTvCommonAttribute().getSerialNumber());
        deviceModels.remove(position);
        updateDeviceList();
    }

    /**
     * Creating the dialog to confirm deleting the device.
     *
     * @param position Position of device.
     */
    private void showAlertDialog(int position) {
        // The one-element array gives the anonymous handler below a reference to the dialog it
        // must dismiss.
        final Error_Dialog[] errorDialog = {new Error_Dialog(activity)};
        errorDialog[0].setErrorTitle(getString(R.string.pta_device_list_remove_btn));
        errorDialog[0].setErrorMessage(getString(R.string.pta_device_list_remove_confirmation));
        errorDialog[0].setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                handleDeviceDeleted(position);
                errorDialog[0].dismiss();
                topBar.hideBack();
            }

            @Override
            public void onCancelClick() {
                // Cancel leaves edit mode as well as closing the dialog, and refreshes the top bar
                // so the menu option can appear again.
                deviceListAdapter.setEditMode(DeviceListAdapter.EditMode.NORMAL_MODE);
                deviceListAdapter.notifyDataSetChanged();
                errorDialog[0].dismiss();
                topBar.hideBack();
                updateTopBar();
            }
        });
        errorDialog[0].show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the state listener is registered. The listener is removed
        // again in onPause, so refreshes from it only run while the fragment is resumed.
        updateDeviceList();
        addDeviceStatusListener();
        // Reports the size of deviceModels after the rebuild, which includes the Find TV entry
        // when in normal mode.
        AnalyticsUtils.traceToGA("connection_no_of_tv", null, null, String.valueOf(deviceModels.size()));
    }

    @Override
    public void onPause() {
        super.onPause();
        PTASdk.getInstance().unRegisterTVStateChangeCallback(tvStateCallback);
    }

    TVStateCallback tvStateCallback = new TVStateCallback() {
        @Override
        public void onTVStateChange(String deviceId) {
            // The refresh is skipped when the fragment is not added to its activity. runOnUiThread
            // makes it run on the main thread, as it touches views and the adapter.
            if (fragment.isAdded()) {
                activity.runOnUiThread(() -> updateDeviceList());
            }
        }

        // The other state changes are not used by this screen.
        @Override
        public void onALHueChange() {

        }

        @Override
        public void onAmbilightChange(String deviceId, boolean status) {

        }

        @Override
        public void onAuroraChange(String deviceId, boolean status) {

        }

        @Override
        public void onChannelChange(String deviceId, String channelId) {

        }

        @Override
        public void onNewTV(String deviceId) {

        }

        @Override
        public void onTvKeyboardStatus(Boolean isKeyboardActive) {

        }
    };

    /**
     * Register a callback to listen to the TV status changes.
     */
    private void addDeviceStatusListener() {
        PTASdk.getInstance().ptaRegisterDeviceInformationChange("", tvStateCallback);
    }

    /**
     * Update data source of list adapter.
     */
    private void updateDeviceList() {
        // When the SDK has no device list, the current grid is left as it is.
        if (PTASdk.getInstance().getCurrentDevices() == null) {
            return;
        }
        deviceModels.clear();
        // The placeholder is added only in normal mode, which keeps positions in edit mode aligned
        // with real devices.
        if (deviceListAdapter.getEditMode() == DeviceListAdapter.EditMode.NORMAL_MODE) {
            PTADeviceModel device = new PTADeviceModel("");
            device.setDeviceName(getResources().getString(R.string.pta_find_tv));
            deviceModels.add(device);
        }

        deviceModels.addAll(sortDevice(PTASdk.getInstance().getCurrentDevices()));
        TLog.i(TAG, "show devices Size:" + deviceModels.size());
        updateTopBar();
        // One is subtracted for the Find TV placeholder: the placeholder plus three TVs gives size
        // 4 and shows (3).
        deviceNumber.setText(getString(R.string.pta_device_list_discovered_devices) + " (" + (deviceModels.size() - 1) + ")");
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Sorting all discovered device to show online device on the top.
     *
     * @param deviceModels Discovered devices.
     * @return Sorted list.
     */
    private List<PTADeviceModel> sortDevice(List<PTADeviceModel> deviceModels) {
        // Builds the order selected device, then other online devices, then offline devices, each
        // group keeping the SDK's order. For example, [A offline, B online selected, C online, D
        // offline] becomes [B, C, A, D]. The selected slot holds one device, and a selected device
        // found in the offline pass replaces one found in the online pass.
        List<PTADeviceModel> onlineDevices = new ArrayList<>();
        List<PTADeviceModel> offlineDevices = new ArrayList<>();
        PTADeviceModel selectedDevice = null;
        for (PTADeviceModel deviceModel : deviceModels) {
            if (deviceModel.getTvCommonAttribute().isOnline()) {
                if (deviceModel.getTvCommonAttribute().isSelected()) {
                    selectedDevice = deviceModel;
                } else {
                    onlineDevices.add(deviceModel);
                }
            }
        }
        for (PTADeviceModel deviceModel : deviceModels) {
            if (!deviceModel.getTvCommonAttribute().isOnline()) {
                if (deviceModel.getTvCommonAttribute().isSelected()) {
                    selectedDevice = deviceModel;
                } else {
                    offlineDevices.add(deviceModel);
                }
            }
        }

        List<PTADeviceModel> sortedList = new ArrayList<>();
        if (selectedDevice != null) {
            sortedList.add(selectedDevice);
        }
        sortedList.addAll(onlineDevices);
        sortedList.addAll(offlineDevices);
        return sortedList;
    }

    /**
     * Show the option menu when there is an offline device.
     */
    private void updateTopBar() {
        boolean hasOfflineDevice = false;
        for (PTADeviceModel deviceModel : deviceModels) {
            // The placeholder is skipped by comparing its name with the Find TV string, as it is
            // not a real device.
            if (!deviceModel.getTvCommonAttribute().isOnline() && !deviceModel.getDeviceName().equalsIgnoreCase(getResources().getString(R.string.pta_find_tv))) {
                hasOfflineDevice = true;
            }
        }
        if (hasOfflineDevice) {
            // In edit mode the option stays hidden even when offline devices exist, since
            // handleEditDevice hid it.
            if (deviceListAdapter.getEditMode() == DeviceListAdapter.EditMode.NORMAL_MODE) {
                topBar.showOption();
            }
        } else {
            topBar.hideOption();
        }
    }

    /**
     * Select device when the device has been clicked.
     * 1. Waking up-device when device is offline.
     * 2. Entering feature list when device is online.
     * 3. Pairing device when device is online and is pairable.
     *
     * @param position Position of clicked item in GridView.
     */
    private void handleItemClick(int position) {
        TLog.d(TAG, "Select TV: " + deviceModels.get(position).getDeviceName());
        // Taps are ignored in edit mode, where only the delete buttons act.
        if (deviceListAdapter.getEditMode() == DeviceListAdapter.EditMode.EDIT_MODE) {
            return;
        }
        if (position == 0) {
            startActivity(new Intent(activity, FindTVActivity.class));
        } else {
            // The overlay gets an empty click listener so it swallows taps while connecting.
            // connectToDevice or the wake-up error path hides it again.
            activity.findViewById(R.id.device_loading).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.device_loading).setOnClickListener((v) -> {
            });

            if (deviceModels.get(position).getTvCommonAttribute().isOnline()) {
                connectToDevice(deviceModels.get(position));
            } else {
                // An offline TV is woken first. On success the connect flow runs, and on failure a
                // dialog names the TV and the overlay is removed.
                PTASdk.getInstance().wakeupTV(deviceModels.get(position).getTvCommonAttribute().getSerialNumber(), new ResultCallback() {
                    @Override
                    public void onSuccess(String success) {
                        connectToDevice(deviceModels.get(position));
                    }

                    @Override
                    public void onError(String error) {
                        UIUtils.showWakeUpFailDialog(getContext(), deviceModels.get(position).getDeviceName());
                        if (activity.findViewById(R.id.device_loading) != null) {
                            activity.findViewById(R.id.device_loading).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        // Picking a TV that is not already selected is counted as a connection change.
        if (!deviceModels.get(position).getTvCommonAttribute().isSelected()) {
            AnalyticsUtils.traceToGA("change_tv_connection", null, null, null);
        }
    }

    private void connectToDevice(PTADeviceModel deviceModel) {
        // A TV that needs pairing and is not yet paired goes to the PIN flow. A paired one, or one
        // that needs no pairing, is connected and its feature list opened. The overlay is hidden
        // in each case once the request is made.
        if (deviceModel.getTvCommonAttribute().isPairNeeded()) {
            if (!deviceModel.getTvCommonAttribute().isbPair()) {
                handlePairDevice(deviceModel);
            } else {
                PTASdk.getInstance().connectToTV(deviceModel.getDeviceID(), null);
                enterFeatureList(deviceModel);
            }
        } else {
            PTASdk.getInstance().connectToTV(deviceModel.getDeviceID(), null);
            enterFeatureList(deviceModel);
        }
        if (activity.findViewById(R.id.device_loading) != null) {
            activity.findViewById(R.id.device_loading).setVisibility(View.GONE);
        }
    }

    /**
     * Entering feature list activity.
     *
     * @param deviceModel Device model which has been paired.
     */
    private void enterFeatureList(PTADeviceModel deviceModel) {
        // Opening the activity is skipped when the host activity is finishing or destroyed or the
        // fragment is detached, which can be the state when this runs from an asynchronous
        // callback.
        if (!activity.isFinishing() && !activity.isDestroyed() && isAdded() && activity != null && deviceModel != null && deviceModel.getTvCommonAttribute() != null) {
            Intent intent = new Intent(activity, DeviceFeatureListActivity.class);
            // The feature list gets the device's serial number under DEVICE_ID.
            intent.putExtra("DEVICE_ID", deviceModel.getTvCommonAttribute().getSerialNumber());
            startActivity(intent);
        }
    }

    /**
     * Pair to device.
     * 1. Request a pin code.
     * 2. Handle pin code retrieve failure.
     * 3. Entering input pin page.
     *
     * @param deviceModel paired device.
     */
    private void handlePairDevice(PTADeviceModel deviceModel) {
        // On success the PIN entry screen opens for this device's serial number, and on failure
        // showErrorDialog tells the user.
        PTASdk.getInstance().requirePairTV(deviceModel, new ResultCallback() {
            @Override
            public void onSuccess(String success) {
                Intent intent = new Intent(activity, PairActivity.class);
                intent.putExtra("DEVICE_ID", deviceModel.getTvCommonAttribute().getSerialNumber());
                startActivity(intent);
                TLog.d(TAG, "success");
            }

            @Override
            public void onError(String error) {
                showErrorDialog(error);
                TLog.d(TAG, "fail");
            }
        });
    }

    private void showErrorDialog(String error) {
        final Error_Dialog[] errorDialog = {new Error_Dialog(getContext())};
        // Only an OK button is offered, and both handlers just close the dialog.
        errorDialog[0].hideCancelButton();
        errorDialog[0].setErrorTitle(getString(R.string.pta_connection_error_label));

        // A CONCURRENT_PAIRING error, in any letter case, gets a retry message. Any other error,
        // null included, gets the other message.
        if (error != null && error.equalsIgnoreCase("CONCURRENT_PAIRING")) {
            errorDialog[0].setErrorMessage(getString(R.string.pta_connection_pair_retry));
        } else {
            errorDialog[0].setErrorMessage(getString(R.string.pta_manual_pairing_invalid_ip_));
        }

        errorDialog[0].show();

        errorDialog[0].setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
            @Override
            public void onOkClick() {
                errorDialog[0].dismiss();
            }

            @Override
            public void onCancelClick() {
                errorDialog[0].dismiss();
            }
        });
    }

    /**
     * Show a menu list including an entry to enter edit mode.
     *
     * @param view Clicked menu icon.
     */
    private void handleMoreClick(View view) {
        List<MenuList.PopupItem> itemList = new ArrayList<>();
        MenuList popupWindow = new MenuList();
        itemList.add(new MenuList.PopupItem(getContext(), MenuList.CC_POPUP_ITEM.EDIT));
        popupWindow.getPopupWindowWithIcon(getContext(), itemList);
        // The menu holds only the edit entry, so a click on any item enters edit mode.
        popupWindow.setOnItemClickListener((i) -> {
            handleEditDevice();
            popupWindow.dismiss();
        });
        popupWindow.showAsDropDownWithOffset(view);
    }

    /**
     * Entering Edit mode.
     */
    private void handleEditDevice() {
        deviceListAdapter.setEditMode(DeviceListAdapter.EditMode.EDIT_MODE);
        // Removing index 0 drops the Find TV placeholder, so grid positions now equal device
        // positions for the delete callback. The list must start with the placeholder when this
        // runs.
        deviceModels.remove(0);
        deviceListAdapter.notifyDataSetChanged();
        topBar.showBack();
        topBar.hideOption();
        // Back leaves edit mode through resetMode.
        topBar.registerBackClick((v) -> {
            resetMode();
        });
    }

    /**
     * Leaving EditMode.
     *
     * @return boolean is in Edit Mode.
     */
    public boolean resetMode() {
        // Returns true only when it actually left edit mode, so a caller can tell whether the back
        // action was used here. The placeholder goes back in at index 0, which restores the
        // normal-mode layout where the adapter draws that slot as the search card.
        if (deviceListAdapter != null && deviceListAdapter.getEditMode() == DeviceListAdapter.EditMode.EDIT_MODE) {
            deviceListAdapter.setEditMode(DeviceListAdapter.EditMode.NORMAL_MODE);
            PTADeviceModel device = new PTADeviceModel("");
            device.setDeviceName(getResources().getString(R.string.pta_find_tv));
            deviceModels.add(0, device);
            deviceListAdapter.notifyDataSetChanged();
            updateTopBar();
            topBar.hideBack();
            return true;
        }
        return false;
    }

}
