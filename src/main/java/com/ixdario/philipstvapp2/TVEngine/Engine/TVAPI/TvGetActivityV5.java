/*
 * Reads the TV's current channel or switches it, and reports every outcome through the one
 * TvChannelCallback. getAsync queues a GET and setAsync builds and queues a POST body. Both reuse
 * the same request object, and sendResponse later picks its branch from that request's type, so
 * the last call made decides how a reply is read. setAsync also stores the list id and channel it
 * sent, so that a successful POST can report them back without parsing the reply.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.AllChItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets or sets the TV's current channel through "/{version}/activities/tv" (API 5 and 6). The
 * objects are the ones the notifychange "activities/tv" entry carries:
 * {"channel":{"ccid":1,"preset":1,"name":".."},"channelList":{"id":"allter","version":"1"}}.
 */
public class TvGetActivityV5 extends JsonBaseCodec implements DeviceFunctions.TvChannelControl {
    private static final String LOG = TvGetActivityV5.class.getSimpleName();
    private final TvChannelCallback mCb;
    /**
     * Set by setAsync and read only in the POST branch of sendResponse; they keep the values of
     * the previous write until the next one.
     */
    private String mChannelListId;
    private ChannelItem mChannel;

    public TvGetActivityV5(AppDevice appDevice, TvChannelCallback cb) {
        super(appDevice);
        mCb = cb;
        // The path is built from the stored JSON API version, e.g. version 6 gives
        // "/6/activities/tv".
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/activities/tv");
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    public void setAsync(String chLstId, final ChannelItem ch) {
        TLog.d(LOG, "TV channel sent is :" + ch.getCcId() + " ,channelListId:" + chLstId);
        mChannelListId = chLstId;
        mChannel = ch;
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            JSONObject channel = new JSONObject();
            // The channel's ccid text must be a decimal number: "12" is sent as 12, while "abc"
            // throws NumberFormatException, which is caught below, so nothing is queued and the
            // callback gets -1.
            channel.put("ccid", Integer.parseInt(ch.getCcId()));
            channel.put("preset", ch.getPresetId());
            channel.put("name", ch.getName());
            getRequest().getJson().put("channel", channel);
            getRequest().getJson().put("channelList", new JSONObject().put("id", chLstId));
            addToRequestQueue();
        } catch (JSONException | NumberFormatException e) {
            TLog.e(LOG, "setAsync channel failed: " + e.getMessage());
            mCb.onGetActivityError(-1);
        }
    }

    @Override
    protected void sendResponse() {
        if (!getResponse().isBIsSuccess()) {
            mCb.onGetActivityError(getResponse().getHttpCode());
        } else if (getRequest().getType() == DownloadRequestInfo.RequestType.POST) {
            // A POST success reports the list id and channel that were sent, with a null version,
            // without reading the reply body.
            mCb.onGetActivityReceived(mChannelListId, null, mChannel);
        } else if (getResponse().getJson() != null) {
            try {
                JSONObject json = getResponse().getJson();
                JSONObject channel = json.getJSONObject("channel");
                JSONObject channelList = json.getJSONObject("channelList");
                // The preset is a string or an int depending on the TV's features, as in the
                // notifychange reply.
                DbDevice dbDevice = getDevice().getDbDevice();
                // With no stored device or features the preset is read as an int and turned into
                // text, e.g. 5 becomes "5".
                String preset = dbDevice != null && dbDevice.getDeviceFeatures() != null
                        && dbDevice.getDeviceFeatures().isPresetFieldString()
                        ? channel.getString("preset") : String.valueOf(channel.getInt("preset"));
                ChannelItem item = new AllChItem(Integer.toString(channel.getInt("ccid")), preset,
                        channel.getString("name"));
                // optString gives "" when the reply has no version, while a missing id, ccid, name
                // or channel object throws and ends in error -1.
                mCb.onGetActivityReceived(channelList.getString("id"), channelList.optString("version"), item);
            } catch (JSONException e) {
                TLog.e(LOG, "JSONException: " + e.getMessage());
                mCb.onGetActivityError(-1);
            }
        } else {
            // A successful GET with no JSON body is reported as error -1.
            mCb.onGetActivityError(-1);
        }
    }
}
