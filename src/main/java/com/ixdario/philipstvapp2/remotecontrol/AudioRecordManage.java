package com.ixdario.philipstvapp2.remotecontrol;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.ixdario.philipstvapp2.JeevesApp;
import com.ixdario.philipstvapp2.utils.TLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton that owns one TCP client, a heartbeat timer and one AudioRecord. While recording is
 * true, microphone PCM is streamed to the client.
 */
public class AudioRecordManage {
    static final String TAG = "AudioRecordManage";
    private static AudioRecordManage mAudioRecordManage = null;
    //手机麦克风
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    //采样率
    private static final int SAMPLING_RATE_IN_HZ = 16000;
    //设置通道
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    //音频编码格式
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    //缓冲区大小
    private static final int BUFFER_SIZE = 512;

    TcpClient tcpClient = null;  //socket连接
    AudioRecord mAudioRecord = null;   //录音类
    private final AtomicBoolean recording = new AtomicBoolean(false);  //线程之间共享变量 是否允许录音
    private Thread recordingThread = null;
    Timer heartTimer = null;

    public static AudioRecordManage getInstance() {
        if (mAudioRecordManage == null) {
            mAudioRecordManage = new AudioRecordManage();
        }
        return mAudioRecordManage;
    }

    public void startHeartRate(){
        // Cancels any earlier timer first, so repeated calls never leave two heartbeats running.
        stopHeartRate();
        if(tcpClient != null){
            heartTimer = new Timer();
            // The first "hello" goes out after 1000 ms, then every 1500 ms, on the Timer's own
            // thread. tcpClient is checked again on each tick because stopTcpConnect can null it.
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TcpClient client = tcpClient;
                    if(client != null){
                        TLog.e(TAG,"send hello heartrate");
                        client.sendData("hello".getBytes());
                    }
                }
            },1000,1500);
        }
    }

    public void stopHeartRate(){
        if(heartTimer != null){
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // start builds a new one.
            heartTimer.cancel();
            heartTimer = null;
        }

    }

    //连接Tcp 服务器
    public void startTcpConnect(String ip){
        TLog.d(TAG, "jdoe time startTcpConnect()");
       // Runs on the shared thread pool, so the connect does not queue behind other AsyncTasks on
       // the default serial executor.
       new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ip);
    }

    public void stopTcpConnect(){
        // Audio and heartbeat are stopped before the client is closed and nulled, so neither keeps
        // sending to it.
        stopRecording();
        stopHeartRate();
        if (tcpClient != null) {
            tcpClient.stopClient();
            tcpClient = null;
        }
    }


    /*录音相关的类*/
    //开始录音
    void startRecording() {
        //Create instance of AudioRecord class if not created yet.
        if (mAudioRecord == null) {
            // Setup only happens while no AudioRecord exists, so a second call while recording
            // does nothing. 512 bytes of 16-bit mono is 256 samples, which is 16 ms at 16000 Hz.
            mAudioRecord = new AudioRecord(AUDIO_SOURCE,
                    SAMPLING_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
            TLog.e(TAG, " jdoe time start Record ");
            try {
                mAudioRecord.startRecording();
            } catch (IllegalStateException e) {
                TLog.e(TAG, " jdoe Unable to start recording: " + e.getMessage());
                mAudioRecord.release();
                mAudioRecord = null;
                return;
            }
            //After recording successfully started, run a thread to read audio buffer from it and save
            // it to desired PCM format file.
            recording.set(true);
            // The flag is set before the thread starts, so the reader loop does not exit on its
            // first check.
            recordingThread = new Thread(new RecordingRunnable(), "Recording thread");
            recordingThread.start();
        }
    }

    //停止录音
    public void stopRecording2() {
        TLog.d(TAG, "jdoe time stopRecording()");
        recording.set(false);
        try {
            if (null != mAudioRecord) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (IllegalStateException e) {
            TLog.e(TAG, "Exception when stopping or releasing the AudioRecord: " + e.getMessage());
        }
        recordingThread = null;
    }

    //停止录音
    public void stopRecording() {
        TLog.d(TAG, "jdoe time stopRecording()");
        // Clearing the flag lets the reader loop end at its next check. The AudioRecord is then
        // stopped, released and nulled.
        recording.set(false);
        try {
            if (null != mAudioRecord) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (IllegalStateException e) {
            TLog.e(TAG, "Exception when stopping or releasing the AudioRecord: " + e.getMessage());
        }
        recordingThread = null;
    }

    //连接  线程
    public class ConnectTask extends AsyncTask<String, String, TcpClient> {
        @Override
        protected TcpClient doInBackground(String... message) {  //通过socket进行连接
            //we create a TCPClient object
            tcpClient = new TcpClient(message[0]);
            if(tcpClient.startClient() == false){
                TLog.e(TAG, "error jdoe start tcpserver fail ip=" + message[0]);
                // stopTcpConnect also stops recording and the heartbeat and nulls tcpClient, so a
                // failed connect leaves no client behind.
                stopTcpConnect();
                return null;
            }
            //连接成功后，开启心跳
            startHeartRate();
            return tcpClient;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }


    //录音的线程
    private class RecordingRunnable implements Runnable {
        @Override
        public void run() {
            // Try to output audio to opened output file stream.
            FileOutputStream outputStream = null;
            try {
                String savepath = JeevesApp.getJeevesAppContext().getFilesDir().toString();
                TLog.e(TAG, "jdoe path " + savepath);

                //只是为了保存录音文件
                outputStream = new FileOutputStream(savepath + "/" +
                        System.currentTimeMillis() +  "test.wav", true);

                byte data[] = new byte[BUFFER_SIZE];

                while (recording.get()) {
                    // Returns the number of bytes read, or a negative AudioRecord error code.
                    int read = mAudioRecord.read(data, 0, BUFFER_SIZE);

                    if (read < 0) {
                        TLog.e(TAG, " jdoe Reading of audio buffer failed: " +
                                getBufferReadFailureReason(read));
                        return;
                    }
                    outputStream.write(data, 0, read);

                    if(tcpClient != null){
                        tcpClient.sendData(Arrays.copyOf(data, read));
                    }
                }
            } catch (Exception e) {
                TLog.d(TAG, "jdoe FileOutputStream error = " + e.toString());
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        TLog.e(TAG, "jdoe FileOutputStream close error = " + e.toString());
                    }
                }
            }

        }

        /**
         * Turns AudioRecord's negative read codes into names for the log. Any other value is shown
         * as its raw number.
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


}
