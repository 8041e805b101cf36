/*
 * Fetches the channel database from "/<json version>/channeldb/tv" and reports it through the
 * callback given at construction as ChannelDbItem entries. getAsync queues a GET with no body.
 * sendResponse reports error -1 for a failed request, a missing body or a parse failure, and
 * otherwise passes the parsed list on. parseChannelDbResponse reads two top-level arrays:
 * "channelLists" for full lists and "favoriteLists" for favorites. It takes display titles from
 * string resources through the context returned by PTASdk.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve channel list
 *
 */
public class TvChannelDbV5 extends JsonBaseCodec {

    private static final String LOG = TvChannelDbV5.class.getSimpleName();
    private final DeviceFunctions.TvChannelDbCallback mChannelDatabaseCB;

    /**
     * Ids are compared without regard to case. ALL_TV is used only as the parent named by favorite
     * lists that are not "favsat".
     */
    private static final String ALL_CAB = "allcab";
    private static final String ALL_SAT = "allsat";
    private static final String ALL_TV = "alltv";
    private static final String FAV_SAT = "favsat";

    public TvChannelDbV5(AppDevice dev, final DeviceFunctions.TvChannelDbCallback callback) {
        super(dev);
        // The path embeds the device's JSON API version, so a version of 6 gives
        // "/6/channeldb/tv". A null callback throws only after this path has been set.
        setURLPath("/" + dev.getDbDevice().getJsonVersion() + "/channeldb/tv");
        mChannelDatabaseCB = callback;
        if (callback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            if (getResponse().getJson() != null) {
                ArrayList<ChannelDbItem> channels = new ArrayList<>();
                if (parseChannelDbResponse(getResponse().getJson(), channels) < 0) {
                    mChannelDatabaseCB.onTvChannelDbError(-1);
                } else {
                    mChannelDatabaseCB.onTvChannelDbReceived(channels);

                }
            } else {
                mChannelDatabaseCB.onTvChannelDbError(-1);
            }
        } else {
            TLog.w(LOG, "Response from TV: " + getResponse().getHttpCode());
            mChannelDatabaseCB.onTvChannelDbError(-1);
        }
    }

    /**
     * json must not be null here, and sendResponse checks that before calling. Returns 0, or -1 at
     * the first JSONException; items added before the failure stay in the list.
     */
    public static int parseChannelDbResponse(final JSONObject json, List<ChannelDbItem> channels) {
        Iterator<?> jt = json.keys();
        String key;
        JSONArray element;
        while (jt.hasNext()) {
            try {
                key = jt.next().toString();
                // Keys other than these two arrays are skipped. The order in which the two arrays
                // are read follows the object's key iterator.
                if (key.equals("channelLists")) {
                    element = json.getJSONArray(key);

                    for (int i = 0; i < element.length(); ++i) {
                        JSONObject tvObject = element.getJSONObject(i);
                        // Each entry needs both "id" and "version", and a missing one aborts the
                        // whole parse with -1.
                        String id = tvObject.getString("id");
                        String version = tvObject.getString("version");

                        ChannelDbItem channelDbObj;
                        // Full lists never have a parent and keep the version string the TV
                        // reports, unlike the timestamp versions that TvChannelDbV1 creates.
                        channelDbObj = new ChannelDbItem(id, version, false, null);
                            // Any id other than "allsat" or "allcab" is shown as a TV list with
                            // the generic channel list title; for example, "alltv" lands in the
                            // last branch.
                            if (id.equalsIgnoreCase(ALL_SAT)) {
                            channelDbObj.setDisplayName(PTASdk.getPTAContext().getString(R.string.pta_channel_filter_satellite_channels));
                            channelDbObj.setListType("Satellite");
                            channelDbObj.setMedium("Satellite");

                        } else if (id.equalsIgnoreCase(ALL_CAB)) {
                            channelDbObj.setDisplayName(PTASdk.getPTAContext().getString(R.string.pta_channel_filter_cable_channels));
                            channelDbObj.setListType("TV");
                            channelDbObj.setMedium("TV");

                        } else {
                            channelDbObj.setDisplayName(PTASdk.getPTAContext().getString(R.string.pta_channel_list_title));
                            channelDbObj.setListType("TV");
                            channelDbObj.setMedium("TV");
                        }

                        channels.add(channelDbObj);

                        TLog.i(LOG, "ID: " + id + ", version " + version);
                    }
                } else if (key.equals("favoriteLists")) {
                    element = json.getJSONArray(key);
                    for (int i = 0; i < element.length(); ++i) {
                        JSONObject tvObject = element.getJSONObject(i);
                        String id = tvObject.getString("id");
                        String version = tvObject.getString("version");

                        ChannelDbItem channelDbObj;
                        // A favorite list points to "allsat" only when its own id is "favsat", in
                        // any case. Every other favorite id is attached to "alltv" and titled as
                        // TV favorites.
                        if (id.equalsIgnoreCase(FAV_SAT)) {
                            channelDbObj = new ChannelDbItem(id, version, true, ALL_SAT);
                            channelDbObj.setDisplayName(PTASdk.getPTAContext().getString(R.string.pta_channel_filter_satellite_favorites));
                            channelDbObj.setListType("Satellite");
                            channelDbObj.setMedium("Satellite");

                        } else {
                            channelDbObj = new ChannelDbItem(id, version, true, ALL_TV);
                            channelDbObj.setDisplayName(PTASdk.getPTAContext().getString(R.string.pta_channel_filter_tv_favorites));
                            channelDbObj.setListType("TV");
                            channelDbObj.setMedium("TV");
                        }

                        TLog.i(LOG, "ID: " + id + ", version " + version);

                        channels.add(channelDbObj);
                    }
                }
            } catch(JSONException e) {
                TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                return -1;
            }
        }
        return 0;
    }
}
