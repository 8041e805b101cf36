/*
 * Requests the TV's channel database index from the channeldb/tv path under the device's JSON
 * version and builds one ChannelDbItem per listed channel list or favourite list. getAsync queues
 * a GET expecting a body. sendResponse parses the returned JSON with the static
 * parseChannelDbResponse and passes either the list or error code -1 to the callback given at
 * construction. Ids and versions of the items are taken straight from the response rather than
 * derived from codes.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class gets the versions of the channel lists and favourite lists in the
 * television's channel database.
 */
public class TvChannelDbV5 extends JsonBaseCodec {

	private static final String LOG = TvChannelDbV5.class.getSimpleName();
	private final DeviceFunctions.TvChannelDbCallback mChannelDatabaseCB;
	/**
	 * Ids are compared case-insensitively against the response. ALL_TV is only used as the parent
	 * id for favourite lists that are not satellite.
	 */
	private static final String ALL_TV = "alltv";
	private static final String ALL_SAT = "allsat";
	private static final String FAV_SAT = "favsat";
	private static final String ALL_CAB = "allcab";
	
	public TvChannelDbV5(AppDevice device,
			DeviceFunctions.TvChannelDbCallback cb) {
		super(device);
		// The path embeds the JSON version reported by the stored device record, so version 6
		// gives /6/channeldb/tv.
		setURLPath("/"+device.getDbDevice().getJsonVersion()+"/channeldb/tv");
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
		// Every failure path, including a successful response with no JSON body, reports -1. A
		// parse returning 0 delivers the list even when it is empty.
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
	 * Parses the JSON result to get database info for various lists e.g All TV, favourite TV,
	 * all satellite channels, favourite satellite channels, all cable channels.
	 * @param json database of channels (e.g. all TV, favourite TV)
	 * @param channelList list to be returned
	 * @return negative integer on error, 0 on success.
	 */
	public static int parseChannelDbResponse(JSONObject json, List<ChannelDbItem> channelList){
		// Only the channelLists and favoriteLists keys are read, and any other top-level key is
		// ignored. A response lacking both yields 0 with nothing added.
		Iterator<?> keys = json.keys();
		while( keys.hasNext() ) {
			try {
				String key = keys.next().toString();
				if (key.equals("channelLists")) {
					JSONArray channelListArray = json.getJSONArray(key);
					
					for (int i=0; i<channelListArray.length(); i++) {
						// Each entry needs an id and a version. If either is absent, the
						// JSONException ends the whole parse with -1, keeping the items added so
						// far in channelList.
						JSONObject channelListObject = channelListArray.getJSONObject(i);
						String id 		= channelListObject.getString("id");
						String version 	= channelListObject.getString("version");

						
							ChannelDbItem item = new ChannelDbItem(id, version, false, null);
							
							// Any id other than allsat or allcab falls back to a TV list with the
							// generic channel list title, and that includes alltv and ids not
							// named here. allcab also keeps list type and medium TV and differs
							// only in its display name.
							if (id.equalsIgnoreCase(ALL_SAT)) {
								item.setDisplayName(SingletonProxy.getAppContext().getString(R.string.channel_filter_satellite_channels));
								item.setListType("Satellite");
								item.setMedium("Satellite");
							} else if (id.equalsIgnoreCase(ALL_CAB)) {
								item.setDisplayName(SingletonProxy.getAppContext().getString(R.string.channel_filter_cable_channels));
								item.setListType("TV");
								item.setMedium("TV");
							} else {
								item.setDisplayName(SingletonProxy.getAppContext().getString(R.string.channel_list_title));
								item.setListType("TV");
								item.setMedium("TV");								
							}
							channelList.add(item);
							TLog.i(LOG, "ID: "+id+", version "+version);
					}				
				}
				else if (key.equals("favoriteLists")) {
					JSONArray channelListArray = json.getJSONArray(key);
					for (int i=0; i<channelListArray.length(); i++) {
						JSONObject channelListObject = channelListArray.getJSONObject(i);
						String id 		= channelListObject.getString("id");
						String version 	= channelListObject.getString("version");
						ChannelDbItem item;
						
						// Favourites are flagged true and tied to a parent list: favsat to allsat,
						// and every other id to alltv. An unknown favourite id is therefore
						// treated as a TV favourite.
						if (id.equalsIgnoreCase(FAV_SAT)) {
							item = new ChannelDbItem(id, version, true, ALL_SAT);
							item.setDisplayName(SingletonProxy.getAppContext().getString(R.string.channel_filter_satellite_favorites));
							item.setListType("Satellite");
							item.setMedium("Satellite");
						}
						else {
							item = new ChannelDbItem(id, version, true, ALL_TV);
							item.setDisplayName(SingletonProxy.getAppContext().getString(R.string.channel_filter_tv_favorites));
							item.setListType("TV");
							item.setMedium("TV");
						}
						TLog.i(LOG, "ID: "+id+", version "+version);
						channelList.add(item);
					}
				}
			}

			catch (JSONException e){
				TLog.w(LOG, "Error parsing JSON: "+e.getMessage());
				return -1;	//Return negative on error
			}
		}
		// Reached once all keys have been read without a parse exception.
		return 0; //Return 0 on success
	}
}
