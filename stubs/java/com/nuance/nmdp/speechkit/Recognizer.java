// Stand-in for Nuance SpeechKit's Recognizer (com.nuance.nmdp.speechkit, not served). Its microphone stand-in
// "hears" the words of the system property pta.voice.words: start() begins recording, the words take 60 ms a
// character plus 300 ms of trailing silence (end of speech), then recording ends and the Listener gets the words as
// the one result. With no words set, the microphone hears silence and the Listener gets onError. stopRecording()
// ends recording early. All Listener calls run on the Handler given to SpeechKit.createRecognizer.
package com.nuance.nmdp.speechkit;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Collections;

public final class Recognizer {
    private static final String TAG = "Recognizer";
    /** System property holding the words the microphone stand-in hears. */
    public static final String WORDS_PROPERTY = "pta.voice.words";
    private static final long MS_PER_CHARACTER = 60;
    private static final long END_OF_SPEECH_MS = 300;
    private static final long PROCESSING_MS = 200;

    public interface Listener {
        void onRecordingBegin(Recognizer recognizer);

        void onRecordingDone(Recognizer recognizer);

        void onError(Recognizer recognizer, SpeechError error);

        void onResults(Recognizer recognizer, Recognition results);
    }

    private final Listener mListener;
    private final Handler mHandler;
    private final Runnable mEndOfSpeech = this::stopRecording;
    private String mWords;
    private long mRecordingStart;
    private boolean mRecording;
    private boolean mStarted;

    Recognizer(Listener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        String words = System.getProperty(WORDS_PROPERTY, "").trim();
        mHandler.post(() -> {
            mWords = words;
            mRecording = true;
            mRecordingStart = SystemClock.uptimeMillis();
            mListener.onRecordingBegin(this);
            mHandler.postDelayed(mEndOfSpeech, mWords.length() * MS_PER_CHARACTER + END_OF_SPEECH_MS);
        });
    }

    public void stopRecording() {
        mHandler.post(() -> {
            if (!mRecording) {
                return;
            }
            mRecording = false;
            mHandler.removeCallbacks(mEndOfSpeech);
            mListener.onRecordingDone(this);
            final String heard = mWords;
            mHandler.postDelayed(() -> {
                if (heard.isEmpty()) {
                    Log.i(TAG, "no speech heard (" + WORDS_PROPERTY + " is empty)");
                    mListener.onError(this, new SpeechError("no speech detected"));
                } else {
                    mListener.onResults(this, new Recognition(Collections.singletonList(heard)));
                }
            }, PROCESSING_MS);
        });
    }

    /** Microphone level 0..100: loud while a word character is being "spoken", low in pauses and silence. */
    public float getAudioLevel() {
        if (!mRecording) {
            return 0f;
        }
        int index = (int) ((SystemClock.uptimeMillis() - mRecordingStart) / MS_PER_CHARACTER);
        if (index >= mWords.length() || Character.isWhitespace(mWords.charAt(index))) {
            return 5f;
        }
        return 50f + Character.toLowerCase(mWords.charAt(index)) % 40;
    }
}
