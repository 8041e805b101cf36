package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.json.TvChannelDbV1;
import com.ixdario.philipstvapp2.json.TvChannelListDbV1;
import com.ixdario.philipstvapp2.json.TvGetActivityV1;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements {@link DeviceFunctions.IChannelDownloader} to download channel lists.
 *
 */
public class ChannelDownloaderV1 implements DeviceFunctions.IChannelDownloader, DeviceFunctions.TvChannelDbCallback,
        DeviceFunctions.TvChannelListDbCallback, DeviceFunctions.TvChannelControl.TvChannelCallback {

    private static final String LOG = "ChannelDownloaderV1";

    private final AppDevice mCurrentDevice;

    private final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack mCb;

    /**
     * Favorite list waiting for its parent list, with its DB item. Both are used only inside
     * onChannelListDbReceived.
     */
    private ChannelDbItem mFavTvDbItem;

    private List<ChannelItem> mFavoriteList;

    /**
     *
     * @param appDevice device to download from
     * @param cb callback for the results, must not be null
     */
    public ChannelDownloaderV1(final AppDevice appDevice,
                               final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack cb) {

        TLog.i(LOG, "MTK Channel Downloader Constructor Called");

        mCb = cb;

        // The check runs after assignment, but the exception still stops construction, so mCb is
        // never null later. appDevice is not checked.
        if (null == mCb){
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

        mCurrentDevice = appDevice;
    }

    /**
     * Method to get Current channel list ID
     */
    @Override
    public void getCurrentChannelList() {

        TLog.i(LOG, "Json Request for getCurrentChannelList ID");

        // Each call builds a new request with this instance as callback, so results arrive through
        // the on... methods below.
        final TvGetActivityV1 tvgetactivity = new TvGetActivityV1(mCurrentDevice, this);

        tvgetactivity.getAsync();

    }


    /**
     * Method to notify the requested callback of a valid Get Activity response.
     */
    @Override
    public void onGetActivityReceived(final String channelListID, final String cId,
                                      final ChannelItem chItem) {

        TLog.d(LOG, "Current Channel ID Received:" + channelListID);

        mCb.onCurrentChannelListReceived(channelListID, cId);

    }

    /**
     * Method to notify the requested callback of an error in get activity
     * response.
     */
    @Override
    public void onGetActivityError(final int error) {

        TLog.d(LOG, "Current Channel and List Error");

        mCb.onCurrentChannelListError(error);

    }

    /**
     * Get list of ChannelListDb Objects in the device
     **/
    @Override
    public void getChannelListsDb() {

        TLog.i(LOG, "Json Request for getChannelListDb");

        final TvChannelDbV1 channelListObj = new TvChannelDbV1(mCurrentDevice, this);

        channelListObj.getAsync();
    }

    /**
     * Notify the Channel List Database JSON response received
     *
     * @param channelListDBVector
     *            List of channel DB's received
     */
    @Override
    public void onTvChannelDbReceived(final List<ChannelDbItem> channelListDBVector) {

        TLog.d(LOG, "TV Channel List DB Received");
        mCb.onChannelDbResponse(channelListDBVector);

    }

    /**
     * Notify Error received from Channel List Database
     */
    @Override
    public void onTvChannelDbError(final int _error) {

        TLog.w(LOG, "TV ChannelList DB Error Received");
        mCb.onChannelDbError(_error);
    }

    /**
     * Method to get channel list for the give channel id and version
     */
    @Override
    public void getChannelsForChannelList(final ChannelDbItem chonnlistDbItem,
                                          final String channelListID) {

        TLog.i(LOG, "Json Request for getChannelsForChannelList");

        final TvChannelListDbV1 channelListObj = new TvChannelListDbV1(mCurrentDevice, this);
        channelListObj.getAsync(chonnlistDbItem, channelListID);
    }

    /**
     * Notify the ChannelListDBResponse. Favorite items get the CCid of the
     * matching channel (by fingerprint) from their parent channel list; a
     * favorite list is held back until its parent list is available.
     *
     * @param channelListDBItem
     *            The channel list DB Item
     * @param chnllist
     *            The channel list
     * @param lineup
     *            The Line-up for which the channel list belongs to.
     * @param channelListId
     *            The channel-list id
     * @param channellistVersion
     *            The channel list version parameter
     */
    @Override
    public synchronized void onChannelListDbReceived(final ChannelDbItem channelListDBItem,
                                                     final List<ChannelItem> chnllist, final String lineup,
                                                     final String channelListId, final String channellistVersion) {

        // Synchronized because the pending favorite fields are shared between successive
        // responses. The parent is looked up in the TV_DATA_MANAGER cache, so it must already be
        // stored there for the favorite list to be reported at once.
        final TvDataManager dataManager = (TvDataManager) mCurrentDevice
                .getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);

        if (channelListDBItem.isFavorite()) {

            List<ChannelItem> chList = dataManager.getChannelList(channelListDBItem
                    .getParentID());

            // Parent cached and non-empty: favorites get their CCids copied and are reported now,
            // and any pending favorite is cleared.
            if (null != chList && chList.size() > 0) {
                final Map<String, ChannelItem> normalList = convertChListToMap(chList);
                setCcidForFavItems(normalList, chnllist);
                mFavTvDbItem = channelListDBItem;
                mCb.onChannelListResponse(mFavTvDbItem, chnllist, mFavTvDbItem.getVersion(),
                        channelListId, channellistVersion);
                mFavoriteList = null;

            } else {
                // Parent not cached yet: the favorite list is held, and a later favorite replaces
                // an earlier pending one.
                mFavoriteList = chnllist;
                mFavTvDbItem = channelListDBItem;
            }
        }else if (null != mFavoriteList && !channelListDBItem.isFavorite()
                && channelListDBItem.getID().equals(mFavTvDbItem.getParentID())) {

            // A null or empty list here copies no CCids, but both lists are still reported and the
            // favorite is no longer pending.
            if(chnllist != null && chnllist.size() > 0) {
                final Map<String, ChannelItem> favChannelMap = convertChListToMap(chnllist);
                setCcidForFavItems(favChannelMap, mFavoriteList);
            }
            // The non-favorite list is reported first, then the favorites, both with this
            // call's list ID and version.
            mCb.onChannelListResponse(channelListDBItem, chnllist, channelListDBItem.getVersion(),
                    channelListId, channellistVersion);

            mCb.onChannelListResponse(mFavTvDbItem, mFavoriteList, mFavTvDbItem.getVersion(),
                    channelListId, channellistVersion);
            mFavoriteList = null;

        } else {
            mCb.onChannelListResponse(channelListDBItem, chnllist, channelListDBItem.getVersion(), channelListId,
                    channellistVersion);
            TLog.d(LOG, "Channels for the ChannelList Received:" + channelListDBItem.getID());
        }

    }

    // Keys are the fingerprints without their first two characters
    private static Map<String, ChannelItem> convertChListToMap(final List<ChannelItem> chnllist) {
        final Map<String, ChannelItem> favoriteMap = new HashMap<String, ChannelItem>();

        for (final ChannelItem channelItem : chnllist) {
            String key = channelItem.getFingerprint();
            key = key.substring(2, key.length());
            favoriteMap.put(key, channelItem);
        }
        return favoriteMap;
    }

    private static void setCcidForFavItems(final Map<String, ChannelItem> favChannelList, final List<ChannelItem> chnllist) {
        // Favorites with no matching fingerprint keep their own CCid.
        for (final ChannelItem channelItem : chnllist) {

            String key = channelItem.getFingerprint();
            key = key.substring(2, key.length());

            final ChannelItem value = favChannelList.get(key);

            if (null != value) {
                channelItem.setCcId(value.getCcId());
            }
        }

    }

    /**
     * Notify the ChannelDB is not updated
     *
     * @param channelListDBItem channel list DB item
     */
    @Override
    public void onChannelListDbNotChanged(final ChannelDbItem channelListDBItem) {

        TLog.d(LOG, "Channel Database Not Changed:" + channelListDBItem.getID());
        mCb.onChannelListNotChanged(channelListDBItem);

    }

    /**
     * Notify the error received from the ChannelDB
     */
    @Override
    public void onChannelListDbError(final ChannelDbItem channelListDBItem, final int _error) {

        TLog.d(LOG, "Channel List Error:" + channelListDBItem.getID());
        mCb.onChannelListError(channelListDBItem, _error);

    }

    /**
     * Get channels for the given channel list id and version
     *
     * @param chonnlistDbItem Channel list DB item
     * @param channelListID channel list id
     */
    @Override
    public void getChannelsForFavoriteList(final ChannelDbItem chonnlistDbItem,
                                           final String channelListID) {
        TLog.i(LOG, "Json Request for getChannelsForFavoriteList:" + chonnlistDbItem.getID());
        final TvChannelListDbV1 channelListObj = new TvChannelListDbV1(mCurrentDevice, this);
        channelListObj.getAsync(chonnlistDbItem, channelListID);

    }

}
