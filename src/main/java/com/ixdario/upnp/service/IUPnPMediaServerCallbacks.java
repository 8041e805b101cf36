package com.ixdario.upnp.service;

/**
 * What a client of UPnPCPMSWrapper hears from the local media server.
 */
public interface IUPnPMediaServerCallbacks {

    void internalSystemUpdateID(String udn, long updateId);

    void folderScanStarted(String udn, int folderType);

    void internalContainerUpdateID(String udn, String containerName, long updateId);

    void folderScanCompleted(String udn, int folderType);

    void serverIllegalState();
}
