package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.8's Timeline (ExoPlayer is not served by any registry here): the one
 * window of a loaded source, with its length and whether it is live (dynamic).
 */
public final class Timeline {

    private final long durationMs;
    private final boolean dynamic;

    /** durationMs is C.TIME_UNSET when the source does not tell it. */
    public Timeline(long durationMs, boolean dynamic) {
        this.durationMs = durationMs;
        this.dynamic = dynamic;
    }

    long getDurationMs() {
        return durationMs;
    }

    boolean isDynamic() {
        return dynamic;
    }
}
