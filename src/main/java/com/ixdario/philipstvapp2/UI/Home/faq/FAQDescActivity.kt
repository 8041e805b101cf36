/*
 * Shows a support answer in a WebView under the top bar, given either a URL or raw HTML through
 * the launch extras. launch packs the content and a flag that hides the network-info view.
 * onCreate inflates the layout, and initView sets up the view, its link handling and the first
 * load. The lifecycle overrides forward pause and resume to the WebView and tear it down on
 * destroy.
 */
package com.ixdario.philipstvapp2.UI.Home.faq

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixdario.philipstvapp2.R
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity
import com.ixdario.philipstvapp2.UI.Widget.TopBar

class FAQDescActivity : BaseActivity() {


    val topBar by lazy { findViewById<TopBar>(R.id.wg_topbar) }
    val networkInfo by lazy { findViewById<View>(R.id.networkInfo) }
    val webView by lazy { findViewById<WebView>(R.id.wg_webview) }
    /**
     * Read from the launch intent on first use; null when the caller passed no content.
     */
    val content by lazy { intent.getStringExtra("content") }
    val hideNet by lazy { intent.getBooleanExtra("hideNet", false) }

    companion object {
        @JvmStatic
        fun launch(context: Context?, content: String? = null, hideNetStatus: Boolean = false) {
            val intent = Intent(context, FAQDescActivity::class.java).apply {
                putExtra("content", content)
                putExtra("hideNet", hideNetStatus)
            }
            // The Intent is built even for a null context, but it is only started when the context
            // is non-null.
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_desc)
        initView()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    /**
     * Empties the WebView's parent, which detaches the WebView and any sibling views, before
     * destroy.
     */
    override fun onDestroy() {
        (webView.parent as ViewGroup).removeAllViews();
        webView.destroy()
        super.onDestroy()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        topBar.setTitleText(getString(R.string.pta_support_title))
        topBar.showBack()
        networkInfo.visibility = if (hideNet) {
            View.GONE
        } else {
            View.VISIBLE
        }
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        webView.requestFocus(View.FOCUS_DOWN)
        webView.fitsSystemWindows = true
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            setSupportZoom(true)
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return url == null || !url.contains("http");
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Newer callback: loads every requested URL into this same view itself and reports
                // it handled; a missing request loads an empty URL.
                view?.loadUrl(request?.url?.toString() ?: "")
                return true
            }
        }
        webView.setWebChromeClient(object : WebChromeClient() {

        })
        // Web and file URLs are loaded directly; anything else is shown as HTML content
        if (content == null || (!content!!.startsWith("http") && !content!!.startsWith("file:"))) {
            // With no base URL and no MIME type, content such as "<p>Hi</p>" renders as HTML, and
            // null content gives a blank page.
            webView.loadDataWithBaseURL(null, content ?: "", null, null, null);
        } else {
            webView.loadUrl(content ?: "")
        }
    }

}
