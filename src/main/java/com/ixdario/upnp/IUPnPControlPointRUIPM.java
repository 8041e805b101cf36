package com.ixdario.upnp;

/**
 * Extended presentation URLs of a device.
 */
public interface IUPnPControlPointRUIPM {

    String getExtendedPresentationURL(String udn, String presentationId);

    boolean supportsExtendedPresentationURL(String udn);
}
