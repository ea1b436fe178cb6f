package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelector (ExoPlayer is not served by any registry here).
 */
public abstract class TrackSelector {
}
