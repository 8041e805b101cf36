/*
 * Shows the support question list and opens an answer screen for the chosen entry: launch starts
 * this activity, onCreate inflates the list layout, and initView wires each entry to
 * FAQInfoActivity with the layout holding its answer.
 */
package com.ixdario.philipstvapp2.UI.Home.faq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.Widget.TopBar

class FAQ01Activity : BaseActivity() {

    val topBar by lazy { findViewById<TopBar>(R.id.wg_topbar) }

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            // A null context starts nothing.
            context?.run {
                startActivity(Intent(this, FAQ01Activity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq01)
        initView()
    }

    private fun initView() {
        topBar.setTitleText(getString(R.string.pta_support_title))
        topBar.showBack()
        // Each entry passes a layout resource rather than text, so the answer screen only inflates
        // it.
        findViewById<View>(R.id.faq01).setOnClickListener {
            FAQInfoActivity.launch(this, R.layout.activity_faq_location_access)
        }

        findViewById<View>(R.id.faq02).setOnClickListener {
            FAQInfoActivity.launch(this, R.layout.activity_faq_ip_address)
        }
    }
}
