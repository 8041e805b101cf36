/*
 * Fetches one favorite channel list from the TV and converts it into ChannelItem objects for a
 * callback. getAsync records the requested list, builds its versioned URL and queues a GET;
 * sendResponse uses that record to check and report the reply. It keeps the "version" value,
 * requires "id" to match the requested list, and turns each "Channel" array entry into a FavChItem
 * of ccid and preset.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelDbItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.FavChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Assert;

public class TvFavoriteListDbV5 extends JsonBaseCodec {
    private static final String LOG = TvFavoriteListDbV5.class.getSimpleName();
    private final DeviceFunctions.TvChannelListDbCallback mCb;
    /**
     * Written by each getAsync and read in sendResponse, so one instance tracks a single
     * outstanding request.
     */
    private ChannelDbItem mReqId = null;

    public TvFavoriteListDbV5(AppDevice appDevice, DeviceFunctions.TvChannelListDbCallback cb) {
        super(appDevice);
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    public void getAsync(ChannelDbItem reqId, String ver) {
        // Rejects a null list before any state changes.
        Assert.assertNotNull(LOG, reqId);
        mReqId = reqId;

        int version = getDevice().getDbDevice().getJsonVersion();

        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        setURLPath("/" + version + "/channeldb/tv/favoriteLists/" + reqId.getID());
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        // Sends the caller's known list version with the request.
        getRequest().setVersion(ver);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (!getResponse().isBIsSuccess()) {
            mCb.onChannelListDbError(mReqId, -1);
            return;
        }

        // Only reached when the success flag is set, so a 304 is treated as unchanged only if the
        // response layer marks it successful.
        if (getResponse().getHttpCode() == 304) // "not modified"
        {
            TLog.i(LOG, "local TV database not modified");
            mCb.onChannelListDbNotChanged(mReqId);
            return;
        }

        // A successful reply without a body ends here with no callback.
        if (getResponse().getJson() == null) {
            return;
        }

        ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
        String version = null;

        // Keys come in whatever order keys() yields; a mismatching "id" returns early and discards
        // any channels already parsed.
        for (Iterator iterator = getResponse().getJson().keys(); iterator.hasNext(); ) {
            String key = iterator.next().toString();
            // Each key has its own try, so a bad value is logged and the remaining keys still run;
            // a failure partway through the array keeps the channels added before it.
            try {
                if (key.equals("version")) {
                    version = getResponse().getJson().getString(key);
                    TLog.i(LOG, "version: " + version);
                } else if (key.equals("id")) {
                    String tmpId = getResponse().getJson().getString(key);
                    TLog.i(LOG, "id: " + tmpId + ",reqID:" + mReqId.getID());
                    if (!tmpId.equals(mReqId.getID())) {
                        TLog.e(LOG, "List ID different from requested ID");
                        mCb.onChannelListDbError(mReqId, -1);
                        return;
                    }
                } else if (key.equals("Channel")) {
                    JSONObject jsonChannels = getResponse().getJson();
                    JSONArray jsonCh = jsonChannels.getJSONArray(key);

                    for(int i=0; i<jsonCh.length(); i++) {
                        //{"preset":22,"ccid":"47e4102e"}
                        JSONObject obj = jsonCh.getJSONObject(i);
                        DbDevice dbDevice = getDbDevice();
                        String presetId = null;
                        // The else pairs with the inner if. presetId stays null when the device
                        // record or its features are missing, and a numeric preset of 22 becomes
                        // "22".
                        if (dbDevice != null && dbDevice.getDeviceFeatures()!=null)
                            if(dbDevice.getDeviceFeatures().isPresetFieldString())
                                presetId = obj.getString("preset");
                            else
                                presetId = String.valueOf(obj.getInt("preset"));

                        ChannelItem ch = new FavChItem(obj.getString("ccid"), presetId);
                        channels.add(ch);
                    }
                }
            } catch (JSONException e) {
                TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
            } catch (NumberFormatException e) {
                TLog.w(LOG,"NumberFormatException:"+e.getMessage());
            }
        }
        // Reached after all keys; version is null when the reply had none.
        mCb.onChannelListDbReceived(mReqId, channels, version, null, null);
    }

}
