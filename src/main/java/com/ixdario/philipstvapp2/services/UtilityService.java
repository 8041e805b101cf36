/*
 * IntentService that cancels a notification on its worker thread; the intent carries the id in the
 * "notifid" extra, and intents without that extra are ignored.
 */
package com.ixdario.philipstvapp2.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

public class UtilityService extends IntentService {

    public UtilityService() {
        super("UtilityService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Close the notification whose id is passed in the intent
            if(intent.hasExtra("notifid")){
                int notifId = intent.getIntExtra("notifid", 0);
                closeNotification(notifId);
            }
        }
    }

    /**
     * Cancelling an id that has no notification showing has no effect.
     */
    private void closeNotification(int id){
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.cancel(id);
    }
}
