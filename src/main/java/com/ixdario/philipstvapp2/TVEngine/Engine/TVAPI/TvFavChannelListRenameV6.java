/*
 * Renames one favorite channel list on the TV by POSTing {"name": listName} to a list-specific
 * modifyfavourite URL, then reports success or failure to a callback. The list id is fixed by the
 * constructor. setAsync supplies the name and queues the request, and sendResponse runs when the
 * reply arrives.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvFavChannelListRenameV6 extends JsonBaseCodec implements DeviceFunctions.ITvFavChannelLisRename {
    private static final String LOG = TvFavChannelListRenameV6.class.getSimpleName();
    private final TvFavChannelListRenameStateCallback mTvChannelRenameStateCallback;
    /**
     * Holds the last name passed to setAsync so the error callback can report which name was
     * attempted; it stays null until setAsync runs.
     */
    private String mListName = null;

    public TvFavChannelListRenameV6(AppDevice appDevice, String listId,
                                    TvFavChannelListRenameStateCallback cb) {
        super(appDevice);
        mTvChannelRenameStateCallback = cb;
        int urlVersion = appDevice.getDbDevice().getJsonVersion();
        setURLPath("/" + urlVersion + "/channeldb/tv/modifyfavourite/" + listId);
        if (cb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(String listName) {
        try {
            // Stored before the body is built, so it is set even when building the JSON fails.
            this.mListName = listName;
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("name", listName);

            TLog.i(LOG, "TvChannelFavListName : jsonObj" + jsonObj);

            getRequest().setType(DownloadRequestInfo.RequestType.POST);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(jsonObj);
            addToRequestQueue();

        } catch (JSONException e) {
            // A JSON error leaves the request unqueued and no callback is invoked.
            TLog.e(LOG, "setAsync ChannelFavListRename failed" + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            mTvChannelRenameStateCallback.onFavListRenameSuccess();
            TLog.i(LOG, "success");
        } else {
            // Passes the attempted name and the HTTP status code.
            mTvChannelRenameStateCallback.onFavListRenameError(mListName, getResponse().getHttpCode());
            TLog.w(LOG, "failed");
        }
    }
}
