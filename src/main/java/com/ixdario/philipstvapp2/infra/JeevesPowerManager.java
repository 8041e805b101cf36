/*
 * Caches whether the screen is on and relays screen power changes to the rest of the app. The
 * constructor registers a receiver for screen-off, screen-on and user-present broadcasts, then
 * seeds the cache from PowerManager. After that only the receiver updates the cache, and each
 * event is also posted through MessagePumpEngine.
 */
package com.ixdario.philipstvapp2.infra;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/*
 * Tracks the screen power state of the device
 */
public class JeevesPowerManager {

    private static final String LOG = JeevesPowerManager.class.getSimpleName();

    /**
     * Written by the constructor and afterwards by the receiver's onReceive; isScreenOn returns
     * whatever the latest screen broadcast set.
     */
    private boolean mScreenOn;

    // Constructor
    public JeevesPowerManager(Context context) {
        TLog.i(LOG, "Power  Manager Instance Created");

        PowerBroadcastReceiver receiver = new PowerBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Screen on and off broadcasts reach only receivers registered in code, not in the
        // manifest. The returned intent is the current sticky broadcast matching the filter, if
        // there is one, and it is only logged.
        Intent sticky = context.registerReceiver(receiver, filter);

        if (sticky != null) {
            TLog.i(LOG, "sticky: " + sticky.getAction());
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager.isInteractive exists from API 20; older releases only offer isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            mScreenOn = isInteractive(pm);
        } else {
            mScreenOn = isScreenOn(pm);
        }
    }

    public boolean isScreenOn() {
        return mScreenOn;
    }

    // is device screen on, happens on api level >= 20
    @SuppressWarnings("deprecation")
    @TargetApi(20)
    private static boolean isInteractive(PowerManager pmgr) {
        return pmgr.isInteractive();
    }

    // is screen on, happens on api level < 20
    @SuppressWarnings("deprecation")
    private static boolean isScreenOn(PowerManager pmgr) {
        return pmgr.isScreenOn();
    }

    // Receive power related intents from operation system
    public class PowerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((Intent.ACTION_SCREEN_OFF.equals(action))) {
                mScreenOn = false;
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.PM_SCREEN_OFF);
                TLog.i(LOG, "Sending Message Screen Off");
            } else if ((Intent.ACTION_SCREEN_ON.equals(action))) {
                mScreenOn = true;
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.PM_SCREEN_ON);
                TLog.i(LOG, "Sending Message Screen On");
            } else if ((Intent.ACTION_USER_PRESENT.equals(action))) {
                MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.PM_USER_PRESENT);
                TLog.i(LOG, "Sending Message User Present");
            }
        }
    }
}
