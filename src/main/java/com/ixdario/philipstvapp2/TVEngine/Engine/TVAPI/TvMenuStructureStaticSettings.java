/*
 * Downloads the settings menu tree with a GET to "/<json version>/menuitems/settings/structure"
 * and parses it into an id-to-node map with AmbilightParsingUtility.parseMenuTree. The constructor
 * takes a previously known etag. On HTTP 304 the callback gets that etag back through
 * onDataNotChanged. Otherwise the parsed tree is delivered with the raw response and the
 * response's own etag. A missing body or an unparseable tree logs an analytics failure event and
 * reports onMenuStructureError(-1).
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI;

import com.ixdario.philipstvapp2.TVEngine.Engine.Ambilight.AmbilightParsingUtility;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

import java.util.Map;

import org.json.JSONObject;

public class TvMenuStructureStaticSettings extends JsonBaseCodec implements DeviceFunctions.MenuStructureControl {

    /**
     * HTTP status 304, Not Modified.
     */
    private static final int DATA_NOT_CHANGED = 304;
    private final DeviceFunctions.MenuStructureControl.IMenuStrucuture mCb;

    private static final String LOG = TvMenuStructureStaticSettings.class.getSimpleName();
    private String mEtag;
    private Map<Integer, AmbilightParsingUtility.AmbilightNode> mIdToNodesMap;

    public TvMenuStructureStaticSettings(AppDevice appDevice, IMenuStrucuture cb, String etag) {
        super(appDevice);
        setURLPath("/" + appDevice.getDbDevice().getJsonVersion() + "/menuitems/settings/structure");
        mCb = cb;
        mEtag = etag;
        if (mCb == null) {
            throw new IllegalArgumentException("Callback parameter cannot be NULL");
        }
    }

    @Override
    public void getAsync() {
        getRequest().setType(DownloadRequestInfo.RequestType.GET);
        getRequest().setBIsResponseRequired(true);
        getRequest().setVersion(mEtag);
        getRequest().setVersion(null);
        getRequest().setJson(null);
        TLog.i(LOG, " getRequest " + getRequest().toString());
        addToRequestQueue();
        TLog.i(LOG, "get request sent"
                + " version: " + mEtag + " ip: " + getDevice().getDeviceIPAddress() + " friendlyname: " + getDevice().getFriendlyName());
    }

    @Override
    protected void sendResponse() {
        TLog.i(LOG, "inside sendResponse for TVAmbilight Menu Structure: ");

        if (getRequest().getType() == DownloadRequestInfo.RequestType.GET) {
            JSONObject menuObject = getResponse().getJson();
            // The 304 test comes before the body check, so an unchanged response is reported as
            // such even though it carries no JSON body.
            if (getResponse().getHttpCode() == DATA_NOT_CHANGED) {
                TLog.i(LOG, "data not changed");
                mCb.onDataNotChanged(mEtag);
            } else if (menuObject != null) {
                TLog.d(LOG, "response: " + menuObject.toString());
                mIdToNodesMap = AmbilightParsingUtility.parseMenuTree(menuObject);
                // Taken from this response and kept in mEtag, so onMenuStructureReceived passes
                // the new etag rather than the one given to the constructor.
                mEtag = getResponse().getEtag();
                if (mCb != null) {
                    // A null map means the parser found no usable tree in a body that was present;
                    // this is reported as an error, not as an empty tree.
                    if (mIdToNodesMap != null) {
                        TLog.i(LOG, "idToNodesMap recieved: " + mIdToNodesMap.size() + " etag recieved: " + mEtag);
                        mCb.onMenuStructureReceived(mIdToNodesMap, getResponse().getResponseStr(), true, mEtag);
                    } else {
                        TLog.i(LOG, "ambilight object not found");
                        AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_1");
                        mCb.onMenuStructureError(-1);
                    }
                }
            } else {
                AnalyticsUtils.traceToGA("tv_connection_fail", null, null, "ambilight_fetch_error_1");
                TLog.i(LOG, "menuobject is null");
                mCb.onMenuStructureError(-1);
            }
        }
    }
}
