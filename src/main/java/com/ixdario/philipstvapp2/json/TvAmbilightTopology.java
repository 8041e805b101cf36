/*
 * Fetches the ambilight topology from the versioned ambilight/topology endpoint. A successful
 * reply is stored as raw JSON text in JeevesPreferences under AL_TOPOLOGY_VALUE, parsed into a
 * Topology by AmbilightParsingUtility, and passed to the listener. A failed reply reports the HTTP
 * code through onTvAmbilightTopologyError. The callback may be null.
 */
package com.ixdario.philipstvapp2.json;

import android.util.Log;

import com.ixdario.philipstvapp2.dataclass.Topology;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;

import org.json.JSONObject;

public class TvAmbilightTopology extends JsonBaseCodec implements DeviceFunctions.ITvAmbilightTopology
{
    private static final String TAG = TvAmbilightTopology.class.getSimpleName();
    /**
     * Optional listener; each callback below is guarded.
     */
    private final IOnTvAmbilightToplogyListener mCb;

    public TvAmbilightTopology(AppDevice d,IOnTvAmbilightToplogyListener callback)
    {
        super(d);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/ambilight/topology");
        mCb = callback;
    }

    @Override
    public void getAsync()
    {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        super.addToRequestQueue();
    }

    @Override
    protected void sendResponse(){

        if(getResponse().isBIsSuccess())
        {
            JSONObject json = getResponse().getJson();
            Log.i(TAG, "response="+json);
            // Only a non-null body is cached, so a bodiless success keeps the earlier stored
            // value.
            if(json != null)
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.AL_TOPOLOGY_VALUE, json.toString());

            // Parse response into topology
            Topology topology = AmbilightParsingUtility.parseTopology(json);

            if(mCb != null)
                mCb.onTvAmbilightTopologyReceived(topology);
        }
        else
        {
            // Unlike its neighbours, this class passes the actual HTTP code rather than -1.
            if(mCb != null)
                mCb.onTvAmbilightTopologyError(getResponse().getHttpCode());
        }
    }
}
