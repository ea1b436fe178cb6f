package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.8's AdaptiveMediaSourceEventListener (ExoPlayer is not served by any registry here): media
 * load events of adaptive sources; the stand-in reports none.
 */
public interface AdaptiveMediaSourceEventListener {
}
