/*
 * Routes remote-control actions from the presenter to the TV engine. Key and number presses go out
 * as intents through AppUtils, and text goes to an on-screen keyboard service built for the
 * device. App launches use a device-specific launcher, and voice input goes to a shared
 * AudioRecordManage. The helper is a lazily created singleton.
 */
package com.ixdario.philipstvapp2.Presenter.Utils.Helper

import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDiversityFactory
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions
import com.ixdario.philipstvapp2.TVEngine.Engine.RemoteController.AudioRecordManage
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.TvApplicationList
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import kotlin.jvm.JvmStatic

/**
 * The private constructor means callers obtain the helper only through instance.
 */
class PTARemoteControlHelper private constructor() {

    /**
     * Sends an input key event to the TV
     * @param key RcKeys instance
     */
    fun sendKeyData(key: DeviceFunctions.TvInputKey.RcKeys) {
        AppUtils.sendRCKeyIntent(PTAApp.context, key)
    }

    fun sendNumberData(number: Int) {
        AppUtils.sendRCKeyIntent(PTAApp.context, number)
    }

    /**
     * Sets the text with the given action id and then asks the TV to hide its keyboard.
     */
    fun sendInputText(deviceId: String, text: String, actionId: String?) {
        val oskb = createInputService(deviceId)
        oskb.setAsync(text, actionId)
        oskb.setAsyncVisibility(false)
    }

    /**
     * Unlike the three-argument form, this passes no action id and leaves keyboard visibility
     * unchanged.
     */
    fun sendInputText(deviceId: String, text: String) {
        val oskb = createInputService(deviceId)
        oskb.setAsync(text, null)
    }
    fun sendLaunchApp(appDevice: AppDevice, appDetail: TvApplicationList.AppDetails, callback: DeviceFunctions.TvActivityLaunch.TvActivityLaunchCallback) {
        val tvAppLaunch = DeviceDiversityFactory.getDeviceFunctionAppLaunch(appDevice, callback)
        // If the factory returns null for this device, nothing is sent and this code never calls
        // the callback.
        tvAppLaunch?.setAsync(appDetail)
    }
    fun startTcpConnect(ip: String) {
        this.audioRecordManage.startTcpConnect(ip)
    }

    fun startAudioRecord() {
        audioRecordManage.startRecording()
    }
    fun stopRecording() {
        audioRecordManage.stopRecording2()
    }
    /**
     * Builds a fresh service on each call, looking the device up by id, and discards its success
     * and error reports.
     */
    private fun createInputService(deviceId: String): DeviceFunctions.TvOnScreenKeyBoard {
        return DeviceDiversityFactory.getDeviceFunctionOskb(
            PresenterUtils.getAppDeviceByID(deviceId),
            object : DeviceFunctions.TvOnScreenKeyBoard.TvOnScreenKeyboardCallback {
                override fun onSuccess(isVisible: Boolean) {
                    // Nothing
                }

                override fun onError(errorCode: Int) {
                    // Nothing
                }
            })
    }

    /**
     * Fetched only on the first audio call.
     */
    private val audioRecordManage: AudioRecordManage by lazy {
        AudioRecordManage.getInstance()
    }

    companion object {
        @JvmStatic
        val instance: PTARemoteControlHelper by lazy {
            PTARemoteControlHelper()
        }
    }

}
