/*
 * Displays a web page in a WebView below a top bar titled from the launching intent. launch packs
 * the title and URL as extras, and this activity reads them back when it is created. Links whose
 * URL contains "http" load inside the WebView. Any other link is treated as a mail address and
 * offered to apps that handle ACTION_SENDTO.
 */
package com.ixdario.philipstvapp2.UI.Home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;

public class LegalNoticeActivity extends BaseActivity {
    private static final String TAG = LegalNoticeActivity.class.getName();

    private WebView mLegalNoticeText;
    /**
     * Extra keys shared by launch and the readers in this activity; both sides must use the same
     * strings.
     */
    private static final String TITLE = "title";
    private static final String URL = "url";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_notice);
        initView();
    }

    private void initView() {
        initTopbar();
        initLegalText();
    }

    private void initTopbar() {
        TopBar mTopbar = findViewById(R.id.legal_notice_topbar);
        mTopbar.setTitleText(getIntent().getStringExtra(TITLE));
        mTopbar.showBack();
    }

    private void initLegalText() {
        mLegalNoticeText = findViewById(R.id.legal_notice_text);
        String url = getIntent().getStringExtra(URL);

        WebSettings settings = mLegalNoticeText.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With caching off, each opening fetches the page again rather than reusing a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        mLegalNoticeText.setFitsSystemWindows(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);

        mLegalNoticeText.loadUrl(Uri.parse(url).toString());
        mLegalNoticeText.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The test is a substring match, so "https:" links and any URL with "http"
                // elsewhere stay in the WebView. Returning false lets the WebView load them
                // itself.
                if (url != null && url.contains("http")) {
                    return false;
                } else {
                    // Non-web links (mailto:) are handed to an e-mail app
                    String suppportMailId = url.replace("mailto:", "");
                    // Stripping "mailto:" leaves the bare address, which goes into EXTRA_CC while
                    // the full URI becomes the intent's data.
                    String[] addresses = {suppportMailId};
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_CC, addresses);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, ""));
                    // Returning true stops the WebView from trying to load the mail link itself.
                    return true;
                }
            }
        });
    }

    public static void launch(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, LegalNoticeActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        activity.startActivity(intent);
    }
}
