package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecUtil (ExoPlayer is not served by any registry here): only the failure to
 * query the device's decoders.
 */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
