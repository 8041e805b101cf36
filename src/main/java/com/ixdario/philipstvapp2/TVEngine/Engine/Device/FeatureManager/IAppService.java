package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

/**
 * Interface that needs to be implemented by all the appservices runs
 * in background to perform actions.
 */
public interface IAppService {

    /**
     * Identifies each service to the engine. DatabaseManager reports DATA_SERVICE and JsonService
     * reports JSON_SERVICE. Each implementation returns one fixed constant from getServiceType.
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
     * @return service type.
     */
    public AppServiceType getServiceType();

    /**
     * Returns true if the service is running
     *
     * @return boolean
     */
    boolean isRunning();

    /**
     * Start the service
     */
    void start();

    /**
     * Pause the service
     */
    void pause();

    /**
     * Resume the service
     */
    void resume();

    /**
     * Stop the service
     */
    void stop();

    /**
     * boolean value to indicate whether service depends on WiFi
     *
     * @return boolean
     */

    public boolean isWifiDependent();

    /**
     * Called when a rescan is needed
     */

    public void forceRescan();
}
