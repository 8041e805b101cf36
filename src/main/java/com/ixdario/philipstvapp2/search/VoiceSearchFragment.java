/*
 * Voice-search screen that hosts a Searchlayout in voice mode, keeps the last result map in a
 * static field so a recreated fragment can show it again, and decides whether searches target the
 * TV or this device. Once the activity exists it asks whether the selected TV answers in time; the
 * answer sets mIsTvReachableAndSupportTVSearch, may switch the stored BOOL_VOICE_SEARCH_TV
 * preference off, and decides which toolbar item is offered. Toolbar clicks flip that preference,
 * and the nested ClickSearchResult turns channel taps into player launches on the hosting
 * activity.
 */
package com.ixdario.philipstvapp2.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.appsettings.ApplicationSettings;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoiceSearchFragment extends BaseMainFragment implements Searchlayout.IOnSearchDataUpdate {

    private static final String LOG = VoiceSearchFragment.class.getSimpleName();
    /**
     * Set in onAttach, which runs before onCreateView, so it is already non-null when it is handed
     * to ClickSearchResult.
     */
    private JeevesLauncherActivity mActvityCallBack;
    private Searchlayout searchLayout;
    /**
     * Static, so it outlives each fragment instance and is shared by all of them; LinkedHashMap
     * keeps the result groups in the order the layout reported them.
     */
    public static Map<String, IMenuList> searchResults = new LinkedHashMap<>();
    /**
     * Starts false and only the reachability callback sets it to true; while it is false the
     * DEVICE toolbar item cannot switch search to the TV.
     */
    private boolean mIsTvReachableAndSupportTVSearch = false;

    @Override
    public void handleTopBar() {
        super.handleTopBar();

        FragmentActivity activity = getActivity();
        if (activity instanceof JeevesLauncherActivity) {
            TopBar topBar = ((JeevesLauncherActivity) activity).getTopBar();
            topBar.setTitle(JeevesLauncherActivity.SCREEN.SEARCH.getTitle());
            topBar.hideAllIcon();
            topBar.setupLeftButton(!SingletonProxy.isPhone());
            topBar.showMoreMenuIcon();
            topBar.showRemoteIcon();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: attaching to any other context type throws ClassCastException, so this
        // fragment must be hosted by JeevesLauncherActivity.
        mActvityCallBack = (JeevesLauncherActivity) context;
    }

    @Override
    public boolean isToolbarRequired() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View launcherView = inflater.inflate(R.layout.fragment_search, container, false);
        searchLayout = (Searchlayout) launcherView.findViewById(R.id.left_panel_search_layout);
        searchLayout.mCurrentSearchType = Searchlayout.SEARCH_TYPE.VOICE_SEARCH;
        searchLayout.setIOnSearchDataUpdate(this);
        // The listener receives the activity rather than the fragment, so channel taps are handled
        // by the activity.
        searchLayout.setSearchUpdateListener(new ClickSearchResult(mActvityCallBack));
        return launcherView;
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {

    }

    @Override
    public void onSearchupdate(String searchKey, Map<String, IMenuList> searchResultsList) {
        // Copies the incoming map instead of keeping the reference, so later changes to the
        // caller's map do not alter the saved results; insertion order is preserved.
        searchResults = new LinkedHashMap<>(searchResultsList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchLayout.setAppEngine(getEngine());
        searchLayout.setVisibility(View.VISIBLE);
        // Replays the static results left by a previous instance, so returning to this screen
        // shows the last search; on first use the map is empty.
        searchLayout.notifyLastData(searchResults);
        // With no engine or no selected device the check is skipped, the flag stays false and the
        // layout's TV state is never set here.
        if (getEngine() != null) {
            AppDevice currentDevice = getEngine().getSelectedDevice();
            if (currentDevice != null) {
                TLog.d(LOG, "onActivityCreated:call checkIsTVRechable and wait for callback");
                // The answer arrives later through the callback, so everything that depends on
                // reachability happens inside it.
                AppUtils.checkIsTVRechableInTime(currentDevice, 500, new TvReachability.TVReachabilityCallBack() {
                    @Override
                    public void isTvReachable(boolean isReachable) {
                        TLog.d(LOG, "onActivityCreated:checkIsTVRechable:isReachable = " + isReachable);
                        // Both conditions are required: a reachable TV is treated like an
                        // unreachable one when the layout reports search on TV as disabled.
                        if (isReachable && searchLayout.isSearchOnTvEnabled()) {
                            mIsTvReachableAndSupportTVSearch = true;
                        } else {
                            //reset to default item
                            boolean isSearchOnTv = JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV);
                            TLog.d(LOG, "onActivityCreated:checkIsTVRechable:isSearchOnTv = " + isSearchOnTv);
                            // Only a true preference is cleared and notified, so an already-off
                            // setting causes no toolbar refresh. Example: TV unreachable with the
                            // preference true, so it becomes false and getToolBarOptionsList then
                            // returns LANGUAGE with DEVICE instead of ON_TV.
                            if (isSearchOnTv) {
                                JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV, false);
                                notifyToolbarContextChanged();
                            }
                        }
                        // Runs on both branches; on the negative branch the flag keeps its earlier
                        // value, which is false unless an earlier check set it.
                        searchLayout.setTvState(mIsTvReachableAndSupportTVSearch);
                        searchLayout.updateNoResultView();
                    }
                });
            }
        }
    }

    @Override
    protected List<CCToolBar.TOOLBAR_ITEMS> getToolBarOptionsList() {
        String deviceLanguage = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_RES_LANGUAGES);
        // A missing stored language falls back to the English name; otherwise ApplicationSettings
        // maps the stored value to a string resource id.
        int languageNameId = deviceLanguage != null ? ApplicationSettings.getLanguageNameId(deviceLanguage) : R.string.language_english;
        // setTitle changes the enum constant itself, so the new title is seen wherever
        // TOOLBAR_ITEMS.LANGUAGE is used.
        CCToolBar.TOOLBAR_ITEMS.LANGUAGE.setTitle(languageNameId);
        boolean isSearchOnTv = JeevesPreferences.getBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV);
        TLog.d(LOG, "getToolBarOptionsList:isSearchOnTv = " + isSearchOnTv);
        // Always two items: LANGUAGE plus ON_TV when the preference is true or DEVICE when it is
        // false; tapping the second item switches to the other value. Arrays.asList returns a
        // fixed-size list.
        if (isSearchOnTv) {
            return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.LANGUAGE, CCToolBar.TOOLBAR_ITEMS.ON_TV);
        } else {
            return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.LANGUAGE, CCToolBar.TOOLBAR_ITEMS.DEVICE);
        }
    }

    @Override
    public void onToolBarItemClick(View view, CCToolBar.TOOLBAR_ITEMS item) {
        switch (item) {
            case ON_TV:
                JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV, false);
                notifyToolbarContextChanged();
                updateViewUi();
                break;
            case DEVICE:
                // Switching to TV search needs the flag set by the reachability callback;
                // otherwise the tap is ignored without feedback.
                if (mIsTvReachableAndSupportTVSearch) {
                    // The preference is written before notifyToolbarContextChanged and
                    // updateViewUi so that anything reading it afterwards, such as
                    // getToolBarOptionsList, sees the new target.
                    JeevesPreferences.setBoolean(JeevesPreferences.SHAREDPREFERENCE_KEY.BOOL_VOICE_SEARCH_TV, true);
                    notifyToolbarContextChanged();
                    updateViewUi();
                }
                break;
            default:
                //Do nothing.
                break;
        }
    }

    private void updateViewUi() {
        searchLayout.updateChangeUi();
    }

    private List<String> getListNames(List<Integer> languages) {
        List<String> listsOfLanguages = new ArrayList<String>();
        for (int i : languages) {
            String name = getResources().getString(i);
            listsOfLanguages.add(name);
        }
        return listsOfLanguages;
    }

    /**
     * v indexes R.array.languages directly, so a value outside the array throws
     * ArrayIndexOutOfBoundsException; the matching language code is saved as the TV guide language
     * before the name is returned.
     */
    private String getResourceIndex(int v) {

        String[] languages = getActivity().getResources().getStringArray(R.array.languages);
        String language = languages[v];
        String languageCode = ApplicationSettings.getLanguageCode(language);


        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_TV_GUIDE_LANGUAGE_CODE, languageCode);
        return language;
    }


    @Override
    public void onDestroyView() {
        if (null != searchLayout) searchLayout.unregisterListener();
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        // Clears the results held by the layout; the static searchResults map is not touched, so
        // it still holds the last results for the next instance.
        if (null != searchLayout) searchLayout.resetSearchResutls();
        super.onDestroy();
    }

    /**
     * Static nested class, so it holds the activity but no reference to the fragment.
     */
    static class ClickSearchResult implements Searchlayout.IOnSearchResultItemListener {
        private JeevesLauncherActivity mActivity;

        public ClickSearchResult(JeevesLauncherActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onSearchExit() {
            mActivity.clearSearchNavigation();
        }

        @Override
        public void onChannelClicked(ChannelItem channelItem) {
            if (null != mActivity) {
                TvDataManager manager = mActivity.getTvDataManager();
                if (null != manager) {

                    if (channelItem != null && mActivity != null) {
                        String id = manager.getChannelType(channelItem.getCcId());
                        TLog.i(LOG, "Text Search: Launch: id-" + id + ", channel item-" + channelItem);
                        mActivity.onTadRemotePlayerLaunch(id, channelItem);
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SWITCHING_CHANNEL_EVENT, channelItem.getName());
                    }
                } else {
                    TLog.w(LOG, "Text Search: TV data manager null");
                }
            }
        }

        @Override
        public void onAppClicked(TvApplicationList.AppDetails appDetails) {
        }

        @Override
        public void onChannelLongClicked(ChannelItem channelItem) {
            if (null != mActivity) {
                TvDataManager manager = mActivity.getTvDataManager();
                if (null != manager) {
                    if (channelItem != null && mActivity != null) {
                        String id = manager.getChannelType(channelItem.getCcId());
                        TLog.i(LOG, "Voice Search: Launch: id-" + id + ", channel item-" + channelItem);
                        mActivity.onTadRemotePlayerLaunch(id, channelItem);
                        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SWITCHING_CHANNEL_EVENT, channelItem.getName());
                    }
                } else {
                    TLog.w(LOG, "Voice Search: TV data manager null");
                }

            }
        }

        /**
         * Success does nothing and launch errors are only logged with their code.
         */
        DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback mAppLaunchCallback = new DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onAppLaunchError(int errorCode) {
                TLog.d(LOG, "onAppLaunchError ,errorCode = " + errorCode);
            }
        };
    }
}
