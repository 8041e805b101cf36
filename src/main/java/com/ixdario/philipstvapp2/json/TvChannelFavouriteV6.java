/*
 * Sends one POST to "/<jsonVersion>/channeldb/tv/modifyfavourite/<listId>" that adds and removes
 * channels in a favourite list. The outcome goes to a TvFavouriteMarkCallback. setAsync builds the
 * body and queues the request. sendResponse maps success to onFavMarkSuccess and failure to
 * onFavMarkError with the list id and HTTP code, with no retry.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ITvChannelFavourite interface for v6 devices.
 */
public class TvChannelFavouriteV6 extends JsonBaseCodec implements DeviceFunctions.ITvChannelFavourite {
    private final static String LOG = TvChannelFavouriteV6.class.getSimpleName();

    /**
     * Kept only so the error callback can say which list failed.
     */
    private final String mListId;
    private final DeviceFunctions.ITvChannelFavourite.TvFavouriteMarkCallback mTvChannelFavouriteStateCallback;

    /**
     * Constructor.
     *
     * @param device The device to send the request to.
     */
    public TvChannelFavouriteV6(final AppDevice device, String listId,
                                final DeviceFunctions.ITvChannelFavourite.TvFavouriteMarkCallback tvChannelFavouriteListenerCallback) {
        super(device);
        mTvChannelFavouriteStateCallback = tvChannelFavouriteListenerCallback;
        mListId = listId;
        // Example: JSON version 6 and listId "fav1" give "/6/channeldb/tv/modifyfavourite/fav1".
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/channeldb/tv/modifyfavourite/" + listId);
        if (tvChannelFavouriteListenerCallback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setAsync(AbstractList<Integer> favouritesToAdd, AbstractList<Integer> favouritesToDel) {
        // Both lists must be non-null. An empty list still sends an empty array, so adding [3, 7]
        // and removing nothing posts {"add":{"channels":[3,7]},"remove":{"channels":[]}}.
        try {
            int i;
            JSONObject jsonObjAdd = new JSONObject();
            JSONArray channels = new JSONArray();
            for (i = 0; i < favouritesToAdd.size(); i++) {
                channels.put(favouritesToAdd.get(i));
            }
            jsonObjAdd.put("channels", channels);

            JSONObject jsonObjRem = new JSONObject();
            JSONArray channels2 = new JSONArray();
            for (i = 0; i < favouritesToDel.size(); i++) {
                channels2.put(favouritesToDel.get(i));
            }
            jsonObjRem.put("channels", channels2);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("add", jsonObjAdd);
            jsonObj.put("remove", jsonObjRem);

            TLog.i(LOG, "jsonObj " + jsonObj);

            getRequest().setType(DownloadRequestInfo.RequestType.POST);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(jsonObj);

            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync ChannelFavourite List Update failed" + e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            mTvChannelFavouriteStateCallback.onFavMarkSuccess();
            TLog.i(LOG, "success");
        } else {
            mTvChannelFavouriteStateCallback.onFavMarkError(mListId, getResponse().getHttpCode());
            TLog.w(LOG, "failed");
        }
    }
}
