package com.ixdario.philipstvapp2.remotecontrol;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.RemoteControlService;
import com.ixdario.philipstvapp2.services.UtilityService;

/**
 * Builds the PendingIntents used by the remote-control notification and cancels that notification
 * by NOTIFICATION_ID.
 */
public class RemoteControlNotification {

    public static final String NOTIF_ID = "notifid";
    public static final int NOTIFICATION_ID = 1468;
    private static final int VERSION_7_1_1 = 25;

    public static void sendNotification(Activity activity) {
    }

    //Get the remote control service intent carrying the given key
    private static PendingIntent getRCKeyIntent(Activity activity, DeviceFunctions.TvInputKey.RcKeys item) {
        Intent intent = new Intent(activity, RemoteControlService.class);
        intent.putExtra("rckey", item);
        // The key's ordinal is the request code. PendingIntents that differ only in extras are
        // matched as the same one, so this gives each key its own intent.
        return PendingIntent.getService(activity.getApplicationContext(), item.ordinal(), intent, 0);
    }

    private static PendingIntent getCloseIntent(Activity activity) {
        Intent intent = new Intent(activity, UtilityService.class);
        // Carries NOTIFICATION_ID, so UtilityService receives which notification the close action
        // refers to.
        intent.putExtra(NOTIF_ID, NOTIFICATION_ID);
        return PendingIntent.getService(activity.getApplicationContext(), 0, intent, 0);
    }

    //Get the remote control intent which is used for simple notification to show when clicked on notification bar
    private static PendingIntent getRemoteControlIntent(Activity activity){
        Intent intent = new Intent(activity, JeevesLauncherActivity.class);
        intent.putExtra("intent_indentifier", "remote_control_notification");
        // The two flags are separate bits, so adding them gives the same value as OR-ing them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);
    }

    //Remove Remote control notification if any
    public static void removeNotification(Activity activity){
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels whatever is posted under NOTIFICATION_ID. If nothing is shown, this has no
        // effect.
        manager.cancel(NOTIFICATION_ID);
    }

}
