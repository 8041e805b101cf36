/*
 * Forwards channel-download requests from the IChannelDownloader interface to per-request TV API
 * objects, and relays their results to a single downloader callback. Each get method builds a new
 * request object bound to the current device, with this instance as its listener, and starts it
 * asynchronously. The matching received, not-changed or error method then hands the outcome to
 * mCb. Instances hold only the device and the callback, so no request depends on another.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Channel;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelDbV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvChannelListDbV5;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvFavoriteListDbV6;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvGetActivityV5;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

/**
 * Implements the request callback interfaces itself so that each request object can be given this
 * instance as its listener.
 */
public class ChannelDownloaderV6 implements DeviceFunctions.IChannelDownloader,
        DeviceFunctions.TvChannelDbCallback,
        DeviceFunctions.TvChannelListDbCallback,
        DeviceFunctions.TvChannelControl.TvChannelCallback {

    private static final String LOG = ChannelDownloaderV6.class.getSimpleName();
    /**
     * Receives every forwarded result and error; the constructor guarantees it is non-null.
     */
    private final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack mCb;
    private final AppDevice mCurrentDevice;


    /**
     * Throws IllegalArgumentException for a null callback; appDevice is dereferenced for logging
     * before that check, so it must be non-null too.
     */
    public ChannelDownloaderV6(AppDevice appDevice,
                               DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack callback) {
        TLog.i(LOG, "Android Channel Downloader Constructor Called");
        TLog.i(LOG, "ChannelDownloaderV6==> Appdevice:" + appDevice.toString());
        mCb = callback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
        mCurrentDevice = appDevice;
    }


    @Override
    public void getCurrentChannelList() {
        TLog.i(LOG, "Json Request for getCurrentChannelList ID");
        // The outcome comes back through onGetActivityReceived or onGetActivityError.
        TvGetActivityV5 tvget = new TvGetActivityV5(mCurrentDevice,this);
        tvget.getAsync();
    }

    @Override
    public void onGetActivityReceived(String activityChannelID, String activeChannelListID, ChannelItem channelItem) {
        TLog.d(LOG, "Current Channel ID Received:" + activityChannelID);
        // Passes on the active channel ID and the active channel list ID.
        mCb.onCurrentChannelListReceived(activityChannelID, activeChannelListID);
    }

    @Override
    public void onGetActivityError(int errorCode) {
        TLog.d(LOG, "Current Channel and List Error");
        mCb.onCurrentChannelListError(errorCode);
    }

    @Override
    public void getChannelListsDb() {
        TLog.i(LOG, "Json Request for getChannelListDb>> TvChannelDbV6");
        // The outcome comes back through onTvChannelDbReceived or onTvChannelDbError.
        TvChannelDbV6 tvChDb = new TvChannelDbV6(mCurrentDevice,this);
        tvChDb.getAsync();
    }

    @Override
    public void onTvChannelDbReceived(List<ChannelDbItem> channelList) {
        // The size is read before forwarding, so a null list would fail here and never reach mCb.
        TLog.d(LOG, "TV Channel List DB Received: "+channelList.size());
        mCb.onChannelDbResponse(channelList);
    }

    @Override
    public void onTvChannelDbError(int errorCode) {
        TLog.w(LOG, "TV ChannelList DB Error Received");
        mCb.onChannelDbError(errorCode);
    }

    @Override
    public void getChannelsForChannelList(ChannelDbItem chListItem, String updateVersion) {
        TLog.i(LOG, "Json Request for getChannelsForChannelList");
        // The request carries the list item and updateVersion; the outcome arrives through
        // onChannelListDbReceived, onChannelListDbNotChanged or onChannelListDbError, each with
        // the list item.
        TvChannelListDbV5 tvChListDb = new TvChannelListDbV5(mCurrentDevice, this);
        tvChListDb.getAsync(chListItem,updateVersion);
    }

    @Override
    public void onChannelListDbReceived(ChannelDbItem chItem, List<ChannelItem> lists, String version, String installationCountry, String operator) {
        TLog.d(LOG, "Channels for the ChannelList Received:" + chItem.getID()+" "+chItem.getDisplayName()+" "+lists.size());
        mCb.onChannelListResponse(chItem, lists, version, installationCountry, operator);
    }

    @Override
    public void onChannelListDbNotChanged(ChannelDbItem channelItem) {
        TLog.d(LOG, "Channel Database Not Changed:" + channelItem.getID());
        mCb.onChannelListNotChanged(channelItem);
    }

    @Override
    public void onChannelListDbError(ChannelDbItem channelItem, int errorCode) {
        TLog.e(LOG, "Channel List Error:" + channelItem.getID());
        mCb.onChannelListError(channelItem, errorCode);
    }

    @Override
    public void getChannelsForFavoriteList(ChannelDbItem chListItem, String updateVersion) {
        TLog.i(LOG, "Json Request for getChannelsForFavoriteList:" + chListItem.getID());
        // Uses the V6 favorite-list request, with this instance registered as its callback.
        TvFavoriteListDbV6 tvFavListDb = new TvFavoriteListDbV6(mCurrentDevice, this);
        tvFavListDb.getAsync(chListItem,updateVersion);
    }
}
