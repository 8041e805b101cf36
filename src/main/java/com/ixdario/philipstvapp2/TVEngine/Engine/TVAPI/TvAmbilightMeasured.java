/*
 * Reads the Ambilight layer colours the TV has measured, with a GET on the versioned
 * ambilight/measured path, and passes the parsed layer map to an OnTvAmbilightMeasuredReceived
 * callback. TvAmbilightData.sendResponse does the parsing and then calls onAmbilightDataReceived
 * here. The error and post hooks here only log, while the base class itself reports onError(-1) to
 * the callback.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Map;

public class TvAmbilightMeasured extends TvAmbilightData {

    private static final String LOG = TvAmbilightMeasured.class.getSimpleName();
    private final OnTvAmbilightMeasuredReceived mCallBack;


    public TvAmbilightMeasured(AppDevice dbDevice, OnTvAmbilightMeasuredReceived cb) {
        super(dbDevice, cb);
        setURLPath("/" + dbDevice.getDbDevice().getJsonVersion() + "/ambilight/measured");
        // The base class stores the cb passed above, whose declared type is already
        // OnTvAmbilightMeasuredReceived, so this cast recovers the narrower interface.
        mCallBack = (OnTvAmbilightMeasuredReceived) this.getCallbackInterface();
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
        // The constructor accepts a null callback, in which case the parsed map is dropped here.
        if (mCallBack != null) {
            mCallBack.onTvAmbilightMeasuredReceived(map);

        }
    }

    @Override
    public void onAmbilightDataError(String message) {
        TLog.w(LOG, LOG + " " + message);
    }

    @Override
    public  void onAmbilightPostSuccess(String message) {
        TLog.i(LOG, LOG + " " + message);
    }

    public interface OnTvAmbilightMeasuredReceived extends TvAmbilightData.OnTvAmbilightDataReceived {
        void onTvAmbilightMeasuredReceived(Map<String, TvLayer> map);
    }
}
