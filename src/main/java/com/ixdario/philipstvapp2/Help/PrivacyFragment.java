/*
 * Shows the open source licence page from a URL resource in a WebView with JavaScript, DOM storage
 * and zoom enabled. It reuses the legal notice layout and sets a plain WebViewClient, so links
 * open inside the WebView rather than in another app. The top bar shows the licences title, with
 * the overflow icon hidden until the view is destroyed.
 */
package com.ixdario.philipstvapp2.Help;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.framework.TopBar;

public class PrivacyFragment extends BaseFragment {

    private static final String LOG = "PrivacyFragment";
    private TopBar topBar;
    private JeevesLauncherActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (JeevesLauncherActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Named like the legal notice view because the layout is shared; here it shows the licences
     * page.
     */
    private WebView mLegalNoticeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_legal_notice, container, false);
        mLegalNoticeText = (WebView) view.findViewById(R.id.legal_notice_text);
        init();
        return view;
    }

    private void init() {
        String url = getResources().getString(R.string.open_source_url);
        WebSettings mSettings = mLegalNoticeText.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setAllowFileAccess(true);
        mLegalNoticeText.clearCache(true);

        mLegalNoticeText.setFitsSystemWindows(true);
        mSettings.setSupportZoom(true);
        mSettings.setDisplayZoomControls(false);
        // A default client keeps link navigation inside this WebView instead of handing URLs to a
        // browser.
        mLegalNoticeText.setWebViewClient(new WebViewClient());
        mSettings.setJavaScriptEnabled(true);
        mLegalNoticeText.loadUrl(Uri.parse(url).toString());
    }

    @Override
    public void handleTopBarChanges() {
        super.handleTopBarChanges();
        if (mActivity != null) {
            topBar = mActivity.getTopBar();
            topBar.setTitle(getResources().getString(R.string.pta_settings_about_open_source_lincences));
            topBar.setupLeftButton(false);
            topBar.hideMoreMenuIcon();
        }
    }

    @Override
    public void onDestroyView() {
        // Null when handleTopBarChanges never ran while attached.
        if(topBar!=null) {
            topBar.showMoreMenuIcon();
        }
        if (mLegalNoticeText != null) {
            // The WebView is destroyed along with the view; onCreateView inflates a new one next
            // time.
            mLegalNoticeText.destroy();
        }
        super.onDestroyView();
    }
}
