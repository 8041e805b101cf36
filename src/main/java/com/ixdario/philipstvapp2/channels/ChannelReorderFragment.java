/*
 * Shows the channels of one list, chosen by a list id, as a single-column list the user can
 * reorder, and sends the new order to the TV on confirm. The inner adapter loads the channels from
 * the selected device's TvDataManager into its own list. A drag through ItemTouchHelper or typing
 * a 1-based position into a row's number field moves the item in that list and sets mIsDragged.
 * The confirm layout or the toolbar confirm item sends the ccIds in their current order, then
 * leaves the screen. While started, the fragment also listens for TV context, network and
 * capability messages and posts a notification when the TV can no longer be used.
 */
package com.ixdario.philipstvapp2.channels;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelFavMarkReorderDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.utils.RecyclerViewTouchCallBack;
import com.ixdario.philipstvapp2.nextgen.widgets.CCToolBar;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.SimpleNotifyMessage;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;

public class ChannelReorderFragment extends BaseMainFragment implements Handler.Callback {
    private static final String LOG = ChannelReorderFragment.class.getSimpleName();
    private static final String CURRENT_LIST_ID = "current_list_id";
    /**
     * App messages this fragment subscribes to between onStart and onStop; handleMessage reacts to
     * each of them.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = new MessagePumpEngine.MessageID[]{MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED, MessagePumpEngine.MessageID.NM_NETWORK_CHANGED, MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST};
    private RecyclerView mContentListView = null;
    private RecycleriewAdapter mContentGridAdapter = null;
    private JeevesLauncherActivity mActivity = null;
    /**
     * Set by any move, whether dragged or typed; sendReorderedListToTV sends nothing while it is
     * still false.
     */
    private boolean mIsDragged = false;
    private LinearLayout confirmLinearLayout;
    private String mListTitle = null;
    /**
     * Passes pump messages to handleMessage on the thread that created the fragment.
     */
    private final Handler mMessageHandler = new Handler(this);
    private TvDataManager mTvDataManager;
    /**
     * Read from the fragment arguments in onCreate; the adapter needs it to load its channels, so
     * it must be set before onActivityCreated.
     */
    private String mCurrentListId = null;

    /**
     * Factory that stores the list id in the arguments so onCreate can read it back; a null id
     * fails the assertion at once.
     */
    public static ChannelReorderFragment newInstance(String listId) {
        Assert.assertNotNull(listId);

        Bundle bundle = new Bundle();
        bundle.putString(CURRENT_LIST_ID, listId);

        ChannelReorderFragment fragment = new ChannelReorderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentListId = getArguments().getString(CURRENT_LIST_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TLog.d(LOG, "on CreateView");
        View root = inflater.inflate(R.layout.channel_reorder_fragment, container, false);
        mContentListView = (RecyclerView) root.findViewById(R.id.channel_reorder_list);
        confirmLinearLayout = (LinearLayout) root.findViewById(R.id.confirmLinearLayout);
        // Confirm sends the order, hides the soft keyboard if it is shown (a number field may
        // still have focus), and goes back; nothing past the send happens when the host is not a
        // JeevesLauncherActivity.
        confirmLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReorderedListToTV();
                if (mActivity != null) {
                    InputMethodManager imm =
                            (InputMethodManager) v.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    mActivity.onBackPressed();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Building the adapter loads the channels for mCurrentListId; notifyDataSetChanged makes
        // the view show them.
        mContentGridAdapter = new RecycleriewAdapter(getEngine());
        mContentListView.setAdapter(mContentGridAdapter);
        mContentGridAdapter.notifyDataSetChanged();

        // This is the manager that sendReorderedListToTV sends through; it stays null if the
        // service is not there.
        mTvDataManager = (TvDataManager) getEngine().getSelectedDevice().getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);

        setUpFavListView();


    }

    /**
     * Single-column grid with drag-to-reorder; each step of a drag calls reorderElements, and the
     * drop rebinds every row so the shown numbers match the new positions.
     */
    private void setUpFavListView() {
        mContentListView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        RecyclerViewTouchCallBack recyclerViewTouchCallBack = new RecyclerViewTouchCallBack(new RecyclerViewTouchCallBack.IRecyclerSwapAndMoveCallback() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                mContentGridAdapter.reorderElements(fromPosition,toPosition);
            }

            @Override
            public void onDragComplete() {
                mContentGridAdapter.notifyDataSetChanged();


            }

            @Override
            public void remove(int position) {

            }
        });
        recyclerViewTouchCallBack.setItemDragEnabled(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recyclerViewTouchCallBack);
        itemTouchHelper.attachToRecyclerView(mContentListView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started, so handleMessage does not run for a stopped fragment.
        MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);
    }

    @Override
    public void onStop() {
        MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null for any other host; the confirm paths then skip going back.
        if (context instanceof JeevesLauncherActivity) {
            mActivity = (JeevesLauncherActivity) context;
        }
    }

    @Override
    protected List<CCToolBar.TOOLBAR_ITEMS> getToolBarOptionsList() {
        return Arrays.asList(CCToolBar.TOOLBAR_ITEMS.CONFIRM);
    }

    @Override
    public void onToolBarItemClick(View view, CCToolBar.TOOLBAR_ITEMS toolbarItems) {
        sendReorderedListToTV();
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onDetach() {
        // Drops the view and adapter references when the fragment leaves its activity.
        mContentListView = null;
        mContentGridAdapter = null;
        super.onDetach();
    }

    @Override
    public boolean isAtTop() {
        return true;
    }

    @Override
    public boolean isAtBottom() {
        return false;
    }

    @Override
    public boolean isAllowAutoScroll() {
        return false;
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();
        TopBar topBar = mActivity.getTopBar();
        topBar.setTitle(getString(R.string.menu_channel_reorder));
        topBar.hideAllIcon();
        topBar.setupLeftButton(false);
    }

    @Override
    public void handleTopBarChanges(TopBar tbar) {
    }

    @Override
    public boolean isToolbarRequired() {
        return false;
    }


    @Override
    public boolean handleMessage(final Message msg) {
        MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);

        switch (id) {
            case TVC_CONTEXT_CHANGED:
                // Posts a notification when the TV leaves one of the broadcast-watching states
                // that isWatchBCContext accepts.
                if (!isWatchBCContext()) {
                    String notifyChanelPresetStr = getResources().getString(R.string.channel_notify_fav_switch_watchtv);
                    SimpleNotifyMessage notify = new SimpleNotifyMessage(notifyChanelPresetStr,
                            INotifyMessage.Type.CHANNEL_FAV_DEVICE_NOT_PAIRED);
                    MessagePumpEngine.sendAppMessage(
                            MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, notify);
                }
                break;
            case NM_NETWORK_CHANGED:
                // Posts a notification when the phone's network no longer matches the one stored
                // for the TV.
                if (!isTvInSameNetwork()) {
                    String notifyChanelPresetStr = getResources().getString(R.string.connection_notify_fav_connect_device);
                    SimpleNotifyMessage notify = new SimpleNotifyMessage(
                            notifyChanelPresetStr,
                            INotifyMessage.Type.TV_NETWORK_CHANGED);
                    MessagePumpEngine.sendAppMessage(
                            MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, notify);
                }
                break;
            case ADM_TV_CAPABILITY_LOST:
                // Posts a notification when the device has lost its JSON notification capability.
                if (!getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
                    String notifyChanelPresetStr = getResources().getString(R.string.channel_notify_fav_switch_on_tv);
                    SimpleNotifyMessage notify = new SimpleNotifyMessage(notifyChanelPresetStr,
                            INotifyMessage.Type.TV_STANDBY);
                    MessagePumpEngine.sendAppMessage(
                            MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, notify);
                }
                break;
        }
        return false;
    }

    /**
     * True only for the five WATCH_BC states; a missing device or a null context gives false.
     */
    private boolean isWatchBCContext() {
        boolean isWatchBCContext = false;
        AppDevice device = getEngine().getSelectedDevice();
        if (device != null) {
            AbsNotifyService.TvCurrentInfo.TvState tvContext = device.getTvCurrentInfo().getTVContext();
            TLog.d(LOG, "tvContext " + tvContext);
            if (tvContext != null) {
                switch (tvContext) {
                    case WATCH_BC_PLAYSTATE:
                    case WATCH_BC_AUTOSHARE:
                    case WATCH_BC_OPTIONS:
                    case WATCH_BC_SETTINGS:
                    case WATCH_BC:
                        isWatchBCContext = true;
                        break;
                }
            }
        }

        return isWatchBCContext;
    }

    /**
     * Compares the BSSID saved for the selected TV with the one the phone is on now; no engine or
     * no device gives false.
     */
    private static boolean isTvInSameNetwork() {
        boolean sameNetwork = false;
        AppEngine engine = AppEngine.getInstance();
        if (null != engine) {
            AppDevice tvDevice = engine.getSelectedDevice();
            if (null != tvDevice && tvDevice.getDbDevice().getBssId().equals(AppUtils.getBSSID(AppEngine.getInstance()))) {
                sameNetwork = true;
            }
        }
        return sameNetwork;
    }


    public void setFavouriteListTitle(String listTitle) {
        mListTitle = listTitle;
    }

    /**
     * Builds the ccId list in the adapter's current order; for rows whose ccIds are now 12, 7, 30
     * it sends [12, 7, 30] for mCurrentListId. Both callbacks only log.
     */
    public void sendReorderedListToTV() {
        TLog.i(LOG, "Back pressed from Reorder Screen");
        ArrayList<Integer> mReorderedChannelItemList = new ArrayList<>();
        // Without any move the TV is not contacted at all.
        if (mIsDragged) {
            int itemCount = mContentGridAdapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                mReorderedChannelItemList.add(Integer.valueOf((mContentGridAdapter.getItem(i)).getCcId()));
            }
            TLog.d(LOG, "mReorderedChannelItemList " + mReorderedChannelItemList);
            if (mTvDataManager != null) {
                mTvDataManager.sendReorderedList(mCurrentListId, mReorderedChannelItemList,
                        new ChannelFavMarkReorderDataManager.IUpdateFavoriteListener() {
                    @Override
                    public void onUpdateFavListSuccess() {
                        TLog.i(LOG, "onFavChannelReorderSuccess");
                    }

                    @Override
                    public void onUpdateFavListFailure(String listId, int code) {
                        TLog.i(LOG, "onFavChannelReorderError : " + code);
                    }
                });
            }
        }

    }

    /**
     * Reads the typed number of each visible row and moves that row to it, in order of the rows on
     * screen.
     */
    private void ReOrderitems() {
        RecyclerView.LayoutManager layoutManager = mContentListView.getLayoutManager();
        for (int j = 0; j < layoutManager.getChildCount(); ++j) {
            RelativeLayout childAt = (RelativeLayout) layoutManager.getChildAt(j);
            EditText reorderNumber = (EditText) childAt.findViewById(R.id.channel_order_number);
            int newIndex = 0;
            // An empty field gives index 0, which moves the row to the top.
            if (reorderNumber.getText().length() != 0 && reorderNumber.getText().toString() != null) {
                newIndex = Integer.valueOf(reorderNumber.getText().toString()) - 1;
            }
            TLog.d(LOG, "new index is " + newIndex);
            swapItemAccordingToIndex(j, newIndex);
        }
    }

    /**
     * Clamps the target to the list bounds before moving; with 5 items, an index of 7 moves to 4
     * and an index of -2 moves to 0. Only one of the three branches can apply to a given index.
     */
    private void swapItemAccordingToIndex(int position, int newIndex) {
        if (newIndex >= 0 && (newIndex < mContentGridAdapter.getItemCount())) {
            mContentGridAdapter.reorderElements(position, newIndex);
        }
        if ((newIndex < 0)) {
            mContentGridAdapter.reorderElements(position, 0);
        }
        if ((newIndex >= mContentGridAdapter.getItemCount())) {
            mContentGridAdapter.reorderElements(position, mContentGridAdapter.getItemCount() - 1);
        }

    }

    /**
     * Adapts the data from the Channel data manager to the {@link RecyclerView}.
     */
    private class RecycleriewAdapter extends RecyclerView.Adapter<RecycleriewAdapter.ListViewHolder> {

        /**
         * Used to look up the TvDataManager again on each call, rather than keeping the one found
         * earlier.
         */
        private final AppEngine mAppEngine;
        /**
         * The adapter's own copy of the channels; all reordering swaps entries here, not in the
         * manager's list.
         */
        private final List<ChannelItem> mChannelItemList = new ArrayList<>();

        /**
         * Loads the channels at construction time, so mCurrentListId must already be set.
         */
        public RecycleriewAdapter(AppEngine appEngine) {

            mAppEngine = appEngine;

            // Get channel items
            updateChannelList();
        }

        /**
         * Replaces the items only when a manager and a list are both there; otherwise the items
         * loaded before are kept.
         */
        private void updateChannelList() {
            List<ChannelItem> channelItemList;
            TvDataManager tvDataManager = getTvDataManager();
            if (tvDataManager != null) {
                channelItemList = tvDataManager.getChannelList(mCurrentListId);
            } else {
                channelItemList = null;
            }

            if (channelItemList != null) {
                mChannelItemList.clear();
                if (getTvDataManager() != null) {
                    mChannelItemList.addAll(channelItemList);
                }
            }
        }

        /**
         * Reloads from the manager and redraws every row, dropping any local order not yet sent.
         */
        public void notifyChannelsDataSetChanged() {
            updateChannelList();
            notifyDataSetChanged();
        }

        /**
         * Null when there is no engine or no selected device.
         */
        public TvDataManager getTvDataManager() {
            if (mAppEngine != null) {
                AppDevice device = mAppEngine.getSelectedDevice();
                if (device != null) {
                    return (TvDataManager) device.getService((IDeviceService.DeviceServiceType.TV_DATA_MANAGER));
                }
            }
            return null;
        }


        /**
         * Provide a reference to the type of views that you are using (custom ViewHolder).
         */
        public final class ListViewHolder extends RecyclerView.ViewHolder {
            public ImageView mChannelIconView;
            public EditText mReorderNumber;
            public TextView mChannelPresetView;
            public TextView mChannelNameView;
            /**
             * Watcher attached to this row's number field; it is kept so the next bind can remove
             * it before the field is rewritten.
             */
            public TextWatcher mReorderWatcher;

            public ListViewHolder(View view) {
                super(view);

                mChannelIconView = (ImageView) view.findViewById(R.id.channel_icon);
                mChannelPresetView = (TextView) view.findViewById(R.id.channel_preset);
                mReorderNumber = (EditText) view.findViewById(R.id.channel_order_number);
                mChannelNameView = (TextView) view.findViewById(R.id.channel_name);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Create a new view.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.reorder_channel_item, viewGroup, false);
            return new ListViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ListViewHolder childViewHolder, final int position) {
            // Rows are reused, so every field is cleared before the new item is shown.
            childViewHolder.mChannelIconView.setImageBitmap(null);

            getTvDataManager();

            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            final ChannelItem curChannelItem = mChannelItemList.get(position);
            AppUtils.setBackground(childViewHolder.mChannelIconView, null);

            childViewHolder.mChannelPresetView.setText("");
            childViewHolder.mChannelNameView.setText("");
            // The old watcher must come off before setText; otherwise writing the row number would
            // fire afterTextChanged and count as a move.
            if (childViewHolder.mReorderWatcher != null) {
                childViewHolder.mReorderNumber.removeTextChangedListener(childViewHolder.mReorderWatcher);
            }
            // Shows the 1-based position, so the row at index 0 shows 1.
            childViewHolder.mReorderNumber.setText(String.valueOf(position + 1));
            if (curChannelItem != null) {
                childViewHolder.mChannelPresetView.setText(curChannelItem.getPresetId());
                childViewHolder.mChannelNameView.setText(curChannelItem.getName());

            } else {
                childViewHolder.mChannelPresetView.setText("");
                childViewHolder.mChannelIconView.setImageResource(R.drawable.pl_video_layer);
            }

            // Returns false, so the editor action keeps its default handling.
            childViewHolder.mReorderNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    return false;
                }
            });


            childViewHolder.mReorderWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Move the item to the typed (1-based) position, clamped to the list bounds
                    mIsDragged = true;
                    // Uses the row's layout position at the time of typing, not the position
                    // captured at bind time.
                    int fromIndex = childViewHolder.getLayoutPosition();

                    String number = childViewHolder.mReorderNumber.getText().toString();
                    // An empty field, for example while the number is being retyped, moves
                    // nothing.
                    if (number.length() == 0) return;

                    int toNumber;
                    try {
                        // Text that does not parse as an int, such as a number too long for one,
                        // sends the row to the last place.
                        toNumber = Integer.valueOf(number) - 1;
                    } catch (NumberFormatException e) {
                        toNumber = getItemCount() - 1;
                    }
                    if (toNumber < 0)
                        toNumber = 0;
                    if (toNumber >= getItemCount())
                        toNumber = getItemCount() - 1;

                    // Example: with 5 items, typing 4 in the row at index 1 gives toNumber 3; the
                    // swaps (1,2) and (2,3) move the item to index 3 and shift the two rows it
                    // passes up by one.
                    if ((fromIndex == toNumber))
                        return;
                    if (fromIndex < toNumber) {
                        for (int i = fromIndex; i < toNumber; i++) {
                            Collections.swap(mChannelItemList, i, i + 1);
                        }
                    } else {
                        for (int i = fromIndex; i > toNumber; i--) {
                            Collections.swap(mChannelItemList, i, i - 1);
                        }
                    }
                    TLog.d(LOG, "position is: " + childViewHolder.getLayoutPosition() + "tonumber:" + toNumber);
                    // RecyclerView throws if it is notified during a layout pass, so the move is
                    // only signalled while no layout is running and the list is not scrolling.
                    if (!mContentListView.isComputingLayout() && mContentListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                        notifyItemMoved(fromIndex, toNumber);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }
            };
            childViewHolder.mReorderNumber.addTextChangedListener(childViewHolder.mReorderWatcher);
        }

        /**
         * Moves one item by swapping neighbours, so the items between shift by one; from 0 to 2 on
         * [A, B, C] gives [B, C, A]. Both indices must be in range.
         */
        public void reorderElements(int fromIndex, int toIndex) {
            mIsDragged =true;
            if ((fromIndex < toIndex)) {
                for (int i = fromIndex; i < toIndex; i++) {
                    Collections.swap(mChannelItemList, i, i + 1);
                }
            } else {
                for (int i = fromIndex; i > toIndex; i--) {
                    Collections.swap(mChannelItemList, i, i - 1);
                }
            }
           // Tells the view to animate the move only; the number fields of rows already on screen
           // are not rebound here.
           notifyItemMoved(fromIndex,toIndex);

        }

        @Override
        public int getItemCount() {
            return mChannelItemList.size();
        }

        public ChannelItem getItem(int position) {
            return mChannelItemList.get(position);
        }
    }

}
