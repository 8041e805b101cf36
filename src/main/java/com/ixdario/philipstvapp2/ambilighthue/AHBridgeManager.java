/*
 * Wraps the Hue SDK as an app service. start() creates the SDK, registers this object as its
 * listener, and then either reconnects to a bridge whose IP, MAC and username are cached in
 * preferences or starts a network search. SDK callbacks drive the rest. Found access points
 * replace the SDK's list. A connected bridge is selected, given a 10000 ms heartbeat, and has its
 * IP and MAC saved back to preferences. Each event is forwarded to the rest of the app as a
 * MessagePumpEngine message. Light queries read the selected bridge's resource cache and refill an
 * id-to-light map used for lookups by id. mPHHueSdk is shared by nearly every method; it is null
 * before start() and after stopSDK(), which is why methods guard on it.
 */
package com.ixdario.philipstvapp2.ambilighthue;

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
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.philipstvapp2.services.IAppService;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.JeevesPreferences;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages the Hue Bridge with the SDK.
 * This is a wrapper for the HueSDK.
 */

@SuppressWarnings("deprecation")
public class AHBridgeManager implements IAppService, PHSDKListener {

    private static final String TAG = AHBridgeManager.class.getSimpleName();
    /*Error codes*/
    public static final short HUE_ERROR_NO_BRIDGE_FOUND = 1157;
    public static final short HUE_ERROR_NOT_RESPONDING = 46;
    /**
     * Error code for button is not pressed when bridge link
     */
    public static final short HUE_LINK_NOT_CLICKED = 101;

    /**
     * Single state object reused by blinkBulbById for every alert request; only its alert mode is
     * ever set here, so each call sends the same state to whichever light is given.
     */
    private final PHLightState lightState = new PHLightState();
    /**
     * Null until startSDK or the failure path of connectToBridge creates an instance; stopSDK sets
     * it back to null.
     */
    private PHHueSDK mPHHueSdk = null;
    /**
     * Reported by isRunning. It is set by start() and by the rebuild path in connectToBridge, and
     * cleared by stop().
     */
    private boolean mIsStarted = false;
    private AppEngine mAppEngine = null;
    /**
     * Light identifier to light. getAllLights refills it from the bridge cache and getBulbById
     * reads it. Hashtable rejects null keys and values.
     */
    private final Map<String, PHLight> mBulbMap = new Hashtable<>();

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    public AHBridgeManager(final AppEngine appEngine){
        mAppEngine = appEngine;
    }

    /**
     * Registration happens before checkAndConnectToBridge, so the connection or search callbacks
     * that step triggers are delivered to this object.
     */
    public void startSDK(String appName){
        // Gets an instance of the Hue SDK.
        mPHHueSdk = PHHueSDK.create();
        if(mPHHueSdk != null) {
            mPHHueSdk.setDeviceName(appName);
        }

        registerSDKListener();

        checkAndConnectToBridge();
    }

    /**
     * Connects directly only when the cached IP, MAC and last username are all non-null; if any
     * one is null, a fresh network search runs instead. The username is only checked for presence
     * here, because connectToBridge reads it again and sets it on the access point.
     */
    private void checkAndConnectToBridge() {
        String hueBridgeIP = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_IP);
        String hueBridgeMAC = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC);
        String hueBridgeLastConnected = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);

        if(hueBridgeIP!=null && hueBridgeMAC!=null && hueBridgeLastConnected != null) {
            //connecting to a new Accesspoint
            final PHAccessPoint accessPoint = new PHAccessPoint();
            accessPoint.setIpAddress(hueBridgeIP);
            accessPoint.setMacAddress(hueBridgeMAC);
            connectToBridge(accessPoint);
        }else{
            doBridgeSearch();
        }
    }

    public void registerSDKListener() {
        if(mPHHueSdk != null) {
            mPHHueSdk.getNotificationManager().registerSDKListener(this);
        }
    }

    /**
     * Also turns off every heartbeat, so no periodic bridge polling continues once this object
     * stops listening.
     */
    public void unregisterSDKListener(){
        if(mPHHueSdk != null) {
            mPHHueSdk.getNotificationManager().unregisterSDKListener(this);
            mPHHueSdk.disableAllHeartbeat();
        }
    }

    /**
     * Rebuilds an access point from the stored last-connected IP (written by onBridgeConnected)
     * and username, and returns null if either is missing. No MAC is set, unlike the access point
     * built in checkAndConnectToBridge.
     */
    public static PHAccessPoint getLastConnectedAccessPoint(){
        final String hueBridgeIP = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_IP);
        final String hueBridgeUserName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);

        if(hueBridgeIP != null && hueBridgeUserName != null){
            final PHAccessPoint accessPoint = new PHAccessPoint();
            accessPoint.setIpAddress(hueBridgeIP);
            accessPoint.setUsername(hueBridgeUserName);
            return accessPoint;
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when no SDK instance exists.
     */
    public List<PHAccessPoint> getAccessPointsFound(){
        if(mPHHueSdk != null) {
            return mPHHueSdk.getAccessPointsFound();
        }
        return null;
    }

    public void blinkBulbById(PHLight phLight) {
        lightState.setAlertMode(PHLight.PHLightAlertMode.ALERT_SELECT);
        if(mPHHueSdk != null && mPHHueSdk.getSelectedBridge() != null){
            mPHHueSdk.getSelectedBridge().updateLightState(phLight, lightState);
        }
    }

    /**
     * Found bridges are reported back through onAccessPointsFound. Nothing happens when no SDK
     * instance exists.
     */
    public void doBridgeSearch() {
        TLog.d(TAG, "Searching started..");

        if(mPHHueSdk != null){
            // Service 1 is the bridge search manager
            final PHBridgeSearchManager searchManager = (PHBridgeSearchManager) mPHHueSdk.getSDKService((byte) 1);
            // Start searching for local bridges.
            searchManager.search(true, true, true);
        }
    }

    /**
     * Any exception thrown by the SDK check yields false, as does a missing SDK.
     */
    public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
        if(mPHHueSdk != null) {
            try {
                return mPHHueSdk.isAccessPointConnected(accessPoint);
            } catch (Exception e) {
                Log.d(TAG, "isAccessPointConnected Exception occured:" + e);
                return false;
            }
        }
        return false;
    }
    
    /**
     * Connects only when a stored username exists, setting it on the access point first. With no
     * username, nothing is attempted and only the final log line runs.
     */
    public void connectToBridge(final PHAccessPoint accessPoint) {
        //Obtain the last username
        final String lastUserName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        if(!TextUtils.isEmpty(lastUserName)){
            accessPoint.setUsername(lastUserName);
            try{
                mPHHueSdk.connect(accessPoint);
            }catch(Exception e){
                Log.d(TAG, "connectToBridge Exception occured:" + e);
                // On failure the SDK is torn down and a new one is built. It then searches the
                // network for bridges instead of retrying the cached address.
                if(mPHHueSdk!=null) {
                    // Disconnects any selected bridge before the SDK instance is destroyed.
                    disconnectHueAndKeepRegistered();
                    mPHHueSdk.destroySDK();
                }
                // The replacement gets the same device name that start() uses, and mIsStarted is
                // set because the service keeps running on the new instance.
                mPHHueSdk = PHHueSDK.create();
                if(mPHHueSdk != null) {
                    mPHHueSdk.setDeviceName(mAppEngine.getResources().getString(R.string.home_ambilight_hue));
                }
                // The new instance has no listeners yet, so this object is registered again before
                // searching; otherwise the search results would never reach onAccessPointsFound.
                registerSDKListener();
                doBridgeSearch();
                mIsStarted = true;
            }
        }
        TLog.d(TAG, "Last User Name " + (TextUtils.isEmpty(lastUserName) ? "not set" : "set"));
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.AHBRIDGE_MANAGER;
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    /**
     * Marks the service running once startSDK returns.
     */
    @Override
    public void start() {
        startSDK(mAppEngine.getResources().getString(R.string.home_ambilight_hue));
        mIsStarted = true;
    }

    @Override
    public void stop() {
        // stopSDK disconnects, unregisters and destroys the SDK before the flag is cleared.
        stopSDK();
        mIsStarted = false;
    }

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

    /**
     * Null or empty results are ignored, so a search that finds nothing keeps the previously found
     * list.
     */
    @Override
    public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
        TLog.w(TAG, "Access Points Found. " + (accessPoints != null ? accessPoints.size() : "0"));

        if(mPHHueSdk != null && accessPoints != null && accessPoints.size() > 0){

            // Update the "accessPoints" list with newly found APs
            mPHHueSdk.getAccessPointsFound().clear();
            mPHHueSdk.getAccessPointsFound().addAll(accessPoints);
        
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_ACCESSPOINTS_FOUND);
        }
    }

    /**
     * Hands the access point to the SDK's push-link pairing.
     */
    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        TLog.w(TAG, "Authentication Required.");

        if(mPHHueSdk != null) {
            mPHHueSdk.startPushlinkAuthentication(accessPoint);
        }
    }

    /**
     * Only a lights cache change is forwarded to the app; other cache notifications are only
     * logged.
     */
    @Override
    public void onCacheUpdated(List<Integer> cacheNotifications, PHBridge bridge) {
        TLog.w(TAG, "On CacheUpdated");
        if (cacheNotifications.contains(PHMessageType.LIGHTS_CACHE_UPDATED)) {
            TLog.d(TAG, "LIGHTS_CACHE_UPDATED");
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_CONFIG_CACHE_UPDATE);
        }
    }

    /**
     * Selects the bridge for later light calls and starts a 10000 ms heartbeat. It then seeds the
     * last-heartbeat time for its IP and caches the IP and MAC, so checkAndConnectToBridge can
     * reconnect directly on the next start. The same IP goes under both the last-connected and the
     * cache keys because getLastConnectedAccessPoint and checkAndConnectToBridge read different
     * keys.
     */
    @Override
    public void onBridgeConnected(PHBridge phBridge, String username) {
        if(mPHHueSdk != null) {
            if (phBridge == null) {
                return;
            }
            mPHHueSdk.setSelectedBridge(phBridge);
            mPHHueSdk.enableHeartbeat(phBridge, 10000L);
            // Seeding the timestamp marks the bridge as just heard from before the first heartbeat
            // runs.
            mPHHueSdk.getLastHeartbeat().put(phBridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
            //Storing last connected bridge in preference
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_IP, phBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_IP, phBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
            JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC, phBridge.getResourceCache().getBridgeConfiguration().getMacAddress());
            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_CONNECTED);
        }
    }
    //Runs a full configuration heartbeat on the selected bridge in a new thread.
    public void recheckConfigCacheUpdate() {
        if(mPHHueSdk != null) {
            final PHBridge bridge = mPHHueSdk.getSelectedBridge();
            if (bridge != null) {
                TLog.d(TAG, "recheckConfigCacheUpdate");
                // Each call starts its own thread, so repeated calls can run several full-config
                // polls at the same time.
                PHHeartbeatProcessor processor = new PHHeartbeatProcessor(bridge, PHHeartbeatProcessor.PHHeartbeatType.FULL_CONFIG);
                Thread fullConfigUpdateThread = new Thread(processor);
                fullConfigUpdateThread.start();
            }
        }
    }


    /**
     * Adds the access point to the SDK's disconnected list only once; onConnectionResumed later
     * removes entries by matching IP.
     */
    @Override
    public void onConnectionLost(PHAccessPoint accesPoint) {
        TLog.v(TAG, "onConnectionLost : " + accesPoint.getIpAddress());

        if( (mPHHueSdk != null) && (! mPHHueSdk.getDisconnectedAccessPoint().contains(accesPoint))){
            mPHHueSdk.getDisconnectedAccessPoint().add(accesPoint);
        }
    }

    /**
     * Refreshes the heartbeat time and removes every disconnected entry whose IP matches the
     * resumed bridge. HUE_CONNECTED is sent even when no SDK exists, because the send sits outside
     * the null check.
     */
    @Override
    public void onConnectionResumed(PHBridge phBridge) {
        TLog.v(TAG, "onConnectionResumed" + phBridge.getResourceCache().getBridgeConfiguration().getIpAddress());
        if(mPHHueSdk != null) {
            mPHHueSdk.getLastHeartbeat().put(phBridge.getResourceCache().getBridgeConfiguration().getIpAddress(), System.currentTimeMillis());
            for (int i = 0; i < mPHHueSdk.getDisconnectedAccessPoint().size(); i++) {

                if (mPHHueSdk.getDisconnectedAccessPoint().get(i).getIpAddress().equals(phBridge.getResourceCache().getBridgeConfiguration().getIpAddress())) {
                    mPHHueSdk.getDisconnectedAccessPoint().remove(i);
                    // Stepping i back after a removal stops the next element, which has shifted
                    // into slot i, from being skipped. For example, with matching entries at 0 and
                    // 1, the first pass removes 0, i returns to 0, and the old entry 1 is then
                    // removed too.
                    i--;
                }
            }
        }
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_CONNECTED);
    }

    /**
     * Every SDK error is logged and forwarded with its numeric code as a HUE_ERROR message.
     */
    @Override
    public void onError(int code, final String message) {
        TLog.e(TAG, "on Hue Error Called : " + code + ":" + message);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.HUE_ERROR, code);
    }

    /**
     * Parsing errors are only logged; nothing is forwarded to the app.
     */
    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
        for (PHHueParsingError parsingError: parsingErrorsList) {
            TLog.e(TAG, "ParsingError : " + parsingError.getMessage());
        }
    }

    /**
     * Does nothing when no IP or username was stored, and skips connect when the access point is
     * already connected. Exceptions from either the check or connect are logged and dropped.
     */
    public void connectToLastUsedBridge(){
        final PHAccessPoint accessPoint = getLastConnectedAccessPoint();
        if(accessPoint != null){
            try {
                if(mPHHueSdk != null && ! mPHHueSdk.isAccessPointConnected(accessPoint)) {
                    mPHHueSdk.connect(accessPoint);
                }
            }catch(Exception e){
                TLog.d(TAG, "connectToLastUsedBridge Exception occured:" + e);
            }
        }
    }

    /**
     * True only when a stored last-connected access point exists and the SDK reports it as
     * connected.
     */
    public boolean isLastConnected() {
        final PHAccessPoint accessPoint = getLastConnectedAccessPoint();
        if(accessPoint != null && mPHHueSdk != null && mPHHueSdk.isAccessPointConnected(accessPoint)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when bridge is connected
     * @return true if the selected bridge is connected
     */
    public boolean isBridgeConnected(){
        
        // Checks an access point rebuilt from the selected bridge's configuration, so with no
        // selected bridge the result is false.
        final PHAccessPoint accessPoint = getConnectedAccessPoint();
        return mPHHueSdk != null && accessPoint != null && mPHHueSdk.isAccessPointConnected(accessPoint);
    }

    /**
     * Returns the currently connected PHBridgeAccessPoint
     * @return the access point of the selected bridge, or null if none
     */
    public PHAccessPoint getConnectedAccessPoint(){
        PHAccessPoint accessPoint = null;
        if(mPHHueSdk != null){
            PHBridge phBridge = mPHHueSdk.getSelectedBridge();
            if (phBridge != null) {
                Log.d(TAG, " phBridge = " + phBridge.toString());
                String connectedIP = phBridge.getResourceCache().getBridgeConfiguration().getIpAddress();
                String connectedUsername = phBridge.getResourceCache().getBridgeConfiguration().getUsername();
                String connectedBridgeMacAdress = phBridge.getResourceCache().getBridgeConfiguration().getMacAddress();
                // A new access point is built on every call from the selected bridge's cached IP,
                // username and MAC.
                accessPoint = new PHAccessPoint();
                accessPoint.setIpAddress(connectedIP);
                accessPoint.setUsername(connectedUsername);
                accessPoint.setMacAddress(connectedBridgeMacAdress);
            } else {
                Log.d(TAG, " phBridge = NULL");
            }
        }
        return accessPoint;
    }

    /**
     * Gives the position of the selected bridge in the found list, counting from 0 and matching
     * IPs case-insensitively. The result is -1 when there is no found list, no selected bridge, or
     * no match. For example, found IPs [A, B] with B selected gives 1.
     */
    public int getIndexOfConnectedAccessPoint(){
        int index =0;
        
        final PHBridge phBridge = mPHHueSdk.getSelectedBridge();
        if(getAccessPointsFound() != null && phBridge != null){
            for (final PHAccessPoint point : getAccessPointsFound()) {
                if (phBridge.getResourceCache().getBridgeConfiguration().getIpAddress().equalsIgnoreCase(point.getIpAddress())) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }
    //Return all lights from Hue bridge
    public List<PHLight> getAllLights() {
        TLog.d(TAG, "getAllLights");
        final PHBridge phBridge = mPHHueSdk.getSelectedBridge();
        if(phBridge != null) {
            // Cleared before refilling, so the map mirrors the current cache and drops lights that
            // are no longer present.
            mBulbMap.clear();
            final List<PHLight> phLightList = phBridge.getResourceCache().getAllLights();
            for(PHLight li:phLightList){
                // Overwrites the bridge's light name with the localized lamp label, a space and
                // the identifier. For example, identifier 3 becomes the label followed by " 3".
                li.setName(SingletonProxy.getAppContext().getResources().getString(R.string.menu_select_lamps)+" "+li.getIdentifier());
                TLog.d(TAG, "light:identityfier = " + li.getIdentifier() +
                        ",name=" + li.getName() + ",versionNumber="+li.getVersionNumber()
                        + ",modelNumber" + li.getModelNumber() +
                        ",State="+li.getLastKnownLightState().isReachable());
                mBulbMap.put(li.getIdentifier(), li);
            }
            TLog.d(TAG, "getAllLishts: "  + phLightList.size());
            return phLightList;
        }else{
            // Returns an empty list rather than null when no bridge is selected, so callers can
            // call size() directly. The map is left unchanged in this case.
            return new ArrayList<>();
        }
    }

    /**
     * Fills the map on demand when it is empty. The result is still null for an unknown id, and
     * also when no bridge is selected, since the map then stays empty.
     */
    public PHLight getBulbById(final String id){
        if(id != null){
            if(mBulbMap.size() <= 0){
                getAllLights();
            }
            return mBulbMap.get(id);
        }
        return null;
    }
    /**
     * Disconnects from the bridge and unregisters the SDK listener
     */
    public void disconnectHue(){
        if(mPHHueSdk != null) {
            final PHBridge phBridge = mPHHueSdk.getSelectedBridge();
            if (phBridge != null) {
                // The heartbeat is disabled before disconnect so polling does not keep targeting
                // the bridge being dropped.
                mPHHueSdk.disableHeartbeat(phBridge);
                mPHHueSdk.disconnect(phBridge);
            }
            unregisterSDKListener();
        }
    }

    /**
     * Disconnects the selected bridge but keeps the listener registered, then turns a 10000 ms
     * heartbeat back on for that bridge. connectToBridge uses it before destroying a failed SDK
     * instance.
     */
    public void disconnectHueAndKeepRegistered(){
        if(mPHHueSdk != null && mPHHueSdk.getSelectedBridge() !=null) {
            final PHBridge phBridge = mPHHueSdk.getSelectedBridge();
            mPHHueSdk.disableHeartbeat(phBridge);
            mPHHueSdk.disconnect(phBridge);
            mPHHueSdk.enableHeartbeat(phBridge, 10000L);
        }
    }

    /**
     * Stops the SDK
     */
    public void stopSDK(){
        // Setting the field to null afterwards makes later calls skip SDK work through their null
        // checks. start() creates a fresh instance.
        if(mPHHueSdk != null) {
            disconnectHue();
            mPHHueSdk.destroySDK();
            mPHHueSdk = null;
        }
    }

    /**
     * Returns the lights whose ids are in the stored selection set. They come from the bridge when
     * it has any lights; otherwise they are placeholders built from lamps kept in preferences. A
     * missing selection set gives an empty list.
     */
    public List<PHLight> refreshLightsFromSDK() {
        final List<PHLight> lights = new ArrayList<>();
        final List<Lamp> localLamps = AppUtils.getLocalLampsFromPreference();
        final Set<String> phLightIdMap = JeevesPreferences.getStringSet(JeevesPreferences.SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET);
        if(phLightIdMap != null) {
            //Hue
            if (getAllLights().size() > 0) {
                TLog.i(TAG, "Lights != null");
                // getAllLights runs a second time here, and each run refills mBulbMap and renames
                // the lights again.
                for (final PHLight li : getAllLights()) {
                    if (phLightIdMap.contains(li.getIdentifier())) {
                        lights.add(li);
                    }
                }
            //Local storage
            } else if (localLamps != null){
                TLog.i(TAG, "Lights == null");
                for(Lamp lamp:localLamps) {
                    if (phLightIdMap.contains(lamp.getId())) {
                        // The placeholder takes the lamp label and stored id as its name and
                        // identifier; unlike getAllLights, it gets no identifier suffix on the
                        // name.
                        PHLight li1 = new PHLight(SingletonProxy.getAppContext().getResources().getString(R.string.menu_select_lamps), lamp.getId(), "5.127.1.26420", "LCT007");
                        PHLightState state1 = new PHLightState();
                        // Marked unreachable because these entries come from storage, not from a
                        // live bridge.
                        state1.setReachable(false);
                        li1.setLastKnownLightState(state1);
                        lights.add(li1);
                    }
                }
            }
        }
        return lights;
    }

    /**
     * True only if the last username, the cached MAC and the stored local config are all non-null;
     * no live connection is checked.
     */
    public static boolean isLocalHueConfiged() {
        String lastUserName = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME);
        String lastConnected = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.BRIDGE_CACHE_MAC);
        String localConfig = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCAL_HUE_CONFIG_DATA);
        if(lastUserName != null && lastConnected != null && localConfig != null) return true;
        return false;
    }

}
