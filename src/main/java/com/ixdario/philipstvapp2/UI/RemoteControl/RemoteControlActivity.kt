/*
 * Shows a remote-control screen for one TV, identified by a device id that arrives as an Intent
 * extra and is passed to a RemoteControlViewModel. The activity registers itself as the action
 * listener of every control widget, so each tap or long press comes back to invoke as an RcAction.
 * invoke turns most actions into a key sent once through the view model; long presses start a
 * repeating send that a later MotionUpAction cancels. LiveData from the view model switches Alexa
 * and quick-menu visibility, keyboard availability and whether the controls are enabled at all.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions.TvInputKey.RcKeys
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction
import com.ixdario.philipstvapp2.UI.RemoteControl.view.RcActionView
import com.ixdario.philipstvapp2.UI.RemoteControl.view.RcDirectionActionView
import com.ixdario.philipstvapp2.UI.RemoteControl.view.RcGroupActionDialog

class RemoteControlActivity : BaseActivity(), (RcAction) -> Unit {

    companion object {
        /**
         * The extra key written here must match the one read by deviceId, or the screen starts
         * with an empty id.
         */
        @JvmStatic
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, RemoteControlActivity::class.java)
            intent.putExtra("DEVICE_ID", deviceId)
            context.startActivity(intent)
        }
    }

    /**
     * ViewModelProvider scopes the view model to this activity, so it is reused across
     * configuration changes rather than rebuilt on each onCreate.
     */
    private val viewModel: RemoteControlViewModel by lazy {
        ViewModelProvider(this).get(RemoteControlViewModel::class.java)
    }

    /**
     * Falls back to an empty string when the activity is started without the extra, so callers
     * never receive null.
     */
    private val deviceId: String by lazy {
        intent.getStringExtra("DEVICE_ID") ?: ""
    }

    private lateinit var wgMoreAction: RcActionView
    private lateinit var wgVolumeAction: RcActionView
    private lateinit var wgDirectionAction: RcDirectionActionView
    private lateinit var wgChanelAction: RcActionView

    /**
     * The layout must be inflated before initView looks up its widgets. The view model is added as
     * a lifecycle observer and given the device id before any observers are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_control_layout)
        lifecycle.addObserver(viewModel)
        viewModel.setDeviceId(deviceId)
        initView()
    }

    private fun initView() {

        wgMoreAction = findViewById(R.id.wg_more_action)
        wgVolumeAction = findViewById(R.id.wg_volume_action)
        wgDirectionAction = findViewById(R.id.wg_direction_action)
        wgChanelAction = findViewById(R.id.wg_channel_action)

        // The activity passes itself because it implements (RcAction) -> Unit, so every widget's
        // callback lands in invoke.
        wgMoreAction.setActionListener(this)
        wgDirectionAction.setActionListener(this)
        wgVolumeAction.setActionListener(this)
        wgChanelAction.setActionListener(this)
        findViewById<View>(R.id.wg_back).setOnClickListener {
            onBackPressed()
        }

        viewModel.UiDeviceModel.observe(this, Observer {
            // A model without deviceFeatures leaves the current visibility unchanged.
            if (it == null || it.deviceFeatures == null) return@Observer
            // Comparing with true makes a null flag count as false, so the button is hidden unless
            // the feature is known to be present.
            wgDirectionAction.setAlexaVisiable(it.deviceFeatures?.isAlexa == true)
            wgDirectionAction.setQuickVisiable(it.deviceFeatures?.ismIsQuickMenu() == true)
        })

        viewModel.enableTextEntity.observe(this, Observer {
            wgDirectionAction.setKeyboardEnable(it)
        })

        viewModel.enableAction.observe(this, Observer {
            // A null value is ignored; otherwise all four widget groups are enabled or disabled
            // together.
            if (it == null) return@Observer
            wgMoreAction.isEnabled = it
            wgVolumeAction.isEnabled = it
            wgChanelAction.isEnabled = it
            wgDirectionAction.isEnabled = it
        })
    }


    /**
     * Routes each RcAction to the view model or to another screen. Actions not listed fall into
     * the empty else branch and do nothing.
     */
    override fun invoke(action: RcAction) {
        when (action) {
            RcAction.PlayPanelAction,
            RcAction.ModelPanelAction,
            RcAction.MorePanelAction -> {
                // The dialog gets this activity as its listener, so an action picked inside a
                // panel comes back through invoke like any other action.
                RcGroupActionDialog(this, action, this).show()
            }

            RcAction.MotionUpAction -> {
                // Ends any repeating key started by a Long action. Without this event, the loop
                // from sendDataKeyLoop would keep sending the key.
                viewModel.cancelSendKeyLoop()
            }

            RcAction.DirecDown -> {
                viewModel.sendDataKey(RcKeys.CURSOR_DOWN)
            }

            RcAction.DirecLeft -> {
                viewModel.sendDataKey(RcKeys.CURSOR_LEFT)
            }

            // Long variants call sendDataKeyLoop for the same key that the short variant sends
            // once. For example, DirecLongDown repeats CURSOR_DOWN, while DirecDown sends it a
            // single time.
            RcAction.DirecLongDown -> {
                viewModel.sendDataKeyLoop(RcKeys.CURSOR_DOWN)
            }

            RcAction.DirecLongLeft -> {
                viewModel.sendDataKeyLoop(RcKeys.CURSOR_LEFT)
            }

            RcAction.DirecRight -> {
                viewModel.sendDataKey(RcKeys.CURSOR_RIGHT)
            }

            RcAction.DirecUp -> {
                viewModel.sendDataKey(RcKeys.CURSOR_UP)
            }

            RcAction.DirecLongRight -> {
                viewModel.sendDataKeyLoop(RcKeys.CURSOR_RIGHT)
            }

            RcAction.DirecLongUp -> {
                viewModel.sendDataKeyLoop(RcKeys.CURSOR_UP)
            }

            RcAction.Alexa -> {
                // Alexa and Keyboard open separate screens and pass along the same device id, so
                // those screens target the same TV.
                RcAlexaActivity.launch(this, deviceId)
            }

            RcAction.Back -> {
                viewModel.sendDataKey(RcKeys.BACK)
            }

            RcAction.Epg -> {
                viewModel.sendDataKey(RcKeys.TV_GUIDE)
            }

            RcAction.Home -> {
                viewModel.sendDataKey(RcKeys.HOME)
            }

            RcAction.Power -> {
                // Power is handed to the view model together with this activity instead of mapping
                // to a single key code.
                viewModel.handlePowerStatus(this)
            }

            RcAction.QuickMenu -> {
                viewModel.sendDataKey(RcKeys.QuickMenu)
            }

            RcAction.OK -> {
                viewModel.sendDataKey(RcKeys.CONFIRM)
            }

            RcAction.Keyboard -> {
                RcInputTextToTvActivity.launch(this, deviceId)
            }

            RcAction.VolumeDown -> {
                viewModel.sendDataKey(RcKeys.VOLUME_DOWN)
            }

            RcAction.VolumeMute -> {
                viewModel.sendDataKey(RcKeys.MUTE)
            }

            RcAction.VolumeUp -> {
                viewModel.sendDataKey(RcKeys.VOLUME_UP)
            }

            RcAction.VolumeLongDown -> {
                viewModel.sendDataKeyLoop(RcKeys.VOLUME_DOWN)
            }

            RcAction.VolumeLongUp -> {
                viewModel.sendDataKeyLoop(RcKeys.VOLUME_UP)
            }

            RcAction.ChannelTV -> {
                viewModel.sendDataKey(RcKeys.WATCH_TV)
            }

            RcAction.ChannelLongMinus -> {
                viewModel.sendDataKeyLoop(RcKeys.CHANNEL_STEP_DOWN)
            }

            RcAction.ChannelLongPlus -> {
                viewModel.sendDataKeyLoop(RcKeys.CHANNEL_STEP_UP)
            }

            RcAction.ChannelMinus -> {
                viewModel.sendDataKey(RcKeys.CHANNEL_STEP_DOWN)
            }

            RcAction.ChannelPlus -> {
                viewModel.sendDataKey(RcKeys.CHANNEL_STEP_UP)
            }

            RcAction.Info -> viewModel.sendDataKey(RcKeys.INFO)
            RcAction.Option -> viewModel.sendDataKey(RcKeys.OPTIONS)
            RcAction.Source -> viewModel.sendDataKey(RcKeys.SOURCE)

            RcAction.Backward -> viewModel.sendDataKey(RcKeys.REWIND)
            RcAction.BlueModel -> viewModel.sendDataKey(RcKeys.BLUE_COLOUR)
            RcAction.Forward -> viewModel.sendDataKey(RcKeys.FAST_FORWARD)
            RcAction.GreenModel -> viewModel.sendDataKey(RcKeys.GREEN_COLOUR)
            // OrangeModel is mapped to the YELLOW_COLOUR key.
            RcAction.OrangeModel -> viewModel.sendDataKey(RcKeys.YELLOW_COLOUR)

            RcAction.Pause -> viewModel.sendDataKey(RcKeys.PAUSE)
            RcAction.Play -> viewModel.sendDataKey(RcKeys.PLAY)
            RcAction.Record -> viewModel.sendDataKey(RcKeys.RECORD)
            RcAction.RedModel -> viewModel.sendDataKey(RcKeys.RED_COLOUR)
            RcAction.Stop -> viewModel.sendDataKey(RcKeys.STOP)
            else -> {}
        }
    }
}
