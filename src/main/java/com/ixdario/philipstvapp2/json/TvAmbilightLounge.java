/*
 * Reads and writes the TV's ambilight lounge settings at the versioned ambilight/lounge endpoint.
 * setAsync flattens an AmbilightLounge into a JSON body with optional color and colorDelta
 * objects, each holding hue, saturation and brightness, plus speed and mode; getAsync fetches the
 * same shape. sendResponse tells the two apart by the type still set on the shared request: a GET
 * reply is parsed into a new AmbilightLounge for onTvAmbilightLoungeReceived, while a POST reply
 * is only logged and never reaches the callback.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.dataclass.AmbilightLounge;
import com.ixdario.philipstvapp2.dataclass.HsbColor;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightLounge extends JsonBaseCodec implements DeviceFunctions.ITvAmbilightLounge
{

    private static final String LOG = TvAmbilightLounge.class.getSimpleName();
    private static final String MODE = "mode";
    private static final String SPEED = "speed";
    private static final String COLOR_DELTA = "colorDelta";
    private static final String COLOR = "color";
    private static final String BRIGHTNESS = "brightness";
    private static final String SATURATION = "saturation";
    private static final String HUE = "hue";
    /**
     * Used only as the brightness label in a log line.
     */
    private static final String BLUE = "b : ";

    private final OnTvAmbilightLounge mCb;

    public TvAmbilightLounge(AppDevice jsonClient, OnTvAmbilightLounge cb)
    {
        super(jsonClient);
        setURLPath("/" + jsonClient.getDbDevice().getJsonVersion() + "/ambilight/lounge");
        mCb = cb;
        // The path is set before this check, so the device must already be non-null; the callback
        // is required because sendResponse reports reads through it.
        if (mCb == null)
        {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync()
    {
        TLog.i(LOG, "get request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        // Clearing the body stops a lounge payload left by an earlier setAsync from going out with
        // the GET.
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    public void setAsync(AmbilightLounge lounge)
    {

        TLog.i(LOG, "inside setAsync sending Ambilight layer to TV");

        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // A new object on each call, so keys from a previous post, such as a color that is now
        // null, are not carried over.
        getRequest().setJson(new JSONObject());

        try
        {

            /* Add the Color values */
            HsbColor color = lounge.getColor();

            // A null color leaves the color key out entirely instead of sending zeros; colorDelta
            // is handled the same way below.
            if (null != color)
            {
                JSONObject ambilightColor = new JSONObject();
                ambilightColor.put(HUE, color.getHue());
                ambilightColor.put(SATURATION, color.getSaturation());
                ambilightColor.put(BRIGHTNESS, color.getBrightness());

                TLog.i(LOG, "color h: " + color.getHue() + "saturation :" + color.getSaturation()
                        + BLUE + color.getBrightness());
                getRequest().getJson().put(COLOR, ambilightColor);

            }

            /* Add the ColorDelta values */
            HsbColor colorDelta = lounge.getColorDelta();

            if (null != colorDelta)
            {
                JSONObject ambilightColorDelta = new JSONObject();
                ambilightColorDelta.put(HUE, colorDelta.getHue());
                ambilightColorDelta.put(SATURATION, colorDelta.getSaturation());
                ambilightColorDelta.put(BRIGHTNESS, colorDelta.getBrightness());

                TLog.i(LOG, "colordelta h: " + colorDelta.getHue() + "saturation : "
                        + colorDelta.getSaturation() + " b: " + colorDelta.getBrightness());

                getRequest().getJson().put(COLOR_DELTA, ambilightColorDelta);

            }

            // Speed and mode are written on every post, so a lounge with neither color set posts
            // only these two keys.
            getRequest().getJson().put(SPEED, lounge.getSpeed());
            getRequest().getJson().put(MODE, lounge.getMode());
            TLog.i(LOG, "" + getRequest().getJson());

        }
        catch (JSONException e)
        {
            TLog.w(LOG, "Error forming POST for Ambilight Cached");
        }
        // A JSONException is only logged, and the request is still queued with whatever keys were
        // added before it.
        addToRequestQueue();
    }

    @Override
    protected void sendResponse()
    {

        // Any type other than GET is treated as the reply to setAsync.
        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET)
        {
            if (getResponse().isBIsSuccess())
            {
                JSONObject json = getResponse().getJson();
                if (null != json)
                {
                    // Missing speed or mode fall back to optInt's 0 and optString's empty string,
                    // and an absent color or colorDelta means its setter is never called on the
                    // new lounge.
                    AmbilightLounge lounge = new AmbilightLounge();

                    // Parse Color
                    JSONObject jsonColor = json.optJSONObject(COLOR);
                    if (null != jsonColor)
                    {
                        HsbColor color = new HsbColor();
                        // Hue, saturation and brightness default to 0 through optInt when a key is
                        // missing or not numeric.
                        color.setHue(jsonColor.optInt(HUE));
                        color.setSaturation(jsonColor.optInt(SATURATION));
                        color.setBrightness(jsonColor.optInt(BRIGHTNESS));
                        lounge.setColor(color);
                        TLog.i(LOG, "recieved colr values: h: " + color.getHue() + "saturation: "
                                + color.getSaturation() + "b : " + color.getBrightness());
                    }
                    else
                    {
                        TLog.i(LOG, "color obj null");
                    }

                    // Parse ColorDelta
                    JSONObject jsonColorDelta = json.optJSONObject(COLOR_DELTA);
                    if (null != jsonColorDelta)
                    {
                        HsbColor colorDelta = new HsbColor();
                        colorDelta.setHue(jsonColorDelta.optInt(HUE));
                        colorDelta.setSaturation(jsonColorDelta.optInt(SATURATION));
                        colorDelta.setBrightness(jsonColorDelta.optInt(BRIGHTNESS));
                        lounge.setColorDelta(colorDelta);
                        TLog.i(LOG, "recieved colr DELTA values: h: " + colorDelta.getHue()
                                + "saturation:" + colorDelta.getSaturation() + "b : "
                                + colorDelta.getBrightness());
                    }
                    else
                    {
                        TLog.i(LOG, "colordelta obj null");
                    }

                    lounge.setSpeed(json.optInt(SPEED));
                    lounge.setMode(json.optString(MODE));
                    if (mCb != null)
                    {
                        TLog.i(LOG, "Lounge recieved");
                        mCb.onTvAmbilightLoungeReceived(lounge);
                    }
                }
                else
                {
                    if (mCb != null)
                    {
                        TLog.i(LOG,
                                "Ambilight Lounge is empty " + getResponse().getHttpCode());
                        // An empty body and a failed request both report code -1, so the callback
                        // cannot tell them apart; the HTTP code appears only in the log.
                        mCb.onError(-1);
                    }
                }
            }
            else
            {
                if (mCb != null)
                {
                    TLog.i(LOG,
                            "Ambilight Lounge receive failed " + getResponse().getHttpCode());
                    mCb.onError(-1);
                }
            }
        }
        else
        {
            // If post request was successful
            if (getResponse().isBIsSuccess())
            {
                // The POST outcome is only logged, so callers of setAsync receive neither onError
                // nor a success notice.
                TLog.i(LOG, "TV  ambilight Lounge post successful");
            }
            else
            {
                TLog.i(LOG, "TV  ambilight Lounge post failed");
            }

        }

    }
}
