package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelection (ExoPlayer is not served by any registry here): the
 * stand-in exposes no tracks, so a factory only carries the choice.
 */
public interface TrackSelection {

    interface Factory {
    }
}
