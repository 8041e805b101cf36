/*
 * Runs JSON codec requests on a pool of up to three threads while started, and reports each start
 * and stop to the engine and the message pump. addToRequestQueue works only between start and
 * stop.
 */
package com.ixdario.philipstvapp2.services;

import com.ixdario.philipstvapp2.json.JsonBaseCodec;
import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/*
 * Runs the JSON requests to the TV on a fixed size thread pool.
 */
public class JsonService implements IAppService {
	private static final String LOG = JsonService.class.getSimpleName();
	private static final int MAX_CONCURRENT_REQUESTS = 3;

	/**
	 * Static, so shared by every instance; start sets it and stop clears it.
	 */
	public static boolean bJsonServiceStart = false;

	private final AppEngine mEngine;
	private ExecutorService mThreadPool = null;

	public JsonService(AppEngine engine) {
		mEngine = engine;
	}

	/**
	 * Returns the pool's Future for the codec, or null when the service is not started, so callers
	 * must handle null.
	 */
	public Future<?> addToRequestQueue(final JsonBaseCodec codec) {
		if (null != mThreadPool) {
			return mThreadPool.submit(codec);
		} else {
			TLog.d(LOG, "thread pool is null");
			return null;
		}
	}

	@Override
	public AppServiceType getServiceType() {
		return AppServiceType.JSON_SERVICE;
	}
	@Override
	public void forceRescan() {}
	@Override
	public boolean isRunning() {
		return null != mThreadPool;
	}
	@Override
	public boolean isWifiDependent() {
		return true;
	}

	@Override
	public void resume() {}
	@Override
	public void pause() {}

	@Override
	public void start() {
		// A second start keeps the existing pool but still repeats both notifications.
		if (null == mThreadPool || mThreadPool.isShutdown()) {
			mThreadPool = Executors.newFixedThreadPool(MAX_CONCURRENT_REQUESTS);
		}
		mEngine.onServiceStarted(this);
		MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.JSON_SERVICE_STARTED);
		bJsonServiceStart = true;
	}

	@Override
	public void stop() {
		if ( null != mThreadPool && !mThreadPool.isShutdown()) {
			// shutdownNow() interrupts running requests and discards queued ones; the discarded
			// Futures are cancelled so that callers waiting on them return.
			for (Runnable pending : mThreadPool.shutdownNow()) {
				if (pending instanceof Future) {
					((Future<?>) pending).cancel(false);
				}
			}
		}
		// Cleared even if the pool was already shut down, so isRunning turns false and later
		// submissions return null.
		mThreadPool = null;
		mEngine.onServiceStopped(this);
		bJsonServiceStart = false;
	}
}
