/*
 * Each prepare starts a load thread that posts its outcome to handler, where a stale
 * loadGeneration drops it; otherwise the timeline is set and the state goes to READY or ENDED.
 * While READY with playWhenReady, the position is positionMs plus the time since
 * positionTakenAtMs. takePosition fixes it before each change, and then endOfMedia is rescheduled.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.8's SimpleExoPlayer (ExoPlayer is not served by any registry here; a
 * renderer and a device are not rebuilt). It decodes nothing but keeps real player state:
 * prepare loads the source's timeline off the main thread (buffering, then ready), a DRM session
 * manager first gets its licence, the position advances with SystemClock while ready and playing,
 * seeks move it, and the end of a non-live source ends playback. Listeners are called on the
 * looper the player was made on.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final DrmSessionManager<?> drmSessionManager;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline;
    private long timelineLoadedAtMs;
    private long positionMs;
    private long positionTakenAtMs;
    private boolean startAtDefaultPosition;
    /** Bumped by every prepare, stop and release, so a load that finishes late is dropped. */
    private int loadGeneration;

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer(RenderersFactory renderersFactory) {
        drmSessionManager = renderersFactory instanceof DefaultRenderersFactory
                ? ((DefaultRenderersFactory) renderersFactory).getDrmSessionManager() : null;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Nothing is decoded, so no renderer or metadata events arise. */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setMetadataOutput(MetadataOutput output) {
    }

    /**
     * Only the timeline is loaded. resetState is ignored, unlike ExoPlayer, which drops its tracks
     * and manifest when it is true.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int generation = ++loadGeneration;
        if (resetPosition) {
            positionMs = 0;
            startAtDefaultPosition = true;
        }
        timeline = null;
        setState(STATE_BUFFERING);
        Thread load = new Thread(new Runnable() {
            @Override
            public void run() {
                ExoPlaybackException error = null;
                Timeline loaded = null;
                try {
                    loaded = mediaSource.loadTimeline();
                    if (drmSessionManager != null) {
                        drmSessionManager.acquireLicence();
                    }
                } catch (IOException e) {
                    error = loaded == null ? ExoPlaybackException.createForSource(e)
                            : ExoPlaybackException.createForRenderer(e);
                }
                final Timeline result = loaded;
                final ExoPlaybackException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        if (failure != null) {
                            for (Player.EventListener listener : listeners) {
                                listener.onPlayerError(failure);
                            }
                            setState(STATE_IDLE);
                        } else {
                            onTimelineLoaded(result);
                        }
                    }
                });
            }
        }, "SimpleExoPlayer-load");
        load.setDaemon(true);
        load.start();
    }

    private void onTimelineLoaded(Timeline loaded) {
        timeline = loaded;
        timelineLoadedAtMs = SystemClock.elapsedRealtime();
        long end = getDuration();
        if (startAtDefaultPosition) {
            positionMs = defaultPosition();
        } else if (end != C.TIME_UNSET) {
            positionMs = Math.min(positionMs, end);
        }
        positionTakenAtMs = timelineLoadedAtMs;
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(loaded, null, TIMELINE_CHANGE_REASON_PREPARED);
            listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
        }
        setState(isAtEnd() ? STATE_ENDED : STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        takePosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Listeners get the discontinuity, any state change and onSeekProcessed within this call, and
     * the state goes straight to READY or ENDED. ExoPlayer reports onSeekProcessed only after its
     * playback thread has handled the seek.
     */
    public void seekTo(long positionMs) {
        long end = getDuration();
        this.positionMs = Math.max(0, end == C.TIME_UNSET ? positionMs : Math.min(positionMs, end));
        positionTakenAtMs = SystemClock.elapsedRealtime();
        startAtDefaultPosition = false;
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (timeline != null && playbackState != STATE_IDLE) {
            // A seek back from the end makes the player ready again.
            setState(isAtEnd() ? STATE_ENDED : STATE_READY);
        }
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    public void seekToDefaultPosition() {
        if (timeline == null) {
            positionMs = 0;
            startAtDefaultPosition = true;
        } else {
            seekTo(defaultPosition());
        }
    }

    public void stop() {
        loadGeneration++;
        setState(STATE_IDLE);
    }

    public void release() {
        loadGeneration++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        takePosition();
        playbackState = STATE_IDLE;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += SystemClock.elapsedRealtime() - positionTakenAtMs;
        }
        long end = getDuration();
        return end == C.TIME_UNSET ? position : Math.min(position, end);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** The whole source counts as loaded once it is ready. */
    public long getBufferedPosition() {
        return timeline != null && !timeline.isDynamic() && timeline.getDurationMs() != C.TIME_UNSET
                ? timeline.getDurationMs() : getCurrentPosition();
    }

    /** A live window keeps growing with the clock from when it was loaded. */
    public long getDuration() {
        if (timeline == null || timeline.getDurationMs() == C.TIME_UNSET) {
            return C.TIME_UNSET;
        }
        return timeline.isDynamic()
                ? timeline.getDurationMs() + SystemClock.elapsedRealtime() - timelineLoadedAtMs
                : timeline.getDurationMs();
    }

    /**
     * Always false here, whereas ExoPlayer returns true while an ad from an ads media source
     * plays.
     */
    public boolean isPlayingAd() {
        return false;
    }

    public boolean isCurrentWindowDynamic() {
        return timeline != null && timeline.isDynamic();
    }

    /** The start of a source, or the live edge of a live one. */
    private long defaultPosition() {
        return timeline.isDynamic() && getDuration() != C.TIME_UNSET ? getDuration() : 0;
    }

    private boolean isAdvancing() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private boolean isAtEnd() {
        return !timeline.isDynamic() && timeline.getDurationMs() != C.TIME_UNSET
                && positionMs >= timeline.getDurationMs();
    }

    /** Fixes the position reached so far, before anything that starts or stops its advance. */
    private void takePosition() {
        positionMs = getCurrentPosition();
        positionTakenAtMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (isAdvancing() && !timeline.isDynamic() && timeline.getDurationMs() != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, timeline.getDurationMs() - getCurrentPosition()));
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        takePosition();
        playbackState = state;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
