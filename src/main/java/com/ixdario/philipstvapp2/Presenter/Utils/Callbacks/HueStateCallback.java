package com.ixdario.philipstvapp2.Presenter.Utils.Callbacks;

/**
 * Callback receiving information from Hue bridge.
 */

public interface HueStateCallback {

    /*
     * Gets called when connected Hue bridge changes state
     */
    void onHueBridgeChange();
}
