/*
 * Shows a dialog with the current device name when a wake-up request fails. A successful wake-up
 * needs no action here.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl

import android.content.Context

import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback
import com.ixdario.philipstvapp2.UIUtils.UIUtils

class WakeUpCallback(
    private val context: Context,
    private val viewModel: RemoteControlViewModel
) : ResultCallback {
    override fun onSuccess(data: String?) {
    }

    override fun onError(errorCode: String?) {
        UIUtils.showWakeUpFailDialog(context, viewModel.currentDeviceModel?.deviceName)
    }
}
