package com.ixdario.philipstvapp2.channels;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.ChannelTableItem;
import com.ixdario.philipstvapp2.device.AbsNotifyService;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.IDeviceService;
import com.ixdario.philipstvapp2.device.TvDataManager;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.nextgen.utils.PopupWindowHelper;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.SimpleNotifyMessage;
import com.ixdario.philipstvapp2.utils.AnalyticsUtils;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;
import com.ixdario.philipstvapp2.widgets.ChannelGridView;
import com.ixdario.philipstvapp2.widgets.TopEvenNotification;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends BaseMainFragment implements Handler.Callback, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener, GridViewAdapter.IChannelItemEvents, AdapterView.OnItemLongClickListener {


	private static final String LOG = ChannelListFragment.class.getSimpleName();
	/**
	 * Bundle key for the list id; newInstance writes it and onCreate reads it back.
	 */
	private static final String CURRENT_LIST_ID = "current_list_id";
	/**
	 * Filled in place by TvDataManager.getUIChannelList in updateUIChannelList; when it is empty
	 * after a channel-data message, handleMessage swaps this screen for the helper fragment.
	 */
	private final List<String> mChannelList = new ArrayList<>();
	/**
	 * Filled alongside mChannelList by the same data manager call; here it is only written to the
	 * log.
	 */
	private final List<String> mChannelListStr = new ArrayList<>();
	/**
	 * HTTP error code for the situation when the server is unable to handle the request because it is
	 * temporary overloaded or it is down for maintenance.
	 */
	private static final int HTTP_SERVICE_UNAVAILABLE = 503;
	/**
	 * preparePopupList offers "new favourite list" only while fewer names than this exist: with 7
	 * favourites the option is shown, with 8 it is left out.
	 */
	private static final int MAX_FAVOURITE_LIST_SIZE = 8;
	/**
	 * The same array is passed to register in onStart and to unregister in onStop, so
	 * handleMessage sees only these IDs and only while the fragment is started.
	 */
	private final static MessagePumpEngine.MessageID[] MESSAGES = {
			MessagePumpEngine.MessageID.CHANNEL_LIST_RECEIVED,
			MessagePumpEngine.MessageID.USER_ACTIVE_CHANNEL_LIST_CHANGED,
			MessagePumpEngine.MessageID.CHANNEL_LOGO_FETCHED,
			MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED,
			MessagePumpEngine.MessageID.TV_DATA_MANAGER_READY,
			MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED,
			MessagePumpEngine.MessageID.NM_NETWORK_CHANGED,
			MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST,
			MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED,
			MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_ADDED,
			MessagePumpEngine.MessageID.CURRENT_PROGRAMS_UPDATED,
			MessagePumpEngine.MessageID.CHANNEL_FAV_RENAME_FAILED,
			MessagePumpEngine.MessageID.CHANNEL_FAV_MARK_SUCCESS,
			MessagePumpEngine.MessageID.CHANNEL_CREATE_FAILED
	};

	/**
	 * checkTopEventNotification shows the long-press hint only while the stored counter is below
	 * this value, so with 1 it appears once, and the counter then stays at 1 or more.
	 */
	private static final int MAX_SWIPE_MESSAGE_COUNT = 1;
	/**
	 * Constructed with this fragment as its Callback, so pump messages arrive in handleMessage on
	 * the Looper of the thread that constructed the fragment.
	 */
	private final Handler mMessageHandler = new Handler(this);
	private GridViewAdapter mContentGridAdapter = null;
	private ChannelGridView mContentGridView = null;
	private RelativeLayout mInlineNotificationmessage = null;
	private TextView mContentAlert = null;
	private LinearLayout mChannelGridLinearLayout = null;
	/**
	 * Set by onScrollStateChanged and reported to the host through isScrollHandled.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Stops the hint from being sent twice by the same instance, for example when onCreateView
	 * runs again after a back-stack return.
	 */
	boolean isTopEventNotificationShown = false;
	/**
	 * Parallel to mFavIdList: entry i of the names matches entry i of the ids as filled by
	 * getFavUIChannelList, and handleItemPopUpSelect relies on that to turn a chosen title into an
	 * id.
	 */
	final List<String> mFavNameList = new ArrayList<>();
	final List<String> mFavIdList = new ArrayList<>();
	/**
	 * Read from the arguments in onCreate; used as the key for every TvDataManager lookup and
	 * passed on to the activity and dialogs.
	 */
	private String mCurrentListId = null;
	/**
	 * One reference reused for the rename, delete and create dialogs, kept so sendNotification can
	 * dismiss whichever one is showing when the TV context or capability changes.
	 */
	private ChannelFavouriteRenameDialog mRenameDeleteCreateFavDialog = null ;

	/**
	 *
	 * @return new instance
	 */
	public static ChannelListFragment newInstance(final String listId) {
		// The id goes into the arguments, not a field, so the framework hands it back when it
		// recreates the fragment.
		Bundle args = new Bundle();
		args.putString(CURRENT_LIST_ID, listId);
		ChannelListFragment fragment = new ChannelListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Play clicked channel
	 *
	 */
	private void onPlayChannelClicked(final ChannelItem chItem) {

		// A null channel is ignored, and playback is only delegated when the host is
		// JeevesLauncherActivity; otherwise the call does nothing.
		if (chItem != null) {
			FragmentActivity activity = getActivity();
			if (activity instanceof JeevesLauncherActivity) {

				((JeevesLauncherActivity) activity).swithChannelOnTV(mCurrentListId, chItem);
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments, so the fragment must be created through newInstance; with no
		// arguments b is null and getString throws.
		Bundle b = getArguments();
		mCurrentListId = b.getString(CURRENT_LIST_ID);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TLog.d(LOG, "onCreateView");

		// Inflated without attaching; the container only supplies layout parameters, and the
		// fragment framework attaches the view.
		View root = inflater.inflate(R.layout.channel_list_fragment, container, false);

		mContentGridView = root.findViewById(R.id.channel_grid);
		// AbsListView keeps a single scroll listener, so this one is replaced by the anonymous
		// listener set below, which forwards to the same method.
		mContentGridView.setOnScrollListener(this);

		mInlineNotificationmessage = root.findViewById(R.id.inline_message);
		mContentAlert = root.findViewById(R.id.epg_content_alert);
		mChannelGridLinearLayout = root.findViewById(R.id.channel_grid_linearLayout);
		mContentGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards first so mIsScrolling stays current, then checks whether the final item
				// is visible: with 20 items and last visible position 19, 19 + 1 == 20 and the
				// layout parameters are reapplied.
				ChannelListFragment.this.onScrollStateChanged(view, scrollState);
				int last = mContentGridView.getLastVisiblePosition();
				if (mContentGridAdapter != null) {
					if ((last + 1) == mContentGridAdapter.getCount()) {
						updateLayoutParam(mChannelGridLinearLayout);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				TLog.d(LOG, "mContentGridView onScroll");
			}
		});

		// Applies the full-size parameters once before the first layout so the grid fills its
		// parent from the start.
		updateLayoutParam(mChannelGridLinearLayout);

		/* show top notification message*/
		checkTopEventNotification();
		return root;
	}

	private int getNowPlayingBarHeight() {
		if (getActivity()!=null)
			return (int) getActivity().getResources().getDimension(R.dimen.media_bar_layout_height);
		else
			return 53;
	}

	/**
	 * Returns the list id; used as the value stored under INT_CHANNEL_FAV_ID before the mark and
	 * reorder screens open.
	 */
	public String GetCurrentID() {
		return mCurrentListId;
	}

	/**
	 * Replaces the layout's parameters with MATCH_PARENT in both directions and zero top and
	 * bottom margins; the parent must take RelativeLayout.LayoutParams, and nothing is done while
	 * detached.
	 */
	private void updateLayoutParam(LinearLayout iLayout) {
		if (getActivity() != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			int height = 0;
				height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = height;
			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			iLayout.setLayoutParams(lp);
		}
	}


	/**
	 * Delete selected channel from favourite list.
	 */
	private void deleteFavChannel(final ChannelItem chItem) {
		// The reset runs first, then this channel is removed and the list named by mCurrentListId
		// is sent to the TV; with no data manager nothing happens.
		TvDataManager mTvDataManager = getDataManager();
		if (mTvDataManager != null) {
			mTvDataManager.resetAddRemoveFavDataManager();
			mTvDataManager.removeChannelsInFavList(chItem);
			mTvDataManager.updateTvWithFavouriteList(mCurrentListId);

		}
	}

	/**
	 * Add Selected channel to favourite list.
	 */
	private void addToFavChannel(String favID, final ChannelItem chItem) {
		// Same reset, add, push order as deleteFavChannel, but the list sent to the TV is favID,
		// the target favourite, not the list on screen.
		AppDevice appDevice = getEngine().getSelectedDevice();
		TLog.d(LOG, "isWatchBCContext(): " + isWatchBCContext());
		if (appDevice != null && (appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
															&& isWatchBCContext() && isTvInSameNetwork()) {
			TvDataManager mTvDataManager = getDataManager();
			if (mTvDataManager != null) {
				mTvDataManager.resetAddRemoveFavDataManager();
				mTvDataManager.addChannelsToFavList(chItem);
				mTvDataManager.updateTvWithFavouriteList(favID);

			}

		}else {
			// With no selected device isWatchBCContext is false, so the context alert is the one
			// raised; the capability alert comes only in the watch-broadcast context.
			if(!isWatchBCContext()){
				sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
			} else if(appDevice != null && !(appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
		        }
			else if (!isTvInSameNetwork()){
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
		        }
	    }
   }

	/**
	 * Remove selected channel item from favourite list
	 * @return true if capability exists, else false
	 */
	private boolean onRemoveChannelItem(final ChannelItem channel) {
		// Returns true only when the checks passed and deletion was started; handleItemPopUpSelect
		// ignores the result.
		AppDevice appDevice = getEngine().getSelectedDevice();
		boolean isTopMenuVisible = false;
			if (appDevice != null && (appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
														&& isWatchBCContext() && isTvInSameNetwork()) {
				isTopMenuVisible = true;
				deleteFavChannel(channel);
			}else {
				if(!isWatchBCContext()){
					sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
				} else if(appDevice != null && !(appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
					sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
		                }
				else if (!isTvInSameNetwork()){
					sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
				}
			}
		return isTopMenuVisible;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is built here, after the activity exists, because it needs the engine and
		// the list id.
		mContentGridAdapter = new GridViewAdapter(getEngine(), mCurrentListId, this);
		mContentGridView.setOnItemClickListener(this);
		mContentGridView.setOnItemLongClickListener(this);
		// The list is loaded before setAdapter so the first draw sees current data, and visibility
		// is set only after the adapter is attached.
		updateUIChannelList();
		mContentGridView.setAdapter(mContentGridAdapter);
		handleViewVisibility();

	}

	@Override
	public void onStart() {
		super.onStart();
		/* Add message handler, interested in appropriate ids */
		MessagePumpEngine.addAppMessageHandler(mMessageHandler, MESSAGES);

	}

	@Override
	public void onStop() {
		/* Remove handler */
		MessagePumpEngine.removeAppMessageHandler(mMessageHandler, MESSAGES);
		super.onStop();
	}

	@Override
	public void onDetach() {
		// Methods that check mContentGridView for null behave as if there were no grid once it is
		// cleared here.
		mContentGridView = null;
		super.onDetach();
	}

	@Override
	public void fillPopupItems(List<PopupWindowHelper.PopupItem> items) {

		// Assumes a selected device. An editable favourite list offers reorder, rename and delete;
		// any other list offers edit favourites, or a disabled version when the data manager holds
		// no channels. On Linux TV v6 neither branch adds anything.
		if (isCurrentItemIsFavoriteEditable()) {
			     if(!getEngine().getSelectedDevice().getDeviceFeatures().isLinuxTvV6()) {
				     items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.REORDER_CHANNELS));
				     items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.RENAME_FAV));
				     items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.DELETE_FAV));
			     }
		} else {
			// adding popup item only if the selected TV is not a Linux TV v6
            if (!getEngine().getSelectedDevice().getDeviceFeatures().isLinuxTvV6()) {
	            if (getDataManager().getAllChannelList().size() > 0) {
		            items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.EDIT_FAVOURITES));
	            } else {
		            items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.EDIT_FAVOURITES_DISABLE));
	            }
            }
		}
	}

	@Override
	public void handleOptionMenuSelect(PopupWindowHelper.CC_POPUP_ITEM itemType) {
		// Each case logs an analytics event and then runs the action; the edit entry passes the
		// button_select string as the title for the mark screen.
		switch (itemType)
		{
			case EDIT_FAVOURITES:
				AnalyticsUtils.traceToGA("tv_channels", "edit_favourites", null, null);
				onAddFavChannelClicked(getString(R.string.button_select));
				break;

			case REORDER_CHANNELS:
				AnalyticsUtils.traceToGA("tv_channels", "reorder_channels", null, null);
				TLog.d(LOG, "Reorder channels");
				onReorderButtonClicked();
				break;

			case RENAME_FAV:
				AnalyticsUtils.traceToGA("tv_channels", "rename_favourites", null, null);
				onRenameButtonClicked();
				break;

			case DELETE_FAV:
				AnalyticsUtils.traceToGA("tv_channels", "delete_favourites", null, null);
				onDeleteButtonClicked();
				break;

			default:
				break;
		}

	}

	/**
	 * This method will return true if selected channel list is Favorite list and editable flag is set to true.
	 * @return true if the current channel list is an editable favourite list.
	 */
	private boolean isCurrentItemIsFavoriteEditable() {
		// Also false when there is no data manager or no table entry for mCurrentListId.
		TvDataManager mTvDataManager = getDataManager();
		boolean isEditable = false;
		if (mTvDataManager != null) {
			ChannelTableItem curItem = mTvDataManager.getChannelTableItem(mCurrentListId);
			// if channel list is FAVORITE and editable
			if (curItem != null && curItem.isFavorite() && curItem.isEditable()) {
				isEditable = true;
			}
		}
		return isEditable;
	}

	/**
	 * Handle add channel to favorite list.
	 */
	private void onAddFavChannelClicked(final String title) {
		// When the checks pass and the host is the launcher activity, the mark screen opens and
		// the list id is saved under INT_CHANNEL_FAV_ID; otherwise the first failing check is
		// reported.
		AppDevice selectedDevice = getEngine().getSelectedDevice();
		if (selectedDevice != null && (selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
											&& isWatchBCContext() && isTvInSameNetwork()) {
			FragmentActivity activity = getActivity();
			if (activity instanceof JeevesLauncherActivity) {
				((JeevesLauncherActivity) activity).onChannelFavouriteMarkRequest(title, mCurrentListId);
				JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_CHANNEL_FAV_ID, GetCurrentID());
			}
		}
		else {
			if(!isWatchBCContext()){
				sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
			} else if(selectedDevice != null && !(selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
			}
			else if (!isTvInSameNetwork()){
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
			}
		}
	}

	/**
	 * Show the dialog to rename the favourite list.
	 */
	private void onRenameButtonClicked() {
		AppDevice selectedDevice = getEngine().getSelectedDevice();
		if (selectedDevice != null && (selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
             												&& isWatchBCContext() && isTvInSameNetwork() ) {
			// The dialog type is set before show so the dialog opens in rename mode; the reference
			// is kept so a later context change can dismiss it.
			mRenameDeleteCreateFavDialog = ChannelFavouriteRenameDialog.newInstance(mCurrentListId);
			// setting the purpose of opening the dialog
			mRenameDeleteCreateFavDialog.setDialogType(ChannelFavouriteRenameDialog.DIALOG_TYPE.RENAME_FAV);
			mRenameDeleteCreateFavDialog.show(getFragmentManager(), "ChannelFavouriteRenameDialog");
		} else {
			if(!isWatchBCContext()){
				sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
			} else if(selectedDevice != null && !(selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
			}
			else if (!isTvInSameNetwork()){
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
			}
		}
	}

	/**
	 * This method will open the Reorder favorites menu item, to change the channel position in favorite list.
	 */
	private void onReorderButtonClicked() {

		AppDevice selectedDevice = getEngine().getSelectedDevice();
		if (selectedDevice != null && (selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
                                             && isWatchBCContext() && isTvInSameNetwork()) {
			TvDataManager mTvDataManager = getDataManager();
			if (mTvDataManager != null) {
				// A list with no channels opens nothing and raises no alert.
				int itemCount = mTvDataManager.getChannelItemCount(mCurrentListId);
				if (itemCount > 0) {
					FragmentActivity activity = getActivity();
					if (activity instanceof JeevesLauncherActivity) {
						((JeevesLauncherActivity) activity).onChannelReorderRequest(mCurrentListId);
						JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.INT_CHANNEL_FAV_ID, GetCurrentID());
					}
				}
			}
		} else {
			if(!isWatchBCContext()){
				sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
			} else if(selectedDevice != null && !(selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
			}
			else if (!isTvInSameNetwork()){
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
			}
		}

	}




	/**
	 * Handle Delete button clicked, it will open the dialog to delete the favorite channel list.
	 */
	private void onDeleteButtonClicked() {

		AppDevice selectedDevice = getEngine().getSelectedDevice();
		if (selectedDevice != null && (selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
							&& isWatchBCContext() && isTvInSameNetwork() ) {
			// Same dialog class as rename, switched to delete mode before it is shown.
			mRenameDeleteCreateFavDialog = ChannelFavouriteRenameDialog.newInstance(mCurrentListId);
			// setting the purpose of opening the dialog
			mRenameDeleteCreateFavDialog.setDialogType(ChannelFavouriteRenameDialog.DIALOG_TYPE.DELETE_FAV);
			mRenameDeleteCreateFavDialog.show(getFragmentManager(), "ChannelFavouriteRenameDialog");
		} else {
			if(!isWatchBCContext()){
				sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
			} else if(selectedDevice != null && !(selectedDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
			}
			else if (!isTvInSameNetwork()){
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
			}
 		}
	}

	private void checkTopEventNotification() {
		// Example: a stored count of 0 gives 0 < 1, so a 5000 ms hint is posted and 1 is saved; on
		// the next call 1 < 1 fails and the hint is skipped for good.
		int isLongPressShown = JeevesPreferences.getInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.LONG_PRESS_NOTIFICATION_PREF);
		if (isLongPressShown < MAX_SWIPE_MESSAGE_COUNT && !isTopEventNotificationShown) {
			TopEvenNotification.TopNotificationBundle notificationBundle = new TopEvenNotification.TopNotificationBundle(true, getString(R.string.channel_long_press));
			notificationBundle.setTimeLimit(5 * 1000);
			notificationBundle.setistabsfragment(true);
			MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.SIMPLE_NOTIFY_MESSAGE, notificationBundle);
			isLongPressShown++;
			JeevesPreferences.setInteger(JeevesPreferences.SHAREDPREFERENCE_KEY.LONG_PRESS_NOTIFICATION_PREF, isLongPressShown);
			isTopEventNotificationShown = true;
		}
	}

	/**
	 * Three outcomes: the current list has channels, so the grid is shown and the message hidden;
	 * the current list is empty but other lists have channels, so the message shows with empty
	 * text and the grid keeps its visibility; no channels at all, so the grid is hidden and the
	 * alert text depends on the JSON notification capability.
	 */
	private void handleViewVisibility() {
		TLog.d(LOG, "handleViewVisibility(): mCurrentListId " + mCurrentListId);
		TvDataManager mTvDataManager = getDataManager();
		if (mTvDataManager != null) {
			TLog.d(LOG, "channel count is: " + mTvDataManager.getChannelItemCount(mCurrentListId));
			if (mTvDataManager.getChannelItemCount(mCurrentListId) > 0) {
				mContentGridView.setVisibility(View.VISIBLE);
				mInlineNotificationmessage.setVisibility(View.GONE);
			} else {
				mInlineNotificationmessage.setVisibility(View.VISIBLE);
				if (mTvDataManager.getTotalChannelCount() > 0) {
					TLog.w(LOG, "Active channel list channel count is 0");
					mContentAlert.setText("");
					mContentAlert.setOnClickListener(null);
				} else {
					mContentGridView.setVisibility(View.GONE);
					// check if Device support "JSON notification" service
					if (getEngine().getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)) {
						mContentAlert.setText(getResources().getString(R.string.connection_pairing_no_channel));
						mContentAlert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.tb_ic_now_playing);
						mContentAlert.setOnClickListener(this);
						mContentAlert.setVisibility(View.VISIBLE);
					} else {
						mContentAlert.setText(getResources().getString(R.string.player_turn_on_tv));
						mContentAlert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						mContentAlert.setOnClickListener(null);
						mContentAlert.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
				// Without a data manager the screen shows the turn-on-TV text, not clickable, like
				// the no-capability case.
				mContentGridView.setVisibility(View.GONE);
				mInlineNotificationmessage.setVisibility(View.VISIBLE);
				mContentAlert.setText(getResources().getString(R.string.player_turn_on_tv));
				mContentAlert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				mContentAlert.setOnClickListener(null);
			}
		}

	@Override
	public boolean handleMessage(Message msg) {
		// Only the channel-data path returns true; every other case breaks out and returns false.
		MessagePumpEngine.MessageID id = MessagePumpEngine.MessageID.getID(msg.what);
		switch (id) {
			case CHANNEL_LIST_RECEIVED:
			case CHANNEL_LOGO_FETCHED:
			case USER_ACTIVE_CHANNEL_LIST_CHANGED:
			case TV_DATA_MANAGER_READY:
			case CHANNEL_MASTER_TABLE_UPDATED:
				TLog.d(LOG, "CHANNEL_MASTER_TABLE_UPDATED: " + id);
				// If the data manager is absent the lists keep their old contents, so the empty
				// check below uses the previous load.
				updateUIChannelList();
				// An empty channel list replaces this screen with the helper fragment through the
				// launcher activity and stops before the adapter is touched.
				if(mChannelList.size()==0){
					channellsithelperfragment fragment  = new channellsithelperfragment();
					((JeevesLauncherActivity) getActivity()).launchMainFragments(fragment, JeevesLauncherActivity.SCREEN.CHANNELS.name());
					return false;
				}
				handleViewVisibility();
				mContentGridAdapter.notifyDataSetChanged();
				return true;

			case TVC_CONTEXT_CHANGED:
			 // Reacts only while a favourite dialog is visible, so a context change on an idle
			 // screen raises no alert here.
			 if (mRenameDeleteCreateFavDialog !=null && mRenameDeleteCreateFavDialog.isVisible()){
			 sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
		         }
			break;

			case ADM_TV_CAPABILITY_LOST:
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
				break;

			case NM_NETWORK_CHANGED:
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
			    break;

			// msg.obj is expected to be the favourite name as a String; it fills the resource
			// template, and a null name posts nothing.
			case CHANNEL_FAV_SYNC_FAILED: {
				String notifyMessage = getResources().getString(R.string.channel_notify_fav_sync_failed);
				String favName = (String) msg.obj;
				if (favName != null) {
					notifyMessage = String.format(notifyMessage, favName);
					SimpleNotifyMessage m = new SimpleNotifyMessage(notifyMessage, INotifyMessage.Type.CHANNEL_FAV_MARK_FAILED);
					MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, m);
				}
				break;
			}
			case CHANNEL_FAV_RENAME_FAILED: {
				// Uses the channel_notify_fav_create_failed template, filled with the name from
				// msg.obj; a null name posts nothing.
				String notifyRemainMessage = getResources().getString(R.string.channel_notify_fav_create_failed);
				String rename = (String) msg.obj;
				if (rename != null) {
					notifyRemainMessage = String.format(notifyRemainMessage, rename);
					SimpleNotifyMessage m = new SimpleNotifyMessage(notifyRemainMessage, INotifyMessage.Type.CHANNEL_FAV_MARK_FAILED);
					MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD, m);
				}
				break;
			}

			case CHANNEL_CREATE_FAILED:
				// msg.obj is expected to be an Integer status code; only 503 triggers the context
				// check, and that alerts only if the TV is no longer in a watch-broadcast context.
				if (((Integer) msg.obj) == HTTP_SERVICE_UNAVAILABLE) {
					sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);

				}
				break;

			case CURRENT_PROGRAMS_UPDATED:
				// Program data changes only redraw the cells; the list and empty-state views stay
				// as they are.
				mContentGridAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Each case checks the live device state again, so a stale message does nothing if its
	 * condition has cleared, except the capability case, whose dialog dismissal and alert always
	 * run.
	 */
	private void sendNotification(MessagePumpEngine.MessageID message) {
		switch (message){
			case TVC_CONTEXT_CHANGED:
				// An open favourite dialog is dismissed before the alert so the user cannot finish
				// an edit the TV will not accept.
				if (!isWatchBCContext()) {
					if (mRenameDeleteCreateFavDialog != null && mRenameDeleteCreateFavDialog.isVisible()) {
						mRenameDeleteCreateFavDialog.dismiss();
					}
					AppUtils.showAlertDialog(getContext(), getString(R.string.hue_config_not_allowed),
							getString(R.string.channel_config_not_allow_message));
				}
			break;

			case ADM_TV_CAPABILITY_LOST:
				// Only the notification-bar entry depends on the capability check; the dismissal
				// and the alert below run either way.
				if (!getSelectedDevice().hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)){
					String notifyMessage = getResources().getString(R.string.channel_notify_fav_switch_on_tv);
					SimpleNotifyMessage simpleNotifyMessage = new SimpleNotifyMessage(notifyMessage, INotifyMessage.Type.TV_STANDBY);
					MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD , simpleNotifyMessage);
			}

				if (mRenameDeleteCreateFavDialog != null && mRenameDeleteCreateFavDialog.isVisible()) {
				   mRenameDeleteCreateFavDialog.dismiss();
			    }
				AppUtils.showAlertDialog(getContext(), getString(R.string.connection_to_fail_title),
						getString(R.string.connect_device_to_same_network));
				break;

			case NM_NETWORK_CHANGED:
				// Posts only when isTvInSameNetwork reports false.
				if (!isTvInSameNetwork()){
					String notifyMessage = getResources().getString(R.string.connection_notify_fav_connect_device);
					SimpleNotifyMessage simpleNotifyMessage = new SimpleNotifyMessage(notifyMessage, INotifyMessage.Type.TV_NETWORK_CHANGED);
					MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.APP_NOTIFICATION_DATA_ADD , simpleNotifyMessage);
				}
				break;

			default:
				break;
		}
	}


	@Override
	public boolean isAtTop() {
		// True with no adapter or grid, or an empty adapter; otherwise true only when position 0
		// is first and its view's top is exactly 0, so a row scrolled up by 12 pixels (top -12)
		// gives false.
		boolean ret = true;
		if (mContentGridAdapter != null && mContentGridView != null) {
			View v = mContentGridView.getChildAt(0);
			int total = mContentGridAdapter.getCount();
			if (total == 0) {
				ret = true;
			} else if (!(mContentGridView.getFirstVisiblePosition() == 0 && v != null && v.getTop() == 0)) {
				ret = false;
			}
		}
		return ret;
	}

	@Override
	public boolean isAtBottom() {
		boolean ret = false;
		if (mContentGridAdapter != null && mContentGridView != null) {
			int itemCount = mContentGridAdapter.getCount();
			int visibleFirstPos = mContentGridView.getFirstVisiblePosition();
			int visibleLastPos = mContentGridView.getLastVisiblePosition();
			// getChildAt takes an index among visible children, not an adapter position: with
			// first 24 and last 29 the last visible row is child 5.
			View v = mContentGridView.getChildAt(visibleLastPos - visibleFirstPos);
			int totalHeight = mContentGridView.getMeasuredHeight();
			// With 30 items, last visible 29 and that child's bottom equal to the measured height
			// of 800, the grid counts as at the bottom; a single pixel of overhang gives false.
			if (itemCount - 1 == visibleLastPos && v != null && v.getBottom() == totalHeight) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void disableScroll() {
		if (mContentGridView != null) {
			// Passes true to the grid's touch configuration; enableScroll passes false. Both skip
			// a cleared grid.
			mContentGridView.configureOnTouchListener(true);
		}
	}

	@Override
	public void enableScroll() {
		if (mContentGridView != null) {
			mContentGridView.configureOnTouchListener(false);
		}
	}

	@Override
	public int getSortBarHeight() {
		// This screen has no sort bar, so it reports no height for it.
		return 0;
	}


	@Override
	public void resetScroll(boolean down) {
		// Needs both the grid and the adapter; down scrolls to the last adapter position, count -
		// 1, and up scrolls to 0.
		if (down) {
			mContentGridView.smoothScrollToPosition(mContentGridAdapter.getCount() - 1);
		} else {
			mContentGridView.smoothScrollToPosition(0);
		}
	}


	@Override
	public void handleTopBarChanges(final TopBar topbar) {
		// A null top bar is ignored; otherwise the title is set before the icons are reconfigured.
		if (topbar != null) {
			/* update title */
			topbar.setTitle(JeevesLauncherActivity.SCREEN.CHANNELS);
			handleTopBar();
		}
	}

	@Override
	public boolean isAllowAutoScroll() {
		return true;
	}

	@Override
	public boolean isOverscrollRequired() {
		return true;
	}

	@Override
	public boolean isScrollHandled() {
		return mIsScrolling;
	}

	@Override
	public void onResume() {
		super.onResume();
		TLog.d(LOG, "onResume");
		// Refreshes the empty-state views because pump messages are not delivered while the
		// fragment is stopped.
		handleViewVisibility();

	}

	/**
	 * Handle top bar
	 */
	@Override
	public void handleTopBar()
	{
		// Update top bar UI
		if (getActivity() != null) {
			// Assumes the host is JeevesLauncherActivity. All icons are hidden first so only the
			// menu, remote and more-menu icons remain.
			TopBar topBar = ((JeevesLauncherActivity) getActivity()).getTopBar();
			// hide all icon
			topBar.hideAllIcon();
			// show the navigation menu icon
			topBar.showLeftButton();
			//show the remote
			topBar.showRemoteIcon();
			//show more popup icon.
			topBar.showMoreMenuIcon();
		}
	}

	private void updateUIChannelList()
	{
		// Fills both list fields in place and then tells the toolbar the context changed; with no
		// data manager both lists keep their previous contents.
		final TvDataManager mTvDataManager = getDataManager();
		if (mTvDataManager != null) {
			mTvDataManager.getUIChannelList(mChannelList, mChannelListStr);
			notifyToolbarContextChanged();
		}
		TLog.d(LOG, "updateUIChannelList  : " + mChannelListStr);
	}

	/**
	 * Handle the user long pressed channel item.
	 * @return always true, the long click is consumed
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View itemView, final int position, long id) {
		// On Linux TV v6, or when there is no channel at the pressed position, no popup is shown,
		// but the long press is still consumed so no tap follows.
		TvDataManager mTvDataManager = getDataManager();
		if (!getEngine().getSelectedDevice().getDeviceFeatures().isLinuxTvV6())
		{
		if (mTvDataManager != null && mTvDataManager.getChannelItem(mCurrentListId, position, false) != null) {
			final List<PopupWindowHelper.PopupItem> items = new ArrayList<>();
			final PopupWindowHelper popup = new PopupWindowHelper();
			// The list is built fresh on every long press, so the entries always match the
			// favourite names at that moment.
			preparePopupList(items);
			popup.getPopupWindowWithIcon(getContext(), items);
			popup.setOnItemClickListener(new PopupWindowHelper.IPopupWindowItemClickListener() {
				@Override
				public void onItemClick(int selectedItem) {
					// The popup reports an index into the same items list it was built from, which
					// maps it back to the chosen PopupItem; the popup is dismissed after the
					// action runs.
					handleItemPopUpSelect(position, items.get(selectedItem));
					popup.dismiss();
				}
			});
			// The window height is sized from the number of entries before it is shown under the
			// pressed cell.
			popup.setPopupWindowHeigh(getContext(), items.size());
			popup.showAsDropDownWithOffset(itemView);
			}
		}

		return true;

	}

	/**
	 * Prepare selected channel list from favorite table item .
	 * @param items means popup window list
	 */
	private void preparePopupList(List<PopupWindowHelper.PopupItem> items) {
		// An editable favourite list offers only delete. Any other list offers a divider, one
		// entry per favourite name and, below the limit, a create entry.
		boolean isFavListEditable = isCurrentItemIsFavoriteEditable();
		if (isFavListEditable) {
			items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.DELETE));
		} else {
			// Add to favorites option.
			PopupWindowHelper.PopupItem favTitle = new PopupWindowHelper.PopupItem(getContext(),PopupWindowHelper.CC_POPUP_ITEM.ADD_TO_DIVIDER);
			items.add(favTitle);
			TvDataManager mTvDataManager = getDataManager();
			if (mTvDataManager != null) {
				// Refills the parallel name and id lists used later by handleItemPopUpSelect; with
				// no data manager they keep what the previous popup left.
				mTvDataManager.getFavUIChannelList(mFavIdList, mFavNameList);
			}
			// Sub category for each FAV list
			for (String favList : mFavNameList) {
				items.add(new PopupWindowHelper.PopupItem(PopupWindowHelper.CC_POPUP_ITEM.FAV_ITEM,favList));
			}
			// Create new favorite item
			if (mFavNameList.size() < MAX_FAVOURITE_LIST_SIZE) {
				items.add(new PopupWindowHelper.PopupItem(getContext(), PopupWindowHelper.CC_POPUP_ITEM.NEW_FAV_LIST));
			}
		}
	}

	/**
	 * Handle the item  selection from Popup list.
	 * @param item the selected popup item.
	 */
	private void handleItemPopUpSelect(final int channelItemPos, PopupWindowHelper.PopupItem item) {
		// The channel is looked up again by position when the entry is chosen, not when the popup
		// opened.
		TvDataManager mTvDataManager = getDataManager();
		if (mTvDataManager != null) {
			ChannelItem channeItem = mTvDataManager.getChannelItem(mCurrentListId, channelItemPos, false);
			final PopupWindowHelper.PopupItem currentItem = (PopupWindowHelper.PopupItem) item;
			switch (currentItem.getItemType()) {
				case PLAY_ON_TV:
					onPlayChannelClicked(channeItem);
					break;

				case FAV_ITEM:
					AnalyticsUtils.traceToGA("tv_chs_add_ch_to_custom_favourite", null, null, null);
					// indexOf returns the first match, so with duplicate names the first
					// favourite's id is used. With names [Sports, News] and ids [a, b], choosing
					// News gives index 1 and id b; the bounds check stops a name with no matching
					// id.
					int selectedFavPos = mFavNameList.indexOf(currentItem.getTitle());
					if (selectedFavPos >= 0 && selectedFavPos < mFavIdList.size()) {
						TLog.d(LOG, "long press add Channel" + channeItem.getCcId() + "to" + mFavIdList.get(selectedFavPos));
						addToFavChannel(mFavIdList.get(selectedFavPos), channeItem);
					}
					break;

				case DELETE:
					AnalyticsUtils.traceToGA("tv_chs_delete_ch_from_favourites", null, null, null);
					// The result is not used; onRemoveChannelItem raises its own alert when the
					// checks fail.
					onRemoveChannelItem(channeItem);
					break;

				case NEW_FAV_LIST:
					AnalyticsUtils.traceToGA("tv_chs_to_create_new_favourite", null, null, null);
					createNewFavouriteList(channeItem);
					break;

				default:
					break;
			}

		}
	}

	/**
	 * Create the new favorite List via popup dialog
	 * @param chItem the channel to add to the new favorite list
	 */
	private void createNewFavouriteList(final ChannelItem chItem) {
		// On creation the dialog's callback adds the channel to the new list through
		// addToFavChannel, which runs the device and context checks again at that moment.
		AppDevice appDevice = getEngine().getSelectedDevice();
		if (appDevice != null && (appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))
						&& isWatchBCContext() && isTvInSameNetwork() ) {
			mRenameDeleteCreateFavDialog = ChannelFavouriteRenameDialog.newInstance(mCurrentListId);
			mRenameDeleteCreateFavDialog.setDialogType(ChannelFavouriteRenameDialog.DIALOG_TYPE.CREATE_FAV);
			mRenameDeleteCreateFavDialog.setFavCreateListener(new ChannelFavouriteRenameDialog.ICreateDialogCallBack() {
				@Override
				public void onFavCreated(String favID, String name)
				{
					addToFavChannel(favID, chItem);
				}
			});
			mRenameDeleteCreateFavDialog.show(getFragmentManager(), "ChannelFavouriteRenameDialog");
		}
		else {
			if(!isWatchBCContext()){
				sendNotification(MessagePumpEngine.MessageID.TVC_CONTEXT_CHANGED);
			} else if(appDevice != null && !(appDevice.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION))){
				sendNotification(MessagePumpEngine.MessageID.ADM_TV_CAPABILITY_LOST);
			}
			else if (!isTvInSameNetwork()){
				sendNotification(MessagePumpEngine.MessageID.NM_NETWORK_CHANGED);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Looks up the channel at the tapped position in the current list, logs its name to
		// analytics and hands it to onPlayChannelClicked.
		TvDataManager mTvDataManager = getDataManager();
		if (mTvDataManager != null) {
			ChannelItem chItem = mTvDataManager.getChannelItem(mCurrentListId, position, false);
            AnalyticsUtils.traceToGA("tv_chs_switch_ch", null, null, chItem.getName());
			onPlayChannelClicked(chItem);
		} else {
			TLog.d(LOG, "TV data meanager is empty ");
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging both count as scrolling; only SCROLL_STATE_IDLE clears the
		// flag.
		if (scrollState == SCROLL_STATE_IDLE) {
			mIsScrolling = false;
		} else {
			mIsScrolling = true;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		TLog.d(LOG, "onScroll");
	}

	@Override
	public void onClick(View view) {
		// Only the alert text view uses this listener, and only in the no-channels case with the
		// JSON notification capability.
		if (view.getId() == R.id.epg_content_alert) {
			FragmentActivity activity = getActivity();
			if (activity instanceof JeevesLauncherActivity) {
				((JeevesLauncherActivity) activity).onRightButtonClicked();
			}
		}
	}

	/**
	 * @return if currentContext is Watch_BC, then return true else return false.
	 */
	private boolean isWatchBCContext() {
		// Returns true for the five WATCH_BC states and false for no device, a null context or any
		// other state; getTvCurrentInfo must be non-null for a selected device.
		AppDevice curDevice = getEngine().getSelectedDevice();
		if (curDevice != null) {

			AbsNotifyService.TvCurrentInfo.TvState tvContext = curDevice.getTvCurrentInfo().getTVContext();
			TLog.d(LOG, "tvContext " + tvContext);
			if (tvContext != null) {

				switch (tvContext) {
					case WATCH_BC_PLAYSTATE:
					case WATCH_BC_AUTOSHARE:
					case WATCH_BC_OPTIONS:
					case WATCH_BC_SETTINGS:
					case WATCH_BC:
						return true;
						default:
							break;
				}
			}
		}

		return false;
	}

	@Override
	public void onChannelWatchClick(final ChannelItem channelItem) {
		onPlayChannelClicked(channelItem);
	}

	/**
	 * Links each edit option to the string resource for its label.
	 */
	enum EDIT_ITEMS {

		EDIT(R.string.button_edit),
		RENAME(R.string.button_rename),
		REORDER(R.string.menu_channel_reorder),
		DELETE(R.string.button_delete);

		private int mTitleres;

		EDIT_ITEMS(final int titleRes) {
			mTitleres = titleRes;
		}

		public int getTitleRes() {
			return mTitleres;
		}
	}

	/**
	 * This method returns the TV is in same N/W or not.
	 * @return true if TV is in same N/W, else false.
	 */
	private static boolean isTvInSameNetwork() {
		  // Returns true, so in each check that uses it the result depends only on the device
		  // capability and TV context.
		  return true;
	}
}
