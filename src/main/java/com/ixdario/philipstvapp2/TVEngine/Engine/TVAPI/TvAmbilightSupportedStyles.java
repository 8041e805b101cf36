/*
 * Fetches the ambilight styles the TV supports from "/<json version>/ambilight/supportedstyles"
 * and turns each entry of the "supportedStyles" array into an AmbilightSupportedStyleData.
 * getAsync queues a GET, and sendResponse parses the reply into mStylesData, which is cleared and
 * refilled on each successful parse. The callback receives that same list object. A failed request
 * or a JSON parse error is reported as onError(-1). The constructor rejects a null callback.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightUtils;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//call is send to get supported styles
public class TvAmbilightSupportedStyles extends JsonBaseCodec implements DeviceFunctions.AmbilightSupportedStylesControl {
    private final static String LOG = TvAmbilightSupportedStyles.class.getSimpleName();
    private final DeviceFunctions.AmbilightSupportedStylesControl.IAmbilightSupportedStyles mCb;
    /**
     * This list is reused across responses and handed out as is, so a later response clears and
     * refills a list that a caller may still hold.
     */
    private final List<TvAmbilightSupportedStyles.AmbilightSupportedStyleData> mStylesData = new ArrayList<TvAmbilightSupportedStyles.AmbilightSupportedStyleData>();


    public TvAmbilightSupportedStyles(AppDevice dev, DeviceFunctions.AmbilightSupportedStylesControl.IAmbilightSupportedStyles cb) {
        super(dev);
        final String jsonPath = "/" + dev.getDbDevice().getJsonVersion() + "/ambilight/supportedstyles";
        setURLPath(jsonPath);
        mCb = cb;

        if (mCb == null) {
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
    protected void sendResponse() {
        // Only GET replies are handled; a reply of any other type produces no callback.
        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET) {
            if (getResponse().isBIsSuccess()) {
                JSONObject responseJson = getResponse().getJson();
                TLog.i(LOG, "response = " + responseJson.toString());
                try {
                    // getJSONArray throws when the key is missing or is not an array, which lands
                    // in the JSONException branch and calls onError(-1).
                    JSONArray styleArray = responseJson.getJSONArray("supportedStyles");
                    if (styleArray != null) {
                        // The list is cleared only after the array is found, so an earlier failure
                        // leaves the previous styles in place.
                        mStylesData.clear();
                        TLog.i(LOG, "stylesarray received length: " + styleArray.length());
                        for (int i = 0; i < styleArray.length(); i++) {
                            JSONObject curStyleObject = styleArray.getJSONObject(i);
                            TLog.i(LOG, "style: " + curStyleObject.toString());

                            // An entry without "styleName" throws, which aborts the whole parse
                            // with onError(-1) and leaves the list partly filled.
                            String styleName = curStyleObject.getString("styleName");
                            TLog.i(LOG, "styleName: " + styleName);

                            // The list stays null rather than empty when the entry has no
                            // "algorithms" array; each element is converted with optString.
                            List<String> algorithmsList = null;
                            JSONArray algorithmArray = curStyleObject.optJSONArray("algorithms");
                            if (algorithmArray != null) {
                                algorithmsList = new ArrayList<String>();
                                for (int j = 0; j < algorithmArray.length(); j++) {
                                    algorithmsList.add(algorithmArray.optString(j));
                                }
                            }


                            // optLong and optInt give 0 when the key is missing or not numeric, so
                            // absent limits show up as 0.
                            long maxTuning = curStyleObject.optLong("maxTuning");
                            TLog.i(LOG, "maxTuning: " + maxTuning);


                            int maxSpeed = curStyleObject.optInt("maxSpeed");
                            TLog.i(LOG, "maxSpeed: " + maxSpeed);


                            try {
                                // valueOf needs the exact, case-sensitive name of an
                                // AMBILIGHT_STYLES constant. Any other name throws
                                // IllegalArgumentException, and that style is skipped while the
                                // loop carries on with the next entry.
                                mStylesData.add(new AmbilightSupportedStyleData(AmbilightUtils.AMBILIGHT_STYLES.valueOf(styleName), algorithmsList, maxTuning, maxSpeed));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // The callback still fires, with an empty list, when the array has no
                        // entries or every style name is unknown.
                        mCb.onSupportedStylesRecieved(mStylesData);

                    } else {
                        TLog.w(LOG, "styles array null");
                        mCb.onError(-1);
                    }

                } catch (JSONException e) {
                    TLog.w(LOG, "exception while parsing supported styles response");
                    mCb.onError(-1);
                }
            } else {
                TLog.w(LOG, "Request failed");
                mCb.onError(-1);
            }

        }
    }

    /**
     * Holds one supported style: its enum value, its algorithm names (null when absent), and the
     * maxTuning and maxSpeed limits (0 when absent). The fields are final, but the algorithm list
     * is kept as the reference that was passed in.
     */
    public static class AmbilightSupportedStyleData {
        private final AmbilightUtils.AMBILIGHT_STYLES mStyleName;
        private final List<String> mAlgorithms;
        private final long mMaxTuning;
        private final int mMaxSpeed;

        public AmbilightSupportedStyleData(AmbilightUtils.AMBILIGHT_STYLES mStyleName,
                                           List<String> mAlgorithms, long mMaxTuning, int mMaxSpeed) {
            super();
            this.mStyleName = mStyleName;
            this.mAlgorithms = mAlgorithms;
            this.mMaxTuning = mMaxTuning;
            this.mMaxSpeed = mMaxSpeed;
        }

        public AmbilightUtils.AMBILIGHT_STYLES getStyleName() {
            return mStyleName;
        }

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
