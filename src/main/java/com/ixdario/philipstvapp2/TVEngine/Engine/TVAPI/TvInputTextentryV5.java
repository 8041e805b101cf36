/*
 * Posts the on-screen keyboard's current string, plus an optional action id, to "/<json
 * version>/input/textentry" and reports success or failure through a required callback. setAsync
 * stamps each instance with a process-wide, increasing sequence number before queuing it. run()
 * checks that number against the shared last-sent counter so that stale texts never go out.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvInputTextentryV5 extends JsonBaseCodec {

    private static final String LOG = TvInputTextentryV5.class.getSimpleName();
    private final DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback mCb;
    // Each edit sends the whole text and the request pool runs several at once, so the texts go out
    // one at a time and one older than a text already sent is dropped: the TV ends with the newest.
    private static final Object ORDER = new Object();
    private static long sLastQueued, sLastSent;
    /**
     * Sequence number given to this instance by its latest setAsync. It stays 0 until then, which
     * never exceeds sLastSent, so run() sends nothing.
     */
    private long mSequence;

    public TvInputTextentryV5(AppDevice appDevice, DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback cb) {
        super(appDevice);
        mCb = cb;
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/input/textentry");
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }


    public void setAsync(String textEntered, String action_id) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("currentstring", textEntered);
            TLog.d(LOG, " action_id " + action_id);
            // A null or empty action id leaves the "action_id" key out of the body.
            if (!TextUtils.isEmpty(action_id)) {
                getRequest().getJson().put("action_id", action_id);
            }

            mSequence = ++sLastQueued;
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void run() {
        synchronized (ORDER) {
            // For example, if texts 1, 2 and 3 are queued and 3 runs first, sLastSent becomes 3
            // and text 2 is dropped when it runs. Holding the lock through super.run() keeps the
            // sends one at a time.
            if (mSequence > sLastSent) {
                sLastSent = mSequence;
                super.run();
            }
        }
    }

    @Override
    protected void sendResponse() {
        if (!getResponse().isBIsSuccess()) {
            // A failure always reports -1, not the HTTP code.
            mCb.onError(-1);
        } else {
            mCb.onSuccess(true);
        }
    }
}
