package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.8's TrackSelectionArray (ExoPlayer is not served by any registry here):
 * the stand-in selects no tracks, so every array is empty.
 */
public final class TrackSelectionArray {
}
