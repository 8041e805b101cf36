/*
 * Holds an in-memory list of channels found by a text search and exposes it through the IMenuList
 * interface so a menu can show it. Callers fill the list through getCurrentList(), then read
 * titles and descriptions by position. Most interface hooks return neutral values (null, 0, false)
 * or do nothing.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TextSearch;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Utils.IMenuList;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class ChannelsResults implements IMenuList {
	private static final String LOG=ChannelsResults.class.getSimpleName();
	private final Context mContext;

	public ChannelsResults(Context context) {
		TLog.i(LOG, "set result");
		mContext=context;
	}

	/**
	 * Returned by reference from getCurrentList(), so callers add and remove entries directly;
	 * reset() empties it in place.
	 */
	private final List<ChannelItem> mResults = new ArrayList<ChannelItem>();
	/**
	 * -1 means nothing is selected; reset() restores this value.
	 */
	private int mPosition = -1;

	@Override
	public void onItemClick(int currentPosition, boolean pinCheckDone) {
	}

	@Override
	public int getItemCount() {
		return mResults.size();
	}

	@Override
	public int getSelectedPosition() {
		return mPosition;
	}

	@Override
	public void setSelectedPosition(int position) {
		mPosition = position;
	}

	@Override
	public int getIconResource(int position) {
		return 0;
	}

	@Override
	public int getIconResourceHighlighted(int position) {
		return getIconResource(position);
	}

	@Override
	public Bitmap getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
        return mContext.getResources().getString(R.string.pta_channel_list_title);
	}

	@Override
	public String getTitle(int position) {
		// getItem() throws for a position outside the list, so the null check only covers a null
		// entry stored in the list.
		ChannelItem item = getItem(position);
        if (item != null) {
            return item.getName();
        }
        return null;
	}

	@Override
	public ChannelItem getItem(int position) {
		// No bounds check: the position must be in 0..getItemCount()-1.
		return mResults.get(position);
	}

	@Override
	public String getDescription() {
		// Not needed
		return null;
	}

	@Override
	public String getDescription(int position) {
		ChannelItem item = getItem(position);
        if (item != null) {
            // The preset id is shown as text, for example preset 12 gives "12".
            return item.getPresetId() + "";
        }
        return null;
	}

	@Override
	public void reset() {
		mResults.clear();
		mPosition = -1;
	}

	@Override
	public int getFolderCount() {
		return 0;
	}

	@Override
	public boolean isAllItemsAvailable() {
		return false;
	}

	@Override
	public void prepareList(boolean extentList) {
	}

	@Override
	public IMenuList getParent() {
		return null;
	}

	@Override
	public void setParent(IMenuList parentList) {
	}

	@Override
	public void setChangeListener(INotifyChange listener) {
	}

	@Override
	public ITEM_TYPE getType() {
		return ITEM_TYPE.CHANNEL_ITEM;
	}

	@Override
	public Object getParentObject() {
		return null;
	}

	@Override
	public void setParentObject(Object object) {
	}

	@Override
	public Object getList() {
		return null;
	}

	@Override
	public boolean isDataAvailableAtPosition(int position) {
		return false;
	}

	@Override
	public IMenuList getMenuList(int position) {
		return null;
	}

	/**
	 * The live list, not a copy: changes made through it show up in getItemCount() and getItem().
	 */
	public List<ChannelItem> getCurrentList() {
		return mResults;
	}

}
