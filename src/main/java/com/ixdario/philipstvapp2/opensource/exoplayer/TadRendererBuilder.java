/*
 * Builds the playback pipeline for ExoMediaPlayer. One extractor-backed sample source reads the
 * URI through a DefaultUriDataSource that carries the given user agent. That source is shared by a
 * MediaCodec video renderer and a MediaCodec audio renderer. The renderers go back through the
 * callback in a five-slot array with only the first two slots filled. The nested sample source
 * marks every load error as fatal before its superclass handles it.
 */
package com.ixdario.philipstvapp2.opensource.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.Loader;

import java.io.IOException;

public class TadRendererBuilder implements RendererBuilder
{
    // Constants fields
    // ================================================================================================================
    private static final int BUFFER_SIZE_MB = 16;
    private static final int CONST_1K = 1024;
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes, given to the sample source as its buffer size
     * contribution.
     */
    private static final int BUFFER_SIZE = BUFFER_SIZE_MB * CONST_1K * CONST_1K;
    /**
     * Passed to the video renderer as the dropped-frame count at which the player is notified.
     */
    public static final int MAX_DROPPED_FRAME_COUNT_TO_NOTIFY = 50;
    /**
     * Passed to the video renderer as its allowed joining time of 5000 ms.
     */
    public static final long ALLOWED_JOINING_TIME_MS = 5000;

    // Private fields
    // ================================================================================================================
    private final Context mContext;
    private final Uri mUri;
    private final String mUserAgent;
    private final Extractor mExtractor;

    // Constructors
    // ================================================================================================================
    public TadRendererBuilder(Context context, String userAgent, Uri uri, Extractor extractor)
    {
        mUserAgent = userAgent;
        mUri = uri;
        mExtractor = extractor;
        mContext = context;
    }

    // Interface methods
    // ================================================================================================================

    @Override
    public void buildRenderers(ExoMediaPlayer player, RendererBuilderCallback callback)
    {
        // Build the video and audio renderers.
        DataSource dataSource = new DefaultUriDataSource(mContext, mUserAgent);

        // The 2 is the minimum loadable retry count; both renderers below read from this one
        // source.
        SampleSource sampleSource = new TadSampleSource(mUri, dataSource, mExtractor, 2,
                BUFFER_SIZE);

        // There is no DRM session manager, and video is scaled to fit the surface.
        TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, null, true,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, ALLOWED_JOINING_TIME_MS, null,
                player.getMainHandler(), player, MAX_DROPPED_FRAME_COUNT_TO_NOTIFY);
        TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null, true,
                player.getMainHandler(), player);

        // Slots 2 to 4 stay null, and the callback's first two arguments are null.
        TrackRenderer[] renderers = new TrackRenderer[5];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        callback.onRenderers(null, null, renderers);
    }

    private static class TadSampleSource extends ExtractorSampleSource
    {
        public TadSampleSource(Uri uri, DataSource dataSource, Extractor extractor, int minLoadableRetryCount, int bufferSizeContribution)
        {
            super(uri, dataSource, extractor, minLoadableRetryCount, bufferSizeContribution, 0);
        }

        @Override
        public void onLoadError(Loader.Loadable loadable, IOException e)
        {
            // Treat every load error as fatal
            currentLoadableExceptionFatal = true;
            // The flag is set before delegating so the superclass handling sees this error as
            // fatal.
            super.onLoadError(loadable, e);
        }
    }
}
