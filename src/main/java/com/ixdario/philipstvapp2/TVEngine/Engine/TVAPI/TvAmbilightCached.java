/*
 * Reads the TV's cached Ambilight layer colours with a GET on the versioned ambilight/cached path
 * and passes the parsed layer map to an OnTvAmbilightCachedReceived callback. Parsing happens in
 * TvAmbilightData.sendResponse, which then calls the overrides here. The error and post hooks here
 * only log, while the base class itself reports onError(-1) to the callback.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Map;

public class TvAmbilightCached extends TvAmbilightData {

    private static final String LOG = TvAmbilightCached.class.getSimpleName();
    private final OnTvAmbilightCachedReceived mCallBack;

    public TvAmbilightCached(AppDevice device, OnTvAmbilightCachedReceived cb) {
        super(device, cb);
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/ambilight/cached");
        // The base class stores the cb passed above, whose declared type is already
        // OnTvAmbilightCachedReceived, so this cast recovers the narrower interface.
        mCallBack = (OnTvAmbilightCachedReceived) this.getCallbackInterface();

    }

    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    public void onAmbilightDataReceived(Map<String, TvLayer> map) {
        if (mCallBack != null) {
            mCallBack.onTvAmbilightCachedReceived(map);
        }
    }

    @Override
    public void onAmbilightDataError(String message) {
        TLog.w(LOG, LOG + " " + message);
    }

    @Override
    public void onAmbilightPostSuccess(String message) {
        TLog.i(LOG, LOG + " " + message);
    }

    public interface OnTvAmbilightCachedReceived extends TvAmbilightData.OnTvAmbilightDataReceived {
        void onTvAmbilightCachedReceived(Map<String, TvLayer> map);
    }
}
