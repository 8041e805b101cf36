package com.ixdario.upnp.service;

import com.ixdario.upnp.UPnPDeviceInfo;
import com.ixdario.upnp.UPnPEventInfo;

/**
 * What a client of UPnPCPMSWrapper hears from the control point. UPnPCPMSBinder calls these on the
 * thread that built it.
 */
public interface IUPnPControlPointCallbacks {

    void serviceEnabled();

    void serviceDisabled();

    void mediaServerDeviceArriving(UPnPDeviceInfo info);

    void mediaServerDeviceLeaving(UPnPDeviceInfo info);

    void mediaRendererDeviceArriving(UPnPDeviceInfo info);

    void mediaRendererDeviceLeaving(UPnPDeviceInfo info);

    void deviceArriving(UPnPDeviceInfo info);

    void deviceLeaving(UPnPDeviceInfo info);

    void avtDeviceUpdate(UPnPEventInfo info);

    void rcsDeviceUpdate(UPnPEventInfo info);

    void cdsSystemUpdate(UPnPEventInfo info);

    void cdsContainerUpdate(UPnPEventInfo info);

    void deviceListingOver();
}
