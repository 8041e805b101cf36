/*
 * Receives discovery events when a named TV device is found, with its address and request type, or
 * lost.
 */
package com.ixdario.philipstvapp2.services;

public interface INsdHelperCallback {
    public void onTVDeviceLost(String tvName);
    public void onTVDeviceDiscovered(String tvName,String ip,String urn,int service,SystemInfoService.REQUEST_TYPE requestType);
}
