/*
 * Fetches one channel list from TVs through the numbered channellists endpoints and turns it into
 * channel items for a callback. getAsync stores the requested list and decides from the model
 * number whether the TV is LATAM. It then queues a GET on channellistsExEx for LATAM or on
 * channellistsEx otherwise, and setPathAndAddToQueue maps the list id to a numeric suffix.
 * sendResponse builds one item per JSON key, using the key as fingerprint. After a failed request
 * it falls back once to channellistsEx before reporting an error.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.AllChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.FavChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

public class TvChannelListDbV1 extends JsonBaseCodec {

    private final static String LOG = "TvChannelListDbV1";
    private final DeviceFunctions.TvChannelListDbCallback mCb;
    /**
     * Set by getAsync and read by sendResponse and setPathAndAddToQueue, so getAsync must run
     * before either of them.
     */
    private ChannelDbItem mReqId = null;
    private static final String ALL_TV = "/0";
    private static final String FAV_TV = "/1";
    private static final String ALL_SAT = "/2";
    private static final String FAV_SAT = "/3";
    private static final String ID_ALL_TV = "alltv";
    private static final String ID_FAV_TV = "favtv";
    private static final String ID_ALL_SAT = "allsat";
    private static final String ID_FAV_SAT = "favsat";
    private static final String ALL_TV_ID = "AC0";
    private static final String FAV_TV_ID = "AC1";
    private static final String ALL_SAT_ID = "AS0";
    private static final String FAV_SAT_ID = "AS1";

    private static final CharSequence LATAM_LCREAT = "LCREATE0";
    /**
     * Recomputed on each getAsync call; it selects both the first endpoint and the L-prefixed CCID
     * format.
     */
    private boolean mIsLatam = false;

    private static final String LATAM_77 = "77";
    private static final String LATAM_78 = "78";
    private static final String LATAM_CHANNEL_REQUEST_EX = "channellistsEx";
    private static final String LATAM_CHANNEL_REQUEST_EX_EX = "channellistsExEx";

    /**
     * Set after the first failed response and never cleared, so an instance falls back at most
     * once over its lifetime.
     */
    private boolean mIsExExRequestFailed = false;
    private final AppDevice mDevice;

    public TvChannelListDbV1(AppDevice appDevice,
                             DeviceFunctions.TvChannelListDbCallback callback) {
        super(appDevice);
        mDevice = appDevice;
        mCb = callback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync(ChannelDbItem itemToGet, final String version) {
        // JUnit's assertNotNull throws AssertionError for a null item.
        Assert.assertNotNull(LOG, itemToGet);

        mReqId = itemToGet;
        mIsLatam = getLatamFlag();
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        // The caller's version string goes with the request; a 304 reply is then reported as not
        // changed in sendResponse.
        getRequest().setVersion(version);
        getRequest().setType(DownloadRequestInfo.RequestType.GET);

        if (mIsLatam) {
            setPathAndAddToQueue(LATAM_CHANNEL_REQUEST_EX_EX);
        } else {
            setPathAndAddToQueue(LATAM_CHANNEL_REQUEST_EX);
        }

    }

    /**
     * checking TV model number to determines TV is LATAM TV or not
     * if model number ends with 77/78 LATAM TV else check for LATAM_LCREATE
     *
     * @return true or false
     */
    private boolean getLatamFlag() {
        String modelNumber = mDevice.getDbDevice().getModelNumber();
        boolean isLatam;
        if (modelNumber.endsWith(LATAM_77) || modelNumber.endsWith(LATAM_78) || modelNumber.contains(LATAM_LCREAT)) {
            TLog.i("MODEL CHECK", " LATAM TV Model number " + modelNumber);
            isLatam = true;
        } else {
            isLatam = false;
        }
        return isLatam;
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            if (getResponse().getHttpCode() == 304) {
                TLog.i(LOG, "local TV database not modified");
                mCb.onChannelListDbNotChanged(mReqId);
            } else {
                if (getResponse().getJson() != null) {

                    final List<ChannelItem> channelList = new ArrayList<ChannelItem>();
                    final Iterator<?> i = getResponse().getJson().keys();
                    boolean isAll = !mReqId.isFavorite();
                    String ccidType;
                    if (mIsLatam) {
                        ccidType = "L";
                    } else {
                        mIsLatam = false;
                        // Non-LATAM CCIDs start with S for the two satellite lists and with C for
                        // all others.
                        ccidType = ID_FAV_SAT.equalsIgnoreCase(mReqId.getID()) || ID_ALL_SAT.equalsIgnoreCase(mReqId.getID()) ? "S" : "C";
                    }
                    String keyCCID;

                    while (i.hasNext()) {
                        try {
                            String key = i.next().toString();
                            JSONObject ccObject = getResponse().getJson().getJSONObject(key);
                            String preset = ccObject.getString("preset");
                            String channelName = ccObject.getString("name");
                            ChannelItem item;
                            // Only lists that are not favourites get a CCID and a name; favourite
                            // entries keep just the preset.
                            if (isAll) {
                                if (mIsLatam) {
                                    int ptc;
                                    try {
                                        ptc = ccObject.getInt("ptc");
                                    } catch (JSONException ignored) {
                                        ptc = 0;
                                    }
                                    // Example: LATAM preset 12 with ptc 27 gives L12.27, and a
                                    // missing ptc gives L12.0. Outside LATAM, allsat preset 3
                                    // gives S3.
                                    keyCCID = ccidType + preset + "." + ptc;
                                } else {
                                    keyCCID = ccidType + preset;
                                }
                                item = new AllChItem(keyCCID, preset, channelName);
                            } else {
                                item = new FavChItem(null, preset);
                            }
                            item.setFingerprint(key);
                            channelList.add(item);
                            TLog.d(LOG, "preset :" + preset + "Fingerprint :" + key);
                        } catch (JSONException je) {
                            TLog.w(LOG, "Error parsing JSON: " + je.getMessage());
                        }
                    }
                    // This endpoint carries no version, country or operator, so null is passed for
                    // all three.
                    mCb.onChannelListDbReceived(mReqId, channelList, null, null, null);
                } else {
                    TLog.e(LOG, "sendResponse()==> Json is NULL");
                    mCb.onChannelListDbError(mReqId, -1);
                }
            }
        } else {
            if (!mIsExExRequestFailed) {
                // On non-LATAM TVs the fallback repeats the same channellistsEx path as the first
                // try.
                setPathAndAddToQueue(LATAM_CHANNEL_REQUEST_EX);
                mIsExExRequestFailed = true;
            } else {
                mCb.onChannelListDbError(mReqId, -1);
            }
        }
    }

    private void setPathAndAddToQueue(String path) {
        // Example: allsat on a LATAM TV gives /1/channellistsExEx/2. An unknown id leaves the URL
        // path as it was, and the request is still queued.
        switch (mReqId.getID()) {
            case ID_ALL_TV:
                setURLPath("/" + 1 + "/" + path + ALL_TV);
                break;
            case ID_FAV_TV:
                setURLPath("/" + 1 + "/" + path + FAV_TV);
                break;
            case ID_ALL_SAT:
                setURLPath("/" + 1 + "/" + path + ALL_SAT);
                break;
            case ID_FAV_SAT:
                setURLPath("/" + 1 + "/" + path + FAV_SAT);
                break;
            default:
                break;
        }
        addToRequestQueue();
    }
}
