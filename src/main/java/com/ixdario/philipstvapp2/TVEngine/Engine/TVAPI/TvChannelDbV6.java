/*
 * Fetches the TV's channel database and turns it into a flat list of channel list and favourite
 * list descriptors for a callback. The constructor points the request at the versioned
 * channeldb/tv path, and getAsync queues a GET. sendResponse handles the reply: it parses the JSON
 * through parseChannelDbResponse and reports the list, re-queues the request, or reports error -1.
 * mRequireTimes is shared by getAsync and sendResponse to bound retries. parseChannelDbResponse is
 * static and touches no instance state, so it can parse a channel database JSON from any source.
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

public class TvChannelDbV6 extends JsonBaseCodec {

    private final static String LOG = "TvChannelDbV6";

    /**
     * Must be non-null; the constructor throws IllegalArgumentException otherwise, after the URL
     * path has already been set.
     */
    private final DeviceFunctions.TvChannelDbCallback mChannelDatabaseCB;

    private static final String ALL_SAT = "allsat";
    private static final String ALL_TER = "allter";
    private static final String ALL_CAB = "allcab";
    private static final String ALL_ANALOG = "allanalog";

    private static final String NAME = "name";

    /**
     * Counts requests queued by getAsync, retries included. Only the constructor zeroes it, so the
     * count keeps growing across every fetch made on this instance.
     */
    private int mRequireTimes = 0;

    public TvChannelDbV6(AppDevice appDevice,
                         DeviceFunctions.TvChannelDbCallback callback) {
        super(appDevice);
        TLog.v(LOG, "new TvChannelDbV6");
        // Example: a device reporting JSON version 6 gives the path /6/channeldb/tv.
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/channeldb/tv");
        mChannelDatabaseCB = callback;
        if (mChannelDatabaseCB == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
        mRequireTimes = 0;

    }

    public void getAsync() {
        TLog.v(LOG, "getAsync()==> GET...");
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
        // Raised once per queued request, so a retry started from sendResponse is counted too.
        mRequireTimes++;
    }

    @Override
    protected void sendResponse() {
        TLog.v(LOG, "sendResponse()==> -----isSuccess: " + getResponse().isBIsSuccess());
        TLog.v(LOG, "                  ------HttpCode: " + getResponse().getHttpCode());
        // The JSON is only logged here; the branches below read it again from the response.
        final JSONObject json = getResponse().getJson();
        if (null == json) {
            TLog.w(LOG, "                  ------Json is Empty");
        } else {
            TLog.v(LOG, json.toString());
        }
        if (getResponse().isBIsSuccess()) {
            // A successful response without JSON is reported as error -1.
            if (getResponse().getJson() != null) {
                final List<ChannelDbItem> channelList = new ArrayList<ChannelDbItem>();
                // The parser fills channelList only when it succeeds, so on -1 nothing partial is
                // left in it.
                if (parseChannelDbResponse(getResponse().getJson(), channelList) < 0) {
                    mChannelDatabaseCB.onTvChannelDbError(-1);
                } else {
                    mChannelDatabaseCB.onTvChannelDbReceived(channelList);
                }

            } else {
                TLog.w(LOG, "sendResponse()==> Json is NULL");
                mChannelDatabaseCB.onTvChannelDbError(-1);
            }
        } else {
            TLog.e(LOG, "sendResponse()==> onTvChannelDbError");
            // The error is reported only when no retry follows, so the callback sees one result per
            // fetch.
            // The first call sets the count to 1 and retries run while it is at most 3, so code
            // -18 allows 3 retries and 4 requests in all.
            if (getResponse().getHttpCode() == -18 && mRequireTimes <= 3) {
                TLog.w(LOG, "sendResponse()==> try again, getAsync()");
                getAsync();
            } else {
                mChannelDatabaseCB.onTvChannelDbError(-1);
            }
        }
    }

    /**
     * Reads the top-level keys channelLists and favoriteLists and ignores any others. It appends
     * to itemList all active channel lists in array order, then each favourite list whose parentId
     * matches, ignoring case, the id of an active channel list. Returns 0 on success and -1 on the
     * first JSONException, such as a missing required field; itemList is then left unchanged,
     * because items are only added at the end. Example: active allsat, inactive allter, favourite
     * fav1 under allsat and fav2 under allter give [allsat, fav1], and fav2 is dropped.
     */
    public static int parseChannelDbResponse(final JSONObject jsonObj, List<ChannelDbItem> itemList) {
        Iterator<?> nameItr = jsonObj.keys();
        List<ChannelDbItem> allChannelDbItems = new ArrayList<>();
        List<ChannelDbItem> favoriteChannelDbItems = new ArrayList<>();
        while (nameItr.hasNext()) {
            try {
                String id = nameItr.next().toString();
                if (id.equals("channelLists")) {
                    TLog.d(LOG, "parseChannelDbResponse()==> channelLists");
                    JSONArray jsonarray = jsonObj.getJSONArray(id);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject categoryObject = jsonarray.getJSONObject(i);
                        // id, version, active, listType and medium are required, and a missing one
                        // aborts the whole parse with -1. ccsListID holds the version string, not
                        // an id.
                        String ccsListId = categoryObject.getString("id");
                        String ccsListID = categoryObject.getString("version");
                        boolean ccsListActiveState = categoryObject.getBoolean("active");
                        String listType = categoryObject.getString("listType");
                        String medium = categoryObject.getString("medium");
                        // virtual and modifiable default to false for channel lists.
                        boolean isVirtual = categoryObject.optBoolean("virtual", false);
                        boolean isEditable = categoryObject.optBoolean("modifiable", false);
                        String ccsListName;
                        if (categoryObject.has(NAME)) {
                            ccsListName = categoryObject.getString(NAME);
                        } else {
                            if (ccsListId.equalsIgnoreCase(ALL_SAT)) {
                                ccsListName = PTASdk.getPTAContext().getString(R.string.pta_channel_filter_satellite_channels);
                            } else if (ccsListId.equalsIgnoreCase(ALL_ANALOG)) {
                                ccsListName = PTASdk.getPTAContext().getString(R.string.pta_analog_channels);
                            } else {
                                ccsListName = PTASdk.getPTAContext().getString(R.string.pta_channel_list_title);
                            }
                        }
                        if (ccsListActiveState) {

                            ChannelDbItem channelDbItem;
                            // Only allanalog gets a parent id, which is its own id; other channel
                            // lists get a null parent and are marked as not favourite.
                            if (ccsListId.equalsIgnoreCase(ALL_ANALOG)) {
                                channelDbItem = new ChannelDbItem(ccsListId, ccsListID, false, ALL_ANALOG);
                            } else {
                                channelDbItem = new ChannelDbItem(ccsListId, ccsListID, false, null);
                            }
                            channelDbItem.setDisplayName(ccsListName);
                            channelDbItem.setListType(listType);
                            channelDbItem.setMedium(medium);
                            channelDbItem.setIsVirtual(isVirtual);
                            channelDbItem.setIsEditable(isEditable);
                            allChannelDbItems.add(channelDbItem);
                            TLog.i(LOG, "parseChannelDbResponse()==> ID: " + ccsListId + ", version " + ccsListID
                                    + ", Name: " + ccsListName);
                            TLog.i(LOG, "parseChannelDbResponse()==> modifiable: " + isEditable);

                        } else {
                            // Inactive lists are dropped here, and favourites under them are
                            // dropped later in the merge.
                            TLog.w(LOG, "Ignoring inactive allitem ID: " + ccsListId + ", version " + ccsListID);
                        }
                    }

                } else if (id.equals("favoriteLists")) {
                    TLog.d(LOG, "parseChannelDbResponse()==> favoriteLists");
                    JSONArray jsonArray = jsonObj.getJSONArray(id);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject favObj = jsonArray.getJSONObject(i);
                        String favId = favObj.getString("id");
                        String favVersion = favObj.getString("version");
                        // A missing parentId is passed on as an empty string rather than null.
                        String parentId = favObj.optString("parentId");
                        String medium = favObj.getString("medium");
                        boolean isVirtual = favObj.optBoolean("virtual", false);
                        // Unlike channel lists, favourites default to modifiable when the field is
                        // absent.
                        boolean isEditable = favObj.optBoolean("modifiable", true);
                        String favName;
                        if (favObj.has(NAME)) {
                            favName = favObj.getString(NAME);
                        } else {
                            if (favId.equalsIgnoreCase(ALL_SAT)) {
                                favName = PTASdk.getPTAContext().getString(R.string.pta_channel_filter_satellite_channels);
                            } else if (favId.equalsIgnoreCase(ALL_TER)) {
                                favName = PTASdk.getPTAContext().getString(R.string.pta_channel_list_title);
                            } else if (favId.equalsIgnoreCase(ALL_CAB)) {
                                favName = PTASdk.getPTAContext().getString(R.string.pta_channel_filter_cable_channels);
                            } else {
                                // An unnamed favourite with any other id shows its raw id as the
                                // title.
                                favName = favId;
                            }
                        }
                        ChannelDbItem channelDbItem = new ChannelDbItem(favId, favVersion, true, parentId);
                        channelDbItem.setDisplayName(favName);
                        channelDbItem.setMedium(medium);
                        channelDbItem.setIsVirtual(isVirtual);
                        channelDbItem.setIsEditable(isEditable);
                        favoriteChannelDbItems.add(channelDbItem);
                        TLog.i(LOG, "ID: " + favId + ", version " + favVersion
                                + ", Name: " + favName);
                        TLog.i(LOG, "parseChannelDbResponse()==> modifiable: " + isEditable);
                    }

                }
            } catch (JSONException jsonException) {
                TLog.w(LOG, "Error parsing JSON: " + jsonException.getMessage());
                return -1;
            }
        }

        // The merge runs after all keys are read, so it works in whatever order the JSON object
        // yields channelLists and favoriteLists.
        List<ChannelDbItem> itemListTemp = new ArrayList<>();
        itemListTemp.addAll(allChannelDbItems);
        for (ChannelDbItem favItem : favoriteChannelDbItems) {
            for (ChannelDbItem allItem : allChannelDbItems) {
                if (favItem.getParentID().equalsIgnoreCase(allItem.getID())) {
                    itemListTemp.add(favItem);
                    // The break keeps a favourite from being added twice when more than one
                    // channel list id matches its parent.
                    break;
                }
            }
        }
        itemList.addAll(itemListTemp);
        return 0;
    }

}
