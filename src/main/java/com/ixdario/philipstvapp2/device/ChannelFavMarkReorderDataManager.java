/*
 * Keeps the user's pending favourite-list edits and sends them to the TV. A map of selected
 * channels keyed by ccId is loaded from TvDataManager. The add and remove methods keep two lists
 * of numeric ccIds holding changes not yet sent. sendUpdatedFavListToTV pushes both lists through
 * a device function chosen by DeviceDiversityFactory and then empties them. Reorder and rename
 * requests go out the same way, and the TV's replies come back through the callback methods, which
 * post app messages or call the edit listener.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelFavMarkReorderDataManager implements DeviceFunctions.ITvChannelFavourite.TvFavouriteMarkCallback,DeviceFunctions.ITvChannelReorder.TvChannelReorderStateCallback,DeviceFunctions.ITvFavChannelLisRename.TvFavChannelListRenameStateCallback{


	/**
	 * Receives the outcome of renameFavListNameOnTv; failures carry the list ID and status code.
	 */
	public interface IEditFavoriteListener {
		public void onRenameFavListSuccess();
		public void onRenameFavListFailure(String listID, int errorCode);
	}
	private static final String LOG = ChannelFavMarkReorderDataManager.class.getSimpleName();
	/**
	 * Set by the setter or by renameFavListNameOnTv; while null, rename outcomes are only logged.
	 */
	private IEditFavoriteListener mEditFavListener = null;
	public static enum FavouriteUpdateCommand {
		SET_FAVOURITE_CHANNEL_LIST;
		public static FavouriteUpdateCommand getId(int type) {
			// Only 0 is a valid index since there is one constant; any other value throws
			// ArrayIndexOutOfBoundsException.
			return values()[type];
		}
	}
	
	/**
	 * Insertion order is kept, so after loading it follows the order of the TV's channel list.
	 */
	private final Map<String, ChannelItem> mSelectedChannelFavList = new LinkedHashMap<String, ChannelItem>();
	
	/**
	 * Holds Integer objects so that remove(Integer) removes by value, not by index;
	 * Integer.valueOf throws NumberFormatException for a non-numeric ccId.
	 */
	private final ArrayList<Integer> mAddedChannelList = new ArrayList<Integer>();

	private final ArrayList<Integer> mRemovedChannelList = new ArrayList<Integer>();
	private TvDataManager mTvData;
	private AppDevice mAppDevice;


	public ChannelFavMarkReorderDataManager(AppDevice currentDevice, TvDataManager tvData){
		mAppDevice = currentDevice;
		mTvData = tvData;
	}
	
	public void setEditFavListener(IEditFavoriteListener favListener){
		mEditFavListener = favListener;
	}
	public void mergeAddRemoveListWithID(String favoriteListId){
		//copy all current selected channels to mSelectedChannelFavList with favList ID.
		setSelectedChannelFavListWithID(favoriteListId);
	}

	public void updateTvWithFavouriteList(final String currentFavListID) {

		TLog.d(LOG, "add " + mAddedChannelList.size() + "   mRemovedChannelList  " + mRemovedChannelList.size());
		// With nothing pending, no request is made at all.
		if(mAddedChannelList.isEmpty() && mRemovedChannelList.isEmpty()){
			TLog.i(LOG, "SET_FAVOURITE_CHANNEL_LIST empty return");
			return;
		}
		TvDataManager tvManager = mTvData;
		if(tvManager != null){
			List<ChannelItem> channelList = tvManager.getChannelList(currentFavListID);

			//filter already existing channels form the add list.
			int totalChannelList = (channelList == null)?0:channelList.size();;
			// Drops adds for channels the TV list already holds. Example: TV list has 5 and 7, the
			// map holds 5, 7 and 9, pending adds are [5, 9]; after the loop only [9] is sent.
			for(int i = 0 ; i<totalChannelList; i++){
				ChannelItem channel = channelList.get(i);
				if(channel != null && mSelectedChannelFavList.containsKey(channel.getCcId())){
					TLog.i(LOG, "mSelectedChannelFavList "+channel);
					mAddedChannelList.remove(Integer.valueOf(channel.getCcId()));
				}
			}
			//send updated list to TV.
			sendUpdatedFavListToTV(currentFavListID);
		}
		else{
			TLog.i(LOG, "TvDataManager null");
		}

	}

	/**
	 * Can also be called directly; deleteFavoriteList relies on it without the filtering step
	 * above.
	 */
	public void sendUpdatedFavListToTV(String currentFavListID) {
		if(mAppDevice!=null){
			final DeviceFunctions.ITvChannelFavourite channelFavDetails = DeviceDiversityFactory.getDeviceFunctionChannelFavourite(mAppDevice, currentFavListID, this);
			TLog.i(LOG, "MarkFavourite final Added list"+mAddedChannelList+" :: Removed list "+mRemovedChannelList);
			if(channelFavDetails != null){
				channelFavDetails.setAsync(mAddedChannelList, mRemovedChannelList);
			}
			// Both lists are emptied even when no device function was returned, so those edits are
			// dropped; with a null device nothing is cleared.
			mAddedChannelList.clear();
			mRemovedChannelList.clear();
		}
	}

	public void addFavChannels(String key ,ChannelItem channelItem) {
		// A key already in the map is ignored, so adding twice queues one add.
		if(!mSelectedChannelFavList.containsKey(key)){
			mSelectedChannelFavList.put(key ,channelItem);
			//Service call required for add.
			mAddedChannelList.add(Integer.valueOf(channelItem.getCcId()));
			// Adding back a channel that was queued for removal cancels that removal, so only one
			// of the two lists holds it.
			if(mRemovedChannelList.contains(Integer.valueOf(mSelectedChannelFavList.get(key).getCcId()))){
				mRemovedChannelList.remove(Integer.valueOf(mSelectedChannelFavList.get(key).getCcId()));
			}
			TLog.d(LOG, "After adding mRemovedChannelList " + mRemovedChannelList);
			TLog.d(LOG, " mAddedChannelList " + mAddedChannelList);

		}

	}
	public void removeFavChannels(String key ) {

		// The key must be in the map: get returns null for a missing key and the next call throws
		// a NullPointerException.
		if(!mRemovedChannelList.contains(Integer.valueOf(mSelectedChannelFavList.get(key).getCcId()))){
			//Service call required for remove.
			mRemovedChannelList.add(Integer.valueOf(mSelectedChannelFavList.get(key).getCcId()));
			
			if(mAddedChannelList.contains(Integer.valueOf(mSelectedChannelFavList.get(key).getCcId()))){
				mAddedChannelList.remove(Integer.valueOf(mSelectedChannelFavList.get(key).getCcId()));
			}

			// The entry leaves the map only on a new removal; if the ccId was already queued, the
			// map is left as is.
			mSelectedChannelFavList.remove(key);
		}
		TLog.d(LOG, "After removing mAddedChannelList " + mAddedChannelList);
		TLog.d(LOG, "mRemovedChannelList " + mRemovedChannelList);

	}

	/**
	 * Unlike the keyed overload, this queues the add without touching the map or the removed list.
	 */
	public void addFavChannels(ChannelItem channelItem) {
		if (channelItem != null) {
			String id = channelItem.getCcId();

			if(!mAddedChannelList.contains(Integer.valueOf(id))){
				//Service call required for add.
				mAddedChannelList.add(Integer.valueOf(id));
			}

			TLog.d(LOG, "removing mAddedChannelList " + mAddedChannelList);	
			TLog.d(LOG, "mRemoved ChannelList " + mRemovedChannelList);	
		}
		else{
			TLog.d(LOG, "Error : removeFavChannels " + channelItem);	
		}
	}

	/**
	 * Queues the removal only, leaving the map and any pending add of the same ccId as they are.
	 */
	public void removeFavChannels(ChannelItem channelItem) {
		if (channelItem != null) {
			String id = channelItem.getCcId();

			if(!mRemovedChannelList.contains(Integer.valueOf(id))){
				//Service call required for remove.
				mRemovedChannelList.add(Integer.valueOf(id));
			}

			TLog.d(LOG, "removing mAddedChannelList " + mAddedChannelList);
			TLog.d(LOG, "mRemoved ChannelList " + mRemovedChannelList);
		}
		else{
			TLog.d(LOG, "Error : removeFavChannels " + channelItem);	
		}
	}
	
	
	public void deleteFavoriteList(String currentFavoriteListID) {
		// Clears earlier edits first, so the request carries only the removal of this list's
		// channels.
		resetData();
		if(currentFavoriteListID != null){
			TvDataManager tvManager = mTvData;
			if(tvManager != null){

				List<ChannelItem> channelList = tvManager.getChannelList(currentFavoriteListID);

				// An empty or unknown list sends nothing.
				if(channelList != null && channelList.size() > 0){
					for(ChannelItem channel:channelList){
						mRemovedChannelList.add(Integer.valueOf(channel.getCcId()));
					}
					sendUpdatedFavListToTV(currentFavoriteListID);
				}
			}
		}
	}

	public Map<String, ChannelItem>getCurrentList() {
		// Returns the live map, so changes by the caller alter the selection kept here.
		return mSelectedChannelFavList;
	}
	
	public void setSelectedChannelFavListWithID(String favListId){
		// Replaces the whole selection; pending add and remove lists are left untouched.
		mSelectedChannelFavList.clear();
		List<ChannelItem> channelList = mTvData.getChannelList(favListId);
		if( channelList!=null){
			for(int i=0;i<channelList.size();i++){
				TLog.d(LOG, "ChannelItem "+channelList.get(i));
				mSelectedChannelFavList.put(channelList.get(i).getCcId(),channelList.get(i));	
			}

		}
	}

	public void resetData() {
		mSelectedChannelFavList.clear();
		mAddedChannelList.clear();
		mRemovedChannelList.clear();
		
	}

	public boolean isInFavList(String ccId) {
		return mSelectedChannelFavList.containsKey(ccId);
		
	}

	@Override
	public void onFavChannelStateReceived() {
		TLog.d(LOG, "onTvChannelFavouriteStateReceived");

	}
	@Override
	public void onFavMarkSuccess() {
		MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_MARK_SUCCESS);
		TLog.d(LOG, "onFavMarkSuccess");
	}
	@Override
	public void onFavMarkError(String  listID,int statusCode) {
		TLog.i(LOG, "onFavMarkError"+statusCode);
		// The error message names the list by its display name, looked up through TvDataManager.
		MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED, mTvData.getChannelTableItem(listID).getDisplayName());
	}



	@Override
	public void onTvChannelReorderStateReceived() {
		TLog.i(LOG, "on TvChannelReorder StateReceived");

	}

	@Override
	public void onFavChannelReorderSuccess() {
		TLog.i(LOG, "onFavChannelReorderSuccess");
	}
	@Override
	public void onFavChannelReorderError(String listID,int statusCode) {
		TLog.i(LOG, "onFavChannelReorderError : " + statusCode);
		//show the failure message indicating the favoriteListName.
		MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED,mTvData.getChannelTableItem(listID).getDisplayName());
	}
	public void updateTVWithReorderedList(String currentListID,AbstractList<Integer> channelIds){
		if(mAppDevice!=null){
			final DeviceFunctions.ITvChannelReorder channelFavDetails = DeviceDiversityFactory.getDeviceFunctionChannelReorder(mAppDevice,currentListID,this);
			if(channelFavDetails != null){
				// A reorder sends only the ordered channel IDs; the second argument is null.
				channelFavDetails.setAsync(channelIds,null);
			}
		}
	}
	
	public void renameFavListNameOnTv(String listId,String newListName,IEditFavoriteListener mEditCallback){
		// The given listener replaces any earlier one and receives both rename outcomes.
		mEditFavListener =  mEditCallback;

		if(mAppDevice!=null){
			final DeviceFunctions.ITvFavChannelLisRename favChannelList = DeviceDiversityFactory.getDeviceFunctionChannelRename(mAppDevice,listId,this);
			if(favChannelList != null){
				favChannelList.setAsync(newListName);
			}
		}

	}
	
	@Override
	public void onFavListRenameSuccess() {
		TLog.i(LOG, "onFavListRenameSuccess");
		if(mEditFavListener != null){
			mEditFavListener.onRenameFavListSuccess();
		}
	}

	@Override
	public void onFavListRenameError(String listID,int statusCode) {
		TLog.i(LOG, "onFavListRenameError : " + listID);
		if(mEditFavListener != null){
			mEditFavListener.onRenameFavListFailure(listID,statusCode);
		}
	}
	
}
