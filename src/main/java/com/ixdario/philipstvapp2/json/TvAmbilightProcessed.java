/*
 * Fetches the TV's processed ambilight layer data and forwards the parsed layer map to a listener.
 * The constructor points the request at the versioned ambilight/processed path and keeps the
 * callback from the parent. getAsync queues a bodiless GET, and the parent reports back through
 * onAmbilightDataReceived. The post-success and error hooks only log.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.Map;

public class TvAmbilightProcessed extends TvAmbilightData implements DeviceFunctions.ITvAmbilightProcessed
{
    private final OnTvAmbilightProcessedReceived mCallBack;
    private static final String LOG =TvAmbilightProcessed.class.getSimpleName();
    public TvAmbilightProcessed(AppDevice d, OnTvAmbilightProcessedReceived callback)
    {
        super(d, callback);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/ambilight/processed");
        // The cast expects the parent to return the same callback given to super, which has this
        // listener type.
        mCallBack =(OnTvAmbilightProcessedReceived) getCallbackInterface();
    }

    @Override
    public void getAsync()
    {
        TLog.i(LOG,"Get request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Drops any leftover body so the GET carries none.
        getRequest().setJson(null);
        super.addToRequestQueue();
    }
    @Override
    public void onAmbilightDataReceived(Map<String, TvLayer> tvLayerMap)
    {
        // Without a listener, both the log line and the delivery are skipped.
        if(mCallBack != null)
        {
            TLog.i(LOG, "Processed recieved");
            mCallBack.onTvAmbilightProcessedReceived(tvLayerMap);
        }
    }

    @Override
    public void onAmbilightPostSuccess(String location) {
        TLog.i(LOG, LOG + " " + location);
    }

    @Override
    public void onAmbilightDataError(String location) {
        TLog.w(LOG, LOG + " " + location);
    }
}
