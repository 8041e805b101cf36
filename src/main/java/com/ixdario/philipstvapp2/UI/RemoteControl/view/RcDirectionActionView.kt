/*
 * Renders the directional remote pad and turns each button's click or long click into an RcAction
 * sent through the inherited action callback; the calls are null-safe, so presses before a
 * listener is set do nothing. initView stores power, keyboard, Alexa, quick menu and the key
 * container in lateinit fields for the visibility and enable setters. While disabled, only the key
 * container dims, and touches stay blocked except over power.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction

class RcDirectionActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RcActionView(context, attrs, defStyleAttr) {

    /**
     * These lateinit fields are assigned only in initView, so calling setEnabled or any setter
     * below before that throws UninitializedPropertyAccessException.
     */
    lateinit var wgPower: View

    lateinit var wgkeyboard: View

    lateinit var wgAlexa: View

    lateinit var wgQuickMenu: View

    lateinit var wgAllKeyLayout: View

    override fun getContentId(): Int = R.layout.layout_rc_direction_action


    override fun initView(rootView: View) {
        val wgUp = rootView.findViewById<View>(R.id.wg_up)
        val wgDown = rootView.findViewById<View>(R.id.wg_down)
        val wgLeft = rootView.findViewById<View>(R.id.wg_left)
        val wgRight = rootView.findViewById<View>(R.id.wg_right)
        val wgOK = rootView.findViewById<View>(R.id.wg_ok)

        wgkeyboard = rootView.findViewById(R.id.wg_keyboard)
        wgAllKeyLayout = rootView.findViewById(R.id.wg_all_key_ex_power)
        wgkeyboard.setOnClickListener {
            action?.invoke(RcAction.Keyboard)
        }



        wgPower = findViewById(R.id.wg_power)
        wgPower.setOnClickListener {
            action?.invoke(RcAction.Power)
        }


        wgAlexa = findViewById(R.id.wg_alexa)
        wgAlexa.setOnClickListener {
            action?.invoke(RcAction.Alexa)
        }


        wgQuickMenu = findViewById(R.id.wg_quick_menu)
        wgQuickMenu.setOnClickListener {
            action?.invoke(RcAction.QuickMenu)
        }

        findViewById<View>(R.id.wg_back).setOnClickListener {
            action?.invoke(RcAction.Back)
        }

        findViewById<View>(R.id.wg_home).setOnClickListener {
            action?.invoke(RcAction.Home)

        }
        findViewById<View>(R.id.wg_source).setOnClickListener {
            action?.invoke(RcAction.Source)

        }

        wgUp.setOnClickListener { action?.invoke(RcAction.DirecUp); }
        // Returning true consumes the long press, so no DirecUp click follows when the finger
        // lifts.
        wgUp.setOnLongClickListener {
            action?.invoke(RcAction.DirecLongUp)
            true
        }
        wgOK.setOnClickListener { action?.invoke(RcAction.OK) }
        wgDown.setOnClickListener { action?.invoke(RcAction.DirecDown) }
        // Returning false leaves the long press unconsumed, so Android can still deliver a
        // DirecDown click on release after DirecLongDown; left and right below behave the same
        // way.
        wgDown.setOnLongClickListener {
            action?.invoke(RcAction.DirecLongDown)
            false
        }
        wgLeft.setOnClickListener { action?.invoke(RcAction.DirecLeft) }
        wgLeft.setOnLongClickListener {
            action?.invoke(RcAction.DirecLongLeft)
            false
        }
        wgRight.setOnClickListener { action?.invoke(RcAction.DirecRight) }
        wgRight.setOnLongClickListener {
            action?.invoke(RcAction.DirecLongRight)
            false
        }
    }

    fun setAlexaVisiable(show: Boolean) {
        wgAlexa.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setQuickVisiable(show: Boolean) {
        wgQuickMenu.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setKeyboardEnable(show: Boolean) {
        wgkeyboard.isEnabled = show
        wgkeyboard.alpha = if (show) 1f else 0.4f
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The view itself is kept fully opaque and only wgAllKeyLayout fades to 0.4, so children
        // outside that container keep their normal look.
        alpha = 1f
        wgAllKeyLayout.alpha = if (enabled) 1f else 0.4f
    }

    /**
     * Touches are taken from the children while disabled, and otherwise super decides. A
     * touch inside wgPower's hit rect is still left to the children, so power stays usable.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // getHitRect fills the rect with wgPower's bounds in its parent's coordinates, and these
        // are compared with the event's x and y relative to this view; ev!! throws if the event is
        // null.
        val rect = Rect()
        wgPower.getHitRect(rect)
        if (!isEnabled) {
            if (rect.contains(ev!!.x.toInt(), ev.y.toInt())) {
                return false
            }
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // This fires for any UP or CANCEL in this view, before the children see it and even while
        // disabled, so every press that ends or is cancelled reports MotionUpAction.
        if (event?.action == MotionEvent.ACTION_CANCEL || event?.action == MotionEvent.ACTION_UP) {
            action?.invoke(RcAction.MotionUpAction)
        }

        return super.dispatchTouchEvent(event)
    }
}
