/*
 * Base activity that links each screen to the shared AppEngine service and relays its TV device
 * messages. The engine reference and both service start intents are static, shared by every
 * instance. StartAPPEngine and StartTvConnectionManager start the services when no instance
 * exists, and only a finishing JeevesLauncherActivity stops them in onDestroy. While the activity
 * is resumed, its handler is registered with MessagePumpEngine for three message IDs, which
 * handleMessage routes to the abstract device hooks. Lifecycle events reach the SingletonProxy
 * callback only when the runtime class's simple name is JeevesLauncherActivity, except back
 * presses, which every subclass reports.
 */
package com.ixdario.philipstvapp2.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.ixdario.philipstvapp2.SingletonProxy;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService.DeviceServiceType;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.TvDataManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.RemoteControlService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TvConnectionManager;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine.MessageID;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

/**
 * Base fragment activity for all activities in application.
 * Implements common functionalities like 
 * delegate handling for selected TV change,
 * Get selected TV device info, etc.
 * @see FragmentActivity
 */
@SuppressWarnings("deprecation")
public abstract class BaseFragmentActivity extends PermissionHelperFragmentActivity implements ServiceConnection, Handler.Callback
{
    //  =  CONSTANTS  ===========================================================
    final private static String LOG = "BaseFragmentActivity";
    
    /**
     * Message IDs the handler subscribes to between onResume and onPause. Each ID listed here
     * needs a case in handleMessage, or it is logged as unhandled and reported as not consumed.
     */
    final private static MessageID[] MESSAGES = 
    { MessageID.AE_TV_SELECTION_CHANGE, 
      MessageID.ADM_TV_CAPABILITY_ADDED,
      MessageID.ADM_TV_CAPABILITY_LOST
    };

    //  = INTERFACES  ===========================================================
    public interface IPlayerStates {
        int getPlayerStatusIcon();
        String getPlayerStatusText();
    }

    /**
     * Callbacks that mirror the activity lifecycle; this class invokes them through
     * SingletonProxy.getLifecycleCb().
     */
    public interface IActivityLifecycleCallbacks {
        void onBaseActivityBackPressed(Activity activity);

        void onBaseActivityCreated(Activity activity, Bundle savedInstanceState);

        void onBaseActivityDestroyed(Activity activity);

        void onBaseActivityPaused(Activity activity);

        void onBaseActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState);

        void onBaseActivityResumed(Activity activity);

        void onBaseActivitySaveInstanceState(Activity activity, Bundle outState);

        void onBaseActivityStarted(Activity activity);

        void onBaseActivityStopped(Activity activity);

        void onBaseActivityUserLeaveHint(Activity activity);
    }


    //  =  TYPES  ===============================================================
    public interface PanelStateChagedListerner
    {
        /**
         * The three panel states reported to listeners, each passed together with a visibility
         * flag.
         */
        public enum PANEL_STATE {PS_OPENED,PS_DOCKED,PS_CLOSED}
    	
    	/**
    	 * Panel state changed notification.
    	 * 
    	 * @param mPanelSate new panel state
    	 * @param isVisible visibility flag
    	 */
        public void onPanelStateChanged(PANEL_STATE mPanelSate, boolean isVisible);
    }    
    
    //  =  PRIVATES  ============================================================
    //  = References ============
    private final Handler mMessageHandler = new Handler(this);
    //  = Display size ==========
    private final Point mDisplaySize = new Point();
    private AppEngine mTempAppEngine = null;
    /**
     * Variable to hold the AppEngine instance
     */
    private static AppEngine mAppEngine = null;

    /**
     * Variable to hold application engine intent 
     */
    private static Intent mIntent = null;
    
    /**
     * Start intent for TvConnectionManager. It is static like mIntent, so the launcher's onDestroy
     * can stop a service started from any instance, and it is cleared back to null there.
     */
    private static Intent mTvConnectionIntent = null;
    
    //  =  HANDLING  ===========================================================
    //  = System handling ==================
    @Override
    public void onBackPressed()
    {
        TLog.i(LOG, "onBackPressed");
        super.onBackPressed();
        // The callback runs after super.onBackPressed, so the activity may already be finishing
        // when listeners hear of it.
        SingletonProxy.getLifecycleCb().onBaseActivityBackPressed(this);

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// The display size is captured in onCreate and refreshed here on each configuration change.
    	setDisplaySizeLocal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        TLog.i(LOG, "onCreate:" + savedInstanceState + " getSimpleName:" + this.getClass().getSimpleName()
                + " mAppEngine:" + mAppEngine);
        //  Force strict mode
        AppUtils.setStrictMode();
        
        //  Translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	// The translucent status flag is set on KitKat and later, before super.onCreate, and
        	// so before any subclass inflates its layout.
        	Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        
        super.onCreate(savedInstanceState);
        setDisplaySizeLocal();

        // Matching on the simple name means a renamed launcher, or a subclass of it, would no
        // longer be reported.
        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityCreated(this, savedInstanceState);
    }
    
    @Override
    protected void onDestroy()
    {
        TLog.i(LOG, "onDestroy  getSimpleName:" + this.getClass().getSimpleName());
        // When the activity is not finishing, both services keep running, and the
        // RemoteControlService stop and the destroy callback below are skipped.
        if(!this.isFinishing())
        {

            super.onDestroy();
            return;
        }
        else
        {
            if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            {
                // The engine and connection services are stopped only when an engine instance
                // exists and StartAPPEngine recorded an intent. Both static intents are then
                // cleared, so a later start builds fresh ones.
                if((AppEngine.getInstance()) != null&&(mIntent != null))
                {
                    TLog.i(LOG, "stopService called in onDestroy");
                    if(mIntent != null)
                        stopService(mIntent);
                    if(mTvConnectionIntent != null)
                        stopService(mTvConnectionIntent);
                    mIntent = null;
                    mTvConnectionIntent = null;
                }
            }
        }

        // Reached on every finishing destroy, from any subclass. The remote control service is
        // stopped through the application context whether or not it is running.
        Intent intent = new Intent(this.getApplicationContext(),RemoteControlService.class);
        this.getApplicationContext().stopService(intent);

        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityDestroyed(this);

        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        TLog.i(LOG, "onPause");

        // The handler is removed before super.onPause, so no device message reaches a paused
        // activity; this pairs with the add in onResume.
        MessagePumpEngine.removeAppMessageHandler( mMessageHandler, MESSAGES );
        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityPaused(this);
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        TLog.i(LOG, "onResume");
        super.onResume();

        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityResumed(this);

        // Registered last, after super.onResume and the launcher callback, so device messages
        // arrive only once the activity has resumed.
        MessagePumpEngine.addAppMessageHandler( mMessageHandler, MESSAGES );
    }
    
  @Override
  public boolean onCreatePanelMenu(int id, Menu menu){
	  return super.onCreatePanelMenu(id, menu);
  }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        TLog.i(LOG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivitySaveInstanceState(this, outState);

    }

    @Override
    protected void onStart()
    {
        TLog.i(LOG, "onStart  getSimpleName:" + this.getClass().getSimpleName() );
        super.onStart();

        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityStarted(this);
    }
    
    @Override
    protected void onStop()
    {
        TLog.i(LOG, "onStop");

        // Launcher listeners hear of the stop before super.onStop runs, the reverse of the order
        // used in onStart.
        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityStopped(this);

        super.onStop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        TLog.i(LOG, "onRetainCustomNonConfigurationInstance");
        // Hands the engine singleton to the framework across a configuration change; this is null
        // if no engine is running.
        return AppEngine.getInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        TLog.i(LOG, "onRestoreInstanceState");

        // The callback comes before super.onRestoreInstanceState, so listeners see the bundle
        // before the views restore their state.
        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityRestoreInstanceState(this, savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
        TLog.i(LOG, "onUserLeaveHint");
        super.onUserLeaveHint();

        if(this.getClass().getSimpleName().equals("JeevesLauncherActivity"))
            SingletonProxy.getLifecycleCb().onBaseActivityUserLeaveHint(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
    	// The binder must be AppEngine's EngineBinder, or the cast throws. The engine it yields
    	// goes into the static field shared by every instance.
    	mAppEngine = ((AppEngine.EngineBinder)service).getService();
        mTempAppEngine = null;
    	TLog.e(LOG, "AppEngine binded: " + mAppEngine);
    }

    @Override
	public void onServiceDisconnected(ComponentName name) {
    	// Clears the shared reference, but getEngine reassigns it from AppEngine.getInstance on
    	// its next call.
    	mAppEngine = null;
		TLog.e(LOG, "AppEngine unbinded: " + mAppEngine);		
	}

    //  =  PUBLICS  ===========================================================

    /**
     * Give access to singleton instance of AppEngine object.<br>
     * This object is required for most of application activities.
     * @return Singleton application global engine instance.
     */
    public AppEngine getEngine()
    {
    	// The static field is overwritten with the current singleton on each call, so it can
    	// become null here even after onServiceConnected set it.
    	if ((mAppEngine = AppEngine.getInstance()) == null) {
            TLog.w(LOG, "getEngine() mAppEngine is null");
        }
      	return mAppEngine;
    }
    
    public void StartAPPEngine(){
        TLog.i(LOG, "StartAPPEngine");
      	// Starts the engine service only when no instance exists, keeping the intent in mIntent so
      	// the launcher's onDestroy can stop it.
      	if((AppEngine.getInstance()) == null)
        {
        	mIntent = new Intent(this, AppEngine.class);

            // Android O and later require startForegroundService for this start, and the started
            // service must then call startForeground itself.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mIntent);
            } else {
                startService(mIntent);
            }
            TLog.i(LOG, "StartAPPEngine ok");
    	}
        else TLog.i(LOG, "AppEngine not null");
    }

    public void StartTvConnectionManager(){
        TLog.i(LOG, "StartTvConnectionManager");
        if((TvConnectionManager.getInstance()) == null)
        {
            // Same guard as StartAPPEngine: the connection service starts only if
            // TvConnectionManager has no instance yet.
            mTvConnectionIntent = new Intent(this, TvConnectionManager.class);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(mTvConnectionIntent);
            } else {
                startService(mTvConnectionIntent);
            }
            TLog.i(LOG, "TvConnectionManager ok");
        }
        else TLog.i(LOG, "TvConnectionManager not null");
    }

    /**
     * Get display size, as captured at creation or on the last configuration change.
     * @return Point that represents display screen size in pixel.
     */
    public Point getDisplaySize() {
        // Returns the field itself, so callers see later refreshes, and any change they make
        // alters the stored size.
        return mDisplaySize;
    }

    /**
     * Get current selected device.
     * @return Current selected device, null if none selected.
     */
    public AppDevice getSelectedDevice()
    {
        AppEngine engine = getEngine();

        return (engine != null)?engine.getSelectedDevice():null;
    }

    /**
     * Get data manager for current selected TV device.
     * @return Current Tv data manager, null is none selected.
     */
    public TvDataManager getTvDataManager() {
        // Each getEngine call re-reads AppEngine.getInstance. The result is null when there is no
        // engine or no selected device; otherwise it is the device's TV_DATA_MANAGER service cast
        // to TvDataManager.
        AppDevice device = (getEngine() != null)?getEngine().getSelectedDevice():null;
        if(device != null)
        {
            return (TvDataManager) device.getService(DeviceServiceType.TV_DATA_MANAGER);
        }
        else
        {
            return null;
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
	    // Maps msg.what to a MessageID. Each of the three subscribed IDs runs its abstract hook
	    // and returns true to mark the message consumed.
	    MessageID id = MessageID.getID(msg.what);
	    
	    switch(id)
	    {
	        //  All change directly to UI
	        case AE_TV_SELECTION_CHANGE:    onDeviceSelectionChange();  return true;  //  If device change
	        case ADM_TV_CAPABILITY_ADDED:   onDeviceAdded();            return true;  //  If new device added as slave device
	        case ADM_TV_CAPABILITY_LOST:    onDeviceLost();             return true;  //  If slave device not responding but not removed
            
            // Any other ID is logged and falls through to return false, so the Handler passes the
            // message on to its own handleMessage.
            default:    TLog.w(LOG, "Unhandled message:" + id);
	    }
		
		return false;
	}

	/**
	 * Hooks every concrete activity must implement; handleMessage calls them while the activity is
	 * registered between onResume and onPause.
	 */
	public abstract void onDeviceSelectionChange();
	public abstract void onDeviceLost();
	public abstract void onDeviceAdded();

	/**
	 * Treats cancelling the app-lock prompt like a back press, so the back-press lifecycle
	 * callback fires as well.
	 */
	public void handleAppLockCancelClick(){

		onBackPressed();
	}

	private void setDisplaySizeLocal() {
		Display display = getWindowManager().getDefaultDisplay();
		// On HONEYCOMB_MR2 and later, getSize fills mDisplaySize in place; older versions set it
		// from the deprecated getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(mDisplaySize);
		} else {
			mDisplaySize.set(display.getWidth(), display.getHeight());
		}
	}
    
}
