package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one favourite list being edited. mSelectedChannelFavList maps ccid to item in insertion
 * order. The pending added and removed ccids are kept as Integers and sent to the TV together in
 * one setAsync call.
 */
public class ChannelFavMarkReorderDataManager implements DeviceFunctions.ITvChannelFavourite.TvFavouriteMarkCallback,
        DeviceFunctions.ITvChannelReorder.TvChannelReorderStateCallback, DeviceFunctions.ITvFavChannelLisRename.TvFavChannelListRenameStateCallback
{

    public interface IUpdateFavoriteListener {
        void onUpdateFavListSuccess();
        void onUpdateFavListFailure(String channelListId, int updateErrorCode);
    }

    public interface IEditFavoriteListener {
        void onRenameFavListSuccess();
        void onRenameFavListFailure(String errorMessage,int errorCode);
    }
    private static final String LOG = ChannelFavMarkReorderDataManager.class.getSimpleName();

    private AppDevice mAppDevice;
    private IUpdateFavoriteListener updateFavoriteListener = null;
    private IEditFavoriteListener mEditFavListener = null;

    private TvDataManager mTvData;
    private final Map<String, ChannelItem> mSelectedChannelFavList = new LinkedHashMap<>();
    /**
     * Ccids are parsed with Integer.valueOf, so a non-numeric ccid throws NumberFormatException in
     * every method that records it.
     */
    private final ArrayList<Integer> mAddedChannelList = new ArrayList<Integer>();
    private final ArrayList<Integer> mRemovedChannelList = new ArrayList<Integer>();

    public ChannelFavMarkReorderDataManager(AppDevice device, TvDataManager manager) {
        mAppDevice = device;
        mTvData = manager;
    }


    public void setEditFavListener(IEditFavoriteListener callback) {
        mEditFavListener = callback;
    }

    public enum FavouriteUpdateCommand {
        SET_FAVOURITE_CHANNEL_LIST;

        /**
         * Maps an ordinal back to a command. Only 0 is valid; any other id throws
         * ArrayIndexOutOfBoundsException.
         */
        public static FavouriteUpdateCommand getId(int id) {
            return values()[id];
        }
    }

    /**
     * Reloads the selected favorite channel cache from the channels of the given favorite list.
     *
     * @param favouriteListId favorite list ID
     */
    public void mergeAddRemoveListWithID(String favouriteListId) {
        // This replaces the selection only; pending added and removed ccids are left as they are.
        setSelectedChannelFavListWithID(favouriteListId);
    }

    /**
     * update the tv with the latest added and removed channel which is selected to / removed from the favorite list
     *
     * @param listiId2 favorite list ID
     * @param callback listener for the update result
     */
    public void updateTvWithFavouriteList(String listiId2, IUpdateFavoriteListener callback) {
        TLog.d(LOG, "add " + mAddedChannelList.size() + "   mRemovedChannelList  " + mRemovedChannelList.size());

        // The listener is stored before the empty check. When nothing is pending, the TV is not
        // contacted and the listener is never called.
        updateFavoriteListener = callback;
        if (mAddedChannelList.isEmpty() && mRemovedChannelList.isEmpty()) {
            TLog.i(LOG, FavouriteUpdateCommand.SET_FAVOURITE_CHANNEL_LIST + " empty return");
            return;
        }

        //to search for the added channel remove from the list of added channel such that only the newly added channel will be available
        if (mTvData != null) {
            // Adds for channels the TV already has are dropped. Example: TV list 5,7; selection
            // 5,7,9; added [7,9] becomes [9].
            List<ChannelItem> list = mTvData.getChannelList(listiId2);
            if (list != null) {
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    ChannelItem channelTableItem = list.get(index);
                    if ((channelTableItem != null) && mSelectedChannelFavList.containsKey(channelTableItem.getCcId())) {
                        TLog.i(LOG, "mSelectedChannelFavList " + channelTableItem);
                        Integer integer = Integer.valueOf(channelTableItem.getCcId());
                        // remove(Object) is used with a boxed Integer; remove(int) would delete by
                        // position instead.
                        mAddedChannelList.remove(integer);
                    }
                }
            }

            sendUpdatedFavListToTV(listiId2);

        } else {
            // With no TvDataManager nothing is sent, and pending edits stay queued.
            TLog.i(LOG, "TvDataManager null");
        }

    }

    /**
     * Sends the added and removed channel lists to the TV.
     * After that the array list class variables mAddedChannelList and mRemovedChannelList gets cleared
     *
     * @param favouriteListId favorite list ID
     */
    public void sendUpdatedFavListToTV(String favouriteListId) {
        // With no device nothing is sent or cleared.
        if (mAppDevice != null) {
            DeviceFunctions.ITvChannelFavourite iFavouriteChannel = DeviceDiversityFactory.getDeviceFunctionChannelFavourite(mAppDevice, favouriteListId, this);
            TLog.i(LOG, "MarkFavourite final Added list" + mAddedChannelList + " :: Removed list " + mRemovedChannelList);
            //update the TV for the favourite channel list
            if (iFavouriteChannel != null) {
                iFavouriteChannel.setAsync(mAddedChannelList, mRemovedChannelList);
            }
            // Both lists are cleared right after setAsync, even when no favourite interface was
            // returned, so those edits are discarded.
            mAddedChannelList.clear();
            mRemovedChannelList.clear();
        }
    }

    /**
     * add channel to favorite list channel item list and added channel list. item will be removed from the removed list
     *
     * @param ccid2   channel content ID
     * @param channel Channel Item
     */
    public void addFavChannels(String ccid2, ChannelItem channel) {
        // The map key is ccid2, while the added list takes channel.getCcId(). A ccid that is
        // already selected is ignored.
        if (!mSelectedChannelFavList.containsKey(ccid2)) {
            mSelectedChannelFavList.put(ccid2, channel);
            mAddedChannelList.add(Integer.valueOf(channel.getCcId()));
            //remove from removed list
            if (mRemovedChannelList.contains(Integer.valueOf(mSelectedChannelFavList.get(ccid2).getCcId()))) {
                mRemovedChannelList.remove(Integer.valueOf(mSelectedChannelFavList.get(ccid2).getCcId()));
            }
            TLog.d(LOG, "After adding mRemovedChannelList " + mRemovedChannelList);
            TLog.d(LOG, " mAddedChannelList " + mAddedChannelList);


        }
    }

    /**
     *
     * @param ccid channel content ID
     */
    public void removeFavChannels(String ccid) {
        //to prevent check to not have redundancy in removed list
        if (!mRemovedChannelList.contains(Integer.valueOf(mSelectedChannelFavList.get(ccid).getCcId()))) {
            // ccid must be selected, otherwise the check above throws NullPointerException.
            // Removing cancels a pending add. If the ccid is already in the removed list, the
            // whole block is skipped and the selection entry stays.
            mRemovedChannelList.add(Integer.valueOf(mSelectedChannelFavList.get(ccid).getCcId()));
            // remove from adding list
            if (mAddedChannelList.contains(Integer.valueOf(mSelectedChannelFavList.get(ccid).getCcId())))
                mAddedChannelList.remove(Integer.valueOf(mSelectedChannelFavList.get(ccid).getCcId()));
            // Dropped last, because the lines above read the ccid through this map entry.
            mSelectedChannelFavList.remove(ccid);
        }

        TLog.d(LOG, "After removing mAddedChannelList " + mAddedChannelList);
        TLog.d(LOG, "mRemovedChannelList " + mRemovedChannelList);
    }

    /**
     * same as addFavChannels but receives ChannelItem as a whole
     *
     * @param channel ChannelItem
     */
    public void addFavChannels(ChannelItem channel) {
        // Unlike the String variant, this touches only the added list; the selection and the
        // removed list are left as they are.
        if (channel != null) {
            String ccid2 = channel.getCcId();
            // to prevent redundancy in the added list
            if (!mAddedChannelList.contains(Integer.valueOf(ccid2)))
                mAddedChannelList.add(Integer.valueOf(ccid2));

            TLog.d(LOG, "removing mAddedChannelList " + mAddedChannelList);
            TLog.d(LOG, "mRemoved ChannelList " + mRemovedChannelList);
        } else {
            TLog.d(LOG, "Error : removeFavChannels " + channel);
        }
    }


    /**
     * same as removeFavChannels but receives ChannelItem as a whole
     *
     * @param channel ChannelItem
     */
    public void removeFavChannels(ChannelItem channel) {
        if (channel != null) {
            String ccid2 = channel.getCcId();
            // Only the removed list changes; a pending add of the same ccid stays.
            if (!mRemovedChannelList.contains(Integer.valueOf(ccid2)))
                mRemovedChannelList.add(Integer.valueOf(ccid2));
            TLog.d(LOG, "removing mAddedChannelList " + mAddedChannelList);
            TLog.d(LOG, "mRemoved ChannelList " + mRemovedChannelList);
        } else {
            TLog.d(LOG, "Error : removeFavChannels " + channel);
        }
    }


    public void deleteFavoriteList(String favouriteListId) {
        // Pending edits and the selection are cleared first, then every channel in the list is
        // queued for removal and sent. A null or empty list sends nothing.
        resetData();
        List<ChannelItem> items;
        if ((favouriteListId != null) && (mTvData != null)) {
            items = mTvData.getChannelList(favouriteListId);
            if ((items != null) && (!items.isEmpty())) {
                for (ChannelItem item : items) {
                    mRemovedChannelList.add(Integer.valueOf(item.getCcId()));
                }
                sendUpdatedFavListToTV(favouriteListId);
            }
        }

    }

    /**
     * Returns the internal map itself, so changes by callers alter the selection.
     */
    public Map<String, ChannelItem> getCurrentList() {
        return mSelectedChannelFavList;
    }


    public void setSelectedChannelFavListWithID(String currentFavouriteListId) {
        mSelectedChannelFavList.clear();
        // mTvData must be non-null here; this method does not check it.
        List<ChannelItem> list = mTvData.getChannelList(currentFavouriteListId);
        if(list!=null){
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TLog.d(LOG, "ChannelItem " + list.get(i));
                // For a duplicate ccid the later item replaces the value but keeps the first
                // position.
                mSelectedChannelFavList.put(list.get(i).getCcId(), list.get(i));
            }
        }

    }

    public void resetData() {
        mSelectedChannelFavList.clear();
        mAddedChannelList.clear();
        mRemovedChannelList.clear();
    }

    public boolean isInFavList(String ccid) {
        return mSelectedChannelFavList.containsKey(ccid);
    }


    @Override
    public void onFavChannelStateReceived() {
        TLog.d(LOG, "onTvChannelFavouriteStateReceived");
    }

    @Override
    public void onFavMarkSuccess() {
        if (updateFavoriteListener != null) {
            updateFavoriteListener.onUpdateFavListSuccess();
        }
        TLog.d(LOG, "onFavMarkSuccess");
    }

    @Override
    public void onFavMarkError(String errorMessage, int updateErrorCode) {
        TLog.i(LOG, "onFavMarkError" + updateErrorCode);
        if (updateFavoriteListener != null) {
            updateFavoriteListener.onUpdateFavListFailure(errorMessage, updateErrorCode);
        }
    }

    @Override
    public void onTvChannelReorderStateReceived() {
        TLog.i(LOG, "on TvChannelReorder StateReceived");
    }

    @Override
    public void onFavChannelReorderSuccess() {
        // The reorder callbacks require a listener set by updateTVWithReorderedList; there is no
        // null check here.
        updateFavoriteListener.onUpdateFavListSuccess();
        TLog.i(LOG, "onFavChannelReorderSuccess");
    }

    @Override
    public void onFavChannelReorderError(String errorMessage, int updateErrorCode) {
        TLog.i(LOG, "onFavChannelReorderError : " + updateErrorCode);
        updateFavoriteListener.onUpdateFavListFailure(errorMessage, updateErrorCode);
        // errorMessage is used as the key to look up the table item whose display name goes with
        // the sync-failure message. That lookup must find an item.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_FAV_SYNC_FAILED, mTvData.getChannelTableItem(errorMessage).getDisplayName());

    }
/**
 * Update the TV with new reordered channel list. Calls the async to update the new list.
 * @param updatedlist new reordered list which needs to be updated with installed TV
 * @param favouriteListId corresponding favorite list ID.
 */
    public void updateTVWithReorderedList(String favouriteListId, AbstractList<Integer> updatedlist, IUpdateFavoriteListener callback) {
        // The listener field is shared with the favourite mark callbacks, so only the latest
        // caller is notified.
        updateFavoriteListener =  callback;
        if (mAppDevice != null) {
            DeviceFunctions.ITvChannelReorder iFavouriteChannel = DeviceDiversityFactory.getDeviceFunctionChannelReorder(mAppDevice, favouriteListId, this);
            //update the TV for the favourite channel list
            if (iFavouriteChannel != null) {
                // Reordering sends only the ordered list; the second argument is null.
                iFavouriteChannel.setAsync(updatedlist, null);
            }
        }
    }


    public void renameFavListNameOnTv(String favouriteListId, String listId, IEditFavoriteListener callback) {
        mEditFavListener = callback;
        if (mAppDevice != null) {
            DeviceFunctions.ITvFavChannelLisRename iFavChannelListRename = DeviceDiversityFactory.getDeviceFunctionChannelRename(mAppDevice, favouriteListId, this);
            if (iFavChannelListRename != null)
                iFavChannelListRename.setAsync(listId);
        }
    }

    @Override
    public void onFavListRenameSuccess() {
        TLog.i(LOG, "onFavListRenameSuccess");
        if (mEditFavListener != null) {
            mEditFavListener.onRenameFavListSuccess();
        }
    }

    @Override
    public void onFavListRenameError(String errorMessage, int updateErrorCode) {
        TLog.i(LOG, "onFavListRenameError : " + errorMessage);
        if (mEditFavListener != null) {
            mEditFavListener.onRenameFavListFailure(errorMessage, updateErrorCode);
        }
    }
}
