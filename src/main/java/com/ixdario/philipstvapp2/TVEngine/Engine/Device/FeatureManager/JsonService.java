/*
 * Runs JSON requests on a fixed pool of three worker threads that exists only between start and
 * stop. start creates the pool when there is none or when it has been shut down, then notifies the
 * engine, broadcasts JSON_SERVICE_STARTED and sets a global flag. stop interrupts the pool's work,
 * drops the pool and clears the flag. addToRequestQueue hands requests to the pool while it exists
 * and returns null otherwise.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager;

import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.TVAPI.JsonBaseCodec;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class JsonService implements IAppService {

    /**
     * Static and public, so all instances share it. It is true from the end of start until stop.
     */
    public static boolean bJsonServiceStart = false;

    private static final String LOG = "JsonService";
    private final AppEngine mEngine;

    /**
     * At most three requests run at once. Further submissions wait in the fixed pool's queue.
     */
    private static final int MAX_CONCURRENT_REQUESTS = 3;

    private ExecutorService mThreadPool = null;

    public JsonService(AppEngine engine) {
        mEngine = engine;
    }

    /**
     * @return future task
     */
    public Future<?> addToRequestQueue(JsonBaseCodec req) {
        if (mThreadPool != null) {
            // Callers get a null Future before start or after stop and must check for it.
            return mThreadPool.submit(req);
        } else {
            TLog.d(LOG, "thread pool is null");
            return null;
        }
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isRunning() {
        return mThreadPool != null; // null or not
    }

    /**
     * start thread pool
     */
    @Override
    public void start() {

        TLog.d(LOG, "start...");

        // A second start while the pool is live keeps the same pool, but the engine callback, the
        // message and the flag are still repeated.
        if (mThreadPool == null || mThreadPool.isShutdown()) {
            mThreadPool = Executors.newFixedThreadPool(MAX_CONCURRENT_REQUESTS);
        }
        mEngine.onServiceStarted(this);
        MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.JSON_SERVICE_STARTED);
        bJsonServiceStart = true;

    }

    @Override
    public void pause() {
        //DO Nothing
    }

    @Override
    public void resume() {
        //DO Nothing
    }

    /**
     * stop thread pool
     */
    @Override
    public void stop() {

        if (mThreadPool != null && !mThreadPool.isShutdown()) {
            // shutdownNow interrupts running requests and discards queued ones without waiting for
            // them.
            mThreadPool.shutdownNow();
        }

        // With the field set to null, isRunning returns false and addToRequestQueue returns null
        // until the next start.
        mThreadPool = null;
        mEngine.onServiceStopped(this);
        bJsonServiceStart = false;
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.JSON_SERVICE;
    }

    @Override
    public boolean isWifiDependent() {
        return true;
    }

    @Override
    public void forceRescan() {
        //DO Nothing
    }
}
