package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import android.content.Context;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.TextSearch.ChannelsResults;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches channels by name through DatabaseManager and reports to the listener once every search
 * type has answered.
 */
public class SearchManager implements IAppService, DatabaseManager.SearchChannelListDatabaseCallback {

	private static final String LOG = "SearchManager";

	private static final int RANDOM = 20000;

	/**
	 * Currently we are searching only Channels. If we go on expanding it we can
	 * send dynamic value
	 */
	private static final int SEARCH_TYPE_COUNT = 1;

	/**
	 * When we start getting call back the user changed the string multiple
	 * times this will assist in ignoring unwanted call backs
	 */
	private String mCurrentSearchString;

	/**
	 * Interface to return callbacks
	 */
	private IOnDataUpdate mIOnDataUpdate;

	/**
	 * As we have enumerated search type this will assist which search which has
	 * returned data from db
	 */
	private int mSearchTypeCount;

	/**
	 * The results which will be eventually sent
	 */
	private final Map<String, IMenuList> mSearchResults;

	/**
	 * Reference to DatabaseManager API's
	 */
	private final DatabaseManager mDataBaseManager;

	private boolean mIsStarted = false;
	/**
	 * App Engine Reference
	 */
	private final AppEngine mAppEngine;
	private Context mContext;

	public SearchManager(AppEngine appEngine) {
		// LinkedHashMap keeps result categories in insertion order for the UI.
		mSearchResults = new LinkedHashMap<String, IMenuList>();

		mAppEngine = appEngine;

		mDataBaseManager = mAppEngine.getDataBaseManager();
	}

	@Override
	public AppServiceType getServiceType() {
		return AppServiceType.SEARCH_MANAGER;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public boolean isRunning() {
		return mIsStarted;
	}

	public Map<String, IMenuList> getResult(String searchString) {
		// Results are returned only for the string of the current search, otherwise null.
		if (searchString != null && mCurrentSearchString != null && mCurrentSearchString.equals(searchString))
			return mSearchResults;
		else
			return null;

	}

	public Map<String, IMenuList> getSearchResults() {
		// An empty map is reported as null, the same as no search at all.
		if (mSearchResults != null && mSearchResults.size() > 0)
			return mSearchResults;
		else
			return null;
	}

	@Override
	public void start() {
		mIsStarted = true;
	}

	@Override
	public void stop() {
		mIsStarted = false;
		mSearchTypeCount = 0;
		mSearchResults.clear();
	}

	public void serach(String value, IOnDataUpdate iDataUpdate) {
		// value must not be null. Callbacks are matched against this trimmed string.
		mCurrentSearchString = value.trim();
		// Old results are cleared so a new search never mixes with the previous one.
		mSearchResults.clear();
		mIOnDataUpdate = iDataUpdate;

		mSearchTypeCount = 0;

		// Only channels are searched
		mDataBaseManager.getAllChannelListByName(value, this);
	}

	public void reset() {
		TLog.i(LOG, "reset");
		// With the listener cleared, any later database callback is ignored.
		mIOnDataUpdate = null;
		mSearchTypeCount = 0;
	}

	/**
	 * Search results will be updated as and when it appears
	 * 
	 * @param itemList
	 * @param searchString
	 */
	@Override
	public void onGetChannelListByName(List<ChannelItem> itemList, String searchString) {
		TLog.i(LOG, "onGetChannelListByName " + searchString);

		if (mIOnDataUpdate == null || mCurrentSearchString == null || searchString == null) {
			return;
		}

		// Callbacks for an older search string are dropped.
		if (mCurrentSearchString.equals(searchString)) {

			// An empty or null list still counts toward completion below.
			if (itemList != null && itemList.size() > 0) {
				ChannelsResults channelsResult = (ChannelsResults) mSearchResults
						.get("CHANNELS");
				if (channelsResult == null) {
					channelsResult = new ChannelsResults(mContext);
					mSearchResults.put("CHANNELS", channelsResult);
				}
				// Items are appended to the existing "CHANNELS" entry, so repeated callbacks for
				// the same string add duplicates.
				channelsResult.getCurrentList().addAll(itemList);
			}
			TLog.i(LOG, "Returned " + mCurrentSearchString);
			isSearchComplete(searchString);
		}
	}

	/**
	 * Search has been completed to update call back to UI and to reset call
	 * back
	 * 
	 * @param searchString
	 */
	private void isSearchComplete(String searchString) {

		if (mIOnDataUpdate != null) {
			++mSearchTypeCount;
			TLog.i(LOG, "Search Count for " + mCurrentSearchString + " " + mSearchTypeCount);
			// With SEARCH_TYPE_COUNT = 1, the first matching callback completes the search. The
			// counter is then reset, so another callback for the same string reports again.
			if (mSearchTypeCount == SEARCH_TYPE_COUNT) {
				TLog.w(LOG, "Search complete for " + mCurrentSearchString);
				mIOnDataUpdate.onSearchupdate(searchString, mSearchResults);
				// isEmptyResult is true when no category received any items.
				mIOnDataUpdate.onSearchComplete(mSearchResults == null || mSearchResults.size() == 0);
				mSearchTypeCount = 0;

			}
		}
	}

	public void resetSearchResults() {
		if (mSearchResults != null) {
			mSearchResults.clear();
		}
	}

	public interface IOnDataUpdate {
		void onSearchComplete(boolean isEmptyResult);

		void onSearchupdate(String searchString, Map<String, IMenuList> result);

	}

	@Override
	public void forceRescan() {

	}

	@Override
	public boolean isWifiDependent() {
		return false;
	}

	@Override
	public void resume() {


	}

	@Override
	public void pause() {

	}

	public static class VoiceModel{
		private String title;
		private int icon;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}
	}

}
