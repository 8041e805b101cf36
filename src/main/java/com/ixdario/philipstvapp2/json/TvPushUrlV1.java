/*
 * Opens a URL in the TV's browser activity in two steps. setAsync marks the request as a POST and
 * starts a TvTimestamp lookup, with this object as its callback. onTimestanpReceived then builds a
 * JSON body and queues it. The body holds the timestamp, a fixed app id, a signature computed by
 * AppUtils.getHMACSHA1 from the timestamp and the URL, and the URL itself. sendResponse maps the
 * reply onto the optional launch-item callback. The timestamp, JSON and reply failure paths each
 * end in onLaunchItemError when a callback exists.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TvPushUrlV1 extends JsonBaseCodec implements TvTimestamp.TvTimestampCallback, DeviceFunctions.TvLaunchItem {

    private static final String LOG = TvPushUrlV1.class.getSimpleName();
    private final DeviceFunctions.TvLaunchItem.TvLaunchItemCallback mCb;
    private final String mPushURL;
    /**
     * Kept so that the TvTimestamp request uses the same API version as this request's path.
     */
    private final int mJsonVersion;

    public TvPushUrlV1(AppDevice device, DeviceFunctions.TvLaunchItem.TvLaunchItemCallback cb, String url, int jsonVersion) {
        super(device);
        mJsonVersion = jsonVersion;
        setURLPath("/"+jsonVersion+"/activities/browser");
        mCb = cb;
        mPushURL = url;
    }

    @Override
    protected void sendResponse() {
        if(mCb != null) {
            if(getResponse().isBIsSuccess()) {
                mCb.onLaunchItemSuccess();
            } else {
                mCb.onLaunchItemError();
            }
        }
    }

    /**
     * Pushes the URL to the TV. The TV timestamp is fetched first; once it arrives
     * the URL is posted together with the timestamp, app id and an HMAC-SHA1 signature.
     */
    @Override
    public void setAsync() {
        // With a null URL nothing is requested and the callback is never told.
        if(mPushURL != null) {
            getRequest().setType(DownloadRequestInfo.RequestType.POST);
            getRequest().setBIsResponseRequired(true);

            // Get timestamp from the TV
            TvTimestamp timestamp = new TvTimestamp(getDevice(), this, mJsonVersion);
            timestamp.getAsync();
        } else {
            TLog.w(LOG, "Push URL provided is null");
        }
    }

    // =================================================================================
    //
    // Methods called by TvTimestamp
    //
    // =================================================================================
    @Override
    public void onTimestanpReceived(int timestamp) {
        // Zero or negative timestamps count as invalid; e.g. 0 skips the POST and reports
        // onLaunchItemError.
        if(timestamp>0) {
            getRequest().setJson(new JSONObject());

            try {
                TLog.d(LOG, "Timestamp received :" + timestamp);
                // The timestamp goes out as a string, e.g. 1234 becomes "1234", which is the same
                // text that feeds the signature.
                getRequest().getJson().put("auth_timestamp", "" + timestamp);
                getRequest().getJson().put("auth_appId", "1");
                getRequest().getJson().put("auth_signature", AppUtils.getHMACSHA1("" + timestamp, mPushURL));
                getRequest().getJson().put("url", mPushURL);
            } catch (JSONException e) {
                TLog.e(LOG, "posting failed");
                if(mCb!=null)
                    mCb.onLaunchItemError();
                return;
            }

            addToRequestQueue();
        } else {
            // The received timestamp is wrong, so inform the caller of the failure
            if(mCb!=null)
                mCb.onLaunchItemError();
        }
    }

    @Override
    public void onTVTimestampError(int err) {
        TLog.w(LOG, "Time stamp error: " + err);
        if(mCb!=null)
            mCb.onLaunchItemError();
    }
}
