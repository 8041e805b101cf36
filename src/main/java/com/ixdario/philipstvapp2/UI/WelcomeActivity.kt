/*
 * Shows a welcome screen whose agreement text carries two tappable links that open legal pages.
 * Ticking the checkbox enables and brightens the next control, and unticking disables and dims it.
 * Tapping next first checks for a connected Wi-Fi network. Without Wi-Fi it opens the no-Wi-Fi
 * screen and this one stays. With Wi-Fi, the stored FIRST_START flag chooses between TV scanning
 * and home, both preference flags are saved, and this activity finishes.
 */
package com.ixdario.philipstvapp2.UI

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.Home.HomeActivity
import com.ixdario.philipstvapp2.UI.Home.LegalNoticeActivity
import com.ixdario.philipstvapp2.UI.TVPair.ConnectNoWIFIActivity
import com.ixdario.philipstvapp2.UI.TVPair.ScanningTVActivity
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils

class WelcomeActivity() : AppCompatActivity() {
    companion object {
        /**
         * Preference key written as true when next is tapped while Wi-Fi is connected.
         */
        const val AGREE_PRIVACY = "AGREE_PRIVACY"
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, WelcomeActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * These lazy lookups must not run before setContentView in onCreate, or they find nothing and
     * the cached result stays null.
     */
    val mCheck by lazy { findViewById<CheckBox>(R.id.check) }
    val mPrivacyText by lazy { findViewById<TextView>(R.id.privacy_text) }
    val mNext by lazy { findViewById<View>(R.id.wg_next) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_welcome)

        mPrivacyText.apply {
            // no highlight when a link is tapped
            highlightColor = Color.TRANSPARENT

            movementMethod = LinkMovementMethod.getInstance()

            val whole = getString(R.string.tou_ps_agreement_whole_text)
            val agreement = SpannableStringBuilder(whole)

            val section1 = getString(R.string.tou_ps_agreement_text_2)
            val section4 = getString(R.string.tou_ps_agreement_text_4)

            // indexOf gives -1 when a section is absent from the whole text. Clamping to 0 places
            // that span at the start rather than passing a negative start to setSpan.
            val section1Index = kotlin.math.max(agreement.indexOf(section1), 0)
            val section4Index = kotlin.math.max(agreement.indexOf(section4), 0)

            // Links the section1 text and opens LegalNoticeActivity with that text and the
            // terms_url string.
            agreement.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        LegalNoticeActivity.launch(this@WelcomeActivity,
                            getString(R.string.tou_ps_agreement_text_2),
                            this@WelcomeActivity.resources.getString(R.string.terms_url)
                        )
                    }

                    // Calling super first keeps the default link styling, and then the colour and
                    // underline override it.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = getColor(R.color.privacy_color)
                        ds.isUnderlineText = true
                    }
                }, section1Index, section1Index + section1.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            // Same pattern for the section4 text, opening privacy_url instead.
            agreement.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    LegalNoticeActivity.launch(
                        this@WelcomeActivity,
                        getString(R.string.tou_ps_agreement_text_4),
                        this@WelcomeActivity.resources.getString(R.string.privacy_url)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = getColor(R.color.privacy_color)
                    ds.isUnderlineText = true
                }

            }, section4Index, section4Index + section4.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            // Taps reach the ClickableSpans only because LinkMovementMethod was set above.
            text = agreement
        }


        // Runs only when the checked state changes, not for the initial state. Alpha 0.32 dims the
        // control while it is disabled.
        mCheck.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mNext.isEnabled = true
                mNext.alpha = 1f
            } else {
                mNext.isEnabled = false
                mNext.alpha = 0.32f
            }
        }

        mNext.setOnClickListener {
            // No flags are saved on this path, and this activity stays open, so the user can
            // return here and try again.
            if (!isNetworkConnect()) {
                val intent = Intent(this, ConnectNoWIFIActivity::class.java)
                startActivity(intent)
            } else {
                val intent: Intent
                // FIRST_START defaults to true when never stored. The first tap with Wi-Fi goes to
                // scanning with BACK_TO_HOME set, and later taps go straight to home.
                if (SharedPreferencesUtils.getBooleanParam(
                        applicationContext,
                        "FIRST_START",
                        true
                    )
                ) {
                    intent = Intent(this, ScanningTVActivity::class.java)
                    intent.putExtra("BACK_TO_HOME", true)
                } else {
                    intent = Intent(this, HomeActivity::class.java)
                }

                // Both flags are written before the next screen starts, so a later launch sees
                // FIRST_START as false.
                SharedPreferencesUtils.setParam(
                    applicationContext,
                    "FIRST_START",
                    false
                )
                SharedPreferencesUtils.setParam(
                    applicationContext,
                    AGREE_PRIVACY,
                    true
                )

                startActivity(intent)
                // Removes the welcome screen so that back from the next screen does not return
                // here.
                finish()
            }
        }
    }

    /**
     * Returns true only when an active network exists, is of Wi-Fi type and is connected. Mobile
     * data or no active network yields false.
     */
    private fun isNetworkConnect(): Boolean {
        val manager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager!!.activeNetworkInfo
        if (info != null) {
            if (info.type == ConnectivityManager.TYPE_WIFI && info.isConnected) {
                return true
            }
        }
        return false
    }

}
