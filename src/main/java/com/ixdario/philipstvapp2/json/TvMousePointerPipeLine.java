/*
 * Streams pointer moves and left-button clicks to the TV as HTTP/1.1 POSTs of JSON, written over
 * one kept-alive socket. The constructor starts a writer thread with its own Looper and blocks
 * until that thread's Handler exists. sendMouseEvent and sendClick build their JSON on the
 * caller's thread and post a send to that Handler, so writes go out one at a time in the order
 * posted. A separate ReadThread drains the socket's replies and lowers a pending count that
 * sendData raises. shutdown quits the Looper, after which the writer thread closes the socket and
 * stops the reader.
 */
package com.ixdario.philipstvapp2.json;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppConst;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class TvMousePointerPipeLine implements DeviceFunctions.TvMouseEvent, Runnable, Handler.Callback {

    private final static String LOG = TvMousePointerPipeLine.class.getSimpleName();
    private final AppDevice mDevice;
    private Socket mSocket;
    private ReadThread mReadThread;
    private BufferedWriter mBufferedWriter;
    /**
     * Count of requests written but not yet answered, judged by the status lines ReadThread sees.
     * It is only logged, and closeSocket resets it to 0.
     */
    private int mPendingRequest;
    private Handler mHandler;
    /**
     * Released once by run after mHandler is assigned, so the constructor can wait for it.
     */
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);

    public TvMousePointerPipeLine(AppDevice device) {
        mPendingRequest = 0;
        mDevice = device;
        // mHandler is assigned on this new thread, not in the constructor, which waits until it is
        // set so that events sent right after construction find it.
        Thread thread = new Thread(this, LOG + "-WriteThread");
        thread.start();
        try {
            // If the wait is interrupted, the constructor returns anyway and mHandler may still be
            // null at that point.
            mHandlerReady.await();
        } catch (InterruptedException e) {
            TLog.w(LOG, "InterruptedException:" + e.getMessage());
        }
    }

    @Override
    public void run() {
        try {

            // Looper.prepare must come before the Handler is created, because the Handler binds to
            // this thread's Looper.
            Looper.prepare();
            mHandler = new Handler(this);
            // Counted down before the socket is opened, so the constructor returns while the
            // connection may still be in progress. Sends posted meanwhile wait in the queue until
            // openSocket returns and loop starts.
            mHandlerReady.countDown();
            /** open one socket on the device port, which is also used for reading the responses after writing */
            openSocket();
            // Blocks here running posted sends until shutdown quits the Looper; only then is the
            // socket closed, on this same thread.
            Looper.loop();
            closeSocket();

        } catch (Exception e) {
            TLog.w(LOG, "" + e.getMessage());
        }
    }

    /**
     * Single pipe line, to maintain the sequence of the pointer
     * while sending. Opens one socket with the same port for reading and writing
     */
    private void openSocket() {
        try {
            // On any failure below, mBufferedWriter stays null, which sendData treats as no
            // connection and tries to open again on the next send.
            mSocket = new Socket(mDevice.getDeviceIPAddress(), Integer.parseInt(mDevice.getDevicePort()));
            mSocket.setKeepAlive(true);
            try {
                mBufferedWriter = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), AppConst.UTF_8));

                // The reader consumes this same socket's input stream, so the TV's replies are
                // drained while writes continue.
                mReadThread = new ReadThread(mSocket.getInputStream());
                mReadThread.start();

            } catch (UnsupportedEncodingException e) {
                TLog.w(LOG, "UnsupportedEncodingException:" + e.getMessage());
            }
        } catch (UnknownHostException ex) {
            TLog.w(LOG, "UnknownHostException:" + ex.getMessage());
        } catch (SocketException ex) {
            TLog.w(LOG, "SocketException:" + ex.getMessage());
        } catch (IOException ex) {
            TLog.w(LOG, "IOException:" + ex.getMessage());
        }
        TLog.i(LOG, "socket initialized");
    }

    /**
     * close socket session
     */
    private void closeSocket() {
        TLog.i(LOG, "socket closing");
        if (mReadThread != null) {
            // Interrupting does not unblock a socket readLine; closing the socket below makes the
            // blocked read fail with an IOException, which ends ReadThread.
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mBufferedWriter != null) {
            try {
                mBufferedWriter.close();
            } catch (IOException ex) {
                TLog.w(LOG, "IOException while closing write buffer:" + ex.getMessage());
            }
            mBufferedWriter = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ex) {
                TLog.w(LOG, "IOException: while closing socket:" + ex.getMessage());
            }
            mSocket = null;
        }
        TLog.i(LOG, "closeSocket:Pending request:" + mPendingRequest);
        // Replies to requests written on the old socket can no longer arrive, so the count
        // restarts from zero.
        mPendingRequest = 0;
    }

    /**
     * Send data using the current socket session to write pointer strings
     */
    private void sendData(JSONObject json) {

        // A missing writer means the earlier open failed; one more open is tried, and if it fails
        // too this event is dropped.
        if (mBufferedWriter == null) {
            openSocket();
            if (mBufferedWriter == null) {
                TLog.w(LOG, "sendData: socket not available");
                return;
            }
        }

        String jsonRequest = json.toString();
        // Content-Length counts this trailing CRLF too: {"move":{"x":5}} is 16 characters, plus
        // "\r\n" gives Content-Length: 18.
        jsonRequest = jsonRequest + "\r\n";
        // Connection: Keep-Alive keeps the socket open for the next pointer request, which the
        // single-socket design relies on.
        String mPointerRequest = "POST /" + mDevice.getDbDevice().getJsonVersion() + "/input/pointer HTTP/1.1\r\n"
                + "Host: " + mDevice.getDeviceIPAddress() + "\r\n"
                + "Content-Length: " + jsonRequest.length() + "\r\n"
                + "Content-Type: application/json\r\n"
                + "Connection: Keep-Alive\r\n\r\n" + jsonRequest;

        try {
            mBufferedWriter.write(mPointerRequest);
            mBufferedWriter.flush();
            // Raised only after a flush that did not throw.
            mPendingRequest++;
            TLog.d(LOG, "Data flushed to " + mDevice.getDeviceIPAddress() + " " + jsonRequest);
        } catch (IOException e) {
            // On a write failure the socket is rebuilt and the same request is written once more.
            // If that also fails, the event is only logged and lost.
            TLog.w(LOG, "IOException while writing:" + e.getMessage());
            closeSocket();
            openSocket();
            if (mBufferedWriter != null) {
                try {
                    mBufferedWriter.write(mPointerRequest);
                    mBufferedWriter.flush();
                    TLog.d(LOG, "Second try Data flushed to " + mDevice.getDeviceIPAddress() + " " + jsonRequest);
                } catch (IOException e1) {
                    TLog.w(LOG, "IOException second time:" + e1.getMessage());
                }
            }
        }

        TLog.i(LOG, "sendData:Pending request:" + mPendingRequest);
    }

    /**
     * Reads the socket line by line on its own thread until the stream ends or fails, then closes
     * the reader.
     */
    private class ReadThread extends Thread implements Runnable {

        private final BufferedReader mStream;

        public ReadThread(InputStream stream) {
            mStream = new BufferedReader(new InputStreamReader(stream, AppConst.UTF_8));
        }

        @Override
        public void run() {
            this.setName(LOG + "-ReadThread");
            if (mStream != null) {

                try {
                    TLog.i(getName(), "Started Reading");
                    String line;
                    while ((line = mStream.readLine()) != null) {
                        // Each reply's status line contains "HTTP/1.1 ", so one match counts as
                        // one answered request; header and body lines are only logged.
                        if (line.contains("HTTP/1.1 ")) {
                            mPendingRequest--;
                            TLog.i(LOG, "recvData:Pending request:" + mPendingRequest);
                        }
                        TLog.v(getName(), "Read:" + line);
                    }
                    TLog.i(getName(), "Ended Reading");
                } catch (IOException ex) {
                    TLog.w(getName(), "IOException:" + ex.getMessage());
                } finally {
                    try {
                        mStream.close();
                    } catch (IOException ex) {
                        TLog.w(LOG, "IOException while closing:" + ex.getMessage());
                    }
                }
            }
            TLog.i(getName(), "Thread exiting");
        }
    }

    @Override
    public void sendMouseEvent(final int xDistance, final int yDistance) {
        //JSON request to send pointer values to the TV
        final JSONObject json = new JSONObject();
        final JSONObject move = new JSONObject();
        TLog.i(LOG, "xDistance=" + xDistance + "yDistance=" + yDistance);
        try {
            // An axis with zero distance is left out, so (5, 0) gives {"move":{"x":5}} and (0, 0)
            // gives {"move":{}}.
            if (xDistance != 0) {
                move.put("x", xDistance);
            }
            if (yDistance != 0) {
                move.put("y", yDistance);
            }
            json.put("move", move);

            // The JSON is built here but written on the writer thread, which keeps all socket
            // writes on one thread in posted order.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendData(json);
                }
            });

        } catch (JSONException ex) {
            TLog.w(LOG, "JSONException:" + ex.getMessage());
        }
    }

    @Override
    public void shutdown() {
        if (mHandler != null) {
            // quit drops sends still queued; Looper.loop in run then returns, and closeSocket runs
            // on the writer thread.
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public void sendClick(boolean pressed) {
        final JSONObject json = new JSONObject();
        final JSONObject buttons = new JSONObject();
        String requestVal = "up";
        TLog.i(LOG, "Sending button " + pressed);
        // A press maps to "down" and a release to "up", both for the left button.
        if (pressed) {
            requestVal = "down";
        }
        try {
            buttons.put("left", requestVal);
            json.put("buttons", buttons);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendData(json);
                }
            });

        } catch (JSONException ex) {
            TLog.w(LOG, "sendClick JSONException:" + ex.getMessage());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only posted Runnables are used, and they bypass this callback; returning false leaves
        // any plain Message to the Handler's own handling.
        return false;
    }
}
