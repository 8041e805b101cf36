/*
 * Shows the TV support web page inside a WebView. onCreateView inflates the layout, reads the URL
 * from a string resource and then calls init, which configures the view and loads that URL.
 * onDestroyView destroys the WebView when the view hierarchy goes away. handleTopBar sets the
 * title and back button only when the host is a JeevesLauncherActivity.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;

public class WebViewFragment extends BaseMainFragment {


    private WebView webview;
    /**
     * Filled from resources in onCreateView, so init must run after that assignment.
     */
    private String url = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_activity, container, false);
        webview = view.findViewById(R.id.webview);
        url = getResources().getString(R.string.tv_support_url);
        init();

        return view;
    }

    /**
     * Configures the web view and loads the TV support page
     */
    private void init() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Clearing with true also drops disk-cached files, so each opening fetches the page again.
        webview.clearCache(true);
        webview.setFitsSystemWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webview.setInitialScale(107);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // A plain WebViewClient keeps clicked links loading in this WebView instead of handing
        // them to a browser.
        webview.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(Uri.parse(url).toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webview != null) {
            // Releases the WebView's resources, since the view it belongs to is being torn down.
            webview.destroy();
        }
    }

    @Override
    public void handleTopBar() {
        super.handleTopBar();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof JeevesLauncherActivity) {
            TopBar topBar = ((JeevesLauncherActivity) activity).getTopBar();
            topBar.setTitle(getResources().getString(R.string.settings_tv_support));
            // Hides every icon, then shows only the left button.
            topBar.hideAllIcon();
            topBar.setupLeftButton(true);
        }
    }

    @Override
    public void handleTopBarChanges(TopBar mTopBar) {

    }
}
