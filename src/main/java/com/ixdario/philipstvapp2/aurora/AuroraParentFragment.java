/*
 * Shows a list of names from the subclass's getTextListData in a RecyclerView. Tapping a row
 * checks Wi-Fi, then checks whether the TV is reachable, then sends the row index and this
 * fragment's node id to the TV through UpdateData. On success the choice is recorded in static
 * fields and the row is styled bold. Because the selection, the context and the last styled view
 * are static, they are shared by every instance. A row shows as selected only in the fragment
 * whose mNodeId equals the stored node id, so setNodeId should run before rows are bound.
 */
package com.ixdario.philipstvapp2.aurora;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightHelper;
import com.ixdario.philipstvapp2.aurora.recycleradapter.BaseRecyclerAdapter;
import com.ixdario.philipstvapp2.aurora.recycleradapter.DividerItemDecoration;
import com.ixdario.philipstvapp2.aurora.recycleradapter.RecyclerViewHolder;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora.UpdateData;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.utils.TvReachability;

import java.util.ArrayList;
import java.util.List;

public abstract class AuroraParentFragment extends BaseFragment implements Handler.Callback {

    private RecyclerView mAuroraListRecyclerView;
    private BaseRecyclerAdapter mBaseRecyclerAdapter;
    /**
     * Replaced by getTextListData in initRecyclerView; after that, updateGalleryUi clears and
     * refills this same list instead of reassigning it, and bindData reads names from it by
     * position.
     */
    List<String> mDataList = new ArrayList<>();
    private static final String TAG = AuroraParentFragment.class.getName();
    /**
     * Static, so it is shared by all instances; it is set from the container in onCreateView and
     * cleared in onDestroyView.
     */
    private static Context mCurrentContext;
    /**
     * The one row currently styled as selected across all instances; updateSelection restores its
     * normal style before styling a new row.
     */
    private static View lastSelectedView;
    //Value to set what node id is supposed to be checked for selection
    private static int mSelectedNodeId;
    //Name of the item that is supposed to be shown as selected
    private static String mSelectedItemName;
    protected AmbilightHelper mAmbilightHelper = null;
    private final Handler mMessageHandler = new Handler(this);
    /**
     * Stays null until the first row is bound, then holds that row's original font, so the bold
     * and normal styles are both derived from the layout's font.
     */
    private Typeface mNormalTypeface = null;
    /**
     * Defaults to 0 until setNodeId is called; it is sent with every update and compared against
     * mSelectedNodeId when rows are bound.
     */
    private int mNodeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aurora,container,false);
        mCurrentContext = container.getContext();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAuroraListRecyclerView = view.findViewById(R.id.auroraListRecyclerView);

        // Without an engine, no adapter is ever set, so the list stays empty and clicks do
        // nothing.
        if ( getEngine() != null ) {
            mAmbilightHelper = getEngine().getAmbilightHelper();
            initRecyclerView();
        }

    }

    /**
     * Builds the list once per view; the bind logic decides the selected style and the click
     * listener starts the reachability check and the TV update.
     */
    private void initRecyclerView() {
        mDataList = getTextListData();
        mAuroraListRecyclerView.setLayoutManager(new LinearLayoutManager(mCurrentContext));
        mAuroraListRecyclerView.setHasFixedSize(true);
        mAuroraListRecyclerView.addItemDecoration(new DividerItemDecoration(mCurrentContext,
                LinearLayoutManager.VERTICAL));

        //2.initialize the adapter,and pass the required parameter
        mBaseRecyclerAdapter = new BaseRecyclerAdapter<String>(mCurrentContext, mDataList) {

            //update view
            @Override
            public void bindData(RecyclerViewHolder holder, int position,String item) {
                TextView textView = holder.getTextView(R.id.aurora_name);
                textView.setText(item);
                // Captured before any style is applied, so it records the layout's unmodified
                // font.
                if ( mNormalTypeface == null )
                    mNormalTypeface = textView.getTypeface();

                String itemName = mDataList.get( position );
                TLog.d(TAG, " mSelectedNodeId = " + mSelectedNodeId + " , mNodeId = " + mNodeId );
                TLog.d(TAG, " itemName = " + itemName );
                TLog.d(TAG, " mSelectedItemName = " + mSelectedItemName );
                // Recycled rows must be reset explicitly. For example, with the stored selection
                // "X" on node 3, a fragment whose mNodeId is 2 shows "X" in the default style.
                if ( TextUtils.equals(itemName,mSelectedItemName) && mSelectedNodeId == mNodeId ) {
                    TLog.d(TAG, " mSelectedItemName 1 = " + mSelectedItemName );
                    updateSelection( textView );
                } else {
                    defaultViewStyle( textView );
                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_aurora;
            }
        };
        mAuroraListRecyclerView.setAdapter(mBaseRecyclerAdapter);

        mBaseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final View itemView,final int position) {
                // Does nothing when no device is selected; without Wi-Fi it only shows an alert
                // and never contacts the TV.
                AppDevice cDevice = getEngine().getSelectedDevice();
                if ( cDevice != null ) {
                    if ( !SingletonProxy.isWifiEnabled() ) {
                        AppUtils.showAlertDialog((JeevesLauncherActivity )getActivity(), getString(R.string.connection_wifi_connection),
                                getString(R.string.connection_wifi_connection_body));
                    } else {
                        // The update is sent only after the reachability callback reports true;
                        // otherwise the activity is asked to show a connection failure message for
                        // the selected device's BSSID.
                        AppUtils.checkIsTVRechableInTime(cDevice, 300,
                                new TvReachability.TVReachabilityCallBack() {
                            @Override
                            public void isTvReachable(boolean isReachable) {
                                TLog.d(TAG, " checkIsTVRechableInTime isReachable = " + isReachable );
                                if (isReachable) {
                                    updateTvData( itemView, mDataList, position );
                                } else {
                                    AppEngine engine = getEngine();
                                    if ( engine != null ) {
                                        AppDevice appDeviceForWidget = engine.getSelectedDevice();
                                        JeevesLauncherActivity jeevesLauncherActivity = (JeevesLauncherActivity) getActivity();
                                        if ( jeevesLauncherActivity != null && appDeviceForWidget != null ) {
                                            jeevesLauncherActivity.displayConnFailWifiMsg( appDeviceForWidget.getDbDevice().getBssId());
                                        }
                                    }
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * The request carries the node id and the row index, not the name; the name is looked up from
     * textList only after success, for the local selection.
     */
    public void updateTvData(final View itemView, final List<String> textList, final int selectedItem) {
        TLog.d(TAG, "  mNodeId = " + mNodeId + " , selectedItem = " + selectedItem);
        UpdateData updateData = new UpdateData(getSelectedDevice(),new DeviceFunctions.TvUpdate.TvUpdateStateCallback() {
            @Override
            public void onSuccess() {
                Activity activity = getActivity();
                // The UI is touched only if the fragment still has an activity and an adapter, and
                // then on the UI thread, because the callback may arrive on another thread.
                if ( activity != null && mBaseRecyclerAdapter != null) {
                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // The static fields are stored before styling so that later rebinds,
                            // including those in other instances, agree with the highlighted row.
                            mSelectedNodeId = mNodeId;
                            mSelectedItemName = textList.get(selectedItem);
                            updateSelection(itemView);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorId) {
            }
        });

        updateData.setAsync(mNodeId,selectedItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TLog.i(TAG,"onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Climbs from lastSelectedView through its parents; v ends equal to root only if the view
        // belongs to this fragment's hierarchy, and null otherwise.
        View root = getView();
        View v = lastSelectedView;
        while ( v != null && v != root ) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // The shared reference is cleared when the view belongs to this fragment or is no longer
        // attached; a selection held by another live fragment's view is kept.
        if ( lastSelectedView != null && ( v != null || !lastSelectedView.isAttachedToWindow() ) ) {
            lastSelectedView = null;
        }
        mCurrentContext = null;
        super.onDestroyView();
    }

    /**
     * Subclasses supply the follow mode, the list of names (read once per view creation) and an
     * image resource, which PagerAdapter logs.
     */
    protected abstract AmbilightHelper.AMBILIGHT_FOLLOW_MODES getModeType();
    public abstract List<String> getTextListData();
    public abstract int getImageResource();


    /**
     * Only one row is bold at a time, because the previous row gets the selector colors and the
     * normal weight back first.
     */
    protected void updateSelection(View view) {
        if ( lastSelectedView != null) {
            TextView textView = lastSelectedView.findViewById(R.id.aurora_name);
            textView.setTypeface( mNormalTypeface, android.graphics.Typeface.NORMAL );
            textView.setTextColor(getResources().getColorStateList( R.color.ambilight_list_item_text_selector ));
        }
        TextView textView = view.findViewById(R.id.aurora_name);
        textView.setTypeface( mNormalTypeface, android.graphics.Typeface.BOLD );
        textView.setTextColor( getResources().getColor(R.color.ambilight_list_selected_text_color));
        lastSelectedView = view;
    }

    /**
     * Sets style for selected items
     */

    protected void selectViewStyle(View view){
        // Despite the documentation, this applies the normal weight with the selector colors, and
        // it records the view so the next updateSelection resets it.
        TextView textView = view.findViewById(R.id.aurora_name);
        textView.setTypeface( mNormalTypeface, Typeface.NORMAL );
        textView.setTextColor( getResources().getColorStateList( R.color.ambilight_list_item_text_selector ));
        lastSelectedView = view;
    }

    /**
     * Unlike the two methods above, this leaves lastSelectedView untouched.
     */
    protected void defaultViewStyle(View view ) {
        TextView textView = view.findViewById(R.id.aurora_name);
        textView.setTypeface( mNormalTypeface, Typeface.NORMAL );
        textView.setTextColor( getResources().getColor( R.color.ambilight_list_default_text_color ));
    }

    /**
     * used to notify where to select the highlighted view on screen
     */
    public void setSelectName(int nodeId, String selectedItemName){

        // If the adapter does not exist yet, the values are still stored and are applied when rows
        // are first bound; otherwise every row is rebound and re-evaluated.
        this.mSelectedNodeId = nodeId;
        this.mSelectedItemName = selectedItemName;
        TLog.d(TAG, " mSelectedNodeId = " + mSelectedNodeId + " , selectedItemName = " + mSelectedItemName + " , mBaseRecyclerAdapter = " + mBaseRecyclerAdapter);
        if(mBaseRecyclerAdapter != null){
            mBaseRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void updateGalleryUi( List<String> names ) {
        // Names passed before the view is created are dropped, and the list stays unchanged.
        if ( mBaseRecyclerAdapter != null ) {
            mDataList.clear();
            mDataList.addAll(names);
            mBaseRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void setNodeId( int nodeId ) {
        TLog.d(TAG, " nodeId = " + nodeId);
        // Used by the next bind and the next tap; rows that are already shown keep their style
        // until they are rebound.
        mNodeId = nodeId;
    }

    public void onCustomModeDataChange() {
        TLog.d(TAG, " mBaseRecyclerAdapter = " + mBaseRecyclerAdapter);
        if ( mBaseRecyclerAdapter != null ) {
            mBaseRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (MessagePumpEngine.MessageID.getID(message.what)) {
        }
        // No message ID is handled, so every message is reported as unhandled.
        return false;
    }
}
