package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.json.TvChannelDbV5;
import com.ixdario.philipstvapp2.json.TvChannelListDbV5;
import com.ixdario.philipstvapp2.json.TvFavoriteListDbV5;
import com.ixdario.philipstvapp2.json.TvGetActivityV5;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

/**
 *
 * Implements {@link DeviceFunctions.IChannelDownloader} to download channel lists.
 *
 */
public class ChannelDownloaderV5 implements DeviceFunctions.IChannelDownloader, DeviceFunctions.TvChannelDbCallback,
        DeviceFunctions.TvChannelListDbCallback, DeviceFunctions.TvChannelControl.TvChannelCallback {

    /**
     * Unlike V1, this class passes lists straight through, with no favorite matching or CCid
     * copying.
     */
    private static final String LOG = "ChannelDownloaderV5";

    private final AppDevice mCurrentDevice;

    private final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack mCb;

    /**
     Initializes the class var
     */
    public ChannelDownloaderV5(final AppDevice appDevice,
                               final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack cb) {

        TLog.i(LOG, "Android Channel Downloader Constructor Called");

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
        final TvGetActivityV5 tvgetactivity = new TvGetActivityV5(mCurrentDevice, this);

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


        final TvChannelDbV5 channelListObj = new TvChannelDbV5(mCurrentDevice, this);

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

        final TvChannelListDbV5 channelListObj = new TvChannelListDbV5(mCurrentDevice, this);
        channelListObj.getAsync(chonnlistDbItem, channelListID);
    }

    /**
     * Notify the ChannelListDBResponse to the callback.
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
    public void onChannelListDbReceived(final ChannelDbItem channelListDBItem,
                                        final List<ChannelItem> chnllist, final String lineup,
                                        final String channelListId, final String channellistVersion) {

        TLog.d(LOG, "Channels for the ChannelList Received:" + channelListDBItem.getID());
        // The lineup goes in the argument where V1 passes the DB item's version.
        mCb.onChannelListResponse(channelListDBItem, chnllist, lineup, channelListId, channellistVersion);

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

        // Favorites use their own request type here, while V1 uses its channel list request for
        // both.
        final TvFavoriteListDbV5 channelListObj = new TvFavoriteListDbV5(mCurrentDevice, this);
        channelListObj.getAsync(chonnlistDbItem, channelListID);
    }

}
