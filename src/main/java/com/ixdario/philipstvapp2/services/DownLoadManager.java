package com.ixdario.philipstvapp2.services;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadHelper;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadRequestInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.DownloadResponseInfo;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.IAppService;

/**
 * Backend service to download text resource from server. The download manager is
 * responsible for download text files from server via HTTP GET or HTTP POST.
 * Entry function: download. It is launched with a "priority" parameter. Priority can be
 * High, Low or Prefetch. Download manager pass-on the high priority request
 *  to the front of queue.
 * Download task specifications:
 * a) download GET without authentication
 * b) download HTTP POST with "Content-Type: string format"
 * Response specifications:
 * a) HTTP errors
 * b) Etag
 * c) text data
 * d) notice of connection disconnected
 */
public class DownLoadManager implements IAppService, Handler.Callback {

    /** Constant to Identify the log source**/
    private static final String LOG = "DownLoadManager";

    /** prefetch time delay in milli second(5 mins)
     * If there are not tasks in the thread pool queue, wait for 5 mins delay to add tasks from
     * prefetch queue to the download queue.
     **/
    private static final int PREFETCH_DELAY_TIME = (5*60*1000);

    /** Constants to define the message for handler **/
    private static final int PREFETCH_DELAY_EVENT = 1000;
    private static final int RETRY_DELAY_EVENT = 1001;

    /**
     * Each failed task will be retried if it's waiting at least 30 seconds delay time
     * in the Retry queue
     */
    private static final int RETRY_DELAY_TIME = 30000;

    /**
     * Initial thread PoolSize 5
     */
    private static final int INITIAL_POOL_SIZE = 5;

    /**
     * Max thread PoolSize 5
     */
    private static final int MAX_POOL_SIZE = 5;

    /**
     * Minimum KEEP_ALIVE_TIME
     */
    private static final int KEEP_ALIVE_TIME = 1;

    /**
     * Keep Alive time unit
     */
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Handler to send delay messages. It is used for two
     * purposes
     * 1. To add the tasks to the download queue from the prefetch queue when there are no
     * tasks in the download queue.
     * 2. To retry failed tasks from the retry queue after the retry delay.
     **/
    private final Handler mMessageHandler = new Handler(this);

    /**
     * AppEngine instance to notify over the start or stop of the download manager
     */
    private final AppEngine mEngine;

    /**
     * ThreadPool Executor instance .This holds the reference to the custom thread pool on which
     * the Runnable tasks gets executed(This has the context over the thread pool ,blockingque
     * and the url tasks stored in it)
     */
    private ThreadPoolExecutor mThreadPool;

    /**
     * Queue to store the PriotrityBlocking Deque(High Priority=insert to FirstPosition, Low Priority=insert to Last Position)
     */
    private final DLTaskQueue mDownloadOperationQueue = new DLTaskQueue();

    /**
     * Queue to store the Prefetch Task (These tasks will be executed only if there are no other
     * tasks in the request queue for the specific delay time
     */
    private final BlockingQueue<DownloadRunnable> mDownloadPrefetchQueue = new LinkedBlockingQueue<DownloadRunnable>();

    /**
     * Queue to store retry the failed tasks if it satisfies the delay time and count of retry.
     */
    private final BlockingQueue<DownloadRunnable> mDownloadRetryQueue = new LinkedBlockingQueue<DownloadRunnable>();

    /**
     * Collection of future job holders. Pool threads change it too, so it is used only under this
     * manager's lock.
     */
    private final Map<DownloadRunnable, Future<?>> mFuturelist = new HashMap<DownloadRunnable,Future<?>>();

    /**
     * Priority definition for download thread pool.
     * LOW - 0, low priority ,task should be inserted at the last of the blocking queue
     * HIGH  - 1, task should be moved to the fron of queue
     * PREFETCH -2, prefetch task
     */
    public enum Priority {
        LOW,
        HIGH,
        PREFETCH
        }

    /**
     * Download response callback, for post process data, or handle errors.
     */
    public interface DownloadManagerResponse {

        /**
         * Called when the download finished with a 2xx response code.
         */
        void onSuccess();

        /**
         * Callback for cancalled
         * @param mayInterruptIfRunning Whether the task was cancelled.
         */
        void onCancelled(boolean mayInterruptIfRunning);

        /**
         * Callback for data changed.
         * @param eTag String value of eTag.
         * @param headerFields Header info, defined by HTTP protocol.
         */
        void onResponseReceived(int responseCode, InputStream data, String eTag, Map<String, List<String>> headerFields);

        /**
         * Callback for data has not changed.
         * @param eTag String value of eTag.
         * @param headerFields Header info, defined by HTTP protocol.
         */
        void dataNotChanged(String eTag, Map<String, List<String>> headerFields);

        /**
         * HTTP error callback
         * @param errorCode HTTP error code
         */
        void onError(int errorCode, String errorData);

        /**
         * Callback for data download successfully
         */
        void onDataCompleted();

    }

    /**
     * Simplified download manager response callback.
     */
    public static abstract class SimpleDownloadManagerResponse implements DownloadManagerResponse {

        @Override
        public void onDataCompleted() {
            TLog.i(LOG,"onDataCompleted");
        }

        @Override
        public void onSuccess() {
            TLog.i(LOG,"onSuccess");
        }

        @Override
        public void onCancelled(boolean mayInterruptIfRunning) {
            TLog.i(LOG,"onCancelled:"+ mayInterruptIfRunning);
        }

        @Override
        public void onResponseReceived(int responseCode, InputStream data, String eTag, Map<String, List<String>> headerFields) {
            TLog.i(LOG,"onResponseReceived:"+responseCode+",ETag:"+eTag);
        }

        @Override
        public void dataNotChanged(String eTag, Map<String, List<String>> headerFields) {
            TLog.i(LOG,"dataNotChanged ETag:"+ eTag);
        }

        @Override
        public void onError(int errorCode, String errorData) {
            TLog.w(LOG,"onError:"+errorCode+" errorData: "+errorData);
        }
    }

    /**
     * Download manager constructor.
     *
     * @param engine   Reference of application engine. This engine service manages the lifecycle
     *                 of the DownloadManager
     */
    public DownLoadManager(AppEngine engine) {
        mEngine = engine;
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.DOWNLOAD_MANAGER;
    }

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return mThreadPool != null;
    }

    @Override
    public synchronized void start() {
        /**
         * Creating new thread pool , if the object is null or if the existing thread pool is in the terminated state.
         */
        if (mThreadPool == null || mThreadPool.isShutdown()) {
            // Core and max size are both 5, so at most five downloads run at once and the rest
            // wait in the unbounded mDownloadOperationQueue. Core threads do not time out by
            // default, so the one-second keep-alive never retires a thread here.
            mThreadPool = new ThreadPoolExecutor(INITIAL_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDownloadOperationQueue) {
                // submit() queues a wrapper, which keeps the task so DLTaskQueue can read its priority.
                @Override
                protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                    return new DownloadFuture<T>((DownloadRunnable) runnable, value);
                }
            };
        }

        //Invoke start download manager via app engine signal
        mEngine.onServiceStarted(this);
    }

    @Override
    public synchronized void stop() {

        // After this, isRunning() is false and queueDownloadTask() returns -1 until start() builds
        // a new pool.
        TLog.i(LOG,"Cleaning up, so delete all references to this object");
        //Cancel all pending futures.
        for (DownloadRunnable runnable : mFuturelist.keySet()){
            // Each tracked future is cancelled with interrupt. Entries are only cancelled and
            // dropped here, without calling each task's onCancelled().
            Future<?> task = mFuturelist.get(runnable);
            task.cancel(true);
        }

        // clear all task, registered callback is useless, delete all references to this object.
        //and stop the corresponding thread pool
        mDownloadPrefetchQueue.clear();
        mFuturelist.clear();

        if (mThreadPool != null && ! mThreadPool.isShutdown()) {
            // shutdownNow() also drops tasks still waiting in the pool queue, so they never run.
            mThreadPool.shutdownNow();
        }
        mThreadPool = null;
        mEngine.onServiceStopped(this);
    }

    /**
     * Queue Download request to the DLTaskQueue
     * Prefetch tasks are kept in the prefetch queue; other tasks are submitted to the thread pool.
     * If prefetch queue contains the same task, remove it from the prefetch queue.
     * @param task Download request task added to queue
     * @return int : If the thread pool is null or terminating, or submitting fails, the function will return -1
     *                  If download task is already queued, then return -2
     *                  If prefetch task is already in the prefetch queue, then return -3
     *                  If download task is submitted to the thread pool, then return 1
     *                  If prefetch task is added to the prefetch queue, then return 0
     */
    private synchronized int queueDownloadTask(DownloadRunnable task) {

        // Codes 0 and 1 mean the task was accepted. The download() methods return the task only
        // for values >= 0.
        int result = -1 ;
        if (mThreadPool != null && !mThreadPool.isTerminating()) {
            // getQueue() holds only waiting tasks, so a task that is already running is not
            // treated as a duplicate.
            if (mThreadPool.getQueue().contains(task)) {
                result = -2;
                TLog.d(LOG, "Task already exists in the Download queue :Ignore");
            } else {
                /**
                 * If the task exists in the prefetch queue ignore it,
                 * if task is not exists in the queue, insert the task
                 **/
                if(task.mPriority == Priority.PREFETCH) {
                    // contains() relies on equals(), which DownloadRunnable does not override.
                    // Only the same instance counts as a duplicate, so two separate requests for
                    // one url are both kept.
                    if(mDownloadPrefetchQueue.contains(task)) {
                        result= -3;
                        /**
                         * Task exists in the prefetch queue, ignore it
                         */
                        TLog.d(LOG,"Task already exists in the Prefetch Queue : Ignore");
                    } else {
                        /**
                         * insert task into the prefetch queue
                         */
                    result = 0;
                    mDownloadPrefetchQueue.add(task);
                        /**
                         * If threads are not executing in the pool ,Add delay
                         * of delay time in milli seconds
                         */
                        if (mThreadPool.getQueue().isEmpty()) {
                            // Removing the pending message first restarts the 5-minute wait. For
                            // example, prefetch tasks added at 0 and 4 minutes with an idle pool
                            // are first drained at 9 minutes.
                            mMessageHandler.removeMessages(PREFETCH_DELAY_EVENT);
                            mMessageHandler.sendEmptyMessageDelayed(PREFETCH_DELAY_EVENT, PREFETCH_DELAY_TIME);
                        }
                    }
                }
                else {
                    // Any exception from submit, such as a rejection once the pool is shutting
                    // down, is logged and leaves the result at -1.
                    try {
                        /**
                         * Check if the task exists in the prefetch queue, if there remove it.
                         */
                        removeFromPrefetchQueue(task);
                        /**
                         * Submit the task to the thread pool; result=1 indicates that
                         * the task was submitted.
                         */
                        Future<?> future = mThreadPool.submit(task);
                        // The future is kept so cancelDownloadTask() can find the task. The entry
                        // is dropped in onResponseReceived() or on cancel.
                        mFuturelist.put(task, future);
                        result = 1;
                    } catch (Exception e) {
                        TLog.e(LOG, "Exception : " + e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes the Task from the prefetch queue if it exists.
     * @param task Download request task added to queue
     */
    private void removeFromPrefetchQueue(DownloadRunnable task) {
        //If prefetch queue contains the same task, remove it from the prefetch queue.
        if (mDownloadPrefetchQueue.contains(task)) {
            // A task re-requested as HIGH or LOW leaves the prefetch queue, so the same instance
            // is not run a second time from there.
            mDownloadPrefetchQueue.remove(task);
            TLog.d(LOG, "Repriortize, removed from Prefetch Queue");
        }
    }

    /**
     * cancel download task.
     * @param task Download request task added to queue
     * @param mayInterruptIfRunning the thread to be interrupted.
     * @return true if download is cancelled successfully.
     */
    public synchronized boolean cancelDownloadTask(DownloadRunnable task, boolean mayInterruptIfRunning) {
        boolean result = false;
        // A task with no tracked future still gets onCancelled(false), so the callback always
        // hears back from a cancel request.
        if ( mFuturelist.get(task) != null ) {
            Future<?> future = mFuturelist.remove(task);
            TLog.d(LOG,"Task Removed from the Future List");
            // Future.cancel() returns false if the task has already completed or was cancelled
            // before.
            result = future.cancel(mayInterruptIfRunning);
        } else {
            TLog.d(LOG,"No such task exists in the Future List");
        }
        // The callback receives whether the cancel succeeded, not the mayInterruptIfRunning
        // argument.
        task.mCb.onCancelled(result);
        return result;
    }

    /**
     * cancel prefetch task.
     * @param task Download request task added to queue
     * @param mayInterruptIfRunning the thread to be interrupted.
     * @return true if download is cancelled successfully.
     */
    public synchronized boolean cancelPrefetchTask(DownloadRunnable task, boolean mayInterruptIfRunning) {
        // A task still in the prefetch queue has never started, so removing it counts as a
        // successful cancel.
        if (mDownloadPrefetchQueue.contains(task)) {
            mDownloadPrefetchQueue.remove(task);
            TLog.d(LOG,"Cancel prefetch Task Called, " +
                    "Removing task from the Prefetch Queue");
            task.mCb.onCancelled(true);
            return true;
        } else {
            TLog.d(LOG,"No such task in Prefetch Queue");
            // A task that is no longer in the prefetch queue may have been submitted already, so
            // the future-based cancel is tried next.
            return cancelDownloadTask(task,mayInterruptIfRunning);
        }
    }

    /**
     * start data download
     * This is a http HTTP GET function without authentication options
     * @param priority  priority, see above explanation for details.
     * @param url Url string
     * @param version  version string
     * @param params Query parameter string if necessary. This is the format (key1=vlaue1&key2=value2....)
     * @param cb       download manager callback
     * @return DownloadRunnable
     */
    public DownloadRunnable download(Priority priority, String url, String version, String params, DownloadManagerResponse cb) {
        TLog.d(LOG,"download(" + url + ", Version: "+version+")");
        // The GET form has no authenticator, no cookie and no retries, so a 503 goes straight to
        // onError().
        DownloadRunnable task = new DownloadRunnable(this,
                priority,
                url,
                DownloadRequestInfo.RequestType.GET,
                null,
                null,
                null,
                version,
                AppUtils.getLocaleLanguage(),
                DownloadRequestInfo.EncodeFormat.NONE,
                params,
                null,
                0,
                cb,
                false);
        // Null means the task was rejected: the pool is stopped, submit failed, or the same
        // instance is already queued.
        if (queueDownloadTask(task) >= 0) {
            return task;
        } else {
            return null;
        }
    }

    /**
     * start data download.
     * This is a http HTTP POST function with specific content type.
     *
     * @param priority   priority, see above explanation for details.
     * @param url Url string
     * @param postData   Data request, will be sent to server.
     * @param contentType String
     * @param format     encode format of the request
     * @param cb         download manager callback
     * @return DownloadRunnable
     */
    public DownloadRunnable download(Priority priority, String url, String postData, String contentType,DownloadRequestInfo.EncodeFormat format, DownloadManagerResponse cb) {
        TLog.d(LOG,"download(" + url + ",ContentType: "+contentType+")");
        // The POST form sends no version and no query string. Like the GET form, it never retries
        // on 503.
        DownloadRunnable task = new DownloadRunnable(this, priority, url, DownloadRequestInfo.RequestType.POST,
                postData, contentType,null,null , AppUtils.getLocaleLanguage(),format, null, null, 0, cb, false);
        if (queueDownloadTask(task) >= 0 ) {
            return task;
        } else {
            return null;
        }
    }

    /**
     * start data download
     *
     * @param priority       priority, see above explanation for details.
     * @param url            Server addr
     * @param method         http access method
     * @param postData       http post data, which will be sent to server, if the method is POST.
     *                       Otherwise, it will be ignored.
     * @param contentType    the standard http content-type string
     * @param authenticator  authenticator,if necessary. Can be null.
     * @param version        version string
     * @param language       the string of language, default is null
     * @param format         encode format of the request
     * @param params         query parameter string
     * @param cookie         cookie value
     * @param numberOfRetry  retry if server error
     * @param cb             download manager callback
     * @param  isConnectionClosed : Boolean , set this true if server requires closing connection after
     * response or false if not
     * @return DownloadRunnable
     */


    public DownloadRunnable download(Priority priority,
                                     String url,
                                     DownloadRequestInfo.RequestType method,
                                     String postData,
                                     String contentType,
                                     DownloadRequestInfo.IAuthenticator authenticator,
                                     String version,
                                     String language,
                                     DownloadRequestInfo.EncodeFormat format,
                                     String params,
                                     String cookie,
                                     int numberOfRetry,
                                     DownloadManagerResponse cb,
                                     boolean isConnectionClosed) {

        TLog.d(LOG,"download("+url+")");
        // A missing authenticator is only logged, and the request is still queued.
        if (authenticator ==null) {
            TLog.e(LOG, "download(" + url + ")==> authenticator is NULL");
        }
        DownloadRunnable task = new DownloadRunnable(this, priority, url, method, postData, contentType,authenticator, version, language,format, params, cookie,numberOfRetry, cb, isConnectionClosed);
        if (queueDownloadTask(task) >= 0) {
            return task;
        } else {
            TLog.e(LOG,"download("+url+")==> return NULL");
            return null;
        }
    }

    /**
     * Function to get current request queue.
     * @return True if queue is empty
     */
    public synchronized boolean isRequestQueueEmpty() {
        // A stopped manager with no pool reports an empty queue.
        boolean result = true;
        if (mThreadPool != null){
            result = mThreadPool.getQueue().isEmpty();
        }

        return result;
    }

    /**
     * Runnable to execute download request.
     */
    public static class DownloadRunnable implements Runnable, DownloadRequestInfo.DownloadResponseCb {
        /**
         * Task identity is object identity, because equals() and hashCode() are not overridden.
         * Queues and mFuturelist therefore match only the same instance.
         */
        private final DownLoadManager mDm;
        private final Priority mPriority;
        private final String mRequrl;
        private final DownloadRequestInfo.RequestType mRequestType;
        private final String mReqData;
        private final String mContentType;
        private final DownloadRequestInfo.IAuthenticator mAuthenticator;
        private final String mVersion;
        private final String mLanguage;
        private final DownloadRequestInfo.EncodeFormat mEncodingFormat;
        private final String mQuery;
        private final String mCookieValue;
        /**
         * Not final, so it can be swapped through setResponseCb(). run() and the response
         * callbacks call it without a null check, so it must be set.
         */
        private DownloadManagerResponse mCb;
        private final boolean mIsConnectionClose;
        /**
         * Counts down once per 503. For example, a value of 2 allows two retries, and a third 503
         * reaches onError().
         */
        private int mRetryCountOnServerError = 0;
        /**
         * Uses the uptimeMillis() clock, which is also used in addFailedTasksOnTimeout(); the two
         * must not be mixed with wall-clock time.
         */
        private long mLastErrorTime = 0;

        /**
         * Download request runnable constructor.
         *
         * @param engine         download manager
         * @param priority       HIGH, LOW or PREFETCH
         * @param url            request url
         * @param method         REQUEST type ---GET or POST
         * @param content        post request data.
         * @param contentType    the http context type
         * @param authenticator  authenticator object for the request
         * @param version        version string
         * @param language       language string
         * @param format         encode format of the request
         * @param query          optional parameters on request
         * @param cookie         optional parameter on request.
         * @param numberOfRetry  number of times to retry if server responds an error
         * @param cb             response call back
         * @param isConnectionClosed Set true if server requires closing connection after response . otherwise false.
         */
        public DownloadRunnable(final DownLoadManager engine,
                                final Priority priority,
                                final String url,
                                final DownloadRequestInfo.RequestType method,
                                final String content,
                                final String contentType,
                                final DownloadRequestInfo.IAuthenticator authenticator,
                                final String version,
                                final String language,
                                final DownloadRequestInfo.EncodeFormat format,
                                final String query,
                                final String cookie,
                                final int numberOfRetry,
                                DownloadManagerResponse cb,
                                final boolean isConnectionClosed) {
            mDm = engine;
            mPriority = priority;
            mRequrl = url;
            mRequestType = method;
            mReqData = content;
            mContentType = contentType;
            mAuthenticator = authenticator;
            TLog.v(LOG,"DownloadRunnable()==> mAuthenticator: "+mAuthenticator);
            mVersion = version;
            mLanguage = language;
            mEncodingFormat = format;
            mQuery = query;
            mCookieValue = cookie;
            mRetryCountOnServerError = numberOfRetry;
            mCb = cb;
            mIsConnectionClose = isConnectionClosed;
        }

        /**
         * To set the response callback
         * @param cb  the callback interface to give response data for download callback
         */
        public void setResponseCb(DownloadManagerResponse cb) {
            mCb = cb;
        }

        /**
         * queue download task to download manager.
         */

        public int queueDownloadTask() {
            // Returns the same codes as the manager method, so re-queuing this instance goes
            // through the same duplicate checks.
            return mDm.queueDownloadTask(this);
        }

        @Override
        public void onResponseReceived(InputStream data, DownloadResponseInfo info) {
            // Once a response arrives the future is forgotten, so a later cancelDownloadTask()
            // finds nothing and reports false.
            synchronized (mDm) {
                if ( mDm.mFuturelist.get(this) != null ) {
                    mDm.mFuturelist.remove(this);
                }
            }
            TLog.d(LOG,"onResponseReceived("+ mRequrl +")");
            mCb.onResponseReceived(info.getResponseCode(), data, info.getEtag(), info.getMap());
        }

        @Override
        public void onDisconnect(HttpURLConnection connection) {}

        @Override
        public void onConnect(HttpURLConnection connection) {}

        @Override
        public void dataNotChanged(String eTag, Map<String, List<String>> headerFields) {
            TLog.d(LOG,"No Data Change:"+ mRequrl);
            mCb.dataNotChanged(eTag, headerFields);
        }

        @Override
        public void onError(int errorCode, String errorData) {
            // 503: server busy, retry later if retries are left
            if (mRetryCountOnServerError > 0 && errorCode == 503) {
                // Only 503 is retried. Every other code, and a 503 with no retries left, goes to
                // the caller's onError().
                TLog.w(LOG,"On Error Received-retry:"+mRetryCountOnServerError+":503:"+ mRequrl);
                mRetryCountOnServerError--;
                /**
                 * Adding the current time into the task before adding it into the retry queue.
                 * This will be used for waiting for few seconds to expire(30 seconds) before
                 * removing the task from the retry queue
                 **/
                mLastErrorTime = SystemClock.uptimeMillis();
                // The task rejoins the download queue only through addFailedTasksOnTimeout(), once
                // at least 30 s have passed since this error.
                mDm.mDownloadRetryQueue.add(this);
                // One pending retry message is enough, because each pass re-queues every task that
                // has expired by then.
                if (!mDm.mMessageHandler.hasMessages(RETRY_DELAY_EVENT)) {
                    mDm.mMessageHandler.sendEmptyMessageDelayed(RETRY_DELAY_EVENT, RETRY_DELAY_TIME);
                }
            } else {
                TLog.w(LOG,"On Error Received"+errorCode+":"+ mRequrl);
                mCb.onError(errorCode, errorData);
            }
        }

        @Override
        public void run() {
            // A new request object is built on every run, so a retried task sends the same
            // parameters again.
            DownloadRequestInfo request = new DownloadRequestInfo(mRequrl, mRequestType, mReqData, this);
            request.setContentType(mContentType);
            request.setEncodeFormat(mEncodingFormat);
            request.setLanguage(mLanguage);
            request.setVersion(mVersion);
            if (mAuthenticator == null) {
                TLog.e(LOG, "run()==> set mAuthenticator is NULL");
            }
            request.setAuthenticator(mAuthenticator);
            request.setConnectionClose(mIsConnectionClose);
            request.setQueryParameters(mQuery);
            request.setCookieHeaderValue(mCookieValue);

            int errorCode = DownloadHelper.downloader(request);

            // Only 2xx results count as success; other results are reported through the response
            // callbacks.
            if(errorCode >= 200 && errorCode < 300 ) {
                mCb.onSuccess();
            }
            // Reached for every result code, so the prefetch and retry handling below also runs
            // after failures.
            TLog.d(LOG, "Task executed successfully");

            /**
             * This is a cleanup activity required after completion of each task.
             * At the end of one task completion, another task will be added from the prefetch
             * queue
             */
            mDm.addToDownloadQueueFromPrefetchQueue(mCb, errorCode);
        }
    }

    /**
     * cleanup download queue after finishing one task.
     */
    private synchronized void addToDownloadQueueFromPrefetchQueue(DownloadManagerResponse cb, int errorCode) {
        // This only runs when nothing is waiting in the pool. Expired retries are re-queued first,
        // and the returned wait time sets the next retry delay below.
        if (mThreadPool != null && !mThreadPool.isTerminating() && mThreadPool.getQueue().isEmpty()) {

            //Removing the task from the RetyqQueue if it satisfies the waiting time of 30 seconds
            long waitTime = addFailedTasksOnTimeout();

            TLog.d(LOG,"Thread Pool Queue is empty ,Adding task from Prefetch Queue");
            if (!mDownloadPrefetchQueue.isEmpty()) {

                // At most one prefetch task is started for each finished task or prefetch timer
                // event.
                DownloadRunnable task = mDownloadPrefetchQueue.remove();
                if (task != null) {
                    // Submitted directly, bypassing queueDownloadTask(), since the task was
                    // already accepted when it entered the prefetch queue.
                    Future<?> future = mThreadPool.submit(task);
                    mFuturelist.put(task, future);
                    TLog.d(LOG, "Successfully Added task to the Download Queue from Prefetch Queue");
                }
            } else {
                /**
                 * add messages delay only when the tasks are in the retry queue
                 */
               if(mDownloadRetryQueue.size() >0 ) {
                   // Add Retry delay minus the time for which the task has waited in the Queue
                   long delayTime = RETRY_DELAY_TIME - waitTime;
                   // For example, if the oldest remaining retry has waited 12000 ms, the next
                   // check is scheduled 18000 ms from now, just when it reaches 30 s.
                   TLog.d(LOG,"Adding failed tasks after time:"+ delayTime);
                   mMessageHandler.removeMessages(RETRY_DELAY_EVENT);
                   mMessageHandler.sendEmptyMessageDelayed(RETRY_DELAY_EVENT, delayTime);
               } else {
                   TLog.d(LOG, "No task can be added,Prefetch Queue is empty");
                   // With no work left to start, a failed task's callback gets onError(-1, "").
                   // From the prefetch timer cb is null, so nothing is reported.
                   if ((errorCode < 200 || errorCode >= 300) && cb != null) {
                       cb.onError(-1, "");
                   }
               }
            }
        }
    }

    /**
     * Queues the failed tasks (503 server error) again once they have waited at least 30 sec
     * in the retry queue.
     * @return how long the oldest task still left in the retry queue has been waiting, in milliseconds
     */
    private synchronized long addFailedTasksOnTimeout() {

        // Expired tasks are collected first and removed from the retry queue afterwards, so the
        // scan runs over an unchanged queue.
        BlockingQueue<DownloadRunnable> queue= new LinkedBlockingQueue<DownloadRunnable>();
        long timeNow = SystemClock.uptimeMillis();
        long oldestTime =timeNow;
        // Example: at timeNow 100000 the limit is 70000, so an error stamped 65000 is retried and
        // one stamped 80000 keeps waiting.
        long timelimitAgo = timeNow  - RETRY_DELAY_TIME;

        Iterator<DownloadRunnable> iteratorRetry = mDownloadRetryQueue.iterator();
        /**
         * Expiry logic
         * If the error happened at least 30 sec ago, add the task into a new queue and add
         * it to the  download queue
         */
        while (iteratorRetry.hasNext()) {
            DownloadRunnable task= iteratorRetry.next();
            // The boundary is inclusive, so a task that failed exactly 30 s ago is retried now.
            if(task.mLastErrorTime <= timelimitAgo) {
                queue.add(task);
            }
            else {
                // Tracks the earliest error among the tasks left waiting. With none left,
                // oldestTime stays at timeNow and the wait time is 0.
                if (oldestTime > task.mLastErrorTime) {
                    oldestTime = task.mLastErrorTime;
                }
            }
        }

        for( DownloadRunnable task : queue) {
            TLog.d(LOG, "Retrying url:"+ task.mRequrl);
            mDownloadRetryQueue.remove(task);
            // The task keeps its original priority, so a PREFETCH task returns to the prefetch
            // queue rather than to the pool.
            queueDownloadTask(task);
        }
        // Example: with oldestTime 80000 and timeNow 100000 this returns 20000, so the caller
        // waits another 10000 ms.
        long waitTime = timeNow - oldestTime;
        return waitTime;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // The Handler was created with no Looper argument, so these messages run on the thread
        // that constructed the manager, and that thread needs a Looper.
        if (msg.what == PREFETCH_DELAY_EVENT) {
            TLog.d(LOG,"Prefetch Delay Message Received ");
            // With a null callback and code 0, this pass can start a prefetch task or schedule a
            // retry but never reports an error.
            addToDownloadQueueFromPrefetchQueue(null, 0);
            return true;
        }
        if( msg.what == RETRY_DELAY_EVENT ) {
            // This only re-queues expired tasks and does not schedule another retry event. Later
            // retry checks come from onError() or from tasks finishing.
            addFailedTasksOnTimeout();
            // Returning false lets the Handler's own handleMessage() run as well.
            return false;
        }

        return false;
    }

    /**
     * The future submit() returns for a download task, keeping the task for DLTaskQueue.
     */
    static class DownloadFuture<T> extends FutureTask<T> {
        private final DownloadRunnable mTask;

        DownloadFuture(DownloadRunnable task, T value) {
            super(task, value);
            mTask = task;
        }
    }

    static class DLTaskQueue extends LinkedBlockingDeque<Runnable> {
        /**
         * Contains the Download operation Queue to insert Download Task
         */
        private static final long serialVersionUID = 1L;

        //function to get the Download Task from the Download Block Queue
        //Based on the priority update the queue by adding the task to the first of the queue(HIGH)
        // or last of the queue(LOW)
        @Override
        public void put(Runnable r) throws InterruptedException {
            TLog.d(LOG,"Queue put method called");
            // Objects that are not DownloadFuture are logged and dropped, not inserted.
            if (r instanceof DownloadFuture) {
                DownloadRunnable task = ((DownloadFuture<?>)r).mTask;
                // HIGH goes to the head and both LOW and PREFETCH go to the tail, so the newest
                // HIGH task is taken first.
                if (task.mPriority == Priority.HIGH)
                    putFirst(r);
                else
                    putLast(r);
            } else {
                TLog.e(LOG,"Incompatible object added to DLTaskQueue");
            }
        }

        // The pool hands waiting tasks to its queue through offer(), so they are placed as put() does.
        @Override
        public boolean offer(Runnable r) {
            try {
                put(r);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** For force rescan, this download manager has nothing to do. **/
    @Override
    public void forceRescan() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
