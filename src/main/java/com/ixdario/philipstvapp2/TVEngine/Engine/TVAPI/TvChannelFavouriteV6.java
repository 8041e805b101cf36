/*
 * Sends one favourite list edit to the TV. The constructor binds the instance to a list id through
 * the modifyfavourite/<listId> URL path, and setAsync posts the channel numbers to add and remove.
 * sendResponse reports success to the callback, or on failure the list id with the HTTP code.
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

public class TvChannelFavouriteV6 extends JsonBaseCodec implements DeviceFunctions.ITvChannelFavourite {

    private final static String LOG = "TvChannelFavouriteV6";
    private final String mListId;
    private final TvFavouriteMarkCallback mTvChannelFavouriteStateCallback;

    public TvChannelFavouriteV6(AppDevice appDevice, String listId,
                                TvFavouriteMarkCallback callback) {
        super(appDevice);
        mTvChannelFavouriteStateCallback = callback;
        mListId = listId;
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/channeldb/tv/modifyfavourite/" + listId);
        if (mTvChannelFavouriteStateCallback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    /**
     * Builds {"add":{"channels":[...]},"remove":{"channels":[...]}}. For example, listAdd [5, 7]
     * and an empty listRemove give add channels [5,7] and remove channels []. Both lists must be
     * non-null. On a JSONException nothing is queued and the callback is never called.
     */
    @Override
    public void setAsync(AbstractList<Integer> listAdd, AbstractList<Integer> listRemove) {
        JSONArray jsonArray;
        JSONObject jsonObj;
        try {
            jsonArray = new JSONArray();
            jsonObj = new JSONObject();
            for (int i = 0; i < listAdd.size(); i++) {
                jsonArray.put(listAdd.get(i));
            }
            jsonObj.put("channels", jsonArray);
            JSONObject jsonRemove = new JSONObject();
            // A fresh array is needed here: the first one is already stored under add, so reusing
            // it would also put the removed channels into the add list.
            jsonArray = new JSONArray();
            for (int i = 0; i < listRemove.size(); i++) {
                jsonArray.put(listRemove.get(i));
            }
            jsonRemove.put("channels", jsonArray);
            JSONObject jsonAddRemove = new JSONObject();
            jsonAddRemove.put("add", jsonObj);
            jsonAddRemove.put("remove", jsonRemove);
            TLog.i(LOG, "jsonObj " + jsonAddRemove);

            getRequest().setType(DownloadRequestInfo.RequestType.POST);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(jsonAddRemove);
            addToRequestQueue();
        } catch (JSONException je) {
            TLog.e(LOG, "setAsync ChannelFavourite List Update failed" + je.getMessage());
        }


    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            mTvChannelFavouriteStateCallback.onFavMarkSuccess();
            TLog.i(LOG, "success");
        } else {
            // The list id lets the callback tell which list the failure belongs to.
            mTvChannelFavouriteStateCallback.onFavMarkError(mListId, getResponse().getHttpCode());
            TLog.w(LOG, "failed");
        }
    }

}
