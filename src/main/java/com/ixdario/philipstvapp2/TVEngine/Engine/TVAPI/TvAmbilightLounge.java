/*
 * Reads and writes the TV's Ambilight lounge settings on the versioned ambilight/lounge path,
 * converting between AmbilightLounge objects and JSON such as
 * {"color":{"hue":..,"saturation":..,"brightness":..},"colorDelta":{...},"speed":..,"mode":".."}.
 * setAsync builds that body from an AmbilightLounge, leaving out any null colour. getAsync sends a
 * GET, and sendResponse rebuilds an AmbilightLounge from the reply. sendResponse branches on the
 * request type last configured, and only GET outcomes reach the callback, while POST outcomes are
 * only logged.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightLounge;
import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.HsbColor;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightLounge extends JsonBaseCodec implements DeviceFunctions.ITvAmbilightLounge {

    private static final String LOG = TvAmbilightLounge.class.getSimpleName();
    /**
     * JSON keys shared by the request builder and the parser, so that both directions use the same
     * names.
     */
    private static final String COLOR = "color";
    private static final String HUE = "hue";
    private static final String SATURATION = "saturation";
    private static final String BRIGHTNESS = "brightness";
    private static final String COLOR_DELTA = "colorDelta";
    private static final String SPEED = "speed";
    private static final String BLUE = "b : ";
    private final OnTvAmbilightLounge mCb;

    public TvAmbilightLounge(AppDevice dbDevice, OnTvAmbilightLounge callBack) {
        super(dbDevice);
        setURLPath("/" + dbDevice.getDbDevice().getJsonVersion() + "/ambilight/lounge");
        this.mCb = callBack;
        // The check runs after the field is stored, but a null callback still aborts construction,
        // so every instance holds a callback.
        if (callBack == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {
        TLog.i(LOG, "get request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    public void setAsync(AmbilightLounge ambilightLounge) {
        TLog.i(LOG,"inside setAsync sending Ambilight layer to TV");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // A fresh body for each call, so values from an earlier setAsync are not carried over.
        getRequest().setJson(new JSONObject());

        try {

            HsbColor hsb = ambilightLounge.getColor();
            // A null colour leaves out the color key rather than sending an empty object;
            // colorDelta below is handled the same way.
            if(hsb != null){
                JSONObject colorObj = new JSONObject();
                colorObj.put(HUE, hsb.getHue());
                colorObj.put(SATURATION, hsb.getSaturation());
                colorObj.put(BRIGHTNESS, hsb.getBrightness());

                TLog.i(LOG,"color h: " +hsb.getHue()+"saturation :"+hsb.getSaturation()+BLUE+hsb.getBrightness());
                getRequest().getJson().put(COLOR , colorObj);
            }

            hsb = ambilightLounge.getColorDelta();
            if(hsb != null){
                JSONObject colorObj = new JSONObject();
                colorObj.put(HUE,hsb.getHue());
                colorObj.put(SATURATION, hsb.getSaturation());
                colorObj.put(BRIGHTNESS, hsb.getBrightness());
                TLog.i(LOG,"colordelta h: " +hsb.getHue()+"saturation : "+hsb.getSaturation()+" b: "+hsb.getBrightness());
                getRequest().getJson().put(COLOR_DELTA, colorObj);
            }

            // speed and mode are written even when both colours are absent.
            getRequest().getJson().put(SPEED, ambilightLounge.getSpeed());
            getRequest().getJson().put("mode",ambilightLounge.getMode());
            TLog.i(LOG,""+getRequest().getJson());
        } catch (JSONException e) {
            // If a put throws, the remaining fields are skipped, but the request is still queued
            // below with the keys added so far.
            TLog.w(LOG,"Error forming POST for Ambilight Cached");
        }

        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET) {
            if ((getResponse().isBIsSuccess())) {
                JSONObject jObj = getResponse().getJson();
                if (jObj != null) {
                    AmbilightLounge ambilightLounge = new AmbilightLounge();
                    // A missing color or colorDelta leaves that field unset on the
                    // AmbilightLounge, and a missing hue, saturation or brightness reads as 0
                    // through optInt.
                    JSONObject colorObj = jObj.optJSONObject(COLOR);
                    if(colorObj != null) {
                        HsbColor hsbColor = new HsbColor();
                        hsbColor.setHue(colorObj.optInt(HUE));
                        hsbColor.setSaturation(colorObj.optInt(SATURATION));
                        hsbColor.setBrightness(colorObj.optInt(BRIGHTNESS));
                        ambilightLounge.setColor(hsbColor);
                        TLog.i(LOG,"recieved colr values: h: " +hsbColor.getHue()+"saturation: "+hsbColor.getSaturation()+BLUE+hsbColor.getBrightness());

                    }else{
                        TLog.i(LOG, "color obj null");
                    }

                    colorObj = jObj.optJSONObject(COLOR_DELTA);
                    if(colorObj != null) {
                        HsbColor hsbColor = new HsbColor();
                        hsbColor.setHue(colorObj.optInt(HUE));
                        hsbColor.setSaturation(colorObj.optInt(SATURATION));
                        hsbColor.setBrightness(colorObj.optInt(BRIGHTNESS));
                        ambilightLounge.setColorDelta(hsbColor);
                        TLog.i(LOG,"recieved colr DELTA values: h: " +hsbColor.getHue()+"saturation:"+hsbColor.getSaturation()+"b : "+hsbColor.getBrightness());
                    }else{
                        TLog.i(LOG, "colordelta obj null");
                    }

                    // A missing speed becomes 0 and a missing mode becomes the empty string,
                    // following the optInt and optString defaults.
                    ambilightLounge.setSpeed(jObj.optInt(SPEED));
                    ambilightLounge.setMode(jObj.optString("mode"));

                    if(mCb != null){
                        TLog.i(LOG, "Lounge recieved");
                        mCb.onTvAmbilightLoungeReceived(ambilightLounge);
                    }

                } else {
                    // A reply without JSON and a failed GET both report -1 to the callback.
                    if (mCb != null) {
                        TLog.i(LOG, "Ambilight Lounge is empty " + getResponse().getHttpCode());
                        mCb.onError(-1);
                    }
                }

            } else {

                if (mCb != null) {
                    TLog.i(LOG, "Ambilight Lounge receive failed " + getResponse().getHttpCode());
                    mCb.onError(-1);
                }
            }
        } else {

            // POST results are only logged, so the callback is never told whether setAsync
            // succeeded.
            if (getResponse().isBIsSuccess()) {
                TLog.i(LOG, "TV  ambilight Lounge post successful");
            } else {
                TLog.i(LOG, "TV  ambilight Lounge post failed");
            }
        }
    }

}
