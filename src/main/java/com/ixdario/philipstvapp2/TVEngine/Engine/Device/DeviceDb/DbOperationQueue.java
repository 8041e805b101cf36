/*
 * Runs submitted operations one at a time on a single worker thread of a ThreadPoolExecutor, fed
 * by a bounded, fair queue built once in the constructor. start must be called before submit,
 * because submit silently drops work while no pool exists. stop throws away pending work and the
 * pool, and a later start builds a new pool over the same queue. Failures inside an operation and
 * submissions beyond the queue capacity are logged rather than thrown to the caller.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DbOperationQueue implements IDbOperationQueue {

	private static final String LOG = "DbOperationQueue";

	/**
	 * A core size of zero and a maximum of one make the executor queue every task and start a
	 * single worker only when none is alive. Operations therefore run serially, and an idle worker
	 * exits after KEEP_ALIVE_TIME seconds.
	 */
	private static final int INITIAL_POOL_SIZE = 0;
	private static final int MAX_POOL_SIZE = 1;
	private static final long KEEP_ALIVE_TIME = 5;

	private final BlockingQueue<Runnable> mDatabaseOperationQueue;
	private final RejectedExecutionHandler mDbExeHandler;
	private ThreadPoolExecutor mThreadPool = null;

	public DbOperationQueue(String name, int queueSize) {
		super();

		// queueSize bounds the pending operations; once the queue is full and the one worker is
		// busy, further tasks go to mDbExeHandler, which only logs them, so they never run.
		mDatabaseOperationQueue = new ArrayBlockingQueue<Runnable>(queueSize, true);
		mDbExeHandler = new DbOperationRejectedExecutionHandler(name);
	}

	@Override
	public void start() {

		// A pool that was shut down elsewhere is replaced too, so start can be called repeatedly.
		if (mThreadPool == null || mThreadPool.isShutdown()) {
			mThreadPool = new ThreadPoolExecutor(INITIAL_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, mDatabaseOperationQueue);
			mThreadPool.setRejectedExecutionHandler(mDbExeHandler);
		}
	}

	@Override
	public void stop() {

		// Clearing first discards pending tasks even when the pool is already null.
		mDatabaseOperationQueue.clear();

		if(mThreadPool != null && !mThreadPool.isShutdown()) {
			mThreadPool.shutdownNow();
		}
		mThreadPool = null;

		return;
	}

	@Override
	public boolean isRunning() {

		// Only reports whether a pool reference exists; it does not check whether that pool was
		// shut down.
		return mThreadPool != null;
	}

	@Override
	public void submit(Runnable runnable) {

		if(mThreadPool != null) {

			try {
				final Runnable operation = runnable;
				// The wrapper catches RuntimeException so that one failing operation is logged
				// instead of ending up only in the returned Future.
				mThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						try {
							operation.run();
						} catch(RuntimeException e) {
							TLog.e(LOG, "Operation exception : " + e.getMessage());
						}
					}
				});
			} catch(Exception e) {
				TLog.e(LOG, "Exception : " + e.getMessage()) ;
			}
		}

		return;
	}
	
	@Override
	public void purge(){
		
		if(mThreadPool != null) {
			mThreadPool.purge();
		}
	}
	
	private static class DbOperationRejectedExecutionHandler implements RejectedExecutionHandler {
		private final String mTag;

		public DbOperationRejectedExecutionHandler(String tag) {
			super();
			mTag = tag;
		}

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

			TLog.w(LOG, "rejectedExecution:" + mTag + ":Task " + r.toString() + " rejected from " + executor.toString());
		}
	}
}
