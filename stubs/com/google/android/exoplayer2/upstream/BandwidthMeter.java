package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's BandwidthMeter (ExoPlayer is not served by any registry here): the
 * stand-in loads no media, so there is nothing to measure.
 */
public interface BandwidthMeter {
}
