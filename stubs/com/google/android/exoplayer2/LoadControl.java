package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's LoadControl (ExoPlayer is not served by any registry here): the
 * stand-in player buffers no media, so this only carries settings.
 */
public interface LoadControl {
}
