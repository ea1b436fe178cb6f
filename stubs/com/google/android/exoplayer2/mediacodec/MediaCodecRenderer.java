package com.google.android.exoplayer2.mediacodec;

/**
 * Stand-in for ExoPlayer 2.8's MediaCodecRenderer (ExoPlayer is not served by any registry here): only its decoder
 * initialization failure, which the app's error handling reads. The stand-in has no decoders, so
 * it never raises one.
 */
public final class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** Null when no decoder was found. */
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
                                              String decoderName, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
