/*
 * Shown when no TV was found, and offers two ways forward: searching again or skipping to home.
 * onCreate sets the layout, then the top bar with a back button, the message texts and the two
 * button listeners. The find button replaces this screen with FindTVActivity, while skip opens
 * HomeActivity without finishing this screen.
 */
package com.ixdario.philipstvapp2.UI.TVPair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Basic.BaseActivity;
import com.ixdario.philipstvapp2.UI.Home.HomeActivity;
import com.ixdario.philipstvapp2.UI.Widget.MessageInfo;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;

public class ConnectTVNoTVActivity extends BaseActivity {
    private final static String TAG = ConnectTVNoTVActivity.class.getSimpleName();
    private TopBar topBar;
    private MessageInfo messageInfo;
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_no_tv);
        initView();
    }

    private void initView() {
        TLog.d(TAG, "initView()");
        initTopBar();
        initMessage();
        setupButtonCallback();
    }

    private void initTopBar() {
        TLog.d(TAG, "initTopBar()");
        topBar = (TopBar) findViewById(R.id.no_tv_topbar);
        topBar.setTitleText(getResources().getString(R.string.pta_connect_tv));
        topBar.showBack();
    }

    private void initMessage() {
        TLog.d(TAG, "initMessage()");
        messageInfo = (MessageInfo) findViewById(R.id.no_tv_message);
        messageInfo.setTitleText(getString(R.string.pta_connection_cannot_find_tv_msg));
        messageInfo.setMessageText(getString(R.string.pta_connection_guide_msg));
    }

    private void setupButtonCallback() {
        TLog.d(TAG, "setupButtonCallback()");
        // The lambda calls handleFindTV, which starts the find screen and finishes this one.
        findViewById(R.id.no_tv_find_tv).setOnClickListener(v -> ConnectTVNoTVActivity.this.handleFindTV());
        // This activity is not finished here, so it stays in the back stack beneath HomeActivity.
        findViewById(R.id.no_tv_skip).setOnClickListener(v -> {
            Intent intent = new Intent(activity,HomeActivity.class);
            startActivity(intent);
        });
    }

    private void handleFindTV() {
        TLog.d(TAG, "handleFindTV()");
        Intent intent = new Intent(this, FindTVActivity.class);
        // If a FindTVActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the
        // activities above it and brings it forward instead of stacking a new copy. The following
        // finish removes this screen in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

}
