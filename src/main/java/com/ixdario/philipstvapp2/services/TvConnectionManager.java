/*
 * Android foreground service that polls the selected TV every few seconds and keeps the last known
 * power state for other code to query. onCreate stores the instance in a static field, shows the
 * foreground notification and starts one polling thread. Each cycle tries a TCP connection to the
 * selected device's address, maps the outcome to a TvPowerState and posts a reachable or
 * not-reachable message through MessagePumpEngine. Callers reach the service through getInstance
 * or the binder and read the state with getConnectionTvState, isTVreachable and isTvInStandby;
 * onDestroy clears the static instance, which ends the polling loop.
 */
package com.ixdario.philipstvapp2.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.device.AbsNotifyService;
import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TvConnectionManager extends Service {
	
	public static final String TV_CONNECTION_MANAGER = "TvConnectionManager";
	/**
	 * Returned from onBind so a bound client can call getService and use this service directly.
	 */
	public class TvConnectionBinder extends Binder {
        public TvConnectionManager getService() {
            return TvConnectionManager.this;
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        TLog.i(LOG, "onBind");
        return mTvConnectionBinder;
    }
	
	private static final String LOG = TvConnectionManager.class.getSimpleName();	
	private final IBinder mTvConnectionBinder = new TvConnectionBinder();
	/**
	 * Set in onCreate and cleared in onDestroy. The polling thread stops once this no longer holds its own service.
	 */
	private static TvConnectionManager mTvConnectionManager=null;
    public enum TvPowerState {LOWPOWERSTANDBY, NETWORKSTANDBY, STANDBY, STANDBYKEEP, ON, UNKNOWN}	
	/**
	 * Starts as UNKNOWN; it is written only from the polling thread and read by callers on other
	 * threads.
	 */
	private TvPowerState mTvPowerState = TvPowerState.UNKNOWN;
    @Override
    public void onCreate() {
    	AppUtils.setStrictMode();
    	
    	TLog.i (LOG,"onCreate");
        super.onCreate();
        // Set before the notification and polling start, because prepareStartFrogeground reads it
        // back through getInstance and the polling loop exits as soon as the field holds anything
        // else.
        setInstance(this);

        //This service will be running in foreground and user can see the notification in panel
        prepareStartFrogeground();
        startTVStatePollingThread();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prepareStartFrogeground();
        // START_STICKY asks Android to recreate the service after it is killed; each start command
        // shows the foreground notification again.
        return Service.START_STICKY;
    }


    /**
     * Only on Android 8.0 (API 26) and later does this create the notification channel and call
     * startForeground; on older versions it does nothing.
     */
    private void prepareStartFrogeground(){
        //Create Notification and call startForeground(Integer ID, Notification)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(getInstance()==null)
                return;

            NotificationManager nManager = ((NotificationManager)getInstance().getSystemService(NOTIFICATION_SERVICE));
            if(nManager==null){
                //Cannot prepare notification.
                return;
            }

            NotificationChannel serviceChannel = new NotificationChannel(TV_CONNECTION_MANAGER, "PTA 2.0", NotificationManager.IMPORTANCE_NONE);
            nManager.createNotificationChannel(serviceChannel);

            Intent notificationIntent = new Intent(getApplicationContext(), JeevesLauncherActivity.class);
            PendingIntent pintent;
            // Android 12 (API 31) and later require a mutability flag on a PendingIntent, so
            // FLAG_IMMUTABLE is passed there; older versions pass no flags.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pintent=PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                pintent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(getApplicationContext(),TV_CONNECTION_MANAGER)
                    .setContentIntent(pintent)
                    .setSmallIcon(R.mipmap.app_icon_white)
                    .setContentText("Click to start controlling your Philips TV Remote")
                    .setAutoCancel(true)
                    .build();

            startForeground(1, notification);

        }
    }

    public static TvConnectionManager getInstance(){
		if(mTvConnectionManager == null){
			TLog.e (LOG,"getInstance()==> TvConnectionManager NULL");
		}
		return mTvConnectionManager;
	}
	
	private static void setInstance (TvConnectionManager tvConnectionManager){
		TLog.w (LOG,"setInstance==> "+tvConnectionManager);
		mTvConnectionManager = tvConnectionManager;
	}
	
	/**
	 * Each cycle sleeps 5 s and then may wait up to 5 s on connect, so a cycle takes up to about
	 * 10 s. An interrupt is only logged and the loop goes on. Only an instance other than its own
	 * service ends it, checked before each sleep.
	 */
	private Thread DeviceStatePolling = new Thread(new Runnable()
    {
    @Override
    public void run() {
        while (true)
        {
            try
            {
                // Checked only at the top of a cycle, so after onDestroy the thread may still
                // finish one sleep-and-connect cycle before it exits.
                if (mTvConnectionManager != TvConnectionManager.this)
                    break;
                Thread.sleep (5000);

                // The cycle is skipped when there is no engine, selected device, database record
                // or IP address, and the power state keeps its last value.
                if (AppEngine.getInstance () != null  && AppEngine.getInstance().getSelectedDevice() != null && AppEngine.getInstance().getSelectedDevice ().getDbDevice() != null)
                {
                    String ipAddress = AppEngine.getInstance ().getSelectedDevice ().getDbDevice ().getIPAddress();
                    if (ipAddress != null)
                    {
                        boolean bIsXtv = false;
                        try
                        {
                            bIsXtv = CheckXTVconnection (ipAddress);
                            TLog.d (LOG, "pingTV device: " + AppEngine.getInstance().getSelectedDevice ());
                            // An exception from the connect check or the state update is logged
                            // and the next cycle goes on.
                            updateTVPowerState(bIsXtv);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            TLog.e (LOG, "pingTv: failed "+e.getMessage());
                        }
                    }
                }
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }});


	
	/**
	 * Unreachable means NETWORKSTANDBY when a Wake-on-LAN MAC is known and LOWPOWERSTANDBY
	 * otherwise, including when no current info exists. The message is sent in either case.
	 */
	private void updateTVPowerState(boolean bIsXtv){

		if(AppEngine.getInstance() == null || AppEngine.getInstance().getSelectedDevice() == null){
			return;
		}
		

		if (!bIsXtv) {
            AbsNotifyService.TvCurrentInfo tvCurrentInfo =AppEngine.getInstance().getSelectedDevice().getTvCurrentInfo();
			if (tvCurrentInfo != null && tvCurrentInfo.getWoLanMac() != null)
                mTvPowerState = TvPowerState.NETWORKSTANDBY;
            else
                mTvPowerState = TvPowerState.LOWPOWERSTANDBY;

            TLog.e(LOG, "pingTv: fail");
			MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_NOT_REACHABLE, AppEngine.getInstance().getSelectedDevice());
		}
		else {
			// A reachable TV takes the state the selected device reports when that is STANDBY, ON
			// or STANDBYKEEP; for any other reported state mTvPowerState keeps its previous value,
			// yet the reachable message is still sent.
			switch (AppEngine.getInstance().getSelectedDevice().getTVPowerState()) {
				case STANDBY:
					SetConnectionTvState(TvPowerState.STANDBY);
					break;
				case ON:
					SetConnectionTvState(TvPowerState.ON);
					break;
				case STANDBYKEEP:
					SetConnectionTvState(TvPowerState.STANDBYKEEP);
					break;

				default:
					break;
			}
			TLog.e(LOG, "pingTv: success");
			MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.POLLING_TV_REACHABLE, AppEngine.getInstance().getSelectedDevice());
		}
	}

	public TvPowerState getConnectionTvState(){
		return mTvPowerState;
	}

	private void SetConnectionTvState (TvPowerState tvPowerState){
		this.mTvPowerState =  tvPowerState;
	}


    /**
     * Opens a TCP connection to NsdConst.DEFAULT_JSON_PORT with a 5 s timeout and closes it in
     * every case; success gives true, an IOException gives false, and other exceptions pass up to
     * the polling loop.
     */
    private static boolean CheckXTVconnection(String mxstrIP)
    {
        Socket socket = new Socket();
        try
        {
            SocketAddress socketAddress = new InetSocketAddress(mxstrIP, NsdConst.DEFAULT_JSON_PORT);
            socket.connect(socketAddress, 5000);
            return socket.isConnected();
        }
        catch (IOException e)
        {
            TLog.e(LOG,e.getMessage());
            return false;
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                TLog.e(LOG,e.getMessage());
            }
        }
    }

    
    private void startTVStatePollingThread ()
	 {
		 // A Thread may be started only once; onCreate, the only caller, runs once per service
		 // instance, and each instance owns its own thread.
		 DeviceStatePolling.start();
	 }

    @Override
    public void onDestroy() {
    	TLog.i (LOG,"onDestroy");
    	stopForeground(true);
        setInstance(null);

        if(getInstance() != null){
            NotificationManager manager = (NotificationManager)getInstance().getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(1);
        }

        try {
            // Waits 100 ms before super.onDestroy; an interrupt is only logged.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            TLog.w(LOG, "Interrupted Exception:" + e.getMessage());
        }
        super.onDestroy();
    }
    
    /**
     * True only for STANDBY, STANDBYKEEP and ON, the states set when the TV answered; an
     * unreachable TV with a Wake-on-LAN MAC sits in NETWORKSTANDBY and gives false.
     */
    public boolean isTVreachable(){
    	boolean isAvailable = false;
    	switch (mTvPowerState){
        case STANDBY:
        case STANDBYKEEP:
        case ON:
        	isAvailable = true;
            break;
        case LOWPOWERSTANDBY:
        case NETWORKSTANDBY:
        case UNKNOWN:
        default:
        	isAvailable = false;
            break;
    	}    	
    	return isAvailable;
    }
    
    /**
     * True for all four standby states, reachable or not; ON and UNKNOWN give false, so a
     * NETWORKSTANDBY TV counts as in standby while also not reachable.
     */
    public boolean isTvInStandby() {
        boolean inStandby = false;
        switch (mTvPowerState) {
            case UNKNOWN:default:
                break;
            case LOWPOWERSTANDBY:
            case NETWORKSTANDBY:
            case STANDBY:
            case STANDBYKEEP:
                inStandby = true;
                break;
        }
        return inStandby;
    }
}
