/*
 * Counts live MediaPlayer instances in a static counter: the constructor adds one and release
 * removes one. After each change, JUnit's Assert throws AssertionError unless the count is exactly
 * 1 after creation or 0 after release.
 */
package com.ixdario.philipstvapp2.widgets;

import android.media.MediaPlayer;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import org.junit.Assert;

/**
 * Exists as a wrapper class to ensure only one instance of mediaplayer can be created
 */
public class MediaPlayerWrap extends MediaPlayer {

    private static final String LOG = "MediaPlayerWrap";
    private static int mPlayerCount;

    private static void incrementPlayerCount() {
        mPlayerCount++;
        if (mPlayerCount > 1) {
            // This is not good, let's fail here
            TLog.e(LOG, "more than one instance of MediaPlayer is created");
        }
        // On failure the count is rolled back before rethrowing, so the rejected player is not
        // counted.
        try {
            Assert.assertEquals(LOG, 1, mPlayerCount);
        } catch (AssertionError e) {
            mPlayerCount--;
            throw e;
        }
    }

    private static void decrementPlayerCount() {
        mPlayerCount--;
        if (mPlayerCount < 0) {
            TLog.e(LOG, "Player is released multiple times?");
        }
        Assert.assertEquals(LOG, 0, mPlayerCount);
    }

    public MediaPlayerWrap() {
        super();
        incrementPlayerCount();
    }

    @Override
    public void release() {
        // finally makes the player's own release run even when the count check throws.
        try {
            decrementPlayerCount();
        } finally {
            super.release();
        }
    }

}
