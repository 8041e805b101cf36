/*
 * Requests the TV's channel list index over the version 1 JSON path and turns each recognised
 * entry into a ChannelDbItem. getAsync queues a GET that expects a body. When the response
 * arrives, sendResponse runs parseChannelDbResponse on the JSON and reports either the filled list
 * or error code -1 through the callback given at construction. parseChannelDbResponse is static
 * and reads no instance state, so it can parse a response object on its own.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the channel database from TVs using JSON API version 1. Uses {@link DeviceFunctions.TvChannelDbCallback}
 * to notify the success/failure results.
 */
public class TvChannelDbV1 extends JsonBaseCodec {

	private static final String LOG = TvChannelDbV1.class.getSimpleName();
	private final DeviceFunctions.TvChannelDbCallback mChannelDatabaseCB;
	/**
	 * Values of NetTVid that produce items, and an entry with any other value is skipped. AC0 and
	 * AC1 yield TV items and AS0 and AS1 satellite items, and the second of each pair is built as
	 * the favourites list.
	 */
	private static final String ALL_TV = "AC0";
	private static final String FAV_TV = "AC1";
	private static final String ALL_SAT = "AS0";
	private static final String FAV_SAT = "AS1";

	public TvChannelDbV1(AppDevice device,
			DeviceFunctions.TvChannelDbCallback cb) {
		super(device);
		setURLPath("/1/channellistsEx");
		// Rejecting a null callback here lets sendResponse call it without any check.
		mChannelDatabaseCB = cb;
		if (mChannelDatabaseCB == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}

	public void getAsync() {
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		addToRequestQueue();
	}

	@Override
	protected void sendResponse() {
		// A successful response without a JSON body, a parse returning -1 and an unsuccessful
		// response all end in onTvChannelDbError(-1). Only a parse returning 0 delivers the list,
		// which is empty if no entry had a recognised NetTVid.
		if (getResponse().isBIsSuccess()) {
			if (getResponse().getJson() != null) {
				List <ChannelDbItem> channelList = new ArrayList<ChannelDbItem>();
				if (parseChannelDbResponse(getResponse().getJson(), channelList) < 0)
					mChannelDatabaseCB.onTvChannelDbError(-1);
				else
					mChannelDatabaseCB.onTvChannelDbReceived( channelList );
			} else
				mChannelDatabaseCB.onTvChannelDbError(-1);
		}

		else {
			TLog.w(LOG, "Response from TV: "+getResponse().getHttpCode());
			mChannelDatabaseCB.onTvChannelDbError(-1);
		}

	}

	/**
	 * Parses JSON response to get the list of channel database items from TV based on list of television e.g
	 * all TV, favourite TV, all satellite channels and favourite satellite channels
	 * @param json
	 * @param channelList
	 * @return a negative integer on error, 0 on success
	 */
	public static int parseChannelDbResponse(JSONObject json, List<ChannelDbItem> channelList){
		if (json!= null ){
			Iterator<?> keys = json.keys();
			while( keys.hasNext() ) {
				try {
					String key = keys.next().toString();
					// Each top-level value must be an object holding name, source and NetTVid. A
					// missing field or a non-object value throws and aborts the whole parse with
					// -1, leaving any items already added in channelList.
					JSONObject obj = json.getJSONObject(key);
					String name = obj.getString("name");
					String source = obj.getString("source");
					String netTvId = obj.getString("NetTVid");
					String medium = null;
					String listType = null;
					ChannelDbItem item = null;
					int nameId = 0;
					
					TLog.d(LOG, " Name :"+name+", source:"+source+" Net TV id:"+netTvId+ " FingerPrint :" +key);
					if (netTvId.equals(ALL_TV)) {
						listType = "TV";
						medium = "TV";
						// The current time in milliseconds is passed as the second argument, so
						// every fetch produces a different value for the same list.
						item = new ChannelDbItem("alltv", String.valueOf(System.currentTimeMillis()), false, null);
						nameId = R.string.channel_list_title;
					} else if (netTvId.equals(FAV_TV)) {
						// Favourite items pass true together with the id of their full list: alltv
						// here, allsat for satellite favourites.
						item = new ChannelDbItem("favtv", String.valueOf(System.currentTimeMillis()), true, "alltv");
						listType = "TV";
						medium = "TV";
						nameId = R.string.channel_filter_tv_favorites;
					} else if (netTvId.equals(ALL_SAT)) {
						listType = "Satellite";
						medium = "Satellite";
						item = new ChannelDbItem("allsat", String.valueOf(System.currentTimeMillis()), false, null);
						nameId = R.string.channel_filter_satellite_channels;
					} else if (netTvId.equals(FAV_SAT)) {
						listType = "Satellite";
						medium = "Satellite";
						item = new ChannelDbItem("favsat", String.valueOf(System.currentTimeMillis()), true, "allsat");
						nameId = R.string.channel_filter_satellite_favorites;
					}
					if (item == null)
						continue;

					// nameId is always assigned when item is non-null, because each branch that
					// creates an item also picks a string resource. The display name is localised
					// through the application context.
					item.setDisplayName(SingletonProxy.getAppContext().getString(nameId));
					item.setListType(listType);
					item.setMedium(medium);
					channelList.add(item);
				} catch (JSONException e) {
					TLog.w(LOG, "Error parsing JSON: "+e.getMessage());
					return -1;	//Return negative on error
				}
			}
			// An object with no keys also returns 0 and leaves channelList unchanged.
			return 0; //Return 0 on success
		}
		return -1; //Return negative on error
	}
}
