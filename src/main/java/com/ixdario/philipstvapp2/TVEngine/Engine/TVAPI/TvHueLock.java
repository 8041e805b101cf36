package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes or releases the TV's Ambilight+Hue configuration lock: POST "/{version}/huelamp/lock"
 * {"lock":true|false,"lockId":"<token>"} (no lockId on the first request). The TV answers
 * {"lockId":"<token>"}; the token is then sent with the configuration writes, the lock refresh
 * and the release. Another client holding the lock gives an error status (409).
 */
public class TvHueLock extends JsonBaseCodec {
    private static final String LOG = TvHueLock.class.getSimpleName();
    private final IOnTvHueLockListener mListener;
    private String mLockId;

    public interface IOnTvHueLockListener {
        void onLockSuccess(String lockId);

        void onLockFailure(int errorCode);
    }

    public TvHueLock(AppDevice device, IOnTvHueLockListener listener) {
        super(device);
        mListener = listener;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/huelamp/lock");
    }

    public void setAsync(boolean lock, String lockId) {
        mLockId = lockId;
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            getRequest().getJson().put("lock", lock);
            getRequest().getJson().put("lockId", lockId);
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync failed: " + e.getMessage());
        }
    }

    @Override
    protected void sendResponse() {
        if (mListener == null) {
            return;
        }
        if (getResponse().isBIsSuccess()) {
            JSONObject json = getResponse().getJson();
            mListener.onLockSuccess(json != null ? json.optString("lockId", mLockId) : mLockId);
        } else {
            mListener.onLockFailure(getResponse().getHttpCode());
        }
    }
}
