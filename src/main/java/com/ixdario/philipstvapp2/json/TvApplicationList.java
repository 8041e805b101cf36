package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class gets the list of names of TV applications present in device.
 * Provide {@link DeviceFunctions.TvAppControl.TvAppsCallback} for the device from
 * {@link #TvApplicationList(AppDevice, DeviceFunctions.TvAppControl.TvAppsCallback)}
 * constructor to get success/failure events.
 */
public class TvApplicationList extends JsonBaseCodec implements DeviceFunctions.TvAppControl {

	private static final String LOG = TvApplicationList.class.getSimpleName();
	private final DeviceFunctions.TvAppControl.TvAppsCallback mCb;
	
	/**
	 * Container class to hold the information of application in device.
	 * 
	 * "applications": fields
	 * 1) label 		:  appName
	 * 2) description 	: appDescription
	 * 3) intent.action	: appActionURL
	 * 4) intent.component.packageName	: appPackageName
	 * 5) intent.component.className	: appClassName
	 */
	public static class AppDetails
	{
		/** Friendly name of the application*/
			private final String mLabel;
			/** Short description of application*/
			private final String mDescription;
		
		/** Action URL for launching the application*/
			private final String mAction;
			/** Package name of the application*/
			private final String mPackageName;
		
			/** ClassName of the application*/
			private final String mClassName;
			
			/** application order*/
			private final int mOrder;
			
			/** application id*/
			private final String mId;
			
			/** Query string of the application*/
			private final String mQueryString; 
			
			/** app type; like APP,DMR*/
			private final String mType; 
			
			/**
			 * Every instance returns this same hash, so it always agrees with equals, which
			 * compares only class and package name. Hash-based sets and maps then rely on equals
			 * for every lookup.
			 */
			private static final int STATIC_HASH_CODE = 15394;
			/**
			 * Not final and not set by either constructor: it stays null until setImageURL is
			 * called, and it is ignored by equals and hashCode.
			 */
			private String mImageURL;

		public String getDescription() {
				return mDescription;
			}
		
		public AppDetails(String label, String description, String pname, String cname, String action,
				int order, String id, String qstring, String type){
			mLabel = label;
			mDescription = description;
			mPackageName = pname;
			mClassName = cname;
			mAction = action;
			mOrder = order;
			mId = id;
			mQueryString = qstring;
			mType = type;
		}
		
		/**
		 * Same as the full constructor, but the description is always null.
		 */
		public AppDetails(String label,  String pname, String cname, String action,
				int order, String id, String qstring, String type){
			mLabel = label;
			mDescription = null;
			mPackageName = pname;
			mClassName = cname;
			mAction = action;
			mOrder = order;
			mId = id;
			mQueryString = qstring;
			mType = type;
		}
		
		public String getLabel() {
			return mLabel;
		}
		
		public String getPackage() {
			return mPackageName;
		}
		
		public String getClassName() {
			return mClassName;
		}
		
		public String getId() {
			return mId;
		}
		public String getAction() {
			return mAction;
		}

		/**
		 * Returns the order
		 * @return order of application as int.
		 */
		public int getOrder() {
			return mOrder;
		}
		
		/**
		 * Returns the Type
		 * @return type (e.g. DMR)
		 */
		public String getType() {
			return mType;
		}
		
		/**
		 * Returns query String
		 * @return query string, or null if not set.
		 */
		public String getQueryValue() {
			return mQueryString;
		}

		
		/**
		 * Two entries are equal when class name and package name match; label, id, order and type
		 * are not compared. A null argument returns false.
		 */
		@Override
		public boolean equals(Object o) {
			super.equals(o);
			AppDetails other = (AppDetails)o;
			
			if (other == null)
				return false;
			
			if ((mClassName == null ? other.mClassName == null : mClassName.equals(other.mClassName)) &&
				(mPackageName == null ? other.mPackageName == null : mPackageName.equals(other.mPackageName))) {
				return true;
			}
			
			return false;
		}
		
		@Override
		public String toString() {
			return "[Label:"+mLabel+",ImageURL:"+mImageURL+",PackageName:"+mPackageName+",,ClassName:"+mClassName+"]";
		}

		public String getImageURL() {
			return mImageURL;
		}

		public void setImageURL(String imageURL) {
			mImageURL = imageURL;
		}

		@Override
		public int hashCode() {
			return STATIC_HASH_CODE;
		}
	}
	
	/**
	 * 
	 * Use this constructor to get the list of TV applications. 
	 * @param device	device object which will get queried for applications.
	 * @param cb	Callback to get success/failure events.
	 * @throws IllegalArgumentException if callback is NULL.
	 */
	public TvApplicationList(AppDevice device, DeviceFunctions.TvAppControl.TvAppsCallback cb) {
		super(device);
		// The path follows the device's JSON version, e.g. version 6 gives "/6/applications".
		setURLPath("/"+device.getDbDevice().getJsonVersion()+"/applications");
		mCb = cb;
		if (mCb == null)
			throw new IllegalArgumentException("Callback parameter cannot be NULL");
	}

	@Override
	public void getAsync() {
		getRequest().setType(DownloadRequestInfo.RequestType.GET);
		getRequest().setBIsResponseRequired(true);
		getRequest().setJson(null);
		// A request the queue refuses is reported as a failed fetch.
		if (!addToRequestQueue())
			mCb.onApplicationListError(-1);
	}

	@Override
	protected void sendResponse() {
		TLog.i(LOG, "Sending Response");
		// A failed request and a response without a JSON body are both reported as error -1.
		if (getResponse().isBIsSuccess() && getResponse().getJson() != null) {
			sendSuccessResponse();
		} else {
			TLog.i(LOG, "on application list error");
			mCb.onApplicationListError(-1);
		}
	}
	
	/**
	 * Sorts the application list based on application label.
	 */
	private final static Comparator<AppDetails> APPS_COMPARE = new Comparator<AppDetails>() {
		
		@Override
		public int compare(AppDetails lhs, AppDetails rhs) {
			// Plain String.compareTo is case-sensitive, so "Zoo" sorts before "app".
			return lhs.getLabel().compareTo(rhs.getLabel());
		}
	};
	

	private void sendSuccessResponse() {
		TLog.i(LOG, "TODO: example provided is not a proper JSON object.");
		Iterator<?> keys = getResponse().getJson().keys();
		String namespace = null;
		ArrayList<AppDetails> appDetailsList = new ArrayList<AppDetails>();
		
		
		while( keys.hasNext() ) {
			// The catch is outside the array loop. A JSONException in one app entry drops that
			// entry and the rest of the array; entries added earlier are kept.
			try {
				String key = keys.next().toString();
				namespace =key;
				if (key.equals("appListversion")) {
					TLog.w(LOG, "appListversion"+key);
				}
				if (key.equals("applications")) {
					JSONArray applicationList = getResponse().getJson().getJSONArray(key);
					TLog.w(LOG, "array "+applicationList.toString());

					for (int i=0; i<applicationList.length(); i++) {
						JSONObject appObject = applicationList.getJSONObject(i);
						String label	= appObject.getString("label");
						String descr = null;
						// The description is optional: any failure leaves it null.
						try{
							descr = appObject.getString("description");
						}
						catch (Exception e){
							TLog.v(LOG, label+": "+e);
						}
						JSONObject intent = null;
						JSONObject component = null;
						String pname = null;
						String cname = null;
						String action = null;
						int order;
						String id;
						String type;
						
						if (label != null) {	//Application must have label
							intent = appObject.optJSONObject("intent");
								if (intent != null) {
									// optString gives "" when the intent has no action. The action
									// stays null only when there is no intent object.
									action = intent.optString("action");
									
									component = intent.optJSONObject("component");
									if (component != null) {
										// Inside a component, packageName and className are
										// required. A missing one throws and ends the array.
										pname = component.getString("packageName");
										cname = component.getString("className");
									}
									else {
										TLog.i(LOG, "component object is null");
									}
								}
								else {
									TLog.i(LOG, "intent object is null");
								}
								
							// order and id are required, as label is.
							order	= appObject.getInt("order");
							id = appObject.getString("id");
							type = appObject.optString("type");
							// A missing or empty type defaults to "app".
							if (type == null || type.isEmpty())
								type = "app";
							
							TLog.d(LOG, "label: "+ label+" ,description: "+descr);
							TLog.i(LOG, "pname: "+pname);
							TLog.i(LOG, "cname: "+cname);
							TLog.i(LOG, "action: "+action);
							TLog.i(LOG, "order: "+order);
							TLog.i(LOG, "id : "+id); 
							TLog.i(LOG, "type: "+type); 
							
							// This parser never sets a query string.
							appDetailsList.add(new AppDetails(label, descr, pname, cname, 
									action, order, id, null, type));
						}
						else {
							TLog.i(LOG, "Filteed app : label is null");
						}
						
					}
				}
			}

			catch (JSONException e){
				TLog.w(LOG, "JSONException"+e.getMessage());
			}
		}
		// The callback is always called, with an empty list when there is no "applications" key.
		Collections.sort(appDetailsList, APPS_COMPARE);
		TLog.i(LOG, "sending TVApplication List : "+appDetailsList.size());
		mCb.onApplicationListReceived(appDetailsList, namespace);
	}
}
