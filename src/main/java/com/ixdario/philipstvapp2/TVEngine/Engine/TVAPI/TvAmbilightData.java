/*
 * Shared base for the Ambilight layer endpoints, which exchange colour lists for each side of the
 * screen with the TV as nested JSON. A layer map keys TvLayer objects, and each TvLayer holds
 * left, top, right and bottom lists of TvColor. setAsync turns such a map into a POST body, and
 * sendResponse parses a GET reply back into one. Subclasses set the URL path and implement the
 * three hooks, which sendResponse calls alongside the caller's OnTvAmbilightDataReceived callback.
 * The request type set by the latest getAsync or setAsync decides how a reply is read.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TvAmbilightData extends JsonBaseCodec {

    private static final String LOG = TvAmbilightData.class.getSimpleName();
    /**
     * Can be null; every use in sendResponse checks for null first.
     */
    private final OnTvAmbilightDataReceived mCb;

    public TvAmbilightData(AppDevice dbDevice, OnTvAmbilightDataReceived cb) {
        super(dbDevice);
        this.mCb = cb;
    }

    /**
     * Subclasses call this in their constructors to cast the stored callback to their narrower
     * interface.
     */
    public OnTvAmbilightDataReceived getCallbackInterface() {
        return mCb;
    }

    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    /**
     * Writes one side as an object keyed by list index, so two colours become
     * {"0":{"r":..,"g":..,"b":..},"1":{...}} under the side name. A null or empty list leaves the
     * side out of the layer entirely.
     */
    private static void populateColorArray(JSONObject layerObj, final String side, List<TvColor> colorList) {
        try {
            if ((colorList == null) || (colorList.size() <= 0)) {
                return;
            }

            if (colorList.size() > 0) {
                JSONObject leftColorObj = new JSONObject();
                for (int i = 0; i < colorList.size(); i++) {
                    TvColor color = colorList.get(i);
                    JSONObject colorEntry = new JSONObject();
                    colorEntry.put("r", color.getRed());
                    colorEntry.put("g", color.getGreen());
                    colorEntry.put("b", color.getBlue());
                    leftColorObj.put("" + i, colorEntry);
                }
                layerObj.put(side, leftColorObj);
            }
        } catch (JSONException e) {
            // The side object is attached only after the loop, so on a JSONException this side is
            // left out while the other sides are still written by their own calls.
            TLog.w(LOG, "");
        }
    }

    /**
     * Each map key becomes a top-level key; for example, a "layer1" entry with one red left colour
     * becomes {"layer1":{"left":{"0":{"r":255,"g":0,"b":0}}}}.
     */
    public void setAsync(Map<String, TvLayer> index) {
        TLog.i(LOG,"inside setAsync sending Ambilight layer to TV");
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        // A fresh body for each call, so entries from an earlier POST never carry over into this
        // one.
        getRequest().setJson(new JSONObject());
        for (Map.Entry<String, TvLayer> entry : index.entrySet()) {
            JSONObject layerObj = new JSONObject();
            TvLayer tvLayer = entry.getValue();
            populateColorArray(layerObj, "left", tvLayer.getLeft());
            populateColorArray(layerObj, "top", tvLayer.getTop());
            populateColorArray(layerObj, "right", tvLayer.getRight());
            populateColorArray(layerObj, "bottom", tvLayer.getBottom());

            try {
                // A layer whose four lists are all empty is still sent, as an empty object.
                getRequest().getJson().put(entry.getKey(), layerObj);
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException: Error forming POST for Ambilight Cached" + e.getMessage());
            }

        }
        TLog.i(LOG, "ambilight/cache json : " + getRequest().getJson());
        addToRequestQueue();
    }

    /**
     * Appends the side's colours in the order keys() yields them, without parsing the index keys.
     * A missing side leaves the list empty, and a missing r, g or b reads as 0 through optInt.
     */
    private static void handleSide(JSONObject jObj, String side, List<TvColor> colorList) {
        JSONObject layerObj = jObj.optJSONObject(side);
        if (layerObj != null) {

            Iterator<String> iterator = layerObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject colorObj = layerObj.optJSONObject(key);

                TvColor color = new TvColor();
                color.setRed(colorObj.optInt("r"));
                color.setGreen(colorObj.optInt("g"));
                color.setBlue(colorObj.optInt("b"));
                colorList.add(color);
            }

        }
    }

    public abstract void onAmbilightDataReceived(Map<String, TvLayer> map);

    public abstract void onAmbilightDataError(String message);

    public abstract void onAmbilightPostSuccess(String message);

    @Override
    protected void sendResponse() {
        // The request still holds the type set by the last getAsync or setAsync, which decides
        // whether the reply is parsed as layer data or treated as a POST result.
        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET) {
            if ((getResponse().isBIsSuccess())) {
                JSONObject jObj = getResponse().getJson();

                if (jObj != null) {

                    // A new map for each reply; each top-level key of the TV's JSON becomes a map
                    // key.
                    Map<String, TvLayer> layerMap = new HashMap<>();

                    Iterator<String> iterator = jObj.keys();
                    while (iterator.hasNext()) {

                        String key = iterator.next();
                        JSONObject layerObj = jObj.optJSONObject(key);
                        TvLayer tvLayer = new TvLayer();

                        handleSide(layerObj, "left", tvLayer.getLeft());
                        handleSide(layerObj, "top", tvLayer.getTop());
                        handleSide(layerObj, "right", tvLayer.getRight());
                        handleSide(layerObj, "bottom", tvLayer.getBottom());

                        layerMap.put(key, tvLayer);
                    }

                    onAmbilightDataReceived(layerMap);
                } else {
                    // On GET errors the hook runs only when a callback exists, unlike the POST
                    // branch below, where the hook always runs.
                    if (mCb != null) {
                        onAmbilightDataError("Ambilight Data is empty " + getResponse().getHttpCode());
                        mCb.onError(-1);
                    }
                }

            } else {
                if (mCb != null) {
                    onAmbilightDataError("Ambilight Data receive failed " + getResponse().getHttpCode());
                    mCb.onError(-1);
                }

            }
        } else {

            // For a POST the subclass hook runs first, then the callback's onSuccess or
            // onError(-1).
            if (getResponse().isBIsSuccess()) {
                onAmbilightPostSuccess("TV  ambilight Data post successful");
                if (mCb != null) {
                    mCb.onSuccess();
                }
            } else {
                onAmbilightDataError("TV  ambilight Data post failed");
                if (mCb != null) {
                    mCb.onError(-1);
                }
            }
        }

    }

    /**
     * From this class, onError always receives -1.
     */
    public interface OnTvAmbilightDataReceived {
        void onError(int code);

        void onSuccess();
    }

    /**
     * Red, green and blue as plain ints, sent and read as r, g and b; no range is enforced here.
     */
    public static class TvColor {
        private int mRed;
        private int mGreen;
        private int mBlue;

        public TvColor() {
        }

        public TvColor(int red, int green, int blue) {
            mRed = red;
            mGreen = green;
            mBlue = blue;
        }

        public int getRed() {
            return mRed;
        }

        public void setRed(int mRed) {
            this.mRed = mRed;
        }

        public int getGreen() {
            return mGreen;
        }

        public void setGreen(int mGreen) {
            this.mGreen = mGreen;
        }

        public int getBlue() {
            return mBlue;
        }

        public void setBlue(int mBlue) {
            this.mBlue = mBlue;
        }
    }

    /**
     * Each side list is created once and returned live by its getter, so callers and handleSide
     * fill it in place.
     */
    public static class TvLayer {

        private final List<TvColor> mLeft;
        private final List<TvColor> mTop;
        private final List<TvColor> mRight;
        private final List<TvColor> mBottom;

        public TvLayer() {
            mLeft = new ArrayList<>();
            mTop = new ArrayList<>();
            mRight = new ArrayList<>();
            mBottom = new ArrayList<>();
        }

        public List<TvColor> getLeft() {
            return mLeft;
        }

        public List<TvColor> getTop() {
            return mTop;
        }

        public List<TvColor> getRight() {
            return mRight;
        }

        public List<TvColor> getBottom() {
            return mBottom;
        }
    }
}
