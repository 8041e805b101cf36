/*
 * Defines the lifecycle that every device service follows: start, pause, resume and stop, along
 * with a running check and a type tag that tells callers which kind of service an instance is.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync;

public interface IDeviceService {
    boolean isRunning();

    void start();

    void pause();

    void resume();

    void stop();

    DeviceServiceType getServiceType();

    enum DeviceServiceType {
        PLAYBACK_CONTROLLER,
        CONTENT_PROVIDER,
        JSON_NOTIFICATION,
        TV_DATA_MANAGER,
        TAKE_AWAY_DISPLAY
    }
}
