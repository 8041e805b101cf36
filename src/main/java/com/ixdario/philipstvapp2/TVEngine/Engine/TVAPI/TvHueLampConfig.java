/*
 * Reads and writes the TV's Ambilight+Hue bridge and lamp settings through one endpoint. The lock
 * token given to the constructor goes into every POST body, so a caller first obtains a token
 * (TvHueLock reports one) and then creates this object with it. getAsync and setAsync share one
 * request, and sendResponse uses that request's type to choose between onSuccess for a write and
 * parsing the lamps for a read. Replies are dropped when no listener was given.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV's Ambilight+Hue configuration, "/{version}/huelamp/configuration":
 * {"bridgeId":"<bridge MAC>","brightnessLimit":10,"lamps":[{"id":"1","brightness":10,
 * "angle":"..","distance":"..","isHigh":false}]}. GET reads it; POST writes it with the lock
 * token ("lockId") and, when given, the lamps.
 */
public class TvHueLampConfig extends JsonBaseCodec {
    private static final String LOG = TvHueLampConfig.class.getSimpleName();
    /**
     * Lock token sent as "lockId" in each write; GET requests don't carry it.
     */
    private final String mLockId;
    private final ITvAmbilightHueConfigReceived mListener;

    public interface ITvAmbilightHueConfigReceived {
        void onTvAmbilightHueConfigReceived(String bridgeId, int brightnessLimit, List<Lamp> lamps);

        void onSuccess();

        void onError(int errorCode);
    }

    public TvHueLampConfig(AppDevice device, String lockId, ITvAmbilightHueConfigReceived listener) {
        super(device);
        mLockId = lockId;
        mListener = listener;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/huelamp/configuration");
    }

    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    public void setAsync(String bridgeId, int brightnessLimit) {
        // This form leaves out the "lamps" key, so only the bridge and the brightness limit are
        // written.
        setAsync(bridgeId, brightnessLimit, null);
    }

    public void setAsync(String bridgeId, int brightnessLimit, List<Lamp> lamps) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        JSONObject json = new JSONObject();
        try {
            json.put("lockId", mLockId);
            json.put("bridgeId", bridgeId);
            json.put("brightnessLimit", brightnessLimit);
            if (lamps != null) {
                JSONArray array = new JSONArray();
                for (Lamp lamp : lamps) {
                    // Lamp values are copied unchanged, one object per lamp in list order; an
                    // empty list sends "lamps":[].
                    array.put(new JSONObject().put("id", lamp.getId()).put("brightness", lamp.getBrightness())
                            .put("angle", lamp.getAngle()).put("distance", lamp.getDistance())
                            .put("isHigh", lamp.getIsHigh()));
                }
                json.put("lamps", array);
            }
            getRequest().setJson(json);
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync failed: " + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        // Without a listener the reply is ignored, so a write can be sent without waiting for an
        // answer.
        if (mListener == null) {
            return;
        }
        if (!getResponse().isBIsSuccess()) {
            mListener.onError(getResponse().getHttpCode());
        } else if (getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
            mListener.onSuccess();
        } else if (getResponse().getJson() != null) {
            JSONObject json = getResponse().getJson();
            List<Lamp> lamps = new ArrayList<>();
            // A missing "lamps" array leaves the list empty rather than null, and entries that
            // aren't objects are skipped.
            JSONArray array = json.optJSONArray("lamps");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    Lamp lamp = new Lamp();
                    lamp.setId(item.optString("id", null));
                    // Brightness falls back to the value a new Lamp already has, "isHigh" falls
                    // back to false and the string fields to null.
                    lamp.setBrightness(item.optInt("brightness", lamp.getBrightness()));
                    lamp.setAngle(item.optString("angle", null));
                    lamp.setDistance(item.optString("distance", null));
                    lamp.setIsHigh(item.optBoolean("isHigh"));
                    lamps.add(lamp);
                }
            }
            // A missing brightnessLimit reads as 0 and a missing bridgeId as null.
            mListener.onTvAmbilightHueConfigReceived(json.optString("bridgeId", null),
                    json.optInt("brightnessLimit"), lamps);
        } else {
            // A successful GET with no JSON body is reported as -1.
            mListener.onError(-1);
        }
    }
}
