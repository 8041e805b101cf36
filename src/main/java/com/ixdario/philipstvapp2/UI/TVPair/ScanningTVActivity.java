/*
 * Searches for TVs while showing a progress message, and leaves the screen once the search reports
 * a result. initMessage starts PTASdk.ptaSearchWithTimeout with a timeout value of 60000. Success
 * opens HomeActivity, and error "1001" opens ConnectTVNoTVActivity; both paths unregister the
 * found-device callback and finish this activity. isForeground, kept by onResume and onPause,
 * gates both paths, so a result arriving while paused is dropped. Cancel and Back also unregister
 * the callback and reopen Home when the launching Intent asks for it.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UI.Widget.MessageInfo;
import com.ixdario.philipstvapp2.UIUtils.UIConst;

public class ScanningTVActivity extends BaseActivity {

    private static final String TAG = ScanningTVActivity.class.getSimpleName();

    private Activity activity = this;

    private MessageInfo messageInfo;
    /**
     * True only between onResume and onPause. It starts false, so a result arriving before the
     * first onResume is ignored.
     */
    private boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");
        setContentView(R.layout.activity_scan_tv);
        initView();
    }

    private void initView() {
        TLog.d(TAG, "initView()");

        initMessage();

        findViewById(R.id.scan_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initMessage() {
        TLog.d(TAG, "initMessage()");
        messageInfo = findViewById(R.id.scan_tv_message);
        messageInfo.setTitleText(getString(R.string.pta_connection_pair_progress_title));
        messageInfo.setMessageText(getString(R.string.pta_connection_progress_info));
        // The first argument is passed as null; 60*1000 evaluates to 60000.
        PTASdk.getInstance().ptaSearchWithTimeout(null, 60*1000, new ResultCallback() {
            @Override
            public void onSuccess(String msg) {
                if (isFinishing()){
                    return;
                }
                // When paused, the success is ignored and this screen is still showing after the
                // user returns.
                if (isForeground){
                    PTASdk.getInstance().unRegisterFoundDeviceCallBack();
                    TLog.d(TAG, "go to home");
                    Intent goToHome = new Intent(activity, HomeActivity.class);
                    // As on the error path, this activity is finished after opening Home.
                    startActivity(goToHome);
                    activity.finish();
                }
            }

            @Override
            public void onError(String error) {
                TLog.d(TAG, "onError: " + error);
                if (isFinishing()){
                    return;
                }
                if (isForeground){
                    // Only error "1001", compared ignoring case, leaves the screen; any other
                    // error is logged and the progress message stays.
                    if(error.equalsIgnoreCase("1001")){
                        PTASdk.getInstance().unRegisterFoundDeviceCallBack();
                        Intent goToConnectTV = new Intent(activity, ConnectTVNoTVActivity.class);
                        startActivity(goToConnectTV);
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isForeground = true;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the found-device callback is then unregistered, as on both
        // result paths.
        super.onBackPressed();
        PTASdk.getInstance().unRegisterFoundDeviceCallBack();
        // BACK_TO_HOME defaults to false, so Home is started only when the caller set the extra.
        if(getIntent().getBooleanExtra(UIConst.BACK_TO_HOME, false)){
            startActivity(new Intent(this, HomeActivity.class));
        }
    }
}
