/*
 * Application entry point that passes create, terminate and memory callbacks to SingletonProxy and
 * keeps a static application context.
 */
package com.ixdario.philipstvapp2;

import android.app.Application;
import android.content.Context;

public class JeevesApp extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before SingletonProxy.onAppCreated, so getJeevesAppContext already works during that
        // call.
        mContext = this;
        SingletonProxy.onAppCreated(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SingletonProxy.onAppTerminated(this);
    }

    @Override
    public void onLowMemory() {
        SingletonProxy.onLowMemory();
        super.onLowMemory();
    }

    public static Context getJeevesAppContext(){
        return  mContext;
    }

    @Override
    public void onTrimMemory(int level) {
        SingletonProxy.onTrimMemory(level);
        super.onTrimMemory(level);
    }


}
