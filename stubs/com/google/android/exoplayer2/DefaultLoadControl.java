package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * Stand-in for ExoPlayer 2.8's DefaultLoadControl (ExoPlayer is not served by any registry here):
 * takes the buffer settings; the stand-in player buffers no media.
 */
public class DefaultLoadControl implements LoadControl {

    public static final int DEFAULT_TARGET_BUFFER_BYTES = C.LENGTH_UNSET;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                              int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs,
                              int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
    }
}
