/*
 * Wires the volume up, down and mute buttons to RcActions through the inherited action callback,
 * and long clicks on up and down send the long variants. The three views are lateinit fields set
 * in initView, and any release or cancel in the view also emits MotionUpAction before the event is
 * dispatched.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction

class RcVolumeActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RcActionView(context, attrs, defStyleAttr) {

    override fun getContentId(): Int = R.layout.layout_rc_volume_action

    lateinit var wgVolumeUp: View
    lateinit var wgVolumeDown: View
    lateinit var wgVolumeMute: View

    override fun initView(root: View) {

        wgVolumeUp = root.findViewById(R.id.wg_volume_up)

        wgVolumeDown = root.findViewById(R.id.wg_volume_down)

        wgVolumeMute = root.findViewById(R.id.wg_mute)

        wgVolumeUp.setOnClickListener { action?.invoke(RcAction.VolumeUp) }
        // Returning true consumes the long press, so no VolumeUp click follows on release; volume
        // down below does the same, and mute has no long-click action.
        wgVolumeUp.setOnLongClickListener {
            action?.invoke(RcAction.VolumeLongUp)
            true
        }
        wgVolumeDown.setOnClickListener { action?.invoke(RcAction.VolumeDown) }
        wgVolumeDown.setOnLongClickListener {
            action?.invoke(RcAction.VolumeLongDown)
            true
        }
        wgVolumeMute.setOnClickListener { action?.invoke(RcAction.VolumeMute) }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_CANCEL || event?.action == MotionEvent.ACTION_UP) {
            action?.invoke(RcAction.MotionUpAction)
        }
        return super.dispatchTouchEvent(event)
    }

}
