/*
 * Downloads one channel list through the v1 API and converts its entries into AllChItem or
 * FavChItem objects for a TvChannelListDbCallback. getAsync records the requested ChannelDbItem
 * and decides from the model number whether to use the "channellistsExEx" or the "channellistsEx"
 * endpoint. setPathAndAddToQueue then maps the list id to a numeric path suffix and queues the
 * request. sendResponse reports 304 as unchanged and builds items from a JSON object whose keys
 * are fingerprints. On the first failed response it re-queues with "channellistsEx"; on the second
 * failure it reports error -1. mReqId, mIsLatam and isExExRequestFailed carry state from the
 * request to its response.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.dataclass.AllChItem;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.FavChItem;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Download the TV Channel list database through the v1 JSON API.
 */
public class TvChannelListDbV1 extends JsonBaseCodec {
    private final static String LOG = TvChannelListDbV1.class.getSimpleName();

    /**
     * The four list ids accepted by setPathAndAddToQueue, compared exactly; each maps to one of
     * the suffixes below, e.g. "favsat" to "/3".
     */
    private final static String ID_ALL_TV = "alltv";
    private final static String ID_ALL_SAT = "allsat";
    private final static String ID_FAV_TV = "favtv";
    private final static String ID_FAV_SAT = "favsat";

    private final static String ALL_TV_ID = "AC0";
    private final static String ALL_SAT_ID = "AS0";
    private final static String FAV_TV_ID = "AC1";
    private final static String FAV_SAT_ID = "AS1";

    private final static String ALL_TV = "/0";
    private final static String FAV_TV = "/1";
    private final static String ALL_SAT = "/2";
    private final static String FAV_SAT = "/3";

    /**
     * Endpoint names: the ExEx form is used first for LATAM models, and the Ex form for all others
     * and as the fallback after a failure.
     */
    private final static String LATAM_CHANNEL_REQUEST_EX = "channellistsEx";
    private final static String LATAM_CHANNEL_REQUEST_EX_EX = "channellistsExEx";
    /**
     * Model markers checked by getLatamFlag: the last two characters of the model number, or a
     * substring anywhere in it.
     */
    private final static String LATAM_77 = "77";
    private final static String LATAM_78 = "78";
    private static final CharSequence LATAM_LCREAT = "LCREATE0";

    private final AppDevice mDevice;
    private final DeviceFunctions.TvChannelListDbCallback mCb;
    private ChannelDbItem mReqId = null;
    private boolean mIsLatam = false;
    /**
     * Set after the first failed response and never reset, so each instance falls back only once.
     */
    private boolean isExExRequestFailed = false;

    /**
     * Constructor.
     *
     * @param device AppDevice
     * @param cb     TvChannelListDbCallback
     */
    public TvChannelListDbV1(AppDevice device, DeviceFunctions.TvChannelListDbCallback cb) {
        super(device);

        mDevice = device;
        mCb = cb;
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    /**
     * Get database tree structure of the TV Channels.
     *
     * @param reqId        ChannelDbItem  TV Channel list tree structure.
     * @param strSatCable  String
     */
    public void getAsync(ChannelDbItem reqId, String strSatCable) {
        // A null reqId fails with an AssertionError before any state changes.
        Assert.assertNotNull(LOG, reqId);
        mReqId = reqId;
        mIsLatam = getLatamFlag();
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        // The sat/cable string is handed to the request as its version unchanged.
        getRequest().setVersion(strSatCable);
        getRequest().setType(DownloadRequestInfo.RequestType.GET);

        if (mIsLatam) {
            setPathAndAddToQueue(LATAM_CHANNEL_REQUEST_EX_EX);
        } else {
            setPathAndAddToQueue(LATAM_CHANNEL_REQUEST_EX);
        }
    }

    /**
     * Check the TV model number.
     * Return True if it is a LATAM model number
     */
    private boolean getLatamFlag() {
        // Returns true when the model number ends in "77" or "78" or contains "LCREATE0".
        String model = mDevice.getDbDevice().getModelNumber();
        if (model.substring(model.length() - 2, (model.length())).equals(LATAM_77)
                || model.substring(model.length() - 2, (model.length())).equals(LATAM_78)
                || model.contains(LATAM_LCREAT)) {
            TLog.i("MODEL CHECK", " LATAM TV Model number " + model);
            return true;
        } else
            return false;
    }

    /**
     * {@inheritDoc}
     * Callback on the response
     */
    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {

            // 304 comes through as a success code, so it is checked before looking for a body.
            if (getResponse().getHttpCode() == 304) {
                TLog.i(LOG, "local TV database not modified");
                mCb.onChannelListDbNotChanged(mReqId);

            } else if (getResponse().getJson() != null) {
                List<ChannelItem> list = new ArrayList<ChannelItem>();
                Iterator<?> nodes;
                String itemNode;
                ChannelItem item;
                nodes = getResponse().getJson().keys();

                // Non-favourite lists yield AllChItem entries with a built id and name; favourite
                // lists yield FavChItem entries carrying only the preset.
                boolean bAllItem = !mReqId.isFavorite();
                String listName = null;

                // The id prefix is "L" for LATAM models. Otherwise it is "S" for the favsat and
                // allsat lists and "C" for the TV lists.
                if (mIsLatam) {
                    listName = "L";
                } else {
                    mIsLatam = false;
                    if ("favsat".equalsIgnoreCase(mReqId.getID()) || ID_ALL_SAT.equalsIgnoreCase(mReqId.getID())) {
                        listName = "S";
                    } else {
                        listName = "C";
                    }
                }

                while (nodes.hasNext()) {
                    try {
                        itemNode = nodes.next().toString();
                        JSONObject channel = getResponse().getJson().getJSONObject(itemNode);
                        String presetnum = channel.getString("preset");
                        item = null;

                        // Each JSON key becomes the item's fingerprint.
                        String fingerprint = itemNode;
                        String name = channel.getString("name");
                        if (bAllItem) {
                            String id = null;
                            if (mIsLatam) {
                                // A missing or non-integer "ptc" falls back to 0. Example: LATAM
                                // preset "5" with ptc 27 gives id "L5.27", and non-LATAM satellite
                                // preset "5" gives "S5".
                                int ptcnum = -1;
                                try {
                                    ptcnum = channel.getInt("ptc");
                                } catch (JSONException e) {
                                    ptcnum = 0;
                                }
                                id = listName + presetnum + "." + ptcnum;
                            } else {
                                id = listName + presetnum;
                            }
                            item = new AllChItem(id, presetnum, name);
                        } else {
                            item = new FavChItem(null, presetnum);
                        }
                        item.setFingerprint(fingerprint);
                        list.add(item);
                        TLog.d(LOG, "preset" + " :" + presetnum + "Fingerprint :" + fingerprint);
                    } catch (JSONException e) {
                        TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                    }
                }
                // v1 responses carry no list version, country or operator, so nulls are passed.
                mCb.onChannelListDbReceived(mReqId, list, null, null, null);
            } else {
                mCb.onChannelListDbError(mReqId, -1);
            }

        } else {
            // For non-LATAM devices this fallback repeats the same "channellistsEx" path once.
            if (!isExExRequestFailed) {
                setPathAndAddToQueue(LATAM_CHANNEL_REQUEST_EX);
                isExExRequestFailed = true;
            } else
                mCb.onChannelListDbError(mReqId, -1);
        }
    }

    private void setPathAndAddToQueue(String request) {
        // Example: id "favsat" with "channellistsEx" gives the path "/1/channellistsEx/3".
        switch (mReqId.getID()) {
            case ID_FAV_TV:
                setURLPath("/1/" + request + FAV_TV);
                break;
            case ID_ALL_TV:
                setURLPath("/1/" + request + ALL_TV);
                break;
            case ID_FAV_SAT:
                setURLPath("/1/" + request + FAV_SAT);
                break;
            case ID_ALL_SAT:
                setURLPath("/1/" + request + ALL_SAT);
                break;

        }
        addToRequestQueue();
    }
}
