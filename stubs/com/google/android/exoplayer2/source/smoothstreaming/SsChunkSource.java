package com.google.android.exoplayer2.source.smoothstreaming;

/**
 * Stand-in for ExoPlayer 2.8's SsChunkSource (ExoPlayer is not served by any registry here): the
 * stand-in loads no chunks, so the factory only carries the choice.
 */
public interface SsChunkSource {

    interface Factory {
    }
}
