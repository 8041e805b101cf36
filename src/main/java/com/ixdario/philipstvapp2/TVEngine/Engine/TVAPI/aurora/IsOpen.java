/*
 * Asks the TV through /<jsonVersion>/aurora/settings/isopen whether Aurora is open and passes the
 * isopen flag to the callback. Unlike the other request classes here, the constructor and getAsync
 * catch their own exceptions and print the stack trace. A failure there is therefore neither
 * thrown to the caller nor reported to the callback.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.aurora;

import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONObject;

/**
 * JSON implementation
 */
public class IsOpen extends JsonBaseCodec implements DeviceFunctions.TvIsOpen {

    private static final String LOG = "IsOpen";
    /**
     * Callback method
     */
    private final DeviceFunctions.TvIsOpen.TvIsOpenCallback mCb;

    /**
     * @param aDevice the Philips TV to which this class must communicate.
     * @param cb      Will be executed when results are back.
     */
    public IsOpen(AppDevice aDevice, DeviceFunctions.TvIsOpen.TvIsOpenCallback cb) {
        super(aDevice);
        // If the device data cannot be read, the exception is printed and setURLPath is skipped.
        // The finally block still stores the callback, so mCb is always assigned.
        try {
            final String jsonVersion = "/" + aDevice.getDbDevice().
                    getJsonVersion();
            final String urlPath = jsonVersion;
            setURLPath(urlPath + "/aurora/settings/isopen");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCb = cb;
        }
    }

    @Override
    protected void sendResponse() {
        TLog.d(LOG, " isOpen getResponse().isBIsSuccess() = " + getResponse().isBIsSuccess());
        if (!getResponse().isBIsSuccess()) {
            if (mCb != null) {
                mCb.onError(getResponse().getHttpCode());
            }
            return;
        }
        try {
            JSONObject jsonObject = getResponse().getJson();
            // In the check below, concatenating with "" turns a null JSON object into "null"
            // instead of throwing. The optBoolean call then throws, and the catch reports
            // onError(-1).
            TLog.d(LOG, " yehf isOpen jsonObject = " + jsonObject);
            // An empty object is logged and reported as an error.
            if (TextUtils.equals("" + jsonObject, "{}")) {
                TLog.d(LOG, " yehf isOpen getString = " + jsonObject);
                if (mCb != null) {
                    mCb.onError(-1);
                }
            } else {
                // An absent isopen key, or one that optBoolean cannot read as a boolean, gives
                // false rather than an error.
                boolean isOpen = jsonObject.optBoolean("isopen", false);
                if( mCb != null ) {
                    mCb.onSuccess( isOpen );
                }
            }
        } catch (Exception e) {
            TLog.d(LOG, "  isOpen e = " + e.toString());
            if (mCb != null) {
                mCb.onError(-1);
            }
        }
    }

    @Override
    public void getAsync() {
        try {
            getRequest().setType(DownloadRequestInfo.RequestType.GET);
            getRequest().setBIsResponseRequired(true);
            getRequest().setJson(null);
            addToRequestQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
