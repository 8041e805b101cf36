package com.ixdario.philipstvapp2.remotecontrol;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.SplashScreenActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.RemoteControlService;

/**
 * RemoteControlWidget is the class which implements RemoteViews
 * The this class handles the clicks on widget
 */
public class RemoteControlWidget extends AppWidgetProvider {

    /**
     * onReceive
     *
     * @param context context
     * @param intent  intent
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // This only delegates. AppWidgetProvider's own onReceive routes update broadcasts to
        // onUpdate.
        super.onReceive(context, intent);

    }

    /**
     * onUpdate is used to update the remote content on phone's home screen
     *
     * @param context            context
     * @param appWidgetManager   appWidgetManager
     * @param appWidgetIds array of appWidgetId
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // appWidgetIds is not used, because updateUI refreshes every instance of this widget at
        // once.
        updateUI(context);

    }

    /**
     * updateUI is used to update and listen the necessary actions
     *
     * @param context context
     */
    private void updateUI(Context context) {
        /*Inflates widget layout*/
        RemoteViews updateViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.remote_control_widget);
        // Handles the onclick events for diiferent keys
        updateViews.setOnClickPendingIntent(R.id.widget_power, getRCKeyIntent(context, DeviceFunctions.TvInputKey.RcKeys.STANDBY));
        updateViews.setOnClickPendingIntent(R.id.widget_vol_up, getRCKeyIntent(context, DeviceFunctions.TvInputKey.RcKeys.VOLUME_UP));
        updateViews.setOnClickPendingIntent(R.id.widget_mute, getRCKeyIntent(context, DeviceFunctions.TvInputKey.RcKeys.MUTE));
        updateViews.setOnClickPendingIntent(R.id.widget_vol_down, getRCKeyIntent(context, DeviceFunctions.TvInputKey.RcKeys.VOLUME_DOWN));
        updateViews.setOnClickPendingIntent(R.id.widget_channel_up, getRCKeyIntent(context, DeviceFunctions.TvInputKey.RcKeys.CHANNEL_STEP_UP));
        updateViews.setOnClickPendingIntent(R.id.widget_channel_down, getRCKeyIntent(context, DeviceFunctions.TvInputKey.RcKeys.CHANNEL_STEP_DOWN));
        updateViews.setOnClickPendingIntent(R.id.widget_remote_control, getRemoteControlIntent(context));
        // Updating by ComponentName applies the same views to every placed instance of this
        // widget.
        ComponentName remoteComponentName = new ComponentName(context, RemoteControlWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(remoteComponentName, updateViews);
    }

    /**
     * Builds a service intent that sends the given remote key
     *
     * @param context Context
     * @param key     key
     * @return PendingIntent Pending intent for action
     */
    private static PendingIntent getRCKeyIntent(Context context, DeviceFunctions.TvInputKey.RcKeys key) {
        Intent intent = new Intent(context, RemoteControlService.class);
        // The service reads the key from the "rckey" extra. The enum goes in as a Serializable
        // extra.
        intent.putExtra("rckey", key);
        // The key's ordinal is the request code, so each key gets its own PendingIntent.
        // PendingIntent matching ignores extras, so equal request codes would make all buttons
        // share one intent and send one key.
        return PendingIntent.getService(context.getApplicationContext(), key.ordinal(), intent, 0);
    }

    /**
     * Builds an intent that opens the remote control through SplashScreenActivity
     *
     * @param context Context
     * @return PendingIntent for the activity to be launched in response to an action from android
     */
    private static PendingIntent getRemoteControlIntent(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        // The extra name is spelled as it stands, and the receiving activity must read the same
        // string.
        intent.putExtra("intent_indentifier", "remote_control_notification");
        // If SplashScreenActivity is already on top it is reused and gets this intent through
        // onNewIntent, and activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-based action makes each widget update produce a distinct intent rather than match
        // an earlier one.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
