/*
 * Gives the listener methods shown here empty default bodies that return Unit, so a class
 * implementing this interface overrides only the Hue configuration events it handles and silently
 * ignores the rest, including null bridge ids or lamp lists.
 */
package com.ixdario.philipstvapp2.UI.hue.callback

import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp

interface DefaultHueCallback : AmbilightHueDataManager.IHueConfigurationChangesListener {

    override fun onTvHueIdentifierReceived() = Unit

    override fun onLockFailure(failureError: Int) = Unit

    override fun onConfigurationError(code: Int) = Unit

    override fun onConfigurationSent() = Unit

    override fun onTvIdentifierError() = Unit

    override fun onConfigurationReceived(bridgeId: String?, immersion: Int, lamps: MutableList<Lamp>?) = Unit

    override fun onLockSuccess(token: String?) = Unit

}
