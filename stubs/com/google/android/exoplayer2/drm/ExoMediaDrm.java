package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.8's ExoMediaDrm (ExoPlayer is not served by any registry here): a DRM
 * module of the device for one scheme.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {
}
