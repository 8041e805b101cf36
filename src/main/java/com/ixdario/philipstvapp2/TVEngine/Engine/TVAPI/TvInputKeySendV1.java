/*
 * Variant of the key sender that is built only from an AppDevice. It posts "key" or "unicode"
 * bodies to the same "/<json version>/input/key" path and reports through a required callback. A
 * key press is handed to the base codec's addToRequestQueue. Unicode text is sent on an AsyncTask
 * that calls run() off the calling thread, and setAsync(int) sends nothing.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.os.AsyncTask;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvInputKeySendV1 extends JsonBaseCodec implements DeviceFunctions.TvInputKey {

    private static final String LOG = TvInputKeySend.class.getSimpleName();
    private final TvInputKeyCallback mCb;


    public TvInputKeySendV1(AppDevice appDevice, TvInputKeyCallback cb) {
        super(appDevice);
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/input/key");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(RcKeys key) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            String rcKey = key.getRCKey();
            TLog.i(LOG, "setAsync() called,rcKey:" + rcKey);
            getRequest().getJson().put("key", rcKey);
            // Unlike the other key sender, the key press goes through the base codec's queue
            // rather than a direct run().
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void setAsync(int digit) {
    }

    @Override
    public void setAsync(String unicode) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("unicode", unicode);
            // With no URL path set, nothing is sent and no callback fires; the body built above
            // stays in the request.
            if (getURLPath() == null) {
                return;
            }
            SendTask task = new SendTask();
            task.execute();
        } catch (JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (!getResponse().isBIsSuccess()) {
            TLog.i(LOG, "TV input key failed");
            mCb.onError(getResponse().getHttpCode());
        } else {
            TLog.i(LOG, "TV input key success");
            mCb.onSuccess();
        }
    }

    /**
     * A non-static inner class, so each task runs the enclosing instance's run() on the AsyncTask
     * background thread and uses that instance's request and callback.
     */
    class SendTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            run();
            return null;
        }
    }

}
