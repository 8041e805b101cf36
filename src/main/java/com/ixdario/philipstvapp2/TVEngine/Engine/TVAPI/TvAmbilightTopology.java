/*
 * Fetches the ambilight topology from "/<json version>/ambilight/topology" with a GET. On success
 * it saves the raw reply JSON as a string under AL_TOPOLOGY_VALUE in JeevesPreferences, then
 * passes the Topology built by AmbilightParsingUtility.parseTopology to the callback. A failed
 * request reports its HTTP code to onTvAmbilightTopologyError. The callback may be null.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import android.util.Log;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.Topology;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;

import org.json.JSONObject;

public class TvAmbilightTopology extends JsonBaseCodec implements DeviceFunctions.ITvAmbilightTopology {
    private final static String TAG = TvAmbilightTopology.class.getSimpleName();

    private final DeviceFunctions.ITvAmbilightTopology.IOnTvAmbilightToplogyListener mCb;

    public TvAmbilightTopology(AppDevice dev, DeviceFunctions.ITvAmbilightTopology.IOnTvAmbilightToplogyListener cb) {
        super(dev);


        final String jsonPath = "/" + dev.getDbDevice().getJsonVersion() + "/ambilight/topology";
        setURLPath(jsonPath);

        mCb = cb;
    }


    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            JSONObject json = getResponse().getJson();
            Log.i(TAG, "response=" + json);
            // The saved value is overwritten only when a body arrived, so a successful reply
            // without a body keeps the last saved topology.
            if (json != null) {
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_TOPOLOGY_VALUE, json.toString());
            }
            // json is passed here even when it is null.
            Topology topologyData = AmbilightParsingUtility.parseTopology(json);

            if (mCb != null) {
                mCb.onTvAmbilightTopologyReceived(topologyData);
            }

            // Returning here limits the error callback to failed requests.
            return;
        }

        if (mCb != null) {
            // Unlike the other ambilight calls, this one passes the response's HTTP code rather
            // than -1.
            mCb.onTvAmbilightTopologyError(getResponse().getHttpCode());
        }

    }
}
