/*
 * Downloads the channel database server mapping, a version plus a list of ccid/scid pairs, from
 * the fixed path /1/channeldb/servermapping. getAsync stores the caller's version on the request
 * and queues a GET. sendResponse then reports an unchanged database on HTTP 304, a parsed version
 * and list, or an error, through the required TvServerMappingCallback.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TvServerMapping extends JsonBaseCodec  {

    private final TvServerMappingCallback mServerMappingCB;
    private static final String LOG = TvServerMapping.class.getSimpleName();

    public static class ServerMappingDB {
        private final String mCcid;
        private final String mScid;

        public ServerMappingDB(String ccid, String scid) {
            mCcid = ccid;
            mScid = scid;
        }

        public String  getCCID() {
            return mCcid;
        }

        public String getSCID() {
            return mScid;
        }
    }


    public TvServerMapping(AppDevice device, TvServerMappingCallback cb) {
        super(device);
        // Unlike the other codecs, the API version in this path is fixed at 1 rather than taken
        // from the device.
        setURLPath("/1/channeldb/servermapping");
        mServerMappingCB = cb;
        if(mServerMappingCB == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync(String version) {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        // The version travels with the request; a 304 reply is later reported as
        // onDatabaseNotChanged.
        getRequest().setVersion(version);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if(getResponse().isBIsSuccess()) {
            // This branch is reached only when the response also reports success.
            if(getResponse().getHttpCode() == 304) {
                mServerMappingCB.onDatabaseNotChanged();
                TLog.i(LOG, "local TV database not modified");
            } else {
                // A successful reply that is not 304 and has no JSON body produces no callback at
                // all.
                if(getResponse().getJson()!=null) {
                    List<ServerMappingDB> list = new ArrayList<ServerMappingDB>();
                    Iterator<?> iterator = getResponse().getJson().keys();
                    // Stays "" when the reply has no "version" key; keys other than version and
                    // channels are ignored.
                    String version = "";
                    String key;
                    while (iterator.hasNext()) {
                        // The try sits inside the loop, so a bad key reports
                        // onServerMappingDBError(-1) and iteration goes on with the next key.
                        try {
                            key = iterator.next().toString();
                            if (key.equals("version")) {
                                version = getResponse().getJson().getString(key);
                                TLog.i(LOG, "version: " + version);
                            } else if (key.equals("channels")) {

                                JSONArray jsonArray = getResponse().getJson().getJSONArray(key);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject cnl = jsonArray.getJSONObject(i);

                                    TLog.i(LOG, "ccid: " + cnl.getString("ccid") + " scid : " + cnl.getString("scid"));
                                    // A channel missing ccid or scid throws, and the entries
                                    // already added remain. For example,
                                    // [{"ccid":"a","scid":"b"},{"ccid":"c"}] yields one pair, an
                                    // error callback, and then onServerMappingChanged with that
                                    // one pair.
                                    list.add(new ServerMappingDB(cnl.getString("ccid"), cnl.getString("scid")));
                                }
                            }
                        } catch (JSONException e) {
                            TLog.w(LOG, "Error parsing JSON: " + e.getMessage());
                            mServerMappingCB.onServerMappingDBError(-1);
                        }
                    }
                    // Called after the loop even when parse errors occurred, with whatever was
                    // collected.
                    mServerMappingCB.onServerMappingChanged(version, list);
                }
            }
        } else {
            mServerMappingCB.onServerMappingDBError(-1);
            TLog.w(LOG, "Response from TV: " + getResponse().getHttpCode());
        }
    }

    public interface TvServerMappingCallback {
        public void onServerMappingChanged(String version, List<ServerMappingDB> list);
        public void onServerMappingDBError(int error);
        public void onDatabaseNotChanged();
    }
}
