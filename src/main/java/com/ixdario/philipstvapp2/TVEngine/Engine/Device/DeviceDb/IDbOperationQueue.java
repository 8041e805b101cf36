package com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb;

/**
 * Lifecycle of a DB operation runner: start, then submit or purge, then stop. isRunning tells
 * which phase applies.
 */
public interface IDbOperationQueue {

	/**
	 * Start DB operation thread pool
	 */
	public void start();
	
	/**
	 * Stop DB operation thread pool
	 */
	public void stop();
	
	/**
	 * @return true if DB operation thread pool is working; otherwise false
	 */
	public boolean isRunning();
	
	/**
	 * Submit DB operation
	 * 
	 * @param runnable the DB operation to run
	 */
	public void submit(Runnable runnable);
	
	/**
	 * Remove cancelled tasks from the queue
	 */
	public void purge();
}
