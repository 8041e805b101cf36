/*
 * A banner view that shows one message and hides itself after a delay, or at once when its close
 * button is pressed. It starts hidden. A single main-looper Handler and one shared hide Runnable
 * ensure that only the most recent message's timer is pending.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * TopMessage View contains a text view and a close button, it's using for show message notification for the whole page.
 */
public class TopMessage extends LinearLayout {
    private static final String TAG = TopMessage.class.getSimpleName();
    private TextView message;
    private Handler handler;
    /**
     * Refers to the view itself, so the hide lambda and the close listener can change its
     * visibility.
     */
    private TopMessage topMessage = this;
    /**
     * The same instance is posted and removed, which is what lets removeCallbacks cancel an
     * earlier timer.
     */
    Runnable runnable = () -> {
        topMessage.setVisibility(GONE);
    };

    public TopMessage(Context context) {
        super(context);
        init();
    }

    public TopMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public TopMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TopMessage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        TLog.d(TAG, "init()");
        LayoutInflater.from(getContext()).inflate(R.layout.widget_top_message, this);
        initView();
    }

    private void initView() {
        TLog.d(TAG, "initView()");
        handler = new Handler(Looper.getMainLooper());
        message = (TextView) findViewById(R.id.top_message);
        View close = findViewById(R.id.close_message);
        close.setOnClickListener(view -> {
            topMessage.setVisibility(GONE);
        });
        // Hidden until the first setMessage call.
        topMessage.setVisibility(GONE);
    }

    /**
     * delay is in milliseconds; the earlier timer is cancelled first, so setMessage(a, 3000)
     * followed by setMessage(b, 3000) one second later hides the banner at 4 s, not 3 s.
     */
    public void setMessage(String messages, int delay){
        handler.removeCallbacks(runnable);
        TLog.d(TAG,"set message as:" + messages);
        message.setText(messages);
        topMessage.setVisibility(VISIBLE);
        handler.postDelayed(runnable, delay);
    }
}
