package com.ixdario.philipstvapp2.Presenter.Utils.Callbacks;

/**
 * Callbacks from TV.
 */

public interface TVStateCallback {

    /*
     * Gets called when TV changes state from connected to disconnected or pairing and vice versa
     *
     * @params The state changes from TV
     */
    void onTVStateChange(String state);

    /*
     * Gets called when channel changes on TV
     *
     * @params The current channel which is ON
     */
    void onChannelChange(String tvChannelId, String tvChannelName);

    /*
     * Gets called when TV changes Ambilight on or off
     *
     * @params isOn true if Ambilight is on else it will be false
     */
    void onAmbilightChange(String deviceID, boolean isOn);

    /*
     * Gets called when TV changes Aurora on or off
     *
     * @params isOn true if Aurora is on else it will be false
     */
    void onAuroraChange(String deviceID, boolean isOn);

    /*
     * Gets called when TV changes HUE on or off
     */
    void onALHueChange();

    /*
     * Gets called when TV got the keyboard open and closed
     *
     * @params message true if keyboard is open else it will be false
     */
    void onTvKeyboardStatus(Boolean message);

    /*
     * gets called when new device is been paired to TV
     */
    void onNewTV(String deviceID);
}
