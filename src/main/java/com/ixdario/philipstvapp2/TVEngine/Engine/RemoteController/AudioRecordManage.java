/*
 * Captures 16 kHz mono 16-bit PCM from the microphone, streams it to a TV over a TcpClient, and
 * appends each chunk to a file in the app's files directory. startTcpConnect runs ConnectTask on a
 * pool thread. That task opens the client and, on success, starts a timer that sends "hello" as a
 * heartbeat; on failure it tears everything down through stopTcpConnect. startRecording opens the
 * AudioRecord and starts a reader thread that loops while the recording flag is set. The tcpClient
 * and mAudioRecord fields are shared by the caller, the connect thread, the timer thread and the
 * reader thread.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.RemoteController;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.ixdario.philipstvapp2.PTAApp;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecordManage {
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made.
     */
    private static AudioRecordManage mAudioRecordManage = null;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    private static final int SAMPLING_RATE_IN_HZ = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Used both as the AudioRecord buffer size and as the read chunk size. 512 bytes of 16-bit
     * mono audio is 256 samples, which is 16 ms at 16000 Hz.
     */
    private static final int BUFFER_SIZE = 512;
    static final String TAG = "AudioRecordManage";
    /**
     * Assigned on the connect thread and read by the timer and reader threads; null whenever there
     * is no connection.
     */
    TcpClient tcpClient = null;
    AudioRecord mAudioRecord = null;
    /**
     * Atomic so the reader thread sees stopRecording clear it and leaves its loop at the next
     * check.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    private Thread recordingThread = null;
    Timer heartTimer = null;

    public static AudioRecordManage getInstance(){
        if(mAudioRecordManage == null){
            mAudioRecordManage = new AudioRecordManage();
        }
        return mAudioRecordManage;
    }

    public AudioRecordManage(){
    }
    /**
     * Cancels any earlier timer first, so at most one heartbeat runs, and schedules nothing when
     * no client exists. The first "hello" goes out after 1000 ms, then every 1500 ms on the
     * timer's own thread.
     */
    public void startHeartRate() {
        stopHeartRate();
        if (tcpClient != null) {
            heartTimer = new Timer();
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Read once into a local, so a stopTcpConnect that nulls the field between the
                    // check and the send cannot cause a NullPointerException.
                    TcpClient client = tcpClient;
                    if (client != null) {
                        TLog.e(TAG, "send hello heartrate");
                        client.sendData("hello".getBytes());
                    }
                }
            }, 1000, 1500);
        }
    }

    public void stopHeartRate(){
        if(heartTimer != null){
            heartTimer.cancel();;
            heartTimer = null;;
        }
    }
    /**
     * Returns at once; the address reaches doInBackground as message[0].
     */
    public void startTcpConnect(String ip){
        TLog.d(TAG, "jdoe time startTcpConnect()");

        // Thread pool executor so the connect task can run in parallel with other AsyncTasks
        new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ip);
    }

    public void stopTcpConnect(){
        // Recording stops first so the reader thread no longer sends, then the heartbeat stops,
        // then the client is closed and dropped.
        stopRecording();
        stopHeartRate();
        if(tcpClient != null){
            tcpClient.stopClient();
            tcpClient = null;
        }
    }
    public void startRecording(){
        // A non-null mAudioRecord means a session is already running, so the call does nothing.
        if (mAudioRecord == null) {
            mAudioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLING_RATE_IN_HZ,
                    CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
            TLog.e(TAG, " jdoe time start Record ");
            try {
                mAudioRecord.startRecording();
            } catch (IllegalStateException e) {
                TLog.e(TAG, " jdoe Unable to start recording: " + e.getMessage());
                mAudioRecord.release();
                mAudioRecord = null;
                return;
            }
            // Set before the thread starts so its loop runs on the first check.
            recording.set(true);
            recordingThread = new Thread(new RecordingRunnable(), "Recording thread");
            recordingThread.start();
        }
    }

    public void stopRecording2() {
        TLog.d(TAG, "jdoe time stopRecording()");
        recording.set(false);

        try {
            if (mAudioRecord != null) {
                // stops recording
                mAudioRecord.stop();

                // release audio record handle
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (IllegalStateException ex) {
            TLog.e(TAG, "Exception when stopping or releasing the AudioRecord: " + ex.getMessage());
        }

        recordingThread = null;
    }

    public void stopRecording() {
        TLog.d(TAG, "jdoe time stopRecording()");
        // Clearing the flag first lets the reader loop end. The method then stops and releases the
        // handle, and returns without waiting for the reader thread.
        recording.set(false);
        try {
            if (mAudioRecord != null) {
                // stops recording
                mAudioRecord.stop();

                // release audio record handle
                mAudioRecord.release();
                mAudioRecord = null;
            }

        } catch (IllegalStateException ex) {
            TLog.e(TAG, "Exception when stopping or releasing the AudioRecord: " + ex.getMessage());
        }

        recordingThread = null;
    }

    // Dumps the captured PCM to a local file and streams it to the TV
    private class RecordingRunnable implements Runnable{
        /**
         * Reads chunks until the flag clears or a read fails, writing each chunk to the file and,
         * when connected, to the client.
         */
        @Override
        public void run() {
            FileOutputStream f = null;
            try{
                long time = System.currentTimeMillis();
                String dumpFile = PTAApp.context.getFilesDir().toString();
                TLog.e(TAG, "jdoe path " + dumpFile);
                // Opened in append mode under a name built from the millisecond timestamp; only
                // raw PCM is written, with no header.
                f = new FileOutputStream(dumpFile + "/" + time + "test.wav", true);
                byte[] buffer = new byte[BUFFER_SIZE];
                while (recording.get()) {
                    // Blocks for up to BUFFER_SIZE bytes; a negative result is an AudioRecord
                    // error code.
                    int result = mAudioRecord.read(buffer, 0, BUFFER_SIZE);

                    if (result < 0) {
                        TLog.e(TAG, " jdoe Reading of audio buffer failed: " + getBufferReadFailureReason(result));
                        break;
                    }
                    f.write(buffer, 0, result);
                    if(tcpClient != null) {
                        // Copies exactly result bytes because sendData writes the whole array it
                        // is given.
                        tcpClient.sendData(Arrays.copyOf(buffer, result));
                    }
                }

            } catch (Exception e) {
                TLog.d(TAG, "jdoe FileOutputStream error = " + e.toString());
            } finally {
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException e) {
                        TLog.e(TAG, "jdoe FileOutputStream close error = " + e.toString());
                    }
                }
            }
        }
        /**
         * Maps a negative read result to the name of its AudioRecord constant; any other value is
         * shown as the number itself.
         */
        private String getBufferReadFailureReason(int errorCode) {
            switch (errorCode) {
                case AudioRecord.ERROR_INVALID_OPERATION:
                    return "ERROR_INVALID_OPERATION";
                case AudioRecord.ERROR_BAD_VALUE:
                    return "ERROR_BAD_VALUE";
                case AudioRecord.ERROR_DEAD_OBJECT:
                    return "ERROR_DEAD_OBJECT";
                case AudioRecord.ERROR:
                    return "ERROR";
                default:
                    return "Unknown (" + errorCode + ")";
            }
        }
    }

    public class ConnectTask extends AsyncTask<String, String, TcpClient> {
        @Override
        protected TcpClient doInBackground(String... message) {
            // The client is stored in the field before it connects; until then its sendData finds
            // a null stream and drops data.
            tcpClient = new TcpClient(message[0]);
            if(tcpClient.startClient()){
                startHeartRate();
            } else {
                TLog.e(TAG, "error jdoe start tcpserver fail ip=" + message[0]);
                // On failure, stopTcpConnect stops recording and the heartbeat and clears
                // tcpClient, and the task returns null.
                stopTcpConnect();
                return null;
            }
            return tcpClient;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
