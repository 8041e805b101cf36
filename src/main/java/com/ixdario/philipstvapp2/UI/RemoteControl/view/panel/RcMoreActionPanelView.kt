/*
 * Turns taps on the Info, EPG and Option keys into the matching RcAction values. initView sends
 * one analytics event for the option key group, then binds each key in layout_rc_more_panel to the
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

class RcMoreActionPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : RcActionView(context, attrs, defStyleAttr) {
    override fun getContentId(): Int {
        return R.layout.layout_rc_more_panel
    }

    override fun initView(rootView: View) {
        val optionKeyGroup = "rc_option_key_group"
        // Logged once for each initView call, not on each press.
        AnalyticsUtils.traceToGA("remote_control", optionKeyGroup, null, null)

        // Each listener reads action when it is tapped, so a callback set after initView still
        // gets the taps.
        rootView.findViewById<View>(R.id.wg_info).setOnClickListener {
            action?.invoke(RcAction.Info)
        }

        rootView.findViewById<View>(R.id.wg_epg).setOnClickListener {
            action?.invoke(RcAction.Epg)
        }

        rootView.findViewById<View>(R.id.wg_option).setOnClickListener {
            action?.invoke(RcAction.Option)
        }
    }
}
