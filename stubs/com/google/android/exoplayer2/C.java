package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2.8's constants (ExoPlayer is not served by any registry here): the ones
 * the player code and the stand-in use.
 */
public final class C {

    private C() {
    }

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int LENGTH_UNSET = -1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** One of the TYPE_ values. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    /** The one DRM scheme the stand-in device supports. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
}
