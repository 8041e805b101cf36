/*
 * Fetches the Hue identifier from the TV with a single GET and hands the three fields to the
 * listener still encrypted, leaving decryption to the caller. sendResponse calls only
 * onTvHueIdentifierReceived or onError.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;

import org.json.JSONObject;

/**
 * Reads the Hue bridge user the TV works with: GET "/{version}/huelamp/identifier" gives
 * {"username":"<enc>","password":"<enc>","clientkey":"<enc>"}, each value encrypted like the
 * TV's other *_encrypted fields (AppUtils.decryptJsonResponse).
 */
public class TvHueIdentifier extends JsonBaseCodec {
    private final IOnTVHueIdentifierReceived mListener;

    public interface IOnTVHueIdentifierReceived {
        void onTvHueIdentifierReceived(String userName, String password, String clientKey);

        void onSuccess();

        void onError(int errorCode);
    }

    public TvHueIdentifier(AppDevice device, IOnTVHueIdentifierReceived listener) {
        super(device);
        mListener = listener;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/huelamp/identifier");
    }

    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(null);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        JSONObject json = getResponse().getJson();
        if (getResponse().isBIsSuccess() && json != null) {
            // A missing field arrives as null rather than "", because null is passed as
            // optString's fallback.
            mListener.onTvHueIdentifierReceived(json.optString("username", null),
                    json.optString("password", null), json.optString("clientkey", null));
        } else {
            // A failed request passes its HTTP code; a success with no JSON body passes -1
            // instead.
            mListener.onError(getResponse().isBIsSuccess() ? -1 : getResponse().getHttpCode());
        }
    }
}
