package com.google.android.exoplayer2.source.dash;

/**
 * Stand-in for ExoPlayer 2.8's DashChunkSource (ExoPlayer is not served by any registry here): the
 * stand-in loads no chunks, so the factory only carries the choice.
 */
public interface DashChunkSource {

    interface Factory {
    }
}
