package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;

/**
 * Class which helps to display the events messages over the screen at the top
 */
public class TopEvenNotification extends RelativeLayout implements Handler.Callback {
    /**
     * Array of messages used in this class
     */
    private static final MessagePumpEngine.MessageID[] MESSAGES = { MessagePumpEngine.MessageID.SWITCHING_CHANNEL_EVENT,
            MessagePumpEngine.MessageID.SIMPLE_NOTIFY_MESSAGE,
            MessagePumpEngine.MessageID.PROGRESS_NOTIFICATION_MESSAGE,
            MessagePumpEngine.MessageID.APP_DISCONNECT_FROM_TV, MessagePumpEngine.MessageID.HOME_LIMITED_MESSAGE_SHOW,
            MessagePumpEngine.MessageID.HOME_LIMITED_MESSAGE_HIDE,
            MessagePumpEngine.MessageID.CLEAR_EVENT_MESSAGE, MessagePumpEngine.MessageID.CREATE_FAV_EVENT };

    /**
     * Text control used to update event text
     */
    private TextView mMessageText = null;
    /**
     * Seekbar control
     */
    private SeekBar mSeekBar = null;
    /**
     * Image control used to display close images
     */
    private ImageView mCloseView = null;
    /**
     * Image control displays image left side of the notification
     */
    private ImageView mEventIcon = null;

    /**
     * Define Some kind of constent like value used for time limit
     */
    private final int NO_TIME_LIMIT = -1;

    /**
     * Handler used to update the UI which is called by different component
     */
    private final Handler mHandler = new Handler(this);

    /**
     * Runnable used to dismiss the notification after its timeout
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            removeNotification();
        }
    };

    public TopEvenNotification(Context context) {
        super(context);
    }

    public TopEvenNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopEvenNotification(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Child lookups run here rather than in the constructors, so the inflated child views must
     * exist by the time the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering handler for messages from app
        MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
        super.onDetachedFromWindow();
    }

    /**
     * Initialize the view components
     */
    private void init() {
        // Get the text view control where we need to update the message
        mMessageText = (TextView) findViewById(R.id.top_event_notification_message);
        mSeekBar = (SeekBar) findViewById(R.id.notification_seekbar);
        // Get the close view
        mCloseView = (ImageView) findViewById(R.id.top_event_notification_close);
        mEventIcon = (ImageView) findViewById(R.id.top_event_notification_icon);
        // Handler to remove notification when user presses close button
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNotification();
            }
        });
    }

    /**
     * Function to update the text view and visibility of the view
     *
     * @param message
     *            : message which need to update
     * @param dismissTimeout
     *            : Timeout value to dismiss the view
     */
    private void updateMessageAndShow(String message, long dismissTimeout) {
        // An empty or null message changes nothing: the visibility, the text and any pending
        // dismissal all stay as they were.
        if (!TextUtils.isEmpty(message)) {
            mMessageText.setText(message);
            // displays the view
            setVisibility(View.VISIBLE);
            // Clears every pending dismissal from earlier messages, so the new message gets its
            // full timeout. A message with NO_TIME_LIMIT stays until it is removed explicitly.
            mHandler.removeCallbacks(mDismissRunnable);
            // NO_TIME_LIMIT matches the bundle's default of -1, so a bundle without setTimeLimit
            // never auto-dismisses.
            if (dismissTimeout != NO_TIME_LIMIT) {
                // Dismiss Timeout
                mHandler.postDelayed(mDismissRunnable, dismissTimeout);
            }
        }
    }

    /**
     * Function used to remove notification from the view
     */
    private void removeNotification() {
        setVisibility(View.GONE);
    }

    /**
     * Casting requires RelativeLayout.LayoutParams, i.e. a RelativeLayout parent.
     */
    private void setTopMargin(boolean istabsvisible) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        if (!istabsvisible) {
            lp.topMargin = 0;
        } else {
            float logicalDensity = getResources().getDisplayMetrics().density;
            // 48dp in pixels, e.g. a density of 2.0 gives 96px; the cast truncates fractions.
            int top = (int) (48 * logicalDensity);
            lp.topMargin = top;
        }
        setLayoutParams(lp);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false also passes the message to the Handler's own handleMessage, which does
        // nothing on a plain Handler.
        MessagePumpEngine.MessageID messageID = MessagePumpEngine.MessageID.getID(msg.what);
        switch (messageID) {
        // Restores the close button and icon that a progress message hides. msg.obj must be a
        // TopNotificationBundle.
        case SIMPLE_NOTIFY_MESSAGE:
            mSeekBar.setVisibility(View.GONE);
            mCloseView.setVisibility(View.VISIBLE);
            mEventIcon.setVisibility(View.VISIBLE);
            if (getResources() != null) {
                TopNotificationBundle notificationInfo = (TopNotificationBundle) msg.obj;
                setTopMargin(notificationInfo.istabsfragment);
                if (notificationInfo.isShow) {
                    updateMessageAndShow(notificationInfo.mMessage, notificationInfo.mTimeLimit);
                } else {
                    // Remove Notification
                    removeNotification();
                }
            }
            break;
        /**
         * Code related to channel switch event in this case mTimeLimit is set 3 seconds to dismiss the notification in
         * 3 seconds
         */
        case SWITCHING_CHANNEL_EVENT: {
            String channelName = (String) msg.obj;
            // The margin is applied even when the name is empty and nothing is shown.
            setTopMargin(true);
            if (!TextUtils.isEmpty(channelName) && getResources() != null) {
                updateMessageAndShow(
                        String.format(getResources().getString(R.string.channel_switch), channelName),
                        3000);
            }
            break;
        }

        case CREATE_FAV_EVENT : {
            String favName = (String) msg.obj;
            setTopMargin(true);
            if (!TextUtils.isEmpty(favName) && getResources() != null) {
                updateMessageAndShow(
                        String.format(getResources().getString(R.string.create_Favourites), favName),
                        3000);
            }
            break;
        }
        // Close and icon are hidden while the seek bar shows, and restored on hide so later simple
        // messages look normal.
        case PROGRESS_NOTIFICATION_MESSAGE:
            // getting show notification from bundle
            TopNotificationBundle progressbarInfo = (TopNotificationBundle) msg.obj;
            setTopMargin(progressbarInfo.istabsfragment);
            if (progressbarInfo.isShow) {

                mCloseView.setVisibility(View.GONE);
                mEventIcon.setVisibility(View.GONE);
                updateMessageAndShow(progressbarInfo.mMessage, progressbarInfo.mTimeLimit);
                // Made visible after updateMessageAndShow. With an empty message the view itself
                // keeps its previous visibility.
                mSeekBar.setVisibility(View.VISIBLE);
            } else {
                mSeekBar.setVisibility(View.GONE);
                mCloseView.setVisibility(View.VISIBLE);
                mEventIcon.setVisibility(View.VISIBLE);
                removeNotification();
            }
            break;

        case DLNA_STOPPED_MESSAGE:
            updateMessageAndShow(getResources().getString(R.string.dlna_playback_stop), NO_TIME_LIMIT);
            break;
        case APP_DISCONNECT_FROM_TV:
            // msg.obj must be a non-null Boolean; unboxing null throws.
            boolean show = (Boolean) msg.obj;
            if (getResources() != null) {
                if (show) {
                    updateMessageAndShow(getResources().getString(R.string.connection_app_disconnect_message),
                            NO_TIME_LIMIT);
                } else {
                    removeNotification();
                }
            }
            break;
        case HOME_LIMITED_MESSAGE_SHOW:

            updateMessageAndShow(getResources().getString(R.string.home_limited_message), NO_TIME_LIMIT);
            break;

        case HOME_LIMITED_MESSAGE_HIDE:
            setVisibility(View.GONE);
            break;
        case CLEAR_EVENT_MESSAGE:
            removeNotification();
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * Class which wrap information about the notification bundle
     */
    public static class TopNotificationBundle {
        /**
         * Notification to display
         */
        String mMessage;
        /**
         * Time limit to dismiss the notification
         */
        long mTimeLimit;
        /**
         * show or hide notification
         */
        boolean isShow;
        /**
         * In case of tabsfragment enabled,below weget function we can set the notification
         */
        boolean istabsfragment;

        /**
         * Defaults give no timeout and a zero top margin.
         */
        public TopNotificationBundle(boolean isShow, String message) {
            this.isShow = isShow;
            this.mMessage = message;
            this.mTimeLimit = -1;
            this.istabsfragment = false;
        }

        /**
         * Sets the timeout value. The timeout is specified in milliseconds. Default is -1
         *
         * @param timeout
         *            in ms
         */
        public void setTimeLimit(long timeout) {
            this.mTimeLimit = timeout;
        }

        /**
         * To get Notification to appear In case of tabsfragment.
         *
         * @param tabsfragment
         */
        public void setistabsfragment(boolean tabsfragment) {
            this.istabsfragment = tabsfragment;
        }
    }
}
