/*
 * Background service that builds three Volley request queues, each with an image loader: a
 * disk-cached default queue, a TV queue over an HTTPS stack with its own socket factory and
 * hostname verifier that shares the same disk cache, and a queue with no disk cache. All three
 * loaders share one in-memory bitmap cache. start must run before the getters or addToRequestQueue
 * return live objects. stop tears everything down, empties the bitmap cache and reports to the
 * engine.
 */
package com.ixdario.philipstvapp2.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.ixdario.philipstvapp2.utils.ImageLruCache;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;
import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.UrlConnectionFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Assert;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.IAppService;

public class CachedDownloadManager implements IAppService {
    private final static String LOG = CachedDownloadManager.class.getSimpleName();

    private static final String DEFAULT_CACHE_DIR = "download_cache";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit handed to DiskBasedCache.
     */
    private static final int DISK_USAGE_SIZE = 10 * 1024 * 1024; // 10 MB;
    /**
     * Passed as the thread pool size of the TV queue, so at most four TV requests are dispatched
     * at once.
     */
    private final static int MAX_TV_CONNECTIONS = 4;
    private final AppEngine mEngine;
    private final Context mContext;

    private RequestQueue mRequestQueue;
    private RequestQueue mTvRequestQueue;
    private RequestQueue mNoCacheRequestQueue;
    private ImageLoader mImageLoader;
    private ImageLoader mTvImageLoader;
    private ImageLoader mNoCacheImageLoader;
    /**
     * Final and created with the object, so it survives stop and start cycles; stop only empties
     * it.
     */
    private final ImageLruCache mImageLruCache = new ImageLruCache(0);

    CachedDownloadManager(AppEngine engine, Context context) {
        mEngine = engine;
        mContext = context;
    }

    @Override
    public AppServiceType getServiceType() {
        return AppServiceType.CACHED_DOWNLOAD_MANAGER;
    }

    @Override
    public boolean isRunning() {
        // Only the default queue is checked, since start and stop create and clear all three
        // queues together.
        return mRequestQueue != null;
    }

    @Override
    public void start() {
        // Keeps start idempotent for the queues; a second call reuses the existing ones but still
        // notifies the engine again.
        if (mRequestQueue == null) {
            File cacheDir = new File(mContext.getCacheDir(), DEFAULT_CACHE_DIR);

            HurlStack stack = new HurlStack();
            // TV requests use an SSL socket factory and hostname verifier from
            // UrlConnectionFactory instead of the platform defaults.
            // Volley's HurlStack takes no hostname verifier, so it is set on each connection.
            final HostnameVerifier tvHostnameVerifier = UrlConnectionFactory.getHostnameVerifier("restfultv.example");
            HurlStack tvStack = new HurlStack(null, UrlConnectionFactory.getSslSocketFactory("xtv_ca.crt")) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(tvHostnameVerifier);
                    }
                    return connection;
                }
            };

            BasicNetwork network = new BasicNetwork(stack);
            BasicNetwork tvnetwork = new BasicNetwork(tvStack);

            // One DiskBasedCache instance backs both the default and the TV queue, so an entry
            // cached by one can be served to the other.
            DiskBasedCache cache = new DiskBasedCache(cacheDir, DISK_USAGE_SIZE);
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();

            mTvRequestQueue = new RequestQueue(cache, tvnetwork,MAX_TV_CONNECTIONS);
            mTvRequestQueue.start();

            // Reuses the default network and its HTTP stack but with NoCache, so responses on this
            // queue are never stored on disk.
            mNoCacheRequestQueue = new RequestQueue(new NoCache(), network);
            mNoCacheRequestQueue.start();
        }

        // Loaders are checked separately and built after the queues so each binds to a live queue;
        // stop nulls both, so a restart rebuilds them.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, mImageLruCache);
            mTvImageLoader = new ImageLoader(mTvRequestQueue, mImageLruCache);
            mNoCacheImageLoader = new ImageLoader(mNoCacheRequestQueue, mImageLruCache);
        }

        mEngine.onServiceStarted(this);
    }

    @Override
    public void stop() {

        TLog.i(LOG, "Cleaning up, so delete all references to this object");
        // Callers that still hold a loader or queue from a getter keep a reference to one that has
        // been stopped.
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        if (mTvImageLoader != null) {
            mTvImageLoader = null;
        }
        if (mNoCacheImageLoader != null) {
            mNoCacheImageLoader = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        if (mTvRequestQueue != null) {
            mTvRequestQueue.stop();
            mTvRequestQueue = null;
        }
        if (mNoCacheRequestQueue != null) {
            mNoCacheRequestQueue.stop();
            mNoCacheRequestQueue = null;
        }
        // Cleanup bitmap cache
        clearBitmapCache();
        mEngine.onServiceStopped(this);
    }

    @Override
    public void pause() {
        // No action required..
    }

    @Override
    public void resume() {
        // No action required..
    }

    @Override
    public void forceRescan() {
        // No action required..
    }

    @Override
    public boolean isWifiDependent() {
        return false;
    }

    public RequestQueue getCachedRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getCachedImageLoader() {
        return mImageLoader;
    }

    public ImageLoader getCachedTvImageLoader() {
        return mTvImageLoader;
    }

    /**
     * Like the other getters, returns null before start and after stop.
     */
    public RequestQueue getNoCacheRequestQueue() { return mNoCacheRequestQueue; }

    public ImageLoader getNoCacheImageLoader() { return mNoCacheImageLoader; }

    public ImageLruCache getImageLruCache() {
        return mImageLruCache;
    }

    public Bitmap getBitmap(String key)  {
        return mImageLruCache.getBitmap(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mImageLruCache.putBitmap(key,bitmap);
    }

    private void clearBitmapCache() {
        mImageLruCache.clearCache();
    }

    public <T> void addToRequestQueue(final Request<T> request, String tag) {

        // Make sure a cache tag is used
        Assert.assertFalse(LOG, TextUtils.isEmpty(tag));

        TLog.d("Adding request to queue: %s", request.getUrl());

        request.setTag(tag);
        // Only the cached default queue receives these requests; start must have run, since
        // mRequestQueue is null before it and after stop.
        mRequestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // Cancels by tag on the default queue only and does nothing while the service is stopped.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
