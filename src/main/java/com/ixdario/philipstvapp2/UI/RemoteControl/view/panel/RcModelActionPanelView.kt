/*
 * Turns a tap on one of the four colour keys into the matching RcAction. initView logs one
 * analytics event for the colour key group, then ties each key in layout_rc_model_panel to the
 * inherited action callback.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction
import com.ixdario.philipstvapp2.UI.RemoteControl.view.RcActionView
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils

class RcModelActionPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RcActionView(context, attrs, defStyleAttr) {
    /**
     * Names the layout that supplies the four colour-key views looked up in initView.
     */
    override fun getContentId(): Int {
        return R.layout.layout_rc_model_panel
    }

    override fun initView(rootView: View) {
        val colorKeyGroup = "rc_color_key_group"
        // The event is sent each time initView runs, before any listener is attached, so it counts
        // setups of the panel, not key presses.
        AnalyticsUtils.traceToGA("remote_control", colorKeyGroup, null, null)

        // With action unset, the call is skipped and a tap does nothing; the listener itself stays
        // in place.
        rootView.findViewById<View>(R.id.wg_red_model).setOnClickListener {
            action?.invoke(RcAction.RedModel)
        }

        rootView.findViewById<View>(R.id.wg_blue_model).setOnClickListener {
            action?.invoke(RcAction.BlueModel)
        }

        rootView.findViewById<View>(R.id.wg_green_model).setOnClickListener {
            action?.invoke(RcAction.GreenModel)
        }

        rootView.findViewById<View>(R.id.wg_orange_model).setOnClickListener {
            action?.invoke(RcAction.OrangeModel)
        }
    }
}
