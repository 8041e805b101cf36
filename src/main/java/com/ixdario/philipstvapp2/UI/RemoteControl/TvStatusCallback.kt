/*
 * Refreshes the view model's device model whenever the SDK reports a TV state change. It then
 * recomputes whether remote actions and text entry are enabled and posts both to LiveData.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl

import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.DefaultTVStateCallback
import com.ixdario.philipstvapp2.Presenter.Utils.PresenterUtils
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.AbsNotifyService
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog

class TvStatusCallback(
    private val viewModel: RemoteControlViewModel
) : DefaultTVStateCallback() {
    override fun onTVStateChange(deviceID: String?) {
        viewModel.getDeviceInfo()
        // Power state comes from the app device record, a different source from the online flag
        // read below. A missing record counts as not on.
        val powerOn = PresenterUtils.getAppDeviceByID(viewModel.deviceID)?.tvPowerState ==
                AbsNotifyService.DevicePowerState.ON
        TLog.i(
            "RemoteControlViewModel",
            "onTVStateChange:${viewModel.currentDeviceModel?.tvCommonAttribute?.isOnline ?: false}" +
                    "  isOnTv:${powerOn}"
        )
        // Actions are enabled when the TV is online or reports power on
        viewModel.enableAction.postValue(
            viewModel.currentDeviceModel?.tvCommonAttribute?.isOnline == true || powerOn
        )
        viewModel.enableTextEntity.postValue(PTASdk.getInstance().isWatchTv)
    }
}
