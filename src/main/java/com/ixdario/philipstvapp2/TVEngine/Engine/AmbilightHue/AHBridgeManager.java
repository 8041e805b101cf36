/*
 * Wraps one Hue SDK instance as an app service and forwards its events to the rest of the app.
 * start() creates the SDK and registers this object as its listener, and stop() disconnects and
 * destroys it. The SDK callbacks (access points found, bridge connected, connection lost or
 * resumed, cache updates and errors) update the SDK's own lists and post MessagePumpEngine
 * messages. On connect, the bridge's IP and MAC are saved in JeevesPreferences, and later reads of
 * those keys rebuild access points for reconnecting. Most methods return quietly while mPHHueSdk
 * is null, which is before start() and after stop().
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue;

import android.text.TextUtils;
import android.util.Log;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHMessageType;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.hue.sdk.heartbeat.PHHeartbeatProcessor;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.IAppService;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AHBridgeManager implements IAppService, PHSDKListener {
    private final static String TAG = "AHBridgeManager";
    public final static short HUE_LINK_NOT_CLICKED = 101;
    public final static short HUE_ERROR_NOT_RESPONDING = 46;
    public final static short HUE_ERROR_NO_BRIDGE_FOUND = 1157;

    /**
     * Because this starts at construction time, an access point callback arriving within 500 ms of
     * construction is also dropped.
     */
    private Long callTime = System.currentTimeMillis();  // used on onAccessPointsFound to throttle repeated calls

    /**
     * Shared by every blinkBulbById call, and only its alert mode is ever set here, so each update
     * sends just the select alert.
     */
    private final PHLightState lightState = new PHLightState();
    private PHHueSDK mPHHueSdk = null;
    private boolean mIsStarted = false;

    /**
     * Only stores the engine; the SDK itself is not created until start() calls startSDK.
     */
    public AHBridgeManager(AppEngine engine) {
        this.mAppEngine = engine;
    }

    private AppEngine mAppEngine = null;

    // Maps light identifiers to their lights.
    private final Map<String, PHLight> mBulbMap = new Hashtable<String, PHLight>();

    /**
     * The listener must be registered after create(), because registerSDKListener does nothing
     * while mPHHueSdk is null.
     */
    public void startSDK(String appName) {
        mPHHueSdk = PHHueSDK.create();
        if (mPHHueSdk != null) {
            mPHHueSdk.setDeviceName(appName);
        }
        registerSDKListener();
    }

    public void registerSDKListener() {
        if (mPHHueSdk != null) {
            mPHHueSdk.getNotificationManager().registerSDKListener(this);
        }
    }

    /**
     * Also turns off every heartbeat, so no further connection checks run once the listener is
     * gone.
     */
    public void unregisterSDKListener() {
        if (mPHHueSdk != null) {
            mPHHueSdk.getNotificationManager().unregisterSDKListener(this);
            mPHHueSdk.disableAllHeartbeat();
        }
    }

    /**
     * Needs both a stored IP and a stored username, otherwise it returns null; the MAC address is
     * left unset on the result.
     */
    public static PHAccessPoint getLastConnectedAccessPoint() {
        String lastIpAddress = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_IP);
        String lastUserName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        if (lastIpAddress != null && lastUserName != null) {
            PHAccessPoint ap = new PHAccessPoint();
            ap.setIpAddress(lastIpAddress);
            ap.setUsername(lastUserName);
            return ap;
        }
        return null;
    }

    /**
     * Returns the SDK's own list rather than a copy, the same list that onAccessPointsFound clears
     * and refills; returns null before start.
     */
    public List<PHAccessPoint> getAccessPointsFound() {
        if (mPHHueSdk != null) {
            return mPHHueSdk.getAccessPointsFound();
        }
        return null;
    }

    /**
     * Nothing is sent when no bridge is selected, though the shared state still gets its alert
     * mode set.
     */
    public void blinkBulbById(PHLight bulb) {
        lightState.setAlertMode(PHLight.PHLightAlertMode.ALERT_SELECT);
        if (mPHHueSdk != null && mPHHueSdk.getSelectedBridge() != null) {
            mPHHueSdk.getSelectedBridge().updateLightState(bulb, lightState);
        }
    }

    /**
     * Does nothing before start(), apart from the log line.
     */
    public void doBridgeSearch() {
        TLog.d(TAG, "Searching started..");
        if (mPHHueSdk != null) {
            // service 1 is the bridge search service
            PHBridgeSearchManager sm = (PHBridgeSearchManager) mPHHueSdk.getSDKService((byte) 1);
            sm.search(true, true, true);
        }
    }

    /**
     * Yields false when the SDK is not started or when the SDK call throws.
     */
    public boolean isAccessPointConnected(PHAccessPoint nextBridge) {
        if (mPHHueSdk != null) {
            try {
                return mPHHueSdk.isAccessPointConnected(nextBridge);
            } catch (Exception e) {
                Log.d(TAG, "isAccessPointConnected Exception occured:" + e);
            }
        }
        return false;
    }

    /**
     * The stored username is reused only when this bridge's MAC matches the MAC cached by
     * onBridgeConnected, ignoring case, and the username is not empty. If the SDK is not started,
     * connect throws and the exception is only logged.
     */
    public void connectToBridge(PHAccessPoint nextBridge) {
        String macAddress = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC);
        String username = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        if (nextBridge.getMacAddress().equalsIgnoreCase(macAddress) && !TextUtils.isEmpty(username)) {
            nextBridge.setUsername(username);
        }
        try {
            mPHHueSdk.connect(nextBridge);
        } catch (Exception e) {
            Log.d(TAG, "connectToBridge Exception occured:" + e);
        }
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.AHBRIDGE_MANAGER;
    }

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    /**
     * The localized string resource becomes the device name given to the SDK.
     */
    @Override
    public void start() {
        startSDK(mAppEngine.getResources().getString(R.string.pta_home_ambilight_hue));
        mIsStarted = true;
    }

    /**
     * stopSDK leaves mPHHueSdk null, so a later start() creates a fresh SDK instance.
     */
    @Override
    public void stop() {
        stopSDK();
        mIsStarted = false;
    }

    /**
     * pause, resume and forceRescan only log and do not change the SDK state.
     */
    @Override
    public void pause() {
        TLog.d(TAG, "pause()");
    }

    @Override
    public void resume() {
        TLog.d(TAG, "resume()");
    }

    @Override
    public void forceRescan() {
        TLog.d(TAG, "forceRescan()");
    }

    @Override
    public void onAccessPointsFound(List<PHAccessPoint> accessPointList) {
        TLog.w(TAG, "Access Points Found. " + (accessPointList != null ? accessPointList.size() : "0"));
        // Ignore calls arriving within 500 ms of the previous one
        if (callTime > (System.currentTimeMillis() - 500)) {
            return;
        }
        // callTime moves only when a call gets through. For example, with callTime at 0, a call at
        // 300 ms is ignored (0 > -200) and a call at 600 ms is accepted (0 > 100 is false), which
        // sets callTime to 600.
        callTime = System.currentTimeMillis();
        // A null or empty list keeps the previous access points and sends no message; otherwise
        // the SDK list's contents are replaced before listeners are told.
        if (mPHHueSdk != null && accessPointList != null && accessPointList.size() > 0) {
            mPHHueSdk.getAccessPointsFound().clear();
            mPHHueSdk.getAccessPointsFound().addAll(accessPointList);
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_ACCESSPOINTS_FOUND);
        }
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        TLog.w(TAG, "Authentication Required.");
        if (mPHHueSdk != null) {
            mPHHueSdk.startPushlinkAuthentication(accessPoint);
        }
    }

    @Override
    public void onCacheUpdated(List<Integer> arg0, PHBridge bridge) {
        TLog.w(TAG, "On CacheUpdated");
        if (arg0.contains(PHMessageType.LIGHTS_CACHE_UPDATED)) {
            TLog.d(TAG, "LIGHTS_CACHE_UPDATED");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE);
        }
    }

    /**
     * Selects the bridge and polls it every 10000 ms. It seeds the last-heartbeat map with the
     * current time under the bridge IP, then saves the IP under two keys and the MAC (the one
     * connectToBridge matches against) before posting HUE_CONNECTED.
     */
    @Override
    public void onBridgeConnected(PHBridge b, String s) {
        if (mPHHueSdk == null) {
            return;
        }
        if (b == null) {
            return;
        }
        mPHHueSdk.setSelectedBridge(b);
        mPHHueSdk.enableHeartbeat(b, 10000);
        mPHHueSdk.getLastHeartbeat().put(b.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_IP, b.getResourceCache().getBridgeConfiguration().getIpAddress());
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_IP, b.getResourceCache().getBridgeConfiguration().getIpAddress());
        JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC, b.getResourceCache().getBridgeConfiguration().getMacAddress());
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_CONNECTED);
    }

    /**
     * Runs a single full-config heartbeat on a new thread for the selected bridge, without waiting
     * for it to finish.
     */
    public void recheckConfigCacheUpdate() {
        if (mPHHueSdk == null) {
            return;
        }
        PHBridge b = mPHHueSdk.getSelectedBridge();
        if (b == null) {
            return;
        }
        TLog.d(TAG, "recheckConfigCacheUpdate");
        PHHeartbeatProcessor processor = new PHHeartbeatProcessor(b, PHHeartbeatProcessor.PHHeartbeatType.FULL_CONFIG);
        new Thread(processor).start();
    }

    /**
     * Adds the access point only if the list does not already contain it, so repeated losses do
     * not pile up duplicates.
     */
    @Override
    public void onConnectionLost(PHAccessPoint accessPoint) {
        TLog.v(TAG, "onConnectionLost : " + accessPoint.getIpAddress());
        if (mPHHueSdk == null) {
            return;
        }
        if (!mPHHueSdk.getDisconnectedAccessPoint().contains(accessPoint)) {
            mPHHueSdk.getDisconnectedAccessPoint().add(accessPoint);
        }
    }

    /**
     * Refreshes the heartbeat time and drops every disconnected entry whose IP matches this
     * bridge. HUE_CONNECTED is posted even when the SDK is null.
     */
    @Override
    public void onConnectionResumed(PHBridge bridge) {
        TLog.v(TAG, "onConnectionResumed" + bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
        if (mPHHueSdk != null) {
            mPHHueSdk.getLastHeartbeat().put(bridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
            for (int i = 0; i < mPHHueSdk.getDisconnectedAccessPoint().size(); i++) {
                if (mPHHueSdk.getDisconnectedAccessPoint().get(i).getIpAddress().equals(bridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
                    mPHHueSdk.getDisconnectedAccessPoint().remove(i);
                    // Steps back after a removal so the entry shifted into slot i is checked too;
                    // with two matches at 0 and 1, removing 0 sets i to -1, and the next pass
                    // checks the former slot 1.
                    i--;
                }
            }
        }

        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_CONNECTED);
    }

    @Override
    public void onError(int code, final String message) {
        TLog.e(TAG, "on Hue Error Called : " + code + ":" + message);
        // The error code travels with the message, so receivers can compare it with the HUE_
        // constants above.
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_ERROR, code);
    }

    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
        for (PHHueParsingError parsingError : parsingErrorsList) {
            TLog.e(TAG, "ParsingError : " + parsingError.getMessage());
        }
    }

    /**
     * Connects only when stored IP and username exist and that access point is not already
     * connected; failures are logged.
     */
    public void connectToLastUsedBridge() {
        PHAccessPoint lastAccessPoint = getLastConnectedAccessPoint();
        if (lastAccessPoint != null) {
            try {
                if (mPHHueSdk != null &&
                        !mPHHueSdk.isAccessPointConnected(lastAccessPoint)) {
                    mPHHueSdk.connect(lastAccessPoint);
                }
            } catch (Exception e) {
                TLog.d(TAG, "connectToLastUsedBridge Exception occured:" + e);
            }
        }
    }

    /**
     * Judged from the stored IP and username, not from the bridge currently selected.
     */
    public boolean isLastConnected() {
        boolean connected = false;
        PHAccessPoint lastAccessPoint = getLastConnectedAccessPoint();
        if (lastAccessPoint != null) {
            if (mPHHueSdk != null) {
                connected = mPHHueSdk.isAccessPointConnected(lastAccessPoint);
            }
        }
        return connected;
    }

    /**
     * Judged from the currently selected bridge, which getConnectedAccessPoint rebuilds as an
     * access point.
     */
    public boolean isBridgeConnected() {
        PHAccessPoint connectedAccessPoint = getConnectedAccessPoint();
        boolean connected = false;
        if (mPHHueSdk != null && connectedAccessPoint != null) {
            connected = mPHHueSdk.isAccessPointConnected(connectedAccessPoint);
        }
        return connected;
    }

    /**
     * Builds a new access point from the selected bridge's cached configuration, including the MAC
     * address; returns null if the SDK is not started or no bridge is selected.
     */
    public PHAccessPoint getConnectedAccessPoint() {
        if (mPHHueSdk != null) {
            PHBridge phBridge = mPHHueSdk.getSelectedBridge();
            if (phBridge != null) {
                Log.d(TAG, " phBridge = " + phBridge.toString());
                String ipAddress = phBridge.getResourceCache().getBridgeConfiguration().getIpAddress();

                String userName = phBridge.getResourceCache().getBridgeConfiguration().getUsername();
                String macAddress = phBridge.getResourceCache().getBridgeConfiguration().getMacAddress();
                PHAccessPoint ap = new PHAccessPoint();
                ap.setIpAddress(ipAddress);
                ap.setUsername(userName);
                ap.setMacAddress(macAddress);
                return ap;
            } else
                Log.d(TAG, " phBridge = NULL");
        }
        return null;
    }

    /**
     * Position of the selected bridge within the found list, matched by IP ignoring case; -1 when
     * the SDK is not started, no bridge is selected, or no entry matches.
     */
    public int getIndexOfConnectedAccessPoint() {
        PHBridge phBridge = mPHHueSdk != null ? mPHHueSdk.getSelectedBridge() : null;
        if (getAccessPointsFound() != null && phBridge != null) {
            Iterator<PHAccessPoint> it = getAccessPointsFound().iterator();
            int index = 0;
            while (it.hasNext()) {
                PHAccessPoint ap = it.next();
                String ipAddress = phBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
                if (ipAddress.equalsIgnoreCase(ap.getIpAddress())) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * With a bridge selected, the map is cleared and refilled, and each cached light is renamed to
     * the localized prefix, a space and its identifier (prefix P and identifier 3 give "P 3").
     * With no bridge, an empty list comes back and the map keeps its old entries.
     */
    public List<PHLight> getAllLights() {
        TLog.d(TAG, "getAllLights");
        List<PHLight> allLights;
        PHBridge bridge = mPHHueSdk != null ? mPHHueSdk.getSelectedBridge() : null;
        if (bridge != null) {
            mBulbMap.clear();
            allLights = bridge.getResourceCache().getAllLights();

            for (PHLight bulb : allLights) {
                bulb.setName(PTASdk.getPTAContext().getResources().getString(R.string.pta_menu_select_lamps) + " " + bulb.getIdentifier());

                TLog.d(TAG, "light:identityfier = " + bulb.getIdentifier() + ",name="
                        + bulb.getName() + ",versionNumber=" + bulb.getVersionNumber()
                        + ",modelNumber" + bulb.getModelNumber() + ",State=" + bulb.getLastKnownLightState().isReachable());

                mBulbMap.put(bulb.getIdentifier(), bulb);
            }
            TLog.d(TAG, "getAllLishts: " + allLights.size());

        } else {
            allLights = new ArrayList<PHLight>();
        }
        return allLights;
    }

    /**
     * Fills the map on first use. If no bridge is selected it stays empty and every lookup returns
     * null; a null id also returns null.
     */
    public PHLight getBulbById(String bulbId) {
        if (bulbId != null) {
            if (mBulbMap.size() <= 0) {
                getAllLights();
            }
            return mBulbMap.get(bulbId);
        }
        return null;
    }

    /**
     * Stops the heartbeat before disconnecting, and unregisters the listener even when no bridge
     * is selected.
     */
    public void disconnectHue() {
        if (mPHHueSdk != null) {
            PHBridge bridge = mPHHueSdk.getSelectedBridge();
            if (bridge != null) {
                mPHHueSdk.disableHeartbeat(bridge);
                mPHHueSdk.disconnect(bridge);
            }
            unregisterSDKListener();
        }
    }

    /**
     * Unlike disconnectHue, the listener stays registered and the heartbeat for this bridge is
     * turned back on after the disconnect.
     */
    public void disconnectHueAndKeepRegistered() {
        if (mPHHueSdk != null) {
            PHBridge bridge = mPHHueSdk.getSelectedBridge();
            if (bridge != null) {
                mPHHueSdk.disableHeartbeat(bridge);
                mPHHueSdk.disconnect(bridge);
                mPHHueSdk.enableHeartbeat(bridge, 10000);
            }
        }
    }

    /**
     * Disconnecting runs before destroySDK, and the field is then cleared so the other methods
     * turn into no-ops.
     */
    public void stopSDK() {
        if (mPHHueSdk != null) {
            disconnectHue();
            mPHHueSdk.destroySDK();
            mPHHueSdk = null;
        }
    }

    public List<PHLight> refreshLightsFromSDK() {
        List<PHLight> selectedBulbs = new ArrayList<PHLight>();
        List<Lamp> lampList = AppUtils.getLocalLampsFromPreference();
        Set<String> selectedHueIds = JeevesPreferences.getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET);
        if (selectedHueIds != null) {
            if (getAllLights().size() > 0) {
                TLog.i(TAG, "Lights != null");
                for (PHLight tmpLight : getAllLights()) {
                    if (selectedHueIds.contains(tmpLight.getIdentifier())) {
                        selectedBulbs.add(tmpLight);
                    }
                }
            } else if (lampList != null) {
                TLog.i(TAG, "Lights == null");
                for (Lamp lamp : lampList) {
                    if (selectedHueIds.contains(lamp.getId())) {
                        // Built with the localized lamp name, the stored lamp id and the fixed
                        // version and model strings shown.
                        PHLight tmpLight = new PHLight(PTASdk.getPTAContext().getResources().getString(R.string.pta_menu_select_lamps), lamp.getId(), "5.127.1.26420", "LCT007");
                        PHLightState lightState = new PHLightState();
                        lightState.setReachable(false);
                        tmpLight.setLastKnownLightState(lightState);
                        selectedBulbs.add(tmpLight);
                    }
                }
            }

        }
        return selectedBulbs;
    }

    /**
     * True only when the cached username, MAC, IP and config data all exist and the config belongs
     * to TVDeviceId, which must not be null.
     */
    public static boolean isLocalHueConfiged(String TVDeviceId) {
        // Reads only stored preferences, so this can be true while no bridge is connected.
        String hueUserName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        String hueConfiged = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.HUE_CONFIG_TO_DEVICE_ID);
        String macAddress = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC);
        String configData = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCAL_HUE_CONFIG_DATA);
        String cache_ip = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_IP);
        if (cache_ip != null &&
                hueUserName != null && macAddress != null && configData != null && TVDeviceId.equals(hueConfiged)) {

            return true;
        }
        return false;
    }
}
