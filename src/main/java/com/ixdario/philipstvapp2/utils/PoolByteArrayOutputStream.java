/*
 * A ByteArrayOutputStream whose backing array is borrowed from the PoolByteArray obtained from
 * SingletonProxy, so grown or discarded arrays can be reused. The constructor borrows at least 256
 * bytes. Each write grows the array through ensureCapacity before the inherited write runs. close
 * or finalize hands the current array back, and after close buf is null, so the stream must not be
 * written to again.
 */
package com.ixdario.philipstvapp2.utils;

import com.ixdario.philipstvapp2.SingletonProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class will help to reuse the internal buffer when it grows like a ByteArray.
 * Most changes to PoolByteArrayOutputStream over ByteArrayOutputStream are for
 * this purpose.
 */
public class PoolByteArrayOutputStream extends ByteArrayOutputStream {
    private static final int MINIMUM_BUFFER_SIZE = 256;

    public PoolByteArrayOutputStream(int size)
    {
        size = Math.max(size, MINIMUM_BUFFER_SIZE);
        buf = SingletonProxy.getPoolByteArray().getBuffer(size);
    }

    @Override
    public void close() throws IOException
    {
        SingletonProxy.getPoolByteArray().returnBuffer(buf);
        buf = null;

        super.close();
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (buf != null)
        {
            SingletonProxy.getPoolByteArray().returnBuffer(buf);
        }
        super.finalize();
    }

    private void ensureCapacity(int len)
    {
        if(count + len <= buf.length)
        {
            return;
        }

        PoolByteArray poolByteArray = SingletonProxy.getPoolByteArray();
        // Example: with count 200, len 100 and a 256-byte buffer, 300 exceeds 256, so 600 bytes
        // are requested. The old array goes back to the pool only after its 200 used bytes are
        // copied.
        byte[] newBuffer = poolByteArray.getBuffer((count + len) * 2);
        System.arraycopy(buf, 0, newBuffer, 0, count);
        poolByteArray.returnBuffer(buf);

        buf = newBuffer;
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
    {
        ensureCapacity(len);
        super.write(b, off, len);
    }

    @Override
    public synchronized void write(int b)
    {
        ensureCapacity(1);
        super.write(b);
    }
}
