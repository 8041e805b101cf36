/*
 * Base class for remote-control button groups. Subclasses name a layout and wire its views, and
 * the views report user input through the shared action callback.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.ixdario.philipstvapp2.UI.RemoteControl.constant.RcAction

abstract class RcActionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    abstract fun getContentId(): Int

    abstract fun initView(rootView: View)

    /**
     * Runs inside the base constructor, before subclass property initializers. Because of that,
     * initView should only assign lateinit fields.
     */
    init {
        initView(LayoutInflater.from(context).inflate(getContentId(), this))
    }

    var action: ((RcAction) -> Unit)? = null

    fun setActionListener(callBack: ((RcAction) -> Unit)) {
        this.action = callBack
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) {
            1.0f
        } else {
            0.4f
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // While the view is disabled, the group takes every touch, so its child buttons never
        // react.
        return super.onInterceptTouchEvent(ev) || !isEnabled
    }

}
