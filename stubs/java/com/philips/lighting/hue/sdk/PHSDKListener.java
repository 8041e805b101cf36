// Stand-in for the Hue Java SDK's PHSDKListener (the SDK is not served by any registry): the callbacks the SDK
// replacement reports search, connection, push-link, cache and heartbeat results through.
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public interface PHSDKListener {
    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    void onAuthenticationRequired(PHAccessPoint accessPoint);

    /** cacheTypes holds PHMessageType values, e.g. LIGHTS_CACHE_UPDATED. */
    void onCacheUpdated(List<Integer> cacheTypes, PHBridge bridge);

    void onBridgeConnected(PHBridge bridge, String username);

    void onConnectionLost(PHAccessPoint accessPoint);

    void onConnectionResumed(PHBridge bridge);

    /** code: a bridge error type (101 link button not pressed), 46 bridge not responding, 1157 no bridge found. */
    void onError(int code, String message);

    void onParsingErrors(List<PHHueParsingError> parsingErrors);
}
