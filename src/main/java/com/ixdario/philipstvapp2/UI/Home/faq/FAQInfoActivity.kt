/*
 * Shows one support answer whose whole screen is a layout resource chosen by the caller: launch
 * stores the layout id in the intent, and onCreate inflates it, then titles the top bar.
 */
package com.ixdario.philipstvapp2.UI.Home.faq

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.Widget.TopBar

class FAQInfoActivity : BaseActivity() {

    val topBar by lazy { findViewById<TopBar>(R.id.wg_topbar) }
    /**
     * An intent without the extra yields 0.
     */
    val layoutId by lazy { intent.getIntExtra("layoutId", 0) }

    companion object {
        @JvmStatic
        fun launch(context: Context?, layoutId: Int) {
            val intent = Intent(context, FAQInfoActivity::class.java).apply {
                putExtra("layoutId", layoutId)
            }
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initView()
    }

    /**
     * Every layout passed to launch must contain wg_topbar, since topBar is looked up here after
     * inflation.
     */
    private fun initView() {
        topBar.setTitleText(getString(R.string.pta_support_title))
        topBar.showBack()
    }

}
