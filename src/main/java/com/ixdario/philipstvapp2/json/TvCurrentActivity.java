package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;

/**
 * Basic implementation for requesting TV current activity.
 */
public class TvCurrentActivity extends JsonBaseCodec {

    private static final String LOG = "TvCurrentActivity";

    public interface TvCurrentActivityCallback {
        /**
         * This class only ever passes -1 here, not the HTTP status.
         */
        void onError(int httpCode);

        void onTVCurrentActivityReceived(String activity);
    }

    // Contains required callbacks for the request
    private final TvCurrentActivityCallback mCb;


    /**
     * Create new instance of TV current activity proxy codec with given TV current activity callback.
     *
     * @param device {@link AppDevice} of Philips TV deivce whose and the device settings.
     * @param cb     Callback
     */
    public TvCurrentActivity(AppDevice device, final TvCurrentActivityCallback cb) {
        super(device);
        // Always version 1, whatever JSON version the device reports.
        setURLPath("/1/activities/current");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }
    public void getAsync() {
        TLog.i(LOG, "inside getAsync");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Json null for get(request)
        getRequest().setJson(null);

        addToRequestQueue();

    }

    @Override
    protected void sendResponse() {

        if (!getResponse().isBIsSuccess()) {
            // -1 is reported instead of the HTTP code.
            mCb.onError(-1);
            return;
        }

        try {
            // With no body, neither callback is called.
            if (getResponse().getJson() != null) {
                // Throws when "id" is missing, which turns into onError(-1) below.
                String activity = getResponse().getJson().getString("id");
                TLog.i(LOG, "current acivity " + activity);
                mCb.onTVCurrentActivityReceived(activity);
            }
        } catch (JSONException e) {
            TLog.w(LOG, "JSONException:" + e.getMessage());
            mCb.onError(-1);
        }
    }
}
