// Stand-in for Nuance SpeechKit's SpeechKit (com.nuance.nmdp.speechkit, a cloud speech service that no registry
// serves): no service is reached. Its recognizers listen to a microphone stand-in that "hears" the words of the
// system property pta.voice.words (see Recognizer).
package com.nuance.nmdp.speechkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class SpeechKit {
    private static final String TAG = "SpeechKit";

    private final String mHost;

    private SpeechKit(String host) {
        mHost = host;
    }

    public static SpeechKit initialize(Context context, String appId, String host, int port, boolean ssl,
                                       byte[] appKey) {
        Log.i(TAG, "initialize: app " + appId + " at " + host + ":" + port + (ssl ? " (ssl)" : ""));
        return new SpeechKit(host);
    }

    public Prompt defineAudioPrompt(int resourceId) {
        return new Prompt(resourceId);
    }

    public void setDefaultRecognizerPrompts(Prompt recordingStart, Prompt recordingStop, Prompt result,
                                            Prompt error) {
        Log.i(TAG, "prompts: " + recordingStart + " (the stand-in plays none)");
    }

    public void connect() {
        Log.i(TAG, "connect: no speech service in this stand-in; recognition uses the microphone stand-in");
    }

    public Recognizer createRecognizer(String type, int endOfSpeech, String language, Recognizer.Listener listener,
                                       Handler handler) {
        Log.i(TAG, "createRecognizer: " + type + " " + language + " via " + mHost);
        return new Recognizer(listener, handler != null ? handler : new Handler(Looper.getMainLooper()));
    }
}
