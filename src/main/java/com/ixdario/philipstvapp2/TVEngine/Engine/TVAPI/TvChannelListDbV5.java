/*
 * Fetches the channels of one list from the versioned channeldb/tv/channelLists/<id> endpoint and
 * delivers them with the list's version, install country and operator. getAsync records the list
 * and version, builds the path and queues a GET. sendResponse then reports not changed on 304,
 * parses the JSON into AllChItem entries, retries the same request on code -18, or reports error
 * -1. mRequireTimes, mReqId and mVersion are shared between the two methods, so a retry resends
 * the same request.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.AllChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

public class TvChannelListDbV5 extends JsonBaseCodec {

    private final static String LOG = "TvChannelListDbV5";
    private final DeviceFunctions.TvChannelListDbCallback mCb;

    /**
     * Only the constructor zeroes it, so every request queued on this instance counts toward the
     * retry limit.
     */
    private int mRequireTimes = 0;

    private ChannelDbItem mReqId = null;
    /**
     * Kept so that a retry can resend the caller's version.
     */
    String mVersion = null;

    public TvChannelListDbV5(AppDevice appDevice,
                             DeviceFunctions.TvChannelListDbCallback callback) {
        super(appDevice);
        mCb = callback;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
        mRequireTimes = 0;

    }

    public void getAsync(final ChannelDbItem itemToGet, final String version) {

        TLog.i(LOG, "getAsync()==> ---GET-ID: " + itemToGet);
        TLog.i(LOG, "getAsync()==> --version: " + version);
        Assert.assertNotNull(LOG, itemToGet);

        mReqId = itemToGet;
        mVersion = version;
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        final int jsonVersion = getDevice().getDbDevice().getJsonVersion();
        // Example: JSON version 6 and list id allsat give /6/channeldb/tv/channelLists/allsat.
        setURLPath("/" + jsonVersion + "/channeldb/tv/channelLists/" + itemToGet.getID());

        TLog.d(LOG, "getAsync()==> GET -- /" + jsonVersion + "/channeldb/tv/channelLists/" + itemToGet.getID());
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        // The caller's version goes with the request; a 304 reply is reported as not changed in
        // sendResponse.
        getRequest().setVersion(version);
        addToRequestQueue();
        mRequireTimes++;

    }

    @Override
    protected void sendResponse() {
        TLog.i(LOG, "sendResponse()==> -----BIsSuccess: " + getResponse().isBIsSuccess());
        TLog.i(LOG, "sendResponse()==> -----------Code: " + getResponse().getHttpCode());

        if (getResponse().isBIsSuccess()) {
            if (getResponse().getHttpCode() == 304) {
                TLog.i(LOG, "local TV database not modified");
                mCb.onChannelListDbNotChanged(mReqId);
            } else {

                if (getResponse().getJson() != null) {
                    TLog.d(LOG, getResponse().getJson().toString());

                    final List<ChannelItem> channelList = new ArrayList<ChannelItem>();
                    final Iterator<?> i = getResponse().getJson().keys();
                    String version = null;
                    String country = null;
                    String operator = null;

                    while (i.hasNext()) {
                        try {
                            String key = i.next().toString();

                            // Keys are handled in whatever order the JSON object yields them.
                            // Version, country and operator stay null when absent, and an id
                            // mismatch found after Channel still discards the channels already
                            // parsed.
                            if ((key.equals("version"))) {
                                version = getResponse().getJson().getString(key);
                                TLog.i(LOG, "version: " + version);
                            } else if ((key.equals("id"))) {
                                String id = getResponse().getJson().getString(key);
                                TLog.i(LOG, "id: " + id + ",reqID:" + mReqId.getID());
                                // The comparison is case-sensitive; on a mismatch no received
                                // callback follows.
                                if (!id.equals(mReqId.getID())) {
                                    TLog.e(LOG, "List ID different from requested ID");
                                    mCb.onChannelListDbError(mReqId, -1);
                                    return;
                                }
                            }
                            else if ((key.equalsIgnoreCase("Channel"))) {
                                JSONArray jsonarray = getResponse().getJson().getJSONArray(key);

                                TLog.i(LOG, "Channel Size: " + jsonarray.length());
                                for (int z = 0; z < jsonarray.length(); z++) {
                                    JSONObject ccObject = jsonarray.getJSONObject(z);
                                    DbDevice dbDevice = getDbDevice();
                                    String prestId = null;

                                    // If the device record or its features are unavailable, the
                                    // preset stays null instead of failing the entry.
                                    if (dbDevice != null && dbDevice.getDeviceFeatures() != null) {
                                        if (dbDevice.getDeviceFeatures().isPresetFieldString()) {
                                            prestId = ccObject.getString("preset");
                                        } else {
                                            prestId = String.valueOf(ccObject.getInt("preset"));
                                        }
                                    }

                                    // Channels without logoVersion get "0".
                                    String logo = "0";

                                    if (ccObject.has("logoVersion")) {
                                        logo = ccObject.getString("logoVersion");
                                    }
                                    String channelName = "";
                                    try {
                                        channelName = ccObject.getString("name");
                                        // Turns a backslash followed by a slash into a plain
                                        // slash, so A\/B becomes A/B.
                                        channelName = channelName.replace("\\/","/");
                                    } catch (JSONException je) {
                                        TLog.w(LOG, "Error parsing JSON: " + je.getMessage());
                                    }
                                    TLog.i(LOG, "Channel Item: " + String.valueOf(ccObject.getInt("ccid")) + " " + channelName);
                                    // ccid must be an integer. If it is missing, the JSONException
                                    // leaves the loop: the rest of this Channel array is skipped,
                                    // while channels already added are kept and other keys still
                                    // parse. serviceType and type become empty strings when
                                    // missing.
                                    AllChItem item = new AllChItem(String.valueOf(ccObject.getInt("ccid")), prestId, channelName,
                                            logo, ccObject.optString("serviceType"), ccObject.optString("type"));
                                    channelList.add(item);
                                }

                            } else if (key.equals("installCountry")) {
                                country = getResponse().getJson().getString(key);
                                TLog.i(LOG, "Country: " + country);

                            } else if (key.equals("operator")) {
                                operator = getResponse().getJson().getString(key);
                                TLog.i(LOG, "operator: " + operator);

                            }

                        } catch (JSONException je) {
                            // A parse error ends only the current key; later keys are still read.
                            TLog.w(LOG, "Error parsing JSON: " + je.getMessage());
                        } catch (NumberFormatException nfe) {
                            TLog.w(LOG, "NumberFormatException:" + nfe.getMessage());
                        }
                    }

                    TLog.d(LOG, "sendResponse()==> onChannelListDbReceived Count " + channelList.size());
                    mCb.onChannelListDbReceived(mReqId, channelList, version, country, operator);
                } else {
                    // A successful response without JSON is reported as an error.
                    TLog.e(LOG, "sendResponse()==> Json is NULL");
                    mCb.onChannelListDbError(mReqId, -1);
                }

            }

        } else {
            // Code -18 retries while the count is at most 3, giving up to 3 retries. Otherwise
            // the error is reported.
            if (getResponse().getHttpCode() == -18 && mRequireTimes <= 3) {
                TLog.w(LOG, "sendResponse()==> try again, getAsync()");
                // Reuses mReqId and mVersion, so the retry targets the same list with the same
                // version.
                getAsync(mReqId, mVersion);
            } else {
                mCb.onChannelListDbError(mReqId, -1);
            }
        }
    }

}
