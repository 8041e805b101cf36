/*
 * Turns taps on the media keys into RcAction values. After one analytics event for the
 * play-control group, initView binds the pause, play, record, stop, forward and backward views in
 * layout_rc_play_action_panel. Each tap goes to the inherited action callback, and nothing happens
 * while that callback is null.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction
import com.ixdario.philipstvapp2.UI.RemoteControl.view.RcActionView
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils

class RcPlayActionPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RcActionView(context, attrs, defStyleAttr) {
    override fun getContentId(): Int {
        return R.layout.layout_rc_play_action_panel
    }

    /**
     * The view id and the RcAction sent are always paired one to one, so changing one of them
     * means changing the other.
     */
    override fun initView(rootView: View) {
        val playControlKeyGroup = "rc_play_control_key_group"
        // This event marks that the panel was set up and carries no key, so single presses are not
        // logged here.
        AnalyticsUtils.traceToGA("remote_control", playControlKeyGroup, null, null)

        rootView.findViewById<View>(R.id.wg_pause).setOnClickListener {
            action?.invoke(RcAction.Pause)
        }

        rootView.findViewById<View>(R.id.wg_play).setOnClickListener {
            action?.invoke(RcAction.Play)
        }

        rootView.findViewById<View>(R.id.wg_record).setOnClickListener {
            action?.invoke(RcAction.Record)
        }

        rootView.findViewById<View>(R.id.wg_stop).setOnClickListener {
            action?.invoke(RcAction.Stop)
        }

        // Forward and backward each send a single action per tap, with no repeat while held.
        rootView.findViewById<View>(R.id.wg_forward).setOnClickListener {
            action?.invoke(RcAction.Forward)
        }

        rootView.findViewById<View>(R.id.wg_backward).setOnClickListener {
            action?.invoke(RcAction.Backward)
        }
    }
}
