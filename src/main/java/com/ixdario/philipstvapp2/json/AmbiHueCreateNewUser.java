/*
 * Asks a Hue bridge to create a user and reports the result to a listener. It POSTs a JSON body
 * with the device type, and optionally a client-key request, to "/api" on the given bridge IP. The
 * caller builds it with the bridge address and listener, then calls getAsync, which fills the
 * inherited request and queues this codec. The base class runs the request and calls sendResponse,
 * which reads either the "success" or the "error" object of the reply. No AppDevice reaches the
 * base class, so address, port and certificate come from the overrides here.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbiHueCreateNewUser extends JsonBaseCodec {
    private static final String TAG = AmbiHueCreateNewUser.class.getSimpleName();

    private final String mDeviceType;
    private final String mBridgeIp;
    private final AmbilightHueBridgeUserCreationListener mAmbilightHueBridgeUserCreationListener;
    /**
     * When true, the body never carries generateclientkey, even where AppUtils reports streaming
     * support.
     */
    private boolean retryUnsupportClientKey;

    public AmbiHueCreateNewUser(String bridgeDeviceType, String bridgeIp, boolean retryUnsupportClientKey, AmbilightHueBridgeUserCreationListener ambilightHueBridgeUserCreationListener) {
        mDeviceType = bridgeDeviceType;
        mBridgeIp = bridgeIp;
        this.retryUnsupportClientKey = retryUnsupportClientKey;
        mAmbilightHueBridgeUserCreationListener = ambilightHueBridgeUserCreationListener;
        setURLPath("/api");
    }

    @Override
    protected String getIPAddress() {
        return mBridgeIp;
    }

    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devicetype", mDeviceType);
            if (AppUtils.isHueSteamingSupport() && !retryUnsupportClientKey) {
                jsonObject.put("generateclientkey",true);
            }
            TLog.i(TAG, "param json=" + jsonObject.toString());
            getRequest().setJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The queue result is ignored. "/api" contains neither "/system" nor "/pair", so if the
        // selected device lacks JSON_NOTIFICATION the request is not queued and the listener gets
        // no callback.
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            TLog.i(TAG, "Hue bridge create user successfull");
            if (mAmbilightHueBridgeUserCreationListener != null) {
                try {
                    JSONObject res = getResponse().getJson();
                    // The response holds the bridge username and client key, so its body is not logged
                    TLog.d(TAG,"response received, length="+res.toString().length());
                    // A reply without a "success" object is read as an error. A missing username
                    // or clientkey becomes an empty string, but a missing type, address or
                    // description throws and lands in the catch below.
                    JSONObject jSonSuccess = res.optJSONObject("success");
                    if (jSonSuccess != null) {
                        String userName = jSonSuccess.has("username") ? jSonSuccess.getString("username") : "";
                        String clientKey = jSonSuccess.has("clientkey") ? jSonSuccess.getString("clientkey") : "";
                        mAmbilightHueBridgeUserCreationListener.onSuccess(userName, clientKey);
                    } else {
                        JSONObject jSonError = res.getJSONObject("error");
                        mAmbilightHueBridgeUserCreationListener.onError(jSonError.getInt("type"), jSonError.getString("address"), jSonError.getString("description"));
                    }
                } catch (JSONException e) {
                    TLog.e(TAG, "Error while parsing bridge response:" + e.getMessage());
                    // Parse failures pass the HTTP status code where a bridge error type would go,
                    // with a null address.
                    mAmbilightHueBridgeUserCreationListener.onError(getResponse().getHttpCode(), null, e.getMessage());
                }
            }
        } else {
            TLog.i(TAG, "Hue bridge create failed");
            if (mAmbilightHueBridgeUserCreationListener != null) {
                // Failures from the base onError, such as HTTP errors or an unbuildable URL,
                // arrive here with success false; only the code is passed on.
                mAmbilightHueBridgeUserCreationListener.onError(getResponse().getHttpCode(), null, null);
            }
        }
    }

    @Override
    protected String getPort() {
        // As we are connecting to bridge API with Port 80
        return "";
    }

    @Override
    public String getExpectedCertificate() {
        return null;
    }

    /**
     * errorCode holds either the bridge's error type or an HTTP status code. inputValue is the
     * bridge's error address and is null when the error did not come from the bridge.
     */
    public interface AmbilightHueBridgeUserCreationListener {
        void onSuccess(String userName, String clientKey);

        void onError(int errorCode, String inputValue, String description);
    }

}
