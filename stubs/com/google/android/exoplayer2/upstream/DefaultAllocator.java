package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.8's DefaultAllocator (ExoPlayer is not served by any registry here):
 * the stand-in buffers no media, so nothing is allocated.
 */
public final class DefaultAllocator {

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
