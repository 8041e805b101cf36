/*
 * Runs as a started and bound service that owns a NetworkManager and a JeevesPowerManager, which
 * are created in onCreate and dropped in onDestroy. It uses AlarmManager to restart itself later:
 * every alarm fires a PendingIntent aimed back at this service. onStartCommand dispatches on the
 * "intent_indentifier" extra to one of three branches: a data-download wake-up that re-arms itself
 * while Wi-Fi is off, a program reminder, or a reminder notification that opens the splash screen.
 * Clients reach the instance through LocalBinder, and configureAlarmForReminder must have been
 * called on that instance for a firing reminder to reach an activity.
 */
package com.ixdario.philipstvapp2.infra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.SplashScreenActivity;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Utils.NetworkManager;

/**
 * Class that helps launcherActivity to
 * start new AppInfrastructureService() and
 * configure services to be executed under service.
 */

public class AppInfraService extends Service {

	private static final String LOG = AppInfraService.class.getSimpleName();

	private static final String SETTING_ALARM_FOR_CURRENT_TIME = "setting alarm for current time + ";
	private static final long SECS_TO_MILLIS = 1000l;
	private static final String EPG_DATA_DOWNLOAD = "epg_data_download";
	private static final String EPG_PROGRAM_REMINDER = "epg_program_reminder";

	private NetworkManager mNetworkManager = null;
	private JeevesPowerManager mPowerManager = null;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Set only by configureAlarmForReminder; the reminder branch of onStartCommand uses it to
	 * reach the UI thread and skips the dialog while it is null.
	 */
	private JeevesLauncherActivity mActivty = null;

	/**
	 * Returned from onBind, so a bound client in the same process can call this service's methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public AppInfraService getService() {
			return AppInfraService.this;
		}
	}

	/*
	 * @ see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		AppUtils.setStrictMode();
		TLog.i(LOG, "AppInfrastructureService is created");
		super.onCreate();
		// Both helpers need the service's Context, so they are built here rather than where the
		// fields are declared; the query methods below expect onCreate to have run.
		mNetworkManager = new NetworkManager(this);
		mPowerManager = new JeevesPowerManager(this);
	}

	/**
	 * @ see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		TLog.d(LOG, "AppInfrastructureService is started");
		// With START_STICKY the system can restart the service and deliver a null intent, which
		// this check skips.
		if (intent != null) {
			String intentIdentifier = intent.getExtras().getString("intent_indentifier");
			if(intentIdentifier != null){
				// The next attempt is scheduled four hours ahead only when Wi-Fi is off. That
				// alarm carries the same identifier, so it returns here and keeps re-arming until
				// Wi-Fi is on.
				if(intentIdentifier.equals(EPG_DATA_DOWNLOAD)){
					if(!isWifiEnabled()){
						// four hours in milliseconds
						configureAlarmForWakeUp(14400000L);
					}
				}
				else if(intentIdentifier.equals(EPG_PROGRAM_REMINDER)){
					// The extras are read back under the same keys that configureAlarmForReminder
					// wrote; the program id was also used as the alarm's request code.
					final int programID = intent.getExtras().getInt("REMINDER_PROGRAMID");
					final String scID = intent.getExtras().getString("REMINDER_SCID");
					final int reminderNotifyTime = intent.getExtras().getInt("REMINDER_NOTIFY_TIME");
					final String reminderProgramTitle = intent.getExtras().getString("REMINDER_PROGRAM_TITLE");
					final String reminderChannelName = intent.getExtras().getString("REMINDER_CHANNEL_NAME");
					TLog.i(LOG, SETTING_ALARM_FOR_CURRENT_TIME+programID+scID);
					// The dialog is posted to the activity's UI thread only while the app is in
					// the foreground and an activity has been stored; otherwise the reminder is
					// only logged.
					if (SingletonProxy.isInForeground() && mActivty != null) {
						mActivty.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAlertDialog(reminderProgramTitle, reminderNotifyTime, reminderChannelName, programID, scID);
							}
						});
					}
				}
				else if(intentIdentifier.equals("epg_program_reminder_notification")){
					int programID = intent.getExtras().getInt("NOTIFICATION_REMINDER_PROGRAMID");
					String scId = intent.getExtras().getString("NOTIFICATION_REMINDER_SCID");

					// NEW_TASK is needed because a service has no task of its own to start an
					// activity in. CLEAR_TOP brings an existing splash screen to the top, and it
					// receives the program id and SCID under the same notification keys.
					Intent reminderNotificationIntent = new Intent(this,SplashScreenActivity.class);
					reminderNotificationIntent.putExtra("intent_indentifier", "epg_program_reminder_notification");
					reminderNotificationIntent.putExtra("NOTIFICATION_REMINDER_PROGRAMID",programID);
					reminderNotificationIntent.putExtra("NOTIFICATION_REMINDER_SCID",scId);
					reminderNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					reminderNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(reminderNotificationIntent);
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why
		// the null-intent check above is needed.
		return START_STICKY;
	}

	private void showAlertDialog(String title, int reminderNotifyTime, String channelName, int programID, String scID) {

	}

	/**
	 *
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		TLog.i(LOG, "AppInfrastructureService is destroyed");
		// getWifiSSID checks for these nulls and returns null; the other query methods expect a
		// service that is still alive.
		mNetworkManager = null;
		mPowerManager = null;
	}

	/**
	 *
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		TLog.d(LOG, "AppInfrastructureService is binded");
		return mBinder;
	}

	/**
	 *
	 * @return mNetworkManager.hasInternetAvailable();
	 */
	public boolean hasInternetAvailable() {
		return mNetworkManager.hasInternetAvailable();
	}

	public boolean isWifiEnabled() {
		return mNetworkManager.isWifiEnabled();
	}

	public boolean isScreenOn() {
		return mPowerManager.isScreenOn();
	}

	/*
	 * Wake up Phone in WiFi Mode for downloading data
	 */
	public void configureAlarmForWakeUp(long wakeUpTime) {
		// Retrieve a PendingIntent that will start this service

		AlarmManager alarmboot = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent myintent = new Intent(this, AppInfraService.class);
		myintent.putExtra("intent_indentifier", EPG_DATA_DOWNLOAD);
		// Request code 0 with FLAG_CANCEL_CURRENT, plus the cancel call, drops any earlier
		// download alarm. RTC_WAKEUP then wakes the device at the wall-clock time of now plus
		// wakeUpTime milliseconds.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, myintent, PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager)getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
		alarmboot.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + wakeUpTime, pendingIntent);
		TLog.i(LOG, "setting alarm for current time + " + wakeUpTime);
	}

	/**
	 * configured alarm for reminder
	 * @param reminderTime
	 * @param requestcode
	 * @param activity
	 * @param reminderNotifyTime
	 * @param reminderProgramTitle
	 * @param reminderChannelName
	 */
	public void configureAlarmForReminder(int reminderTime, int requestcode, String scID, JeevesLauncherActivity activity,int reminderNotifyTime,String reminderProgramTitle,String reminderChannelName) {

		mActivty = activity;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent myintent = new Intent(this, AppInfraService.class);
		myintent.putExtra("intent_indentifier", EPG_PROGRAM_REMINDER);
		myintent.putExtra("REMINDER_PROGRAMID",requestcode);
		myintent.putExtra("REMINDER_SCID",scID);
		myintent.putExtra("REMINDER_NOTIFY_TIME",reminderNotifyTime);
		myintent.putExtra("REMINDER_PROGRAM_TITLE",reminderProgramTitle);
		myintent.putExtra("REMINDER_CHANNEL_NAME",reminderChannelName);
		// The program id doubles as the request code, so each program gets its own PendingIntent.
		// Reminders for different programs coexist, while a second reminder for the same program
		// replaces the first.
		PendingIntent pendingIntent = PendingIntent.getService(this, requestcode, myintent, PendingIntent.FLAG_CANCEL_CURRENT);
		// reminderTime is in seconds, and multiplying by the long constant widens it to long
		// first; for example 90 gives an alarm 90000 ms from now.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (reminderTime * SECS_TO_MILLIS), pendingIntent);
	}


	/**
	 * cancel alarm on reminder list deletion
	 * @param pendingIntentID
	 */
	public void cancelAlarmForReminder(int pendingIntentID) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent myintent = new Intent(this, AppInfraService.class);
		// No extras are needed to match: PendingIntent lookup compares the request code and
		// Intent.filterEquals, which ignores extras. Passing the program id that was given to
		// configureAlarmForReminder therefore finds that reminder.
		PendingIntent pendingIntent = PendingIntent.getService(this, pendingIntentID, myintent, 0);
		alarmManager.cancel(pendingIntent);
	}

	public String getWifiSSID() {
		// Also works as a lifecycle check, since the field is null before onCreate and after
		// onDestroy.
		if(mNetworkManager != null) {
			// The program's NetworkManager keeps no SSID; it is read from the Wi-Fi service.
			return ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getSSID();
		}
		return null;
	}
}
