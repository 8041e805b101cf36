package com.ixdario.philipstvapp2.services;

/**
 * DownLoadManager reports DOWNLOAD_MANAGER as its type and is not Wi-Fi dependent. It calls its
 * engine from both start() and stop().
 */
public interface IAppService {

    /**
     * All possible types of AppServices.
     */
    enum AppServiceType {
        JSON_SERVICE,
        DEVICE_MANAGER,
        DATA_SERVICE,
        CONTROL_POINT_MANAGER,
        DOWNLOAD_MANAGER,
        EPG_DATA_MANAGER,
        SIMPLY_SHARE_DATA_MANAGER,
        CACHED_DOWNLOAD_MANAGER,
        SEARCH_MANAGER,
        AHBRIDGE_MANAGER,
        MANUAL_PAIRING_MANAGER,
        AMBILIGHT_HUE_DATA_MANAGER,
        WATCH_LATER_MANAGER,
        VOICE_USEAGE_MANAGER,
        REMOTE_PLAYER_SERVICE
    }

    /**
     * Returns the type of service.
     *
     * @return the type of service.
     */
    AppServiceType getServiceType();

    /**
     * Indicates if the service depends on Wi-Fi.
     *
     * @return True if the service requires Wi-Fi, otherwise false.
     */
    boolean isWifiDependent();

    /**
     * Indicates the state of service.
     *
     * @return True if service running, and false if the servic is stopped.
     */
    boolean isRunning();

    /**
     * Start service.
     */
    void start();

    /**
     * Stop service.
     */
    void stop();

    /**
     * Force rescan
     */
    void forceRescan();

    /**
     * Methods to be called on app paused/resumed states.
     */
    void pause();
    /**
     * DownLoadManager implements both pause() and resume() as empty methods, so its downloads
     * continue while paused.
     */
    void resume();
}
