package com.ixdario.upnp;

/**
 * Events of the local media server, passed on by UPnPMediaServer.
 */
public interface IUPnPMediaServerEvents {

    void onStartFolderScan(String publisherName, int folderType);

    void onFolderScanCompleted(String publisherName, int folderType);

    void onInternalSystemUpdate(String publisherName, long updateID);

    void onInternalContainerUpdate(String publisherName, String containerName, long updateID);
}
