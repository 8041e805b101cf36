/*
 * Shows a downloading screen, starts the channel download for one TV and then waits on two paths:
 * the overridden handleChannelChange hook and three engine messages. Both paths end in the same
 * check, which leaves the screen only once the SDK reports the download finished. The message
 * handler is registered in onCreate and removed in onDestroy, so it does not outlive the activity.
 */
package com.ixdario.philipstvapp2.UI.Channels;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.Presenter.Utils.Callbacks.ResultCallback;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;

/**
 * Downloads the channel lists of the TV named by the "DEVICE_ID" extra, then replaces itself with
 * ChannelListActivity, or with ChannelNoChannels when the TV has no lists.
 */
public class ChannelDownloadingActivity extends BaseActivity {
    private final static String TAG = ChannelDownloadingActivity.class.getName();

    /**
     * The engine reports a finished list through handleChannelChange, but an empty or failed
     * download only through these messages.
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = {
            MessagePumpEngine.MessageID.NO_CHANNELS_DETECTED,
            MessagePumpEngine.MessageID.CHANNEL_DB_ERROR,
            MessagePumpEngine.MessageID.CHANNEL_LIST_REQUEST_ERROR};

    /**
     * The message content is ignored: each registered message just re-runs the finished check, on
     * the main thread since the handler is bound to the main looper.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            showChannelsIfDownloaded();
        }
    };

    private String deviceId;
    private TextView downloadingMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_loading);
        // getStringExtra gives null when the extra is missing; the value is passed as it is to the
        // SDK calls and to the next screen.
        deviceId = getIntent().getStringExtra("DEVICE_ID");

        TopBar topBar = findViewById(R.id.channel_topbar);
        topBar.setTitleText(getString(R.string.pta_channel_download_title));
        topBar.showBack();
        downloadingMessage = findViewById(R.id.channel_downloading_message);
        downloadingMessage.setText(R.string.pta_channel_downloading_channel_list);

        // Registered before the download starts, so an early failure message cannot arrive before
        // the handler is listening.
        MessagePumpEngine.addAppMessageHandler(messageHandler, MESSAGES);
        PTASdk.getInstance().downloadAllChannels(deviceId, new ResultCallback() {
            // Success does nothing here; leaving the screen waits for handleChannelChange or a
            // message, which re-run the finished check.
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onError(String errorCode) {
                // Posted to the main thread because the view is changed; the screen stays open and
                // shows the failure text.
                runOnUiThread(() -> downloadingMessage.setText(R.string.pta_channel_downloading_channel_list_failed));
            }
        });
    }

    @Override
    protected void handleChannelChange(String channelListId) {
        TLog.d(TAG, "handleChannelChange " + channelListId);
        // Posted to the main thread because the check starts an activity and finishes this one.
        runOnUiThread(this::showChannelsIfDownloaded);
    }

    /**
     * Waits while any list is still downloading. Then the lists open, or the no-channels screen
     * tells apart a TV without channels from a failed download.
     */
    private void showChannelsIfDownloaded() {
        // isFinishing stops a later list change or message from opening the next screen a second
        // time after finish was already called.
        if (isFinishing() || !PTASdk.getInstance().downloadFinished(deviceId)) {
            return;
        }
        PTADeviceModel ptaDeviceModel = PTASdk.getInstance().ptaCurrentDeviceInformation(deviceId);
        Intent intent;
        if (ptaDeviceModel != null && ptaDeviceModel.getTvChannel().isChannelAvailable()) {
            intent = new Intent(this, ChannelListActivity.class);
        } else {
            intent = new Intent(this, ChannelNoChannels.class);
            // True when no device model is found, so that case is treated like a TV whose channels
            // are installed but not available.
            intent.putExtra("CHANNEL_INSTALLED",
                    ptaDeviceModel == null || ptaDeviceModel.getTvChannel().isChannelInstalled());
        }
        intent.putExtra("DEVICE_ID", deviceId);
        startActivity(intent);
        // Finishing after starting the next screen drops this one from the back stack, so Back
        // does not return to the downloading screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        MessagePumpEngine.removeAppMessageHandler(messageHandler, MESSAGES);
        super.onDestroy();
    }
}
