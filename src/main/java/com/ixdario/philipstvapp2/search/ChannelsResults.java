/*
 * Holds channel search results as a menu list. The constructor starts the list empty and no method
 * here adds items, so it is filled from outside through the live list returned by getCurrentList.
 * Titles come from each channel's name and descriptions from its preset id, and every row uses the
 * same video placeholder icon. setIcon instead looks up the selected device's TV data manager and
 * asks it for the channel type. reset empties the list in place, so anyone holding getCurrentList
 * sees it cleared.
 */
package com.ixdario.philipstvapp2.search;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.IDeviceService;
import com.ixdario.philipstvapp2.device.TvDataManager;
import com.ixdario.philipstvapp2.framework.IMenuList;
import com.ixdario.philipstvapp2.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class ChannelsResults implements IMenuList {

	private static final String LOG = "ChannelsResults";
	/**
	 * Final and created once, so the reference handed out by getCurrentList stays valid across
	 * reset.
	 */
	private final List<ChannelItem> mResults = new ArrayList<ChannelItem>();

	private int mPosition = -1;
	private final Context mContext;

	public ChannelsResults(Context context) {
		TLog.i(LOG, "set result");
		this.mContext = context;

	}

	@Override
	public int getItemCount() {
		return mResults.size();
	}

	@Override
	public Object getList() {
		return null;
	}

	@Override
	public int getSelectedPosition() {
		return mPosition;
	}

	@Override
	public void setSelectedPosition(int position) {
		this.mPosition = position;

	}

	@Override
	public String getTitle() {
		// Comes from a fixed string resource and does not depend on the results.
		return mContext.getResources().getString(R.string.channel_list_title);
	}

	@Override
	public String getTitle(int position) {
		ChannelItem item = getItem(position);

		if (item != null) {
			return item.getName();
		}

		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public ChannelItem getItem(int position) {
		// List.get throws IndexOutOfBoundsException for a bad position, so the null checks in
		// callers only catch null entries.
		return mResults.get(position);
	}

	@Override
	public void setIcon(HybridImageView mImageView, int position) {
		ChannelItem item = getItem(position);
		if (item != null) {
			AppEngine engine = AppEngine.getInstance();
			if (engine != null) {
				// The engine, the selected device and the data manager may each be null, and any
				// null stops the lookup without touching the view.
				AppDevice device = engine.getSelectedDevice();

				if (device != null) {
					TvDataManager manager = ((TvDataManager) device.getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER));
					if (manager != null) {
						manager.getChannelType(item.getCcId());

					}
				}
			}

		}
	}

	@Override
	public void reset() {
		mResults.clear();
		mPosition = -1;

	}

	@Override
	public ITEM_TYPE getType() {
		return ITEM_TYPE.CHANNEL_ITEM;
	}

	@Override
	public String getDescription(int position) {

		ChannelItem item = getItem(position);

		if (item != null) {

			// Concatenation turns the preset id into its decimal text; for example, 12 gives "12".
			return "" + item.getPresetId();

		}

		return null;
	}

	@Override
	public int getFolderCount() {

		return 0;
	}

	@Override
	public IMenuList getParent() {

		return null;
	}

	@Override
	public IMenuList getMenuList(int position) {
		return null;
	}

	@Override
	public Bitmap getIcon() {
		return null;
	}

	@Override
	public void prepareList(boolean b) {

	}

	@Override
	public void onItemClick(int i, boolean b) {

	}

	@Override
	public void setParent(IMenuList iMenuList) {

	}

	@Override
	public void setParentObject(Object o) {

	}

	@Override
	public Object getParentObject() {
		return null;
	}

	@Override
	public int getIconResource(int i) {
		return R.mipmap.lo_video_placeholder;
	}

	@Override
	public int getIconResourceHighlighted(int i) {
		// The highlighted and plain icons are the same for channels.
		return getIconResource(i);
	}

	@Override
	public void setChangeListener(INotifyChange iNotifyChange) {

	}

	@Override
	public boolean isDataAvailableAtPosition(int i) {
		return false;
	}

	/**
	 * Returns the internal list itself, not a copy; callers add results through it.
	 */
	public List<ChannelItem> getCurrentList() {
		return mResults;
	}

	/**
	 * Returns the channel icon resource.
	 * @return integer value of the icon resource.
	 */
	public static int getIconResource() {
		// Static, unlike the per-position overload, so the channel category icon can be fetched
		// without an instance.
		return R.mipmap.mn_ic_search_channels;
	}

	@Override
	public boolean isAllItemsAvailable() {
		return false;
	}

}
