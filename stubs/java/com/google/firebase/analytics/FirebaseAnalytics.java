/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), with the two members the app calls.
 * The real library loads under Robolectric but collects nothing without Google Play services and a google-services
 * setup, and analytics is not rebuilt here: this stand-in writes each event to the log (tag "FirebaseAnalytics"),
 * where a run or a test can read it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i(TAG, text.toString());
    }
}
