package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2.8's UnsupportedDrmException (ExoPlayer is not served by any registry
 * here): the device cannot play the requested DRM scheme.
 */
public final class UnsupportedDrmException extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
