/*
 * Shows a voice-listening screen and records audio for the TV while the TV reports a listening
 * state. onAttach stores the host activity and registers the handler for ALEXA_STATE_LISTENER
 * messages. onCreateView shows the idle animation and opens the audio connection to the selected
 * device's IP address. handleMessage starts recording on a listening or activelistening state,
 * stops on stoplistening, and leaves the screen on idle once a session has begun. onDestroyView
 * closes the connection and restores the top bar, and onDetach unregisters the handler and drops
 * its pending messages.
 */
package com.ixdario.philipstvapp2.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.base.BaseFragment;
import com.ixdario.philipstvapp2.framework.TopBar;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Engine.RemoteController.AudioRecordManage;

import org.junit.Assert;

/**
 * SpeakFragment shows the voice listening screen and records voice
 * while the TV reports a listening state
 */
public class SpeakFragment extends BaseFragment implements Handler.Callback {

    private String TAG = "SpeakFragment";

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView uses it for Glide;
     * the click and message paths also check it for null.
     */
    private JeevesLauncherActivity mActivity;

    /**
     * Messages handled by this fragment
     */
    private static final MessagePumpEngine.MessageID MESSAGES[] = {
            MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER
    };

    /**
     * Handler for messages sent to the view thread
     */
    private Handler mHandler = new Handler(this);

    ImageView mCloseIv;
    ImageView mVoiceGif;

    /**
     * Last state acted on: "idle", "listening" or "stoplistening"; it lets an idle message close
     * the screen only after a session has started.
     */
    private String mStatus = "idle"; // listening, idle, stoplistening

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_speak, container, false);
        mCloseIv = view.findViewById(R.id.closeIv);
        mVoiceGif = view.findViewById(R.id.voice);
        Glide.with(mActivity)
                .load(R.mipmap.listening_voice)
                .into(mVoiceGif);

        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            }
        });

        // prepare use to record voice
        mStatus = "idle";
        // Without an engine or a selected device no connection is started, and only a log line is
        // written.
        if (AppEngine.getInstance() != null && AppEngine.getInstance().getSelectedDevice() != null) {
            String ipAddress = AppEngine.getInstance().getSelectedDevice().getDbDevice().getIPAddress();
            TLog.d(TAG, "yehf ipAddress = " + ipAddress);
            AudioRecordManage.getInstance().startTcpConnect(ipAddress);
        } else {
            TLog.d(TAG, "error yehf ipAddress = " + null);
        }

        return view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what carries the MessageID code; MESSAGES registers only ALEXA_STATE_LISTENER, and
        // the default branch ignores any other id.
        MessagePumpEngine.MessageID messageID = MessagePumpEngine.MessageID.getID(msg.what);
        String alexaState;
        switch (messageID) {
            case ALEXA_STATE_LISTENER:
                // recorder or stop record
                TLog.i(TAG, "yehf get notification = " + msg.obj);
                alexaState = (String) msg.obj;
                TLog.i(TAG, " yehf getResponseAlexa2 = " + alexaState);
                // The comparisons ignore case, and an unrecognised state string leaves recording
                // and mStatus unchanged.
                if ("listening".equalsIgnoreCase(alexaState)
                        || "activelistening".equalsIgnoreCase(alexaState)) {
                    TLog.d(TAG, "yehf onClick()");
                    // record voice
                    Glide.with(mActivity)
                            .load(R.mipmap.active_listening_voice)
                            .into(mVoiceGif);
                    AudioRecordManage.getInstance().startRecording();
                    mStatus = "listening";
                } else if ("stoplistening".equalsIgnoreCase(alexaState)) {
                    // stop record voice
                    Glide.with(mActivity)
                            .load(R.mipmap.listening_voice)
                            .into(mVoiceGif);
                    AudioRecordManage.getInstance().stopRecording();
                    mStatus = "stoplistening";
                } else if ("idle".equalsIgnoreCase(alexaState)) {
                    // back to previous screen
                    if (!mStatus.equals("idle") && mActivity != null) {
                        mActivity.onBackPressed();
                    }
                    mStatus = "idle";
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too; the plain Handler
        // constructed here does nothing further with it.
        return false;
    }

    /**
     * onAttach is an androidSDK method, called when the fragment is attached to an activity
     *
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a JeevesLauncherActivity; otherwise the JUnit assertion throws an
        // AssertionError with TAG as its message.
        Assert.assertTrue(TAG, context instanceof JeevesLauncherActivity);
        mActivity = (JeevesLauncherActivity) context;
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the audio connection opened in onCreateView, so the two view-lifecycle calls stay
        // paired.
        AudioRecordManage.getInstance().stopTcpConnect();
        if (mActivity != null) {
            TopBar topBar = mActivity.getTopBar();
            if (topBar != null) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
        // Reset so that a re-created view starts from idle and an early idle message does not
        // trigger back navigation.
        mStatus = "idle";
        TLog.d(TAG, " onDestroyView stopTcpConnect ");
    }

    /**
     * onDetach is an androidSDK method, called when a fragment is detached from its hosting activity
     */
    @Override
    public void onDetach() {
        // Undoes the registration made in onAttach, then clears queued messages so that none reach
        // handleMessage after detach.
        super.onDetach();
        // Unregister listener
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        // remove all tasks from the handler before destroying it
        mHandler.removeCallbacksAndMessages(null);
    }


}
