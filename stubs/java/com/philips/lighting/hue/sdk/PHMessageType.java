// Stand-in for the Hue Java SDK's PHMessageType (the SDK is not served by any registry): the cache types
// reported by PHSDKListener.onCacheUpdated.
package com.philips.lighting.hue.sdk;

public class PHMessageType {
    /** The lights cache of a bridge changed. */
    public static final int LIGHTS_CACHE_UPDATED = 1;
}
