package com.ixdario.philipstvapp2.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class will reuse the byte[] if you "return" it to the pool.
 * It has an upper bound for holding a maximum amount of memory that it will
 * keep in its pool.
 */
public class PoolByteArray {
    /**
     * Starting capacity of the list of pooled buffers, not a byte count.
     */
    private static final int INITIAL_BUFFER_ARRAY_SIZE = 128;

    /**
     * Orders buffers by length only, so buffers of equal length compare as equal. Subtracting
     * lengths cannot overflow because array lengths are never negative.
     */
    private static final Comparator<byte[]> BUF_SIZE_COMPARE = new Comparator<byte[]>() {
        public int compare(byte[] left, byte[] right)
        {
            return left.length - right.length;
        }
    };

    /** The pool of byte[] buffers to be reused, sorted by ascending length **/
    private final List<byte[]> mBufferPool = new ArrayList<byte[]>(INITIAL_BUFFER_ARRAY_SIZE);

    /** The maximum allowed size of the pool **/
    private final int mMaxPoolSize;

    /** The size of the buffers in the pool **/
    private int mPoolSize = 0;

    /**
     * Constructor
     *
     * @param maxPoolSize maximum allowed size of the pool in bytes
     */
    public PoolByteArray(int maxPoolSize)
    {
        mMaxPoolSize = maxPoolSize;
    }

    /**
     * Gets a byte[] buffer of minimum some size. Any previous contents
     * in the buffer array cannot be assumed to be cleared.
     *
     * @param size The minimum size you require
     * @return The byte[] buffer.
     */
    public synchronized byte[] getBuffer(int size)
    {
        // Take the smallest pooled buffer that is large enough
        for(int index = 0; index < mBufferPool.size(); ++index)
        {
            byte[] buffer = mBufferPool.get(index);
            // The pool is sorted by ascending length, so the first match is the smallest buffer
            // that fits. For example, with pooled lengths 128, 512 and 1024, a request for 300
            // takes the 512 buffer.
            if (buffer.length >= size)
            {
                mPoolSize -= buffer.length;
                mBufferPool.remove(index);
                return buffer;
            }
        }

        // Nothing pooled is large enough, so a new array of exactly the requested size is made. It
        // counts toward mPoolSize only once it is returned.
        return new byte[size];
    }

    /**
     * Allows externals to return retrieved buffers back to the pool.
     * The contents will be rewritten when it is reused.
     *
     * @param buffer The buffer to return to the pool.
     */
    public synchronized void returnBuffer(byte[] buffer)
    {
        // A buffer larger than the whole bound is dropped, because adding it would always push the
        // pool over the limit.
        if(buffer == null || buffer.length > mMaxPoolSize)
        {
            return;
        }

        // Keep pool sorted by size
        int index = Collections.binarySearch(mBufferPool, buffer, BUF_SIZE_COMPARE);
        // binarySearch returns -(insertion point) - 1 when no equal length exists, for example -3
        // becomes 2. A buffer whose length is already pooled goes in next to the existing ones.
        if (index < 0)
            index = -index - 1;
        mBufferPool.add(index, buffer);
        mPoolSize += buffer.length;
        trimBufferPool();
    }

    /**
     * Removes buffers from the end of the pool as necessary to bring it in line
     * with out size bounds
     */
    private synchronized void trimBufferPool()
    {
        // Trim the ones at the end first, which are the largest ones
        if (mPoolSize > mMaxPoolSize) {
            while (mPoolSize > mMaxPoolSize)
            {
                // The largest buffers sit at the end. The loop stops once the pool is empty,
                // because mPoolSize then drops to 0.
                byte[] b = mBufferPool.remove(mBufferPool.size()-1);
                mPoolSize -= b.length;
            }
        }
    }
}
