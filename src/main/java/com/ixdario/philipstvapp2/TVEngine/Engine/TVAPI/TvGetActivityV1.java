/*
 * Reads and sets the TV's current channel over the fixed /1/channels/current endpoint. getAsync
 * queues a GET, and setAsync queues a POST whose body names the channel by fingerprint.
 * sendResponse resolves the fingerprint in a reply through the device's TvDataManager service,
 * which reports back through a listener with the channel table and item. The listener then looks
 * up that table's list version and hands the table id, version and item to the callback.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelTableItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvGetActivityV1 extends JsonBaseCodec implements DeviceFunctions.TvChannelControl {
    private static final String LOG = TvGetActivityV1.class.getSimpleName();
    private final TvChannelCallback mCb;

    public TvGetActivityV1(AppDevice appDevice, TvChannelCallback cb) {
        super(appDevice);
        mCb = cb;
        // Fixed at version 1, not derived from the device's JSON version.
        setURLPath("/1/channels/current");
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
        TLog.d(LOG, "TV channel sent is :" + ch.getFingerprint() + " ," +
                "channelListId:" + chLstId);

        // chLstId is only logged; the body carries just the channel fingerprint and
        // allowlockedchannel set to true.
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        // A fresh object is installed first so that the put calls below fill the request's own
        // body.
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("id", ch.getFingerprint());
            getRequest().getJson().put("allowlockedchannel", true);
            // Queued only after both fields are set; if a put throws, nothing is sent.
            addToRequestQueue();
            TLog.d(LOG,"getRequest().getJson():" + getRequest().getJson());
        } catch (JSONException e) {
            TLog.e(LOG,"setAsync volume failed: " + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        // When the service lookup yields null, the reply is only logged and the callback is not
        // called, even for failures.
        final TvDataManager tdm = (TvDataManager) getDevice().getService(IDeviceService.DeviceServiceType.TV_DATA_MANAGER);
        if (tdm != null) {
            try {
                if (getResponse().isBIsSuccess()) {
                    if(getResponse().getJson() != null) {
                        // A successful reply without an "id" string throws and is reported as
                        // error -1; a successful reply with no body produces no callback.
                        final String fingerprint = getResponse().getJson().getString("id");
                        tdm.checkTVCurrentChannelItem(fingerprint, new TvDataManager.IOnTVCurrentChannelItemListener() {
                            @Override
                            public void onTVCurrentChannelItem(ChannelTableItem chTbl, ChannelItem chItm) {
                                String chType = chTbl.getId();
                                // Version of the list the channel was found in, looked up by its
                                // table id.
                                String ver = tdm.getChannelListVerion(chTbl.getId());
                                TLog.i(LOG,"current Channel is received "+"fingerprint:"+fingerprint+
                                        ",chType:"+chType+":"+ver+",Channel:-"+chItm);
                                mCb.onGetActivityReceived(chType, ver, chItm);
                            }
                        });
                    }
                } else {
                    // Unlike the JSON error path, failures pass the response's actual HTTP code.
                    mCb.onGetActivityError(this.getResponse().getHttpCode());
                }
            } catch (JSONException e) {
                TLog.e(LOG,"JSONException: " + e.getMessage());
                mCb.onGetActivityError(-1);
            }
        }else{
            TLog.e(LOG, "TvDataManager is null" );
        }
    }

}
