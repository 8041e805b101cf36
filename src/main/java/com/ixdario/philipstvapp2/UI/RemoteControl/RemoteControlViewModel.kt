/*
 * Backs the remote-control screen for one TV and is attached as a lifecycle observer. On create it
 * loads the device model for deviceID, registers a TvStatusCallback and runs that callback once so
 * the LiveData start filled. Key presses go to the SDK remote control, with an analytics event
 * when the key has one. The power key checks the network, then either wakes an offline TV or sends
 * STANDBY. A Timer repeats one key, and onCleared unregisters the callback and stops the Timer.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions.TvInputKey.RcKeys
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import com.ixdario.philipstvapp2.UIUtils.UIUtils

import java.util.Timer
import java.util.TimerTask

class RemoteControlViewModel(app: Application) : AndroidViewModel(app),
    DefaultLifecycleObserver {

    /**
     * Must be set through setDeviceId before onCreate runs, because onCreate reads it for the
     * device lookup and the registration.
     */
    var deviceID: String = ""

    var timer: Timer? = null

    val UiDeviceModel = MutableLiveData<PTADeviceModel>()

    var currentDeviceModel: PTADeviceModel? = null

    val enableAction = MutableLiveData<Boolean>()

    val enableTextEntity = MutableLiveData<Boolean>(PTASdk.getInstance().isWatchTv)

    /**
     * Created on first use and then kept, so the instance registered in onCreate is the same one
     * unregistered in onCleared.
     */
    private val tvStatus by lazy {
        TvStatusCallback(this)
    }

    fun setDeviceId(id: String) {
        this.deviceID = id
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        getDeviceInfo()
        PTASdk.getInstance().ptaRegisterDeviceInformationChange(deviceID, tvStatus)
        tvStatus.onTVStateChange(deviceID)
    }

    internal fun getDeviceInfo() {
        val model = PTASdk.getInstance().ptaCurrentDeviceInformation(deviceID)
        this.currentDeviceModel = model
        model?.let {
            UiDeviceModel.postValue(it)
        }
    }

    fun sendDataKey(key: RcKeys) {
        PTASdk.getInstance().remoteControl.sendKeyData(key)
        key.event?.let {
            AnalyticsUtils.traceToGA(it, null, null, null)
        }
    }

    fun handlePowerStatus(context: Context) {
        if (!UIUtils.inSameNetwork(context, currentDeviceModel?.tvCommonAttribute?.ssid)) {
            UIUtils.showConnectionFailDialog(
                context,
                currentDeviceModel?.tvCommonAttribute?.ssid,
                null
            )
            return
        }
        // An offline TV gets a wake-up request by serial number instead of a key. A null model or
        // attribute set skips this branch and falls through to STANDBY.
        currentDeviceModel?.tvCommonAttribute?.takeIf {
            !it.isOnline
        }?.also {
            PTASdk.getInstance().wakeupTV(
                currentDeviceModel?.tvCommonAttribute?.serialNumber,
                WakeUpCallback(context, this)
            )
            return
        }
        sendDataKey(RcKeys.STANDBY)
    }

    fun sendDataKeyLoop(key: RcKeys, time: Long = 500L) {
        // Any earlier loop is cancelled first, so only one key repeats. With the 500 ms default
        // the key goes out at 0, 500, 1000 ms and so on until cancelled.
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() = sendDataKey(key)
            }, 0L, time)
        }
    }

    fun cancelSendKeyLoop() {
        timer?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        PTASdk.getInstance().unRegisterTVStateChangeCallback(tvStatus)
        cancelSendKeyLoop()
    }
}
