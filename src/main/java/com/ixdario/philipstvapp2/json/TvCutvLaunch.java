package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

/**
 * Basic implementation for requesting to launch Catch up content.
 */
public class TvCutvLaunch extends JsonBaseCodec {

    private static final String LOG = "TvCutvLaunch";

    /**
     * Each value carries the type string sent as the intent "type" in the launch request.
     */
    public enum playItemType {

        VOD("application/vnd.droidtv.vod"),
        CUTV("application/vnd.droidtv.tod");

        private final String mSetType;

        public String getSetType() {
            return mSetType;
        }

        playItemType(String type) {
            mSetType = type;
        }
    }

    private final playItemType mItemType;
    private final String mSupplierId;
    private final String mSupplierElementId;

    /**
     * Create new instance of TV cutv launch with given item type and supplier ids.
     *
     * @param device                            {@link AppDevice} of Philips TV deivce whose and the device settings.
     * @param tvPlayItemType                         vod,cutv
     * @param supplierId:                        supplier id
     * @param supplierElementId                         supplier element id
     */
    public TvCutvLaunch(AppDevice device, playItemType tvPlayItemType, String supplierId, String supplierElementId) {
        super(device);
        mItemType = tvPlayItemType;
        mSupplierId = supplierId;
        mSupplierElementId = supplierElementId;

        int mTvJsonVersion = device.getDbDevice().getJsonVersion();
        // Built from the device JSON version, e.g. version 6 gives "/6/activities/launch".
        setURLPath("/" + mTvJsonVersion + "/activities/launch");
        //TODO: null checks
    }

    public void setAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        // No response is required and sendResponse only logs, so the caller gets no result for a
        // launch.
        getRequest().setBIsResponseRequired(false);
        // A fresh body object per call; "intent" is added to it below.
        getRequest().setJson(new JSONObject());
        try {
            // Body shape: {"intent":{"type":..., "action":..., "category":...,
            // "extras":{"SupplierID":..., "SupplierElementID":...}}}.
            JSONObject intentArray = new JSONObject();
            intentArray.put("type", mItemType.getSetType());
            intentArray.put("action", "org.droidtv.tv.intent.action.VIEW");
            intentArray.put("category", "android.intent.category.DEFAULT");
            JSONObject arrExtras = new JSONObject();
            // org.json drops a key whose value is null, so a null supplier id is left out of
            // extras.
            arrExtras.put("SupplierID", mSupplierId);
            arrExtras.put("SupplierElementID", mSupplierElementId);
            intentArray.put("extras", arrExtras);
            getRequest().getJson().put("intent", intentArray);
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync launch activity failed");
            // Nothing to do.
        }
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            TLog.i(LOG, "success");
        } else {
            TLog.w(LOG, "failed");
        }
    }
}
