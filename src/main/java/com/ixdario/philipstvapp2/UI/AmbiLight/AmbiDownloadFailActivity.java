/*
 * Shows the Ambilight version of the settings-download failure screen. It fills in the inherited
 * title bar and message text. On retry it logs an analytics event, opens the Ambilight loading
 * screen for the same TV using its serial number as DEVICE_ID, and then finishes so this failure
 * screen is not kept on the back stack.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight;

import android.content.Intent;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseConfigDownloadFailActivity;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

public class AmbiDownloadFailActivity extends BaseConfigDownloadFailActivity {

	private static final String TAG = AmbiDownloadFailActivity.class.getName();

	@Override
	protected void customTitle() {
		topBar.setTitleText(getString(R.string.pta_home_ambilight));
	}

	@Override
	protected void customMessage() {
		failMessage.setText(R.string.pta_ambilight_loading_settings_failed);
	}

	@Override
	protected void handleRetryDownload() {
		AnalyticsUtils.traceToGA("ambilight_retry_to_fetch_settings", null, null, null);
		TLog.d(TAG, "download aurora again");
		Intent intent = new Intent(this, AmbilightLoadingActivity.class);
		intent.putExtra("DEVICE_ID", ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
		startActivity(intent);
		finish();
	}

}
