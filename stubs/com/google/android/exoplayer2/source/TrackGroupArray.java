package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.8's TrackGroupArray (ExoPlayer is not served by any registry here): the stand-in exposes no
 * tracks, so every array is empty.
 */
public final class TrackGroupArray {
}
