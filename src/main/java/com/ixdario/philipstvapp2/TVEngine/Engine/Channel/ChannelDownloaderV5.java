/*
 * Fetches channel data from a TV through V5 requests and passes each result or error to the one
 * callback given at construction. Each get method creates a new request with this object as its
 * listener, and the matching on method forwards the answer unchanged. Favorite lists use their own
 * TvFavoriteListDbV5 request. Unlike ChannelDownloaderV1, it keeps no favorite state, fills in no
 * ccids, and does not order favorites after their main list.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelDbV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelListDbV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvFavoriteListDbV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvGetActivityV5;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

public class ChannelDownloaderV5 implements DeviceFunctions.IChannelDownloader,DeviceFunctions.TvChannelDbCallback,DeviceFunctions.TvChannelListDbCallback,DeviceFunctions.TvChannelControl.TvChannelCallback {

    private final static String LOG = "ChannelDownloaderV5";

    private final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack mCb;
    private final AppDevice mCurrentDevice;

    public ChannelDownloaderV5 (AppDevice device,DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack cb) {
        TLog.i(LOG,"Android Channel Downloader Constructor Called");
        mCb = cb;

        // A null callback is rejected here. The device is not checked.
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
        TvGetActivityV5 tvGetActivityV5= new TvGetActivityV5(mCurrentDevice,this);
        tvGetActivityV5.getAsync();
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
        TvChannelDbV5 tvChannelDbV5= new TvChannelDbV5(mCurrentDevice,this);
        tvChannelDbV5.getAsync();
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
        TvChannelListDbV5 tvChannelListDbV5= new TvChannelListDbV5(mCurrentDevice,this);
        // Its answer comes back through onChannelListDbReceived, onChannelListDbNotChanged or
        // onChannelListDbError.
        tvChannelListDbV5.getAsync(channelListItem,scidListVersion);
    }

    @Override
    public void onChannelListDbReceived(final ChannelDbItem channelListItem,final List<ChannelItem> channelItems,
                                        final String listVersion,final String operator, final String country) {
        TLog.d(LOG,"Channels for the ChannelList Received:"+channelListItem.getID());
        // The version forwarded is the listVersion from the response, whereas V1 sends
        // channelListItem.getVersion(). Favorite lists received here are forwarded as they are.
        mCb.onChannelListResponse(channelListItem,channelItems,listVersion , operator, country);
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
        // The favorite request gets this object as its listener, so its results come back through
        // the callback methods this class implements.
        TvFavoriteListDbV5 tvFavoriteListDbV5= new TvFavoriteListDbV5(mCurrentDevice,this);
        tvFavoriteListDbV5.getAsync(favoriteChannelItem,scidListVersion);
    }
}
