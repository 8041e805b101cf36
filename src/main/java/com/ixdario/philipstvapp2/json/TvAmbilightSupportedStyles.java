/*
 * Fetches the ambilight styles the TV supports and turns each entry into an
 * AmbilightSupportedStyleData. getAsync queues a GET, and sendResponse parses the
 * "supportedStyles" array. For each entry it maps styleName to an AmbilightUtils.AMBILIGHT_STYLES
 * constant, reads the optional algorithms, maxTuning and maxSpeed, and collects the results into
 * the shared list passed to onSupportedStylesRecieved. A failed request calls onError(-1). The
 * callback is required at construction.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvAmbilightSupportedStyles extends JsonBaseCodec implements DeviceFunctions.AmbilightSupportedStylesControl
{
    private final IAmbilightSupportedStyles mCb;
    /**
     * This list is cleared before each parse, so it holds only the latest response's entries. The
     * callback receives this same list object.
     */
    private final List<AmbilightSupportedStyleData> mStylesData = new ArrayList<>();
    private static final String LOG = TvAmbilightSupportedStyles.class.getSimpleName();

    public TvAmbilightSupportedStyles(AppDevice d, IAmbilightSupportedStyles callback)
    {
        super(d);
        setURLPath("/" + d.getDbDevice().getJsonVersion() + "/ambilight/supportedstyles");
        mCb = callback;

        // Rejecting null here lets every callback use below skip a null check.
        if(mCb == null)
        {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync()
    {
        TLog.i(LOG,"get request sent");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        super.addToRequestQueue();
    }

    @Override
    protected void sendResponse(){
        // Only GET responses are handled; any other request type produces no callback.
        if(getRequest().getType() == DownloadRequestInfo.RequestType.GET)
        {
            if(getResponse().isBIsSuccess())
            {
                JSONObject json = getResponse().getJson();
                TLog.i(LOG, "response = " + json.toString());
                try
                {
                    // getJSONArray throws JSONException when "supportedStyles" is missing or not
                    // an array. The catch at the bottom only logs, so the listener receives
                    // nothing in that case.
                    JSONArray stylesArray = json.getJSONArray("supportedStyles");
                    if(stylesArray != null)
                    {
                        TLog.i(LOG, "stylesarray received length: " + stylesArray.length());
                        // The list is cleared only after the array is obtained, so a reply without
                        // the array leaves the previous results in place.
                        mStylesData.clear();

                        for(int index =0; index < stylesArray.length(); index++)
                        {
                            // A non-object entry here, or a missing styleName below, throws out of
                            // the whole loop. Later entries are then skipped, and no callback
                            // fires even though the list was already cleared.
                            JSONObject object = stylesArray.getJSONObject(index);
                            TLog.i(LOG, "style: " + object.toString());

                            String styleName = object.getString("styleName");
                            TLog.i(LOG, "styleName: " + styleName );

                            // Algorithms are optional: when the key is absent, the style carries a
                            // null list rather than an empty one.
                            JSONArray algoArray = object.optJSONArray("algorithms");
                            List<String> algorithmsList = null;
                            if(algoArray != null)
                            {
                                algorithmsList = new ArrayList<>();
                                for(int i = 0; i < algoArray.length(); i++)
                                {
                                    algorithmsList.add(algoArray.optString(i));
                                }
                            }

                            // optLong and optInt return 0 when the key is missing or not numeric.
                            long maxTuning = object.optLong("maxTuning");
                            TLog.i(LOG, "maxTuning: " + maxTuning);
                            int maxSpeed = object.optInt("maxSpeed");
                            TLog.i(LOG, "maxSpeed: " + maxSpeed);
                            try
                            {
                                AmbilightSupportedStyleData styleData;
                                // valueOf needs an exact, case-sensitive match with a constant
                                // name. An unknown name throws IllegalArgumentException, which the
                                // inner catch absorbs, so only that entry is skipped. For example,
                                // three entries with one unrecognised name yield a list of two.
                                AmbilightUtils.AMBILIGHT_STYLES styleEnum = AmbilightUtils.AMBILIGHT_STYLES
                                        .valueOf(styleName);

                                styleData = new AmbilightSupportedStyleData(styleEnum, algorithmsList, maxTuning, maxSpeed);
                                mStylesData.add(styleData);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // Called even when the list ends up empty, such as for a zero-length array
                        // or when no name matches.
                        mCb.onSupportedStylesRecieved(mStylesData);
                    }
                    else
                    {
                        TLog.w(LOG, "styles array null");
                        mCb.onError(-1);
                    }
                }
                catch (JSONException e)
                {
                    TLog.w(LOG, "exception while parsing supported styles response");
                }
            }
            else
            {
                TLog.w(LOG, "Request failed");
                mCb.onError(-1);
            }
        }
    }


    /**
     * Immutable description of one supported style; its algorithms list may be null.
     */
    public static class AmbilightSupportedStyleData{
        private final AmbilightUtils.AMBILIGHT_STYLES mStyleName;
        private final List<String> mAlgorithms;
        private final long mMaxTuning;
        private final int mMaxSpeed;

        public AmbilightSupportedStyleData(AmbilightUtils.AMBILIGHT_STYLES styleName, List<String> algorithms, long maxTuning, int maxSpeed) {
            mStyleName = styleName;
            mAlgorithms = algorithms;
            mMaxTuning = maxTuning;
            mMaxSpeed = maxSpeed;
        }

        public AmbilightUtils.AMBILIGHT_STYLES getStyleName() {
            return mStyleName;
        }

        /**
         * Returns the stored list itself, which is null when the response had no "algorithms".
         */
        public List<String> getAlgorithms() {
            return mAlgorithms;
        }

        public long getMaxTuning() {
            return mMaxTuning;
        }

        public int getMaxSpeed() {
            return mMaxSpeed;
        }
    }

}
