package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's PlaybackParameters (ExoPlayer is not served by any registry here):
 * only a listener parameter type; the stand-in always plays at normal speed.
 */
public final class PlaybackParameters {
}
