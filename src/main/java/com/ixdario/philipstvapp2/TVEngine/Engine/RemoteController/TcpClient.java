/*
 * Opens a TLS socket to the given host on port 58012 through TCPSSLSocket, sends raw byte messages
 * on it and watches the server's replies. startClient first tears down any earlier connection. It
 * then opens the socket, wraps its output stream, starts a ReadHandle thread on its input stream
 * and sends "hello". The reader turns server text containing certain action_id markers into
 * ALEXA_STATE_LISTENER app messages. stopClient closes the output stream, stops the reader and
 * closes the socket, in that order.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.RemoteController;

import com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils.TCPSSLSocket;
import com.ixdario.philipstvapp2.TVEngine.Utils.MessagePumpEngine;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLSocket;

public class TcpClient {
    public static final int SERVER_PORT = 58012;
    static final String TAG = "TcpClient";
    private String serverIpAddress;

    /**
     * Null when not connected, in which case sendData drops data silently.
     */
    DataOutputStream mOutPutStream = null;
    private SSLSocket mSocket = null;
    ReadHandle readHandle = null;


    public TcpClient(String ip) {
        TLog.d(TAG, " jdoe TcpClient()");
        serverIpAddress = ip;
    }

    /**
     * The output field is cleared before flushing, so sendData on other threads sees null and
     * skips. The two separate try blocks mean a failure while closing the stream still lets the
     * reader and socket close.
     */
    public void stopClient() {
        TLog.d(TAG, " jdoe stopClient()");
        try {
            if (mOutPutStream != null) {
                DataOutputStream out = mOutPutStream;
                mOutPutStream = null;
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            TLog.d(TAG, "close socket error");
        }
        try {
            if (readHandle != null) {
                // Closing the input stream unblocks the reader's pending read so the thread can
                // finish.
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
     * Returns true once the socket is open, the reader is running and "hello" is written; any
     * exception runs stopClient and returns false.
     */
    public Boolean startClient() {
        TLog.d(TAG, " jdoe startClient()");
        try {
            stopClient();

            // The address is not kept, but the constructor still throws IllegalArgumentException
            // for a null host, which ends in false.
            new InetSocketAddress(serverIpAddress, SERVER_PORT);
            mSocket = TCPSSLSocket.createSocket(serverIpAddress, SERVER_PORT);
            mSocket.setKeepAlive(true);
            mOutPutStream =  new DataOutputStream(mSocket.getOutputStream());
            TLog.d(TAG, " jdoe startClient() connect succ");
            readHandle = new ReadHandle(mSocket.getInputStream());
            // Started before the greeting so any reply to it is read.
            readHandle.start();
            sendData("hello".getBytes());

        } catch (Exception e) {
            TLog.e(TAG, e.getMessage() + "");
            TLog.e(TAG, "error jdoe time " + e.getMessage());
            stopClient();
            return false;
        }
        return true;
    }

    /**
     * Writes the bytes with no length prefix or framing; a write failure is logged with the
     * length, and the connection is left as it is.
     */
    public void sendData(byte[] b) {
        if (mOutPutStream != null) {
            try {
                mOutPutStream.write(b);
            } catch (Exception e) {
                TLog.e(TAG, " jdoe sendData fail len=" + b.length);
            }
        }
    }

    static class ReadHandle extends Thread {
        private final InputStream inputStream;
        private Boolean done = false;
        ReadHandle(InputStream ins) {
            inputStream = ins;
        }
        @Override
        public void run() {
            super.run();
            try {
                // Decodes bytes with the platform default charset.
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                     char[] defaultInputStreamData = new char[100];
                     // Reads at most 100 chars at a time, and the markers below are matched within
                     // each chunk on its own.
                     int ret = bufferedReader.read(defaultInputStreamData, 0, 100);
                     if (ret > 0) {
                         String strData = String.copyValueOf(defaultInputStreamData, 0, ret);
                         TLog.d(TAG, " jdoe read from server ret=:"+ret + " strData=" + strData);
                         // Checked in order, and only the first match posts; for example, a chunk
                         // holding "action_id=send_audio_pcm" posts "listening".
                         if(strData.contains("action_id=inform_state alexastate=idle")) {
                             MessagePumpEngine
                                     .sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, "idle");
                         } else if(strData.contains("action_id=send_audio_pcm")){
                             MessagePumpEngine
                                     .sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, "listening");

                         } else if(strData.contains("action_id=stop_streaming")){
                             MessagePumpEngine
                                     .sendAppMessage(MessagePumpEngine.MessageID.ALEXA_STATE_LISTENER, "stoplistening");

                         }
                     }
                     // Ends on end of stream (-1) or once exit has set done; a read of 0 just
                     // loops again.
                     if(done || ret < 0) {
                         break;
                     }
                }
            } catch (Exception e) {
                // An exception caused by exit closing the stream is not logged, since done is
                // already set.
                if(!done) {
                    TLog.d(TAG, " jdoe read from server exception:" + e.getMessage());
                }
            }
        }
        void exit() {
            done = true;
            try {
                inputStream.close();
            } catch(Exception e){
                TLog.d(TAG, " jdoe exit exception:" + e.getMessage());
            }
        }
    };
}
