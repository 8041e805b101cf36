package com.ixdario.upnp;

/**
 * Events of the control point. The native stack calls them by name on UPnPControlPoint, which
 * passes them on to the one listener it holds.
 */
public interface IUPnPControlPointEvents {

    void deviceArriving(UPnPDeviceInfo info);

    void deviceLeaving(UPnPDeviceInfo info);

    void mediaServerDeviceArriving(UPnPDeviceInfo info);

    void mediaServerDeviceLeaving(UPnPDeviceInfo info);

    void mediaRendererDeviceArriving(UPnPDeviceInfo info);

    void mediaRendererDeviceLeaving(UPnPDeviceInfo info);

    /**
     * AVTransport or RenderingControl event of a renderer; see UPnPEventInfo.
     */
    void avtDeviceUpdate(UPnPEventInfo info);

    /**
     * ContentDirectory event of a media server; see UPnPEventInfo.
     */
    void cdsDeviceUpdate(UPnPEventInfo info);

    void deviceListingOver();

    /**
     * Sent once all devices are removed after the control point was stopped.
     */
    void deviceRemovalCompleted();
}
