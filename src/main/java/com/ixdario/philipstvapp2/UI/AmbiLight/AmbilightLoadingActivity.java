/*
 * A loading screen that asks PTASdk for the Ambilight settings of the "DEVICE_ID" TV, then opens
 * either the Ambilight screen or the download-failure screen. The request callback does nothing;
 * the outcome arrives instead through handleAmbilightChange. customTitle and customMessage fill in
 * the title and message for the inherited loading layout.
 */
package com.ixdario.philipstvapp2.UI.AmbiLight;

import android.content.Intent;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseFeatureLoadingActivity;

public class AmbilightLoadingActivity extends BaseFeatureLoadingActivity {

    private final static String TAG = AmbilightLoadingActivity.class.getName();

    @Override
    protected void customTitle() {
        topBar.setTitleText(getString(R.string.pta_home_ambilight));
    }

    @Override
    protected void customMessage() {
        loadingMessage.setText(R.string.pta_ambilight_loading_settings);
    }

    @Override
    public void downloadConfig() {
        downloadSettings();
    }

    private void downloadSettings() {
        PTASdk.getInstance().getAmbilight(getIntent().getStringExtra("DEVICE_ID"), new ResultCallback() {

            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onError(String errorCode) {

            }
        });
    }

    @Override
    protected void handleAmbilightChange(boolean state) {
        TLog.d(TAG, "onAmbilightChange ");
        // The TV answers with several updates; only the first one opens the next screen.
        if (isFinishing()) {
            return;
        }
        // A true state leads to AmbiLightActivity and a false one to AmbiDownloadFailActivity, and
        // the device id is passed on. finish() sets the flag the guard above checks, and removes
        // the loader from the back stack.
        Class target = AmbiLightActivity.class;
        if (!state) {
            target = AmbiDownloadFailActivity.class;
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("DEVICE_ID" ,getIntent().getStringExtra("DEVICE_ID"));
        startActivity(intent);
        finish();
    }
}
