/*
 * Shows the legal notice page from a URL resource in a WebView with JavaScript, DOM storage and
 * zoom enabled. Link taps go through a WebViewClient. With a connection, http links load in place
 * and other links open an email chooser; without one, the activity's connection dialog is shown
 * instead. The Back key steps back through page history first, and backPreviousPage offers the
 * same step to outside callers.
 */
package com.ixdario.philipstvapp2.Help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.framework.TopBar;

public class LegalNoticeFragment extends BaseFragment {

    private static final String LOG = "LegalNoticeFragment";
    private TopBar topBar;
    /**
     * Non-null only between onAttach and onDetach; the top bar and connection dialog code checks
     * it for null.
     */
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

    private WebView mLegalNoticeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_legal_notice, container, false);
        mLegalNoticeText = (WebView) view.findViewById(R.id.legal_notice_text);
        // init needs mLegalNoticeText set, so it runs after the lookup.
        init();
        return view;
    }

    private void init() {
        String url = getResources().getString(R.string.legal_notice_url);
        WebSettings mSettings = mLegalNoticeText.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setAllowFileAccess(true);
        // Passing true also clears disk-cached files, so the page is fetched fresh.
        mLegalNoticeText.clearCache(true);

        mLegalNoticeText.setFitsSystemWindows(true);
        mSettings.setSupportZoom(true);
        mSettings.setDisplayZoomControls(false);
        mSettings.setJavaScriptEnabled(true);
        mLegalNoticeText.loadUrl(Uri.parse(url).toString());
        // The client is set after loadUrl and governs the link navigations that follow.
        mLegalNoticeText.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SingletonProxy.hasInternetConnection()) {
                    // Any URL without "http" is treated as a mail address. For "mailto:a@b", the
                    // CC extra gets "a@b" while the intent keeps the full mailto URI.
                    if (url == null || !url.contains("http")) {
                        String to = url;
                        to = to.replace("mailto:", "");
                        Uri uri = Uri.parse(url);

                        String[] email = {to};
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        emailIntent.putExtra(Intent.EXTRA_CC, email);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } else {
                        // Returning false lets the WebView load http links itself.
                        return false;
                    }
                } else {
                    // Offline taps load nothing; the dialog is shown only while attached.
                    if(mActivity!=null) {
                        mActivity.checkAndShowConnectiondialog();
                    }
                }
                // Returning true tells the WebView the link was handled here, so it does not load
                // it.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view needs focus so key events reach the listener set below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled. With no page history, returning false lets the back
                // press go on to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mLegalNoticeText != null && mLegalNoticeText.canGoBack()) {
                        mLegalNoticeText.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Same history step as the key listener; returns true only when a page was popped.
     */
    public boolean backPreviousPage() {
        if (mLegalNoticeText != null && mLegalNoticeText.canGoBack()) {
            mLegalNoticeText.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void handleTopBarChanges() {
        super.handleTopBarChanges();
        if (mActivity != null) {
            topBar = mActivity.getTopBar();
            topBar.setTitle(getResources().getString(R.string.pta_settings_legal_notice_title));
            topBar.setupLeftButton(false);
            topBar.hideMoreMenuIcon();
        }
    }

    @Override
    public void onDestroyView() {
        // topBar is only set if handleTopBarChanges ran while attached.
        if(topBar!=null) {
            topBar.showMoreMenuIcon();
        }
        if (mLegalNoticeText != null) {
            mLegalNoticeText.destroy();
        }
        super.onDestroyView();
    }
}
