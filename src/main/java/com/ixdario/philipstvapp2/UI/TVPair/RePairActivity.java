/*
 * Reconnects to an already known TV. It reads the TV name and device ID from the launching Intent,
 * shows a waiting message naming the TV, and at once asks PTASdk to connect. On success it moves
 * to the main thread, opens DeviceFeatureListActivity for the same device ID and finishes itself.
 * On error it shows an Error_Dialog with only an OK button, which acts as Back. Both callbacks do
 * nothing once the activity is finishing.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.FeatureList.DeviceFeatureListActivity;
import com.ixdario.philipstvapp2.UI.Widget.Error_Dialog;
import com.ixdario.philipstvapp2.UI.Widget.MessageInfo;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;

public class RePairActivity extends BaseActivity {

    private static final String TAG = RePairActivity.class.getSimpleName();

    private Activity activity = this;

    private TopBar topBar;
    private MessageInfo messageInfo;

    /**
     * Filled by initData from the Intent extras "tv_name" and "DEVICE_ID"; each is null when its
     * extra is absent.
     */
    private String name;
    private String deviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d(TAG, "onCreate()");

        setContentView(R.layout.activity_repair);

        initView();
    }

    private void initView() {
        TLog.d(TAG, "initView()");
        // initData must run first, because initMessage shows name and connectToTV sends deviceID.
        initData();

        initTopBar();

        initMessage();

        connectToTV();
    }

    private void initData() {
        name = getIntent().getStringExtra("tv_name");
        deviceID = getIntent().getStringExtra("DEVICE_ID");
    }

    private void initTopBar() {
        TLog.d(TAG, "initTopBar()");
        topBar = findViewById(R.id.repair_topbar);
        topBar.setTitleText(getResources().getString(R.string.pta_pair_tv));
        topBar.showBack();
    }

    private void initMessage() {
        TLog.d(TAG, "initMessage()");
        messageInfo = findViewById(R.id.pair_tv_message);
        messageInfo.setTitleText(getString(R.string.pta_connection_pair_wait));
        messageInfo.setMessageText(getString(R.string.pta_connection_pair_to_tv) + " " + name);
    }

    private void connectToTV() {
        PTASdk.getInstance().connectToTV(deviceID, new ResultCallback() {
            @Override
            public void onSuccess(final String msg) {
                // The result can arrive after the user has left; a finishing activity skips
                // navigation.
                if (isFinishing()) {
                    return;
                }
                // The thread that runs this callback isn't fixed here, so the navigation is posted
                // to the main looper and startActivity runs on the UI thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> enterFeatureList());
            }

            @Override
            public void onError(final String error) {
                if (isFinishing()) {
                    return;
                }
                // The dialog is built on the UI thread for the same reason, this time through
                // runOnUiThread.
                RePairActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Error_Dialog dialog = new Error_Dialog(activity);
                        dialog.setErrorTitle(getString(R.string.pta_connection_error_label));
                        // The TV name is read again from the Intent; it is the same value held in
                        // name.
                        dialog.setErrorMessage(String.format(getString(R.string.pta_connection_not_successful_msg), getIntent().getStringExtra("tv_name")));
                        // With Cancel hidden, the empty onCancelClick below can't be reached from
                        // its button.
                        dialog.hideCancelButton();
                        dialog.show();
                        // The handle is attached after show(), which still works because
                        // Error_Dialog reads it only on click. Because a handle is set, the dialog
                        // no longer dismisses itself; OK triggers the activity's Back instead.
                        dialog.setupOptionHandle(new Error_Dialog.DialogOptionHandle() {
                            @Override
                            public void onOkClick() {
                                activity.onBackPressed();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Passes the same device ID on, so the feature list opens for the TV just connected.
     */
    private void enterFeatureList() {
        Intent goToTVList = new Intent(this, DeviceFeatureListActivity.class);
        goToTVList.putExtra("DEVICE_ID", deviceID);
        startActivity(goToTVList);
        activity.finish();
    }

}
