/*
 * Keeps one SSL connection to the TV on a fixed port and turns text pushed by the TV into voice
 * state messages. startClient tears down any previous connection, opens the socket through
 * TCPSSLSocket, starts a ReadHandle thread on its input stream and sends "hello". sendData writes
 * raw bytes on the same stream. The reader maps substrings of each chunk to ALEXA_STATE_LISTENER
 * messages carrying "idle", "listening" or "stoplistening".
 */
package com.ixdario.philipstvapp2.remotecontrol;

import com.ixdario.philipstvapp2.utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.utils.TCPSSLSocket;
import com.ixdario.philipstvapp2.utils.TLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLSocket;

/**
 * TcpClient is used to send/receive message to TV
 */
public class TcpClient {
    public static final int SERVER_PORT = 58012;
    static final String TAG = "TcpClient";
    DataOutputStream mOutPutStream = null;
    ReadHandle readHandle = null;
    private SSLSocket mSocket = null;
    /**
     * Set once by the constructor and reused by each startClient call.
     */
    private String serverIpAddress = "";  // tv ip address

    /**
     * Constructor
     */
    public TcpClient(String ipaddress) {
        TLog.d(TAG, " yehf TcpClient()");
        serverIpAddress = ipaddress;
    }

    /**
     * stopClient
     */
    public void stopClient() {
        TLog.d(TAG, " yehf stopClient()");
        // Shutdown order is the output stream, then the reader, then the socket. An exception
        // while closing the output stream is logged and the remaining steps still run.
        try {
            if (mOutPutStream != null) {
                try {
                    mOutPutStream.flush();
                    mOutPutStream.close();
                } catch (Exception e) {
                    TLog.d(TAG, "close output stream error");
                }
                mOutPutStream = null;
            }
            if (readHandle != null) {
                // Setting done before the socket closes lets the reader treat the resulting read
                // failure as a normal shutdown and skip logging it.
                readHandle.exit();
                readHandle = null;
            }

            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            TLog.d(TAG, "close socket error");
        }

    }

    /**
     * Start client
     */
    public Boolean startClient() {
        TLog.d(TAG, " yehf startClient()");
        try {
            // Calling stopClient first means that a second startClient replaces the old socket and
            // reader thread.
            stopClient();
            InetSocketAddress endPoint = new InetSocketAddress(serverIpAddress, SERVER_PORT);
            mSocket = TCPSSLSocket.createSocket(serverIpAddress, SERVER_PORT);
            mSocket.setKeepAlive(true);
            mOutPutStream = new DataOutputStream(mSocket.getOutputStream());
            TLog.d(TAG, " yehf startClient() connect succ");
            readHandle = new ReadHandle(mSocket.getInputStream());
            readHandle.start();

            byte[] data = "hello".getBytes();
            // sendData only logs a failed write, so true is returned once the socket and reader
            // are set up, even if this hello write fails.
            sendData(data);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "" + e.getMessage());
            TLog.e(TAG, "error yehf time " + e.getMessage());
            // Any failure while connecting clears whatever was partly opened and returns false.
            stopClient();
        }

        return false;
    }

    public void sendData(byte[] data) {
        // Before startClient, or after stopClient, the stream is null and the data is silently
        // dropped.
        if (mOutPutStream != null) {
            try {
                mOutPutStream.write(data);
            } catch (Exception e) {
                TLog.e(TAG, " yehf sendData fail len=" + data.length);
            }
        }
    }

    /**
     * Static, so the thread holds only the input stream and no reference to the client.
     */
    static class ReadHandle extends Thread {
        private Boolean done = false;
        private final InputStream inputStream;

        ReadHandle(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public void run() {
            super.run();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                char[] data = new char[100];
                int ret;
                while (true) {
                    // Reads at most 100 chars per call and matches each chunk on its own; read
                    // blocks until data arrives, the stream ends or it is closed.
                    ret = in.read(data, 0, data.length);
                    // end of stream: the server closed the connection
                    if (ret < 0)
                        break;
                    if (ret > 0) {
                        String strData = String.copyValueOf(data, 0, ret);
                        TLog.d(TAG, " yehf read from server ret=:" + ret + " strData=" + strData);
                        // The checks run in this order and the first match wins; text matching
                        // none of the markers is only logged.
                        if (strData.contains("action_id=inform_state alexastate=idle")) {
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, "idle");
                        } else if (strData.contains("action_id=send_audio_pcm")) {
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, "listening");
                        } else if (strData.contains("action_id=stop_streaming")) {
                            MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, "stoplistening");
                        }
                    }

                    // done is checked only after a read returns, so a blocked read is ended by
                    // exit closing the stream.
                    if (done)
                        break;
                }
            } catch (Exception e) {
                // An exception after exit is the expected result of closing the stream and is not
                // logged.
                if (!done) {
                    TLog.d(TAG, " yehf read from server exception:" + e.getMessage());
                }
            }
        }

        void exit() {
            done = true;
            try {
                inputStream.close();
            } catch (Exception e) {
                TLog.d(TAG, " yehf exit exception:" + e.getMessage());
            }
        }
    }
}
