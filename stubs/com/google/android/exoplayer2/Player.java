package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer 2.8's Player (ExoPlayer is not served by any registry here): the playback
 * states and the listener the app implements.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    /**
     * Player events. The app has listeners written against two ExoPlayer versions (2.5 and 2.8), so
     * the methods only one of them implements have empty default bodies.
     */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        void onPlayerError(ExoPlaybackException error);

        default void onPositionDiscontinuity(int reason) {
        }

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        default void onSeekProcessed() {
        }
    }
}
