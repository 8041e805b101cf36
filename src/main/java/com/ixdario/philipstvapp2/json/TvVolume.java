/*
 * Reads and sets a TV's volume and mute state through its versioned audio/volume endpoint.
 * setAsync POSTs the mute flag and level, and getAsync issues a GET. Each records its kind of call
 * in a shared flag that sendResponse reads to pick the callback: onSuccess for a set,
 * onTVVolumeReceived with muted, current, min and max for a get, or onError(-1) for any failure.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.device.AppDevice;
import com.ixdario.philipstvapp2.device.DeviceFunctions;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TvVolume extends JsonBaseCodec implements DeviceFunctions.TvVolumeControl {

        private final DeviceFunctions.TvVolumeControl.TvVolumeCallback mCb;
        private static final String LOG = "TvVolume";
        /**
         * True after setAsync and false after getAsync; sendResponse reads the reply according to
         * the most recent call on this instance.
         */
        private boolean bIsSetCall;

        public TvVolume(AppDevice device, DeviceFunctions.TvVolumeControl.TvVolumeCallback cb) {
                super(device);
                mCb = cb;
                // The path and the null-callback check only run when the device and its DbDevice
                // exist; otherwise no path is set and a null callback is accepted.
                if (device != null && device.getDbDevice() != null) {
                        // JSON version 6, for example, gives /6/audio/volume.
                        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/audio/volume");
                        if (mCb == null) {
                                throw new IllegalArgumentException(
                                                "Callback parameter cannot be NULL");
                        }
                }
        }

        @Override
        public void setAsync(boolean isCheked, int currentVolumeInt) {
                TLog.d(LOG, "TV volume sent is " + currentVolumeInt);
                getRequest().setType(DownloadRequestInfo.RequestType.POST);
                // A set needs no response body; the success flag alone leads to onSuccess.
                getRequest().setBIsResponseRequired(false);
                getRequest().setJson(new JSONObject());

                try {
                        getRequest().getJson().put("muted", isCheked);
                        getRequest().getJson().put("current", currentVolumeInt);
                        // The flag is set only after both values are put, so if building the body
                        // fails, nothing is queued and the flag keeps its previous value.
                        bIsSetCall = true;
                        addToRequestQueue();
                } catch (JSONException error) {
                        TLog.e(LOG, "setAsync volume failed: " + error.getMessage());
                }
        }

        @Override
        public void getAsync() {
                getRequest().setType(DownloadRequestInfo.RequestType.GET);
                getRequest().setBIsResponseRequired(true);
                getRequest().setJson(null);
                // Cleared before queuing so that the reply is parsed as a volume reading.
                bIsSetCall = false;
                addToRequestQueue();
        }

        @Override
        protected void sendResponse() {


                // Every failure reports -1 rather than the HTTP code, for both set and get.
                if (!getResponse().isBIsSuccess()) {
                        if(bIsSetCall)
                        {
                                TLog.i(LOG, "Set TV volume failed");
                        }
                        else
                        {
                                TLog.i(LOG, "Get TV volume failed");
                        }

                        mCb.onError(-1);
                }else {
                        if(bIsSetCall)
                        {
                                TLog.d(LOG, "TV volume sent");
                                mCb.onSuccess();
                        }
                        else
                        {
                                TLog.d(LOG, "TV volume received");
                                boolean isMuted;
                                int current;
                                int min;
                                int max;

                                // All of muted, current, min and max must be present with the
                                // right types. Any missing or mistyped key throws JSONException
                                // and turns the whole reply into onError(-1).
                                if (getResponse().getJson() != null) {
                                        try {


                                                isMuted = getResponse().getJson()
                                                                .getBoolean("muted");

                                                current = getResponse()
                                                                .getJson().getInt(
                                                                                "current");
                                                min = getResponse()
                                                                .getJson().getInt(
                                                                                "min");
                                                max = getResponse()
                                                                .getJson().getInt(
                                                                                "max");

                                                TLog.i(LOG, "volume, current: "
                                                                + current
                                                                + "min: "
                                                                + min
                                                                + "max: "
                                                                + max );
                                                mCb.onTVVolumeReceived(isMuted, current, min, max);
                                        } catch (JSONException error) {
                                                TLog.w(LOG, "Error:" + error.getMessage());
                                                mCb.onError(-1);
                                        }
                                } else {
                                        // A successful get without a JSON body is reported as an
                                        // error.
                                        mCb.onError(-1);
                                }

                        }

                }
        }
}
