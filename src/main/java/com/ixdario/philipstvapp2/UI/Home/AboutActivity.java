/*
 * Shows the About screen: a top bar with a back button, the installed version string, and three
 * links. Each link opens LegalNoticeActivity with a title and URL taken from string resources.
 */
package com.ixdario.philipstvapp2.UI.Home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

public class AboutActivity extends BaseActivity {
	private static final String TAG = AboutActivity.class.getName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TLog.d(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		initTopbar();
		initVersion();
		initLegalNotice();
	}

	private void initTopbar() {
		TopBar mTopbar = findViewById(R.id.about_topbar);
		mTopbar.setTitleText(getString(R.string.pta_settings_about));
		mTopbar.showBack();
	}

	private void initVersion() {
		TextView mVersion = findViewById(R.id.version);
		// Joins the localized label and the version with one space, e.g. label "Version" and
		// versionName "2.3" give "Version 2.3".
		mVersion.setText(getString(R.string.pta_settings_about_version) + " " + getAPPVersion());
	}

    private void initLegalNotice() {
        findViewById(R.id.legacy).setOnClickListener((v -> openLegalNotice()));
	  findViewById(R.id.terms).setOnClickListener((v -> openTerms()));
	  findViewById(R.id.privacy).setOnClickListener((v -> openPrivacy()));
	}

	/**
	 * Reads versionName for this package from the package manager. If the lookup throws
	 * NameNotFoundException, the method returns the starting value "1.0" instead.
	 */
	private String getAPPVersion() {
		String version = "1.0";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

    private void openLegalNotice() {
        // Of the three links, only this one sends an analytics event before opening the page.
        AnalyticsUtils.traceToGA("about", "Legal Notice", null, null);
        LegalNoticeActivity.launch(this,
            getString(R.string.pta_settings_legal_notice_title),
            getResources().getString(R.string.legal_notice_url)
        );
    }

    /**
     * No analytics event is sent here, and the page title comes from an agreement-text string
     * rather than a settings string.
     */
    private void openTerms() {
        LegalNoticeActivity.launch(this,
            getString(R.string.tou_ps_agreement_text_2),
            getResources().getString(R.string.terms_url)
        );
    }

    private void openPrivacy() {
        LegalNoticeActivity.launch(this,
            getString(R.string.tou_ps_agreement_text_4),
            getResources().getString(R.string.privacy_url)
        );
    }
}
