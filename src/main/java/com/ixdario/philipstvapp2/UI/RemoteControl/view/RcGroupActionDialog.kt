/*
 * Shows a bottom sheet holding one of three action panels, picked by the action given at
 * construction, and forwards that panel's RcAction events to callback. All three panels are
 * created when the dialog is constructed, but onCreate attaches only the matching one inside the
 * inflated layout's content container.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction
import com.ixdario.philipstvapp2.UI.RemoteControl.view.panel.RcModelActionPanelView
import com.ixdario.philipstvapp2.UI.RemoteControl.view.panel.RcMoreActionPanelView
import com.ixdario.philipstvapp2.UI.RemoteControl.view.panel.RcPlayActionPanelView

class RcGroupActionDialog(context: Context, val action: RcAction, val callback: (act: RcAction) -> Unit) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    private val contentViews: HashMap<RcAction, RcActionView> = hashMapOf(
            RcAction.MorePanelAction to RcMoreActionPanelView(context),
            RcAction.ModelPanelAction to RcModelActionPanelView(context),
            RcAction.PlayPanelAction to RcPlayActionPanelView(context))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_group_action_dialog, null)
        // The !! throws NullPointerException unless action is MorePanelAction, ModelPanelAction or
        // PlayPanelAction.
        val contentView = contentViews[action]!!
        contentView.setActionListener(callback)
        rootView.findViewById<ViewGroup>(R.id.content).addView(contentView)
        setContentView(rootView)
    }

}
