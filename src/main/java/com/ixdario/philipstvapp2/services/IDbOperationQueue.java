package com.ixdario.philipstvapp2.services;

/* Interface used for queueing DB operations in various DB agents.
 * This will be queued to a db queue thread pool executor.
 */
public interface IDbOperationQueue {

    /**
     * Submits the runnable to the queue thread pool executor
     * @param command The command to be queued
     */
    void submit(Runnable command);

    /**
     * Immediately clears all the scheduled runnable from the queue
     */
    void purge();

    /**
     * This should be called to start the pool executor of this queue.
     */
    void start();

    /**
     * This should be called to stop the pool executor of this queue.
     */
    void stop();

    /**
     * @return true if the executor is running else false
     */
    boolean isRunning();
}
