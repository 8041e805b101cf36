/*
 * Opens a voice screen for one TV, identified by the "DEVICE_ID" extra that launch puts on the
 * intent along with an analytics event. onCreate first sets the transition overrides, then opens a
 * TCP connection to the TV's IP address through the shared remote control and asks for audio
 * permission. Recording starts only when the permission result is GRANTED. Any other result closes
 * the screen, and onDestroy stops the recording.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.ixdario.philipstvapp2.Presenter.PTASdk
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.Basic.BasePermissionActivity
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils
import kotlin.jvm.JvmStatic

class RcAlexaActivity : BaseActivity() {

    /**
     * Resolved lazily on first access, which happens in onCreate once the intent is available; a
     * missing extra passes null to ptaCurrentDeviceInformation.
     */
    val deviceModel: PTADeviceModel by lazy {
        val stringExtra = intent.getStringExtra("DEVICE_ID")
        PTASdk.getInstance().ptaCurrentDeviceInformation(stringExtra)
    }


    private fun handleTransition() {
        //Android-34 override transition animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_OPEN,
                -1,
                -1,
                0
            )
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                -1,
                -1,
                0
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(-1, -1)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate, so the overrides are set up before the activity's content is
        // created.
        handleTransition()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alexa_layout)

        findViewById<View>(R.id.wg_close).setOnClickListener { onBackPressed() }

        val mRemoteControl = PTASdk.getInstance().remoteControl
        val ipAddr: String = deviceModel.tvCommonAttribute.ipAddress
        mRemoteControl.startTcpConnect(ipAddr)

        // Only the state is checked; the other two callback arguments are ignored.
        requestAudioPermissions { state, _, _ ->

            if (state === BasePermissionActivity.AppPermissionVerifyState.GRANTED) {
                PTASdk.getInstance().remoteControl.startAudioRecord()
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops recording on every destroy, including when the activity finished because the
        // permission was refused.
        PTASdk.getInstance().remoteControl.stopRecording()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context, deviceId: String) {
            AnalyticsUtils.traceToGA("remote_control", "rc_alexa", null, null)
            val intent = Intent(context, RcAlexaActivity::class.java)
            intent.putExtra("DEVICE_ID", deviceId)
            context.startActivity(intent)
        }
    }

}
