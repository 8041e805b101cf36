/*
 * Shows the lamps known to the Hue bridge manager in a divided RecyclerView list and lets the user
 * choose which ones are selected. It tracks whether every lamp is selected so the toolbar offers
 * either select-all or deselect-all. It registers with the app message pump on attach and
 * unregisters on detach, so select-all and deselect-all messages take the same path as toolbar
 * clicks. Setup runs in onActivityCreated once the engine and both managers exist; when opened
 * from the ambilight home screen it may also jump to bridge setup or to configuring one lamp.
 */
package com.ixdario.philipstvapp2.ambilighthue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.lighting.model.PHLight;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AHBridgeManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager;

import java.util.Arrays;
import java.util.List;

public class BulbsFragment extends BaseMainFragment implements BulbAdapter.onBulbsSelectionChangedCallBack, Handler.Callback {

    private static final String TAG = "BulbsFragment";
    private RecyclerView mBulbListView;
    private AHBridgeManager mAHBridgeManager = null;
    private BulbAdapter mBulbAdapter;
    private AmbilightHueDataManager mHueDataManager = null;
    private JeevesLauncherActivity mActivity;
    /**
     * Static, so every instance shares it; it holds the value read in the most recent onCreate.
     */
    private static String siblingFragName;
    /**
     * The same array is passed to register in onAttach and to remove in onDetach, so the two calls
     * cover the same message IDs.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {MessagePumpEngine.MessageID.BULBS_SELECT_ALL,
            MessagePumpEngine.MessageID.BULBS_DESELECT_ALL};
    /**
     * True when the adapter's item count equals the selected lamp list size; it decides which
     * toolbar item is offered and which way a toolbar click acts.
     */
    private boolean mHasSelectedAll = false;

    /**
     * Built with this fragment as its callback, so pumped messages reach handleMessage on the
     * looper of the thread that constructs the fragment.
     */
    private final Handler mMessageHandler = new Handler(this);

    public BulbsFragment() {
    }

    /**
     * Stores the caller's screen name under the key that onCreate reads back into siblingFragName.
     */
    public static BulbsFragment getInstance(String fragName) {
        Bundle bundle = new Bundle();
        bundle.putString("sibling_frag_name", fragName);
        BulbsFragment bulbsFragment = new BulbsFragment();
        bulbsFragment.setArguments(bundle);
        return bulbsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        siblingFragName = bundle.getString("sibling_frag_name");
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Requires the host to be a JeevesLauncherActivity; any other host throws
        // ClassCastException here.
        mActivity = (JeevesLauncherActivity) activity;
        MessagePumpEngine.addAppMessageHandler(mMessageHandler,MESSAGES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ambilight_huelist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBulbListView = (RecyclerView) view.findViewById(R.id.bridgeELV_hue);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mBulbListView.setLayoutManager(linearLayoutManager);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.ambilight_divider));
        mBulbListView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppEngine appEngine = AppEngine.getInstance();
        mActivity.getToolBar().setVisibility(View.GONE);

        // Returning early leaves mBulbAdapter null, which addOrRemoveAllMenuItemsToSelectList
        // checks before use.
        if (appEngine == null) {
            return;
        }
        // The data manager comes from getEngine() while the bridge manager comes from
        // AppEngine.getInstance().
        mHueDataManager = getEngine().getHueDataManager();
        mAHBridgeManager = appEngine.getAHBridgeManager();

        if (mHueDataManager == null || mAHBridgeManager == null) {
            return;
        }
        // The adapter is attached before initSelectedLampList runs, and showList comes after it so
        // its count comparison sees the initialised selection.
        mHueDataManager.listenToMessages();
        mBulbAdapter = new BulbAdapter(this, mAHBridgeManager, mHueDataManager);
        mBulbListView.setAdapter(mBulbAdapter);
        mBulbAdapter.initSelectedLampList();
        showList();
        AnalyticsUtils.traceToGA("ambilight_hue_no_of_lamp", null, null, String.valueOf(mBulbAdapter.getItemCount()));


        // Matches the ambilight home string ignoring case, or exactly that string followed by
        // "LmapConfigure".
        if (!TextUtils.isEmpty(siblingFragName) && (siblingFragName.equalsIgnoreCase(getString(R.string.home_ambilight)) || siblingFragName
                .equals(getString(R.string.home_ambilight) + "LmapConfigure"))) {
            checkBulbConfiguredStatus();
        }

    }

    private void showList() {

        // For example, 4 items with 4 selected gives true and 4 items with 3 selected gives false;
        // an empty list with nothing selected also gives true.
        if (mBulbAdapter.getItemCount() == mHueDataManager.getSelectedLampList().size()) {
            mHasSelectedAll = true;
        } else {
            mHasSelectedAll = false;
        }

        notifyToolbarContextChanged();
        mBulbAdapter.notifyDataSetChanged();
        mBulbListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean isToolbarRequired() {
        return false;
    }

    public boolean checkBulbRechability() {
        return mBulbAdapter.checkBulbRechability();
    }

    /**
     * With no connected access point it opens the bridge list on the back stack; with no lights it
     * opens the bridge list without one. Otherwise it finds the first light that is both selected
     * and reachable. It opens that lamp's configure screen only when siblingFragName exactly
     * equals the home string, and stops at that light either way. If no light matches, nothing
     * happens.
     */
    public void checkBulbConfiguredStatus() {
        if (getEngine() == null || getEngine().getAHBridgeManager() == null || getEngine().getAHBridgeManager()
                .getConnectedAccessPoint() == null) {
            mActivity.launchHueBridgesFragmentAddStack();
        } else {
            List<PHLight> list = mAHBridgeManager.getAllLights();
            if (list == null || list.isEmpty()) {
                mActivity.launchHueBridgesFragment();
            } else {
                int lightSize = list.size();
                for (int lightCount = 0; lightCount < lightSize; lightCount++) {
                    PHLight light = list.get(lightCount);
                    light.getLastKnownLightState();
                    if (isPresentInSelectionList(light) && light.getLastKnownLightState().isReachable()) {
                        String bulbId = light.getIdentifier();

                        if (!TextUtils.isEmpty(siblingFragName) && siblingFragName.equals(getString(R.string.home_ambilight))) {
                            ((JeevesLauncherActivity) getActivity()).launchHueLampConfigureFragment(bulbId);
                        }
                        return;

                    }
                }
            }
        }
    }

    @Override
    public void handleTopBarChanges(TopBar topBar) {
        topBar.hideRightArrow();
    }

    /**
     * Matches on identifier ignoring case, so "1" and "1" or "abc" and "ABC" count as the same
     * lamp; a null selection list gives false.
     */
    private boolean isPresentInSelectionList(PHLight phLight) {
        final List<PHLight> selectedList = mHueDataManager.getSelectedLampList();

        if (selectedList != null) {
            for (int index = 0; index < selectedList.size(); index++) {
                PHLight selectedLight = selectedList.get(index);
                if (phLight.getIdentifier().equalsIgnoreCase(selectedLight.getIdentifier())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();
        // Unlike onAttach, this reads the activity through getActivity() and casts it again.
        TopBar topBar = ((JeevesLauncherActivity) getActivity()).getTopBar();
        topBar.setTitle(getResources().getString(R.string.menu_select_lamps));
        topBar.setupLeftButton(false);
        topBar.hideRightArrow();
        topBar.hideRemoteIcon();
        topBar.hideSearchIcon();
        topBar.showChannelSelect();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TLog.i(TAG, "onDetach()");
        mActivity = null;
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler,MESSAGES);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TLog.i(TAG, "onDestroyView()");
    }


    @Override
    public void allBulbsSelected(boolean isSelected) {
        if (isSelected) {
            mHasSelectedAll = true;
        } else {
            mHasSelectedAll = false;
        }
        notifyToolbarContextChanged();
    }

    @Override
    protected List<CCToolBar.TOOLBAR_ITEMS> getToolBarOptionsList() {
        // Only one item is ever offered: deselect-all once everything is selected, select-all
        // otherwise.
        if (mHasSelectedAll) {
            return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.DESELECT_ALL);
        } else {
            return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.SELECT_ALL);
        }
    }

    @Override
    public void onToolBarItemClick(View v, CCToolBar.TOOLBAR_ITEMS item) {
        // Both branches pass the current flag, so the action follows mHasSelectedAll rather than
        // the item clicked; with the flag true either click deselects all.
        if (CCToolBar.TOOLBAR_ITEMS.SELECT_ALL == item) {
            addOrRemoveAllMenuItemsToSelectList(mHasSelectedAll);
        } else if (CCToolBar.TOOLBAR_ITEMS.DESELECT_ALL == item) {
            addOrRemoveAllMenuItemsToSelectList(mHasSelectedAll);
        }
    }

    /**
     * True deselects every lamp and clears the flag; false selects every lamp and sets it. The
     * toolbar is then refreshed to offer the opposite action.
     */
    private void addOrRemoveAllMenuItemsToSelectList(boolean isAlReadyAdded) {
        if (mBulbAdapter == null) {
            return;
        }

        if (isAlReadyAdded) {
            mBulbAdapter.deselectAllInSelectedLampList();
            mHasSelectedAll = false;
        } else {
            mBulbAdapter.selectAllInSelectedLampList();
            mHasSelectedAll = true;
        }
        notifyToolbarContextChanged();
    }

    @Override
    public boolean handleMessage(final Message message) {
        // Maps message.what back to a MessageID; only the two IDs registered in MESSAGES act here.
        MessagePumpEngine.MessageID messageID = MessagePumpEngine.MessageID.getID(message.what);
        switch (messageID) {
            case BULBS_SELECT_ALL:
                TLog.d(TAG," select all ");
                // Always selects all, whatever the current flag; the deselect message below always
                // deselects.
                addOrRemoveAllMenuItemsToSelectList(false);
                break;

            case BULBS_DESELECT_ALL:
                TLog.d(TAG," deselect all ");
                addOrRemoveAllMenuItemsToSelectList(true);
                break;

            default:
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
