package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter (ExoPlayer is not served by any registry
 * here).
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
