/*
 * Registers the app with the server once per device, posting to "registerapp" only until a success
 * has been recorded. The flag is a Boolean in shared preferences keyed by the Android device ID.
 * Once it is set, start skips the network and reports success at once.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi

import com.ixdario.philipstvapp2.PTAApp
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils

class RegisterAppApi : BaseServerApi<String>() {
    override fun getUrl(): String {
        return "registerapp"
    }

    override fun requestType(): DownloadRequestInfo.RequestType {
        return DownloadRequestInfo.RequestType.POST
    }

    override fun start(requestBody: Any, callback: ApiCallback<String>?) {
        if (!isRegister()) {
            super.start(requestBody, object : ApiCallback<String> {
                override fun fail(code: Int, msg: String) {
                    callback?.fail(code, msg)
                }

                override fun success(body: String?) {
                    // Set only on success. A failed attempt leaves the flag unset, so the next
                    // start posts again.
                    SharedPreferencesUtils.setObjectParam(
                        PTAApp.context,
                        AppUtils.getAndroidDeviceID(),
                        true
                    )
                    callback?.success(body)
                }
            })
        } else {
            // Already registered, so the callback receives the device ID rather than a server
            // body.
            callback?.success(AppUtils.getAndroidDeviceID())
        }
    }

    /**
     * A missing preference reads as false, which means not registered.
     */
    private fun isRegister() =
        (SharedPreferencesUtils.getObjectParam(
            PTAApp.context,
            AppUtils.getAndroidDeviceID(),
            Boolean::class.java
        ) ?: false) as Boolean
}
