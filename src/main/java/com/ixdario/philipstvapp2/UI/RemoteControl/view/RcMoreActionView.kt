/*
 * Wires the wg_more, wg_pause and wg_model buttons so each click emits a panel action through the
 * inherited action callback; these three actions are exactly the keys RcGroupActionDialog maps to
 * its panels.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction

class RcMoreActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RcActionView(context, attrs, defStyleAttr) {


    override fun getContentId(): Int = R.layout.layout_rc_more_action


    override fun initView(rootView: View) {

        rootView.findViewById<View>(R.id.wg_more).setOnClickListener {
            action?.invoke(RcAction.MorePanelAction)
        }

        // The pause button opens the play panel rather than sending a pause command.
        rootView.findViewById<View>(R.id.wg_pause).setOnClickListener {
            action?.invoke(RcAction.PlayPanelAction)

        }

        rootView.findViewById<View>(R.id.wg_model).setOnClickListener {
            action?.invoke(RcAction.ModelPanelAction)
        }
    }
}
