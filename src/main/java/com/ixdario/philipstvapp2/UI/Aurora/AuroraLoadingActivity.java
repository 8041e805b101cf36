/*
 * Loading screen that asks PTASdk for a TV's Aurora settings in downloadConfig, then waits for the
 * reply in handleAuroraChange. A successful reply opens AuroraActivity and a failed one opens
 * AuroraDownloadFailActivity; this screen then finishes so it leaves the back stack.
 */
package com.ixdario.philipstvapp2.UI.Aurora;

import android.content.Intent;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseFeatureLoadingActivity;

public class AuroraLoadingActivity extends BaseFeatureLoadingActivity {
    private static final String TAG = AuroraLoadingActivity.class.getCanonicalName();

    @Override
    protected void customTitle() {
        topBar.setTitleText(getString(R.string.pta_aurora));
    }

    @Override
    protected void customMessage() {
        loadingMessage.setText(R.string.pta_aurora_loading_settings);
    }

    @Override
    public void downloadConfig() {
        PTASdk.getInstance().getAurora(getIntent().getStringExtra("DEVICE_ID"));
    }

    @Override
    protected void handleAuroraChange(boolean success) {
        TLog.d(TAG, "handleAuroraChange:" + success);
        // The TV answers with several updates; only the first one opens the next screen.
        if (isFinishing()) {
            return;
        }
        Intent intent;
        if (success) {
            intent = new Intent(AuroraLoadingActivity.this, AuroraActivity.class);
        } else {
            intent = new Intent(AuroraLoadingActivity.this, AuroraDownloadFailActivity.class);
        }
        // The next screen is passed the same DEVICE_ID so it reads the same TV's device model.
        intent.putExtra("DEVICE_ID", getIntent().getStringExtra("DEVICE_ID"));
        startActivity(intent);
        finish();
    }
}
