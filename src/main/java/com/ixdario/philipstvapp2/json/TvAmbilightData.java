/*
 * Base codec for ambilight layer data. It converts between the TV's JSON, which is keyed by layer
 * name, then by side (left, top, right, bottom), then by position index holding r, g and b, and a
 * map of TvLayer objects, each with four lists of TvColor. getAsync and setAsync configure the
 * shared request and queue it; sendResponse later branches on the request type still set on it,
 * either parsing a GET reply into layers for the abstract onAmbilightDataReceived or reporting a
 * POST result. Subclasses supply the URL path and the three abstract hooks, and the optional
 * callback receives onError(-1) or onSuccess.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TvAmbilightData extends JsonBaseCodec
{

    private static final String LOG = TvAmbilightData.class.getSimpleName();

    /**
     * May be null; every use in sendResponse is guarded, and a null callback also suppresses the
     * onAmbilightDataError call for failed or empty GETs.
     */
    private final OnTvAmbilightDataReceived mCb;

    /**
     * Storage to keep the data associated with a TV Layer
     */
    public static class TvLayer
    {

        /**
         * Each side list keeps colors in the order they were parsed or added, and a color's list
         * index becomes its position key when posted.
         */
        private final List<TvColor> mLeft = new ArrayList<>();
        private final List<TvColor> mTop = new ArrayList<>();
        private final List<TvColor> mRight = new ArrayList<>();
        private final List<TvColor> mBottom = new ArrayList<>();

        /**
         * Returns the live list, so callers fill a layer by adding to it directly; the other three
         * getters work the same way.
         */
        public List<TvColor> getLeft()
        {
            return mLeft;
        }

        public List<TvColor> getTop()
        {
            return mTop;
        }

        public List<TvColor> getRight()
        {
            return mRight;
        }

        public List<TvColor> getBottom()
        {
            return mBottom;
        }

    }

    public static class TvColor
    {

        /**
         * Channels are plain ints with no range check, and the no-argument constructor leaves all
         * three at 0.
         */
        private int mRed;
        private int mGreen;
        private int mBlue;

        public TvColor()
        {

        }

        public TvColor(int red, int green, int blue)
        {
            mRed = red;
            mGreen = green;
            mBlue = blue;

        }

        public int getRed()
        {
            return mRed;
        }

        public void setRed(int red)
        {
            mRed = red;
        }

        public int getGreen()
        {
            return mGreen;
        }

        public void setGreen(int green)
        {
            mGreen = green;
        }

        public int getBlue()
        {
            return mBlue;
        }

        public void setBlue(int blue)
        {
            mBlue = blue;
        }

    }

    public TvAmbilightData(AppDevice device, OnTvAmbilightDataReceived callback)
    {
        super(device);
        mCb = callback;
    }

    /**
     * Lets subclasses recover the callback given to the constructor, for example to cast it to a
     * wider interface.
     */
    public OnTvAmbilightDataReceived getCallbackInterface()
    {
        return mCb;
    }

    public void getAsync()
    {
        // Sends to whatever URL path the subclass set in its constructor; clearing the body stops
        // an earlier POST payload from going out with the GET.
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    private static void populateColorArray(JSONObject obj, String desc,
            List<TvColor> colors)
    {
        try
        {
            // A null or empty list adds nothing, so that side's key is simply absent from the
            // layer object.
            if (null != colors && colors.size() > 0)
            {
                if (colors.size() > 0)
                {
                    JSONObject array = new JSONObject();
                    // Positions are written as string keys of an object rather than as a JSON
                    // array: three colors become {"0":{r,g,b},"1":{...},"2":{...}}.
                    for (int i = 0; i < colors.size(); i++)
                    {
                        TvColor col = colors.get(i);
                        JSONObject actual = new JSONObject();
                        actual.put("r", col.getRed());
                        actual.put("g", col.getGreen());
                        actual.put("b", col.getBlue());
                        array.put("" + i, actual);
                    }
                    obj.put(desc, array);
                }
            }

        }
        catch (JSONException e)
        {
            TLog.w(LOG, "");
        }

    }

    public void setAsync(Map<String, TvLayer> layers)
    {

        TLog.i(LOG, "inside setAsync sending Ambilight layer to TV");

        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // A fresh object on each call, so layers from an earlier post are not sent again.
        getRequest().setJson(new JSONObject());

        // Each map entry becomes one top-level key holding its sides; an empty map posts an empty
        // object.
        for (Map.Entry<String, TvLayer> entry : layers.entrySet())
        {
            JSONObject layer = new JSONObject();
            TvLayer l = entry.getValue();
            populateColorArray(layer, "left", l.getLeft());
            populateColorArray(layer, "top", l.getTop());
            populateColorArray(layer, "right", l.getRight());
            populateColorArray(layer, "bottom", l.getBottom());
            // A layer that fails to insert is only logged; the loop goes on and the request is
            // still queued.
            try
            {
                getRequest().getJson().put(entry.getKey(), layer);
            }
            catch (JSONException e)
            {
                TLog.w(LOG, "JSONException: Error forming POST for Ambilight Cached"+e.getMessage());
            }
        }
        TLog.i(LOG, "ambilight/cache json : " + getRequest().getJson());
        addToRequestQueue();

    }

    private static void handleSide(JSONObject layerObj, String direction,
            List<TvColor> colors)
    {
        // A missing side leaves that list empty.
        JSONObject dir = layerObj.optJSONObject(direction);
        if (null != dir)
        {
            // Colors are appended in the order the key iterator yields them, not sorted by their
            // numeric position keys; a missing r, g or b becomes 0 through optInt.
            Iterator<String> distances = dir.keys();
            while (distances.hasNext())
            {
                JSONObject colorObj = dir.optJSONObject(distances.next());
                TvColor color = new TvColor();
                color.setRed(colorObj.optInt("r"));
                color.setGreen(colorObj.optInt("g"));
                color.setBlue(colorObj.optInt("b"));
                colors.add(color);
            }
        }
    }

    @Override
    protected void sendResponse()
    {
        // The type last set on the shared request decides the branch, so anything other than GET
        // is treated as the POST from setAsync.
        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET)
        {
            if (getResponse().isBIsSuccess())
            {
                JSONObject json = getResponse().getJson();
                if (null != json)
                {
                    // For example {"layer1":{"left":{"0":{"r":255,"g":0,"b":0}}}} yields one entry
                    // "layer1" whose left list holds the color (255, 0, 0) and whose other three
                    // lists are empty.
                    Map<String, TvLayer> allLayers = new HashMap<>();
                    TvLayer layer = null;
                    Iterator<String> layers = json.keys();
                    while (layers.hasNext())
                    {
                        String layerID = layers.next();
                        JSONObject layerObj = json.optJSONObject(layerID);
                        layer = new TvLayer();
                        handleSide(layerObj, "left", layer.getLeft());
                        handleSide(layerObj, "top", layer.getTop());
                        handleSide(layerObj, "right", layer.getRight());
                        handleSide(layerObj, "bottom", layer.getBottom());
                        allLayers.put(layerID, layer);
                    }
                    // A successful read goes only to the subclass hook; mCb.onSuccess is not
                    // called for GETs.
                    onAmbilightDataReceived(allLayers);
                }
                else
                {
                    if (mCb != null)
                    {
                        onAmbilightDataError("Ambilight Data is empty "
                                + getResponse().getHttpCode());
                        mCb.onError(-1);
                    }
                }
            }
            else
            {
                if (mCb != null)
                {
                    onAmbilightDataError("Ambilight Data receive failed "
                            + getResponse().getHttpCode());
                    mCb.onError(-1);
                }
            }
        }
        else
        {
            // If post request was successful
            if (getResponse().isBIsSuccess())
            {
                // The subclass hook runs before the callback is told of success.
                onAmbilightPostSuccess("TV  ambilight Data post successful");
                if (mCb != null)
                {
                    mCb.onSuccess();
                }

            }
            else
            {
                onAmbilightDataError("TV  ambilight Data post failed");
                if (mCb != null)
                {
                    mCb.onError(-1);
                }
            }

        }

    }

    /**
     * Called when the layer information has been received from the TV in answer to a get request.
     * 
     * @param layers - All of the layers received, keyed by layer name.
     */
    abstract public void onAmbilightDataReceived(Map<String, TvLayer> layers);

    /**
     * Called when there is a error in receiving/parsing ambilight information
     * @param error
     */
    abstract public void onAmbilightDataError(String error);

    /**
     * Called when after we set the ambilight information and the tv sends back a success to show that
     * the information was processed correctly.
     * @param success
     */
    abstract public void onAmbilightPostSuccess(String success);

    public interface OnTvAmbilightDataReceived
    {

        void onError(int code);
            
       void onSuccess();

    }
}
