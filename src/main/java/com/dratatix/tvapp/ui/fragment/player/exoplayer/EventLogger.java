/*
 * Writes one log line per player callback under the tag EventLogger, with the time measured from
 * when the logger was built. The track selector is read only when tracks change, to tell whether
 * mapped track information exists yet. The two setters only store the analytics interfaces in
 * fields.
 */
package com.dratatix.tvapp.ui.fragment.player.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import com.dratatix.tvapp.util.DemoPlayerAnalyticsInterface;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Locale;

/**
 * Logs the player's events with the time since the logger was made. It is handed to the player,
 * its renderers and its media sources; the analytics interfaces it is given are the ones the
 * renderer events (bitrate, load errors) go to, and the player used here reports no such events.
 */
class EventLogger implements Player.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataOutput, DefaultDrmSessionManager.EventListener, ExtractorMediaSource.EventListener,
        AdaptiveMediaSourceEventListener {

    private static final String TAG = "EventLogger";

    /**
     * Queried in onTracksChanged for its current mapping.
     */
    private final MappingTrackSelector trackSelector;
    /**
     * Taken from elapsedRealtime, which counts from boot and does not jump when the wall clock is
     * changed, so the differences stay valid.
     */
    private final long startTimeMs;
    private DemoPlayerAnalyticsInterface mDemoPlayerAnalyticsInterface;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;

    EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    void setmDemoPlayerAnalyticsInterface(DemoPlayerAnalyticsInterface demoPlayerAnalyticsInterface) {
        mDemoPlayerAnalyticsInterface = demoPlayerAnalyticsInterface;
    }

    void setmYuppExoAnalyticsInterface(YuppExoAnalyticsInterface yuppExoAnalyticsInterface) {
        mYuppExoAnalyticsInterface = yuppExoAnalyticsInterface;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Produces for example "state [12.34, true, R]" when the player becomes ready with
        // play-when-ready set, 12.34 seconds after the logger was built.
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + getStateString(state) + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters [" + playbackParameters + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Uses Log.e with the exception, so the stack trace appears in the log, unlike the other
        // callbacks.
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Logs true once the selector returns mapped track info, and false while
        // getCurrentMappedTrackInfo returns null.
        Log.d(TAG, "tracksChanged [" + getSessionTimeString() + ", mapped "
                + (trackSelector.getCurrentMappedTrackInfo() != null) + "]");
    }

    private String getSessionTimeString() {
        // Elapsed milliseconds become seconds with two decimals, so 1234 ms gives "1.23".
        // Locale.US keeps the decimal separator a dot whatever the device language.
        long ms = SystemClock.elapsedRealtime() - startTimeMs;
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    /**
     * One-letter codes keep the log lines short. Any value outside the four player state constants
     * prints "?".
     */
    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
