package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.8's MediaSource (ExoPlayer is not served by any registry here): the player reads the
 * source only far enough to know its timeline.
 */
public interface MediaSource {

    /** Reads the source's length and whether it is live. The player calls it off the main thread. */
    Timeline loadTimeline() throws IOException;
}
