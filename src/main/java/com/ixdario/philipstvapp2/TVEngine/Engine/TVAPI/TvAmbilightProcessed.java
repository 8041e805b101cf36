/*
 * Requests the TV's processed ambilight data from "/<json version>/ambilight/processed" with a GET
 * and builds on TvAmbilightData, which is given the callback. The three overridden hooks handle
 * data, errors and post success. Only the layer map is forwarded to the caller; errors and post
 * results go to the log alone.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.Map;

public class TvAmbilightProcessed extends TvAmbilightData implements DeviceFunctions.ITvAmbilightProcessed {


    private final static String LOG = TvAmbilightProcessed.class.getSimpleName();
    private final DeviceFunctions.ITvAmbilightProcessed.OnTvAmbilightProcessedReceived mCallBack;


    public TvAmbilightProcessed(AppDevice dev, DeviceFunctions.ITvAmbilightProcessed.OnTvAmbilightProcessedReceived ambilightCallback) {
        super(dev, ambilightCallback);
        final String jsonPath = "/" + dev.getDbDevice().getJsonVersion() + "/ambilight/processed";
        setURLPath(jsonPath);
        // The listener is read back from the parent and cast to this type; it may be null, which
        // the data hook checks.
        mCallBack = (DeviceFunctions.ITvAmbilightProcessed.OnTvAmbilightProcessedReceived) getCallbackInterface();
    }

    @Override
    public void getAsync() {
        TLog.i(LOG, "Get request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }


    @Override
    public void onAmbilightDataReceived(Map<String, TvLayer> data) {
        if (mCallBack != null) {
            TLog.i(LOG, "Processed recieved");
            mCallBack.onTvAmbilightProcessedReceived(data);
        }
    }

    @Override
    public void onAmbilightDataError(String data) {
                // Errors never reach mCallBack; they are only logged.
                TLog.w(LOG, LOG + " " + data);
    }

    @Override
    public void onAmbilightPostSuccess(String data) {
                // A post success is only logged and is not forwarded to the caller.
                TLog.i(LOG, LOG + " " + data);
    }

}
