/*
 * Replaces Robolectric's AudioRecord input with Microphone, which produces a paced sample stream
 * and keeps a copy of every byte it returns. Each test opens the Alexa screen from the remote
 * control and compares what the TV received with that copy. microphoneOff clears the source after
 * each test, so later tests don't read from it. The second test wraps a Microphone so each read
 * returns only half of what was asked for.
 */
package com.ixdario.philipstvapp2.UI.RemoteControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.FeatureScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The Alexa key streams the phone's microphone to the TV's voice socket; Close ends it. */
@RunWith(RobolectricTestRunner.class)
public class AlexaJobTest extends FeatureScreens {

    /** The phone's microphone (AudioRecord's source): hears a voice as 16 kHz 16-bit mono PCM, in real time. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Holds every byte returned to the app, in order. heard() reads it under the same lock as
         * the writes.
         */
        final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        /**
         * The sample counter carries over from one read to the next, so the pattern runs on across
         * buffers.
         */
        private int sample;

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // Sleeps size/32 ms, so a 3200-byte read takes 100 ms. An interrupt returns
                // ERROR_DEAD_OBJECT and no data.
                Thread.sleep(size / 32);   // 32000 bytes a second
            } catch (InterruptedException e) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
            // Each 16-bit sample is written low byte first. With an odd size, the last byte is
            // left as it was but is still returned and recorded.
            for (int i = 0; i + 1 < size; i += 2, sample++) {
                short s = (short) (sample * 37);
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            heard.write(data, offset, size);
            return size;
        }

        synchronized String heard() {
            // ISO-8859-1 maps each byte to one char, so contains on two such strings checks for a
            // run of bytes.
            return heard.toString(StandardCharsets.ISO_8859_1);
        }
    }

    @After
    public void microphoneOff() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void microphoneReachesTheTv() {
        Microphone microphone = new Microphone();
        ShadowAudioRecord.setSource(microphone);
        tapFeature(R.string.pta_home_remote);
        screens.waitFor(RemoteControlActivity.class, 10_000);
        screens.tap(R.id.wg_alexa);
        screens.waitFor(RcAlexaActivity.class, 10_000);
        // At 32000 bytes a second, more than 16000 bytes means about half a second of audio has
        // reached the TV.
        assertTrue(screens.until(() -> tv.voiceBytes().length > 16_000, 10_000));
        screens.tap(R.id.wg_close);
        screens.waitFor(RemoteControlActivity.class, 5_000);
        screens.run(500);
        String streamed = new String(tv.voiceBytes(), StandardCharsets.ISO_8859_1);
        // The TV's bytes must be one unbroken run of the microphone's output, with nothing
        // dropped, repeated or reordered in between.
        assertTrue(microphone.heard().contains(streamed));
        screens.run(1000);
        // After one more second, the TV's byte count must not have grown, so streaming stopped at
        // Close.
        assertEquals(streamed.length(), tv.voiceBytes().length);
    }

    @Test
    public void shortMicrophoneReadsReachTheTvAsHeard() {
        Microphone microphone = new Microphone();
        // Each read fills only half of what is asked for.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Only half of size is passed on, so the app gets back fewer bytes than it asked
                // for.
                return microphone.readInByteArray(data, offset, size / 2, blocking);
            }
        });
        tapFeature(R.string.pta_home_remote);
        screens.waitFor(RemoteControlActivity.class, 10_000);
        screens.tap(R.id.wg_alexa);
        screens.waitFor(RcAlexaActivity.class, 10_000);
        assertTrue(screens.until(() -> tv.voiceBytes().length > 16_000, 10_000));
        screens.tap(R.id.wg_close);
        screens.waitFor(RemoteControlActivity.class, 5_000);
        screens.run(500);
        assertTrue(microphone.heard().contains(new String(tv.voiceBytes(), StandardCharsets.ISO_8859_1)));
    }
}
