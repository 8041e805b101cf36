/*
 * Runs the app's process-wide startup and exposes the app instance and analytics through static
 * fields. onCreate registers a listener that rechecks log status whenever the app enters the
 * foreground. It then initialises the SDK with the application context and binds the TV connection
 * service. Next it obtains analytics, records a launch and starts a temporary sign-on whose
 * success starts the log SDK. isBound tracks the service binding so that onTerminate unbinds only
 * a live connection.
 */
package com.ixdario.philipstvapp2;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdario.philipstvapp2.LogSys.TpvLog;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.Discovery.TvConnectionManager;
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.ServerApi;
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.UI.Home.feedback.FeedbackHelper;
import com.ixdario.philipstvapp2.UIUtils.AppManager;

public class PTAApp extends Application{

    private static final String TAG = PTAApp.class.getName();
    /**
     * Null until onCreate assigns it as its first step after super.onCreate.
     */
    public static PTAApp context;
    private static FirebaseAnalytics mFirebaseAnalytics;

    private boolean isBound = false;
    private TvConnectionManager myService;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppManager.init(this, new AppManager.AppStatusListener() {
            @Override
            public void entryForeground() {
                TpvLog.getInstance().checkLogStatus();
            }

            @Override
            public void entryBackground() {

            }
        });
        // The SDK is given the application context before PTASdkInit is called.
        PTASdk.getInstance().setPTAContext(getApplicationContext());
        PTASdk.getInstance().PTASdkInit();
        StartTvConnectionManager();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        FeedbackHelper.getInstance().recordLaunchApp();
        tempSignon();
    }

    private void tempSignon(){
        // The log SDK is started only after sign-on succeeds; the failure callback does nothing,
        // so on failure logging stays off with no retry here.
        ServerApi.getInstant().tempSignon(new BaseServerApi.ApiCallback<String>() {
            @Override
            public void success(String result) {
                //start TpvLog sdk
                TpvLog.getInstance().init(context,10 * 1024);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to TvConnectionManager, cast the IBinder and get the service instance
            TvConnectionManager.TvConnectionBinder binder = (TvConnectionManager.TvConnectionBinder) service;
            // Set only here; a disconnect clears isBound but leaves this reference in place.
            myService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    public void StartTvConnectionManager() {
        TLog.i(TAG , "StartTvConnectionManager");
        // Binds only when no instance exists; otherwise isBound stays false and onTerminate will
        // not unbind.
        if (TvConnectionManager.getInstance() == null) {
            Intent intent = new Intent(this, TvConnectionManager.class);
            // BIND_AUTO_CREATE creates the service if needed; the connection callback arrives
            // asynchronously, so myService is null until then.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            TLog.i(TAG , "TvConnectionManager ok");
        }
        else {
            TLog.i(TAG , "TvConnectionManager not null");
        }
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // unbind from the service
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }
}
