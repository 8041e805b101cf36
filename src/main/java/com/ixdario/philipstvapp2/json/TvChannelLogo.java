/*
 * Downloads one channel's logo from the TV straight into a file and reports the outcome through a
 * callback. getAsync stores the list type, item, index and save path, picks the URL path by the
 * device's JSON version, and queues a GET. run() then does the HTTP download itself, using those
 * stored fields, so getAsync must come first. The result goes to the callback from run() instead
 * of sendResponse, which is empty.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TvChannelLogo extends JsonBaseCodec {

    private static final String LOG = "TvChannelLogo";

    /**
     * Both methods get back the list id, item and index given to getAsync, so a caller with many
     * logos in flight can match each result to its row.
     */
    public interface TvChannelLogoCallback {

        void onTVChannelLogoReceived(String listId, ChannelItem channelItem, int index);

        void onTVChannelLogoError(String listId, ChannelItem channelItem, int index);

    }

    /**
     * Written by getAsync and read by run() to build the callback arguments; a second getAsync
     * before run() would overwrite them.
     */
    protected String mListType;
    protected ChannelItem mItem;
    protected int mIndex;
    protected final TvChannelLogoCallback mCb;

    private static final int TV_CONNECTION_TIMEOUT = 5000;
    protected String mSavePath;

    /**
     * The callback is checked only after super(device) runs, and a null one throws
     * IllegalArgumentException.
     */
    public TvChannelLogo(AppDevice device, TvChannelLogoCallback cb) {
        super(device);
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public void getAsync(String listType, ChannelItem item, int index, String savePath) {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        int mTvJsonVersion = getDevice().getDbDevice().getJsonVersion();
        mSavePath = savePath;
        mListType = listType;
        mItem = item;
        mIndex = index;
        // For example, version 1 with fingerprint "abc" gives "/1/channels/abc/logo.png", while
        // version 6 with list "all" and ccId 12 gives "/6/channeldb/tv/channelLists/all/12/logo".
        if (mTvJsonVersion == 1) {
            setURLPath("/1/channels/" + mItem.getFingerprint() + "/logo.png");
        } else {
            setURLPath("/" + mTvJsonVersion + "/channeldb/tv/channelLists/" + mListType + "/" + mItem.getCcId() + "/logo");
        }
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        // Nothing to do here
    }

    /**
     * Needs both IP address and port from the device; without them no URL is formed.
     */
    @Override
    public void run() {
        String ipAddress = getDevice().getDeviceIPAddress();
        String port = getDevice().getDevicePort();

        // Returns before any download, reporting the request as an error.
        if (ipAddress == null || port == null) {
            TLog.w(LOG, "IP address is null for device");
            mCb.onTVChannelLogoError(mListType, mItem, mIndex);
            return;
        }

        // Builds the full URL that downloadTVChannelLogo reads back through getRequest().getURL().
        getRequest().formUrl(this);

        int read = downloadTVChannelLogo();

        // A count of zero or less covers a failed download (-1) and an empty 2xx body (0), so both
        // are reported as errors.
        if (read <= 0) {
            mCb.onTVChannelLogoError(mListType, mItem, mIndex);
        } else {
            mCb.onTVChannelLogoReceived(mListType, mItem, mIndex);
        }
    }

    /**
     * Download image logo from the given URL.
     * @return Read data size in bytes, or -1 if the download could not be started
     */
    private int downloadTVChannelLogo() {

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        // Stays -1 unless a 2xx response starts the copy.
        int bytesRead = -1;
        URL reqURL;

        try {
            reqURL = new URL(getRequest().getURL());
            TLog.d(LOG, "Request URL:" + reqURL);
            connection = (HttpURLConnection) reqURL.openConnection();
            // The connect phase and each read are bounded, to 5000 ms.
            connection.setConnectTimeout(TV_CONNECTION_TIMEOUT);
            connection.setReadTimeout(TV_CONNECTION_TIMEOUT);
            connection.connect();

            getResponse().setHttpCode(connection.getResponseCode());
            // Any code from 200 to 299 counts as success; other codes only log and return -1.
            if (getResponse().getHttpCode() >= 200 && getResponse().getHttpCode() < 300) {
                TLog.d(LOG, "Success for " + reqURL);

                byte[] buf = SingletonProxy.getPoolByteArray().getBuffer(4096);
                getResponse().setBIsSuccess(true);
                in = connection.getInputStream();
                out = new FileOutputStream(mSavePath);
                // Reset to 0 so that a 2xx response with no body returns 0 rather than -1.
                bytesRead = 0;

                int byteRead;
                while ((byteRead = in.read(buf)) != -1) {
                    bytesRead += byteRead;
                    out.write(buf, 0, byteRead);
                }
            } else {
                TLog.d(LOG, "Error:" + getResponse().getHttpCode() + " for " + reqURL);
            }
        } catch (MalformedURLException e) {
            TLog.w(LOG, "MalformedURLException:" + e.getMessage());
        } catch (IOException e) {
            TLog.w(LOG, "IOException:" + e.getMessage());
            // A read or write failure partway through returns -1 even though some bytes may
            // already be in the file.
            bytesRead = -1;
        } finally {
            // Input, then output, are closed, each guarded on its own so one failure does not skip
            // the other, and the connection is dropped last.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    TLog.w(LOG, "IOException" + e.getMessage());
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    TLog.w(LOG, "IOException" + e.getMessage());
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return bytesRead;
    }
}
