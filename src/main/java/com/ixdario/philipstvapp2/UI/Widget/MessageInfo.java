/*
 * A compound view that inflates a title and message layout into itself and gives callers setters
 * for the two texts and for the message color.
 */
package com.ixdario.philipstvapp2.UI.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * MessageInfo View, it contains a text view for set text message
 */
public class MessageInfo extends LinearLayout {
    private static final String TAG = MessageInfo.class.getSimpleName();
    private TextView titleText;
    private TextView messageText;
    public MessageInfo(Context context) {
        super(context);
        init();
    }

    public MessageInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public MessageInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MessageInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    /**
     * Every constructor calls this, so the child views exist before any setter can run.
     */
    private void init() {
        TLog.d(TAG, "init()");
        LayoutInflater.from(getContext()).inflate(R.layout.widget_message_info, this);
        initView();
    }

    /**
     * Looks up the views only once; the setters use these references and never look the views up
     * again.
     */
    private void initView() {
        TLog.d(TAG, "initView()");
        titleText = (TextView) findViewById(R.id.message_title);
        messageText = (TextView) findViewById(R.id.message_info);
    }

    public void setTitleText(String titleString){
        TLog.d(TAG, "set title as:" + titleString);
        titleText.setText(titleString);
    }

    public void setMessageText(String messageString){
        TLog.d(TAG,"set message as:" + messageString);
        messageText.setText(messageString);
    }

    /**
     * colorId is a color resource id, resolved through the context's theme, not an ARGB value.
     */
    public void setMessageColor(int colorId){
        messageText.setTextColor(getContext().getColor(colorId));
    }
}
