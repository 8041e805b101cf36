/*
 * Provides a TVStateCallback with most handlers left empty, so a subclass overrides only the TV
 * events it cares about.
 */
package com.ixdario.philipstvapp2.Presenter.Utils.Callbacks

open class DefaultTVStateCallback : TVStateCallback {

    override fun onNewTV(deviceID: String?) {
    }

    override fun onALHueChange() : Unit = TODO("Not yet implemented")

    override fun onAmbilightChange(deviceID: String?, enabled: Boolean) {
    }

    override fun onChannelChange(deviceID: String?, channelListId: String?) {
    }

    override fun onTVStateChange(deviceID: String?) {
    }

    override fun onAuroraChange(deviceID: String?, enabled: Boolean) {
    }

    /**
     * Empty here; a subclass overrides it to react to the TV keyboard showing or hiding.
     */
    override fun onTvKeyboardStatus(visible: Boolean?) {
    }

}
