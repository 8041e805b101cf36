package com.ixdario.philipstvapp2.device;

/**
 * This interface defines properties which are needed to implement an notification service 
 * which will be notified by Service Manager.
 *
 */
public interface IDeviceService {

    /**
     * Service Type Enumeration
     */
    public enum DeviceServiceType {
        /**
         * FindTVThread looks devices up by JSON_NOTIFICATION to decide whether a TV at an address
         * is online. Reordering constants changes ordinal() and values() order for all constants
         * after the change.
         */
        PLAYBACK_CONTROLLER, CONTENT_PROVIDER, JSON_NOTIFICATION, TV_DATA_MANAGER, TAKE_AWAY_DISPLAY;
    }

    /**
     * Gets the type of the service. This method can be used to
     * get the Service type without casting to concrete types 
     * @return DeviceServiceType -- Type of the service.
     */
    public DeviceServiceType getServiceType();

    /**
     * Method which is called when AppEngine is starting.
     * NOTE: Don't block in this call as this could block AppEngine.
     */
    public void start();

    /**
     * Resume the service.
     **/
    public void resume();

    /**
     * Temporarily stop the service. May call this in response to OS resume notification
     * or when the application must release any resources while in the background (e.g. some access
     * tokens require access release).
     */
    public void pause();

    /**
     * Stop the service. Call this in response to OS pause notification or when the service is no 
     * longer required. An app engine will not process any requests after this call.
     */
    public void stop();
    
    /**
     * Check the service started or not.
     * @return boolean - is the service running or not 
     *         true - Service is running
     *         false - Service is not started or stopped
     */
    public boolean isRunning();

}
