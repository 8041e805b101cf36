/*
 * Plays a URI through an Android MediaPlayer drawn on an AspectRatioSurfaceView, and tracks two
 * state machines: mCurrentState for what the player is doing and mTargetState for what the caller
 * asked for. The caller sets a surface view and a URI, then calls play; a player is created once a
 * surface holder exists and is prepared asynchronously, and onPrepared or surfaceChanged start it
 * when the target is playing. Prepared, completion and error callbacks first run
 * performTargetState, so a stop or restart requested during a prepare takes effect when that
 * prepare ends. Results reach an OnMediaPlayerStateChanged listener, and most methods are
 * synchronized, so caller requests and callbacks share one lock.
 */
package com.ixdario.philipstvapp2.widgets;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixdario.philipstvapp2.utils.AppUtils;
import com.ixdario.philipstvapp2.utils.TLog;

import java.io.IOException;
import java.util.Map;

import org.junit.Assert;

/**
 * One object serves as every MediaPlayer listener that startPlayer registers and as the
 * SurfaceHolder callback, so all events update the same fields.
 */
public class VideoPlayer
	implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
	SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	private static final String LOG = VideoPlayer.class.getSimpleName();
	/**
	 * Codes compared against the what or extra argument in onInfo and onError; MEDIA_ERROR_FAULT
	 * equals Integer.MIN_VALUE.
	 */
	private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	private static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
	private static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
	private static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
	private static final int MEDIA_ERROR_NOT_CONNECTED = -1001;
	private static final int MEDIA_ERROR_FAULT = -2147483648;
	private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
	private static final int MEDIA_ERROR_CANNOT_CONNECT = -1003;
	private static final int MEDIA_ERROR_EXTRA_113 = -113;
	private static final int MEDIA_ERROR_EXTRA_101 = -101;
	private static final int MEDIA_ERROR_CONNECTION_LOST = -1005;
	private static final int MEDIA_ERROR_TIMED_OUT = -110;
	private static final int MEDIA_ERROR_BUFFER_TOO_SMALL = -1009;
	private static final int MEDIA_ERROR_LG_OPTIMUS_ERROR = 9100;
	private static final int MEDIA_ERROR_ALREADY_CONNECTED = -1000;
	private static final int MEDIA_ERROR_IO = -1004;
	private static final int MEDIA_ERROR_MALFORMED = -1007;
	private static final int MEDIA_ERROR_UNKNOWN_HOST = -1002;
	private static final int MEDIA_ERROR_OUT_OF_RANGE = -1008;
	private static final int MEDIA_ERROR_NO_LICENSE = -1014;
	private static final int MEDIA_ERROR_END_OF_STREAM = -1011;
	private static final int MEDIA_ERROR_EXTRA_100 = 100;

	/**
	 * No-op listener that stands in whenever no listener is set, so every notification can be
	 * called without a null check.
	 */
	private static final OnMediaPlayerStateChanged DUMMY_CB = new OnMediaPlayerStateChanged() {
		@Override
		public void onMediaPlayStarted() {
		}

		@Override
		public void onMediaPlayStopped() {
		}

		@Override
		public void onMediaPlayCompleted() {
		}

		@Override
		public void onMediaError(ErrorType errorType) {
		}

		@Override
		public void onBufferingStart() {
		}

		@Override
		public void onBufferingEnd() {
		}
	};

	/**
	 * Only API levels up to 10 get the push-buffer type set; later levels choose the surface type
	 * themselves.
	 */
	private static void setSurfaceType(SurfaceHolder holder) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	private OnMediaPlayerStateChanged mPlaybackListener = DUMMY_CB;
	private GestureDetector mGestureDetector = null;
	private MediaPlayer mMediaPlayer = null;
	private AspectRatioSurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private Uri mPlayUri = null;
	private Map<String, String> mHeaders = null;
	/**
	 * State the MediaPlayer is actually in, as tracked by this class.
	 */
	private InternalState mCurrentState = InternalState.ISTATE_IDLE;
	/**
	 * State the caller wants; TSTATE_NEW_PLAYING and TSTATE_NEW_PAUSED mean a restart is waiting
	 * for an in-flight prepare to finish.
	 */
	private TargetState mTargetState = TargetState.TSTATE_IDLE;
	/**
	 * Video size comes from the player and surface size from surfaceChanged; onPrepared and
	 * surfaceChanged compare the two before starting.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	/**
	 * Zero means no pending seek, so a deferred seekTo(0) is recorded as nothing to do.
	 */
	private int mSeekWhenPrepared = 0; // in msec

	/**
	 * Passing null restores the no-op listener rather than storing null.
	 */
	public synchronized void setPlaybackListener(OnMediaPlayerStateChanged playbackListener) {
		if (null != playbackListener) {
			mPlaybackListener = playbackListener;
		} else {
			mPlaybackListener = DUMMY_CB;
		}
	}

	public boolean isSurfaceSet() {
		return null != mSurfaceView;
	}

	public synchronized SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	/**
	 * Releases any current player without notifying, detaches the old view's touch listener and
	 * holder callback, and resets video size, pending seek and target. Passing null only detaches.
	 */
	public synchronized void setSurfaceView(final AspectRatioSurfaceView ratioSurfaceView) {
		TLog.i(LOG, "setSurfaceView");
		killMediaPlayer(false);
		if (null != mSurfaceView) {
			mSurfaceView.setOnTouchListener(null);
			mSurfaceView = null;
		}
		if (null != mSurfaceHolder) {
			mSurfaceHolder.removeCallback(this);
			mSurfaceHolder = null;
		}
		mSurfaceView = ratioSurfaceView;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mSeekWhenPrepared = 0;
		mTargetState = TargetState.TSTATE_IDLE;
		if (null != mSurfaceView) {
			setupSurfaceHolder();
			mSurfaceView.setFocusable(true);
			mSurfaceView.setFocusableInTouchMode(true);
			mSurfaceView.requestFocus();
			mGestureDetector = new GestureDetector(mSurfaceView.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					TLog.d(LOG, "onDoubleTap");
					return true;
				}
			});
			// Consumes every touch and feeds it to the gesture detector, where a double tap is
			// only logged.
			mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					v.performClick();
					mGestureDetector.onTouchEvent(event);
					return true;
				}
			});
		}
	}

	public synchronized void setVideoPath(final String uri) {
		TLog.d(LOG, "setVideoPath:" + uri);
		setVideoURI(Uri.parse(uri), null);
	}

	public synchronized void setVideoURI(final Uri uri) {
		setVideoURI(uri, null);
	}

	/**
	 * Only stores the source and clears any pending seek; playback starts on the next play. A null
	 * uri throws at toString.
	 */
	public synchronized void setVideoURI(final Uri uri, final Map<String, String> headers) {
		TLog.d(LOG, "setVideoURI:" + uri.toString());
		mPlayUri = uri;
		mHeaders = headers;
		mSeekWhenPrepared = 0;
	}

	public synchronized String getPlayableUrl() {
		if (null == mPlayUri) {
			return null;
		}
		return mPlayUri.toString();
	}

	public synchronized boolean isPlayUrlSet() {
		return null != mPlayUri;
	}

	public synchronized void play() {
		playLocal();
	}

	/**
	 * Fails with an AssertionError when no URI is set. The target is set to playing before
	 * startPlayer, so when the surface is not ready yet, surfaceCreated can start the player
	 * later. mSurfaceView must be set.
	 */
	private synchronized void playLocal() {
		TLog.i(LOG, "playLocal");
		Assert.assertNotNull(LOG, mPlayUri);
		mTargetState = TargetState.TSTATE_PLAYING;
		setupSurfaceHolder();
		startPlayer();
		mSurfaceView.requestLayout();
		mSurfaceView.invalidate();
	}

	public synchronized void stop() {
		stopLocal();
	}

	/**
	 * The target is set to idle before the kill, so when the player is still preparing and the
	 * kill is deferred, performTargetState in onPrepared sees idle and releases it.
	 */
	private synchronized void stopLocal() {
		TLog.i(LOG, "stopLocal");
		mTargetState = TargetState.TSTATE_IDLE;
		mSeekWhenPrepared = 0;
		killMediaPlayer(false);
		if (null != mSurfaceView) {
			mSurfaceView.setVisibility(View.INVISIBLE);
		}
	}

	public synchronized void pause() {
		pauseLocal();
	}

	private synchronized void pauseLocal() {
		TLog.i(LOG, "pauseLocal");
		// A pending TSTATE_NEW_* restart becomes TSTATE_NEW_PAUSED, which the next prepared,
		// completion or error callback turns into a restart followed by a pause.
		if (mTargetState == TargetState.TSTATE_NEW_PLAYING || mTargetState == TargetState.TSTATE_NEW_PAUSED) {
			mTargetState = TargetState.TSTATE_NEW_PAUSED;
		} else if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = InternalState.ISTATE_PAUSED;
			mTargetState = TargetState.TSTATE_PAUSED;
		} else {
			mTargetState = TargetState.TSTATE_PAUSED;
		}
	}

	public synchronized void resume() {
		resumeLocal();
	}

	/**
	 * Mirrors pauseLocal: a pending restart becomes TSTATE_NEW_PLAYING, a paused or prepared
	 * player is started at once, and otherwise the target is recorded for onPrepared or
	 * surfaceCreated to act on.
	 */
	private synchronized void resumeLocal() {
		TLog.i(LOG, "resumeLocal");
		if (mTargetState == TargetState.TSTATE_NEW_PAUSED || mTargetState == TargetState.TSTATE_NEW_PLAYING) {
			mTargetState = TargetState.TSTATE_NEW_PLAYING;
		} else if (null != mMediaPlayer && !mMediaPlayer.isPlaying() && (mCurrentState == InternalState.ISTATE_PAUSED || mCurrentState == InternalState.ISTATE_PREPARED)) {
			mMediaPlayer.start();
			mCurrentState = InternalState.ISTATE_PLAYING;
			mTargetState = TargetState.TSTATE_PLAYING;
			mPlaybackListener.onMediaPlayStarted();
		} else {
			mTargetState = TargetState.TSTATE_PLAYING;
		}
	}

	/**
	 * Seeks to the given time in millis, or keeps it for later when the
	 * player is not in a playback state.
	 *
	 * @param millis seek position in millis
	 */
	public synchronized void seekTo(final int millis) {
		TLog.i(LOG, "seekTo:" + millis);
		if ((null != mMediaPlayer && mCurrentState == InternalState.ISTATE_PLAYING)
			|| (mCurrentState == InternalState.ISTATE_PREPARED)
			|| (mCurrentState == InternalState.ISTATE_PAUSED)) {
			mMediaPlayer.seekTo(millis);
			mSeekWhenPrepared = 0;
		} else {
			// The stored position is applied by onPrepared or surfaceChanged; while it is pending,
			// a later setVideoURI or stop clears it.
			mSeekWhenPrepared = millis;
		}
	}

	/**
	 * False for the pending TSTATE_NEW_* restarts as well as idle, completed and error targets.
	 */
	public synchronized boolean isPlayingRequested() {
		return (mTargetState == TargetState.TSTATE_PLAYING) || (mTargetState == TargetState.TSTATE_PAUSED);
	}

	public synchronized boolean isPlayingOngoing() {
		return null != mMediaPlayer && mMediaPlayer.isPlaying();
	}

	public synchronized boolean isInPlaybackState() {
		return ((null != mMediaPlayer) && (mCurrentState == InternalState.ISTATE_PLAYING)) ||
				(mCurrentState == InternalState.ISTATE_PREPARED) ||
				(mCurrentState == InternalState.ISTATE_PAUSED);
	}

	public synchronized boolean isPaused() {
		return mCurrentState == InternalState.ISTATE_PAUSED;
	}

	/**
	 * Outside a prepare, stops and releases the player, clears its listeners first so no late
	 * callback reaches this object, sets the state to idle, and notifies onMediaPlayStopped only
	 * when propagate is true.
	 */
	private synchronized void killMediaPlayer(final boolean propagate) {
		if (mCurrentState != InternalState.ISTATE_PREPARING) {
			if (null != mMediaPlayer) {
				TLog.d(LOG, "killMediaPlayer");
				mMediaPlayer.stop();
				mMediaPlayer.setDisplay(null);
				mMediaPlayer.setOnCompletionListener(null);
				mMediaPlayer.setOnPreparedListener(null);
				mMediaPlayer.setOnBufferingUpdateListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.setOnVideoSizeChangedListener(null);
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mCurrentState = InternalState.ISTATE_IDLE;
			if (propagate) {
				mPlaybackListener.onMediaPlayStopped();
			}
		} else {
			if (null != mMediaPlayer) {
				// still preparing: only stop here, the player is kept until the
				// pending prepare callback arrives
				TLog.d(LOG, "killMediaPlayer deferred");
				mMediaPlayer.stop();
			}
		}
	}

	@Override
	public synchronized void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
		if (AppUtils.isSameObjectReference(mp, mMediaPlayer)) {
			TLog.d(LOG, "onVideoSizeChanged w:" + width + " h:" + height);
			mVideoHeight = height;
			mVideoWidth = width;
		} else {
			TLog.w(LOG, "onVideoSizeChanged: Media player not matched");
		}
		if (null != mSurfaceView) {
			mSurfaceView.setAspectRatio(mVideoWidth, mVideoHeight);
		}
	}

	@Override
	public synchronized void onPrepared(final MediaPlayer mp) {
		TLog.i(LOG, "onPrepared");
		// PREPARED is set before performTargetState so that killMediaPlayer there releases the
		// player instead of deferring again as it would in ISTATE_PREPARING.
		mCurrentState = InternalState.ISTATE_PREPARED;
		if (performTargetState()) {
			return;
		}
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		if (mSeekWhenPrepared != 0) {
			// With the state now prepared, seekTo seeks immediately and clears the pending value.
			seekTo(mSeekWhenPrepared);
		}
		// With a known video size the aspect ratio is applied and playback starts at once when
		// playing is the target. It does
		// not wait for surfaceChanged, because that event may never come when the sizes already
		// match.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			mSurfaceView.setAspectRatio(mVideoWidth, mVideoHeight);
			if ((mSurfaceWidth == mVideoWidth) && (mSurfaceHeight == mVideoHeight) && (mTargetState == TargetState.TSTATE_PLAYING)) {
				TLog.i(LOG, "surfaceChanged event may not come");
			} else {
				TLog.i(LOG, "Waiting for surfaceChanged event");
			}
			if (mTargetState == TargetState.TSTATE_PLAYING) {
				startMediaPlay();
			}
		} else {
			// A zero size means the player has no video size yet, which can still arrive through
			// onVideoSizeChanged.
			if (mTargetState == TargetState.TSTATE_PLAYING) {
				startMediaPlay();
			} else if (mTargetState == TargetState.TSTATE_PAUSED) {
				TLog.i(LOG, "TargetState == STATE_PAUSED, not calling startMediaPlay");
			} else {
				TLog.e(LOG, "TargetState != STATE_PLAYING, not calling startMediaPlay");
				killMediaPlayer(true);
			}
		}
	}

	@Override
	public synchronized void onBufferingUpdate(MediaPlayer mp, int percent) {
		TLog.d(LOG, "onBufferingUpdate:" + percent);
	}

	@Override
	public synchronized void onCompletion(final MediaPlayer mp) {
		TLog.w(LOG, "onCompletion");
		mCurrentState = InternalState.ISTATE_PLAYBACK_COMPLETED;
		if (performTargetState()) {
			return;
		}
		mTargetState = TargetState.TSTATE_PLAYBACK_COMPLETED;
		mPlaybackListener.onMediaPlayCompleted();
	}

	@Override
	public synchronized void surfaceCreated(final SurfaceHolder holder) {
		mSurfaceHolder = holder;
		TLog.d(LOG, "surfaceCreated:" + holder);
		if (mTargetState == TargetState.TSTATE_PLAYING && mCurrentState != InternalState.ISTATE_PLAYING) {
			startPlayer();
		}
	}

	@Override
	public synchronized void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		TLog.d(LOG, "surfaceChanged:" + holder);
		mSurfaceHolder = holder;
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		final boolean isValidSize = (mVideoWidth == width && mVideoHeight == height);
		if (null != mMediaPlayer && isValidSize && mTargetState == TargetState.TSTATE_PLAYING) {
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			startMediaPlay();
		} else {
			TLog.i(LOG, "surfaceChanged not calling startMediaPlay:" + isValidSize + ":" + mTargetState);
		}
	}

	@Override
	public synchronized void surfaceDestroyed(final SurfaceHolder holder) {
		// after we return from this we can't use the surface any more
		TLog.d(LOG, "surfaceDestroyed:" + holder);
		holder.removeCallback(this);
		mSurfaceHolder = null;
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		killMediaPlayer(true);
	}

	@Override
	public synchronized boolean onError(final MediaPlayer mp, final int what, final int extra) {
		TLog.e(LOG, "onError: What=" + what + " Extra=" + extra);
		mCurrentState = InternalState.ISTATE_ERROR;
		if (performTargetState()) {
			return true;
		}
		killMediaPlayer(true);
		ErrorType errCode = ErrorType.CAN_RECOVER_ON_FULL_RESET;
		switch (what) {
		case MEDIA_ERROR_TIMED_OUT:
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			errCode = ErrorType.CAN_RECOVER_ON_RETRY;
			break;
		default:
			switch (extra) {
			case MEDIA_ERROR_UNSUPPORTED:
				errCode = ErrorType.NOT_SUPPORTED;
				break;
			case MEDIA_ERROR_FAULT:
				errCode = ErrorType.CAN_RECOVER_ON_FULL_RESET;
				break;
			case MEDIA_ERROR_LG_OPTIMUS_ERROR:
				errCode = ErrorType.NOT_SUPPORTED;
				break;
			case MEDIA_ERROR_EXTRA_113:
			case MEDIA_ERROR_EXTRA_101:
			case MEDIA_ERROR_EXTRA_100:
				errCode = ErrorType.CAN_RECOVER_ON_RETRY;
				break;
			}
			break;
		}
		mPlaybackListener.onMediaError(errCode);
		return true;
	}

	@Override
	public synchronized boolean onInfo(final MediaPlayer mp, final int what, int extra) {
		if (!AppUtils.isSameObjectReference(mp, mMediaPlayer)) {
			return false;
		}
		switch (what) {
		case MEDIA_INFO_VIDEO_RENDERING_START:
			TLog.i(LOG, "onInfo: Video rendering started:" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			TLog.i(LOG, "onInfo: Buffering start");
			mPlaybackListener.onBufferingStart();
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			TLog.i(LOG, "onInfo: Buffering end");
			mPlaybackListener.onBufferingEnd();
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			TLog.w(LOG, "onInfo: media has been improperly interleaved or not interleaved at all");
			// Reported to the listener as a recoverable error while the player keeps running.
			mPlaybackListener.onMediaError(ErrorType.CAN_RECOVER_ON_RETRY);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			TLog.i(LOG, "onInfo: The media is not seekable");
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			TLog.w(LOG, "onInfo: New media metadata is available");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			TLog.i(LOG, "onInfo: Video is too complex for the decoder: it can't decode frames"
				+ " fast enough. Possibly only audio plays fine:"
				+ extra);
			break;
		case MEDIA_INFO_NETWORK_BANDWIDTH:
			TLog.i(LOG, "onInfo: Network bandwidth=" + extra);
			break;
		default:
			TLog.i(LOG, "onInfo: What=" + what + " Extra=" + extra);
			break;
		}
		return true;
	}

	/**
	 * Applies a target set while a prepare was running: idle releases the player,
	 * TSTATE_NEW_PLAYING releases and restarts, TSTATE_NEW_PAUSED restarts then pauses. True tells
	 * the calling callback to skip its own handling.
	 */
	private synchronized boolean performTargetState() {
		if (mTargetState == TargetState.TSTATE_IDLE) {
			TLog.i(LOG, "performTargetState:TSTATE_IDLE");
			killMediaPlayer(false);
			return true;
		} else if (mTargetState == TargetState.TSTATE_NEW_PLAYING) {
			TLog.i(LOG, "performTargetState:TSTATE_NEW_PLAYING");
			killMediaPlayer(false);
			playLocal();
			return true;
		} else if (mTargetState == TargetState.TSTATE_NEW_PAUSED) {
			TLog.i(LOG, "performTargetState:TSTATE_NEW_PAUSED");
			killMediaPlayer(false);
			playLocal();
			// playLocal has just set the target to playing with the new player still preparing, so
			// pauseLocal takes its last branch and sets the target to paused, and onPrepared then
			// leaves the player unstarted.
			pauseLocal();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Start is only issued from prepared, paused or completed states; in any other state the call
	 * does nothing.
	 */
	private synchronized void startMediaPlay() {
		TLog.i(LOG, "startMediaPlay");
		if (((null != mMediaPlayer) && (mCurrentState == InternalState.ISTATE_PREPARED))
				|| (mCurrentState == InternalState.ISTATE_PAUSED)
				|| (mCurrentState == InternalState.ISTATE_PLAYBACK_COMPLETED)) {
			TLog.i(LOG, "startMediaPlay->start");
			mMediaPlayer.start();
			mCurrentState = InternalState.ISTATE_PLAYING;
			mPlaybackListener.onMediaPlayStarted();
		}
	}

	/**
	 * Returns silently without a URI or holder; surfaceCreated calls it again once a holder
	 * exists.
	 */
	private synchronized void startPlayer() {
		boolean errOccured = false;
		if (null == mPlayUri) {
			TLog.w(LOG, "startPlayer:null URL");
			return;
		}
		if (null == mSurfaceHolder) {
			TLog.w(LOG, "startPlayer:surface holder is null");
			return;
		}

		if (null != mMediaPlayer) {
			// A preparing player is not replaced; the restart is recorded as TSTATE_NEW_PLAYING
			// and run by performTargetState when that prepare ends.
			if (mCurrentState == InternalState.ISTATE_PREPARING) {
				TLog.w(LOG, "startPlayer:Previous mediaplayer is still preparing, deferring the start of media player");
				mTargetState = TargetState.TSTATE_NEW_PLAYING;
				return;
			}
			TLog.e(LOG, "startPlayer:FIXME:Media player already created!!");
			killMediaPlayer(false);
		}
		try {
			TLog.i(LOG, "startPlayer:Creating media player");
			mMediaPlayer = new MediaPlayerWrap();
			try {
				// A setDisplay failure releases the new player and returns without any error
				// notification.
				mMediaPlayer.setDisplay(mSurfaceHolder);
			} catch (IllegalArgumentException dex) {
				TLog.w(LOG, "startPlayer setDisplay:" + dex.getMessage());
				mMediaPlayer.release();
				mMediaPlayer = null;
				return;
			}
			// Listeners are registered before prepareAsync so the prepared callback reaches this
			// object.
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setDataSource(mSurfaceView.getContext(), mPlayUri, mHeaders);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = InternalState.ISTATE_PREPARING;
			TLog.i(LOG, "startPlayer: Media player created");
		} catch (final IllegalArgumentException e) {
			TLog.w(LOG, "startPlayer IllegalArgumentException:" + e.getMessage());
			errOccured = true;
		} catch (final IllegalStateException e) {
			TLog.w(LOG, "startPlayer IllegalStateException:" + e.getMessage());
			errOccured = true;
		} catch (final IOException e) {
			TLog.w(LOG, "startPlayer IOException:" + e.getMessage());
			errOccured = true;
		}
		// A pending target takes precedence; otherwise the target becomes error and onError runs
		// with MEDIA_ERROR_UNKNOWN and extra 0, which matches no case and yields
		// CAN_RECOVER_ON_FULL_RESET after a stopped notification.
		if (errOccured) {
			mCurrentState = InternalState.ISTATE_ERROR;
			if (null != mMediaPlayer) {
				killMediaPlayer(false);
			}
			if (!performTargetState()) {
				mTargetState = TargetState.TSTATE_ERROR;
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}

	}

	/**
	 * Registers the callback only while no holder is stored. A surface that is already valid is
	 * used at once, because surfaceCreated will not fire again for it; otherwise the view is made
	 * visible so its surface gets created, undoing the hide done by stopLocal.
	 */
	private synchronized void setupSurfaceHolder() {
		if (null == mSurfaceHolder) {
			final SurfaceHolder holder = mSurfaceView.getHolder();
			TLog.d(LOG, "setupSurfaceHolder:" + holder);
			holder.addCallback(this);
			final Surface surface = holder.getSurface();
			if (surface != null && surface.isValid()) {
				TLog.d(LOG, "setupSurfaceHolder surface already present:" + holder);
				mSurfaceHolder = holder;
			} else {
				mSurfaceView.setVisibility(View.VISIBLE);
			}
			holder.setKeepScreenOn(true);
			setSurfaceType(holder);
		}
	}

	public void channelUpdateCompleted(final String channelName, final String url ) {
	}

	/**
	 * Notifications are made while this object's lock is held, on the thread of the call or
	 * callback that caused them.
	 */
	public interface OnMediaPlayerStateChanged {

		/** called when playback of the current Media File starts */
		void onMediaPlayStarted();

		/** called when the Media player is killed */
		void onMediaPlayStopped();

		/** called when the current Media file has reached its end or at EOS */
		void onMediaPlayCompleted();

		/** called when Media Error occurs while playing the current Media file */
		void onMediaError(ErrorType errorType);

		/** called when data buffering is started */
		void onBufferingStart();

		/** called when data is buffered */
		void onBufferingEnd();

	}

	/**
	 * onError produces NOT_SUPPORTED, CAN_RECOVER_ON_RETRY or CAN_RECOVER_ON_FULL_RESET, and
	 * onInfo produces CAN_RECOVER_ON_RETRY.
	 */
	public enum ErrorType {
		SOURCE_NOT_REACHABLE, NOT_RECOVERABLE, NOT_SUPPORTED, CAN_RECOVER_ON_RETRY, CAN_RECOVER_ON_FULL_RESET
	}

	/**
	 * ISTATE_PREPARING is the state in which killMediaPlayer defers release.
	 */
	private enum InternalState {
		ISTATE_IDLE, ISTATE_PREPARING, ISTATE_PREPARED, ISTATE_PLAYING, ISTATE_PAUSED, ISTATE_PLAYBACK_COMPLETED, ISTATE_ERROR
	}

	/**
	 * The NEW_* values exist only between a deferred restart request and the end of the prepare it
	 * waits on.
	 */
	private enum TargetState {
		TSTATE_IDLE, TSTATE_PLAYING, TSTATE_PAUSED, TSTATE_NEW_PLAYING, TSTATE_NEW_PAUSED, TSTATE_PLAYBACK_COMPLETED,
		TSTATE_ERROR
	}
}
