/*
 * A RelativeLayout that shows the newest of a stack of notify messages sent to it through
 * MessagePumpEngine. On attach it registers its Handler for four notification message IDs and
 * looks up its text and close views, and on detach it drops the views and unregisters.
 * handleMessage routes ADD, UPDATE, REMOVE and REMOVE_TYPE to methods that edit
 * mNotificationStack; each edit tells the entries it removes through onNotifyMessageRemoved and
 * then calls handleStackUpdate, which shows the top message's text or hides the view when the
 * stack is empty. setVisibility forces GONE on an empty stack and posts shown or closed callbacks
 * to the IEventNotification listener.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage;
import com.ixdario.philipstvapp2.notificationbar.INotifyMessage.Type;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventNotification extends RelativeLayout implements Handler.Callback {

	/**
	 * Listener called through post, so it runs after the setVisibility call that changed the bar's
	 * state has returned.
	 */
	public interface IEventNotification {
		void onEventNotificationShown();

		void onEventNotificationClose();
	}

	/**
	 * No-op listener used whenever none is set, so mEventNotification is never null when the
	 * posted callbacks run.
	 */
	private static final IEventNotification DUMMY = new IEventNotification() {
		@Override
		public void onEventNotificationShown() {

		}

		@Override
		public void onEventNotificationClose() {

		}
	};

	/**
	 * The same set is registered on attach and removed on detach; handleMessage switches on these
	 * IDs.
	 */
	private static final MessageID[] MESSAGES = {
		MessageID.APP_NOTIFICATION_DATA_ADD, MessageID.APP_NOTIFICATION_DATA_UPDATE,
		MessageID.APP_NOTIFICATION_DATA_REMOVE, MessageID.APP_NOTIFICATION_DATA_REMOVE_TYPE
	};

	private final Handler mHandler = new Handler(this);
	/**
	 * The last element is the top, displayed message. Add and update first clear every entry of
	 * the incoming message's Type, so these paths leave one entry per Type.
	 */
	private final List<INotifyMessage> mNotificationStack = new ArrayList<INotifyMessage>();
	private TextView mMessageTextView = null;
	private ImageView mClose = null;
	/**
	 * Last measured height, refreshed in onMeasure and whenever the view ends up VISIBLE.
	 */
	private int mHeight = 0;
	private IEventNotification mEventNotification = DUMMY;

	public EventNotification(Context context) {
		super(context);
	}

	public EventNotification(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventNotification(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Needs the inflated children, so it runs from onAttachedToWindow. If a view is missing, close
	 * clicks are never wired and handleStackUpdate skips setting the text.
	 */
	private void init() {
		// Get the details notification message text view
		// Get the details notification image view
		mClose = (ImageView) findViewById(R.id.event_notification_close);
		mMessageTextView = (TextView) findViewById(R.id.event_notification_message);

		if (mClose != null) {
			mClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops only the top message; handleStackUpdate then shows the one below it, or
					// hides the view if none is left.
					removeNotification();
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setViewHeight(getMeasuredHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Subscribe only while attached, so messages are not delivered to a view that is off
		// screen.
		MessagePumpEngine.addAppMessageHandler(mHandler, MESSAGES);
		init();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The views are cleared before unregistering; handleStackUpdate checks the text view for
		// null if a message still arrives.
		mClose = null;
		mMessageTextView = null;
		MessagePumpEngine.removeAppMessageHandler(mHandler, MESSAGES);
		super.onDetachedFromWindow();
	}

	public INotifyMessage getTopNotification() {
		INotifyMessage top = null;
		int maxIndex = mNotificationStack.size();

		// Get top most notification
		if (maxIndex > 0) {
			top = mNotificationStack.get(maxIndex - 1);
		}

		return top;
	}

	/**
	 * On an empty stack nothing is removed and the refresh just hides the view.
	 */
	private void removeNotification() {
		int maxIndex = mNotificationStack.size();

		if (maxIndex > 0) {
			// Get top most notification
			final INotifyMessage top = mNotificationStack.get(maxIndex - 1);
			// Notify top that it is being removed
			top.onNotifyMessageRemoved();
			mNotificationStack.remove(maxIndex - 1);
		}

		handleStackUpdate();
	}

	/**
	 * remove(Object) drops the first equal entry. The message is told it was removed even when it
	 * is not in the stack.
	 */
	private void removeNotification(INotifyMessage notifyMessage) {
		// Notify that it is being removed
		notifyMessage.onNotifyMessageRemoved();
		mNotificationStack.remove(notifyMessage);

		handleStackUpdate();
	}

	/**
	 * Example: stack [A(type X), B(type Y)] plus C(type X) becomes [B, C], and A receives
	 * onNotifyMessageRemoved.
	 */
	private void addNotification(INotifyMessage notifyMessage) {
		clearNotificationInternal(notifyMessage.getType());
		// Add potential new top
		mNotificationStack.add(notifyMessage);

		handleStackUpdate();
	}

	/**
	 * Taking the message out first means the type clear below does not report it as removed. Other
	 * entries of its type are removed and told, and the message is then re-added on top.
	 */
	private void updateNotification(INotifyMessage notifyMessage) {
		// Add potential new top
		mNotificationStack.remove(notifyMessage);
		clearNotificationInternal(notifyMessage.getType());
		mNotificationStack.add(notifyMessage);
		handleStackUpdate();
	}

	/**
	 * Every entry is told before the list is emptied, and the refresh then sets the view to GONE.
	 */
	public void clearNotification() {
		// Inform every notification message
		for (INotifyMessage item : mNotificationStack) {
			// Notify that the notification is being removed
			item.onNotifyMessageRemoved();
		}

		mNotificationStack.clear();

		handleStackUpdate();
	}

	public void clearNotification(Type type) {
		clearNotificationInternal(type);
		handleStackUpdate();
	}

	/**
	 * Removal goes through the iterator because removing through the list inside this loop would
	 * throw ConcurrentModificationException. It does not refresh the display, so callers follow it
	 * with handleStackUpdate.
	 */
	private void clearNotificationInternal(Type type) {
		// Inform the notification messages of the given type
		for (Iterator<INotifyMessage> iterator = mNotificationStack.iterator(); iterator.hasNext(); ) {
			INotifyMessage item = iterator.next();
			if (item.getType() == type) {
				// Notify that the notification is being removed
				item.onNotifyMessageRemoved();
				iterator.remove();
			}
		}
	}
	
	/**
	 * Null resets to the no-op listener.
	 */
	public void setEventNotification(IEventNotification notification) {
		if (notification == null) {
			mEventNotification = DUMMY;
		} else {
			mEventNotification = notification;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		int currentVisibility = getVisibility();
		// An empty stack yields GONE whatever the caller asks for.
		int visibilityActual = mNotificationStack.isEmpty() ? GONE : visibility;
		
		super.setVisibility(visibilityActual);

		// Close is reported only on a change from VISIBLE to something else. Shown is reported on
		// every call that ends VISIBLE, even if the view was already visible.
		if (currentVisibility == VISIBLE && visibilityActual != VISIBLE) {
			post(new Runnable() {
				
				@Override
				public void run() {
					mEventNotification.onEventNotificationClose();
				}
			});
		}
		
		if (visibilityActual == VISIBLE) {
			// Uses the last measurement, which may change on the next onMeasure.
			setViewHeight(getMeasuredHeight());
			post(new Runnable() {
				
				@Override
				public void run() {
					mEventNotification.onEventNotificationShown();
				}
			});

		}
	}

	/**
	 * Only ever hides the view. Showing is left to the ADD branch of handleMessage or to outside
	 * callers of setVisibility.
	 */
	public void handleStackUpdate() {
		// If the notifications are empty
		if (mNotificationStack.isEmpty()) {
			setVisibility(GONE);
		} else {
			// Show the top most message
			final INotifyMessage top = mNotificationStack.get(mNotificationStack.size() - 1);

			if (mMessageTextView != null) {
				mMessageTextView.setText(top.getMessage());
			}
		}
	}

	public int getViewHeight() {
		return mHeight;
	}

	private void setViewHeight(int height) {
		this.mHeight = height;
	}

	/**
	 * ADD pushes the message onto the stack and shows the view. An UPDATE with a null obj only refreshes the display. Only UPDATE
	 * reports the message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		MessageID messageID = MessageID.getID(msg.what);

		switch (messageID) {
			case APP_NOTIFICATION_DATA_ADD: {
				if (msg.obj instanceof INotifyMessage) {
					addNotification((INotifyMessage) msg.obj);
					// Called after the push, so the stack is non-empty and the request is not
					// forced to GONE.
					setVisibility(VISIBLE);
				}
				break;
			}
			case APP_NOTIFICATION_DATA_UPDATE: {
				if (msg.obj == null) {
					// A null obj just re-renders the current top or hides the view.
					handleStackUpdate();
				} else if (msg.obj instanceof INotifyMessage) {
					updateNotification(((INotifyMessage) msg.obj));
				}

				return true;
			}

			case APP_NOTIFICATION_DATA_REMOVE: {
				if (msg.obj instanceof INotifyMessage) {
					removeNotification((INotifyMessage) msg.obj);
				}
				break;
			}

			case APP_NOTIFICATION_DATA_REMOVE_TYPE: {
				if (msg.obj instanceof INotifyMessage.Type) {
					clearNotification((INotifyMessage.Type) msg.obj);
				}
				break;
			}

			default: {
				break;
			}

		}

		return false;
	}

}
