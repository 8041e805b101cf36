/*
 * Saves a channel logo to a file when the request machinery delivers the response stream, then
 * reports the result through the TvChannelLogo callback. getAsync stores the list type, item,
 * index and save path, builds the same version-dependent path as the plain HTTP variant, and
 * queues a GET. onResponseReceived copies the delivered stream to mSavePath and picks the callback
 * from the byte count, so getAsync has to run before it.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Engine.Channel.ChannelItem;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

public class TvChannelLogoHttps extends JsonBaseCodec {

    private static final String LOG = "TvChannelLogoHttps";


    private String mListType;
    private ChannelItem mItem;
    private int mIndex;
    private final TvChannelLogo.TvChannelLogoCallback mCb;
    /**
     * Holds the relative path built by getAsync so that onResponseReceived can log which logo it
     * is saving.
     */
    String reqURL = null;


    private static final int TV_CONNECTION_TIMEOUT = 5000;
    private String mSavePath;

    public TvChannelLogoHttps(AppDevice device, TvChannelLogo.TvChannelLogoCallback cb) {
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
        TLog.d(LOG, "getAsync()==> "+ mSavePath);
        mListType = listType;
        mItem = item;
        mIndex = index;
        // Version 1 addresses the logo by channel fingerprint; other versions address it by list
        // type and ccId.
        if (mTvJsonVersion == 1) {
            reqURL = "/1/channels/" + mItem.getFingerprint() + "/logo.png";
        } else {
            reqURL = "/" + mTvJsonVersion + "/channeldb/tv/channelLists/" + mListType + "/" + mItem.getCcId() + "/logo";
        }

        TLog.i(LOG, "getAsync(GET)==> " + reqURL);
        setURLPath(reqURL);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        // Nothing to do here
    }

    @Override
    public void onResponseReceived(InputStream in, DownloadResponseInfo info) {

        TLog.w(LOG, "onResponseReceived()==> "+reqURL);
        OutputStream out = null;

        byte[] buf = SingletonProxy.getPoolByteArray().getBuffer(4096);
        int bytesRead = -1;
        getResponse().setBIsSuccess(true);
        try {
            out = new FileOutputStream(mSavePath);
            // Starting from 0 makes an empty stream yield 0, which is reported as an error below.
            bytesRead = 0;

            int byteRead;
            while ((byteRead = in.read(buf)) != -1) {
                bytesRead += byteRead;
                out.write(buf, 0, byteRead);
            }
            TLog.w(LOG, "onResponseReceived()==> save to "+mSavePath);

        } catch (IOException e) {
            TLog.w(LOG, "IOException:" + e.getMessage(), e);
            // Any failure mid-copy yields -1, so a partly written file is still reported as an
            // error.
            bytesRead = -1;
        } finally {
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
        }
        TLog.w(LOG, "onResponseReceived()==> bufSize: "+ bytesRead);
        // Zero or negative counts go to onTVChannelLogoError; any positive count goes to
        // onTVChannelLogoReceived.
        if (bytesRead <= 0) {
            mCb.onTVChannelLogoError(mListType, mItem, mIndex);
        } else {
            mCb.onTVChannelLogoReceived(mListType, mItem, mIndex);
        }
    }
}
