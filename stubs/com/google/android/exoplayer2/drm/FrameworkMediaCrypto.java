package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.8's FrameworkMediaCrypto (ExoPlayer is not served by any registry
 * here): the platform crypto type.
 */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
