/*
 * Runs the text search screen and connects a Searchlayout to the launcher activity. Each result
 * update from the layout is copied into a static map, so a later instance of this fragment can
 * show the same results again through notifyLastData. After the activity is created, a
 * reachability check on the selected device, with a limit of 500, decides whether searches go to
 * the TV or stay on the device. That choice is kept in a shared preference. getToolBarOptionsList
 * reads the preference to show the current mode, and a click on that toolbar item switches to the
 * other mode.
 */
package com.ixdario.philipstvapp2.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives result updates from the layout through IOnSearchDataUpdate, and hands channel taps to a
 * separate ClickSearchResult listener.
 */
public class TextSearchFragment extends BaseMainFragment implements Searchlayout.IOnSearchDataUpdate {

    private static final String TAG = "TextSearchFragment";
    /**
     * Written only in the reachability callback. It is true only when the TV answered within the
     * limit and the layout reports that search on TV is enabled.
     */
    private boolean mIsTvReachableAndSupportTVSearch = false;
    private Searchlayout mSearchLayout;
    /**
     * Set in onAttach by casting the context. A host that is not the launcher activity fails there
     * with a ClassCastException.
     */
    private JeevesLauncherActivity mActvityCallBack;
    /**
     * Static, so it outlives any single fragment. onSearchupdate replaces it with a fresh copy
     * instead of changing it in place, and LinkedHashMap keeps the order in which result groups
     * were added.
     */
    public static Map<String, IMenuList> searchResults = new LinkedHashMap<>();

    /**
     * Static nested class, so it holds only the activity passed in and no reference to the
     * fragment.
     */
    static class ClickSearchResult implements Searchlayout.IOnSearchResultItemListener {

        private JeevesLauncherActivity mActivity;

        public ClickSearchResult(JeevesLauncherActivity activity) {
            mActivity = activity;
        }

        /**
         * Launches the channel only after every gate passes: activity, data manager and item are
         * present, the selected device has the JSON_NOTIFICATION capability, Wi-Fi is on, and the
         * connected BSSID matches the stored one. Each failure shows its own message: no
         * capability gives a timeout alert, Wi-Fi off gives the connection dialog, and a BSSID
         * mismatch gives the Wi-Fi failure message.
         */
        @Override
        public void onChannelClicked(ChannelItem item) {
            if (mActivity != null) {
                TvDataManager tvDataManager = mActivity.getTvDataManager();

                if (tvDataManager != null) {
                    if (item != null) {

                        if (mActivity.getEngine() != null && mActivity.getEngine().getSelectedDevice()
                                .hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                            if (SingletonProxy.isWifiEnabled()) {
                                String bssIdDB = mActivity.getEngine()
                                        .getSelectedDevice().getDbDevice().getBssId();
                                String bssidConnected = AppUtils.getBSSID(mActivity);
                                // An empty connected BSSID counts as a mismatch. The comparison
                                // ignores case, so a stored upper-case BSSID matches the same
                                // address read back in lower case.
                                if (!TextUtils.isEmpty(bssidConnected) && bssidConnected.equalsIgnoreCase(bssIdDB)) {

                                    // The channel type is looked up by the item's ccId and passed
                                    // to the launch together with the item.
                                    String id = tvDataManager.getChannelType(item.getCcId());
                                    TLog.i(TAG, "Text Search: Launch: id-" + id + ", channel item-" + item);
                                    mActivity.onTadRemotePlayerLaunch(id, item);

                                    // The switch event is sent after the launch and carries the
                                    // channel name.
                                    MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SWITCHING_CHANNEL_EVENT, item.getName());

                                } else {
                                    mActivity.displayConnFailWifiMsg(mActivity.getEngine().getSelectedDevice()
                                            .getDbDevice().getBssId());
                                }
                            } else {
                                mActivity.checkAndShowConnectiondialog();
                            }

                        } else {
                            AppUtils.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.timeout_title),
                                    mActivity.getResources().getString(R.string.connection_timeout_error_body));
                        }
                    }
                } else {
                    TLog.w(TAG, "Text Search: TV data manager null");
                }
            }
        }

        /**
         * Same launch and event as a normal click, but with no capability, Wi-Fi or BSSID checks.
         */
        @Override
        public void onChannelLongClicked(ChannelItem item) {
            if (mActivity != null) {
                TvDataManager tvDataManager = mActivity.getTvDataManager();

                if (tvDataManager != null) {
                    if (item != null) {
                        String id = tvDataManager.getChannelType(item.getCcId());
                        TLog.i(TAG, "Text Search: Launch: id-" + id + ", channel item-" + item);
                        mActivity.onTadRemotePlayerLaunch(id, item);
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SWITCHING_CHANNEL_EVENT, item.getName());
                    }
                } else {
                    TLog.w(TAG, "Text Search: TV data manager null");
                }
            }
        }

        @Override
        public void onAppClicked(TvApplicationList.AppDetails app) {

        }

        DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback mAppLaunchCallback = new DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback() {
            @Override
            public void onSuccess() {
                // No Impl
            }

            @Override
            public void onAppLaunchError(int errorCode) {
                TLog.d(TAG, "onAppLaunchError ,errorCode = " + errorCode);
            }
        };


        @Override
        public void onSearchExit() {
            mActivity.clearSearchNavigation();
        }
    }

    @Override
    public void handleTopBarChanges(TopBar topbar){

    }

    @Override
    public boolean isToolbarRequired() {
        return false;
    }

    /**
     * Sets up the shared top bar for search: search title, left, down, close and more buttons off,
     * remote icon on. It also replaces the remote button's click listener with one owned by this
     * fragment.
     */
    @Override
    public void handleTopBar () {
        super.handleTopBar();

        FragmentActivity activity = getActivity();

        if(activity instanceof JeevesLauncherActivity) {
            TopBar actionbar = ((JeevesLauncherActivity) activity).getTopBar();
            actionbar.setTitle(JeevesLauncherActivity.SCREEN.SEARCH.getTitle());
            actionbar.setupLeftButton(false);
            actionbar.hideDownButton();
            actionbar.hideCloseButton();
            actionbar.hideMoreMenuIcon();
            actionbar.showRemoteIcon();

            if (actionbar.mRemoteControlButton != null) {
                actionbar.mRemoteControlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.d(TAG, " handleTopBar onRemoteControlClick  ");
                        // The keyboard is hidden before handing over to the remote control screen
                        // so it does not stay open over it.
                        if (mSearchLayout != null) {
                            mSearchLayout.hidesoftKeyBoard();
                        }
                        // The activity is read again at click time because the fragment may have
                        // been detached since the listener was set. In that case getActivity
                        // returns null and the click does nothing.
                        FragmentActivity activity = TextSearchFragment.this.getActivity();
                        if (activity != null) {
                            ((JeevesLauncherActivity) activity).onRemoteControlClick();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActvityCallBack = (JeevesLauncherActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        mSearchLayout = v.findViewById(R.id.left_panel_search_layout);
        // The search type and both listeners are set before the view is returned, so the layout is
        // fully wired before any user input.
        mSearchLayout.mCurrentSearchType = Searchlayout.SEARCH_TYPE.TEXT_SEARCH;
        mSearchLayout.setIOnSearchDataUpdate(this);
        mSearchLayout.setSearchUpdateListener(new ClickSearchResult(mActvityCallBack));
        mSearchLayout.setAppEngine(getEngine());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown again every time the screen comes back to the foreground.
        mSearchLayout.showSoftKeyBoard();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * The search text is ignored. Copying the map keeps later changes to the layout's own map out
     * of the stored results.
     */
    @Override
    public void onSearchupdate(String text, Map<String, IMenuList> result) {
        searchResults = new LinkedHashMap<>(result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSearchLayout.showSoftKeyBoard();
        // Replays whatever the static map holds, which is empty until the first update ever
        // arrives.
        mSearchLayout.notifyLastData(searchResults);

        if (getEngine() != null) {
            AppDevice device = getEngine().getSelectedDevice();
            if (device != null) {
                TLog.d(TAG, "onActivityCreated:call checkIsTVRechable and wait for callback");
                // The result arrives later through the callback, so until then the TV flag keeps
                // its default of false.
                AppUtils.checkIsTVRechableInTime(device, 500, new TvReachability.TVReachabilityCallBack() {
                    @Override
                    public void isTvReachable(boolean isReachable) {
                        TLog.d(TAG, "onActivityCreated:checkIsTVRechable:isReachable = " + isReachable);
                        if (isReachable && mSearchLayout.isSearchOnTvEnabled()) {
                            mIsTvReachableAndSupportTVSearch = true;
                        } else {
                            mIsTvReachableAndSupportTVSearch = false;
                            // Read only for the log line below. The stored preference is
                            // overwritten anyway by onTv or onDevice further down.
                            boolean isSearchOnTv = JeevesPreferences
                                    .getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV);
                            TLog.d(TAG, "onActivityCreated:checkIsTVRechable:isSearchOnTv = " + isSearchOnTv);
                        }
                        // Order inside the callback: clear, pass the TV state to the layout,
                        // switch to TV mode when available, else to device mode (either one also
                        // writes the preference), then show the matching no-result text.
                        mSearchLayout.clearSearch();
                        mSearchLayout.setTvState(mIsTvReachableAndSupportTVSearch);
                        if (mIsTvReachableAndSupportTVSearch) {
                            onTv();
                            mSearchLayout.updateNoResultTextView(true);
                        } else {
                            onDevice();
                        }
                    }
                });
            }
        }
    }

    /**
     * Removing the result listener stops the layout from calling into the activity after this view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        if (null != mSearchLayout) {
            mSearchLayout.setSearchUpdateListener(null);
            mSearchLayout.hidesoftKeyBoard();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (null != mSearchLayout) {
            mSearchLayout.clearSearch();
            // The layout is reset, but the static searchResults map is not cleared here, so the
            // next instance can still replay it.
            mSearchLayout.resetSearchResutls();
        }
        super.onDestroy();
    }

    /**
     * Returns a single item showing the current mode. For example, a stored true gives ON_TV and a
     * stored false gives DEVICE.
     */
    @Override
    protected List<CCToolBar.TOOLBAR_ITEMS> getToolBarOptionsList() {

        boolean isSearchOnTv = JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV);
        TLog.d(TAG, "getToolBarOptionsList:isSearchOnTv = " + isSearchOnTv);
        if (isSearchOnTv) {
            return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.ON_TV);
        } else {
            return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.DEVICE);
        }
    }

    /**
     * Works as a toggle: the item shows the current mode and clicking it switches to the other.
     * Example: with ON_TV shown, a click runs onDevice, which writes false, so the next toolbar
     * list holds DEVICE.
     */
    @Override
    public void onToolBarItemClick(View view, CCToolBar.TOOLBAR_ITEMS item) {
        switch (item) {
            case ON_TV:
                onDevice();
                break;
            case DEVICE:
                onTv();
                break;
        }
    }

    /**
     * The preference is written before notifyToolbarContextChanged. Any rebuild through
     * getToolBarOptionsList during that call therefore sees the new mode.
     */
    private void onDevice() {
        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV, false);
        notifyToolbarContextChanged();
        mSearchLayout.clearSearch();
        mSearchLayout.updateNoResultTextView(false);
    }

    /**
     * Mirror of onDevice with the preference set to true, in the same order.
     */
    private void onTv() {
        JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_TEXT_SEARCH_TV, true);

        notifyToolbarContextChanged();
        mSearchLayout.clearSearch();
        mSearchLayout.updateNoResultTextView(true);
    }
}
