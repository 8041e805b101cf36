/*
 * Fetches channel data from a TV through V1 requests and passes each result or error to the one
 * callback given at construction. Each get method creates a new request with this object as its
 * listener, and the matching on method forwards the response. Favorite lists need their ccids
 * taken from the main list: items are matched by fingerprint, ignoring the first two characters.
 * If a favorite list arrives before its main list is stored, it is held in mFavoriteList and
 * mFavTvDbItem and reported right after that main list arrives.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelDbV1;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelListDbV1;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvGetActivityV1;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDownloaderV1 implements DeviceFunctions.IChannelDownloader,DeviceFunctions.TvChannelDbCallback,DeviceFunctions.TvChannelListDbCallback,DeviceFunctions.TvChannelControl.TvChannelCallback {

    private final static String LOG = "ChannelDownloaderV1";

    /**
     * This callback receives every result and error. The constructor rejects null, but the device
     * is not checked.
     */
    private final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack mCb;
    private final AppDevice mCurrentDevice;

    /**
     * This holds the descriptor of the last favorite list received. Its parent id decides which
     * main list releases the held favorites.
     */
    private ChannelDbItem mFavTvDbItem;
    /**
     * This is not null only while a favorite list is waiting for its main list.
     */
    private List<ChannelItem> mFavoriteList;

    public ChannelDownloaderV1 (AppDevice device,DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack cb) {
        TLog.i(LOG,"MTK Channel Downloader Constructor Called");
        mCb = cb;

        if(cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

        mCurrentDevice = device;
    }

    @Override
    public void getCurrentChannelList() {
        TLog.i(LOG,"Json Request for getCurrentChannelList ID");
        // A new request is made on every call. Its answer comes back through onGetActivityReceived
        // or onGetActivityError.
        TvGetActivityV1 tvGetActivityV1= new TvGetActivityV1(mCurrentDevice,this);
        tvGetActivityV1.getAsync();
    }

    @Override
    public void onGetActivityReceived(final String currentCid, final String currentClid,final ChannelItem mchdata) {

        TLog.d(LOG,"Current Channel ID Received:"+currentCid);
        // Only the two ids are forwarded. The channel data in mchdata is not passed on.
        mCb.onCurrentChannelListReceived(currentCid,currentClid);
    }

    @Override
    public void onGetActivityError(final int errCode) {
        TLog.d(LOG,"Current Channel and List Error");
        mCb.onCurrentChannelListError(errCode);
    }

    @Override
    public void getChannelListsDb() {
        TLog.i(LOG,"Json Request for getChannelListDb");
        TvChannelDbV1 tvChannelDbV1= new TvChannelDbV1(mCurrentDevice,this);
        tvChannelDbV1.getAsync();
    }

    @Override
    public void onTvChannelDbReceived(final List<ChannelDbItem> channelDbItems) {
        TLog.d(LOG,"TV Channel List DB Received");
        mCb.onChannelDbResponse(channelDbItems);
    }

    @Override
    public void onTvChannelDbError(final int errCode) {
        TLog.w(LOG,"TV ChannelList DB Error Received");
        mCb.onChannelDbError(errCode);
    }

    @Override
    public void getChannelsForChannelList(final ChannelDbItem channelListItem,final String scidListVersion) {
        TLog.i(LOG,"Json Request for getChannelsForChannelList");
        // A new request is made for each list. Its answer comes back through
        // onChannelListDbReceived, onChannelListDbNotChanged or onChannelListDbError.
        TvChannelListDbV1 tvChannelListDbV1= new TvChannelListDbV1(mCurrentDevice,this);
        tvChannelListDbV1.getAsync(channelListItem,scidListVersion);
    }

    /**
     * The method is synchronized so that two responses cannot interleave their reads and writes of
     * the held favorite state.
     */
    @Override
    public synchronized void onChannelListDbReceived(final ChannelDbItem channelListItem,final List<ChannelItem> channelItems,
                                                     final String listVersion,final String operator, final String country) {


        // The main list is looked up from the TV data manager's stored data. In this branch the
        // received channelItems are not consulted.
        TvDataManager tvDataManager = (TvDataManager) mCurrentDevice.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if(channelListItem.isFavorite()){
            List<ChannelItem> mainList = tvDataManager.getChannelList(channelListItem.getParentID());
            // If the main list is already stored, the favorites get their ccids right away and are
            // reported. In every branch the version sent is channelListItem.getVersion(), not the
            // listVersion argument.
            if((mainList != null) && (mainList.size()>0)){
                Map<String, ChannelItem> tempMap = convertChListToMap(mainList);
                setCcidForFavItems(tempMap,channelItems);
                mFavTvDbItem = channelListItem;
                mCb.onChannelListResponse(channelListItem,channelItems,channelListItem.getVersion() , operator, country);
                // The favorites were reported directly, so no list stays held.
                mFavoriteList = null;
            }else{
                //Favorite list downloaded first, so waiting for the TV channel list.
                //So here just saving object
                mFavoriteList = channelItems;
                mFavTvDbItem = channelListItem;
                return;
            }
        }else if((mFavoriteList != null) && (!channelListItem.isFavorite())
                && String.valueOf(channelListItem.getID()).equals(String.valueOf(mFavTvDbItem.getParentID()))){
            // If the main list arrives null or empty, only the main list is reported and the
            // favorites stay pending.
            if((channelItems != null) && (channelItems.size()>0)){
                // This branch runs when favorites are held and this main list's id equals their
                // parent id. Both ids go through String.valueOf, so two null ids also count as a
                // match.
                Map<String, ChannelItem> tempMap = convertChListToMap(channelItems);
                setCcidForFavItems(tempMap,mFavoriteList);
                mCb.onChannelListResponse(channelListItem,channelItems,channelListItem.getVersion() , operator, country);
                // Favorites are reported after their main list, and then nothing stays pending.
                mCb.onChannelListResponse(mFavTvDbItem, mFavoriteList, mFavTvDbItem.getVersion(), operator, country);
                mFavoriteList = null;
            }else{
                mCb.onChannelListResponse(channelListItem,channelItems,channelListItem.getVersion() , operator, country);
            }
        }else{
            // Any other list, including a main list with no held favorites, is forwarded
            // unchanged.
            mCb.onChannelListResponse(channelListItem,channelItems,channelListItem.getVersion() , operator, country);
            TLog.d(LOG,"Channels for the ChannelList Received:"+channelListItem.getID());
        }

    }

    /**
     * Keys are fingerprints without their first two characters. For example, "AB12345" gives the
     * key "12345". If two items share a key, the later one replaces the earlier. Every fingerprint
     * must be non-null and at least two characters long, or substring throws.
     */
    private static Map<String,ChannelItem> convertChListToMap(List<ChannelItem> mainList ){
        Map<String,ChannelItem> tempMap = new HashMap<>();
        for(ChannelItem item:mainList){
            String fingreprint = item.getFingerprint();
            tempMap.put(fingreprint.substring(2, fingreprint.length()), item);
        }
        return tempMap;
    }

    private static void setCcidForFavItems(Map<String,ChannelItem> tempMap ,  List<ChannelItem> favlist){
        for (ChannelItem items:favlist){
            String fingreprint = items.getFingerprint();
            String cropped = fingreprint.substring(2, fingreprint.length());
            // A favorite with no matching main item keeps its own ccid. Matched items are changed
            // in place, so the list passed to the callback carries the new ccids.
            ChannelItem tempItem = tempMap.get(cropped);
            if(tempItem != null) {
                items.setCcId(tempItem.getCcId());
            }
        }
    }

    @Override
    public void onChannelListDbNotChanged(final ChannelDbItem channelListItem) {
        TLog.d(LOG,"Channel Database Not Changed:"+channelListItem.getID());
        mCb.onChannelListNotChanged(channelListItem);

    }

    @Override
    public void onChannelListDbError(final ChannelDbItem channelDbItem,final int errCode) {
        TLog.d(LOG,"Channel List Error:"+channelDbItem.getID());
        mCb.onChannelListError(channelDbItem,errCode);
    }

    @Override
    public void getChannelsForFavoriteList(final ChannelDbItem favoriteChannelItem,final String scidListVersion) {
        TLog.i(LOG,"Json Request for getChannelsForFavoriteList:"+favoriteChannelItem.getID());
        // Favorites use the same request class as normal lists, so their answer also arrives in
        // onChannelListDbReceived, where isFavorite sends it to the favorite branch.
        TvChannelListDbV1 tvFavoriteListDbV1= new TvChannelListDbV1(mCurrentDevice,this);
        tvFavoriteListDbV1.getAsync(favoriteChannelItem,scidListVersion);
    }
}
