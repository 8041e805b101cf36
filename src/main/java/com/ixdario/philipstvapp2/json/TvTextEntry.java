package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;

/**
 * This class is responsible to send text entry request to Tv and get the
 * response of text entry request and provide to application. <br>
 * This class fetches the result for the request to get the on screen text entry
 * is open or not on TV. This class also fetches the current string present in
 * the TV if text entry is open.
 * <p/>
 */
public class TvTextEntry extends JsonBaseCodec {

    /**
     * LOG variable for logging in text entry class
     */
    private static final String LOG = "TvTextEntry";
    /**
     * Callback interface, to provide the information back to the requester
     */
    private final TvTextEntryCallback mCb;

    /**
     * Constructor
     *
     * @param device device to send the text entry request
     * @param cb     callback to handle the response from text request
     */
    public TvTextEntry(AppDevice device, TvTextEntryCallback cb) {
        super(device);
        // Version 1 is fixed in this path, while the other requests here take the device's JSON
        // version.
        setURLPath("/1/input/textentry");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException(
                    "Callback parameter cannot be NULL");
        }
    }

    /**
     * Request to get the on screen text entry is open at TV or not and if text
     * entry is open at TV this result of the request also will fetch the current string
     * present in the text entry
     */
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    /**
     * handle the response from the text entry
     */
    @Override
    protected void sendResponse() {
        TLog.i(LOG, "Text entered sent for " + getDevice().toString());
        // Any failure reports -1, not the HTTP code.
        if (!getResponse().isBIsSuccess()) {
            mCb.onError(-1);
        } else if (getResponse().getJson() != null) {
            try {
                TLog.i(LOG, "response: " + getResponse().getJson().toString());
                // getString throws when "textentry" is missing, which reports onError(-1). Text
                // entry counts as open only when the value is exactly "requested".
                String textEntry = getResponse().getJson()
                        .getString("textentry");
                boolean isRequested = (textEntry != null && textEntry
                        .equals("requested"));

                // This log also reads "currentstring", so a missing current string throws here,
                // before the callback runs.
                TLog.i(LOG, "textentry : "
                        + isRequested
                        + "currentstring: "
                        + getResponse().getJson().getString(
                        "currentstring"));
                mCb.onTextEntryReceived(
                        isRequested,
                        getResponse().getJson()
                                .getString("currentstring"));
            } catch (JSONException e) {
                TLog.w(LOG, "JSONException:" + e.getMessage());
                mCb.onError(-1);
            }
        }
    }

    /**
     * Callback interface to fetch the information from text entry to
     * application
     */
    public interface TvTextEntryCallback {
        /**
         * Called when TV text entry response is received
         *
         * @param textentryopen
         *            textentry open, true
         * @param currentstring
         *            current string from TV
         */
        public void onTextEntryReceived(boolean textentryopen,
                                        String currentstring);

        /**
         * Called when TV text entry request procession was failed
         */
        public void onError(int httpCode);
    }
}
