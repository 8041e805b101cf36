/*
 * Walks the user through linking a Hue bridge and then sending the bridge login to the TV.
 * onResume asks the bridge for a new user and starts a one-second poll. Once a user name has been
 * saved in preferences, the poll connects to the chosen access point and takes the data manager's
 * lock. When the lock succeeds, the user name is sent to the TV, and a reported success swaps the
 * press-link hint for the success message and the next button. onDestroy stops the poll, detaches
 * the listener and releases the lock.
 */
package com.ixdario.philipstvapp2.UI.hue

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.philips.lighting.hue.sdk.PHAccessPoint
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.AmbilightHueDataManager.IHueConfigurationChangesListener
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions.IAmbilightHueData.IAmbilightDataListeners
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences.SHAREDPREFERENCE_KEY
import com.ixdario.philipstvapp2.UI.Widget.MenuList
import com.ixdario.philipstvapp2.UI.hue.callback.DefaultHueCallback
import com.ixdario.philipstvapp2.UIUtils.UIUtils

/**
 * Asks the user to press the link button on the Hue bridge and pairs with the selected bridge.
 */
class LinkBridgeActivity : BaseHueActivity(), DefaultHueCallback {

    // Polls every second for the user name stored once the bridge has been linked
    private val mTimer: CountDownTimer by lazy {
        // Long.MAX_VALUE makes the countdown practically endless, so onFinish runs only when
        // onTick calls it by hand.
        object : CountDownTimer(Long.MAX_VALUE, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                val userName = JeevesPreferences.getString(SHAREDPREFERENCE_KEY.STRING_HUE_LAST_CONNECTED_USERNAME)
                if (!userName.isNullOrBlank()) {
                    selectPoint.username = userName
                    // The bridge screen below unregistered the SDK listener in its onStop, after
                    // this screen's onCreate; the connection reports through it.
                    ahBridgeManager?.registerSDKListener()
                    ahBridgeManager?.connectToBridge(selectPoint)
                    // Cancelling first stops later ticks from connecting again. A cancelled
                    // CountDownTimer does not call onFinish itself, so the next line calls it
                    // directly.
                    cancel()
                    onFinish()
                }
            }

            override fun onFinish() {
                // The lock outcome is handled by onLockSuccess and onLockFailure below, which send
                // the user name to the TV or show the failure dialog.
                hueDataManager?.acquireLock()
            }
        }
    }

    companion object {
        const val BRIDGEIP = "bridgeIp"

        /**
         * The whole PHAccessPoint is stored as Gson JSON under BRIDGEIP, and selectPoint parses it
         * back into an object.
         */
        fun launch(context: Context, bridgeIp: PHAccessPoint, deviceId: String) {
            context.startActivity(Intent(context, LinkBridgeActivity::class.java).apply {
                putExtra(BRIDGEIP, Gson().toJson(bridgeIp))
                putExtra("DEVICE_ID", deviceId)
            })
        }
    }

    override fun onConfigurationError(errorCode: Int) {
        super.onConfigurationError(errorCode)
    }

    override fun onConfigurationReceived(bridgeId: String?, immersion: Int, lamps: MutableList<Lamp>?) {
        super.onConfigurationReceived(bridgeId, immersion, lamps)
    }

    override fun onConfigurationSent() {
        super.onConfigurationSent()
    }

    override fun onTvHueIdentifierReceived() {
        super.onTvHueIdentifierReceived()
    }

    override fun onTvIdentifierError() {
        super.onTvIdentifierError()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showPressLinkGuide()
        // Sends configuration callbacks to this screen until onDestroy sets the listener back to
        // null.
        hueDataManager?.setCurrentListener((this as IHueConfigurationChangesListener))
        ahBridgeManager?.registerSDKListener()
        nextView.setOnClickListener {
            ChooseLampsActivity.launch(this, devicesId)
        }

        // Clears any saved set of selected light IDs each time this screen is created.
        JeevesPreferences.setStringSet(SHAREDPREFERENCE_KEY.SELECTED_LIGHT_ID_SET, null)
    }

    override fun onLockSuccess(token: String?) {
        setUserNameToTV()
    }

    override fun onLockFailure(failureError: Int) {
        // Stops the poll so no further connect attempt follows a failed lock, then shows the
        // dialog on the UI thread.
        runOnUiThread {
            mTimer.cancel()
            UIUtils.showLinkFailDialog(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the new-user request is repeated and the
        // countdown is started again from the beginning.
        pairBridge(selectPoint)
        mTimer.start()
    }

    private fun pairBridge(phaccessPoint: PHAccessPoint) {
        hueDataManager?.createNewUserInBridge(phaccessPoint, false)
    }

    override val devicesId: String get() {
        // An intent without DEVICE_ID yields an empty id rather than null.
        return intent.getStringExtra("DEVICE_ID") ?: ""
    }

    override val topTitle: String get() {
        return getString(R.string.pta_hue_connect_bridge)
    }

    override fun handleOptionSelected(type: MenuList.CC_POPUP_ITEM) {
        super.handleOptionSelected(type)
    }

    override val contentId: Int get() {
        return R.layout.activity_link_bridge
    }


    private val linkLayoutView: View by lazy { findViewById(R.id.wg_layout_link) }

    private val statusImageView: ImageView by lazy { findViewById(R.id.wg_bridge_staus_iv) }

    private val statusTextView: TextView by lazy { findViewById(R.id.wg_bridge_staus_info) }

    private val nextView: View by lazy { findViewById(R.id.wg_next) }


    private fun showStatusNext() {
        // Stopping the poll here as well means no tick can reconnect after the success screen is
        // shown.
        mTimer.cancel()
        linkLayoutView.visibility = View.VISIBLE
        statusImageView.setImageResource(R.mipmap.ic_hue_bridge_press)
        statusTextView.setText(R.string.pta_hue_link_bridge_link_success)
        nextView.visibility = View.VISIBLE
    }

    private fun showPressLinkGuide() {
        linkLayoutView.visibility = View.VISIBLE
        statusImageView.setImageResource(R.mipmap.ic_hue_bridge_default)
        statusTextView.setText(R.string.pta_hue_link_bridge_press_hint)
        nextView.visibility = View.GONE
    }

    /**
     * Parsed once on first use. onTick writes the user name into this same instance, and
     * setUserNameToTV later sends that instance.
     */
    private val selectPoint: PHAccessPoint by lazy {
        val pointString = intent.getStringExtra(BRIDGEIP)
        Gson().fromJson(pointString, PHAccessPoint::class.java)
    }

    private fun setUserNameToTV() {
        hueDataManager?.setUserNameToTV(selectPoint, sentConfigListener)
    }


    /**
     * Of these callbacks, only onSuccess acts, by switching to the success view on the UI thread.
     * Errors reported here leave the screen unchanged.
     */
    private val sentConfigListener = object : IAmbilightDataListeners {
        override fun onLockFailure(failureError: Int) {
        }

        override fun onSuccess() {
            runOnUiThread {
                showStatusNext()
            }
        }

        override fun onError(errorCode: Int) {
        }

        override fun onTvHueIdentifierReceived(userName: String?, pwd: String?, clientKey: String?) {
        }

        override fun onTvAmbilightHueConfigReceived(bridgeId: String?, immersion: Int, lamps: MutableList<out Lamp>?) {
        }

        override fun onIdentifiError(errorCode: Int) {
        }

        override fun onLockSuccess(token: String?) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any Throwable from cancel is caught, so the steps below still run.
        try {
            mTimer.cancel()
        } catch (t: Throwable) {
            // failures while cancelling the timer are ignored
        }
        // Detaches this screen and releases the lock that onFinish acquired.
        hueDataManager?.setCurrentListener(null)
        hueDataManager?.releaseLock()
    }
}
