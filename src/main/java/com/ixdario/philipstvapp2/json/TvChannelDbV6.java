/*
 * Fetches the TV channel database index from "/<jsonVersion>/channeldb/tv" and turns it into a
 * flat list of ChannelDbItem for a TvChannelDbCallback. getAsync queues a GET on the shared
 * request object and counts attempts in mRequireTimes. sendResponse handles the reply in one of
 * three ways: it parses the body with parseChannelDbResponse and reports the list, it reports
 * error -1, or, on HTTP code -18, it calls getAsync again. The parser keeps the active
 * "channelLists" entries as top-level items. It appends a "favoriteLists" entry after them only
 * when that entry's parentId matches one of those items.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.dataclass.ChannelDbItem;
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

/**
 * Get the channel database tree structure for v6 devices.
 */
public class TvChannelDbV6 extends JsonBaseCodec {
    private final static String LOG = TvChannelDbV6.class.getSimpleName();

    /**
     * Key of the optional display name in each list entry; when it is missing, a fallback name is
     * picked from the entry's id.
     */
    private static final String NAME = "name";
    /**
     * The ids below are compared case-insensitively to choose fallback names, and ALL_ANALOG is
     * also passed into ChannelDbItem for the analog list.
     */
    private static final String ALL_SAT = "allsat";
    private static final String ALL_TER = "allter";
    private static final String ALL_CAB = "allcab";
    private static final String ALL_ANALOG = "allanalog";

    private final DeviceFunctions.TvChannelDbCallback mChannelDatabaseCB;
    /**
     * Shared by getAsync and sendResponse: it counts issued requests so timeout retries stay
     * bounded.
     */
    private int mRequireTimes = 0;

    /**
     * Constructor.
     *
     * @param device                 Device
     * @param channelDatabaseCB Callback for the TV Channel db query
     */
    public TvChannelDbV6(final AppDevice device, final DeviceFunctions.TvChannelDbCallback channelDatabaseCB) {
        super(device);

        TLog.v(LOG, "new TvChannelDbV6");
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/channeldb/tv");
        mChannelDatabaseCB = channelDatabaseCB;
        // A null callback is rejected because sendResponse calls it on every outcome without a
        // null check.
        if (channelDatabaseCB == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
        mRequireTimes = 0;
    }


    /**
     * Every call reuses the same request object, resetting it to a GET with no body and a required
     * response, so a retry sends exactly the first request again.
     */
    public void getAsync() {
        TLog.v(LOG, "getAsync()==> GET...");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
        // The counter is bumped after queueing, so the first call leaves it at 1.
        mRequireTimes++;
    }

    /** {@inheritDoc} */
    protected void sendResponse() {
        TLog.v(LOG, "sendResponse()==> -----isSuccess: " + getResponse().isBIsSuccess());
        TLog.v(LOG, "                  ------HttpCode: " + getResponse().getHttpCode());

        // The JSON is only logged here; the branches below read it again from the response.
        JSONObject json = getResponse().getJson();
        if (json == null) {
            TLog.w(LOG, "                  ------Json is Empty");
        } else {
            TLog.v(LOG, json.toString());
        }

        if (getResponse().isBIsSuccess()) {
            if (getResponse().getJson() != null) {
                ArrayList<ChannelDbItem> chDbList = new ArrayList<ChannelDbItem>();
                // A fresh list is filled only when parsing completes, so after a -1 result nothing
                // partial is reported.
                if (parseChannelDbResponse(getResponse().getJson(), chDbList) < 0) {
                    mChannelDatabaseCB.onTvChannelDbError(-1);
                } else {
                    mChannelDatabaseCB.onTvChannelDbReceived(chDbList);
                }
            } else {
                // A successful response without JSON is reported as error -1.
                TLog.w(LOG, "sendResponse()==> Json is NULL");
                mChannelDatabaseCB.onTvChannelDbError(-1);
            }
        } else {
            TLog.e(LOG, "sendResponse()==> onTvChannelDbError");
            // The error callback fires only when no retry is queued.

            // Retry on timeout, at most a few times
            if (getResponse().getHttpCode() == -18
                    && mRequireTimes <= 3) {
                TLog.w(LOG, "sendResponse()==> try again, getAsync()");
                getAsync();
            } else {
                mChannelDatabaseCB.onTvChannelDbError(-1);
            }
        }
    }

    /**
     * Parse the channel databse response from JSON format.
     *
     * @param json
     *            JSON object with response
     * @param items
     *            clear list where to put the channel information
     * @return 0 if the parsing went successfully, -1 if something went wrong
     *         during parsing.
     */
    public static int parseChannelDbResponse(JSONObject json, List<ChannelDbItem> items) {
        // Only the "channelLists" and "favoriteLists" keys are read, and any other top-level key
        // is ignored. Parents and favourites are collected separately so that the order of keys in
        // the JSON object does not matter.
        Iterator<?> nodes = json.keys();
        String name;
        List<ChannelDbItem> parentChannels = new ArrayList<ChannelDbItem>();
        List<ChannelDbItem> regularChannels = new ArrayList<ChannelDbItem>();

        while (nodes.hasNext()) {
            try {
                String itemNode = nodes.next().toString();
                if (itemNode.equals("channelLists")) {
                    TLog.d(LOG, "parseChannelDbResponse()==> channelLists");

                    JSONArray array = json.getJSONArray(itemNode);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject db = array.getJSONObject(i);
                        // id, version, active, listType and medium are required: a missing one
                        // throws JSONException and the whole parse returns -1. The optBoolean
                        // fields default to false.
                        String id = db.getString("id");
                        String version = db.getString("version");
                        boolean activeNode = db.getBoolean("active");
                        String listType = db.getString("listType");
                        String medium = db.getString("medium");
                        boolean virtualNode = db.optBoolean("virtual", false);
                        boolean modifiableNode = db.optBoolean("modifiable", false);
                        // Name fallback: an entry with id "AllSat" and no name gets the satellite
                        // string, "allanalog" gets the analog string, and any other id (including
                        // allter and allcab) gets the generic channel list title.
                        if (db.has(NAME)) {
                            name = db.getString(NAME);
                        } else if (id.equalsIgnoreCase(ALL_SAT)) {
                            name = SingletonProxy.getAppContext().getString(R.string.channel_filter_satellite_channels);
                        } else if (id.equalsIgnoreCase(ALL_ANALOG)) {
                            name = SingletonProxy.getAppContext().getString(R.string.analog_Channels);
                        } else {
                            name = SingletonProxy.getAppContext().getString(R.string.channel_list_title);
                        }
                        // Inactive lists are logged and dropped, so favourite lists pointing at
                        // them also find no parent and are dropped at the end.
                        if (activeNode) {
                            ChannelDbItem channel;
                            // Only the analog list passes ALL_ANALOG as the fourth argument; every
                            // other parent passes null. The third argument false marks it as a
                            // parent, unlike favourites.
                            if (id.equalsIgnoreCase(ALL_ANALOG)) {
                                channel = new ChannelDbItem(id, version, false, ALL_ANALOG);
                            } else {
                                channel = new ChannelDbItem(id, version, false, null);
                            }
                            channel.setDisplayName(name);
                            channel.setListType(listType);
                            channel.setMedium(medium);
                            channel.setIsVirtual(virtualNode);
                            channel.setIsEditable(modifiableNode);
                            parentChannels.add(channel);
                            TLog.i(LOG, "parseChannelDbResponse()==> ID: " + id + ", version "
                                    + version + ", Name: " + name);
                            TLog.i(LOG, "parseChannelDbResponse()==> modifiable: " + modifiableNode);
                        } else {
                            TLog.w(LOG, "Ignoring inactive allitem ID: " + id + ", version "
                                    + version);
                        }
                    }
                } else if (itemNode.equals("favoriteLists")) {
                    TLog.d(LOG, "parseChannelDbResponse()==> favoriteLists");

                    JSONArray array = json.getJSONArray(itemNode);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject db = array.getJSONObject(i);
                        String id = db.getString("id");
                        String version = db.getString("version");
                        // parentId is optional; org.json's optString yields "" when the key is
                        // absent.
                        String parentId = db.optString("parentId");
                        String medium = db.getString("medium");
                        boolean virtualNode = db.optBoolean("virtual", false);
                        boolean modifiableNode = db.optBoolean("modifiable", false);
                        if (db.has(NAME)) {
                            name = db.getString(NAME);
                        } else if (id.equalsIgnoreCase(ALL_SAT)) {
                            name = SingletonProxy.getAppContext().getString(R.string.channel_filter_satellite_channels);
                        } else if (id.equalsIgnoreCase(ALL_TER)) {
                            name = SingletonProxy.getAppContext().getString(R.string.channel_list_title);
                        } else if (id.equalsIgnoreCase(ALL_CAB)) {
                            name = SingletonProxy.getAppContext().getString(R.string.channel_filter_cable_channels);
                        } else {
                            // A favourite without a name and without a recognised id is shown
                            // under its raw id.
                            name = id;
                        }
                        // true as the third argument, with parentId as the fourth, links this
                        // favourite to its channel list for the matching step below.
                        ChannelDbItem channel = new ChannelDbItem(id, version, true, parentId);
                        channel.setDisplayName(name);
                        channel.setMedium(medium);
                        channel.setIsVirtual(virtualNode);
                        channel.setIsEditable(modifiableNode);
                        regularChannels.add(channel);
                        TLog.i(LOG, "ID: " + id + ", version " + version + ", Name: " + name);
                        TLog.i(LOG, "parseChannelDbResponse()==> modifiable: " + modifiableNode);
                    }
                }
            } catch (JSONException e) {
                // The first malformed entry stops parsing entirely; items stays untouched because
                // it is only written after the loop.
                TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                return -1;
            }
        }

        // Parents come first in response order, then favourites in their own order. The break adds
        // a favourite at most once even if several parents share an id. Example: parents [allsat,
        // allter] and favourites [f1 with parent "AllTer", f2 with parent "x"] give [allsat,
        // allter, f1].
        items.addAll(parentChannels);
        for (ChannelDbItem regularChannel : regularChannels) {
            for (ChannelDbItem parentChannel : parentChannels) {
                if (regularChannel.getParentID().equalsIgnoreCase(parentChannel.getID())) {
                    items.add(regularChannel); // Revisit: no positioned underneath parentChannel items
                    break;
                }
            }
        }
        return 0;
    }
}
