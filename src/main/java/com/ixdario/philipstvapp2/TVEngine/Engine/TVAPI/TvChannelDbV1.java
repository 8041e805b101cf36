/*
 * Fetches channel lists from the fixed "/1/channellistsEx" path and turns them into ChannelDbItem
 * entries for the callback. getAsync queues a GET with no body. sendResponse reports error -1 for
 * a failed request, a missing body or a parse failure, and otherwise passes the parsed list on.
 * parseChannelDbResponse is static, so it can be run on any JSONObject of this shape. It takes
 * display names from string resources through the context returned by PTASdk.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve channel list
 *
 */
public class TvChannelDbV1 extends JsonBaseCodec {

    private static final String LOG = TvChannelDbV1.class.getSimpleName();
    private final DeviceFunctions.TvChannelDbCallback mChannelDatabaseCB;
    /**
     * These four ids are matched against each entry's "NetTVid", and each one selects one list
     * kind below.
     */
    private static final String FAV_TV = "AC1";
    private static final String ALL_TV = "AC0";
    private static final String FAV_SAT = "AS1";
    private static final String ALL_SAT = "AS0";

    /**
     * A null callback is rejected with IllegalArgumentException, after the base constructor and
     * the path have already been set.
     */
    public TvChannelDbV1(AppDevice dev, final DeviceFunctions.TvChannelDbCallback callback) {
        super(dev);
        setURLPath("/1/channellistsEx");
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
     * Returns 0 on success, and -1 for a null object or at the first JSONException. On failure the
     * list may already hold entries parsed before the bad one; sendResponse then reports an error
     * instead of delivering them.
     */
    public static int parseChannelDbResponse(final JSONObject json, List<ChannelDbItem> channels) {
        if (json != null) {
            Iterator<?> jt = json.keys();
            String key;
            ChannelDbItem channelDbObj = null;
            while (jt.hasNext()) {
                try {
                    key = jt.next().toString();
                    // Each top-level key maps to an object that must carry "name", "source" and
                    // "NetTVid". If any of these is missing, the whole parse ends with -1.
                    JSONObject element = json.getJSONObject(key);
                    String tvName = element.getString("name");
                    String source = element.getString("source");
                    String tvId = element.getString("NetTVid");

                    TLog.d(LOG, " Name :" + tvName + ", source:" + source + " Net TV id:" + tvId + " FingerPrint :" + key);


                    int titleResId = 0;
                    String listType = null;
                    String medium = null;
                    // Each item's version is the current time in milliseconds written as a string,
                    // so every parse produces new version values.
                    if (tvId.equals(ALL_TV)) {
                        listType = "TV";
                        medium = listType;
                        titleResId = R.string.pta_channel_list_title;

                        channelDbObj = new ChannelDbItem("alltv", String.valueOf(System.currentTimeMillis()), false, null);

                    } else if (tvId.equals(FAV_TV)) {
                        listType = "TV";
                        medium = listType;
                        titleResId = R.string.pta_channel_filter_tv_favorites;

                        // Favorite lists pass true and name their full list ("alltv" here) as the
                        // last argument.
                        channelDbObj = new ChannelDbItem("favtv", String.valueOf(System.currentTimeMillis()), true, "alltv");

                    } else if (tvId.equals(ALL_SAT)) {
                        listType = "Satellite";
                        medium = listType;
                        titleResId = R.string.pta_channel_filter_satellite_channels;
                        channelDbObj = new ChannelDbItem("allsat", String.valueOf(System.currentTimeMillis()), false, null);

                    } else if (tvId.equals(FAV_SAT)) {
                        listType = "Satellite";
                        medium = listType;

                        titleResId = R.string.pta_channel_filter_satellite_favorites;

                        channelDbObj = new ChannelDbItem("favsat", String.valueOf(System.currentTimeMillis()), true, "allsat");

                    } else {
                        // Unknown list id: nothing to show for it
                        TLog.w(LOG, "Unknown Net TV id: " + tvId);
                        continue;
                    }
                    // titleResId is always set by the time this line runs, because an unknown id
                    // leaves the loop iteration through continue above.
                    channelDbObj.setDisplayName(PTASdk.getPTAContext().getString(titleResId));
                    channelDbObj.setListType(listType);
                    channelDbObj.setMedium(medium);

                    channels.add(channelDbObj);
                } catch (JSONException e) {
                    TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                    return -1;
                }
            }
            return 0;
        } else {
            return -1;
        }
    }
}
