/*
 * Declares the playback service for a TV's channels and recordings: browsing DLNA recordings into
 * a TvDataManager, reading and seeking the PVR position, sending DLNA play and pause, and
 * refreshing playable URLs for channel and recording items. TadCurrentInfo holds the shared
 * playback state: a URL prefix and two TadCurrentItem slots, one for what is playing now and one
 * for what is streaming, and each of its getters and setters forwards to the matching slot.
 * getNowPlayingItem and getStreamingItem return the live slot, so a kept reference sees later
 * setter calls.
 */
package com.ixdario.philipstvapp2.device;

import android.util.Log;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.RecordingInfo;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;

public interface ITadService {

	void browseDLNARecordings(TvDataManager dataManager, String recId);

	void getPVRPosition();

	void sendDLNAPlay();

	void sendDLNAPause();

	void seekPVRPlayback(String position);

	void updateChannelPlayableURL(ChannelDbItem channelDbItem,ChannelItem channelItem);

	void updatePVRPlayableURL(RecordingInfo rec);

	/**
	 * Kinds of item a TadCurrentItem can hold; ANALOG is the default for a fresh item.
	 */
	enum ItemListType {CHANNEL,PVR_RECORDING,ANALOG}

	class TadCurrentInfo{
		private String TAG = TadCurrentInfo.class.getSimpleName();
		private String mUrlPrefix = null;
		/**
		 * Both slots are created here and never reassigned, so these getters never see a null
		 * slot; only the values inside them start out null.
		 */
		private TadCurrentItem mNowPlaying = new TadCurrentItem();
		private TadCurrentItem mStreaming = new TadCurrentItem();

		public TadCurrentInfo() {
		}

		/**
		 * Returns the slot's item list id string, which is stored apart from the ItemListType enum
		 * read by getNowPlayingItemListType; setting one does not change the other.
		 */
		public String getNowPlayingItemType() {
			return mNowPlaying.getItemListId();
		}

		public String getNowPlayingItemId() {
			return mNowPlaying.getItemId();
		}

		public String getUrlPrefix() {
			return mUrlPrefix;
		}

		public String getNowPlayingPlayableURL() {
			return mNowPlaying.getPlayableURL();
		}

		public void setNowPlayingItemType(String itemType) {
			mNowPlaying.setItemListId(itemType);
		}

		public void setNowPlayingItemId(String itemId) {
			mNowPlaying.setItemId(itemId);
		}

		/**
		 * Protected, so only the package and subclasses can change the prefix; it stays null until
		 * set.
		 */
		protected void setUrlPrefix(String urlPrefix) {
			mUrlPrefix = urlPrefix;
		}

		public void setNowPlayingPlayableURL(String playableURL) {
			mNowPlaying.setPlayableURL(playableURL);
		}

		public String getStreamingItemType() {
			return mStreaming.getItemListId();
		}

		public void setStreamingItemType(String streamingItemType) {
			mStreaming.setItemListId(streamingItemType);
		}

		public String getStreamingItemId() {
			return mStreaming.getItemId();
		}

		public void setStreamingItemId(String streamingItemId) {
			mStreaming.setItemId(streamingItemId);
		}

		public String getStreamingPlayableURL() {
			return mStreaming.getPlayableURL();
		}

		public void setStreamingPlayableURL(String streamingPlayableURL) {
			mStreaming.setPlayableURL(streamingPlayableURL);
		}

		public TadCurrentItem getNowPlayingItem() {
			return mNowPlaying;
		}

		public TadCurrentItem getStreamingItem() {
			return mStreaming;
		}

		public ItemListType getStreamingItemListType() {
			return mStreaming.getItemListType();
		}

		public ItemListType getNowPlayingItemListType() {
			return mNowPlaying.getItemListType();
		}
	}

	class TadCurrentItem {
		/**
		 * Every field starts empty except the type, which stays ANALOG until setItemListType is
		 * called.
		 */
		private ItemListType mItemListType = ItemListType.ANALOG;
		private String mItemListId = null;
		private String mItemId = null;
		private String mPlayableURL = null;

		public TadCurrentItem() {
		}

		public String getItemListId() {
			return mItemListId;
		}

		public String getItemId() {
			return mItemId;
		}

		public String getPlayableURL() {
			return mPlayableURL;
		}

		public void setItemListId(String itemType) {
			mItemListId = itemType;
		}

		public void setItemId(String itemId) {
			Log.e("TadCurrentItem--Neek", "setItemId: "+itemId );
			mItemId = itemId;
		}

		public void setPlayableURL(String playableURL) {
			mPlayableURL = playableURL;
		}

		public ItemListType getItemListType() {
			return mItemListType;
		}

		public void setItemListType(ItemListType itemListType) {
			Log.e("TadCurrentItem--Neek", "setItemListType()==> ItemListType: " + itemListType);
			mItemListType = itemListType;
		}

		/**
		 * Prints the list id, item id and type, but not the playable URL.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("[ ItemListID:");
			builder.append(mItemListId);
			builder.append(",ItemId:");
			builder.append(mItemId);
			builder.append(",ItemListType:");
			builder.append(mItemListType);
			builder.append(" ]");
			return builder.toString();
		}
	}


}
