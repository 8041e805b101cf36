// Stand-in for the Hue Java SDK's notification manager (the SDK is not served by any registry): holds the
// registered PHSDKListeners and hands every callback on to each of them.
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PHNotificationManager implements PHSDKListener {
    private final CopyOnWriteArrayList<PHSDKListener> listeners = new CopyOnWriteArrayList<>();

    public void registerSDKListener(PHSDKListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterSDKListener(PHSDKListener listener) {
        listeners.remove(listener);
    }

    void clear() {
        listeners.clear();
    }

    @Override
    public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
        for (PHSDKListener l : listeners) {
            l.onAccessPointsFound(accessPoints);
        }
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
        for (PHSDKListener l : listeners) {
            l.onAuthenticationRequired(accessPoint);
        }
    }

    @Override
    public void onCacheUpdated(List<Integer> cacheTypes, PHBridge bridge) {
        for (PHSDKListener l : listeners) {
            l.onCacheUpdated(cacheTypes, bridge);
        }
    }

    @Override
    public void onBridgeConnected(PHBridge bridge, String username) {
        for (PHSDKListener l : listeners) {
            l.onBridgeConnected(bridge, username);
        }
    }

    @Override
    public void onConnectionLost(PHAccessPoint accessPoint) {
        for (PHSDKListener l : listeners) {
            l.onConnectionLost(accessPoint);
        }
    }

    @Override
    public void onConnectionResumed(PHBridge bridge) {
        for (PHSDKListener l : listeners) {
            l.onConnectionResumed(bridge);
        }
    }

    @Override
    public void onError(int code, String message) {
        for (PHSDKListener l : listeners) {
            l.onError(code, message);
        }
    }

    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrors) {
        for (PHSDKListener l : listeners) {
            l.onParsingErrors(parsingErrors);
        }
    }
}
