/*
 * Error screen shown when the Aurora settings fail to load, reusing the base failure layout with
 * an Aurora title and message. Retry opens AuroraLoadingActivity for the same TV, passing its
 * serial number as DEVICE_ID, and finishes this screen so Back does not return to it.
 */
package com.ixdario.philipstvapp2.UI.Aurora;

import android.content.Intent;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseConfigDownloadFailActivity;

public class AuroraDownloadFailActivity extends BaseConfigDownloadFailActivity {

    private static final String TAG = AuroraDownloadFailActivity.class.getCanonicalName();

    @Override
    protected void customTitle() {
        topBar.setTitleText(getString(R.string.pta_aurora));
    }

    @Override
    protected void customMessage() {
        failMessage.setText(R.string.pta_channel_downloading_fail);
    }

    @Override
    protected void handleRetryDownload() {
        TLog.d(TAG, "download aurora again");
        Intent intent = new Intent(AuroraDownloadFailActivity.this, AuroraLoadingActivity.class);
        intent.putExtra("DEVICE_ID", ptaDeviceModel.getTvCommonAttribute().getSerialNumber());
        startActivity(intent);
        finish();
    }
}
