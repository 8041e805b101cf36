/*
 * Gives Volley's ImageLoader an in-memory bitmap cache keyed by URL and bounded by total bitmap
 * bytes rather than entry count. Bitmaps leaving the cache by eviction, removal or replacement are
 * recycled, and getBitmap drops entries whose bitmap has already been recycled. Reads and writes
 * lock on the LruCache.
 */
package com.ixdario.philipstvapp2.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class ImageLruCache implements ImageLoader.ImageCache
{
    private LruCache<String, Bitmap> mBitmapCache = null;

    private static final String LOG = "ImageLruCache";

    public ImageLruCache(int cacheSize)
    {

        if (cacheSize <= 0)
        {
            // A non-positive size falls back to a quarter of the maximum heap in bytes; with a 256
            // MB heap the cache holds up to 64 MB of bitmaps.
            cacheSize = ((int) Runtime.getRuntime().maxMemory()) / 4;
        }

        TLog.i(LOG , " cache size: " + cacheSize );

        mBitmapCache = new LruCache<String, Bitmap>(
                cacheSize)
        {
            @Override
            protected int sizeOf(final String key, final Bitmap value)
            {
                // Measured in bytes, matching the byte-based capacity.
                int bitmapSize = getBitmapSize(value);
                TLog.i(LOG, "bitmap size : " + bitmapSize);
                return bitmapSize;
            }

            @Override
            protected void entryRemoved(final boolean evicted,
                    final String key, final Bitmap oldValue,
                    final Bitmap newValue)
            {

                TLog.i(LOG, "entry removed: " + key);

                // Runs for every entry that leaves the cache, including clearCache and explicit
                // removes, so each removed bitmap is recycled.
                if (oldValue != null && !oldValue.isRecycled())
                {
                    oldValue.recycle();
                }

            }

        };
    }

    @SuppressLint("NewApi")
    private static int getBitmapSize(Bitmap bitmap)
    {
        // Picks the best size the platform offers: the allocation size from API 19, the pixel byte
        // count from API 12, and otherwise row bytes times height.
        if (Build.VERSION.SDK_INT >= 19 )
        {
            return bitmap.getAllocationByteCount();
        }
        else if (Build.VERSION.SDK_INT >= 12 )
        {
            return bitmap.getByteCount();
        }
        else
        {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }


    @Override
    public Bitmap getBitmap(final String url)
    {
        Bitmap bitmap = null;

        if (url != null)
        {
            synchronized (mBitmapCache)
            {
                bitmap = mBitmapCache.get(url);

                // An entry recycled outside the cache is removed and reported as a miss, so Volley
                // loads it again.
                if (bitmap != null && bitmap.isRecycled())
                {
                    mBitmapCache.remove(url);
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    @Override
    public void putBitmap(final String url, final Bitmap bitmap)
    {

        if (url != null && bitmap != null)
        {
            TLog.i(LOG, "putBitmap: " + url);


            synchronized (mBitmapCache)
            {
                if (mBitmapCache.get(url) != null) {

                    TLog.i(LOG, "already in cache " + url);

                    // Removing first sends the old bitmap through entryRemoved, which recycles it.
                    // The check below then finds it recycled and skips it.
                    Bitmap oldBitmap = mBitmapCache.remove(url);

                    if (oldBitmap != null && !oldBitmap.isRecycled()) {
                        oldBitmap.recycle();
                    }
                }

                mBitmapCache.put(url, bitmap);
            }
        }
        else
        {
            TLog.w(LOG, "Warning!! key : " + url + " bitmap: " + bitmap);
        }

    }

    public void clearCache()
    {
        // Each evicted bitmap is recycled through entryRemoved.
        mBitmapCache.evictAll();
    }

}
