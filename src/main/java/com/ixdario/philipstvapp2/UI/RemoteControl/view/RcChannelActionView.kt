/*
 * Channel control group with minus, plus and exit buttons, each mapped to an RcAction. A tap sends
 * a single step and a long press sends the long variant. Lifting or cancelling any touch on the
 * group sends MotionUpAction.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction

class RcChannelActionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RcActionView(context, attrs, defStyleAttr) {

    lateinit var wgMinus: View

    lateinit var wgPlus: View

    override fun getContentId(): Int = R.layout.layout_rc_channel_action

    override fun initView(rootView: View) {
        wgMinus = rootView.findViewById(R.id.wg_minus)
        wgPlus = rootView.findViewById(R.id.wg_plus)
        rootView.findViewById<View>(R.id.wg_exit).setOnClickListener {
            action?.invoke(RcAction.ChannelTV)
        }
        wgMinus.setOnClickListener {
            action?.invoke(RcAction.ChannelMinus) }
        // Returning true consumes the long press, so the plain click is not also reported when the
        // finger lifts.
        wgMinus.setOnLongClickListener {
            action?.invoke(RcAction.ChannelLongMinus);true
        }
        wgPlus.setOnLongClickListener {
            action?.invoke(RcAction.ChannelLongPlus)
            true
        }
        wgPlus.setOnClickListener {
            action?.invoke(RcAction.ChannelPlus)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // This check runs before the children see the event, so the release is reported whichever
        // child handles the touch. It fires after plain taps as well as long presses.
        if (event?.action == MotionEvent.ACTION_CANCEL || event?.action == MotionEvent.ACTION_UP) {
            action?.invoke(RcAction.MotionUpAction)
        }
        return super.dispatchTouchEvent(event)
    }
}
