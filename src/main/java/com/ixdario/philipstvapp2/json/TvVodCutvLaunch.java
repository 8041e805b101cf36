/*
 * Asks the TV to open a supplier item by POSTing an Android-style view intent to the versioned
 * activities/launch endpoint. The constructor stores the item type, supplier id and supplier
 * element id, and builds the path from the device's stored JSON version. setAsync assembles and
 * queues the intent. sendResponse reports only success or failure to the callback.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TvVodCutvLaunch extends JsonBaseCodec implements DeviceFunctions.TvLaunchItem {

    private final DeviceFunctions.TvLaunchItem.TvLaunchItemCallback mCb;
    private final DeviceFunctions.TvLaunchItem.LaunchItemType mItemType;
            private static final String LOG = "TvVodCutvLaunch";
    private final String mSupplierId;
    private final String mSupplierElementId;


    public TvVodCutvLaunch(AppDevice device, DeviceFunctions.TvLaunchItem.TvLaunchItemCallback cb, DeviceFunctions.TvLaunchItem.LaunchItemType itemType, String mSupplierId, String mSupplierElementId) {
        super(device);
        mCb = cb;
        mItemType = itemType;
        this.mSupplierId = mSupplierId;
        this.mSupplierElementId = mSupplierElementId;
        // Needs a device with a non-null DbDevice; for example, JSON version 6 gives
        // /6/activities/launch.
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/activities/launch");
    }

	@Override
	public void setAsync() {
		TLog.d(LOG + "--Neek", "setAsync() ==> START");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
		getRequest().setBIsResponseRequired(false);
		getRequest().setJson(new JSONObject());

		// The body becomes {"intent":{type, action, category, extras:{SupplierID,
		// SupplierElementID}}}, with type taken from the item type's getSetType.
		try {
			JSONObject intent = new JSONObject();
			intent.put("type", mItemType.getSetType());
			intent.put("action", "org.droidtv.tv.intent.action.VIEW");
			intent.put("category", "android.intent.category.DEFAULT");

            JSONObject extras = new JSONObject();
            extras.put("SupplierID", mSupplierId);
            extras.put("SupplierElementID", mSupplierElementId);

            intent.put("extras", extras);

            getRequest().getJson().put("intent", intent);

			TLog.i(LOG, "setAsync() ==> intent pushed" + intent);
			// The request is queued inside this log call, so removing the line stops the launch
			// from being sent. It is also skipped when any put above throws.
			TLog.i(LOG, "setAsync() ==> add To Request Queue: " + addToRequestQueue());

		} catch (JSONException error) {
			TLog.e(LOG, "setAsync launch activity failed");
		}
		TLog.d(LOG + "--Neek", "setAsync() ==> END");
	}

	@Override
	protected void sendResponse() {
		TLog.d(LOG + "--Neek", "sendResponse() ==> ");
		// No response body is read; only the success flag decides which callback fires.
		if (getResponse().isBIsSuccess()) {
			TLog.i(LOG, "success");
			mCb.onLaunchItemSuccess();
		} else {
			TLog.w(LOG, "failed");
			mCb.onLaunchItemError();
		}
	}

}
