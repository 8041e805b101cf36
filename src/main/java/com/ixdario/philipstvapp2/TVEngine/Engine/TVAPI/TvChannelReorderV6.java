/*
 * Sends a new channel order for one favorite list to the TV and reports the outcome through a
 * callback. The constructor fixes the target list and builds the URL from the device's JSON API
 * version, so each instance addresses a single list. setAsync turns the order into a PUT body and
 * queues it, and sendResponse maps the reply's success flag onto the callback.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvChannelReorderV6 extends JsonBaseCodec implements DeviceFunctions.ITvChannelReorder {
    private static final String LOG = TvChannelReorderV6.class.getSimpleName();
    /**
     * Receives the result; the constructor rejects null, so sendResponse can call it without a
     * check.
     */
    private final TvChannelReorderStateCallback mTvChannelReorderStateCallback;
    private final String mListId;

    public TvChannelReorderV6(AppDevice appDevice, String listId, TvChannelReorderStateCallback cb) {
        super(appDevice);
        mTvChannelReorderStateCallback = cb;
        mListId = listId;

        int urlVersion = appDevice.getDbDevice().getJsonVersion();
        // For JSON version 6 and list id "2" this gives /6/channeldb/tv/favoriteLists/2.
        setURLPath("/" + urlVersion + "/channeldb/tv/favoriteLists/" + mListId);

        if(null == cb) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(AbstractList<Integer> sequence, String listId) {
        try {
            JSONObject jsonObj = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            int listSize = sequence.size();
            // Copies the ids in list order, so array position is the new position; an empty
            // sequence sends "channels":[].
            for (int count = 0; count < listSize; ++count) {
                jsonArray.put(sequence.get(count));
            }

            jsonObj.put("channels",jsonArray);

            TLog.d(LOG, "TvChannelReorder : jsonArray" + jsonObj);

            getRequest().setType(DownloadRequestInfo.RequestType.PUT);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(jsonObj);

            addToRequestQueue();
        } catch (JSONException e) {
            // On a JSON error nothing is queued and the callback is never called.
            TLog.i(LOG, "setAsync ChannelReorder Update failed" + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            mTvChannelReorderStateCallback.onFavChannelReorderSuccess();
            TLog.i(LOG, "success");
        } else {
            // Reports the constructor's list id together with the reply's HTTP status code.
            mTvChannelReorderStateCallback.onFavChannelReorderError(
                    mListId, getResponse().getHttpCode());
            TLog.w(LOG, "failed");
        }
    }
}
