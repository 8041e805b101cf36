/*
 * Runs a channel-name search through the database manager and reports the results to one listener
 * at a time. serach records the trimmed query, clears earlier results and passes itself to the
 * database as the callback. onGetChannelListByName drops replies whose query no longer matches or
 * whose listener was cleared by reset, and gathers channels into one ChannelsResults page keyed by
 * the CHANNELS screen name. isSearchComplete then fires onSearchupdate and onSearchComplete once
 * every expected search type has replied; start and stop only toggle the running flag, and stop
 * also empties the results.
 */
package com.ixdario.philipstvapp2.services;

import android.content.Context;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.framework.IMenuList;
import com.ixdario.philipstvapp2.search.ChannelsResults;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchManager implements IAppService, DatabaseManager.SearchChannelListDatabaseCallback {

	private static final String LOG = SearchManager.class.getSimpleName();
    private final AppEngine mAppEngine;

    private static final int RANDOM = 20000;

	public interface IOnDataUpdate {
		void onSearchupdate(String word, Map<String, IMenuList> searchresultmap);

		void onSearchComplete(boolean noresult);
	}

	public static class VoiceModel {
		private String title;
		private int icon;

		public String getTitle() {
			return this.title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIcon() {
			return this.icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}
	}

	/**
	 * Keyed by screen name; LinkedHashMap keeps the pages in the order they were first added.
	 */
	private final Map<String, IMenuList> mSearchResults = new LinkedHashMap<>();

	private final DatabaseManager mDataBaseManager;

	private IOnDataUpdate mIOnDataUpdate;

	/**
	 * Number of search types that must reply before a search counts as complete; only the channel
	 * search reports here, so its single reply completes it.
	 */
	private static final int SEARCH_TYPE_COUNT = 1;
	private int mSearchTypeCount;
	private String mCurrentSearchString;
	private Context mContext;
	private boolean mIsStarted = false;

	public SearchManager(AppEngine appEngine) {
		mAppEngine = appEngine;
        mDataBaseManager = appEngine.getDataBaseManager();
    }

    public AppServiceType getServiceType() {
        return AppServiceType.SEARCH_MANAGER;
    }

    @Override
    public void pause() {

    }

	public void setContext(Context context) {
		this.mContext = context;
	}

    @Override
	public boolean isRunning() {
		return mIsStarted;
	}

	/**
	 * Compares against the trimmed query: after serach(" news "), getResult("news") returns the
	 * map and getResult(" news ") returns null.
	 */
	public Map<String, IMenuList> getResult(String txt) {
		if (txt == null || mCurrentSearchString == null
				|| !mCurrentSearchString.equals(txt))
			return null;
		else
			return mSearchResults;
	}

	/**
	 * Gives null rather than an empty map when nothing has been found.
	 */
	public Map<String, IMenuList> getSearchResults() {
		if (mSearchResults != null && mSearchResults.size() > 0)
			return mSearchResults;
		return null;
	}

	@Override
	public void start() {
		mIsStarted = true;
	}

    @Override
    public void resume() {

    }

    @Override
    public void forceRescan() {

    }

    public void stop() {
		mIsStarted = false;
		mSearchTypeCount = 0;
		mSearchResults.clear();
	}

	public void serach(String searchtxt, IOnDataUpdate iOnDataUpdate) {
		mCurrentSearchString = searchtxt.trim();
		mSearchResults.clear();
		this.mIOnDataUpdate = iOnDataUpdate;
		mSearchTypeCount = 0;// to refersh the search type count
		mDataBaseManager.getAllChannelListByName(searchtxt, this);
	}

	public void reset() {
		TLog.i(LOG, "reset");
		// With the listener cleared, later database replies and completion checks return without
		// reporting; the results and the current query are kept.
		this.mIOnDataUpdate = null;
		mSearchTypeCount = 0;
	}

	// SearchChannelListDatabaseCallback
	@Override
	public void onGetChannelListByName(List<ChannelItem> channellist,
			String search) {
		TLog.i(LOG, "onGetChannelListByName " + search);
		if (mIOnDataUpdate != null && mCurrentSearchString != null) {
			// Replies for an earlier query are ignored so they cannot mix into the current
			// results.
			if (mCurrentSearchString.equals(search)) {

				if (channellist != null && channellist.size() > 0) {
					boolean isNewGrid = false;
					ChannelsResults channellistgrid = (ChannelsResults) mSearchResults
							.get(JeevesLauncherActivity.SCREEN.CHANNELS.name());
					if (channellistgrid == null) {
						// The page is created on the first non-empty reply only, so a search that
						// finds nothing leaves the map empty and completion reports no result.
						channellistgrid = new ChannelsResults(this.mContext);
						isNewGrid = true;
					}
					channellistgrid.getCurrentList().addAll(channellist);
					if (isNewGrid)
						mSearchResults.put(JeevesLauncherActivity.SCREEN.CHANNELS.name(),
								channellistgrid);// Add the channels page if it
													// has contents
				}

				TLog.i(LOG, "Returned " + mCurrentSearchString);
				isSearchComplete(search);

			}
		}
	}

	private void isSearchComplete(String search) {
        if(mIOnDataUpdate==null)
            return;

        mSearchTypeCount++;
        TLog.i(LOG, "Search Count for " + mCurrentSearchString + " "
                + mSearchTypeCount);

        // Report once every search type has returned
        if (mSearchTypeCount == SEARCH_TYPE_COUNT) {
            TLog.w(LOG, "Search complete for " + mCurrentSearchString);
            mIOnDataUpdate.onSearchupdate(search, mSearchResults);
            mIOnDataUpdate
                    .onSearchComplete(mSearchResults == null || mSearchResults
                            .size() == 0);
            // Reset after reporting so the next search counts its replies from zero.
            mSearchTypeCount = 0;
        }
    }

	public void resetSearchResults() {
		if (mSearchResults != null) {
			mSearchResults.clear();
		}

	}

}
