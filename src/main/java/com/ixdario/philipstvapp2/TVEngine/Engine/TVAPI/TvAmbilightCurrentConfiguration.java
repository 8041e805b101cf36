/*
 * Reads and writes the TV's current Ambilight configuration on the versioned
 * ambilight/currentconfiguration path. setAsync POSTs the JSON produced by the given
 * configuration, and getAsync sends a GET. Both record in bIsSetCall which kind was sent, so that
 * sendResponse knows how to read the reply. For a GET, the styleName field chooses which
 * AmbilightUtils configuration class parses the whole reply before it is handed to the callback,
 * and failures arrive as onCurrentConfigurationFailed(-1). Because the flag is shared, each call's
 * reply should arrive before the other method is called.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightCurrentConfiguration extends JsonBaseCodec implements DeviceFunctions.AmbilightCurrentConfiguration{



    private static final String LOG = TvAmbilightCurrentConfiguration.class.getSimpleName();

    /**
     * Style names the TV reports in styleName; in sendResponse each one maps to exactly one
     * configuration class.
     */
    private static final String FOLLOW_VIDEO = "FOLLOW_VIDEO";
    private static final String FOLLOW_AUDIO = "FOLLOW_AUDIO";
    private static final String FOLLOW_COLOR = "FOLLOW_COLOR";
    private static final String OFF = "OFF";

    private final DeviceFunctions.AmbilightCurrentConfiguration.IAmbilightCurrentConfiguration mCb;
    /**
     * True after setAsync and false after getAsync; sendResponse uses it to treat the reply either
     * as a POST acknowledgement or as configuration data.
     */
    private boolean bIsSetCall;

    public TvAmbilightCurrentConfiguration(AppDevice dbDevice, final DeviceFunctions.AmbilightCurrentConfiguration.IAmbilightCurrentConfiguration cb) {
        super(dbDevice);
        this.mCb = cb;
        setURLPath("/" + dbDevice.getDbDevice().getJsonVersion() + "/ambilight/currentconfiguration");
        // The check runs after the callback is stored and the path is set, but it still throws
        // before any request can be queued.
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(AmbilightUtils.BaseAmbilightConfiguration value) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        // No response body is needed, because success on a POST is judged only by isBIsSuccess and
        // the sent branch reads no JSON.
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(value.frameJSONObject());
        TLog.i(LOG, "requesting: " + getRequest().getJson());
        // The flag is set before queuing so that it is already in place when sendResponse runs for
        // this request.
        bIsSetCall = true;
        addToRequestQueue();
    }

    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        bIsSetCall = false;
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {

        // Any failed response reports -1 to the callback whichever direction the call went; the
        // flag only chooses the log text.
        if (!getResponse().isBIsSuccess()) {
            if (bIsSetCall) {
                TLog.i(LOG, "Set Current Configuration failed");
            } else {
                TLog.i(LOG, "Get Current Configuration failed");
            }
            mCb.onCurrentConfigurationFailed(-1);
            return;
        }

        if (bIsSetCall) {
            TLog.d(LOG, "Current Configuration sent");
            mCb.onCurrentConfigurationSent();
        } else {
            JSONObject jObj = getResponse().getJson();

            if (jObj != null) {

                TLog.d(LOG, "Current Configuration received: " + jObj.toString());
                try {
                    if (getResponse().getJson().has("styleName")) {

                        String theme = getResponse().getJson().getString("styleName");

                        AmbilightUtils.BaseAmbilightConfiguration conf = null;
                        // For example, styleName "FOLLOW_AUDIO" creates a
                        // FollowAudioAmbilightConfiguration, while any name outside the four
                        // constants leaves conf null and reports -1 below.
                        switch (theme) {
                            case OFF: {
                                conf = new AmbilightUtils.BaseAmbilightConfiguration();
                                break;
                            }
                            case FOLLOW_AUDIO: {
                                conf = new AmbilightUtils.FollowAudioAmbilightConfiguration();
                                break;
                            }
                            case FOLLOW_VIDEO: {
                                conf = new AmbilightUtils.FollowVideoAmbilightConfiguration();
                                break;
                            }
                            case FOLLOW_COLOR: {
                                conf = new AmbilightUtils.FollowColorAmbilightConfiguartion();
                                break;
                            }

                        }
                        if(conf != null) {
                            // The chosen configuration parses the whole response object, not only
                            // the style name.
                            conf.parseJSONObject(jObj);
                            mCb.onCurrentConfigurationRecieved(conf);
                        }else{
                            mCb.onCurrentConfigurationFailed(-1);
                        }
                    }

                } catch (JSONException e) {
                    // A JSONException raised anywhere in this block becomes a -1 failure for the
                    // callback.
                    TLog.w(LOG, "Error:" + e.getMessage());
                    mCb.onCurrentConfigurationFailed(-1);
                }
            }else{
                mCb.onCurrentConfigurationFailed(-1);
            }
        }
    }
}
