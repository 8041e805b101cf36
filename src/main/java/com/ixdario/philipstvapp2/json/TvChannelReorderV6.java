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
 * Basic implementation for requesting TV Channel reorder.
 */
public class TvChannelReorderV6 extends JsonBaseCodec implements DeviceFunctions.ITvChannelReorder {

    private static final String LOG = "TvChannelReorderV6";

    // Contains required callbacks for the request.
    private final TvChannelReorderStateCallback mTvChannelReorderStateCallback;

    private final String mListId;

    /**
     * Create new instance of TV channel reorder proxy codec with given TV channel reorder state callback.
     *
     * @param device                            {@link AppDevice} of Philips TV deivce whose and the device settings.
     * @param listId                          Id of Fav list which needs to be reordered.
     * @param tvChannelReorderStateCallback     Callback function for TV channel reorder request status.
     */
    public TvChannelReorderV6(
            AppDevice device,
            String listId,
            TvChannelReorderStateCallback tvChannelReorderStateCallback) {
        super(device);
        mTvChannelReorderStateCallback = tvChannelReorderStateCallback;
            // The target list is fixed at construction, e.g. version 6 and list "1" give
            // "/6/channeldb/tv/favoriteLists/1".
            int mTvJsonVersion = device.getDbDevice().getJsonVersion();
        mListId = listId;
            setURLPath("/" + mTvJsonVersion + "/channeldb/tv/favoriteLists/"+ listId);
        // A null callback is rejected because sendResponse calls it on every outcome.
        if (mTvChannelReorderStateCallback == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }

    }

    @Override
    public void setAsync(AbstractList<Integer> itemList, String listType) {
        try {

            JSONArray arrChannels = new JSONArray();
            // Sends the ids in the given order, e.g. [3, 1, 2] becomes {"channels":[3,1,2]}; an
            // empty list sends an empty array.
            for (int i = 0, len = itemList.size(); i < len; i++) {
                arrChannels.put(itemList.get(i));
            }
            JSONObject jsonArray = new JSONObject();
            jsonArray.put("channels", arrChannels);

            TLog.d(LOG, "TvChannelReorder : jsonArray" + jsonArray);

            getRequest().setType(DownloadRequestInfo.RequestType.PUT);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(jsonArray);
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.i(LOG, "setAsync ChannelReorder Update failed" + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            mTvChannelReorderStateCallback.onFavChannelReorderSuccess();
            TLog.i(LOG, "success");
        } else {
            // Passes the list id and HTTP code so the caller can tell which list failed and why.
            mTvChannelReorderStateCallback.onFavChannelReorderError(mListId, getResponse().getHttpCode());
            TLog.w(LOG, "failed");
        }
    }

}
