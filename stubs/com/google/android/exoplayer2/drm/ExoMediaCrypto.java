package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.8's ExoMediaCrypto (ExoPlayer is not served by any registry here): the
 * crypto type a DRM session manager is made for.
 */
public interface ExoMediaCrypto {
}
