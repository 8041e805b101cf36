/*
 * Sends changed settings back to the TV by POSTing {"values": [...]} to "/<json
 * version>/menuitems/settings/update". The array is built from the node list with
 * AmbilightParsingUtility.frameJsonRequestFromData. The node list is fixed at construction, so
 * every setAsync call resends the same nodes. The callback may be null here, and each use of it is
 * guarded.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvMenuStructureUpdateSettings extends JsonBaseCodec implements DeviceFunctions.MenuStructureUpdateSettingsControl {
    private static final String LOG = TvMenuStructureUpdateSettings.class.getSimpleName();
    /**
     * Optional: unlike the other codecs in this package, the constructor does not reject null.
     */
    private IMenuStructureUpdateSettings mCb;
    private List<AmbilightParsingUtility.AmbilightNode> mUpdateNodes;

    public TvMenuStructureUpdateSettings(AppDevice appDevice, IMenuStructureUpdateSettings cb,
                                         List<AmbilightParsingUtility.AmbilightNode> updatedNodes) {
        super(appDevice);
        this.mCb = cb;
        this.mUpdateNodes = updatedNodes;
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/menuitems/settings/update");
    }


    @Override
    public void setAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.POST);
        getRequest().setBIsResponseRequired(true);
        getRequest().setJson(new JSONObject());
        try {
            JSONArray settingsArray = AmbilightParsingUtility.frameJsonRequestFromData(mUpdateNodes);
            getRequest().getJson().put("values", settingsArray);
            TLog.i(LOG, "sending updateRequest: " + getRequest().getJson().toString());
            addToRequestQueue();
        } catch (JSONException e) {
            TLog.e(LOG, "setAsync Tv update Settings failed failed");
        }
    }

    @Override
    protected void sendResponse() {
        if (getResponse().isBIsSuccess()) {
            TLog.i(LOG, "success");
            if (mCb != null) {
                mCb.onSuccess();
            }
        } else {
            TLog.w(LOG, "failed getResponseGetHttpCode = " + getResponse().getHttpCode());
            // On HTTP 500, two app-wide messages go out through MessagePumpEngine before the error
            // callback. Any other failure only reports the error.
            if (getResponse().getHttpCode() == 500) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CURRENT_IS_AURORA);
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_IS_OPEN, true);
            }
            if (mCb != null) {
                // Always -1; the HTTP code is logged above but not passed on.
                mCb.onError(-1);
            }
        }
    }

}
