/*
 * Sends remote-control key presses and text to the TV as JSON POSTs to the "/<json
 * version>/input/key" path, and reports the outcome through a callback that must not be null. Each
 * setAsync overload resets the shared request to a fresh POST body with no response required. It
 * then fills in "key", "keys" or "unicode" and calls run() directly on the caller's thread. The
 * device address comes either from a DbDevice given directly, which then overrides the IP address
 * and port, or from an AppDevice passed to the base codec.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvInputKeySend extends JsonBaseCodec implements DeviceFunctions.TvInputKey {

    private static final String LOG = TvInputKeySend.class.getSimpleName();
    private final DeviceFunctions.TvInputKey.TvInputKeyCallback mCb;
    /**
     * Indexed by decimal digit value, so position n holds DIGIT n for 0 to 9; DOT sits at index
     * 10.
     */
    public static final RcKeys[] mKeys = {
            RcKeys.DIGIT0, RcKeys.DIGIT1, RcKeys.DIGIT2, RcKeys.DIGIT3, RcKeys.DIGIT4, RcKeys.DIGIT5,
            RcKeys.DIGIT6, RcKeys.DIGIT7, RcKeys.DIGIT8, RcKeys.DIGIT9, RcKeys.DOT
    };
    private DbDevice mDbDevice;
    private AppDevice mAppDevice;

    /**
     * Used without an AppDevice: the base codec is built with its no-argument constructor, so the
     * overrides below supply the device, IP address and port from this DbDevice.
     */
    public TvInputKeySend(DbDevice dbDevice, TvInputKeyCallback cb) {
        mDbDevice = dbDevice;
        setURLPath("/" + dbDevice.getJsonVersion() + "/input/key");
        mCb = cb;
        // The check comes after the fields are set, but a null callback still fails construction
        // before any request can be sent.
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    public TvInputKeySend(AppDevice mAppDevice, TvInputKeyCallback cb) {
        super(mAppDevice);
        this.mAppDevice = mAppDevice;
        setURLPath("/" + mAppDevice.getDbDevice().getJsonVersion() + "/input/key");
        mCb = cb;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void setAsync(RcKeys key) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            String rcKey = key.getRCKey();
            TLog.i(LOG, "setAsync() called,rcKey:" + rcKey);
            getRequest().getJson().put("key", rcKey);
            // Sends synchronously here instead of queuing, because addToRequestQueue is overridden
            // below to do nothing.
            run();
        } catch (JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void setAsync(int digit) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            TLog.i(LOG, "setAsync() called,number:" + digit);
            String numberStr = String.valueOf(digit);
            String[] keysArray = new String[numberStr.length()];
            JSONArray keysArrayList = new JSONArray();
            // each decimal digit is sent as its own remote-control key
            for (int i = 0; i < numberStr.length(); i++) {
                try {
                    // Each character is parsed on its own: for example, 305 becomes "3", "0", "5"
                    // and the keys DIGIT3, DIGIT0, DIGIT5 in that order. The minus sign of a
                    // negative number fails to parse, so the exception is logged and that
                    // character is skipped: -12 sends DIGIT1, DIGIT2.
                    int number = Integer.parseInt(String.valueOf(numberStr.charAt(i)));
                    RcKeys key = mKeys[number];
                    keysArray[i] = key.getRCKey();
                    keysArrayList.put(keysArray[i]);
                } catch (Exception e) {
                    TLog.e(LOG, "ERROR : " + e.getMessage());
                }
            }
            TLog.i(LOG, "keys" + keysArrayList.toString());
            // All digits go as one "keys" array in a single request rather than one request per
            // digit.
            getRequest().getJson().put("keys", keysArrayList);
            run();
        } catch (JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void setAsync(String unicode) {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(false);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("unicode", unicode);
            run();
        } catch (JSONException e) {
            TLog.e(LOG, "JSONException: " + e.getMessage());
        }
    }
    @Override
    protected void sendResponse() {
        if (!getResponse().isBIsSuccess()) {
            TLog.i(LOG, "TV input key failed");
            TLog.w(LOG, "sendResponse()==> " + getResponse().getHttpCode() + " "
                    + getResponse().getErrorData());
            mCb.onError(getResponse().getHttpCode());
        } else {
            TLog.i(LOG, "TV input key success");
            mCb.onSuccess();
        }
    }

    @Override
    protected DbDevice getDbDevice() {
        if (mDbDevice != null) {
            return mDbDevice;
        } else if (mAppDevice != null) {
            return mAppDevice.getDbDevice();
        }
        return null;
    }

    @Override
    protected String getPort() {
        if (mDbDevice != null) {
            return mDbDevice.getPort();
        } else{
            return super.getPort();
        }
    }

    @Override
    protected String getIPAddress() {
        if (mDbDevice != null) {
            return mDbDevice.getIPAddress();
        } else {
            return super.getIPAddress();
        }
    }

    @Override
    protected boolean addToRequestQueue() {
        return true;
    }
}
