// Stand-in for Nuance SpeechKit's SpeechError (com.nuance.nmdp.speechkit, not served): why a recognition failed.
package com.nuance.nmdp.speechkit;

public final class SpeechError {
    private final String mDetail;

    SpeechError(String detail) {
        mDetail = detail;
    }

    @Override
    public String toString() {
        return "SpeechError: " + mDetail;
    }
}
