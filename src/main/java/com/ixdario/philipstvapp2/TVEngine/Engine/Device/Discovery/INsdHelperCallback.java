/*
 * Receives discovery events. A TV is found along with its key, name, serial number, API version
 * and request source, and later reported lost by that same key.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery;

public interface INsdHelperCallback {
    void onTVDeviceDiscovered(String tvKey, String tvName, String serialNumber, int apiVersion, SystemInfoService.REQUEST_TYPE source);

    void onTVDeviceLost(String tvKey);
}
