/*
 * Shows the items of one aurora mode, the entry at tabPosition in the device model's mode list, as
 * a single-select list and switches the TV to an item when it is tapped. The tab position comes
 * through the arguments bundle, so a fragment the system rebuilds with the no-argument constructor
 * still gets it. onCreateView takes the device model from the hosting AuroraActivity, then
 * initView fills auroraItems and builds the adapter over that same list. A tap passes the online
 * and validity checks, shows the activity's loading view and calls PTASdk.switchAurora. On success
 * the highlight moves to the tapped row, and on failure a dialog is shown.
 */
package com.ixdario.philipstvapp2.UI.Aurora.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Aurora.Adapter.AuroraItemAdapter;
import com.ixdario.philipstvapp2.UI.Aurora.AuroraActivity;
import com.ixdario.philipstvapp2.UI.Aurora.Utils.AuroraItem;
import com.ixdario.philipstvapp2.UIUtils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class AuroraFragment extends Fragment {
    private static final String TAG = AuroraFragment.class.getName();
    private View rootView;
    private PTADeviceModel ptaDeviceModel;
    private RecyclerView presetList;
    private AuroraItemAdapter auroraItemAdapter;
    private int tabPosition;
    private final List<AuroraItem> auroraItems = new ArrayList<>();
    private LinearLayout loadingView;
    private AuroraActivity auroraActivity;
    private TextView switchToText;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, and the tab
     * position then comes from the arguments.
     */
    public AuroraFragment() {
        // Default constructor
    }

    /**
     * AuroraFragment
     * @param tag tab position
     */
    public AuroraFragment(int tag) {
        this.tabPosition = tag;
    }

    /**
     * Return a new instance of this fragment.
     *
     * @param param1 tab position.
     * @return A new instance of fragment AuroraFragment.
     */
    public static AuroraFragment newInstance(int param1) {
        AuroraFragment fragment = new AuroraFragment(param1);
        Bundle args = new Bundle();
        // Stored under "param", which onCreate and onCreateView read back into tabPosition.
        args.putInt("param", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int param1 = getArguments().getInt("param");
            tabPosition = param1;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            int param1 = getArguments().getInt("param");
            tabPosition = param1;
        }

        TLog.d(TAG, "onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_al_preset, container, false);
        // The cast needs the host to be an AuroraActivity, and any other host throws
        // ClassCastException here.
        auroraActivity = (AuroraActivity) getActivity();
        ptaDeviceModel = auroraActivity.getPtaDeviceModel();
        initView(rootView);
        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * initView
     * Initialize the presetList view
     * @param view View
     */
    public void initView(View view) {
        presetList = view.findViewById(R.id.al_preset_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(auroraActivity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        presetList.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(auroraActivity, linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getContext().getDrawable(R.drawable.channel_item_devider));
        presetList.addItemDecoration(dividerItemDecoration);

        // The list is filled before the adapter is built, and because the adapter holds this same
        // list, later refills show up after a notify call.
        updateAuroraItems();
        auroraItemAdapter = new AuroraItemAdapter(auroraActivity, auroraItems);
        presetList.setAdapter(auroraItemAdapter);

        auroraItemAdapter.setupClickHandler(new AuroraItemAdapter.ItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Check the TV status
                if (!UIUtils.checkTVOnline(getContext(), ptaDeviceModel, null)) {
                    return;
                }

                // check the tv status
                if (!UIUtils.CheckTVValid(getContext(), ptaDeviceModel, null)) {
                    return;
                }

                // Handle item click
                handleItemClick(position);
            }
        });

        // The loading view is part of the activity layout rather than this fragment's root, so
        // every tab shares it. Each init hides it and clears its click listener.
        loadingView = getActivity().findViewById(R.id.switch_to_view);

        loadingView.setVisibility(View.GONE);
        loadingView.setOnClickListener(null);
    }

    private void updateAuroraItems() {
        // Without a device model the list stays empty and the adapter shows no rows.
        if (ptaDeviceModel == null) {
            return;
        }

        TLog.d(TAG, "updateAuroraItems :" + tabPosition);

        // Tab index selects the mode, e.g. tab 1 uses the second entry of getAuroraModes, so the
        // mode list needs an entry at tabPosition.
        String mode = ptaDeviceModel.getTvAuroraAttribute().getAuroraModes().get(tabPosition);
        // Items are appended, so callers clear the list first, as notifyAuroraDataChange does.
        auroraItems.addAll(fillList(ptaDeviceModel.getTvAuroraAttribute().getItemsByMode(mode)));
        highLightSelected();
    }

    private List<AuroraItem> fillList(List<String> preset) {
        List<AuroraItem> tmp = new ArrayList<>();

        for(String item : preset) {
            tmp.add(new AuroraItem(item, false));
        }
        return tmp;
    }

    private void highLightSelected() {
        // A highlight appears only in the tab whose index equals the current mode, e.g. with
        // current mode 2 and item 3, the fourth row of the third tab is selected.
        if (ptaDeviceModel.getTvAuroraAttribute().getCurrentMode() == tabPosition) {
            int seledtedPosition =  ptaDeviceModel.getTvAuroraAttribute().getCurrentItem();
            TLog.d(TAG, "highLightSelected(): " + seledtedPosition);
            // An out-of-range item index leaves every row unselected.
            if (seledtedPosition >= 0 && seledtedPosition < auroraItems.size()) {
                auroraItems.get(ptaDeviceModel.getTvAuroraAttribute().getCurrentItem()).setSelected(true);
            }
        }
    }

    public void notifyAuroraDataChange() {
        // Posted to the main looper after 100 ms, so the list and the adapter are changed on the
        // UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // auroraActivity is set only in onCreateView, so a call made before the view
                    // exists does nothing.
                    if (auroraActivity != null) {
                        ptaDeviceModel = auroraActivity.getPtaDeviceModel();
                        auroraItems.clear();
                        updateAuroraItems();
                        auroraItemAdapter.notifyDataSetChanged();
                    }
                }
            }, 100);
    }

    // -------------------------------------------------------------------------------
    //                                    Handler
    // -------------------------------------------------------------------------------

    private void handleItemClick(int position) {
        showLoadingView(auroraItems.get(position).getItemName());

        // The tab position and the row index are sent as the mode index and the item index.
        PTASdk.getInstance().switchAurora(tabPosition, position, new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                TLog.d(TAG, "set aurora success");

                // UI changes from the callback are posted to the UI thread.
                auroraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();

                        // highlight the item that be clicked.
                        for (AuroraItem item : auroraItems) {
                            item.setSelected(false);
                        }

                        auroraItems.get(position).setSelected(true);
                        auroraItemAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onError(String s) {
                hideLoadingView();

                auroraActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment the user has left has no context and shows no dialog.
                        if (getContext() != null) {
                            UIUtils.showOperationFailDialog(getContext(), null);
                        }
                    }
                });
                TLog.d(TAG, "set aurora fail");
            }
        });
    }

    private void showLoadingView(String presetName) {
        String msg = String.format(getString(R.string.pta_channel_switch), presetName);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        // Posting through a main-looper handler lets any thread call this, and the view is hidden
        // one second later.
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadingView.setVisibility(View.GONE), 1000);
    }
}
