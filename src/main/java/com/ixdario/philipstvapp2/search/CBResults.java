/*
 * Presents one device's UPnP search results as a flat menu list that a UI pages through by
 * position. The constructor copies the result array's references into its own array and keeps the
 * device for the list title. Every per-position method goes through getItem and then branches on
 * the object type read from integer value 9, choosing placeholder drawables, image URLs and
 * description text. reset drops both the array and the device: getItemCount then reports 0, but
 * getItem and getTitle would throw, so callers must stop using positions once it runs.
 */
package com.ixdario.philipstvapp2.search;

import android.graphics.Bitmap;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.framework.IMenuList;
import com.opensource.widgets.HybridImageView;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;

public class CBResults implements IMenuList {

	private static final String LOG = "CBResults";
	/**
	 * Own copy of the results; reset sets it to null, which is the case getItemCount guards
	 * against.
	 */
	private UPnPAVObject[] mResults;

	/**
	 * -1 means no selection; the value is only stored and returned, never checked against the item
	 * count.
	 */
	private int mPosition = -1;
	private AppDevice mDevice;
	private final AppEngine mAppEngine;

	public CBResults(UPnPAVObject[] results, AppDevice device) {
		// Later changes to the caller's array slots do not show here, though the objects
		// themselves are shared; a null array throws at results.length.
		this.mResults = new UPnPAVObject[results.length];
		System.arraycopy(results, 0, this.mResults, 0, mResults.length);
		this.mDevice = device;
		mAppEngine = AppEngine.getInstance();

	}

	@Override
	public int getItemCount() {
		// Null only after reset.
		return mResults != null ? mResults.length : 0;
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
		// Throws after reset, because reset clears mDevice.
		return mDevice.getFriendlyName();
	}

	public AppDevice getDevice() {
		return mDevice;
	}

	@Override
	public String getTitle(int position) {
		UPnPAVObject item = getItem(position);

		if (item != null) {
			// String value 0 is what this list shows as the row title; a null entry in the array
			// gives a null title.
			return item.getStringValue(0);
		}

		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public UPnPAVObject getItem(int position) {
		// Nothing is checked here: an out-of-range position throws ArrayIndexOutOfBoundsException,
		// and after reset the null array throws NullPointerException.
		return mResults[position];
	}

	@Override
	public void setIcon(HybridImageView mImageView, int position) {
		UPnPAVObject item = getItem(position);

		if (item != null) {
			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(item.getIntegerValue(9));
			int placeHolder;
			String url;

			// Each branch picks one placeholder, used both while loading and on error; only image
			// items load their thumbnail URL, and every other type loads string value 22.
			switch (type) {
			case CONTAINER:

				placeHolder = R.drawable.fv_ic_folder_layer;
				url = item.getStringValue(22);
				break;

			case IMAGEITEM:

				placeHolder = R.mipmap.go_image_ph;
				url = item.getThumbnailURL();
				break;

			case AUDIOITEM:

				placeHolder = R.mipmap.lo_music_placeholder;
				url = item.getStringValue(22);
				break;
			case VIDEOITEM:

				placeHolder = R.mipmap.cd_placeholder;
				url = item.getStringValue(22);
				break;
			default:

				placeHolder = R.mipmap.lo_question_placeholder;
				url = item.getStringValue(22);
				// Unknown types still try string value 22, but fall back to the question-mark
				// placeholder.
				TLog.w(LOG, "Error while fetching th icon " + type);
				break;
			}
			mImageView.setDefaultImageResId(placeHolder);
			mImageView.setErrorImageResId(placeHolder);
			// The engine's shared cached image loader fetches url into the view.
			mImageView.setImageUrl(url, mAppEngine.getCachedDownloadManager().getCachedImageLoader());

		}

	}

	@Override
	public void reset() {
		mResults = null;
		mDevice = null;
		mPosition = -1;

	}

	@Override
	public ITEM_TYPE getType() {
		return ITEM_TYPE.FOLDER;
	}

	@Override
	public String getDescription(int position) {

		UPnPAVObject item = getItem(position);
		// Starts empty, so null items and unknown types yield "" rather than null.
		String duration = "";

		if (item != null) {

			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(item.getIntegerValue(9));

			switch (type) {

			case CONTAINER:
			case IMAGEITEM:
				duration = item.getStringValue(1);
				break;

			case AUDIOITEM:
			case VIDEOITEM:
				// Resource value 45 is read as seconds, with 0 when it is absent.
				long durationInSec = item.getResourceValueLong(45, 0);
				String artistName = item.getStringValue(1);
				// For example, 125 seconds with artist "Band" gives the HMS text for 125 followed
				// by ", Band". A blank or null artist leaves just the time, and zero duration with
				// an artist gives only the artist.
				if (durationInSec > 0) {
					duration = AppUtils.convertSecondsToHMSFormat(durationInSec);

					if ((artistName != null) && (artistName.trim().length() > 0)) {
						duration = duration + ", " + artistName;
					} else {
						TLog.w(LOG, "artist Name ignored as the value is : " + artistName);
					}

				} else {
					TLog.w(LOG, "Duration Ignored " + item.getStringValue(0));
					if ((artistName != null) && (artistName.trim().length() > 0)) {
						duration = artistName;
					} else {
						TLog.w(LOG, "artist Name ignored as the value is : " + artistName);
					}

				}
				break;

			default:

				TLog.w(LOG, "Description error " + type);
			}
		} else {
			TLog.w(LOG, "Description error null");
		}

		return duration;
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
	public void prepareList(boolean isSorted) {
	}

	@Override
	public void onItemClick(int position, boolean isListItem) {
	}

	@Override
	public void setParent(IMenuList parentItem) {

	}

	@Override
	public void setParentObject(Object object) {
	}

	@Override
	public Object getParentObject() {
		return null;
	}

	@Override
	public int getIconResourceHighlighted(int position) {
		// Uses the same type mapping as getIconResource, except that containers get the
		// highlighted browser icon; -1 signals a null item or an unknown type.
		UPnPAVObject item = getItem(position);

		if (item != null) {
			int placeHolder;

			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(item.getIntegerValue(9));

			switch (type) {
			case CONTAINER:

				placeHolder = R.mipmap.mn_ic_contentbrowser_hl;
				break;

			case IMAGEITEM:

				placeHolder = R.mipmap.go_image_ph;
				break;

			case AUDIOITEM:

				placeHolder = R.mipmap.lo_music_placeholder;
				break;
			case VIDEOITEM:

				placeHolder = R.mipmap.cd_placeholder;
				break;
			default:

				TLog.w(LOG, "Error while fetching th icon " + type);
				return -1;
			}

			return placeHolder;
		}

		return -1;

	}

	@Override
	public int getIconResource(int position) {
		// Returns -1 for a null item or an unrecognised type, so callers can tell that no icon
		// applies.
		UPnPAVObject item = getItem(position);

		if (item != null) {
			int placeHolder;

			UPnPAVInfo.ObjectType type = UPnPAVInfo.ObjectType.getType(item.getIntegerValue(9));

			switch (type) {
			case CONTAINER:

				placeHolder = R.mipmap.mn_ic_contentbrowser;
				break;

			case IMAGEITEM:

				placeHolder = R.mipmap.go_image_ph;
				break;

			case AUDIOITEM:

				placeHolder = R.mipmap.lo_music_placeholder;
				break;
			case VIDEOITEM:

				placeHolder = R.mipmap.cd_placeholder;
				break;
			default:

				TLog.w(LOG, "Error while fetching th icon " + type);
				return -1;
			}

			return placeHolder;
		}

		return -1;
	}

	@Override
	public void setChangeListener(INotifyChange mListener) {
	}

	@Override
	public boolean isDataAvailableAtPosition(int position) {
		return false;
	}

	@Override
	public boolean isAllItemsAvailable() {
		return false;
	}

}
