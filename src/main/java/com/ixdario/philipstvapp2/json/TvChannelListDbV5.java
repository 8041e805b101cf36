/*
 * Downloads one channel list by id from "/<jsonVersion>/channeldb/tv/channelLists/<id>". It hands
 * an AllChItem list, plus the list version, install country and operator, to a
 * TvChannelListDbCallback. getAsync stores the requested item and version so that sendResponse can
 * repeat the same request on HTTP code -18, bounded by mRequireTimes. sendResponse reports 304 as
 * unchanged and aborts if the returned "id" differs from the requested one. Otherwise it builds
 * items from the "Channel" array, whose key is matched case-insensitively.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.dataclass.AllChItem;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
import com.ixdario.philipstvapp2.dataclass.ChannelItem;
import com.ixdario.philipstvapp2.dataclass.DbDevice;
import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Download the TV Channel list database for v5 devices.
 */
public class TvChannelListDbV5 extends JsonBaseCodec {
    private final static String LOG = TvChannelListDbV5.class.getSimpleName();

    private final DeviceFunctions.TvChannelListDbCallback mCb;
    private int mRequireTimes = 0;
    private ChannelDbItem mReqId = null;
    /**
     * Kept so a timeout retry can pass the same version to getAsync.
     */
    String mVersion = null;

    /**
     * Constructor.
     *
     * @param device AppDevice
     * @param cb     TvChannelListDbCallback
     */
    public TvChannelListDbV5(AppDevice device, DeviceFunctions.TvChannelListDbCallback cb) {
        super(device);
        mCb = cb;
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
        mRequireTimes = 0;
    }

    /**
     * Get database tree structure of the TV Channels.
     *
     * @param reqId           ChannelDbItem
     * @param requestItemVersion String
     */
    public void getAsync(ChannelDbItem reqId, String requestItemVersion) {
        TLog.i(LOG, "getAsync()==> ---GET-ID: " + reqId);
        TLog.i(LOG, "getAsync()==> --version: " + requestItemVersion);
        Assert.assertNotNull(LOG, reqId);
        mReqId = reqId;
        mVersion = requestItemVersion;

        getRequest().setType(DownloadRequestInfo.RequestType.GET);

        // Example: JSON version 5 and id "allsat" give "/5/channeldb/tv/channelLists/allsat".
        int version = getDevice().getDbDevice().getJsonVersion();

        setURLPath("/" + version + "/channeldb/tv/channelLists/" + reqId.getID());
        TLog.d(LOG, "getAsync()==> GET -- /" + version + "/channeldb/tv/channelLists/" + reqId.getID());
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        getRequest().setVersion(requestItemVersion);

        addToRequestQueue();
        // Counted after queueing, as in the v6 database request: the first call leaves it at 1.
        mRequireTimes++;
    }

    /**
     * {@inheritDoc}
     * Callback on the response
     */
    @Override
    protected void sendResponse() {
        TLog.i(LOG, "sendResponse()==> -----BIsSuccess: " + getResponse().isBIsSuccess());
        TLog.i(LOG, "sendResponse()==> -----------Code: " + getResponse().getHttpCode());

        if (getResponse().isBIsSuccess()) {

            if (getResponse().getHttpCode() == 304) {
                TLog.i(LOG, "local TV database not modified");
                mCb.onChannelListDbNotChanged(mReqId);

            } else if (getResponse().getJson() != null) {
                TLog.d(LOG, getResponse().getJson().toString());

                List<ChannelItem> list = new ArrayList<ChannelItem>();
                Iterator<?> nodes;
                String itemNode;
                nodes = getResponse().getJson().keys();
                String version = null;
                String installCountry = null;
                String installOperator = null;
                // Keys may arrive in any order. An id mismatch returns at once, even if channels
                // were already parsed, and no list is delivered.
                while (nodes.hasNext()) {
                    try {
                        itemNode = String.valueOf(nodes.next());
                        if (itemNode.equals("version")) {
                            version = getResponse().getJson().getString(itemNode);
                            TLog.i(LOG, "version: " + version);
                        } else if (itemNode.equals("id")) {
                            String id = getResponse().getJson().getString(itemNode);
                            TLog.i(LOG, "id: " + id + ",reqID:" + mReqId.getID());
                            // The comparison is case-sensitive, unlike the "Channel" key match.
                            if (!id.equals(mReqId.getID())) {
                                TLog.e(LOG, "List ID different from requested ID");
                                mCb.onChannelListDbError(mReqId, -1);
                                return;
                            }
                        } else if (itemNode.equalsIgnoreCase("Channel")) {
                            JSONArray channelList = getResponse().getJson().getJSONArray(itemNode);
                            TLog.i(LOG, "Channel Size: " + channelList.length());
                            for (int i = 0; i < channelList.length(); i++) {
                                JSONObject channelItem = channelList.getJSONObject(i);
                                String preset = null;
                                DbDevice dbDevice = getDbDevice();
                                // The preset is read as a string or as an int depending on the
                                // device feature flag; e.g. int 12 becomes "12". Without a
                                // DbDevice or its features, the preset stays null.
                                if(dbDevice != null && dbDevice.getDeviceFeatures() != null) {
                                    if (dbDevice.getDeviceFeatures().isPresetFieldString()) {
                                        preset = channelItem.getString("preset");
                                    } else {
                                        preset = String.valueOf(channelItem.getInt("preset"));
                                    }
                                }
                                AllChItem item = null;
                                // Channels without "logoVersion" get "0".
                                String logoVersion = "0";
                                if (channelItem.has("logoVersion")) {
                                    logoVersion = channelItem.getString("logoVersion");
                                }

                                String name = "";
                                // A missing name is only logged, and the item is still created
                                // with an empty name.
                                try {
                                    name = channelItem.getString("name");
                                } catch (JSONException e) {
                                    TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                                }

                                // "ccid" is required: if getInt throws here, control jumps to the
                                // outer catch and the rest of the array is skipped.
                                TLog.i(LOG, "Channel Item: " + String.valueOf(channelItem.getInt("ccid")) + " " + name);
                                item = new AllChItem(String.valueOf(channelItem.getInt("ccid")),
                                        preset, name, logoVersion, channelItem.optString("serviceType"), channelItem.optString("type"));
                                list.add(item);
                            }
                        } else if (itemNode.equals("installCountry")) {
                            installCountry = getResponse().getJson().getString(itemNode);
                            TLog.i(LOG, "Country: " + installCountry);
                        } else if (itemNode.equals("operator")) {
                            installOperator = getResponse().getJson().getString(itemNode);
                            TLog.i(LOG, "operator: " + installOperator);
                        }
                    } catch (JSONException e) {
                        TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                    } catch (NumberFormatException e) {
                        TLog.w(LOG, "NumberFormatException:" + e.getMessage());
                    }
                }
                TLog.d(LOG, "sendResponse()==> onChannelListDbReceived Count " + list.size());
                // version, installCountry and installOperator are null when their keys were
                // absent.
                mCb.onChannelListDbReceived(mReqId, list, version, installCountry, installOperator);
            } else {
                TLog.e(LOG, "sendResponse()==> Json is NULL");
                mCb.onChannelListDbError(mReqId, -1);
            }
        } else {
            // The error callback fires only when no retry is queued.

            // Retry on timeout, at most a few times
            if (getResponse().getHttpCode() == -18 && mRequireTimes <= 3) {
                TLog.w(LOG, "sendResponse()==> try again, getAsync()");
                getAsync(mReqId, mVersion);
            } else {
                mCb.onChannelListDbError(mReqId, -1);
            }
        }
    }
}
