/*
 * Deletes one scheduled recording by sending a DELETE to /<json version>/recordings/<recording
 * id>, and tells an optional listener the outcome. The path is built once in the constructor from
 * the device's JSON API version and the recording's id. deleteAsync queues the request, and
 * sendResponse maps the reply to one of three listener calls.
 */
package com.ixdario.philipstvapp2.json;

import com.ixdario.philipstvapp2.dataclass.RecordingInfo;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;

/**
 * Deletes a scheduled recording on the TV.
 */
public class UnScheduleRecordings extends JsonBaseCodec {

    private final static String LOG = UnScheduleRecordings.class
            .getSimpleName();

    private final DeviceFunctions.IRecordingsDownload.IRecordingsDownloadListener mDownloadListener;


    /**
     * The listener may be null. Every listener call in sendResponse is guarded, so with no
     * listener the outcome is simply dropped.
     */
    public UnScheduleRecordings(final AppDevice device,RecordingInfo recordingInfo, DeviceFunctions.IRecordingsDownload.IRecordingsDownloadListener listener) {
        super(device);

        mDownloadListener = listener;
        setURLPath("/" + device.getDbDevice().getJsonVersion() + "/recordings/" + recordingInfo.getRecordingId());

    }

    public void deleteAsync() {
        // Only the request type is set here; the response flag and body are left as the request
        // already holds them.
        getRequest().setType(DownloadRequestInfo.RequestType.DELETE);
        addToRequestQueue();
    }

    @Override
    protected void sendResponse() {
        if(getResponse().isBIsSuccess()) {
            // A 304 reply counts as success, but it is reported as unchanged data along with the
            // reply's ETag, not as a completed delete.
            if (getResponse().getHttpCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                if (mDownloadListener != null)
                    mDownloadListener.dataNotChanged(getResponse().getEtag(), null);
            } else {
                JSONObject json = getResponse().getJson();
                // The body is only logged; success is reported by HTTP code alone.
                TLog.i(LOG,"response :"+json);
                if (mDownloadListener != null) {
                    mDownloadListener.onSuccessUnScheduleResponse(getResponse().getHttpCode());
                }
            }
        } else {
            if(mDownloadListener != null) {
                mDownloadListener.onUnscheduleError(getResponse().getHttpCode());
            }
        }

    }

}
