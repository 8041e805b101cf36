/*
 * Passes version-6 channel requests to one downloader callback. Each request method builds a JSON
 * request object from the shared device, names this object as the receiver of the reply, and
 * starts it asynchronously. Each reply or error method forwards its data to the callback given at
 * construction. The caller drives the order: current activity (channel and list IDs), then the
 * database of channel lists, then the channels of one list or favourite list. Only the device and
 * callback are kept, so replies are not matched to requests here.
 */
package com.ixdario.philipstvapp2.device;

import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.json.TvChannelDbV6;
import com.ixdario.philipstvapp2.json.TvChannelListDbV5;
import com.ixdario.philipstvapp2.json.TvFavoriteListDbV6;
import com.ixdario.philipstvapp2.json.TvGetActivityV5;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.List;

/**
 * A Channel Downloader for supporting channels using the API of version 6.
 * 
 */
public class ChannelDownloaderV6 implements DeviceFunctions.IChannelDownloader, DeviceFunctions.TvChannelDbCallback, DeviceFunctions.TvChannelListDbCallback, DeviceFunctions.TvChannelControl.TvChannelCallback{
	private static final String LOG = ChannelDownloaderV6.class.getSimpleName();
	
	/**
	 * The application device object to be used for communication.
	 */
	private final AppDevice mCurrentDevice;
	
	/**
	 * The callback object to be notified by this object.
	 */
	private final DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack mCb;

	/**
	 * Creates a new instance of this helper object.
	 * @param currentDevice A reference to the current device to be used for downloading channels.
	 * @param cb The object to which callback should be made <code>IChannelDownloaderCallBack</code>
	 */
	public ChannelDownloaderV6(AppDevice currentDevice, DeviceFunctions.IChannelDownloader.IChannelDownloaderCallBack cb) {
		TLog.i(LOG, "Android Channel Downloader Constructor Called");
		// The device is dereferenced here for logging before the callback check, so a null device
		// fails with a NullPointerException even when the callback is valid.
		TLog.i(LOG, "ChannelDownloaderV6==> Appdevice:" +currentDevice.toString());
		mCb = cb;
		// A callback is required because every reply method below calls it without a null check.
		if(mCb == null) {
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
		}
		mCurrentDevice = currentDevice;
	}

	

	@Override
	public void getCurrentChannelList() {
		TLog.i(LOG, "Json Request for getCurrentChannelList ID");
		// Uses the version-5 activity request; this object is passed as the receiver of its reply.
		new TvGetActivityV5(mCurrentDevice, this).getAsync();
	}

	@Override
	public void onGetActivityReceived(String currentChannelId,
			String currentListId, ChannelItem chItemIfPresent) {
		TLog.d(LOG, "Current Channel ID Received:"+currentChannelId);
		// Only the two IDs are forwarded; the channel item received with them is not passed on.
		mCb.onCurrentChannelListReceived(currentChannelId, currentListId);		
	}

	@Override
	public void onGetActivityError(int errorCode) {
		TLog.d(LOG, "Current Channel and List Error");
		mCb.onCurrentChannelListError(errorCode);		
	}
	
	@Override
	public void getChannelListsDb() {
		TLog.i(LOG, "Json Request for getChannelListDb>> TvChannelDbV6");
		new TvChannelDbV6(this.mCurrentDevice, this).getAsync();
	}

	@Override
	public void onTvChannelDbReceived(List<ChannelDbItem> list) {
		TLog.d(LOG, "TV Channel List DB Received: "+list.size());
		mCb.onChannelDbResponse(list);		
	}

	@Override
	public void onTvChannelDbError(int errorCode) {
		TLog.w(LOG, "TV ChannelList DB Error Received");
		mCb.onChannelDbError(errorCode);	
	}
	
	@Override
	public void getChannelsForChannelList(ChannelDbItem channelListItem, String tvVersion) {
		//Download the channels of the channel list.
		TLog.i(LOG, "Json Request for getChannelsForChannelList");
		// The list item and TV version go to the version-5 list request unchanged, and the reply
		// methods below get the same item back, which tells the callback which list a result
		// belongs to.
		new TvChannelListDbV5(mCurrentDevice, this).getAsync(channelListItem, tvVersion);

	}
	
	@Override
	public void onChannelListDbReceived(ChannelDbItem dbItem, List<ChannelItem> channels,
			String CurrentId, String CurrentVideoID, String CurrentVideoStatus) {
		TLog.d(LOG, "Channels for the ChannelList Received:" +dbItem.getID()+" "+dbItem.getDisplayName()+" "+channels.size());
		
		mCb.onChannelListResponse(dbItem, channels, CurrentId, CurrentVideoID, CurrentVideoStatus);		
	}

	/**
	 * A separate outcome from a received list: only the list item comes back, with no channels,
	 * and it is forwarded as such.
	 */
	@Override
	public void onChannelListDbNotChanged(ChannelDbItem dbId) {
		TLog.d(LOG, "Channel Database Not Changed:"+dbId.getID());
		mCb.onChannelListNotChanged(dbId);
	}

	@Override
	public void onChannelListDbError(ChannelDbItem dbItem, int errorCode) {
		TLog.e(LOG, "Channel List Error:"+dbItem.getID());
		mCb.onChannelListError(dbItem, errorCode);
	}

	@Override
	public void getChannelsForFavoriteList(ChannelDbItem favListDb,
			String tvVersion) {
		//Download the channel list for favorite .
		TLog.i(LOG, "Json Request for getChannelsForFavoriteList:"+ favListDb.getID());
		// Favourite lists use the version-6 request, while plain channel lists use the version-5
		// one.
		new TvFavoriteListDbV6(mCurrentDevice, this).getAsync(favListDb, tvVersion);
	}	
}
