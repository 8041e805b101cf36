/*
 * Keeps the stored locale language in step with the device and refreshes the channel views when it
 * changes. A receiver registered in the constructor handles locale-change broadcasts while the app
 * runs. updateLanguageChangeUi covers changes made while nothing was listening by comparing
 * against the stored value. Both paths store the new language before refreshing, so the other path
 * then sees no change and does not refresh a second time.
 */
package com.ixdario.philipstvapp2.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.JeevesPreferences;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;

public class LanguageManager {

    /**
     * Set to true only around the channel-table message sent by updateChannelsUi; at all other
     * times it is false.
     */
    public static boolean isUpdateTvChannelsUi;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The language is stored first, so a later updateLanguageChangeUi call finds it
            // unchanged and does not refresh again.
            if (!TextUtils.isEmpty(action) && (action.equals(Intent.ACTION_LOCALE_CHANGED))) {
                String changeLocalLanguage = AppUtils.getLocaleLanguage();
                JeevesPreferences.setString
                        (JeevesPreferences.SHAREDPREFERENCE_KEY.IS_CHANGE_LOCALE_LANGUAGE, changeLocalLanguage);
                updateChannelsUi();
            }
        }
    };

    public LanguageManager(Context context) {
        IntentFilter addAction = new IntentFilter();
        addAction.addAction(Intent.ACTION_LOCALE_CHANGED);

        context.registerReceiver(broadcastReceiver, addAction);
    }

    private static void updateChannelsUi() {
        if(AppEngine.getInstance() != null) {
            if(AppEngine.getInstance().getSelectedDevice() != null) {
                //Refresh tv channels tab
				/* ReDiscover drawerSelected Device */
                AppDevice i_rAppDevice = AppEngine.getInstance().getSelectedDevice();
                // Clearing and then restoring the selection makes the selected device go through
                // selection handling again; keeping the earlier isSelectedDevice value leaves it
                // in the same selected state as before.
                boolean isSameDeviceSelected = i_rAppDevice.isSelectedDevice();
                i_rAppDevice.setSelected(false, false);
                i_rAppDevice.setSelectedDevice(isSameDeviceSelected);
            }
        }
        isUpdateTvChannelsUi=true;
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.CHANNEL_MASTER_TABLE_UPDATED);
        isUpdateTvChannelsUi=false;
    }

    /**
     * Must be called with the Context the receiver was registered on, and only once, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void unRegisterReceiver(Context applicationContext) {
        applicationContext.unregisterReceiver(broadcastReceiver);
    }


    public static void updateLanguageChangeUi(){
        String currentLanguage=AppUtils.getLocaleLanguage();
        String prevLanguage= JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.IS_CHANGE_LOCALE_LANGUAGE);
        // An empty current language is ignored, and a null stored value counts as a change. For
        // example, stored null and current "de" stores "de" and refreshes, and a second call with
        // "de" does nothing.
        if(!TextUtils.isEmpty(currentLanguage)) {
            if (!currentLanguage.equals(prevLanguage)) {
                JeevesPreferences.setString(JeevesPreferences.SHAREDPREFERENCE_KEY.IS_CHANGE_LOCALE_LANGUAGE, currentLanguage);
                updateChannelsUi();
            }
        }
    }
}
