// Stand-in for Nuance SpeechKit's Prompt (com.nuance.nmdp.speechkit, not served): an audio prompt defined from a
// raw resource; the stand-in recognizer plays none.
package com.nuance.nmdp.speechkit;

public final class Prompt {
    private final int mResourceId;

    Prompt(int resourceId) {
        mResourceId = resourceId;
    }

    @Override
    public String toString() {
        return "Prompt(raw " + mResourceId + ")";
    }
}
