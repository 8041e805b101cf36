/*
 * Reads and writes the TV's current ambilight configuration at the versioned
 * ambilight/currentconfiguration endpoint. setAsync posts the JSON frame built by a configuration
 * object, and getAsync fetches the current one. bIsSetCall, set just before each request is
 * queued, tells sendResponse which reply it is handling: a set reply only reports sent or failed,
 * while a get reply becomes a configuration subclass chosen by its styleName and filled by that
 * object's own parseJSONObject. Every failure path reports code -1.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightCurrentConfiguration extends JsonBaseCodec implements DeviceFunctions.AmbilightCurrentConfiguration{
    private final static String LOG = TvAmbilightCurrentConfiguration.class.getSimpleName();
    /**
     * These four strings are matched against the styleName field of a GET reply to decide which
     * configuration class to build.
     */
    private static final String OFF = "OFF";
    private static final String FOLLOW_AUDIO = "FOLLOW_AUDIO";
    private static final String FOLLOW_COLOR = "FOLLOW_COLOR";
    private static final String FOLLOW_VIDEO = "FOLLOW_VIDEO";
    private final IAmbilightCurrentConfiguration mCb;
    private boolean bIsSetCall;

    public TvAmbilightCurrentConfiguration(AppDevice device, IAmbilightCurrentConfiguration callback){
        super(device);
        mCb = callback;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/ambilight/currentconfiguration");
        // The check runs after setURLPath, so a null device fails there first; only a valid device
        // reaches the callback check.
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(AmbilightUtils.BaseAmbilightConfiguration conf){
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        // The body is whatever frameJSONObject builds for this style, so conf must be non-null.
        getRequest().setJson(conf.frameJSONObject());
        TLog.i(LOG, "requesting: " + getRequest().getJson());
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
        if (!getResponse().isBIsSuccess()) {
            if (bIsSetCall) {
                TLog.i(LOG, "Set Current Configuration failed");
            } else {
                TLog.i(LOG, "Get Current Configuration failed");
            }
            mCb.onCurrentConfigurationFailed(-1);

        } else {
            if (bIsSetCall) {
                TLog.d(LOG, "Current Configuration sent");
                mCb.onCurrentConfigurationSent();
            } else {
                JSONObject jobj = getResponse().getJson();
                if (jobj != null) {
                    TLog.d(LOG, "Current Configuration received: " + jobj.toString());

                    try {
                        // getString throws JSONException when styleName is absent, which lands in
                        // the catch below and reports failure.
                        String styleName = getResponse().getJson().getString("styleName");

                        AmbilightUtils.BaseAmbilightConfiguration obj = null;

                        // For example a styleName of FOLLOW_VIDEO builds a
                        // FollowVideoAmbilightConfiguration, which then parses the whole reply
                        // object; a styleName outside the four constants leaves obj null and
                        // reports failure.
                        switch (styleName) {
                            case OFF:
                                obj = new AmbilightUtils.BaseAmbilightConfiguration();
                                break;
                            case FOLLOW_AUDIO:
                                obj = new AmbilightUtils.FollowAudioAmbilightConfiguration();
                                break;
                            case FOLLOW_VIDEO:
                                obj = new AmbilightUtils.FollowVideoAmbilightConfiguration();
                                break;
                            case FOLLOW_COLOR:
                                obj = new AmbilightUtils.FollowColorAmbilightConfiguartion();
                                break;
                            default:
                                break;
                        }
                        if (obj != null) {
                            obj.parseJSONObject(jobj);
                            mCb.onCurrentConfigurationRecieved(obj);
                        } else {
                            mCb.onCurrentConfigurationFailed(-1);
                        }
                    } catch (JSONException e) {
                        TLog.w(LOG, "Error:" + e.getMessage());
                        mCb.onCurrentConfigurationFailed(-1);
                    }
                } else {
                    // A successful GET with no JSON body is treated as a failure as well.
                    mCb.onCurrentConfigurationFailed(-1);
                }
            }
        }

    }
}
