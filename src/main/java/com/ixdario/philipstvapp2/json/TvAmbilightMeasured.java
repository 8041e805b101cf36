/*
 * Fetches the TV's measured ambilight layer data and hands the parsed layer map to a
 * caller-supplied listener. The constructor sets the versioned endpoint path and keeps the
 * callback as returned by the parent. getAsync queues a GET with no body, and the parent then
 * calls onAmbilightDataReceived with the map. The post-success and error hooks only log the
 * location string they receive.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.Map;

public class TvAmbilightMeasured extends TvAmbilightData
{
   public interface OnTvAmbilightMeasuredReceived extends TvAmbilightData.OnTvAmbilightDataReceived
   {
       void onTvAmbilightMeasuredReceived(Map<String, TvLayer> tvLayerMap);
   }
    private static final String LOG = TvAmbilightMeasured.class.getSimpleName();
    private final OnTvAmbilightMeasuredReceived mCallBack;
    public TvAmbilightMeasured(AppDevice d, OnTvAmbilightMeasuredReceived callback)
    {
        super(d,callback);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/ambilight/measured");
        // The cast expects getCallbackInterface to return the listener passed to super, which is
        // declared as OnTvAmbilightMeasuredReceived.
        mCallBack = (OnTvAmbilightMeasuredReceived) getCallbackInterface();
    }

    @Override
    public void getAsync()
    {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Clears any body left on the request object so the GET is sent without one.
        getRequest().setJson(null);
        super.addToRequestQueue();
    }

    @Override
    public void onAmbilightDataReceived(Map<String, TvLayer> tvLayerMap) {
        // With no listener, received layer maps are silently dropped.
        if(mCallBack != null)
            mCallBack.onTvAmbilightMeasuredReceived(tvLayerMap);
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
