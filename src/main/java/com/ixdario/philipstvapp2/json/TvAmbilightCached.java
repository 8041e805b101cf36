/*
 * Reads the TV's cached ambilight layers from ambilight/cached by reusing the layer parsing in
 * TvAmbilightData and forwarding the parsed map to onTvAmbilightCachedReceived. Errors and post
 * success are only logged here, while the parent still signals onError or onSuccess on the same
 * callback object.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.Map;

public class TvAmbilightCached extends TvAmbilightData
{
    private static final String LOG = TvAmbilightCached.class.getSimpleName();
    private final OnTvAmbilightCachedReceived mCallBack;


    public TvAmbilightCached(AppDevice device, OnTvAmbilightCachedReceived callback)
    {
        super(device, callback);
        setURLPath("/"+ device.getDbDevice().getJsonVersion() +"/ambilight/cached");
        // Reads back the callback just handed to the parent, narrowed to the cached interface, so
        // both classes share one listener.
        mCallBack = (OnTvAmbilightCachedReceived) getCallbackInterface();
    }

    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }
    
    public interface OnTvAmbilightCachedReceived extends OnTvAmbilightDataReceived
    {
        void onTvAmbilightCachedReceived(Map<String,TvLayer> layers);

    }

    @Override
    public void onAmbilightDataReceived(Map<String, TvLayer> layers) {

        // Null only when the constructor was given a null callback, in which case the parsed
        // layers are dropped.
        if (mCallBack != null){
            mCallBack.onTvAmbilightCachedReceived(layers);
        }
    }

    @Override
    public void onAmbilightDataError(String string) {
        TLog.w(LOG,LOG +" "+string);

    }

    @Override
    public void onAmbilightPostSuccess(String string) {
        TLog.i(LOG,LOG +" "+string);        

    }
    
    
}
