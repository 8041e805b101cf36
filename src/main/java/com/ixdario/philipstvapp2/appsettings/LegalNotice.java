/*
 * Shows either the legal notice or the open-source licence text in a full-screen fragment, chosen
 * by the screen passed to setScreen before the fragment is shown. On each resume the screen is
 * mapped to a string resource holding an asset URL. The asset prefix is cut off to get a path
 * inside the app's assets, and the file is read as UTF-8 and rendered as HTML into the text view
 * found in onActivityCreated. The top bar gets the screen's title and hides the more-menu icon,
 * which onDestroyView shows again.
 */
package com.ixdario.philipstvapp2.appsettings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.base.BaseMainFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.io.InputStream;

public class LegalNotice extends BaseMainFragment {
	private static final String LOG = "LegalNotice";
	/**
	 * Prefix of the asset URLs kept in the string resources; getLocalizedAsset drops this many
	 * characters, 22, from the front to get a path that AssetManager.open accepts.
	 */
	private static final String ASSET_PATH = "file:///android_asset/";

	/**
	 * Must be set through setScreen before the fragment resumes, because getLocalizedAsset
	 * switches on it and handleTopBar reads its title.
	 */
	private JeevesLauncherActivity.SCREEN mCurrentScreen = null;

	private TextView mLegalNoticeText = null;

	private JeevesLauncherActivity mActivity;
    private TopBar topbar;
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstance) {
		return layoutInflater.inflate(R.layout.legal_notice, viewGroup,
				false);
	}

	private void initView() {

		View view = getView();

		mLegalNoticeText = view.findViewById(R.id.legal_notice_scroll_view).findViewById(R.id.legal_notice_text);
	}

	public void setScreen(final JeevesLauncherActivity.SCREEN screen) {
		mCurrentScreen = screen;
	}


	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}


	@Override
	public void onAttach(Context context) {
		// The host must be a JeevesLauncherActivity, or the cast throws ClassCastException;
		// handleTopBar reaches the top bar through it.
		mActivity = (JeevesLauncherActivity)context ;
		super.onAttach(context);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The text is loaded on every resume, so the asset is read again each time the screen
		// returns to the front.
		displayText();
	}

@Override
public void handleTopBar() {
	super.handleTopBar();
	topbar = mActivity.getTopBar();
	topbar.setTitle(getResources().getString(mCurrentScreen.getTitle()));
	topbar.setupLeftButton(!SingletonProxy.isPhone());
	topbar.hideMoreMenuIcon();
}
	private void displayText()
	{
		String assetLocation = getLocalizedAsset();
		InputStream legalNoticeTextStream = null;
		try {
			// An empty path means the screen has no asset, so the open is skipped and an empty
			// string is rendered.
			if (assetLocation.length() > 0) {
				legalNoticeTextStream = getResources().getAssets().open(assetLocation);
			}
		} catch (IOException e) {
			// A missing or unreadable asset is only logged; the stream stays null and the view
			// shows no text.
			TLog.w(LOG, e.getMessage());
		}
		String legalNoticeText = "";
		if(legalNoticeTextStream != null) {
			legalNoticeText = AppUtils.getUtf8String(legalNoticeTextStream);
		}
		if(mLegalNoticeText != null) {
			// Html.fromHtml(String) is deprecated from API 24, so newer devices pass the legacy
			// flag, which separates block elements with blank lines as the old call did.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				mLegalNoticeText.setText(Html.fromHtml(legalNoticeText));
			} else {
				mLegalNoticeText.setText(Html.fromHtml(legalNoticeText, Html.FROM_HTML_MODE_LEGACY));
			}
		}
	}

	private String getLocalizedAsset() {
		String assetLocation = null;
		switch (mCurrentScreen) {
			case SETTINGS_LEGAL_NOTICE:
				assetLocation = getResources().getString(R.string.legal_notice_url);
				break;

			case SETTINGS_OPEN_SOURCE_LICENCE:
				assetLocation = getResources().getString(R.string.settings_about_open_source);
				break;
			default:
				break;
		}

		if(assetLocation != null) {
			assetLocation = assetLocation.substring(ASSET_PATH.length(), assetLocation.length());
		} else {
			assetLocation = "";
		}

		return assetLocation;
	}

	@Override
	public boolean isFullScreenView() {
		return true;
	}

	@Override
	public void handleTopBarChanges(TopBar topBar) {
		// Do nothing
	}

	@Override
	public void onDestroyView() {
		// Shows the more-menu icon that handleTopBar hid, so the screens after this one have it
		// again.
		topbar.showMoreMenuIcon();
		super.onDestroyView();

	}
}
